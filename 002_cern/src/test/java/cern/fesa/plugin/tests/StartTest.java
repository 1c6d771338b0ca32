package cern.fesa.plugin.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.model.validation.FesaClxXSDSchema;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;
import org.junit.Test;

/**
 * Start (headless, so the plug-in starts off the UI thread, as from a decorator): the activator configures
 * logging, the core with the settings and the stored preferences, the autosave job, the SVN repository locations
 * and the password retrieval.
 */
public class StartTest {

	@Test
	public void startConfiguresLoggingCoreAutosaveRepositoriesAndPassword() throws Exception {
		final File logDir = Files.createTempDirectory("fesa-log").toFile();
		// what a user stored before (the plug-in is not started yet: the constants are inlined)
		final IEclipsePreferences stored = InstanceScope.INSTANCE.getNode("fesa.plugin.ui");
		stored.putInt(FesaPluginConstants.ERROR_LEVEL, 2);
		stored.putInt(FesaPluginConstants.VALIDATION_STEP, 2);
		stored.putInt(FesaPluginConstants.ERROR_HIGHLIGHTING_LEVEL, 2);
		stored.putInt(FesaPluginConstants.SAVE_DELAY, 1);
		stored.put("fesaLog.directory", logDir.getPath());
		stored.flush();
		SecurePreferencesFactory.getDefault().node("fesa.plugin.ui").put(FesaPluginConstants.REPOSITORY_PASSWORD, "s3cret", true);

		final long begin = System.currentTimeMillis();
		final FesaPluginConfigurator plugin = FesaPluginConfigurator.getDefault(); // loading the class starts it
		waitForJob("Retrieve password");
		// the password job, started by start, waits for start to end: no 30 s lock time-out between them
		assertTrue(System.currentTimeMillis() - begin < 20000);

		assertTrue(new String(Files.readAllBytes(new File(logDir, "fesa-plugin.log").toPath())).contains("Enable line numbers"));

		final FesaConfigurator core = plugin.getFesaConfigurator();
		assertArrayEquals(new String[] { "2.1.0" }, core.getFesaVersions()); // from FESA_RESOURCES
		assertEquals(2, FesaClxXSDSchema.getValidationLevel());
		assertEquals(2, core.getValidationStep());
		assertEquals(2, core.getErrorHighlightingLevel());

		assertTrue(FesaPluginConfigurator.savejob.isRunnable());
		assertEquals(FesaPluginConstants.SAVE_DELAYS_MS[1], FesaPluginConfigurator.savejob.getScheduleDelay());

		assertEquals("s3cret", core.getRepositoryConfigurator().getPassword());

		final String classes = core.getLabConfigurator().getSVNrepoClass();
		assertEquals(System.getProperty("FESA_SVN_REPO_CLASS"), classes);
		boolean found = false;
		for (final IRepositoryLocation l : SVNRemoteStorage.instance().getRepositoryLocations()) {
			found |= l.getUrl().equals(classes);
		}
		assertTrue(found);
	}

	private static void waitForJob(final String name) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			boolean running = false;
			for (final Job j : Job.getJobManager().find(null)) {
				running |= j.getName().equals(name);
			}
			if (!running) {
				return;
			}
			Thread.sleep(100);
		}
	}
}
