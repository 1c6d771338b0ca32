package cern.fesa.plugin.core;

/**
 * Constants of the plug-in: resource-bundle names, preference keys, choice lists, name rules, icon
 * paths and the keys of the messages bundle read by {@link FesaPluginConfigurator#getMessage(String)}.
 */
public class FesaPluginConstants {

	// RESOURCES
	/** Base name of the bundle holding the text of the FESA and plug-in exception codes. */
	public static final String FESA_EXCEPTIONS = "fesaExceptions";
	/** Base name of the bundle holding the messages shown by the plug-in. */
	public static final String FESA_MESSAGES = "fesaMessages";
	/** Base name of the bundle mapping old error texts to new ones. */
	public static final String ERROR_MAPPING = "fesaErrorMapping";
	/** The log4j XML configuration, at the root of the bundle. */
	public static final String LOG4_CONFIG_FILE = "log4j.xml";

	// PREFERENCE KEYS: these string values are the keys under which settings are stored, so changing
	// them loses saved settings.
	public static final String SAVE_DELAY = "SAVE_DELAY";
	public static final String ERROR_LEVEL = "ERROR_LEVEL";
	public static final String VALIDATION_STEP = "VALIDATION_STEP";
	public static final String ERROR_HIGHLIGHTING_LEVEL = "ERROR_HIGHLIGHTING_LEVEL";
	public static final String CPU = "CPU";
	public static final String REPOSITORY_LOGIN = "REPOSITORY_LOGIN";
	public static final String REPOSITORY_SHAREAUTOMATICALLY = "REPOSITORY_SHAREAUTOMATICALLY";
	public static final String FESA_TMP_RESOURCES = "FESA_TMP_RESOURCES";
	public static final String FESA_RELOAD_RESOURCES = "FESA_RELOAD_RESOURCES";
	public static final String SERVER_NAME = "SERVER_NAME";
	public static final String EXPERT_DONTCHECKREPOSITORY = "EXPERT_DONTCHECKREPOSITORY";
	public static final String EXPERT_FORMATONSAVE = "EXPERT_FORMATONSAVE";
	public static final String EXPERT_ALLOWBROKENCLASSTEMPLATES = "EXPERT_ALLOWBROKENCLASSTEMPLATES";
	public static final String FESA_WORKSPACE_SHOW_GENERATED_FOLDERS = "FESA_WORKSPACE_SHOW_GENERATED_FOLDERS";
	public static final String FESA_WORKSPACE_SHOW_EMPTY_FOLDERS = "FESA_WORKSPACE_SHOW_EMPTY_FOLDERS";
	public static final String FESA_WORKSPACE_SHOW_ALL_FILES = "FESA_WORKSPACE_SHOW_ALL_FILES";
	public static final String XML_EDITOR_COLOR_CONTENT_R = "XML_EDITOR_COLOR_CONTENT_R";
	public static final String XML_EDITOR_COLOR_CONTENT_G = "XML_EDITOR_COLOR_CONTENT_G";
	public static final String XML_EDITOR_COLOR_CONTENT_B = "XML_EDITOR_COLOR_CONTENT_B";
	public static final String XML_EDITOR_COLOR_DEFAULT_R = "XML_EDITOR_COLOR_DEFAULT_R";
	public static final String XML_EDITOR_COLOR_DEFAULT_G = "XML_EDITOR_COLOR_DEFAULT_G";
	public static final String XML_EDITOR_COLOR_DEFAULT_B = "XML_EDITOR_COLOR_DEFAULT_B";
	public static final String XML_EDITOR_COLOR_EDITABLE_R = "XML_EDITOR_COLOR_EDITABLE_R";
	public static final String XML_EDITOR_COLOR_EDITABLE_G = "XML_EDITOR_COLOR_EDITABLE_G";
	public static final String XML_EDITOR_COLOR_EDITABLE_B = "XML_EDITOR_COLOR_EDITABLE_B";
	/** Key of the repository password in the secure storage node of the plug-in. */
	public static final String REPOSITORY_PASSWORD = "REPOSITORY_PASSWORD";

	// CHOICES: SAVE_DELAY stores an index into both save-delay arrays; for the three level lists
	// item i stands for the stored value i + 1.
	public static final String[] SAVE_DELAYS = { "Off", "1 minute", "5 minutes", "10 minutes", "30 minutes" };
	/** Delay between two autosaves for each entry of SAVE_DELAYS; 0 means no autosave. */
	public static final long[] SAVE_DELAYS_MS = { 0L, 60000L, 300000L, 600000L, 1800000L };
	/** Delay of the autosave job until one is chosen. */
	public static final long AUTOSAVE_DEFAULT_DELAY = 300000L;
	/** Validation levels 1 (errors), 2 (warnings) and 3 (all), as in FesaConstants. */
	public static final String[] ERROR_LEVELS = { "Errors", "Errors and warnings", "All messages" };
	/** Validation steps 1 (on every change) and 2 (on validate and save), as in FesaConstants. */
	public static final String[] VALIDATION_STEPS = { "Always", "On validate and save" };
	/** Highlighting levels 1 (all errors), 2 (first error) and 3 (first five errors), as in FesaConstants. */
	public static final String[] ERROR_HIGHLIGHTING_LEVELS = { "All errors", "First error", "First five errors" };

