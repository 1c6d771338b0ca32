/*
 * Holds the string constants used to read and navigate the XML documents of the model: element and
 * attribute names, XPath expressions and template marker tokens. Entries that begin with a slash
 * are absolute expressions that can be evaluated from the document root. Entries with no leading
 * slash select relative to whatever context node they are evaluated from. Some entries are partial
 * fragments, such as the attribute predicate opener or the slash-terminated prefixes, and are only
 * usable once joined with other strings. The class keeps no state beyond these static fields, and
 * no call order applies.
 */
package cern.fesa.model.constants;

/**
 * Class gathers set of Fesa-specific element names 
 * It is mainly used as a represntation of fesa model
 *
 */
public class FesaXPathConstants {
	// Special Attributes or elements
	public static String XSI_NO_NAMESPACE_SCHEMA_LOCATION = "xsi:noNamespaceSchemaLocation";
	public static String XI_FALLBACK = "xi:fallback";
	public static String XI_INCLUDE = "xi:include";
	/**
	 * Declaring this attribute binds the xi prefix to the XInclude namespace URI below; the
	 * xi:include and xi:fallback names resolve under a namespace-aware parser only when that
	 * binding is in scope.
	 */
	public static String XMLNS_XI = "xmlns:xi";
	public static String XI_INCLUDE_PATH = "http://www.w3.org/2001/XInclude";
	public static String HREF = "href";
	public static String VALUE_ATTRIBUTE = "value";
	public static String NAME_ATTRIBUTE = "name";
	public static String TYPE_ATTRIBUTE = "type";
	public static String ATTRIBUTE_NAME = "attr";
	public static String SYMBOL_ATTRIBUTE = "symbol";
	public static String FESA_AT_NAME_ATTRIBUTE = "[@name='";

	// elementnames in model
	public static String SCALAR_ELEMENT = "scalar";
	public static String ARRAY_ELEMENT = "array";
	public static String ARRAY2D_ELEMENT = "array2D";
	public static String DIM_ELEMENT = "dim";
	public static String DIM1_ELEMENT = "dim1";
	public static String DIM2_ELEMENT = "dim2";
	public static String STATE_ELEMENT = "state";
	public static String CUSTOM_TYPE_SCALAR_ELEMENT = "custom-type-scalar";
	public static String CUSTOM_TYPE_ARRAY_ELEMENT = "custom-type-array";
	public static String CUSTOM_TYPE_ARRAY2D_ELEMENT = "custom-type-array2D";
	/**
	 * The values from here through DIRECTION_ATTRIBUTE are attribute names, even though they sit
	 * under the element-name heading.
	 */
	public static String AUTOMATIC_ATTRIBUTE = "automatic";
	public static String FIELD_ATTRIBUTE = "field";
	public static String DIRECTION_ATTRIBUTE = "direction";
	public static String VALUE_ITEM_ELEMENT = "value-item";
	public static String VAR_DIM_ELEMENT = "variable-dim";
	public static String VAR_DIM1_ELEMENT = "variable-dim1";
	public static String VAR_DIM2_ELEMENT = "variable-dim2";
	public static String MIN_ELEMENT = "min";
	public static String MAX_ELEMENT = "max";
	public static String CUSTOM_CONSTANT_DIM_ELEMENT = "custom-constant-dim";
	public static String CUSTOM_CONSTANT_DIM1_ELEMENT = "custom-constant-dim1";
	public static String CUSTOM_CONSTANT_DIM2_ELEMENT = "custom-constant-dim2";
	// elements inside model
	public static String DEVICE_DATA_ELEMENT = "device-data";
	public static String GLOBAL_DATA_ELEMENT = "global-data";
	public static String FIELD_NAME_REF = "field-name-ref";
	public static String RT_ACTION_NAME_REF = "rt-action-name-ref";
	public static String LOGICAL_EVENT_NAME_REF = "logical-event-name-ref";
	public static String CONSTANT_NAME_REF = "constant-name-ref";
	public static String DATA_FIELD_REF = "data-field-ref";
	public static String PROPERTY_NAME_REF = "property-name-ref";
	public static String SERVER_ACTION_REF = "server-action-ref";

