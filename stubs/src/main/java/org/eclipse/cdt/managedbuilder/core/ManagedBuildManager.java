// Stand-in for the CDT host plug-in (Eclipse C/C++ tooling, not served by a registry here);
// only the members the plug-in calls, written from its callers, see README "Stand-ins under stubs/".
package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * Keeps the managed-build information of projects for this session. A project type has a
 * configuration for every id asked for; tool chains hold no tools, as no tool definitions are
 * installed here.
 */
public class ManagedBuildManager {

	private static final Map<IProject, IManagedBuildInfo> INFOS = new HashMap<IProject, IManagedBuildInfo>();

	private static int childCounter;

	public static synchronized IManagedBuildInfo createBuildInfo(IProject project) {
		IManagedBuildInfo info = new BuildInfo();
		INFOS.put(project, info);
		return info;
	}

	public static synchronized IManagedBuildInfo getBuildInfo(IProject project) {
		return INFOS.get(project);
	}

	public static IProjectType getProjectType(String id) {
		return new ProjectType();
	}

	public static IManagedProject createManagedProject(IProject project, IProjectType type) throws BuildException {
		if (type == null) {
			throw new BuildException("No project type for " + project.getName());
		}
		return new ManagedProject();
	}

	/** A new unique id below the given one, e.g. "a.b" gives "a.b.1", then "a.b.2". */
	public static synchronized String calculateChildId(String id, String suffix) {
		childCounter++;
		return id + "." + childCounter;
	}

	/** Gives the option its values; with no tools installed no option reaches this. */
	public static IOption setOption(IConfiguration configuration, ITool tool, IOption option, String[] value)
			throws BuildException {
		return option;
	}

	public static boolean saveBuildInfo(IProject project, boolean force) {
		return getBuildInfo(project) != null;
	}

	private static class BuildInfo implements IManagedBuildInfo {
		private IManagedProject managedProject;

		public void setManagedProject(IManagedProject managedProject) {
			this.managedProject = managedProject;
		}

		public IConfiguration getDefaultConfiguration() {
			if (managedProject == null || ((ManagedProject) managedProject).configurations.isEmpty()) {
				return null;
			}
			return ((ManagedProject) managedProject).configurations.get(0);
		}
	}

	private static class ProjectType implements IProjectType {
		public IConfiguration getConfiguration(String id) {
			return new Configuration(id);
		}
	}

	private static class ManagedProject implements IManagedProject {
		private final List<IConfiguration> configurations = new ArrayList<IConfiguration>();

		public IConfiguration createConfiguration(IConfiguration parent, String id) {
			IConfiguration configuration = new Configuration(id);
			configurations.add(configuration);
			return configuration;
		}
	}

	private static class Configuration implements IConfiguration, IToolChain {
		private final String id;

		Configuration(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public Object getConfigurationData() {
			return this;
		}

		public IToolChain getToolChain() {
			return this;
		}

		public ITool[] getToolsBySuperClassId(String superClassId) {
			return new ITool[0];
		}
	}
}
