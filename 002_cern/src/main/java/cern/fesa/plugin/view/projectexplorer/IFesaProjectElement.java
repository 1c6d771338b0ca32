package cern.fesa.plugin.view.projectexplorer;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;

/**
 * All the objects within FESA plug-in should implement this interface
 * in order to be visible within FESA UI Project Explorer.
 * Basic properties that has to have every object
 * (text that is shown in a tree, image to be shown, etc are specified).
 */
public interface IFesaProjectElement
{

	/**
	 * Returns an image.
	 * @return Image to be shown in the UI tree.
	 */
	Image getFImage ();

	/**
	 * Returns an array of children of this element.
	 * @return children of this element
	 */
	Object[] getFChildren ();

	/**
	 * This method is self explanatory :).
	 * @return Text of the current element.
	 */
	String getFText ();

	/**
	 * Returns whether this element has children, is not a child.
	 * @return True when element has children (is not a child, a leaf)
	 */
	boolean hasFChildren ();

	/**
	 * This method provides info about Eclipse project of the current element.
	 * @return project in Eclipse workspace for this element.
	 */
	IProject getFProject ();

	/**
	 * This method returns parent of the current element.
	 * @return parent of the current element
	 */
	Object getFParent ();
}
