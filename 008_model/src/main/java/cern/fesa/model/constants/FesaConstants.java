package cern.fesa.model.constants;

/**
 * Most fields here are public static but not final, so any code can reassign them at run time.
 * Initializers run once, in declaration order, when the class loads. For example,
 * FESA_INSTANCE_EXAMPLE_NAME becomes "DeviceData_${name}.instance" and FESA_DEPLOY_UNIT_TEMPLATE
 * ends in ".deploy", and neither follows a later change to INSTANTIATE_EXTENSION or
 * DEPLOY_EXTENSION. An extension field must stay declared above the fields that concatenate it, or
 * the class does not compile. FESA_DEPLOY_UNIT_SCHEMA and FESA_METAMODEL_SCHEMA read the system
 * properties fesa.deploy.unit.schema and fesa.metamodel.schema at that same moment, so a property
 * set afterwards has no effect on them. The names inside ${...} placeholders match *_REPLACEMENT
 * values such as "className". FESA_ALLOW_BROKEN_CLASS_TEMPLATES starts false and stays so unless
 * some code assigns it.
 */
public class FesaConstants {

    // the extensions of the different XML documents
    /** the extension of the class design XML documents */
    public static String CLASS_EXTENSION = ".design";
    /** the extension of the instantiation XML documents */
    public static String INSTANTIATE_EXTENSION = ".instance";
    /** the extension of the class documentation XML documents */
    public static String CLASS_DOC_EXTENSION = ".xmldoc";
    /** the extension of the deploy XML documents */
    public static String DEPLOY_EXTENSION = ".deploy";
    /** the extension of class design backup XML documents */
    public static String BACKUP_EXTENSION = "_backup";
    /** the extension of Text files */
    public static String TXT_EXTENSION = ".txt";

    /** the name of the XSD schema for instance file */
    public static String DEPLOY_INSTANCE_SCHEMA_FILENAME = "-InstantiationSchemaFEC.xsd";
    /** The name of the Eclipse project file */
    public static String PROJECT_FILE_NAME = ".project";
    /** The name of the Eclipse C-project file */
    public static String CPROJECT_FILE_NAME = ".cproject";

    // constants for debugging levels
    /** low level of messages */
    public static int ERROR_LEVEL = 1;
    /** high level of messages */
    public static int WARNING_LEVEL = 2;
    /** highest level of messages */
    public static int ALL_LEVEL = 3;

    // constants for XML writing process
    /** number of blanks to use to indent XML */
    public static String INDENT_AMOUNT = "4";
    /** number of blanks to use to indent XML, int value */
    public static int INDENT_AMOUNT_INT = 4;
    /** encoding to use for XML output */
    public static String OUTPUT_ENCODING = "UTF-8";

    // constants for schema validation process
    /** always validate */
    public static int VALIDATE_ALWAYS = 1;
    /** validate XML on validateSave */
    public static int VALIDATE_ONVALIDATESAVE = 2;

    /** highlight all errors */
    public static int ERROR_HIGHLIGHT_ALL = 1;
    /** first errors highlighted */
    public static int ERROR_HIGHLIGHT_FIRST = 2;
    /** first five errors highlighted */
    public static int ERROR_HIGHLIGHT_FIRST_FIVE = 3;

    // files path
    /** This string defines the replacement string for the class name in file path */
    public static final String FESA_CLASS_NAME_FILE_NAME_REPLACEMENT = "className";

    /** This string defines the replacement string for the class version in file path */
    public static final String FESA_CLASS_VERSION_FILE_NAME_REPLACEMENT = "classVersion";

    /** This string defines the replacement string for the FEC name in file path */
    public static final String FESA_INSTANCE_FEC_NAME_REPLACEMENT = "fecName";

    /** This string defines the replacement string for the deploy unit name in file path */
    public static final String DEPLOY_UNIT_NAME_REPLACEMENT = "name";

    /** This string defines the replacement string for the deploy unit version in file path */
    public static final String DEPLOY_UNIT_VERSION_REPLACEMENT = "deploy-unit-version";

    /** the string to replace the executable extension in deploy unit paths */
    public static final String DEPLOY_UNIT_EXECUTABLE_EXTENSION_REPLACEMENT = "extension";

    /** the string to replace the class action in paths */
    public static final String CLASS_ACTION_REPLACEMENT = "action";
    /** the string to replace the class event in paths */
    public static final String CLASS_EVENT_REPLACEMENT = "event";

    /** the string to replace the instance name in paths */
    public static final String INSTANCE_NAME_REPLACEMENT = "instanceName";

