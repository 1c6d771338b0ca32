package cern.fesa.labcontrol;

/**
 * Holds three kinds of values: property key names, path templates with ${...} placeholders, and
 * global switches. Key names must match the keys in the properties files exactly, including case.
 * The fields that are not final, such as the templates and the FESA_DONT* and FESA_SELECTFECS
 * flags, can be reassigned at runtime, and any change is shared across the JVM. FESA_INSTALL_GROUP
 * and FESA_DELIVER_CMD read their system properties once, when this class is initialized. Setting
 * fesa.group or fesa.install.command after that does not change them. A missing key read with a
 * plain getProperty leaves its field null without error.
 */
public class FesaLabConstants {

	/**
	 * System environment variable for FESA_RESOURCES
	 */
	public static final String FESA_RESOURCES = "FESA_RESOURCES";

	/**
	 * Path template for the deploy-unit delivery
	 */
	public static String FESA_DEPLOYUNIT_DELIVERY ="${EXPORTBASE}/arch/${CPU}/eqp_software/";

	/**
	 * Name of the property holding the fesa class delivery path
	 */
	public static final String FESA_CLASS_DELIVERY_PATH = "FESA_CLASS_DELIVERY_PATH";

	/**
	 * Path containing the fesa instance on the common directories. Variables
	 * used:
	 * <li> EXPORTBASE
	 * <li> FEC
	 * <li> STATE
	 */
	public static String FESA_INSTANCE_DIRECTORY = "${EXPORTBASE}/data/${FEC}/${STATE}/fesa-data/";

	/**
	 * Directory containing the fesa instance data on the respective FEC.
	 */
	public static String FESA_INSTANCE_DIRECTORY_FEC = "/opt/fesa/data/${STATE}/fesa-data/";
	
	/**
	 * Path containing the fesa startscripts on the common directories.
	 * Variables used:
	 * <li> EXPORTBASE
	 * <li> FEC
	 */
	public static String FESA_STARTSCRIPT_DIRECTORY = "${EXPORTBASE}/local/${FEC}/scripts/";

	/**
	 * Default directory that will be used as a starting point for creating the
	 * fesa exports for the FECs<br>
	 * ==> /common/export/fesa/ unless the system property fesa.export.base names another folder
	 */
	public final static String FESA_EXPORT4FEC_DIRECTORYBASE = System.getProperty("fesa.export.base", "/common/export/fesa/");

	/**
	 * fec base path
	 */
	public static final String FESA_FEC_BASE_PATH = "/opt/fesa/";
	
	/**
	 * Common fesa data directory, unless the system property fesa.data.base names another folder
	 */
	public static final String FESA_EXPORT4FEC_DATADIRECTORYBASE = System.getProperty("fesa.data.base", "/common/fesadata/");

	/**
	 * Name of the property holding CPUs definition
	 */
	public static final String CPUs = "CPUs";

	/**
	 * Name of the property holding javaws path
	 */
	public static final String JAVAWS_PATH = "JAVAWS_PATH";

	/**
	 * Name of the property holding the path of the FESA Navigator
	 */
	public static final String FESA_NAVIGATOR = "FESA_NAVIGATOR";

	/**
	 * Name of the property for database environmental variable
	 */
	public static final String DB_ENV = "DB_ENV";

	/**
	 * Name of the property holding hidden attributes definition
	 */
	public static final String HIDDEN_ATTRIBUTES = "HIDDEN_ATTRIBUTES";

	/**
	 * Name of the property holding elements which can't removed
	 */
	public static final String NOT_REMOVED = "NOT_REMOVED";

	/**
	 * Name of the property holding not modified elements
	 */
	public static final String NOT_MODIFIED = "NOT_MODIFIED";

	/**
	 * Configuration File for FESA, loaded from the class path
	 */
	public static final String FESA_LAB_CONFIGURATION_FILE = "fesaLab.properties";
	
	/**
	 * Address of Remote Configuration file.
	 */
	public static final String FESA_LAB_REMOTE_CONFIGURATION_FILE = "https://lab.example/data/eclipse/fesa3PluginConfig.properties";

	/**
	 * Name of the mapping configuration file for JAPC generation
	 */
	public static final String FESA_JAPC_CODE_GENERATION = "lab/javaBeans/japcGenerationConfig.xml";

	/**
	 * Property name that contains the version number of the .jar that
	 * will be generated.
	 */
	public static final String FESA_BEAN_BUILD = "FESA_BEAN_BUILD";

	/**
	 * Property name that contains the version number of the fesa
	 * release.
	 */
	public static final String FESA_BEAN_RELEASE = "FESA_BEAN_RELEASE";

