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
 * Instantiation xml schema
 * 
 */
public class FesaInstantiationClxXSDSchema extends FesaClxXSDSchema {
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
	public FesaInstantiationClxXSDSchema(URL url) throws FesaException,
			IOException, SAXException, ClxBuilderException {
		super(url);
	}
	
	/**
	 * Creates an instance of an FESA XSD Schema.
	 * 
	 * @param url the url of the XSD Schema 	           
	 * @param deployUrl the url of the deploy file
	 *            
	 * @throws IOException if an I/O error occurs
	 * @throws SAXException on parsing errors
	 * @throws ClxBuilderException
	 * @throws FesaException
	 */
	public FesaInstantiationClxXSDSchema(URL url, URL deployUrl) throws FesaException,
			IOException, SAXException, ClxBuilderException {
		// Schema rules come from url, but the CLIX files are located relative to the folders of
		// deployUrl.
		super(url,deployUrl);
	}
	
	@Override
	public XSDElementDeclaration getElementModelDeclaration() throws FesaException {
		 XSDElementDeclaration root = null;
		 EList<XSDElementDeclaration> elements =  internalSchema.getElementDeclarations();
		 // Only the first top-level declaration with this name is used; any later duplicates are
		 // ignored.
		 String rootElement = FesaXPathConstants.INSTANCE_ROOT_ELEMENT;		 
		 for (XSDElementDeclaration dcl:elements) {
			if (dcl.getName().equals(rootElement)) {
				 root = dcl;
				 break;
			 }
		 }
		 // This runs during construction through extractCLIXFileNames, so a schema lacking this
		 // root element can never be instantiated.
		 if (root == null) {
				throw new FesaException(FesaException.NOT_ELEMENT_MODEL_FOUND);
		 }
		 return root;
	}
	
}
