package cern.fesa.plugin.pages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Asks the user to confirm that everything has been committed before the
 * delivery, listing the files not synchronized with the repository.
 */
public class FesaDeliveryRepositoryCheckPage extends WizardPage {
	
	/**
	 * Must be set before createControl. The label text is built once there, and a null list is
	 * shown as "null".
	 */
	private String filesList;

	public String getFilesList() {
		return filesList;
	}

	public void setFilesList(String filesList) {
		this.filesList = filesList;
	}

	public FesaDeliveryRepositoryCheckPage() {
		super("Delivery SVN Check");
		setTitle("Delivery SVN Check");
		setDescription("Have you committed the changes before releasing ?");
	}

	public void createControl(Composite parent) {
		
		ScrolledComposite scrollable = new ScrolledComposite(parent,
				SWT.H_SCROLL | SWT.V_SCROLL);
		
		Composite container = new Composite(scrollable, SWT.NONE);

		RowLayout rowLayout = new RowLayout();
		rowLayout.type = SWT.VERTICAL;
		rowLayout.marginLeft = 50;
		rowLayout.marginRight = 50;
		rowLayout.marginTop = 20;
		rowLayout.marginBottom = 50;
		rowLayout.spacing = 20;
		container.setLayout(rowLayout);
		
		Label lblLabel = new Label(container, SWT.NONE);
		lblLabel.setText("Have you generated the code and committed everything? If not, please cancel the delivery procedure."
				+ "\n\nFiles not synchronized with the repository:\n" + getFilesList());
		
		// Set the child as the scrolled content of the ScrolledComposite
		container.pack();
		// The content is packed first because the scrolled composite shows its content at the
		// content's own size. An unsized container would show no text.
		scrollable.setContent(container);
		setControl(scrollable);

	}


}
