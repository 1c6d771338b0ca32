/*
 * Lets the user promote either all instances or a single one chosen from a list. A checkbox,
 * ticked by default, drives allInstancesSelected and enables the list only when unticked. The list
 * is refilled from instanceNames each time the page becomes visible, so names set after
 * createControl still appear. The page is complete from creation, and list selections recompute
 * completion. getInstance returns the selected name trimmed of surrounding whitespace.
 */
package cern.fesa.plugin.pages;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Wizard page for instances selection.
 * 
 * 
 */
public class FesaSelectPromoteInstancesWizardPage extends WizardPage implements SelectionListener {

    private List instancesListBox;
    private String[] instanceNames;
   
    private Button allInstances;
    /**
     * Starts true to match the checkbox's initial ticked state; the checkbox listener keeps the
     * two in step.
     */
    private boolean allInstancesSelected = true;
    
    public boolean getAllInstancesSelected() {
    	return allInstancesSelected;
    }
    
    public void setAllInstancesSelected(boolean allInstancesSelection) {
    	allInstancesSelected = allInstancesSelection;
    }

    public FesaSelectPromoteInstancesWizardPage() {

        super(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_PROMOTEINSTANCES_TITLE));
        setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_PROMOTEINSTANCES_TITLE));
        setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_PROMOTEINSTANCES_DESCRIPTION));
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void createControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        RowLayout layout = new RowLayout();
        layout.type = SWT.VERTICAL;
        layout.marginLeft = 50;
        layout.marginRight = 50;
        layout.marginTop = 20;
        layout.marginBottom = 50;
        layout.spacing = 20;
        container.setLayout(layout);

        allInstances = new Button(container, SWT.CHECK);
        allInstances.setSelection(true);
        allInstances.setText("Promote all instances");
        allInstances.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
              // Ticked: promote all and disable the list. Unticked: enable the list and preselect
              // its first item so getInstance has a selection; select(0) does nothing on an empty
              // list.
              if (allInstances.getSelection()) {
            	  setAllInstancesSelected(true);
            	  instancesListBox.setEnabled(false);
              } else {
            	  setAllInstancesSelected(false);
            	  instancesListBox.setEnabled(true);
                  instancesListBox.select(0);
              }	
              // Either branch marks the page complete, including when the list is empty.
              setPageComplete(true);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
        
        
        Label label = new Label(container, SWT.NONE);
        label.setText(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_INSTANCE));
        instancesListBox = new List(container, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        instancesListBox.setLayoutData(new RowData(381, 182));
        instancesListBox.addSelectionListener(this);
        // Disabled at start to match the ticked checkbox.
        instancesListBox.setEnabled(false);
        setPageComplete(true);
        setControl(container);
        // Sorts the array current at creation; instanceNames must be set before this or
        // Arrays.sort throws NullPointerException. A later setInstanceNames replaces it with a new
        // copy shown in the caller's order.
        Arrays.sort(instanceNames);

    }

    @Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		if (visible) {

			// removeAll first keeps entries from doubling when the page is shown again; any
			// earlier list selection is lost.
			instancesListBox.removeAll();
			for (int i=0; i< instanceNames.length; i++) {
				instancesListBox.add(instanceNames[i]);
			}
			
			// With names present the first is preselected; with none, completion is left as it
			// was.
			if (instanceNames != null && instanceNames.length > 0) {
				instancesListBox.select(0);			
				setPageComplete(true);
			}
		}
	}

	/**
     * 
     * {@inheritDoc}
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {

        if ((instancesListBox.getItemCount() > 0) && (instancesListBox.getSelectionIndex() != -1)) {
            setPageComplete(true);
        } else {
            setPageComplete(false);
        }
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void widgetSelected(SelectionEvent e) {

        widgetDefaultSelected(e);
    }

    /**
     * 
     * 
     * @return name of the selected instance
     */
    public String getInstance() {
        // Needs a selection: with none the index is -1 and getItem throws
        // IllegalArgumentException.
        return instancesListBox.getItem(instancesListBox.getSelectionIndex()).trim();
    }

    /**
     * Get the array of instance names
     * 
     * 
     * @return instance names
     */
    public String[] getInstanceNames() {
        return instanceNames;
    }

    /**
     * Sets the array of instance names to be displayed in this wizard page.
     * 
     * 
     * @param instanceNames
     *            instance names
     */
    public void setInstanceNames(ArrayList<String> instanceNames) {

        // Copies the names into a new array, so later changes to the caller's ArrayList do not
        // affect the page.
        this.instanceNames = new String[instanceNames.size()];
        instanceNames.toArray(this.instanceNames);
    }

	
}
