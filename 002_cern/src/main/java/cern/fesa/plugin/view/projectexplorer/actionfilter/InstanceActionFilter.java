/*
 * Supplies one shared IActionFilter that reports whether a selected FESA file object is an
 * instantiation file. It ignores the attribute name and value, so the answer depends only on the
 * target's type and file name.
 */
package cern.fesa.plugin.view.projectexplorer.actionfilter;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.plugin.view.projectexplorer.model.FesaFileObject;

import org.eclipse.ui.IActionFilter;

/**
 * Matches FESA files whose name contains the instantiation extension.
 */
public class InstanceActionFilter implements IActionFilter {

	private static InstanceActionFilter singleton;

	/**
	 * Creates the instance on the first call and reuses it afterwards.
	 */
	public static InstanceActionFilter getSingleton() {
		if (singleton == null) {
			singleton = new InstanceActionFilter();
		}
		return singleton;
	}

	@Override
	public boolean testAttribute(Object target, String name, String value) {
		if (target instanceof FesaFileObject) {
			final FesaFileObject object = (FesaFileObject) target;
			// This is a containment check on the file name, as in the design filter, so the
			// extension is not required to come last.
			if (object.fileName().contains(FesaConstants.INSTANTIATE_EXTENSION)) {
				return true;
			}
		}
		return false;
	}

}
