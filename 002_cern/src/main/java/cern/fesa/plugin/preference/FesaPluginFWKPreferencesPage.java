/*
 * Shows framework settings to administrators only: local C++ framework compilation, use of a local
 * XML resources directory, the directory itself and a reload option. Both createContents and
 * performOk check the current login against the lab admin list, so for anyone else the page is
 * empty and OK just returns true. The backup fields remember the local-resources flag and
 * directory as last applied. performOk compares against them and, only on a relevant change,
 * repoints the ResourceLocator and reconfigures every FESA version. The remaining settings are
 * pushed to the FesaConfigurator on every OK.
 */
package cern.fesa.plugin.preference;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class FesaPluginFWKPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * ID used for selection in Eclipse Preference Dialog
     */
    public static String ID = "cern.fesa.plugin.preferences.fwk";

    private static final Logger LOGGER = Logger.getLogger(FesaPluginFWKPreferencesPage.class);

    private ScopedPreferenceStore preferences;

    private Text fesaResources;
    private Button reloadButton;
    private Button localCompileBt;
    private Button localFWKBt;
    private Button browseButton;
    /**
     * Values last applied, first read from the store in createContents and refreshed in performOk
     * when a reconfiguration runs, so pressing OK again without edits skips the reconfiguration.
     */
    private String backupFesaResources = "";
    private boolean backupFesaFWK = false;

    protected Control createContents(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);

        String userLogin = FesaConfigurator.getInstance().getUserLogin();
        // All controls are created only inside this branch and stay null otherwise; performOk
        // repeats the same admin test before touching them, so the two tests must stay identical.
        if (FesaPluginConfigurator.getDefault().getFesaConfigurator().getLabConfigurator().getAdmins().contains(userLogin)) {
            localCompileBt = new Button(container, SWT.CHECK);
            localCompileBt.setBounds(10, 20, 333, 23);
            localCompileBt.setText("Use local c++ framework to compile");
            // The literal keys IS_LOCAL_FRAMEWORK and IS_LOCAL_RESOURCES are written again in
            // performOk and must match there.
            localCompileBt.setSelection(preferences.getBoolean("IS_LOCAL_FRAMEWORK"));

            localFWKBt = new Button(container, SWT.CHECK);
            localFWKBt.setBounds(10, 60, 333, 23);
            localFWKBt.setText("Use local resources (model/code generation)");
            backupFesaFWK = preferences.getBoolean("IS_LOCAL_RESOURCES");
            localFWKBt.setSelection(backupFesaFWK);

            // Keeps the directory field, the Browse button and the reload checkbox usable only
            // while local resources are selected.
            localFWKBt.addSelectionListener(new SelectionListener() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (localFWKBt.getSelection()) {
                        enableFWKControls(true);
                    } else {
                        enableFWKControls(false);
                    }
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {

                }
            });

            Label text = new Label(container, SWT.NONE);
            text.setText("Set XML Resources directory ");

            fesaResources = new Text(container, SWT.BORDER);
            fesaResources.setBounds(10, 90, 275, 23);

            // The field shows the stored directory even when local resources are off, so the path
            // is kept while the option is toggled.
            backupFesaResources = preferences.getString(FesaPluginConstants.FESA_TMP_RESOURCES);
            fesaResources.setText(backupFesaResources);

            browseButton = new Button(container, SWT.PUSH);
            browseButton.setBounds(301, 90, 75, 23);
            browseButton.setText("Browse...");
            browseButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    handleBrowse();
                }
            });

            reloadButton = new Button(container, SWT.CHECK);
            reloadButton.setBounds(10, 120, 303, 23);
            reloadButton.setText("Reload XML Resources (debugger option)");
            reloadButton.setSelection(preferences.getBoolean(FesaPluginConstants.FESA_RELOAD_RESOURCES));

            // This must run after the text field, Browse button and reload checkbox exist, since
            // enableFWKControls uses all three; with local resources off it also unchecks reload
            // before the page is shown.
            if (localFWKBt.getSelection()) {
                enableFWKControls(true);
            } else {
                enableFWKControls(false);
            }

        }

        return container;
    }

    @Override
    public void init(IWorkbench workbench) {
        preferences = (ScopedPreferenceStore) FesaPluginConfigurator.getDefault().getPreferenceStore();
        // sets the preference store for this preference page
    }

    @Override
    protected void performDefaults() {
    }

    @Override
    public boolean performOk() {
        String userLogin = FesaConfigurator.getInstance().getUserLogin();
        if (FesaPluginConfigurator.getDefault().getFesaConfigurator().getLabConfigurator().getAdmins().contains(userLogin)) {
            preferences.setValue(FesaPluginConstants.FESA_TMP_RESOURCES, fesaResources.getText());
            preferences.setValue(FesaPluginConstants.FESA_RELOAD_RESOURCES, reloadButton.getSelection());
            preferences.setValue("IS_LOCAL_FRAMEWORK", localCompileBt.getSelection());
            preferences.setValue("IS_LOCAL_RESOURCES", localFWKBt.getSelection());

            boolean selectedFesaFWK = localFWKBt.getSelection();
            String selectedFesaResources = fesaResources.getText();

            FesaConfigurator configurator = FesaConfigurator.getInstance();

            // Reconfigure only when the local flag changed, or when the directory changed while
            // local resources are on. Example: backup false with an empty path and selection false
            // with /tmp/res gives matching flags, and the path change is ignored; with selection
            // true the first test alone triggers the reconfiguration.
            if ((backupFesaFWK != selectedFesaFWK) || (!backupFesaResources.equals(selectedFesaResources) && selectedFesaFWK)) {
                backupFesaFWK = selectedFesaFWK;
                backupFesaResources = selectedFesaResources;

                // Registers the chosen directory as a local resources location, or removes the
                // local location when the option was switched off.
                if (selectedFesaFWK) {
                    ((ResourceLocator) ServiceLocator.getService(ResourceLocator.class)).addLocalResourcesLocation(selectedFesaResources);
                } else {
                    ((ResourceLocator) ServiceLocator.getService(ResourceLocator.class)).removeLocalResourcesLocation();
                }

                try {
                    // Reload is forced on while the versions are read again and configured; the
                    // reload checkbox value replaces it below.
                    configurator.setReload(true);
                    configurator.initFesaVersions();
                    for (String version : configurator.getFesaVersions()) {
                        configurator.configure(version);
                    }
                } catch (FesaException e) {
                    LOGGER.error(e.getMessage());
                }
            }

            // Applied on every OK for admins, whether or not a reconfiguration ran above.
            configurator.setReload(reloadButton.getSelection());
            configurator.setLocalCompile(localCompileBt.getSelection());
            configurator.setLocalResources(selectedFesaResources);
            configurator.setLocalFwk(selectedFesaFWK);

            // Backup the modifications
            try {
                // A failed write returns false so the dialog stays open; the settings already
                // pushed to the configurator stay in effect.
                preferences.save();
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
                ExceptionDialog.openException(e);
                return false;
            }
            LOGGER.info("FESA admin settings performed.");
        }
        return true;
    }

    /**
     * Open a directory selector
     */
    private void handleBrowse() {
        // Opens on the active workbench shell; open() returns null on cancel, which leaves the
        // current text unchanged.
        DirectoryDialog fileDialog = new DirectoryDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell());

        String directory = fileDialog.open();
        if (directory != null) {
            fesaResources.setText(directory);
        }
    }

    /**
     * Enable or disable all controls dependent on the local resources option
     * 
     * @param enabled
     */
    private void enableFWKControls(boolean enabled) {
        // Turning the controls off also unchecks reload, so a disabled reload option is never
        // saved as true.
        fesaResources.setEnabled(enabled);
        reloadButton.setEnabled(enabled);
        browseButton.setEnabled(enabled);
        if (!enabled) {
            reloadButton.setSelection(false);
        }
    }
}
