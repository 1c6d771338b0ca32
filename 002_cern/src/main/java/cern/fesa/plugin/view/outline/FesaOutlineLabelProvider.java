package cern.fesa.plugin.view.outline;

import cern.fesa.model.constants.FesaXPathConstants;

import org.eclipse.wst.sse.core.utils.StringUtils;
import org.eclipse.wst.xml.ui.internal.contentoutline.JFaceNodeLabelProvider;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/***************************************************************************************************
 * Provides labels and tool tips for the outline tree elements.
 **************************************************************************************************/
public class FesaOutlineLabelProvider extends JFaceNodeLabelProvider {

	/** string constant - id of an attribute. */
	static final String ATTR_ID = "id";

	/**
	 * {@inheritDoc}
	 *
	 * @see org.eclipse.wst.xml.ui.internal.contentoutline.JFaceNodeLabelProvider#getText(java.lang.Object)
	 */
	public String getText(final Object node) {
		// Stays null until a branch below sets it; input that is not a Node never reads it.
		StringBuffer nodeText = null;

		if (node instanceof Node) {
			Node node2 = (Node) node;
			if (node2.getNodeType() == Node.ELEMENT_NODE) {
				// start with super ones label
				nodeText = new StringBuffer(super.getText(node));
				// Precedence is name, then id, then type; an element with none of them keeps the
				// plain superclass label. With label L and name=" x " the text is "L name=x"
				// (empty value gives "L name"); the id and type branches add only the value, so
				// id="7" gives "L=7".
				if (node2.hasAttributes()) {
					Element element = (Element) node2;
					// append to it attribtute name
					if (element.hasAttribute(FesaXPathConstants.NAME_ATTRIBUTE)) {
						nodeText.append(" ");
						nodeText.append(FesaXPathConstants.NAME_ATTRIBUTE);
						String attributeValue = element
								.getAttribute(FesaXPathConstants.NAME_ATTRIBUTE);
						// if attribute value exists and is not empty, add this
						// to the label of the element as well
						if (null != attributeValue
								&& 0 < attributeValue.length()) {
							nodeText.append("=");
							nodeText.append(StringUtils
									.strip(attributeValue));
						}
						// return the value
						return nodeText.toString();
					} else if (element
							.hasAttribute(ATTR_ID)) {
						// we have ID attribute instead of name attribute.
						// get id attibute's value and add it if necessary.
						String attributeValue = element
								.getAttribute(FesaXPathConstants.ID_ATTRIBUTE);
						// only if valid add to label
						if (null != attributeValue
								&& 0 < attributeValue.length()) {
							nodeText.append("=");
							nodeText.append(StringUtils
									.strip(attributeValue));
						}
						return nodeText.toString();
					} else if (element
							.hasAttribute(FesaXPathConstants.TYPE_ATTRIBUTE)) {
						// we have type attribute
						// get its value
						String attributeValue = element
								.getAttribute(FesaXPathConstants.TYPE_ATTRIBUTE);
						// only if valid attach to the label
						if (null != attributeValue
								&& 0 < attributeValue.length()) {
							nodeText.append("=");
							nodeText.append(StringUtils
									.strip(attributeValue));
						}
						return nodeText.toString();
					}
				}
			} else {
				// not element type
				nodeText = new StringBuffer(super.getText(node));
			}
			return nodeText.toString();
		}
		return super.getText(node);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see org.eclipse.wst.xml.ui.internal.contentoutline.JFaceNodeLabelProvider#getToolTipText(java.lang.Object)
	 */
	public String getToolTipText(final Object element) {
		// convert object to node type and if its ok, get tool tip text
		if (element instanceof Node) {
			// An element shows the comment written just before it, skipping at most one text node
			// (the whitespace between them); otherwise the superclass tooltip is used.
			switch (((Node) element).getNodeType()) {
			case Node.ELEMENT_NODE:
				Node previous = ((Node) element).getPreviousSibling();
				if (null != previous
						&& previous.getNodeType() == Node.TEXT_NODE) {
					previous = previous.getPreviousSibling();
				}
				if (null != previous
						&& previous.getNodeType() == Node.COMMENT_NODE) {
					return getToolTipText(previous);
				}
				break;
			case Node.CDATA_SECTION_NODE:
			case Node.TEXT_NODE:
			case Node.COMMENT_NODE:
			case Node.PROCESSING_INSTRUCTION_NODE:
				// Only value-carrying node types reach here, so the value is trimmed and then
				// re-indented.
				String nodeValue = ((Node) element).getNodeValue();
				// strip
				nodeValue = nodeValue.trim();
				// prepare text; make it nicer
				return this.prepareText(nodeValue);
			default:
				break;
			}
		}
		// create original super's value
		return super.getToolTipText(element);
	}

	/**
	 * This method prepares text without formatting. Basically, after line
	 * breaks, it removes any leading white spaces necessary so to align this
	 * comment to column 0.
	 *
	 * @param text String
	 * @return String
	 */
	private String prepareText(final String text) {
		// Each line break becomes '\n' and the following indentation is dropped, e.g. "a\r\n    b"
		// gives "a\nb".
		StringBuffer nodeText = new StringBuffer();

		char c;
		// iterate thru all characters
		for (int i = 0; i < text.length(); i++) {
			// if character is not carret return or line feed
			c = text.charAt(i);
			if ((c != '\r') && (c != '\n')) {
				// append it
				nodeText.append(c);
			} else if (c == '\r' || c == '\n') {
				// we have carret return or line feed
				// append line break and remove any spaces etc.
				nodeText.append('\n');
				// '\r' and '\n' count as whitespace too, so CRLF pairs and blank lines collapse
				// into the single '\n' appended above.
				while (Character.isWhitespace(c) && i < text.length()) {
					i++;
					c = text.charAt(i);
				}
				// the first non-whitespace character has already been read;
				// append it
				nodeText.append(c);
			}
		}
		// return text value
		return nodeText.toString();
	}
}
