package cern.fesa.utils.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a DOM document as indented text. The given document is not changed: the old layout
 * (whitespace-only text between elements) is dropped from a copy, which is then indented anew.
 */
public class XmlPrettyPrint {

   private XmlPrettyPrint() {
   }

   /**
    * Returns the document as text with an XML declaration, each element on its own line, indented
    * by the given number of spaces per level.
    */
   public static String format_string(Document document, int indent) throws TransformerException {
      Document copy = (Document) document.cloneNode(true);
      dropLayout(copy);
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indent));
      StringWriter out = new StringWriter().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      transformer.transform(new DOMSource(copy), new StreamResult(out));
      return out.toString();
   }

   private static void dropLayout(Node node) {
      boolean hasElements = false;
      for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
         hasElements |= child instanceof Element;
      }
      Node child = node.getFirstChild();
      while (child != null) {
         Node next = child.getNextSibling();
         if (child.getNodeType() == Node.TEXT_NODE && hasElements && child.getNodeValue().trim().isEmpty()) {
            node.removeChild(child);
         } else {
            dropLayout(child);
         }
         child = next;
      }
   }
}
