package cern.fesa.plugin.tests;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;

/**
 * Starts the IDE workbench (org.eclipse.ui.ide.workbench) and runs {@link UiTests} (or "-tests A,B") on its UI
 * thread once it is up, then closes it; the result is the exit code.
 */
public class UiTestApp implements IApplication, ITestHarness {

	private TestableObject testable;
	private String[] tests;
	private volatile int exit = 3;

	@Override
	public Object start(final IApplicationContext context) throws Exception {
		tests = Runner.classes(context.getArguments().get(IApplicationContext.APPLICATION_ARGS), UiTests.class.getName());
		IApplication ide = null;
		for (final IConfigurationElement e : Platform.getExtensionRegistry()
				.getExtension("org.eclipse.core.runtime.applications", "org.eclipse.ui.ide.workbench").getConfigurationElements()) {
			for (final IConfigurationElement run : e.getChildren("run")) {
				ide = (IApplication) run.createExecutableExtension("class");
			}
		}
		testable = PlatformUI.getTestableObject();
		testable.setTestHarness(this);
		ide.start(context);
		return Integer.valueOf(exit);
	}

	/** Called on a background thread once the workbench is up. */
	@Override
	public void runTests() {
		testable.testingStarting();
		testable.runTest(() -> {
			ErrorDialog.AUTOMATED_MODE = false; // error dialogs open, as in a session: tests see and answer them
			exit = Runner.run(tests);
		});
		testable.testingFinished();
	}

	@Override
	public void stop() {
	}
}
