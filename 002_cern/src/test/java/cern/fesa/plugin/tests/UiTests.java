package cern.fesa.plugin.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/**
 * The tests run in the workbench by {@link UiTestApp}, in this order: the start comes first, before any test
 * changes a setting. Add a class here to run it.
 */
@RunWith(Suite.class)
@SuiteClasses({ PerspectiveTest.class, ExplorerTest.class, ProblemsTest.class, ViewsTest.class, PreferencesTest.class,
		ProjectWizardsTest.class, FecInstanceTest.class, CopyImportTest.class, UpgradeCodeTest.class, AutosaveTest.class,
		ClassEditorTest.class, DeployUnitEditorTest.class, InstanceEditorTest.class, ValidateTest.class, UpdateVersionTest.class,
		JobsTest.class })
public class UiTests {
}
