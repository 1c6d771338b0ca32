package cern.fesa.plugin.tests;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/** Runs {@link HeadlessTests} (or "-tests A,B") with the workspace and no workbench; the result is the exit code. */
public class HeadlessTestApp implements IApplication {

	@Override
	public Object start(final IApplicationContext context) {
		return Integer.valueOf(Runner.run(Runner.classes(context.getArguments().get(IApplicationContext.APPLICATION_ARGS),
				HeadlessTests.class.getName())));
	}

	@Override
	public void stop() {
	}
}
