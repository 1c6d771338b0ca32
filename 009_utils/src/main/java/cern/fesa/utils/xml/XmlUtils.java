package cern.fesa.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xpath.XPathAPI;
import org.springframework.util.Assert;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

/**
 * XMLUtils is an X general-service utility class containing various useful XML methods.
 * 
 */
public class XmlUtils {

   public static final String ENCODING = "UTF-8";
   private static final String ID_ATTRIBUTE = "id";
   private static final String NAME_ATTRIBUTE = "name";
   private static final String AT_NAME_ATTRIBUTE = "[@name='";

   public static Logger LOGGER = Logger.getLogger(XmlUtils.class);

   /**
    * Returns an InputStream from a given Document object. This is useful for creating an InputSource.
    * 
    * @param document the document to operate on.
    * @return The input stream.
    * 
    */
   public static InputStream getInputStream(Document document) throws TransformerException {

      // Parameter evaluation
      Assert.notNull(document, "document cannot be null");

      InputStream inputStream = new ByteArrayInputStream(XmlPrettyPrint.format_string(document, 4).getBytes());
      return inputStream;
   }

   /**
    * Extracts a document from the given text, using the given system ID.
    * 
    * @return The document as DOM.
    * 
    */
   public static Document extractDOM(String text, String systemId) throws IOException, SAXNotRecognizedException, SAXNotSupportedException {

      // Parameter evaluation
      Assert.notNull(text, "text cannot be null");
      Assert.state(!text.isEmpty(), "text cannot be empty");
      Assert.notNull(systemId, "systemId cannot be null");
      Assert.state(!systemId.isEmpty(), "systemId cannot be empty");

      StringReader stringReader = new StringReader(text);
      DOMParser parser = XmlUtils.getDOMParserNoValidation();

      XMLInputSource xmlInputSource = new XMLInputSource("", systemId, systemId, stringReader, XmlUtils.ENCODING);

      parser.parse(xmlInputSource);
      Document doc = parser.getDocument();

      return doc;
   }

