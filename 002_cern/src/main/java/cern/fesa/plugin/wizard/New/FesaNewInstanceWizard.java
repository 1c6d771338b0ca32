/*
 * Creates a new instance for the deploy unit held in the selected file. init turns the selected
 * workspace file into a file on disk, parses it into a FesaDeployUnit and sets valid when no
 * errors are reported. addPages then reads the FEC names for that deploy unit from the same file.
 * If it finds at least one, it adds a FEC choice page and a name page. If it finds none, it
 * reports the error, retitles the wizard and opens the add-FEC command. performFinish hands the
 * FEC, deploy unit, file and name to a background job.
 */
package cern.fesa.plugin.wizard.New;

import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.job.FesaNewInstanceJob;
import cern.fesa.plugin.pages.FesaGetTextWizardPage;
import cern.fesa.plugin.pages.FesaNoWizardPage;
import cern.fesa.plugin.pages.FesaSelectFecWizardPage;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;

/**
 * Wizard to add a new instance to the current project.
 */
public class FesaNewInstanceWizard extends Wizard implements INewWizard {

	private static final Logger LOGGER = Logger.getLogger(FesaNewInstanceWizard.class);

	// Adding the pages
	private FesaSelectFecWizardPage fecPage;
	/**
	 * Marked as the last page; its text becomes the new instance name.
	 */
	private FesaGetTextWizardPage textPage;

	private FesaDeployUnit fesaDU;

	private File file;

	public static String ID = "cern.fesa.plugin.wizards.newInstantiation";

	/**
	 * When set, this name takes precedence over the choice made on fecPage.
	 */
	private String fecName = null;

	/**
	 * True only after init has loaded the deploy unit with an empty error result.
	 */
	public boolean valid = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		if (fesaDU != null) {
			try {
				// The FEC list depends on both the file and the deploy-unit name read from it.
				String[] fecNames = FesaUtils.getFECNames(file, fesaDU.getDeployUnitName());
				if (fecNames.length > 0) {
					fecPage = new FesaSelectFecWizardPage();
					fecPage.setFecNames(fecNames);
					addPage(fecPage);
					textPage = new FesaGetTextWizardPage(FesaPluginConfigurator
							.getMessage(FesaPluginConstants.DEFINE_INSTANCENAME_TITLE),
							FesaPluginConfigurator.getMessage(FesaPluginConstants.DEFINE_INSTANCENAME_DESCRIPTION));
					textPage.setLastPage(true);
					addPage(textPage);
				} else {					
					String errorMessage = "No FECs available. Please add a FEC first."; 
					LOGGER.info(errorMessage);
					MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "An error has occured", errorMessage);			
					this.setWindowTitle("Please cancel this wizard.");
					FesaPluginUtils.launchCommand("cern.fesa.plugin.commands.fesaAddFEC");
				}
			} catch (FesaException | RuntimeException e) {
				LOGGER.error(e.getMessage());
				ExceptionDialog.openException(e);
			}
		} else {
			// With no deploy unit, a placeholder page and the name page are shown, but canFinish
			// stays false because fecPage is never created.
			addPage(new FesaNoWizardPage(FesaPluginConstants.PROJECT_NOT_SELECTED));
			textPage = new FesaGetTextWizardPage(
					FesaPluginConfigurator.getMessage(FesaPluginConstants.DEFINE_INSTANCENAME_TITLE),
					FesaPluginConfigurator.getMessage(FesaPluginConstants.DEFINE_INSTANCENAME_DESCRIPTION));
			textPage.setLastPage(true);
			addPage(textPage);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
	 * org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		if ((selection != null) && (selection.getFirstElement() instanceof IFile)) {
			try {
				// getLocation().toFile() gives the file on disk, which XmlUtils parses directly.
				file = ((IFile) selection.getFirstElement()).getLocation().toFile();
				Document doc = XmlUtils.extractDOM(file);
				fesaDU = new FesaDeployUnit();
				if (!fesaDU.setXmlContent(doc).isEmpty()) {
					valid = false;
					throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS);
				}
				valid = true;
			} catch (Exception e) {
				LOGGER.error(e.getMessage());
				ExceptionDialog.openException(e);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#canFinish()
	 */
	public boolean canFinish() {
		boolean canFinish = true;
		// Needs fecPage to exist, which only happens when FECs were found, plus both pages
		// complete and valid true. For example, with no deploy unit fecPage is null and the result
		// is false.
		canFinish = (this.fecPage != null && this.fecPage.isPageComplete() && this.textPage.isPageComplete() && this.valid);
		return canFinish;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// Guards the no-FEC case, in which no pages were added.
		if (getPageCount() == 0) {
			return false;
		}

		// schedule returns at once, so the wizard closes while the job is still creating the
		// instance.
		FesaNewInstanceJob newInstanceJob = new FesaNewInstanceJob(FesaNewInstanceJob.class.toString(), getFecName(),
				fesaDU, file, textPage.getText());
	    newInstanceJob.schedule();
	    
	    return true;
	}

	public FesaDeployUnit getFesaDU() {
		return fesaDU;
	}

	public void setFesaDU(FesaDeployUnit aFesaDU) {
		this.fesaDU = aFesaDU;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File aFile) {
		this.file = aFile;
	}

	public String getFecName() {
		// Falls back to the page's choice when no name was set, so fecPage must exist in that
		// case.
		if (fecName == null) {
			return fecPage.getFecName();
		} else {
			return fecName;
		}
	}

	public void setFecName(String aFecName) {
		this.fecName = aFecName;
	}

}
