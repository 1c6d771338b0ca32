package cern.fesa.model.validation;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.xml.XmlUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xpath.XPathAPI;
import org.eclipse.xsd.XSDElementDeclaration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xdv.clx.base.ClxValidationError;
import org.xdv.clx.base.ClxValidator;
import org.xdv.clx.base.ClxValidatorFactory;
import org.xdv.clx.builder.ClxBuilderException;
import org.xdv.common.XdvErrorLevelSet;
import org.xdv.common.XdvValidationException;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * XSD schema that contains CLIX files
 * 
 */
public abstract class FesaClxXSDSchema extends FesaXSDSchema {
    private static final long serialVersionUID = 1L;
    /** The list of CLIX validators */
    private final List<ClxValidator> clxValidators = new ArrayList<ClxValidator>();
    /** The validation level */
    private static int validationLevel = FesaConstants.ERROR_LEVEL;

    /**
     * @return the validationLevel
     */
    public static int getValidationLevel() {
        return validationLevel;
    }

    /**
     * @param validationLevel
     *            the validationLevel to set
     */
    public static void setValidationLevel(int validationLevel) {
        // Static, so one level is shared by every CLIX schema; it is read on each
        // validateCLIXRules call, not at construction.
        FesaClxXSDSchema.validationLevel = validationLevel;
    }

    /**
     * Creates an instance of an FESA XSD Schema.
     * 
     * @param url
     *            the url of the XSD Schema
     * @throws FesaException
     *             on schema parsing errors
     * @throws IOException
     *             on parsing errors
     * @throws SAXException
     * @throws ClxBuilderException
     */
    public FesaClxXSDSchema(URL url) throws FesaException, IOException, SAXException, ClxBuilderException {
        super(url);
        // Must follow super(url): extractCLIXFileNames calls getElementModelDeclaration, which
        // reads the schema parsed there. Rule files are resolved against this same URL.
        createCLXValidators(url);
    }

    /**
     * Creates an instance of an FESA XSD Schema.
     * 
     * @param url
     *            the url of the XSD Schema
     * 
     * @param deployUrl
     *            the url of the deploy file
     * @throws FesaException
     *             on schema parsing errors
     * @throws IOException
     *             on parsing errors
     * @throws SAXException
     * @throws ClxBuilderException
     */
    public FesaClxXSDSchema(URL url, URL deployUrl) throws FesaException, IOException, SAXException,
            ClxBuilderException {
        super(url);
        // The schema is parsed from url, but CLIX hrefs are resolved against the folders of
        // deployUrl.
        createCLXValidators(deployUrl);
    }

    /**
     * Returns the path without the file
     * 
     * @param url
     *            the URL
     * @return an extracted path
     */
    private String extractPath(URL url) {
        // Strips the file name and one more folder: for file:/a/b/design/x.xsd the result is
        // file:/a/b, the base for every CLIX href.
        String urlString = url.toString();
        String designFolder = urlString.substring(0, urlString.lastIndexOf("/"));
        String rootFolder = designFolder.substring(0, designFolder.lastIndexOf("/"));
        return rootFolder;
    }

    @Override
    public List<FesaDocumentError> validateDocument(Document document) throws FesaException, TransformerException,
            IOException, SAXNotRecognizedException, SAXNotSupportedException {
        // XSD errors come first and CLIX rule errors are appended after them.
        List<FesaDocumentError> errors = super.validateDocument(document);
        errors.addAll(validateCLIXRules(document));
        return errors;
    }

    /**
     * Creates the list of CLIX validators
     * 
     * @param url
     *            the class URL
     * @throws FesaException
     * @throws SAXException
     * @throws IOException
     * @throws ClxBuilderException
     */
    private void createCLXValidators(URL url) throws FesaException, SAXException, IOException, ClxBuilderException {        
        ClxValidatorFactory factory = new ClxValidatorFactory();
        // One parser is reused, so each document is taken with getDocument right after its own
        // parse, before the next file is parsed.
        DOMParser parser = XmlUtils.getDOMParserNoValidation();
        String path = extractPath(url);
        // An empty list creates no validators, and validateCLIXRules then adds no errors.
        List<String> fileNames = extractCLIXFileNames();
        for (String s : fileNames) {
            parser.parse(path + "/" + s);
            Document doc = parser.getDocument();
            ClxValidator clxValidor = factory.createValidator(doc);
            clxValidators.add(clxValidor);
        }
    }

