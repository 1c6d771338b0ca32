/*
 * Delivers a FESA deploy unit from a background job, with the same steps as class delivery. It
 * gets the deploy-unit service, derives the local file and its delivery directory, and calls
 * deliverFESADeployUnit. The job then returns OK, or a pop-up status built from the caught
 * exception.
 */
package cern.fesa.plugin.job;

import cern.fesa.control.IFesaDeployUnitManagement;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.popup.ExceptionDialog;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class FesaDeployUnitDeliveryJob extends Job {
	
	private FesaDeployUnit fesaDeployUnit;
	private String theCPU;
	private IFile theFile; 
	
	
	public FesaDeployUnitDeliveryJob(FesaDeployUnit f, String string, IFile file){
		
		 super ("Delivering " + f.getDeployUnitName());
		 fesaDeployUnit=f;
		 theCPU=string;
		 theFile=file;
	 }

	 public IStatus run(IProgressMonitor monitor) {
		 monitor.beginTask("Delivering FESA Deploy Unit", 0);
		 IStatus s2;
		 try {
			 // Retrieve the management class for the deploy unit from the configurator
			 IFesaDeployUnitManagement deployMgnt = FesaPluginConfigurator
						.getDefault().getFesaConfigurator().getDeployUnitManagement();

			 IFolder folder = (IFolder)theFile.getParent();
			 // dir is the parent of the file's folder. For example, /ws/du/src/D.xml gives dir
			 // /ws/du. The cast above fails, and is caught below, if the file sits directly in a
			 // project.
			 File dir = folder.getLocation().toFile().getParentFile();
			 File file = theFile.getLocation().toFile();
			 deployMgnt.deliverFESADeployUnit(file, fesaDeployUnit, theCPU, dir);
			 monitor.done();
			 s2 = Status.OK_STATUS;
			 
			} catch (Exception e) {
			   monitor.done();
			   s2 = ExceptionDialog.createStatusForPopUp(e);
			}
		 return s2;
	 }
}
