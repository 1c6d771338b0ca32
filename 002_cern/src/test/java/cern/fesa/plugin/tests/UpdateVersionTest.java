package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

/**
 * Update FESA version on a deploy unit open in its editor, to a second framework version: the document's version and
 * schema change, its code is generated again, and its instances, one open in its editor, take the new version.
 */
public class UpdateVersionTest {

	private final ResourceLocator resources = ServiceLocator.getService(ResourceLocator.class);

	private Path versions;

	@After
	public void backToTheFrameworkOfTheSettings() throws Exception {
		Ui.page().closeAllEditors(false);
		resources.removeLocalResourcesLocation();
		FesaConfigurator.getInstance().initFesaVersions();
		for (final String version : new String[] { "2.1.0", "2.2.0" }) {
			Files.deleteIfExists(versions.resolve(version));
		}
		Files.delete(versions);
	}

	@Test
	public void updateVersionChangesVersionAndSchemaGeneratesTheCodeAndMigratesTheInstances() throws Exception {
		// the framework 2.1.0 of the settings, also as the version 2.2.0
		versions = Files.createTempDirectory("fesa-versions");
		for (final String version : new String[] { "2.1.0", "2.2.0" }) {
			Files.createSymbolicLink(versions.resolve(version), Paths.get(System.getProperty("FESA_RESOURCES"), "2.1.0"));
		}
		resources.addLocalResourcesLocation(versions + "/");
		FesaConfigurator.getInstance().initFesaVersions();

		final IFile instance = InstanceEditorTest.instances();
		final IProject deployUnit = instance.getProject();
		Fixture.folders(deployUnit);
		final IFile deploy = deployUnit.getFile("src/MagnetDU.deploy");
		IDE.openEditor(Ui.page(), deploy);
		IDE.openEditor(Ui.page(), instance);
		Ui.settle();
		final Runnable[] wizard = new Runnable[1];
		final String[] warning = new String[1];
		wizard[0] = () -> {
			for (final Shell dialog : Ui.dialogs()) {
				if (!Ui.find(dialog, Combo.class).isEmpty()) {
					final Combo combo = Ui.find(dialog, Combo.class).get(0);
					Ui.select(combo, combo.indexOf("2.2.0"));
					// the warning of the new version is a message box of the system: its OK
					WizardUi.whenNativeDialog(box -> {
						warning[0] = (String) WizardUi.property(box, "secondary-text", true);
						WizardUi.respond(box, SWT.OK);
					});
					Ui.click(Ui.button(dialog, "&Finish"));
					return;
				}
			}
			Ui.display().timerExec(100, wizard[0]);
		};
		Ui.display().timerExec(100, wizard[0]);
		Fixture.menu(Fixture.explorer(deploy), "FESA", "Update FESA Version...");
		assertEquals(FesaPluginConfigurator.getMessage(FesaPluginConstants.UPDATE_FESA_VERSION_RDA3), warning[0]);
		Ui.page().saveAllEditors(false); // the editors' models have the new version
		Ui.settle();

		final String updated = Fixture.read(deploy);
		assertTrue(updated, updated.contains("<fesa-version>2.2.0</fesa-version>"));
		assertTrue(updated, updated.contains("xsi:noNamespaceSchemaLocation=\"file:" + versions + "/2.2.0/"));
		assertTrue(deployUnit.getFile("Makefile").exists());
		assertTrue(Fixture.read(instance).contains("<fesa-version>2.2.0</fesa-version>"));
		assertEquals(0, FesaUtils.getInstanceFromFEC(instance.getParent().getLocation().toFile(), instance.getName()).validate().size());
	}
}
