package cern.fesa.plugin.view.projectexplorer;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.view.projectexplorer.model.FesaProjectParent;
import cern.fesa.plugin.view.projectexplorer.utils.FesaWorkspaceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.xpath.operations.Bool;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

/**
 * This class is model responsible to determine tree structure of the UI plug-in
 * and provide content of the tree.
 */
public class ContentProvider implements ITreeContentProvider, IResourceChangeListener
{
	private static final Logger LOGGER = Logger.getLogger (ContentProvider.class);
	private static final Object[] NO_CHILDREN = new Object[0];

	private IPreferenceStore preferences;

	private TreeViewer _viewer;

	/**
	 * Default constructor.
	 * - gets preferences from the plugin preference page.
	 * - initialize ignored package directories
	 */
	public ContentProvider ()
	{
		// get the workspace and add a listener to it
		ResourcesPlugin.getWorkspace ().addResourceChangeListener (this, IResourceChangeEvent.POST_CHANGE);

		FesaWorkspaceUtils.initializeIgnoredDirectories ();  // should check if is has already been called !!

		preferences = FesaPluginConfigurator.getDefault ().getPreferenceStore ();
		if (preferences.getBoolean (FesaPluginConstants.FESA_WORKSPACE_SHOW_GENERATED_FOLDERS))
		{
			// With the preference on, the generated directory is no longer hidden.
			FesaWorkspaceUtils.removeFromIgnoredDirectories (FesaConstants.FESA_GENERATED_DIRECTORY);  // remove !
		}

		// show empty folders only when user specified within preference page
		if (preferences.getBoolean (FesaPluginConstants.FESA_WORKSPACE_SHOW_EMPTY_FOLDERS))
		{
			// Only ever set to true here; a preference that is off leaves the previous setting as
			// it was.
			FesaWorkspaceUtils.setShowEmptyFolders (true);
		}

		// show all files only when user specified within preference page
		if (preferences.getBoolean (FesaPluginConstants.FESA_WORKSPACE_SHOW_ALL_FILES))
		{
			FesaWorkspaceUtils.setShowAllFiles (true);
		}
	}

	@Override
	public Object[] getChildren (final Object parentElement)
	{
		Object[] children = null;
		// Only FESA elements and the invisible root have children; anything else gets an empty
		// array, never null.
		if (IFesaProjectElement.class.isInstance (parentElement))  // parent element is a FESA element
		{
			children = ((IFesaProjectElement) parentElement).getFChildren ();
		}
		else if (FesaProjectWorkbenchRoot.class.isInstance (parentElement))  // parent element is root
		{
			children = initializeParent (parentElement);
		}
		else
		{
			children = NO_CHILDREN;
		}

		return children;
	}

	@Override
	public Object getParent (final Object element)
	{
		Object parent = null;
		if (IProject.class.isInstance (element))  // a project's parent is the workspace root
		{
			parent = ((IProject) element).getWorkspace ().getRoot ();
		}
		else if (IFesaProjectElement.class.isInstance (element))
		{
			parent = ((IFesaProjectElement) element).getFParent ();
		}

		return parent;
	}

	// called for every element to know is it or isn't it a container i.e parent element ?
	@Override
	public boolean hasChildren (final Object element)
	{
		boolean hasChildren = false;
		// The workspace root reports children whenever any project exists, FESA nature or not.
		if (IWorkspaceRoot.class.isInstance (element))  // element IS the root
		{
			hasChildren = ((IWorkspaceRoot) element).getProjects ().length > 0;  // (the root) has as children projects
		}
		else if (IFesaProjectElement.class.isInstance (element))  // element is FESA/deployment not the root nor a project, maybe has child
		{
			hasChildren = ((IFesaProjectElement) element).hasFChildren ();  // (FESA/deployment) can have someting
		}

		return hasChildren;
	}

	@Override
	public Object[] getElements (final Object inputElement)
	{
		// The input is a FesaProjectWorkbenchRoot, so top-level items come from initializeParent.
		return getChildren (inputElement);  // element passed is inputElement
	}

	@Override
	public void dispose ()
	{
		ResourcesPlugin.getWorkspace ().removeResourceChangeListener (this);
	}

	@Override
	public void inputChanged (final Viewer viewer, final Object oldInput, final Object newInput)
	{
		// Kept for resourceChanged; the viewer must be a TreeViewer or this cast fails.
		_viewer = (TreeViewer) viewer;
	}

