package cern.fesa.utils.xml;

import java.util.NoSuchElementException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Simple class containing utility methods for XPath XML operations.
 * 
 * 
 */
public class XPathUtils {

   private static final XPathFactory xPathFactory = XPathFactory.newInstance();

   /**
    * Returns the first {@link org.w3c.dom.Element} from the given xml node (often a document root), using the given
    * XPath expression.
    * 
    * @param node The xml node that acts as the xPath (often the document root).
    * @param xPathExpression The xpath expression.
    * @return The element described by the xPath expression.
    * @throws XPathExpressionException The xPath expression is erroneous.
    */
   static public Element getXPathElement(Node node, String xPathExpression) throws XPathExpressionException, NoSuchElementException {

      XPath xpath = xPathFactory.newXPath();
      Element element = (Element) xpath.evaluate(xPathExpression, node, XPathConstants.NODE);
      if (element != null) {
         return element;
      } else {
         throw new NoSuchElementException("The XPath expression " +
                                          xPathExpression +
                                          " doesn't return anything with the node " +
                                          node.getNodeName() +
                                          ".");
      }
   }

   /**
    * Returns the text content of the first {@link org.w3c.dom.Element} from the given xml node (often a document root),
    * using the given XPath expression.
    * 
    * @param node The xml node that acts as the xPath (often the document root).
    * @param xPathExpression The xpath expression.
    * @return The text content the element described by the xPath expression.
    * @throws XPathExpressionException The xPath expression is erroneous.
    */
   static public String getXPathElementValue(Node node, String xPathExpression) throws XPathExpressionException {

      XPath xpath = xPathFactory.newXPath();
      Element element = (Element) xpath.evaluate(xPathExpression, node, XPathConstants.NODE);
      if (element != null) {
         return element.getTextContent();
      } else {
         return "";
      }

   }

   /**
    * Returns an xml node list from the given xml node (often a document root), using the given xPath expression.
    * 
    * @param node The xml node that acts as the xPath (often the document root).
    * @param xPathExpression The xpath expression.
    * @return A list of element described by the xpath expression.
    * @throws XPathExpressionException The xPath expression is erroneous.
    */
   static public NodeList getXPathNodeList(Node node, String xPathExpression) throws XPathExpressionException {

      XPath xpath = xPathFactory.newXPath();
      NodeList nodeList = (NodeList) xpath.evaluate(xPathExpression, node, XPathConstants.NODESET);
      return nodeList;

   }

}
