package cern.fesa.plugin.popup;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * this class is used to format an exception with his entire Cause.
 */

public class ExceptionDialog extends ErrorDialog {
	/**
	 * The constructor.
	 */
	private ExceptionDialog(final Shell parentShell, final String dialogTitle, final String message,
			final IStatus status, final int displayMask) {
		super(parentShell, dialogTitle, message, status, displayMask);
	}

	/**
	 * Opens an ExceptionDialog for the given exception on the UI thread.
	 */

	public static void openException(final Throwable e) {

		// Running asynchronously on the UI thread lets callers on any thread use this. The caller
		// does not wait for the dialog.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {

				MultiStatus status = createStatusForPopUp(e);

				ExceptionDialog dialog = new ExceptionDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
						"Error", "An error has occured", status, IStatus.ERROR);
				dialog.open();
			}
		});

	}

	/**
	 * create a multistatus with all Throwable object pass with Instance of throwable
	 */
	public static MultiStatus createStatusForPopUp(final Throwable e) {
		// The top message is the exception's own message, which is repeated as the first "Caused
		// by" entry.
		MultiStatus status = new MultiStatus("fesa.plugin.ui", IStatus.ERROR, e.getMessage(), null);

		insertCause(status, e);
		return status;
	}

	/**
	 * Insert all caused of the given Throwable in the given Status object
	 */

	private static void insertCause(final MultiStatus status, final Throwable e) {

		// Each throwable in the chain adds one line plus one line per stack frame. The recursion
		// stops at the first null cause.
		status.add(new Status(IStatus.ERROR, "fesa.plugin.ui", "Caused by: " + e.getMessage(), null));
		for (StackTraceElement ste : e.getStackTrace()) {
			status.add(new Status(IStatus.ERROR, "fesa.plugin.ui", "\tat " + ste.toString(), null));
		}
		Throwable cause = e.getCause();
		if (cause != null) {
			insertCause(status, cause);
		}
	}

}