	/**
	 * Name of the file used as a starting template in the process of exporting the
	 * fesa instance to the FEC
	 */
	public static final String FESA_FEC_CREATION_TEMPLATE = "lab/deployment/FESA_FecTemplate.xslt";

	/**
	 * Generic name of the file to be filled with the fesa instance info, it
	 * contains the variable fecName.
	 */
	public static final String FESA_FEC_TEMPLATE = "${fecName}Timing.xml";

	/**
	 * Replacement variable for deployunit name
	 */
	public static final String DEPLOYUNIT_NAME_REPLACEMENT = "DU_NAME";
	/**
	 * Replacement variable for deployunit version
	 */
	public static final String DEPLOYUNIT_VERSION_REPLACEMENT = "DU_VERSION";


	/**
	 * Replacement variable for fesa version
	 */
	public static final String FESA_VERSION_REPLACEMENT = "FESA_VERSION";
	
	/**
	 * Replacement variable for deployunit state
	 */
	public static final String DEPLOYUNIT_STATE_REPLACEMENT = "DU_STATE";
	
	/**
	 * Replacement variable for the executable
	 */
	public static final String DEPLOYUNIT_EXECUTABLE_REPLACEMENT = "EXECUTABLE";
	
	/**
	 * Replacement variable for the CPU
	 */
	public static final String CPU_REPLACEMENT = "CPU";

	/**
	 * Name of the run script template file
	 */
	public static final String FESA_RUN_SCRIPT_TEMPLATE = "lab/deployment/LabRunScript.xsl";

	/**
	 * Name of the run script to be generated at runtime
	 */
	public static String FESA_RUN_SCRIPT_NAME = "start_${DU_NAME}${EXECUTABLE}.sh";

	/**
	 * Name of the project changelog file.
	 */
	public static final String FESA_PROJECT_CHANGELOG_FILENAME = "changelog.txt";

	/**
	 * Welcome Page
	 */
	public static final String FESA_WELCOMEPAGE = "FESA_WELCOMEPAGE";

	/**
	 * Configuration File for fesaVideo, loaded as a resource bundle
	 */
	public static final String FESAVIDEO_CONFIGURATION_FILE = "fesaVideo";

	/**
	 * Videohost
	 */
	public static final String FESAVIDEO_VIDEOHOST = "FESAVIDEO_VIDEOHOST";


	/**
	 * property for FESA_INCLUDES_FWK
	 */
	public static final String FESA_INCLUDES_FWK = "FESA_INCLUDES_FWK";

	/**
	 * property for FESA_INCLUDES_CLASS
	 */
	public static final String FESA_INCLUDES_CLASS = "FESA_INCLUDES_CLASS";

	/**
	 * property for FESA_LIBS_CLASS
	 */
	public static final String FESA_LIBS_CLASS = "FESA_LIBS_CLASS";

	/**
	 * property for FESA_XML_CLASS
	 */
	public static final String FESA_XML_CLASS = "FESA_XML_CLASS";

	/**
	 * property for FESA2TO3_MAPPING_FILE
	 */
	public static final String FESA2TO3_MAPPING_FILE = "FESA2TO3_MAPPING_FILE";

	/**
	 * property for FESA_INHERITANCE_DIRECTORY
	 */
	public static final String FESA_INHERITANCE_DIRECTORY = "FESA_INHERITANCE_DIRECTORY";

	/**
	 * property for ADMINS List
	 */
	public static final String ADMINS_LIST = "ADMINS_LIST";

	/**
	 * Path of the simulation configuration template
	 */
	public static String FESA_SIMTIMING = "/${FESA_RELEASE}/fesa-model-gsi/xml/templates/TimingSimulationConfigTemplate.xml";

	/**
	 * dontValidateXML: if true, the deliver won't perform the XML validation
	 */
	public static boolean FESA_DONTVALIDATEXML = false;

	/**
	 * dontGenerate: if true, the deliver won't perform the code generation
	 */
	public static boolean FESA_DONTGENERATE = false;


	/**
	 * dontCompile: if true, the deliver won't compile the deploy-unit and the appropriate components.
	 */
	public static boolean FESA_DONTCOMPILE = false;

	/**
	 * selectFecs: if true, the Fec Selection dialog will be shown.
	 */
	public static boolean FESA_SELECTFECS = false;

	/**
	 * exportToDatabase flag
	 */
	public static boolean FESA_EXPORTTODATABASE = false;


	/**
	 * dontCheckRepository flag
	 */
	public static boolean FESA_DONTCHECKREPOSITORY = false;

	/**
	 * important: it's title must match the state directory names
	 */
	public final static String FESA_STATE_OPERATIONAL = "operational";

	/**
	 * important: it's title must match the state directory names
	 */
	public final static String FESA_STATE_DEVELOPMENT = "development";

