package cern.fesa.control.generation;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.entity.FesaModel;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.string.StringUtils;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * This class is responsible to generate code from a specific XSL transformation.
 */
public class XslGenerator implements Generator {
	/** the logger */
	private static final Logger LOGGER = Logger.getLogger(XslGenerator.class);

	/**
	 * A custom error listener that turns every warning and error of the transformation into a failure.
	 */
	private class CustomErrorListener implements ErrorListener {
		/** {@inheritDoc} */
		@Override
		public void warning(TransformerException exception) throws TransformerException {
			throw new TransformerException(exception.getMessageAndLocation());
		}

		/** {@inheritDoc} */
		@Override
		public void error(TransformerException exception) throws TransformerException {
			throw new TransformerException(exception.getMessageAndLocation());
		}

		/** {@inheritDoc} */
		@Override
		public void fatalError(TransformerException exception) throws TransformerException {
			throw new TransformerException(exception.getMessageAndLocation());
		}
	}

	private static TransformerFactory transformerFactory = null;

	private final String templateName;

	private final String outputFileName;

	private final String condition;

	private final boolean overwrite;

	private final String[] parameterNames;

	/**
	 * Creates a new generator with the given parameters, considering no generation condition.
	 *
	 * @param templateName
	 * 		the template name.
	 * @param outputFileName
	 * 		the output file name pattern.
	 * @param overwrite
	 * 		flag to signal if the output files should be overwritten.
	 */
	public XslGenerator(String templateName, String outputFileName, boolean overwrite, String[] parameterNames) {
		this(templateName, outputFileName, null, overwrite, parameterNames);
	}

	/**
	 * Creates a new generator with the given parameters, considering no generation condition.
	 *
	 * @param templateName
	 * 		the template name.
	 * @param outputFileName
	 * 		the output file name pattern.
	 * @param overwrite
	 * 		flag to signal if the output files should be overwritten.
	 */
	public XslGenerator(String templateName, String outputFileName, boolean overwrite) {
		this(templateName, outputFileName, null, overwrite, new String[0]);
	}

	/**
	 * Creates a new generator with the given parameters.
	 *
	 * @param templateName
	 * 		the template name.
	 * @param outputFileName
	 * 		the output file name pattern.
	 * @param condition
	 * 		the code generation condition.
	 * @param overwrite
	 * 		flag to signal if the output file should be overwritten.
	 */
	public XslGenerator(String templateName, String outputFileName, String condition, boolean overwrite) {
		this(templateName, outputFileName, condition, overwrite, new String[0]);
	}

	/**
	 * Creates a new generator with the given parameters.
	 *
	 * @param templateName
	 * 		the template name.
	 * @param outputFileName
	 * 		the output file name pattern.
	 * @param condition
	 * 		the code generation condition.
	 * @param overwrite
	 * 		flag to signal if the output files should be overwritten.
	 * @param parameterNames
	 * 		an array containing the name of the parameters that should be taken into account.
	 */
	public XslGenerator(String templateName, String outputFileName, String condition, boolean overwrite, String[] parameterNames) {
		// The XSL Transformer factory is heavyweight so it is created only once and shared by all generators
		if (transformerFactory == null) {
			transformerFactory = TransformerFactory.newInstance(FesaConstants.XML_FACTORY, null);
			transformerFactory.setErrorListener(new CustomErrorListener());
		}

		this.templateName = templateName;
		this.outputFileName = outputFileName;
		this.condition = condition;
		this.overwrite = overwrite;
		this.parameterNames = parameterNames;
	}

	/** {@inheritDoc} */
	@Override
	public List<File> generate(FesaModel fesaModel, File outDir, Map<String, String> outputFileParameters, Map<String, String> codeParameters) throws FesaException {
		return this.generate(fesaModel.getXmlContent(), fesaModel.getFesaVersion(), outDir, outputFileParameters, codeParameters);
	}

	/** {@inheritDoc} */
	@Override
	public List<File> generate(Document xmlDocument, String fesaVersion, File outDir, Map<String, String> outputFileParameters, Map<String, String> codeParameters) throws FesaException {
		// Create a new output file for the generated FESA source file
		String outPath = outDir.getAbsolutePath() + File.separator + StringUtils.replaceParameters(this.outputFileName, outputFileParameters);
		File outputFile = new File(outPath);

		if (!outputFile.exists() || this.overwrite) {
			// Select resource
			URL xslt = ((ResourceLocator) ServiceLocator.getService(ResourceLocator.class)).getCodegenCoreResourceURL(this.templateName, ResourceLocator.ResourceType.XML_RESOURCE, fesaVersion);

			LOGGER.debug("Generating " + outputFile.getName() + " with the xsl template: " + xslt);

			// Performs the XSL transformation
			try {
				// newTransformer creates an empty transformer with no rules => it actually means "copy input
				// into output" but by passing it a StreamSource, it becomes a XSL-t processor!
				Transformer transformer = transformerFactory.newTransformer(new StreamSource(new File(xslt.toURI())));

				// Pass the parameters
				for (String parameterName : this.parameterNames) {
					String paramVal = codeParameters.get(parameterName);
					if (paramVal != null) {
						transformer.setParameter(parameterName, paramVal);
					}
				}

				// Apply the transformer
				Source source = new DOMSource(xmlDocument);

				transformer.transform(source, new StreamResult(outputFile));
			} catch (URISyntaxException e) {
				throw new FesaException(FesaException.XSLT_TEMPLATE_NOT_FOUND, e, new String[0]);
			} catch (TransformerException e) {
				throw new FesaException(FesaException.XSLT_TEMPLATE_ERROR, e, new String[] { xslt.toString() });
			}
		}

		// Return the generated file
		return Collections.singletonList(outputFile);
	}

	@Override
	public String getCondition() {
		return this.condition;
	}
}
