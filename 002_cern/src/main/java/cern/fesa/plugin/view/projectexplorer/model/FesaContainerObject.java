/*
 * Represents one folder node of the project explorer tree and also stands in for an Eclipse
 * IFolder. Child folder nodes and file nodes are kept in two separate lists. Adding and removing
 * run as a double dispatch: add and remove call accept on the child, which picks an Adder or
 * Remover method by the child's type. That method then calls the matching add or remove method on
 * the container passed along as the argument, which updates the list, links or detaches the child
 * and fires a delta event. Tree display code reads the node through the getF* methods, while every
 * IResource, IContainer and IFolder call is forwarded unchanged to the workspace folder handle
 * built in the File constructor.
 */
package cern.fesa.plugin.view.projectexplorer.model;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.projectexplorer.IFesaProjectElement;
import cern.fesa.plugin.view.projectexplorer.utils.FesaWorkspaceUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.FileInfoMatcherDescription;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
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
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.swt.graphics.Image;

/**********************************************************************************************
 * This class allows to represent a FESA (box) file container in the file system. Files that
 * could be in this container are source code and XML files. <br>
 * A FesaContainerObject has an list with all FesaFileObject in the container. The meta-data
 * of the container is also stored in this type of model object.
 **********************************************************************************************
 */

public class FesaContainerObject extends FesaModelObject implements IFolder, IFesaProjectElement {

	// Logger
	private static final Logger LOGGER = Logger.getLogger(FesaContainerObject.class);

	/**
	 * Child container nodes in insertion order, read back with a cast to FesaContainerObject;
	 * addBox sets each entry's parentClass to this container.
	 */
	protected List folderlist = new ArrayList();
	/**
	 * File nodes directly inside this container, read back with a cast to FesaFileObject;
	 * addFesaFile sets each entry's parentClass to this container.
	 */
	protected List fesafiles = new ArrayList();

	/**
	 * Static, so one image serves every container; it stays null until the first getFImage call.
	 */
	private static Image _image;

	/**
	 * Stateless and shared by all instances, because the target container travels as the
	 * pass-along argument rather than being held in the visitor.
	 */
	private static IModelVisitor adder = new Adder();

	/**
	 * Shared in the same way as adder; the container to remove from is passed as the argument on
	 * each call.
	 */
	private static IModelVisitor remover = new Remover();

	/**
	 * Leaves the path fields and projectName unset, so the File constructor must fill them before
	 * name() or the getF* methods are used.
	 */
	public FesaContainerObject() {
		super();
	}

	/*******************************************************************************************
	 * Constructor.
	 *
	 ******************************************************************************************/
	public FesaContainerObject(File folder, String aProjectName) {
		// Runs the base setup first so the field assignments below are not overwritten by it.
		this();
		// folder and fileName both get the last path segment, e.g. for a File of src/box both
		// become box, while fullPath holds the absolute form and path the form as given, which may
		// be relative.
		this.folder = folder.getName();
		this.fullPath = folder.getAbsolutePath();
		this.path = folder.getPath();
		this.fileName = folder.getName();
		// name() returns this value, and getProjectHandle looks the workspace project up by it
		// rather than by the folder name.
		this.projectName = aProjectName;
		_container = FesaPluginUtils.transformContainer(folder);
		// _folder is the delegate for every IFolder method further down, so it must be set here
		// before any of them is called.
		_folder = FesaPluginUtils.transformFolder(folder);
	}

	/*******************************************************************************************
	 * Method that returns the list of folders.
	 *
	 * @return List
	 ******************************************************************************************/
	public List getFolders() {
		// Returns the live list itself, so changes a caller makes to it skip the add and remove
		// events fired by addBox and removeFesaProject.
		return folderlist;
	}

