/*
 * For errors that name a value, an attribute and an element, it finds the first element of that
 * tag whose attribute holds exactly that value and returns its path, or null. No word such as
 * "invalid" is checked, so any message containing all three keywords can match. Chain order
 * decides whether a more specific link sees the message first.
 */
package cern.fesa.model.patternerror;

import cern.fesa.utils.string.StringUtils;
import cern.fesa.utils.xml.XmlUtils;

import org.w3c.dom.Element;

public class FesaInvalidAttributeValuePattern extends FesaErrorPatternChain {

    @Override
    protected String internalMatch(Element root, String errorDescription) {

        int elementIndex = errorDescription.toLowerCase().indexOf("element");
        int valueIndex = errorDescription.toLowerCase().indexOf("value");
        // The phrase "of attribute" is required, not the bare word, so a message that mentions an
        // attribute without "of" before it is not matched.
        int attributeIndex = errorDescription.toLowerCase().indexOf("of attribute");

        // All three keywords must be found past index 0.
        if (valueIndex > 0 && attributeIndex > 0 && elementIndex > 0) {
            // Each lookup starts at its own keyword's position, so the value, the element and the
            // attribute are read from the parts of the message after "value", "element" and "of
            // attribute".
            String value = StringUtils.extractQuotes(errorDescription, valueIndex);
            String element = StringUtils.extractQuotes(errorDescription, elementIndex);
            String attribute = StringUtils.extractQuotes(errorDescription, attributeIndex);

            Element result = findElement(root, element, attribute, value);
            if (result == null)
                return null;
            return XmlUtils.getPathElementsAndAttributes(result);
        }
        return null;
    }

    private Element findElement(Element root, String elementName, String attribute, String value) {
        // Matches on tag name, attribute name and value. The first hit in document
        // order, root included, is returned.
        if (root.getTagName().equals(elementName) && root.hasAttribute(attribute)
                && root.getAttribute(attribute).equals(value)) {
            return root;
        }

        for (int i = 0; i < root.getChildNodes().getLength(); i++) {
            if (root.getChildNodes().item(i) instanceof Element) {
                Element tmp = findElement((Element) root.getChildNodes().item(i), elementName, attribute, value);

                if (tmp != null)
                    return tmp;
            }
        }

        return null;
    }

}
