/*
 * One-page wizard that picks a FESA version to update to. performFinish stores the chosen version
 * for getVersion. When the Version comparison finds it greaterOrEqual to 2.0.0, it first asks for
 * confirmation in a warning box, and Cancel keeps the wizard open.
 */
package cern.fesa.plugin.wizard.update;

import cern.fesa.control.Version;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.pages.FesaVersionSelectionWizardPage;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Wizard for updating the Fesa version.
 */
public class UpdateVersionWizard extends Wizard {

	public static String ID = "cern.fesa.plugin.wizards.fesaUpdateVersion";

	private static final Logger LOGGER = Logger.getLogger(UpdateVersionWizard.class);

	private FesaVersionSelectionWizardPage versionPage;
	/**
	 * Stays empty until performFinish runs, so getVersion returns "" if the wizard never finished.
	 */
	private String version = "";

	/**
	 * Constructor.
	 */
	public UpdateVersionWizard() {
		versionPage = new FesaVersionSelectionWizardPage();
		versionPage.setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.UPDATE_FESA_VERSION_TITLE));
		versionPage
				.setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.UPDATE_FESA_VERSION_DESCRIPTION));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		addPage(versionPage);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#canFinish()
	 */
	public boolean canFinish() {
		// Finish is enabled once the page reports a non-empty version.
		return !versionPage.getCurrentFesaVersion().isEmpty();
	}

	public String getVersion() {
		return version;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		LOGGER.info("Updating to version " + versionPage.getCurrentFesaVersion() + "...");
		// Stored before the warning, so getVersion returns it even when the user then cancels.
		version = versionPage.getCurrentFesaVersion();

		try {
			if (new Version(version).greaterOrEqual(new Version("2.0.0"))) {
				LOGGER.info(FesaPluginConfigurator.getMessage(FesaPluginConstants.UPDATE_FESA_VERSION_RDA3));
				MessageBox warningDialog = new MessageBox(getShell(),SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
				warningDialog.setText("Update warning");
				warningDialog.setMessage(FesaPluginConfigurator.getMessage(FesaPluginConstants.UPDATE_FESA_VERSION_RDA3));
				// OK returns true and closes the wizard. Cancel, or closing the box, returns false
				// and keeps it open.
				if (warningDialog.open() == SWT.OK) return true;
				return false;
			}
		} catch (FesaException e) {
			LOGGER.error("Could not open warning dialog: "+e.getMessage());
			return true;
		}

		return true;
	}

}
