package cern.fesa.plugin.editor.table;

import cern.fesa.model.constants.FesaXPathConstants;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One row of the instance editor's table: a device-instance element of the instantiation document
 * and its cells. The column {@link FesaXPathConstants#FESA_INSTANCE} holds the instance name; each
 * field (an element below a section such as configuration or setting) gives a column named after
 * it, holding the text of its value element, and each attribute of a field a column
 * "field.attribute". {@link #getNode(String)} gives the node a column edits: the instance element,
 * the field's value element (or the field itself when it has none), or the attribute.
 */
public class FesaDeviceInstance {

	private final Node instanceNode;

	/** Column name to cell text, in document order. */
	private final Map<String, String> elements = new LinkedHashMap<String, String>();

	/** Column name (and field name) to the node it edits. */
	private final Map<String, Node> nodes = new HashMap<String, Node>();

	public FesaDeviceInstance(Node instanceNode) {
		this.instanceNode = instanceNode;
		Element instance = (Element) instanceNode;
		elements.put(FesaXPathConstants.FESA_INSTANCE, instance.getAttribute(FesaXPathConstants.NAME_ATTRIBUTE));
		nodes.put(FesaXPathConstants.FESA_INSTANCE, instance);
		for (Node section = instance.getFirstChild(); section != null; section = section.getNextSibling()) {
			for (Node field = section.getFirstChild(); field != null; field = field.getNextSibling()) {
				if (field.getNodeType() == Node.ELEMENT_NODE) {
					addField((Element) field);
				}
			}
		}
	}

	private void addField(Element field) {
		String name = field.getNodeName();
		nodes.put(name, field);
		for (Node child = field.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals(FesaXPathConstants.VALUE_ATTRIBUTE)) {
				elements.put(name, child.getTextContent().trim());
				nodes.put(name, child);
				break;
			}
		}
		NamedNodeMap attributes = field.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			String column = name + "." + attribute.getNodeName();
			elements.put(column, attribute.getNodeValue());
			nodes.put(column, attribute);
		}
	}

	/** @return the text of the given column, or null when the instance has no such column */
	public String getElement(String columnName) {
		return elements.get(columnName);
	}

	/** @return the cells of this instance, column name to text */
	public Map<String, String> getElements() {
		return elements;
	}

	/** @return the node the given column (or field) edits, or null */
	public Node getNode(String columnName) {
		return nodes.get(columnName);
	}

	/**
	 * Sets the text of a column (its callers give no node).
	 */
	public void set(String columnName, String value, Node node) {
		elements.put(columnName, value);
	}

	/** @return the device-instance element */
	public Node getInstanceNode() {
		return instanceNode;
	}
}
