package cern.fesa.plugin.wizard.New;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.IFesaClassManagement;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaClassTemplate;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.CDTProjectManager;
import cern.fesa.plugin.core.FesaClassProjectNature;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.pages.FesaGetTextWizardPage;
import cern.fesa.plugin.pages.FesaRepositorySettingsWizardPage;
import cern.fesa.plugin.pages.FesaSelectionTemplateWizardPage;
import cern.fesa.plugin.pages.FesaVersionSelectionWizardPage;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.repository.IFesaRepositoryManagement;
import cern.fesa.utils.FolderStructureBuilderUtils;
import cern.fesa.utils.ServiceLocator;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.BuildException;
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
 * Wizard used to create a new FESA class project.
 */
public class FesaAddClassWizard extends Wizard implements INewWizard {

	/**
	 * Logger Class.
	 */
	private static final Logger LOGGER = Logger
			.getLogger(FesaAddClassWizard.class);

	/**
	 * Project attribute.
	 */
	private IProject project = null;

	/**
	 * Text page.
	 */
	private FesaGetTextWizardPage textPage;

	/**
	 * Template selection page.
	 */
	private FesaSelectionTemplateWizardPage templatePage;

	/**
	 * Selection Version page.
	 */
	private FesaVersionSelectionWizardPage fesaVersionPage;
	
	/**
	 * Repository page.
	 */
	private FesaRepositorySettingsWizardPage fesaRepositoryPage;

	/**
	 * FESA Class Name.
	 */
	private String projectName = null;

	/**
	 * FESA Class model.
	 */
	private FesaClass fesaClass = null;

	/**
	 * FESA Class name.
	 */
	private String className = null;

	/**
	 * FESA Template.
	 */
	private FesaClassTemplate template = null;

	/**
	 * Wizard ID.
	 */
	public static String ID = "cern.fesa.plugin.wizards.addFesaProject";

	/**
	 * Next button.
	 */
	private boolean nextButtonEnabled = false;

	/**
	 * String of FESA Version.
	 */
	private String fesaVersion = null;

