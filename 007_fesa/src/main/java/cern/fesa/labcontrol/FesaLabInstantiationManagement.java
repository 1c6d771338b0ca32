/*
 * Creates the lab-side files for a new FESA deployment instance: a per-FEC directory, the instance
 * XML, and the schemas the XML is built from. The class is a lazily created single instance that
 * extends the base instantiation management. It holds one XSLT generator for initial FEC directory
 * content. createNewInstance first calls updateInstantiationDeployUnitSchema to regenerate the
 * deploy-unit schema, then builds a skeleton XML from the FEC schema, fills in default names,
 * writes the file and copies a timing-simulation config beside it. The schema methods run the
 * version-specific generators from GeneratorConfigurator and wrap the first file produced in a
 * FesaXSDSchema.
 */
package cern.fesa.labcontrol;

import cern.fesa.control.FesaInstantiationManagement;
import cern.fesa.control.GeneratorConfigurator;
import cern.fesa.control.generation.Generator;
import cern.fesa.control.generation.XslGenerator;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.entity.FesaInstantiationClass;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.validation.FesaXSDSchema;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.string.StringUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.ui.internal.wizards.NewXMLGenerator;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Provides specific operations for the creation of a new Fesa instance.
 * 
 */
public class FesaLabInstantiationManagement extends FesaInstantiationManagement {
	/**
	 * Shared by all instances; each error branch logs here before returning null or throwing.
	 */
	private static final Logger LOGGER = Logger.getLogger(FesaLabInstantiationManagement.class);
	
	//Singleton design pattern
	private static FesaLabInstantiationManagement instance;

	// Template generating the initial content of a fec directory.
	protected Generator fecTemplate;

	/**
	 * Private so that instances come only through getInstance; the template parameters are the FEC
	 * name and FEC file parameter keys later filled by createFecStructure.
	 */
	private FesaLabInstantiationManagement() throws FesaException {
		super();
		// Create template from the Fec XSLT file.
		String[] parameters = { FesaConstants.FESA_FEC_PARAMETER,FesaConstants.FESA_FEC_FILE_PARAMETER };
		// The output name's fecName placeholder is resolved from the replacements map, so FEC
		// "fec1" yields "fec1Timing.xml".
		fecTemplate = new XslGenerator("lab/deployment/FESA_FecTemplate.xslt",
				                   "${fecName}Timing.xml",
								   true, parameters);
	}
	
	/**
	 * Creates an instance of FesaLabInstantiationManagement
	 * 
	 * @throws FesaException
	 */
	public static FesaLabInstantiationManagement getInstance()
			throws FesaException {
		// The instance is created on first call and reused afterwards; a constructor FesaException
		// leaves it null, so the next call tries again.
		if (instance == null) {
			instance = new FesaLabInstantiationManagement();
		}
		return instance;
	}	
	

