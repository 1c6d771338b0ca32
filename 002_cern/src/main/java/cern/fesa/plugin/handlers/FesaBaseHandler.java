/*
 * Command handler that finds the FESA document a command targets, checks it and prints a valid or
 * invalid line to the FESA console. A menu-item trigger takes the document from the menu
 * selection. Any other Event trigger takes it from the active FesaEditor, where wizard subclasses
 * may first be asked to save a changed file. The protected fields carry the file, the document and
 * the outcome to subclasses that call execute first, and byPassValidation forces the outcome to
 * valid.
 */
package cern.fesa.plugin.handlers;

import cern.fesa.model.entity.FesaModel;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaRollBackException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.editor.FesaEditor;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.view.FesaConsoleView;

import java.io.IOException;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.FileEditorInput;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class FesaBaseHandler extends AbstractHandler {

	private static final Logger LOGGER = Logger.getLogger(FesaBaseHandler.class);

	/**
	 * Set true when the user answers NO to the save prompt and false only when they answer YES;
	 * wizard subclasses read it after execute returns.
	 */
	protected boolean notSaved = false;

	/**
	 * Turned on by wizard subclasses to enable the save prompt for an editor with unsaved changes.
	 */
	protected boolean isWizardHandler = false;

	protected FesaEditor currentEditor;

	protected FesaModel fesaDocument;

	protected String fesaDocumentPath;

	protected IFile fesaFile;

	/**
	 * Outcome of the latest execute run, printed to the console at its end.
	 */
	protected boolean valid = false;

	private boolean byPassValidation;

	/**
	 * The constructor.
	 */
	public FesaBaseHandler() {
	}

	/**
	 * the command has been executed, so extract extract the needed information
	 * from the application context.
	 */
	public Object execute(final ExecutionEvent event) {
		// The trigger separates context-menu runs from other widget runs; a trigger that is not an
		// SWT Event is only logged.
		Object trigger = event.getTrigger();
		if (trigger instanceof Event) {
			Event ev = (Event) trigger;
			if (ev.widget instanceof MenuItem) {
				// A selection without a FESA document leaves the document invalid for this run.
				valid = false;
				IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getActiveMenuSelection(event);
				if (selection != null) {
					// Path and model come from the selected item; when the selection is null these
					// fields keep whatever they held from an earlier run.
					fesaDocumentPath = FesaPluginUtils.getFesaDocumentPathFromSelection(selection);
					fesaDocument = FesaPluginUtils.getFesaDocumentFromSelection(selection);
				}
				if (fesaDocumentPath != null) {
					LOGGER.debug(fesaDocumentPath + " selected.");
					// Maps the file-system path back to a workspace file, which is null when the
					// path lies outside the workspace.
					fesaFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(fesaDocumentPath));
					if (fesaDocument != null) {
						try {
							valid = false;
							// validate() returns a collection of problems: zero problems, or the
							// bypass flag, mark the document valid.
							if (fesaDocument.validate().size() == 0 || isByPassValidation()) {
								valid = true;
							}
							if (!valid) {
								if (Display.getDefault().getActiveShell() != null) {
									Display.getDefault().getActiveShell().setCursor(null);
								}
								FesaPluginUtils.showProblemsView();
								// Caught just below and only logged, so it ends the block and
								// records the error message.
								throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS, new String[] {});
							}
						} catch (FesaException | SAXNotRecognizedException | SAXNotSupportedException | TransformerException | IOException e) {
							LOGGER.error(e.getMessage());
						}
					} else {
						LOGGER.error("No FESA document available.");
					}
				} else {
					LOGGER.error("No FESA document available.");
				}
			} else {
				// Non-menu runs expect the active editor to be a FesaEditor with a file input,
				// since both are cast without a check.
				currentEditor = (FesaEditor) HandlerUtil.getActiveEditor(event);
				IFileEditorInput input = (IFileEditorInput) currentEditor.getEditorInput();
				fesaDocumentPath = input.getFile().getLocation().toOSString();
				// Takes the model held by the editor instead of reading the file from disk.
				fesaDocument = currentEditor.getTmpFesaModel();
				fesaFile = input.getFile();
				// Only wizard handlers prompt, and only when the editor reports unsaved changes.
				if (isWizardHandler && currentEditor.isDirty()) {
					LOGGER.trace(fesaFile.getName() + " is dirty");
					int style = SWT.YES | SWT.NO | SWT.ICON_QUESTION;
					String message = fesaFile.getName() + " has been changed. Do you want to save the file first?";

					MessageBox messageBox = new MessageBox(currentEditor.getSite().getShell(), style);
					messageBox.setMessage(message);
					int rc = messageBox.open();

					// YES and NO both return at once, skipping validation and the console line;
					// YES saves without validating, while NO sets notSaved so the wizard is not
					// opened. Any other return code falls through to validation.
					switch (rc) {
					case SWT.YES:
						LOGGER.trace("Save file " + fesaFile.getName());
						currentEditor.doSaveWithoutValidating(null);
						notSaved = false;
						return null;
					case SWT.NO:
						notSaved = true;
						return null;
					default:
						break;

					}
				}

				FesaConsoleView.focusConsoleView();

				// The wait cursor and busy state are undone after the try block, on every path
				// that reaches it.
				Display.getDefault().getActiveShell().setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));

				currentEditor.showBusy(true);

				try {
					IFileEditorInput ifei = (IFileEditorInput) currentEditor.getEditorInput();
					FileEditorInput fei = (FileEditorInput) ifei;
					IFile ifile = fei.getFile();
					IProject p = ifile.getProject();
					// valid starts false, so a throw below reports the document invalid.
					valid = false;
					// A project that is not a FESA project fails before the document is checked,
					// leaving valid false.
					if (!FesaPluginUtils.isFESAProject(p)) {
						throw new FesaPluginException("FESAP_1020");
					}
					// The editor's own check decides validity unless the bypass flag overrides it.
					valid = currentEditor.checkValidDocument();
					if (isByPassValidation()) {
						valid = true;
					}
					if (!valid) {
						if (Display.getDefault().getActiveShell() != null) {
							Display.getDefault().getActiveShell().setCursor(null);
						}
						FesaPluginUtils.showProblemsView();
						currentEditor.setFocus();
						throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS, new String[] {});
					}
					currentEditor.setFocus();
				} catch (FesaRollBackException e) {
					LOGGER.error(e.getMessage());
					if (Display.getDefault().getActiveShell() != null) {
						Display.getDefault().getActiveShell().setCursor(null);
					}
					// A rollback writes the XML of the document carried by the exception back into
					// the editor.
					currentEditor.flush(e.getFesaDocument().getXmlContent());
				} catch (CoreException | FesaException e) {
					LOGGER.error(e.getMessage());
					if (Display.getDefault().getActiveShell() != null) {
						Display.getDefault().getActiveShell().setCursor(null);
					}
				}

				Display.getDefault().getActiveShell().setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
				currentEditor.showBusy(false);

			}
		} else {
			LOGGER.error("Unknown event");
		}
		// The outcome is printed even when no workspace file was found; in that case the line
		// carries no file name.
		if (fesaFile != null) {
			if (valid) {
				FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.DOCUMENT_VALID) + ": " + fesaFile.getName());
			} else {
				FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.DOCUMENT_INVALID) + ": " + fesaFile.getName());
			}
		} else {
			if (valid) {
				FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.DOCUMENT_VALID));
			} else {
				FesaConsoleView.getDefault().println(FesaPluginConfigurator.getMessage(FesaPluginConstants.DOCUMENT_INVALID));
			}
		}

		return null;
	}

	public boolean isByPassValidation() {
		return byPassValidation;
	}

	public void setByPassValidation(boolean byPassValidation) {
		this.byPassValidation = byPassValidation;
	}

}
