/*
 * Extends the XML design-view tree with a filtered content helper, a per-cell editor modifier and
 * extra context-menu actions. createContextMenu wires these pieces and attaches one
 * NodeActionMenuListener to the tree's menu. Each time the menu opens, the listener disables
 * Remove and Replace for protected elements and then appends Copy, Paste after, Insert reference
 * and Comment or Uncomment items, chosen from the selected element's XPath. The actions edit the
 * XML content of the editor's temporary model and then flush and reveal it asynchronously on the
 * UI thread. Copy state lives in the listener, so a Copy in one opening enables Paste in a later
 * one.
 */
package cern.fesa.plugin.editor.autocomplete.internal;

import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.FesaConsoleView;
import cern.fesa.plugin.wizard.New.FesaInsertXMLReferencesWizard;
import cern.fesa.utils.xml.XmlUtils;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.xml.core.internal.document.CommentImpl;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLTableTreeViewer;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;

/**
 * A tree viewer to see XML source (org.eclipse.wst.xml.ui.internal.tabletree).
 * 
 * <p>
 * It installs a cell modifier that provides a cell editor per cell and adds copy, paste, reference and comment
 * actions to the context menu.
 * 
 * @see XMLTableTreeViewer
 * 
 */
public class FesaXMLTableTreeViewer extends XMLTableTreeViewer {

    /** log4j logger */
    public static Logger LOGGER = Logger.getLogger(FesaXMLTableTreeViewer.class);

    /**
     * State is kept across menu openings: a Copy stores the element and its parent path so that a
     * later opening can offer Paste after.
     */
    private class NodeActionMenuListener implements MenuListener {
        private Element currentElement;
	/**
	 * Parent path of the copied element; paste is offered only where the current element's path
	 * contains it, that is, within that parent's subtree.
	 */
	private String currentElementXpath;
	/**
	 * Set by Copy and kept until the next Copy; Paste after appears only while this is non-null.
	 */
	private Element copiedElement;
	private Element insertedNode;
	/**
	 * Chooses whether the comment item comments or uncomments; it is set each time the menu is
	 * shown and read when the item is selected.
	 */
	private boolean bComment = true;
	private Comment comment;
	/**
	 * Passed to XmlUtils.copyNode and incremented after each Copy, so successive copies receive
	 * different numbers.
	 */
	private int aNumber = 0;

	public NodeActionMenuListener() {
	    super();
	}

        public void menuHidden(MenuEvent menuEvent) {

	}

