/*
 * Drives the FESA editors in the running workbench. Each test builds projects with the Ui and
 * Fixture helpers, opens an editor, edits its text or design tree, and runs commands through the
 * handler service. It then checks the saved text, the problem markers or a view. The class-editor
 * tests each start from child(), and every editor is closed without saving after each test.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaClassDoc;
import cern.fesa.plugin.core.FesaPluginIDs;
import cern.fesa.plugin.editor.FesaClassEditor;
import cern.fesa.plugin.editor.autocomplete.internal.FesaXMLTableTreeViewer;
import cern.fesa.plugin.view.FesaInheritedView;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

/**
 * The class editor: its design and source pages complete class names and versions, its design tree copies, pastes
 * and comments elements and inserts references, the status line searches, saving rebuilds the include of the parent
 * class's view and validates, and the inherited view shows the parent. Then the class-documentation editor.
 */
public class ClassEditorTest {

	/**
	 * Workbench handler service used to run commands by their ids, as a key binding or menu would.
	 */
	private final IHandlerService commands = PlatformUI.getWorkbench().getService(IHandlerService.class);

	@After
	public void closeEditors() {
		// false closes without saving, so edits a test leaves unsaved don't reach the disk or
		// raise a prompt.
		Ui.page().closeAllEditors(false);
	}

	/** The class Parent 3.1.0 with its views, and Child extending and using it, open in the class editor. */
	private FesaClassEditor child() throws Exception {
		Fixture.emptyWorkspace(); // its classes are those the editor proposes
		final String parent = Fixture.design("Parent", "<type>Final</type>", "<type>Extensible</type>",
				"<class-major-version>0</class-major-version>", "<class-major-version>3</class-major-version>");
		final IProject project = Ui.project("Parent", Fixture.CLASS, "src/Parent.design", Fixture.written(new FesaClass(), parent));
		final FesaClass parentClass = new FesaClass();
		Fixture.written(parentClass, parent);
		// The inherited view is generated into Parent's project before Child exists; the save test
		// later expects it under Parent/generated/xml.
		FesaConfigurator.getInstance().getClassManagement().generateInheritedView(parentClass, project.getLocation().toFile());
		// Refresh so the workspace sees the files the generator wrote outside the resource API.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		// Child gains a relationship after its ownership, holding an inheritance and an
		// association reference to Parent 3.1.0. This gives the design tree class-name items after
		// Child's own.
		final String child = Fixture.design("Child", "</ownership>", "</ownership><relationship>"
				+ Fixture.ref("inheritance", "Parent", 3, 1, 0) + Fixture.ref("association", "Parent", 3, 1, 0) + "</relationship>");
		final IFile design = Ui.project("Child", Fixture.CLASS, "src/Child.design", Fixture.written(new FesaClass(), child))
				.getFile("src/Child.design");
		final FesaClassEditor editor = (FesaClassEditor) IDE.openEditor(Ui.page(), design);
		Ui.settle();
		return editor;
	}

	/** The values the design tree offers for the element of the item, as the cell editor of its value column. */
	private static List<String> proposals(final FesaXMLTableTreeViewer tree, final Object element) {
		// Opening column 1 for editing creates the value cell editor; the items of its combo are
		// the proposals.
		tree.editElement(element, 1);
		final CellEditor cell = tree.getCellEditors()[1];
		final List<String> values = new ArrayList<String>();
		// A cell editor other than a combo yields an empty list, so the assertion reports that
		// instead of a cast failure.
		if (cell.getControl() instanceof CCombo) {
			values.addAll(List.of(((CCombo) cell.getControl()).getItems()));
		}
		// Cancelling keeps the opened cell editor from writing anything back into the document.
		tree.cancelEditing();
		return values;
	}

	@Test
	public void designAndSourcePagesCompleteClassNamesAndVersions() throws Exception {
		final FesaClassEditor editor = child();
		final FesaXMLTableTreeViewer tree = editor.getDesignEditor();
		// the class names of the workspace but Child, and the extensible ones to inherit from; the versions of Parent
		assertEquals(List.of("Parent"), proposals(tree, Fixture.item(tree.getTree(), "class-name", 2).getData()));
		assertEquals(List.of("Parent"), proposals(tree, Fixture.item(tree.getTree(), "class-name", 1).getData()));
		// Only Parent's major version 3 is offered.
		assertEquals(List.of("3"), proposals(tree, Fixture.item(tree.getTree(), "class-major-version", 2).getData()));

		Fixture.page(editor, "Source");
		final IDocument source = Fixture.source(editor);
		// Searching from <association> picks the association's class name, not the inheritance
		// reference written before it.
		final int at = source.get().indexOf("Parent", source.get().indexOf("<association>"));
		source.replace(at, "Parent".length(), "");
		editor.getAdapter(ITextEditor.class).selectAndReveal(at, 0);
		commands.executeCommand("org.eclipse.ui.edit.text.contentAssist.proposals", null); // the one proposal goes in
		Ui.settle();
		// Whitespace between tags is dropped, so the check doesn't depend on the formatting the
		// assist writes.
		assertTrue(source.get(), source.get().replaceAll(">\\s+<", "><").contains("<association><class-name>Parent</class-name>"));
	}