    /**
     * Returns the element model declaration
     * 
     * @return the element model declaration
     * @throws FesaException
     *             the element definition elementModel is not found on the
     *             schema
     */
    public abstract XSDElementDeclaration getElementModelDeclaration() throws FesaException;

    /**
     * Returns the CLIX file names
     * 
     * @return the file Names
     * @throws FesaException
     */
    private List<String> extractCLIXFileNames() throws FesaException {
        List<String> names = new ArrayList<String>();
        XSDElementDeclaration root = getElementModelDeclaration();
        // A null element model means no CLIX files and no validators.
        if (root == null) {
            return names;
        }
        Iterator<Element> iterator = root.getAnnotation().getApplicationInformation().iterator();
        Element appInfo = iterator.next();
        Node clxRules = null;
        try {
            if (appInfo == null) {
                throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR);
            }
            // '//clx-file' is an absolute path, so it searches the whole document that owns
            // appInfo and takes the first match.
            clxRules = XPathAPI.selectSingleNode(appInfo, "//clx-file");
            if (clxRules != null) {
                // Each element child of clx-file contributes its href attribute; text and comment
                // children are skipped.
                for (int i = 0; i < clxRules.getChildNodes().getLength(); i++) {
                    if (clxRules.getChildNodes().item(i) instanceof Element) {
                        String fileName = ((Element) clxRules.getChildNodes().item(i)).getAttribute("href");
                        names.add(fileName);
                    }
                }
                return names;
            } else {
                // the element declaration could have
                // annotations with no clix rules
                return names;
            }
        } catch (TransformerException e) {
            throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR, e);
        }
    }

    /**
     * Validates the document against the CLIX rules
     * 
     * @param doc
     *            the document to validate
     * @return a collection of FESA document errors
     * @throws FesaException
     */
    @SuppressWarnings("unchecked")
    protected Collection<FesaDocumentError> validateCLIXRules(Document doc) throws FesaException {
        List<FesaDocumentError> result = new ArrayList<FesaDocumentError>();
        Collection<ClxValidationError> tmpErrors = new ArrayList<ClxValidationError>();
        try {
            // Any level other than ERROR_LEVEL reports every severity, not only errors.
            XdvErrorLevelSet errorLevel = (FesaClxXSDSchema.validationLevel == FesaConstants.ERROR_LEVEL) ? XdvErrorLevelSet.ERROR
                    : XdvErrorLevelSet.ALL;
            for (ClxValidator v : clxValidators) {
                tmpErrors.addAll(v.validateDeep(doc, errorLevel));
            }
        } catch (XdvValidationException e) {
            // A failure in any validator discards the errors already collected from earlier
            // validators.
            throw new FesaException(FesaException.XML_PARSING_ERROR, e);
        }
        ClxValidationError[] errors = tmpErrors.toArray(new ClxValidationError[tmpErrors.size()]);
        for (int i = 0; i < errors.length; i++) {
            FesaDocumentError error = null;
            System.out.println(errors[i].getMessage().toLowerCase());
            // The XPath is cut from the message: the text between the first '((' and '))', or,
            // when neither is found, between the first '(' and ')'. For example, 'bad ((/class/x))
            // value' gives /class/x.
            int firstBracket = errors[i].getMessage().toLowerCase().indexOf("((");
            int lastBracket = errors[i].getMessage().toLowerCase().indexOf("))");
            String xPath = "";
            if (firstBracket == -1 && lastBracket == -1) {
                firstBracket = errors[i].getMessage().toLowerCase().indexOf("(");
                lastBracket = errors[i].getMessage().toLowerCase().indexOf(")");
                if (lastBracket > firstBracket) {
                    xPath = errors[i].getMessage().substring(firstBracket + 1, lastBracket);
                }
            } else if (lastBracket >= firstBracket + 2) {
                xPath = errors[i].getMessage().substring(firstBracket + 2, lastBracket);
            }
            error = new FesaDocumentError(errors[i].getMessage(), xPath);
            result.add(error);
        }
        return result;
    }
}
