/*
 * Represents one file in the FESA project explorer tree and lets that node be used wherever an
 * Eclipse IFile or IResource is expected. The superclass constructor stores the file's name,
 * extension and paths and resolves the wrapped _file handle. Almost every IFile and IResource
 * method then forwards to that handle unchanged. The explorer methods (getFImage, getFText,
 * getFParent, getFChildren, hasFChildren) present the file as a leaf labelled by its stored name,
 * with an icon chosen from the name and extension and then cached. Project lookups go through the
 * parent container object, not through the wrapped resource.
 */
package cern.fesa.plugin.view.projectexplorer.model;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.view.projectexplorer.IFesaProjectElement;

import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFileState;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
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
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.swt.graphics.Image;

/**
 * Plays two roles at once: a FesaModelObject node reached by IModelVisitor, and an IFile adaptor
 * whose resource behaviour comes entirely from the inherited _file handle.
 */
public class FesaFileObject extends FesaModelObject implements IFile, IFesaProjectElement {

	/**
	 * Icon cache filled by getFImage; it stays null until the first call and is rebuilt only after
	 * it has been disposed.
	 */
	private Image _image;
	
	/**
	 * All six arguments go straight to the superclass, which also copies path into folder and
	 * builds _file from fullpath plus separator plus filename, with path left out; for example
	 * fullpath "/ws/proj/src" and filename "A.cpp" give a handle for "/ws/proj/src/A.cpp".
	 */
	public FesaFileObject(	String filename, 
							String extension, 
							String path, 
							String fullpath,
							String projecttype,
							String projectname
							) {
		super(	filename, 
				extension, 
				path, 
				fullpath,
				projecttype,
				projectname);
	}

	/**
	 * Double dispatch: the visitor's visitFesaFile overload runs with this object and
	 * passAlongArgument, so model visitors never need to test the node's type.
	 */
	public void accept(IModelVisitor aVisitor, Object passAlongArgument) {
		aVisitor.visitFesaFile(this, passAlongArgument);		
	}
	
	/**
	 * Only the IFile, IResource and ResourceMapping adapters are answered, and each is answered by
	 * the wrapped _file; any other type, including IFesaProjectElement which this class
	 * implements, yields null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == IFile.class || adapter == IResource.class || adapter == ResourceMapping.class)
			return _file.getAdapter(adapter);
		return null;
	}

	/**
	 * Returns the model's stored file name, which may differ from getName, since getName asks the
	 * wrapped resource.
	 */
	public String name() {
		return super.fileName;
	}

	/**
	 * Builds the Image from its descriptor on the first call and keeps it in _image; later calls
	 * return that Image while it is not disposed. The tests run top to bottom and the first match wins. Extensions are
	 * compared with their leading dot, for example ".cpp", so the stored extension must include
	 * the dot and must not be null.
	 */
	public Image getFImage() {
		// A cached image is reused even if setExtension has since changed the extension, so the
		// icon only follows a new extension after the old image is disposed.
		if ( _image != null && !_image.isDisposed() )
			return _image;
		if ( extension().equals(".cpp") )
			_image = FesaPluginConfigurator.getImageDescriptor("icons/c_file_obj.gif").createImage();
		else if ( extension().equals(".h") )
			_image = FesaPluginConfigurator.getImageDescriptor("icons/h_file_obj.gif").createImage();
		else if ( extension().equals(".specific") || name().equals("Makefile.dep") )
			_image = FesaPluginConfigurator.getImageDescriptor("icons/file_obj.gif").createImage();
		else if ( name().equals("Makefile") )
			_image = FesaPluginConfigurator.getImageDescriptor("icons/makefile.gif").createImage();
		else if ( extension().equals(FesaConstants.CLASS_EXTENSION) )
			_image = FesaPluginConfigurator.getImageDescriptor("icons/designeditor.png").createImage();
		else if ( extension().equals(FesaConstants.DEPLOY_EXTENSION) )
			_image = FesaPluginConfigurator.getImageDescriptor("icons/deployuniteditor.png").createImage();
		else if ( extension().equals(FesaConstants.INSTANTIATE_EXTENSION) )
			_image = FesaPluginConfigurator.getImageDescriptor("icons/instanceeditor.png").createImage();
		else if ( extension().equals(FesaConstants.CLASS_DOC_EXTENSION) )
			_image = FesaPluginConfigurator.getImageDescriptor("icons/classdoceditor.png").createImage();
		else if ( extension().equals(FesaConstants.TXT_EXTENSION) )
			_image = FesaPluginConfigurator.getImageDescriptor("icons/file_obj.gif").createImage();
		else _image = FesaPluginConfigurator.getImageDescriptor("icons/designeditor.png").createImage();
		
		return _image;
	}

