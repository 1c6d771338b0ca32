/*
 * Gives an Eclipse new-wizard that reads a selected deploy-unit XML file and creates an FEC
 * structure inside that deploy unit's test folder. It then generates deploy-unit source code and a
 * run script, and can schedule a job that builds an instance document. init must run first: it
 * parses the selection into fesaDeployUnit, records whether the document had no errors in valid,
 * and creates the test folder. addPages chooses between a placeholder page and the FEC-name page,
 * passing that page the file and deploy unit. canFinish combines the page's completeness with
 * valid, and performFinish reads the name through getFecName.
 */
package cern.fesa.plugin.wizard.New;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.IFesaDeployUnitManagement;
import cern.fesa.control.IFesaInstantiationManagement;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.job.FesaNewInstanceJob;
import cern.fesa.plugin.pages.FesaGetFECNameWizardPage;
import cern.fesa.plugin.pages.FesaNoWizardPage;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.utils.GlobalPathSearchUtils;
import cern.fesa.plugin.view.FesaConsoleView;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.w3c.dom.Document;

/**
 * <code>FesaAddFECWizard</code> This is the New Fesa Wizard that guides the
 * user to create a new Fesa FEC
 */
public class FesaAddFECWizard extends Wizard implements INewWizard {

    private static final Logger LOGGER = Logger.getLogger(FesaAddFECWizard.class);

    private FesaDeployUnit fesaDeployUnit;

    /**
     * Set in init from the selected file; its parent directory receives the generated source code,
     * and the folder itself receives the FEC structure and run script.
     */
    private File testFolder = null;

    private File file;

    private FesaGetFECNameWizardPage textPage;

    /**
     * ID of the wizard
     */
    public static String ID = "cern.fesa.plugin.wizards.addFEC";

    private String fecName = null;

    /**
     * True only after init parsed the selected document with an empty error list; any failure in
     * init leaves it false, which blocks canFinish.
     */
    public boolean valid = false;

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages() {
        // file stays null when the selection's first element is not an IFile and setFile was not
        // called, so only the no-selection page is shown and canFinish stays false because
        // textPage is null.
        if (file == null) {
            addPage(new FesaNoWizardPage(FesaPluginConstants.CLASS_NOT_SELECTED));
        } else {
            textPage = new FesaGetFECNameWizardPage();
            textPage.setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.NEW_FEC_TITLE));
            textPage.setDescription(FesaPluginConfigurator
                    .getMessage(FesaPluginConstants.NEW_FEC_DESCRIPTION));
            ((FesaGetFECNameWizardPage)textPage).file = file;
            ((FesaGetFECNameWizardPage)textPage).fesaDeployUnit = fesaDeployUnit;

            addPage(textPage);
        }
    }

    /**
     * We will accept the selection in the workbench to see if we can initialize
     * from it.
     * 
     * @param workbench
     * @param currentSelection
     */
    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {

        if ((currentSelection != null) && (currentSelection.getFirstElement() instanceof IFile)) {
            try {
                // file is assigned before parsing, so a document that fails to parse or has errors
                // still leads addPages to show the name page, with valid left false.
                file = ((IFile) currentSelection.getFirstElement()).getLocation().toFile();
                Document doc = XmlUtils.extractDOM(file);
                fesaDeployUnit = new FesaDeployUnit();
                List<?> errors = fesaDeployUnit.setXmlContent(doc);
                if (!errors.isEmpty()) {
                    valid = false;
                    // Thrown inside the try, so the catch below logs it and shows it in a dialog
                    // rather than letting it leave init.
                    throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS);
                }
                valid = true;
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
                ExceptionDialog.openException(e);
            }

            // Init the test folder if it doesn't exist
            testFolder = new File(GlobalPathSearchUtils.getDeployUnitTestFolderAbsolute(file));
            // File.mkdir creates only the last element of the path.
            if (!testFolder.exists()) {
                testFolder.mkdir();
            }

        }
    }

    @Override
    public boolean canFinish() {

        boolean canFinish = true;

        // Precedence makes this textPage != null && (isPageComplete() & valid), so the null check
        // still guards the call; the single & only means isPageComplete is evaluated even when
        // valid is false.
        canFinish = textPage != null && textPage.isPageComplete() & valid;

        return canFinish;

    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish() {
        try {
            String fec = getFecName();
            IFesaInstantiationManagement instantiationManagement = FesaPluginConfigurator
                    .getDefault().getFesaConfigurator().getInstantiationManagement();

            File fecDirectory = instantiationManagement.createFecStructure(fec, testFolder,
                    fesaDeployUnit);

            // Create folders into fesa project
            IFolder fecInternalFolder = FesaPluginUtils.transformFolder(fecDirectory);
            if (fecInternalFolder != null) {
                fecInternalFolder.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
            }

            FesaConsoleView.getDefault().println(
                    FesaPluginConfigurator.getMessage(FesaPluginConstants.FEC_CREATED) + ": "
                            + fecDirectory.getPath());

            IProject project = FesaPluginUtils.getProjectFromWorkspace(fesaDeployUnit.getName());
            IFesaDeployUnitManagement management = FesaConfigurator.getInstance()
                    .getDeployUnitManagement();
            LOGGER.info("Generate deploy-unit source code in " + testFolder.getParentFile());
            // Source code goes to the directory that contains the test folder, while the run
            // script below goes into the test folder itself.
            management.generateDeploymentCode(fesaDeployUnit, testFolder.getParentFile());
            LOGGER.info("Generate deploy-unit source code done for "
                    + fesaDeployUnit.getName());

            // Refreshing after each generation step lets the workspace see the files written on
            // disk before the next step.
            FesaPluginUtils.refreshProject(project);

            LOGGER.info("Generate deploy-unit run script in " + testFolder);
            management.generateDeployRunScript(fesaDeployUnit, testFolder);
            LOGGER.info("Deploy-unit run script generated in " + testFolder);

            FesaPluginUtils.refreshProject(project);

            // textPage is non-null here because canFinish required it. The job is scheduled to run
            // on its own, so this method returns true without waiting for the instance document.
            if (textPage.getCreateInstance()) {
                LOGGER.info("Generate instance document in " + testFolder);
                FesaNewInstanceJob newInstanceJob = new FesaNewInstanceJob(
                        FesaNewInstanceJob.class.toString(), getFecName(), fesaDeployUnit, file, "");
                newInstanceJob.schedule();
            }

            return true;

        } catch (FesaException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        } catch (RuntimeException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        } catch (CoreException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        }
        return false;
    }

    public FesaDeployUnit getFesaDeployunit() {
        return fesaDeployUnit;
    }

    /**
     * Despite its name, this sets fesaDeployUnit.
     */
    public void setFesaClass(FesaDeployUnit fesaDeployunit) {
        this.fesaDeployUnit = fesaDeployunit;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * A name set through setFecName takes precedence; otherwise the name page's current text is
     * read on every call.
     */
    public String getFecName() {
        if (fecName == null)
            return textPage.getText();
        else
            return fecName;
    }

    public void setFecName(String fecName) {
        this.fecName = fecName;
    }

}
