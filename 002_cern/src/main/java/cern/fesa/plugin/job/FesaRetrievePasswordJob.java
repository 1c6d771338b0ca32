/*
 * Loads the stored repository password from Eclipse secure preferences in a background job and
 * hands it to the repository configurator. A missing password, or a storage error, is only logged.
 * The job still returns OK, so callers cannot tell from the status whether a password was set.
 */
package cern.fesa.plugin.job;

import cern.fesa.control.FesaRepositoryConfigurator;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.swt.widgets.Display;

public class FesaRetrievePasswordJob extends Job {
	private static final Logger LOGGER = Logger.getLogger(FesaRetrievePasswordJob.class);

	public FesaRetrievePasswordJob(String name) {
		super(name);
	} 

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Cancellation is checked only here. A cancelled job returns before the task begins or
		// storage is read.
		if (monitor.isCanceled()) return Status.CANCEL_STATUS;
		monitor.beginTask("Retrieving SVN password", 0);
		LOGGER.info("Retrieve SVN password");
		FesaRepositoryConfigurator fesaRepositoryConfigurator = FesaPluginConfigurator.getDefault()
                  .getFesaConfigurator().getRepositoryConfigurator();
		// Starting from "" means a StorageException leaves the password empty, and the job then
		// takes the not-available branch below.
		String password = "";
		try {
			// It will load the preference from eclipse security storage or create a new one if not exists
			ISecurePreferences root = SecurePreferencesFactory.getDefault();
			// node holding the plugin's stored values
			ISecurePreferences node = root
			                    .node("fesa.plugin.ui");
			// A missing key returns "" as the default, so both an absent key and a stored empty
			// string are treated as no password.
			password = node.get(FesaPluginConstants.REPOSITORY_PASSWORD,"");
		}
		catch (StorageException e){
			LOGGER.error(e);
		}

		// The configurator is changed only for a non-empty value, so an earlier password held
		// there is not cleared.
		if(!password.isEmpty()){// if a password exists then set it
			fesaRepositoryConfigurator.setPassword(password);
		}
		else {
			LOGGER.error("SVN password is not available. Please configure SVN preferences at FESA/repository.");
		}
		monitor.done();
		// The "Password retrieved" message is logged on the display thread whether or not a
		// password was found.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				LOGGER.info("Password retrieved");
			}});
		return Status.OK_STATUS;
	}
}