	/**
	 * A file is a leaf: this returns null rather than an empty array, which agrees with
	 * hasFChildren returning false.
	 */
	public Object[] getFChildren() {
		return null;
	}

	public String getFText() {
		return fileName;
	}

	public boolean hasFChildren() {
		return false;
	}

	/**
	 * The project comes from the parent container's handle, not from _file, so it reflects where
	 * the model tree places this file.
	 */
	public IProject getFProject() {
		return parentClass.getProjectHandle();
	}

	/**
	 * Returns the explorer parent, a FesaContainerObject, whereas getParent returns the workspace
	 * container of the wrapped resource.
	 */
	public Object getFParent() {
		return parentClass;
	}

	/**
	 * Overrides the superclass version, which builds a new workspace handle from projectName, path
	 * and fileName; here the handle already resolved in the constructor is returned instead.
	 */
	public IFile getFileHandle() {
		return _file;
	}
	
	/**
	 * From here through isConflicting, each method forwards to _file with the same arguments and
	 * passes its result and any CoreException straight back; this class adds no checks of its own.
	 */
	public void appendContents(InputStream source, int updateFlags,
			IProgressMonitor monitor) throws CoreException {
		_file.appendContents(source, updateFlags, monitor);
		
	}

	public void appendContents(InputStream source, boolean force,
			boolean keepHistory, IProgressMonitor monitor) throws CoreException {
		_file.appendContents(source, force, keepHistory, monitor);		
	}

	public void create(InputStream source, boolean force,
			IProgressMonitor monitor) throws CoreException {
		_file.create(source, force, monitor);		
	}

	public void create(InputStream source, int updateFlags,
			IProgressMonitor monitor) throws CoreException {
		_file.create(source, updateFlags, monitor);		
	}

	public void createLink(IPath localLocation, int updateFlags,
			IProgressMonitor monitor) throws CoreException {
		_file.createLink(localLocation, updateFlags, monitor);		
	}

	public void createLink(URI location, int updateFlags,
			IProgressMonitor monitor) throws CoreException {
		_file.createLink(location, updateFlags, monitor);		
	}

	public void delete(boolean force, boolean keepHistory,
			IProgressMonitor monitor) throws CoreException {
		_file.delete(force, keepHistory, monitor);		
	}

	/**
	 * The visitor is handed the wrapped resource, not this wrapper, so code inside visit() never
	 * sees the FesaFileObject.
	 */
	public void accept(IResourceVisitor visitor) throws CoreException {
		_file.accept(visitor);		
	}

	public void accept(IResourceProxyVisitor visitor, int memberFlags)
			throws CoreException {
		_file.accept(visitor, memberFlags);
	}

	public void accept(IResourceProxyVisitor visitor, int depth, int memberFlags)
			throws CoreException {
		_file.accept(visitor, depth, memberFlags);
	}

	public void accept(IResourceVisitor visitor, int depth,
			boolean includePhantoms) throws CoreException {
		_file.accept(visitor, depth, includePhantoms);
		
	}

	public void accept(IResourceVisitor visitor, int depth, int memberFlags)
			throws CoreException {
		_file.accept(visitor, depth, memberFlags);
		
	}

	public void clearHistory(IProgressMonitor monitor) throws CoreException {
		_file.clearHistory(monitor);
	}

	public void copy(IPath destination, boolean force,
			IProgressMonitor monitor) throws CoreException {
		_file.copy(destination, force, monitor);
		
	}

	public void copy(IPath destination, int updateFlags,
			IProgressMonitor monitor) throws CoreException {
		_file.copy(destination, updateFlags, monitor);
		
	}

	public void copy(IProjectDescription description, boolean force,
			IProgressMonitor monitor) throws CoreException {
		_file.copy(description, force, monitor);
		
	}

	public void copy(IProjectDescription description, int updateFlags,
			IProgressMonitor monitor) throws CoreException {
		_file.copy(description, updateFlags, monitor);
		
	}

	public IMarker createMarker(String type) throws CoreException {
		return _file.createMarker(type);
	}

	public IResourceProxy createProxy() {
		return _file.createProxy();
	}

	public void delete(boolean force, IProgressMonitor monitor)
			throws CoreException {
		_file.delete(force, monitor);
		
	}

