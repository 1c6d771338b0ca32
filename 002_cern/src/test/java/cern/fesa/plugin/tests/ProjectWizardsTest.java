/*
 * Drives the new class and new deploy-unit project wizards page by page through their dialogs,
 * pressing buttons and typing names, and then checks the workspace, the files on disk, the open
 * editor and the repository. Before both tests, the repository credentials are stored once on the
 * Repository preference page. The svn helper runs the command-line client: for one test it lists
 * what the wizard shared, and for the other it creates in advance a deploy-unit name that the
 * wizard must refuse.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.core.FesaPluginIDs;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The new class and deploy-unit project wizards, page by page: the project with its nature, folders, document and
 * changelog, opened in its editor; a class shared into the (file://) class repository; a name already in the
 * repository refused.
 */
public class ProjectWizardsTest {

	/** What a user stored before: the repository credentials, on the Repository preference page. */
	@BeforeClass
	public static void credentials() {
		// The dialog opens without blocking, so the test can fill it in; the first Text is taken
		// as the user name and the second as the password, in that order.
		final PreferenceDialog dialog = Ui.preferences("cern.fesa.plugin.preferences.repository");
		final java.util.List<Text> texts = Ui.find(((IPreferencePage) dialog.getSelectedPage()).getControl(), Text.class);
		texts.get(0).setText("tester");
		texts.get(1).setText("pa55");
		Ui.ok(dialog);
	}

	@Test
	public void newClassProjectSharedIntoTheRepository() throws Exception {
		final WizardDialog dialog = WizardUi.open(FesaPluginIDs.FESA_ADD_CLASS_PROJECT, StructuredSelection.EMPTY);
		// Next stays disabled until a project name has been typed.
		assertFalse(WizardUi.enabled(dialog, IDialogConstants.NEXT_ID));
		WizardUi.type(dialog, 0, "NewClass");
		WizardUi.press(dialog, IDialogConstants.NEXT_ID); // the version: the only one is chosen
		WizardUi.press(dialog, IDialogConstants.NEXT_ID);
		// the template: "Other..." asks for a template file to open
		final int[] action = { -1 };
		// The native chooser blocks the UI thread, so its handler has to be armed before the
		// click; it records the chooser's action property and then answers it.
		WizardUi.whenNativeDialog(chooser -> {
			action[0] = ((Integer) WizardUi.property(chooser, "action", false)).intValue();
			WizardUi.respond(chooser, -6);
		});
		Ui.click(Ui.button(dialog.getCurrentPage().getControl(), "Other..."));
		assertEquals("GTK_FILE_CHOOSER_ACTION_OPEN", 0, action[0]);
		WizardUi.press(dialog, IDialogConstants.NEXT_ID);
		// Ui.click flips the check box's selection before sending the event, so this turns sharing
		// on.
		Ui.click(Ui.button(dialog.getCurrentPage().getControl(), "Share new project automatically into repository"));
		WizardUi.press(dialog, IDialogConstants.FINISH_ID);
		// A null shell means the wizard dialog closed after Finish.
		assertNull(dialog.getShell());

		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("NewClass");
		assertTrue(project.hasNature(FesaPluginIDs.FESA_CLASSPROJECT_NATURE_ID));
		// These folders are checked on disk through java.io.File under the project location, not
		// through the workspace; .svn shows that sharing made a working copy.
		for (final String folder : new String[] { "src", "docs", "generated/cpp", "generated/xml", ".svn" }) {
			assertTrue(folder, new File(project.getLocation().toFile(), folder).isDirectory());
		}
		final IFile design = project.getFile("src/NewClass.design");
		assertTrue(Fixture.read(design).contains("<class-name>NewClass</class-name>"));
		assertTrue(Fixture.read(project.getFile("changelog.txt")).startsWith("FESA class NewClass changelog"));
		assertEquals(FesaPluginIDs.FESA_EDITOR_CLASS, Ui.page().getActiveEditor().getSite().getId());
		assertEquals(design, ((IFileEditorInput) Ui.page().getActiveEditor().getEditorInput()).getFile());
		// Lists the shared src folder under the class repository URL from the lab settings; svn
		// fails the test if the command exits non-zero.
		assertTrue(svn("ls", FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoClass() + "/NewClass/src")
				.contains("NewClass.design"));
		Ui.page().closeAllEditors(false);
		// The file is read from disk after the editors close, and must name the current system
		// user as its creator.
		assertTrue(Fixture.read(design).contains("<creator login=\"" + System.getProperty("user.name") + "\"/>"));
	}

