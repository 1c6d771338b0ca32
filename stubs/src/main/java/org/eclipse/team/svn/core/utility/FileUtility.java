// Stand-in for the Subversive SVN team provider (Eclipse host plug-in, not served by a registry here);
// only the members the project calls, written from its callers, see README "Stand-ins under stubs/".
// The SVN work itself is done by SVNKit.
package org.eclipse.team.svn.core.utility;

import java.io.File;
import java.nio.file.Files;

/**
 * File helpers of the team provider.
 */
public class FileUtility {

	/** Deletes the file or folder with everything below it; true when it is gone. */
	public static boolean deleteRecursive(File file) {
		// A link is deleted itself, not what it points to.
		File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		return file.delete() || !file.exists();
	}
}
