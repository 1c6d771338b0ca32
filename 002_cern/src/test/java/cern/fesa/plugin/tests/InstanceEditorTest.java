/*
 * Builds a class project, a deploy unit with one FEC and an instance file of three devices, then
 * drives the instance editor's SWT table by synthetic mouse presses, context-menu choices and the
 * workbench save command, checking the rows and the saved XML after each step. A second test opens
 * the same instance file, sends the editor's navigator key binding to its tree, then reads the
 * argument file and the archive written into the FEC folder. Each test rebuilds the fixture
 * through instances(), and closeEditors runs after each test so the next one starts with no open
 * editors.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.IFesaInstantiationManagement;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.plugin.editor.FesaInstantiationEditor;
import cern.fesa.plugin.editor.table.FesaTableEditorPage;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

/**
 * The instance editor's table of the devices of a class: a cell edited, a value used for all or for the selected
 * instances, an instance copied and one removed, all saved into the instance file.
 */
public class InstanceEditorTest {

	/**
	 * The handler service runs the save command by its id, so save() goes through the same handler
	 * as the menu and acts on the active editor.
	 */
	private final IHandlerService commands = PlatformUI.getWorkbench().getService(IHandlerService.class);

	@After
	public void closeEditors() {
		// Passing false closes without a save prompt, so an editor left dirty by a failing
		// assertion cannot block the next test with a dialog.
		Ui.page().closeAllEditors(false);
	}

	/**
	 * The class Magnet with its code (and instantiation schema), the deploy unit MagnetDU with the FEC FEC1 and its
	 * schema, and the instances of FEC1.
	 */
	static IFile instances() throws Exception {
		// The class project comes first: the synchronize step below runs on its design file.
		DeployUnitEditorTest.magnet();
		final IProject magnet = ResourcesPlugin.getWorkspace().getRoot().getProject("Magnet");
		Fixture.folders(magnet);
		// Synchronizing the class generates its code and the instantiation schema that the
		// instance file is later rewritten against.
		JobsTest.run(magnet.getFile("src/Magnet.design"), "Synchronize Source Code");
		final FesaDeployUnit deployUnit = new FesaDeployUnit();
		final IProject project = Ui.project("MagnetDU", Fixture.DEPLOY, "src/MagnetDU.deploy",
				Fixture.written(deployUnit, DeployUnitEditorTest.deployUnit("")), "src/test/", "generated/xml/");
		final IFesaInstantiationManagement management = FesaConfigurator.getInstance().getInstantiationManagement();
		// The FEC1 folder is created on disk under src/test; the refresh below makes the workspace
		// see it before the instance file is created inside it.
		management.createFecStructure("FEC1", project.getFolder("src/test").getLocation().toFile(), deployUnit);
		management.updateInstantiationDeployUnitSchema(deployUnit, project.getLocation().toFile());
		final StringBuilder devices = new StringBuilder();
		// Builds devices M1 to M3 whose address is i and current is i.5, so i = 2 gives address 2
		// and current 2.5, the row "M2 2 2.5" the test expects.
		for (int i = 1; i <= 3; i++) {
			devices.append("<device-instance name=\"M" + i + "\"><configuration><address><value>" + i + "</value></address>"
					+ "</configuration><setting><current><value>" + i + ".5</value></current></setting></device-instance>");
		}
		// Without this refresh the parent folder is unknown to the workspace and file.create would
		// fail.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		final IFile file = project.getFile("src/test/FEC1/MagnetDU.instance");
		file.create(new java.io.ByteArrayInputStream(("<instantiation-unit xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<information><deploy-unit-name>MagnetDU</deploy-unit-name><fesa-version>2.1.0</fesa-version><server-name>MagnetDU.FEC1</server-name>"
				+ "</information>"
				+ "<classes><Magnet>" + devices + "<global-instance name=\"GD_Magnet\"><configuration/></global-instance></Magnet>"
				+ "</classes></instantiation-unit>").getBytes("UTF-8")), true, null);
		final File fec = file.getParent().getLocation().toFile(); // as the core writes it, with its schema
		// Loads the seeded instance back from the FEC folder by file name and overwrites the same
		// file at its local location, which is why the DEPTH_ZERO refresh follows.
		XmlUtils.writeXMLDocument(FesaUtils.getInstanceFromFEC(fec, file.getName()).getXmlContent(), file.getLocation().toFile());
		file.refreshLocal(IResource.DEPTH_ZERO, null);
		return file;
	}

	/** Presses the mouse on the cell of the table, as the right button does before the context menu. */
	private static void press(final Table table, final int row, final int column, final int button) {
		// The cell rectangle is in table coordinates; the event is placed at its centre, so a cell
		// at x 100 with width 50 gives press.x 125.
		final Rectangle cell = table.getItem(row).getBounds(column);
		final Event press = new Event();
		press.x = cell.x + cell.width / 2;
		press.y = cell.y + cell.height / 2;
		// Button 1 is the left button and 3 the right; the tests press with 3 before each menu
		// choice so the table knows which cell the action is for.
		press.button = button;
		// notifyListeners calls the table's MouseDown listeners directly, with no real OS event.
		table.notifyListeners(SWT.MouseDown, press);
	}

	/** The texts of the table, row by row. */
	private static List<String> rows(final Table table) {
		final List<String> rows = new ArrayList<String>();
		for (final TableItem item : table.getItems()) {
			// Each row becomes "name address current" from the first three columns, the form the
			// assertions compare against.
			rows.add(item.getText(0) + " " + item.getText(1) + " " + item.getText(2));
		}
		return rows;
	}

