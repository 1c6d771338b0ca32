/*
 * Command handler that runs the shared save, validate and open-wizard flow for
 * FesaCopyClassWizard, with no extra step.
 */
package cern.fesa.plugin.handlers.wizards;

import cern.fesa.plugin.wizard.New.FesaCopyClassWizard;

import org.eclipse.core.commands.ExecutionEvent;

public class FesaCopyClass extends FesaWizardBaseHandler {

	public FesaCopyClass() {

		id = FesaCopyClassWizard.ID;

	}

	@Override
	public Object execute(ExecutionEvent event) {
		super.execute(event);
		return null;
	}
}
