/*
 * Shows a read-only combo of the CPUs listed by the lab configurator and lets the wizard read the
 * chosen one. createControl fills the combo and preselects its first entry, so the page is
 * complete at once unless there are no CPUs; widgetSelected recomputes completion after each
 * choice.
 */
package cern.fesa.plugin.pages;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page for CPU selection.
 * 
 * 
 */
public class FesaSelectCPUWizardPage extends WizardPage implements SelectionListener {

    /**
     * Null until createControl runs, which is why getCPUComboItemNumber reports 0 in that case.
     */
    private Combo cpuCombo;

    /**
     * 
     * 
     * @return number of CPUs in the combo
     */
    public int getCPUComboItemNumber() {
        if (cpuCombo != null) {
            return cpuCombo.getItemCount();
        } else {
            return 0;
        }
    }

    public FesaSelectCPUWizardPage() {

        super(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_CPU_TITLE));
        setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_CPU_TITLE));
        setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_CPU_DESCRIPTION));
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
        Label label = new Label(container, SWT.NONE);
        label.setText("Select CPU");
        cpuCombo = new Combo(container, SWT.READ_ONLY);
        cpuCombo.addSelectionListener(this);
        RowData data = new RowData();
        data.width = 100;
        data.height = 20;
        cpuCombo.setLayoutData(data);
        // Items are read from the lab configurator once, when the page is created.
        cpuCombo.setItems(FesaConfigurator.getInstance().getLabConfigurator().getCpus());

        // Preselecting index 0 lets the user finish without touching the combo; with no CPUs the
        // page starts incomplete.
        if (cpuCombo.getItemCount() > 0) {
            cpuCombo.select(0);
            setPageComplete(true);
        } else {
            setPageComplete(false);
        }

        setControl(container);
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // Does nothing
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void widgetSelected(SelectionEvent e) {

        // Completion needs at least one item and a selection index other than -1, which SWT uses
        // for no selection.
        if ((cpuCombo.getItemCount() > 0) && (cpuCombo.getSelectionIndex() != -1)) {
            setPageComplete(true);
        } else {
            setPageComplete(false);
        }

    }

    /**
     * 
     * 
     * @return selected CPU
     */
    public String getCPU() {
        // Needs a selection: with none the index is -1 and getItem throws
        // IllegalArgumentException.
        return cpuCombo.getItem(cpuCombo.getSelectionIndex());
    }
}
