package cern.fesa.plugin.editor.autocomplete.chainOfResponsibility;

import cern.fesa.model.entity.FesaModel;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.validation.FesaXSDSchema;

import java.io.IOException;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Entry point for autocompletion. setChainOfResponsibility must be called before getValuesForNode,
 * otherwise the chain field is null.
 */
public class NodeValueFindersController {
    /**
     * Chain of responsibility (first clazz in chain).
     */
    private NodeValuesFinder chainOfResponsibility;

    /**
     * Main method of this class. Calls method from object of type NodeValuesFinder. Gets possible values for specified
     * node.
     * 
     * @param fesaDocument, FesaModel
     * @param node, Node
     * @return possible values for given node
     * @throws FesaException, SAXException, IOException, TransformerException
     */
    public String[] getValuesForNode(FesaModel fesaDocument, Node node) throws FesaException, TransformerException, SAXException,
            IOException {

        List<String> values = chainOfResponsibility.getPossibleValues(node);
        // The chain's answer wins whenever it is non-empty, and the schema is then not consulted.
        if (values != null && values.size() > 0) {
            return values.toArray(new String[values.size()]);
        }

        // The schema keyref fallback applies only to attributes. An element with no chain result
        // gets null.
        if (node instanceof Attr) {
            // If the given node is an Attr, continue below first search through
            // the responsibility chain, giving the user the hope we might fin
            // something interesting in there.
            FesaXSDSchema schema = fesaDocument.getSchema();
            if (schema != null) {
                String[] schemaValues = schema.getKeyRefPossibleValues((Attr) node);
                if (schemaValues != null) {
                    return schemaValues;
                }
            }
        }
        // null, not an empty array, signals that there are no suggestions.
        return null;
    }

    public void setChainOfResponsibility(NodeValuesFinder aNodeValueFinder) {
        chainOfResponsibility = aNodeValueFinder;
    }
}
