// Stand-in for the CDT host plug-in (Eclipse C/C++ tooling, not served by a registry here);
// only the members the plug-in calls, written from its callers, see README "Stand-ins under stubs/".
package org.eclipse.cdt.managedbuilder.core;

/**
 * The managed-build settings of a project.
 */
public interface IManagedProject {

	IConfiguration createConfiguration(IConfiguration parent, String id);
}
