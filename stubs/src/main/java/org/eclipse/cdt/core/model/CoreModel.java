// Stand-in for the CDT host plug-in (Eclipse C/C++ tooling, not served by a registry here);
// only the members the plug-in calls, written from its callers, see README "Stand-ins under stubs/".
package org.eclipse.cdt.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Holds the C/C++ project descriptions of the workspace, in memory for this session.
 */
public class CoreModel {

	private static final CoreModel DEFAULT = new CoreModel();

	private final Map<IProject, ICProjectDescription> descriptions = new HashMap<IProject, ICProjectDescription>();

	public static CoreModel getDefault() {
		return DEFAULT;
	}

	/** A new, empty description of the project, or the stored one when loadIfExists is set. */
	public ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) throws CoreException {
		synchronized (descriptions) {
			if (loadIfExists && descriptions.containsKey(project)) {
				return descriptions.get(project);
			}
		}
		return new Description();
	}

	/** Stores the description as the project's settings. */
	public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException {
		synchronized (descriptions) {
			descriptions.put(project, description);
		}
	}

	private static class Description implements ICProjectDescription {
		private final List<Object[]> configurations = new ArrayList<Object[]>();

		public void createConfiguration(String buildSystemId, Object configurationData) {
			configurations.add(new Object[] { buildSystemId, configurationData });
		}
	}
}