	// Class related constants
	public static String CLASS_FESA_VERSION_ELEMENT = "/equipment-model/information/fesa-version";
	public static String CLASS_INFORMATION_ELEMENT = "/equipment-model/information";
	public static String CLASS_TYPE_ELEMENT = "/equipment-model/information/type";
	public static String CLASS_STATE_ELEMENT = "/equipment-model/information/state";
	public static String CLASS_DESCRIPTION_ELEMENT = "/equipment-model/information/description";
	public static String CLASS_REPOSITORY_PATH_ELEMENT = "/equipment-model/information/repository-path";
	/**
	 * These two strings are compared against the text of the state element that
	 * CLASS_STATE_ELEMENT selects, not used as paths.
	 */
	public static String CLASS_STATE_OPERATIONAL_VALUE = "operational";
	public static String CLASS_STATE_DEVELOPMENT_VALUE = "development";
	/**
	 * These four names have no leading slash, so they select children of whatever context node
	 * they are evaluated against.
	 */
	public static String CLASS_NAME_ELEMENT_RELATIVE_PATH = "class-name";
	public static String CLASS_MAJOR_VERSION_ELEMENT_RELATIVE_PATH = "class-major-version";
	public static String CLASS_MINOR_VERSION_ELEMENT_RELATIVE_PATH = "class-minor-version";
	public static String CLASS_TINY_VERSION_ELEMENT_RELATIVE_PATH = "class-tiny-version";
	public static String CLASS_ROOT_ELEMENT = "equipment-model";
	// Rt actions
	public static String FESA_RT_ACTIONS_PATH = "/equipment-model/actions/rt-action";
	public static String FESA_SET_SERVER_ACTIONS_ELEMENT = "set-server-action";
	public static String FESA_GET_SERVER_ACTIONS_ELEMENT = "get-server-action";
	public static String FESA_ACTION_IMPLEMENTATION_ATTRIBUTE = "implementation";

	// Properties
	public static String FESA_PROPERTIES_XPATH = "/equipment-model/interface/*/*/*"; //$NON-NLS-1$
	// Enums and bitmaps
	public static String FESA_ENUMS_PATH = "/equipment-model/custom-types/enum | /equipment-model/custom-types/state-enum";
	public static String FESA_BITMAPS_PATH = "/equipment-model/custom-types/bit-enum-32bits | /equipment-model/custom-types/bit-enum-16bits";
	// class history attributes
	public static String CLASS_DOC_FESA_VERSION_ATTRIBUTE = "fesa-version";
	public static String OWNERSHIP = "ownership";
	public static String RESPONSIBLE = "responsible";
	public static String EDITOR = "editor";
	public static String ACCESS_TYPE = "access-type";
	public static String LOGIN_ATTRIBUTE = "login";
	public static String CREATOR_ATTRIBUTE = "creator";
	/**
	 * The leading // combined with * matches any element at any depth whose inUse attribute has
	 * exactly the string value true.
	 */
	public static String FESA_BACKWARD_COMPATIBLE_ELEMENTS_XPATH = "//*[@inUse='true']";
	public static String FESA_SERVER_ACTION_NAME_REF = "server-action-name-ref";
	/**
	 * INCLUDE_PATH searches every depth for include elements, while INCLUDE is the bare name for
	 * use against a known parent.
	 */
	public static String INCLUDE_PATH = "//include";
	public static String INCLUDE = "include";
	public static String INFORMATION = "information";
	public static String FESA_SCHEDULING_PRIO_ORDER_ATTRIBUTE = "prio-order";
	public static String CLASS_PATH = "path";