	/**
	 * Add all pages.
	 */
	public void addPages() {
		textPage = new FesaGetTextWizardPage();
		textPage.setLastPage(false);
		addPage(textPage);

		// Version Page
		fesaVersionPage = new FesaVersionSelectionWizardPage();
		addPage(fesaVersionPage);

		// Template Page
		templatePage = new FesaSelectionTemplateWizardPage();
		addPage(templatePage);
		
		// Repository Page
		fesaRepositoryPage = new FesaRepositorySettingsWizardPage();
		addPage(fesaRepositoryPage);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IWizardPage getNextPage(final IWizardPage page) {
		// Hands the chosen version to the template page when Next leaves the version page, so the
		// template page gets the current choice rather than an earlier one.
		if (page == fesaVersionPage) {
			templatePage
					.setFesaVersion(fesaVersionPage.getCurrentFesaVersion());
		}
		
		// Leaving the name page passes the typed name to the repository page; true marks it as a
		// class project, whereas the deploy-unit wizard passes false.
		if (page == this.textPage) {
			fesaRepositoryPage.setProjectName(this.textPage.getText());
			fesaRepositoryPage.setFESAClass(true);
		}

		// Next is offered only after canFinish has accepted the current page. The flag starts
		// false, so returning null keeps Next disabled until then.
		if (this.nextButtonEnabled) {
			return super.getNextPage(page);
		}
		return null;
	}

	/**
	 * Method which allows to verify name of the FESA Class.
	 * 
	 * @return boolean true if string entered by the user is valid. False
	 *         otherwise.
	 */
	private boolean checkClassName() {

		// Pattern Matcher.
		Pattern pattern = Pattern
				.compile(FesaPluginConstants.FESA_PROJECT_NAME_PATTERN);

		// The text is stored in className because canFinish runs its workspace and repository
		// checks on this field. Those checks keep using the name last read here while other pages
		// are current.
		this.className = textPage.getText();

		boolean result = true;
		// Over-long names get FESAP_1021 and skip the pattern test, so only one error message is
		// shown.
		if (className.length() > (FesaPluginConstants.FESA_CLASS_NAME_MAXLENGTH)) {
			result = false;
			FesaPluginException ex = new FesaPluginException("FESAP_1021");
			textPage.setErrorMessage(ex.getMessage());
		} else {
			Matcher matcher = pattern.matcher(className);
			result = matcher.matches();

			if (!result) {
				FesaPluginException ex = new FesaPluginException("FESAP_1018");
				textPage.setErrorMessage(ex.getMessage());
			} else {
				// A valid name clears any earlier error left on the page.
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

		// Only a version from the offered list passes. A selection outside it, for example nothing
		// chosen, gets FESA_VERSION_NOT_SPECIFIED.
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
		// canFinish also validates the current page, sets the Next flag and writes error messages,
		// so it has side effects on every call.
		boolean result = true;

		if (this.textPage.isCurrentPage()) {
			result = checkClassName();
			this.nextButtonEnabled = result;
		}

		if (this.fesaVersionPage.isCurrentPage()) {
			result = checkFesaVersion();
			this.nextButtonEnabled = result;
		}

		// The duplicate checks run whatever page is current, but the error is always shown on the
		// name page. They change result without touching the Next flag.
		if (FesaPluginUtils.checkProjectsInWorkspace(className)) {
			result = false;
			FesaPluginException ex = new FesaPluginException("FESAP_1022");
			textPage.setErrorMessage(ex.getMessage());
		}

		if (FesaPluginUtils.checkProjectInRepository(className,
				"cern.fesa.plugin.core.fesaClassProjectNature")) {
			result = false;
			FesaPluginException ex = new FesaPluginException(
					FesaException.FESA_SVN_PROJECT_EXISTS);
			textPage.setErrorMessage(ex.getMessage());
		}

		// Finish also needs a template, even when every check above passed.
		if (!(result && this.templatePage.getTemplate() != null)) {
			return false;
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(final IWorkbench workbench,
			final IStructuredSelection currentSelection) {
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public boolean performFinish() {

		try {

			// Get Project name
			String theProjectName = getProjectName();

			// Get FESA version
			fesaVersion = fesaVersionPage.getCurrentFesaVersion();
			
			// Share Project in Repository
			boolean share = fesaRepositoryPage.getShareProjectAutomatically();
			
			project = FesaPluginUtils.retrieveProjectFromName(theProjectName);

			IProjectDescription desc = project.getWorkspace()
					.newProjectDescription(theProjectName);

			// The project must exist and be open before the nature and CDT settings are added to
			// it.
			project.create(desc, null);
			project.open(null);

			// Transform project to a FESA Class project nature
			FesaClassProjectNature.addClassNature(project);

			// Configure the cdt settings for the new project.
			CDTProjectManager.configureCDTSettings(project);

			// getFesaVersion now returns the field set above, not the live page selection.
			FesaPluginUtils.createFesaClassProject(project, getFesaVersion(),
					getTemplate());
			
			final IFesaRepositoryManagement fesaRepositoryManagement = FesaConfigurator.getInstance().getRepositoryManagement();

			IFesaClassManagement classManager = FesaPluginConfigurator
					.getDefault().getFesaConfigurator().getClassManagement();

			// The changelog and the editor call below need this model.
			fesaClass = classManager.createNewClassModel(getTemplate(), fesaVersion,
					theProjectName, 0, 1, 0);

			FesaPluginUtils.createChangelogTxtFile(project, fesaClass);
			
			// When sharing, the local project is shared, moved and removed from the workspace,
			// then checked out and imported again. project is set to null in between; if the
			// checkout returns false, creation is reported as failed.
			if(share)
			{
				fesaRepositoryManagement.shareProjectIntoRepository(project, FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass());
				
				fesaRepositoryManagement.moveProjectInWorkspace(project, FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass());
				
				FesaPluginUtils.removeProjectFromWorkspace(project);
				
				FesaPluginUtils.refreshWorkspace();
				
				project = null;
				
				if(fesaRepositoryManagement.checkoutWorkingCopy(theProjectName, FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass()))
				{
					// The checked-out copy is looked up at the workspace root plus the project
					// name, for example <root>/MyClass.
					String projectPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString() + File.separator + theProjectName;
					
					project = FesaPluginUtils.importExistingProject(projectPath);
					
					if(project == null)
						throw new IllegalStateException("Project " + theProjectName + " could not be imported from " + projectPath);
					FesaPluginUtils.refreshWorkspace();	
					
					// Folders are created in the new working copy before the SVN ignore settings
					// are set and committed.
					createFolderStructure(project);

					// Create SVN Properties.
					FesaPluginUtils.configureSVNIgnoreSettings(project);

					// Commit Change into SVN.
					fesaRepositoryManagement.commitChanges2SVN(project, FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass(), "Update SVN ignore settings");

					//Update project to head revision.
					fesaRepositoryManagement.update2HeadRevision(project);

				}

			}
			else
				createFolderStructure(project);
			
			if (project == null)
				throw new IllegalStateException("Project " + theProjectName + " could not be checked out from the repository");
			project.refreshLocal(IResource.DEPTH_INFINITE, null);

			FesaPluginUtils.openFESAClassFileInEditor(project, fesaClass);

			return true;
			
		} catch (RuntimeException | TransformerFactoryConfigurationError
				| FesaException | CoreException | BuildException e) {
			// Every listed failure is logged, shown in a dialog and returns false, so the wizard
			// stays open. Steps already done, such as creating the project, are not undone here.
			LOGGER.error(e.getMessage());
			ExceptionDialog.openException(e);
			return false;

		}

	}
	
	private void createFolderStructure(IProject theProject)
	{
		// Create Folder structure
		LOGGER.debug("Creating FESA class folder structure for "
				+ theProject.getName());

		FolderStructureBuilderUtils folderBuilder = (FolderStructureBuilderUtils) ServiceLocator
				.getService(FolderStructureBuilderUtils.class);

		// The structure is built under the workspace root using the project name, so it assumes
		// the project lives at <root>/<name>.
		folderBuilder.createClassStructure(ResourcesPlugin.getWorkspace()
				.getRoot().getLocation().toFile(), theProject.getName());

		LOGGER.debug("Folder structure created for new FESA class "
				+ theProject.getName());
	}

	/**
	 * Retrieve FESA Template page.
	 * 
	 * @return FesaSelectionTemplateWizardPage
	 */
	public FesaSelectionTemplateWizardPage getTemplatePage() {
		return templatePage;
	}

	/**
	 * This method allows to retrieve the project name.
	 * 
	 * @return String that contains the project name.
	 */
	public String getProjectName() {
		// A name given through setClassName takes precedence over the text page. Validation still
		// checks the page text, not this value.
		if (this.projectName == null) {
			return this.textPage.getText();
		} else {
			return this.projectName;
		}
	}

	/**
	 * This method allows to set class name.
	 * 
	 * @param className
	 *            the class name.
	 */
	public void setClassName(final String className) {
		this.projectName = className;
	}

	/**
	 * This method allows to retrieve the FESA Class model.
	 * 
	 * @return FesaClass instance.
	 */
	public FesaClass getFesaClass() {
		return fesaClass;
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

	/**
	 * Retrieve the FESA template.
	 * 
	 * @return FesaClassTemplate FESA template.
	 */
	public FesaClassTemplate getTemplate() {

		// A template set through setTemplate takes precedence over the page selection.
		if (this.template == null) {
			return this.templatePage.getTemplate();
		} else {
			return this.template;
		}
	}

	/**
	 * Method used to specify the FESA template.
	 * 
	 * @param aTemplate
	 *            FESA template.
	 */
	public void setTemplate(final FesaClassTemplate aTemplate) {
		this.template = aTemplate;
	}

	/**
	 * Method used to retrieve the FESA Version.
	 * 
	 * @return String FESA version.
	 */
	public String getFesaVersion() {
		// Once performFinish has stored the version, this field takes precedence over the page.
		if (this.fesaVersion == null) {
			return this.fesaVersionPage.getCurrentFesaVersion();
		} else {
			return this.fesaVersion;
		}
	}

	/**
	 * Method used to specify the FESA version.
	 * 
	 * @param aFesaVersion
	 *            FESA version.
	 */
	public void setFesaVersion(final String aFesaVersion) {
		this.fesaVersion = aFesaVersion;
	}
}
