package cern.fesa.plugin.tests;

import static org.junit.Assert.assertTrue;

import cern.fesa.model.entity.FesaModel;
import cern.fesa.plugin.core.FesaPluginIDs;
import cern.fesa.plugin.view.projectexplorer.FesaProjectExplorer;
import cern.fesa.utils.FolderStructureBuilderUtils;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.xml.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * What the tests of the editors and of the document commands share: FESA documents as the core writes them (with
 * their schema), projects, the context menus of the explorer and of the design tree, the source page of an editor.
 */
final class Fixture {

	static final String[] CLASS = { FesaPluginIDs.FESA_CLASSPROJECT_NATURE_ID };
	static final String[] DEPLOY = { FesaPluginIDs.FESA_DEPLOYPROJECT_NATURE_ID };

	private Fixture() {
	}

	/** The document as the core writes it: loaded into the model, which names its schema. */
	static String written(final FesaModel model, final String text) throws Exception {
		model.setXmlContent(XmlUtils.extractDOM(text));
		return XmlUtils.getString(model.getXmlContent());
	}

	/** The class design of the framework's template named name, with the given text in place of each target. */
	static String design(final String name, final String... targetsAndTexts) throws Exception {
		String design = Ui.design(name);
		for (int i = 0; i < targetsAndTexts.length; i += 2) {
			design = design.replace(targetsAndTexts[i], targetsAndTexts[i + 1]);
		}
		return design;
	}

	/** A class reference (inheritance, composition, association, class of a deploy unit) of the given version. */
	static String ref(final String element, final String name, final int major, final int minor, final int tiny) {
		return "<" + element + "><class-name>" + name + "</class-name><class-major-version>" + major
				+ "</class-major-version><class-minor-version>" + minor + "</class-minor-version><class-tiny-version>" + tiny
				+ "</class-tiny-version></" + element + ">";
	}

	/** Deletes the projects of the workspace, which other tests leave (designs without a version among them). */
	static void emptyWorkspace() throws Exception {
		for (final IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.delete(true, true, null);
		}
	}

	/** Creates the folders of a class or deploy-unit project, as the new-project wizards do. */
	static void folders(final IProject project) throws Exception {
		final FolderStructureBuilderUtils folders = ServiceLocator.getService(FolderStructureBuilderUtils.class);
		final File workspace = project.getLocation().toFile().getParentFile();
		if (project.hasNature(DEPLOY[0])) {
			folders.createBaseDeployUnitStructure(workspace, project.getName());
			folders.createDeployUnitStructure(workspace, project.getName());
		} else {
			folders.createBaseClassStructure(workspace, project.getName());
			folders.createClassStructure(workspace, project.getName());
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
	}

	static void write(final IFile file, final String text) throws Exception {
		file.setContents(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, false, null);
	}

	static String read(final IFile file) throws Exception {
		file.refreshLocal(0, null);
		return new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The messages of the FESA problem markers of the resource, one a line. */
	static String problems(final IResource resource) throws Exception {
		final StringBuilder messages = new StringBuilder();
		for (final IMarker marker : resource.findMarkers(FesaPluginIDs.FESA_PROBLEM_MARKER, false, IResource.DEPTH_INFINITE)) {
			messages.append(marker.getAttribute(IMarker.MESSAGE, "")).append('\n');
		}
		return messages.toString();
	}

	/** Shows the context menu of the control and chooses the item at the path of labels (mnemonics left out). */
	static void menu(final Control control, final String... path) {
		Menu menu = control.getMenu();
		for (int i = 0; i < path.length; i++) {
			menu.notifyListeners(SWT.Show, new Event());
			MenuItem found = null;
			for (final MenuItem item : menu.getItems()) {
				found = item.getText().replace("&", "").split("\t")[0].equals(path[i]) ? item : found;
			}
			if (found == null) {
				final StringBuilder labels = new StringBuilder();
				for (final MenuItem item : menu.getItems()) {
					labels.append(item.getText()).append(", ");
				}
				throw new AssertionError("no menu item " + Arrays.toString(path) + " in " + labels);
			}
			if (i == path.length - 1) {
				found.notifyListeners(SWT.Selection, new Event());
			}
			if (!menu.isDisposed()) {
				menu.notifyListeners(SWT.Hide, new Event());
			}
			menu = found.isDisposed() ? null : found.getMenu();
		}
		Ui.settle();
	}

	/** Presses the key with Ctrl and Alt in the control, as the keyboard of the workbench gets it. */
	static void ctrlAlt(final Control control, final char key) {
		control.getShell().forceActive(); // as the window of a user who types is
		Ui.waitUntil(() -> Ui.display().getActiveShell() == control.getShell(), 5000);
		final Event press = new Event();
		press.keyCode = key;
		press.stateMask = SWT.CTRL | SWT.ALT;
		control.notifyListeners(SWT.KeyDown, press);
		Ui.settle();
	}

	/** The first item, at any depth, with the text, after skip others. */
	static TreeItem item(final Tree tree, final String text, final int skip) {
		Ui.labels(tree); // expands all
		final int[] left = { skip };
		return item(tree.getItems(), text, left);
	}

	private static TreeItem item(final TreeItem[] items, final String text, final int[] left) {
		for (final TreeItem i : items) {
			if (i.getText().equals(text) && left[0]-- == 0) {
				return i;
			}
			final TreeItem found = item(i.getItems(), text, left);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens the FESA explorer, selects the resource in it, and activates the explorer; returns its tree. */
	static Tree explorer(final IResource resource) throws Exception {
		final FesaProjectExplorer explorer = (FesaProjectExplorer) Ui.page().showView(FesaProjectExplorer.ID);
		final Tree tree = explorer.getCommonViewer().getTree();
		Ui.page().activate(explorer);
		// its projects may be new, and their items come again while it refreshes
		assertTrue(resource.toString(), Ui.waitUntil(() -> {
			Ui.settle();
			Ui.labels(tree);
			final TreeItem found = item(tree.getItems(), resource);
			if (found != null) {
				explorer.getCommonViewer().setSelection(new StructuredSelection(found.getData()));
				Ui.settle();
			}
			return found != null && tree.getSelectionCount() == 1 && !tree.getSelection()[0].isDisposed()
					&& ((IResource) tree.getSelection()[0].getData()).getFullPath().equals(resource.getFullPath());
		}, 20000));
		return tree;
	}

	private static TreeItem item(final TreeItem[] items, final IResource resource) {
		for (final TreeItem i : items) {
			if (i.getData() instanceof IResource && ((IResource) i.getData()).getFullPath().equals(resource.getFullPath())) {
				return i;
			}
			final TreeItem found = item(i.getItems(), resource);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Shows the page of the multi-page editor with the given tab label (Design, Source, or a class). */
	static void page(final IEditorPart editor, final String label) {
		final CTabFolder tabs = Ui.find(Ui.control(editor), CTabFolder.class).get(0);
		for (int i = 0; i < tabs.getItemCount(); i++) {
			if (tabs.getItem(i).getText().equals(label)) {
				tabs.setSelection(i);
				final Event event = new Event();
				event.item = tabs.getItem(i);
				tabs.notifyListeners(SWT.Selection, event);
				Ui.settle();
				return;
			}
		}
		throw new AssertionError("no page " + label);
	}

	/** The text of the source page of the editor. */
	static IDocument source(final IEditorPart editor) {
		final ITextEditor text = editor.getAdapter(ITextEditor.class);
		return text.getDocumentProvider().getDocument(text.getEditorInput());
	}
}
