/*
 * Checks which projects, folders and files the FESA explorer lists, how its three view-menu
 * toggles change that, and that a double click opens a file. The single test builds a class
 * project with several kinds of file, a deploy-unit project and a project with no FESA nature. It
 * then compares the tree's labels with what should be shown by default. Next it turns each toggle
 * on, waiting for the file or folder that toggle reveals, and turns all three off again. It ends
 * by opening the class design. toggle asserts that the command is in the view menu and then runs
 * it through the handler service; item searches the tree depth first.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cern.fesa.plugin.core.FesaPluginIDs;
import cern.fesa.plugin.view.projectexplorer.FesaProjectExplorer;
import cern.fesa.plugin.view.projectexplorer.model.FesaFileObject;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

/**
 * The FESA explorer lists the class and deploy-unit projects with their folders and files, opens a file in its
 * editor on a double click, and its three toggles change what it shows.
 */
public class ExplorerTest {

	/**
	 * Project natures used to make the explorer list a project as a class or a deploy unit.
	 */
	private static final String CLASS = FesaPluginIDs.FESA_CLASSPROJECT_NATURE_ID;
	private static final String DEPLOY = FesaPluginIDs.FESA_DEPLOYPROJECT_NATURE_ID;

	@Test
	public void listsProjectsFoldersAndFilesOpensOnDoubleClickAndToggles() throws Exception {
		Ui.project("ExplorerClass", new String[] { CLASS }, "src/ExplorerClass.design", Ui.design("ExplorerClass"),
				"src/ExplorerClass/Server/Server.cpp", "// server", "src/ExplorerClass/RealTime/",
				"generated/xml/Generated.xml", "<generated/>", "notes.log", "a note");
		Ui.project("ExplorerDU", new String[] { DEPLOY }, "src/ExplorerDU.deploy", "<deploy-unit/>");
		// This project has a .design file but no nature, and it must still stay out of the tree.
		Ui.project("PlainProject", new String[0], "src/Plain.design", "<equipment-model/>");
		final FesaProjectExplorer explorer = (FesaProjectExplorer) Ui.page().showView(FesaProjectExplorer.ID);
		final Tree tree = explorer.getCommonViewer().getTree();

		// The deploy-unit file is waited for before the labels are read once, so that the later
		// checks see a filled tree.
		assertTrue(Ui.waitUntil(() -> Ui.labels(tree).contains("ExplorerDU.deploy"), 10000));
		final List<String> labels = Ui.labels(tree);
		// Folders below src are expected under dotted labels such as src.ExplorerClass.Server, not
		// as nested folder items.
		assertTrue(labels.toString(), labels.containsAll(Arrays.asList("ExplorerClass", "src", "ExplorerClass.design",
				"src.ExplorerClass.Server", "Server.cpp", "ExplorerDU")));
		// Hidden by default: the project without a nature, a log file, an empty folder and the
		// generated folder.
		for (final String hidden : new String[] { "PlainProject", "notes.log", "src.ExplorerClass.RealTime", "generated.xml" }) {
			assertFalse(hidden, labels.contains(hidden));
		}

		toggle(explorer, "cern.fesa.plugin.commands.showAllFiles");
		assertTrue(Ui.waitUntil(() -> Ui.labels(tree).contains("notes.log"), 5000));
		toggle(explorer, "cern.fesa.plugin.commands.showEmptyFolders");
		assertTrue(Ui.waitUntil(() -> Ui.labels(tree).contains("src.ExplorerClass.RealTime"), 5000));
		toggle(explorer, "cern.fesa.plugin.commands.showGeneratedFolders");
		assertTrue(Ui.waitUntil(() -> Ui.labels(tree).contains("generated.xml"), 5000));
		// Running each toggle a second time turns it off again, so all three names must go.
		toggle(explorer, "cern.fesa.plugin.commands.showAllFiles");
		toggle(explorer, "cern.fesa.plugin.commands.showEmptyFolders");
		toggle(explorer, "cern.fesa.plugin.commands.showGeneratedFolders");
		assertTrue(Ui.waitUntil(() -> !Ui.labels(tree).contains("generated.xml") && !Ui.labels(tree).contains("notes.log")
				&& !Ui.labels(tree).contains("src.ExplorerClass.RealTime"), 5000));

		final TreeItem design = item(tree.getItems(), "ExplorerClass.design");
		// The viewer's selection is set to the element behind the item. The double-click event
		// carries no item or position, so this selection is what points at the file.
		explorer.getCommonViewer().setSelection(new StructuredSelection(design.getData()));
		assertTrue(design.getData() instanceof FesaFileObject);
		tree.notifyListeners(SWT.MouseDoubleClick, new org.eclipse.swt.widgets.Event());
		Ui.settle();
		assertTrue(String.valueOf(Ui.page().getActiveEditor()),
				Ui.page().getActiveEditor().getSite().getId().equals(FesaPluginIDs.FESA_EDITOR_CLASS));
		Ui.page().closeAllEditors(false);
	}

	/** Chooses a toggle of the explorer's view menu. */
	private static void toggle(final FesaProjectExplorer explorer, final String command) throws Exception {
		// The lookup by command id proves that the toggle is in the view menu, not just that a
		// handler exists for it.
		assertNotNull(command, explorer.getViewSite().getActionBars().getMenuManager().find(command));
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
	}

	/**
	 * Depth first: each item is compared before its children, and siblings are taken in order. The
	 * first match is returned, or null when none is found.
	 */
	private static TreeItem item(final TreeItem[] items, final String text) {
		for (final TreeItem i : items) {
			if (i.getText().equals(text)) {
				return i;
			}
			final TreeItem found = item(i.getItems(), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
