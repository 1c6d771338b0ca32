package cern.fesa.plugin.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/** The tests of workspace jobs, run by {@link HeadlessTestApp} without a workbench. Add a class here to run it. */
@RunWith(Suite.class)
@SuiteClasses({ StartTest.class, WorkspaceTest.class })
public class HeadlessTests {
}
