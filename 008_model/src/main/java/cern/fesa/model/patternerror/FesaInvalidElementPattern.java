/*
 * The least specific link: any message with "element" past its first character yields the first
 * element bearing the quoted name. It therefore also matches messages that the more specific links
 * would handle.
 */
package cern.fesa.model.patternerror;

import cern.fesa.utils.string.StringUtils;
import cern.fesa.utils.xml.XmlUtils;

import org.w3c.dom.Element;

public class FesaInvalidElementPattern extends FesaErrorPatternChain {

    @Override
    protected String internalMatch(Element root, String errorDescription) {
        int elementIndex = errorDescription.toLowerCase().indexOf("element");

        // A message that starts with "element", or lacks the word, is passed on.
        if (elementIndex > 0) {
            String element = StringUtils.extractQuotes(errorDescription, elementIndex);
            Element result = findElement(root, element);
            if (result == null)
                return null;
            return XmlUtils.getPathElementsAndAttributes(result);
        }
        return null;
    }

    /**
     * Same pre-order search as in FesaInvalidContentFoundPattern, returning the root itself when
     * its node name matches.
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
