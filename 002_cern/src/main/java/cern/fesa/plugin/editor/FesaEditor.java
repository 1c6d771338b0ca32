package cern.fesa.plugin.editor;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.entity.FesaModel;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaRollBackException;
import cern.fesa.model.validation.FesaDocumentError;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginIDs;
import cern.fesa.plugin.editor.autocomplete.internal.FesaEditorConfiguration;
import cern.fesa.plugin.editor.autocomplete.internal.FesaXMLTableTreeViewer;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.FesaBrowserView;
import cern.fesa.plugin.view.FesaConsoleView;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.xml.XmlUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.GridData;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.ui.internal.tabletree.IDesignViewer;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Base of the FESA editors: a WST XML multi-page editor with the document's tree (page 0) and its
 * source (page 1). It keeps a working model of the document, filled from the editor's text at each
 * check: the check reports the model's validation errors and the subclass's extra errors as
 * problem markers (as many as the error highlighting level allows) and on the status line. The
 * check runs when the editor opens, before each save, and on every change when the validation step
 * is "always".
 */
public class FesaEditor extends XMLMultiPageEditorPart implements IDocumentListener {

	private static final Logger LOGGER = Logger.getLogger(FesaEditor.class);

	/** The working model of the document. */
	protected FesaModel tmpFesaModel;

	/** The id of the editor. */
	protected String id;

	/** The design page, whose input is the editor's DOM document. */
	protected FesaXMLTableTreeViewer designEditor;

	/** Errors of the subclass's own checks, reported with the model's at each check. */
	protected List<FesaDocumentError> extraErrors = new ArrayList<FesaDocumentError>();

	/** The result of the last check. */
	protected boolean lastcheckok;

	/** The node selected in the design page. */
	public Node cEl;

	private StatusLineItems statusLineItems;

	/** The text of the source page. */
	private IDocument document;

	@Override
	protected IDesignViewer createDesignPage() {
		designEditor = new FesaXMLTableTreeViewer(getDesignContainer(getContainer()));
		designEditor.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		designEditor.addSelectionChangedListener(event -> {
			Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (selected instanceof Node) {
				cEl = (Node) selected;
				if (getCurrentElement() != null) {
					showElementDoc(getCurrentElement().getNodeName());
				}
			}
		});
		return designEditor;
	}

	/**
	 * Creates the pages, gives the source page the FESA content assist, listens to the text, adds
	 * the validity icon and search field to the status line and checks the document.
	 */
	@Override
	protected void createPages() {
		super.createPages();
		StructuredTextEditor textEditor = getSourceEditor();
		if (textEditor != null) {
			StructuredTextViewer viewer = textEditor.getTextViewer();
			viewer.unconfigure();
			viewer.configure(new FesaEditorConfiguration());
			document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
			document.addDocumentListener(this);
		}
		statusLineItems = new StatusLineItems(FesaPluginIDs.FESA_STATUS_LINE_ID);
		IStatusLineManager statusLine = getEditorSite().getActionBars().getStatusLineManager();
		if (statusLine.find(FesaPluginIDs.FESA_STATUS_LINE_ID) != null) {
			statusLine.remove(FesaPluginIDs.FESA_STATUS_LINE_ID);
		}
		statusLine.add(statusLineItems);
		FesaPluginConfigurator.getDefault().setCurrentFesaEditor(this);
		try {
			checkValidDocument();
		} catch (FesaException e) {
			LOGGER.error(e.getMessage());
		}
	}

	@Override
	public void setFocus() {
		super.setFocus();
		FesaPluginConfigurator.getDefault().setCurrentFesaEditor(this);
	}

	@Override
	public void dispose() {
		if (document != null) {
			document.removeDocumentListener(this);
		}
		if (statusLineItems != null) {
			getEditorSite().getActionBars().getStatusLineManager().remove(statusLineItems);
			getEditorSite().getActionBars().getStatusLineManager().update(true);
			statusLineItems.dispose();
		}
		FesaPluginConfigurator plugin = FesaPluginConfigurator.getDefault();
		if (plugin != null && plugin.getCurrentFesaEditor() == this) {
			plugin.setCurrentFesaEditor(null);
		}
		super.dispose();
	}