	/*******************************************************************************************
	 * Method to add a fesa folder.
	 *
	 * @param box
	 *            , container
	 ******************************************************************************************/
	protected void addBox(FesaContainerObject box) {
		// There is no duplicate check: the same box added twice appears twice here and twice in
		// getFChildren.
		folderlist.add(box);
		// The parent link is set before the event fires, so listeners already see a fully linked
		// child and getFParent on it returns this container.
		box.parentClass = this;
		fireAdd(box);
	}

	/*******************************************************************************************
	 * Method to add fesa file.
	 *
	 * @param fesafile
	 *            , file
	 ******************************************************************************************/
	protected void addFesaFile(FesaFileObject fesafile) {
		// Same steps and order as addBox, applied to the file list instead of the folder list.
		fesafiles.add(fesafile);
		fesafile.parentClass = this;
		fireAdd(fesafile);
	}

	/*******************************************************************************************
	 * Method to get fesa files.
	 *
	 * @return List, the file list
	 ******************************************************************************************/
	public List getFesaFiles() {
		// Live list, not a copy; removeAll relies on removeFesaFile shrinking this same list.
		return fesafiles;
	}

	/*******************************************************************************************
	 * Method to delete an element from the list.
	 *
	 * @param toRemove
	 ******************************************************************************************/
	public void remove(FesaModelObject toRemove) {
		// The child's accept chooses the Remover method by its type; for a container, accept below
		// calls visitFesaProject, which ends in removeFesaProject on this node.
		toRemove.accept(remover, this);
	}

	/*******************************************************************************************
	 * Method to delete an element from the list.
	 *
	 * @param toRemove
	 *            , file
	 ******************************************************************************************/
	public void remove(String project, FesaModelObject toRemove) {
		// Searches three levels down: a direct child whose folder equals project, then one of its
		// subfolders whose folder equals toRemove.path, then a file there whose fileName matches.
		// E.g. project p, path src and file a.xml match this → p → src → a.xml.
		for (int i = 0; i < folderlist.size(); i++) {
			FesaContainerObject fp = (FesaContainerObject) folderlist.get(i);
			if (fp.folder.equals(project)) {
				for (int j = 0; j < fp.folderlist.size(); j++) {
					FesaContainerObject ff = (FesaContainerObject) fp.folderlist.get(j);
					if (ff.folder.equals(toRemove.path)) {
						for (int k = 0; k < ff.fesafiles.size(); k++) {
							FesaFileObject file = (FesaFileObject) ff.fesafiles.get(k);
							if (file.fileName().equals(toRemove.fileName())) {
								// Removal runs through the visitor on ff, so ff's own list loses
								// the entry equal to toRemove and ff fires the remove event.
								ff.remove(toRemove);
								LOGGER.debug("Deleted " + toRemove.fileName);
								// Stops at the first match, so at most one file goes even if names
								// repeat; when nothing matches, the method returns without any
								// change or log.
								return;
							}
						}
					}
				}
			}
		}
	}

	/*******************************************************************************************
	 * method to delete all elements from list.
	 ******************************************************************************************/
	public void removeAll() {
		// l and p are the same list objects as fesafiles and folderlist, not copies, so each
		// removal below shrinks the size the loop tests.
		List l = fesafiles;
		List p = folderlist;
		int i = 0;
		if (fesafiles.size() > 0) {
			// Always removes the last entry, so no other element shifts; each pass fires one
			// remove event, e.g. three files give three events in the order last to first.
			while (l.size() > 0) {
				i = l.size() - 1;
				removeFesaFile((FesaFileObject) l.get(i));
			}
			fesafiles.clear();
		}
		if (folderlist.size() > 0) {
			// Only direct subfolders are detached; their own children stay in those subfolders'
			// lists.
			while (p.size() > 0) {
				i = p.size() - 1;
				removeFesaProject((FesaContainerObject) p.get(i));
			}
			folderlist.clear();
		}
	}

