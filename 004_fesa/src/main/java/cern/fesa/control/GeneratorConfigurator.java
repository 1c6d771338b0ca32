package cern.fesa.control;

import cern.fesa.control.generation.Generator;
import cern.fesa.control.generation.GeneratorFactory;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.xml.XmlUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The Class GeneratorConfigurator.
 */
public class GeneratorConfigurator {

	private static final Logger LOGGER = Logger.getLogger(GeneratorConfigurator.class);

	/**
	 * Created lazily on the first getInstance call, with no locking around the null check.
	 */
	private static GeneratorConfigurator instance;
	
	/**
	 * Keyed by makeKey(phase, version). Each list holds generators in the order they appear in the
	 * configuration file.
	 */
	private Map<String, List<Generator>> configuredGenerators;
	
	/**
	 * Instantiates a new generator configurator.
	 */
	private GeneratorConfigurator() {
		configuredGenerators = new HashMap<String, List<Generator>>(); 
	}

	/**
	 * Return the singleton instance of the GeneratorConfigurator.
	 * @return the singleton instance
	 */
	public static GeneratorConfigurator getInstance() {
		if (instance == null) {
			instance = new GeneratorConfigurator();
		}
		return instance;
	}
	
	/**
	 * Configure.
	 *
	 * @param fesaVersion the fesa version
	 * @param configFile the config file to use
	 * @throws FesaException the fesa exception
	 */
	public void configure(String fesaVersion, String configFile) throws FesaException {
		// Missing arguments are logged and the call returns without throwing, leaving the existing
		// map unchanged.
		if (fesaVersion == null || fesaVersion.isEmpty() || configFile == null || configFile.isEmpty()) {
			LOGGER.error("No fesa version / configuration file given.");
			return;
		}
		try {
			LOGGER.info(new StringBuilder("Loading generators for FESA version ")
					.append(fesaVersion).append(" from ").append(configFile).append(".").toString());
			
			ResourceLocator resourceLocator = (ResourceLocator) ServiceLocator.getService(ResourceLocator.class);
			URL url = resourceLocator.getCodegenCoreResourceURL(configFile, ResourceLocator.ResourceType.XML_RESOURCE, fesaVersion);
			Document codeConfigurationDocument = XmlUtils.extractDOM(url.openStream());
			// Each element child of the root is a phase named by its tag; text and comment nodes
			// are skipped at both levels.
			NodeList phaseNodes = codeConfigurationDocument.getDocumentElement().getChildNodes();
			for (int i=0; i<phaseNodes.getLength(); ++i) {
				Node phaseNode = phaseNodes.item(i);
				String phaseName = phaseNode.getNodeName();
				if (phaseNode instanceof Element) {
					NodeList generatorNodes = phaseNode.getChildNodes();
					List<Generator> generators = new ArrayList<Generator>(generatorNodes.getLength());
					for (int j=0; j<generatorNodes.getLength(); ++j) {
						Node generatorNode = generatorNodes.item(j);
						if (generatorNode instanceof Element) {
							generators.add(GeneratorFactory.createGenerator((Element) generatorNode));
						}
					}
					// Replaces any earlier list for the same phase and version. Phases absent from
					// this file keep their earlier entries.
					configuredGenerators.put(makeKey(phaseName, fesaVersion), generators);
				}
			}
		} 
		catch (NullPointerException e)
		{
			e.printStackTrace();
			throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR, e,new String[0]);
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR, e,new String[0]);
			
		} catch (SAXException e) {
			e.printStackTrace();
			throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR, e,new String[0]);
			
		}
	}
	
	/**
	 * Get the list of generators configured for a phase.
	 * @param phaseName is the phase
	 * @param fesaVersion the fesa version
	 * @return A list of generators
	 */
	public List<Generator> getGenerators(String phaseName,String fesaVersion) {
		
		// Returns null when this phase and version were never configured.
		return configuredGenerators.get(makeKey(phaseName, fesaVersion));
	}
	
	/**
	 * Make a key based on a given phase name and fesa version.
	 * @param phaseName is the present phase
	 * @param fesaVersion the fesa version
	 * @return The key
	 */
	private String makeKey(String phaseName, String fesaVersion) {
		
		// Example: phase "generation", version "1.0.0" gives "generation_1.0.0". A null phase or
		// version is written as "null".
		return new StringBuilder(String.valueOf(phaseName)).append("_").append(fesaVersion).toString();
	}
	
	
}
