/*
 * Creates the on-disk folder skeletons for a class or a deploy unit. Each of the four public
 * methods checks its arguments, makes a root folder named after the class or deploy unit inside
 * the given directory, and then walks a list of relative paths, creating each one that is missing.
 * The paths are built from FesaConstants names, so those constants fix the layout. Only
 * single-level mkdir is used, so every list puts a parent before its children, and the given
 * directory must already exist. No method returns a status or throws on bad arguments; the only
 * feedback is log output.
 */
package cern.fesa.utils;

import cern.fesa.model.constants.FesaConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The Class FolderStructureBuilderUtils.
 */
public class FolderStructureBuilderUtils {

	/** The LOGGER. */
	private static final Logger LOGGER = Logger.getLogger(FolderStructureBuilderUtils.class);

	/**
	 * Instantiates a new folder structure builder utils.
	 */
	public FolderStructureBuilderUtils() {
	}

	/**
	 * Creates the base class structure.
	 *
	 * @param srcDirectory
	 *            the src directory
	 * @param className
	 *            the class name
	 */
	public void createBaseClassStructure(final File srcDirectory, final String className) {
		// A null directory or a null or empty name is only logged as an error; nothing is created
		// and the caller gets no signal.
		if (srcDirectory == null || className == null || className.isEmpty()) {
			LOGGER.error("Base directory / class name not given.");
		} else {
			List<String> folders = new ArrayList<String>();

			File tmp;

			// The root is the absolute form of the given directory plus the class name. mkdir
			// creates one level only, so srcDirectory itself must already exist, and its boolean
			// result is not checked.
			File classDir = new File(srcDirectory.getAbsoluteFile() + File.separator + className);
			if (!classDir.exists()) {
				LOGGER.debug("Creating base directory " + classDir.getAbsolutePath());
				classDir.mkdir();
			}

			// Both entries sit directly under the class root, so their relative order does not
			// matter here.
			folders.add(FesaConstants.FESA_SRC_DIRECTORY);
			folders.add(FesaConstants.FESA_DOC_DIRECTORY);

			// Folders that already exist are skipped, so calling again on the same tree only
			// creates what is missing.
			for (int i = 0; i < folders.size(); i++) {
				tmp = new File(classDir.getAbsoluteFile() + File.separator + folders.get(i));
				if (!tmp.exists()) {
					LOGGER.debug("Creating directory " + tmp.getAbsolutePath());
					tmp.mkdir();
				}
			}
		}
	}

	/**
	 * Create the class folder structure.
	 *
	 * @param baseDir
	 *            the base directory
	 * @param className
	 *            name of the class to generate folders
	 */
	public void createClassStructure(final File baseDir, final String className) {
		if (baseDir == null || className == null || className.isEmpty()) {
			LOGGER.error("Base directory / class name not given.");
		} else {
			List<String> folders = new ArrayList<String>();

			File tmp;

			// For the same directory and name this resolves to the same root as
			// createBaseClassStructure, so both methods can fill one class folder.
			File classDir = new File(baseDir.getAbsoluteFile() + File.separator + className);
			if (!classDir.exists()) {
				LOGGER.debug("Creating based directory " + classDir.getAbsolutePath());
				classDir.mkdir();
			}

			// The generated folder must be added before its cpp and xml children, because mkdir
			// cannot create a child whose parent does not exist yet.
			folders.add(FesaConstants.FESA_GENERATED_DIRECTORY);
			folders.add(FesaConstants.FESA_GENERATED_DIRECTORY + File.separator + FesaConstants.FESA_CPP_DIRECTORY);
			folders.add(FesaConstants.FESA_GENERATED_DIRECTORY + File.separator + FesaConstants.FESA_XML_DIRECTORY);

			for (int i = 0; i < folders.size(); i++) {
				tmp = new File(classDir.getAbsoluteFile() + File.separator + folders.get(i));
				if (!tmp.exists()) {
					LOGGER.debug("Creating directory " + tmp.getAbsolutePath());
					tmp.mkdir();
				}
			}
		}
	}