	/*******************************************************************************************
	 * Method to delete fesa file.
	 *
	 * @param fesafile
	 *            , fesa file
	 ******************************************************************************************/
	protected void removeFesaFile(FesaFileObject fesafile) {
		// The file leaves the list before the event fires, so a listener that reads the container
		// already sees the list without it.
		fesafiles.remove(fesafile);
		// The detached file gets the NullDeltaListener before the remove event is sent out.
		fesafile.addListener(NullDeltaListener.getSoleInstance());
		fireRemove(fesafile);
	}

	/*******************************************************************************************
	 * Method to delete fesa project.
	 *
	 * @param fesaproject
	 *            , fesa project
	 ******************************************************************************************/
	protected void removeFesaProject(FesaContainerObject fesaproject) {
		// Same steps and order as removeFesaFile, applied to the folder list.
		folderlist.remove(fesaproject);
		fesaproject.addListener(NullDeltaListener.getSoleInstance());
		fireRemove(fesaproject);
	}

	/*******************************************************************************************
	 * Method to add an element to the list.
	 *
	 * @param toAdd
	 *            , object
	 ******************************************************************************************/
	public void add(FesaModelObject toAdd) {
		// Dispatches like remove: a container child ends in addBox, and a file child goes through
		// Adder.visitFesaFile to addFesaFile on this node.
		toAdd.accept(adder, this);
	}

	/*******************************************************************************************
	 * Method to get list size.
	 *
	 * @return int, number of files and folders inside this container
	 ******************************************************************************************/
	public int size() {
		// Counts direct children only, not nested ones; e.g. 3 files and 2 subfolders give 5.
		return getFesaFiles().size() + getFolders().size();
	}

	/*******************************************************************************************
	 * Method to get accept.
	 *
	 * @param visitor
	 * @param passAlongArgument
	 ******************************************************************************************/
	public void accept(IModelVisitor visitor, Object passAlongArgument) {
		// A container always reports itself through visitFesaProject, which is how Adder and
		// Remover tell it apart from a file.
		visitor.visitFesaProject(this, passAlongArgument);
	}

	/*******************************************************************************************
	 * Method to set project type.
	 *
	 * @param type
	 *            , String type, the projectType to set
	 ******************************************************************************************/
	public void setProjectType(String type) {
		projectType = type;
	}

	/**
	 * Method to get project type.
	 *
	 * @return the projectType
	 */
	public String getProjectType() {
		return projectType;
	}

	/*******************************************************************************************
	 * Method to get project handle (container).
	 *
	 * @return IProject, container
	 ******************************************************************************************/
	public IProject getProjectHandle() {
		// Looks the project up by projectName; an empty name, or a CoreException that gets logged,
		// both make the result null, and getFProject and getProject pass that null on.
		if (name().isEmpty() == false) {
			try {
				return FesaPluginUtils.getProjectFromWorkspace(name());
			} catch (CoreException e) {
				LOGGER.error(e.getMessage());
			}
		}
		return null;
	}

	// IResource interface adapter
	public Object getAdapter(Class adapter) {
		// Only these three adapter types are forwarded to the workspace folder; any other type,
		// IFolder included, gets null.
		if (adapter == IFile.class || adapter == IResource.class || adapter == ResourceMapping.class) {
			return _folder.getAdapter(adapter);
		}
		return null;
	}

	// Method to get name
	public String name() {
		// Every container built with the same project name returns the same value here; getName
		// further down returns the workspace folder's own name instead.
		return super.projectName;
	}

	// Method to get fesa image
	public Image getFImage() {

		// The image is created on the first call and the same instance is shared by every container
		// after that, so a new native SWT image is not made per container or on every repaint.
		if (_image == null) {
			_image = FesaPluginConfigurator.getImageDescriptor("icons/fldr_obj.gif").createImage();
		}

		return _image;
	}

	// Method to get fesa children
	public Object[] getFChildren() {
		// Subfolders come first, then files, so the tree shows folders above files; the arrays are
		// toArray snapshots, so later list changes do not show in the result.
		Object[] obj = FesaWorkspaceUtils.concat(getFolders().toArray(), getFesaFiles().toArray());
		return obj;
	}

