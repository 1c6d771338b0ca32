/*
 * Preference page for GSI expert settings. Three checkboxes turn off source generation or
 * compilation during delivery, or turn on export of designs to the database. Install command and
 * group fields are shown only to users in the lab configurator's admin list. init fetches the
 * plug-in preference store, which createContents needs to preset the widgets. performOk writes the
 * choices to the store, to static flags in FesaLabConstants and, for admins, to system properties,
 * then saves the store.
 */
package gsi.fesa.plugin.preference;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.labcontrol.FesaLabConstants;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.popup.ExceptionDialog;

import gsi.fesa.plugin.core.FesaPluginConstantsGSI;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The preference page for GSI specific expert settings.
 */
public class FesaPluginExpertSettingsPage extends PreferencePage implements IWorkbenchPreferencePage {

    // Logger
    private static final Logger LOGGER = Logger.getLogger(FesaPluginExpertSettingsPage.class);

    /**
     * Assigned by init, so createContents and performOk rely on init having run first.
     */
    private ScopedPreferenceStore preferences = null;
    private Button btnDontGenerateSource = null;
    private Button btnDontCompileSource = null;
    private Button btnExportToDatabase = null;
    /**
     * Both text fields stay null unless createContents passed the admin check.
     */
    private Text fesaInstallCommand = null;
    private Text fesaInstallGroup = null;

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite parent) {

        // The container has no layout, so every widget is placed by the fixed pixel bounds given
        // below.
        Composite container = new Composite(parent, SWT.NONE);

        Label lblDefineExpertSettings = new Label(container, SWT.NONE);
        lblDefineExpertSettings.setBounds(10, 10, 296, 19);
        lblDefineExpertSettings.setText("Define GSI specific expert settings");

        btnDontGenerateSource = new Button(container, SWT.CHECK);
        btnDontGenerateSource.setBounds(10, 48, 401, 23);
        btnDontGenerateSource.setText("Do not generate source code during delivery");
        // Each checkbox starts from the value held in the preference store under its key.
        btnDontGenerateSource.setSelection(preferences
                .getBoolean(FesaPluginConstantsGSI.EXPERT_DONTGENERATE_SOUCRES));

        btnDontCompileSource = new Button(container, SWT.CHECK);
        btnDontCompileSource.setBounds(10, 78, 401, 23);
        btnDontCompileSource.setText("Do not compile source code during delivery");
        btnDontCompileSource.setSelection(preferences
                .getBoolean(FesaPluginConstantsGSI.EXPERT_DONTCOMPILE_SOURCES));

        btnExportToDatabase = new Button(container, SWT.CHECK);
        btnExportToDatabase.setBounds(10, 108, 401, 23);
        btnExportToDatabase.setText("Export FESA designs to database during delivery");
        btnExportToDatabase.setSelection(preferences
                .getBoolean(FesaPluginConstantsGSI.EXPERT_EXPORTTO_DATABASE));

        String userLogin = FesaConfigurator.getInstance()
                .getUserLogin();

        // Only admins get the install settings; performOk repeats this check before reading the
        // text fields, which exist only when it passed here.
        if (FesaPluginConfigurator.getDefault().getFesaConfigurator()
                .getLabConfigurator().getAdmins().contains(userLogin)) {
            Label lblFesaClass = new Label(container, SWT.NONE);
            lblFesaClass.setBounds(10, 178, 358, 19);
            lblFesaClass.setText("FESA class / deploy-unit installation settings");

            Label lblCommand = new Label(container, SWT.NONE);
            lblCommand.setBounds(10, 213, 85, 19);
            lblCommand.setText("Command");

            String delivercmd = FesaLabConstants.FESA_DELIVER_CMD;
            // The field shows the fesa.install.command system property when it is set and
            // FESA_DELIVER_CMD otherwise. If the property is unset, equals gets null, the branch
            // runs and getProperty falls back to the default. If the property equals the default,
            // the default stays.
            if (!FesaLabConstants.FESA_DELIVER_CMD.equals(System.getProperty("fesa.install.command"))) {
                delivercmd = System.getProperty("fesa.install.command", FesaLabConstants.FESA_DELIVER_CMD);
            }

            LOGGER.debug("Deliver command (environment variable) set to " + delivercmd);

            fesaInstallCommand = new Text(container, SWT.BORDER);
            fesaInstallCommand.setBounds(111, 208, 262, 29);
            fesaInstallCommand.setText(delivercmd);

            Label lblFesaGroup = new Label(container, SWT.NONE);
            lblFesaGroup.setBounds(10, 243, 95, 19);
            lblFesaGroup.setText("FESA group");

            String installgrp = FesaLabConstants.FESA_INSTALL_GROUP;
            // Same rule as for the command: the fesa.group property if set, otherwise
            // FESA_INSTALL_GROUP.
            if (!FesaLabConstants.FESA_INSTALL_GROUP.equals(System.getProperty("fesa.group"))) {
                installgrp = System.getProperty("fesa.group", FesaLabConstants.FESA_INSTALL_GROUP);
            }

            LOGGER.debug("Install group (environment variable) set to " + installgrp);

            fesaInstallGroup = new Text(container, SWT.BORDER);
            fesaInstallGroup.setBounds(111, 248, 89, 29);
            fesaInstallGroup.setText(installgrp);
        }

        return container;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
        // Cast to ScopedPreferenceStore because performOk calls save, which throws the IOException
        // handled there.
        this.preferences = (ScopedPreferenceStore) FesaPluginConfigurator.getDefault()
                .getPreferenceStore();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    @Override
    protected void performDefaults() {}

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
    @Override
    public boolean performOk() {

        // The login is looked up again here rather than kept from createContents.
        String userLogin = FesaConfigurator.getInstance()
                .getUserLogin();

        if (FesaPluginConfigurator.getDefault().getFesaConfigurator()
                .getLabConfigurator().getAdmins().contains(userLogin)) {
            // createContents reads these system properties, so reopening the page in the same
            // session shows these values; the store keeps them under the same names.
            System.setProperty("fesa.install.command", fesaInstallCommand.getText());
            System.setProperty("fesa.group", fesaInstallGroup.getText());
            preferences.setValue("fesa.install.command", fesaInstallCommand.getText());
            preferences.setValue("fesa.group", fesaInstallGroup.getText());
        }

        // Always stored, so clearing all three boxes also resets the stored values and the
        // FesaLabConstants flags.
        preferences.setValue(FesaPluginConstantsGSI.EXPERT_DONTGENERATE_SOUCRES,
                btnDontGenerateSource.getSelection());
        LOGGER.trace("Preference FesaPluginConstantsGSI.EXPERT_DONTGENERATE_SOUCRES set to "
                + btnDontGenerateSource.getSelection());

        preferences.setValue(FesaPluginConstantsGSI.EXPERT_DONTCOMPILE_SOURCES,
                btnDontCompileSource.getSelection());
        LOGGER.trace("Preference FesaPluginConstantsGSI.EXPERT_DONTCOMPILE_SOURCES set to "
                + btnDontCompileSource.getSelection());

        preferences.setValue(FesaPluginConstantsGSI.EXPERT_EXPORTTO_DATABASE,
                btnExportToDatabase.getSelection());
        LOGGER.trace("Preference FesaPluginConstantsGSI.EXPERT_EXPORTTO_DATABASE set to "
                + btnExportToDatabase.getSelection());

        // The static flags take the new values at once, whether or not the save below succeeds.
        FesaLabConstants.FESA_DONTGENERATE = btnDontGenerateSource.getSelection();
        FesaLabConstants.FESA_DONTCOMPILE = btnDontCompileSource.getSelection();
        FesaLabConstants.FESA_EXPORTTODATABASE = btnExportToDatabase.getSelection();

        // if at least one option is set to true, warn the user
        if (btnDontGenerateSource.getSelection() || btnDontCompileSource.getSelection()
                || btnExportToDatabase.getSelection()) {
            // The warning comes after the values are applied and does not undo them.
            MessageDialog
                    .openWarning(
                            getShell(),
                            "Warning",
                            "GSI Expert Settings:\n" + "Please note that using these settings may severely affect "
                                    + "the expected behavior of the FESA plug-in.\n" + "This may not be wise.\n"
                                    + "The proper functionality is not guaranteed.\n" + "You have been warned.");
        }

        try {
            // Returning false on a failed save tells the preference dialog that the OK did not
            // complete.
            preferences.save();
            return true;
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            ExceptionDialog.openException(e);
            return false;
        }

    }
}
