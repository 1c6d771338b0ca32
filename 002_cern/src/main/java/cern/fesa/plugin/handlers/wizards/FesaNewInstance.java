/*
 * Command handler that runs the shared save, validate and open-wizard flow for
 * FesaNewInstanceWizard, then refreshes the workspace once that flow returns.
 */
package cern.fesa.plugin.handlers.wizards;

import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.wizard.New.FesaNewInstanceWizard;

import org.eclipse.core.commands.ExecutionEvent;

public class FesaNewInstance extends FesaWizardBaseHandler {

	public FesaNewInstance() {

		id = FesaNewInstanceWizard.ID;

	}

	@Override
	public Object execute(ExecutionEvent event) {
		super.execute(event);
		FesaPluginUtils.refreshWorkspace();
		return null;
	}

}
