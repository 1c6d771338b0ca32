package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.fesa.model.entity.FesaClass;
import cern.fesa.plugin.view.FesaConsoleView;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

/**
 * Validate and the check of FesaBaseHandler, from the FESA menu of the explorer and of the editor and by the key of
 * the editor: the errors become problem markers, the result goes to the FESA console.
 */
public class ValidateTest {

	@After
	public void closeEditors() {
		Ui.page().closeAllEditors(false);
	}

	@Test
	public void validateAndCheckMarkTheErrorsAndReportOnTheConsole() throws Exception {
		final String broken = Fixture.written(new FesaClass(), Fixture.design("Faulty", "field-name-ref=\"value\"", "field-name-ref=\"voltage\""));
		final IFile faulty = Ui.project("Faulty", Fixture.CLASS, "src/Faulty.design", broken).getFile("src/Faulty.design");
		final IFile sound = Ui.project("Sound", Fixture.CLASS, "src/Sound.design", Fixture.written(new FesaClass(), Ui.design("Sound")))
				.getFile("src/Sound.design");
		final StyledText console = Ui.find(Ui.control(Ui.page().showView(FesaConsoleView.ID)), StyledText.class).get(0);

		Tree tree = Fixture.explorer(faulty);
		int printed = console.getCharCount();
		Fixture.menu(tree, "FESA", "Validate");
		assertTrue(reports(console, printed, "The document is not valid: Faulty.design\n"));
		final String problems = Fixture.problems(faulty);
		assertTrue(problems, problems.contains("[@field-name-ref='voltage'] have to reference") && problems.split("\n").length == 2);
		// mended in the file, validated again: no marker is left
		Fixture.write(faulty, Fixture.read(faulty).replace("field-name-ref=\"voltage\"", "field-name-ref=\"value\""));
		printed = console.getCharCount();
		Fixture.menu(tree, "FESA", "Validate");
		assertTrue(reports(console, printed, "The document is valid: Faulty.design\n"));
		assertEquals("", Fixture.problems(faulty));
		Fixture.write(faulty, broken);

		tree = Fixture.explorer(sound);
		printed = console.getCharCount();
		Fixture.menu(tree, "FESA", "Check");
		assertTrue(reports(console, printed, "The document is valid: Sound.design\n"));

		// in the editor, once the error is mended: Validate from its menu, saving first, then the check by its key
		final IEditorPart editor = IDE.openEditor(Ui.page(), faulty);
		Fixture.source(editor).set(Fixture.source(editor).get().replace("field-name-ref=\"voltage\"", "field-name-ref=\"value\""));
		final Ui.Answer save = Ui.answerNextDialog("&Yes");
		printed = console.getCharCount();
		Fixture.menu(Ui.find(Ui.control(editor), StyledText.class).get(0), "FESA", "Validate");
		assertEquals("Save", save.title);
		assertTrue(reports(console, printed, "The document is valid: Faulty.design\n"));
		assertEquals("", Fixture.problems(faulty));
		Fixture.source(editor).set(Fixture.source(editor).get().replace("field-name-ref=\"value\"", "field-name-ref=\"voltage\""));
		printed = console.getCharCount();
		Ui.page().activate(editor);
		Fixture.ctrlAlt(Ui.find(Ui.control(editor), StyledText.class).get(0), 'v');
		assertTrue(reports(console, printed, "The document is not valid: Faulty.design\n"));
		assertEquals(2, Fixture.problems(faulty).split("\n").length);
	}

	/** Whether the console prints the line after the given number of characters. */
	private static boolean reports(final StyledText console, final int printed, final String line) {
		return Ui.waitUntil(() -> console.getText().substring(printed).contains(line), 5000);
	}
}
