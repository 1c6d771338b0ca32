/*
 * Opens the FESA perspective in the running workbench, checks that five views have references on
 * the page, then reads the console view's text widget for a line logged before the view opened and
 * one logged afterwards through log4j.
 */
package cern.fesa.plugin.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cern.fesa.plugin.core.FesaPluginIDs;
import cern.fesa.plugin.view.FesaConsoleView;

import org.apache.log4j.Logger;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** The FESA perspective opens with its views; the console view shows the plug-in's log lines. */
public class PerspectiveTest {

	@Test
	public void perspectiveOpensWithItsViewsAndTheConsoleShowsLogLines() throws Exception {
		// A dialog open here means start-up reported an error before any test action.
		assertTrue("an error dialog at start", Ui.dialogs().isEmpty());
		PlatformUI.getWorkbench().showPerspective(FesaPluginIDs.FESA_PLUGIN_PERSPECTIVE,
				PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		assertEquals(FesaPluginIDs.FESA_PLUGIN_PERSPECTIVE, Ui.page().getPerspective().getId());
		for (final String view : new String[] { FesaPluginIDs.FESA_PROJECTEXPLORER_VIEW, FesaPluginIDs.FESA_CONSOLE_VIEW,
				FesaPluginIDs.FESA_BROWSER_VIEW, FesaPluginIDs.FESA_PROBLEMS_VIEW, FesaPluginIDs.FESA_WELCOME_VIEW }) {
			assertNotNull(view, Ui.page().findViewReference(view));
		}

		final FesaConsoleView console = (FesaConsoleView) Ui.page().showView(FesaConsoleView.ID);
		final StyledText text = Ui.find(Ui.control(console), StyledText.class).get(0);
		// logged at start, before the view opened
		assertTrue(text.getText().contains("Retrieve SVN password"));
		Logger.getLogger(PerspectiveTest.class).info("A line for the FESA console");
		// The console text is updated asynchronously, so the check polls up to 5 seconds; the
		// trailing newline shows the line was completed.
		assertTrue(Ui.waitUntil(() -> text.getText().contains("A line for the FESA console\n"), 5000));
	}
}
