package cern.fesa.plugin.view;

import cern.fesa.plugin.view.internal.XMLTreePanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.w3c.dom.Document;

/**
 * View showing an XML tree in an AWT panel embedded in the SWT part.
 */
public class FesaInheritedView extends ViewPart {

	public static String ID = "cern.fesa.plugin.views.inheritedView";

	private XMLTreePanel panel;
 	
	public FesaInheritedView() {
	
	}

	public void createPartControl(Composite parent){
		this.panel = new XMLTreePanel();
		// SWT.EMBEDDED is required for SWT_AWT.new_Frame to host the AWT panel inside this
		// composite.
		Composite c = new Composite(parent, SWT.EMBEDDED);
		SWT_AWT.new_Frame(c).add(panel);	
	}
	
	public void setFocus() {
		
	}

	// set the new result
	public void setDocument(Document doc){
		// The panel exists only after createPartControl, so calling this earlier throws
		// NullPointerException.
		this.panel.setDocument(doc);
	}

}
