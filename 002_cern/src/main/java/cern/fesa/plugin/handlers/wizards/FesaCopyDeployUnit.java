/*
 * Command handler that runs the shared save, validate and open-wizard flow for
 * FesaCopyDeployUnitWizard, with no extra step afterwards.
 */
package cern.fesa.plugin.handlers.wizards;

import cern.fesa.plugin.wizard.New.FesaCopyDeployUnitWizard;

import org.eclipse.core.commands.ExecutionEvent;

public class FesaCopyDeployUnit extends FesaWizardBaseHandler {

	public FesaCopyDeployUnit() {

		id = FesaCopyDeployUnitWizard.ID;

	}

	@Override
	public Object execute(ExecutionEvent event) {
		super.execute(event);
		return null;
	}
}
