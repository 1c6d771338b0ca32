/*
 * Sets up the initial perspective layout around the editor area with three view folders. Project
 * explorers go on the left, FESA console, browser, problems and welcome views along the bottom,
 * and outline and make views on the right.
 */
package cern.fesa.plugin.perspective;

import cern.fesa.plugin.view.FesaBrowserView;
import cern.fesa.plugin.view.FesaConsoleView;
import cern.fesa.plugin.view.FesaProblemsView;
import cern.fesa.plugin.view.FesaWelcomeView;
import cern.fesa.plugin.view.projectexplorer.FesaProjectExplorer;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class FesaPerspective implements IPerspectiveFactory {

	public static String ID = "cern.fesa.plugin.perspective"; //$NON-NLS-1$

	/**
	 * The constructor.
	 */
	public FesaPerspective() {
		super();
	}

	/**
	 * @see IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	public void createInitialLayout(final IPageLayout layout) {
		String editorArea = layout.getEditorArea();

		// The ratio is the share kept by the left or top part, so this left folder gets 15% of the
		// editor area's width.
		IFolderLayout topLeft = layout.createFolder("topLeft", IPageLayout.LEFT, (float) 0.15, editorArea);//$NON-NLS-1$
		topLeft.addView("org.eclipse.ui.navigator.ProjectExplorer");
		topLeft.addView(FesaProjectExplorer.ID);

		// Here the editor keeps the top 80% and this folder takes the bottom 20%.
		IFolderLayout centerLayout = layout.createFolder("centerLayout", IPageLayout.BOTTOM, (float) 0.80, editorArea);
		centerLayout.addView(FesaConsoleView.ID);
		centerLayout.addView(FesaBrowserView.ID);
		centerLayout.addView(FesaProblemsView.ID);
		centerLayout.addView(FesaWelcomeView.ID);

		// This split now uses the shortened editor area: the editor keeps the left 80% and this
		// folder takes 20% on the right.
		IFolderLayout topRight = layout.createFolder("topRight", IPageLayout.RIGHT, (float) 0.8, editorArea);//$NON-NLS-1$
		// A placeholder shows nothing at first, but it fixes where the bookmark view appears if
		// the user opens it.
		topRight.addPlaceholder("org.eclipse.ui.views.BookmarkView");
		topRight.addView(IPageLayout.ID_OUTLINE);
		topRight.addView("org.eclipse.cdt.make.ui.views.MakeView");
	}

}
