/*
 * Handles "is not complete" errors. It reads the incomplete element's tag and the quoted list of
 * expected children. Then it finds the first element of that tag that lacks at least one listed
 * child anywhere below it, and returns that element's path or null.
 */
package cern.fesa.model.patternerror;

import cern.fesa.utils.string.StringUtils;
import cern.fesa.utils.xml.XmlUtils;

import org.w3c.dom.Element;

public class FesaElementNotCompletePattern extends FesaErrorPatternChain {

    @Override
    protected String internalMatch(Element root, String errorDescription) {
        if (errorDescription.toLowerCase().contains("is not complete")) {
            int elementIndex = errorDescription.toLowerCase().indexOf("element");
            // Without the word "element" there is no tag to search for, so this link declines the
            // message.
            if (elementIndex == -1)
                return null;
            String element = StringUtils.extractQuotes(errorDescription, elementIndex);

            int elementMustBeThereIndex = errorDescription.toLowerCase().indexOf("one of");

            // Without "one of" there is no list of expected children to check against, so this
            // link declines as well.
            if (elementMustBeThereIndex == -1)
                return null;
            String elementMustBeThere = StringUtils.extractQuotes(errorDescription, elementMustBeThereIndex);
            // Drops the first and last characters of the quoted list, then splits on commas, e.g.
            // "{a,b}" gives ["a", "b"]. Whitespace around the commas is dropped.
            elementMustBeThere = elementMustBeThere.substring(1, elementMustBeThere.length() - 1);
            // Each entry is later looked up with getElementsByTagName, which compares qualified
            // tag names, so the names in the message must match the document's prefixes.
            String[] notAllowedElements = elementMustBeThere.split("\\s*,\\s*");
            Element result = findElement(root, element, notAllowedElements);
            if (result == null)
                return null;
            return XmlUtils.getPathElementsAndAttributes(result);
        }
        return null;
    }

    /**
     * An element of the given tag is chosen when any listed tag is absent from all its
     * descendants, not only its direct children. For example, with list ["a","b"] and only an "a"
     * below, find ends false and root is returned.
     */
    private Element findElement(Element root, String elementName, String[] notAllowedElements) {
        if (root.getNodeName().equals(elementName)) {
            boolean find = true;
            for (String e : notAllowedElements) {
                // find stays true only if every listed tag occurs at least once; a single miss
                // makes it false.
                find &= root.getElementsByTagName(e).getLength() != 0;
            }
            if (!find) {
                // if we didn't find the allowed element, this is the guy
                return root;
            }
        }
        // When the element itself is complete, its descendants are still searched, so a nested
        // element of the same tag can be reported.
        for (int i = 0; i < root.getChildNodes().getLength(); i++) {
            if (root.getChildNodes().item(i) instanceof Element) {
                Element tmp = findElement((Element) root.getChildNodes().item(i), elementName, notAllowedElements);

                if (tmp != null)
                    return tmp;
            }
        }

        return null;
    }

}
