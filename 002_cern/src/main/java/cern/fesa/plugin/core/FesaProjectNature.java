/*
 * Common base for C++ project natures: static helpers strip every nature from a project or add and
 * remove the C and C++ natures. The empty configure means attaching a subclass nature adds no
 * builders or other setup.
 */
package cern.fesa.plugin.core;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * <p>
 * Superclass for all FESA project types
 * </p>
 */
public abstract class FesaProjectNature extends CCProjectNature {
	public static final String PROJECT_FILE = ".project"; //$NON-NLS-1$

	public static final String CDT_PROJECT_FILE = ".cproject"; //$NON-NLS-1$

	/**
	 * Writes back an empty nature list, so the project loses all natures, including C and C++.
	 */
	protected static void removeAllNatures(IProject project) throws CoreException {
		IProjectDescription desc = project.getDescription();
		desc.setNatureIds(new String[] {});
		project.setDescription(desc, null);
	}

	@Override
	public void configure() throws CoreException {
	}

	public static void addCProjectNatures(IProject project) {
		try {
			// If adding the C nature throws, the C++ nature is not attempted; the exception is
			// swallowed and the method returns normally.
			addNature(project, CProjectNature.C_NATURE_ID, null);
			addNature(project, CProjectNature.CC_NATURE_ID, null);

		} catch (CoreException e) {
			// KO, don't matter
		}
	}

	/**
	 * Removes standard C project natures
	 */
	public static void removeCProjectNatures(IProject project) {
		try {
			// Removal runs C++ first, then C, the reverse of the add order; a failure stops the
			// sequence silently.
			removeNature(project, CProjectNature.CC_NATURE_ID, null);
			removeNature(project, CProjectNature.C_NATURE_ID, null);
		} catch (CoreException e) {

		}
	}

}
