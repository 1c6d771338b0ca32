/*
 * Wraps an Eclipse IProject so the FESA project view can show it as a tree node while still acting
 * as an IProject. Almost every IProject method passes straight to the wrapped _project;
 * open(IProgressMonitor) and accept(IResourceProxyVisitor, int) catch CoreException instead of
 * throwing it. The constructor reads the project's persistent properties once to fill svnLocation.
 * The icon and the child array are built lazily on first request and cached. getAdapter decides
 * per requested type whether to answer with this wrapper, the wrapped project's adapter, the
 * shared action filter, or null.
 */
package cern.fesa.plugin.view.projectexplorer.model;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.view.projectexplorer.FesaProjectContent;
import cern.fesa.plugin.view.projectexplorer.IFesaProjectElement;
import cern.fesa.plugin.view.projectexplorer.actionfilter.ProjectActionFilter;

import java.net.URI;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.FileInfoMatcherDescription;
import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceFilterDescription;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentTypeMatcher;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.IContributorResourceAdapter;

/**
 * <code>FesaProjectParent</code> represents a project object within FESA view.
 * 
 */

public class FesaProjectParent  implements IProject, IFesaProjectElement {

	/**
	 * Errors are logged by message only, so the stack trace of a caught CoreException is lost in
	 * these log lines.
	 */
	private static final Logger LOGGER = Logger.getLogger(FesaProjectParent.class);

	/**
	 * Set once in the constructor and read by every delegating method; a null project fails at the
	 * getPersistentProperties call in the constructor.
	 */
	IProject _project;

	/**
	 * Stays null until getFImage succeeds once; if the nature check throws, it remains null and
	 * the next call tries again.
	 */
	Image _image;

	/**
	 * Built by initializeChildren on first use and never rebuilt, so it always holds exactly one
	 * FesaProjectContent.
	 */
	Object[] _children;

	/**
	 * Starts as an empty string and keeps that value when no matching property exists or when
	 * reading the properties fails.
	 */
	private String svnLocation = "";