	/**
	 * important: it's title must match the state directory names
	 */
	public final static String FESA_STATE_INUSE = "inUse";

	/**
	 * important: it's title must match the state directory names
	 */
	public final static String FESA_STATE_DEPRECATED= "deprecated";

	/**
	 * Name of the Institute, who is currently using FESA
	 */
	public static final String INSTITUTE = "GSI";

	/**
	 * System property name for the install group
	 */
	public static final String FESA_INSTALL_GROUP_PREF = "fesa.group";

	/**
	 * System property name for the install command
	 */
	public static final String FESA_DELIVER_COMMAND_PREF = "fesa.install.command";

	/**
	 * Default group definitions
	 */
	public static String FESA_INSTALL_GROUP = System.getProperty(FESA_INSTALL_GROUP_PREF, "fesa");

	/**
	 * Default install command definitions
	 */
	public static String FESA_DELIVER_CMD = System.getProperty(FESA_DELIVER_COMMAND_PREF,
			"install -m 775 -g " + FESA_INSTALL_GROUP);

	/**
	 * Name of folder for custom start-scripts
	 */
	public static final String FESA_STARTSCRIPT_FOLDER = "script";

	/**
	 * property name for the class tags repository
	 */
	public final static String FESA_SVN_REPO_TAGS_CLASS = "FESA_SVN_REPO_TAGS_CLASS";

	/**
	 * property name for the deploy unit tags repository
	 */
	public final static String FESA_SVN_REPO_TAGS_DEPLOYUNIT = "FESA_SVN_REPO_TAGS_DEPLOYUNIT";

	/**
	 * Key read from fesaLab.properties. Its value is stored and also passed to
	 * setFesaSVNrepoClass.
	 */
	public static final String FESA_SVN_REPO_CLASS = "FESA_SVN_REPO_CLASS";

	/**
	 * Key read from fesaLab.properties. Its value is stored and also passed to
	 * setFesaSVNrepoDeployUnit.
	 */
	public static final String FESA_SVN_REPO_DEPLOYUNIT = "FESA_SVN_REPO_DEPLOYUNIT";

	/**
	 * The value is a comma-separated list, and each entry is appended untrimmed to
	 * fesaSVNacceptedExtensions. It is separate from
	 * FESA_WORKSPACE_ACCEPTED_FILE_EXTENSIONS_PATTERN, which is fixed in code and is not affected
	 * by this setting. A missing key throws NullPointerException during initialization.
	 */
	public static final String SVN_ACCEPTED_EXTENSIONS = "SVN_ACCEPTED_EXTENSIONS";

	/**
	 * The value is a comma-separated list appended to fesaSVNignoreDirectories. It is separate
	 * from the fixed FESA_WORKSPACE_IGNORED_DIRECTORIES array. That array's reference is final,
	 * but its elements can still be reassigned. A missing key throws NullPointerException during
	 * initialization.
	 */
	public static final String SVN_IGNORE_DIRECTORIES = "SVN_IGNORE_DIRECTORIES";

	/**
	 * Message text reported when a deploy-unit delivery fails. It is plain text with no
	 * placeholders to fill.
	 */
	public static final String FESA_DEPLOYUNIT_DELIVERY_ERROR = "An error occurred while delivering the FESA deploy-unit.";

	/**
	 * Where the class documentation is uploaded; the system property
	 * fesa.class.documentation.location names another location.
	 */
	public static final String FESA_CLASS_DOCUMENTATION_LOCATION = System.getProperty("fesa.class.documentation.location", "https://lab.example/dav/fesa/classes");

	/**
	 * Key read from fesaLab.properties. If it is missing, fesaNavZipRepo stays null and
	 * initialization still succeeds.
	 */
	public static final String NAV_ZIP_REPO = "NAV_ZIP_REPO";

	/**
	 * <p><b>Used to determine which directories should be ignored when exporting
	 * a workspace class/deploy-unit</b></p>
	 */
	public static final String[] FESA_WORKSPACE_IGNORED_DIRECTORIES = {
			".settings",
			"bin",
			"build",
			"tmp",
			"generated"
	};

	/**
	 * <p><b>Used to determine which file(s) should be added when exporting a workspace
	 * class/deploy-unit to SVN.</b></p>
	 */
	public static final String FESA_WORKSPACE_ACCEPTED_FILE_EXTENSIONS_PATTERN =  ".*\\.(cpp|h|xml|xsd|design|deploy|instance|xmldoc|specific|docs|html|txt)";

	/**
	 * <p>Max number of letters of a class name.</p>
	 */
	public final static int FESA_CLASS_NAME_LENGTH = 20;

	/**
	 * <p>Max number of letters of a deployunit name.</p>
	 */
	public final static int FESA_DEPLOYUNIT_NAME_LENGTH = 32;
}
