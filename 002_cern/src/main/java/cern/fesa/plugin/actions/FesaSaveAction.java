/*
 * Writes the current text of the active FESA editor, preceded by an XML comment holding a
 * timestamp, into a sibling file named after the edited file plus ".bckup". getOriginalFile finds
 * the file behind the editor that FesaPluginConfigurator reports as current. getBackupFile derives
 * the sibling path from it, and saveFile combines both with getUnsaveContents. saveFile then
 * refreshes the folder so the workspace sees the new file.
 */
package cern.fesa.plugin.actions;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.view.FesaConsoleView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Saves the FESA class in the editor as &lt;file name&gt;.bckup next to the original file.
 * 
 */
public class FesaSaveAction {
   
    protected IEditorPart editorPart = null;
    
    private static final Logger LOGGER = Logger.getLogger(FesaSaveAction.class);

    /**
     * @return the initial file in the editor
     */
    public final IFile getOriginalFile() {
        // The cast requires the current editor's input to be a FileEditorInput; any other input
        // kind throws ClassCastException.
        IFile origFile = ( (FileEditorInput) FesaPluginConfigurator.getDefault()
                .getCurrentFesaEditor().getEditorInput()).getFile();
        return origFile;
    }

    /**
     * @return the current, possibly unsaved, contents of the editor
     */
    public final static String getUnsaveContents() {
        return FesaPluginConfigurator.getDefault()
                .getCurrentFesaEditor().getText();
    }

    /**
     * @return the backup file path.
     */
    public final IFile getBackupFile() {
        IFile origFile = getOriginalFile();
        IPath origFileFolder = origFile.getParent().getFullPath();
        // Example: for folder /proj/src and file Foo.design the backup path is
        // /proj/src/Foo.design.bckup.
        IPath snapshotPath = origFileFolder.append(origFile.getName()
                + ".bckup");
        // getFile only builds a handle, so the backup file need not exist yet.
        IFile backupFile = ( ResourcesPlugin.getWorkspace().getRoot().getFile(
                snapshotPath));
        return backupFile;
    }

    /**
     * Saves the FESA class in the Editor to a file
     * 
     */
    public void saveFile() throws Exception {

        final IFile origFile = getOriginalFile();
        IFile backupFile = getBackupFile();

        // Hour, minute and second are not zero-padded in this pattern.
        final DateFormat format = new SimpleDateFormat("dd/MM/yyyy H:m:s");
        final String autoSaveDate = "<!-- Autosave at "
                + format.format(new Date()) + " -->\n";
        FesaConsoleView.getDefault().println(
                "Autosave of " + origFile.getName() + " at "
                        + format.format(new Date()));
        // save the editor contents to the backup file
        String tempBuffer = getUnsaveContents();
        try {
            // Writes through java.io at the file-system location rather than through the workspace
            // API, truncating any earlier backup.
            OutputStream out = new FileOutputStream(backupFile
                    .getLocation().toFile());
            try {
                // Header and body are both encoded with the original file's charset, so the backup
                // decodes the same way as the original.
                out.write(autoSaveDate.getBytes(origFile.getCharset()));
                out.write(tempBuffer.getBytes(origFile.getCharset()));
            } finally {
                out.close();
            }
        } catch (IOException e1) {
      // Write failures are only logged, and the refresh below still runs.
      LOGGER.error(e1);
        }

        // Without this refresh the workspace would not notice a file written outside its API.
        origFile.getParent().refreshLocal(IResource.DEPTH_INFINITE, null);

    }
}
