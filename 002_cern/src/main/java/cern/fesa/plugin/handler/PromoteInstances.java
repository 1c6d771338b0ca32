/*
 * For a deploy-unit document only, collects the files of its instance documents and lets the user
 * pick some in a wizard. It schedules one promotion job per picked file, passing the folder that
 * holds the file, and refreshes the project after each job. Cancelling the wizard schedules
 * nothing.
 */
package cern.fesa.plugin.handler;

import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.plugin.core.FesaDocument;
import cern.fesa.plugin.job.FesaPromoteInstancesJob;
import cern.fesa.plugin.wizard.update.PromoteInstancesWizard;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Promotes the instances of a deploy unit chosen in the promotion wizard to the current instance
 * schemas of their FECs, keeping their values.
 */
public class PromoteInstances extends JobHandler {

	@Override
	protected void schedule(ExecutionEvent event, FesaDocument document) throws Exception {
		if (!(document.getModel() instanceof FesaDeployUnit)) {
			return;
		}
		// A set, so an instance file reached through two documents is offered only once.
		Set<File> instances = new HashSet<File>();
		for (FesaDocument instance : retrieveInstanceDocuments(document)) {
			instances.add(instance.getFile().getLocation().toFile());
		}
		PromoteInstancesWizard wizard = new PromoteInstancesWizard(instances);
		if (new WizardDialog(HandlerUtil.getActiveShell(event), wizard).open() != Window.OK) {
			return;
		}
		// Each selected file gets its own job and its own refresh listener, so the project is
		// refreshed once per finished job.
		for (File instance : wizard.getSelectedInstances()) {
			// The folder passed is the one that contains the instance file.
			Job job = new FesaPromoteInstancesJob((FesaDeployUnit) document.getModel(), instance.getParentFile(), instance);
			job.schedule();
			refreshWhenDone(job, document);
		}
	}
}
