/*
 * Covers the FECs and instances of a deploy unit, using one class project and one deploy-unit
 * project built once in classAndDeployUnit and shared through du. The first test adds FEC fec1
 * from the explorer and checks the files that Add FEC generates and the instance editor it opens.
 * It then changes the deploy-unit editor and runs Add FEC with a key event, checking that the save
 * question comes, is answered Yes, and that the wizard appears afterwards. The second test makes
 * fec2 and fec3 through the instantiation management and creates an instance named Second on each.
 * It then checks that a changed editor on fec3 stays open, that answering No keeps a user's edit
 * to fec2's file, and that a job for an absent FEC ends cancelled. JUnit does not fix the order of
 * tests, so the second test makes fec2 itself when it is missing.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.plugin.core.FesaPluginIDs;
import cern.fesa.plugin.job.FesaNewInstanceJob;
import cern.fesa.plugin.view.projectexplorer.FesaProjectExplorer;
import cern.fesa.plugin.wizard.New.FesaAddFECWizard;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A deploy unit's FECs and instances from the FESA explorer's context menu: Add FEC (with its first instance) and
 * New Instance, the instance opened in its editor; the new-instance job keeps an instance the user does not want
 * overwritten and stops on a missing FEC; the wizard commands ask to save a changed editor first.
 */
public class FecInstanceTest {

	/**
	 * Set once before the tests and shared by both of them and by the helpers.
	 */
	private static IProject du;

	/** The class FecClass with its code (and instantiation schema), and the deploy unit FecDU. */
	@BeforeClass
	public static void classAndDeployUnit() throws Exception {
		final IProject fecClass = Ui.project("FecClass", new String[] { FesaPluginIDs.FESA_CLASSPROJECT_NATURE_ID },
				"src/FecClass.design", Ui.design("FecClass"), "generated/xml/");
		// The project's folders are made first, as the new-project wizard would, before the code
		// is synchronized.
		Fixture.folders(fecClass);
		// Synchronizing writes the class's code and its instantiation schema, which the instance
		// validation in the first test relies on.
		JobsTest.run(fecClass.getFile("src/FecClass.design"), "Synchronize Source Code");
		final String template = new String(Files.readAllBytes(Paths.get(System.getProperty("FESA_RESOURCES")
				+ "2.1.0/fesa-model-gsi/xml/core/deployment/templates/DeploymentUnit.deploy")), StandardCharsets.UTF_8);
		// The unit's name and the template's reference to DeviceClass are both replaced, so FecDU
		// refers to FecClass.
		du = Ui.project("FecDU", new String[] { FesaPluginIDs.FESA_DEPLOYPROJECT_NATURE_ID }, "src/FecDU.deploy",
				template.replace(">DeployUnit<", ">FecDU<").replace("DeviceClass", "FecClass"), "src/test/");
	}

