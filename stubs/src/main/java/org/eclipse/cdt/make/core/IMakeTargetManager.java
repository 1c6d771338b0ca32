// Stand-in for the CDT host plug-in (Eclipse C/C++ tooling, not served by a registry here);
// only the members the plug-in calls, written from its callers, see README "Stand-ins under stubs/".
package org.eclipse.cdt.make.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Creates and stores the make targets of projects.
 */
public interface IMakeTargetManager {

	String[] getTargetBuilders(IProject project);

	IMakeTarget[] getTargets(IProject project) throws CoreException;

	IMakeTarget createTarget(IProject project, String name, String targetBuilderId) throws CoreException;

	void setTargets(IProject project, IMakeTarget[] targets) throws CoreException;
}
