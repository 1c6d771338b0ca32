/*
 * Creates a new FESA instantiation file for a deploy unit inside a FEC folder and opens it in the
 * instantiation editor. run finds the FEC folder under the test directory, asks before replacing
 * an existing file, and builds the instance from the FEC's instance schema. It writes the XML to
 * disk and refreshes the project. Editor work is queued on the UI thread: any open editor on the
 * same file is closed, then the file is reopened. The created file and model are kept in fields,
 * which callers can read through the getters after the job has run.
 */
package cern.fesa.plugin.job;

import cern.fesa.control.IFesaInstantiationManagement;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.entity.FesaInstantiationClass;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.editor.FesaInstantiationEditor;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.utils.GlobalPathSearchUtils;
import cern.fesa.plugin.view.FesaConsoleView;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class FesaNewInstanceJob extends Job {
	private static final Logger LOGGER = Logger.getLogger(FesaNewInstanceJob.class);
	/**
	 * run returns this field, so the caller gets an error status if the instance could not be created or written.
	 */
	Status status = null;
	private FesaDeployUnit fesaDeployUnit;
	private String fecName;
	/**
	 * Instance name passed to composeInstantiationFileName together with the deploy unit to build
	 * the file name.
	 */
	private String aName;
	private File file = null;
	/**
	 * Set by run once the target path is known, so getInstanceFile returns null before that.
	 */
	private File instanceFile = null;
	/**
	 * Set only after createNewInstance succeeds; it stays null if the job was cancelled or failed
	 * earlier.
	 */
	private FesaInstantiationClass fesaInstantiation;
	
	public File getInstanceFile() {
		return instanceFile;
	}

	public FesaInstantiationClass getFesaInstantiation() {
		return fesaInstantiation;
	}

	/**
	 * Only stores the arguments. fecFileName names a subfolder of the test directory, and theFile
	 * is the file that test directory is derived from.
	 */
	public FesaNewInstanceJob(String jobName, String fecFileName,
			FesaDeployUnit fesaDU, File theFile, String instanceName) {
			super(jobName);
			fecName=fecFileName;
			fesaDeployUnit=fesaDU;
			file=theFile;
			aName = instanceName;
      }


    @Override
    protected IStatus run(IProgressMonitor monitor) {
        monitor.beginTask("New instance creation starting", 0);
        // The service comes from the plugin's configurator. It is used by createNewInstance below.
        IFesaInstantiationManagement fesaInstantiationManagement = FesaPluginConfigurator.getDefault().getFesaConfigurator().getInstantiationManagement();
        File fecFolder = null;
        try {
        	// The FEC folder is <test directory of file>/<fecName>. If computing it throws,
        	// fecFolder stays null and the check below ends the job.
        	fecFolder = new File(FesaUtils.getTestDirectory(file)
           .getAbsoluteFile() + File.separator + fecName);
        } catch (RuntimeException ex) {
          	FesaException e = new FesaException(FesaException.FESA_FEC_DIRECTORY_NOT_EXIST, new String[0]);
        	LOGGER.error(e.getMessage());
           	ExceptionDialog.openException(e);
		}catch (FesaException ex) {
	    	LOGGER.error(ex.getMessage());
	    	ExceptionDialog.openException(ex);
	    }
        // A missing FEC folder is logged and shown to the user in an error dialog, and ends the job.
        if(fecFolder==null || !fecFolder.exists()){
        	FesaException ex = new FesaException(FesaException.FESA_FEC_DIRECTORY_NOT_EXIST, new String[0]);
	    	LOGGER.error(ex.getMessage());
	    	ExceptionDialog.openException(ex);
	    	return Status.CANCEL_STATUS;
        }
        String instanceFileName = FesaUtils.composeInstantiationFileName(
               fesaDeployUnit, aName);
        // Example: FEC folder /t/fec1 and a composed name N give /t/fec1/N.
        instanceFile = new File(fecFolder + File.separator + instanceFileName);

        if (instanceFile.exists()) {
	            String message = FesaPluginConfigurator.getMessage(FesaPluginConstants.INSTANCE_EXISTS);
	            // Any answer other than Yes, including closing the dialog, cancels before anything
	            // is written, so an existing file is replaced only when the user confirms.
	            if (JOptionPane.showConfirmDialog(null,message ,"Instance", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return Status.CANCEL_STATUS;
        }
        try {
        	// Find the fec, cluster or device 
        	IFolder fecUnderVersionControl = FesaPluginUtils.transformFolder(instanceFile.getParentFile());
	        // The schema path is the deploy XML folder found for this FEC, plus the FEC folder's
	        // name, plus DEPLOY_INSTANCE_SCHEMA_FILENAME.
	        File instantiationSchemaFEC = new File (GlobalPathSearchUtils.getDeployXmlFolderFromFEC(fecUnderVersionControl)
	             + File.separator+ fecUnderVersionControl.getName() + FesaConstants.DEPLOY_INSTANCE_SCHEMA_FILENAME);
	
	       fesaInstantiation = fesaInstantiationManagement.createNewInstance(fesaDeployUnit, instanceFile , instantiationSchemaFEC, fecName);
	       // The deploy unit is attached to the returned model as well, so it is set on the
	       // instance the editor receives.
	       fesaInstantiation.setDeployUnit(fesaDeployUnit);
	
	       // Create the instance on file system
	       XmlUtils.writeXMLDocument(fesaInstantiation.getXmlContent(), instanceFile);
	            
		   LOGGER.debug("Opening the editor");
		   IFile iFile = FesaPluginUtils.transformFile(instanceFile);
		   // A null from transformFile causes a NullPointerException here, which the
		   // RuntimeException branch below turns into an error status.
		   iFile.getProject().refreshLocal(IResource.DEPTH_INFINITE,null);
		   // Editor work must run on the display thread. It runs later, after run may already have
		   // returned.
		   Display.getDefault().asyncExec(new Runnable() {
			   public void run() {
				   
			 	   // Every page of the active window is searched, not only the active page, so no
			 	   // stale editor on this file stays open anywhere.
			 	   IWorkbenchPage pages[] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();
			 	   for (IWorkbenchPage p : pages) {
			 	   // What are the editors currently open?
			 	   IEditorReference[] ref = p.getEditorReferences();
			 	   for (IEditorReference r : ref){
			 	   		// Matching is by editor ID, file name and the edited file itself, so a
			 	   		// same-named file from another FEC stays open.
			 	   		try {
			 	   		if (r.getId().equals("cern.fesa.plugin.editors.fesaInstantiationEditor") && r.getName().equals(instanceFile.getName())
			 	   				&& iFile.equals(r.getEditorInput().getAdapter(IFile.class))){
			 	   			// The editor is closed without saving, so pending edits in the old
			 	   			// editor are dropped instead of being written over the file that was
			 	   			// just created.
			 	   			p.closeEditor(r.getEditor(false), false);
			 	   			LOGGER.trace("Instance editor " + r.getName() + " closed.");
			 	   		}
			 	   		} catch (PartInitException e) {
			 	   			LOGGER.error(e.getMessage());
			 	   		}
			 	   }
			 	   }
			 	   // The new editor opens on the active page. If opening fails, only a log entry
			 	   // is written and the console message is still printed.
			 	   IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			 	   FesaInstantiationEditor editor =  new FesaInstantiationEditor();
			 	   editor.setTmpClass(fesaInstantiation);
			 	   try {
			 	      editor = (FesaInstantiationEditor) page.openEditor(new FileEditorInput(FesaPluginUtils.transformFile(instanceFile)), FesaInstantiationEditor.ID);
			 	   } catch (PartInitException e) {
			 	      	LOGGER.error(e.getMessage());
			 	   }
			 	   FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.INSTANCE_CREATED) 
			       				+ ": " + instanceFile.getPath());
			    } });
		    // On success the job returns INFO with the created path rather than OK. The status is
		    // built before the queued UI work has run.
		    status = new Status(IStatus.INFO, "fesa.plugin.ui",FesaPluginConfigurator.getMessage(FesaPluginConstants.INSTANCE_CREATED) 
				    + ": " +  instanceFile.getPath());
        } catch (FesaException | CoreException | RuntimeException | TransformerFactoryConfigurationError | TransformerException | IOException ex) {
        	// All of these failures are logged and returned as an error status.
        	LOGGER.error(ex.getMessage());
        	status = new Status(IStatus.ERROR, "fesa.plugin.ui", String.valueOf(ex.getMessage()), ex);
        }
        monitor.done();
        return status;
    }

    /**
     * Set the job family:
     */
     @Override
     public boolean belongsTo(Object family) {
	     // The family matches by reference (==) against fesaDeployUnit.getName(), so an equal but
	     // different String does not match.
	     if (family == fesaDeployUnit.getName()) return true;
	     return false;
     }
}