	/**
	 * Keeps class and deploy projects in workspace order; a project whose nature check throws is
	 * left out without notice.
	 */
	private IFesaProjectElement[] initializeParent (final Object parentElement)
	{
		// collect all FESA class and deploy projects of the workspace
		IProject[] projects = ResourcesPlugin.getWorkspace ().getRoot ().getProjects ();
		List<FesaProjectParent> list = new Vector<FesaProjectParent> ();
		for (int i = 0; i < projects.length; i++)
		{
			try
			{
				if (projects[i].hasNature ("cern.fesa.plugin.core.fesaClassProjectNature") || projects[i].hasNature ("cern.fesa.plugin.core.fesaDeployProjectNature"))
				{
					list.add (new FesaProjectParent (projects[i]));
				}
			}
			catch (final CoreException e)
			{
				// NOP
			}
		}

		FesaProjectParent[] result = new FesaProjectParent[list.size ()];
		list.toArray (result);

		return result;
	}

	@Override
	public void resourceChanged (final IResourceChangeEvent event)
	{
		// only post-change events are handled
		if (event.getType () != IResourceChangeEvent.POST_CHANGE)
		{
			return;
		}

		final IResourceDelta rootDelta = event.getDelta ();
		// Null means nothing under the workspace root changed, so there is nothing to refresh.
		final IResourceDelta docDelta = rootDelta.findMember (ResourcesPlugin.getWorkspace ().getRoot ().getFullPath ());
		if (docDelta == null)
		{
			return;
		}

		final ArrayList<IResource> changed = new ArrayList<IResource> ();

		// Used only as a flag: any entry means something was added or removed; the entries carry
		// nothing.
		final ArrayList<Bool> bAddedOrRemoved = new ArrayList<Bool> ();

		IResourceDeltaVisitor visitor = new IResourceDeltaVisitor ()
		{
			public boolean visit (final IResourceDelta delta)
			{
				// check and set boolean
				if (delta.getKind () == IResourceDelta.REMOVED)
				{
				bAddedOrRemoved.add (new Bool());
				}
				if (delta.getKind () == IResourceDelta.ADDED)
				{
					bAddedOrRemoved.add (new Bool());
				}

				final IResource resource = delta.getResource ();
				//only interested in files and folders (no projects!)
				if (resource.getType () == IResource.FILE || resource.getType () == IResource.FOLDER)
				{
					changed.add (resource);
				}
				// Returning true makes the visitor descend into child deltas.
				return true;
			}
		};
		try
		{
			// check whole tree
			docDelta.accept (visitor);
		}
		catch (CoreException e)
		{
			LOGGER.error (e.getMessage ());
		}

		// We need to force a redraw.  Ask the display to run the update code.
		if (_viewer == null)
		{
			return;
		}
		final Display display = _viewer.getControl ().getDisplay ();
		// The update is posted to the UI thread with asyncExec because resource notifications may
		// arrive on another thread.
		if (!display.isDisposed ())
		{
			display.asyncExec (new Runnable()
			{
				public void run ()
				{
					// The view may have been closed between posting and running.
					if (_viewer.getControl ().isDisposed ())
					{
						return;
					}

					// Additions or removals change the tree structure, so the whole explorer is
					// rebuilt; otherwise only labels of changed files and folders are refreshed.
					if (bAddedOrRemoved.size () > 0)
					{
						FesaProjectExplorer.update ();
					}
					else if (changed.size () > 0)
					{
						_viewer.update (changed.toArray (), null);
					}
				}
			});
		}
	}



	/**
	 * Returns null for a non-FESA project or when the nature check throws.
	 */
	private Object createFesaProjectParent (final IProject parentElement)
	{
		Object result = null;
		try
		{
			// only FESA class or deploy projects get a parent element
			if (parentElement.hasNature ("cern.fesa.plugin.core.fesaClassProjectNature") || parentElement.hasNature ("cern.fesa.plugin.core.fesaDeployProjectNature"))
			{
				result = new FesaProjectParent (parentElement);
			}
		}
		catch (final CoreException e)
		{
			// nop
		}
		return result;
	}

	@Deprecated
	private Object[] createFesaProjectParents (final IProject[] projects)
	{
		Object[] result = null;
		List<Object> list = new ArrayList<Object> ();
		for (int i = 0; i < projects.length; i++)
		{
			Object customProjectParent = createFesaProjectParent (projects[i]);
			if (customProjectParent != null)
			{
				list.add (customProjectParent);
			}
		}
		result = new Object[list.size ()];
		list.toArray (result);
		return result;
	}
}