	// Method to get fesa text
	public String getFText() {
		// The label is the last path segment that the File constructor stored.
		return folder;
	}

	// Method to get fesa children or not
	public boolean hasFChildren() {
		// True as soon as any direct child exists, in either list.
		if (folderlist.size() + fesafiles.size() > 0) {
			return true;
		}
		return false;
	}

	// Method to get fesa project
	public IProject getFProject() {
		return getProjectHandle();
	}

	// Method to get fesa parent
	public Object getFParent() {
		// Set by addBox or addFesaFile on the parent; a node never added stays with whatever value
		// the base class holds.
		return parentClass;
	}

	public IProject getProject() {
		// Comes from the projectName lookup, not from _folder, so it can be null even while
		// _folder exists.
		return getProjectHandle();
	}

	/**
	 * Simple visitation pattern subclass which adds an element to the list.
	 */
	private static class Adder implements IModelVisitor {
		/**
		 * The argument must be a FesaContainerObject; anything else throws ClassCastException at
		 * this cast.
		 */
		public void visitFesaFile(FesaFileObject fesafile, Object argument) {
			((FesaContainerObject) argument).addFesaFile(fesafile);
		}

		/**
		 * Reached through the container's accept, so a container added here gets its parentClass
		 * set by addBox.
		 */
		public void visitFesaProject(FesaContainerObject box, Object argument) {
			((FesaContainerObject) argument).addBox(box);
		}
	}

	/**
	 * Simple visitation pattern subclass which removes a resource from the list.
	 */
	private static class Remover implements IModelVisitor {
		/**
		 * Same cast rule as Adder: the argument must be the container to remove from.
		 */
		public void visitFesaFile(FesaFileObject fesafile, Object argument) {
			((FesaContainerObject) argument).removeFesaFile(fesafile);
		}

		public void visitFesaProject(FesaContainerObject box, Object argument) {
			((FesaContainerObject) argument).removeFesaProject(box);
			// Called after removeFesaProject, which has already given the box the
			// NullDeltaListener and fired the remove event.
			box.addListener(NullDeltaListener.getSoleInstance());
		}
	}

	@Override
	public void accept(IResourceVisitor visitor) throws CoreException {
		// This and every IResource, IContainer and IFolder method below pass their arguments
		// straight to _folder and return its result or exception unchanged. None of them touch
		// folderlist, fesafiles or the path fields.
		_folder.accept(visitor);

	}

	@Override
	public void accept(IResourceProxyVisitor visitor, int depth) throws CoreException {
		_folder.accept(visitor, depth);

	}

	@Override
	public void accept(IResourceProxyVisitor visitor, int depth, int memberFlags) throws CoreException {
		_folder.accept(visitor, depth, memberFlags);
	}

	@Override
	public void accept(IResourceVisitor visitor, int depth, boolean includePhantoms) throws CoreException {
		_folder.accept(visitor, depth, includePhantoms);

	}

	@Override
	public void accept(IResourceVisitor visitor, int depth, int memberFlags) throws CoreException {
		_folder.accept(visitor, depth, memberFlags);

	}

	@Override
	public void clearHistory(IProgressMonitor monitor) throws CoreException {
		_folder.clearHistory(monitor);

	}

	@Override
	public void copy(IPath destination, boolean force, IProgressMonitor monitor) throws CoreException {
		// Copies the workspace folder only; no model node is created for the copy.
		_folder.copy(destination, force, monitor);
	}

	@Override
	public void copy(IPath destination, int updateFlags, IProgressMonitor monitor) throws CoreException {
		_folder.copy(destination, updateFlags, monitor);

	}

	@Override
	public void copy(IProjectDescription description, boolean force, IProgressMonitor monitor) throws CoreException {
		_folder.copy(description, force, monitor);

	}

