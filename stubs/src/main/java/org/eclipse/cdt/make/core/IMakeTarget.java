// Stand-in for the CDT host plug-in (Eclipse C/C++ tooling, not served by a registry here);
// only the members the plug-in calls, written from its callers, see README "Stand-ins under stubs/".
package org.eclipse.cdt.make.core;

import org.eclipse.core.runtime.CoreException;

/**
 * A make target of a project: a name, a builder and build attributes.
 */
public interface IMakeTarget {

	/** Attribute holding the arguments passed to make for this target. */
	String BUILD_TARGET = "org.eclipse.cdt.make.core.buildTarget";

	String getName();

	void setUseDefaultBuildCmd(boolean useDefault) throws CoreException;

	void setBuildAttribute(String name, String value) throws CoreException;
}
