package cern.fesa.plugin.editor.table;

import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.editor.FesaEditor;
import cern.fesa.plugin.editor.autocomplete.FesaDesignAutocompletionHandler;
import cern.fesa.utils.xml.XPathUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.NoSuchElementException;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.wst.xml.core.internal.document.AttrImpl;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.ui.internal.tabletree.IDesignViewer;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A tableviewer containing FESA device instances whose contents are taken from the FESA instances document.
 * 
 */
public class FesaTableEditorPage extends TableViewer implements IDesignViewer {
	private Table table = null;
	private FesaEditor editor = null;
	/**
	 * Row and position of the last mouse-down, read by the context menu actions.
	 */
	private TableItem itemClicked = null;
	private Point pointClicked = null;
	/**
	 * Name of the column holding the instance name; the page title shown comes from getTitle.
	 */
	private final String title = FesaXPathConstants.FESA_INSTANCE;
	FesaDesignAutocompletionHandler handler = new FesaDesignAutocompletionHandler();
	/**
	 * Grows with every copy during the page's life and is never reset, so each copy gets a new
	 * suffix.
	 */
	private int copyAddCounter = 0;
	/** The Logger */
	public static Logger LOGGER = Logger.getLogger(FesaTableEditorPage.class);

	/**
	 * ContentProvider for the FesaTableEditorPage; organizes the tableviewer contents and handles their setting.
	 */
	private class FesaContentProvider extends ArrayContentProvider {

