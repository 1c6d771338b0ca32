/*
 * Eclipse new-project wizard that builds a FESA deploy-unit project from a typed name, a chosen
 * version and a repository-sharing choice. Eclipse calls canFinish as the pages change; it
 * validates the current page, stores the result in nextButtonEnabled, and getNextPage reads that
 * flag to allow or block moving on. performFinish creates and opens the project, adds the nature
 * and CDT settings, writes a base folder layout, the deploy-unit XML and a changelog. It then
 * either shares, removes and checks the project out again, or builds the full folder structure
 * locally, and finally opens the deploy unit in an editor. deployUnitName is shared state:
 * checkDeployUnitName writes it, and getEquipmentName and createFolderStructure read it.
 */
package cern.fesa.plugin.wizard.New;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.IFesaDeployUnitManagement;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.CDTProjectManager;
import cern.fesa.plugin.core.FesaDeployProjectNature;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.pages.FesaGetTextWizardPage;
import cern.fesa.plugin.pages.FesaRepositorySettingsWizardPage;
import cern.fesa.plugin.pages.FesaVersionSelectionWizardPage;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.repository.IFesaRepositoryManagement;
import cern.fesa.utils.FolderStructureBuilderUtils;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard used to create a new FESA deploy-unit project.
 */
@SuppressWarnings("restriction")
public class FesaAddDeployUnitWizard extends Wizard implements INewWizard {

	/**
	 * Logger attribute.
	 */
	private static final Logger LOGGER = Logger
			.getLogger(FesaAddDeployUnitWizard.class);

	/**
	 * FesaClass attribute.
	 */
	private FesaClass fesaClass = null;

	/**
	 * File attribute.
	 */
	private File file, fesaDeployFile = null;

	/**
	 * Text page.
	 */
	private FesaGetTextWizardPage textPage;

	/**
	 * Selection Version page.
	 */
	private FesaVersionSelectionWizardPage fesaVersionPage;
	
	/**
	 * Repository page.
	 */
	private FesaRepositorySettingsWizardPage fesaRepositoryPage;
	
	/**
	 * Wizard ID.
	 */
	public static String ID = "cern.fesa.plugin.wizards.addDeployUnit";

	/**
	 * Deploy unit name.
	 */
	private String deployUnitName = null;

	/**
	 * Next Button.
	 */
	private boolean nextButtonEnabled = false;

	/**
	 * Project attribute.
	 */
	private IProject project;

	/**
	 * FOLDER Structure builder.
	 */
	private FolderStructureBuilderUtils folderBuilder = (FolderStructureBuilderUtils) ServiceLocator
			.getService(FolderStructureBuilderUtils.class);
	
