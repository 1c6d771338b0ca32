/*
 * Decides which files and directories take part in repository operations. Hidden entries and
 * symbolic links are excluded unless they are the project or C project files. Directories pass
 * unless their name is in the configured ignore list, and other files pass only if their name ends
 * with an accepted extension. Both lists are fetched from the FesaRepositoryConfiguratorImpl
 * singleton on every call.
 */
package cern.fesa.repository;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.repository.impl.FesaRepositoryConfiguratorImpl;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * File filter.
 */
public class SVNFileFilter implements FileFilter {
	/** Logger. */
	private static final Logger LOGGER = Logger.getLogger(SVNFileFilter.class);

	/** {@inheritDoc} */
	@Override
	public boolean accept(final File file) {
		try {
			// If the link check throws IOException, the file is rejected rather than accepted.
			if ((file.isHidden() || isSymlink(file))
					&& !file.getName().equals(FesaConstants.CPROJECT_FILE_NAME)
					&& !file.getName().equals(FesaConstants.PROJECT_FILE_NAME)) {
				return false;
			}
		} catch (IOException e) {
			LOGGER.error(e.getMessage());
			return false;
		}

		if (file.isDirectory()) {
			String directoryName = file.getName();
			List<String> ignoredDirectories = FesaRepositoryConfiguratorImpl.getInstance().
													getIgnoredDirectories();
			for (String ignoredDirectory : ignoredDirectories) {
				if(directoryName.equals(ignoredDirectory)) {
					return false;
				}
			}
			return true;
		}

		List<String> extensions = null;

		extensions = FesaRepositoryConfiguratorImpl.getInstance().
						getAcceptedExtensions();

		for (String ext : extensions) {
			// A plain case-sensitive suffix test: an accepted extension of .xml admits design.xml
			// but not design.XML.
			if (file.getName().endsWith(ext)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A file counts as a link when its own canonical path differs from its name placed under the
	 * canonical parent; canonicalizing the parent first stops links higher up the path from
	 * counting.
	 */
	private boolean isSymlink(File file) throws IOException {
		File canon;
		if (file.getParent() == null) {
		    canon = file;
		} else {
		    File canonDir = file.getParentFile().getCanonicalFile();
		    canon = new File(canonDir, file.getName());
		}
		return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
	}
}
