/*
 * Performs repository operations for Eclipse projects and files by checking the arguments and
 * handing each call to the static helpers of SVNUtilities. Missing or empty arguments are logged
 * and answered with a neutral result (nothing done, false or null) rather than an exception. SVN
 * failures are rethrown as FesaException, which in most methods carries the SVN message.
 * checkResourceUnderVersionControl walks a directory tree itself, filtering files by the accepted
 * extensions from the lab configurator.
 */
package cern.fesa.repository.impl;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.model.exception.FesaException;
import cern.fesa.repository.IFesaRepositoryManagement;
import cern.fesa.repository.SVNFileFilter;
import cern.fesa.repository.SVNUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.tmatesoft.svn.core.SVNException;

/**
 * The Default implementation of the interface for the management of a mono-repository - Implementation
 * It is using SVNUtilities to reach the job done
 * @see IFesaRepositoryManagement
 * @see SVNUtilities
 */
public class FesaRepositoryManagement implements IFesaRepositoryManagement
{
  public static Logger LOGGER = Logger.getLogger(FesaRepositoryManagement.class);

  @Override
  public void shareProjectIntoRepository(IProject project, String repository) throws FesaException
  {
    if (project == null || repository == null || repository.isEmpty()) {
      LOGGER.error("No project / repository given.");
      return;
    }
    // Unlike the other methods, this one only logs the SVN message, and the exception it throws
    // carries a fixed upload-failed code.
    try {
      SVNUtilities.shareIntoRepository(project, repository);
    }
    catch (SVNException e) {
      LOGGER.error(e.getMessage());
      throw new FesaException(FesaException.UPLOAD_SOURCE_CODE_REPOSITORY_FAILED);
    }
  }

  @Override
  public boolean moveProjectInWorkspace(IProject project, String existingRemoteItemPath) throws FesaException
  {
    // Invalid input gives false without contacting the repository, so false does not by itself
    // mean that the move failed in SVN.
    if (project == null || existingRemoteItemPath == null || existingRemoteItemPath.isEmpty()) {
      LOGGER.error("No project / repository given.");
      return false;
    }
    try {
      return SVNUtilities.moveProjectInWorkspace(project, existingRemoteItemPath);
    }
    catch (SVNException e) {
      throw new FesaException(e.getMessage());
    }
  }

  @Override
  public boolean checkoutWorkingCopy(String projectName, String existingRemoteItemPath) throws FesaException
  {
    if (projectName == null || projectName.isEmpty() || existingRemoteItemPath == null || existingRemoteItemPath.isEmpty()) {
      LOGGER.error("No project name / repository given.");
      return false;
    }
    try {
      return SVNUtilities.checkoutWorkingCopy(projectName, existingRemoteItemPath);
    }
    catch (SVNException e) {
      throw new FesaException(e.getMessage());
    }

  }

  @Override
  public void add2SVNIgnore(File file) throws FesaException
  {
    if (file == null) {
      LOGGER.error("No file given.");
      return;
    }
    try {
      SVNUtilities.add2SVNIgnore(file);
    }
    catch (SVNException e) {
      throw new FesaException(e.getMessage());
    }
  }

  @Override
  public void update2HeadRevision(IProject project) throws FesaException
  {
    if (project == null) {
      LOGGER.error("No project given.");
      return;
    }
    try {
      SVNUtilities.update2HeadRevision(project);
    }
    catch (SVNException e) {
      throw new FesaException(e.getMessage());
    }
  }

  @Override
  public void commitChanges2SVN(IProject project, String svnPath, String commitMessage) throws FesaException
  {
    if (project == null || svnPath == null || svnPath.isEmpty() || commitMessage == null || commitMessage.isEmpty()) {
      LOGGER.error("No project / repository / commit message given.");
      return;
    }
    try {
      SVNUtilities.commitChanges2SVN(project, commitMessage);
    }
    catch (SVNException e) {
      throw new FesaException(e.getMessage());
    }
  }

  @Override
  public boolean checkProjectUnderVersionControl(String repositoryURL, String userName, String password) throws FesaException
  {
    if (repositoryURL == null || userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
      LOGGER.error("No repository URL / login / password given.");
      return false;
    }
    try {
      return SVNUtilities.checkProjectInRepository(repositoryURL, userName, password);
    }
    catch (FesaException e) {
      throw e;
    }
  }

  @Override
  public List<File> checkResourceUnderVersionControl(File file, boolean recursive) throws FesaException
  {
    if (file == null) {
      LOGGER.error("No file given.");
      return null;
    }
    // The list starts empty, so a file whose extension is not accepted, or a path that is neither
    // a file nor a directory, gives an empty list; null comes back only for a null argument.
    List<File> result = new ArrayList<File>();
    boolean bFileAcceptable = false;
    if (file.isFile()) {
      // Acceptance is a plain suffix test on the absolute path: with an entry ".xml", /a/b/Dev.xml
      // matches. One matching entry is enough.
      List<String> acceptedExt = FesaConfigurator.getInstance().getLabConfigurator().getSVNacceptedExtensions();
      for (String ext : acceptedExt) {
        if (file.getAbsolutePath().endsWith(ext)) {
          bFileAcceptable = true;
        }
      }
    }
    // Directories are always checked, whatever their name. Their own status list comes first, and
    // the children's results are appended to it.
    if (bFileAcceptable || file.isDirectory()) {
      try {
        result = SVNUtilities.checkVersionControlStatus(file);
      }
      catch (SVNException e) {
        throw new FesaException(e.getMessage());
      }
      if (recursive && file.isDirectory()) {
        // Children are the entries that pass SVNFileFilter. Each is checked by this same method,
        // so files in subdirectories still face the extension test.
        File[] files = filterFiles(file);
        // listFiles gives null when the directory cannot be read, and that case is treated as
        // having no children.
        for (File f : files == null ? new File[0] : files) {
          result.addAll(checkResourceUnderVersionControl(f, recursive));
        }
      }
    }
    return result;
  }

  private File[] filterFiles(File directory)
  {
    return directory.listFiles(new SVNFileFilter());
  }

  /**
   * Returns the project's name itself, e.g. "Foo" for a project named Foo.
   */
  @Override
  public String getSVNURL(IProject project, String svnPath) {
    return project.getName();
  }

  @Override
  public String getSVNURL(String projectName, String svnPath) {
    return projectName;
  }
}
