/*
 * Opens each FESA preference page in the workbench preference dialog, changes its widgets by index
 * or label, presses OK and checks the result in the plug-in's preference store and in the live
 * settings of the core configurator or static switches, and for some pages in the secure store or
 * an instance-scope node. The store, core and dialog fields are shared by the tests, and open()
 * must run before Ui.ok because it sets dialog. Nothing here resets the stored values after a
 * test, so later tests in the same run see what earlier ones left, except where a test turns a
 * switch back itself.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.FesaRepositoryConfigurator;
import cern.fesa.labcontrol.FesaLabConstants;
import cern.fesa.model.validation.FesaClxXSDSchema;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.utils.LoggingConfig;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;

import gsi.fesa.plugin.core.FesaPluginConstantsGSI;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** Each FESA preference page opens, and OK stores its values and applies them. */
public class PreferencesTest {

	/**
	 * Common prefix of the page ids; each page is opened as P plus a suffix, for example P +
	 * ".log".
	 */
	private static final String P = "cern.fesa.plugin.preferences";

	private final IPreferenceStore store = FesaPluginConfigurator.getDefault().getPreferenceStore();
	private final FesaConfigurator core = FesaConfigurator.getInstance();
	/**
	 * Set by each open() and pressed by Ui.ok, so a second open replaces the dialog held here.
	 */
	private PreferenceDialog dialog;

	/** Opens the preference dialog on a page and returns the page's control. */
	private Control open(final String pageId, final String pageClass) {
		dialog = Ui.preferences(pageId);
		final IPreferencePage page = (IPreferencePage) dialog.getSelectedPage();
		// Comparing class names catches a page id that opens a different page.
		assertEquals(pageClass, page.getClass().getName());
		return page.getControl();
	}

	@Test
	public void rootPageOpens() {
		open(P, "cern.fesa.plugin.preference.FesaPluginPreferencesPage");
		Ui.ok(dialog);
	}

	@Test
	public void validationPageStoresAndAppliesTheLevels() {
		List<Combo> combos = Ui.find(open(P + ".validation", "cern.fesa.plugin.preference.FesaPluginValidationPreferencesPage"), Combo.class);
		// Each combo stores its index plus one: index 1 gives ERROR_LEVEL 2, index 0 gives
		// VALIDATION_STEP 1 and index 2 gives ERROR_HIGHLIGHTING_LEVEL 3.
		Ui.select(combos.get(0), 1);
		Ui.select(combos.get(1), 0);
		Ui.select(combos.get(2), 2);
		Ui.ok(dialog);
		assertEquals(2, store.getInt(FesaPluginConstants.ERROR_LEVEL));
		// The schema's validation level and the core's step and highlighting level are checked
		// too, showing OK applied the values and did not only store them.
		assertEquals(2, FesaClxXSDSchema.getValidationLevel());
		assertEquals(1, store.getInt(FesaPluginConstants.VALIDATION_STEP));
		assertEquals(1, core.getValidationStep());
		assertEquals(3, store.getInt(FesaPluginConstants.ERROR_HIGHLIGHTING_LEVEL));
		assertEquals(3, core.getErrorHighlightingLevel());
		// opened again, the page shows the stored level: OK keeps it
		combos = Ui.find(open(P + ".validation", "cern.fesa.plugin.preference.FesaPluginValidationPreferencesPage"), Combo.class);
		// Stored level 2 shows again as index 1, and OK with no change keeps 2, so the mapping
		// between index and value works both ways.
		assertEquals(1, combos.get(0).getSelectionIndex());
		Ui.ok(dialog);
		assertEquals(2, store.getInt(FesaPluginConstants.ERROR_LEVEL));
	}

