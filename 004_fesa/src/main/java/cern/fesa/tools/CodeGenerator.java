package cern.fesa.tools;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.model.entity.FesaModel;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Shared generation flow. run() parses the design file into the model from getModel() and
 * configures for that model's FESA version. It then calls setupFolderStructure and generateCode in
 * that order. The configurator must be set before run().
 */
public abstract class CodeGenerator
{

	private static final Logger LOGGER = Logger.getLogger(CodeGenerator.class);

	private FesaConfigurator fesaConfigurator;

	/**
	 * Generate the source code for a FESA design file
	 * 
	 * @param fesaClassFilePath
	 *            Full path to the FESA design file
	 */
	public void run(String fesaClassFilePath) {
		if (fesaClassFilePath == null || fesaClassFilePath.isEmpty()) {
			LOGGER.error("No FESA3 class selected.");
			return;
		}

		LOGGER.debug("Generate FESA3 class code for: " + fesaClassFilePath);

		// Get the class name (filename)
		int indexLastSlash = fesaClassFilePath.lastIndexOf(File.separator);
		// Example: "/work/MyClass/src/MyClass.design" gives "MyClass". A path with no separator
		// takes the name from index 0.
		if (indexLastSlash == -1) {
			indexLastSlash = 0;
		}
		else {
			indexLastSlash++;
		}
		// Strip the directory and the extension
		String className = fesaClassFilePath.substring(indexLastSlash, fesaClassFilePath.lastIndexOf("."));
		LOGGER.debug("Generating source code for " + className);
		LOGGER.debug("fconfig " + this.fesaConfigurator);

		if (this.fesaConfigurator == null) {
			LOGGER.error("FESA configurator not available.");
			return;
		}

		// Load the FESA configuration
		try {
			fesaConfigurator.initialize();

			File file = new File(fesaClassFilePath);
			if (!file.exists()) {
				LOGGER.error("File not found " + file.getName());
				return;
			}
			// The base directory is two levels above the design file. For
			// /work/MyClass/src/MyClass.design it is /work/MyClass.
			File baseDirectory = new File(file.getAbsoluteFile().getParentFile().getParent());
			LOGGER.info("Synchronize source code for " + className + " in " + baseDirectory);

			// Parse the design file
			Document doc = XmlUtils.extractDOM(file);
			if (doc == null) {
				LOGGER.error("XML document is empty");
				return;
			}

			// Get FESA model and initialize it with the design file information
			FesaModel fesaModel = this.getModel();
			// A non-empty result means the document contains errors
			if (!fesaModel.setXmlContent(doc).isEmpty()) {
				LOGGER.error(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS);
				return;
			}

			// Configure for the FESA version of the design file
			String fesaVersion = fesaModel.getFesaVersion();
			// Configuring must precede folder setup and generation, so that both use the design
			// file's own FESA version.
			fesaConfigurator.configure(fesaVersion);

			// Only the basic folder structure for generation
			this.setupFolderStructure(baseDirectory);
			// Generate the code for the file
			this.generateCode(fesaModel, baseDirectory);

			LOGGER.info("Source code generation for " + fesaModel.getName() + " completed.");

		}
		catch (Exception e) {
			LOGGER.error("Error: " + e.getMessage(), e);
		}

	}

	protected abstract void generateCode(FesaModel fesaModel, File baseDirectory) throws FesaException;

	protected abstract void setupFolderStructure(File baseDirectory);

	protected abstract FesaModel getModel();

	protected FesaConfigurator getFesaConfigurator()
	{
		return this.fesaConfigurator;
	}

	public void setFesaConfigurator(FesaConfigurator fesaConfigurator)
	{
		this.fesaConfigurator = fesaConfigurator;
	}

}
