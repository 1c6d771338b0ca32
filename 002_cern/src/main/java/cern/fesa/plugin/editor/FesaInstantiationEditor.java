/*
 * A multi-page editor for an instantiation document that adds one tab per class found under the
 * instance XPath. Pages 0 and 1 come from the parent editor, and every later page is a class page.
 * All class pages show one shared table. That table is refilled with the current class's device
 * instances when the user switches tabs or edits the document. Before saving, each class's client
 * notification priorities are checked for non-increasing order, and any breaks are recorded in
 * extraErrors.
 */
package cern.fesa.plugin.editor;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.entity.FesaInstantiationClass;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.validation.FesaDocumentError;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.editor.table.FesaTableEditorPage;
import cern.fesa.plugin.editor.table.ModelProvider;
import cern.fesa.plugin.view.FesaBrowserView;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FesaInstantiationEditor extends FesaEditor {

    /**
     * Created lazily by createTableEditors and shared by every class page, so refilling it changes
     * what all class tabs show.
     */
    protected FesaTableEditorPage tableEditor = null;

    public static String ID = "cern.fesa.plugin.editors.fesaInstantiationEditor";

    public static Logger LOGGER = Logger.getLogger(FesaInstantiationEditor.class);

    private IContextActivation instanceContextActivation;

    /**
     * Last active page seen, so setFocus refills the table only when the tab actually changed.
     */
    int pageIndex = 0;

    public FesaInstantiationEditor() {
        this.tmpFesaModel = new FesaInstantiationClass();
        this.id = ID;
    }
    
    /**
	 * Displays the tab pages, one per class found in the document.
	 */
    @Override
	protected void createPages() {
		super.createPages();
		createTableEditors();
		List<String> classNames = detectClasses();
		for(String cn : classNames) {
			// Each class page is given the same table control, so only the table contents differ
			// between tabs. The cast requires FesaTableEditorPage to be a TableViewer.
			int newPageIndex = super.addPage(((TableViewer) tableEditor).getControl());
			setPageText(newPageIndex, cn);
		}
		// Starts the change tracking from the page shown after creation, so the first focus on it
		// does not trigger a refill.
		pageIndex = getActivePage();
    }

    /**
     * Set focus when tab changes between editors
     */
    @Override
	public void setFocus() {
		super.setFocus();
        IContextService contextService = (IContextService) getSite().getService(IContextService.class);
        // The previous activation is removed first so that repeated focus calls do not stack up
        // activations of the instance context.
        if (instanceContextActivation != null) {
            contextService.deactivateContext(instanceContextActivation);
        }
        IContextActivation activated = contextService.activateContext("cern.fesa.plugin.context.instance");
        instanceContextActivation = activated;
        LOGGER.debug("Context id: " + activated.getContextId());
		int activePage = getActivePage();
		// Class pages start at index 2, and the refill is skipped when focus returns to the page
		// already shown.
		if(activePage > 1 && pageIndex != activePage) {
			createTableEditors();
			findNodesAndRevealThemInTables(activePage);
		}
		pageIndex = activePage;
	}

    
    

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.IDocumentListener#documentChanged(org.eclipse.jface.text.DocumentEvent)
     */
    @Override
	public void documentChanged(DocumentEvent event) {
        super.documentChanged(event);
		int activePage = getActivePage();
		// Unlike setFocus, this refills even when the page is unchanged, because the edit may have
		// added or removed instances.
		if(activePage > 1) {
			createTableEditors();
			findNodesAndRevealThemInTables(activePage);
		}
	}

    
    /**
     * Create table views
     */
	private void createTableEditors() {
		if(tableEditor == null){
			tableEditor = new FesaTableEditorPage(this.getContainer());
			tableEditor.setFesaEditor(this);
		}
	}

    /**
     * Detect classes inside the document
     * @return List<String>
     */
	private List<String> detectClasses() {

		List<String> classNames = new ArrayList<String>();
		NodeList nodes = null;

		try {
			
            // The query runs on the design editor's live DOM, not on tmpFesaModel.
            nodes= XPathAPI.selectNodeList(((IDOMDocument) this.designEditor.getInput()),
            		FesaXPathConstants.FESA_INSTANCE_XPATH);

            if (nodes!=null && nodes.getLength( ) > 0) {

            	for (int i = 0;i<nodes.getLength();i++){
            		// The element children of each matching node are taken as class names in
            		// document order. Text and comment children are skipped. A name appearing
            		// twice yields two entries and so two tabs.
            		if(nodes.item(i).hasChildNodes()){
            			NodeList list = nodes.item(i).getChildNodes();

            			for(int j = 0; j<list.getLength();j++){
            				if(list.item(j) instanceof ElementImpl){
            					classNames.add(list.item(j).getNodeName());
            					LOGGER.debug("Classes found in deploy unit: "+list.item(j).getNodeName());
            				}
            			}
            		}
            	}
            }
            else {
            	// No matching node leaves the list empty, so createPages adds no class tabs.
            	return classNames;
            }

		} catch (TransformerException e) {
            // On an XPath failure the names collected so far are returned.
            LOGGER.error(e.getMessage());
		}

		return classNames;
	}

	/**
	 * Fills the table editor with the device instances of the class shown on the given page
	 * @param thePageIndex
	 */
    private void findNodesAndRevealThemInTables(int thePageIndex) {
		if (this.tmpFesaModel != null) {

			try {

                NodeList nodes = null;
				// An invalid document empties the table instead of showing stale rows.
				if (checkValidDocument()) {
					
					List<String> classList = detectClasses();
					for(int y=0;y<classList.size();y++){
						// Page index minus two selects the class, so page 3 shows the second
						// class. The query is FESA_INSTANCE_XPATH/<class>/FESA_INSTANCE.
						if((thePageIndex-2) == y){
							String path = FesaXPathConstants.FESA_INSTANCE_XPATH;
							path += "/";
							path += classList.get(y);
							path += "/";
							path += FesaXPathConstants.FESA_INSTANCE;
							nodes = XPathAPI.selectNodeList(((IDOMDocument) this.designEditor.getInput()),
									path);

							if (nodes != null && tableEditor != null
									&& nodes.getLength() > 0) {
								this.tableEditor.setFesaEditor(this);
								this.tableEditor.resetTableContents();
								this.tableEditor.setInput(ModelProvider.INSTANCE
										.getInstances(nodes));
								this.tableEditor.packTable();
								this.tableEditor.updateTable();
							} else {
								// A class with no instances leaves an empty table.
								this.tableEditor.cleanTable();
								LOGGER
										.error("No device-instances to display in table editor found.");
							}
						}
					}
				} else {
					this.tableEditor.cleanTable();
					// Leaves a class tab for page 1 while the document is invalid.
					if (this.getActivePage() > 1)
						super.setActivePage(1);
					LOGGER
							.error("Invalid instantiation document not displayed in table editor.");
				}
            }
            catch (TransformerException e) {
                LOGGER.error(e.getMessage());
            }
            catch (FesaException e) {
                LOGGER.error(e.getMessage());
            }
        }
    }

    /**
     * When user clicks on attribute name/value
     * get and show element documentation
     * @param path
     */
    @Override
	public void showElementDoc(String path) {

        // Without parsed XML content there is no version to pick the documentation resource.
        if (tmpFesaModel.getXmlContent() == null) {
            return;
        }

        URL result = null;
        try {
            result = ((ResourceLocator) ServiceLocator.getService(ResourceLocator.class)).getModelResourceURL
                         (FesaConstants.FESA_INSTANTIATION_DOC, ResourceLocator.ResourceType.XML_RESOURCE, tmpFesaModel.getFesaVersion());
        }
        catch (Exception e) {
            LOGGER.error(e.getMessage());
        }

        if ((result != null)) {
            try {
                // Opening and closing the stream only checks that the resource is reachable. If it
                // is not, nothing is shown.
                result.openStream().close();
            }
            catch (IOException e) {
                LOGGER.error(e.getMessage());
                return;
            }
        }

        FesaBrowserView browserView = (FesaBrowserView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(FesaBrowserView.ID);
        // Nothing happens when the browser view is not open.
        if (browserView != null && result != null) {
            browserView.showTag(result.toString(), path);
        }
    }


    /**
	 * Run before document saving. At this moment: validation
	 */
    @Override
	protected void actionsBeforeSaving() {

		// Check client notifications
        try {
			// Failures are only logged, so saving continues. A NumberFormatException from a bad
			// priority ends the check early, but errors already added stay in extraErrors.
			this.checkNotificationPriorities((IDOMDocument) this.designEditor.getInput());
		} catch (FesaPluginException e) {
            LOGGER.error(e.getMessage());
		} catch (NumberFormatException e) {
            LOGGER.error(e.getMessage());
		}
    }

    /**
     * Checks if client notification priorities fulfill rules (not ascendant)
     * @param docTemp
     * @throws FesaPluginException
     */
    private void checkNotificationPriorities(IDOMDocument docTemp) throws FesaPluginException {
    	// Cleared on each run so errors from an earlier save do not remain.
    	this.extraErrors.clear();
    	
    	if (docTemp==null) {
    		// Thrown before the priorities are read, so extraErrors stays empty.
    		throw new FesaPluginException("FESAP_1014");
    	}
    	
    	FesaInstantiationClass fesaInstantiationClass = (FesaInstantiationClass) this.tmpFesaModel;

    	Map<String, List<Element>> clientNotifications = fesaInstantiationClass.getNotifications();
    	Set<String> classNames = clientNotifications.keySet();
    	for (Iterator<String> itClassNames = classNames.iterator(); itClassNames.hasNext();) {
    		String className = itClassNames.next();
    		List<Element> classNotifications = clientNotifications.get(className);
    		// Starts above any expected priority, so the first notification of each class is
    		// always accepted.
    		int anteriorPrio = 999999999;
        	for (Iterator<Element> itClassNotifications = classNotifications.iterator(); itClassNotifications.hasNext();) {
				Element notification = itClassNotifications.next();
				// A missing attribute gives an empty string here, which throws
				// NumberFormatException.
				int currentPrio = (new Integer(notification.getAttribute(FesaXPathConstants.INSTANTIATION_PRIO_ATTRIBUTE))).intValue();
				// Each notification is compared with the last accepted one. For priorities 5, 7,
				// 3, the value 7 is flagged and the reference stays 5, then 3 is accepted. Equal
				// priorities pass.
				if (currentPrio>anteriorPrio) {
					this.extraErrors.add(new FesaDocumentError("The priority '"
									   + currentPrio + "' has to be lower for the client notification '" + notification.getNodeName()+"'"));
				} else {
					anteriorPrio = currentPrio;
				}
			}    		
    	}
    }

}
