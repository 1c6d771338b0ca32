package cern.fesa.plugin.job;

import cern.fesa.plugin.actions.FesaSaveAction;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.popup.ExceptionDialog;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * This class will support the auto save mode of FESA Studio.
 */
public class FesaSaveJob extends Job {

	/** The Logger. */
	private static final Logger LOGGER = Logger.getLogger(FesaSaveJob.class);

	private long scheduleDelay = FesaPluginConstants.AUTOSAVE_DEFAULT_DELAY;

	public long getScheduleDelay() {
		return scheduleDelay;
	}

	public void setScheduleDelay(long scheduleDelay) {
		this.scheduleDelay = scheduleDelay;
	}

	private boolean runnable;

	{
		this.runnable = false;
	}

	public FesaSaveJob(String name) {
		super(name);
	}

	/**
	 * Does nothing while runnable is false. Otherwise it posts one save to the UI thread and
	 * reschedules itself after scheduleDelay, so saves repeat until stopSaveJob is called.
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (isRunnable()) {
			monitor.beginTask("SaveJob Starting", 0);
			// The save is only queued here and runs later on the UI thread. monitor.done() can
			// therefore fire before the file is actually saved.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					FesaSaveAction saveAction = new FesaSaveAction();
					try {
						if (FesaPluginConfigurator.getDefault()
								.getCurrentFesaEditor() != null) {
							saveAction.saveFile();
						}
					} catch (Exception e) {
						LOGGER.error(e.getMessage());
						ExceptionDialog.openException(e);
					}
				}
			});
			monitor.done();
			// do it again so we run continuously
			schedule(this.scheduleDelay);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Setter for runnable
	 * 
	 * @param runnable
	 *            boolean indicating whether the job should be run continuously.
	 */
	public void setRunnable(boolean runnable) {
		this.runnable = runnable;
	}

	/**
	 * Getter for runnable
	 * 
	 * @return a boolean indicating whether the job should be run continuously.
	 */
	public boolean isRunnable() {
		return this.runnable;
	}

	/**
	 * Used by AutoSave Mechanism
	 * 
	 * @param delay
	 *            delay between two saves
	 */
	public void startSaveJob(long delay) {
		this.setRunnable(true);
		setScheduleDelay(delay);
		// The first run is scheduled with no delay. Only later runs wait for scheduleDelay.
		this.schedule();
	}

	/**
	 * Used by AutoSave Mechanism
	 */
	public void stopSaveJob() {
		// A run that is already scheduled is not cancelled. When it runs, it sees runnable false
		// and returns without rescheduling, which ends the loop.
		this.setRunnable(false);
	}
}
