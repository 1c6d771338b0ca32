/*
 * Builds class documentation models from a per-version XML template and turns them into HTML
 * through an XSL generator. The generator is created once in the constructor and reused by every
 * generateHtmlCode call, which fills its declared parameter with the path of the class design
 * file. Both methods log and do no work on missing input, and wrap lower-level failures in a
 * FesaException with an operation-specific code.
 */
package cern.fesa.control;

import cern.fesa.control.generation.Generator;
import cern.fesa.control.generation.XslGenerator;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.entity.FesaClassDoc;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Class implementing IFesaClassDocManagement.
 * 
 */
public class FesaClassDocManagement implements IFesaClassDocManagement {

    public static Logger LOGGER = Logger.getLogger(FesaClassDocManagement.class);
    
    private Generator htmlTemplate = null;

    public FesaClassDocManagement() {
        String[] parameters = { FesaConstants.FESA_CLASS_DESIGN };
        // The declared parameter name FESA_CLASS_DESIGN must match the key generateHtmlCode puts
        // into its values map.
        htmlTemplate = new XslGenerator(FesaConstants.FESA_HTML_DOC_TEMPLATE, FesaConstants.FESA_HTML_DOC_NAME, true, parameters);
    }

    /**
     * @throws FesaException
     * @see cern.fesa.control.IFesaClassDocManagement#createClassDoc(java.lang.String)
     */
    @Override
    public FesaClassDoc createClassDoc(String fesaVersion) throws FesaException {
    	// A null or empty version skips loading; the method logs and returns null instead of
    	// throwing, so callers must check the result.
    	if (fesaVersion != null && !fesaVersion.isEmpty()) {
            // load classdoc template from resources
            URL templateFile = ((ResourceLocator) ServiceLocator.getService(ResourceLocator.class)).getModelResourceURL(
                FesaConstants.FESA_CLASS_DOC_TEMPLATE, ResourceLocator.ResourceType.XML_RESOURCE,
                fesaVersion);
            Document doc = null;
            try {
                doc = XmlUtils.extractDOM(templateFile.openStream());
                return new FesaClassDoc(doc, fesaVersion);
            } catch (IOException | TransformerException | SAXException e) {
                throw new FesaException(FesaException.GENERATING_CLASSDOC_XMLDOC_FAILED, e);
            }
    	}
    	LOGGER.error("No fesa version given.");
    	return null;
    }

    @Override
    public void generateHtmlCode(FesaClassDoc classDoc, File directory) throws FesaException {
    	if (classDoc != null && directory != null) {
	        Map<String,String> values = new HashMap<>();
	        Map<String,String> replacements = new HashMap<>();
	        try {
	            // The design file sits beside the output directory, not inside it: for output
	            // directory a/doc the file is a, then FESA_SRC_DIRECTORY, then the class name plus
	            // CLASS_EXTENSION.
	            File designDirectory = new File(directory.getParentFile() + File.separator + FesaConstants.FESA_SRC_DIRECTORY);
	            values.put(FesaConstants.FESA_CLASS_DESIGN, designDirectory + File.separator + classDoc.getDesignClassName() + FesaConstants.CLASS_EXTENSION);
	            replacements.put("className", classDoc.getDesignClassName());
	            LOGGER.info("Creating Html doc for " + classDoc.getDesignClassName());
	            htmlTemplate.generate(classDoc, directory, replacements, values);
	        } catch (FesaException e) {
	            // Generator failures are rewrapped under the HTML generation code, keeping the
	            // original as the cause.
	            throw new FesaException(FesaException.GENERATING_CLASSDOC_HTML_FAILED, e);
	        }
    	} else {
    		// Missing input only logs; no exception reaches the caller.
    		LOGGER.error("No class documentation / directory given.");
    	}
    }
}
