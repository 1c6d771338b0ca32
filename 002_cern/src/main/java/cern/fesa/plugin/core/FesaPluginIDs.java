package cern.fesa.plugin.core;

/**
 * 
 * Defines ID's of the different resources defined in the plugin.xml.
 */
public class FesaPluginIDs {
	/** The FESA plugin id */
	public final static String FESA_PLUGIN_ID = "fesa.plugin.ui";

	/** ID of the FESA Plugin perspective **/
	public static final String FESA_PLUGIN_PERSPECTIVE = "cern.fesa.plugin.perspective";

	/** ID of the FESA Plugins Preference page **/
	public static final String FESA_PLUGIN_PREFERENCES = "cern.fesa.plugin.preferences.fwk";

	// NATURES
	public static final String FESA_CLASSPROJECT_NATURE_ID = "cern.fesa.plugin.core.fesaClassProjectNature";
	/**
	 * Nature ids are matched as plain strings against the ids declared in plugin.xml, so a
	 * mismatch is only noticed at run time.
	 */
	public static final String FESA_DEPLOYPROJECT_NATURE_ID = "cern.fesa.plugin.core.fesaDeployProjectNature";

	// VIEWS
	public static final String MAKE_TARGET_VIEW_ID = "org.eclipse.cdt.make.ui.views.MakeView";

	/**
	 * Unlike the FESA ids, this id and the make-target view id above belong to views contributed
	 * by the Eclipse platform and CDT, not by this plugin.
	 */
	public static final String PROJECT_EXPLORER_ID = "org.eclipse.ui.navigator.ProjectExplorer";

	/** ID of the Browser view **/
	public static final String FESA_BROWSER_VIEW = "cern.fesa.plugin.views.browserView";
	/** ID of the Console view **/
	public static final String FESA_CONSOLE_VIEW = "cern.fesa.plugin.views.consoleView";
	/** ID of the Inherited view **/
	public static final String FESA_INHERITED_VIEW = "cern.fesa.plugin.views.inheritedView";
	/** ID of the Problems view **/
	public static final String FESA_PROBLEMS_VIEW = "cern.fesa.plugin.views.problemsView";
	/** ID of the Welcome view **/
	public static final String FESA_WELCOME_VIEW = "cern.fesa.plugin.views.welcomeView";
	/** ID of the Workspace Explorer view **/
	public static final String FESA_WOKSPACE_EXPLORER_VIEW = "cern.fesa.plugin.workspace.explorer";

	/** ID of the Project Explorer view **/
	public static String FESA_PROJECTEXPLORER_VIEW = "cern.fesa.plugin.views.projectexplorer.projectExplorer";

	/**
	 * This id and the project explorer id above are not final, so any code can reassign them at
	 * run time.
	 */
	public static String FESA_STATUS_LINE_ID = "fesa.status.line.id";

	public static final String FESA_MARKER_SUPPORT = "cern.fesa.plugin.markers.fesaMarkerSupport";

	/** Used to store the FESA projects in the markers **/
	public static final String FESA_MARKER_SUPPORT_PROJECTFIELD = "cern.fesa.plugin.markers.fesaMarkerSupportProject";

	public static final String FESA_PROBLEM_MARKER = "cern.fesa.problemmarker";

	/**
	 * The NON-NLS tag stops the Eclipse externalization tooling from reporting this id as a
	 * translatable string.
	 */
	public static final String FESA_ELEMENT_MARKER = "cern.fesa.elementmarker"; //$NON-NLS-1$

	// EDITORS
	/** ID of FESA Class editor */
	public static final String FESA_EDITOR_CLASS = "cern.fesa.plugin.editors.fesaClassEditor";
	/** ID of FESA DeployUnit editor */
	public static final String FESA_EDITOR_DEPLOYUNIT = "cern.fesa.plugin.editors.fesaDeployUnitEditor";
	/** ID of FESA Instantiation editor */
	public static final String FESA_EDITOR_INSTANCE = "cern.fesa.plugin.editors.fesaInstantiationEditor";
	/** ID of FESA Documentation editor */
	public static final String FESA_EDITOR_CLASS_DOC = "cern.fesa.plugin.editors.fesaClassDocEditor";

	// WIZARDS
	public static final String FESA_DELIVER = "cern.fesa.plugin.wizards.deliver";
	/**
	 * Wizard ids are looked up by string, so each one must match the wizard id declared in
	 * plugin.xml exactly.
	 */
	public static final String FESA_IMPORT_210_CLASS = "cern.fesa.plugin.wizards.import210Class";
	public static final String FESA_ADD_CLASS_PROJECT = "cern.fesa.plugin.wizards.addFesaProject";
	public static final String FESA_ADD_DEPLOYUNIT_PROJECT = "cern.fesa.plugin.wizards.addDeployUnit";
	public static final String FESA_ADD_FEC = "cern.fesa.plugin.wizards.addFEC";
	public static final String FESA_NEW_INSTANCE = "cern.fesa.plugin.wizards.newInstantiation";
	public static final String FESA_COPY_CLASS = "cern.fesa.plugin.wizards.copyClass";
	public static final String FESA_COPY_DEPLOYUNIT = "cern.fesa.plugin.wizards.copyDeployUnit";
	public static final String FESA_PROMOTE_INSTANCES = "cern.fesa.plugin.wizards.promoteInstances";
	public static final String FESA_UPDATE_VERSION = "cern.fesa.plugin.wizards.fesaUpdateVersion";
	public static final String FESA_INSERT_XML_REFERENCES = "cern.fesa.plugin.wizards.insertXMLReferencesWizard";

	// COMMANDS
	public static final String FESA_ADD_FEC_COMMAND = "cern.fesa.plugin.commands.fesaAddFEC";

	// CONTEXTS
	public static final String FESA_PLUGIN_BASE_CONTEXT = "cern.fesa.plugin.context";
	/**
	 * The class, deploy-unit and instance contexts are named under the base context id.
	 * FesaClassEditor.setFocus activates the class context.
	 */
	public static final String FESA_PLUGIN_CLASS_CONTEXT = "cern.fesa.plugin.context.class";
	public static final String FESA_PLUGIN_DEPLOYUNIT_CONTEXT = "cern.fesa.plugin.context.deployunit";
	public static final String FESA_PLUGIN_INSTANCE_CONTEXT = "cern.fesa.plugin.context.instance";

	/**
	 * This is the id of a CDT build-output parser, not of a FESA resource.
	 */
	public static final String GCCBUILDCMDPARSER = "org.eclipse.cdt.managedbuilder.core.GCCBuildCommandParser";
}