	@Override
	public void copy(IProjectDescription description, int updateFlags, IProgressMonitor monitor) throws CoreException {
		_folder.copy(description, updateFlags, monitor);

	}

	@Override
	public IMarker createMarker(String type) throws CoreException {
		return _folder.createMarker(type);
	}

	@Override
	public IResourceProxy createProxy() {
		return _folder.createProxy();
	}

	@Override
	public void delete(boolean force, IProgressMonitor monitor) throws CoreException {
		// Deletes the workspace folder, but this node stays in its parent's list until removed
		// through remove or removeAll.
		_folder.delete(force, monitor);

	}

	@Override
	public void delete(int updateFlags, IProgressMonitor monitor) throws CoreException {
		_folder.delete(updateFlags, monitor);
	}

	@Override
	public void deleteMarkers(String type, boolean includeSubtypes, int depth) throws CoreException {
		_folder.deleteMarkers(type, includeSubtypes, depth);
	}

	@Override
	public boolean exists() {
		// Reports the workspace folder's existence, not whether this node is still in its parent's
		// list.
		return _folder.exists();
	}

	@Override
	public IMarker findMarker(long id) throws CoreException {
		return _folder.findMarker(id);
	}

	@Override
	public IMarker[] findMarkers(String type, boolean includeSubtypes, int depth) throws CoreException {
		return _folder.findMarkers(type, includeSubtypes, depth);
	}

	@Override
	public int findMaxProblemSeverity(String type, boolean includeSubtypes, int depth) throws CoreException {
		return _folder.findMaxProblemSeverity(type, includeSubtypes, depth);
	}

	@Override
	public String getFileExtension() {
		return _folder.getFileExtension();
	}

	@Override
	public IPath getFullPath() {
		// Workspace-relative path from the handle, which differs from the fullPath field holding
		// the absolute file-system path.
		return _folder.getFullPath();
	}

	@Override
	public long getLocalTimeStamp() {
		return _folder.getLocalTimeStamp();
	}

	@Override
	public IPath getLocation() {
		return _folder.getLocation();
	}

	@Override
	public URI getLocationURI() {
		return _folder.getLocationURI();
	}

	@Override
	public IMarker getMarker(long id) {
		return _folder.getMarker(id);
	}

	@Override
	public long getModificationStamp() {
		return _folder.getModificationStamp();
	}

	@Override
	public String getName() {
		// The workspace folder's name, while getFText returns the stored folder field and name()
		// returns the project name.
		return _folder.getName();
	}

	@Override
	public IContainer getParent() {
		return _folder.getParent();
	}

	@Override
	public IPathVariableManager getPathVariableManager() {
		return _folder.getPathVariableManager();
	}

	@Override
	public Map<QualifiedName, String> getPersistentProperties() throws CoreException {
		return _folder.getPersistentProperties();
	}

	@Override
	public String getPersistentProperty(QualifiedName key) throws CoreException {
		return _folder.getPersistentProperty(key);
	}

	@Override
	public IPath getProjectRelativePath() {
		return _folder.getProjectRelativePath();
	}

	@Override
	public IPath getRawLocation() {
		return _folder.getRawLocation();
	}

	@Override
	public URI getRawLocationURI() {
		return _folder.getRawLocationURI();
	}

	@Override
	public ResourceAttributes getResourceAttributes() {
		return _folder.getResourceAttributes();
	}

	@Override
	public Map<QualifiedName, Object> getSessionProperties() throws CoreException {
		return _folder.getSessionProperties();
	}

	@Override
	public Object getSessionProperty(QualifiedName key) throws CoreException {
		return _folder.getSessionProperty(key);
	}

	@Override
	public int getType() {
		// Reports the delegate's resource type, so callers that branch on getType treat this node
		// like the workspace folder itself.
		return _folder.getType();
	}