	private void save() throws Exception {
		// With a null event the save handler acts on the active part, which is why the test keeps
		// the editor focused.
		commands.executeCommand("org.eclipse.ui.file.save", null);
		// Settling lets the save finish before the table is read again.
		Ui.settle();
	}

	@Test
	public void deviceTableEditsValuesCopiesAndRemovesInstancesIntoTheFile() throws Exception {
		final IFile file = instances();
		final FesaInstantiationEditor editor = (FesaInstantiationEditor) IDE.openEditor(Ui.page(), file);
		Fixture.page(editor, "Magnet");
		editor.setFocus();
		final Table table = Ui.find(Ui.control(editor), Table.class).get(0);
		assertEquals(List.of("M1 1 1.5", "M2 2 2.5", "M3 3 3.5"), rows(table));

		table.setSelection(0);
		// Row 0 is already selected, so this left press on column 2 opens the cell editor.
		press(table, 0, 2, 1); // a click on the selected row edits the cell
		final Text cell = Ui.find(table, Text.class).get(0);
		cell.setText("9.5");
		// DefaultSelection is what Enter sends on a Text; it commits 9.5 to the current of M1.
		cell.notifyListeners(SWT.DefaultSelection, new Event());
		Ui.settle();
		assertEquals(List.of("M1 1 9.5", "M2 2 2.5", "M3 3 3.5"), rows(table));
		// a second action before the save keeps the first
		press(table, 1, 1, 3);
		Fixture.menu(table, "Use value for all instances");
		save();
		// M2's address 2 now fills every row while M1 keeps 9.5, so both edits survived one save.
		assertEquals(List.of("M1 2 9.5", "M2 2 2.5", "M3 2 3.5"), rows(table));

		table.setSelection(1);
		press(table, 1, 0, 3);
		Fixture.menu(table, "Copy instance");
		// The copy appears asynchronously, so the test waits up to 5 seconds for a fourth row.
		assertTrue(Ui.waitUntil(() -> table.getItemCount() == 4, 5000));
		Ui.settle();
		// The copy M21 sits at index 2; selecting rows 0 and 2 with the press on M2's current
		// spreads 2.5 to M1 and M21, while unselected M3 keeps 3.5.
		table.setSelection(new int[] { 0, 2 });
		press(table, 1, 2, 3);
		Fixture.menu(table, "Use value for all selected instances");
		assertEquals(List.of("M1 2 2.5", "M2 2 2.5", "M21 2 2.5", "M3 2 3.5"), rows(table));
		table.setSelection(3);
		press(table, 3, 0, 3);
		Fixture.menu(table, "Remove instance");
		save();
		assertEquals(List.of("M1 2 2.5", "M2 2 2.5", "M21 2 2.5"), rows(table));
		// Whitespace between tags is stripped so the expected elements match whatever indentation
		// the save wrote.
		final String saved = Fixture.read(file).replaceAll(">\\s+<", "><");
		for (final String device : new String[] { "M1", "M2", "M21" }) {
			assertTrue(saved, saved.contains("<device-instance name=\"" + device + "\"><configuration><address><value>2</value>"
					+ "</address></configuration><setting><current><value>2.5</value></current></setting></device-instance>"));
		}
		// M3 was removed before the save, so its quoted name must appear nowhere in the file.
		assertFalse(saved, saved.contains("\"M3\""));
		// the name used for all instances names them all and keeps what they hold
		press(table, 0, 0, 3);
		Fixture.menu(table, "Use value for all instances");
		final String named = editor.getText().replaceAll(">\\s+<", "><");
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts the matches;
		// 3 means all devices are now M1 and still hold address 2, read from the editor text
		// without a save.
		assertEquals(named, 3, named.split("<device-instance name=\"M1\"><configuration><address><value>2</value>", -1).length - 1);

		// the page empties its table before it shows the instances of another class
		final Field page = FesaInstantiationEditor.class.getDeclaredField("tableEditor");
		page.setAccessible(true);
		((FesaTableEditorPage) page.get(editor)).resetTableContents();
		assertEquals(0, table.getItemCount());
		// The reset clears the column headers as well as the rows.
		assertEquals("", table.getColumn(0).getText());
	}

	@Test
	public void navigatorLaunchesOnTheFecOfTheInstancesByTheKeyOfTheEditor() throws Exception {
		final IFile file = instances();
		final FesaInstantiationEditor editor = (FesaInstantiationEditor) IDE.openEditor(Ui.page(), file);
		Ui.settle();
		editor.setFocus();
		final IBindingService keys = PlatformUI.getWorkbench().getService(IBindingService.class);
		// Checks the launch command is bound in the editor's active context before the key is
		// sent.
		assertEquals("Ctrl+Alt+N", keys.getBestActiveBindingFormattedFor("cern.fesa.plugin.commands.launchNavigator"));
		Fixture.ctrlAlt(Ui.find(Ui.control(editor), Tree.class).get(0), 'n');
		final File fec = file.getParent().getLocation().toFile();
		final File arguments = new File(fec, "navigator.args");
		// The launch runs asynchronously; a non-empty navigator.args within 10 seconds shows it
		// ran.
		assertTrue(Ui.waitUntil(() -> arguments.length() > 0, 10000));
		// The argument file holds the FEC folder path; trim drops a trailing line break.
		assertEquals(fec.getPath(), new String(java.nio.file.Files.readAllBytes(arguments.toPath())).trim());
		final List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(new File(fec, "FEC1.zip"))) {
			zip.stream().forEach(entry -> entries.add(entry.getName()));
		}
		// containsAll allows other entries; only the server properties and the class design under
		// its versioned folder are required.
		assertTrue(entries.toString(), entries.containsAll(List.of("server.properties", "Magnet.0.1.0/Magnet.0.1.0.design")));
	}
}
