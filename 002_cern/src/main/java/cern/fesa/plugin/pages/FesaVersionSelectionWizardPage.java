/*
 * Lets the user pick one FESA version from a read-only combo and gives the pick to the wizard
 * through getCurrentFesaVersion. createControl loads the versions from FesaConfigurator and lists
 * them in reverse sorted order. When exactly one version exists, it is selected and the page
 * starts complete. Otherwise the page stays incomplete until the combo's modify listener fires on
 * a selection.
 */
package cern.fesa.plugin.pages;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import java.util.Arrays;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class FesaVersionSelectionWizardPage extends WizardPage {

	private Combo fesaVersions;

	private final static Logger LOGGER = Logger.getLogger(FesaVersionSelectionWizardPage.class);
	private String[] listFesaVersion;

	private String currentFesaVersion;

	public FesaVersionSelectionWizardPage() {
		super(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_FESA_VERSION_TITLE));
		setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_FESA_VERSION_TITLE));
		setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_FESA_VERSION_DESCRIPTION));

	}

	public void createControl(final Composite parent) {

		SashForm container = new SashForm(parent, SWT.HORIZONTAL);
		GridLayout containerLayout = new GridLayout();
		containerLayout.numColumns = 1;
		containerLayout.marginTop = 20;
		containerLayout.marginBottom = 20;

		container.setLayout(containerLayout);
		setControl(container);

		// row 2
		Composite row2 = new Composite(container, SWT.NONE);
		RowLayout rowLayout2 = new RowLayout();
		rowLayout2.marginLeft = 150;
		rowLayout2.marginTop = 100;
		row2.setLayout(rowLayout2);

		// Being read-only, the combo's text is always empty or one of the listed versions.
		fesaVersions = new Combo(row2, SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
		RowData data = new RowData();
		data.width = 100;
		data.height = 30;
		fesaVersions.setLayoutData(data);

		// listener on change in order to manage the next and ok button

		fesaVersions.addModifyListener(new ModifyListener() {

			public void modifyText(final ModifyEvent e) {
				LOGGER.trace(e);
				// Any change marks the page complete, and nothing here marks it incomplete again.
				setPageComplete(true);

			}

		});

		// loading fesa version

		listFesaVersion = FesaConfigurator.getInstance().getFesaVersions();
		// This is descending string order, not numeric order: "2.9" comes before "2.10" because
		// the character '9' sorts above '1'.
		Arrays.sort(listFesaVersion, Collections.reverseOrder());
		fesaVersions.setItems(listFesaVersion);

		// setting ok button
		if (fesaVersions.getItemCount() == 1) {
			fesaVersions.select(0);
			this.setPageComplete(true);
		} else {
			this.setPageComplete(false);
		}

	}

	public String[] getListFesaVersion() {
		return listFesaVersion;
	}

	@Override
	public boolean isCurrentPage() {

		return super.isCurrentPage();
	}

	public String getCurrentFesaVersion() {
		// Reads the combo on every call and overwrites the field, so any value given to
		// setCurrentFesaVersion is lost on the next read.
		currentFesaVersion = fesaVersions.getText();
		return currentFesaVersion;
	}

	public void setCurrentFesaVersion(final String currentFesaVersion) {
		this.currentFesaVersion = currentFesaVersion;
	}

}
