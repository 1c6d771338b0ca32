/*
 * Command handler that runs the shared wizard flow for FesaAddFECWizard, then refreshes the
 * workspace once that flow returns.
 */
package cern.fesa.plugin.handlers.wizards;

import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.wizard.New.FesaAddFECWizard;

import org.eclipse.core.commands.ExecutionEvent;

public class FesaAddFEC extends FesaWizardBaseHandler {

	public FesaAddFEC() {

		id = FesaAddFECWizard.ID;

	}

	@Override
	public Object execute(ExecutionEvent event) {
		super.execute(event);
		FesaPluginUtils.refreshWorkspace();
		return null;
	}

}
