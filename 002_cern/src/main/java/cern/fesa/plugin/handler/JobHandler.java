package cern.fesa.plugin.handler;

import cern.fesa.plugin.core.FesaDocument;
import cern.fesa.plugin.popup.ExceptionDialog;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Base of the handlers that schedule a job on each FESA document of the command's context, once its
 * editor is saved; the document's project is refreshed when the job is done, so the files it wrote are
 * seen by the workspace.
 */
public abstract class JobHandler extends BaseHandler {

	private static final Logger LOGGER = Logger.getLogger(JobHandler.class);

	/**
	 * Schedules the job on the document, after its wizard if it has one, and refreshes the document's
	 * project when it is done ({@link #refreshWhenDone(Job, FesaDocument)}).
	 */
	protected abstract void schedule(ExecutionEvent event, FesaDocument document) throws Exception;

	/** Refreshes the project of the document once the job, already scheduled, is done. */
	protected static void refreshWhenDone(Job job, FesaDocument document) {
		final IProject project = document.getFile().getProject();
		JobChangeAdapter refresh = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				try {
					project.refreshLocal(IResource.DEPTH_INFINITE, null);
				} catch (CoreException e) {
					LOGGER.error(e.getMessage());
				}
			}
		};
		job.addJobChangeListener(refresh);
		if (job.getState() == Job.NONE) { // done before the listener came
			refresh.done(null);
		}
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			for (FesaDocument document : retrieveDocuments(event)) {
				if (ensureDocumentSaved(retrieveDocumentEditor(event, document), document)) {
					schedule(event, document);
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			ExceptionDialog.openException(e);
		}
		return null;
	}
}
