/*
 * Hosts the explorer tree in a common navigator view and keeps a handle to its viewer in a static
 * field, so static code elsewhere can ask for a redraw. When the view's control is built, the
 * viewer is stored and a double-click listener is attached that opens every selected object in an
 * editor. The input is always a new invisible workspace root. A call to update() before the
 * control exists, or after it is disposed, does nothing; otherwise it rebuilds the tree on the UI
 * thread and reopens the nodes that were expanded before.
 */
package cern.fesa.plugin.view.projectexplorer;

import cern.fesa.plugin.core.FesaPluginIDs;
import cern.fesa.plugin.view.projectexplorer.model.FesaContainerObject;
import cern.fesa.plugin.view.projectexplorer.model.FesaModelObject;
import cern.fesa.plugin.view.projectexplorer.model.FesaProjectParent;
import cern.fesa.plugin.view.projectexplorer.utils.FesaWorkspaceUtils;

import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This class represents Project Explorer for FESA plug-in UI.
 * It is an extension of {@link org.eclipse.ui.navigator.CommonNavigator} class which
 * provides number of extension points.
 */
public class FesaProjectExplorer extends CommonNavigator
{
	public static String ID = FesaPluginIDs.FESA_PROJECTEXPLORER_VIEW;

	/**
	 * Set only in createPartControl and shared by every instance of the view, so the view created
	 * last is the one that static update() redraws.
	 */
	private static TreeViewer treeViewer;

	/**
	 * Creates the viewer and adds a mouse listener to process double click behavior in the tree.
	 */
	public void createPartControl (final Composite aParent)
	{
		super.createPartControl (aParent);
		treeViewer = getCommonViewer ();
		addMouseListener ();
	}

	public Object getInitialInput ()
	{
		// The content provider turns this root into the top-level FESA project nodes.
		return new FesaProjectWorkbenchRoot ();
	}



	/**
	 * This method is self explanatory.
	 * Set image descriptor of this FESA plug-in using its relative path.
	 * @param imagePath String with image path
	 * @return ImageDescriptor
	 */
	public static ImageDescriptor getIDEImageDescriptor (final String imagePath)
	{
		// The path is resolved inside the bundle with the id "fesa.plugin.ui", not inside this
		// class's own package.
		return AbstractUIPlugin.imageDescriptorFromPlugin ("fesa.plugin.ui", imagePath);
	}

	private void addMouseListener ()
	{
		treeViewer.getTree ().addMouseListener (new MouseListener ()
		{
			public void mouseUp (final MouseEvent e)
			{
			}

			public void mouseDown (final MouseEvent e)
			{
			}

			public void mouseDoubleClick (final MouseEvent event)
			{
				IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection ();
				Iterator<FesaModelObject> iterator = selection.iterator ();
				// Each selected object is passed on as it is, so a multi-selection opens one
				// editor per element.
				while (iterator.hasNext ())
				{
					Object object = iterator.next ();
					FesaWorkspaceUtils.openResourceInEditor (object);
				}
			}
		});
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see org.eclipse.ui.navigator.CommonNavigator#setFocus()
	 */
	public void setFocus ()
	{
		super.setFocus ();
	}


	public static void update ()
	{
		// We need to force a redraw. Ask the display to run the update code.
		if (treeViewer != null && !treeViewer.getControl ().isDisposed ())
		{
			// The work is queued with asyncExec because callers such as resource change listeners
			// may not run on the UI thread.
			treeViewer.getControl ().getDisplay ().asyncExec (new Runnable()
			{
				public void run ()
				{
					// Disposal is checked a second time because the control may close before the
					// queued runnable runs.
					if (treeViewer != null && !treeViewer.getControl ().isDisposed ())
					{
						preserveTreeState (treeViewer.getControl ().getData ());
					}
				}
			});
		}
	}



	/**
	 * Records the expanded elements, reloads the input, then reopens each new element whose label
	 * text matches an old expanded one. Nodes labelled "//" are never matched. Example: if "src"
	 * was expanded before the reload, the rebuilt node labelled "src" is expanded one level again.
	 */
	private static void preserveTreeState (final Object theRoot)
	{

		int i=0;
		int j=0;
		Object[] elem = treeViewer.getExpandedElements ();
		treeViewer.setInput (theRoot);
		// Expanding everything and then collapsing it yields every expandable element of the new
		// tree, with all of them closed.
		treeViewer.expandAll ();
		Object[] elem1 = treeViewer.getExpandedElements ();
		treeViewer.collapseAll ();

		for (i=0; i<elem.length; i++)
		{
			for (j=0; j<elem1.length; j++)
			{
				if ((elem[i] != null) && (elem1[j] != null))
				{
					if ( (elem[i] instanceof FesaProjectParent) && (elem1[j] instanceof FesaProjectParent))
					{
						if ( !((FesaProjectParent)elem[i]).getFText ().equals ("//") && !((FesaProjectParent)elem1[j]).getFText ().equals ("//") )
						{
							// After the reload the elements are new objects, so they are matched
							// by text rather than by identity.
							if (((FesaProjectParent)elem[i]).getFText ().equals (((FesaProjectParent)elem1[j]).getFText ()))
							{
								treeViewer.expandToLevel (elem1[j], 1);
							}
						}
					}
					if ( (elem[i] instanceof FesaProjectParent) && (elem1[j] instanceof FesaContainerObject))
					{
						if ( !((FesaProjectParent)elem[i]).getFText ().equals ("//") && !((FesaContainerObject)elem1[j]).getFText ().equals ("//") )
						{
							if (((FesaProjectParent)elem[i]).getFText ().equals (((FesaContainerObject)elem1[j]).getFText ()))
							{
								treeViewer.expandToLevel (elem1[j], 1);
							}
						}
					}
					if ( (elem[i] instanceof FesaContainerObject) && (elem1[j] instanceof FesaContainerObject))
					{
						if ( !((FesaContainerObject)elem[i]).getFText ().equals ("//") && !((FesaContainerObject)elem1[j]).getFText ().equals ("//") )
						{
							if (((FesaContainerObject)elem[i]).getFText ().equals (((FesaContainerObject)elem1[j]).getFText ()))
							{
								treeViewer.expandToLevel (elem1[j], 1);
							}
						}
					}
					if ( (elem[i] instanceof FesaProjectParent) && (elem1[j] instanceof FesaContainerObject))
					{
						if ( !((FesaProjectParent)elem[i]).getFText ().equals ("//") && !((FesaContainerObject)elem1[j]).getFText ().equals ("//") )
						{
							if (((FesaProjectParent)elem[i]).getFText ().equals (((FesaContainerObject)elem1[j]).getFText ()))
							{
								treeViewer.expandToLevel (elem1[j], 1);
							}
						}
					}
				}  // end big if
			}  //end second for
		}  //end first for

	}  // end this method!!
}  // end class