	/**
	 * Loads the editor's text into the working model and reports the model's validation errors and
	 * the extra errors.
	 * 
	 * @return true if there is no error
	 * @throws FesaRollBackException
	 *             if the text changes what the model does not allow to change; the model keeps its
	 *             content
	 */
	public boolean checkValidDocument() throws FesaException {
		List<FesaDocumentError> errors = new ArrayList<FesaDocumentError>();
		Document doc = null;
		try {
			doc = XmlUtils.extractDOM(getText(), getFile().getLocation().toFile().getAbsolutePath());
		} catch (IOException | SAXException | RuntimeException e) {
			errors.add(new FesaDocumentError("The document is not well-formed XML: " + e.getMessage()));
		}
		if (doc != null) {
			try {
				errors.addAll(tmpFesaModel.setXmlContent(doc));
			} catch (TransformerException | IOException | SAXException e) {
				throw new FesaException(FesaException.XML_PARSING_ERROR, e);
			}
		}
		errors.addAll(extraErrors);
		markErrors(errors);
		lastcheckok = errors.isEmpty();
		if (statusLineItems != null) {
			statusLineItems.setValid(lastcheckok);
			getEditorSite().getActionBars().getStatusLineManager().update(true);
		}
		return lastcheckok;
	}

	/**
	 * Replaces the file's problem markers by one per error, as many as the error highlighting level
	 * allows: all, the first, or the first five.
	 */
	private void markErrors(List<FesaDocumentError> errors) {
		IFile file = getFile();
		int level = FesaPluginConfigurator.getDefault().getFesaConfigurator().getErrorHighlightingLevel();
		int count = errors.size();
		if (level == FesaConstants.ERROR_HIGHLIGHT_FIRST) {
			count = Math.min(count, 1);
		} else if (level == FesaConstants.ERROR_HIGHLIGHT_FIRST_FIVE) {
			count = Math.min(count, 5);
		}
		try {
			file.deleteMarkers(FesaPluginIDs.FESA_PROBLEM_MARKER, true, IResource.DEPTH_ZERO);
			for (FesaDocumentError error : errors.subList(0, count)) {
				Map<String, Object> attributes = new HashMap<String, Object>();
				attributes.put(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
				attributes.put(IMarker.SOURCE_ID, "FESA");
				attributes.put(IMarker.MESSAGE, FesaPluginUtils.mapErrorMessage(error.getMessage()));
				attributes.put(IMarker.LOCATION, file.getFullPath().toString());
				putPosition(attributes, findNode(error.getXpath()));
				file.createMarker(FesaPluginIDs.FESA_PROBLEM_MARKER).setAttributes(attributes);
			}
		} catch (CoreException e) {
			LOGGER.error(e.getMessage());
		}
	}

	/** Adds the position of the node in the text to the marker attributes. */
	private void putPosition(Map<String, Object> attributes, IDOMNode node) {
		if (node == null || document == null) {
			return;
		}
		try {
			attributes.put(IMarker.CHAR_START, node.getStartOffset());
			attributes.put(IMarker.CHAR_END, node.getEndOffset());
			attributes.put(IMarker.LINE_NUMBER, document.getLineOfOffset(node.getStartOffset()) + 1);
		} catch (BadLocationException e) {
			LOGGER.debug(e.getMessage());
		}
	}

	/** @return the first node of the editor's DOM the XPath selects, or null */
	private IDOMNode findNode(String xpath) {
		if (xpath == null || xpath.isEmpty() || !(designEditor.getInput() instanceof Node)) {
			return null;
		}
		try {
			Node node = XPathAPI.selectSingleNode((Node) designEditor.getInput(), xpath);
			return node instanceof IDOMNode ? (IDOMNode) node : null;
		} catch (TransformerException | RuntimeException e) {
			LOGGER.debug(xpath + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Runs the subclass's checks, checks the document, saves it, and runs the actions of a valid
	 * document. A change the model does not allow is rolled back before saving.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			// the subclass's checks work on the model of the text to save
			checkValidDocument();
			actionsBeforeSaving();
			lastcheckok = checkValidDocument();
		} catch (FesaRollBackException e) {
			LOGGER.error(e.getMessage());
			flushAndReveal(e.getFesaDocument().getXmlContent());
			lastcheckok = false;
		} catch (FesaException e) {
			LOGGER.error(e.getMessage());
			lastcheckok = false;
		}
		doSaveWithoutValidating(monitor);
		if (lastcheckok) {
			actionsIfValid();
		}
	}

	/**
	 * Saves the text as it is.
	 */
	public void doSaveWithoutValidating(IProgressMonitor monitor) {
		super.doSave(monitor != null ? monitor : new NullProgressMonitor());
	}

	/** Called before each save, to bring the document in line with itself. */
	protected void actionsBeforeSaving() {
	}

	/** Called after a save when the document is valid. */
	protected void actionsIfValid() {
	}

	/**
	 * Shows the documentation of the element in the browser view, if that view is open.
	 * 
	 * @param path
	 *            the anchor of the element in the documentation
	 */
	public void showElementDoc(String path) {
		if (tmpFesaModel.getXmlContent() == null) {
			return;
		}
		try {
			URL result = ((ResourceLocator) ServiceLocator.getService(ResourceLocator.class)).getModelResourceURL(
					FesaConstants.FESA_METAMODEL_DOC, ResourceLocator.ResourceType.XML_RESOURCE,
					tmpFesaModel.getFesaVersion());
			FesaBrowserView browserView = (FesaBrowserView) getSite().getPage().findView(FesaBrowserView.ID);
			if (browserView != null && result != null) {
				result.openStream().close();
				browserView.showTag(result.toString(), path);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Selects the first element the XPath finds in the design and source pages.
	 * 
	 * @param mark
	 *            whether every element found gets an element marker
	 */
	public void showElement(String xpath, boolean mark) {
		if (!(designEditor.getInput() instanceof Node)) {
			return;
		}
		NodeList nodes;
		try {
			nodes = XPathAPI.selectNodeList((Node) designEditor.getInput(), xpath);
		} catch (TransformerException e) {
			LOGGER.error(e.getMessage());
			return;
		}
		if (nodes.getLength() == 0) {
			FesaConsoleView.getDefault().println("Element not found: " + xpath);
			return;
		}
		designEditor.setSelection(new StructuredSelection(nodes.item(0)), true);
		for (int i = 0; i < nodes.getLength(); i++) {
			if (!(nodes.item(i) instanceof IDOMNode)) {
				continue;
			}
			IDOMNode node = (IDOMNode) nodes.item(i);
			if (i == 0 && getSourceEditor() != null) {
				getSourceEditor().selectAndReveal(node.getStartOffset(), node.getEndOffset() - node.getStartOffset());
			}
			if (mark) {
				try {
					IMarker marker = getFile().createMarker(FesaPluginIDs.FESA_ELEMENT_MARKER);
					marker.setAttribute(IMarker.MESSAGE, node.getNodeName());
					marker.setAttribute(IMarker.CHAR_START, node.getStartOffset());
					marker.setAttribute(IMarker.CHAR_END, node.getEndOffset());
				} catch (CoreException e) {
					LOGGER.error(e.getMessage());
				}
			}
		}
	}

	/**
	 * Removes the element markers of the document.
	 */
	public void deleteElementMarker() {
		try {
			getFile().deleteMarkers(FesaPluginIDs.FESA_ELEMENT_MARKER, true, IResource.DEPTH_ZERO);
		} catch (CoreException e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Replaces the editor's text by the given document.
	 */
	public void flush(Document doc) {
		try {
			document.set(XmlUtils.getString(doc));
		} catch (TransformerException e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Replaces the editor's text by the given document and selects again the element selected
	 * before.
	 */
	public void flushAndReveal(Document doc) {
		Element current = getCurrentElement();
		String path = current != null ? XmlUtils.getPath(current) : null;
		flush(doc);
		if (path != null) {
			showElement(path, false);
		}
	}

	/** @return the editor's text */
	public String getText() {
		return document != null ? document.get() : "";
	}

	/**
	 * @return the element selected in the design page: the selected element, the element of a
	 *         selected attribute, or the element around selected text or a comment
	 */
	public Element getCurrentElement() {
		Node node = cEl instanceof Attr ? ((Attr) cEl).getOwnerElement() : cEl;
		while (node != null && !(node instanceof Element)) {
			node = node.getParentNode();
		}
		return (Element) node;
	}

	public FesaXMLTableTreeViewer getDesignEditor() {
		return designEditor;
	}

	public FesaModel getTmpFesaModel() {
		return tmpFesaModel;
	}

	public void setTmpClass(FesaModel model) {
		this.tmpFesaModel = model;
	}

	public void documentAboutToBeChanged(DocumentEvent event) {
	}

	/**
	 * Checks the document after each change when the validation step is "always".
	 */
	public void documentChanged(DocumentEvent event) {
		if (FesaPluginConfigurator.getDefault().getFesaConfigurator().getValidationStep() == FesaConstants.VALIDATE_ALWAYS) {
			try {
				checkValidDocument();
			} catch (FesaException e) {
				LOGGER.debug(e.getMessage());
			}
		}
	}

	private IFile getFile() {
		return ((IFileEditorInput) getEditorInput()).getFile();
	}

	/** @return the editor of the source page */
	private StructuredTextEditor getSourceEditor() {
		for (int i = 0; i < getPageCount(); i++) {
			IEditorPart editor = getEditor(i);
			if (editor instanceof StructuredTextEditor) {
				return (StructuredTextEditor) editor;
			}
		}
		return null;
	}
}
