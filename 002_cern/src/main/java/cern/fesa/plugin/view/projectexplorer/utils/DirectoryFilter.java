package cern.fesa.plugin.view.projectexplorer.utils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter which selects directories, excluding directories which are mentioned in the constants.
 * 
 */
public class DirectoryFilter implements FilenameFilter {
	
	
	public boolean accept(File dir, String name) {
	    
	    boolean accepted = false;
	    /* Selects all directories */
	    accepted = new File(dir, name).isDirectory();
	    
	    /* Excludes directories with name which appears in the FESA_WORKSPACE_IGNORED_DIRECTORIES constants */
	    for(String s : FesaWorkspaceUtils.getIgnoredDirectories()){
	        // A name is rejected if it exactly equals any ignored entry, with case counted, so
	        // only non-ignored directories pass.
	        accepted = accepted && !(name.equals(s));
	    }
	    return accepted;
	}
}
