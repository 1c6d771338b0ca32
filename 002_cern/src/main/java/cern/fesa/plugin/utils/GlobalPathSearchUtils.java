package cern.fesa.plugin.utils;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.plugin.popup.ExceptionDialog;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

/**
 * This class is the absolute search of the views, editors.. which depends on different parameters,
 * e.g. FesaDeploy file, FesaClass file...
 * FESA Project folder structure:
 *     > ProjectName
 *       |-DeployUnit1
 *          |-File1
 *          |-File2
 *          |-...
 *       |-DeployUnit2
 *          |-File1
 *          |-File2
 *          |-...
 *       |-...
 */
public class GlobalPathSearchUtils {

	private static final Logger LOGGER = Logger.getLogger(GlobalPathSearchUtils.class) ;

	/**
	 * Parent-directory step for paths built relative to the current folder, as in
	 * getXmlFolderFromDesign.
	 */
	private static final String UP="..";
	
	/** For the given file return the project folder */
	public static String getProjectFolderAbsolute(final IFile currentFile) {
		if (currentFile == null) {
			LOGGER.error("No file given.");
			return null;
		}
		final File projectDirectory = currentFile.getProject().getLocation().toFile();
		final String path = projectDirectory.toString(); 
		return path;
	}
	
	/** For the given file return the project folder */
	public static File getProjectFolder(final IFile currentFile){
		if (currentFile == null) {
			LOGGER.error("No file given.");
			return null;
		}
		final File projectDirectory = currentFile.getProject().getLocation().toFile();
		return projectDirectory;
	}
	
	/** For the given file return the docs folder for a certain class.
	 *  @param className the name of the class you are interested in
	 */
	public static String getDocsFolderAbsolute(final IFile currentFile, final String className) {
		if (currentFile == null || className == null || className.isEmpty()) {
			LOGGER.error("No file / class name given.");
			return null;
		}
		final File projectDirectory = currentFile.getProject().getLocation().toFile();
		// The docs folder lies inside the project folder. For example, project /ws/P and class C
		// give /ws/P/C/ followed by the doc directory name.
		final String path = new StringBuilder(projectDirectory.getAbsolutePath()).
		append(File.separator).append(className).append(File.separator).append(FesaConstants.FESA_DOC_DIRECTORY).toString();
		return path;
	}
	
	/** For the given file return the docs folder for a certain class.
	 *  @param className the name of the class you are interested in
	 */
	public static File getDocsFolder(final IFile currentFile, final String className) {
		if (currentFile == null || className == null || className.isEmpty()) {
			LOGGER.error("No file / class name given.");
			return null;
		}
		final File projectDirectory = currentFile.getProject().getLocation().toFile();
		final File docsFolder = new File(new StringBuilder(projectDirectory.getAbsolutePath()).
				append(File.separator).append(className).append(File.separator).append(FesaConstants.FESA_DOC_DIRECTORY).toString());
		return docsFolder;
	}
	
	/** For the given file get the deploy unit */
	public static File getDeployUnitFolder(final IFile deployUnit) {
		if (deployUnit == null) {
			LOGGER.error("No file  given.");
			return null;
		}
		// Takes the file's grandparent container, so the file is expected two folders below the
		// deploy unit.
		File deploy= deployUnit.getParent().getParent().getLocation().toFile();
		return deploy;
		
	}
	
	
	/** For the given file return the absolute generated/xml folder path create using given class name
	 *  @param className the name of the class you are interested in
	 */
	public static String getClassXmlFolderAbsolute(final IFile currentFile, final String className) {
		if (currentFile == null || className == null || className.isEmpty()) {
			LOGGER.error("No file / class name given.");
			return null;
		}
		// The parent of the project folder is used here, so className names a folder beside the
		// current project, not inside it as in getDocsFolderAbsolute.
		final File projectDirectory = currentFile.getProject().getLocation().toFile().getParentFile();
		final String path = new StringBuilder(projectDirectory.getAbsolutePath()).
		append(File.separator).append(className).append(File.separator).append(FesaConstants.FESA_GENERATED_DIRECTORY).
		append(File.separator).append(FesaConstants.FESA_XML_DIRECTORY).toString();
		return path;
		
	}
	
