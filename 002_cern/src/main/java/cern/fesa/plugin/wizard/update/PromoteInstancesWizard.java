/*
 * Lets the user pick instance files to promote, either all of them or a single one. Each file is
 * stored under a label made of its parent folder and name. The page shows these labels, and
 * performFinish maps the choice back to files, which the caller reads with getSelectedInstances.
 */
package cern.fesa.plugin.wizard.update;

import cern.fesa.plugin.pages.FesaSelectPromoteInstancesWizardPage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.wizard.Wizard;

public class PromoteInstancesWizard extends Wizard {

	Map<String, File> instanceFiles = new HashMap<String, File>();
	List<File> selectedFiles;

	FesaSelectPromoteInstancesWizardPage selectPromoteInstances;

	public PromoteInstancesWizard(Set<File> instanceFiles) {

		for (File f : instanceFiles) {
			// The label is both the text the user sees and the key used to find the file again in
			// performFinish.
			String s = f.getParent() + " : " + f.getName();
			this.instanceFiles.put(s, f);
		}

	}

	public void addPages() {
		selectPromoteInstances = new FesaSelectPromoteInstancesWizardPage();
		// The labels come in HashMap key order, so the list is not sorted.
		ArrayList<String> instanceList = new ArrayList<String>(instanceFiles.keySet());
		selectPromoteInstances.setInstanceNames(instanceList);
		addPage(selectPromoteInstances);
	}

	public boolean performFinish() {
		if (selectPromoteInstances.getAllInstancesSelected()) {

			// All selected
			selectedFiles = new ArrayList<File>(instanceFiles.values());
		} else {

			// Get just the selected one
			selectedFiles = new ArrayList<File>(1);
			String s = selectPromoteInstances.getInstance();
			// The page returns the label, which is looked up in the map to get the file.
			selectedFiles.add(instanceFiles.get(s));
		}
		return true;
	}

	public List<File> getSelectedInstances() {
		// Stays null until performFinish has run.
		return selectedFiles;
	}
}
