package cern.fesa.plugin.wizard.Import;

import cern.fesa.control.IFesaClassManagement;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.pages.FesaNoWizardPage;
import cern.fesa.plugin.pages.FesaSelectFileWizardPage;
import cern.fesa.plugin.pages.FesaVersionSelectionWizardPage;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.utils.FesaUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Wizard which imports a FESA 2.10 class design into the selected FESA project.
 */
public class FesaImport210ClassWizard extends Wizard implements IImportWizard {

	private static final  Logger LOGGER = Logger.getLogger(FesaImport210ClassWizard.class);

    /**
     * Identifier under which this import wizard is registered.
     */
    public static String ID = "cern.fesa.plugin.wizards.import210Class"; //$NON-NLS-1$


    protected IStructuredSelection selection;
    
	private IProject project = null;
	protected IFile file = null;
    protected FesaSelectFileWizardPage selectionFilePage;
    private FesaVersionSelectionWizardPage fesaVersionPage;
    private String fesaVersion = null;

    /**
     * Constructor for FesaImport210ClassWizard.
     */
    public FesaImport210ClassWizard() {
        super();
    }

    /**
     * Adding the page to the wizard.
     */

    public void addPages() {	
		// The project stays null unless the first selected element was a resource. Then only an
		// informational page is shown, with no file or version page.
		if(project == null){
			FesaPluginException e  = new FesaPluginException("FESAP_1008");
        	LOGGER.error(e.getMessage());
			addPage(new FesaNoWizardPage(FesaPluginConstants.PROJECT_NOT_SELECTED));
		}
		else {
			try {
				if(!FesaPluginUtils.isFESAProject(project)){
					FesaPluginException e  = new FesaPluginException("FESAP_1020");
		        	LOGGER.error(e.getMessage());
					addPage(new FesaNoWizardPage(FesaPluginConstants.PROJECT_NOT_SELECTED));
				}else{            
					final ArrayList<String> types = new ArrayList<String>();
					types.add(FesaConstants.CLASS_EXTENSION);
			       	// The file page offers only files with the class extension.
			       	selectionFilePage = new FesaSelectFileWizardPage(types, selection);
					addPage(selectionFilePage);
					fesaVersionPage = new FesaVersionSelectionWizardPage();
					addPage(fesaVersionPage);
				}
			} catch (CoreException e) {
				ExceptionDialog.openException(e);
			}
		}
    }
    
	
	/**
	 * Stores the selection and the project of its first element, if that is a resource.
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {	

		// Only the first selected element is looked at. Other selections leave the project null.
		selection = currentSelection;
		if(currentSelection.getFirstElement() instanceof IResource)
			project = ((IResource)currentSelection.getFirstElement()).getProject();	
	}

	/**
     * This method is called when 'Finish' button is pressed in the wizard. It imports the selected 2.10 class
     * design using the selected FESA version.
     */
    public boolean performFinish() {
		try {
		    List<IResource> resources = this.selectionFilePage.getSelectedResources();
			// Only the first selected resource is imported.
			file = (IFile) resources.get(0);
			
			/*
			 * Imports the 2.10 class into the design directory of the project
			 */
	        Document fesa210design = FesaPluginUtils.extractDOM(file);
		    IFesaClassManagement classManager = FesaPluginConfigurator.getDefault().getFesaConfigurator().getClassManagement();

	        // This local hides the field. The value is the field when set, otherwise the version
	        // chosen on the version page.
	        String fesaVersion = getFesaVersion();
		    
		    /**Configures the Fesa plugin so that it uses the selected version**/
		    FesaPluginConfigurator.getDefault().getFesaConfigurator().configure(fesaVersion);
		    
		    LOGGER.debug("Creating Fesa class ....");
		    
			File designDirectory = FesaUtils.getDesignDirectory(project.getLocation().toFile());
		    classManager.import210Class(fesa210design, fesaVersion, project.getName(), designDirectory);
		} catch (FesaException e) {
			LOGGER.error(e.getMessage());
			ExceptionDialog.openException(e);
		}catch(IOException e){
			LOGGER.error(e.getMessage());
			ExceptionDialog.openException(e);
        }catch(RuntimeException e){
        	LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        }
		catch(TransformerFactoryConfigurationError e){
			LOGGER.error(e.getMessage());
			ExceptionDialog.openException(e);
		} catch (SAXException e) {
		    LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        }
		// Returns true even after an error dialog, so the wizard always closes on Finish.
		return true;
	}

	public String getFesaVersion() {
		if (fesaVersion == null)
			return this.fesaVersionPage.getCurrentFesaVersion();
		else	
			return fesaVersion;
	}
	     
}
