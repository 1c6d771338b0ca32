/*
 * Collects delivery settings. When uncommitted files are given, a check page first lists their
 * names, one per line. A CPU page always follows. Finish only stores the chosen CPU, which the
 * caller reads with getCpu.
 */
package cern.fesa.plugin.wizard.export;

import cern.fesa.plugin.pages.FesaDeliveryRepositoryCheckPage;
import cern.fesa.plugin.pages.FesaSelectCPUWizardPage;

import java.io.File;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;

public class DeliveryWizard extends Wizard {

	public static String ID = "cern.fesa.plugin.wizards.deliver";

	String uncommitted;
	String cpu;

	FesaDeliveryRepositoryCheckPage svnCheckPage;
	FesaSelectCPUWizardPage cpuPage;

	public DeliveryWizard(List<File> uncommittedFiles) {
		StringBuilder sb = new StringBuilder();

		for (File f : uncommittedFiles) {
			sb.append(f.getName() + "\n");
		}

		// An empty file list gives an empty string, which makes addPages skip the check page.
		uncommitted = sb.toString();
	}

	public void addPages() {
		if (!uncommitted.isEmpty()) {
			svnCheckPage = new FesaDeliveryRepositoryCheckPage();
			svnCheckPage.setFilesList(uncommitted);
			addPage(svnCheckPage);
		}

		cpuPage = new FesaSelectCPUWizardPage();
		addPage(cpuPage);
	}

	public boolean canFinish() {
		// Only the CPU page decides Finish, so the repository check page never blocks it.
		return cpuPage.isPageComplete();
	}

	public boolean performFinish() {
		cpu = cpuPage.getCPU();
		return true;
	}

	public String getCpu() {
		return cpu;
	}

}