	/**
	 * Returns null rather than throwing when an argument is missing or fecName is empty; any later
	 * failure becomes a FesaException with CREATE_NEW_INSTANTIATION_FAILED carrying the cause's
	 * message.
	 */
	public FesaInstantiationClass createNewInstance(FesaDeployUnit fesaDU,
			File xmlFileName, File instantiationSchemaFEC,
			String fecName) throws FesaException {

		LOGGER.trace("FesaLabInstantiationManagement.createNewInstance() for: " + (fesaDU != null ? fesaDU.getDeployUnitName() : null) + " on " + fecName);

		// fesaDU is also checked here because the trace line above already had to guard it against
		// null.
		if ((fesaDU == null) || (xmlFileName == null)
				|| (instantiationSchemaFEC == null) || (fecName == null)
				|| (fecName.isEmpty())) {
			LOGGER.error("Parameters not given.");
			return null;
		}

		/* update deploy unit instantiation schema */
		updateInstantiationDeployUnitSchema(fesaDU, xmlFileName.getParentFile().getParentFile().getParentFile().getParentFile());
		
		/* create instance scheme xml file based on xsd schema */
		
		String schemaFileName = "file://"+instantiationSchemaFEC.getAbsolutePath();
		LOGGER.trace("FesaLabInstantiationManagement.createNewInstance() schemaFileName = " + schemaFileName);
		
		// The generated skeleton's root element is the instantiation element, and the written file
		// is UTF-8 to match the charset handed to the generator.
		String rootName = FesaXPathConstants.INSTANTIATION_ELEMENT;
		String charsetName = "UTF-8";
		
		try {
			/*
			 * Create new XMLGenerator instance to generate an xml template from
			 * the schema.
			 */
			String[] errorInfo = new String[2];	
			// Loads the schema into a content model; NewXMLGenerator then walks it to emit a
			// skeleton document.
			CMDocument cmDocument = NewXMLGenerator.createCMDocument(
					schemaFileName, errorInfo);
			NewXMLGenerator generator = new NewXMLGenerator(schemaFileName,
					cmDocument);

			// Set Optional attributes.
			generator.setBuildPolicy(9);
			// Optional elements are generated only down to this depth, keeping the skeleton
			// bounded for deeply nested schemas.
			final int optionalDepth = 2;
			generator.setOptionalElementDepthLimit(optionalDepth);
			generator.createNamespaceInfoList();

			// Set Root Element.
			generator.setRootElementName(rootName);
			/* Create new XML template */
			ByteArrayOutputStream out = generator.createXMLDocument(
					xmlFileName.getAbsolutePath(), charsetName);
			
			// The skeleton must be on disk before the DOM step below, which parses it back from
			// xmlFileName rather than from the byte buffer.
			try (Writer fout = new OutputStreamWriter(new FileOutputStream(xmlFileName), charsetName)) {
				fout.write(out.toString(charsetName));
				fout.flush();
			}
			
			LOGGER.trace("FesaLabInstantiationManagement.createNewInstance() scheme written to " + xmlFileName);

		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			throw new FesaException(
					FesaException.CREATE_NEW_INSTANTIATION_FAILED,
					new String[] { e.getMessage() });
		}

		// create new instance based on XML scheme
		Document doc = null;
		
		/* extracts DOM */
		try {
			// Parsing or IO errors here are reported with the same failure code as generation
			// errors.
			doc = XmlUtils.extractDOM(xmlFileName);
		} catch (IOException | SAXException e) {
			LOGGER.error(e.getMessage());
			throw new FesaException(
					FesaException.CREATE_NEW_INSTANTIATION_FAILED,
					new String[] { e.getMessage() });
		}
		
		// Wraps the DOM so the defaults below can be set through entity methods before the
		// document is written back.
		FesaInstantiationClass newInstance = new FesaInstantiationClass();
		
		try {
			newInstance.setXmlContent(doc);

			/* set default class device names based on name and hashCode */
			List<FesaClass> fesaClasses = newInstance.getClasses();
			// Each class gets a device name derived from class, deploy unit and FEC names, so the
			// same triple always yields the same name; the hash is printed as unsigned hex, e.g. a
			// hashCode of -1 gives "GD_FFFFFFFF".
			for (int i = 0; i < fesaClasses.size(); i++) {
				String hashCodeName = new String(fesaClasses.get(i).getName() + fesaDU.getDeployUnitName() + fecName);
			    newInstance.setClassGlobalDeviceName(fesaClasses.get(i).getName(),
					    				        "GD_"+Integer.toHexString(hashCodeName.hashCode()).toUpperCase());
			}

			/* set default server name */
			newInstance.setServerName(fesaDU.getDeployUnitName() + "." + fecName);

			/* update instantiation XML File */
			XmlUtils.writeXMLDocument(newInstance.getXmlContent(), xmlFileName);
			// The edits made on the entity go back into the same file, overwriting the skeleton
			// written earlier.
			LOGGER.trace("FesaLabInstantiationManagement.createNewInstance() newInstance = " + newInstance.getName());
			
			/* copy timing simulation file */
			ResourceLocator locator = (ResourceLocator) ServiceLocator.getService(ResourceLocator.class);
			String[] xmlResources = locator.getSplitedBaseResourcesLocations();
	
			LOGGER.trace("FesaLabInstantiationManagement.createNewInstance() create timing simulation config file");
            HashMap<String,String> parameters = new HashMap<String,String>();
            parameters.put(FesaConstants.FESA_RELEASE_PARAMETER, fesaDU.getFesaVersion());
			// Only the first base resource location is used; the release parameter in the template
			// path is replaced by the deploy unit's FESA version.
			String ressource = xmlResources[0];
			ressource += File.separator + FesaLabConstants.FESA_SIMTIMING;
			String tsTemplatePath = StringUtils.replaceParameters(ressource, parameters);
			// The config is placed in the same directory as the instance XML under a fixed name.
			String tsConfigPath = xmlFileName.getParent() + File.separator + "TimingSimulationConfig.xml";

			LOGGER.trace("FesaLabInstantiationManagement.createNewInstance() copy " + tsTemplatePath + " " + tsConfigPath);
			FesaLabUtils.copyFile(tsTemplatePath, tsConfigPath);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			throw new FesaException(
					FesaException.CREATE_NEW_INSTANTIATION_FAILED,
					new String[] { e.getMessage() });
		}
		return newInstance;
	}	
	
