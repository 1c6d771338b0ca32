package cern.fesa.repository;

import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * SVN repository manager.
 */
public interface IFesaRepositoryManagement {
	/**
	 * Utility function to share an existing project on the local file system
	 * into a repository.
	 * 
	 * @param projectToshare
	 *            the project to share
	 * @param commitMessage
	 *            message to identify the import
	 * @throws FesaException
	 *             FesaException
	 */
	void shareProjectIntoRepository(final IProject projectToshare, final String commitMessage)
			throws FesaException;

	/**
	 * Move a project from one location in the workspace to the other.
	 * 
	 * @param oldProject
	 *            old location
	 * @param newLocation
	 *            new location
	 * @return true is everything was successful
	 * @throws FesaException
	 *             FesaException
	 */
	boolean moveProjectInWorkspace(final IProject oldProject, final String newLocation)
			throws FesaException;

	/**
	 * Allows to get the head version from the repository.
	 * 
	 * @param repositoryURL
	 *            the repository URL
	 * @param location
	 *            location where to checkout
	 * @return true is everything was successful
	 * @throws FesaException
	 *             FesaException
	 */
	boolean checkoutWorkingCopy(final String repositoryURL, final String location)
			throws FesaException;

	/**
	 * Add a file to svnignore list.
	 * 
	 * @param file
	 *            file entry
	 * @throws FesaException
	 *             FesaException
	 */
	void add2SVNIgnore(final File file) throws FesaException;

	/**
	 * Commits project changes to the repository.
	 * 
	 * @param project
	 *            the project to commit
	 * @param message
	 *            the log message for the commit
	 * @param commitOption
	 *            additional commit argument
	 * @throws FesaException
	 *             FesaException
	 */
	void commitChanges2SVN(final IProject project, final String message,
			final String commitOption) throws FesaException;

	/**
	 * Updates 2 head rev.
	 * 
	 * @param project
	 *            the project to be updated with the last revision present in
	 *            the repository
	 * @throws FesaException
	 *             FesaException
	 */
	void update2HeadRevision(final IProject project) throws FesaException;

	/**
	 * Checks whether an imported project or directory under the specified URL
	 * is a project.
	 * 
	 * @param url
	 *            repository URL to check.
	 * @param path
	 *            path to check.
	 * @param entryName
	 *            entry name to check.
	 * @return true if the URL corresponds to a project directory, false
	 *         otherwise
	 * @throws FesaException
	 *             FesaException
	 */
	boolean checkProjectUnderVersionControl(final String url, final String path,
			final String entryName) throws FesaException;

	/**
	 * Checks if the local file is under version control.
	 * 
	 * @param file
	 *            the file to check
	 * @param recurse
	 *            flag to check recursively the elements
	 * @return the list of files
	 * @throws FesaException
	 *             FesaException
	 */
	List<File> checkResourceUnderVersionControl(File file, boolean recurse) throws FesaException;

	/**
	 * SVN URL of a workspace project for the given user.
	 */
	String getSVNURL(IProject project, String user);

	/**
	 * Same lookup keyed by project name, for callers without an IProject.
	 */
	String getSVNURL(String projectName, String user);

}
