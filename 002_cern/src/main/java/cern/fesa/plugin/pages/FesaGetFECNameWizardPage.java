package cern.fesa.plugin.pages;

import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.utils.FesaUtils;

import java.io.File;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class represents a IWizardPage asking for the name of a new FEC.
 * 
 */
public class FesaGetFECNameWizardPage extends WizardPage implements
		ModifyListener {

	/** The Logger. */
	private static final Logger LOGGER = Logger
			.getLogger(FesaGetFECNameWizardPage.class);

	/** The Fesa file to process. */
	public FesaDeployUnit fesaDeployUnit;

	/** The file used to look up the existing FECs. */
	public File file;

	/** This is the name of the FEC to add. */
	private Text textBox;

	private Label fecList;

	private Button createInstance;

	/**
	 * Stays null until getFECNamesInWorkspace finds a file. While it is null, every name is
	 * accepted.
	 */
	String[] FECsInWorkspace = null;

	/**
	 * This class creates a new FesaGetFECNameWizardPage with a default title
	 * and description.
	 * 
	 */
	public FesaGetFECNameWizardPage() {
		super(
				FesaPluginConfigurator
						.getMessage(FesaPluginConstants.NEW_PROJECT_TITLE));
		setTitle(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.NEW_PROJECT_TITLE));
		setDescription(FesaPluginConfigurator
				.getMessage(FesaPluginConstants.NEW_PROJECT_DESCRIPTION));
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
		textBox.setFocus();

		Label lblExistingFecsIn = new Label(container, SWT.NONE);
		lblExistingFecsIn.setText("Existing FECs in workspace");

		fecList = new Label(container, SWT.BORDER | SWT.V_SCROLL);
		fecList.setLayoutData(new RowData(200, SWT.DEFAULT));
		// Must run after fecList exists, because it writes the list into it. file and
		// fesaDeployUnit must be set before createControl.
		getFECNamesInWorkspace();

		createInstance = new Button(container, SWT.CHECK);
		createInstance.setSelection(true);
		createInstance.setText("Create new instance for this FEC");

		// The page starts incomplete. Only modifyText can mark it complete.
		setPageComplete(false);

		setControl(container);
	}

	public void getFECNamesInWorkspace() {
		try {
			if (file != null) {
				FECsInWorkspace = FesaUtils.getFECNames(file,
						this.fesaDeployUnit.getDeployUnitName());
				// Sorts in place, then joins the names one per line. trim drops the final newline.
				Arrays.sort(FECsInWorkspace);
				StringBuilder s = new StringBuilder();
				for (String fec : FECsInWorkspace) {
					s.append(fec + "\n");
				}
				fecList.setText(s.toString().trim());
			}
		} catch (FesaException e) {
			LOGGER.error(e.getMessage());
		}

	}

	/**
	 * Compares the trimmed text exactly and case-sensitively against the existing FEC names.
	 */
	private boolean checkFECName() {
		boolean exists = false;
		if (FECsInWorkspace != null) {
			for (String s : FECsInWorkspace) {
				if (s.equals(textBox.getText().trim())) {
					exists = true;
					break;
				} 
			}
		}
		return exists;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		boolean pageComplete = false;
		// The page is complete whenever the name is not empty and not already in the list.
		pageComplete = !getText().isEmpty() && !checkFECName();
		setPageComplete(pageComplete);

	}

	public String getText() {
		return textBox.getText().trim();
	}

	/**
	 * Only valid after createControl, because the checkbox does not exist before then.
	 */
	public boolean getCreateInstance() {
		return createInstance.getSelection();
	}
}
