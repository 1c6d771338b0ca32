package cern.fesa.model.validation;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.patternerror.FesaAttributeMustAppearPattern;
import cern.fesa.model.patternerror.FesaAttributeNotAllowedAppearPattern;
import cern.fesa.model.patternerror.FesaDuplicatedKeyPattern;
import cern.fesa.model.patternerror.FesaElementNotCompletePattern;
import cern.fesa.model.patternerror.FesaErrorPatternChain;
import cern.fesa.model.patternerror.FesaInvalidAttributeValuePattern;
import cern.fesa.model.patternerror.FesaInvalidContentFoundPattern;
import cern.fesa.model.patternerror.FesaInvalidElementPattern;
import cern.fesa.model.patternerror.FesaKeyRefPattern;
import cern.fesa.utils.xml.XmlUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xpath.XPathAPI;
import org.eclipse.xsd.XSDIdentityConstraintDefinition;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Custom error handler that intercepts the xsd error messages and for the CSP
 * pattern if there is a matching. When there is a matching, complete information
 * is extracted about the error and recorded to the errors list attribute. This information
 * are recovered by user calling the getErrors method.
 * 
 */
public class FesaErrorHandler implements ErrorHandler {
	private static final Logger LOGGER = Logger.getLogger(FesaErrorHandler.class);
	private List<FesaDocumentError> errors;	
	Hashtable <String,XSDIdentityConstraintDefinition> keyRefs = new Hashtable <String,XSDIdentityConstraintDefinition>();
	private DOMParser parser;
	private FesaErrorPatternChain errorChain;
	private Document doc;  
	
	/**
     * Creates a FesaErrorHandler instance. 
     * 
     * @param keyRefs set of key references
     * @param parser the XML parser used for parsing the document
     * @param doc the document to be validated
     */
	public FesaErrorHandler(Map<String,XSDIdentityConstraintDefinition> keyRefs, DOMParser parser, Document doc) {		
		errors = new ArrayList<FesaDocumentError>();
		// The map is copied into a Hashtable, which rejects null keys and values.
		// FesaKeyRefPattern and fillKeyRefsError both use this copy.
		this.keyRefs.putAll(keyRefs);
		this.parser = parser;
		this.doc = doc;
		// create the chain
		FesaDuplicatedKeyPattern duplicationPattern = new FesaDuplicatedKeyPattern();
		FesaKeyRefPattern keyPattern = new FesaKeyRefPattern(this.keyRefs);
		FesaInvalidAttributeValuePattern invalidAttributeValue = new FesaInvalidAttributeValuePattern();
		FesaAttributeMustAppearPattern attrMustAppear = new FesaAttributeMustAppearPattern();
		FesaAttributeNotAllowedAppearPattern attrNotAllAppear = new FesaAttributeNotAllowedAppearPattern();
		FesaInvalidContentFoundPattern invalidContent = new FesaInvalidContentFoundPattern();
		FesaElementNotCompletePattern elementNotCompleted = new FesaElementNotCompletePattern();
		FesaInvalidElementPattern invalidElement = new FesaInvalidElementPattern();
		// Messages are offered to the patterns from duplicated key through invalid element,
		// starting at errorChain. Reordering changes which pattern sees a message first.
		duplicationPattern.setNext(keyPattern);
		keyPattern.setNext(invalidAttributeValue);
        invalidAttributeValue.setNext(attrMustAppear);
    	attrMustAppear.setNext(attrNotAllAppear);
    	attrNotAllAppear.setNext(invalidContent);
    	invalidContent.setNext(elementNotCompleted);
    	elementNotCompleted.setNext(invalidElement);
    	errorChain = duplicationPattern;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void error(SAXParseException exception) throws SAXException {
		// Messages with code cvc-datatype-valid.1.2.1 are dropped unrecorded. Warnings and fatal
		// errors are never filtered.
		if (exception.getMessage().contains("cvc-datatype-valid.1.2.1")){
			return;
		}else{
			handleError(exception);
		}				
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		handleError(exception);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void warning(SAXParseException exception) throws SAXException {
		handleError(exception);
	}
	
	/**
	 * Handler the error and records the information to the custom error list
	 * 
	 * @param exception
	 *           the XML exeception 
	 * @throws SAXException
	 */
	private void handleError(SAXParseException exception) throws SAXException{		
		FesaDocumentError error = null;
		//get the current node from the DOM parser
		Node tmp = (Node)parser.getProperty("http://apache.org/xml/properties/dom/current-element-node");
		// use XPath to search in the document from there 
		String xpathParent = null;
		String xpathChildren = null;
		// The parser property holds the element being parsed when the error fired. When it is
		// null, the error keeps only its line and column.
		if (tmp != null){
			xpathParent = XmlUtils.getPathElementsAndAttributes(tmp);
			// get the node
			Element e = null;
			try {
				// The path with attribute predicates is tried first. If it selects nothing, the
				// plain element path is used instead.
				e = (Element) XPathAPI.selectSingleNode(doc,xpathParent);
				if (e == null){
					xpathParent = XmlUtils.getPath(tmp);
					e = (Element) XPathAPI.selectSingleNode(doc,xpathParent);
				}
			} catch (TransformerException e1) {
				LOGGER.error(e1.getMessage(),e1);
				throw new SAXException("Unexpected error");
			}			
			if (e != null){				
				// pass through the chain
				xpathChildren = errorChain.match(e, exception.getMessage());				
			}			
		}		
        // xpathChildren stays null when there is no node or no pattern matches.
        if (xpathChildren != null){        	
        	error = new FesaDocumentError(exception.getMessage(),xpathChildren,exception.getLineNumber(),exception.getColumnNumber());        	
        }else{
        	error = new FesaDocumentError(exception.getMessage(),exception.getLineNumber(),exception.getColumnNumber());
        }
		// For key-reference errors, the message is rewritten from the schema's keyref definition.
		if (error.getMessage().contains(FesaConstants.XSD_KEY_REF_CONSTRAINTS)){
			//key references
			fillKeyRefsError(error);			
		}
		errors.add(error);	
	}
		
	/**
	 * Complete the information for the keyRefs
	 * 
	 * @param error the error
	 */
	private void fillKeyRefsError(FesaDocumentError error) {
		// The keyref name is the first single-quoted token. In "x 'fooRef' y", begin is the first
		// quote and end is the closing quote's offset in the rest, so the name is fooRef.
		// substring(0) still succeeds when no quote exists, and the check that follows then
		// returns.
		int begin =  error.getMessage().indexOf("'");
		String tmp = error.getMessage().substring(begin+1);		
		int end = tmp.indexOf("'");
		if (begin < 0 || end < 0)return;
		String keyRefName =  error.getMessage().substring(begin+1,begin+end+1);
		if (keyRefs != null ){		
		    XSDIdentityConstraintDefinition keyref = keyRefs.get(keyRefName);
		    // An unknown keyref name keeps the original parser message.
		    if (keyref != null ) {
			   String path2 = keyref.getReferencedKey().getSelector().getValue();
			   String message = new StringBuilder("Error keyref: the elements ").append(error.getXpath()).append(" have to reference the elements ").append(path2).toString();
		       error.setMessage(message);
			}
		}
	}

	/**
	 * Returns a list of Fesa Document Errors
	 * 
	 * @return a list of Fesa Document Errors
	 */
	public List<FesaDocumentError> getErrors() {
		// This is the live list, so errors recorded by later parser callbacks also appear in it.
		return this.errors;
	}
		
}