	/** For the given file return the generated/xml folder path. File is in the FEC folder **/
	public static String getDeployXmlFolderFromFEC(final IFolder fecFolder) {
		if (fecFolder == null) {
			LOGGER.error("No file  given.");
			return null;
		}
		
		// Goes three containers up and uses getFullPath, so the result is a workspace-relative
		// path, not a file-system location.
		final String deployDirectory = fecFolder.getParent().getParent().getParent().getFullPath().toString();
		final String path = new StringBuilder(deployDirectory).append(File.separator).
		append(FesaConstants.FESA_GENERATED_DIRECTORY).append(File.separator).append(FesaConstants.FESA_XML_DIRECTORY).toString();
		return path;
		
	}
	
	
	/** For the given file return the class folder path. File is in the doc folder **/
	public static File getClassFolderFromClassDoc(final IFile classDoc) {
		if (classDoc == null) {
			LOGGER.error("No file  given.");
			return null;
		}
		// The file's folder is the doc folder, and its parent is the class folder that is
		// returned.
		final File doc = classDoc.getLocation().toFile().getParentFile().getParentFile();
		return doc;
		
	}
	
	/** For the given file return the generated/xml folder path. File is in the design folder **/
	public static String getXmlFolderFromDesign() {
		// Relative path that only resolves correctly from the design folder.
		final String path = new StringBuilder(UP).append(File.separator).append(FesaConstants.FESA_GENERATED_DIRECTORY).
		append(File.separator).append(FesaConstants.FESA_XML_DIRECTORY).toString();
		return path;
	}
	
	/** Given the name of class return its folder - if that that class still exist */
	public static String getClassFolderFromClassName(final String className) {
		if (className == null || className.isEmpty()) {
			LOGGER.error("No class name given.");
			return null;
		}
		try {
			// A path is returned only when a FESA project with this name exists and its class has
			// the same name. Otherwise the result is null.
			final IProject p = FesaPluginUtils.getProjectFromWorkspace(className);
			if( p == null || !FesaPluginUtils.isFESAProject(p) )
				return null;
			final FesaClass aClass=FesaPluginUtils.getProjectClass(p);
			if(aClass==null || !aClass.getName().equals(className))
				return null;
			return p.getLocation().toString();
		} catch (Exception e) {
			// Failures are logged, shown to the user and turned into null instead of being thrown.
			LOGGER.error(e.getMessage());
			ExceptionDialog.openException(e);
			return null;
		}
	}
	
	/** For the given file return the relative path for generated/xml folder for the given className */
	public static String getClassXmlFolderRelative(final String className) {
				
		// Climbs two folders up from the referring file and then enters the sibling class folder.
		final String path= new StringBuilder("../../")
		.append(className).append(File.separator).append(FesaConstants.FESA_GENERATED_DIRECTORY).
		append(File.separator).append(FesaConstants.FESA_XML_DIRECTORY).toString();
		return path;
	}
	
	/** For the given file return the generated/xml folder path.
	 *  @param className the name of the class for which we want the xml folder path. 
	 */
	public static String getXmlFolderFromClassName(final IFile currentFile,
			final String className) {
		if (currentFile == null || className == null || className.isEmpty()) {
			LOGGER.error("No file / class name given.");
			return null;
		}
		// Null when no matching FESA class project exists, and that null is passed on.
		final String path=getClassFolderFromClassName(className);
		if(path !=null){
		return  new StringBuilder(path).
		append(File.separator).append(FesaConstants.FESA_GENERATED_DIRECTORY).append(File.separator).append(FesaConstants.FESA_XML_DIRECTORY).toString();
		}
		return null;
	}
	
		
	/** For a deploy unit find test files folder * */
	public static String getDeployUnitTestFolderAbsolute(final File deployunit) {
		if (deployunit == null) {
			LOGGER.error("No file given.");
			return null;
		}
		String path = null;
		// The test folder is a sibling of the deploy unit, inside the deploy unit's parent folder.
		path = new StringBuilder(deployunit.getParentFile().getAbsolutePath()).append(File.separator)
				.append(FesaConstants.FESA_TEST_DIRECTORY).toString();
		return path;
	}

	
	
}
