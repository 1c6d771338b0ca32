/*
 * For a class document only, creates the folder named by FesaConstants' generated and bean
 * directories next to the design file's folder. It then schedules a job that writes the test
 * client there and refreshes the project when the job ends.
 */
package cern.fesa.plugin.handler;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.plugin.core.FesaDocument;
import cern.fesa.plugin.job.FesaGenerateClientJob;

import java.io.File;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Generates and builds the test client of a class in the folder generated/bean of its project.
 */
public class GenerateTestClient extends JobHandler {

	@Override
	protected void schedule(ExecutionEvent event, FesaDocument document) {
		if (!(document.getModel() instanceof FesaClass)) {
			return;
		}
		File src = document.getFile().getParent().getLocation().toFile();
		// The client folder is a sibling of the source folder. For P/src/X.design, src is P/src
		// and client is P/<generated>/<bean>.
		File client = new File(src.getParentFile(), FesaConstants.FESA_GENERATED_DIRECTORY + File.separator + FesaConstants.FESA_BEAN_DIRECTORY);
		// mkdirs also creates a missing generated parent, and leaves an existing folder as it is.
		client.mkdirs();
		Job job = new FesaGenerateClientJob((FesaClass) document.getModel(), src, client);
		job.schedule();
		refreshWhenDone(job, document);
	}
}
