// Stand-in for the Subversive SVN team provider (Eclipse host plug-in, not served by a registry here);
// only the members the project calls, written from its callers, see README "Stand-ins under stubs/".
// The SVN work itself is done by SVNKit.
package org.eclipse.team.svn.core.resource;

/**
 * A repository location known to the team provider: URL, label, layout and credentials.
 */
public interface IRepositoryLocation {

	String getUrl();

	void setUrl(String url);

	void setLabel(String label);

	void setStructureEnabled(boolean structureEnabled);

	void setTrunkLocation(String location);

	void setTagsLocation(String location);

	void setBranchesLocation(String location);

	void setUsername(String username);

	void setPassword(String password);

	void setPasswordSaved(boolean saved);

	void setAuthorNameEnabled(boolean enabled);
}