	public void delete(int updateFlags, IProgressMonitor monitor)
			throws CoreException {
		_file.delete(updateFlags, monitor);
		
	}

	public void deleteMarkers(String type, boolean includeSubtypes, int depth)
			throws CoreException {
		_file.deleteMarkers(type, includeSubtypes, depth);
		
	}

	/**
	 * Reports on the workspace resource behind _file, not on whether the stored model strings are
	 * consistent.
	 */
	public boolean exists() {
		return _file.exists();
	}

	public IMarker findMarker(long id) throws CoreException {
		return _file.findMarker(id);
	}

	public IMarker[] findMarkers(String type, boolean includeSubtypes, int depth)
			throws CoreException {
		return _file.findMarkers(type, includeSubtypes, depth);
	}

	public int findMaxProblemSeverity(String type, boolean includeSubtypes,
			int depth) throws CoreException {
		return _file.findMaxProblemSeverity(type, includeSubtypes, depth);
	}

	public String getCharset() throws CoreException {
		return _file.getCharset();
	}

	public String getCharset(boolean checkImplicit) throws CoreException {
		return _file.getCharset(checkImplicit);
	}

	public String getCharsetFor(Reader reader) throws CoreException {
		return _file.getCharsetFor(reader);
	}

	public IContentDescription getContentDescription() throws CoreException {
		return _file.getContentDescription();
	}

	public InputStream getContents() throws CoreException {
		return _file.getContents();
	}

	public InputStream getContents(boolean force) throws CoreException {
		return _file.getContents(force);
	}

	public int getEncoding() throws CoreException {
		return _file.getEncoding();
	}

	/**
	 * Eclipse returns the extension without its dot, for example "cpp", whereas extension() keeps
	 * the dot, for example ".cpp"; the two must not be compared directly.
	 */
	public String getFileExtension() {
		return _file.getFileExtension();
	}

	/**
	 * This is the workspace path of the wrapped resource, unrelated to the model string returned
	 * by fullPath().
	 */
	public IPath getFullPath() {
		return _file.getFullPath();
	}

	public IFileState[] getHistory(IProgressMonitor monitor) throws CoreException {
		return _file.getHistory(monitor);
	}

	public long getLocalTimeStamp() {
		return _file.getLocalTimeStamp();
	}

	public IPath getLocation() {
		return _file.getLocation();
	}

	public URI getLocationURI() {
		return _file.getLocationURI();
	}

	public IMarker getMarker(long id) {
		return _file.getMarker(id);
	}

	public long getModificationStamp() {
		return _file.getModificationStamp();
	}

	public String getName() {
		return _file.getName();
	}

	/**
	 * Gives the resource's IContainer; use getFParent for the node above this one in the explorer
	 * tree.
	 */
	public IContainer getParent() {
		return _file.getParent();
	}

	public IPathVariableManager getPathVariableManager() {
		return _file.getPathVariableManager();
	}

	public Map<QualifiedName, String> getPersistentProperties() throws CoreException {
		return _file.getPersistentProperties();
	}

	public String getPersistentProperty(QualifiedName key) throws CoreException {
		return _file.getPersistentProperty(key);
	}

	public IPath getProjectRelativePath() {
		return _file.getProjectRelativePath();
	}

	public IPath getRawLocation() {
		return _file.getRawLocation();
	}

	public URI getRawLocationURI() {
		return _file.getRawLocationURI();
	}

	public ResourceAttributes getResourceAttributes() {
		return _file.getResourceAttributes();
	}

	public Map<QualifiedName, Object> getSessionProperties() throws CoreException {
		return _file.getSessionProperties();
	}

	public Object getSessionProperty(QualifiedName key) throws CoreException {
		return _file.getSessionProperty(key);
	}

	/**
	 * Comes from the wrapped IFile, so it gives IResource.FILE rather than any model-level kind.
	 */
	public int getType() {
		return _file.getType();
	}

	public IWorkspace getWorkspace() {
		return _file.getWorkspace();
	}

	public boolean isAccessible() {
		return _file.isAccessible();
	}

	public boolean isDerived() {
		return _file.isDerived();
	}

	public boolean isDerived(int options) {
		return _file.isDerived(options);
	}

	public boolean isHidden() {
		return _file.isHidden();
	}

	public boolean isHidden(int options) {
		return _file.isHidden(options);
	}

	public boolean isLinked() {
		return _file.isLinked();
	}

	public boolean isLinked(int options) {
		return _file.isLinked(options);
	}