	// +++++++++++++++++++++++++++++++++Deploy
	// unit+++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public static String FESA_INSTANCE_CONFIG = "/configuration/";
	public static String SERVER_NAME_ELEMENT= "server-name";
	/**
	 * Selects only custom-type-scalar elements that are direct children of a struct-item element,
	 * wherever that struct-item sits.
	 */
	public static String STRUCT_CUSTOM_TYPE = "//struct-item/custom-type-scalar";
	public static String DATA_TYPE_REF = "data-type-name-ref";
	public static String STRUC_PATH = "//custom-types/struct";
	public static String CUSTOM_TYPES_PATH = "//custom-types/*";
	/**
	 * The wildcard stands for exactly one level between device-data and field, such as
	 * device-data/acquisition/field; fields nested deeper are not matched.
	 */
	public static String ALL_DEVICEDATA_FIELDS = "//device-data/*/field";
	public static String ITEM_ELEMENT = "item";
	public static String ENUM_ELEMENT = "enum";
	public static String CLASS_SCHEDULING_VIEW_ELEMENT = "class-scheduling-view";
	public static String NOTIFIED_PROPERTY_ELEMENT = "notified-property";
	public static String RT_ACTION = "rt-action";
	public static String FESA_INHERITED_PATH = "//relationship/inheritance";
	public static String FESA_COMPOSITION_PATH = "//relationship/composition";
	public static String FESA_INHERITED_VIEW_PATH = "//include/base-class/class";
	public static String RELATIONSHIP = "relationship";
	public static String ASSOCIATION = "association";
	public static String COMPOSITION = "composition";
	public static String INHERITANCE = "inheritance";
	public static String ID_ATTRIBUTE = "id";
	public static String FESA_SCHEDULING_UNIT_ELEMENT = "scheduling-unit";
	public static String FESA_SCHEDULING_REF_ATTRIBUTE = "scheduling-unit-name-ref";
	public static String FESA_NOTIFICATION_THREADS_ELEMENT = "client-notification";
	public static String FESA_TIMING_NETWORK_PATH = "//timing-network";
	public static String FESA_RT_CUSTOM_SOURCES_PATH = "/equipment-model/events/sources/custom-event-source";
	/**
	 * This holds the same value as NAME_ATTRIBUTE.
	 */
	public static String FESA_ACTION_NAME_ATTRIBUTE = "name";
	public static String DEPLOY_UNIT_FESA_VERSION_ELEMENT = "/deploy-unit/information/fesa-version";
	public static String DEPLOY_UNIT_CLIENT_NOTIFICATIONS_ELEMENT = "/deploy-unit/prio-management/classes/client-notifications";
	public static String DEPLOY_UNIT_CLASS_ELEMENT = "/deploy-unit/class";
	public static String DEPLOY_UNIT_INFORMATION_ELEMENT = "/deploy-unit/information";
	public static String DEPLOY_UNIT_VERSION_ELEMENT = "deploy-unit-version";
	public static String DEPLOY_UNIT_PRIO_ATTRIBUTE = "prio";
	/**
	 * The three strings that follow are the recognised values of the executable setting.
	 */
	public static String FESA_EXECUTABLE = "executable";
	public static String FESA_EXECUTABLE_RT = "rt";
	public static String FESA_EXECUTABLE_SERVER = "server";
	public static String FESA_EXECUTABLE_MIXED = "mixed";
	// Deploy unit schemata
	public static String DEPLOY_ROOT_ELEMENT = "deploy-unit";
	
	
	/**
	 * This path and FESA_SCHEDULER_ELEMENT below are absolute, so they match only in documents
	 * rooted at DEPLOY_ROOT_ELEMENT.
	 */
	public static String FESA_EXECUTABLE_ELEMENT = "/deploy-unit/executable";
	public static String FESA_EXECUTABLE_EXTENSION_ATTRIBUTE = "extension";
	
	public static String FESA_SCHEDULER_ELEMENT = "/deploy-unit/scheduler";
	/**
	 * These names are relative and select children of the context node they are evaluated against.
	 */
	public static String DEPLOY_UNIT_MAJOR_VERSION_RELATIVE_PATH = "deploy-unit-major-version";
	public static String DEPLOY_UNIT_MINOR_VERSION_RELATIVE_PATH = "deploy-unit-minor-version";
	public static String DEPLOY_UNIT_TINY_VERSION_RELATIVE_PATH = "deploy-unit-tiny-version";
	public static String DEPLOY_UNIT_NAME_RELATIVE_PATH = "deploy-unit-name";
	public static String DEPLOY_UNIT_CLASS_ELEMENT_RELATIVE_PATH = "class";
	// class specific options
	public static String EVENT_QUEUE_SIZE_ATTRIBUTE = "event-queue-size";
	public static String CONCURRENCY_LAYER = "concurrency-layer";

