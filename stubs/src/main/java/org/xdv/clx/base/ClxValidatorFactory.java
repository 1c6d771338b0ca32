// Stand-in for the org.xdv rule validator's factory (outside code no registry serves);
// written from the project's callers, see README "Stand-ins under stubs/".
package org.xdv.clx.base;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xdv.clx.builder.ClxBuilderException;

/**
 * Builds a validator from a rule file:
 *
 * <pre>
 * &lt;rules&gt;
 *   &lt;rule level="error" context="//property" assert="string-length(@name) &amp;lt; 30"&gt;message&lt;/rule&gt;
 * &lt;/rules&gt;
 * </pre>
 *
 * For every node its context XPath selects, a rule's assert XPath must be true; level is "error"
 * (the default) or "warning".
 */
public class ClxValidatorFactory {

    public ClxValidator createValidator(Document rules) throws ClxBuilderException {
        Element root = rules.getDocumentElement();
        if (root == null || !"rules".equals(root.getLocalName() != null ? root.getLocalName() : root.getNodeName())) {
            throw new ClxBuilderException("A rule file has the root element 'rules'");
        }
        XPath xpath = XPathFactory.newInstance().newXPath();
        List<ClxValidator.Rule> list = new ArrayList<ClxValidator.Rule>();
        NodeList nodes = root.getElementsByTagName("rule");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element rule = (Element) nodes.item(i);
            String context = rule.getAttribute("context");
            String test = rule.getAttribute("assert");
            if (context.isEmpty() || test.isEmpty()) {
                throw new ClxBuilderException("Rule " + (i + 1) + " lacks its context or assert");
            }
            String level = rule.hasAttribute("level") ? rule.getAttribute("level") : "error";
            try {
                list.add(new ClxValidator.Rule(level, rule.getTextContent().trim(), xpath.compile(context), xpath.compile(test)));
            } catch (XPathExpressionException e) {
                throw new ClxBuilderException("Rule " + (i + 1) + " has an invalid XPath", e);
            }
        }
        return new ClxValidator(list);
    }
}