	// NAME RULES
	public static final String FESA_PROJECT_NAME_PATTERN = "[A-Za-z][A-Za-z0-9_]*";
	public static final String FESA_CLASS_NAME_PATTERN = "[A-Za-z][A-Za-z0-9_]*";
	public static final String FESA_DEPLOY_NAME_PATTERN = "[A-Za-z][A-Za-z0-9_]*";
	public static final int FESA_CLASS_NAME_MAXLENGTH = 30;
	public static final int FESA_DEPLOYUNIT_NAME_MAXLENGTH = 30;

	// ICONS
	public static final String OK_EDITOR_IMAGE = "icons/ok_editor.png";
	public static final String ERROR_EDITOR_IMAGE = "icons/error_editor.png";

	// MESSAGE KEYS
	public static final String ADD_NAME = "ADD_NAME";
	public static final String CLASS_CREATED = "CLASS_CREATED";
	public static final String CLASS_NOT_SELECTED = "CLASS_NOT_SELECTED";
	public static final String DEFINE_INSTANCENAME_DESCRIPTION = "DEFINE_INSTANCENAME_DESCRIPTION";
	public static final String DEFINE_INSTANCENAME_TITLE = "DEFINE_INSTANCENAME_TITLE";
	public static final String DEPLOY_UNIT_CREATED = "DEPLOY_UNIT_CREATED";
	public static final String DOCUMENT_INVALID = "DOCUMENT_INVALID";
	public static final String DOCUMENT_VALID = "DOCUMENT_VALID";
	public static final String FEC_CREATED = "FEC_CREATED";
	public static final String FESA_NAVIGATOR_NO_INPUT = "FESA_NAVIGATOR_NO_INPUT";
	public static final String INSTANCE_CREATED = "INSTANCE_CREATED";
	public static final String INSTANCE_EXISTS = "INSTANCE_EXISTS";
	public static final String NEW_DEPLOY_UNIT_DESCRIPTION = "NEW_DEPLOY_UNIT_DESCRIPTION";
	public static final String NEW_DEPLOY_UNIT_TITLE = "NEW_DEPLOY_UNIT_TITLE";
	public static final String NEW_FEC_DESCRIPTION = "NEW_FEC_DESCRIPTION";
	public static final String NEW_FEC_TITLE = "NEW_FEC_TITLE";
	public static final String NEW_PROJECT_DESCRIPTION = "NEW_PROJECT_DESCRIPTION";
	public static final String NEW_PROJECT_TITLE = "NEW_PROJECT_TITLE";
	public static final String PROJECT_NOT_SELECTED = "PROJECT_NOT_SELECTED";
	public static final String SELECTION_FILE_DESCRIPTION = "SELECTION_FILE_DESCRIPTION";
	public static final String SELECTION_FILE_TITLE = "SELECTION_FILE_TITLE";
	public static final String SELECT_CPU_DESCRIPTION = "SELECT_CPU_DESCRIPTION";
	public static final String SELECT_CPU_TITLE = "SELECT_CPU_TITLE";
	public static final String SELECT_DESIGN_TEMPLATE_DESCRIPTION = "SELECT_DESIGN_TEMPLATE_DESCRIPTION";
	public static final String SELECT_DESIGN_TEMPLATE_TITLE = "SELECT_DESIGN_TEMPLATE_TITLE";
	public static final String SELECT_FEC_DESCRIPTION = "SELECT_FEC_DESCRIPTION";
	public static final String SELECT_FEC_NAME = "SELECT_FEC_NAME";
	public static final String SELECT_FEC_TITLE = "SELECT_FEC_TITLE";
	public static final String SELECT_FESA_VERSION_DESCRIPTION = "SELECT_FESA_VERSION_DESCRIPTION";
	public static final String SELECT_FESA_VERSION_TITLE = "SELECT_FESA_VERSION_TITLE";
	public static final String SELECT_INSTANCE = "SELECT_INSTANCE";
	public static final String SELECT_PROMOTEINSTANCES_DESCRIPTION = "SELECT_PROMOTEINSTANCES_DESCRIPTION";
	public static final String SELECT_PROMOTEINSTANCES_TITLE = "SELECT_PROMOTEINSTANCES_TITLE";
	public static final String SHARE_NEW_PROJECT_REPOSITORY_SETTINGS_DESCRIPTION = "SHARE_NEW_PROJECT_REPOSITORY_SETTINGS_DESCRIPTION";
	public static final String SHARE_NEW_PROJECT_REPOSITORY_SETTINGS_TITLE = "SHARE_NEW_PROJECT_REPOSITORY_SETTINGS_TITLE";
	public static final String SOURCE_CODE_COMPLETED = "SOURCE_CODE_COMPLETED";
	public static final String UPDATE_FESA_VERSION_DESCRIPTION = "UPDATE_FESA_VERSION_DESCRIPTION";
	public static final String UPDATE_FESA_VERSION_RDA3 = "UPDATE_FESA_VERSION_RDA3";
	public static final String UPDATE_FESA_VERSION_TITLE = "UPDATE_FESA_VERSION_TITLE";
}