   /**
    * Extracts a document from the given text. The pre-condition to this method is that the text is legal XML.
    * 
    * @return The document as DOM or null if it's not a legal XML file.
    * 
    */
   public static Document extractDOM(String text) {

      Document doc = null;
      // Parameter evaluation
      Assert.notNull(text, "text cannot be null");
      Assert.state(!text.isEmpty(), "text cannot be empty");
      try (ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes())) {
         DOMParser parser = XmlUtils.getDOMParserNoValidation();
         parser.parse(new InputSource(inputStream));
         inputStream.close();
         doc = parser.getDocument();
      } catch (IOException | SAXException e) {
         LOGGER.error(e.getMessage());
      }
      return doc;
   }

   /**
    * Extracts a {@linkplain org.w3c.dom.Document} from the given {@linkplain File} with the help of an
    * {@link org.apache.xerces.parsers.DOMParser}.
    * 
    * @param file File to be parsed.
    * 
    * @return The document DOM.
    */
   public static Document extractDOM(File file) throws SAXException, IOException {

      // Parameter evaluation
      Assert.notNull(file, "file cannot be null");

      DOMParser parser = XmlUtils.getDOMParserNoValidation();

      parser.parse(file.getAbsolutePath());
      Document doc = parser.getDocument();
      return doc;

   }

   /**
    * Extracts a {@linkplain org.w3c.dom.Document} from the given {@linkplain InputStream} with the help of an
    * {@link org.apache.xerces.parsers.DOMParser}.
    * 
    * @param stream stream to be parsed.
    * 
    * @return The document DOM.
    */
   public static Document extractDOM(InputStream stream) throws SAXException, IOException {

      // Parameter evaluation
      Assert.notNull(stream, "stream cannot be null");

      DOMParser parser = XmlUtils.getDOMParserNoValidation();

      parser.parse(new InputSource(stream));
      Document doc = parser.getDocument();
      return doc;
   }

   /**
    * Returns a DOMParser set up for a validation feature.
    * 
    * @return The DOM parser.
    * 
    */
   public static DOMParser getDOMParser() throws SAXNotRecognizedException, SAXNotSupportedException {
      DOMParser parser = getDOMParserNoValidation();
      //Setting validation on
      parser.setFeature("http://apache.org/xml/features/validation/schema", true);
      parser.setFeature("http://xml.org/sax/features/validation", true);
      return parser;
   }

   /**
    * Returns a DOMParser set up for non validation of XML files. XInclude is enabled and parse errors are ignored by
    * its error handler.
    * 
    * 
    * @return The DOM parser.
    */
   public static DOMParser getDOMParserNoValidation() throws SAXNotRecognizedException, SAXNotSupportedException {
      DOMParser parser = new DOMParser();
      //Validation is left off
      parser.setFeature("http://apache.org/xml/features/xinclude", true);
      parser.setFeature("http://apache.org/xml/features/xinclude/fixup-base-uris", false);
      parser.setFeature("http://apache.org/xml/features/xinclude/fixup-language", false);
      parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      parser.setErrorHandler(new ErrorHandler() {

         @Override
         public void warning(SAXParseException exception) throws SAXException {
         }

         @Override
         public void fatalError(SAXParseException exception) throws SAXException {
         }

         @Override
         public void error(SAXParseException exception) throws SAXException {
         }
      });
      

      return parser;
   }

   /**
    * Returns the path for a given node, with every non-prefixed attribute of each element as a predicate.
    * 
    * @param node The node to examine.
    * @return The path.
    * 
    */
   public static String getPathElementsAndAttributes(Node node) {
      // Parameter evaluation
      Assert.notNull(node, "node cannot be null");
      String path;
      if (node instanceof Element) {
         if (node.getParentNode() == null) {
            path = "/";
            return path;
         }

         path = getPathElementsAndAttributes(node.getParentNode());
         path = path + "/" + node.getNodeName();

         NamedNodeMap namedNodeMap = node.getAttributes();

         if (namedNodeMap.getLength() == 0) {
            return path;
         }

         String pathAttributes = "[";
         int numberOfAttributes = 0;
         for (int i = 0; i < namedNodeMap.getLength(); i++) {
            if (!namedNodeMap.item(i).getNodeName().contains(":")) {
               if (numberOfAttributes != 0) {
                  pathAttributes += " and ";
               }
               pathAttributes += "@" + namedNodeMap.item(i).getNodeName() + "='" + namedNodeMap.item(i).getNodeValue() + "'";
               numberOfAttributes++;
            }
         }
         pathAttributes += "]";
         if (numberOfAttributes > 0) {
            path += pathAttributes;
         }

         return path;

      } else if (node instanceof Attr) {
         Attr attr = (Attr) node;
         path = getPathElementsAndAttributes(attr.getOwnerElement());
         path = path + "/@" + node.getNodeName();

         return path;

      } else if (node instanceof Document) {
         path = "/";
         return path;
      } else {
         path = "/";
         return path;
      }
   }

   /**
    * Returns the XPath path for the given node. The last element of the path uses its id, if it has one; the parent
    * path is built with {@link #getPath(Node)}.
    * 
    * @param node The node to examine.
    * @return The path.
    * 
    */
   public static String getPathWithID(Node node) {
      // Parameter evaluation
      Assert.notNull(node, "node cannot be null");

      String path;

      if (node instanceof Element) {

         if (node.getParentNode() == null) {
            path = "/";
            return path;
         }

         Element element = (Element) node;

         //Getting the XPath for the node
         path = getPath(node.getParentNode());
         path = path + "/" + node.getNodeName();

         //If the node has an attribute called id, the XPath for this node uses the ID
         if (element.hasAttribute(ID_ATTRIBUTE)) {
            path += "[";
            path += "@id='" + element.getAttribute(ID_ATTRIBUTE) + "'";
            path += "]";
         }

         return path;

      } else if (node instanceof Attr) {
         Attr attr = (Attr) node;
         path = getPath(attr.getOwnerElement());
         path = path + "/@" + node.getNodeName();

         return path;

      } else if (node instanceof Document) {
         path = "/";
         return path;
      } else {
         path = "/";
         return path;
      }
   }

   /**
    * Adds a node to a document with respect to it's existing parents. Parents that are missing in the document are
    * added first, without their children.
    * 
    * @param node The node to add.
    * @param doc The document to add to.
    * @param copyNode Whether the children of the node are imported as well.
    * @return The node as added to the document.
    */
   public static Node addNodeToDocument(Node node, Document doc, boolean copyNode) {
      // Parameter evaluation
      Assert.notNull(node, "node cannot be null");
      Assert.notNull(doc, "doc cannot be null");
      Node newNode = doc.importNode(node, copyNode);
      if (node.getParentNode() == null) {
         doc.appendChild(newNode);
      }
      else {
         String path = getPath(node.getParentNode());
         Node parent = null;
         try {
            parent = XPathAPI.selectSingleNode(doc, path);
         } catch (TransformerException e) {
            // When we get here we do not have a node to go at
         }

         if (parent == null) {
            parent = addNodeToDocument(node.getParentNode(), doc, false);
         }
         parent.appendChild(newNode);
      }

      return newNode;
   }

   /**
    * Returns the path for a given node.
    * 
    * @param node The node to examine.
    * @return The path.
    */
   public static String getPath(Node node) {
      // Parameter evaluation
      Assert.notNull(node, "node cannot be null");
      String path;
      StringBuilder builder;
      if (node instanceof Element) {

         if (node.getParentNode() == null) {
            path = "/";
            return path;
         }

         builder = new StringBuilder(getPath(node.getParentNode()));
         builder.append(new StringBuilder("/").append(node.getNodeName()).toString());

         if (node.hasAttributes()) {
            NamedNodeMap namedNodeMap = node.getAttributes();
            for (int i = 0; i < namedNodeMap.getLength(); i++) {
               if (namedNodeMap.item(i).getNodeName().equals(NAME_ATTRIBUTE)) {
                  builder.append(AT_NAME_ATTRIBUTE);
                  builder.append(namedNodeMap.item(i).getNodeValue());
                  builder.append("']");
               }
            }
         }

         return builder.toString();

      } else if (node instanceof Attr) {
         Attr attr = (Attr) node;
         path = getPath(attr.getOwnerElement());
         path = path + "/@" + node.getNodeName();

         return path;

      } else if (node instanceof Document) {
         path = "/";
         return path;
      } else if (node instanceof Comment) {
         if (node.getParentNode() == null) {
            path = "/";
            return path;
         }
         path = getPath(node.getParentNode());
         path = path + "/" + "comment()";
         return path;
      } else {
         path = "/";
         return path;
      }
   }

   /**
    * Writes a given XML document to a Writer. Use this method to write to XML to anything but a file, like a string
    * writer.
    * 
    * @param doc The document to write.
    * @param out The Writer to write to.
    * 
    */
   public static void writeXMLDocument(Document doc, Writer out) throws TransformerFactoryConfigurationError, TransformerException {

      // Parameter evaluation
      Assert.notNull(doc, "doc cannot be null");
      Assert.notNull(out, "out cannot be null");

      try {
         out.write(XmlPrettyPrint.format_string(doc, 4));
         out.flush();
      } catch (IOException e) {
         XmlUtils.LOGGER.error(e.getMessage());
         throw new TransformerException(e.getMessage(), e);
      }
   }

   /**
    * Writes a given XML document to a file.
    * 
    * @param doc The doc to print to the file
    * @param file The file to print to
    */
   public static void writeXMLDocument(Document doc, File file) throws TransformerFactoryConfigurationError, TransformerException, IOException {

      // Parameter evaluation
      Assert.notNull(doc, "doc cannot be null");
      Assert.notNull(file, "file cannot be null");

      try (Writer fw = new OutputStreamWriter(new FileOutputStream(file), ENCODING)) {
         writeXMLDocument(doc, fw);
      }
   }

   /**
    * Creates a new DOM document
    * 
    * @return a fresh DOM document.
    */
   public static Document createNewDocument() throws ParserConfigurationException {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

      DocumentBuilder docBuilder = null;

      docBuilder = factory.newDocumentBuilder();

      Document doc = docBuilder.newDocument();

      return doc;
   }

   /**
    * Find the first element of a given type in the tree, searching the subtree of the starting element first and then
    * the subtrees of its ancestors.
    * 
    * @param elementName The kind of element to find.
    * @param startingElement The element from where to start looking.
    * @return The specific element found.
    */
   public static Element findElement(String elementName, Element startingElement) {
      // Parameter evaluation
      Assert.notNull(elementName, "elementName cannot be null");
      Assert.state(!elementName.isEmpty(), "elementName cannot be empty");
      Assert.notNull(startingElement, "startingElement cannot be null");

      if (startingElement.getNodeName().equals(elementName)) {
         return startingElement;
      }

      //If we did not seem to have what we needed lets look forward
      Element result = XmlUtils.findElementForward(elementName, startingElement);
      Element e = startingElement;
      while (result == null && e.getParentNode() != null && e.getParentNode() instanceof Element) {
         e = (Element) e.getParentNode();
         result = XmlUtils.findElementForward(elementName, e);
      }
      return result;
   }

   /**
    * Find the first element of a given type among the starting element and its descendants, searching depth first.
    * 
    * @param elementName The element to find.
    * @param startingElement The element from where to start looking.
    * @return The specific element found.
    */
   public static Element findElementForward(String elementName, Element startingElement) {
      // Parameter evaluation
      Assert.notNull(elementName, "elementName cannot be null");
      Assert.state(!elementName.isEmpty(), "elementName cannot be empty");
      Assert.notNull(startingElement, "startingElement cannot be null");

      Element result = null;
      if (startingElement.getNodeName().equals(elementName)) {
         return startingElement;
      }

      //If we did not seem to have what we needed lets look forward through all children
      NodeList list = startingElement.getChildNodes();
      for (int i = 0; i < list.getLength(); i++) {
         if (list.item(i) instanceof Element) {
            result = XmlUtils.findElementForward(elementName, (Element) list.item(i));
            if (result != null) {
               return result;
            }
         }
      }

      return result;
   }

   /**
    * Copies a node and pastes it in right below the copied node but with a number appended.
    * 
    * @param doc The document which the copied node is part of.
    * @param xpath The path to the specifically copied node.
    * @param aNumber The number to append.
    * 
    */
   public static void copyPasteNode(Document doc, String xpath, int aNumber) {
      // Parameter evaluation
      Assert.notNull(doc, "doc cannot be null");
      Assert.notNull(xpath, "xpath cannot be null");
      Assert.state(!xpath.isEmpty(), "xpath cannot be empty");

      if (!xpath.isEmpty()) {
         Node node;
         try {
            node = XPathAPI.selectSingleNode(doc.getDocumentElement(), xpath);
            if (node != null) {
               Element element = (Element) node;
               Element copiedElement = (Element) element.cloneNode(true);

               String name = copiedElement.getAttribute("name");
               copiedElement.setAttribute("name", name + String.valueOf(aNumber));

               element.getParentNode().insertBefore(copiedElement, element.getNextSibling());
            }
         } catch (TransformerException | DOMException e) {
            XmlUtils.LOGGER.error(e.getMessage());
         }
      }
   }

   /**
    * Creates a clone of a node specified with the xpath. The node has to be inserted into the document for the
    * additions to be committed.
    * 
    * @param doc The document which the copied node is part of.
    * @param xpath The path to the specifically copied node.
    * @param aNumber The number to append.
    * @return The newly created node.
    */
   public static Element copyNode(Document doc, String xpath, int aNumber) {
      // Parameter evaluation
      Assert.notNull(doc, "doc cannot be null");
      Assert.notNull(xpath, "xpath cannot be null");
      Assert.state(!xpath.isEmpty(), "xpath cannot be empty");

      if (!xpath.isEmpty()) {
         Node node;
         try {
            node = XPathAPI.selectSingleNode(doc.getDocumentElement(), xpath);
            if (node == null) {
               return null;
            }

            Element element = (Element) node;
            Element copiedElement = (Element) element.cloneNode(true);

            String name = copiedElement.getAttribute("name");
            copiedElement.setAttribute("name", name + String.valueOf(aNumber));
            
            return copiedElement;
         } catch (TransformerException | DOMException e) {
            XmlUtils.LOGGER.error(e.getMessage());
            return null;
         }
      }

      return null;
   }

   /**
    * Pastes a new node to the document after the given node in the xpath.
    * 
    * @param doc The document to paste to.
    * @param aNode The node to paste.
    * @param xpath The node to paste after.
    * @return The inserted node
    */
   public static Element pasteNode(Document doc, Element aNode, String xpath) {
      // Parameter evaluation
      Assert.notNull(doc, "doc cannot be null");
      Assert.notNull(aNode, "aNode cannot be null");
      Assert.notNull(xpath, "xpath cannot be null");
      Assert.state(!xpath.isEmpty(), "xpath cannot be empty");

      if (!xpath.isEmpty()) {
         Node node;
         Node insertedNode = null;
         try {
            node = XPathAPI.selectSingleNode(doc.getDocumentElement(), xpath);
            if (node == null) {
               return null;
            }

            insertedNode = node.getParentNode().insertBefore(aNode, node.getNextSibling());
            return (Element) insertedNode;

         } catch (TransformerException | DOMException e) {
            XmlUtils.LOGGER.error(e.getMessage());
         }
      }
      return null;
   }

   /**
    * Comments a node
    * 
    * @param doc The document to commit the XML operation on.
    * @param aNode The node to operate on.
    * @param xpath The xpath of the node to be replaced by the comment.
    */
   public static void commentNode(Document doc, Element aNode, String xpath) {
      // Parameter evaluation
      Assert.notNull(doc, "doc cannot be null");
      Assert.notNull(aNode, "aNode cannot be null");
      Assert.notNull(xpath, "xpath cannot be null");
      Assert.state(!xpath.isEmpty(), "xpath cannot be empty");

      if (!xpath.isEmpty()) {
         Node node;
         try {
            node = XPathAPI.selectSingleNode(doc.getDocumentElement(), xpath);
            if (node != null) {
               Element element = (Element) node;
               Comment c = doc.createComment(XmlUtils.nodeToString(aNode));
               element.getParentNode().replaceChild(c, node);
            }
         } catch (TransformerException | DOMException e) {
            XmlUtils.LOGGER.error(e.getMessage());
         }

      }
   }

   /**
    * Uncommenting a previous commented node.
    * 
    * @param doc The document to commit the XML operation on.
    * @param aComment The comment to operate on.
    * @param xpath The xpath of the comment to be uncommented.
    */
   public static void uncommentNode(Document doc, Comment aComment, String xpath) {
      // Parameter evaluation
      Assert.notNull(doc, "doc cannot be null");
      Assert.notNull(aComment, "aComment cannot be null");
      Assert.notNull(xpath, "xpath cannot be null");
      Assert.state(!xpath.isEmpty(), "xpath cannot be empty");

      if (!xpath.isEmpty()) {
         Node node;
         try {
            node = XPathAPI.selectSingleNode(doc.getDocumentElement(), xpath);

            if (node != null) {
               Element element = (Element) node.getParentNode();
               DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
               factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
               factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
               factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
               XmlUtils.replaceXmlFragment(factory.newDocumentBuilder(), element, aComment.getData());
               if (node.getParentNode() == element) {
                  element.removeChild(node);
               }
            }

         } catch (TransformerException | DOMException | SAXException | IOException | ParserConfigurationException e) {
            XmlUtils.LOGGER.error(e.getMessage());
         }

      }
   }

   /**
    * Replacing the element contents with the fragment. This is not quite the DOM: this is simply fragment that is
    * converted into a DOM document thanks to the documentBuilder. The second parameter is the parent root element. The
    * third element is a string represent the string to be parsed. This method only works with a complete text
    * representation of XML (with XML header if necessary).
    * 
    * @param docBuilder The document builder to perform the replacement on.
    * @param parent the parent for which the fragment need to be replaced.
    * @param fragment the XML fragment to insert.
    * @throws IOException If IO through the exception.
    * @throws SAXException If SAX is not happy.
    * 
    */
   public static void replaceXmlFragment(DocumentBuilder docBuilder, Node parent, String fragment) throws IOException, SAXException {
      // Parameter evaluation
      Assert.notNull(docBuilder, "docBuilder cannot be null");
      Assert.notNull(parent, "parent cannot be null");
      Assert.notNull(fragment, "fragment cannot be null");
      Assert.state(!fragment.isEmpty(), "fragment cannot be empty");

      Document doc = parent.getOwnerDocument();
      //Construction the fragment node and importing it into the owner document
      Node fragmentNode = docBuilder.parse(new InputSource(new StringReader(fragment))).getDocumentElement();
      fragmentNode = doc.importNode(fragmentNode, true);

      //Looking for the old child noted in order to replace it
      NodeList nl = parent.getChildNodes();
      Node oldChild = null;
      for (int i = 0; i < nl.getLength(); i++) {
         if (oldChild == null && nl.item(i).getTextContent().contains(fragment)) {
            oldChild = nl.item(i);
         }
      }

      //If the old child node has not been found, do we still add it?
      parent.replaceChild(fragmentNode, oldChild);
   }

   /**
    * Returns a pretty formatted String representation of the xml document.
    * 
    * @param document The document to translate.
    * @return The pretty formatted string.
    */
   public static String getString(Document document) throws TransformerException {

      // Parameter evaluation
      Assert.notNull(document, "document cannot be null");

      String xmlPretty = XmlPrettyPrint.format_string(document, 4);

      return xmlPretty;
   }

   /**
    * Returns a String representation of the given node.
    * 
    * @param node The node to transform.
    * @return The String representation of the node.
    */
   private static String nodeToString(Node node) {
      // Parameter evaluation
      Assert.notNull(node, "node cannot be null");

      StringWriter sw = new StringWriter();
      try {
         Transformer t = TransformerFactory.newInstance().newTransformer();
         t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
         t.setOutputProperty(OutputKeys.INDENT, "yes");
         t.transform(new DOMSource(node), new StreamResult(sw));
      } catch (TransformerException e) {
         XmlUtils.LOGGER.error(e.getMessage());
      }
      return sw.toString();
   }

   /**
    * Appends the Document contained in 'from' into the 'to' document, in place of the content of its root. If the
    * documents have the same structure the resulting document should be easily readable.
    * 
    * @param from The document to append from.
    * @param to The document to append to.
    * 
    */
   public static void merge(Document from, Document to) {
      Element fromRoot = from.getDocumentElement();
      Element toRoot = to.getDocumentElement();
      Node child = null;
      while (toRoot.hasChildNodes()) {
         toRoot.removeChild(toRoot.getFirstChild());
      }
      while ((child = fromRoot.getFirstChild()) != null) {
         to.adoptNode(child);
         toRoot.appendChild(child);
      }
   }

   /**
    * Translates xml-greater-than (&gt;), xml-lower-than (&lt;) and xml-ampersand (&amp;)in 'value' to XML entities.
    * Attributes names are not supposed to contain such things, but they often do. This is not tested thoroughly. The
    * method replace &? by &amp;? in order to not replace encoded characters
    * 
    * @param value The String to operate on.
    * @return The operated on string.
    * 
    */
   public static String translateCharactersToXMLEntities(String value) {
      return value.replace("<", "&lt;").replace(">", "&gt;").replaceAll("&(?!\\w*;)", "&amp;");
   }

}