	@Override
	public IWorkspace getWorkspace() {
		return _folder.getWorkspace();
	}

	@Override
	public boolean isAccessible() {
		return _folder.isAccessible();
	}

	@Override
	public boolean isDerived() {
		return _folder.isDerived();
	}

	@Override
	public boolean isDerived(int options) {
		return _folder.isDerived(options);
	}

	@Override
	public boolean isHidden() {
		return _folder.isHidden();
	}

	@Override
	public boolean isHidden(int options) {
		return _folder.isHidden(options);
	}

	@Override
	public boolean isLinked() {
		return _folder.isLinked();
	}

	@Override
	public boolean isLinked(int options) {
		return _folder.isLinked(options);
	}

	@Override
	public boolean isLocal(int depth) {
		return _folder.isLocal(depth);
	}

	@Override
	public boolean isPhantom() {
		return _folder.isPhantom();
	}

	@Override
	public boolean isReadOnly() {
		return _folder.isReadOnly();
	}

	@Override
	public boolean isSynchronized(int depth) {
		return _folder.isSynchronized(depth);
	}

	@Override
	public boolean isTeamPrivateMember() {
		return _folder.isTeamPrivateMember();
	}

	@Override
	public boolean isTeamPrivateMember(int options) {
		return _folder.isTeamPrivateMember(options);
	}

	@Override
	public boolean isVirtual() {
		return _folder.isVirtual();
	}

	@Override
	public void move(IPath destination, boolean force, IProgressMonitor monitor) throws CoreException {
		// Moves the workspace folder; the folder, path and fullPath fields keep their old values.
		_folder.move(destination, force, monitor);

	}

	@Override
	public void move(IPath destination, int updateFlags, IProgressMonitor monitor) throws CoreException {
		_folder.move(destination, updateFlags, monitor);

	}

	@Override
	public void move(IProjectDescription description, int updateFlags, IProgressMonitor monitor) throws CoreException {
		_folder.move(description, updateFlags, monitor);

	}

	@Override
	public void move(IProjectDescription description, boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException {
		_folder.move(description, force, keepHistory, monitor);

	}

	@Override
	public void refreshLocal(int depth, IProgressMonitor monitor) throws CoreException {
		// Refreshes the workspace view of the folder only; the model lists are not rebuilt by this
		// call.
		_folder.refreshLocal(depth, monitor);

	}

	@Override
	public void revertModificationStamp(long value) throws CoreException {
		_folder.revertModificationStamp(value);

	}

	@Override
	public void setDerived(boolean derived) throws CoreException {
		_folder.setDerived(derived);

	}

	@Override
	public void setDerived(boolean derived, IProgressMonitor monitor) throws CoreException {
		_folder.setDerived(derived, monitor);

	}

	@Override
	public void setHidden(boolean hidden) throws CoreException {
		_folder.setHidden(hidden);
	}

	@Override
	public void setLocal(boolean flag, int depth, IProgressMonitor monitor) throws CoreException {
		_folder.setLocal(flag, depth, monitor);
	}

	@Override
	public long setLocalTimeStamp(long timeStamp) throws CoreException {
		return _folder.setLocalTimeStamp(timeStamp);
	}

	@Override
	public void setPersistentProperty(QualifiedName key, String value) throws CoreException {
		_folder.setPersistentProperty(key, value);
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		_folder.setReadOnly(readOnly);
	}

	@Override
	public void setResourceAttributes(ResourceAttributes attributes) throws CoreException {
		_folder.setResourceAttributes(attributes);
	}

	@Override
	public void setSessionProperty(QualifiedName key, Object value) throws CoreException {
		_folder.setSessionProperty(key, value);
	}

	@Override
	public void setTeamPrivateMember(boolean teamPrivate) throws CoreException {
		_folder.setTeamPrivateMember(teamPrivate);
	}

	@Override
	public void touch(IProgressMonitor monitor) throws CoreException {
		_folder.touch(monitor);
	}

	@Override
	public boolean contains(ISchedulingRule rule) {
		// Scheduling-rule checks use the wrapped folder, so a job locking this node conflicts
		// exactly as one locking the workspace folder would.
		return _folder.contains(rule);
	}

	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		return _folder.isConflicting(rule);
	}

