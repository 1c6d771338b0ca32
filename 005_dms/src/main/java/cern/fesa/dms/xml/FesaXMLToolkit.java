package cern.fesa.dms.xml;

import cern.fesa.utils.xml.XmlUtils;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.transform.TransformerException;

import oracle.xml.parser.v2.XMLNode;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XPath look-ups and serialization on the design and instantiation documents.
 */
public class FesaXMLToolkit {

    /**
     * Value of the attribute or text node that the XPath selects. Nothing selected is an error.
     */
    public static String getValueAsString(Document doc, String xpath) throws FesaXMLException {
        Node node;
        try {
            node = XPathAPI.selectSingleNode(doc, xpath);
        } catch (TransformerException e) {
            throw new FesaXMLException("Invalid XPath " + xpath + ": " + e.getMessage());
        }
        if (node == null) {
            throw new FesaXMLException("Nothing found at " + xpath);
        }
        return node.getNodeValue();
    }

    /**
     * Like getValueAsString, the value read as a decimal integer.
     */
    public static int getValueAsInteger(Document doc, String xpath) throws FesaXMLException {
        String value = getValueAsString(doc, xpath);
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new FesaXMLException("Not an integer at " + xpath + ": " + value);
        }
    }

    /**
     * The node and its subtree as XML text.
     */
    public static String nodeToString(XMLNode node) throws FesaXMLException {
        StringWriter out = new StringWriter();
        try {
            node.print(out);
        } catch (IOException e) {
            throw new FesaXMLException("Unable to write " + node.getNodeName() + ": " + e.getMessage());
        }
        return out.toString();
    }

    /**
     * Path of the element from the root, with the name attribute of each step (XmlUtils.getPath).
     */
    public static String getXPath(Element elem) {
        return XmlUtils.getPath(elem);
    }
}