	public boolean isLocal(int depth) {
		return _file.isLocal(depth);
	}

	public boolean isPhantom() {
		return _file.isPhantom();
	}

	public boolean isReadOnly() {
		return _file.isReadOnly();
	}

	public boolean isSynchronized(int depth) {
		return _file.isSynchronized(depth);
	}

	public boolean isTeamPrivateMember() {
		return _file.isTeamPrivateMember();
	}

	public boolean isTeamPrivateMember(int options) {
		return _file.isTeamPrivateMember(options);
	}

	public boolean isVirtual() {
		return _file.isVirtual();
	}

	public void move(IPath destination, boolean force, boolean keepHistory,
			IProgressMonitor monitor) throws CoreException {
		_file.move(destination, force, keepHistory, monitor);
	}

	public void move(IPath destination, boolean force, IProgressMonitor monitor)
			throws CoreException {
		_file.move(destination, force, monitor);
	}

	public void move(IPath destination, int updateFlags, IProgressMonitor monitor)
			throws CoreException {
		_file.move(destination, updateFlags, monitor);
	}

	public void move(IProjectDescription description, int updateFlags,
			IProgressMonitor monitor) throws CoreException {
		_file.move(description, updateFlags, monitor);
	}

	public void move(IProjectDescription description, boolean force,
			boolean keepHistory, IProgressMonitor monitor) throws CoreException {
		_file.move(description, force, keepHistory, monitor);
	}

	public void refreshLocal(int depth, IProgressMonitor monitor)
			throws CoreException {
		_file.refreshLocal(depth, monitor);
	}

	public void revertModificationStamp(long value) throws CoreException {
		_file.revertModificationStamp(value);
	}

	public void setCharset(String newCharset) throws CoreException {
		_file.setCharset(newCharset);
	}

	public void setCharset(String newCharset, IProgressMonitor monitor)
			throws CoreException {
		_file.setCharset(newCharset, monitor);
	}

	public void setContents(InputStream source, int updateFlags,
			IProgressMonitor monitor) throws CoreException {
		_file.setContents(source, updateFlags, monitor);
		
	}

	public void setContents(IFileState source, int updateFlags,
			IProgressMonitor monitor) throws CoreException {
		_file.setContents(source, updateFlags, monitor);
	}

	public void setContents(InputStream source, boolean force,
			boolean keepHistory, IProgressMonitor monitor) throws CoreException {
		_file.setContents(source, force, keepHistory, monitor);
	}

	public void setContents(IFileState source, boolean force,
			boolean keepHistory, IProgressMonitor monitor) throws CoreException {
		_file.setContents(source, force, keepHistory, monitor);		
	}

	public void setDerived(boolean isDerived) throws CoreException {
		_file.setDerived(isDerived);
	}

	public void setDerived(boolean isDerived, IProgressMonitor monitor)
			throws CoreException {
		_file.setDerived(isDerived, monitor);
	}

	public void setHidden(boolean isHidden) throws CoreException {
		_file.setHidden(isHidden);
	}

	public void setLocal(boolean flag, int depth, IProgressMonitor monitor)
			throws CoreException {
		_file.setLocal(flag, depth, monitor);
	}

	public long setLocalTimeStamp(long timestamp) throws CoreException {
		return _file.setLocalTimeStamp(timestamp);
	}

	public void setPersistentProperty(QualifiedName key, String value)
			throws CoreException {
		_file.setPersistentProperty(key, value);
	}

	public void setReadOnly(boolean readOnly) {
		_file.setReadOnly(readOnly);
	}

	public void setResourceAttributes(ResourceAttributes attributes)
			throws CoreException {
		_file.setResourceAttributes(attributes);
	}

	public void setSessionProperty(QualifiedName key, Object value)
			throws CoreException {
		_file.setSessionProperty(key, value);
	}

	public void setTeamPrivateMember(boolean isTeamPrivate)
			throws CoreException {
		_file.setTeamPrivateMember(isTeamPrivate);
	}

	public void touch(IProgressMonitor monitor) throws CoreException {
		_file.touch(monitor);
	}

	public boolean contains(ISchedulingRule rule) {
		return _file.contains(rule);
	}

	public boolean isConflicting(ISchedulingRule rule) {
		return _file.isConflicting(rule);
	}

	/**
	 * The one IResource method here that does not forward to _file: it gives the same project as
	 * getFProject, taken from the parent container.
	 */
	public IProject getProject() {
		return parentClass.getProjectHandle();
	}
	
}
