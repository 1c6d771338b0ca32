/*
 * Instance wrapper over Updator's static conversions; each method passes its arguments unchanged
 * and returns Updator's list.
 */
package com.renvobex.fesapromotor;

import java.util.List;

public class FileConverter {

    public List<String> updateToFesa3(final String dir, final String pathToMappingFile) {
        return Updator.updateToFesa3(dir, pathToMappingFile);
    }

    public List<String> revertToFesa2(final String dir) {
        return Updator.revertToFesa2(dir);
    }
    
}
