package cern.fesa.plugin.view.projectexplorer.utils;

import cern.fesa.labcontrol.FesaLabConstants;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.plugin.view.projectexplorer.model.FesaContainerObject;
import cern.fesa.plugin.view.projectexplorer.model.FesaFileObject;
import cern.fesa.plugin.view.projectexplorer.model.FesaProjectParent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Static helpers for the project explorer. The ignored-directory list and the two show flags are
 * static, so every view and filter in the plugin shares them.
 */
public class FesaWorkspaceUtils {
    
    private static final Logger LOGGER = Logger.getLogger(FesaWorkspaceUtils.class);
    private static List<String> ignoredDirectories;
 	private static boolean showEmptyFolders = false;
 	private static boolean showAllFiles = false;
    
 	/**
 	 * Returns an Object of type FesaContainerObject. This is a list of the FESA files in the given project or they are sorted into sub-containers that are folders.
 	 * 
 	 * @param fileProject
 	 * @param files
 	 * @param aProject
 	 * @param projectType
 	 * @return
 	 */
	public static FesaContainerObject getProjectContent(File fileProject, Collection<File> files, IProject aProject, String projectType) {
	    // The project container collects files that sit directly in the project root. Each other
	    // directory gets its own sub-container, which is added only if it ends up non-empty.
	    FesaContainerObject fProject = new FesaContainerObject(fileProject,aProject.getName());
	    fProject.setExtension("_prj");
	    for (File d : files) {
            if(d.isDirectory()){
                ArrayList<FesaFileObject> a = listFesaFiles(fileProject, d, projectType);
                FesaContainerObject f = new FesaContainerObject(d,aProject.getName());
                                
                if(!a.isEmpty()){
                    for(FesaFileObject s : a){
                    	// A file's folder equals the project name only when it was listed from the
                    	// project root itself (see listFesaFiles).
                    	if(fileProject.getName().equals(s.folder()))
                        	fProject.add(s);
                        else
                        	f.add(s);
                    }
                    if(f.size() > 0){
                        	String folder = fileProject.getName();
                        	// Turns the path relative to the project into a dotted folder name,
                        	// e.g. project /ws/p and directory /ws/p/src/gen give "src.gen".
                        	if(!fileProject.getPath().equals(d.getPath())){
	                            folder = d.getPath();
	                            folder = folder.replace(fileProject.getPath()+File.separator, "");
	                            folder = folder.replace(File.separator, ".");
                            }                      
                    	// The folder is left unset for the project root itself.
                    	if(!folder.equals(fileProject.getName()))
                        	f.setFolder(folder);
                    	fProject.add(f);
                    }
                }else if(a.isEmpty() && isShowEmptyFolders()){
    				File [] subfolders = d.listFiles(new DirectoryFilter());
    				// Only directories with no non-ignored subdirectories are shown as empty
    				// containers, so empty parents of other folders are not added twice.
    				if(subfolders != null && subfolders.length == 0){
                    	String folder = fileProject.getName();
                    	if(!fileProject.getPath().equals(d.getPath())){
                            folder = d.getPath();
                            folder = folder.replace(fileProject.getPath()+File.separator, "");
                            folder = folder.replace(File.separator, ".");
                    	}
                    	
                    	f.setFolder(folder);
                    	fProject.add(f);
                    }
				}
                
            }
        }
	    // Returns null, not an empty container, when nothing is to be shown; callers must handle
	    // null.
	    if(fProject.size() > 0)
	        return fProject;
        return null;        
    }
	
	/**
	 * Extracts from a directory FESA-related files (html,cpp,etc.). Delegates to the FileFilter class in order to select appropriate 
	 * files 
	 * @param project Base project in which to search for files
	 * @param directory Directory in which to search for FESA-related files
	 * @return A list of FESA-related files in the given directory
	 */
	public static ArrayList<FesaFileObject>	listFesaFiles(File project, File directory, String projectType){
		String projectname = project.getName();
	    String fullpath = directory.getAbsolutePath();
		ArrayList<FesaFileObject> files = new ArrayList<FesaFileObject>();
		
		if(directory.isDirectory()){
			FileFilter ff = new FileFilter();
			String strs[] = directory.list(ff);
			if(strs != null && strs.length>0){
				String dpath = "";
				// Same naming as getProjectContent: a subdirectory gets a dotted relative path
				// such as "src.gen", and the project root gets its own name.
				if(!project.equals(directory)){
				    dpath = directory.getPath();
				    dpath = dpath.replace(project.getPath()+File.separator, "");
                    dpath = dpath.replace(File.separator, ".");
				}
				else
				    dpath = directory.getName();
				for(int i=0; i<strs.length;i++){
					String extension = "";
					// The extension runs from the last dot and keeps the dot, e.g. "a.b.xml" gives
					// ".xml". A name without a dot gets "".
					if(strs[i].contains(".")){
           				int dot = strs[i].lastIndexOf(".");
           				extension =  strs[i].substring(dot);
           			}
					files.add(new FesaFileObject(strs[i],extension,dpath,fullpath,projectType, projectname));
				}
				return files;
			}
			
		}
		return files;
	}	
	
	/**
	 * Recursion depth of retrieveSubDirectories. It goes up on entry and down on exit, so it is -1
	 * when no call is running.
	 */
	static int level_count = -1;
	/**
	 * Recursively inserts in the given collection all the sub-directories of the given file
	 * 
	 * @param aFile
	 *            The file for which the recursive search is started
	 * @param allFiles
	 *            The {@link Collection} of all actual files
	 */
	public static void retrieveSubDirectories(File aFile, Collection<File> allFiles) {
		level_count++;
		if (aFile.isDirectory()) {
			allFiles.add(aFile);
	
			File[] listOfFiles = aFile.listFiles(new DirectoryFilter());
			if (listOfFiles != null) {
				for (int i = 0; i < listOfFiles.length; i++) {
					retrieveSubDirectories(listOfFiles[i], allFiles);
				}
			}
		}
		level_count--;
	}

