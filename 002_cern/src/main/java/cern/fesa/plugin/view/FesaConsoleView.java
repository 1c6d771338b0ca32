package cern.fesa.plugin.view;

import cern.fesa.plugin.core.FesaPluginIDs;
import cern.fesa.plugin.utils.FesaPluginUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The FESA console: a read-only text view with the lines the plug-in prints. The lines are kept
 * while the view is closed and shown when it opens; {@link #getDefault()} never returns null and
 * {@link #println(String)} may be called from any thread.
 */
public class FesaConsoleView extends ViewPart {

	public static String ID = FesaPluginIDs.FESA_CONSOLE_VIEW;

	/** Everything printed in this session. */
	private static final StringBuilder CONTENT = new StringBuilder();

	/** The console used while no view is open. */
	private static final FesaConsoleView DETACHED = new FesaConsoleView();

	/** The open view, if any. */
	private static FesaConsoleView open;

	private StyledText text;

	/**
	 * @return the open console view, or a console that only keeps the lines while none is open
	 */
	public static synchronized FesaConsoleView getDefault() {
		return open != null ? open : DETACHED;
	}

	/**
	 * Opens the console view if needed and gives it the focus.
	 */
	public static void focusConsoleView() {
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					FesaPluginUtils.focusView(ID);
				}
			});
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		text = new StyledText(parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		synchronized (FesaConsoleView.class) {
			text.setText(CONTENT.toString());
			open = this;
		}
		text.setTopIndex(text.getLineCount() - 1);
	}

	@Override
	public void dispose() {
		synchronized (FesaConsoleView.class) {
			if (open == this) {
				open = null;
			}
		}
		super.dispose();
	}

	@Override
	public void setFocus() {
		text.setFocus();
	}

	/**
	 * Appends a line to the console, whichever console instance it is called on.
	 */
	public void println(final String line) {
		final FesaConsoleView view;
		synchronized (FesaConsoleView.class) {
			CONTENT.append(line).append('\n');
			view = open;
		}
		if (view == null || !PlatformUI.isWorkbenchRunning()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (view.text != null && !view.text.isDisposed()) {
					view.text.append(line + "\n");
					view.text.setTopIndex(view.text.getLineCount() - 1);
				}
			}
		});
	}
}