	@Test
	public void addFecWithItsFirstInstanceAndAskToSaveAChangedEditorFirst() throws Exception {
		final FesaProjectExplorer explorer = (FesaProjectExplorer) Ui.page().showView(FesaProjectExplorer.ID);
		WizardUi.select(explorer, "FecDU.deploy");
		WizardUi.menu(explorer, "Add FEC...", shell -> {
			final WizardDialog dialog = WizardUi.wizard(shell);
			WizardUi.type(dialog, 0, "fec1");
			WizardUi.press(dialog, IDialogConstants.FINISH_ID); // with "Create new instance for this FEC"
		});
		// Finishing Add FEC is expected to write the timing files, the generated code, the start
		// script and the first instance; each one is waited for, for up to 20 seconds.
		for (final String path : new String[] { "src/test/fec1/fec1Timing.xml", "generated/xml/fec1TimingConfig.xml",
				"generated/cpp/FecDU/GeneratedCode/FecDU_M.cpp", "src/test/fec1/start_FecDU_M.sh",
				"src/test/fec1/DeviceData_FecDU.instance" }) {
			assertTrue(path, Ui.waitUntil(() -> du.getFile(path).exists(), 20000));
		}
		assertTrue(Ui.waitUntil(() -> editing("DeviceData_FecDU.instance"), 20000));
		// The first instance is expected to name its device after the unit and the FEC, as
		// FecDU.fec1.
		assertTrue(Fixture.read(du.getFile("src/test/fec1/DeviceData_FecDU.instance")).contains("FecDU.fec1"));
		// its global instance named, as the class schema that Synchronize Source Code wrote has it
		assertEquals("[]", FesaUtils.getInstanceFromFEC(du.getFolder("src/test/fec1").getLocation().toFile(), "DeviceData_FecDU.instance")
				.validate().toString());
		Ui.page().closeAllEditors(false);

		// run from a changed deploy-unit editor (as a key binding does), the command asks to save it first
		final IEditorPart editor = IDE.openEditor(Ui.page(), du.getFile("src/FecDU.deploy"));
		// The document comes through the ITextEditor adapter; appending a newline is enough to
		// make the editor dirty.
		final IDocument document = ((ITextEditor) editor.getAdapter(ITextEditor.class)).getDocumentProvider()
				.getDocument(editor.getEditorInput());
		document.replace(document.getLength(), 0, "\n");
		assertTrue(editor.isDirty());
		// A one-element array lets the dialog callback hand back the text of the question.
		final String[] question = new String[1];
		// The answer is registered before the command runs, because the question comes up while
		// the command is running.
		WizardUi.whenNativeDialog(box -> {
			question[0] = (String) WizardUi.property(box, "secondary-text", true);
			WizardUi.respond(box, SWT.YES);
		});
		// A KeyDown event whose widget is the editor's control is passed as the trigger, so the
		// command runs as if from a key press in that editor.
		final Event key = new Event();
		key.type = SWT.KeyDown;
		key.widget = Ui.control(editor);
		WizardUi.inDialog(() -> {
			try {
				// executeCommand throws checked exceptions, which the runnable cannot declare, so
				// they are wrapped.
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(FesaPluginIDs.FESA_ADD_FEC_COMMAND, key);
			} catch (final Exception e) {
				throw new IllegalStateException(e);
			}
		}, shell -> assertTrue(WizardUi.wizard(shell).getCurrentPage().getWizard() instanceof FesaAddFECWizard));
		assertEquals("FecDU.deploy has been changed. Do you want to save the file first?", question[0]);
		// Answering Yes saved the editor before the wizard opened.
		assertFalse(editor.isDirty());
		Ui.page().closeAllEditors(false);
	}

