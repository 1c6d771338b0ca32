/*
 * Edits the SVN repository login, password and whether new projects are shared automatically.
 * createContents takes the current login and password from the repository configurator, and the
 * share checkbox can only be checked or enabled while both are non-empty. performOk first verifies
 * the typed credentials with SVNUtilities. Only if they pass does it store the login and share
 * flag in the plug-in preference store, the password in Equinox secure storage, and all three in
 * the repository configurator. Apply, Restore Defaults and OK all end up in performOk.
 */
package cern.fesa.plugin.preference;

import cern.fesa.control.FesaRepositoryConfigurator;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.repository.SVNUtilities;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Subclass of {@link PreferencePage} which manages the SVN repository
 * preferences: login, password and automatic sharing of new projects.
 */
public class FesaPluginRepositoryPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {
    private static final Logger LOGGER = Logger.getLogger(FesaPluginRepositoryPreferencesPage.class);
    /**
     * Set in init; the login and share flag are kept here, while the password is written to secure
     * storage instead.
     */
    private ScopedPreferenceStore preferences;

    private Text loginText;
    private Text passwordText;
    private Button btnShareNewProjects;

    protected Control createContents(Composite parent) {
        Composite entryTable = new Composite(parent, SWT.NONE);
        // The text fields start from the configurator's values, not from the preference store.
        FesaRepositoryConfigurator fesaRepositoryConfigurator = FesaPluginConfigurator.getDefault().getFesaConfigurator().getRepositoryConfigurator();
        GridData data = new GridData(GridData.FILL_VERTICAL);
        entryTable.setLayoutData(data);

        GridLayout layout = new GridLayout();
        entryTable.setLayout(layout);

        Label text = new Label(entryTable, SWT.NONE);
        text.setText("Set parameters ");

        Composite loginComposite = new Composite(entryTable, SWT.NONE);
        GridLayout loginLayout = new GridLayout();
        loginLayout.numColumns = 2;
        loginComposite.setLayout(loginLayout);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        loginComposite.setLayoutData(data);

        Label login = new Label(loginComposite, SWT.NONE);
        login.setText("Login:");
        loginText = new Text(loginComposite, SWT.BORDER);
        String loginValue = fesaRepositoryConfigurator.getLogin();
        loginText.setText(loginValue);
        data = new GridData(GridData.FILL_HORIZONTAL | GridData.BEGINNING);
        loginText.setLayoutData(data);

        Composite passwordComposite = new Composite(entryTable, SWT.NONE);
        GridLayout passwordLayout = new GridLayout();
        passwordLayout.numColumns = 2;
        passwordComposite.setLayout(passwordLayout);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        passwordComposite.setLayoutData(data);

        Label password = new Label(passwordComposite, SWT.NONE);
        password.setText("Password:");
        passwordText = new Text(passwordComposite, SWT.BORDER | SWT.PASSWORD);
        String passwordValue = fesaRepositoryConfigurator.getPassword();
        passwordText.setText(passwordValue);
        data = new GridData(GridData.FILL_HORIZONTAL | GridData.BEGINNING);
        passwordText.setLayoutData(data);

        btnShareNewProjects = new Button(entryTable, SWT.CHECK);
        btnShareNewProjects.setText("Share new FESA projects automatically into repository");
        boolean selected = preferences.getBoolean(FesaPluginConstants.REPOSITORY_SHAREAUTOMATICALLY);
        // The stored share flag is shown only when both credentials are non-empty; for example, a
        // stored true with an empty password is shown unchecked and disabled.
        btnShareNewProjects.setSelection(selected && !loginValue.isEmpty() && !passwordValue.isEmpty());

        btnShareNewProjects.setEnabled(!loginValue.isEmpty() && !passwordValue.isEmpty());

        return entryTable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performApply() {
        // Verifies the credentials to refresh the share checkbox's enabled state;
        // super.performApply in JFace calls performOk, which runs the same check again before
        // anything is stored.
        boolean bOk = true;
        // First the verification is done
        try {
            SVNUtilities.checkUserCredentials(loginText.getText(), passwordText.getText());
        } catch (FesaException e) {
            bOk = false;
            ExceptionDialog.openException(e);
        }
        btnShareNewProjects.setEnabled(!loginText.getText().isEmpty() && !passwordText.getText().isEmpty() && bOk);
        super.performApply();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(IWorkbench workbench) {
        // The store must be set here because createContents reads the share flag from it.
        preferences = (ScopedPreferenceStore) FesaPluginConfigurator.getDefault().getPreferenceStore();
        // sets the preference store for this preference page
        FesaPluginConfigurator.getDefault().setPassword();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performDefaults() {
        // Only the login is reset to its default and the password field is left as it is;
        // performOk is called right away, so Restore Defaults verifies and stores at once instead
        // of waiting for OK.
        loginText.setText(preferences.getDefaultString(FesaPluginConstants.REPOSITORY_LOGIN));
        performOk();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean performOk() {
        boolean bOk = true;
        // First the verification is done
        try {
            SVNUtilities.checkUserCredentials(loginText.getText(), passwordText.getText());
        } catch (FesaException e) {
            bOk = false;
            ExceptionDialog.openException(e);
        }

        // When verification fails, nothing is stored or passed to the configurator, and the method
        // still returns true, so the dialog closes with the old values kept.
        if (bOk) {
            preferences.setValue(FesaPluginConstants.REPOSITORY_LOGIN, loginText.getText());
            preferences.setValue(FesaPluginConstants.REPOSITORY_SHAREAUTOMATICALLY, btnShareNewProjects.getSelection());
            // For Password a secure infrastructure is needed
            ISecurePreferences root = SecurePreferencesFactory.getDefault();
            // The password goes to this node of the default secure store with encryption
            // requested; the plain store is saved first, and flush then writes the secure node to
            // disk.
            ISecurePreferences node = root.node("fesa.plugin.ui");
            try {
                // Backup the modifications
                preferences.save();
                node.put(FesaPluginConstants.REPOSITORY_PASSWORD, passwordText.getText(), true);
                root.flush();
            } catch (IOException | StorageException e) {
                // A save or storage error is reported, but the configurator below still receives
                // the new values.
                LOGGER.error(e);
                ExceptionDialog.openException(e);
            }
            // Pushes the verified values into the repository configurator, which createContents
            // reads the next time the page opens.
            FesaRepositoryConfigurator fesaRepositoryConfigurator = FesaPluginConfigurator.getDefault().getFesaConfigurator().getRepositoryConfigurator();
            fesaRepositoryConfigurator.setLogin(loginText.getText());
            fesaRepositoryConfigurator.setPassword(passwordText.getText());
            fesaRepositoryConfigurator.setShareAutomatically(btnShareNewProjects.getSelection());
        }
        return true;
    }

}
