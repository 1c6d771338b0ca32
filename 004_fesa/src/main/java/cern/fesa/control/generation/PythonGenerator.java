package cern.fesa.control.generation;

import cern.fesa.model.entity.FesaModel;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.string.StringUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * This class is responsible to generate code by running a Python script.
 */
public class PythonGenerator implements Generator {
	/** the logger */
	private static final Logger LOGGER = Logger.getLogger(PythonGenerator.class);

	private final String generator;

	private final String outputFileName;

	private final String[] controllers;

	private final String condition;

	private final boolean overwrite;

	private final String[] parameterNames;

	/**
	 * Creates a new generator with the given parameters.
	 *
	 * @param generator
	 * 		the generator (python file) name without the version.
	 * @param outputFileName
	 * 		the output file name pattern, formatted as required by java.util.regex.Pattern.
	 * @param controllers
	 * 		the specified controllers.
	 * @param condition
	 * 		the code generation condition.
	 * @param overwrite
	 * 		flag to signal if the output files should be overwritten.
	 * @param parameterNames
	 * 		an array containing the name of the parameters that should be taken into account.
	 */
	public PythonGenerator(String generator, String outputFileName, String[] controllers, String condition, boolean overwrite, String[] parameterNames) {
		this.generator = generator;
		this.outputFileName = outputFileName;
		this.controllers = controllers;
		this.condition = condition;
		this.overwrite = overwrite;
		this.parameterNames = parameterNames;
	}

	/** {@inheritDoc} */
	@Override
	public List<File> generate(FesaModel fesaModel, File outDir, Map<String, String> outputFileParameters, Map<String, String> codeParameters) throws FesaException {
		return this.generate(fesaModel.getXmlContent(), fesaModel.getFesaVersion(), outDir, outputFileParameters, codeParameters);
	}

	@Override
	public List<File> generate(final Document xmlDocument, String fesaVersion, File outDir, Map<String, String> outputFileParameters, Map<String, String> codeParameters) throws FesaException {
		final String outFileRegEx = StringUtils.replaceParameters(this.outputFileName, outputFileParameters);

		File tmpFile = null;
		try {
			// Select resource
			URL pythonScriptyURL = ((ResourceLocator) ServiceLocator.getService(ResourceLocator.class)).getCodegenResourceURL(this.generator, ResourceLocator.ResourceType.PYTHON_RESOURCE, fesaVersion);

			LOGGER.debug("Generating " + outDir + outFileRegEx + " with the python script: " + pythonScriptyURL);

			// Prepare command
			tmpFile = new File(outDir, "xml.tmp");
			XmlUtils.writeXMLDocument(xmlDocument, tmpFile);

			File pythonScript = new File(pythonScriptyURL.toURI());
			StringBuilder cmd = new StringBuilder("python " + pythonScript.getAbsolutePath());
			if (this.overwrite) {
				cmd.append(" --overwrite");
			}
			cmd.append(" " + tmpFile.getAbsolutePath());
			cmd.append(" " + outDir.getAbsolutePath());
			for (String controller : this.controllers) {
				cmd.append(" " + controller);
			}

			// Pass the parameters
			for (String parameterName : this.parameterNames) {
				cmd.append(" -p " + parameterName + "=" + codeParameters.get(parameterName));
			}

			// Launch Python generator
			FesaUtils.launchProcess(cmd.toString(), pythonScript.getParentFile());
		} catch (URISyntaxException | IOException | InterruptedException | TransformerFactoryConfigurationError | TransformerException e) {
			throw new FesaException("", e, new String[0]);
		} finally {
			if ((tmpFile != null) && tmpFile.exists()) {
				tmpFile.delete();
			}
		}

		File[] files = outDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().matches(outFileRegEx);
			}
		});

		return Arrays.asList(files);
	}

	@Override
	public String getCondition() {
		return this.condition;
	}
}
