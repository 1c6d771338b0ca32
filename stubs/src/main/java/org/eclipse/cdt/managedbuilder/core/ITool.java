// Stand-in for the CDT host plug-in (Eclipse C/C++ tooling, not served by a registry here);
// only the members the plug-in calls, written from its callers, see README "Stand-ins under stubs/".
package org.eclipse.cdt.managedbuilder.core;

/**
 * A tool of a tool chain, such as a compiler.
 */
public interface ITool {

	IOption getOptionBySuperClassId(String superClassId);

	IOption createOption(IOption superClass, String id, String name, boolean isExtensionElement);
}
