/*
 * Lets the user choose the log directory and log level, both read from and handed back to the
 * LoggingConfig service obtained through ServiceLocator. createContents builds a directory field
 * with a Browse button and a read-only level combo, and fills them from the service. performOk
 * passes the chosen directory and level index back to the service together with the plug-in's
 * preference store, then saves that store. init must run first so that performOk has the store.
 */
package cern.fesa.plugin.preference;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.LoggingConfig;
import cern.fesa.utils.ServiceLocator;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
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

public class FesaPluginLogPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

    private static final Logger LOGGER = Logger.getLogger(FesaPluginLogPreferencesPage.class);

    /**
     * Obtained in init; performOk hands it to LoggingConfig and then writes it to disk.
     */
    private ScopedPreferenceStore preferences;

    private Text logText;
    private Combo logLevel;

    /**
     * Builds nested GridLayouts: a one-column outer composite holding a label, a two-column row
     * with the directory field and Browse button, and a two-column row with the level label and
     * combo.
     */
    protected Control createContents(Composite parent) {
        Composite entryTable = new Composite(parent, SWT.NONE);
        GridData data = new GridData(GridData.FILL_VERTICAL);
        entryTable.setLayoutData(data);

        GridLayout layout = new GridLayout();
        entryTable.setLayout(layout);

        Label text = new Label(entryTable, SWT.NONE);
        text.setText("Set log directory ");

        Composite logComposite = new Composite(entryTable, SWT.NONE);
        GridLayout logLayout = new GridLayout();
        logLayout.numColumns = 2;

        logComposite.setLayout(logLayout);
        data = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
        logComposite.setLayoutData(data);

        logText = new Text(logComposite, SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        logText.setLayoutData(data);

        Button button = new Button(logComposite, SWT.PUSH);
        button.setText("Browse...");
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleBrowse();
            }
        });

        Composite levelComposite = new Composite(entryTable, SWT.NONE);
        GridLayout levelLayout = new GridLayout();
        levelLayout.numColumns = 2;

        levelComposite.setLayout(levelLayout);
        data = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
        levelComposite.setLayoutData(data);

        Label level = new Label(levelComposite, SWT.NONE);
        level.setText("Log level");

        logLevel = new Combo(levelComposite, SWT.READ_ONLY);
        LoggingConfig logConf = (LoggingConfig) ServiceLocator.getService(LoggingConfig.class);
        String logDir = logConf.getLogDirectory();

        // A directory that is unset or is just the file separator, such as "/" on Unix, is shown
        // as the user's home directory; this only fills the field and reaches the configuration
        // only when OK is pressed.
        if (logDir.isEmpty() || logDir.equals(File.separator)) {
            logDir = System.getProperty("user.home");
        }

        logText.setText(logDir);
        // The combo items come from the same service, so the index from getLevelIndex selects the
        // matching entry, and performOk sends the chosen index back in the same order.
        logLevel.setItems(logConf.getLevelsAsString());
        logLevel.select(logConf.getLevelIndex());

        return entryTable;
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
        LoggingConfig logConf = (LoggingConfig) ServiceLocator.getService(LoggingConfig.class);
        // The directory is passed on as typed, with no check here; both calls receive the store,
        // which is saved right after them.
        logConf.setLogDirectory(logText.getText(), preferences);
        logConf.setLogLevel(logLevel.getSelectionIndex(), preferences);
        // Backup the modifications
        try {
            // On a write failure the error is logged and shown, and returning false keeps the
            // dialog open.
            preferences.save();
        } catch (IOException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
            return false;
        }

        return true;
    }

    /**
     * Open a directory selector
     */
    private void handleBrowse() {
        // Cancelling returns null and keeps the current directory in the field.
        DirectoryDialog fileDialog = new DirectoryDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell());

        String directory = fileDialog.open();
        if (directory != null) {
            logText.setText(directory);
        }
    }
}
