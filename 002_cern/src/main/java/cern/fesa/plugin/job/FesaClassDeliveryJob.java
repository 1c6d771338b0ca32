/*
 * Delivers one FESA class from an Eclipse background job: run gets the class-management service
 * from the plugin configurator, turns the workspace file into a local File, and passes it with the
 * class, the CPU string and a delivery directory to deliverFESAClass.
 */
package cern.fesa.plugin.job;

import cern.fesa.control.IFesaClassManagement;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.popup.ExceptionDialog;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class FesaClassDeliveryJob extends Job {
	
	private FesaClass fesaClass;
	private String theCPU;
	private IFile theFile; 
	
	
	public FesaClassDeliveryJob(FesaClass fc, String string, IFile file){
		
		 super ("Delivering " + fc.getName());
		 fesaClass=fc;
		 theCPU=string;
		 theFile=file;
	 }

	 public IStatus run(IProgressMonitor monitor) {
		 monitor.beginTask("Delivering FESA class", 0);
		 IStatus s2;
		 try {
			 IFesaClassManagement classMgnt = FesaPluginConfigurator
						.getDefault().getFesaConfigurator().getClassManagement();

			 File ffile = theFile.getLocation().toFile();

			 IFolder folder =  (IFolder)theFile.getParent();
			 // The delivery directory is two levels above the file: for /ws/proj/src/X.xml the
			 // folder is /ws/proj/src, so dir is /ws/proj.
			 File dir =  folder.getLocation().toFile().getParentFile();
			 classMgnt.deliverFESAClass(ffile, fesaClass,theCPU,dir);
			 monitor.done();
			 s2=Status.OK_STATUS;
			 
			}catch (Exception e) {
			   monitor.done();
			   s2=ExceptionDialog.createStatusForPopUp(e);
			}
		 return s2;
	 }
}
