package cern.fesa.plugin.view.projectexplorer.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Filter which selects FESA files (html, cpp, xsd, xml etc.), or any non-hidden file when all files are shown.
 * 
 */
public class FileFilter implements FilenameFilter  {
	

	public boolean accept(File dir, String name) {
		boolean dotted = false;
		if(name.startsWith(".")){
			dotted = true;
		}
		
		File file = new File(dir.getAbsolutePath()+File.separator+name);
		/* Selects FESA files, or any non-hidden regular file when all files are shown */
	    if(Pattern.matches(".*\\.(cpp|h|xml|xsd|design|deploy|instance|xmldoc|specific|docs|html|txt)",name) || (FesaWorkspaceUtils.isShowAllFiles() && !dotted && file.isFile()))
	        return true;
			
		return false;
	}
}
