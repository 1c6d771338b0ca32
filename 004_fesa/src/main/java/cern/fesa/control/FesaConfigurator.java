package cern.fesa.control;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.validation.FesaClassDocXSDSchema;
import cern.fesa.model.validation.FesaDeployClxXSDSchema;
import cern.fesa.model.validation.FesaDesignClxXSDSchema;
import cern.fesa.repository.IFesaRepositoryManagement;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.xdv.clx.builder.ClxBuilderException;
import org.xml.sax.SAXException;

/**
 * An object of this class is responsible for configuring the model framework. The configuration parameters are defined in the FESA configuration properties file.
 * 
 * 
 */
public class FesaConfigurator {

	/**
	 * Shared instance, created on the first getInstance call and kept for the life of the class.
	 * getInstance has no locking, so the first call is expected to come from a single thread.
	 */
	private static FesaConfigurator instance = null;

	/**
	 * The lab and repository configurators start as null. initialize() calls both before anything
	 * else, so they must be set through their setters before initialize() runs.
	 */
	private FesaLabConfigurator labConfigurator = null;
	private FesaRepositoryConfigurator repositoryConfigurator = null;

	private IFesaClassManagement classManagement;
	private IFesaDeployUnitManagement deployUnitManagement;
	private IFesaClassDocManagement classDocManagement;
	private IFesaInstantiationManagement instantiationManagement;
	private IFesaRepositoryManagement repositoryManagement;

	/**
	 * Filled by initFesaVersions from the version folders, not from the properties file.
	 */
	private String[] fesaVersions; /** The supported versions */
	private String[] makeTargets; /** The make targets */

	/**
	 * Versions whose schemas configure() has already loaded. A listed version is skipped unless
	 * reload is set.
	 */
	private List<String> configuredVersions; /** The configured versions*/

	private int validationStep; /** The XML validation step */
	private int errorHighlightingLevel; /** The XML editor error hightlighting level*/

	private static Logger LOGGER = Logger.getLogger(FesaConfigurator.class);

	/**
	 * Set by initialize() to java.io.tmpdir plus the user login. For example, "/tmp" and login
	 * "op" give "/tmp/op". Null until initialize() runs.
	 */
	private File tmpDirectory; /** The temporary directory used by FDT*/
	private String userLogin; /** The user name*/

	/** The FESA XML schemas per FESA version */
	private Hashtable<String, FesaDesignClxXSDSchema> designSchemas;
	/**
	 * Keyed by FESA version; configure() replaces the entry for the version it loads.
	 */
	private Hashtable<String, FesaDeployClxXSDSchema> deployUnitSchemas;
	/**
	 * A single schema, not one per version. Each configure() call overwrites it, so it holds the
	 * class doc schema of the most recently configured version.
	 */
	private FesaClassDocXSDSchema classDocSchemas;

	/** If true, FDT will reload any design metamodel even if it was previously loaded. */
	private boolean reload;

	private boolean localCompile = false;

	private boolean localFwk = false;
	private String localResources;

	protected String[] fesaTemplatePaths;
	protected String[] fesaDUTemplatePaths;
	protected String fesaTemplateImport210;

	private int xmlEditorTextColor_red;
	private int xmlEditorTextColor_green;
	private int xmlEditorTextColor_blue;

	private int xmlEditorTextColorDefault_red;
	private int xmlEditorTextColorDefault_green;
	private int xmlEditorTextColorDefault_blue;

	private int xmlEditorTextColorEditable_red;
	private int xmlEditorTextColorEditable_green;
	private int xmlEditorTextColorEditable_blue;

	/**
	 * Creates a new instance of <code>FesaConfigurator</code>.
	 */
	protected FesaConfigurator() {

		designSchemas = new Hashtable<String, FesaDesignClxXSDSchema>();
		deployUnitSchemas = new Hashtable<String, FesaDeployClxXSDSchema>();
		configuredVersions = new ArrayList<String>();

		// Defaults apply until the setters change them; nothing here reads the properties file.
		validationStep = FesaConstants.VALIDATE_ALWAYS;
		errorHighlightingLevel = FesaConstants.ERROR_HIGHLIGHT_ALL;

		reload = false;

	}

	/**
	 * Gets the current instance of the FESA configurator. If the instance is null a new instance is created.
	 * @return The current FESA configurator.
	 */
	public static FesaConfigurator getInstance() {

		if (instance == null) {
			instance = new FesaConfigurator();
		}

		return instance;
	}

