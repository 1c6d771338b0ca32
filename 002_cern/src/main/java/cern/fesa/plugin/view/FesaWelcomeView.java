package cern.fesa.plugin.view;

import cern.fesa.control.FesaConfigurator;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.internal.browser.BrowserViewer;
import org.eclipse.ui.internal.browser.WebBrowserView;

/**
 * Browser view that shows the configured welcome page.
 *
 */
public class FesaWelcomeView extends WebBrowserView {

	public static String ID = "cern.fesa.plugin.views.welcomeView";

	/**
	 * The constructor.
	 */
	public FesaWelcomeView() {
		 
	}

	/**
	 * Creates the SWT controls for this workbench part.
	 * <p>
	 * Clients should not call this method (the workbench calls this method when it needs to, which may be never).
	 * </p>
	 * <p>
	 * For implementors this is a multi-step process:
	 * <ol>
	 *   <li>Create one or more controls within the parent.</li>
	 *   <li>Set the parent layout as needed.</li>
	 *   <li>Register any global actions with the <code>IActionService</code></li>.
	 *   <li>Register any popup menus with the <code>IActionService</code></li>.
	 *   <li>Register a selection provider with the <code>ISelectionService</code>
	 * 	(optional). </li>
	 * </ol>
	 * </p>
	 * 
	 * @param parent the parent control
	 */
	public void createPartControl(Composite parent) {
		// Style 0 sets none of BrowserViewer's flags, so the view has no location or button bar.
		int style = 0;
		viewer = new BrowserViewer(parent, style);
		viewer.setContainer(this);
		
		// Must run after the viewer exists and its container is set.
		initDragAndDrop();
		String wURL = FesaConfigurator.getInstance().getLabConfigurator().getWelcomePageURL(); 
		// With no configured welcome URL the browser stays empty.
		if (wURL != null) {
			setURL(wURL);
		}

	}

}