    /** The category of logs errors */
    public static String USER_LOG = "userLog";

    /** the name of the deploy unit schema file, relative to the resources directory */
    public static String FESA_DEPLOY_UNIT_SCHEMA = System.getProperty("fesa.deploy.unit.schema",
            "deployment/deployment-gsi.xsd");
    /** the name of the class doc schema file, relative to the resources directory */
    public static String FESA_CLASS_DOC_SCHEMA = "core/documentation/documentation-core.xsd";
    /** the name of the instantiation schema template */
    public static String FESA_INSTANTIATION_TEMPLATE = "instantiation/schema-class/InstantiationSchemaClass_xsd.xslt";
    /** the name of the class retrofitting template */
    public static String FESA_RETROFIT_TEMPLATE = "migration/FESA_Retrofit.xslt";
    /** the name of the instantiation example template */
    public static String FESA_INSTANTIATION_EXAMPLE_TEMPLATE = "instantiation/ExampleInstantiationUnitCreator.xslt";
    /** the name of the inherited view template */
    public static String FESA_INHERITED_VIEW_TEMPLATE = "classes/FESA_InheritedViewTemplate.xslt";
    /** the name of the composed view template */
    public static String FESA_COMPOSED_VIEW_TEMPLATE = "classes/FESA_ComposedViewTemplate.xslt";
    /** the name of the HTML documentation template for class design */
    public static String FESA_HTML_DOC_TEMPLATE = "classes/documentation/FesaClassDoc.xslt";
    /** the name of the HTML documentation generated for class design */
    public static String FESA_HTML_DOC_NAME = "${className}.html";
    /** the name of the scheduling view template */
    public static String FESA_SCHEDULING_VIEW_TEMPLATE = "classes/FESA_SchedulingViewTemplate.xslt";
    /** the name of the inherited view design document */
    public static String FESA_INHERITED_VIEW_FILE = "${className}InheritedView.xml";
    /** the name of the composed view design document */
    public static String FESA_COMPOSED_VIEW_FILE = "${className}ComposedView.xml";
    /** the name of the scheduling view design document */
    public static String FESA_SCHEDULING_VIEW_FILE = "${className}SchedulingView.xml";
    /** the name of the temp associated view design document */
    public static String FESA_ASSOCIATED_VIEW_FILE = "${className}AssociatedView.xml";
    /** the name of the XML transformer factory */
    public static String XML_FACTORY = "org.apache.xalan.processor.TransformerFactoryImpl";
    /** the name of the Instance schema file */
    public static String FESA_INSTANCE_SCHEMA_NAME = "InstantiationSchemaClass.xsd";
    /** the name of the Instance example file */
    public static String FESA_INSTANCE_EXAMPLE_NAME = "DeviceData_${name}" + INSTANTIATE_EXTENSION;
    /** the name of the metamodel schema file */
    public static String FESA_METAMODEL_SCHEMA = System.getProperty("fesa.metamodel.schema", "design/design-gsi.xsd");
    /** Relative patch to the metamodel documentation file */
    public static String FESA_METAMODEL_DOC = "design/docgen/html/design-doc.html";
    /** Relative patch to the instantiation documentation file */
    public static String FESA_INSTANTIATION_DOC = "instantiation/docgen/html/instantiation-doc.html";
    /** Relative patch to the deployment documentation file */
    public static String FESA_DEPLOY_DOC = "deployment/docgen/html/deployment-doc.html";
    /** Relative path to the promotion file */
    public static String FESA_PROMOTION_TEMPLATE = "PromotionTemplate.xml";
    /** Relative path to the deploy unit template file */
    public static String FESA_DEPLOY_UNIT_TEMPLATE = "core/deployment/templates/DeploymentUnit" + DEPLOY_EXTENSION;
    /** Relative path to the doc class template file */
    public static String FESA_CLASS_DOC_TEMPLATE = "core/documentation/FesaClassDocSample.xml";
    /** the name of the class documentation XML file */
    public static String FESA_CLASS_DOC_XML_NAME = "${className}" + CLASS_DOC_EXTENSION;
    /** Key ref error constraint identifier */
    public static String XSD_KEY_REF_CONSTRAINTS = "cvc-identity-constraint";

