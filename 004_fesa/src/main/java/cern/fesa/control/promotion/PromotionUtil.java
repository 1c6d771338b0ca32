package cern.fesa.control.promotion;

import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Promotion of an instance file: the values of the old instance are carried into the structure of a
 * new one, created from the current schema.
 */
public final class PromotionUtil {

    private PromotionUtil() {
    }

    /**
     * Merges the old instance into the new one. The result has the elements and attributes of the new
     * instance; where the old instance has the same element (same name, same position among the
     * elements of that name), its text and the values of the attributes both have are kept. Elements
     * the old instance repeats more often than the new one (further device instances) are added, built
     * like the first element of that name in the new instance. Elements the new instance no longer has
     * are dropped.
     *
     * @param newInstance the instance file created from the current schema
     * @param backup the old instance file
     * @return the merged instance as XML text
     */
    public static String mergeAndUpdate(File newInstance, File backup) throws SAXException, IOException,
            ParserConfigurationException, TransformerException {
        XMLChild merged = toTree(XmlUtils.extractDOM(newInstance).getDocumentElement());
        update(merged, toTree(XmlUtils.extractDOM(backup).getDocumentElement()));
        Document result = XmlUtils.createNewDocument();
        result.appendChild(toElement(result, merged));
        return XmlUtils.getString(result);
    }

    private static XMLChild toTree(Element element) {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        List<XMLChild> children = new ArrayList<XMLChild>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add(toTree((Element) node));
            } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(node.getNodeValue());
            }
        }
        XMLChild tree = new XMLChild(element.getNodeName(), text.toString().trim(), attributes);
        tree.setChildren(children);
        return tree;
    }

    private static XMLChild copy(XMLChild tree) {
        XMLChild copy = new XMLChild(tree.getName(), tree.getValue(), new LinkedHashMap<String, String>(tree.getAttributes()));
        for (XMLChild child : tree.getChildren()) {
            copy.getChildren().add(copy(child));
        }
        return copy;
    }

    private static void update(XMLChild target, XMLChild old) {
        for (Map.Entry<String, String> attribute : old.getAttributes().entrySet()) {
            if (target.getAttributes().containsKey(attribute.getKey())) {
                target.setAttribute(attribute.getKey(), attribute.getValue());
            }
        }
        if (old.getChildren().isEmpty() && target.getChildren().isEmpty()) {
            target.setValue(old.getValue());
        }
        // the prototype of each element name is taken before any value of the old instance goes in
        Map<String, XMLChild> prototypes = new HashMap<String, XMLChild>();
        for (XMLChild child : target.getChildren()) {
            if (!prototypes.containsKey(child.getName())) {
                prototypes.put(child.getName(), copy(child));
            }
        }
        Map<String, Integer> seen = new HashMap<String, Integer>();
        for (XMLChild oldChild : old.getChildren()) {
            int index = seen.containsKey(oldChild.getName()) ? seen.get(oldChild.getName()) + 1 : 0;
            seen.put(oldChild.getName(), index);
            XMLChild match = nth(target, oldChild.getName(), index);
            if (match != null) {
                update(match, oldChild);
            } else if (prototypes.containsKey(oldChild.getName())) {
                XMLChild added = copy(prototypes.get(oldChild.getName()));
                update(added, oldChild);
                target.addChild(added);
            }
        }
    }

    private static XMLChild nth(XMLChild parent, String name, int index) {
        int count = 0;
        for (XMLChild child : parent.getChildren()) {
            if (child.getName().equals(name) && count++ == index) {
                return child;
            }
        }
        return null;
    }

    private static Element toElement(Document document, XMLChild tree) {
        Element element = document.createElement(tree.getName());
        for (Map.Entry<String, String> attribute : tree.getAttributes().entrySet()) {
            element.setAttribute(attribute.getKey(), attribute.getValue());
        }
        if (tree.getChildren().isEmpty() && !tree.getValue().isEmpty()) {
            element.setTextContent(tree.getValue());
        }
        for (XMLChild child : tree.getChildren()) {
            element.appendChild(toElement(document, child));
        }
        return element;
    }
}