	/** Clicks the item of the design tree, as a user selects an element. */
	private static void click(final FesaXMLTableTreeViewer tree, final String label, final int skip) {
		final TreeItem item = Fixture.item(tree.getTree(), label, skip);
		// Setting the selection alone sends no event, so a Selection event carrying the item is
		// sent by hand to the tree's listeners.
		tree.getTree().setSelection(item);
		final Event click = new Event();
		click.item = item;
		tree.getTree().notifyListeners(SWT.Selection, click);
		Ui.settle();
	}

	@Test
	public void designTreeCopiesPastesCommentsAndInsertsReferences() throws Exception {
		final FesaClassEditor editor = child();
		final FesaXMLTableTreeViewer tree = editor.getDesignEditor();
		final IDocument source = Fixture.source(editor);
		click(tree, "property", 0);
		Fixture.menu(tree.getTree(), "Copy");
		Fixture.menu(tree.getTree(), "Paste after");
		// The pasted copy is renamed Setting0, so the two properties stay distinct.
		assertTrue(source.get(), source.get().replaceAll(">\\s+<", "><").contains(
				"<property name=\"Setting\"><data-field-ref field-name-ref=\"value\"/></property><property name=\"Setting0\">"));

		// The tree follows the text change, so wait until a second property item appears.
		assertTrue(Ui.waitUntil(() -> Fixture.item(tree.getTree(), "property", 1) != null, 5000));
		click(tree, "property", 1);
		Fixture.menu(tree.getTree(), "Comment");
		assertTrue(source.get(), source.get().contains("<!--<property name=\"Setting0\">"));
		// A commented-out element leaves the design tree, so the second property item disappears.
		assertTrue(Ui.waitUntil(() -> Fixture.item(tree.getTree(), "property", 1) == null, 5000));

		// the wizard lists the fields; the one chosen goes in as a value item referring to it, though its name ends another's
		source.replace(source.get().indexOf("</field>") + "</field>".length(), 0, "<field name=\"maxvalue\"><scalar type=\"double\"/></field>");
		commands.executeCommand("org.eclipse.ui.file.save", null);
		Ui.settle();
		click(tree, "property", 0);
		// The wizard blocks the menu action below, so a UI-thread timer polls every 100 ms for its
		// dialog and re-arms itself until the dialog's field list is filled.
		final Runnable[] watch = new Runnable[1];
		// Held in an array so the lambda can schedule itself again, which it couldn't do through a
		// local variable not yet assigned.
		watch[0] = () -> {
			for (final Shell dialog : Ui.dialogs()) {
				final List<org.eclipse.swt.widgets.List> fields = Ui.find(dialog, org.eclipse.swt.widgets.List.class);
				if (!fields.isEmpty() && fields.get(0).getItemCount() > 0) {
					assertEquals("device-data: value scalar", fields.get(0).getItem(0));
					fields.get(0).select(fields.get(0).indexOf("device-data: maxvalue scalar"));
					Ui.click(Ui.button(dialog, "&Finish"));
					return;
				}
			}
			Ui.display().timerExec(100, watch[0]);
		};
		Ui.display().timerExec(100, watch[0]);
		Fixture.menu(tree.getTree(), "Insert reference...");
		assertTrue(source.get(), Ui.waitUntil(() -> source.get().replaceAll(">\\s+<", "><").contains("<property name=\"Setting\"><value-item direction=\"OUT\" "
				+ "name=\"maxvalue\"><scalar type=\"double\"/><data-field-ref field-name-ref=\"maxvalue\"/></value-item>"), 10000));
		// Reactivate the editor, since the save command acts on the active part.
		Ui.page().activate(editor);
		commands.executeCommand("org.eclipse.ui.file.save", null); // which the design schema allows
		Ui.settle();
		// An empty problems text means the inserted value-item passed validation.
		assertEquals("", Fixture.problems(((org.eclipse.ui.IFileEditorInput) editor.getEditorInput()).getFile()));
	}

