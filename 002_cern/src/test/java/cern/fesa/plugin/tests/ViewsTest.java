/*
 * Opens the browser, welcome and inherited views through the workbench page and checks what each
 * one shows. It polls with Ui.waitUntil because the browsers and the inherited tree may fill in
 * after showView returns. The browser view gets a temporary HTML page and a tag in it, and the
 * welcome view loads the lab configurator's welcome page. The inherited view gets a parsed design
 * document and shows it in a Swing tree inside an SWT embedded composite, which find reaches by
 * walking the AWT components.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.plugin.view.FesaBrowserView;
import cern.fesa.plugin.view.FesaInheritedView;
import cern.fesa.plugin.view.FesaWelcomeView;
import cern.fesa.utils.xml.XmlUtils;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.junit.Test;

/** The browser, welcome and inherited views open and show their content. */
public class ViewsTest {

	@Test
	public void browserWelcomeAndInheritedViewsShowTheirContent() throws Exception {
		final File page = File.createTempFile("classdoc", ".html");
		Files.write(page.toPath(), "<html><body><h1 id='Setting'>Setting property</h1></body></html>".getBytes());
		final FesaBrowserView browserView = (FesaBrowserView) Ui.page().showView(FesaBrowserView.ID);
		// showTag gets the page URI and the id of the heading; the URL check confirms that the tag
		// became the fragment of the loaded address.
		browserView.showTag(page.toURI().toString(), "Setting");
		final Browser browser = Ui.find(Ui.control(browserView), Browser.class).get(0);
		assertTrue(Ui.waitUntil(() -> browser.getText().contains("Setting property"), 20000));
		assertTrue(browser.getUrl().endsWith("#Setting"));

		// The welcome URL only serves as the failure message, so a failed run shows which page did
		// not load.
		final String welcome = FesaConfigurator.getInstance().getLabConfigurator().getWelcomePageURL();
		final FesaWelcomeView welcomeView = (FesaWelcomeView) Ui.page().showView(FesaWelcomeView.ID);
		final Browser welcomeBrowser = Ui.find(Ui.control(welcomeView), Browser.class).get(0);
		assertTrue(welcome, Ui.waitUntil(() -> welcomeBrowser.getText().contains("Welcome to FESA"), 20000));

		final FesaInheritedView inherited = (FesaInheritedView) Ui.page().showView(FesaInheritedView.ID);
		inherited.setDocument(XmlUtils.extractDOM(
				"<equipment-model><information><class-name>Base</class-name></information></equipment-model>"));
		Composite embedded = null;
		for (final Composite c : Ui.find(Ui.control(inherited), Composite.class)) {
			// The last composite with the SWT.EMBEDDED style wins; it hosts the AWT frame that
			// SWT_AWT.getFrame returns.
			embedded = (c.getStyle() & SWT.EMBEDDED) != 0 ? c : embedded;
		}
		final JTree tree = find(SWT_AWT.getFrame(embedded), JTree.class);
		assertTrue(Ui.waitUntil(() -> tree.getModel().getChildCount(tree.getModel().getRoot()) == 1, 10000));
		final TreeNode root = (TreeNode) tree.getModel().getRoot();
		assertEquals("equipment-model", root.toString());
		// The child of the root's first child is the class-name element, labelled with its name
		// and text.
		assertEquals("class-name: Base", root.getChildAt(0).getChildAt(0).toString());
	}

	/**
	 * Depth-first search of the AWT component tree: returns c itself if it is a T, otherwise the
	 * first match among its children in getComponents order, otherwise null.
	 */
	private static <T> T find(final Component c, final Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (final Component child : ((Container) c).getComponents()) {
				final T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
