/*
 * Shows a single-selection list of FEC names supplied by the caller and reports the chosen one.
 * setFecNames must be called before createControl, which sorts the names and preselects the first;
 * both selection callbacks then recompute page completion the same way. getFecName returns the
 * selected item with surrounding whitespace trimmed.
 */
package cern.fesa.plugin.pages;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;

import java.util.Arrays;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Wizard page for fec selection.
 * 
 * 
 */
public class FesaSelectFecWizardPage extends WizardPage implements SelectionListener {

    private List fecListBox;
    /**
     * Stored by reference in setFecNames and sorted in place in createControl, so the caller's
     * array and getFecNames both end up in sorted order.
     */
    private String[] fecNames;

    public FesaSelectFecWizardPage() {

        super(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_FEC_TITLE));
        setTitle(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_FEC_TITLE));
        setDescription(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_FEC_DESCRIPTION));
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
        label.setText(FesaPluginConfigurator.getMessage(FesaPluginConstants.SELECT_FEC_NAME));
        fecListBox = new List(container, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        fecListBox.addSelectionListener(this);
        // Width fixed at 200 pixels; -1 (SWT.DEFAULT) leaves the height to the list's preferred
        // size.
        fecListBox.setLayoutData(new RowData(200, -1));
        // fecNames must already be set; a null array makes Arrays.sort throw NullPointerException.
        Arrays.sort(fecNames);
        fecListBox.setItems(fecNames);
        // On an empty list select(0) selects nothing, so the index stays -1 and the page starts
        // incomplete. Example: names {"b", "a"} show "a" preselected.
        fecListBox.select(0);
        setPageComplete(fecListBox.getSelectionIndex() != -1);
        setControl(container);
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {

        if ((fecListBox.getItemCount() > 0) && (fecListBox.getSelectionIndex() != -1)) {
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

        // Single and double clicks are handled alike by delegating to the default-selection
        // handler.
        widgetDefaultSelected(e);
    }

    /**
     * 
     * 
     * @return name of the selected fec
     */
    public String getFecName() {
        // Example: a selected item " fec1 " yields "fec1"; with no selection the index is -1 and
        // getItem throws.
        return fecListBox.getItem(fecListBox.getSelectionIndex()).trim();
    }

    /**
     * Get the array of fec names
     * 
     * 
     * @return fec names
     */
    public String[] getFecNames() {
        return fecNames;
    }

    /**
     * Sets the array of fec names to be displayed in this wizard page.
     * 
     * 
     * @param fecNames
     *            fec names
     */
    public void setFecNames(String[] fecNames) {

        this.fecNames = fecNames;
    }
}