	/**
	 * Empty replacement and parameter maps are passed, so the generators see only the class
	 * itself; output goes to the generated xml subfolder of classDirectory.
	 */
	@Override
	public FesaXSDSchema updateInstantiationClassSchema(FesaClass fesaClass, File classDirectory) throws FesaException {
		
		if ((fesaClass == null) || (classDirectory == null)) {
			LOGGER.error("Parameters not given.");
			return null;
		}

		List<File> schemaFile = null;

		// Leverages generation feature to produce schema files
		Map<String, String> replacements = new HashMap<String, String>();
		Map<String, String> paramValues = new HashMap<String, String>();

		GeneratorConfigurator generatorConfigurator = GeneratorConfigurator.getInstance();
		String fesaVersion = fesaClass.getFesaVersion();
		File xmlFolder = new File(classDirectory.getAbsolutePath() + File.separator +
				                  FesaConstants.FESA_GENERATED_DIRECTORY + File.separator +
				                  FesaConstants.FESA_XML_DIRECTORY);

    	List<Generator> generators = generatorConfigurator.getGenerators(FesaXPathConstants.FESA_TEMPLATE_INSTANTIATION_CLASS_SCHEMA, fesaVersion);
    	
		try {
			// schemaFile keeps only the last generator's output, and the first file of that list
			// becomes the schema.
			for (Generator g : generators) {
				schemaFile = g.generate(fesaClass, xmlFolder, replacements, paramValues);
			}

			// No generators or no output files both end in CREATE_NEW_INSTANTIATION_FAILED with no
			// message arguments.
			if ((schemaFile != null) && (!schemaFile.isEmpty())) {
				FesaXSDSchema instantiationLawSchema= new FesaXSDSchema(schemaFile.get(0).toURI().toURL());
				return instantiationLawSchema;
			} else {
				throw new FesaException(
						FesaException.CREATE_NEW_INSTANTIATION_FAILED,
						new String[] {});
			}
		} catch (IOException e) {
			throw new FesaException(
					FesaException.CREATE_NEW_INSTANTIATION_FAILED, e,
					new String[] {});
		} 
	}
	
