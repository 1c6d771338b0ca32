// Stand-in for the CDT host plug-in (Eclipse C/C++ tooling, not served by a registry here);
// only the members the plug-in calls, written from its callers, see README "Stand-ins under stubs/".
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Hands out the C/C++ project descriptions of the workspace; nothing here reads them back.
 */
public class CoreModel {

	private static final CoreModel DEFAULT = new CoreModel();

	public static CoreModel getDefault() {
		return DEFAULT;
	}

	/** A new, empty description of the project. */
	public ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) throws CoreException {
		return new Description();
	}

	public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException {
	}

	private static class Description implements ICProjectDescription {
		public void createConfiguration(String buildSystemId, Object configurationData) {
		}
	}
}
