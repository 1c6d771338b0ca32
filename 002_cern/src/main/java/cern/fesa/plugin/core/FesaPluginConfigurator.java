package cern.fesa.plugin.core;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.FesaLabConfigurator;
import cern.fesa.control.FesaRepositoryConfigurator;
import cern.fesa.labcontrol.FesaLabConstants;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.validation.FesaClxXSDSchema;
import cern.fesa.plugin.editor.FesaEditor;
import cern.fesa.plugin.job.FesaRetrievePasswordJob;
import cern.fesa.plugin.job.FesaSaveJob;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.LoggingConfig;
import cern.fesa.repository.SVNUtilities;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;

import gsi.fesa.plugin.core.FesaPluginConstantsGSI;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.FactoryConfigurationError;

import org.apache.log4j.Logger;
import org.eclipse.cdt.ui.newui.CDTPrefUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class that surveys the creation of each component of the plugin (configurator, job ...).
 */
public class FesaPluginConfigurator extends AbstractUIPlugin {

    /** The shared instance. */
    private static FesaPluginConfigurator plugin;
    /** The messages resource bundle containing the messages displayed in the plugin. */
    private ResourceBundle messages;
    /** The resource bundle containing the errors mapping. */
    private ResourceBundle errorsMappingBundle;
    /** The errors mapping. */
    private static Map<String, String> errorsMapping = new HashMap<String, String>();

    /** constant for the plug-in Id. */
    public static final String PLUGIN_ID = "fesa.plugin.ui"; //$NON-NLS-1$
    /** Log4j object to log all information. */
    private static final Logger LOGGER = Logger.getLogger(FesaPluginConfigurator.class);
    /** Configurator for FESA plugin. */
    private FesaConfigurator fesaConfigurator;

    /** The editor that is displayed for the current FESA properties file. */
    private FesaEditor currentFesaEditor;
    /** The server name. */
    private String serverName;

      /** The job scheduler. */
    public static FesaSaveJob savejob;