	/**
	 * Same flow as the class schema, but the generators also receive the resources path and FESA
	 * version as parameters.
	 */
	@Override
	public FesaXSDSchema updateInstantiationDeployUnitSchema(FesaDeployUnit fesaDU, File deployDirectory) throws FesaException {
		
		if ((fesaDU == null) || (deployDirectory == null)) {
			LOGGER.error("Parameters not given.");
			return null;
		}

		List<File> schemaFile = null;

		// Leverages generation feature to produce schema files
		Map<String, String> replacements = new HashMap<String, String>();
		Map<String, String> paramValues = new HashMap<String, String>();

		GeneratorConfigurator generatorConfigurator = GeneratorConfigurator.getInstance();
		String fesaVersion = fesaDU.getFesaVersion();
		// Parameters
		ResourceLocator locator = ((ResourceLocator) ServiceLocator.getService(ResourceLocator.class));
		String[] xmlResources = locator.getSplitedBaseResourcesLocations();
		
		String fesaResourcesPath = "";
		// Locations that parse as URLs are skipped; the first one that does not parse is taken as
		// a file path, converted to a file URL and kept, ending the loop. If every location is a
		// URL, the path keeps its initial value.
		for (String r : xmlResources) {
			URL directory = null;
			try {
				directory = new URL(r);
			} catch (Exception e) {
				// Not a URL: use the first location given as a plain path
				try {
					directory = new File(r).toURI().toURL();
					fesaResourcesPath = directory.toString();
					break;
				} catch (MalformedURLException e1) {
				}
			}
		}
		
		paramValues.put(FesaConstants.FESA_RESOURCES, fesaResourcesPath);
		paramValues.put(FesaConstants.FESA_VERSION_PARAMETER, fesaDU.getFesaVersion());
		
		File xmlFolder = new File(deployDirectory.getAbsolutePath() + File.separator +
				                  FesaConstants.FESA_GENERATED_DIRECTORY + File.separator +
				                  FesaConstants.FESA_XML_DIRECTORY);

    	// Generators are looked up per FESA version, so a deploy unit's version selects its schema
    	// templates.
    	List<Generator> generators = generatorConfigurator.getGenerators(FesaXPathConstants.FESA_TEMPLATE_INSTANTIATION_DEPLOY_SCHEMA,
    			                                                         fesaVersion);
		try {
			for (Generator g : generators) {
				schemaFile = g.generate(fesaDU, xmlFolder, replacements, paramValues);
			}

			if ((schemaFile != null) && (!schemaFile.isEmpty())) {
				FesaXSDSchema instantiationLawSchema= new FesaXSDSchema(schemaFile.get(0).toURI().toURL());
				return instantiationLawSchema;
			} else {
				throw new FesaException(
						FesaException.CREATE_NEW_INSTANTIATION_FAILED,
						new String[] {});
			}
		} catch (IOException e) {
			LOGGER.error(e.getMessage());
			throw new FesaException(
					FesaException.CREATE_NEW_INSTANTIATION_FAILED, e,
					new String[] {});
		} 
	}

	/**
	 * Returns null when the test directory or deploy unit is missing; otherwise creates
	 * testDirectory/fecName and fills it from the FEC template.
	 */
	@Override
	public File createFecStructure(String fecName, File testDirectory, FesaDeployUnit fesaDeployunit) throws FesaException {
		
		if ((testDirectory == null) || (fesaDeployunit == null)) {
			LOGGER.error("Parameters not given.");
			return null;
		}
		
		String fecDirectoryName = testDirectory.getAbsolutePath() + File.separator + fecName;
		File fec = new File(fecDirectoryName);

		// Create the directory structure for the fec.
		if (fec.mkdir()) {
			// Passing false for owner-only makes the directory writable for all users, not just
			// the owner.
			fec.setWritable(true, false);

			Map<String, String> replacements = new HashMap<String, String>();
			Map<String, String> values = new HashMap<String, String>();
			// The replacement key matches the placeholder in the template's output file name, and
			// the value map supplies the XSLT FEC parameter.
			replacements.put("fecName", fecName);
			values.put(FesaConstants.FESA_FEC_PARAMETER, fecName);

			// Generate initial fec content
			fecTemplate.generate(fesaDeployunit, fec,replacements, values);		
		} else {
			throw new FesaException(FesaException.CREATE_NEW_FEC_FAILED,
					new String[] { "Directory " + fec.getName()
					+ " could not be created."
				});
		}
		
		return fec;
	}

}
