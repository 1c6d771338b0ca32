package cern.fesa.plugin.handler;

import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.entity.FesaModel;
import cern.fesa.plugin.core.FesaDocument;
import cern.fesa.plugin.job.FesaGenerateDeployUnitSourceJob;
import cern.fesa.plugin.job.FesaSynchronizeClassCodeJob;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Brings the source code of a document in line with it: a class's code is synchronized in its
 * project folder, a deploy unit's code is generated in the folder of its document.
 */
public class SynchronizeSourceCode {

	private static final Logger LOGGER = Logger.getLogger(SynchronizeSourceCode.class);

	/** The job scheduled by the last call of synchronize, or null if none was. */
	private Job currentJob;

	/**
	 * Schedules the job that synchronizes the code of the document; documents other than classes
	 * and deploy units have no code, and nothing is scheduled for them.
	 */
	public void synchronize(ExecutionEvent event, FesaDocument document) {
		FesaModel model = document.getModel();
		File folder = document.getFile().getLocation().toFile().getParentFile();
		if (model instanceof FesaClass) {
			currentJob = new FesaSynchronizeClassCodeJob((FesaClass) model, folder.getParentFile());
		} else if (model instanceof FesaDeployUnit) {
			currentJob = new FesaGenerateDeployUnitSourceJob((FesaDeployUnit) model, folder);
		} else {
			LOGGER.debug(document + " has no source code to synchronize.");
			currentJob = null;
			return;
		}
		currentJob.schedule();
	}

	public Job getCurrentJob() {
		return currentJob;
	}
}
