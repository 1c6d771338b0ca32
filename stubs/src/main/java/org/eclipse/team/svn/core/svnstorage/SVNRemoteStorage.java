// Stand-in for the Subversive SVN team provider (Eclipse host plug-in, not served by a registry here);
// only the members the project calls, written from its callers, see README "Stand-ins under stubs/".
// The SVN work itself is done by SVNKit.
package org.eclipse.team.svn.core.svnstorage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.team.svn.core.resource.IRepositoryLocation;

/**
 * The repository locations known in this session.
 */
public class SVNRemoteStorage {

	private static final SVNRemoteStorage INSTANCE = new SVNRemoteStorage();

	private final List<IRepositoryLocation> locations = new ArrayList<IRepositoryLocation>();

	public static SVNRemoteStorage instance() {
		return INSTANCE;
	}

	public synchronized IRepositoryLocation[] getRepositoryLocations() {
		return locations.toArray(new IRepositoryLocation[locations.size()]);
	}

	/** A new location, not yet known to the storage. */
	public IRepositoryLocation newRepositoryLocation() {
		return new Location();
	}

	public synchronized void addRepositoryLocation(IRepositoryLocation location) {
		if (!locations.contains(location)) {
			locations.add(location);
		}
	}

	/** Only the URL is read back; the other settings are taken and dropped. */
	private static class Location implements IRepositoryLocation {
		private String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setLabel(String label) {
		}

		public void setStructureEnabled(boolean structureEnabled) {
		}

		public void setTrunkLocation(String location) {
		}

		public void setTagsLocation(String location) {
		}

		public void setBranchesLocation(String location) {
		}

		public void setUsername(String username) {
		}

		public void setPassword(String password) {
		}

		public void setPasswordSaved(boolean saved) {
		}

		public void setAuthorNameEnabled(boolean enabled) {
		}
	}
}
