/*
 * Shows an expert preference page with three checkboxes and an auto-save delay combo, all read
 * from and written back to the plug-in's shared preference store. The workbench calls init first,
 * which fetches that store, and then createContents, which needs the store to set each control's
 * initial state. On OK, performOk pushes two of the flags into static fields of other modules and
 * stores all four values. It then starts or stops the auto-save job from the chosen delay, shows a
 * warning if any option is on, and saves the store.
 */
package cern.fesa.plugin.preference;

import cern.fesa.labcontrol.FesaLabConstants;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.popup.ExceptionDialog;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog.
 * 
 * <p>
 * This page is used to modify preferences only. They are stored in the
 * preference store that belongs to the main plug-in class. That way,
 * preferences can be accessed directly via the preference store.
 */

public class FesaPluginExpertSettingsPage extends PreferencePage implements IWorkbenchPreferencePage{

    private static final Logger LOGGER = Logger.getLogger(FesaPluginExpertSettingsPage.class);

    /**
     * Set by init and read by createContents and performOk; the cast exposes save(), which
     * performOk uses to write the values to disk.
     */
    private ScopedPreferenceStore preferences;

    private Button btnDontCheckRepository;
    private Button btnAllowBrokenFesaClassTemplates;

    private Button btnFormatOnSave;

    private Combo saveDelays;

    private Label label;

    /**
     * No layout manager is used: every control gets fixed pixel bounds, so a new control needs its
     * own free y offset (the current ones sit at 19, 50, 80, 115, 150 and 180).
     */
    protected Control createContents(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);

        label = new Label(container, SWT.NONE);
        label.setText("Define expert settings");
        label.setBounds(10, 19, 158, 23);

        btnDontCheckRepository = new Button(container, SWT.CHECK);
        btnDontCheckRepository.setBounds(10, 50, 356, 23);
        btnDontCheckRepository.setText("Do not check repository during delivery");
        btnDontCheckRepository.setSelection(preferences.getBoolean(FesaPluginConstants.EXPERT_DONTCHECKREPOSITORY));

        btnFormatOnSave = new Button(container, SWT.CHECK);
        btnFormatOnSave.setBounds(10, 80, 356, 23);
        btnFormatOnSave.setText("Format XML document on save");
        btnFormatOnSave.setSelection(preferences.getBoolean(FesaPluginConstants.EXPERT_FORMATONSAVE));

        btnAllowBrokenFesaClassTemplates = new Button(container, SWT.CHECK);
        btnAllowBrokenFesaClassTemplates.setBounds(10, 115, 356, 23);
        btnAllowBrokenFesaClassTemplates.setText("Allow broken FESA class templates");
        btnAllowBrokenFesaClassTemplates.setSelection(preferences.getBoolean(FesaPluginConstants.EXPERT_ALLOWBROKENCLASSTEMPLATES));

        Label save = new Label(container, SWT.NONE);
        save.setBounds(10, 150, 338, 23);
        save.setText("Auto Save");

        saveDelays = new Combo(container, SWT.READ_ONLY);
        saveDelays.setBounds(10, 180, 110, 29);
        saveDelays.setItems(FesaPluginConstants.SAVE_DELAYS);
        // The delay is stored as an index into SAVE_DELAYS, not as milliseconds, so the stored int
        // goes straight back to select(); performOk reuses the same index to read SAVE_DELAYS_MS,
        // so the two arrays must stay in the same order and the combo must hold a selection.
        saveDelays.select(preferences.getInt(FesaPluginConstants.SAVE_DELAY));

        return container;
    }

    @Override
    public void init(IWorkbench workbench) {
        preferences = (ScopedPreferenceStore) FesaPluginConfigurator.getDefault().getPreferenceStore();
        // sets the preference store for this preference page
    }

    @Override
    protected void performDefaults() {
    }

    @Override
    public boolean performOk() {
        // These static fields take effect at once for the running session, apart from the
        // preference store; the format-on-save flag has no such field and only goes to the store.
        FesaLabConstants.FESA_DONTCHECKREPOSITORY = btnDontCheckRepository.getSelection();
        FesaConstants.FESA_ALLOW_BROKEN_CLASS_TEMPLATES = btnAllowBrokenFesaClassTemplates.getSelection();

        preferences.setValue(FesaPluginConstants.EXPERT_DONTCHECKREPOSITORY, btnDontCheckRepository.getSelection());
        preferences.setValue(FesaPluginConstants.EXPERT_ALLOWBROKENCLASSTEMPLATES, btnAllowBrokenFesaClassTemplates.getSelection());
        preferences.setValue(FesaPluginConstants.EXPERT_FORMATONSAVE, btnFormatOnSave.getSelection());

        // Here we init autoSave
        int autoSaveIndex = saveDelays.getSelectionIndex();

        // The index is stored before the job is touched; a value of 0 in SAVE_DELAYS_MS means
        // auto-save off and stops the job, while any other value starts it with that many
        // milliseconds.
        preferences.setValue(FesaPluginConstants.SAVE_DELAY, autoSaveIndex);
        if (FesaPluginConstants.SAVE_DELAYS_MS[autoSaveIndex] != 0L) {
            FesaPluginConfigurator.savejob.startSaveJob(FesaPluginConstants.SAVE_DELAYS_MS[autoSaveIndex]);
        } else {
            FesaPluginConfigurator.savejob.stopSaveJob();
        }

        // security dialog
        if (btnDontCheckRepository.getSelection() || btnAllowBrokenFesaClassTemplates.getSelection() || btnFormatOnSave.getSelection()) {
            MessageDialog.openWarning(getShell(), "Warning", "Please note that using those settings may severely affect the behavior of the FESA plug-in.\n"
                            + "This may not be wise.\n" + "The proper functionality is not guaranteed.\n" + "You have been warned.");
        }

        // Backup the modifications
        try {
            // Returning false when the write fails keeps the preference dialog open; the store in
            // memory and the static fields keep the new values either way.
            preferences.save();
            return true;
        } catch (IOException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
            return false;
        }
    }
}
