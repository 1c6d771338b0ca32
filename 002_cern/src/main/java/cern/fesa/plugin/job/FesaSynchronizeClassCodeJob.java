/*
 * Runs as a background job that regenerates the code of one FESA class in a directory. It
 * synchronizes the source code, updates the instantiation schema, then generates the inherited,
 * composed, scheduling and other views, all through the shared FesaConfigurator instance.
 * Cancellation is checked before the first step, before the schema update and before view
 * generation.
 */
package cern.fesa.plugin.job;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.IFesaClassManagement;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.plugin.popup.ExceptionDialog;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class FesaSynchronizeClassCodeJob extends Job {

	/** The {@link FesaClass} instance. */
	private FesaClass fesaClass;
	
	/** The code directory */
	private File directory;
	
	/**
	 * Creates a job that synchronizes the source code of a class.
	 * 
	 * @param fesaClass
	 *            The FesaClass.
	 * @param directory
	 *            The code directory.
	 */
	public FesaSynchronizeClassCodeJob(FesaClass fesaClass, File directory) {
		// The job name shown in progress views is the class name after a fixed prefix, so a class
		// named Foo gives "Source code Foo"; fesaClass must be non-null here.
		super("Source code " + fesaClass.getName());
		this.fesaClass = fesaClass;
		this.directory = directory;
	}
	
	@Override
	public IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Generating source code", 0);
		try {
			if(monitor.isCanceled()){
				return Status.CANCEL_STATUS;
			}
			IFesaClassManagement classManagement = FesaConfigurator.getInstance().getClassManagement();
			classManagement.synchronizeSourceCode(fesaClass, directory);
			
			if(monitor.isCanceled()){
				return Status.CANCEL_STATUS;
			}
			FesaConfigurator.getInstance().getInstantiationManagement().updateInstantiationClassSchema(fesaClass, directory);
			if(monitor.isCanceled()){
				return Status.CANCEL_STATUS;
			}
			
			// Once these four view-generation calls begin, a cancel request is no longer checked
			// before the job returns.
			classManagement.generateInheritedView(fesaClass, directory);
			classManagement.generateComposedView(fesaClass, directory);
			classManagement.generateSchedulingView(fesaClass, directory);
			classManagement.generateViews(fesaClass, directory);			
			monitor.done();
		} catch (Exception ex) {
			// An exception from any step is turned into the returned status instead of being
			// rethrown, so the job framework reports it.
			monitor.done();
			return ExceptionDialog.createStatusForPopUp(ex);
		}
		return Status.OK_STATUS;
	}
}
