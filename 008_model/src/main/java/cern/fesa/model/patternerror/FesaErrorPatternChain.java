/*
 * Base of a chain that maps a schema validation message to the path of the offending element. Each
 * link's internalMatch returns either a path string or null, and match forwards a null to the next
 * link until one answers or the chain ends. Links are wired with setNext, and the two shared
 * helpers search the DOM depth-first.
 */
package cern.fesa.model.patternerror;

import org.w3c.dom.Element;

public abstract class FesaErrorPatternChain {

    /**
     * Null marks the end of the chain.
     */
    protected FesaErrorPatternChain next;

    public String match(Element root, String errorDescription) {

        // The first non-null result wins, so the order of the links decides which pattern handles
        // a message that several could match.
        String tmp = internalMatch(root, errorDescription);

        if (tmp == null) {
            if (next != null) {
                return next.match(root, errorDescription);
            } else
                return null;
        } else {
            return tmp;
        }
    }

    /**
     * Returning null means no match and passes the message on to the next link.
     */
    protected abstract String internalMatch(Element root, String errorDescription);

    /**
     * Pre-order search that returns the first element, root included, whose node name equals
     * elementName and which has the attribute.
     */
    protected Element findElementWithAttribute(Element root, String elementName, String attribute) {
        if (root.getNodeName().equals(elementName) && root.hasAttribute(attribute)) {
            return root;
        }

        for (int i = 0; i < root.getChildNodes().getLength(); i++) {
            if (root.getChildNodes().item(i) instanceof Element) {
                Element tmp = findElementWithAttribute((Element) root.getChildNodes().item(i), elementName, attribute);

                if (tmp != null)
                    return tmp;
            }
        }

        return null;
    }

    /**
     * Mirror of findElementWithAttribute: returns the first element of that name that lacks the
     * attribute.
     */
    protected Element findElementNoAttribute(Element root, String elementName, String attribute) {
        if (root.getNodeName().equals(elementName) && !root.hasAttribute(attribute)) {
            return root;
        }

        for (int i = 0; i < root.getChildNodes().getLength(); i++) {
            if (root.getChildNodes().item(i) instanceof Element) {
                Element tmp = findElementNoAttribute((Element) root.getChildNodes().item(i), elementName, attribute);

                if (tmp != null)
                    return tmp;
            }
        }

        return null;
    }

    public FesaErrorPatternChain getNext() {
        return next;
    }

    public void setNext(FesaErrorPatternChain next) {
        this.next = next;
    }
}