    /**
     * The constructor.
     */
    public FesaPluginConfigurator() {
        // Setup of the exception messages.
        final ResourceBundle bundle = ResourceBundle.getBundle(FesaPluginConstants.FESA_EXCEPTIONS, Locale.ENGLISH);
        // Set in the constructor so exception text is available before start runs.
        FesaException.setBundle(bundle);
        this.messages = ResourceBundle.getBundle(FesaPluginConstants.FESA_MESSAGES, Locale.ENGLISH);
        this.errorsMappingBundle = ResourceBundle.getBundle(FesaPluginConstants.ERROR_MAPPING, Locale.ENGLISH);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(final BundleContext context) throws Exception {
        // The shared instance is published before anything else because getMessage and
        // getErrorMapping dereference it, and initializeErrorsMapping calls getErrorMapping later
        // in this method; with it still null those calls throw NullPointerException.
        FesaPluginConfigurator.plugin = this;
        super.start(context);
        try {
            // The preferences are loaded and logging is configured
            this.preferences = getPreferenceStore();
            // The field must be assigned just before this call, because
            // initializePluginConfigurators below also reads the field directly for the validation
            // step, highlighting and colour settings.
            setupLogging(this.preferences);
            // The main plugin configurator is registered
            this.fesaConfigurator = (FesaConfigurator) ServiceLocator.getService(FesaConfigurator.class);
            // Reset  Factory
            this.resetFactory();

            // the FESA configurator is initialized
            this.fesaConfigurator.initialize();

            // All the configurators are reset with the default values
            initializePluginConfigurators();
            initializeErrorsMapping();
            // This runs after initializePluginConfigurators because that method copies the reload
            // preference into the configurator; called earlier, it would see the previous value.
            if (this.fesaConfigurator.isReload()) {
                fesaConfigurator.initFesaVersions();
            }
            // A scheduler of delayed jobs is started
            this.savejob = new FesaSaveJob("SaveJob");
            // The stored preference is an index into SAVE_DELAYS_MS. An index outside the array
            // throws ArrayIndexOutOfBoundsException, which the catch below reports and rethrows. A
            // delay of 0 means no periodic save is started.
            if (FesaPluginConstants.SAVE_DELAYS_MS[preferences.getInt(FesaPluginConstants.SAVE_DELAY)] != 0) {
                this.savejob.startSaveJob(FesaPluginConstants.SAVE_DELAYS_MS[preferences
                        .getInt(FesaPluginConstants.SAVE_DELAY)]);
            }
            SVNUtilities.createRepositoryLocations();
            // An empty preference is filled with the lab default; a value the user entered is
            // never replaced.
            if (preferences.getString("fesa.group").isEmpty()) {
                preferences.setValue("fesa.group", FesaLabConstants.FESA_INSTALL_GROUP);
                LOGGER.debug("fesa.group set in preferences to " + FesaLabConstants.FESA_INSTALL_GROUP);
            }
            if (preferences.getString("fesa.install.command").isEmpty()) {
                preferences.setValue("fesa.install.command", FesaLabConstants.FESA_DELIVER_CMD);
                LOGGER.debug("fesa.install.command set in preferences to " + FesaLabConstants.FESA_DELIVER_CMD);
            }
            // A system property already set, for example with -D on the command line, wins over
            // the preference. This runs after the defaults above so the property gets the
            // filled-in preference value.
            if(System.getProperty("fesa.group")==null){
                System.setProperty("fesa.group", preferences.getString("fesa.group"));
                LOGGER.debug("fesa.group set in environment variables to " + preferences.getString("fesa.group"));
            }
            if(System.getProperty("fesa.install.command")==null){
                System.setProperty("fesa.install.command", preferences.getString("fesa.install.command"));
                LOGGER.debug("fesa.install.command set in environment variables to " + preferences.getString("fesa.install.command"));
            }
            CDTPrefUtil.setBool("properties.sd.page.enable", true);
            LOGGER.trace("Show CDT discovery options page: " + CDTPrefUtil.getBool("properties.sd.page.enable"));
        } catch (final Exception e) {
            ExceptionDialog.openException(e);
            throw e;
        }
        LOGGER.info("Enable line numbers in the editors");
        // This is written on every start, so the editors' line-number setting is turned back on
        // even if the user switched it off.
        EditorsUI.getPreferenceStore().setValue("lineNumberRuler", true);
        LOGGER.trace("Show line numbers enabled");
        // Scheduled as a background job, so start returns without waiting for it; scheduled last, because the job
        // logs and loads this bundle's classes, which waits for start to end, while holding log4j's lock.
        final FesaRetrievePasswordJob job = new FesaRetrievePasswordJob("Retrieve password");
        job.schedule();
    }

    private void setupLogging(final IPreferenceStore preferences) throws FactoryConfigurationError {
        // ____________________________ Configure log4j _________________________________
        final URL url = getBundle().getResource(FesaPluginConstants.LOG4_CONFIG_FILE);
        final LoggingConfig logConf = (LoggingConfig) ServiceLocator.getService(LoggingConfig.class);
        logConf.configure(url, preferences);
    }

    /**
     * This method is the first method fired when shutting down the plugin. The jobs of every workspace project are
     * cancelled and the shared instance is released.
     * 
     * @param context
     *            The context upon which this bundle will operate.
     * @throws Exception
     *             If an error occurs while stopping the plug-in.
     */
    @Override
    public void stop(final BundleContext context) throws Exception {
        ResourcesPlugin.getPlugin();
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
        for (final IProject p : workspace.getRoot().getProjects()) {
            // Cancels only jobs whose family matches the project name; jobs of other families keep
            // running.
            Job.getJobManager().cancel(p.getName());
        }
        // After this, getMessage and getErrorMapping throw NullPointerException until start runs
        // again.
        FesaPluginConfigurator.plugin = null;
        super.stop(context);
    }

    /**
     * Initializes errors mapping for convertion between old FESA Error Codes and new ones.
     */
    protected void initializeErrorsMapping() {
           // The map is static, so an entry survives a stop and start; put replaces the value for
           // the same key. If both lookups fall back, the entry is "Unexpected error" mapped to
           // itself.
           errorsMapping.put(getErrorMapping("OLDERROR001"), getErrorMapping("NEWERROR001"));
}
    

    /**
     * Initializes configurators in Fesa Class with the preference values for the Editor defined in the preference page.
     */
    protected void initializePluginConfigurators() {
        final IPreferenceStore lPreferences = getPreferenceStore();
        int validationLevel = lPreferences.getInt(FesaPluginConstants.ERROR_LEVEL);
        // Zero means unset, so the store default is used. The default set on the next line only
        // affects later reads, not the value already taken here.
        if (validationLevel == 0) {
            validationLevel = lPreferences.getDefaultInt(FesaPluginConstants.ERROR_LEVEL);
            lPreferences.setDefault(FesaPluginConstants.ERROR_LEVEL, FesaConstants.ERROR_LEVEL);
        }
        FesaClxXSDSchema.setValidationLevel(validationLevel);
        // Configuration of validation step
        int validationStep = lPreferences.getInt(FesaPluginConstants.VALIDATION_STEP);
        if (validationStep == 0) {
            validationStep = lPreferences.getDefaultInt(FesaPluginConstants.VALIDATION_STEP);
            preferences.setDefault(FesaPluginConstants.VALIDATION_STEP, FesaConstants.VALIDATE_ONVALIDATESAVE);
        }
        this.fesaConfigurator.setValidationStep(validationStep);
        // Configuration of the error highlighting level
        int errorHighlightingLevel = lPreferences.getInt(FesaPluginConstants.ERROR_HIGHLIGHTING_LEVEL);
        if (errorHighlightingLevel == 0) {
            errorHighlightingLevel = lPreferences.getDefaultInt(FesaPluginConstants.ERROR_HIGHLIGHTING_LEVEL);
            preferences.setDefault(FesaPluginConstants.ERROR_HIGHLIGHTING_LEVEL, FesaConstants.ERROR_HIGHLIGHT_ALL);
        }
        this.fesaConfigurator.setErrorHighlightingLevel(errorHighlightingLevel);
        // Configuration of the repository
        final FesaRepositoryConfigurator fesaRepositoryConfigurator = this.fesaConfigurator
                .getRepositoryConfigurator();
        final String login = lPreferences.getString(FesaPluginConstants.REPOSITORY_LOGIN);
        fesaRepositoryConfigurator.setLogin(login);
        // Configuration of the CPU from Fesa Lab
        final FesaLabConfigurator fesaLabConfigurator = this.fesaConfigurator.getLabConfigurator();
        int index = lPreferences.getInt(FesaPluginConstants.CPU);
        // Only an index past the end of the CPU list falls back to 0; the list must hold at least
        // one entry for the lookup below.
        if (index >= fesaLabConfigurator.getCpus().length) {
            index = 0;
        }
        final String cpu = fesaLabConfigurator.getCpus()[index];
        fesaLabConfigurator.setCpu(cpu);
        // Configuration of the local resources
        String fesaResources = lPreferences.getString(FesaPluginConstants.FESA_TMP_RESOURCES);
        final boolean localCompile = lPreferences.getBoolean("IS_LOCAL_FRAMEWORK");
        final boolean localFwk = lPreferences.getBoolean("IS_LOCAL_RESOURCES");
        final boolean reload = lPreferences.getBoolean(FesaPluginConstants.FESA_RELOAD_RESOURCES);
        // if local resources then add resources to resource locator
        if (fesaResources.isEmpty()) {
            fesaResources = ((ResourceLocator) ServiceLocator.getService(ResourceLocator.class))
                    .getSplitedBaseResourcesLocations()[0];
            lPreferences.setDefault(FesaPluginConstants.FESA_TMP_RESOURCES, fesaResources);
        } else if (localFwk) {
            ((ResourceLocator) ServiceLocator.getService(ResourceLocator.class)).addLocalResourcesLocation(fesaResources);
        }
        LOGGER.trace("Local resources directory " + fesaResources);
        this.fesaConfigurator.setLocalResources(fesaResources);
        this.fesaConfigurator.setLocalCompile(localCompile);
        this.fesaConfigurator.setLocalFwk(localFwk);
        this.fesaConfigurator.setReload(reload);

        // Configuration of the server name
          this.serverName  = lPreferences.getString(FesaPluginConstants.SERVER_NAME);

          // Configuration of the FESA build behavior
          FesaLabConstants.FESA_DONTCHECKREPOSITORY = lPreferences.getBoolean(FesaPluginConstants.EXPERT_DONTCHECKREPOSITORY);  
          // These are static fields, so each start overwrites them for all code in this JVM that
          // reads them.
          FesaConstants.FESA_ALLOW_BROKEN_CLASS_TEMPLATES = lPreferences.getBoolean(FesaPluginConstants.EXPERT_ALLOWBROKENCLASSTEMPLATES);
          FesaLabConstants.FESA_DONTGENERATE = lPreferences.getBoolean(FesaPluginConstantsGSI.EXPERT_DONTGENERATE_SOUCRES);
          FesaLabConstants.FESA_DONTCOMPILE = lPreferences.getBoolean(FesaPluginConstantsGSI.EXPERT_DONTCOMPILE_SOURCES);
          FesaLabConstants.FESA_EXPORTTODATABASE = lPreferences.getBoolean(FesaPluginConstantsGSI.EXPERT_EXPORTTO_DATABASE);
          
        // Configuration of Editor Colors
        final int r = preferences.getInt(FesaPluginConstants.XML_EDITOR_COLOR_CONTENT_R);
        final int g = preferences.getInt(FesaPluginConstants.XML_EDITOR_COLOR_CONTENT_G);
        final int b = preferences.getInt(FesaPluginConstants.XML_EDITOR_COLOR_CONTENT_B);
        // A component counts as set when it is at least 0. With no stored value and no registered
        // default, getInt returns 0, so black (0,0,0) is applied.
        if ((r >=0 )|| (g >=0 )|| (b >=0 )) {
           this.fesaConfigurator.setXMLEditorDesignViewTextColorContent(r, g, b);
        }
        final int rd = preferences.getInt(FesaPluginConstants.XML_EDITOR_COLOR_DEFAULT_R);
        final int gd = preferences.getInt(FesaPluginConstants.XML_EDITOR_COLOR_DEFAULT_G);
        final int bd = preferences.getInt(FesaPluginConstants.XML_EDITOR_COLOR_DEFAULT_B);
        if ((rd >=0 )|| (gd >=0 )|| (bd >=0 )) {
           this.fesaConfigurator.setXMLEditorDesignViewTextColorDefaultContent(rd, gd, bd);
        }
        final int re = preferences.getInt(FesaPluginConstants.XML_EDITOR_COLOR_EDITABLE_R);
        final int ge = preferences.getInt(FesaPluginConstants.XML_EDITOR_COLOR_EDITABLE_G);
        final int be = preferences.getInt(FesaPluginConstants.XML_EDITOR_COLOR_EDITABLE_B);
        if ((re >=0 )|| (ge >=0 )|| (be >=0 )) {
           this.fesaConfigurator.setXMLEditorDesignViewTextColorContentEditable(re, ge, be);
        }
    }

    

    /**
     * Recovers the password for the FESA repository.
     */
    public void setPassword() {
        final ISecurePreferences root = SecurePreferencesFactory.getDefault();
        final ISecurePreferences node = root.node(PLUGIN_ID);
        String password = "";
        final FesaRepositoryConfigurator fesaRepositoryConfigurator = this.fesaConfigurator.getRepositoryConfigurator();
        try {
            // An absent key yields an empty password. On StorageException the configurator keeps
            // whatever password it held before, and the error is logged and shown.
            password = node.get(FesaPluginConstants.REPOSITORY_PASSWORD, "");
            fesaRepositoryConfigurator.setPassword(password);
        } catch (final StorageException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        }
    }

    /**
     * Returns the shared instance.
     * 
     * @return Returns the shared instance.
     */
    public static FesaPluginConfigurator getDefault() {
        return FesaPluginConfigurator.plugin;
    }

    /**
     * Helper method used to get an ImageDescriptor.
     * 
     * @param path
     *            The path of the image
     * @return ImageDescriptor The image descriptor created from the path
     */
    public static ImageDescriptor getImageDescriptor(final String path) {
        // Returns null when no image exists at the path.
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }
    /**
     * Recovers an error message from the corresponding key.
     * 
     * @param key
     *            the message key
     * @return the error message
     */
    public static String getMessage(final String key) {
        // Needs a started plugin. ResourceBundle.getString throws MissingResourceException for an
        // absent key, so the "Unexpected error" fallback covers only empty values or a null
        // bundle.
        String msg = "";
        if (FesaPluginConfigurator.plugin.getMessages() != null) {
            msg = FesaPluginConfigurator.plugin.getMessages().getString(key);
            if ((msg == null) || (msg.equals(""))) {
                msg = "Unexpected error";
            }
        } else {
            msg = "Unexpected error";
        }
        return msg;
    }

    /**
     * Recovers an error mapping from the corresponding key.
     * 
     * @param key
     *            the error mapping key
     * @return the error mapping
     */
    private static String getErrorMapping(final String key) {
        String err = "";
        if (FesaPluginConfigurator.plugin.geterrorsMapping() != null) {
            err = FesaPluginConfigurator.plugin.geterrorsMapping().getString(key);
            if ((err == null) || (err.equals(""))) {
                err = "Unexpected error";
            }
        } else {
            err = "Unexpected error";
        }
        return err;
    }

    /**
     * Reset Transformer Factory. Changes the default Xslt transformator to a Xalan TransformatorFactory.
     */
    public void resetFactory() {
        // This is a JVM-wide system property and affects every later
        // TransformerFactory.newInstance call, including those made by the configurator
        // initialized after it in start.
        System.setProperty("javax.xml.transform.TransformerFactory",
                "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");

    }

    /**
     * Gets the FESA Configurator and all its plug-in configurators.
     * 
     * @return Returns the FESA configurator and all its plug-in configurators.
     */
    public FesaConfigurator getFesaConfigurator() {
        return this.fesaConfigurator;
    }

    /**
     * Sets the FESA configurator and all its plug-in configurators.
     * 
     * @param fesaConfigurator
     *            The FESA configurator and all its plug-in configurators to set.
     */
    public void setFesaConfigurator(final FesaConfigurator fesaConfigurator) {
        this.fesaConfigurator = fesaConfigurator;
    }

    /**
     * Gets the default resource bundle for a set of all error message bundles.
     * 
     * @return Returns the messages.
     */
    public ResourceBundle getMessages() {
        return this.messages;
    }

    /**
     * Gets the default resource bundle for a set of all error mappings bundles.
     * 
     * @return Returns the errorsMapping.
     */
    public ResourceBundle geterrorsMapping() {
        return this.errorsMappingBundle;
    }

    /**
     * Sets the default resource bundle for a set of all error message bundles.
     * 
     * @param messages
     *            The message bundle to set.
     */
    public void setMessages(final ResourceBundle messages) {
        this.messages = messages;
    }

    /**
     * Gets the editor that is displayed for the current FESA properties file.
     * 
     * @return Returns the currentFesaEditor.
     */
    public FesaEditor getCurrentFesaEditor() {
        return this.currentFesaEditor;
    }

    /**
     * Sets the editor that is displayed for the current FESA properties file.
     * 
     * @param currentFesaEditor
     *            The currentFesaEditor to set.
     */
    public void setCurrentFesaEditor(final FesaEditor currentFesaEditor) {
        this.currentFesaEditor = currentFesaEditor;
    }

   /**
     * The preference store.
     */
    IPreferenceStore preferences;

    /**
     * @return the serverName
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * @param serverName
     *            the serverName to set
     */
    public void setServerName(final String serverName) {
        this.serverName = serverName;
    }

    /**
     * Returns the Errors mapping.
     */
    public static Map<String, String> getErrorsMapping() {
        // Returns the static map itself, not a copy, so changes made by callers are seen by
        // everyone.
        return errorsMapping;
    }
}
