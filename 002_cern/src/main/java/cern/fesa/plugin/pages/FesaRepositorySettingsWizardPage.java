/*
 * Builds a wizard page where the user chooses whether a new project is shared into the SVN
 * repository and enters the login and password for it. createControl reads the share-automatically
 * preference, fills both credential fields from the repository configurator, and shows the target
 * URL from determineRepositoryLocation. The checkbox listener enables or greys out the fields and
 * shows or hides that URL, while modifyText recomputes page completion from the two fields. The
 * wizard then calls getShareProjectAutomatically, which combines the checkbox with
 * checkRepositoryCredentials. setProjectName and setFESAClass should be called before
 * createControl, because the URL label is first filled there.
 */
package cern.fesa.plugin.pages;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.FesaRepositoryConfigurator;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.repository.SVNUtilities;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Repository settings page of new FESA Project or Class wizards.
 */
public class FesaRepositorySettingsWizardPage extends WizardPage implements ModifyListener {

	private static final Logger LOGGER = Logger.getLogger(FesaRepositorySettingsWizardPage.class);
	/**
	 * Plugin preference store, assigned in createControl and read there only for the initial
	 * checkbox state.
	 */
	private ScopedPreferenceStore preferences;

	private Button btnShareAutomatically;
	private Text textLogin;
	private Text textPassword;
	private Label lblrepositoryURL;
	private Label lblPassword;
	private Label lblLogin;
	/**
	 * Starts empty so the URL label shows nothing until a name is set; must not be null, because
	 * determineRepositoryLocation calls isEmpty on it.
	 */
	private String projectName = "";
	
	/*
	 * Setting indicating whether we create a FESA class or a generic
	 * project.
	 */
	private boolean isFESAClass; 
	
    /**
     * @return name of current project.
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * @param projectName name of current project.
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * @return true if we are working on a FESA class
     */
    public boolean isFESAClass() {
        return isFESAClass;
    }

    /**
     * Set the flag that defines if the current project is a deploy unit or the class itself.
     * 
     * @param isFESAClass
     */
    public void setFESAClass(boolean isFESAClass) {
        // Chooses the repository root used by determineRepositoryLocation: the class root when
        // true, the deploy-unit root when false.
        this.isFESAClass = isFESAClass;
    }

