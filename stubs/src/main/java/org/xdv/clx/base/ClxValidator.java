// Stand-in for the org.xdv rule validator (outside code no registry serves);
// written from the project's callers, see README "Stand-ins under stubs/".
package org.xdv.clx.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xdv.common.XdvErrorLevelSet;
import org.xdv.common.XdvValidationException;

/**
 * Checks a document against the rules of one rule file (see ClxValidatorFactory).
 */
public class ClxValidator {

    static class Rule {
        final String level;
        final String message;
        final XPathExpression context;
        final XPathExpression test;

        Rule(String level, String message, XPathExpression context, XPathExpression test) {
            this.level = level;
            this.message = message;
            this.context = context;
            this.test = test;
        }
    }

    private final List<Rule> rules;

    ClxValidator(List<Rule> rules) {
        this.rules = rules;
    }

    /**
     * Returns one error for each node where a rule of a reported level fails, its message followed
     * by the node's XPath as "((xpath))".
     */
    public Collection<ClxValidationError> validateDeep(Document document, XdvErrorLevelSet levels) throws XdvValidationException {
        List<ClxValidationError> errors = new ArrayList<ClxValidationError>();
        for (Rule rule : rules) {
            if (!levels.includes(rule.level)) {
                continue;
            }
            try {
                NodeList nodes = (NodeList) rule.context.evaluate(document, XPathConstants.NODESET);
                for (int i = 0; i < nodes.getLength(); i++) {
                    if (!(Boolean) rule.test.evaluate(nodes.item(i), XPathConstants.BOOLEAN)) {
                        errors.add(new ClxValidationError(rule.message + " ((" + path(nodes.item(i)) + "))"));
                    }
                }
            } catch (XPathExpressionException | ClassCastException e) {
                throw new XdvValidationException("Rule '" + rule.message + "' could not be evaluated", e);
            }
        }
        return errors;
    }

    /** The node's path from the root, each element with its position among same-named siblings. */
    private static String path(Node node) {
        if (node instanceof Attr) {
            return path(((Attr) node).getOwnerElement()) + "/@" + node.getNodeName();
        }
        if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
            return "";
        }
        int position = 1;
        for (Node n = node.getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(node.getNodeName())) {
                position++;
            }
        }
        return path(node.getParentNode()) + "/" + node.getNodeName() + "[" + position + "]";
    }
}
