package cern.fesa.plugin.tests;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * What the tests in the workbench do as a user would: wait while the UI works, find and press widgets, answer
 * dialogs, open preference pages, make projects. All but {@link #project} and {@link #design}, which the headless
 * tests use too, run on the UI thread.
 */
public final class Ui {

	private Ui() {
	}

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** The control of a view or editor. */
	public static Control control(final IWorkbenchPart part) {
		return (Control) part.getSite().getService(MPart.class).getWidget();
	}

	/** The texts of all items of a tree, expanding it. */
	public static List<String> labels(final Tree tree) {
		final List<String> labels = new ArrayList<String>();
		labels(tree.getItems(), labels);
		return labels;
	}

	private static void labels(final TreeItem[] items, final List<String> labels) {
		for (final TreeItem item : items) {
			labels.add(item.getText());
			if (item.getItemCount() > 0 && !item.getExpanded()) {
				final Event expand = new Event(); // as a click on the arrow: the viewer fills the item
				expand.item = item;
				item.getParent().notifyListeners(SWT.Expand, expand);
				item.setExpanded(true);
			}
			labels(item.getItems(), labels);
		}
	}

	/** Runs the event loop until the condition holds or the time is up; returns the condition's last value. */
	public static boolean waitUntil(final BooleanSupplier condition, final long millis) {
		final long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return condition.getAsBoolean();
			}
			if (!display().readAndDispatch()) {
				display().timerExec(20, () -> { });
				display().sleep();
			}
		}
		return true;
	}

	/** Runs the pending UI events and waits until no job is running. */
	public static void settle() {
		waitUntil(() -> Job.getJobManager().isIdle(), 30000);
		while (display().readAndDispatch()) {
			// drain
		}
	}

	/** The widgets of the given type in the tree under root, in order. */
	public static <T extends Control> List<T> find(final Control root, final Class<T> type) {
		final List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (final Control c : ((Composite) root).getChildren()) {
				found.addAll(find(c, type));
			}
		}
		return found;
	}

	/** The button with the given text under root. */
	public static Button button(final Control root, final String text) {
		for (final Button b : find(root, Button.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Clicks a button: a check box changes its state first. */
	public static void click(final Button button) {
		if ((button.getStyle() & (SWT.CHECK | SWT.TOGGLE | SWT.RADIO)) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Chooses an item of a combo. */
	public static void select(final Combo combo, final int index) {
		combo.select(index);
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/** The shells open besides the workbench windows: the dialogs. */
	public static List<Shell> dialogs() {
		final List<Shell> shells = new ArrayList<Shell>();
		outer: for (final Shell s : display().getShells()) {
			for (final IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				if (w.getShell() == s) {
					continue outer;
				}
			}
			if (s.isVisible()) {
				shells.add(s);
			}
		}
		return shells;
	}

	/** The answer given to a dialog by {@link #answerNextDialog(String)}: the dialog's title once answered. */
	public static final class Answer {
		public volatile String title;
	}

	/**
	 * Arms a watch that presses the button labelled {@code label} in the next dialog that opens, from within the
	 * dialog's own event loop (e.g. a warning opened by an OK button).
	 */
	public static Answer answerNextDialog(final String label) {
		final Answer answer = new Answer();
		final List<Shell> before = dialogs();
		final Runnable[] watch = new Runnable[1];
		watch[0] = () -> {
			for (final Shell s : dialogs()) {
				if (!before.contains(s) && !s.isDisposed()) {
					for (final Button b : find(s, Button.class)) {
						if (label.equals(b.getText())) {
							answer.title = s.getText();
							b.notifyListeners(SWT.Selection, new Event());
							return;
						}
					}
				}
			}
			display().timerExec(100, watch[0]);
		};
		display().timerExec(100, watch[0]);
		return answer;
	}

	/** Opens the preference dialog on a page, without blocking. */
	public static PreferenceDialog preferences(final String pageId) {
		final PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, pageId, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		settle();
		return dialog;
	}

	/** Presses the OK button of a dialog ("Apply and Close" in a preference dialog). */
	public static void ok(final Dialog dialog) {
		for (final Button b : find(dialog.getShell(), Button.class)) {
			if (Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData())) {
				b.notifyListeners(SWT.Selection, new Event());
				settle();
				return;
			}
		}
		throw new AssertionError("no OK button");
	}

	/** A class design named name, from the class template of the framework (FESA_RESOURCES). */
	public static String design(final String name) throws IOException {
		final String template = System.getProperty("FESA_RESOURCES") + "2.1.0/fesa-model-gsi/xml/design/templates/DeviceClass.design";
		return new String(Files.readAllBytes(Paths.get(template)), StandardCharsets.UTF_8).replace(">DeviceClass<", ">" + name + "<");
	}

	/**
	 * Creates (anew) a project with the given natures and files: each path is followed by its content; a path
	 * ending in "/" is a folder.
	 */
	public static IProject project(final String name, final String[] natureIds, final String... pathsAndContents)
			throws CoreException {
		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		final IProjectDescription description = project.getDescription();
		description.setNatureIds(natureIds);
		project.setDescription(description, null);
		for (int i = 0; i < pathsAndContents.length; i++) {
			final String path = pathsAndContents[i];
			if (path.endsWith("/")) {
				mkdirs(project.getFolder(path));
			} else {
				final IFile file = project.getFile(path);
				mkdirs((IFolder) (file.getParent() instanceof IFolder ? file.getParent() : null));
				file.create(new ByteArrayInputStream(pathsAndContents[++i].getBytes(StandardCharsets.UTF_8)), true, null);
			}
		}
		return project;
	}

	private static void mkdirs(final IFolder folder) throws CoreException {
		if (folder == null || folder.exists()) {
			return;
		}
		if (folder.getParent() instanceof IFolder) {
			mkdirs((IFolder) folder.getParent());
		}
		folder.create(true, true, null);
	}
}