	/**
	 * Create an instance.
	 */
	public FesaRepositorySettingsWizardPage() {

		super(FesaPluginConfigurator.getMessage(FesaPluginConstants.SHARE_NEW_PROJECT_REPOSITORY_SETTINGS_TITLE));
		setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.SHARE_NEW_PROJECT_REPOSITORY_SETTINGS_TITLE));
		setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.SHARE_NEW_PROJECT_REPOSITORY_SETTINGS_DESCRIPTION));
	}

	@Override
	public void createControl(Composite parent) {

		// The cast requires the plugin's store to be a ScopedPreferenceStore; any other store type
		// throws ClassCastException here.
		preferences = (ScopedPreferenceStore) FesaPluginConfigurator.getDefault().getPreferenceStore();
		FesaRepositoryConfigurator fesaRepositoryConfigurator = FesaPluginConfigurator.getDefault().getFesaConfigurator().getRepositoryConfigurator();
		
		Composite container = new Composite(parent, SWT.NONE);
		FormLayout fl_container = new FormLayout();
		container.setLayout(fl_container);

		btnShareAutomatically = new Button(container, SWT.CHECK);
		FormData fd_btnShareAutomatically = new FormData();
		fd_btnShareAutomatically.top = new FormAttachment(0, 5);
		fd_btnShareAutomatically.left = new FormAttachment(0, 5);
		btnShareAutomatically.setLayoutData(fd_btnShareAutomatically);
		btnShareAutomatically.setText("Share new project automatically into repository");

		// Initialize options 
		boolean selected = preferences.getBoolean(FesaPluginConstants.REPOSITORY_SHAREAUTOMATICALLY);
		
		btnShareAutomatically.addSelectionListener(new SelectionListener() {

					public void widgetSelected(SelectionEvent e) {

						// Only the checkbox state decides the enabled state, so the credential
						// fields stay editable while the share option is ticked.
						if (btnShareAutomatically.getSelection()) {
							enableControls(true);
							lblrepositoryURL.setVisible(true);
							lblrepositoryURL.setText(determineRepositoryLocation());
							LOGGER.trace("Share project " + projectName + " automatically into repository.");
						} else {
							enableControls(false);
							lblrepositoryURL.setVisible(false);
							lblrepositoryURL.setText("");
							LOGGER.trace("Don't share project " + projectName + " automatically into repository.");
						}
					}

					public void widgetDefaultSelected(SelectionEvent e) {
						// Do nothing
					}
				});
		// In SWT a programmatic setSelection raises no selection event, so the listener does not
		// run now; the matching enabled state is applied at the end of createControl.
		btnShareAutomatically.setSelection(selected);

		lblrepositoryURL = new Label(container, SWT.NONE);
		FormData fd_lblrepositoryURL = new FormData();
		fd_lblrepositoryURL.right = new FormAttachment(0, 556);
		fd_lblrepositoryURL.top = new FormAttachment(0, 33);
		fd_lblrepositoryURL.left = new FormAttachment(0, 5);
		lblrepositoryURL.setLayoutData(fd_lblrepositoryURL);
		// Computed once from the current projectName and isFESAClass; with an empty name the label
		// is blank until the checkbox is ticked again.
		lblrepositoryURL.setText(determineRepositoryLocation());

		lblLogin = new Label(container, SWT.NONE);
		FormData fd_lblLogin = new FormData();
		fd_lblLogin.left = new FormAttachment(btnShareAutomatically, 0, SWT.LEFT);
		lblLogin.setLayoutData(fd_lblLogin);
		lblLogin.setText("Login");

		textLogin = new Text(container, SWT.BORDER);
		FormData fd_textLogin = new FormData();
		fd_textLogin.right = new FormAttachment(100, -330);
		fd_textLogin.left = new FormAttachment(lblLogin, 67);
		textLogin.setLayoutData(fd_textLogin);

        // setText runs before the listener is added, so the pre-filled value does not trigger
        // modifyText.
        String l = fesaRepositoryConfigurator.getLogin();
        textLogin.setText(l);
        textLogin.addModifyListener(this);
		
		lblPassword = new Label(container, SWT.NONE);
		// This attachment refers to the password label, so it can only be set once that label
		// exists; the same holds for the login field's bottom anchor below.
		fd_lblLogin.bottom = new FormAttachment(lblPassword, -16);
		FormData fd_lblPassword = new FormData();
		fd_lblPassword.top = new FormAttachment(0, 103);
		fd_lblPassword.left = new FormAttachment(btnShareAutomatically, 0, SWT.LEFT);
		lblPassword.setLayoutData(fd_lblPassword);
		lblPassword.setText("Password");

		textPassword = new Text(container, SWT.BORDER | SWT.PASSWORD);
		fd_textLogin.bottom = new FormAttachment(textPassword, -6);
		FormData fd_textPassword = new FormData();
		fd_textPassword.right = new FormAttachment(textLogin, 0, SWT.RIGHT);
		fd_textPassword.left = new FormAttachment(lblPassword, 41);
		fd_textPassword.top = new FormAttachment(0, 93);
		textPassword.setLayoutData(fd_textPassword);

        String p = fesaRepositoryConfigurator.getPassword();
        textPassword.setText(p);
        textPassword.addModifyListener(this);
		
		// Applies the stored checkbox state to the URL label and credential fields; the URL label
		// stays visible here whether or not sharing is ticked.
		enableControls(btnShareAutomatically.getSelection());
		
		// The page starts incomplete whatever is pre-filled; only an edit to login or password
		// while sharing is ticked, through modifyText, can complete it.
		setPageComplete(false);

		setControl(container);
	}

	/**
	 * Enables or greys out the URL label and both credential labels and fields together; the
	 * checkbox itself is left untouched.
	 */
	private void enableControls(boolean enable) {

		lblrepositoryURL.setEnabled(enable);
		lblLogin.setEnabled(enable);
		textLogin.setEnabled(enable);
		lblPassword.setEnabled(enable);
		textPassword.setEnabled(enable);
	}

	/**
	 * Joins the lab configurator's class or deploy-unit root, the platform file separator and the
	 * project name. Example on Unix: class flag true, name "MyDev" gives the class root +
	 * "/MyDev". An empty name gives "" even though the root is still looked up.
	 */
	private String determineRepositoryLocation() {
	
	    String url = null;

	    if (isFESAClass()) {
            url = FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass() + File.separator + projectName;   	        
	    } else {
	        url = FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoDeployUnit() + File.separator + projectName;      
	    }
       
        if (projectName.isEmpty()) {
            url = "";
        }
        
		return url;
	}

	@Override
    public void modifyText(ModifyEvent e) {
		// While sharing is unticked, edits leave completion as it was. Example: login "u" with an
		// empty password gives false; typing one password character then gives true.
		if (btnShareAutomatically.getSelection()) {
			setPageComplete(textLogin.getText().length() > 0 && textPassword.getText().length() > 0);
		}
	}

	/**
	 * @return true, if the user selected to share the newly created FESA project
	 *         automatically into svn.
	 */
	public boolean getShareProjectAutomatically() {

		// The checkbox is tested first, so when it is unticked the credential check and any error
		// dialog it opens are skipped.
		if (btnShareAutomatically.getSelection() && checkRepositoryCredentials()) {
			return true;
		}

		return false;
	}

	/**
	 * This method verifies if the FESA repository configuration would be complete
	 * if variables login and password were stored in secure storage.
	 * 
	 * @return true if complete
	 */
	public boolean checkRepositoryCredentials() {

	    boolean bCredentials = false;

		String username = "";
		String password = "";
		
		// Get the default secure storage instance
		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		// The password comes from the secure storage node "fesa.plugin.ui", while the login comes
		// from the ordinary plugin preference store.
		ISecurePreferences node = root.node("fesa.plugin.ui");
		
		ScopedPreferenceStore thePreferences = (ScopedPreferenceStore) FesaPluginConfigurator.getDefault().getPreferenceStore();
		try {
			// Load values from secure storage
			password = node.get(FesaPluginConstants.REPOSITORY_PASSWORD, "");
		    username = thePreferences.getString(FesaPluginConstants.REPOSITORY_LOGIN);
		    
		    
			boolean bOk = true;
			try {
				// The SVN check uses the text typed in the fields, not the stored values; a
				// FesaException is shown in a dialog and makes the result false.
				SVNUtilities.checkUserCredentials(textLogin.getText(), textPassword.getText());
			} catch (FesaException e) {
				bOk = false;
				ExceptionDialog.openException(e);
			}
			// True only when the stored login and stored password are both non-empty and the typed
			// credentials were accepted.
			if (!username.isEmpty() && !password.isEmpty() && bOk) {
				bCredentials = true;
			}
			
		} catch (StorageException e) {
			// A StorageException from reading the password skips the SVN check and leaves the
			// result false.
			LOGGER.error(e);
			LOGGER.error("SVN credentials are not available. Please configure SVN preferences at FESA/Repository.");
		}
		
		return bCredentials;
	}

}