	@Test
	public void xmlEditorPageStoresAndAppliesTheColours() {
		// One button sets all nine components; the expected array lists content, default and
		// editable colours, each as red, green and blue.
		Ui.click(Ui.button(open(P + ".xmlEditor", "cern.fesa.plugin.preference.FesaPluginXMLEditorPreferencesPage"), "Ocean Blue"));
		Ui.ok(dialog);
		assertArrayEquals(new int[] { 24, 116, 205, 0, 206, 209, 0, 0, 128 }, new int[] {
				store.getInt(FesaPluginConstants.XML_EDITOR_COLOR_CONTENT_R), store.getInt(FesaPluginConstants.XML_EDITOR_COLOR_CONTENT_G),
				store.getInt(FesaPluginConstants.XML_EDITOR_COLOR_CONTENT_B), store.getInt(FesaPluginConstants.XML_EDITOR_COLOR_DEFAULT_R),
				store.getInt(FesaPluginConstants.XML_EDITOR_COLOR_DEFAULT_G), store.getInt(FesaPluginConstants.XML_EDITOR_COLOR_DEFAULT_B),
				store.getInt(FesaPluginConstants.XML_EDITOR_COLOR_EDITABLE_R), store.getInt(FesaPluginConstants.XML_EDITOR_COLOR_EDITABLE_G),
				store.getInt(FesaPluginConstants.XML_EDITOR_COLOR_EDITABLE_B) });
		// The same nine values read from the core show OK applied the colours as well as storing
		// them.
		assertArrayEquals(new int[] { 24, 116, 205, 0, 206, 209, 0, 0, 128 }, new int[] {
				core.getXMLEditorDesignViewTextColorContent_red(), core.getXMLEditorDesignViewTextColorContent_green(),
				core.getXMLEditorDesignViewTextColorContent_blue(), core.getXMLEditorDesignViewTextColorDefaultContent_red(),
				core.getXMLEditorDesignViewTextColorDefaultContent_green(), core.getXMLEditorDesignViewTextColorDefaultContent_blue(),
				core.getXMLEditorDesignViewTextColorContentEditable_red(), core.getXMLEditorDesignViewTextColorContentEditable_green(),
				core.getXMLEditorDesignViewTextColorContentEditable_blue() });
	}

	@Test
	public void logPageStoresAndAppliesDirectoryAndLevel() throws Exception {
		// A fresh temporary directory, so the stored path cannot be one left by an earlier run.
		final String directory = Files.createTempDirectory("fesa-log").toString();
		final Control page = open(P + ".log", "cern.fesa.plugin.preference.FesaPluginLogPreferencesPage");
		Ui.find(page, Text.class).get(0).setText(directory);
		// Unlike the validation page, index 2 is stored as 2 with no offset, both in the store and
		// in the logging config.
		Ui.select(Ui.find(page, Combo.class).get(0), 2); // WARN
		Ui.ok(dialog);
		// The LoggingConfig from ServiceLocator carries the live logging setup, checked alongside
		// the store.
		final LoggingConfig logging = (LoggingConfig) ServiceLocator.getService(LoggingConfig.class);
		assertEquals(2, logging.getLevelIndex());
		assertEquals(directory, logging.getLogDirectory());
		assertEquals(2, store.getInt("fesaLog.level"));
		assertEquals(directory, store.getString("fesaLog.directory"));
	}

	@Test
	public void repositoryPageChecksTheCredentialsAgainstTheRepositoryBeforeStoringThem() throws Exception {
		// The class repository location is a file URI; renaming its folder aside makes the
		// credential check fail.
		final File repository = new File(URI.create(core.getLabConfigurator().getSVNrepoClass()));
		final File away = new File(repository.getPath() + ".away");
		assertTrue(repository.renameTo(away));
		List<Text> texts = Ui.find(open(P + ".repository", "cern.fesa.plugin.preference.FesaPluginRepositoryPreferencesPage"), Text.class);
		texts.get(0).setText("tester");
		texts.get(1).setText("pa55");
		// The error dialog is modal, so its answer is armed before OK and recorded to check its
		// title.
		final Ui.Answer error = Ui.answerNextDialog("OK");
		Ui.ok(dialog);
		assertEquals("Error", error.title);
		// After the failed check the login is not stored.
		assertFalse("tester".equals(store.getString(FesaPluginConstants.REPOSITORY_LOGIN)));

		// With the repository moved back the same credentials pass and leave no dialog open.
		assertTrue(away.renameTo(repository));
		texts = Ui.find(open(P + ".repository", "cern.fesa.plugin.preference.FesaPluginRepositoryPreferencesPage"), Text.class);
		texts.get(0).setText("tester");
		texts.get(1).setText("pa55");
		Ui.ok(dialog);
		assertTrue(Ui.dialogs().isEmpty());
		assertEquals("tester", store.getString(FesaPluginConstants.REPOSITORY_LOGIN));
		// The password is read from the secure preferences node and the login from the plain
		// store, and the core's repository configurator holds both.
		assertEquals("pa55", SecurePreferencesFactory.getDefault().node("fesa.plugin.ui").get(FesaPluginConstants.REPOSITORY_PASSWORD, ""));
		final FesaRepositoryConfigurator repositoryConfigurator = core.getRepositoryConfigurator();
		assertEquals("tester", repositoryConfigurator.getLogin());
		assertEquals("pa55", repositoryConfigurator.getPassword());
	}

