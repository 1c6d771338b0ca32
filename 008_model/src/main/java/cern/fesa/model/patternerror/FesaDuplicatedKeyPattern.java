/*
 * Handles key-constraint errors that report a duplicate. The text between the first "[" and the
 * first "]" is the key value, and the tree is searched for an element carrying it: first in a name
 * attribute, then in the server action reference attribute, then in the login attribute. The first
 * element found is turned into a path string, and null lets the chain continue.
 */
package cern.fesa.model.patternerror;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.utils.xml.XmlUtils;

import org.w3c.dom.Element;

public class FesaDuplicatedKeyPattern extends FesaErrorPatternChain {

    @Override
    protected String internalMatch(Element root, String errorDescription) {

        if (errorDescription.contains(FesaConstants.XSD_KEY_REF_CONSTRAINTS) && errorDescription.toLowerCase().contains("duplicate")) {

            // Only the first bracket pair is used; for "... duplicate key value [foo] ..."
            // keyValue becomes "foo".
            int firstKey = errorDescription.toLowerCase().indexOf("[");
            int lastKey = errorDescription.toLowerCase().indexOf("]");

            if (firstKey != -1 && lastKey != -1) {

                String keyValue = errorDescription.substring(firstKey + 1, lastKey);
                // The fallback order matters: an element whose name attribute equals the value
                // wins over any matching action reference or login attribute elsewhere in the
                // tree.
                Element result = findNameElement(root, keyValue);
                if (result == null) {
                    result = findSpecificElement(root, FesaXPathConstants.FESA_SERVER_ACTION_NAME_REF, keyValue);
                }
                if (result == null) {
                    result = findSpecificElement(root, FesaXPathConstants.LOGIN_ATTRIBUTE, keyValue);
                }
                if (result == null)
                    return null;
                return XmlUtils.getPathElementsAndAttributes(result);
            }
        }

        return null;
    }

    /**
     * Depth-first pre-order search; the root is checked before its children, and only Element
     * children are visited.
     */
    private Element findNameElement(Element root, String elementName) {
        if (root.getAttribute("name").equals(elementName))
            return root;

        for (int i = 0; i < root.getChildNodes().getLength(); i++) {
            if (root.getChildNodes().item(i) instanceof Element) {
                Element tmp = findNameElement((Element) root.getChildNodes().item(i), elementName);

                if (tmp != null)
                    return tmp;
            }
        }

        return null;
    }

    /**
     * Uses the same traversal as findNameElement but compares the given attribute; the third
     * parameter holds the value sought.
     */
    private Element findSpecificElement(Element root, String attributeName, String elementName) {
        if (root.getAttribute(attributeName).equals(elementName))
            return root;

        for (int i = 0; i < root.getChildNodes().getLength(); i++) {
            if (root.getChildNodes().item(i) instanceof Element) {
                Element tmp = findSpecificElement((Element) root.getChildNodes().item(i), attributeName, elementName);

                if (tmp != null)
                    return tmp;
            }
        }

        return null;
    }

}