    /** The name of the FESA_VERSIONS property */
    public static String FESA_VERSIONS = "FESA_VERSIONS";
    /** The name of the MAKE_TARGETS property */
    public static String MAKE_TARGETS = "MAKE_TARGETS";
    /** The name of the CPUs property */
    public static String CPUs = "CPUs";
    /** Name of the configuration file */
    public static String FESA_CONFIGURATION_FILE = "fesa.properties";
    /** The default FESA_RESOURCES */
    public static String FESA_RESOURCES = "FESA_RESOURCES";
    /** The FESA_TOOLS_PATH */
    public static String FESA_TOOLS_PATH = "FESA_TOOLS_PATH";
    /** The class xml delivery path */
    public static String FESA_CLASS_XML_DELIVERY_PATH = "FESA_CLASS_XML_DELIVERY_PATH";
    /** Name of the XPath properties file */
    public static String FESA_XPATH_FILE = "fesaXpath.properties";

    /** The CPP XSL extension */
    public static String CPP_XSL_EXTENSION = "_Cpp.xsl";
    /** The HPP XSL extension */
    public static String H_XSL_EXTENSION = "_Hpp.xsl";
    /** The CPP extension */
    public static String CPP_EXTENSION = ".cpp";
    /** The HPP extension */
    public static String H_EXTENSION = ".h";
    /** The OBSOLETE extension */
    public static String OBSOLETE_EXTENSION = ".obsolete";

    /**
     * Bare file name with no directory part; where it is looked up is left to the code that reads
     * it.
     */
    public static String CODE_GENERATION_CONFIG_FILE = "codeGenerationConfig.xml";

    /**
     * Keys in this group mix conventions: camelCase here and in FESA_EVENT_PARAMETER, hyphenated
     * upper case in FEC-NAME, FEC-TIMING-FILE and ACTION-NAME, and underscores in FESA_RELEASE.
     * Each value is kept exactly as written. FESA_TEMPLATE_ACTION_NAME is a separate key from this
     * one, not an alias.
     */
    public static String FESA_ACTION_PARAMETER = "actionName";
    public static String FESA_EVENT_PARAMETER = "eventSourceName";
    public static String FESA_FEC_PARAMETER = "FEC-NAME";
    public static String FESA_FEC_FILE_PARAMETER = "FEC-TIMING-FILE";
    public static String FESA_TIMING_SIMULATION_PARAMETER = "GENERATE-TIMING-SIMULATION";
    /**
     * Holds the same text as FESA_DELIVERY_PATH_FESA_RELEASE, but the two are separate fields, so
     * reassigning one leaves the other unchanged.
     */
    public static String FESA_RELEASE_PARAMETER = "FESA_RELEASE";
    /**
     * Likewise shares "FESA_VERSION" with FESA_DELIVERY_PATH_FESA_VERSION without being tied to
     * it.
     */
    public static String FESA_VERSION_PARAMETER = "FESA_VERSION";
    /**
     * The value equals the field name, as with most property keys in this class.
     */
    public static String CLASS_SCHEMA_PATH = "CLASS_SCHEMA_PATH";
    public static String FESA_TEMPLATE_ACTION_NAME = "ACTION-NAME";

    /**
     * Same string as FESA_DELIVERY_PATH_CPU, and distinct from the CPUs property name "CPUs".
     */
    public static String CPU_PARAMETER = "CPU";

    /**
     * These three are static final String literals and therefore constant expressions, copied into
     * each class that reads them. A new value reaches those classes only when they are rebuilt. Go
     * by the values, not the field names: LOCAL_COMPILE holds "IS_LOCAL_FRAMEWORK" and LOCAL_FWK
     * holds "IS_LOCAL_RESOURCES".
     */
    public static final String LOCAL_COMPILE = "IS_LOCAL_FRAMEWORK";
    public static final String LOCAL_FWK = "IS_LOCAL_RESOURCES";
    public static final String LOCAL_RESOURCES = "LOCAL_RESOURCES";

    /** see code generation config file documentation */
    public static String INHERITED_PATH = "INHERITED_PATH";
    /** see code generation config file documentation */
    public static String COMPOSED_PATH = "COMPOSED_PATH";

