/*
 * Command handler that runs the shared save, validate and open-wizard flow for
 * FesaImport210ClassWizard, then refreshes the workspace once that flow returns.
 */
package cern.fesa.plugin.handlers.wizards;

import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.wizard.Import.FesaImport210ClassWizard;

import org.eclipse.core.commands.ExecutionEvent;

public class FesaImport210Class extends FesaWizardBaseHandler {

	public FesaImport210Class() {

		id = FesaImport210ClassWizard.ID;

	}

	@Override
	public Object execute(ExecutionEvent event) {
		super.execute(event);
		FesaPluginUtils.refreshWorkspace();
		return null;
	}

}
