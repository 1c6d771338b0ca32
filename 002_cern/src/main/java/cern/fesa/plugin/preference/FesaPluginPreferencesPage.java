package cern.fesa.plugin.preference;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page
 * that is contributed to the Preferences dialog.
 * <p>
 * It is the root page of the FESA plugin preferences
 * and only shows a short description.
 */

public class FesaPluginPreferencesPage extends
		PreferencePage implements IWorkbenchPreferencePage {

	
	/**
	 * The root page only shows a label. It holds no values, so init and performDefaults have
	 * nothing to do.
	 */
	protected Control createContents(Composite parent) {
		Composite entryTable = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		entryTable.setLayoutData(data);
		GridLayout layout = new GridLayout();
		entryTable.setLayout(layout);
		Label text = new Label(entryTable, SWT.NONE);
		text.setText("Preferences for the FESA Eclipse plugin");
		return entryTable;
	}

	public void init(IWorkbench workbench) {
	}
	
	protected void performDefaults() {
	}
	
	/**
	 * Defers to the default, which accepts and lets the dialog close.
	 */
	public boolean performOk() {
		return super.performOk();
	}

}