		public FesaContentProvider() {
			super();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void dispose() {
			super.dispose();
		}

		/**
		 * {@inheritDoc}
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			Object theNewInput = null;
			// A null input replacing a NodeList keeps the old list, so the table is rebuilt from
			// it instead of being cleared.
			if (viewer instanceof TableViewer && newInput == null && oldInput instanceof NodeList) {
				theNewInput = oldInput;
			} else {
				theNewInput = newInput;
			}
			updateContents(viewer, theNewInput);
		}

		private void updateContents(Viewer viewer, Object newInput) {
			if (newInput != null) {
				// get the new column names
				List<String> columnNames = retrieveColumnNames();
				// With no column names the table keeps its current columns and menu.
				if (columnNames.isEmpty()) {
					return;
				}
				// set the presentation of the table
				displayTable(viewer, columnNames);

				// init the context menu of the table viewer
				initContextMenu(viewer);
			}
		}

		private void displayTable(Viewer viewer, List<String> columnNames) {
			if (viewer == null || columnNames.isEmpty()) {
				return;
			}
			TableViewer tableViewer = (TableViewer) viewer;
			// getColumns returns a new array on each call and disposing shrinks the table, so the
			// first column is disposed until none remain. Without this, every input change would
			// add another full set of columns.
			while (tableViewer.getTable().getColumns().length > 0) {
				tableViewer.getTable().getColumns()[0].dispose();
			}
			// Old rows are dropped so the viewer rebuilds them against the new columns.
			cleanTable();
			createColumns(tableViewer, columnNames);
			// Keeps the table field pointing at the viewer's table, which now holds the new
			// columns.
			table = tableViewer.getTable();
			setTableDesign();
			packTable();
		}

		/**
		 * Creates columns for TableViewer display contents. Adds EditingSupport.
		 */
		private void createColumns(TableViewer tableViewer, List<String> columnNames) {

			// create the necessary columns and add content providers
			for (int i = 0; i < columnNames.size(); i++) {
				// 120 is only the starting width; packTable later fits each column to its
				// contents.
				TableViewerColumn tableColumn = createTableViewerColumn(tableViewer, columnNames.get(i), 120);
				// A final copy is needed for the label provider to capture.
				final String columnName = columnNames.get(i);
				/** write values into the cells of the TableViewer */
				tableColumn.setLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						if (element instanceof FesaDeviceInstance) {
							FesaDeviceInstance f = (FesaDeviceInstance) element;
							return f.getElement(columnName);
						}
						// Elements that are not device instances show no text.
						return null;
					}
				});
				tableColumn.setEditingSupport(new BasicEditingSupport(tableViewer, columnName));

			}
		}

		/**
		 * 
		 * @return TableViewerColumn
		 */
		private TableViewerColumn createTableViewerColumn(TableViewer viewer, String aTitle, int bound) {
			final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
			final TableColumn column = viewerColumn.getColumn();
			column.setText(aTitle);
			column.setWidth(bound);
			column.setResizable(true);
			column.setMoveable(true);

			return viewerColumn;
		}
	}

	/**
	 * Implements editing capabilities for the TableViewerColumns.
	 */
	public class BasicEditingSupport extends EditingSupport {
		private final TableViewer viewer;
		private String _element;
		private String _attribute;
		private String _columnname;

		/**
		 * Constructs a BasicEditingSupport object as CellEditor for a column.
		 * 
		 * @param viewer
		 *            TableViewer object where this is defined as editing support for a column.
		 * @param columnname
		 *            String containing the column name for this column.
		 */
		public BasicEditingSupport(TableViewer viewer, String columnname) {
			super(viewer);
			this.viewer = viewer;
			this._columnname = columnname;

			// The column name is split at the first dot, so "elem.attr" gives element "elem" and
			// attribute "attr". When the part after the dot equals ATTRIBUTE_NAME, the whole name
			// stays the element and there is no attribute. A dot at position 0 leaves both fields
			// unset.
			if (columnname.contains(".")) {
				int pos = columnname.indexOf(".");
				String sub = columnname.substring(pos + 1, columnname.length());
				if (!sub.equals(FesaXPathConstants.ATTRIBUTE_NAME)) {
					if ((pos > 0) && (pos < columnname.length())) {
						this._element = columnname.substring(0, pos);
						this._attribute = sub;
					}
				} else {
					this._element = columnname;
					this._attribute = null;
				}
			} else {
				this._element = columnname;
				this._attribute = null;
			}
		}

		/**
		 * Returns a CellEditor for the corresponding column: the editor of the property descriptor of the device
		 * instance node, or a TextCellEditor if the instance has no such node.
		 */
		@Override
		protected CellEditor getCellEditor(Object element) {
			Node node = (Node) ((FesaDeviceInstance) element).getNode(_columnname);
			if (node != null) {
				IPropertyDescriptor pd = handler.createPropertyDescriptor(node);
				if (pd != null) {
					CellEditor celle = pd.createPropertyEditor(viewer.getTable());
					return celle;
				} else {
					// A null cell editor makes JFace skip editing this cell even though canEdit
					// returns true.
					return null;
				}
			}
			// Instances without a node for this column get a plain text editor.
			return new TextCellEditor(viewer.getTable());
		}

		/**
		 * Determines whether the cell for an element can be edited. Always returns true in this case.
		 * 
		 * @return True if the cell can always be edited; false otherwise.
		 */
		@Override
		protected boolean canEdit(Object element) {
			return true;
		}

		/** Returns the value of the edited cell, retrieved from the FesaDeviceInstance. */
		@Override
		protected Object getValue(Object element) {
			String value = "";
			if (_attribute == null) {
				value = ((FesaDeviceInstance) element).getElement(_element);
			} else {
				value = ((FesaDeviceInstance) element).getElement(_columnname);
			}
			return value;
		}

		/**
		 * Sets the value within the FesaDeviceInstance in the Fesa editor model table, as well as in the actual FESA
		 * instantiation document.
		 */
		@Override
		protected void setValue(Object element, Object value) {
			// The document is written before the model entry. The title column renames the
			// instance through its name attribute. Other plain columns pass an empty attribute, so
			// the element node itself is changed.
			if (_attribute == null) {
				if (_columnname.equals(title)) {
					populateChangesToDocument((FesaDeviceInstance) element, _element, FesaXPathConstants.NAME_ATTRIBUTE,
							String.valueOf(value));
					((FesaDeviceInstance) element).set(_columnname, String.valueOf(value), null);
				} else {
					populateChangesToDocument((FesaDeviceInstance) element, _element, "", String.valueOf(value));
					((FesaDeviceInstance) element).set(_element, String.valueOf(value), null);
				}
			} else {
				// Apply to actual document.
				populateChangesToDocument((FesaDeviceInstance) element, _element, _attribute, String.valueOf(value));
				((FesaDeviceInstance) element).set(_columnname, String.valueOf(value), null);
			}
			// The refresh makes the label providers read the changed model again.
			viewer.refresh();
		}
	}

	public FesaTableEditorPage(Composite parent) {
		// MULTI is needed for the "all selected instances" action, and FULL_SELECTION lets a click
		// anywhere in a row select it.
		super(parent, SWT.MULTI | SWT.FULL_SELECTION);

		table = this.getTable();
		setTableDesign();

		this.setContentProvider(new FesaContentProvider());

		// Every mouse-down, including the one that opens the context menu, records the point and
		// the row, and the menu actions work from these. A click below the last row stores a null
		// item.
		table.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				// find the selected table item
				pointClicked = new Point(event.x, event.y);
				itemClicked = table.getItem(pointClicked);
				if (itemClicked == null) {
					return;
				}

			}
		});

	}

	private void setTableDesign() {
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	public ISelectionProvider getSelectionProvider() {
		return this;
	}

	public String getTitle() {
		return "Device instances";
	}

	/**
	 * Requires setFesaEditor to have run first, since the editor starts as null.
	 */
	public void setDocument(IDocument document) {
		editor.getDesignEditor().setDocument(document);
	}

	public FesaEditor getFesaEditor() {
		return editor;
	}

	/**
	 * Only the first editor is kept; later calls are ignored.
	 */
	public void setFesaEditor(FesaEditor editor) {
		if (this.editor == null) {
			this.editor = editor;
		}
	}

	/**
	 * Initializes the context menu giving the option to apply the changed value to all instances.
	 */
	private void initContextMenu(final Viewer viewer) {
		// This runs on each content update, and each call installs a new menu on the control.
		if (viewer.getControl().getMenu() != null) {
			viewer.getControl().getMenu().dispose();
		}
		MenuManager manager = new MenuManager();
		viewer.getControl().setMenu(manager.createContextMenu(viewer.getControl()));
		manager.add(new Action("Use value for all instances") {

			public void run() {
				viewer.refresh();
				if (itemClicked == null || pointClicked == null) {
					return;
				}
				// Only the column whose cell bounds contain the click point is applied, so at most
				// one value is spread.
				for (int i = 0; i < table.getColumnCount(); i++) {
					if (itemClicked.isDisposed()) {
						continue;
					}
					Rectangle rect = itemClicked.getBounds(i);

					if (rect.contains(pointClicked)) {
						TableItem item = table.getItem(pointClicked);
						int rowIndex = table.indexOf(item);
						setTableColumnItems(rowIndex, i, itemClicked.getText(i));
					}
				}
			}
		});
		manager.add(new Action("Use value for all selected instances") {

			public void run() {
				viewer.refresh();
				if (itemClicked == null || pointClicked == null) {
					return;
				}
				for (int i = 0; i < table.getColumnCount(); i++) {
					if (itemClicked.isDisposed()) {
						continue;
					}
					Rectangle rect = itemClicked.getBounds(i);

					if (rect.contains(pointClicked)) {
						TableItem item = table.getItem(pointClicked);
						int rowIndex = table.indexOf(item);

						// Row indices come from the current selection, which need not include the
						// clicked row.
						int[] rowIndices = table.getSelectionIndices();
						try {
							setTableColumnItems(rowIndices, rowIndex, i, itemClicked.getText(i));
						} catch (FesaException e) {
							LOGGER.error(e.getMessage());
						}
					}
				}
			}
		});
		manager.add(new Action("Copy instance") {
			public void run() {
				viewer.refresh();
				// An empty model has nothing to copy; otherwise the first instance's element
				// count bounds the column scan.
				if (ModelProvider.INSTANCE.getInstances().isEmpty()) {
					return;
				}
				int nofColumns = ModelProvider.INSTANCE.getInstances().get(0).getElements().size();
				if (itemClicked == null || pointClicked == null) {
					// Without a recorded click, the last row is selected and copied.
					table.setSelection(table.getItems().length - 1);
					copyInstance(table.getSelectionIndex());

				} else {
					for (int i = 0; i < nofColumns; i++) {
						if (itemClicked.isDisposed()) {
							continue;
						}
						Rectangle rect = itemClicked.getBounds(i);
						if (rect.contains(pointClicked)) {
							// The selected row is copied, not necessarily the clicked one.
							int rowIndex = table.getSelectionIndex();
							copyInstance(rowIndex);
						}
					}
				}
				viewer.refresh();
			}

		});
		manager.add(new Action("Remove instance") {
			public void run() {
				viewer.refresh();
				if (ModelProvider.INSTANCE.getInstances().isEmpty()) {
					return;
				}
				int nofColumns = ModelProvider.INSTANCE.getInstances().get(0).getElements().size();
				if (itemClicked == null || pointClicked == null) {
					return;
				}
				for (int i = 0; i < nofColumns; i++) {
					if (itemClicked.isDisposed()) {
						continue;
					}
					Rectangle rect = itemClicked.getBounds(i);
					if (rect.contains(pointClicked)) {
						// The selected row is removed, not necessarily the clicked one.
						int rowIndex = table.getSelectionIndex();
						deleteInstance(rowIndex);
					}
				}
			}
		});
	}

	/**
	 * Copies an instance and inserts the copy right after it.
	 * 
	 * @param rowIndex
	 *            Index of the instance to be copied.
	 */
	private void copyInstance(int rowIndex) {
		// The index must be below the model size; an empty model copies nothing.
		if (ModelProvider.INSTANCE.getInstances().size() > 0
				&& rowIndex < ModelProvider.INSTANCE.getInstances().size()) {
			FesaDeviceInstance instance = ModelProvider.INSTANCE.getInstances().get(rowIndex);
			String xpath = buildXPathForInstance(instance);
			try {
				Node node = XPathAPI.selectSingleNode(getTmpDocument().getDocumentElement(), xpath);
				if (node != null) {
					Element element = (Element) node;
					// The deep clone makes the copy carry all child elements and attributes.
					Element copiedElement = (Element) element.cloneNode(true);
					String name = copiedElement.getAttribute(FesaXPathConstants.NAME_ATTRIBUTE);
					copyAddCounter++;
					// Copying "dev" with the counter at 0 gives "dev1"; copying "dev1" next gives
					// "dev12".
					copiedElement.setAttribute(FesaXPathConstants.NAME_ATTRIBUTE, name + copyAddCounter);
					// With no next sibling, insertBefore appends, so the copy always lands right
					// after the original.
					element.getParentNode().insertBefore(copiedElement, element.getNextSibling());
					table.redraw();
				}
			} catch (FesaPluginException | TransformerException | DOMException e) {
				LOGGER.error(e.getMessage());
			}
		}
	}

	/**
	 * Removes an instance.
	 * 
	 * @param rowIndex
	 *            Index of the instance to be removed.
	 */
	private void deleteInstance(int rowIndex) {
		if (ModelProvider.INSTANCE.getInstances().size() > 0
				&& rowIndex < ModelProvider.INSTANCE.getInstances().size()) {
			FesaDeviceInstance instance = ModelProvider.INSTANCE.getInstances().get(rowIndex);
			// The model entry is removed before the document lookup and stays removed even when no
			// node is found. The XPath comes from the instance taken beforehand.
			ModelProvider.INSTANCE.getInstances().remove(rowIndex);
			String xpath = buildXPathForInstance(instance);
			try {
				Node node = XPathAPI.selectSingleNode(getTmpDocument().getDocumentElement(), xpath);
				if (node != null) {
					Element element = (Element) node;
					Element parent = (Element) element.getParentNode();
					parent.removeChild(element);
					table.redraw();
				} else {
					LOGGER.error("Instance " + xpath + "could not be removed.");
				}
			} catch (FesaPluginException | TransformerException e) {
				LOGGER.error(e.getMessage());
			}
		}
	}

	/**
	 * Builds an XPath expression for the the given instance to be able to retrieve the corresponding node.
	 * 
	 * @param instance
	 *            FesaDeviceInstance the node of which is to be selected.
	 * @return a String containing the corresponding xpath expression.
	 */
	private String buildXPathForInstance(FesaDeviceInstance instance) {
		// A null instance yields a null path.
		if (instance != null) {
			String xpath = null;
			xpath = XmlUtils.getPath(instance.getInstanceNode());
			return xpath;
		}
		return null;
	}

	/**
	 * Set the column cell elements, e.g. if a new value for an element is set through the context menu, and apply it
	 * for all instances.
	 */
	private void setTableColumnItems(int rowIndex, int columnIndex, String newText) {
		TableItem[] tia = table.getItems();
		String elementName = new String("");
		// getText() reads column 0 by creation index, so moving columns does not change which text
		// is used as the instance name.
		elementName = tia[rowIndex].getText();
		String columnName = table.getColumn(columnIndex).getText();
		String element = null;
		String attribute = null;
		// Columns without a dot are treated as the element with the value attribute; dotted names
		// are split at the first dot.
		if (columnName.contains(".")) {
			int pos = columnName.indexOf(".");
			element = columnName.substring(0, pos);
			attribute = columnName.substring(pos + 1, columnName.length());
		} else {
			element = columnName;
			attribute = FesaXPathConstants.VALUE_ATTRIBUTE;
		}

		// change values for all instances in the model
		if (changeAttributeValues(columnName, element, newText)) {
			editor.setFocus();
		}

		// overwrite values in actual instance document
		if (columnName.equals(title)) {
			if (populateChangesToDocumentAllElements(elementName, columnName, FesaXPathConstants.NAME_ATTRIBUTE, "",
					newText)) {
				editor.setFocus();
			}
		} else if (columnName.contains(element) && columnName.contains(".") && columnName.contains(attribute)) {
			if (populateChangesToDocumentAllElements(elementName, element, attribute, "", newText)) {
				editor.setFocus();
			}
		} else if (attribute.equals(FesaXPathConstants.ATTRIBUTE_NAME)
				&& !columnName.contains(FesaXPathConstants.ATTRIBUTE_NAME)) {
			if (populateChangesToDocumentAllElements(elementName, element, attribute, "", newText)) {
				editor.setFocus();
			}
		} else {
			if (populateChangesToDocumentAllElements(elementName, element, attribute,
					FesaXPathConstants.VALUE_ATTRIBUTE, newText)) {
				editor.setFocus();
			}
		}
	}

	/**
	 * Set the column cell elements, e.g. if a new value for an element is set through the context menu, and apply it to
	 * all currently selected instances.
	 * 
	 * @param rowIndices
	 *            an Array containing the indices of the instances to apply that to.
	 */
	private void setTableColumnItems(int[] rowIndices, int rowIndex, int columnIndex, String newText)
			throws FesaException {
		TableItem[] tia = table.getItems();
		String elementName = new String("");
		elementName = tia[rowIndex].getText();
		String columnName = table.getColumn(columnIndex).getText();
		String element = null;
		String attribute = null;
		if (columnName.contains(".")) {
			int pos = columnName.indexOf(".");
			element = columnName.substring(0, pos);
			attribute = columnName.substring(pos + 1, columnName.length());
		} else {
			element = columnName;
			attribute = FesaXPathConstants.VALUE_ATTRIBUTE;
		}

		// change values for all selected instances in the model
		if (changeAttributeValuesSelectedInstances(rowIndices, columnName, element, attribute, newText)) {
			editor.setFocus();
		}

		// Row indices index the model list directly, so table row order must match model order.
		String[] selectedInstanceNames = new String[rowIndices.length];
		for (int i = 0; i < rowIndices.length; i++) {
			selectedInstanceNames[i] = ModelProvider.INSTANCE.getInstances().get(rowIndices[i])
					.getElement(FesaXPathConstants.FESA_INSTANCE);
		}

		// overwrite values in actual instance document
		if (columnName.equals(title)) {
			if (populateChangesToDocumentSelectedElements(selectedInstanceNames, columnName,
					FesaXPathConstants.NAME_ATTRIBUTE, newText)) {
				editor.setFocus();
			}
		} else if (populateChangesToDocumentSelectedElements(selectedInstanceNames, element, attribute, newText)) {

			editor.setFocus();

		}
	}

	/**
	 * Quotes a value as an XPath string literal, also when it contains quote characters.
	 */
	private static String toXPathLiteral(String value) {
		// A null value becomes the literal 'null', since String.valueOf turns null into that text.
		String text = String.valueOf(value);
		if (!text.contains("'")) {
			return "'" + text + "'";
		}
		if (!text.contains("\"")) {
			return "\"" + text + "\"";
		}
		// XPath 1.0 string literals have no escape character, so a value holding both quote kinds
		// is split into pieces joined by concat. For a'b"c the result is concat('a', "'", 'b"c').
		return "concat('" + text.replace("'", "', \"'\", '") + "')";
	}

	/**
	 * Applies the changed value to the corresponding element in the FESA instances document.
	 * 
	 * @param instance
	 *            the changed FesaDeviceElement
	 * @param elementName
	 *            the changed element's name
	 * @param attribute
	 *            the changed attribute name (empty, if none attribute has changed)
	 * @param newText
	 *            the changed value
	 * @return true, if the overwritten value results in a change of the document
	 */
	private Boolean populateChangesToDocument(FesaDeviceInstance instance, String elementName, String attribute,
			String newText) {
		Boolean changeIndicator = false;
		String nodename = null;
		// Attributes other than name and value are looked up as "element.attribute" nodes, so
		// element "elem" with attribute "attr" gives "elem.attr". An empty, name or value
		// attribute uses the element node itself.
		if (!attribute.isEmpty() && !attribute.equals(FesaXPathConstants.NAME_ATTRIBUTE)
				&& !attribute.equals(FesaXPathConstants.VALUE_ATTRIBUTE)) {
			nodename = elementName + "." + attribute;
		} else {
			nodename = elementName;
		}
		Node node = instance.getNode(nodename);
		try {
			// Attribute nodes are changed only when their text differs.
			if (node instanceof AttrImpl) {
				if (!node.getNodeValue().equals(newText)) {
					node.setNodeValue(newText);
					changeIndicator = true;
				}
			}
			// Element
			if (node instanceof ElementImpl) {

				// check for attributes (e.g. name, string, int, enum, DataBlock)
				if (node.hasAttributes() && node.getAttributes().getNamedItem(attribute) != null) {
					if (!node.getAttributes().getNamedItem(attribute).getNodeValue().equals(newText)) {
						node.getAttributes().getNamedItem(attribute).setNodeValue(newText);
						changeIndicator = true;
					}
				}
				// struct, array elements: set the new value on all child nodes
				else if (node.hasChildNodes()) {
					// Every child is given the value, but under the DOM rules setNodeValue has no
					// effect on element children, so only text and similar nodes change. Whitespace
					// text between several children is kept, and the flag is set only on a change.
					NodeList nl = node.getChildNodes();
					for (int k = 0; k < nl.getLength(); k++) {
						Node child = nl.item(k);
						if (child.getNodeType() == Node.TEXT_NODE && nl.getLength() > 1
								&& child.getNodeValue().trim().isEmpty()) {
							continue;
						}
						if (child.getNodeValue() != null && !child.getNodeValue().equals(newText)) {
							child.setNodeValue(newText);
							changeIndicator = true;
						}
					}
					return changeIndicator; // stop execution
				}
				// default case
				else {
					// get old text
					String oldText = node.getTextContent();
					// get device name and element name
					NamedNodeMap attlist = node.getParentNode().getParentNode().getParentNode().getAttributes();
					String DeviceName = attlist.getNamedItem("name").getNodeValue();
					String fieldName = node.getParentNode().getLocalName();
					if (!oldText.equals(newText)) {
						LOGGER.info(node.getNodeName());
						changeIndicator = true;
						String instanceDocument = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString()
								+ ((FileEditorInput) editor.getEditorInput()).getFile().getFullPath().toOSString();
						File instanceFile = new File(instanceDocument);
						// If the file does not exist nothing is written, yet the method still
						// reports a change.
						if (instanceFile.exists()) {
							try {
								// read dom from the editor's text, with the changes not yet saved
								Document doc = XmlUtils.extractDOM(editor.getText(), instanceDocument);
								// build xpath expression
								String xpath = "//device-instance[@name=" + toXPathLiteral(DeviceName) + "]/*/"
										+ fieldName + "/value";
								// find child node
								Element childValue = XPathUtils.getXPathElement(doc, xpath);
								childValue.setTextContent(newText);
								// save changes
								editor.flush(doc);
							} catch (SAXException | IOException | XPathExpressionException | NoSuchElementException
									| TransformerFactoryConfigurationError e) {
								LOGGER.error(e.getMessage(), e);
							}
						}
					}
				}
			}
		} catch (DOMException e) {
			LOGGER.error(e.getMessage());
		}
		return changeIndicator;
	}

	/**
	 * Applies changes for all similar entries, e.g. for String or Float constants that have the same attribute values in
	 * all instances. Instance document is first extracted into a document object to manipulate the value nodes of all
	 * elements with the given name.
	 * 
	 * @param instanceName
	 *            the name of the instance whose value has been changed.
	 * @param element
	 *            the element, contained within a colum.
	 * @param attribute
	 *            the attribute, contained within the element.
	 * @param childElement
	 *            the childElement that represents the change that has to be applied in the document (by applying its
	 *            elementvalue)
	 * @param newText
	 *            the text that has been added as new value.
	 * @return True - if changes have been applied to the corresponding document; False - otherwise.
	 */
	private boolean populateChangesToDocumentAllElements(String instanceName, String element, String attribute,
			String childElement, String newText) {
		boolean changeIndicator = false;
		FesaDeviceInstance instance = ModelProvider.INSTANCE.getInstance(instanceName);
		Node instanceNode = instance.getInstanceNode();
		// Nothing is done for an instance node without children.
		if (instanceNode.hasChildNodes()) {
			Document doc = null;
			try {
				String instanceDocument = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString()
						+ ((FileEditorInput) editor.getEditorInput()).getFile().getFullPath().toOSString();
				LOGGER.debug("Load instantiation document from " + instanceDocument);
				File instanceFile = new File(instanceDocument);
				if (instanceFile.exists()) {
					// create a DOM from the editor's text, with the changes not yet saved
					doc = XmlUtils.extractDOM(editor.getText(), instanceDocument);
					if (doc != null) {
						// get a list of all elements with the given element name
						NodeList list = doc.getElementsByTagName(element);
						if (list != null) {
							for (int i = 0; i < list.getLength(); i++) {
								// find the node that is similar to the selected one
								Node n = list.item(i);
								if (n != null) {
									// iterate over the children to find all similar entries and change them
									if (n.hasChildNodes()
											&& !(childElement.isEmpty() && ((Element) n).hasAttribute(attribute))) {
										NodeList children = n.getChildNodes();
										if (children != null) {
											for (int j = 0; j < children.getLength(); j++) {
												// get the actual n position
												Node value = children.item(j);
												// Only element children named after the target whose
												// text differs are changed; whitespace text nodes are skipped.
												if (value != null && (value instanceof Element) && value.getNodeName()
														.equals(childElement.isEmpty() ? attribute : childElement)) {
													if (value.getTextContent().equals(newText)) {
														continue;
													}
													value.setTextContent(newText);
													changeIndicator = true;
												}
											}
										}
									} else if (n.hasAttributes()) {
										NamedNodeMap attributes = n.getAttributes();
										if (attributes != null) {
											Element e = (Element) n;
											e.setAttribute(attribute, newText);
											changeIndicator = true;
										}
									}
								}
							}
						}
					}

					// only apply changes if any changes have been realized
					if (changeIndicator) {
						editor.flush(doc);
						LOGGER.info("Changes applied in instantiation document.");
					}

				}
			} catch (SAXException | TransformerFactoryConfigurationError | IOException | DOMException e) {
				LOGGER.error(e.getMessage());
			}
		}
		return changeIndicator;
	}

	/**
	 * Applies changes for all similar entries, e.g. for String or Float constants that have the same attribute values in
	 * all instances. Instance document is first extracted into a document object to manipulate the values of the
	 * selected instances.
	 * 
	 * @param instanceNames
	 *            String array containing the names of all currently selected instances.
	 * @param element
	 *            the element, contained within a colum.
	 * @param attribute
	 *            the attribute, contained within the element.
	 * @param newText
	 *            the text that has been added as new value.
	 * @return True - if changes have been applied to the corresponding document; False - otherwise.
	 */
	private boolean populateChangesToDocumentSelectedElements(String[] instanceNames, String element, String attribute,
			String newText) {
		boolean changeIndicator = false;
		boolean changed = false; // by the instances before
		Document doc = null;
		for (String instanceName : instanceNames) {
			changed |= changeIndicator;
			changeIndicator = false;
			LOGGER.debug("Selected instances: " + instanceName);
			FesaDeviceInstance instance = ModelProvider.INSTANCE.getInstance(instanceName);
			Node instanceNode = instance.getInstanceNode();

			if (instanceNode.hasChildNodes()) {
				try {
					String instanceDocument = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString()
							+ ((FileEditorInput) editor.getEditorInput()).getFile().getFullPath().toOSString();
					LOGGER.debug("Load instantiation document from " + instanceDocument);
					File instanceFile = new File(instanceDocument);
					if (instanceFile.exists()) {
						doc = doc != null ? doc : XmlUtils.extractDOM(editor.getText(), instanceDocument);
						if (doc != null) {
							// get a list of all elements of the type FesaXPathConstants.FESA_INSTANCE
							NodeList list = doc.getElementsByTagName(FesaXPathConstants.FESA_INSTANCE);
							if (list != null) {
								for (int listIndex = 0; listIndex < list.getLength(); listIndex++) {
									// Scanning stops once a change has been made.
									if (changeIndicator) {
										break;
									}
									Node n = list.item(listIndex);
									if (n != null && n.hasAttributes()) {
										// get name attribute of each node
										String name = n.getAttributes().getNamedItem(FesaXPathConstants.NAME_ATTRIBUTE)
												.getNodeValue();
										// find the node that is similar to the selected one
										if (name.equals(instanceName)) {
											// iterate over the children to find all similar entries and change them
											if (!n.hasChildNodes()) {
												continue;
											} else {
												NodeList children = n.getChildNodes();
												if (children != null) {
													for (int j = 0; j < children.getLength(); j++) {
														if (changeIndicator) {
															break;
														}
														// get the actual n position
														Node value = children.item(j);
														if (value != null && value.hasChildNodes()) {
															// get the actual n children
															NodeList grandChildren = value.getChildNodes();
															if (grandChildren != null) {
																for (int k = 0; k < grandChildren.getLength(); k++) {
																	// get the actual n position
																	Node anotherValue = grandChildren.item(k);
																	// find the child n for the element
																	if (anotherValue instanceof Element
																			&& anotherValue.getNodeName()
																			.equals(element)) {
																		// if the column contains "." no grandchildren
																		// are beyond the element -> no grandgrandchildren
																		// search
																		if (anotherValue.hasChildNodes()) {
																			// get the elements attribute
																			NodeList grandGrandChildren = anotherValue.getChildNodes();
																			if (grandGrandChildren != null) {
																				for (int l = 0; l < grandGrandChildren.getLength(); l++) {
																					Node yetAnotherNode = grandGrandChildren.item(l);
																					// set attribute to new value
																					if (yetAnotherNode != null && yetAnotherNode.getNodeName().equals(
																							attribute)
																							&& !yetAnotherNode
																							.getTextContent()
																							.equals(newText)) {
																						yetAnotherNode.setTextContent(newText);
																						changeIndicator = true;
																					}
																				}
																			}
																		} else if (anotherValue.hasAttributes()) {
																			// A matching grandchild without children takes the
																			// value as an attribute instead.
																			NamedNodeMap attributes = anotherValue
																					.getAttributes();
																			if (attributes != null) {
																				Element e = (Element) anotherValue;
																				e.setAttribute(attribute, newText);
																				changeIndicator = true;
																				break; // an attribute name is always
																						// unique, no duplication exists
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				} catch (SAXException | TransformerFactoryConfigurationError | IOException | DOMException e) {
					LOGGER.error(e.getMessage());
				}
			}
		}
		changeIndicator |= changed;
		// only apply changes if any changes have been realized, for all the selected instances at once
		if (changeIndicator && doc != null) {
			editor.flush(doc);
			LOGGER.info("Changes applied in instantiation document.");
		}
		return changeIndicator;
	}

	/**
	 * @return the column names of the model.
	 */
	private List<String> retrieveColumnNames() {
		return ModelProvider.INSTANCE.getColumnNames();
	}

	private boolean changeAttributeValues(String columnName, String elementName, String newValue) {
		boolean changeIndicator = false;
		changeIndicator = ModelProvider.INSTANCE.setValueForAllInstances(columnName, newValue);
		return changeIndicator;
	}

	private boolean changeAttributeValuesSelectedInstances(int[] indices, String columnName, String elementName,
			String attribute, String newValue) {
		boolean changeIndicator = false;
		changeIndicator = ModelProvider.INSTANCE.setValueForSelectedInstances(indices, columnName, newValue);
		return changeIndicator;
	}

	/**
	 * @return the xml Document for the source editor.
	 */
	private Document getTmpDocument() throws FesaPluginException {
		// The design editor's input must be a DOM Document; a null input raises
		// FesaPluginException.
		Document docTemp = (Document) editor.getDesignEditor().getInput();
		if (docTemp == null) {
			throw new FesaPluginException("FESAP_1014");
		}
		return docTemp;
	}

	public void packTable() {
		// set each column's width to fit its contents
		for (int i = 0; i < table.getColumnCount(); i++) {
			table.getColumn(i).pack();
		}
	}

	public void updateTable() {
		table.update();
		table.redraw();
	}

	public void cleanTable() {
		table.removeAll();
	}

	public void resetTableContents() {
		if (ModelProvider.INSTANCE.getInstances().size() > 0) {
			if (table != null) {
				table.removeAll();
			} else {
				return;
			}
			int columns = table.getColumnCount();
			for (int i = 0; i < columns; i++) {
				table.getColumns()[i].setText("");
			}
			table.removeAll();
		} else {
			return;
		}
	}
}