	public void menuShown(final MenuEvent menuEvent) {
	    // desactiver l'item Remove
	    if (shouldNotBeRemoved() && menuEvent.getSource() instanceof Menu) {
		Menu m = (Menu) menuEvent.getSource();
		MenuItem[] menuItems = m.getItems();

		for (MenuItem item : menuItems) {
		    // Inherited items are matched by label text, including the mnemonic ampersand, so
		    // Remove must match exactly while Replace only needs to appear in the label.
		    if (item.getText().equals("Re&move") || item.getText().contains("Rep&place"))
			item.setEnabled(false);
		}
	    }
	    // Get current selected element
	    currentElement = FesaPluginConfigurator.getDefault().getCurrentFesaEditor().getCurrentElement();
	    // Without a selected element no items are added and only an error is logged.
	    if (currentElement != null) {
		// Accept only copy-pastable nodes
		if (mayBeCopyPasted(XmlUtils.getPath(currentElement))) {
		    if (menuEvent.getSource() instanceof Menu) {
			Menu m = (Menu) menuEvent.getSource();
			MenuItem i = new MenuItem(m, 1);
			i.setText("Copy");
			i.addSelectionListener(new SelectionAdapter() {
			    public void widgetSelected(SelectionEvent event) {
				// Only the console print is deferred; the copy below runs immediately inside the
				// selection handler.
				Display.getDefault().asyncExec(new Runnable() {

				    public void run() {
					FesaConsoleView.getDefault().println(XmlUtils.getPath(currentElement));

				    }
				});
				// The copy is taken from the temporary model's XML content by path, not from the
				// tree node itself.
				copiedElement = XmlUtils.copyNode(FesaPluginConfigurator.getDefault().getCurrentFesaEditor().getTmpFesaModel().getXmlContent(),
				      XmlUtils.getPath(currentElement), aNumber);
				// The parent's path is saved here and checked against the current element's path
				// at the next menu opening.
				currentElementXpath = XmlUtils.getPath(currentElement.getParentNode());
				aNumber++;
			    }
			});
			// Evaluated when the menu is shown, so a Copy made during this opening adds Paste
			// after only at the next opening.
			if (copiedElement != null && XmlUtils.getPath(currentElement).contains(currentElementXpath)) {
			    if (menuEvent.getSource() instanceof Menu) {
				Menu m2 = (Menu) menuEvent.getSource();
				MenuItem p = new MenuItem(m2, 1);
				p.setText("Paste after");
				p.addSelectionListener(new SelectionAdapter() {
				    public void widgetSelected(SelectionEvent e) {

					// A null result means nothing was inserted, and the editor is then left
					// without a refresh.
					insertedNode = XmlUtils.pasteNode(FesaPluginConfigurator.getDefault().getCurrentFesaEditor().getTmpFesaModel().getXmlContent(),
					      copiedElement, XmlUtils.getPath(currentElement));
					if (insertedNode != null) {
					    // The flush is queued on the UI thread so it runs after the selection
					    // event has finished.
					    Display.getCurrent().asyncExec(new Runnable() {

						@Override
                                    public void run() {
						    FesaPluginConfigurator.getDefault().getCurrentFesaEditor().flushAndReveal(
								FesaPluginConfigurator.getDefault().getCurrentFesaEditor().getTmpFesaModel().getXmlContent());
						}
					    });
					}
				    }
				});
			    }
			}
		    }
		    // Context menu for elements that may contain references
		    if (mayContainReferences(XmlUtils.getPath(currentElement)) && menuEvent.getSource() instanceof Menu) {
			Menu m = (Menu) menuEvent.getSource();
			MenuItem i = new MenuItem(m, 1);
			i.setText("Insert reference...");
			i.addSelectionListener(new SelectionAdapter() {
			    public void widgetSelected(SelectionEvent event) {
				Display.getDefault().asyncExec(new Runnable() {

				    public void run() {
					FesaConsoleView.getDefault().println(XmlUtils.getPath(currentElement));

					try {
					    // Looked up by wizard id; a null result is logged instead of opening a
					    // dialog.
					    IWorkbenchWizard wizard = FesaPluginUtils.openWizard("cern.fesa.plugin.wizards.insertXMLReferencesWizard");
					    if (wizard != null) {
						wizard.init(PlatformUI.getWorkbench(), new StructuredSelection());
						// Get a Fresh Document
						if (FesaPluginConfigurator.getDefault().getCurrentFesaEditor().getTmpFesaModel().getXmlContent() != null) {
						    ((FesaInsertXMLReferencesWizard) wizard).setFesaDocument(FesaPluginConfigurator.getDefault().getCurrentFesaEditor()
							    .getTmpFesaModel());
						    ((FesaInsertXMLReferencesWizard) wizard).setXpathOfTheCurrentElement(XmlUtils.getPath(currentElement));
						    ((FesaInsertXMLReferencesWizard) wizard).setTheCurrentDisplay(Display.getCurrent());
						}
						// The wizard gets the document, the current path and the display only when
						// the XML content is non-null, but the dialog opens either way.
						WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), wizard);
						dialog.open();
					    } else {
						LOGGER.error("cern.fesa.plugin.wizards.insertXMLReferencesWizard not available.");
					    }

					} catch (CoreException e) {
					    // A failure to open the wizard is only logged, so the menu stays usable.
					    LOGGER.error(e.getMessage());
					}

				    }
				});
			    }
			});
		    }
		}