	@Test
	public void newDeployUnitProjectButNotUnderANameTakenInTheRepository() throws Exception {
		// Creates the folder in the repository first, so that the wizard's check finds this name
		// already taken.
		svn("mkdir", "-m", "taken", FesaConfigurator.getInstance().getLabConfigurator().getSVNrepoDeployUnit() + "/TakenDU");
		final WizardDialog dialog = WizardUi.open(FesaPluginIDs.FESA_ADD_DEPLOYUNIT_PROJECT, StructuredSelection.EMPTY);
		assertFalse(WizardUi.enabled(dialog, IDialogConstants.FINISH_ID)); // no name yet, then one the pattern refuses
		WizardUi.type(dialog, 0, "du with space");
		assertFalse(WizardUi.enabled(dialog, IDialogConstants.FINISH_ID));
		WizardUi.type(dialog, 0, "TakenDU");
		// The page shows the same message text as a FesaPluginException built for an existing
		// project.
		assertEquals(new FesaPluginException(FesaException.FESA_SVN_PROJECT_EXISTS).getMessage(), dialog.getCurrentPage().getErrorMessage());
		final org.eclipse.jface.wizard.IWizardPage namePage = dialog.getCurrentPage();
		// While the error is shown, Next must leave the wizard on the name page.
		WizardUi.press(dialog, IDialogConstants.NEXT_ID);
		assertEquals(namePage, dialog.getCurrentPage());
		assertFalse(WizardUi.enabled(dialog, IDialogConstants.FINISH_ID));
		WizardUi.type(dialog, 0, "NewDU");
		WizardUi.press(dialog, IDialogConstants.NEXT_ID);
		WizardUi.press(dialog, IDialogConstants.NEXT_ID); // the repository page: not shared
		WizardUi.press(dialog, IDialogConstants.FINISH_ID);

		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("NewDU");
		assertTrue(project.hasNature(FesaPluginIDs.FESA_DEPLOYPROJECT_NATURE_ID));
		// Here the folders are checked through the workspace, not on disk.
		for (final String folder : new String[] { "src/NewDU/RealTime", "src/NewDU/Server", "generated/cpp/NewDU" }) {
			assertTrue(folder, project.getFolder(folder).exists());
		}
		final IFile deploy = project.getFile("src/NewDU.deploy");
		assertTrue(Fixture.read(deploy).contains("<deploy-unit-name>NewDU</deploy-unit-name>"));
		assertTrue(Fixture.read(project.getFile("changelog.txt")).startsWith("FESA deploy-unit NewDU changelog"));
		assertEquals(FesaPluginIDs.FESA_EDITOR_DEPLOYUNIT, Ui.page().getActiveEditor().getSite().getId());
		assertEquals(deploy, ((IFileEditorInput) Ui.page().getActiveEditor().getEditorInput()).getFile());
		Ui.page().closeAllEditors(false);
	}

	/** Runs the svn client; returns its output. */
	static String svn(final String... args) throws Exception {
		// Prepends the client name: svn("ls", url) builds the command ["svn", "ls", url].
		final String[] command = new String[args.length + 1];
		command[0] = "svn";
		System.arraycopy(args, 0, command, 1, args.length);
		// Error output is merged into standard output, so a failing command's message ends up in
		// the assertion text.
		final Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waitFor, so the process cannot stall on a full output pipe
		// while the test waits for it.
		final String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, p.waitFor());
		return out;
	}
}
