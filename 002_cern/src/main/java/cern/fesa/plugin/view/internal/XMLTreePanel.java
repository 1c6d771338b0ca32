/*
 * Swing panel that renders a DOM document as a tree inside a scroll pane. setDocument builds the
 * whole node tree on the caller's thread by recursing over the elements. It then swaps the model
 * in and expands the rows on the Swing event thread.
 */
package cern.fesa.plugin.view.internal;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * AWT panel showing an XML document as a tree: one node per element, labelled with its name, its
 * attributes and its text.
 */
public class XMLTreePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts with an empty root, so the panel shows a tree before any document is set.
	 */
	private final JTree tree = new JTree(new DefaultMutableTreeNode());

	public XMLTreePanel() {
		super(new BorderLayout());
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	/**
	 * Shows the given document, expanded; may be called from any thread.
	 */
	public void setDocument(final Document document) {
		// A null document, or one without a root element, shows a single empty root instead of
		// failing.
		final DefaultMutableTreeNode root = document != null && document.getDocumentElement() != null
				? createNode(document.getDocumentElement()) : new DefaultMutableTreeNode();
		// Only the model swap and the expansion touch the JTree, so only they are deferred to the
		// event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tree.setModel(new DefaultTreeModel(root));
				// getRowCount grows as rows expand, so the loop also reaches the children of each
				// newly opened row and ends with the whole tree open.
				for (int row = 0; row < tree.getRowCount(); row++) {
					tree.expandRow(row);
				}
			}
		});
	}

	private static DefaultMutableTreeNode createNode(Node element) {
		// The label is the element name followed by name="value" for each attribute, for example
		// class name="Parent".
		StringBuilder label = new StringBuilder(element.getNodeName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			label.append(' ').append(attributes.item(i).getNodeName()).append("=\"")
					.append(attributes.item(i).getNodeValue()).append('"');
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		NodeList children = element.getChildNodes();
		// Child elements become child nodes in document order. Text that is not only whitespace is
		// appended to this element's label, so <a x="1">hi</a> reads a x="1": hi. Comments and
		// other node kinds are skipped.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				node.add(createNode(child));
			} else if (child.getNodeType() == Node.TEXT_NODE && !child.getNodeValue().trim().isEmpty()) {
				label.append(": ").append(child.getNodeValue().trim());
			}
		}
		// The label is set only after the loop, because text children add to it.
		node.setUserObject(label.toString());
		return node;
	}
}