	/**
	 * Initializes the FESA configurator and loads the properties.
	 * @throws FesaException When the initialization fails.
	 */
	public final void initialize() throws FesaException {

		// These run before the properties are read, so a failure in either stops initialization
		// before any property is loaded.
		labConfigurator.initialize();
		repositoryConfigurator.initialize();

		Properties prop = new Properties();

		try {
			ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
			// A missing configuration file yields a null stream, which Properties.load rejects
			// with a runtime exception. The catch below turns that, like an IOException, into
			// FESA_CONFIGURATION_ERROR.
			try(InputStream stream = contextClassLoader.getResourceAsStream(FesaConstants.FESA_CONFIGURATION_FILE);){
				prop.load(stream);
			}
		}
		catch (IOException | RuntimeException e) {
			throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR, e);
		}

		LOGGER.debug("Loading FESA properties ...");

		// Versions come from the version folders on disk. With none found, initialization stops
		// here, before any targets or templates are read.
		this.initFesaVersions();

		// The value is a comma-separated list and spaces are kept. "a,b" gives ["a","b"], "a, b"
		// gives ["a"," b"], and "a,b," gives ["a","b"] because split drops trailing empty strings.
		this.makeTargets = prop.getProperty(FesaConstants.MAKE_TARGETS).split(",");

