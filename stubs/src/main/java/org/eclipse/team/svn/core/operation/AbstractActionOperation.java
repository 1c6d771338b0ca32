// Stand-in for the Subversive SVN team provider (Eclipse host plug-in, not served by a registry here);
// only the members the project calls, written from its callers, see README "Stand-ins under stubs/".
// The SVN work itself is done by SVNKit.
package org.eclipse.team.svn.core.operation;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An operation of the team provider, run synchronously.
 */
public abstract class AbstractActionOperation {

	public abstract void run(IProgressMonitor monitor);
}
