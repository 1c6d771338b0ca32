// Stand-in for the CDT host plug-in (Eclipse C/C++ tooling, not served by a registry here);
// only the members the plug-in calls, written from its callers, see README "Stand-ins under stubs/".
package org.eclipse.cdt.managedbuilder.core;

/**
 * A build configuration of a managed project.
 */
public interface IConfiguration {

	String getId();

	/** The data a C/C++ project description creates its configuration from. */
	Object getConfigurationData();

	IToolChain getToolChain();
}
