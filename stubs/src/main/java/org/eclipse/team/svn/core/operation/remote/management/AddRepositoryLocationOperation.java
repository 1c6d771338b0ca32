// Stand-in for the Subversive SVN team provider (Eclipse host plug-in, not served by a registry here);
// only the members the project calls, written from its callers, see README "Stand-ins under stubs/".
// The SVN work itself is done by SVNKit.
package org.eclipse.team.svn.core.operation.remote.management;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.svn.core.operation.AbstractActionOperation;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;

/**
 * Adds a repository location to the storage.
 */
public class AddRepositoryLocationOperation extends AbstractActionOperation {

	private final IRepositoryLocation location;

	public AddRepositoryLocationOperation(IRepositoryLocation location) {
		this.location = location;
	}

	@Override
	public void run(IProgressMonitor monitor) {
		SVNRemoteStorage.instance().addRepositoryLocation(location);
	}
}
