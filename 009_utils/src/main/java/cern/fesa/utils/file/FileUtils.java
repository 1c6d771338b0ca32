package cern.fesa.utils.file;

import java.io.File;

public class FileUtils {

	/**
	 * Deletes directories recursivily.
	 * @param file the file or directory to delete
	 * @return true if it has been deleted.
	 */
	public static boolean deleteRec(File file) {
		if (file != null) {
			if (file.isDirectory()) {
				boolean ret = true;
				// Children go first because a directory can only be deleted once empty. The &&
				// stops at the first failure.
				File[] children = file.listFiles();
				if (children == null) {
					return false;
				}
				for (File element : children) {
					ret = ret && deleteRec(element);
				}
				if (ret && file.delete()) {
					return true;
				} else {
					return false;
				}
			} else if (file.isFile()) {
				return file.delete();
			}
		}
		// Null and non-existent files give false.
		return false;
	}

}
