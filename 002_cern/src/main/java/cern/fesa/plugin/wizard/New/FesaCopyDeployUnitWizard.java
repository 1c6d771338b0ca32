/*
 * Gives an Eclipse wizard that copies a selected FESA deploy-unit document into a new workspace
 * project under a new name. init parses the selection into fesaDeployUnit and sets file only when
 * the document has no errors, so addPages shows the name page only for a valid source. canFinish
 * rechecks the typed name each time it is called and writes error messages to the page.
 * performFinish creates and opens the project, adds the deploy-unit nature and CDT settings, and
 * builds the folder structure. It then derives the target path from the source path, writes a
 * version 0.0.1 copy and opens it in the deploy-unit editor.
 */
package cern.fesa.plugin.wizard.New;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.CDTProjectManager;
import cern.fesa.plugin.core.FesaDeployProjectNature;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.editor.FesaDeployUnitEditor;
import cern.fesa.plugin.pages.FesaGetTextWizardPage;
import cern.fesa.plugin.pages.FesaNoWizardPage;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.utils.FolderStructureBuilderUtils;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.Logger;
import org.apache.xerces.xni.XNIException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * <code>FesaCopyDeployUnitWizard</code> This is the Fesa Wizard that guides
 * the user to copy an existing Fesa deploy-unit under a new name
 */
public class FesaCopyDeployUnitWizard extends Wizard implements INewWizard {

    private static final Logger LOGGER = Logger.getLogger(FesaCopyDeployUnitWizard.class);

    /**
     * The parsed source deploy unit. canFinish compares the new name against its deploy-unit name,
     * and performFinish copies it.
     */
    private FesaDeployUnit fesaDeployUnit;

    /**
     * Non-null only when init parsed a document without errors, or when setFile was called; it
     * selects the page in addPages and supplies the source path in performFinish.
     */
    private File file;

    private FesaGetTextWizardPage deployUnitNamePage;

    /** ID of the wizard. */
    public static String ID = "cern.fesa.plugin.wizards.copyDeployUnit";

    /**
     * Optional override of the name typed on the page; see getDeployUnitName.
     */
    private String deployUnitName = null;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages() {
        if (file == null) {
            addPage(new FesaNoWizardPage(FesaPluginConstants.CLASS_NOT_SELECTED));
        } else {
            deployUnitNamePage = new FesaGetTextWizardPage();
            deployUnitNamePage.setLastPage(false);
            addPage(deployUnitNamePage);
        }
    }

