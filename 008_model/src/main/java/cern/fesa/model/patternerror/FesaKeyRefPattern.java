/*
 * Resolves key-reference errors using schema identity constraints. The first single-quoted text in
 * the message names the constraint and the second gives the offending value. The constraint,
 * looked up in the table given at construction, supplies its declaring element, its selector and
 * its first field. The code finds that element in the document, evaluates selector[field='value']
 * below it with XPathAPI, and returns the found node's path or null.
 */
package cern.fesa.model.patternerror;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.utils.xml.XmlUtils;

import java.util.Hashtable;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.emf.common.util.EList;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDIdentityConstraintDefinition;
import org.eclipse.xsd.XSDXPathDefinition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FesaKeyRefPattern extends FesaErrorPatternChain {

    private static final Logger LOGGER = Logger.getLogger(FesaKeyRefPattern.class);
    /**
     * Maps a constraint name to its definition; it is looked up by the first quoted text in the
     * message.
     */
    Hashtable<String, XSDIdentityConstraintDefinition> keyRefs;

    public FesaKeyRefPattern(Hashtable<String, XSDIdentityConstraintDefinition> keyRefs) {
        this.keyRefs = keyRefs;
    }

    @Override
    protected String internalMatch(Element root, String errorDescription) {

        if (errorDescription.contains(FesaConstants.XSD_KEY_REF_CONSTRAINTS)) {
            String key, attributeValue;
            int index1, index2;

            index1 = errorDescription.indexOf("'");
            // index2 is relative to the text after the first quote. For "x 'ab' y 'cd'": index1=2,
            // index2=2, key="ab", and chainLeft=" y 'cd'", from which attributeValue becomes "cd".
            index2 = errorDescription.substring(index1 + 1).indexOf("'");
            if (index1 != -1 && index2 != -1) {
                key = errorDescription.substring(index1 + 1, index1 + 1 + index2);
                String chainLeft = errorDescription.substring(index1 + 1 + index2 + 1);

                index1 = chainLeft.indexOf("'");
                index2 = chainLeft.substring(index1 + 1).indexOf("'");

                attributeValue = chainLeft.substring(index1 + 1, index1 + 1 + index2);

                XSDIdentityConstraintDefinition id = keyRefs.get(key);
                Element tmp = null;

                /* could not find the id in the list of Key Refs */
                if (id == null)
                    return null;

                // Only a constraint declared on an element yields a search root; otherwise tmp
                // stays null and the method returns null below.
                if (id.getContainer() instanceof XSDElementDeclaration) {
                    XSDElementDeclaration container = (XSDElementDeclaration) id.getContainer();
                    String elementName = container.getName();
                    tmp = XmlUtils.findElement(elementName, root);
                }
                // now find inside 'tmp' the node whose key field has the attribute value

                EList<XSDXPathDefinition> attributes = id.getFields();
                // Only the first field of the constraint is used to build the predicate.
                String attr = attributes.get(0).getValue();

                // For example, selector "device", field "@name" and value "v1" give
                // "device[@name='v1']".
                String path1 = id.getSelector().getValue() + "[" + attr + "='" + attributeValue + "']";

                if (tmp == null)
                    return null;

                try {
                    // The XPath is evaluated relative to tmp, the element that declares the
                    // constraint, not relative to the document root.
                    Node found = XPathAPI.selectSingleNode(tmp, path1);

                    if (found == null)
                        return null;
                    else {
                        path1 = XmlUtils.getPathElementsAndAttributes(found);
                    }

                    return path1;

                } catch (TransformerException e) {
                    // Transformer errors are logged and treated as no match, which lets match try
                    // the next link.
                    LOGGER.error(e.getMessage());
                    return null;
                }
            }
        }
        return null;
    }
}
