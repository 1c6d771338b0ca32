package cern.fesa.plugin.tests;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

/** Runs JUnit 4 classes inside the platform and prints the closing line "N passed, N failed, N skipped". */
final class Runner {

	private Runner() {
	}

	/** The classes named by the application argument "-tests A,B", else the given suite. */
	static String[] classes(final Object appArgs, final String suite) {
		final String[] a = appArgs instanceof String[] ? (String[]) appArgs : new String[0];
		for (int i = 0; i + 1 < a.length; i++) {
			if (a[i].equals("-tests")) {
				return a[i + 1].split(",");
			}
		}
		return new String[] { suite };
	}

	/** @return the process exit code: 0 when all passed */
	static int run(final String[] names) {
		final List<Class<?>> classes = new ArrayList<Class<?>>();
		try {
			for (final String n : names) {
				classes.add(Class.forName(n.trim()));
			}
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
			System.out.println("0 passed, 1 failed, 0 skipped");
			return 2;
		}
		final JUnitCore core = new JUnitCore();
		core.addListener(new RunListener() {
			@Override
			public void testStarted(final Description d) {
				System.out.println("TEST " + d.getDisplayName());
			}
		});
		final Result r = core.run(classes.toArray(new Class<?>[0]));
		for (final Failure f : r.getFailures()) {
			System.out.println("FAILED " + f.getTestHeader());
			System.out.println(f.getTrace());
		}
		final int failed = r.getFailureCount();
		System.out.println((r.getRunCount() - failed) + " passed, " + failed + " failed, " + r.getIgnoreCount() + " skipped");
		return r.wasSuccessful() ? 0 : 1;
	}
}
