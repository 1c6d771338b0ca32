package cern.fesa.plugin.view.outline;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.wst.xml.ui.views.contentoutline.XMLContentOutlineConfiguration;

/***************************************************************************************************
 * Configuration of the content outline for various types of documents within Fesa eclipse plugin.
 * Basically only label provider is being configured.
 **************************************************************************************************/
public class FesaContentOutlineConfiguration extends
		XMLContentOutlineConfiguration {
	/**
	 * Creates and initializes new instance of FesaOutlineLabelProvider.
	 * @param treeviewer The tree viewer to be used.
	 * @return Providing label.
	 */
	public ILabelProvider getLabelProvider(final TreeViewer treeviewer) {
		// new label provider is returned which overrides default one.
		// for more information look at FesaOutlineLabelProvider.
		return new FesaOutlineLabelProvider();
	}

}
