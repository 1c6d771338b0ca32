package cern.fesa.plugin.tests;

import static org.junit.Assert.assertTrue;

import cern.fesa.plugin.core.FesaPluginIDs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

/** With autosave on (Expert Settings), the editor's unsaved text is written to <file>.bckup beside its file. */
public class AutosaveTest {

	@Test
	public void autosaveWritesTheBackup() throws Exception {
		final IProject project = Ui.project("Autosaved", new String[] { FesaPluginIDs.FESA_CLASSPROJECT_NATURE_ID },
				"src/Autosaved.design", Ui.design("Autosaved"));
		final IEditorPart editor = IDE.openEditor(Ui.page(), project.getFile("src/Autosaved.design"));
		final IDocument document = ((ITextEditor) editor.getAdapter(ITextEditor.class)).getDocumentProvider()
				.getDocument(editor.getEditorInput());
		document.replace(document.getLength(), 0, "<!-- not saved yet -->");
		autosave(1); // every minute
		try {
			final IFile backup = project.getFile("src/Autosaved.design.bckup");
			// at once, or within the minute if a run of an earlier autosave setting is still pending
			assertTrue(Ui.waitUntil(backup::exists, 75000));
			final String saved = new String(Files.readAllBytes(backup.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
			assertTrue(saved, saved.startsWith("<!-- Autosave at ") && saved.endsWith("<!-- not saved yet -->"));
			assertTrue(editor.isDirty());
		} finally {
			autosave(0);
			Ui.page().closeAllEditors(false);
		}
	}

	/** Chooses the autosave delay on the Expert Settings page. */
	private static void autosave(final int delay) {
		final PreferenceDialog dialog = Ui.preferences("cern.fesa.plugin.preferences.expert");
		Ui.select(Ui.find(((IPreferencePage) dialog.getSelectedPage()).getControl(), Combo.class).get(0), delay);
		Ui.ok(dialog);
	}
}
