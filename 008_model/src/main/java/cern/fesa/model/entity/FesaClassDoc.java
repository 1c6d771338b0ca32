/*
 * Models a class documentation file as an XML document whose FESA version is stored in an
 * attribute of the root element. The constructor stamps that attribute before handing the content
 * to setXmlContent, and updateFesaVersion then either adopts it and configures the version
 * registry or, once a version is set, rejects content with a different one. Name and compatibility
 * checks are empty here; the name is derived from designClassName.
 */
package cern.fesa.model.entity;

import cern.fesa.model.VersionRegistry;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaRollBackException;
import cern.fesa.model.validation.FesaXSDSchema;
import cern.fesa.utils.ServiceLocator;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Class representing the fesa-doc
 */

public class FesaClassDoc extends FesaModel implements Serializable {
//=======================================================
// CLASS VARIABLES
//=======================================================
	private static final long serialVersionUID = 12L;
	/**
	 * Set separately by callers; getName builds the model's name from it.
	 */
	private String designClassName;

//=======================================================
// CONSTRUCTORS
//========================================================	

	public FesaClassDoc() {
		super();
		xmlContent = null;
		designClassName = null;
	}

	public FesaClassDoc(Document content, String fesaVersion) throws FesaException, SAXNotRecognizedException,
			SAXNotSupportedException, TransformerException, IOException {
		super();
		this.fesaVersion = fesaVersion;
		if (content != null) {
			// The document's first child must be an element, or this cast fails; the version is
			// written there before the content is set.
			Element element = (Element) content.getFirstChild();
			element.setAttribute("fesa-version", fesaVersion);
			setXmlContent(content);
		}
	}

	@Override
	protected void checkRollbackChanges(Document doc) {
		// No name to fix or check
	}

	@Override
	protected void updateFesaVersion(Document content) throws FesaException {
		if (content != null) {
			// retrieve the version
			if (fesaVersion == null) {
				// The first document fixes the version from the root attribute and configures the
				// registry; later documents must match it or the load is rolled back.
				fesaVersion = content.getDocumentElement()
						.getAttribute(FesaXPathConstants.CLASS_DOC_FESA_VERSION_ATTRIBUTE);
				// configure the registry
				((VersionRegistry) ServiceLocator.getService(VersionRegistry.class)).configureVersion(fesaVersion);
			} else {
				// if the new version is different from the preceding one, we throw an
				// exception
				if (!fesaVersion.equals(content.getDocumentElement()
						.getAttribute(FesaXPathConstants.CLASS_DOC_FESA_VERSION_ATTRIBUTE))) {
					throw new FesaRollBackException(FesaRollBackException.MISMATCH_FESA_VERSION, this);
				}
			}
		} else {
			// Unlike FesaClass, null content is checked here and reported as a parsing error.
			throw new FesaException(FesaException.XML_PARSING_ERROR);
		}

	}

	@Override
	protected FesaXSDSchema defaultSchema(Document content) throws MalformedURLException, IOException {
		return ((VersionRegistry) ServiceLocator.getService(VersionRegistry.class)).getXSDSchema(fesaVersion,
				getClass());
	}

	@Override
	protected void checkBackwardCompatibility(Document content) {
		// Nothing to check
	}

//=======================================================
// GETTERS & SETTERS
//=======================================================
	public String getDesignClassName() {
		return designClassName;
	}

	public void setDesignClassName(String designClassName) {
		this.designClassName = designClassName;
	}

	@Override
	protected void updateFESADocument() {
		// nothing to do
	}

	@Override
	public String getName() {
		// String.valueOf keeps this working when designClassName is null, giving "nullDoc".
		return new StringBuilder(String.valueOf(designClassName)).append("Doc").toString();
	}
}
