/*
 * Handles schema errors saying an attribute is not allowed to appear. It finds the first element
 * of the named tag that carries the attribute and returns that element's path, or returns null so
 * the chain moves on.
 */
package cern.fesa.model.patternerror;

import cern.fesa.utils.string.StringUtils;
import cern.fesa.utils.xml.XmlUtils;

import org.w3c.dom.Element;

public class FesaAttributeNotAllowedAppearPattern extends FesaErrorPatternChain {

    @Override
    protected String internalMatch(Element root, String errorDescription) {

        int elementIndex = errorDescription.toLowerCase().indexOf("element");
        int attributeIndex = errorDescription.toLowerCase().indexOf("attribute");
        // Both indexes must be greater than 0, so a message with either keyword at its very start
        // falls through to null, as does one missing a keyword.
        if (attributeIndex > 0 && elementIndex > 0 && errorDescription.contains("appear") && errorDescription.contains("allowed")) {
            String element = StringUtils.extractQuotes(errorDescription, elementIndex);
            String attribute = StringUtils.extractQuotes(errorDescription, attributeIndex);
            Element result = findElementWithAttribute(root, element, attribute);
            if (result == null)
                return null;
            return XmlUtils.getPathElementsAndAttributes(result);
        }
        return null;
    }

}
