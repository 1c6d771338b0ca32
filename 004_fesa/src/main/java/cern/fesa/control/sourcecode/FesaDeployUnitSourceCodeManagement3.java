package cern.fesa.control.sourcecode;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.GeneratorConfigurator;
import cern.fesa.control.generation.Generator;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Manage the FESA deploy unit source code generation.
 * Third version of the FesaDeployUnitSourceCodeManagement class.
 *
 */
public class FesaDeployUnitSourceCodeManagement3 implements IFesaDeployUnitSourceCodeManagement {

	/**
	 * logger.
	 */
	public static Logger LOGGER = Logger.getLogger(FesaDeployUnitSourceCodeManagement3.class);

	/**
	 * Global parameters used in the source code generation.
	 */
	private final Map<String, String> codeParams = new HashMap<String, String>();

	/**
	 * Output file parameters used in the source code generation.
	 */
	private final Map<String, String> outputFileParams = new HashMap<String, String>();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void generateDeployUnitCode(final FesaDeployUnit deployUnit, final File srcDirectory) throws FesaException {
		// Both arguments are required; a null is rejected with an unchecked exception before any
		// parameter or folder is touched.
		if ((deployUnit == null) || (srcDirectory == null)) {
			throw new IllegalArgumentException();
		}

		// Checked failures from the configuration, the generators and XML parsing are wrapped into
		// one FesaException. IllegalArgumentException thrown by the helpers passes through
		// unwrapped.
		try {
			// The parameter maps are instance fields that are never cleared, so keys from an
			// earlier call, such as "extension" or "fec-name", remain until they are overwritten.
			final String fesaVersion = deployUnit.getFesaVersion();

			// Retrieve source code generation parameters.
			codeParams.put(FesaConstants.FESA_VERSION_PARAMETER, fesaVersion);
			final FesaConfigurator config = FesaConfigurator.getInstance();
			final GeneratorConfigurator generatorConfigurator = GeneratorConfigurator.getInstance();
			codeParams.put(FesaConstants.CPU_PARAMETER, config.getLabConfigurator().getCpu());
			codeParams.put("IS_LOCAL_FRAMEWORK", Boolean.toString(config.isLocalCompile()));
			codeParams.put("LOCAL_RESOURCES", config.getLocalResources());

			// Retrieve output file generation parameters.
			outputFileParams.put("deploy-unit-version", deployUnit.getDeployUnitVersion());
			outputFileParams.put("name", deployUnit.getDeployUnitName());

			config.configure(fesaVersion);

			// Retrieve the directory of the deploy unit.
			final File deployUnitRootFolder = new File(srcDirectory + File.separator
					+ FesaConstants.FESA_GETPARENT_DIRECTORY);

			// Retrieve the generation directory.
			final File generatedFolder = new File(srcDirectory + File.separator + FesaConstants.FESA_GETPARENT_DIRECTORY
					+ File.separator + FesaConstants.FESA_GENERATED_DIRECTORY);
			// mkdir creates only the last path level and its result is ignored. The folders below
			// are therefore created parent first: generated, then cpp and xml, then the unit
			// folder, code and deploy mode.
			if (!generatedFolder.exists()) {
				generatedFolder.mkdir();
			}

			// Retrieve the SRC folder. If it doesn't exists, create it
			File deployUnitFolder = new File(srcDirectory + File.separator + deployUnit.getDeployUnitName());
			if (!deployUnitFolder.exists()) {
				deployUnitFolder.mkdir();

			}

			// Retrieve the TEST folder. If it doesn't exists, create it
			final File testFolder = new File(srcDirectory + File.separator + FesaConstants.FESA_TEST_DIRECTORY);
			if (!testFolder.exists()) {
				testFolder.mkdir();
			}

			// Retrieve the RT folder. If it doesn't exists, create it
			final File rtFolder = new File(deployUnitFolder + File.separator + FesaConstants.FESA_RT_DIRECTORY);
			if (!rtFolder.exists()) {
				rtFolder.mkdir();

			}

			// Retrieve the SERVER folder. If it doesn't exists, create it
			final File serverFolder = new File(deployUnitFolder + File.separator + FesaConstants.FESA_SERVER_DIRECTORY);
			if (!serverFolder.exists()) {
				serverFolder.mkdir();
			}

			// Retrieve the CPP folder. If it doesn't exists, create it
			final File cppFolder = new File(generatedFolder + File.separator + FesaConstants.FESA_CPP_DIRECTORY);
			if (!cppFolder.exists()) {
				cppFolder.mkdir();
			}

			// Retrieve the XML folder. If it doesn't exists, create it
			final File xmlFolder = new File(generatedFolder + File.separator + FesaConstants.FESA_XML_DIRECTORY);
			if (!xmlFolder.exists()) {
				xmlFolder.mkdir();
			}

			// Retrieve the generated deploy unit folder. If it doesn't exists, create it
			deployUnitFolder = new File(cppFolder + File.separator + deployUnit.getDeployUnitName());
			if (!deployUnitFolder.exists()) {
				deployUnitFolder.mkdir();
			}

			// Retrieve the CODE folder. If it doesn't exists, create it
			final File generatedCodeFolder = new File(deployUnitFolder + File.separator
					+ FesaConstants.FESA_CODE_DIRECTORY);
			if (!generatedCodeFolder.exists()) {
				generatedCodeFolder.mkdir();
			}

			// Retrieve the DEPLOY MODE folder and clean it. If it doesn't exists, create it.
			final File deployModeFolder = new File(generatedCodeFolder + File.separator
					+ FesaConstants.FESA_DEPLOY_MODE_DIRECTORY);

			// The deploy mode folder is emptied on every run, so files from executables that are
			// no longer listed do not linger. Only direct entries are deleted, and failed deletes
			// are ignored.
			if (deployModeFolder.exists()) {
				final File[] files = deployModeFolder.listFiles();
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			} else {
				deployModeFolder.mkdir();
			}

			// Unit-wide code is generated first, then the common CODE content, and only then the
			// per-executable templates, which may write into the same CODE folder.
			List<Generator> generators = generatorConfigurator.getGenerators(
					FesaXPathConstants.FESA_TEMPLATE_DEPLOY_UNIT_CODE, fesaVersion);

			executeGeneration(generators, deployUnit, deployUnitRootFolder);

			// Generation of the CODE folder.
			generators = generatorConfigurator.getGenerators(FesaXPathConstants.FESA_TEMPLATE_DEPLOY_UNIT_GEN,
					fesaVersion);

			executeGeneration(generators, deployUnit, generatedCodeFolder);

			final Map<String, String> executables = deployUnit.getExecutables();
			// The key selects the template set and the value becomes the "extension" output
			// parameter for that pass. Keys other than RT, SERVER and MIXED generate nothing. The
			// order follows the map's iteration order.
			for (final String ex : executables.keySet()) {
				outputFileParams.put("extension", executables.get(ex));
				// Retrieve generators for the RT.
				if (ex.equals(FesaXPathConstants.FESA_EXECUTABLE_RT)) {
					// Generation of the RT folder.
					generators = generatorConfigurator.getGenerators(FesaXPathConstants.FESA_TEMPLATE_DEPLOY_UNIT_RT,
							fesaVersion);

					executeGeneration(generators, deployUnit, rtFolder);

					// Generation of the RT code in the CODE folder.
					generators = generatorConfigurator.getGenerators(FesaXPathConstants.FESA_TEMPLATE_DEPLOY_UNIT_RT_GEN,
							fesaVersion);

					executeGeneration(generators, deployUnit, generatedCodeFolder);

					// Generation of the DEPLOY MODE folder.
					generators = generatorConfigurator.getGenerators(
							FesaXPathConstants.FESA_TEMPLATE_DEPLOY_UNIT_RT_DEPLOY_MODE, fesaVersion);

					executeGeneration(generators, deployUnit, deployModeFolder);

					// Retrieve generators for the SERVER.
				} else if (ex.equals(FesaXPathConstants.FESA_EXECUTABLE_SERVER)) {
					// Generation of the SERVER folder.
					generators = generatorConfigurator.getGenerators(
							FesaXPathConstants.FESA_TEMPLATE_DEPLOY_UNIT_SERVER, fesaVersion);

					executeGeneration(generators, deployUnit, serverFolder);

					// Generation of the SERVER code in the CODE folder.
					generators = generatorConfigurator.getGenerators(
							FesaXPathConstants.FESA_TEMPLATE_DEPLOY_UNIT_SERVER_GEN, fesaVersion);

					executeGeneration(generators, deployUnit, generatedCodeFolder);

					// Generation of the DEPLOY MODE folder.
					generators = generatorConfigurator.getGenerators(
							FesaXPathConstants.FESA_TEMPLATE_DEPLOY_UNIT_SERVER_DEPLOY_MODE, fesaVersion);

					executeGeneration(generators, deployUnit, deployModeFolder);

					// Retrieve generators for the MIXED.
				} else if (ex.equals(FesaXPathConstants.FESA_EXECUTABLE_MIXED)) {
					// Generation of the MIXED code in the SERVER folder.
					generators = generatorConfigurator.getGenerators(
							FesaXPathConstants.FESA_TEMPLATE_DEPLOY_UNIT_MIXED_S, fesaVersion);

					executeGeneration(generators, deployUnit, serverFolder);

					// Generation of the MIXED code in the RT folder.
					generators = generatorConfigurator.getGenerators(
							FesaXPathConstants.FESA_TEMPLATE_DEPLOY_UNIT_MIXED_R, fesaVersion);

					executeGeneration(generators, deployUnit, rtFolder);

					generators = generatorConfigurator.getGenerators(
							FesaXPathConstants.FESA_TEMPLATE_DEPLOY_UNIT_MIXED_GEN, fesaVersion);

					executeGeneration(generators, deployUnit, generatedCodeFolder);

					// Generation of the DEPLOY MODE folder.
					generators = generatorConfigurator.getGenerators(
							FesaXPathConstants.FESA_TEMPLATE_DEPLOY_UNIT_MIXED_DEPLOY_MODE, fesaVersion);

					executeGeneration(generators, deployUnit, deployModeFolder);
				}
			}

			// Generation of the XML folder.
			if (testFolder.exists()) {
				final File[] listFecs = FesaUtils.getFECDirectories(testFolder);

				generators = generatorConfigurator.getGenerators(FesaXPathConstants.FESA_TEMPLATE_DEPLOY_FEC,
						fesaVersion);

				for (final File f : listFecs) {

					// The timing file is named after its directory, for example directory "abc"
					// gives "abc/abcTiming.xml".
					final File fectTimingFile = new File(f.getAbsolutePath() + File.separator + f.getName()
							+ "Timing.xml");

					final Document doc = XmlUtils.extractDOM(fectTimingFile);

					// Set before each generation so that every FEC produces separately named
					// output.
					outputFileParams.put("fec-name", f.getName());

					// This overload rejects a null or empty version, which the generators above
					// never check.
					executeGeneration(generators, doc, fesaVersion, xmlFolder);
				}
			}
		} catch (final FesaException | SAXException | IOException e) {
			throw new FesaException(FesaException.GENERATE_DEPLOY_UNIT_CODE_FAILED, e);
		}
	}

