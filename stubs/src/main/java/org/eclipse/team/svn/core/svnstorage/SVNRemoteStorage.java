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

	private static class Location implements IRepositoryLocation {
		private String url;
		private String label;
		private boolean structureEnabled;
		private String trunk;
		private String tags;
		private String branches;
		private String username;
		private String password;
		private boolean passwordSaved;
		private boolean authorNameEnabled;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setStructureEnabled(boolean structureEnabled) {
			this.structureEnabled = structureEnabled;
		}

		public void setTrunkLocation(String location) {
			this.trunk = location;
		}

		public void setTagsLocation(String location) {
			this.tags = location;
		}

		public void setBranchesLocation(String location) {
			this.branches = location;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setPasswordSaved(boolean saved) {
			this.passwordSaved = saved;
		}

		public void setAuthorNameEnabled(boolean enabled) {
			this.authorNameEnabled = enabled;
		}
	}
}