	/**
	 * Constructor
	 * 
	 * @param project
	 *                the wrapped project
	 */
	public FesaProjectParent(IProject project) {
		// Assigned before the property scan, so the wrapper stays usable for delegation even when
		// that scan throws and is logged.
		_project = project;

		try {
			// May throw CoreException, for example for a project that is closed; the catch below
			// then leaves svnLocation at whatever was set so far.
			Map<QualifiedName, String> properties = _project.getPersistentProperties();
			Iterator<Map.Entry<QualifiedName, String>> iterator = properties.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<QualifiedName, String> property = iterator.next();
				// The qualifier is matched by substring, so any qualifier that contains this text
				// counts, not only an exact match.
				String qualifier = property.getKey().getQualifier();
				// A value of exactly "false" is skipped. If several properties match, each one
				// overwrites svnLocation, so the last one the map's iterator yields wins.
				if (qualifier.contains("org.eclipse.team.svn") && !property.getValue().equals("false")) {
					// Keeps the second ';'-separated field of the value; for example "x;y;z"
					// stores "y". A value without a second field is ignored.
					String[] fields = property.getValue().split(";");
					if (fields.length > 1) {
						this.setSvnLocation(fields[1]);
					}
				}
			}
		} catch (CoreException e) {
			// The exception is not rethrown, so construction always completes and the object is
			// returned with the default or partial svnLocation.
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * The label shown in the view is the bare project name, the same value getName returns.
	 */
	public String getFText() {
		return _project.getName();
	}

	/**
	 * Builds the Image on the first call and keeps it in _image for later calls. The class nature is
	 * checked first, so a project with both FESA natures gets the class icon.
	 */
	public Image getFImage() {
		// A cached image is reused, so each project wrapper creates at most one Image, assuming
		// creation succeeds.
		if (_image != null) {
			return _image;
		}
		try {
			if (_project.hasNature("cern.fesa.plugin.core.fesaClassProjectNature")) {
				_image = FesaPluginConfigurator.getImageDescriptor("icons/classproject.png").createImage();
			} else if (_project.hasNature("cern.fesa.plugin.core.fesaDeployProjectNature")) {
				_image = FesaPluginConfigurator.getImageDescriptor("icons/deployproject.png").createImage();
			} else {
				_image = FesaPluginConfigurator.getImageDescriptor("icons/fldr_obj.png").createImage();
			}
		} catch (CoreException e) {
			LOGGER.error(e.getMessage());
		}
		// Returns null when hasNature threw before any image was assigned; callers must handle a
		// missing icon.
		return _image;
	}

	/**
	 * Gives FESA view code the raw project, the same object getProject returns.
	 */
	public IProject getFProject() {
		return _project;
	}

	/**
	 * For a project, Eclipse returns the workspace root, so the view's parent of this node is that
	 * root.
	 */
	public Object getFParent() {
		return _project.getParent();
	}

	public IContainer getParent() {
		return _project.getParent();
	}

	/**
	 * Returns the children of the single FesaProjectContent in _children[0], not _children itself,
	 * so the content node does not appear as its own level in the tree. The cast relies on
	 * initializeChildren always putting a FesaProjectContent first.
	 */
	public Object[] getFChildren() {
		if (_children == null) {
			_children = initializeChildren(_project);
		}

		return ((FesaProjectContent) _children[0]).getFChildren();
	}

	public boolean hasFChildren() {

		if (_children == null) {
			_children = initializeChildren(_project);
		}

		// Because initializeChildren always returns a one-element array, this test passes for
		// every project and the method returns true without asking the content node.
		if (_children.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The content node is bound to this wrapper rather than to the raw IProject, so it can reach
	 * the wrapper's own members such as svnLocation. The argument is not read.
	 */
	private Object[] initializeChildren(IProject project) {
		IFesaProjectElement[] children = { new FesaProjectContent(this) };
		return children;
	}

	/**
	 * Checks run in a fixed order: the wrapper's own class first, then resource-related types
	 * passed to the wrapped project, then the action filter. Any other type gets null, as does the
	 * action filter request when the nature check throws.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == FesaProjectParent.class) {
			return this;
		}
		if ((adapter == IResource.class) || (adapter == IFolder.class) || (adapter == IProject.class)
			|| (adapter == ResourceMapping.class)
			|| (adapter == IContributorResourceAdapter.class)) {
			// Even a request for IFolder is answered by the wrapped project's adapter lookup, so
			// the result is whatever the project itself provides for that type.
			return _project.getAdapter(adapter);
		}
		if (adapter == IActionFilter.class) {
			try {
				// Only projects with one of the two FESA natures get the FESA action filter; for a
				// project with neither, null is returned, so no FESA action filter applies to it.
				if (_project.hasNature("cern.fesa.plugin.core.fesaClassProjectNature")
					|| _project.hasNature("cern.fesa.plugin.core.fesaDeployProjectNature")) {
					// The same filter instance is returned for every FESA project.
					return ProjectActionFilter.getSingleton();
				} else {
					return null;
				}
			} catch (CoreException e) {
				LOGGER.error(e.getMessage());
			}
		}

		return null;
	}

	@Override
	public IProject getProject() {
		// Callers that ask for the project receive the raw IProject, not this wrapper, so anything
		// they do next bypasses the view model.
		return _project;
	}

	@Override
	public boolean contains(ISchedulingRule rule) {
		// Scheduling-rule checks go to the wrapped project, so jobs that lock the project and jobs
		// that lock the wrapper conflict with each other.
		return _project.contains(rule);
	}

	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		return _project.isConflicting(rule);
	}

	@Override
	public void accept(IResourceVisitor visitor) throws CoreException {
		_project.accept(visitor);
	}

	@Override
	public void accept(IResourceProxyVisitor visitor, int depth) {
		// Unlike the other accept overloads, this one cannot throw CoreException; a failure is
		// printed to standard error and the caller sees a normal return.
		try {
			_project.accept(visitor, depth);
		} catch (CoreException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void accept(IResourceVisitor visitor, int depth, boolean includePhantoms) throws CoreException {
		_project.accept(visitor, depth, includePhantoms);
	}

	@Override
	public void accept(IResourceVisitor visitor, int depth, int memberFlags) throws CoreException {
		_project.accept(visitor, depth, memberFlags);
	}

	@Override
	public void clearHistory(IProgressMonitor monitor) throws CoreException {
		_project.clearHistory(monitor);
	}

	@Override
	public void copy(IPath destination, boolean force, IProgressMonitor monitor) throws CoreException {
		_project.copy(destination, force, monitor);
	}

	@Override
	public void copy(IPath destination, int updateFlags, IProgressMonitor monitor) throws CoreException {
		_project.copy(destination, updateFlags, monitor);
	}

	@Override
	public void copy(IProjectDescription description, boolean force, IProgressMonitor monitor) throws CoreException {
		_project.copy(description, force, monitor);

	}

	@Override
	public void copy(IProjectDescription description, int updateFlags, IProgressMonitor monitor) throws CoreException {
		_project.copy(description, updateFlags, monitor);
	}

	@Override
	public IMarker createMarker(String type) throws CoreException {
		return _project.createMarker(type);
	}

	@Override
	public IResourceProxy createProxy() {
		return _project.createProxy();
	}

	@Override
	public void delete(boolean force, IProgressMonitor monitor) throws CoreException {
		// Deletion acts on the real workspace project; the cached _children and _image in this
		// wrapper are not cleared.
		_project.delete(force, monitor);
	}

	@Override
	public void delete(int updateFlags, IProgressMonitor monitor) throws CoreException {
		_project.delete(updateFlags, monitor);
	}

	@Override
	public void deleteMarkers(String type, boolean includeSubtypes, int depth) throws CoreException {
		_project.deleteMarkers(type, includeSubtypes, depth);
	}

	@Override
	public boolean exists() {
		return _project.exists();
	}

	@Override
	public IMarker findMarker(long id) throws CoreException {
		return _project.findMarker(id);
	}

	@Override
	public IMarker[] findMarkers(String type, boolean includeSubtypes, int depth) throws CoreException {
		return _project.findMarkers(type, includeSubtypes, depth);
	}

	@Override
	public int findMaxProblemSeverity(String type, boolean includeSubtypes, int depth) throws CoreException {
		return _project.findMaxProblemSeverity(type, includeSubtypes, depth);
	}

	@Override
	public String getFileExtension() {
		return _project.getFileExtension();
	}

	@Override
	public IPath getFullPath() {
		return _project.getFullPath();
	}

	@Override
	public long getLocalTimeStamp() {
		return _project.getLocalTimeStamp();
	}

	@Override
	public IPath getLocation() {
		return _project.getLocation();
	}

	@Override
	public URI getLocationURI() {
		return _project.getLocationURI();
	}

	@Override
	public IMarker getMarker(long id) {
		return _project.getMarker(id);
	}

	@Override
	public long getModificationStamp() {
		return _project.getModificationStamp();
	}

	@Override
	public String getName() {
		// Same value as getFText, so view label and resource name always agree.
		return _project.getName();
	}

	@Override
	public IPathVariableManager getPathVariableManager() {
		return _project.getPathVariableManager();
	}

	@Override
	public Map<QualifiedName, String> getPersistentProperties() throws CoreException {
		// Returns the live property map from the project. svnLocation is not recomputed from it
		// after construction.
		return _project.getPersistentProperties();
	}

	@Override
	public String getPersistentProperty(QualifiedName key) throws CoreException {
		return _project.getPersistentProperty(key);
	}

	@Override
	public IPath getProjectRelativePath() {
		return _project.getProjectRelativePath();
	}

	@Override
	public IPath getRawLocation() {
		return _project.getRawLocation();
	}

	@Override
	public URI getRawLocationURI() {
		return _project.getRawLocationURI();
	}

	@Override
	public ResourceAttributes getResourceAttributes() {
		return _project.getResourceAttributes();
	}

	@Override
	public Map<QualifiedName, Object> getSessionProperties() throws CoreException {
		return _project.getSessionProperties();
	}

	@Override
	public Object getSessionProperty(QualifiedName key) throws CoreException {
		return _project.getSessionProperty(key);
	}

	@Override
	public int getType() {
		// Reports the wrapped project's type, so code that checks the resource type treats this
		// wrapper as a project.
		return _project.getType();
	}

	@Override
	public IWorkspace getWorkspace() {
		return _project.getWorkspace();
	}

	@Override
	public boolean isAccessible() {
		return _project.isAccessible();
	}

	@Override
	public boolean isDerived() {
		return _project.isDerived();
	}

	@Override
	public boolean isDerived(int checkFlags) {
		return _project.isDerived(checkFlags);
	}

	@Override
	public boolean isHidden() {
		return _project.isHidden();
	}

	@Override
	public boolean isHidden(int checkFlags) {
		return _project.isHidden(checkFlags);
	}

	@Override
	public boolean isLinked() {
		return _project.isLinked();
	}

	@Override
	public boolean isLinked(int checkFlags) {
		return _project.isLinked(checkFlags);
	}

	@Override
	public boolean isLocal(int depth) {
		return _project.isLocal(depth);
	}

	@Override
	public boolean isPhantom() {
		return _project.isPhantom();
	}

	@Override
	public boolean isReadOnly() {
		return _project.isReadOnly();
	}

	@Override
	public boolean isSynchronized(int depth) {
		return _project.isSynchronized(depth);
	}

	@Override
	public boolean isTeamPrivateMember() {
		return _project.isTeamPrivateMember();
	}

	@Override
	public boolean isTeamPrivateMember(int checkFlags) {
		return _project.isTeamPrivateMember(checkFlags);
	}

	@Override
	public boolean isVirtual() {
		return _project.isVirtual();
	}

	@Override
	public void move(IPath destination, boolean force, IProgressMonitor monitor) throws CoreException {
		_project.move(destination, force, monitor);
	}

	@Override
	public void move(IPath destination, int updateFlags, IProgressMonitor monitor) throws CoreException {
		_project.move(destination, updateFlags, monitor);
	}

	@Override
	public void move(IProjectDescription description, int updateFlags, IProgressMonitor monitor) throws CoreException {
		_project.move(description, updateFlags, monitor);
	}

	@Override
	public void move(IProjectDescription description, boolean force, boolean keepHistory, IProgressMonitor monitor)
		throws CoreException {
		_project.move(description, force, keepHistory, monitor);
	}

	@Override
	public void refreshLocal(int depth, IProgressMonitor monitor) throws CoreException {
		_project.refreshLocal(depth, monitor);
	}

	@Override
	public void revertModificationStamp(long value) throws CoreException {
		_project.revertModificationStamp(value);
	}

	@Override
	public void setDerived(boolean isDerived) throws CoreException {
		_project.setDerived(isDerived);
	}

	@Override
	public void setDerived(boolean isDerived, IProgressMonitor monitor) throws CoreException {
		_project.setDerived(isDerived, monitor);
	}

	@Override
	public void setHidden(boolean isHidden) throws CoreException {
		_project.setHidden(isHidden);
	}

	@Override
	public void setLocal(boolean flag, int depth, IProgressMonitor monitor) throws CoreException {
		_project.setLocal(flag, depth, monitor);
	}

	@Override
	public long setLocalTimeStamp(long value) throws CoreException {
		return _project.setLocalTimeStamp(value);
	}

	@Override
	public void setPersistentProperty(QualifiedName key, String value) throws CoreException {
		// Setting an SVN property here does not update svnLocation, which is read only once in the
		// constructor; a new wrapper is needed to see the change.
		_project.setPersistentProperty(key, value);
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		_project.setReadOnly(readOnly);
	}

	@Override
	public void setResourceAttributes(ResourceAttributes attributes) throws CoreException {
		_project.setResourceAttributes(attributes);
	}

	@Override
	public void setSessionProperty(QualifiedName key, Object value) throws CoreException {
		_project.setSessionProperty(key, value);
	}

	@Override
	public void setTeamPrivateMember(boolean isTeamPrivate) throws CoreException {
		_project.setTeamPrivateMember(isTeamPrivate);
	}

	@Override
	public void touch(IProgressMonitor monitor) throws CoreException {
		_project.touch(monitor);
	}

	@Override
	public IResourceFilterDescription createFilter(int type, FileInfoMatcherDescription matcherDescription,
		int updateFlags, IProgressMonitor monitor) throws CoreException {
		return _project.createFilter(type, matcherDescription, updateFlags, monitor);
	}

	@Override
	public boolean exists(IPath path) {
		return _project.exists(path);
	}

	@Override
	public IFile[] findDeletedMembersWithHistory(int depth, IProgressMonitor monitor) throws CoreException {
		return _project.findDeletedMembersWithHistory(depth, monitor);
	}

	@Override
	public IResource findMember(String path) {
		// Lookups return the project's real resources, not FESA view objects, so results are never
		// instances of this model.
		return _project.findMember(path);
	}

	@Override
	public IResource findMember(IPath path) {
		return _project.findMember(path);
	}

	public IResource findMember(String path, boolean includePhantoms) {
		return _project.findMember(path, includePhantoms);
	}

	@Override
	public IResource findMember(IPath path, boolean includePhantoms) {
		return _project.findMember(path, includePhantoms);
	}

	@Override
	public String getDefaultCharset() throws CoreException {
		return _project.getDefaultCharset();
	}

	@Override
	public String getDefaultCharset(boolean checkImplicit) throws CoreException {
		return _project.getDefaultCharset(checkImplicit);
	}

	@Override
	public IFile getFile(IPath path) {
		return _project.getFile(path);
	}

	@Override
	public IResourceFilterDescription[] getFilters() throws CoreException {
		return _project.getFilters();
	}

	@Override
	public IFolder getFolder(IPath path) {
		return _project.getFolder(path);
	}

	@Override
	public IResource[] members() throws CoreException {
		return _project.members();
	}

	@Override
	public IResource[] members(boolean includePhantoms) throws CoreException {
		return _project.members(includePhantoms);
	}

	@Override
	public IResource[] members(int memberFlags) throws CoreException {
		return _project.members(memberFlags);
	}

	@Override
	public void setDefaultCharset(String charset) throws CoreException {
		_project.setDefaultCharset(charset);
	}

	@Override
	public void setDefaultCharset(String charset, IProgressMonitor monitor) throws CoreException {
		_project.setDefaultCharset(charset, monitor);
	}

	@Override
	public void build(int kind, IProgressMonitor monitor) throws CoreException {
		// Builds run on the wrapped project; nothing in this wrapper tracks or caches build state.
		_project.build(kind, monitor);
	}

	@Override
	public void build(IBuildConfiguration config, int kind, IProgressMonitor monitor) throws CoreException {
		_project.build(config, kind, monitor);
	}

	@Override
	public void build(int kind, String builderName, Map<String, String> args, IProgressMonitor monitor)
		throws CoreException {
		_project.build(kind, builderName, args, monitor);
	}

	@Override
	public void close(IProgressMonitor monitor) throws CoreException {
		// After closing, getFImage still returns the cached icon, but a later first call to
		// getFImage on a closed project can fail in hasNature and return null.
		_project.close(monitor);
	}

	@Override
	public void create(IProgressMonitor monitor) throws CoreException {
		_project.create(monitor);
	}

	@Override
	public void create(IProjectDescription description, IProgressMonitor monitor) throws CoreException {
		_project.create(description, monitor);
	}

	@Override
	public void create(IProjectDescription description, int updateFlags, IProgressMonitor monitor) throws CoreException {
		_project.create(description, updateFlags, monitor);
	}

	@Override
	public void delete(boolean deleteContent, boolean force, IProgressMonitor monitor) throws CoreException {
		_project.delete(deleteContent, force, monitor);
	}

	@Override
	public IBuildConfiguration getActiveBuildConfig() throws CoreException {
		return _project.getActiveBuildConfig();
	}

	@Override
	public IBuildConfiguration getBuildConfig(String name) throws CoreException {
		return _project.getBuildConfig(name);
	}

	@Override
	public IBuildConfiguration[] getBuildConfigs() throws CoreException {
		return _project.getBuildConfigs();
	}

	@Override
	public IContentTypeMatcher getContentTypeMatcher() throws CoreException {
		return _project.getContentTypeMatcher();
	}

	@Override
	public IProjectDescription getDescription() throws CoreException {
		return _project.getDescription();
	}

	@Override
	public IFile getFile(String path) {
		return _project.getFile(path);
	}

	@Override
	public IFolder getFolder(String path) {
		return _project.getFolder(path);
	}

	@Override
	public IProjectNature getNature(String natureId) throws CoreException {
		return _project.getNature(natureId);
	}

	@Override
	public String getDefaultLineSeparator() throws CoreException {
		return _project.getDefaultLineSeparator();
	}

	@Override
	public void clearCachedDynamicReferences() {
		_project.clearCachedDynamicReferences();
	}

	@Override
	public IBuildConfiguration[] getReferencedBuildConfigs(String kind, boolean includeMissing) throws CoreException {
		return _project.getReferencedBuildConfigs(kind, includeMissing);
	}

	@Override
	public IProject[] getReferencedProjects() throws CoreException {
		return _project.getReferencedProjects();
	}

	@Override
	public IProject[] getReferencingProjects() {
		return _project.getReferencingProjects();
	}

	@Override
	public IPath getWorkingLocation(String id) {
		return _project.getWorkingLocation(id);
	}

	@Override
	public boolean hasBuildConfig(String name) throws CoreException {
		return _project.hasBuildConfig(name);
	}

	@Override
	public boolean hasNature(String natureId) throws CoreException {
		// The same nature check that getFImage and getAdapter run internally on the wrapped
		// project.
		return _project.hasNature(natureId);
	}

	@Override
	public boolean isNatureEnabled(String natureId) throws CoreException {
		return _project.isNatureEnabled(natureId);
	}

	@Override
	public boolean isOpen() {
		return _project.isOpen();
	}

	@Override
	public void loadSnapshot(int options, URI snapshotLocation, IProgressMonitor monitor) throws CoreException {
		_project.loadSnapshot(options, snapshotLocation, monitor);
	}

	@Override
	public void move(IProjectDescription description, boolean force, IProgressMonitor monitor) throws CoreException {
		_project.move(description, force, monitor);
	}

	@Override
	public void open(IProgressMonitor monitor) {
		// This overload logs and suppresses a failed open, so callers cannot tell from the call
		// whether the project opened; the updateFlags overload below propagates the exception
		// instead.
		try {
			_project.open(monitor);
		} catch (CoreException e) {
			LOGGER.error(e.getMessage());
		}
	}

	@Override
	public void open(int updateFlags, IProgressMonitor monitor) throws CoreException {
		_project.open(updateFlags, monitor);
	}

	@Override
	public void saveSnapshot(int options, URI snapshotLocation, IProgressMonitor monitor) throws CoreException {
		_project.saveSnapshot(options, snapshotLocation, monitor);
	}

	@Override
	public void setDescription(IProjectDescription description, IProgressMonitor monitor) throws CoreException {
		_project.setDescription(description, monitor);
	}

	@Override
	public void setDescription(IProjectDescription description, int updateFlags, IProgressMonitor monitor)
		throws CoreException {
		_project.setDescription(description, updateFlags, monitor);
	}

	/**
	 * Empty string when the constructor found no usable property, never null unless setSvnLocation
	 * is given null.
	 */
	public String getSvnLocation() {
		return svnLocation;
	}

	/**
	 * Public so other code can override the value the constructor derived; the constructor also
	 * uses this setter.
	 */
	public void setSvnLocation(String svnLocation) {
		this.svnLocation = svnLocation;
	}

	/**
	 * Unlike the two-argument proxy overload, this one lets CoreException reach the caller.
	 */
	public void accept(IResourceProxyVisitor visitor, int depth, int memberFlags) throws CoreException {
		_project.accept(visitor, depth, memberFlags);
	}

}