	@Test
	public void expertPageStoresAndAppliesTheSwitchesAndTheAutosave() {
		Control page = open(P + ".expert", "cern.fesa.plugin.preference.FesaPluginExpertSettingsPage");
		// The click toggles the checkbox; the second open clicks it again to turn the switch off.
		Ui.click(Ui.button(page, "Do not check repository during delivery"));
		Ui.select(Ui.find(page, Combo.class).get(0), 1); // 1 minute
		// Turning this switch on raises a modal warning, answered in advance so OK does not block.
		final Ui.Answer warning = Ui.answerNextDialog("OK");
		Ui.ok(dialog);
		assertEquals("Warning", warning.title);
		assertTrue(store.getBoolean(FesaPluginConstants.EXPERT_DONTCHECKREPOSITORY));
		assertTrue(FesaLabConstants.FESA_DONTCHECKREPOSITORY);
		assertEquals(1, store.getInt(FesaPluginConstants.SAVE_DELAY));
		assertTrue(FesaPluginConfigurator.savejob.isRunnable());
		// Combo index 1 selects SAVE_DELAYS_MS[1] as the autosave delay, and the save job must be
		// runnable with it.
		assertEquals(FesaPluginConstants.SAVE_DELAYS_MS[1], FesaPluginConfigurator.savejob.getScheduleDelay());

		page = open(P + ".expert", "cern.fesa.plugin.preference.FesaPluginExpertSettingsPage");
		Ui.click(Ui.button(page, "Do not check repository during delivery"));
		// Index 0 turns autosave off, so the save job is no longer runnable.
		Ui.select(Ui.find(page, Combo.class).get(0), 0); // off
		Ui.ok(dialog);
		assertFalse(FesaLabConstants.FESA_DONTCHECKREPOSITORY);
		assertFalse(FesaPluginConfigurator.savejob.isRunnable());
	}

	@Test
	public void gsiExpertPageStoresTheSwitchesForTheNextStart() throws Exception {
		// The expert page of a second plug-in sets its static switch at once and writes it to the
		// instance-scope node.
		final Control page = open("gsi.fesa.plugin.preferences.expert", "gsi.fesa.plugin.preference.FesaPluginExpertSettingsPage");
		Ui.click(Ui.button(page, "Do not compile source code during delivery"));
		final Ui.Answer warning = Ui.answerNextDialog("OK");
		Ui.ok(dialog);
		assertEquals("Warning", warning.title);
		assertTrue(FesaLabConstants.FESA_DONTCOMPILE);
		// what the next start reads (FesaPluginConfigurator.initializePluginConfigurators)
		assertEquals("true", InstanceScope.INSTANCE.getNode("fesa.plugin.ui").get(FesaPluginConstantsGSI.EXPERT_DONTCOMPILE_SOURCES, null));
		// The generate switch was not clicked, so its key is absent (null) rather than stored as
		// false.
		assertNull(InstanceScope.INSTANCE.getNode("fesa.plugin.ui").get(FesaPluginConstantsGSI.EXPERT_DONTGENERATE_SOUCRES, null));
		// the installation settings, shown to a lab admin
		assertEquals(System.getProperty("fesa.install.command"), store.getString("fesa.install.command"));
	}

	@Test
	public void frameworkPageStoresAndAppliesTheLocalResources() {
		// The FESA_RESOURCES system property supplies the local resource folder typed into the
		// page.
		final String resources = System.getProperty("FESA_RESOURCES");
		final Control page = open(P + ".fwk", "cern.fesa.plugin.preference.FesaPluginFWKPreferencesPage");
		Ui.click(Ui.button(page, "Use local resources (model/code generation)"));
		Ui.find(page, Text.class).get(0).setText(resources);
		Ui.ok(dialog);
		assertTrue(store.getBoolean("IS_LOCAL_RESOURCES"));
		assertEquals(resources, store.getString(FesaPluginConstants.FESA_TMP_RESOURCES));
		assertTrue(core.isLocalFwk());
		assertEquals(resources, core.getLocalResources());
		// The local folder becomes the first of the resource locator's base locations.
		assertEquals(resources, ((ResourceLocator) ServiceLocator.getService(ResourceLocator.class)).getSplitedBaseResourcesLocations()[0]);
		// With local resources on, the core reports exactly one framework version.
		assertArrayEquals(new String[] { "2.1.0" }, core.getFesaVersions());
	}
}
