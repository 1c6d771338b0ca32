/*
 * Wizard page with a single checkbox, unchecked by default, that records whether to export to the
 * database.
 */
package cern.fesa.plugin.pages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Lets the user decide whether or not to export to the database.
 */
public class FesaOptInDatabaseExport extends WizardPage {
	private Button btnExportToDatabase;

	public FesaOptInDatabaseExport() {
		super("Opt-in to database export");
		setTitle("Opt-in to database export");
		setDescription("Opt-in to database export.");
	}

	/**
	 * Sets only the page name, leaving the title and description unset.
	 */
	protected FesaOptInDatabaseExport(String pageName) {
		super(pageName);

	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.V_SCROLL);

		// Nothing on this page calls setPageComplete(true), so the page stays incomplete whatever
		// the checkbox state.
		setPageComplete(false);

		setControl(container);
		container.setLayout(new FormLayout());

		{
			btnExportToDatabase = new Button(container, SWT.CHECK);
			FormData fd_btnShareAutomatically = new FormData();
			// Places the checkbox 5 pixels from the container's top and left edges.
			fd_btnShareAutomatically.top = new FormAttachment(0, 5);
			fd_btnShareAutomatically.left = new FormAttachment(0, 5);
			btnExportToDatabase.setLayoutData(fd_btnShareAutomatically);
			btnExportToDatabase.setText("Export to database");
		}
	}

	/**
	 * Reads the live widget, so it works only after createControl has built the checkbox.
	 */
	public boolean getExportToDatabase() {
		return btnExportToDatabase.getSelection();
	}
}
