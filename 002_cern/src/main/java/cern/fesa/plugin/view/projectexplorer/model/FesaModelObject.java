package cern.fesa.plugin.view.projectexplorer.model;

import cern.fesa.plugin.utils.FesaPluginUtils;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The abstract <code>FesaModelObject</code> is the super class of all the
 * model objects of the project explorer.
 * 
 */
public abstract class FesaModelObject {

	/**
	 * Container that owns this object. It is used to resolve the project, and stays null unless it
	 * is assigned elsewhere.
	 */
	protected FesaContainerObject parentClass;
	
	/**
	 * The string fields start empty, so the no-arg constructor leaves them non-null. equals and
	 * hashCode still accept null, because the setters may store it.
	 */
	protected String folder 			= new String("");
	protected String fileName 			= new String("");
	protected String path 				= new String("");
	protected String fullPath 			= new String("");
	protected String extension 			= new String("");
	protected String projectType 		= new String("");
	protected String projectName 		= new String("");
	protected String fesaVersion 		= new String("");

	/**
	 * Starts as the shared null-object listener, so fireAdd and fireRemove never need a null
	 * check.
	 */
	protected IDeltaListener listener = NullDeltaListener.getSoleInstance();

	protected IFile _file;
	protected IContainer _container;
	protected IFolder _folder;
	
	protected void fireAdd(Object added) {
		listener.add(new DeltaEvent(added));
	}

	protected void fireRemove(Object removed) {
		listener.remove(new DeltaEvent(removed));
	}

	public void setFolder(String aFolder) {
		folder = aFolder;
	}

	public FesaContainerObject getParentClass() {
		return parentClass;
	}

	/**
	 * Allows a visitor on the model
	 * 
	 * @param aVisitor
	 *            the visitor to be accepted
	 * @param passAlongArgument
	 *            an argument handed on to the visitor
	 */
	public abstract void accept(IModelVisitor aVisitor, Object passAlongArgument);

	/**
	 * Returns the <code>folder</code> field.
	 * 
	 * @return String the current folder.
	 */
	public String getFolder() {
		return folder;
	}

	/**
	 * Adds a listener to the model
	 * 
	 * @param aListener
	 *            the given listener
	 */
	public void addListener(IDeltaListener aListener) {
		// Replaces the current listener rather than adding one; only one listener is held at a
		// time.
		listener = aListener;
	}

	/**
	 * Creates the model object
	 * 
	 * @param aFilename
	 *            filename of the FESA file represented by the model object
	 * @param anExtension
	 *            extension of the file
	 * @param aPath
	 *            relative storage path of the file
	 * @param aFullpath
	 *            absolute storage path of the file
	 */
	public FesaModelObject(	String aFilename, 
							String anExtension, 
							String aPath, 
							String aFullpath,
							String aProjecttype,
							String aProjectname) {
		fileName = aFilename;
		extension = anExtension;
		path = aPath;
		fullPath = aFullpath;
		projectType = aProjecttype;
		projectName = aProjectname;
		// folder starts equal to path but can be changed by setFolder. folder, not path, takes
		// part in equals and hashCode.
		folder = path;
		// The handle uses the absolute fullPath and fileName only, for example "/ws/src" and "A.h"
		// give "/ws/src/A.h". path is not part of it.
		_file = FesaPluginUtils.transformFile(new File(fullPath + File.separator + fileName));
	}

	/**
	 * Leaves _file null and every string empty.
	 */
	public FesaModelObject() {
		
	}
	
	/**
	 * Removes a listener from the model
	 * 
	 * @param aListener
	 *            the listener to remove
	 */
	public void removeListener(IDeltaListener aListener) {
		// Resets to the null-object listener only when the given listener is the current one. Any
		// other argument leaves it unchanged.
		if (listener.equals(aListener)) {
			listener = NullDeltaListener.getSoleInstance();
		}
	}

	/**
	 * Returns the <code>fileName</code> field.
	 * 
	 * @return String the current fileName.
	 */
	public String fileName() {
		return fileName;
	}

	/**
	 * Returns the <code>extension</code> field.
	 * 
	 * @return String the current extension.
	 */
	public String extension() {
		return extension;
	}

	/**
	 * Returns the <code>path</code> field.
	 * 
	 * @return String the current path.
	 */
	public String path() {
		return path;
	}

	/**
	 * Returns the <code>fullPath</code> field.
	 * 
	 * @return String the current fullpath.
	 */
	public String fullPath() {
		return fullPath;
	}

	/**
	 * Returns the <code>folder</code> field.
	 * 
	 * @return String the current folder.
	 */
	public String folder() {
		return folder;
	}

	/**
	 * @return name of the container project to which the model object belongs.
	 */
	public String projectName() {
		return projectName;
	}

	/**
	 * Generates an IPath from the absolute storage path of the file
	 * represented by the model object
	 * 
	 * @return an IPath representing the path of the file represented by the
	 *         model object
	 */
	public IPath resourcepath() {
		IPath ipath = Path.fromOSString(fullPath() + File.separator
				+ fileName());

		return ipath;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
	
	public String getFullFilepath() {
		// Unlike resourcepath() and _file, this puts path between fullPath and fileName, for
		// example "/ws" + "/" + "src" + "/" + "A.h".
		return fullPath+File.separator+path+File.separator+fileName;
	}
	
	public IFile getFileHandle() {
		// path is dotted, so each '.' becomes a separator. For example, project "P", path "a.b"
		// and file "X.h" give "P/a/b/X.h" relative to the workspace root. getFile returns a handle
		// whether or not the file exists.
		String pathReplacement = path.replace(".", File.separator);

		String resourcePath = 	projectName + File.separator + 
								pathReplacement + File.separator +
								fileName;
		
		Path workspacePath = new Path(resourcePath);
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(workspacePath);
		return file;
	}
	
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public void setFesaVersion(String version) {
		fesaVersion = version;
	}
	
	public String getFesaVersion() {
		return fesaVersion;
	}
	
	/**
	 * Uses the same four fields as equals. Changing fileName, folder, fullPath or projectName
	 * while the object sits in a hash-based collection leaves it under the wrong hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fileName == null) ? 0 : fileName.hashCode());
		result = prime * result + ((folder == null) ? 0 : folder.hashCode());
		result = prime * result
				+ ((fullPath == null) ? 0 : fullPath.hashCode());
		result = prime * result
				+ ((projectName == null) ? 0 : projectName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so objects of different subclasses are never equal even when the
		// compared fields match. extension, path and projectType are not compared.
		if (getClass() != obj.getClass())
			return false;
		FesaModelObject other = (FesaModelObject) obj;
		if (fileName == null) {
			if (other.fileName != null)
				return false;
		} else if (!fileName.equals(other.fileName))
			return false;
		if (folder == null) {
			if (other.folder != null)
				return false;
		} else if (!folder.equals(other.folder))
			return false;
		if (fullPath == null) {
			if (other.fullPath != null)
				return false;
		} else if (!fullPath.equals(other.fullPath))
			return false;
		if (projectName == null) {
			if (other.projectName != null)
				return false;
		} else if (!projectName.equals(other.projectName))
			return false;
		return true;
	}
	
}
