package cern.fesa.plugin.pages;

import cern.fesa.plugin.core.FesaPluginConfigurator;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This class represents a IWizardPage telling the user to cancel the wizard.
 * 
 */
public class FesaNoWizardPage extends WizardPage {

	/**
	 * This class creates a new page using the message of the given key as
	 * title and description.
	 * 
	 * @param title
	 *            page title
	 */
	public FesaNoWizardPage(String title) {
		// title is a message key. Its message becomes the page name, the title and the
		// description.
		super(FesaPluginConfigurator.getMessage(title));
		setTitle(FesaPluginConfigurator.getMessage(title));
		setDescription(FesaPluginConfigurator.getMessage(title));
	}

	@Override
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.V_SCROLL);
		RowLayout rowLayout = new RowLayout();
		rowLayout.type = SWT.VERTICAL;
		rowLayout.marginLeft = 50;
		rowLayout.marginRight = 50;
		rowLayout.marginTop = 20;
		rowLayout.marginBottom = 50;
		rowLayout.spacing = 20;
		container.setLayout(rowLayout);

		Label lblLabel = new Label(container, SWT.DEFAULT);
		lblLabel.setText("Please press Cancel button");
		// Replaces the resolved title once the control is created.
		setTitle("Error");
		// The page is never complete, so the only way out of the wizard is Cancel.
		setPageComplete(false);

		setControl(container);

	}
}