	@Test
	public void saveRebuildsTheIncludeAndValidatesTheSearchMarksAndTheInheritedViewShowsTheParent() throws Exception {
		final FesaClassEditor editor = child();
		final IFile design = ((org.eclipse.ui.IFileEditorInput) editor.getEditorInput()).getFile();
		final IDocument source = Fixture.source(editor);
		// Points the reference at a field that doesn't exist, so the save must report it.
		source.set(source.get().replace("field-name-ref=\"value\"", "field-name-ref=\"nothing\""));
		commands.executeCommand("org.eclipse.ui.file.save", null);
		Ui.settle();

		final String saved = Fixture.read(design);
		final String view = design.getWorkspace().getRoot().getLocation() + "/Parent/generated/xml/ParentInheritedView.xml";
		// The saved design includes Parent's inherited view by its absolute path under the
		// workspace root.
		assertTrue(saved, saved.contains("<include><xi:include xmlns:xi=\"http://www.w3.org/2001/XInclude\" href=\"" + view + "\">"));
		final String problems = Fixture.problems(design); // the reference to a field, and the rule that it be a setting field
		assertTrue(problems, problems.contains("[@field-name-ref='nothing'] have to reference") && problems.contains("A setting property refers to a setting field"));

		// the search field of the status line selects and marks the elements named so
		Text search = null;
		// The status line's search field is recognised by the simple class name of its parent; the
		// last match wins.
		for (final Text t : Ui.find(Ui.page().getWorkbenchWindow().getShell(), Text.class)) {
			search = t.getParent().getClass().getSimpleName().equals("StatusLine") ? t : search;
		}
		// A prefix is enough: Sett matches the property Setting.
		search.setText("Sett");
		final ITextSelection selected = (ITextSelection) editor.getAdapter(ITextEditor.class).getSelectionProvider().getSelection();
		assertTrue(selected.getText(), selected.getText().startsWith("<property name=\"Setting\">"));
		// One element marker for the one matched element.
		assertEquals(1, design.findMarkers(FesaPluginIDs.FESA_ELEMENT_MARKER, false, IResource.DEPTH_ZERO).length);

		final FesaInheritedView inherited = (FesaInheritedView) Ui.page().showView(FesaInheritedView.ID);
		// Focus returns to the editor so the inherited view shows the parent of the active class.
		editor.setFocus();
		Composite embedded = null;
		// The Swing tree lives in the composite created with SWT.EMBEDDED; its AWT frame is
		// searched for the JTree.
		for (final Composite c : Ui.find(Ui.control(inherited), Composite.class)) {
			embedded = (c.getStyle() & SWT.EMBEDDED) != 0 ? c : embedded;
		}
		final JTree tree = find(SWT_AWT.getFrame(embedded));
		// The tree model is replaced later on the Swing thread, so poll until the root reads
		// Parent's element label.
		assertTrue(Ui.waitUntil(() -> String.valueOf(tree.getModel().getRoot()).equals("class name=\"Parent\""), 10000));
	}

	@Test
	public void classDocumentationEditorValidatesAndSaves() throws Exception {
		final IFile doc = Ui.project("Documented", Fixture.CLASS, "docs/Documented.xmldoc", Fixture.written(new FesaClassDoc(),
				"<class-documentation xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" fesa-version=\"2.1.0\"><overview>Drives a magnet.</overview></class-documentation>"))
				.getFile("docs/Documented.xmldoc");
		final IEditorPart editor = IDE.openEditor(Ui.page(), doc);
		assertEquals(FesaPluginIDs.FESA_EDITOR_CLASS_DOC, editor.getSite().getId());
		final IDocument source = Fixture.source(editor);
		// Adds a property-doc without its name attribute to make the save report problems.
		source.set(source.get().replace("</overview>", "</overview><property-doc>The set point.</property-doc>"));
		commands.executeCommand("org.eclipse.ui.file.save", null);
		Ui.settle();
		final String problems = Fixture.problems(doc); // the attribute name is missing, and so the key of the property's doc
		// split counts the lines, so exactly two problems must be reported.
		assertTrue(problems, problems.contains("Attribute 'name' must appear on element 'property-doc'") && problems.split("\n").length == 2);

		// Adding the name must clear every problem on the next save.
		source.set(source.get().replace("<property-doc>", "<property-doc name=\"Current\">"));
		commands.executeCommand("org.eclipse.ui.file.save", null);
		Ui.settle();
		assertEquals("", Fixture.problems(doc));
		assertTrue(Fixture.read(doc).contains("<property-doc name=\"Current\">The set point.</property-doc>"));
	}

	/**
	 * Depth-first search of the AWT hierarchy that returns the first JTree found, or null.
	 */
	private static JTree find(final Component c) {
		if (c instanceof JTree) {
			return (JTree) c;
		}
		for (final Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			final JTree found = find(child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
