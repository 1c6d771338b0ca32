package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * Update FESA version on a deploy unit, to a second framework version: the document's version and schema change,
 * its code is generated again, and its instances take the new version.
 */
public class UpdateVersionTest {

	private final ResourceLocator resources = ServiceLocator.getService(ResourceLocator.class);

	private Path versions;

	@After
	public void backToTheFrameworkOfTheSettings() throws Exception {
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
		final Runnable[] wizard = new Runnable[1];
		final String[] warning = new String[1];
		wizard[0] = () -> {
			for (final Shell dialog : Ui.dialogs()) {
				if (!Ui.find(dialog, Combo.class).isEmpty()) {
					final Combo combo = Ui.find(dialog, Combo.class).get(0);
					Ui.select(combo, combo.indexOf("2.2.0"));
					// the warning of the new version is a message box of the system, which GTK without a window
					// manager centres on the wizard as if it stood at the origin: the pointer and the keyboard
					// there, its OK
					final Rectangle bounds = dialog.getBounds();
					Ui.display().timerExec(1500, () -> {
						// the keyboard back to the window under the pointer: a shell that had it goes away
						final Shell focus = new Shell(Ui.display());
						focus.open();
						focus.forceActive();
						focus.dispose();
						final Event move = new Event();
						move.type = SWT.MouseMove;
						move.x = bounds.width / 2;
						move.y = bounds.height / 2;
						Ui.display().post(move);
					});
					Ui.display().timerExec(2000, () -> {
						warning[0] = "answered";
						for (final char c : new char[] { SWT.TAB, SWT.CR }) { // from Cancel to OK
							for (final int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
								final Event key = new Event();
								key.type = type;
								key.keyCode = c;
								key.character = c;
								Ui.display().post(key);
							}
						}
					});
					Ui.click(Ui.button(dialog, "&Finish"));
					return;
				}
			}
			Ui.display().timerExec(100, wizard[0]);
		};
		Ui.display().timerExec(100, wizard[0]);
		Fixture.menu(Fixture.explorer(deploy), "FESA", "Update FESA Version...");
		assertEquals("answered", warning[0]);

		final String updated = Fixture.read(deploy);
		assertTrue(updated, updated.contains("<fesa-version>2.2.0</fesa-version>"));
		assertTrue(updated, updated.contains("xsi:noNamespaceSchemaLocation=\"file:" + versions + "/2.2.0/"));
		assertTrue(deployUnit.getFile("Makefile").exists());
		assertTrue(Fixture.read(instance).contains("<fesa-version>2.2.0</fesa-version>"));
	}
}
