// Stand-in for the CDT host plug-in (Eclipse C/C++ tooling, not served by a registry here);
// only the members the plug-in calls, written from its callers, see README "Stand-ins under stubs/".
package org.eclipse.cdt.managedbuilder.core;

/**
 * A build option of a tool.
 */
public interface IOption {

	/** The tool that holds the option. */
	Object getParent();

	String getId();

	String getName();
}
