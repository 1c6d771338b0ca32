// Stand-in for the CDT host plug-in (Eclipse C/C++ tooling, not served by a registry here);
// only the members the plug-in calls, written from its callers, see README "Stand-ins under stubs/".
package org.eclipse.cdt.make.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * Entry point of the make support: its target manager keeps each project's targets for this session.
 */
public class MakeCorePlugin {

	/** The make builder, the one target builder of every project here. */
	public static final String MAKE_BUILDER_ID = "org.eclipse.cdt.make.core.makeBuilder";

	private static final MakeCorePlugin DEFAULT = new MakeCorePlugin();

	private final IMakeTargetManager targetManager = new TargetManager();

	public static MakeCorePlugin getDefault() {
		return DEFAULT;
	}

	public IMakeTargetManager getTargetManager() {
		return targetManager;
	}

	private static class TargetManager implements IMakeTargetManager {
		private final Map<IProject, IMakeTarget[]> targets = new HashMap<IProject, IMakeTarget[]>();

		public String[] getTargetBuilders(IProject project) {
			return new String[] { MAKE_BUILDER_ID };
		}

		public synchronized IMakeTarget[] getTargets(IProject project) {
			IMakeTarget[] result = targets.get(project);
			return result != null ? result.clone() : new IMakeTarget[0];
		}

		public IMakeTarget createTarget(IProject project, String name, String targetBuilderId) {
			return new Target(name);
		}

		public synchronized void setTargets(IProject project, IMakeTarget[] newTargets) {
			targets.put(project, newTargets.clone());
		}
	}

	/** Only the name is read back; the build settings are taken and dropped. */
	private static class Target implements IMakeTarget {
		private final String name;

		Target(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setUseDefaultBuildCmd(boolean useDefault) {
		}

		public void setBuildAttribute(String attributeName, String value) {
		}
	}
}