	@Test
	public void newInstanceOnAFecKeptWhenNotToBeOverwrittenAndNoneOnAMissingFec() throws Exception {
		// fec2 is under src/test, the folder that classAndDeployUnit made for FECs.
		final File fec = new File(du.getLocation().toFile(), "src/test/fec2");
		if (!fec.isDirectory()) { // the FEC as Add FEC leaves it
			final FesaDeployUnit model = new FesaDeployUnit();
			model.setXmlContent(XmlUtils.extractDOM(du.getFile("src/FecDU.deploy").getLocation().toFile()));
			// createFecStructure takes src/test as the parent folder and makes fec2 inside it.
			FesaConfigurator.getInstance().getInstantiationManagement().createFecStructure("fec2", fec.getParentFile(), model);
		}
		final FesaProjectExplorer explorer = (FesaProjectExplorer) Ui.page().showView(FesaProjectExplorer.ID);
		// The FEC folders were written outside the workspace API, so a refresh is needed before
		// the explorer and editors can see them.
		du.refreshLocal(IProject.DEPTH_INFINITE, null);
		// the instance of the same name on another FEC, open with changes, stays open
		final FesaDeployUnit deployUnit = new FesaDeployUnit();
		deployUnit.setXmlContent(XmlUtils.extractDOM(du.getFile("src/FecDU.deploy").getLocation().toFile()));
		FesaConfigurator.getInstance().getInstantiationManagement().createFecStructure("fec3", fec.getParentFile(), deployUnit);
		du.refreshLocal(IProject.DEPTH_INFINITE, null);
		// The job creates Second on fec3 directly, without the wizard, so that the same name
		// exists on a second FEC.
		new FesaNewInstanceJob("new instance", "fec3", deployUnit, du.getFile("src/FecDU.deploy").getLocation().toFile(), "Second").schedule();
		assertTrue(Ui.waitUntil(() -> editing("Second.instance"), 20000));
		final IEditorPart other = Ui.page().getActiveEditor();
		final IDocument changed = ((ITextEditor) other.getAdapter(ITextEditor.class)).getDocumentProvider().getDocument(other.getEditorInput());
		// The fec3 instance is made dirty, and the check below requires it to survive the next New
		// Instance.
		changed.replace(changed.getLength(), 0, "\n");
		newInstance(explorer, "Second");
		// The new active editor must be another Second.instance, that is fec2's, while fec3's
		// editor stays dirty and open.
		assertTrue(Ui.waitUntil(() -> editing("Second.instance") && Ui.page().getActiveEditor() != other, 20000));
		assertTrue(other.isDirty());
		Ui.page().closeAllEditors(false);
		final File second = new File(fec, "Second.instance");
		assertTrue(Fixture.read(du.getFile("src/test/fec2/Second.instance")).contains("FecDU.fec2"));

		// A marker is appended to fec2's instance on disk, so the next New Instance finds an
		// existing, changed file.
		Files.write(second.toPath(), "<!-- mine -->".getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
		final IStatus[] result = new IStatus[1];
		// Records the result of the next FesaNewInstanceJob to finish; other jobs are ignored.
		final JobChangeAdapter done = new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				if (event.getJob() instanceof FesaNewInstanceJob) {
					result[0] = event.getResult();
				}
			}
		};
		Job.getJobManager().addJobChangeListener(done);
		try {
			// The answer "No" is registered ahead of the command, for the Swing question titled
			// Instance.
			final Ui.Answer question = WizardUi.answerSwing("No");
			newInstance(explorer, "Second");
			assertTrue(Ui.waitUntil(() -> result[0] != null, 20000));
			assertEquals("Instance", question.title);
			// The marker still ends the file, so answering No left the instance as it was.
			assertTrue(Fixture.read(du.getFile("src/test/fec2/Second.instance")).endsWith("<!-- mine -->"));

			// The result is cleared so that the wait below sees only the result of the next job.
			result[0] = null;
			final FesaDeployUnit model = new FesaDeployUnit();
			model.setXmlContent(XmlUtils.extractDOM(du.getFile("src/FecDU.deploy").getLocation().toFile()));
			final Ui.Answer error = Ui.answerNextDialog("OK");
			// No FEC named gone exists, so this job has to stop.
			new FesaNewInstanceJob("new instance", "gone", model, du.getFile("src/FecDU.deploy").getLocation().toFile(), "Third").schedule();
			// Both the job's result and the error dialog the test answers with OK are waited for.
			assertTrue(Ui.waitUntil(() -> result[0] != null && error.title != null, 20000));
			// The job is expected to end with CANCEL severity, and the FEC folder gone must not be
			// created.
			assertEquals(IStatus.CANCEL, result[0].getSeverity());
			assertFalse(new File(fec.getParentFile(), "gone").exists());
		} finally {
			Job.getJobManager().removeJobChangeListener(done);
		}
	}

	/** New Instance from the context menu of the deploy unit: the FEC fec2, the instance name. */
	private static void newInstance(final FesaProjectExplorer explorer, final String name) {
		WizardUi.select(explorer, "FecDU.deploy");
		WizardUi.menu(explorer, "New Instance...", shell -> {
			final WizardDialog dialog = WizardUi.wizard(shell);
			// fec2 is chosen in the first list of the wizard page. setSelection does not notify
			// listeners, so the Selection event is sent by hand before Next.
			final org.eclipse.swt.widgets.List fecs = Ui.find(dialog.getCurrentPage().getControl(), org.eclipse.swt.widgets.List.class).get(0);
			fecs.setSelection(new String[] { "fec2" });
			fecs.notifyListeners(SWT.Selection, new Event());
			WizardUi.press(dialog, IDialogConstants.NEXT_ID);
			WizardUi.type(dialog, 0, name);
			WizardUi.press(dialog, IDialogConstants.FINISH_ID);
		});
	}

	/**
	 * True only when the active editor is the instance editor on a file of that name; the name
	 * alone does not say which FEC the file belongs to.
	 */
	private static boolean editing(final String name) {
		final IEditorPart editor = Ui.page().getActiveEditor();
		return editor != null && editor.getSite().getId().equals(FesaPluginIDs.FESA_EDITOR_INSTANCE)
				&& ((IFileEditorInput) editor.getEditorInput()).getFile().getName().equals(name);
	}
}
