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
 * Deploy xml schema
 * 
 */
public class FesaDeployClxXSDSchema extends FesaClxXSDSchema {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an instance of an FESA XSD Schema.
     * 
     * @param url
     *            the url of the XSD Schema
     * @throws IOException
     * @throws SAXException
     * @throws ClxBuilderException
     * @throws FesaException
     */
    public FesaDeployClxXSDSchema(URL url) throws FesaException, IOException, SAXException, ClxBuilderException {
        // Only a one-URL constructor, so CLIX hrefs are resolved against the folders of this
        // schema's own URL.
        super(url);
    }

    /*
     * (non-Javadoc)
     * 
     * @see cern.fesa.model.validation.FesaClxXSDSchema#getElementModelDeclaration()
     */
    @Override
    public XSDElementDeclaration getElementModelDeclaration() throws FesaException {
        XSDElementDeclaration root = null;
        // The first top-level declaration named DEPLOY_ROOT_ELEMENT is returned; its annotation
        // lists the CLIX files to load.
        EList<XSDElementDeclaration> elements = internalSchema.getElementDeclarations();
        String rootElement = FesaXPathConstants.DEPLOY_ROOT_ELEMENT;
        for (XSDElementDeclaration dcl : elements) {
            if (dcl.getName().equals(rootElement)) {
                root = dcl;
                break;
            }
        }
        // Throwing rather than returning null makes construction fail, because the superclass
        // calls this while building its validators.
        if (root == null) {
            throw new FesaException(FesaException.NOT_ELEMENT_MODEL_FOUND);
        }
        return root;
    }
}