		// Menu item for commenting or uncommenting
		if (FesaPluginConfigurator.getDefault().getCurrentFesaEditor().cEl instanceof CommentImpl)
		    comment = (Comment) FesaPluginConfigurator.getDefault().getCurrentFesaEditor().cEl;
		else
		    comment = null;
		// This item is created for every selected element, whether or not it passed the copy or
		// reference path checks.
		if (menuEvent.getSource() instanceof Menu) {
		    Menu m = (Menu) menuEvent.getSource();
		    MenuItem i = new MenuItem(m, 1);
		    // Comment is offered when the editor's cEl is not a comment node; otherwise the label
		    // becomes Uncomment for names starting with #comment.
		    if (currentElement != null && comment == null) {
			i.setText("Comment");
			bComment = true;
		    } else{
			if (comment.getNodeName().startsWith("#comment")) {
			    i.setText("Uncomment");
			    bComment = false;
			}
		    }
		    i.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			    Display.getDefault().asyncExec(new Runnable() {

				public void run() {
				    FesaConsoleView.getDefault().println(XmlUtils.getPath(currentElement));
				}
			    });
			    // Commenting works on the selected element, while uncommenting works on the
			    // comment node and its own path.
			    if (bComment) {
				XmlUtils.commentNode(FesaPluginConfigurator.getDefault().getCurrentFesaEditor().getTmpFesaModel().getXmlContent(),
					currentElement, XmlUtils.getPath(currentElement));
			    } else {
				XmlUtils.uncommentNode(FesaPluginConfigurator.getDefault().getCurrentFesaEditor().getTmpFesaModel().getXmlContent(),
					comment, XmlUtils.getPath(comment));
			    }
			    // The editor is flushed from the temporary model after either change so the view
			    // shows the edited XML.
			    Display.getCurrent().asyncExec(new Runnable() {

				@Override
				public void run() {
				    FesaPluginConfigurator.getDefault().getCurrentFesaEditor()
					    .flushAndReveal(FesaPluginConfigurator.getDefault().getCurrentFesaEditor().getTmpFesaModel().getXmlContent());
				}
			    });
			}
		    });
		}
	    } else {
		LOGGER.error("No element selected in the design view.");
	    }
	}

	/**
	 * A path qualifies if it starts with the first instance prefix and contains the second, or if
	 * it contains any configured copy-pastable element; an empty path never qualifies.
	 */
	private boolean mayBeCopyPasted(String theCurrentElementPath) {
	    if (!theCurrentElementPath.isEmpty()) {
		if (theCurrentElementPath.startsWith(FesaXPathConstants.FESA_COPYPASTE_INSTANCE1)
			&& theCurrentElementPath.contains(FesaXPathConstants.FESA_COPYPASTE_INSTANCE2)) {
		    return true;
		}
		for (String s : FesaXPathConstants.FESA_COPYPASTABLE_ELEMENTS) {
		    if (theCurrentElementPath.contains(s)) {
			return true;
		    }
		}
		return false;
	    } else {
		return false;
	    }
	}

	/**
	 * Uses the same substring test against the elements that use value items; an empty path yields
	 * false.
	 */
	private boolean mayContainReferences(String theCurrentElementPath) {
	    if (!theCurrentElementPath.isEmpty()) {
		for (String s : FesaXPathConstants.FESA_ELEMENTS_THAT_USE_VALUE_ITEMS) {
		    if (theCurrentElementPath.contains(s)) {
			return true;
		    }
		}
		return false;
	    } else {
		return false;
	    }
	}

	/**
	 * Check if the current element has one of the configured attributes that forbid its removal.
	 * 
	 * @return true if the current element must not be removed
	 */
	private boolean shouldNotBeRemoved() {
	    // Reads the selection again from the editor instead of using currentElement, because this
	    // runs before that field is updated in menuShown.
	    Element theCurrentElement = FesaPluginConfigurator.getDefault().getCurrentFesaEditor().getCurrentElement();
	    
	    if(theCurrentElement != null){
		// An element is protected if it carries any of the configured attribute names; an empty
		// list protects nothing.
		List<String> notRemoveAttributes = FesaPluginConfigurator.getDefault().getFesaConfigurator().getLabConfigurator().getNotRemoveElement();
		for (String s : notRemoveAttributes) {
		    if (theCurrentElement.hasAttribute(s))
			return true;
		}
		return false;
	    }
	    return false;
	}
    }

    /**
     * Constructor of FesaXMLTableTreeViewer<br>
     * @param parent the parent {@link Composite}.
     */
    public FesaXMLTableTreeViewer(Composite parent) {
	super(parent);
    }

    /**
     * Disable the remove attribute action from the (design view) context menu
     * @see XMLTableTreeViewer
     */
    protected void createContextMenu() {
	// The menu is built first, because getMenu() below needs it to be already set on the control.
	super.createContextMenu();
	// One helper instance is shared by the cell modifier and the content provider, so editing and
	// display use the same attribute filtering.
	FESATreeContentHelper contentHelper = new FESATreeContentHelper();
	setCellModifier(new FesaXMLCellModifier(contentHelper, this));
	// The same provider object supplies both the tree content and its labels.
	FESAXMLTableTreeContentProvider provider = new FESAXMLTableTreeContentProvider(contentHelper);
	setContentProvider(provider);
	setLabelProvider(provider);
	Control control = getControl();
	// A single listener instance is added, so its copy state lasts as long as the viewer.
	control.getMenu().addMenuListener(new NodeActionMenuListener());
	
    }
}