    /** The default folder in which class design is stored */
    public static String FESA_CLASS_DESIGN = "FesaClassDesign";
    /** The default folder in which generated code is stored */
    public static String FESA_CODE_DIRECTORY = "GeneratedCode";
    /** The directory wher RT code is stored */
    public static String FESA_RT_DIRECTORY = "RealTime";
    /** The directory wher Server code is stored */
    public static String FESA_SERVER_DIRECTORY = "Server";
    /** The directory where test code is stored */
    public static String FESA_TEST_DIRECTORY = "test";
    /** The directory where common code is stored */
    public static String FESA_COMMON_DIRECTORY = "Common";
    /** The directory where user code is stored */
    public static String FESA_USERCODE_DIRECTORY = "UserCode";
    /** The directory src is stored */
    public static String FESA_SRC_DIRECTORY = "src";
    /** The directory doc is stored */
    public static String FESA_DOC_DIRECTORY = "docs";
    /** The directory generated is stored */
    public static String FESA_GENERATED_DIRECTORY = "generated";
    /** The directory bean is stored */
    public static String FESA_BEAN_DIRECTORY = "bean";
    /** The directory cpp is stored */
    public static String FESA_CPP_DIRECTORY = "cpp";
    /** The directory xml is stored */
    public static String FESA_XML_DIRECTORY = "xml";
    /** The directory deploy mode is stored */
    public static String FESA_DEPLOY_MODE_DIRECTORY = "DeployMode";
    /** The directory .. is stored */
    public static String FESA_GETPARENT_DIRECTORY = "..";

    /** See template documentation for details */
    public static String FESA_TEMPLATE_FILE = "FILE";
    /** See template documentation for details */
    public static String FESA_TEMPLATE_OUTPUT = "OUTPUT";
    /** See template documentation for details */
    public static String FESA_TEMPLATE_PARAMETERS = "PARAMETERS";
    /** See template documentation for details */
    public static String FESA_TEMPLATE_OVERWRITE = "OVERWRITE";
    /** See template documentation for details */
    public static String FESA_TEMPLATE_CONDITION = "CONDITION";
    /** See template documentation for details */
    public static String FESA_PYTHON_CONTROLLER_LIST = "CONTROLLERS";
    /** See template documentation for details */
    public static String FESA_PYTHON_CONTROLLER = "CONTROLLER";
    /** See template documentation for details */
    public static String FESA_TEMPLATE_PARAMETER = "PARAMETER";
    /** See template documentation for details */
    public static String FESA_TEMPLATE_PARAMETER_NAME = "NAME";

    /** See code generation config file documentation */
    public static String FESA_DELIVERY_PATH_CPU = "CPU";
    /** See code generation config file documentation */
    public static String FESA_DELIVERY_PATH_FESA_RELEASE = "FESA_RELEASE";
    /** See code generation config file documentation */
    public static String FESA_DELIVERY_PATH_FESA_VERSION = "FESA_VERSION";
    /** See code generation config file documentation */
    public static String FESA_DELIVERY_PATH_FESA_CLASS_NAME = "CLASS_NAME";
    /** See code generation config file documentation */
    public static String FESA_DELIVERY_PATH_FESA_CLASS_VERSION = "CLASS_VERSION";

    /** The fesa deploy unit class node */
    public static String FESA_DEPLOYUNIT_CLASSNODE = "/deploy-unit/class";

    /** Deploy unit value for classState */
    public static String FESA_CLASSSTATE_OPERATIONAL = "operational";
    /** Deploy unit value for classState */
    public static String FESA_CLASSSTATE_DEVELOPMENT = "development";
    /** Deploy unit value for classState */
    public static String FESA_CLASSSTATE_INUSE = "inUse";
    /** Deploy unit value for classState */
    public static String FESA_CLASSSTATE_DEPRECATED = "deprecated";

    /** Instance configuration to replace JNI instance name */
    public static String FESA_INSTANCE_CONFIG = "FESA_INSTANCE_CONFIG";

    /** Attribute name in RDAccess file to get the action name for CTR */
    public static String FESA_AT_NAME_ATTRIBUTE = "FESA_AT_NAME_ATTRIBUTE";

    /** FESA_CLASS_TEMPLATES_PATHS, for prefix replacement on RDAccess code generation: in order to find generation templates */
    public static String FESA_CLASS_TEMPLATE_PATHS = "FESA_CLASS_TEMPLATE_PATHS";
    /**
     * Deploy-unit counterpart of FESA_CLASS_TEMPLATE_PATHS; the value is the property name itself.
     */
    public static String FESA_DEPLOYUNIT_TEMPLATE_PATHS = "FESA_DEPLOYUNIT_TEMPLATE_PATHS";

    /** CDT toolchain used to create the C-Eclipse project */
    public static String CDT_TOOLCHAIN = "CDT_TOOLCHAIN";

    /** The gnu builder used by default */
    public static String CDT_GCCMAKEPERPRJ = "org.eclipse.cdt.make.core.GCCStandardMakePerFileProfile";

    /** Allow the generator to skip broken template (Useful for developper) */
    public static boolean FESA_ALLOW_BROKEN_CLASS_TEMPLATES = false;
}