	/**
	 * Execute the generation of the source code for the XML document.
	 *
	 * @param generators
	 *            a list of generator to generate the source code
	 * @param xmlDoc
	 *            Document that contains the FESA instantiations and the target of the generation
	 * @param fesaVersion
	 *            FESA version
	 * @param directory
	 *            directory where the source code is generated
	 * @throws FesaException
	 *             exception if failed to generated the source code
	 */
	private void executeGeneration(final List<Generator> generators, final Document xmlDoc, final String fesaVersion,
			final File directory) throws FesaException {
		// The version is also checked for emptiness, since it is passed to each generator with the
		// document.
		if ((xmlDoc == null) || (generators == null) || (directory == null) || (fesaVersion == null)
				|| fesaVersion.isEmpty()) {
			throw new IllegalArgumentException();
		}
		// An empty list does nothing. The first generator that throws stops the rest, and files
		// already written stay.
		for (final Generator g : generators) {
			g.generate(xmlDoc, fesaVersion, directory, outputFileParams, codeParams);
		}
	}

	/**
	 * Execute the generation of the source code for the object.
	 *
	 * @param generators
	 *            a list of generator to generate the source code
	 * @param deployUnit
	 *            Object that contains the FESA instantiations and the target of the generation
	 * @param directory
	 *            directory where the source code is generated
	 * @throws FesaException
	 *             exception if failed to generated the source code
	 */
	private void executeGeneration(final List<Generator> generators, final FesaDeployUnit deployUnit, final File directory)
			throws FesaException {
		// Unlike the document overload, no version is checked here; it reaches the generators only
		// through codeParams.
		if ((deployUnit == null) || (generators == null) || (directory == null)) {
			throw new IllegalArgumentException();
		}
		for (final Generator g : generators) {
			g.generate(deployUnit, directory, outputFileParams, codeParams);
		}
	}
}