		if (this.makeTargets == null || this.makeTargets.length == 0) {
			LOGGER.error("There aren't any make targets to configure");
			throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR);
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Loaded property " + FesaConstants.MAKE_TARGETS);
			for (String s : makeTargets) {
				LOGGER.debug("Target " + s);
			}
		}

		// Same comma-separated format as the make targets.
		this.fesaTemplatePaths = prop.getProperty(FesaConstants.FESA_CLASS_TEMPLATE_PATHS).split(",");

		if (this.fesaTemplatePaths == null || this.fesaTemplatePaths.length == 0) {
			LOGGER.error("There aren't any class templates found");
			throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR);
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Loaded property " + FesaConstants.FESA_CLASS_TEMPLATE_PATHS);
			for (String s : fesaTemplatePaths) {
				LOGGER.debug("Class template path " + s);
			}
		}

		this.fesaDUTemplatePaths = prop.getProperty(FesaConstants.FESA_DEPLOYUNIT_TEMPLATE_PATHS).split(",");

		if (this.fesaDUTemplatePaths == null || this.fesaDUTemplatePaths.length == 0) {
			LOGGER.error("There aren't any deploy unit templates found");
			throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR);
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Loaded property " + FesaConstants.FESA_DEPLOYUNIT_TEMPLATE_PATHS);
			for (String s : fesaDUTemplatePaths) {
				LOGGER.debug("Deployunit template path " + s);
			}
		}

		// This value comes from a constant, not from the properties file, even though it is logged
		// like a loaded property.
		this.fesaTemplateImport210 = FesaXPathConstants.FESA_IMPORT_CODE;
		LOGGER.debug("Loaded property " + FesaXPathConstants.FESA_IMPORT_CODE + " " + this.fesaTemplateImport210);

		// Also names the per-user temporary directory created below.
		this.userLogin = System.getProperty("user.name");

		LOGGER.debug("Creating temporary directory");
		String path = System.getProperty("java.io.tmpdir") + File.separator + this.userLogin;
		this.tmpDirectory = new File(path);
		// An existing directory is reused. mkdir creates only the last path element, so the
		// temporary directory itself has to exist already.
		if (!this.tmpDirectory.exists()) {
			this.tmpDirectory.mkdir();
		}

	}

	/**
	 * Public so the version list can be read again from the folders. Throws, and leaves the field
	 * holding the empty or null result, when no version folder is found.
	 */
	public void initFesaVersions() throws FesaException {

		this.fesaVersions = FesaUtils.getListFesaVersionFolder();

		if (this.fesaVersions == null || this.fesaVersions.length == 0) {
			LOGGER.error("There aren't any FESA versions to configure");
			throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR);
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Loaded property " + FesaConstants.FESA_VERSIONS);
			for (String s : fesaVersions) {
				LOGGER.debug("Version " + s);
			}
		}

	}

	/**
	 * Configures the FESA configurator for a particular FESA version.
	 * @param aFesaVersion The FESA version used for configuration.
	 * @throws FesaException When the configuration fails.
	 * 
	 */
	public final void configure(final String aFesaVersion) throws FesaException {

		try {

			// Without reload, a version is loaded only once. With reload, it is dropped from the
			// list first and re-added at the end only if every step succeeds.
			if (this.configuredVersions.contains(aFesaVersion) && !reload) {
				return;
			}
			else if (reload) {
				this.configuredVersions.remove(aFesaVersion);
			}

			LOGGER.debug("Loading interface templates for " + aFesaVersion + " FESA version");

			// Look up the resource locator
			ResourceLocator locator = (ResourceLocator) ServiceLocator.getService(ResourceLocator.class);
			// Each schema is resolved per version through the resource locator. Null failures
			// anywhere in this block are converted to FESA_CONFIGURATION_ERROR by the catch below.
			URL urlDesign = locator.getModelResourceURL(FesaConstants.FESA_METAMODEL_SCHEMA, ResourceLocator.ResourceType.XML_RESOURCE, aFesaVersion);

			FesaDesignClxXSDSchema schema = new FesaDesignClxXSDSchema(urlDesign);

			designSchemas.put(aFesaVersion, schema);

			URL urlDeployUnit = locator.getModelResourceURL(FesaConstants.FESA_DEPLOY_UNIT_SCHEMA, ResourceLocator.ResourceType.XML_RESOURCE, aFesaVersion);

			FesaDeployClxXSDSchema deploySchema = new FesaDeployClxXSDSchema(urlDeployUnit);

			deployUnitSchemas.put(aFesaVersion, deploySchema);

			URL urlClassDoc = locator.getModelResourceURL(FesaConstants.FESA_CLASS_DOC_SCHEMA, ResourceLocator.ResourceType.XML_RESOURCE, aFesaVersion);

			// Replaces the class doc schema of any version configured earlier.
			classDocSchemas = new FesaClassDocXSDSchema(urlClassDoc);

			GeneratorConfigurator.getInstance().configure(aFesaVersion, FesaConstants.CODE_GENERATION_CONFIG_FILE);

			labConfigurator.configure(aFesaVersion);

			// Reached only after all schemas and both sub-configurators loaded. On failure the
			// version stays unrecorded and the next call retries, but schemas put into the maps
			// before the failure remain there.
			this.configuredVersions.add(aFesaVersion);
		}
		catch (NullPointerException | IOException | SAXException | ClxBuilderException e) {
			throw new FesaException(FesaException.FESA_CONFIGURATION_ERROR, e);
		}

	}

	/**
	 * Gets the temporary directory used in FDT.
	 * @return The temporary directory.
	 */
	public final File getTmpDirectory() {
		return this.tmpDirectory;
	}

	/**
	 * Gets the user login.
	 * @return The user login.
	 */
	public final String getUserLogin() {
		return this.userLogin;
	}

	/**
	 * Gets the configured FESA versions.
	 * @return The FESA versions.
	 */
	public final String[] getFesaVersions() {
		return fesaVersions;
	}

	/**
	 * Sets the configured FESA versions.
	 * @param fesaVersions
	 *            The FESA versions.
	 */
	public final void setFesaVersions(final String[] fesaVersions) {
		this.fesaVersions = fesaVersions;
	}

	/**
	 * Gets the configured Design XML schemas.
	 * @return The Design XML schemas.
	 */
	public final Hashtable<String, FesaDesignClxXSDSchema> getDesignSchema() {
		// Returns the live table, so changes made by callers affect this configurator.
		return designSchemas;
	}

	/**
	 * Sets the Design XML schemas.
	 * @param designSchema The Design XML schemas.
	 */
	public final void setDesignSchema(final Hashtable<String, FesaDesignClxXSDSchema> designSchema) {
		this.designSchemas = designSchema;
	}

	/**
	 * Gets the index of the Design XML schema for a particular FESA version.
	 * @param fesaVersion The FESA version.
	 * @return The index of the design XML schema.
	 */
	public final int getFesaVersionIndex(final String fesaVersion) {

		// Needs fesaVersions to be set, via initFesaVersions or setFesaVersions. Objects.equals
		// lets a null version match a null entry.
		for (int i = 0; i < fesaVersions.length; i++) {
			if (Objects.equals(fesaVersions[i], fesaVersion)) {
				return i;
			}
		}

		// An unknown version yields 0, the same as the first entry, so callers cannot tell the two
		// apart.
		return 0; // TODO: verify if this is correct
	}

	/**
	 * Gets the configured make targets.
	 * @return The make targets.
	 */
	public final String[] getMakeTargets() {
		return makeTargets;
	}

	/**
	 * Sets the configured make targets.
	 * @param makeTargets The make targets.
	 */
	public final void setMakeTargets(final String[] makeTargets) {
		this.makeTargets = makeTargets;
	}

	/**
	 * Gets the FESA lab configurator.
	 * @return The FESA lab configurator.
	 */
	public final FesaLabConfigurator getLabConfigurator() {
		return labConfigurator;
	}

	/**
	 * Sets the FESA lab configurator.
	 * @param labConfigurator The FESA lab configurator.
	 */
	public final void setLabConfigurator(final FesaLabConfigurator labConfigurator) {
		this.labConfigurator = labConfigurator;
	}

	/**
	 * Gets the FESA class management.
	 * @return The FESA class management.
	 */
	public IFesaClassManagement getClassManagement() {
		return classManagement;
	}

	/**
	 * Sets the FESA class management.
	 * @param classManagement The FESA class management.
	 */
	public void setClassManagement(final IFesaClassManagement classManagement) {
		this.classManagement = classManagement;
	}
	
	/**
	 * Gets the FESA deploy unit management.
	 * @return The FESA deploy unit management.
	 */
	public IFesaDeployUnitManagement getDeployUnitManagement() {
		return deployUnitManagement;
	}
	
	/**
	 * Sets the FESA deploy unit management.
	 * @param deployManagement The FESA deploy unit management.
	 */
	public void setDeployUnitManagement(final IFesaDeployUnitManagement deployManagement) {
		this.deployUnitManagement = deployManagement;
	}

	/**
	 * Gets the FESA class documentation management.
	 * @return The FESA class documentation management.
	 */
	public IFesaClassDocManagement getClassDocManagement() {
		return classDocManagement;
	}

	/**
	 * Sets the FESA class documentation management.
	 * @param classDocManagement The FESA class documentation management.
	 */
	public void setClassDocManagement(final IFesaClassDocManagement classDocManagement) {
		this.classDocManagement = classDocManagement;
	}

	/**
	 * Gets the FESA instantiation management.
	 * @return The FESA instantiation management.
	 */
	public IFesaInstantiationManagement getInstantiationManagement() {
		return instantiationManagement;
	}

	/**
	 * Sets the FESA instantiation management.
	 * @param instantiationManagement The FESA instantiation management.
	 */
	public void setInstantiationManagement(final IFesaInstantiationManagement instantiationManagement) {
		this.instantiationManagement = instantiationManagement;
	}

	/**
	 * Gets the Deploy Unit XML schemas.
	 * @return The Deploy Unit XML schemas.
	 */
	public Hashtable<String, FesaDeployClxXSDSchema> getDeployUnitSchemas() {
		return deployUnitSchemas;
	}

	/**
	 * Gets the Class documentation XML schemas.
	 * @return The Class documentation XML schemas.
	 */
	public FesaClassDocXSDSchema getClassDocSchemas() {
		return classDocSchemas;
	}

	/**
	 * Gets the FESA repository configurator.
	 * @return The FESA repository configurator.
	 */
	public FesaRepositoryConfigurator getRepositoryConfigurator() {
		return repositoryConfigurator;
	}

	/**
	 * Sets the FESA repository configurator.
	 * @param repositoryConfigurator The FESA repository configurator.
	 */
	public void setRepositoryConfigurator(final FesaRepositoryConfigurator repositoryConfigurator) {
		this.repositoryConfigurator = repositoryConfigurator;
	}

	/**
	 * Gets the XML validation step.
	 * @return The XML validation step.
	 */
	public int getValidationStep() {
		return validationStep;
	}

	/**
	 * Sets the XML validation step.
	 * @param validationStep The XML validation step.
	 */
	public void setValidationStep(final int validationStep) {
		this.validationStep = validationStep;
	}

	/**
	 * Gets the FESA XML editor error highlighting level.
	 * @return The error highlighting level.
	 */
	public int getErrorHighlightingLevel() {
		return errorHighlightingLevel;
	}

	/**
	 * Sets the FESA XML editor error highlighting level.
	 * @param errorHighlightingLevel The FESA XML editor error highlighting level.
	 */
	public void setErrorHighlightingLevel(final int errorHighlightingLevel) {
		this.errorHighlightingLevel = errorHighlightingLevel;
	}

	/**
	 * Whether a FESA version is reloaded each time it is configured or not.
	 * @return True if the FESA version should be reloaded each time it is configure, false otherwise.
	 */
	public boolean isReload() {
		return reload;
	}

	/**
	 * Marks whether a FESA version is reloaded each time it is configured or not.
	 * @param reload True if the FESA version should be reloaded each time it is configure, false otherwise.
	 */
	public void setReload(final boolean reload) {
		this.reload = reload;
	}

	/**
	 * Whether a "local" compile is required or not.
	 * @return True if the local compile is required, false otherwise.
	 */
	public boolean isLocalCompile() {
		return localCompile;
	}

	/**
	 * Sets whether a "local" compile is required or not.
	 * @param newLocalCompile Whether a "local" compile is required or not.
	 */
	public void setLocalCompile(final boolean newLocalCompile) {
		this.localCompile = newLocalCompile;
	}

	/**
	 * Whether a "local" framework is required or not.
	 * @return True if the local framework is required, false otherwise.
	 */
	public boolean isLocalFwk() {
		return localFwk;
	}

	/**
	 * Sets whether a "local" framework is required or not.
	 * @param newLocalFwk Whether a "local" framework is required or not.
	 */
	public void setLocalFwk(final boolean newLocalFwk) {
		this.localFwk = newLocalFwk;
	}

	/**
	 * Gets the "local" resources path.
	 * @return The "local" resources path.
	 */
	public String getLocalResources() {
		return localResources;
	}

	/**
	 * Sets the "local" resources path.
	 * @param newLocalResources The "local" resources path.
	 */
	public void setLocalResources(final String newLocalResources) {
		this.localResources = newLocalResources;
	}

	/**
	 * Gets the configured repository management.
	 * @return The repository management.
	 */
	public IFesaRepositoryManagement getRepositoryManagement() {
		return repositoryManagement;
	}

	/**
	 * Sets the repository management.
	 * @param repositoryManagement The repository management.
	 */
	public void setRepositoryManagement(final IFesaRepositoryManagement repositoryManagement) {
		this.repositoryManagement = repositoryManagement;
	}

	/**
	 * Whether the INSTANTATION contains FULL-COPY the table
	 * 
	 * @param xpathToCopy
	 *            the xpath-to-copy table
	 * @return if the table is full copy
	 */
	public Boolean isPartOfInstantationFulCopyXpath(final String xpathToCopy) {

		// The constant is the receiver, so a null xpath gives false instead of an exception.
		if (FesaXPathConstants.FESA_INSTANTATION_FULLCOPY_XPATH.equals(xpathToCopy)) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * get the templates paths
	 * 
	 * @return the templates paths
	 */
	public String[] getFesaClassTemplates() {
		return this.fesaTemplatePaths;
	}

	/**
	 * get the templates paths
	 * 
	 * @return the templates paths
	 */
	public String[] getFesaDeployUnitTemplates() {
		return this.fesaDUTemplatePaths;
	}

	/**
	 * get the templates imports
	 * 
	 * @return the templates content
	 */
	public String getFesaTemplateImport210() {
		return this.fesaTemplateImport210;
	}

	/**
	 * All colour components are 0 until a setter runs. The setters store values as given, with no
	 * range check.
	 */
	public int getXMLEditorDesignViewTextColorContent_red() {
		return xmlEditorTextColor_red;
	}

	public int getXMLEditorDesignViewTextColorContent_green() {
		return xmlEditorTextColor_green;
	}

	public int getXMLEditorDesignViewTextColorContent_blue() {
		return xmlEditorTextColor_blue;
	}

	public void setXMLEditorDesignViewTextColorContent(final int red, final int green, final int blue) {
		xmlEditorTextColor_red = red;
		xmlEditorTextColor_green = green;
		xmlEditorTextColor_blue = blue;
	}

	public int getXMLEditorDesignViewTextColorDefaultContent_red() {
		return xmlEditorTextColorDefault_red;
	}

	public int getXMLEditorDesignViewTextColorDefaultContent_green() {
		return xmlEditorTextColorDefault_green;
	}

	public int getXMLEditorDesignViewTextColorDefaultContent_blue() {
		return xmlEditorTextColorDefault_blue;
	}

	public void setXMLEditorDesignViewTextColorDefaultContent(final int red, final int green, final int blue) {
		xmlEditorTextColorDefault_red = red;
		xmlEditorTextColorDefault_green = green;
		xmlEditorTextColorDefault_blue = blue;
	}

	public int getXMLEditorDesignViewTextColorContentEditable_red() {
		return xmlEditorTextColorEditable_red;
	}

	public int getXMLEditorDesignViewTextColorContentEditable_green() {
		return xmlEditorTextColorEditable_green;
	}

	public int getXMLEditorDesignViewTextColorContentEditable_blue() {
		return xmlEditorTextColorEditable_blue;
	}

	public void setXMLEditorDesignViewTextColorContentEditable(final int red, final int green, final int blue) {
		xmlEditorTextColorEditable_red = red;
		xmlEditorTextColorEditable_green = green;
		xmlEditorTextColorEditable_blue = blue;
	}

}
