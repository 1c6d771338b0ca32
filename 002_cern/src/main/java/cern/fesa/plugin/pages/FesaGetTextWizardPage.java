package cern.fesa.plugin.pages;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class represents a IWizardPage asking for a name.
 * 
 */
public class FesaGetTextWizardPage extends WizardPage implements ModifyListener {

	/** This is the name to add. */
	private Text textBox;

	/** Defines if the page is the last one. */
	private boolean isLastPage;

	{
		// With false, canFlipToNextPage allows Next once text is entered.
		isLastPage = false;
	}

	/**
	 * This class creates a new FesaGetTextWizardPage with a default title and
	 * description.
	 * 
	 */
	public FesaGetTextWizardPage() {
		super(
				FesaPluginConfigurator
						.getMessage(FesaPluginConstants.NEW_PROJECT_TITLE));
		setTitle(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.NEW_PROJECT_TITLE));
		setDescription(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.NEW_PROJECT_DESCRIPTION));
	}

	public FesaGetTextWizardPage(String title, String description) {
		super(title);
		setTitle(title);
		setDescription(description);
	}

	@Override
	public void performHelp() {
	}

	@Override
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);

		RowLayout rowLayout = new RowLayout();
		rowLayout.type = SWT.VERTICAL;
		rowLayout.marginLeft = 50;
		rowLayout.marginRight = 50;
		rowLayout.marginTop = 20;
		rowLayout.marginBottom = 50;
		rowLayout.spacing = 20;
		container.setLayout(rowLayout);

		Label lblLabel = new Label(container, SWT.NONE);
		lblLabel.setText(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.ADD_NAME));

		textBox = new Text(container, SWT.BORDER);
		textBox.setLayoutData(new RowData(200, SWT.DEFAULT));
		textBox.addModifyListener(this);

		setControl(container);
		textBox.setFocus();
		setPageComplete(false);

	}

	@Override
	public boolean isCurrentPage() {
		return super.isCurrentPage();
	}

	@Override
	public void modifyText(ModifyEvent e) {
		// Uses the trimmed text, as canFlipToNextPage does, so text of only spaces leaves the page
		// incomplete.
		setPageComplete(getText().length() > 0);
	}

	@Override
	public boolean canFlipToNextPage() {
		// Next is offered only on a page not marked last, and only with non-blank text.
		if (!isLastPage() && getText().length() > 0) {
			return true;
		}
		return false;
	}

	public String getText() {
		return textBox.getText().trim();
	}

	/**
	 * Only valid after createControl. Setting the text also fires modifyText, which updates page
	 * completeness.
	 */
	public void setText(String text) {
		textBox.setText(text);
	}

	/**
	 * Getter for isLastPage
	 * 
	 * @return true if the page is the last.
	 */
	public boolean isLastPage() {
		return isLastPage;
	}

	/**
	 * Setter for isLastPage
	 * 
	 * @param isLastPage
	 *            true if the page is the last.
	 */

	public void setLastPage(boolean isLastPage) {
		this.isLastPage = isLastPage;
	}

}
