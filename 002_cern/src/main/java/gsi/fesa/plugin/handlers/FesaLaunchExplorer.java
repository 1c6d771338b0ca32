/*
 * Opens the external navigator for the FEC directory that holds the instance file in the active
 * editor. It loads the instance from that directory and gives each of its classes the XML read
 * from that class's design file. It then writes a navigator file from the classes, the instance
 * and the timing network, and if that file exists it starts the configured navigator command with
 * the directory as argument. Failures are logged and passed to ExceptionDialog.
 */
package gsi.fesa.plugin.handlers;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.labcontrol.FesaLabUtils;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaInstantiationClass;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.editor.FesaInstantiationEditor;
import cern.fesa.plugin.handlers.FesaBaseHandler;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.GlobalPathSearchUtils;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.string.StringUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IFileEditorInput;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The handler for launching the navigator.
 */
public class FesaLaunchExplorer extends FesaBaseHandler {

    private static Logger LOGGER = Logger.getLogger(FesaLaunchExplorer.class);

    @Override
    public Object execute(final ExecutionEvent event) {
        // currentEditor is inherited from FesaBaseHandler and is read only after the base execute
        // has run.
        super.execute(event);
        try {
            // Editors of other model types get no action beyond the cursor reset at the end.
            if (currentEditor.getTmpFesaModel() instanceof FesaInstantiationClass) {
                FesaInstantiationEditor instanceEditor = (FesaInstantiationEditor) currentEditor;
                IFileEditorInput input = (IFileEditorInput) instanceEditor.getEditorInput();
                IFolder fecDirectory = (IFolder) input.getFile().getParent();
                FesaInstantiationClass instance = FesaUtils.getInstanceFromFEC(fecDirectory.getLocation().toFile());
                List<FesaClass> fesaClasses = instance.getClasses();
                for (FesaClass fesaClass : fesaClasses) {
                    // For a class named Foo the path is the class folder from
                    // GlobalPathSearchUtils, then FESA_SRC_DIRECTORY, then Foo followed by
                    // CLASS_EXTENSION.
                    File classFile = new File(
                            GlobalPathSearchUtils.getClassFolderFromClassName(fesaClass.getName()) + File.separator
                                    + FesaConstants.FESA_SRC_DIRECTORY + File.separator + fesaClass.getName()
                                    + FesaConstants.CLASS_EXTENSION);
                    Document doc = null;
                    try {
                        doc = XmlUtils.extractDOM(classFile);
                        fesaClass.setXmlContent(doc);
                    } catch (SAXException | IOException | TransformerException e) {
                        // A class whose design cannot be read is reported, and the loop goes on
                        // with the next class.
                        LOGGER.error(e.getMessage(), e);
                        ExceptionDialog.openException(e);
                    }
                }
                String networkName = FesaUtils.getTimingNetwork(fecDirectory.getLocation().toFile());
                File file = FesaUtils.createNavigatorFile(fecDirectory.getLocation().toFile(),
                        fesaClasses.toArray(new FesaClass[fesaClasses.size()]), instance, networkName);
                if (file != null && file.exists()) {
                    // The command is the navigator path, split on whitespace, then the FEC directory
                    // passed as one single argument.
                    String launch = FesaConfigurator.getInstance().getLabConfigurator().getNavigatorPath();
                    // FESA_RELEASE_PARAMETER in the navigator path template is replaced by the
                    // edited model's FESA version before the command line is built.
                    HashMap<String, String> replacements = new HashMap<String, String>();
                    replacements.put(FesaConstants.FESA_RELEASE_PARAMETER,
                            currentEditor.getTmpFesaModel().getFesaVersion());
                    launch = StringUtils.replaceParameters(launch, replacements);
                    // The process is started and not waited for.
                    Runtime.getRuntime().exec(FesaLabUtils.commandLine(launch,
                            fecDirectory.getLocation().toFile().getAbsolutePath()));
                } else {
                    LOGGER.info(FesaPluginConfigurator
                            .getMessage(FesaPluginConstants.FESA_NAVIGATOR_NO_INPUT));
                }
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            ExceptionDialog.openException(e);
        }
        // Reached after both success and a caught exception, so the cursor is reset either way.
        Display.getDefault().getActiveShell().setCursor(null);
        return null;
    }
}
