/*
 * Loads the lab-specific FESA tool configuration into the fields inherited from
 * FesaLabConfigurator and exposes it through a lazily created shared instance. A caller gets the
 * instance with getInstance and then calls initialize. That reads fesaLab.properties from the
 * context class path, lets same-named JVM system properties override its keys, and fetches a
 * remote properties file that supplies only the administrator list. Comma-separated values are
 * split into arrays or added to lists, and single values are copied as they are. Loading ends by
 * publishing fixed schema and path settings as JVM-wide system properties, while configure only
 * forwards the FESA version to the generator configuration.
 */
package cern.fesa.labcontrol;

import cern.fesa.control.FesaLabConfigurator;
import cern.fesa.control.GeneratorConfigurator;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.exception.FesaException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class FesaLabConfiguratorImpl extends FesaLabConfigurator {

	/**
	 * Shared by all instances; each loaded value is logged at debug level, while load failures are
	 * logged at error level before being rethrown as FesaException.
	 */
	private static Logger LOGGER = Logger.getLogger(FesaLabConfiguratorImpl.class);

	/**
	 * Holds the single instance handed out by getInstance and stays null until the first call.
	 */
	private static FesaLabConfiguratorImpl labInstance = null;

	/**
	 * Creates an unloaded configurator whose fields are filled only by initialize; code outside
	 * subclasses goes through getInstance.
	 */
	protected FesaLabConfiguratorImpl() {
		super();
	}

	/**
	 * Reloads everything on each call; an unreadable local file or an unreachable remote file
	 * surfaces as FesaException with FESA_CONFIGURATION_ERROR.
	 */
	@Override
	public void initialize() throws FesaException {
		this.initializeLabProperties();
	}

	private void initializeLabProperties() throws FesaException {

		// The four lists are recreated on every call, so a repeated initialize replaces earlier
		// entries instead of adding to them.
		hiddenAttributes = new ArrayList<String>();
		notModifieElement = new ArrayList<String>();
		notRemoveElement = new ArrayList<String>();
		admins = new ArrayList<String>();
		
		// ==========================================================================
		// ========= Initialize properties in configuration file fesaLab.properties =
		// ==========================================================================

		Properties prop = new Properties();

		// getResourceAsStream returns null when fesaLab.properties is not on the class path. load
		// then throws NullPointerException, which the RuntimeException branch turns into the same
		// configuration error as an I/O failure.
		try (InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(FesaLabConstants.FESA_LAB_CONFIGURATION_FILE)) {
			prop.load(stream);
		} catch (IOException | RuntimeException e) {
			LOGGER.error(e.getMessage());
			throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR);
		}
		// A system property of the same name overrides a key of the file (README, "Settings").
		for (String key : prop.stringPropertyNames()) {
			// Only keys already in the file can be overridden: with DB_ENV=a in the file and
			// -DDB_ENV=b, the value becomes b. A system property with no matching key in the file
			// is ignored.
			prop.setProperty(key, System.getProperty(key, prop.getProperty(key)));
		}

		// Load remote configuration file from the address in system property fesa.lab.remote.configuration, by default the FESA_LAB_REMOTE_CONFIGURATION_FILE constant
		Properties remoteProp = new Properties();
		
		try {
			// A malformed address raises MalformedURLException, an IOException, and ends in the
			// same FesaException as a failed download; keys read from this file get no
			// system-property override.
			URL urlConfigFile = new URL(System.getProperty("fesa.lab.remote.configuration", FesaLabConstants.FESA_LAB_REMOTE_CONFIGURATION_FILE));
			try (InputStream streamrm = urlConfigFile.openStream()) {
				remoteProp.load(streamrm);
			}
		} catch (IOException | RuntimeException e) {
			LOGGER.error(e.getMessage());
			throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR);
		}
		
		
		// property ADMINS_LIST
		String asmins = remoteProp.getProperty("ADMINS_LIST");
		// Only ADMINS_LIST is read from the remote file; every other value below comes from the
		// local, possibly overridden, properties. A missing key gives null, and split then throws
		// NullPointerException, which is not wrapped into FesaException.
		String[] admini = asmins.split(",");
		LOGGER.debug("Loaded property " + FesaLabConstants.ADMINS_LIST);

		for (String i : admini) {
			admins.add(i);
			LOGGER.debug(i);
		}

		// property FESA_INCLUDES_FWK
		String fesasdk = prop.getProperty("FESA_INCLUDES_FWK");
		// String.split keeps inner empty entries but drops trailing ones, so "a,,b," yields three
		// elements: a, an empty string and b. The same applies to every comma list in this method.
		deliveryIncludesFWK = fesasdk.split(",");
		LOGGER.debug("Loaded property " + FesaLabConstants.FESA_INCLUDES_FWK);

		for (String i : deliveryIncludesFWK) {
			LOGGER.debug(i);
		}

		dbEnv = prop.getProperty("DB_ENV");
		LOGGER.debug("Loaded property " + FesaLabConstants.DB_ENV + " " + dbEnv);

		deliveryIncludesClass = prop.getProperty("FESA_INCLUDES_CLASS");
		LOGGER.debug("Loaded property " + FesaLabConstants.FESA_INCLUDES_CLASS + " " + deliveryIncludesClass);

		deliveryXMLClass = prop.getProperty("FESA_XML_CLASS");
		LOGGER.debug("Loaded property " + FesaLabConstants.FESA_XML_CLASS + " " + deliveryXMLClass);
		
		deliveryLibsClass = prop.getProperty("FESA_LIBS_CLASS");
		LOGGER.debug("Loaded property " + FesaLabConstants.FESA_LIBS_CLASS + " " + deliveryLibsClass);

		classDeliveryDirectory = prop.getProperty("FESA_CLASS_DELIVERY_PATH");
		LOGGER.debug("Loaded property " + FesaLabConstants.FESA_CLASS_DELIVERY_PATH + " " + classDeliveryDirectory);

		deployUnitDeliveryDirectory = prop.getProperty("FESA_DEPLOYUNIT_DELIVERY");
		LOGGER.debug("Loaded property " + FesaLabConstants.FESA_DEPLOYUNIT_DELIVERY + " " + deployUnitDeliveryDirectory);

		javaBeanBuild = prop.getProperty("FESA_BEAN_BUILD");
		LOGGER.debug("Loaded property " + FesaLabConstants.FESA_BEAN_BUILD + " " + javaBeanBuild);

		javaBeanRelease = prop.getProperty("FESA_BEAN_RELEASE");
		LOGGER.debug("Loaded property " + FesaLabConstants.FESA_BEAN_RELEASE + " " + javaBeanRelease);

		// This key name comes from FesaConstants rather than FesaLabConstants, so
		// fesaLab.properties must use the name that constant defines.
		deliveryClassPath = prop.getProperty(FesaConstants.FESA_CLASS_XML_DELIVERY_PATH);
		LOGGER.debug("Loaded property " + FesaConstants.FESA_CLASS_XML_DELIVERY_PATH + " " + deliveryClassPath);

		// property CPUs
		String cpusList = prop.getProperty("CPUs");
		cpus = cpusList.split(",");
		LOGGER.debug("Loaded property " + FesaLabConstants.CPUs);

		for (String i : cpus) {
			LOGGER.debug(i);
		}

		javawsPath = prop.getProperty("JAVAWS_PATH");
		LOGGER.debug("Loaded property " + FesaLabConstants.JAVAWS_PATH + " " + javawsPath);

		mappingFile = prop.getProperty("FESA2TO3_MAPPING_FILE");
		LOGGER.debug("Loaded property " + FesaLabConstants.FESA2TO3_MAPPING_FILE + " " + mappingFile);

		navigatorPath = prop.getProperty("FESA_NAVIGATOR");
		LOGGER.debug("Loaded property " + FesaLabConstants.FESA_NAVIGATOR + " " + navigatorPath);
		
		welcomePageURL = prop.getProperty("FESA_WELCOMEPAGE");
		LOGGER.debug("Loaded property " + FesaLabConstants.FESA_WELCOMEPAGE + " " + welcomePageURL);

		videoHostURL = prop.getProperty("FESAVIDEO_VIDEOHOST");
		LOGGER.debug("Loaded property " + FesaLabConstants.FESAVIDEO_VIDEOHOST + " " + videoHostURL);

		// Loads the fesaVideo bundle for the English locale from the class path; if it is absent,
		// getBundle throws MissingResourceException, which is not caught here.
		videos = ResourceBundle.getBundle(FesaLabConstants.FESAVIDEO_CONFIGURATION_FILE, Locale.ENGLISH);

		// the first configured CPU is the default one
		if (cpus != null && cpus.length > 0) {
			// The first listed CPU becomes the default: CPUs=A,B gives cpu A. An empty value still
			// yields one empty element, so cpu is then the empty string.
			cpu = cpus[0];
		}

		// property HIDDEN_ATTRIBUTES
		String[] temp = prop.getProperty("HIDDEN_ATTRIBUTES").split(",");
		LOGGER.debug("Loaded property HIDDEN_ATTRIBUTES");

		for (String i : temp) {
			hiddenAttributes.add(i);
			LOGGER.debug(i);
		}

		// property NOT_REMOVED
		temp = prop.getProperty("NOT_REMOVED").split(",");
		LOGGER.debug("Loaded property NOT_REMOVED");

		for (String i : temp) {
			notRemoveElement.add(i);
			LOGGER.debug(i);
		}

		// property NOT_MODIFIED
		temp = prop.getProperty("NOT_MODIFIED").split(",");
		LOGGER.debug("Loaded property NOT_MODIFIED");
		for (String i : temp) {
			notModifieElement.add(i);
			LOGGER.debug(i);
		}

		// property FESA_INHERITANCE_DIRECTORY (directory for generating inheritance
		// views).
		inheritanceViewsDirectory = prop.getProperty("FESA_INHERITANCE_DIRECTORY");
		LOGGER.debug("Loaded property FESA_INHERITANCE_DIRECTORY " + inheritanceViewsDirectory);

		// property FESA_SVN_REPO_TAGS_CLASS
		fesaSVNRepoTagsClass = prop.getProperty(FesaLabConstants.FESA_SVN_REPO_TAGS_CLASS);

		// property FESA_SVN_REPO_TAGS_DEPLOYUNIT
		fesaSVNRepoTagsDeployUnit = prop.getProperty(FesaLabConstants.FESA_SVN_REPO_TAGS_DEPLOYUNIT);

		// property FESA_SVN_REPO_CLASS
		fesaSVNrepoClass = prop.getProperty(FesaLabConstants.FESA_SVN_REPO_CLASS);
		// The value is passed through the setter after the direct assignment, and the log reads it
		// back through the getter, so it shows what the setter stored.
		this.setFesaSVNrepoClass(fesaSVNrepoClass);
		LOGGER.debug("Loaded property FESA_SVN_REPO_CLASS " + getSVNrepoClass());

		// property FESA_SVN_REPO_DEPLOYUNIT
		fesaSVNrepoDeployUnit = prop.getProperty(FesaLabConstants.FESA_SVN_REPO_DEPLOYUNIT);
		this.setFesaSVNrepoDeployUnit(fesaSVNrepoDeployUnit);
		LOGGER.debug("Loaded property FESA_SVN_REPO_DEPLOYUNIT " + this.getSVNrepoDeployUnit());

		// property SVN_ACCEPTED_EXTENSIONS
		temp = prop.getProperty(FesaLabConstants.SVN_ACCEPTED_EXTENSIONS).split(",");
		LOGGER.debug("Loaded property SVN_ACCEPTED_EXTENSIONS");

		for (String i : temp) {
			fesaSVNacceptedExtensions.add(i);
			LOGGER.debug(i);
		}

		// property NAV_ZIP_REPO
		fesaNavZipRepo = prop.getProperty(FesaLabConstants.NAV_ZIP_REPO);
		LOGGER.debug("Loaded property " + FesaLabConstants.NAV_ZIP_REPO + " " + fesaNavZipRepo);

		// property SVN_IGNORE_DIRECTORIES
		temp = prop.getProperty(FesaLabConstants.SVN_IGNORE_DIRECTORIES).split(",");
		LOGGER.debug("Loaded property SVN_IGNORE_DIRECTORIES");

		for (String i : temp) {
			fesaSVNignoreDirectories.add(i);
			LOGGER.debug(i);
		}
		
		// property FESA_TOOLS_PATH
		fesaToolsPath = prop.getProperty(FesaConstants.FESA_TOOLS_PATH);
		LOGGER.debug("Loaded property " + FesaConstants.FESA_TOOLS_PATH + ": " + fesaToolsPath);

		// property CDT_TOOLCHAIN
		cdtToolchain = prop.getProperty(FesaConstants.CDT_TOOLCHAIN);
		
		//set SystemProperties
		this.setSystemProperties();
	}

	/**
	 * Lazily creates the shared instance without loading it, so the first caller must still call
	 * initialize before the fields hold values; later calls return the same object.
	 */
	public static FesaLabConfiguratorImpl getInstance() {
		if (labInstance == null) {
			labInstance = new FesaLabConfiguratorImpl();
		}

		return labInstance;
	}

	@Override
	public void configure(String fesaVersion) throws FesaException {
		// Uses none of the loaded lab properties; it passes the version together with the JAPC
		// mapping resource path to the generator configurator.
		GeneratorConfigurator.getInstance().configure(fesaVersion, FesaLabConstants.FESA_JAPC_CODE_GENERATION);
	}
	
	/**
	 * Sets the system properties used by the FESA tooling
	 */
	public void setSystemProperties() {
		// system Property for Fesa
		System.setProperty("institute", FesaLabConstants.INSTITUTE);
		LOGGER.debug("Set property institute to " + FesaLabConstants.INSTITUTE);
		// These calls replace any value given on the command line for the same name, and the logs
		// below read each property back from System to show what the JVM now holds.
		System.setProperty("fesa.metamodel.schema", "design/design-gsi.xsd");
		LOGGER.debug("Set property fesa.metamodel.schema to " + System.getProperty("fesa.metamodel.schema"));
		System.setProperty("fesa.deploy.unit.schema", "deployment/deployment-gsi.xsd");
		LOGGER.debug("Set property fesa.deploy.unit.schema to " + System.getProperty("fesa.deploy.unit.schema"));
		System.setProperty("model.xml.location", "/fesa-model-gsi/xml/");
		LOGGER.debug("Set property model.xml.location to " + System.getProperty("model.xml.location"));
		
		// Oracle client network configuration directory
		System.setProperty("oracle.net.tns_admin", "/usr/lib/oracle/current/client64/network/admin");
		LOGGER.debug("Set property oracle.net.tns_admin to " + System.getProperty("oracle.net.tns_admin"));
	}
}
