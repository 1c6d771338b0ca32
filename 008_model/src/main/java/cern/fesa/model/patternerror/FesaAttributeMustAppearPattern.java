/*
 * Finds the element named in a schema error saying an attribute must appear. It returns that
 * element's path when an element of that name lacks the attribute; otherwise it returns null so
 * the next link in the chain is tried.
 */
package cern.fesa.model.patternerror;

import cern.fesa.utils.string.StringUtils;
import cern.fesa.utils.xml.XmlUtils;

import org.w3c.dom.Element;

public class FesaAttributeMustAppearPattern extends FesaErrorPatternChain {

    @Override
    protected String internalMatch(Element root, String errorDescription) {
        int elementIndex = errorDescription.toLowerCase().indexOf("element");
        int attributeIndex = errorDescription.toLowerCase().indexOf("attribute");
        // The two indexes must be past position 0, so a message that starts with either keyword,
        // or lacks one, is not matched here.
        if (attributeIndex > 0 && elementIndex > 0 && errorDescription.contains("appear") && errorDescription.contains("must")) {
            String element = StringUtils.extractQuotes(errorDescription, elementIndex);
            String attribute = StringUtils.extractQuotes(errorDescription, attributeIndex);
            // The element name and attribute name come from StringUtils.extractQuotes, read from
            // the position of their own keyword.
            Element result = findElementNoAttribute(root, element, attribute);
            if (result == null)
                return null;
            return XmlUtils.getPathElementsAndAttributes(result);
        }
        return null;
    }
}