	// ++++++++++++++++++++++++++++++FesaInstantiationUnit++++++++++++++++++++++++++++++++++++
	public static String FESA_INSTANTATION_FULLCOPY_XPATH = "multiple";
	public static String FESA_INSTANCE = "device-instance";
	public static String FESA_GLOBAL_INSTANCE = "global-instance";
	/**
	 * The path has no @ step, so it selects the fesa-version element, not an attribute.
	 */
	public static String INSTANTIATION_FESA_VERSION_ATTRIBUTE = "/instantiation-unit/information/fesa-version";
	public static String INSTANTIATION_PRIO_MANAGEMENT_CLASSES_ELEMENT = "/instantiation-unit/prio-management/classes";
	public static String INSTANTIATION_CLIENT_NOTIFICATION_THREADS_ELEMENT = "client-notifications";
	public static String INSTANCE_ROOT_ELEMENT = "instantiation-unit";
	/**
	 * This holds the same value as INSTANCE_ROOT_ELEMENT.
	 */
	public static String INSTANTIATION_ELEMENT = "instantiation-unit"; //$NON-NLS-1$ 
	/**
	 * With no leading slash, this matches only when the context is the document node or another
	 * parent of an instantiation-unit element.
	 */
	public static String FESA_INSTANCE_XPATH_CONFIG = "instantiation-unit/device-instance/configuration";
	public static String FESA_INSTANCE_XPATH = "instantiation-unit/classes";
	public static String INSTANTIATION_PRIO_ATTRIBUTE = "prio"; //$NON-NLS-1$

	// /********************************Fesa
	// Templates************************************/
	public static String FESA_TEMPLATE = "FESA-template";
	public static String FESA_TEMPLATE_TOP_CODE = "TOP_CODE";
	public static String FESA_TEMPLATE_GENERATED_CODE = "GENERATED_CODE";
	public static String FESA_TEMPLATE_RT_CODE = "RT_CODE";
	public static String FESA_TEMPLATE_RT_ACTIONS_CODE = "RT_ACTIONS_CODE";
	public static String FESA_TEMPLATE_RT_EVENTS_CODE = "RT_EVENTS_CODE";
	public static String FESA_TEMPLATE_SERVER_CODE = "SERVER_CODE";
	public static String FESA_TEMPLATE_SERVER_ACTIONS_CODE = "SERVER_ACTIONS_CODE";
	public static String FESA_TEMPLATE_COMMON_CODE = "COMMON_CODE";
	public static String FESA_TEMPLATE_DEPLOY_UNIT_CODE = "DEPLOY_UNIT";
	public static String FESA_TEMPLATE_DEPLOY_UNIT_RT = "DEPLOY_UNIT_RT";
	public static String FESA_TEMPLATE_DEPLOY_UNIT_SERVER = "DEPLOY_UNIT_SERVER";
	public static String FESA_TEMPLATE_DEPLOY_UNIT_MIXED_S = "DEPLOY_UNIT_MIXED_S";
	public static String FESA_TEMPLATE_DEPLOY_UNIT_MIXED_R = "DEPLOY_UNIT_MIXED_R";
	public static String FESA_TEMPLATE_DEPLOY_UNIT_GEN = "DEPLOY_UNIT_GEN";
	public static String FESA_TEMPLATE_DEPLOY_UNIT_RT_GEN = "DEPLOY_UNIT_RT_GEN";
	public static String FESA_TEMPLATE_DEPLOY_UNIT_SERVER_GEN = "DEPLOY_UNIT_SERVER_GEN";
	public static String FESA_TEMPLATE_DEPLOY_UNIT_MIXED_GEN = "DEPLOY_UNIT_MIXED_GEN";
	public static String FESA_TEMPLATE_DEPLOY_UNIT_RT_DEPLOY_MODE = "DEPLOY_UNIT_RT_DEPLOY_MODE";
	public static String FESA_TEMPLATE_DEPLOY_UNIT_SERVER_DEPLOY_MODE = "DEPLOY_UNIT_SERVER_DEPLOY_MODE";
	public static String FESA_TEMPLATE_DEPLOY_UNIT_MIXED_DEPLOY_MODE = "DEPLOY_UNIT_MIXED_DEPLOY_MODE";
	