    /**
     * We will accept the selection in the workbench to see if we can initialize
     * from it.
     */
    public void init(final IWorkbench workbench, final IStructuredSelection currentSelection) {

        if ((currentSelection != null) && (currentSelection.getFirstElement() instanceof IFile)) {
            try {

                // The file is kept in a local until validation passes, so a document with errors
                // leaves file null and addPages shows only the no-selection page.
                File selectedFile = ((IFile) currentSelection.getFirstElement()).getLocation().toFile();
                Document doc = XmlUtils.extractDOM(selectedFile);
                fesaDeployUnit = new FesaDeployUnit();
                List<?> errors = fesaDeployUnit.setXmlContent(doc);
                if (!errors.isEmpty()) {
                    // Caught just below, logged and shown in a dialog; file stays unassigned.
                    throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS);
                }
                file = selectedFile;

            } catch (FesaException e) {
                LOGGER.error(e.getMessage());
                ExceptionDialog.openException(e);
            } catch (XNIException e) {
                LOGGER.error(e.getMessage());
                ExceptionDialog.openException(e);
            } catch (TransformerException e) {
                LOGGER.error(e.getMessage());
                ExceptionDialog.openException(e);
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
                ExceptionDialog.openException(e);
			} catch (SAXException e) {
				LOGGER.error(e.getMessage());
	            ExceptionDialog.openException(e);
			}
        }
    }

    @Override
    public boolean canFinish() {
        // Without the name page (no valid selection) the wizard can never finish.
        if (this.deployUnitNamePage == null) {
            return false;
        }
    	// The deploy-unit name pattern is checked, but the length limit below is
    	// FESA_CLASS_NAME_MAXLENGTH.
    	Pattern pattern = Pattern.compile(FesaPluginConstants.FESA_DEPLOY_NAME_PATTERN);
        String deployUnitText = this.deployUnitNamePage.getText();
        boolean result = true;
        // Names longer than the limit are rejected with message FESAP_1021, and the pattern is not
        // tried.
        if (deployUnitText.length() > FesaPluginConstants.FESA_CLASS_NAME_MAXLENGTH) {
            result = false;
            FesaPluginException ex = new FesaPluginException("FESAP_" + 1021);
            this.deployUnitNamePage.setErrorMessage(ex.getMessage());
        } else {
            Matcher matcher = pattern.matcher(deployUnitText);
            // A name that matches but equals the source deploy-unit name is rejected with the same
            // FESAP_1019 message as a pattern mismatch; for example, copying deploy unit Foo and
            // typing Foo fails here.
            result = matcher.matches();
            if ((result == true) && (!deployUnitText.equals(this.fesaDeployUnit.getDeployUnitName()))) {
                this.deployUnitNamePage.setErrorMessage(null);
            } else {
                result = false;
                FesaPluginException ex = new FesaPluginException("FESAP_" + 1019);
                this.deployUnitNamePage.setErrorMessage(ex.getMessage());
            }
        }
        // The workspace and repository lookups run only when the name passed the checks above. A
        // name already used by a project blocks finishing while the error message stays cleared.
        if (result==true && (FesaPluginUtils.checkProjectsInWorkspace(deployUnitText) || FesaPluginUtils.checkProjectInRepository(deployUnitText, "cern.fesa.plugin.core.fesaDeployProjectNature"))) {
            result = false;
        }
        return result;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish() {
        final String newName = getDeployUnitName();
        // The copy restarts at version 0.0.1, whatever the source's version.
        final int newMajorVersion = 0;
        final int newMinorVersion = 0;
        final int newTinyVersion = 1;

        try {
            // Create the new project for the copied file.
            IProject newProject = FesaPluginUtils.retrieveProjectFromName(newName);
            IProjectDescription desc = newProject.getWorkspace().newProjectDescription(newName);
            newProject.create(desc, null);
            newProject.open(null);

            // The deploy-unit nature and CDT settings are applied to the new project before any
            // files are written.
            FesaDeployProjectNature.addDeployUnitNature(newProject);
            CDTProjectManager.configureCDTSettings(newProject);

    		String path = file.getAbsolutePath();
            // String.replace rewrites every occurrence. Example: source /ws/Foo/src/Foo plus
            // DEPLOY_EXTENSION, new name Bar: "/Foo/" becomes "/Bar/", then the file name becomes
            // Bar plus extension, and dir below strips that to /ws/Bar/src/.
            path = path.replace("/" + fesaDeployUnit.getDeployUnitName() + "/", "/" + newName + "/");
            path = path.replace(this.fesaDeployUnit.getDeployUnitName() + FesaConstants.DEPLOY_EXTENSION, newName
                    + FesaConstants.DEPLOY_EXTENSION);
            String dir = path.replace(newName + FesaConstants.DEPLOY_EXTENSION, "");

            // The project's parent is the workspace root; its location is passed to both folder
            // builders below, the second call computing it again.
            File baseDirectory = newProject.getParent().getLocation().toFile();
            FolderStructureBuilderUtils folderBuilder = ServiceLocator
                    .getService(FolderStructureBuilderUtils.class);
            // Create for the new deploy-unit the folder structure (In this case
            // we
            // have different
            // class name, so we have to recreate also the folder
            // structure)
            folderBuilder.createBaseDeployUnitStructure(baseDirectory, newName);
            folderBuilder.createDeployUnitStructure(newProject.getParent().getLocation()
                    .toFile(), newName);
            LOGGER.debug("Deploy-unit folder structure created at "
                    + newProject.getLocation());

            // The copy carries the new name and version; setDeployUnitName is then called with the
            // same name on the result.
            FesaDeployUnit cpy = this.fesaDeployUnit.copy(newName, newMajorVersion, newMinorVersion,
                    newTinyVersion);

            cpy.setDeployUnitName(newName);

            // Equals the rewritten path computed above, rebuilt from dir and the new name.
            File destFile = new File(dir + newName + FesaConstants.DEPLOY_EXTENSION);
            if (cpy.getXmlContent() != null) {
                XmlUtils.writeXMLDocument(cpy.getXmlContent(), destFile);

                // Refreshes so that getDeployUnitFile can find the file just written on disk.
                newProject.refreshLocal(IResource.DEPTH_INFINITE, null);

                IFile deployUnitFile = FesaPluginUtils.getDeployUnitFile(newProject, cpy);

                LOGGER.debug("Fesa deploy-unit created " + deployUnitFile.getName());

                LOGGER.debug("Opening the editor");
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getActivePage();

                FesaDeployUnitEditor editor = (FesaDeployUnitEditor) page.openEditor(new FileEditorInput(
                        deployUnitFile), FesaDeployUnitEditor.ID);

                // The opened editor receives the in-memory copy as well as the file input.
                editor.setTmpClass(cpy);

                return true;

            } else {
                // The project and folders created above remain, but no deploy-unit file is
                // written.
                LOGGER.error("Class to be copied has no content.");
                return false;
            }

        } catch (DOMException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        } catch (FesaException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        } catch (XNIException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        } catch (TransformerFactoryConfigurationError e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        } catch (TransformerException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        } catch (IOException e) {
            LOGGER.error(e.getMessage());
			ExceptionDialog.openException(e);
		} catch (CoreException e) {
            LOGGER.error(e.getMessage());
			ExceptionDialog.openException(e);
		} catch (BuildException e) {
            LOGGER.error(e.getMessage());
			ExceptionDialog.openException(e);
		}

        return false;

    }

    public FesaDeployUnit getFesaDeployUnit() {
        return this.fesaDeployUnit;
    }

    public void setFesaDeployUnit(FesaDeployUnit aFesaDeployUnit) {
        this.fesaDeployUnit = aFesaDeployUnit;
    }

    public File getFile() {
        return this.file;
    }

    public void setFile(File aFile) {
        this.file = aFile;
    }

    /**
     * A name set through setDeployUnitName takes precedence; otherwise the page's current text is
     * read on every call.
     */
    public String getDeployUnitName() {
        if (this.deployUnitName == null)
            return deployUnitNamePage.getText();
        else
            return this.deployUnitName;
    }

    public void setDeployUnitName(String aDeployUnitName) {
        this.deployUnitName = aDeployUnitName;
    }
}