	/**
	 * Add all pages.
	 */
	public void addPages() {
		// The name page comes first; its title and description are looked up from message keys
		// instead of the page defaults.
		textPage = new FesaGetTextWizardPage();
		textPage.setTitle(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.NEW_DEPLOY_UNIT_TITLE));
		textPage.setDescription(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.NEW_DEPLOY_UNIT_DESCRIPTION));
		textPage.setLastPage(false);
		addPage(textPage);

		// Version Page
		fesaVersionPage = new FesaVersionSelectionWizardPage();
		addPage(fesaVersionPage);
		
		// The repository page comes last; getNextPage fills in its project name when the user
		// leaves the name page.
		fesaRepositoryPage = new FesaRepositorySettingsWizardPage();
		addPage(fesaRepositoryPage);
	}

	/**
	 * Method which allows to verify name of the FESA Deploy-Unit.
	 * 
	 * @return boolean true if string entered by the user is valid. False
	 *         otherwise.
	 */
	private boolean checkDeployUnitName() {
		// Pattern Matcher.
		Pattern pattern = Pattern
				.compile(FesaPluginConstants.FESA_DEPLOY_NAME_PATTERN);

		// Stores the typed name on every call, so a value given earlier through setEquipmentName
		// is overwritten once the name page is validated.
		this.deployUnitName = textPage.getText();

		boolean result = true;
		// Length is checked before the pattern: a name longer than the maximum reports FESAP_1021
		// and is never matched. A name of exactly the maximum length goes on to the pattern test.
		if (this.deployUnitName.length() > (FesaPluginConstants.FESA_DEPLOYUNIT_NAME_MAXLENGTH)) {
			result = false;
			FesaPluginException ex = new FesaPluginException("FESAP_1021");
			textPage.setErrorMessage(ex.getMessage());
		} else {
			Matcher matcher = pattern.matcher(deployUnitName);
			// matches() requires the whole name to fit the pattern, so a valid prefix followed by
			// other characters fails with FESAP_1019.
			result = matcher.matches();
			if (!result) {
				FesaPluginException ex = new FesaPluginException("FESAP_1019");
				textPage.setErrorMessage(ex.getMessage());
			} else {
				// Clearing the message lets a name that was fixed drop its earlier error.
				textPage.setErrorMessage(null);
			}
		}
		return result;
	}

	/**
	 * Method used to check if the fesa version was well selected.
	 * 
	 * @return boolean false if fesa version not correct.
	 */
	private boolean checkFesaVersion() {

		String[] listFesaVersion = fesaVersionPage.getListFesaVersion();
		boolean result = true;

		// The selection is valid only if it equals one of the listed versions; anything else puts
		// the error on the version page.
		if (!Arrays.asList(listFesaVersion).contains(
				this.fesaVersionPage.getCurrentFesaVersion())) {
			result = false;
			FesaPluginException ex = new FesaPluginException(
					FesaException.FESA_VERSION_NOT_SPECIFIED);
			fesaVersionPage.setErrorMessage(ex.getMessage());
		} else {
			this.fesaVersionPage.setErrorMessage(null);
		}
		return result;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canFinish() {
		// Starts true so that on pages other than the name page the name check is skipped.
		boolean result = true;

		if (this.textPage.isCurrentPage()) {
			// The name is only re-checked while its page is shown, and that result alone sets the
			// Next state there.
			result = checkDeployUnitName();
			this.nextButtonEnabled = result;
		}

		// The version check runs on every page; Finish needs the name check as well.
		result &= checkFesaVersion();
		
		// On the version page the flag takes the version check result; on the name page the flag
		// set above is kept.
		if (this.fesaVersionPage.isCurrentPage()) {
			this.nextButtonEnabled = result;
		}

		// Uses the name last stored by checkDeployUnitName, so a clash found on the name page
		// keeps blocking Next and Finish on later pages. The message is always shown on the name
		// page.
		if (FesaPluginUtils.checkProjectsInWorkspace(deployUnitName)) {
			result = false;
			this.nextButtonEnabled = result;
			FesaPluginException ex = new FesaPluginException("FESAP_1022");
			textPage.setErrorMessage(ex.getMessage());
		}

		// Same clash test against the repository, restricted to projects with the deploy-unit
		// nature id.
		if (FesaPluginUtils.checkProjectInRepository(deployUnitName,
				"cern.fesa.plugin.core.fesaDeployProjectNature")) {
			result = false;
			this.nextButtonEnabled = result;
			FesaPluginException ex = new FesaPluginException(
					FesaException.FESA_SVN_PROJECT_EXISTS);
			textPage.setErrorMessage(ex.getMessage());
		}

		// Finish is enabled only when the version check, any name check made on this call, and
		// both clash checks pass.
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(final IWorkbench workbench,
			final IStructuredSelection currentSelection) {
	}

	@Override
	public IWizardPage getNextPage(final IWizardPage page) {
		
		// Leaving the name page passes the typed name to the repository page and marks the project
		// as a deploy unit (false) rather than a class.
		if (page == textPage) {
			fesaRepositoryPage.setProjectName(this.textPage.getText());
			fesaRepositoryPage.setFESAClass(false);
		}

		// If the last canFinish call failed, null means no next page, so the user cannot advance.
		if (this.nextButtonEnabled) {
			return super.getNextPage(page);
		}
		return null;
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean performFinish() {

		try {
			// Prefers the name stored by validation or setEquipmentName over the raw text field.
			String theDeployUnitName = getEquipmentName();
			
			IFolder deployUnitFolder = null;
			
			String fesaVersion = fesaVersionPage.getCurrentFesaVersion();
			
			boolean share = fesaRepositoryPage.getShareProjectAutomatically();
			
			// The workspace project is created and opened before the nature and CDT settings are
			// added to it.
			project = FesaPluginUtils
					.retrieveProjectFromName(theDeployUnitName);

			IProjectDescription desc = project.getWorkspace()
					.newProjectDescription(theDeployUnitName);
			
			project.create(desc, null);
			project.open(null);
			
			FesaDeployProjectNature.addDeployUnitNature(project);

			// Configure the cdt settings for the new project.
			CDTProjectManager.configureCDTSettings(project);

			LOGGER.debug("Creating FESA deploy-unit folder structure...");

			// The base layout is written on disk under the workspace root, by name, so the
			// project's folder exists before src and the deploy file are created below.
			folderBuilder.createBaseDeployUnitStructure(ResourcesPlugin
					.getWorkspace().getRoot().getLocation().toFile(), theDeployUnitName);

			LOGGER.debug("Source folder created for new FESA deploy-unit "
					+ theDeployUnitName);
			
			// Create Deploy-Unit
			deployUnitFolder = FesaPluginUtils.transformFolder(new File(project
					.getLocationURI()));

			IFesaDeployUnitManagement deployUnitManagement = FesaPluginConfigurator
					.getDefault().getFesaConfigurator()
					.getDeployUnitManagement();

			FesaDeployUnit deployUnit = deployUnitManagement
					.createDeployment(fesaVersion);

			deployUnit.setDeployUnitName(theDeployUnitName);

			// mkdir creates only the last directory level, so src is added only if its parent
			// already exists.
			File srcDirectory = new File(deployUnitFolder.getFullPath()
					+ File.separator + FesaConstants.FESA_SRC_DIRECTORY);

			if (!srcDirectory.exists()) {
				srcDirectory.mkdir();
			}

			// For a unit named X the file is src/X followed by the deploy extension.
			fesaDeployFile = new File(srcDirectory + File.separator
					+ theDeployUnitName + FesaConstants.DEPLOY_EXTENSION);
			
			// Writing can throw IOException or TransformerException; both are caught below and
			// keep the wizard open.
			XmlUtils.writeXMLDocument(deployUnit.getXmlContent(),
					fesaDeployFile);
			
			final IFesaRepositoryManagement fesaRepositoryManagement = FesaConfigurator.getInstance().getRepositoryManagement();
			
			// The changelog is created before sharing so that it is part of what gets shared.
			FesaPluginUtils.createChangelogTxtFile(project, deployUnit);
			
			if(share)
			{
				fesaRepositoryManagement.shareProjectIntoRepository(project, FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoDeployUnit());
				
				fesaRepositoryManagement.moveProjectInWorkspace(project, FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoDeployUnit());
				
				// After sharing and moving, the local project is dropped and the field cleared, so
				// a failed checkout or import leaves project null.
				FesaPluginUtils.removeProjectFromWorkspace(project);
				
				FesaPluginUtils.refreshWorkspace();
				
				project = null;
				
				if(fesaRepositoryManagement.checkoutWorkingCopy(theDeployUnitName, FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoDeployUnit()))
				{
					
					// The checked-out copy is expected directly under the workspace root, in a
					// folder named after the deploy unit.
					String projectPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString() + File.separator + theDeployUnitName;
					
					project = FesaPluginUtils.importExistingProject(projectPath);
					
					if(project != null)
					{
						FesaPluginUtils.refreshWorkspace();
					
					// Folder layout, SVN ignore settings, the commit and the update run only after
					// a successful import.
					createFolderStructure(project);

					// Create SVN Properties.
					FesaPluginUtils.configureSVNIgnoreSettings(project);

					// Commit Change into SVN.
					fesaRepositoryManagement.commitChanges2SVN(project, FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoDeployUnit(), "Update SVN ignore settings");

					//Update project to head revision.
					fesaRepositoryManagement.update2HeadRevision(project);
					}

				}

			}
			else
				createFolderStructure(project);
			
			// Null means the checkout or import failed; unlike the exceptions below, this returns
			// false without showing any message.
			if (project == null) {
				return false;
			}

			// Files were written with java.io outside Eclipse, so a full-depth refresh is needed
			// before they appear in the workspace and the editor.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);

			FesaPluginUtils.openFESADeployUnitFileInEditor(project, deployUnit);

			return true;

		} catch (FesaException | IOException | TransformerFactoryConfigurationError | TransformerException | CoreException | BuildException e) {
			// Errors are logged and shown in a dialog; returning false keeps the wizard open.
			LOGGER.error(e.getMessage());
			ExceptionDialog.openException(e);
			return false;

		} 

	}
	
	private void createFolderStructure(IProject theProject)
	{
		LOGGER.debug("Creating FESA deploy-unit folder structure...");

		// Uses deployUnitName rather than the project's name; the folder is located under the
		// workspace root of that project.
		folderBuilder.createDeployUnitStructure(theProject
				.getWorkspace().getRoot().getLocation().toFile(), this.deployUnitName);

		LOGGER.debug("Folder structure created for new FESA deploy-unit "
				+ deployUnitName);

	}

	/**
	 * Retrieve the class file.
	 * 
	 * @return FesaClass
	 */
	public FesaClass getFesaClass() {
		return fesaClass;
	}

	/**
	 * Specify the class file.
	 * 
	 * @param aFesaClass
	 *            FesaClass
	 */
	public void setFesaClass(final FesaClass aFesaClass) {
		this.fesaClass = aFesaClass;
	}

	/**
	 * Method used to retrieve the file.
	 * 
	 * @return File.
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Method used to specify file.
	 * 
	 * @param aFile
	 *            File.
	 */
	public void setFile(final File aFile) {
		this.file = aFile;
	}

	/**
	 * Method used to return the equipment name.
	 * 
	 * @return String.
	 */
	public String getEquipmentName() {
		// A name stored by validation or the setter wins over whatever the text field now
		// contains.
		if (deployUnitName == null) {
			return this.textPage.getText();
		} else {
			return this.deployUnitName;
		}
	}

	/**
	 * Method allowing to specify equipment name.
	 * 
	 * @param fecName
	 *            String.
	 */
	public void setEquipmentName(final String fecName) {
		// The value holds only until canFinish next runs on the name page, which overwrites it
		// with the typed text.
		this.deployUnitName = fecName;
	}

	/**
	 * This method allows to retrieve the project.
	 * 
	 * @return IProject instance.
	 */
	public IProject getProject() {
		return project;
	}

	/**
	 * This method allows to set the project.
	 * 
	 * @param aProject
	 *            the project.
	 */
	public void setProject(final IProject aProject) {
		this.project = aProject;
	}
}