	public static String FESA_TEMPLATE_DEPLOY_FEC = "DEPLOY_UNIT_FEC";
	public static String FEC_NAME_ELEMENT = "FEC-name";
	
	/**
	 * These two are plain tokens as well, not paths.
	 */
	public static String FESA_TEMPLATE_INSTANTIATION_CLASS_SCHEMA = "CLASS_XML";
	public static String FESA_TEMPLATE_INSTANTIATION_DEPLOY_SCHEMA = "DEPLOY_UNIT_XML";
	public static String FESA_IMPORT_CODE = "IMPORT_CODE";
	
	/** paths that are offered copy paste to the user **/
	public static String[] FESA_COPYPASTABLE_ELEMENTS = new String[] {
			"//equipment-model/interface/device-interface/acquisition/", //$NON-NLS-1$
			"//equipment-model/interface/device-interface/acquisition/acquisition-property/filter-item/", //$NON-NLS-1$
			"//equipment-model/interface/device-interface/acquisition/acquisition-property/value-item/", //$NON-NLS-1$
			"//equipment-model/interface/device-interface/setting/", //$NON-NLS-1$
			"//equipment-model/interface/device-interface/setting/setting-property/filter-item/", //$NON-NLS-1$
			"//equipment-model/interface/device-interface/setting/setting-property/value-item/", //$NON-NLS-1$
			"//equipment-model/interface/global-interface/acquisition/", //$NON-NLS-1$
			"//equipment-model/interface/global-interface/acquisition/acquisition-property/filter-item/", //$NON-NLS-1$
			"//equipment-model/interface/global-interface/acquisition/acquisition-property/value-item/", //$NON-NLS-1$
			"//equipment-model/interface/global-interface/setting/", //$NON-NLS-1$
			"//equipment-model/interface/global-interface/setting/setting-property/filter-item/", //$NON-NLS-1$
			"//equipment-model/interface/global-interface/setting/setting-property/value-item/",
			"//equipment-model/custom-types/", //$NON-NLS-1$
			"//equipment-model/data/device-data/acquisition/", //$NON-NLS-1$
			"//equipment-model/data/device-data/setting/", //$NON-NLS-1$
			"//equipment-model/data/device-data/configuration/", //$NON-NLS-1$
			"//equipment-model/actions/", // $NON-NLS-1$
			"//equipment-model/events/sources/", // $NON-NLS-1$
			"//equipment-model/events/logical-events/",
			"//equipment-model/scheduling-units/", // $NON-NLS-1$
			"//deploy-unit/class/",
			"//instantiation-unit/classes/*/device-instance"
	};
	/**
	 * This prefix and FESA_COPYPASTE_INSTANCE2 surround a class element name. For example, prefix
	 * + "X" + suffix gives //instantiation-unit/classes/X/device-instance, a named form of the
	 * wildcard entry that ends the array above.
	 */
	public static String FESA_COPYPASTE_INSTANCE1 = "//instantiation-unit/classes/";
	public static String FESA_COPYPASTE_INSTANCE2 = "/device-instance";
	
	/**
	 * Each of these four prefixes also appears in FESA_COPYPASTABLE_ELEMENTS and ends with a
	 * slash, so a string match against that array's entries finds them exactly.
	 */
	public static String[] FESA_ELEMENTS_THAT_USE_VALUE_ITEMS = new String[] {
		"//equipment-model/interface/device-interface/acquisition/", //$NON-NLS-1$
		"//equipment-model/interface/device-interface/setting/", //$NON-NLS-1$
		"//equipment-model/interface/global-interface/acquisition/", //$NON-NLS-1$
		"//equipment-model/interface/global-interface/setting/", //$NON-NLS-1$
	};
	
	
}
