/*
 * Supplies one shared IActionFilter that reports whether a selected FESA file object is a deploy
 * file. It ignores the attribute name and value it is given, so every test on it asks the same
 * question.
 */
package cern.fesa.plugin.view.projectexplorer.actionfilter;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.plugin.view.projectexplorer.model.FesaFileObject;

import org.eclipse.ui.IActionFilter;

/**
 * Matches FESA files carrying the deploy extension.
 */
public class DeployActionFilter implements IActionFilter {

	private static DeployActionFilter singleton;

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static DeployActionFilter getSingleton() {
		if (singleton == null) {
			singleton = new DeployActionFilter();
		}
		return singleton;
	}

	@Override
	public boolean testAttribute(Object target, String name, String value) {
		if (target instanceof FesaFileObject) {
			final FesaFileObject object = (FesaFileObject) target;
			// Compares the extension for exact equality, whereas the design and instance filters
			// only check whether the whole file name contains their marker.
			if (object.extension().equals(FesaConstants.DEPLOY_EXTENSION)) {
				return true;
			}
		}
		return false;
	}

}
