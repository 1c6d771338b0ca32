package cern.fesa.model;

import cern.fesa.utils.xml.XPathUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Small DOM helpers of the model: logging a document, the child elements of a tag, the text of an
 * XPath.
 */
public class DocumentUtils {

  private DocumentUtils() {
  }

  /**
   * Writes the document to the given logger at trace level; nothing is serialised otherwise.
   */
  public static void logDocument(Document document, Logger logger) {
    if (document == null || !logger.isTraceEnabled()) {
      return;
    }
    try {
      logger.trace(XmlUtils.getString(document));
    } catch (Exception e) {
      logger.trace("Document could not be written: " + e.getMessage());
    }
  }

  /**
   * Returns the child elements of the node whose name is the given tag, in document order.
   */
  public static List<Element> getElements(Node node, String tag) {
    List<Element> result = new ArrayList<Element>();
    NodeList children = node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child instanceof Element && tag.equals(child.getNodeName())) {
        result.add((Element) child);
      }
    }
    return result;
  }

  /**
   * Returns the text of the first element the XPath selects from the node, or "" when it selects
   * none.
   */
  public static String getElementValue(Node node, String xpath) throws XPathExpressionException {
    return XPathUtils.getXPathElementValue(node, xpath);
  }
}