	@Override
	public IResourceFilterDescription createFilter(int filterType, FileInfoMatcherDescription matcherDescription, int updateFlags, IProgressMonitor monitor)
			throws CoreException {
		return _folder.createFilter(filterType, matcherDescription, updateFlags, monitor);
	}

	@Override
	public boolean exists(IPath path) {
		return _folder.exists(path);
	}

	@Override
	public IFile[] findDeletedMembersWithHistory(int depth, IProgressMonitor monitor) throws CoreException {
		return _folder.findDeletedMembersWithHistory(depth, monitor);
	}

	@Override
	public IResource findMember(String name) {
		return _folder.findMember(name);
	}

	@Override
	public IResource findMember(IPath path) {
		return _folder.findMember(path);
	}

	@Override
	public IResource findMember(String name, boolean includePhantoms) {
		return _folder.findMember(name, includePhantoms);
	}

	@Override
	public IResource findMember(IPath path, boolean includePhantoms) {
		return _folder.findMember(path, includePhantoms);
	}

	@Override
	public String getDefaultCharset() throws CoreException {
		return _folder.getDefaultCharset();
	}

	@Override
	public String getDefaultCharset(boolean checkImplicit) throws CoreException {
		return _folder.getDefaultCharset(checkImplicit);
	}

	@Override
	public IFile getFile(IPath path) {
		return _folder.getFile(path);
	}

	@Override
	public IResourceFilterDescription[] getFilters() throws CoreException {
		return _folder.getFilters();
	}

	@Override
	public IFolder getFolder(IPath path) {
		return _folder.getFolder(path);
	}

	@Override
	public IResource[] members() throws CoreException {
		// Lists workspace members, which can differ from the model children that getFChildren
		// returns.
		return _folder.members();
	}

	@Override
	public IResource[] members(boolean includePhantoms) throws CoreException {
		return _folder.members(includePhantoms);
	}

	@Override
	public IResource[] members(int memberFlags) throws CoreException {
		return _folder.members(memberFlags);
	}

	@Override
	public void setDefaultCharset(String charset) throws CoreException {
		_folder.setDefaultCharset(charset);
	}

	@Override
	public void setDefaultCharset(String charset, IProgressMonitor monitor) throws CoreException {
		_folder.setDefaultCharset(charset, monitor);
	}

	@Override
	public void create(boolean force, boolean local, IProgressMonitor monitor) throws CoreException {
		// Creates the folder in the workspace; adding the matching node to a parent still needs
		// add.
		_folder.create(force, local, monitor);
	}

	@Override
	public void create(int updateFlags, boolean local, IProgressMonitor monitor) throws CoreException {
		_folder.create(updateFlags, local, monitor);
	}

	@Override
	public void createLink(IPath location, int updateFlags, IProgressMonitor monitor) throws CoreException {
		_folder.createLink(location, updateFlags, monitor);
	}

	@Override
	public void createLink(URI location, int updateFlags, IProgressMonitor monitor) throws CoreException {
		_folder.createLink(location, updateFlags, monitor);
	}

	@Override
	public void delete(boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException {
		_folder.delete(force, keepHistory, monitor);
	}

	@Override
	public IFile getFile(String name) {
		return _folder.getFile(name);
	}

	@Override
	public IFolder getFolder(String name) {
		return _folder.getFolder(name);
	}

	@Override
	public void move(IPath destination, boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException {
		// Like the other move overloads, only the workspace folder moves, and this node's stored
		// path fields stay unchanged.
		_folder.move(destination, force, keepHistory, monitor);
	}

}