	/**
	 * Creates the base deploy unit structure.
	 *
	 * @param srcDirectory
	 *            the src directory
	 * @param deployUnitName
	 *            the deploy unit name
	 */
	public void createBaseDeployUnitStructure(final File srcDirectory, final String deployUnitName) {
		if (srcDirectory == null || deployUnitName == null || deployUnitName.isEmpty()) {
			LOGGER.error("Base directory / deploy-unit name not given.");
		} else {
			List<String> folders = new ArrayList<String>();

			File tmp;

			File classDir = new File(srcDirectory.getAbsoluteFile() + File.separator + deployUnitName);
			if (!classDir.exists()) {
				LOGGER.debug("Creating based directory " + classDir.getAbsolutePath());
				classDir.mkdir();
			}

			folders.add(FesaConstants.FESA_SRC_DIRECTORY);
			// The deploy unit name is used twice, once for the root and again under the source
			// folder. For name du the paths are du, du/SRC/du, du/SRC/du/RT and du/SRC/du/SERVER,
			// where the capitals stand for the matching constants.
			folders.add(FesaConstants.FESA_SRC_DIRECTORY + File.separator + deployUnitName);
			folders.add(FesaConstants.FESA_SRC_DIRECTORY + File.separator + deployUnitName + File.separator
					+ FesaConstants.FESA_RT_DIRECTORY);
			folders.add(FesaConstants.FESA_SRC_DIRECTORY + File.separator + deployUnitName + File.separator
					+ FesaConstants.FESA_SERVER_DIRECTORY);

			for (int i = 0; i < folders.size(); i++) {
				tmp = new File(classDir.getAbsoluteFile() + File.separator + folders.get(i));
				if (!tmp.exists()) {
					LOGGER.debug("Creating directory " + tmp.getAbsolutePath());
					tmp.mkdir();
				}
			}
		}
	}

	/**
	 * Creates the deploy unit folder structure.
	 *
	 * @param baseDir
	 *            the base directory
	 * @param deployUnitName
	 *            name of the deploy unit
	 */
	public void createDeployUnitStructure(final File baseDir, final String deployUnitName) {
		if (baseDir == null || deployUnitName == null || deployUnitName.isEmpty()) {
			LOGGER.error("Base directory / deploy-unit name not given.");
		} else {
			List<String> folders = new ArrayList<String>();

			File tmp;

			File classDir = new File(baseDir.getAbsoluteFile() + File.separator + deployUnitName);
			if (!classDir.exists()) {
				LOGGER.debug("Creating based directory " + classDir.getAbsolutePath());
				classDir.mkdir();
			}

			folders.add(FesaConstants.FESA_GENERATED_DIRECTORY);
			folders.add(FesaConstants.FESA_GENERATED_DIRECTORY + File.separator + FesaConstants.FESA_CPP_DIRECTORY);
			folders.add(FesaConstants.FESA_GENERATED_DIRECTORY + File.separator + FesaConstants.FESA_XML_DIRECTORY);
			// These three entries deepen one path a step at a time, from cpp/du to its code folder
			// and then to the deploy-mode folder. Their list order is what lets each mkdir find
			// its parent.
			folders.add(FesaConstants.FESA_GENERATED_DIRECTORY + File.separator + FesaConstants.FESA_CPP_DIRECTORY
					+ File.separator + deployUnitName);
			folders.add(FesaConstants.FESA_GENERATED_DIRECTORY + File.separator + FesaConstants.FESA_CPP_DIRECTORY
					+ File.separator + deployUnitName + File.separator + FesaConstants.FESA_CODE_DIRECTORY);
			folders.add(FesaConstants.FESA_GENERATED_DIRECTORY + File.separator + FesaConstants.FESA_CPP_DIRECTORY
					+ File.separator + deployUnitName + File.separator + FesaConstants.FESA_CODE_DIRECTORY
					+ File.separator + FesaConstants.FESA_DEPLOY_MODE_DIRECTORY);

			// For baseDir /w and name du, this loop creates up to six folders beneath /w/du in
			// insertion order, the deepest being the deploy-mode folder.
			for (int i = 0; i < folders.size(); i++) {
				tmp = new File(classDir.getAbsoluteFile() + File.separator + folders.get(i));
				if (!tmp.exists()) {
					LOGGER.debug("Creating directory " + tmp.getAbsolutePath());
					tmp.mkdir();
				}
			}
		}
	}
}
