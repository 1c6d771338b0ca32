// Stand-in for the CDT host plug-in (Eclipse C/C++ tooling, not served by a registry here);
// only the members the plug-in calls, written from its callers, see README "Stand-ins under stubs/".
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.CoreException;

/**
 * The C/C++ settings of a project: its build configurations.
 */
public interface ICProjectDescription {

	/** Adds a configuration built by the given build system from the given configuration data. */
	void createConfiguration(String buildSystemId, Object configurationData) throws CoreException;
}
