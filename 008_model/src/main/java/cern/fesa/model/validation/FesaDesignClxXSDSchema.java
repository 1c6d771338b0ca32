package cern.fesa.model.validation;

import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.exception.FesaException;

import java.io.IOException;
import java.net.URL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.xsd.XSDElementDeclaration;
import org.xdv.clx.builder.ClxBuilderException;
import org.xml.sax.SAXException;

/**
 * 
 * Design xml schema contains CLIX files
 *
 */
public class FesaDesignClxXSDSchema extends FesaClxXSDSchema {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an instance of an FESA XSD Schema.
	 * 
	 * @param url the url of the XSD Schema
	 *            
	 * @throws IOException if an I/O error occurs
	 * @throws SAXException on parsing errors
	 * @throws ClxBuilderException
	 * @throws FesaException
	 */
	public FesaDesignClxXSDSchema(URL url) throws FesaException,
			IOException, SAXException, ClxBuilderException {
		super(url);
	}
		
	
	@Override
	public XSDElementDeclaration getElementModelDeclaration() throws FesaException {
		 XSDElementDeclaration root = null;
		 EList<XSDElementDeclaration> elements =  internalSchema.getElementDeclarations();
		 // The declaration with this name carries the clx-file annotation that the superclass
		 // reads.
		 String rootElement = FesaXPathConstants.CLASS_ROOT_ELEMENT;		 
		 for (XSDElementDeclaration dcl:elements) {
			if (dcl.getName().equals(rootElement)) {
				 root = dcl;
				 break;
			 }
		 }
		 // Called from the superclass constructor, so a schema without this root cannot be built
		 // and fails with NOT_ELEMENT_MODEL_FOUND.
		 if (root == null) {
				throw new FesaException(FesaException.NOT_ELEMENT_MODEL_FOUND);
		 }
		 return root;
	}

	
}
