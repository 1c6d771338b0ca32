/*
 * Shared base for wizard-opening command handlers. The parent's execute first gathers the file and
 * document and records the save answer; this class then re-checks the file on disk and opens the
 * wizard whose ID a subclass sets in its constructor. The instance initializer turns on the
 * parent's save prompt for every subclass. The wizard opens only when the check passes or noCheck
 * is set, and the user did not answer NO to saving. Failures while opening it are logged and shown
 * in an exception dialog.
 */
package cern.fesa.plugin.handlers.wizards;

import cern.fesa.model.entity.FesaModel;
import cern.fesa.plugin.handlers.FesaBaseHandler;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.utils.xml.XmlUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;

public abstract class FesaWizardBaseHandler extends FesaBaseHandler {

	private static final Logger LOGGER = Logger.getLogger(FesaWizardBaseHandler.class);

	protected String id;

	{
		// wizard handlers ask to save a changed editor first (FesaBaseHandler)
		isWizardHandler = true;
	}

	private boolean noCheck = false;

	/**
	 * FESA validation to check the existing fesa instance
	 * 
	 * @return true if valid otherwise false
	 */
	protected boolean validate() {
		try {
			// With no document there is nothing to check, so the result is true.
			if (fesaDocument == null) {
				return true;
			}
			// Reads the file as saved on disk, not the editor's model, and loads it into the
			// model; an empty result from setXmlContent counts as valid.
			Document doc = XmlUtils.extractDOM(fesaFile.getLocation().toFile());
			FesaModel fesaModel = fesaDocument;
			if (fesaModel.setXmlContent(doc).isEmpty()) {
				return true;
			}
		} catch (Exception e) {
			// Any failure while reading or loading is logged and counts as a pass.
			LOGGER.error(e.getMessage());
			return true;
		}
		return false;
	}

	@Override
	public Object execute(ExecutionEvent event) {
		super.execute(event);
		try {
			// validate() runs even when noCheck is set, because it is tested first.
			if (validate() || noCheck) {
				if (!notSaved) {
					LOGGER.debug("Loading wizard " + id);
					IWorkbenchWizard wizard = FesaPluginUtils.openWizard(id);
					if (wizard != null) {
						// The wizard's selection is the workspace file found by the parent.
						wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(fesaFile));
						WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), wizard);
						dialog.open();
					} else {
						LOGGER.error("Loading wizard failure");
					}
				}
			}
		} catch (CoreException | RuntimeException e) {
			LOGGER.error(e.getMessage());
			ExceptionDialog.openException(e);
		}
		return null;
	}

	/**
	 * @return the noCheck
	 */
	public boolean isNoCheck() {
		return noCheck;
	}

	/**
	 * @param noCheck
	 *            the noCheck to set
	 */
	public void setNoCheck(boolean noCheck) {
		this.noCheck = noCheck;
	}

}
