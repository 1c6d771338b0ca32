package cern.fesa.plugin.editor.autocomplete.chainOfResponsibility;

import cern.fesa.control.IFesaClassManagement;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaModel;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.editor.FesaEditor;
import cern.fesa.plugin.utils.FesaPluginUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.ui.IFileEditorInput;
import org.springframework.util.Assert;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base for finders that suggest FESA class names or versions. It keeps two cached class lists, one
 * from the workspace and one delivered with the plugin, which subclasses read through the getters
 * below.
 */
public abstract class ClassAbstractFinder extends NodeValuesFinder {

    /** Logger for the class */
    private static final Logger LOGGER = Logger.getLogger(ClassAbstractFinder.class);

    /** List which stores classes (fesa devices) in project. */
    private final List<FesaClass> classesInProject = new ArrayList<FesaClass>();
    /** This list stores classes which are deliviered together with fesa plugin. */
    private final List<FesaClass> classesDelivered = new ArrayList<FesaClass>();

    /** Stores timestamp of last update of collections.
     * It's used to avoid to often updates of collections.	 */
    private long timeStamp;

    /**
     * Update classes if timeStamp in sufficient resolution. 
     * If resolution below limit, nothing is done. Method is called from classes extending this class.
     */
    protected void updateClasses() {
        // 10 000 milliseconds = 10 seconds.
        int millisecondsResolution = 10000;
        // timeStamp starts at 0, so the first call always refreshes. Calls within 10 000 ms of the
        // last refresh reuse the cache. Example: refreshed at t=100000, called at t=105000,
        // nothing is done.
        if ((System.currentTimeMillis() - timeStamp) > millisecondsResolution) {
            updateClassesInWorkspace();
            // The stamp is also set when the refresh caught an exception internally, so the next
            // attempt waits another 10 seconds.
            timeStamp = System.currentTimeMillis();
        }
    }

    /** 
     * Updates both lists of classes.
     */
    private void updateClassesInWorkspace() {
        FesaPluginConfigurator plugin = FesaPluginConfigurator.getDefault();
        FesaEditor currentFesaEditor = plugin.getCurrentFesaEditor();
        // This cast requires the current editor input to be file-backed. A failure here happens
        // before the try block, so it escapes to the caller and timeStamp is not set.
        IFileEditorInput input = (IFileEditorInput) currentFesaEditor.getEditorInput();
        IWorkspaceRoot root = input.getFile().getWorkspace().getRoot();

        // Both lists are cleared before loading. If loading fails part way, they stay empty or
        // hold only the workspace classes.
        classesInProject.clear();
        classesDelivered.clear();
        try {
            classesInProject.addAll(FesaPluginUtils.getClassesInWorkspace(root.getLocation().toFile()));
            IFesaClassManagement classManagement = plugin.getFesaConfigurator().getClassManagement();
            String fesaVersion = currentFesaEditor.getTmpFesaModel().getFesaVersion();

            List<FesaClass> list = classManagement.getFesaClasses(fesaVersion);
            // A null result from getFesaClasses leaves the delivered list empty.
            if (list != null) {
                classesDelivered.addAll(list);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            FesaPluginUtils.showMessage(e.getMessage());
        }
    }
    
    /**
     * @return Classes (fesa devices) which are in project (fesa editor).	 
     */
    protected List<FesaClass> getClassesInProject() {
        // This is a read-only view of the live list, so it reflects later refreshes.
        return Collections.unmodifiableList(classesInProject);
    }
    
    /**
     * Classes delivered together with plugin.  
     * @return Returns an unmodifiable view of the cached list of 'delivered' classes. 
     */
    protected List<FesaClass> getDeliveredClasses()
    {
    	return Collections.unmodifiableList(classesDelivered);
    }

    /**
     * @return Name of the FESA class open in the current editor, or an empty string if the model is not a class. 
     */
    protected String getCurrentFesaClassName() {
        FesaModel model = FesaPluginConfigurator.getDefault().getCurrentFesaEditor().getTmpFesaModel();
        // The default is empty rather than null, so callers can call equals on the result
        // directly.
        String currentClassName = "";
        if (model instanceof FesaClass) {
            FesaClass fesaClass = (FesaClass) model;
            currentClassName = fesaClass.getName();
        }

        return currentClassName;
    }

    /**
     * @param aNode Current node for which to retrieve Element
     * @return For a node of type attribute, returns its owner Element, for
     * other types of node, returns the node itself, casted to Element type
     */
    protected Element getElement(Node aNode) {
        Assert.notNull(aNode, "The given node cannot be null");

        Element element;
        // An attribute resolves to its owning element. Node types other than Attr and Element are
        // rejected.
        if (aNode instanceof Attr) {
            element = ((Attr) aNode).getOwnerElement();
        } else if (aNode instanceof Element) {
            element = (Element) aNode;
        } else {
            throw new IllegalArgumentException("Unsupported Node type: " + aNode.getNodeType());
        }
        return element;
    }
}
