package cern.fesa.plugin.tests;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cern.fesa.plugin.utils.FesaPluginUtils;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.LongConsumer;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * What the tests of the wizards and commands do as a user, besides {@link Ui}: open a registered wizard, fill in
 * and turn its pages, choose a command of an explorer's context menu and work in the modal dialog it opens, and
 * answer the dialogs that are not SWT shells (GTK's file chooser and message box, a Swing question).
 */
final class WizardUi {

	private WizardUi() {
	}

	/** Opens the wizard registered under id (new or import wizards) on a selection, without blocking. */
	static WizardDialog open(final String id, final IStructuredSelection selection) throws Exception {
		final org.eclipse.ui.IWorkbenchWizard wizard = FesaPluginUtils.openWizard(id);
		assertNotNull(id, wizard);
		wizard.init(PlatformUI.getWorkbench(), selection);
		final WizardDialog dialog = FesaPluginUtils.showDialogNonBlocking(wizard);
		Ui.settle();
		return dialog;
	}

	/** Types into the n-th text field of the current page. */
	static void type(final WizardDialog dialog, final int n, final String text) {
		Ui.find(dialog.getCurrentPage().getControl(), Text.class).get(n).setText(text);
		Ui.settle();
	}

	/** Whether the button with the given id (IDialogConstants.NEXT_ID, FINISH_ID...) is enabled. */
	static boolean enabled(final WizardDialog dialog, final int id) {
		return button(dialog, id).isEnabled();
	}

	/** Presses the button with the given id, which must be enabled. */
	static void press(final WizardDialog dialog, final int id) {
		final Button button = button(dialog, id);
		assertTrue("button " + id + " disabled on " + dialog.getCurrentPage().getName(), button.isEnabled());
		button.notifyListeners(SWT.Selection, new Event());
		Ui.settle();
	}

	private static Button button(final WizardDialog dialog, final int id) {
		for (final Button b : Ui.find(dialog.getShell(), Button.class)) {
			if (Integer.valueOf(id).equals(b.getData())) {
				return b;
			}
		}
		throw new AssertionError("no button " + id);
	}

	/** Selects the first item labelled label in the view's tree, expanding it. */
	static void select(final CommonNavigator view, final String label) {
		Ui.settle(); // pending refreshes of the view first
		final Tree tree = view.getCommonViewer().getTree();
		assertTrue(label, Ui.waitUntil(() -> Ui.labels(tree).contains(label), 10000));
		final TreeItem item = item(tree.getItems(), label);
		view.getCommonViewer().setSelection(new StructuredSelection(item.getData()));
		Ui.page().activate(view);
	}

	/** The first item labelled label among items and their children. */
	static TreeItem item(final TreeItem[] items, final String label) {
		for (final TreeItem i : items) {
			final TreeItem found = label.equals(i.getText()) ? i : item(i.getItems(), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Chooses the item labelled label in the view's context menu; inDialog (if any) works in the modal dialog it opens
	 * (within the dialog's own event loop), which is closed afterwards if still open. Its failures are thrown here.
	 */
	static void menu(final CommonNavigator view, final String label, final Consumer<Shell> inDialog) {
		final Menu menu = view.getCommonViewer().getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem chosen = null;
		final List<String> labels = new ArrayList<String>();
		for (final MenuItem i : menu.getItems()) {
			labels.add(i.getText().replace("&", ""));
			chosen = labels.get(labels.size() - 1).equals(label) ? i : chosen;
		}
		assertNotNull(label + " in " + labels + " on " + view.getCommonViewer().getSelection(), chosen);
		final MenuItem item = chosen;
		if (inDialog != null) {
			inDialog(() -> item.notifyListeners(SWT.Selection, new Event()), inDialog);
		} else {
			item.notifyListeners(SWT.Selection, new Event());
		}
		menu.notifyListeners(SWT.Hide, new Event());
		Ui.settle();
	}

	/** Runs action; the first dialog shell it opens gets inDialog, then is closed if still open. */
	static void inDialog(final Runnable action, final Consumer<Shell> inDialog) {
		final List<Shell> before = Ui.dialogs();
		final Throwable[] failure = new Throwable[1];
		final boolean[] state = new boolean[2]; // seen, over
		final Runnable[] watch = new Runnable[1];
		watch[0] = () -> {
			for (final Shell s : Ui.dialogs()) {
				if (!before.contains(s) && !state[0] && !state[1]) {
					state[0] = true;
					try {
						inDialog.accept(s);
					} catch (final Throwable t) {
						failure[0] = t;
					}
					if (!s.isDisposed()) {
						s.close();
					}
				}
			}
			if (!state[0] && !state[1]) {
				Ui.display().timerExec(100, watch[0]);
			}
		};
		Ui.display().timerExec(100, watch[0]);
		action.run();
		Ui.settle();
		state[1] = true;
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		} else if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
		assertTrue("no dialog opened", state[0]);
	}

	/** The WizardDialog of a dialog shell. */
	static WizardDialog wizard(final Shell shell) {
		return (WizardDialog) shell.getData();
	}

	/** The visible native GTK dialogs (SWT's FileDialog and MessageBox show these): their window handles. */
	private static List<Long> nativeDialogs() {
		final List<Long> dialogs = new ArrayList<Long>();
		final long list = GTK.gtk_window_list_toplevels();
		for (long l = list; l != 0; l = OS.g_list_next(l)) {
			final long window = OS.g_list_data(l);
			if (GTK.gtk_widget_get_visible(window)
					&& Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(window), false).endsWith("Dialog")) {
				dialogs.add(Long.valueOf(window));
			}
		}
		OS.g_list_free(list);
		return dialogs;
	}

	/** Once a native dialog shows (within its own event loop, in the next 10 s), answer gets it. */
	static void whenNativeDialog(final LongConsumer answer) {
		final long end = System.currentTimeMillis() + 10000;
		final Runnable[] watch = new Runnable[1];
		watch[0] = () -> {
			final List<Long> dialogs = nativeDialogs();
			if (!dialogs.isEmpty()) {
				answer.accept(dialogs.get(0).longValue());
			} else if (System.currentTimeMillis() < end) {
				Ui.display().timerExec(100, watch[0]);
			}
		};
		Ui.display().timerExec(100, watch[0]);
	}

	/** An int or string property of a native dialog, e.g. a file chooser's "action" or a message box's "secondary-text". */
	static Object property(final long dialog, final String name, final boolean string) {
		final byte[] key = Converter.javaStringToCString(name);
		if (string) {
			final long[] value = new long[1];
			OS.g_object_get(dialog, key, value, 0);
			return Converter.cCharPtrToJavaString(value[0], true);
		}
		final int[] value = new int[1];
		OS.g_object_get(dialog, key, value, 0);
		return Integer.valueOf(value[0]);
	}

	/** Answers a native dialog, as its buttons do: a file chooser's GTK ids (-6 cancel), a message box's SWT.YES... */
	static void respond(final long dialog, final int response) {
		OS.g_signal_emit_by_name(dialog, Converter.javaStringToCString("response"), response);
	}

	/** Arms a watch that presses the button labelled label in the next Swing dialog (JOptionPane) within 20 s. */
	static Ui.Answer answerSwing(final String label) {
		final Ui.Answer answer = new Ui.Answer();
		final long end = System.currentTimeMillis() + 20000;
		final Runnable[] watch = new Runnable[1];
		watch[0] = () -> {
			for (final Window w : Window.getWindows()) {
				final AbstractButton b = w.isShowing() ? swingButton(w, label) : null;
				if (b != null) {
					answer.title = w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : label;
					SwingUtilities.invokeLater(b::doClick);
					return;
				}
			}
			if (System.currentTimeMillis() < end) {
				Ui.display().timerExec(100, watch[0]);
			}
		};
		Ui.display().timerExec(100, watch[0]);
		return answer;
	}

	private static AbstractButton swingButton(final Container c, final String label) {
		for (final java.awt.Component child : c.getComponents()) {
			if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			final AbstractButton found = child instanceof Container ? swingButton((Container) child, label) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