	/**
	 * Determines the project type of the FESA project in the Project Explorer
	 * @param proj The current project
	 * @return The project nature for Class or Deploy Project, otherwise return empty string
	 */
    public static String determineProjectType(IProject proj){
        try {
            // The class nature is checked first, so a project with both natures is reported as a
            // class project.
            if(proj.hasNature("cern.fesa.plugin.core.fesaClassProjectNature")){
                return "cern.fesa.plugin.core.fesaClassProjectNature";          
            }else if (proj.hasNature("cern.fesa.plugin.core.fesaDeployProjectNature")){
                return "cern.fesa.plugin.core.fesaDeployProjectNature";
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
       // Returned when neither nature is present or the nature check fails.
       return "";
    }
    
    /**
     * Returns a new array with the elements of object followed by those of more, e.g. lengths 2
     * and 3 give length 5.
     */
    public static Object [] concat(Object[] object, Object[] more){      
       Object [] both =  new Object[object.length + more.length];
       System.arraycopy(object, 0, both, 0, object.length);
       System.arraycopy(more, 0, both, object.length, more.length);
       return both;
    }
    
    /**
     * Open a file in the eclipse editor. If no file is found logs an error.
     * @param object The given resource (i.e. FesaFile, Xml, html, etc.)
     */
    public static void openResourceInEditor(Object object){
		if(object instanceof FesaFileObject){
			String path = ((FesaFileObject)object).fullPath();
			// The file lives in the object's full path directory, under its own file name.
			String path2File = path+File.separator+((FesaFileObject) object).fileName();
			openFileInEditor(path2File);
		}
    	else if(object instanceof FesaProjectParent){
   			// Builds <workspace root>/<project>/<source directory>/<project>, then the class or
   			// deploy extension is appended below.
   			String path2File = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString()
			+ File.separator
			+ ((FesaProjectParent) object).getProject().getName() 
			+ File.separator
			+ FesaConstants.FESA_SRC_DIRECTORY
			+ File.separator
			+ ((FesaProjectParent) object).getProject().getName();    			

   			try{ 
                // If the project has neither nature, nothing is opened and nothing is logged.
                if(((FesaProjectParent)object).getProject().hasNature("cern.fesa.plugin.core.fesaClassProjectNature")){
        			path2File += FesaConstants.CLASS_EXTENSION;
        			openFileInEditor(path2File);
                }else if(((FesaProjectParent)object).getProject().hasNature("cern.fesa.plugin.core.fesaDeployProjectNature")){
                	path2File += FesaConstants.DEPLOY_EXTENSION;
                	openFileInEditor(path2File);
                }
   			}catch(CoreException e){
   				LOGGER.error(e.getMessage());
   			}
       		
   		}

    }
    
    /**
     * Helper method to avoid repeating code in the above method. Opens the file whose full path is given, if existing or
     * logs an error message.
     * 
     * @param path2File
     */
    public static void openFileInEditor(String path2File) {
        IPath path = Path.fromOSString(path2File);
        // This gives null for a location outside the workspace, and that case falls through to the
        // error log.
        IFile fileToOpen = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
        if (fileToOpen != null && fileToOpen.exists() && fileToOpen.isAccessible()) {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            try {
                IDE.openEditor(page, fileToOpen);
            } catch (PartInitException e) {
                LOGGER.error(e.getMessage());
            }
        } else {
            LOGGER.error("File " + path2File + " does not exist.");
    	}
    }
	
	/**
	 * Initialize the FESA-related view ignored directories
	 */
	public static void initializeIgnoredDirectories() {
            // Only the first call fills the list from the constants. Later calls keep entries
            // added or removed since then.
            if (ignoredDirectories == null) {
                ignoredDirectories = new ArrayList<String>();
                for (String s : FesaLabConstants.FESA_WORKSPACE_IGNORED_DIRECTORIES) {
                    ignoredDirectories.add(s);
                }
            } else {
                return;
            }

        }

    /**
     * @return A list of the directories which are not displayed in the FESA-related views e.g .SVN
     */
    public static List<String> getIgnoredDirectories() {
        return ignoredDirectories;
    }
    
    /**
     * Adds a directory to the ignored list
     * @param directory Directory which is not displayed in the FESA-related views e.g .svn
     */
    public static void addToIgnoredDirectories(String directory) {
        // Keeps the list free of duplicates.
        if(!ignoredDirectories.contains(directory))
            ignoredDirectories.add(directory);
        
    }
    /**
     * Remove a directory from the ignored list
     * @param directory Directory which is not displayed in the FESA-related views e.g .svn
     */
    public static void removeFromIgnoredDirectories(String directory) {
    	// List.remove(Object) drops only the first match, so this loop removes every occurrence.
    	while(ignoredDirectories.contains(directory))
            ignoredDirectories.remove(directory);        
    }

	public static boolean isShowEmptyFolders() {
		return showEmptyFolders;
	}

	public static void setShowEmptyFolders(boolean bshowEmptyFolders) {
		FesaWorkspaceUtils.showEmptyFolders = bshowEmptyFolders;
	}

	public static boolean isShowAllFiles() {
		return showAllFiles;
	}

	public static void setShowAllFiles(boolean bshowAllFiles) {
		FesaWorkspaceUtils.showAllFiles = bshowAllFiles;
	}
}
