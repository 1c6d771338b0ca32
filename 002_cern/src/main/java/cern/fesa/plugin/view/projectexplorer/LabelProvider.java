package cern.fesa.plugin.view.projectexplorer;

import cern.fesa.plugin.view.projectexplorer.model.FesaContainerObject;
import cern.fesa.plugin.view.projectexplorer.model.FesaFileObject;
import cern.fesa.plugin.view.projectexplorer.model.FesaProjectParent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * This is FESA label provider for viewer in Project Explorer.
 */
public class LabelProvider implements ILabelProvider
{
	/**
	 * Only read in dispose.
	 */
	private Map imageCache = new HashMap (2);

	/**
	 * Returns the image of the element.
	 * @param element Element to get image for.
	 */
	public Image getImage (final Object element)
	{
		Image image = null;
		// Matched by concrete class; other elements get no image here and an empty label in
		// getText.
		if (element instanceof FesaProjectParent)
		{
			image = ((IFesaProjectElement) element).getFImage ();
		}
		else if (element instanceof FesaContainerObject)
		{
			image = ((FesaContainerObject) element).getFImage ();
		}
		else if (element instanceof FesaFileObject)
		{
			image = ((FesaFileObject) element).getFImage ();
		}
		return image;
	}

	/**
	 * Returns the label text of the element.
	 * @param element Element to get text for.
	 *
	 */
	public String getText (final Object element)
	{
		String text = "";
		if (element instanceof FesaProjectParent)
		{
			text = ((IFesaProjectElement) element).getFText ();
		}
		else if (element instanceof FesaContainerObject)
		{
			text = ((FesaContainerObject) element).getFText ();
		}
		else if (element instanceof FesaFileObject)
		{
			// File objects are labelled by file name, not by getFText.
			text = ((FesaFileObject) element).fileName();
		}

		return text;
	}

	/**
	 * Listeners are not kept, so this provider never fires label change events.
	 */
	public void addListener (final ILabelProviderListener listener)
	{
	}

	/**
	 * Dispose all images in the cache.
	 * It is expected that images should have its uniquely assigned Image descriptor
	 * that's why is it fine to cleanup all the images at the end.
	 */
	public void dispose ()
	{
		// Disposes only images held in the map; images returned by getImage come from the elements
		// and are not disposed here.
		Iterator i = this.imageCache.values ().iterator ();
		
		while (i.hasNext())
		{
			((Image) i.next ()).dispose ();
		}
		
		this.imageCache.clear ();
	}

	/**
	 * Labels do not depend on element properties.
	 *
	 */
	public boolean isLabelProperty (final Object element, final String property)
	{
		// Always false, so a property change alone never relabels an element.
		return false;
	}

	public void removeListener (final ILabelProviderListener listener)
	{
	}
}
