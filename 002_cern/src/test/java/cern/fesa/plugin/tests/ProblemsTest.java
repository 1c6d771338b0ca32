/*
 * Makes two projects with the class-project nature and identical design files, then puts one
 * error-severity problem marker on the design file of the first. It checks that the problems view
 * shows a row for the marker's message whose columns include the project and file names. It also
 * checks that the error decorator adds exactly one overlay to the faulty project and to its file,
 * and none to the other project. A depth-first search over the tree items finds the row, and a
 * proxy decoration counts the decorator's addOverlay calls.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.fesa.plugin.core.FesaPluginIDs;
import cern.fesa.plugin.view.FesaProblemsView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** A FESA project with FESA problem markers: the FESA problems view lists them, the error decorator marks them. */
public class ProblemsTest {

	private static final String DECORATOR = "cern.fesa.plugin.decorators.error";

	@Test
	public void problemsViewListsTheMarkersAndTheDecoratorMarksTheirProject() throws Exception {
		final String[] natures = { FesaPluginIDs.FESA_CLASSPROJECT_NATURE_ID };
		// Ui.project deletes any project of the same name first, so a rerun starts from a fresh
		// project; the two contents are the same, so only the marker tells the projects apart.
		final IProject faulty = Ui.project("FaultyClass", natures, "src/FaultyClass.design", "<equipment-model/>");
		final IProject clean = Ui.project("CleanClass", natures, "src/CleanClass.design", "<equipment-model/>");
		final IFile design = faulty.getFile("src/FaultyClass.design");
		final IMarker marker = design.createMarker(FesaPluginIDs.FESA_PROBLEM_MARKER);
		marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		marker.setAttribute(IMarker.MESSAGE, "Element not allowed here: foo");

		final FesaProblemsView view = (FesaProblemsView) Ui.page().showView(FesaProblemsView.ID);
		final Tree tree = Ui.find(Ui.control(view), Tree.class).get(0);
		// The view fills its tree later, so waitUntil keeps the event loop running for up to 10 s;
		// labels expands collapsed items as it goes, so a row nested under a project or file is
		// found too.
		assertTrue(Ui.waitUntil(() -> Ui.labels(tree).contains("Element not allowed here: foo"), 10000));
		// The search does not expand items itself; it finds the row only because labels has
		// already expanded the tree.
		final TreeItem row = row(tree.getItems(), "Element not allowed here: foo");
		final List<String> columns = new ArrayList<String>();
		// Which column holds the project and which the file is not assumed; the test only checks
		// that both texts appear somewhere in the row.
		for (int i = 0; i < tree.getColumnCount(); i++) {
			columns.add(row.getText(i));
		}
		assertTrue(columns.toString(), columns.contains("FaultyClass")); // the project field
		assertTrue(columns.toString(), columns.contains("FaultyClass.design"));

		final IDecoratorManager decorators = PlatformUI.getWorkbench().getDecoratorManager();
		assertTrue(decorators.getEnabled(DECORATOR));
		final ILightweightLabelDecorator decorator = decorators.getLightweightLabelDecorator(DECORATOR);
		// One overlay on the project as well as on its file: the mark reaches the project from the
		// marker on its file, while the project without markers gets none.
		assertEquals(1, overlays(decorator, faulty));
		assertEquals(1, overlays(decorator, design));
		assertEquals(0, overlays(decorator, clean));
	}

	/**
	 * Depth-first, each item before its children, so the first match in tree order wins; returns
	 * null when no item at any depth has the text.
	 */
	private static TreeItem row(final TreeItem[] items, final String text) {
		for (final TreeItem i : items) {
			final TreeItem found = i.getText().equals(text) ? i : row(i.getItems(), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The number of overlays the decorator puts on the element's label. */
	private static int overlays(final ILightweightLabelDecorator decorator, final Object element) {
		// An array, because the lambda below can only change a captured variable through an
		// effectively final reference.
		final int[] count = { 0 };
		final IDecoration decoration = (IDecoration) Proxy.newProxyInstance(ProblemsTest.class.getClassLoader(),
				new Class<?>[] { IDecoration.class }, (proxy, method, args) -> {
					// Every call on the proxy lands here; only addOverlay is counted, and the rest
					// are ignored.
					count[0] += method.getName().equals("addOverlay") ? 1 : 0;
					return null;
				});
		decorator.decorate(element, decoration);
		return count[0];
	}
}
