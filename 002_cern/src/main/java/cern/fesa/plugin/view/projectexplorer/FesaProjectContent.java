package cern.fesa.plugin.view.projectexplorer;

import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.projectexplorer.model.FesaContainerObject;
import cern.fesa.plugin.view.projectexplorer.utils.FesaWorkspaceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Image;

/**
 * This class represents source/output (generated) FESA content within FESA Explorer View.
 */
public class FesaProjectContent implements IFesaProjectElement
{
	private IFesaProjectElement _parent;
	private Object[] _children;
	private IProject _project;

	/**
	 * Creates a new instance of FesaProjectContent class.
	 * @param parent parent element
	 */
	public FesaProjectContent (final IFesaProjectElement parent)
	{
		// The parent must be non-null; the project is taken from it.
		_parent = parent;
		_project = _parent.getFProject ();

		FesaContainerObject fproject = null;
		// initialize ignored directories
		FesaWorkspaceUtils.initializeIgnoredDirectories ();

		IPath projectFolder = _project.getLocation ();
		// Children stay null when the location is empty, no subdirectories exist or no content is
		// found; hasFChildren then reports false.
		if (!projectFolder.isEmpty ())
		{
			File fileProject = projectFolder.toFile ();
			Collection<File> directories = new ArrayList<File> ();
			// get all the subfolders in this collection (& subforders...)
			FesaWorkspaceUtils.retrieveSubDirectories (_project.getLocation ().toFile (), directories);
			// exists ?
			if (!directories.isEmpty ())
			{
				// determine project type first
				String projectType = FesaWorkspaceUtils.determineProjectType (_project);
				// project object
				fproject = FesaWorkspaceUtils.getProjectContent (fileProject, directories, _project, projectType);
				if (fproject != null)
				{
					// type of the project
					fproject.setProjectType (projectType);
					// get a project name from its composite (eclipse wise)
					fproject.setProjectName (_project.getName ());
					// update full path of the project
					fproject.setFullPath (_project.getFullPath ().toOSString ());

					String fesaVersion = FesaPluginUtils.retrieveFesaVersionFromProject (_project);
					fproject.setFesaVersion (fesaVersion);
				}
			}
		}

		// initialize and retrieve children
		_children = initializeChildren (fproject);
	}

	@Override
	public Image getFImage ()
	{
		return null;
	}

	@Override
	public Object[] getFChildren ()
	{
		return _children;
	}

	@Override
	public String getFText ()
	{
		return "";
	}

	@Override
	public boolean hasFChildren ()
	{
		if (_children == null)
		{
			return false;
		}

		if (_children.length > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Folders come first, then FESA files, each in list order; two folders and three files give
	 * size 5 with the files at indices 2 to 4. Built only once, while _children is still null.
	 */
	private Object[] initializeChildren (final FesaContainerObject fproject)
	{
		// get the whole contents
		if (_children == null && fproject != null)
		{
			int size = fproject.getFolders ().toArray ().length + fproject.getFesaFiles ().toArray ().length;
			_children = new Object[size];

			// folders
			for (int i = 0; i < fproject.getFolders ().toArray ().length; i++)
			{
				_children[i] = fproject.getFolders ().get (i);
			}

			// Fesa files
			int j = 0;
			for (int i = fproject.getFolders ().toArray ().length; i < size; i++)
			{
				_children[i] = fproject.getFesaFiles ().get (j);
				j++;
			}
		}
		return _children;
	}

	@Override
	public IProject getFProject ()
	{
		return _parent.getFProject ();
	}

	@Override
	public Object getFParent ()
	{
		return _parent;
	}
}
