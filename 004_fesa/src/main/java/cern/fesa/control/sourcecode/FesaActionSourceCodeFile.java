/*
 * Filters a directory listing down to C++ header and source files whose names contain neither
 * "RTDeviceClass" nor "ServerDeviceClass", so that getSourceFileNames never lists those files as
 * candidates for renaming.
 */
package cern.fesa.control.sourcecode;

import cern.fesa.model.constants.FesaConstants;

import java.io.File;
import java.io.FileFilter;

public class FesaActionSourceCodeFile implements FileFilter {

    @Override
    public boolean accept(File pathname) {
        String fileName = pathname.getName();
        if ((fileName.endsWith(FesaConstants.H_EXTENSION) || (fileName.endsWith(FesaConstants.CPP_EXTENSION)))
                && (!fileName.contains("RTDeviceClass")) && (!fileName.contains("ServerDeviceClass")))
            return true;
        return false;
    }

}
