// Stand-in for the CDT host plug-in (Eclipse C/C++ tooling, not served by a registry here);
// only the members the plug-in calls, written from its callers, see README "Stand-ins under stubs/".
package org.eclipse.cdt.managedbuilder.core;

/**
 * The tools of a build configuration.
 */
public interface IToolChain {

	ITool[] getToolsBySuperClassId(String superClassId);
}
