/*
 * For "invalid content was found" errors, it takes the quoted element name after the first
 * "element". It returns the path of the first element in document order with that node name, or
 * null.
 */
package cern.fesa.model.patternerror;

import cern.fesa.utils.string.StringUtils;
import cern.fesa.utils.xml.XmlUtils;

import org.w3c.dom.Element;

public class FesaInvalidContentFoundPattern extends FesaErrorPatternChain {

    @Override
    protected String internalMatch(Element root, String errorDescription) {
        if (errorDescription.toLowerCase().contains("invalid content was found")) {
            int elementIndex = errorDescription.toLowerCase().indexOf("element");
            // Only a missing keyword is rejected; unlike most links, a match at index 0 is
            // accepted.
            if (elementIndex == -1)
                return null;
            String element = StringUtils.extractQuotes(errorDescription, elementIndex);
            Element result = findElement(root, element);
            if (result == null)
                return null;
            return XmlUtils.getPathElementsAndAttributes(result);
        }
        return null;
    }

    /**
     * Pre-order recursion; text and comment nodes are skipped and only Element children are
     * descended into.
     */
    private Element findElement(Element root, String elementName) {
        if (root.getNodeName().equals(elementName)) {
            return root;
        }

        for (int i = 0; i < root.getChildNodes().getLength(); i++) {
            if (root.getChildNodes().item(i) instanceof Element) {
                Element tmp = findElement((Element) root.getChildNodes().item(i), elementName);

                if (tmp != null)
                    return tmp;
            }
        }

        return null;
    }

}
