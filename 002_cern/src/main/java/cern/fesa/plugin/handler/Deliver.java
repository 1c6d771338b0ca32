package cern.fesa.plugin.handler;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.entity.FesaModel;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.FesaDocument;
import cern.fesa.plugin.job.FesaClassDeliveryJob;
import cern.fesa.plugin.job.FesaDeployUnitDeliveryJob;
import cern.fesa.plugin.wizard.export.DeliveryWizard;
import cern.fesa.repository.SVNUtilities;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Delivers a class or a deploy unit to the CPU chosen in the delivery wizard, which first lists the
 * files of the project that are not under version control.
 */
public class Deliver extends JobHandler {

	private static final Logger LOGGER = Logger.getLogger(Deliver.class);

	@Override
	protected void schedule(ExecutionEvent event, FesaDocument document) {
		FesaModel model = document.getModel();
		if (!(model instanceof FesaClass || model instanceof FesaDeployUnit)) {
			return;
		}
		File project = document.getFile().getProject().getLocation().toFile();
		List<File> uncommitted = Collections.singletonList(project); // unless the repository tells which files
		try {
			if (SVNUtilities.getClientManager() != null) { // the credentials to read it are given
				uncommitted = FesaConfigurator.getInstance().getRepositoryManagement().checkResourceUnderVersionControl(project, true);
			}
		} catch (FesaException e) {
			LOGGER.info(project + " is not a working copy: " + e.getMessage());
		}
		DeliveryWizard wizard = new DeliveryWizard(uncommitted);
		if (new WizardDialog(HandlerUtil.getActiveShell(event), wizard).open() != Window.OK) {
			return;
		}
		Job job = model instanceof FesaClass ? new FesaClassDeliveryJob((FesaClass) model, wizard.getCpu(), document.getFile())
				: new FesaDeployUnitDeliveryJob((FesaDeployUnit) model, wizard.getCpu(), document.getFile());
		job.schedule();
		refreshWhenDone(job, document);
	}
}
