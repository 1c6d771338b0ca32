/*
 * Pairs a workspace file with its parsed FESA model. The file-based constructor parses the XML,
 * then picks the model type from the file-name suffix and loads the document into it. Parse
 * failures are wrapped in FesaException FESAP_1015, and an unknown suffix raises FESAP_1002. The
 * other constructor pairs an already built model with its file, and setModel can replace the model
 * later.
 */
package cern.fesa.plugin.core;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaClassDoc;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.entity.FesaInstantiationClass;
import cern.fesa.model.entity.FesaModel;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaRollBackException;
import cern.fesa.utils.xml.XmlUtils;

import java.io.IOException;

import javax.xml.transform.TransformerException;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Represents a Fesa file, i.e., class, deploy unit, instantiation class or class documentation.
 * 
 */
public class FesaDocument {

	private IFile file;

	private FesaModel model;

	public FesaDocument(IFile file) throws FesaException {
		try {
			this.file = file;
			String fileName = file.getName();
			// Parsing happens before the suffix check, so an unreadable file with any suffix ends
			// in FESAP_1015.
			Document document = XmlUtils.extractDOM(file.getLocation().toFile());
			// Suffixes are tested in this order and the first match decides the model type.
			if (fileName.endsWith(FesaConstants.CLASS_EXTENSION)) {
				model = new FesaClass();
				model.setXmlContent(document);
			} else if (fileName.endsWith(FesaConstants.DEPLOY_EXTENSION)) {
				model = new FesaDeployUnit();
				model.setXmlContent(document);
			} else if (fileName.endsWith(FesaConstants.INSTANTIATE_EXTENSION)) {
				model = new FesaInstantiationClass();
				model.setXmlContent(document);
			} else if (fileName.endsWith(FesaConstants.CLASS_DOC_EXTENSION)) {
				model = new FesaClassDoc();
				model.setXmlContent(document);
			} else {
				// The error message carries the file name.
				throw new FesaException("FESAP_1002", new String[] { file.getName() });
			}

		} catch (FesaRollBackException | SAXException | IOException | TransformerException e) {
			throw new FesaException("FESAP_1015", e, new String[] { file.getName() });
		}
	}

	public FesaDocument(IFile file, FesaModel model) {
		this.file = file;
		this.model = model;

	}

	/**
	 * @return the file
	 */
	public IFile getFile() {
		return file;
	}

	/**
	 * @return the model
	 */
	public FesaModel getModel() {
		return model;
	}

	/**
	 * @param model
	 *            the model to set
	 */
	public void setModel(FesaModel model) {
		this.model = model;
	}

	@Override
	public String toString() {
		// Delegates to the file's own string form.
		return file.toString();
	}
}
