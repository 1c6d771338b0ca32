package cern.fesa.plugin.editor.autocomplete.chainOfResponsibility;

import cern.fesa.model.exception.FesaException;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * One link in the chain. The first link with a non-empty answer wins, and later links are not
 * asked.
 */
public abstract class NodeValuesFinder {
	/**
	 * The next "link" in the chain.
	 */
	protected NodeValuesFinder next;

	/**
	 * Method looks for possible values in the internal chain.
	 * 
	 * @param aNode Current node
	 * @return possible values for given value
	 */
	public List<String> getPossibleValues(Node aNode)
		throws FesaException, SAXException, IOException {
		// Implementations must return a list, not null, because isEmpty is called on it directly.
		List<String> result = internalPossibleValues(aNode);

		// If internal result is not empty, use it...
		if (!result.isEmpty()) {
			return result;
		} else if (next != null) {
			// ... otherwise try in next member of the chain
			return next.getPossibleValues(aNode);
		} else {
			// End of the chain, return anyway the empty result
			return result;
		}
	}

	/**
	 * Method looks for possible values in this link of the chain
	 * 
	 * @param aNode Current node
	 * @return possible values for given value
	 */
	public abstract List<String> internalPossibleValues(Node aNode)
		throws FesaException, SAXException, IOException;

	public NodeValuesFinder getNext() {
		return next;
	}

	/**
	 * No cycle check is made. A cycle whose links all return empty lists recurses without end.
	 */
	public void setNext(NodeValuesFinder next) {
		this.next = next;
	}
}
