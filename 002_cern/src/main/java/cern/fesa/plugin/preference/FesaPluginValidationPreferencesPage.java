package cern.fesa.plugin.preference;

import cern.fesa.model.validation.FesaClxXSDSchema;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.popup.ExceptionDialog;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The preferences page for validation in the FESA Plug-in.
 * 
 * @see FesaPluginXMLEditorPreferencesPage
 */
public class FesaPluginValidationPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {
    /**
     * The logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(FesaPluginValidationPreferencesPage.class);

    /**
     * Cast in init so save() can be called in performOk.
     */
    private ScopedPreferenceStore preferences;

    private Combo validationLevelCombo;
    private Combo validationStateCombo;
    private Combo errorHighlightingCombo;

    /**
     * Constructs the content structures in the preferences page for validation.
     * 
     * @return the SWT composite which contains the complete preference page for validation of the FESA plug-in.
     * @see PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite parent) {
        Composite entryTable = new Composite(parent, SWT.NONE);
        GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
        entryTable.setLayoutData(data);
        GridLayout layout = new GridLayout();
        entryTable.setLayout(layout);

        Composite logComposite = new Composite(entryTable, SWT.NONE);
        GridLayout logLayout = new GridLayout();
        logLayout.numColumns = 2;
        logComposite.setLayout(logLayout);
        data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        logComposite.setLayoutData(data);

        Composite levelComposite = new Composite(entryTable, SWT.NONE);
        GridLayout levelLayout = new GridLayout();
        levelLayout.numColumns = 2;
        levelComposite.setLayout(levelLayout);
        data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        levelComposite.setLayoutData(data);

        Label level = new Label(levelComposite, SWT.NONE);
        level.setText("Set validation level");

        validationLevelCombo = new Combo(levelComposite, SWT.READ_ONLY);
        validationLevelCombo.setItems(FesaPluginConstants.ERROR_LEVELS);
        // Unlike the two combos below, the start selection comes from the schema's current level,
        // not the preference store.
        validationLevelCombo.select(FesaClxXSDSchema.getValidationLevel() - 1);

        Label steps = new Label(levelComposite, SWT.NONE);
        steps.setText("Set validation condition");

        validationStateCombo = new Combo(levelComposite, SWT.READ_ONLY);
        validationStateCombo.setItems(FesaPluginConstants.VALIDATION_STEPS);
        // Stored steps are 1-based and combo indices 0-based, so a stored 1 selects the first
        // item. SWT ignores an out-of-range index, so a stored value of 0 leaves nothing selected.
        validationStateCombo.select(preferences.getInt(FesaPluginConstants.VALIDATION_STEP) - 1);

        Label errorHighlighting = new Label(levelComposite, SWT.NONE);
        errorHighlighting.setText("Set error highlighting level");

        errorHighlightingCombo = new Combo(levelComposite, SWT.READ_ONLY);
        errorHighlightingCombo.setItems(FesaPluginConstants.ERROR_HIGHLIGHTING_LEVELS);
        errorHighlightingCombo.select(preferences.getInt(FesaPluginConstants.ERROR_HIGHLIGHTING_LEVEL) - 1);

        return entryTable;
    }

    /**
     * Initializes the preference page for the workbench.
     */
    public void init(IWorkbench workbench) {
        // The workbench calls init before createContents, so preferences is set before
        // createContents reads from it.
        this.preferences = (ScopedPreferenceStore) FesaPluginConfigurator.getDefault().getPreferenceStore();
    }

    /**
     * Resets to the default settings.
     */
    protected void performDefaults() {
        /* No defaults */
    }

    /**
     * Saves the new settings and returns <code>true</code> indicating the save.
     * 
     * @return <code>true</code> always.
     * @see PreferencePage#performOk()
     */
    @Override
    public boolean performOk() {
        // +1 turns the 0-based index back into the stored 1-based value. With no list item
        // selected the index is -1, so 0 is stored.
        int errorLevel = validationLevelCombo.getSelectionIndex() + 1;
        // Each value goes both to the store, which persists it, and to the live setting, so the
        // change applies without reopening anything.
        preferences.setValue(FesaPluginConstants.ERROR_LEVEL, errorLevel);
        FesaClxXSDSchema.setValidationLevel(errorLevel);

        int validationStep = validationStateCombo.getSelectionIndex() + 1;
        preferences.setValue(FesaPluginConstants.VALIDATION_STEP, validationStep);
        FesaPluginConfigurator.getDefault().getFesaConfigurator().setValidationStep(validationStep);

        int errorHighlightingLevel = errorHighlightingCombo.getSelectionIndex() + 1;
        preferences.setValue(FesaPluginConstants.ERROR_HIGHLIGHTING_LEVEL, errorHighlightingLevel);
        FesaPluginConfigurator.getDefault().getFesaConfigurator().setErrorHighlightingLevel(errorHighlightingLevel);

        // A failed save is logged and shown, yet the page still returns true. The live settings
        // above have already changed, so they differ from disk until the next successful save.
        try {
            this.preferences.save();
        } catch (IOException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        }
        return true;
    }
}
