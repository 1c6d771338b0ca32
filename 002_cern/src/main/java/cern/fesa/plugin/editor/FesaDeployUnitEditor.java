/*
 * Keeps a deploy-unit XML document in step with the deploy unit's class list and checks its thread
 * priorities before each save. actionsBeforeSaving runs checkIncludes, checkClassPath and
 * checkPriorities, in that order, on the design editor's DOM. The first two remove and rebuild
 * include and class-path elements. The priority checks read each class's scheduling view file and
 * compare its sorted notifications or scheduling units with the deploy unit's client notifications
 * or concurrency layers, sorted by priority. Problems found there go into the inherited
 * extraErrors list. The editor also shows element documentation in a browser view, activates an
 * Eclipse context on focus and may validate again after saving.
 */
package cern.fesa.plugin.editor;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.FesaLabConfigurator;
import cern.fesa.control.Version;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.validation.FesaDocumentError;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.utils.GlobalPathSearchUtils;
import cern.fesa.plugin.utils.PrioritiesComparator;
import cern.fesa.plugin.view.FesaBrowserView;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.string.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * <code>FesaDeployUnitEditor</code> class extends from FesaEditor and define
 * an specific editor for a Fesa Deploy Unit.
 */
public class FesaDeployUnitEditor extends FesaEditor {

    /** identifier for this editor. */
    public static String ID = "cern.fesa.plugin.editors.fesaDeployUnitEditor";

    /** Logger element */
    private static final Logger LOGGER = Logger.getLogger(FesaDeployUnitEditor.class);

    /**
     * Activation returned by the last setFocus call, kept so it can be deactivated before a new
     * one is made; null until the editor first gets focus.
     */
    private IContextActivation deployUnitContextActivation;

    /**
     * Constructor for <code>FesaDeployUnitEditor</code> class.
     */
    public FesaDeployUnitEditor() {
        // Every check below casts tmpFesaModel to FesaDeployUnit, so the model must hold that
        // type.
        tmpFesaModel = new FesaDeployUnit();
        id = ID;
    }

    @Override
    protected void actionsBeforeSaving() {
        // A FesaPluginException from any step (only raised here for a null document) skips the
        // steps after it. The exception is only logged and not rethrown.
        try {
            // Check if the include tags are correct
            checkIncludes((IDOMDocument) designEditor.getInput());
            // Each step gets the design editor's input cast to IDOMDocument and edits that same
            // DOM in place.
            checkClassPath((IDOMDocument) designEditor.getInput());
            // Check if the Priorities values are correct
            checkPriorities((IDOMDocument) designEditor.getInput());
        }
        catch (FesaPluginException e) {
            LOGGER.error(e.getMessage());
        }
    }

    /**
     * The method <code>checkPriorities</code> check if the priority values
     * are correct.
     * @param docTemp
     *            document content.
     * @throws FesaPluginException
     */
    private void checkPriorities(Document docTemp) throws FesaPluginException {
        // Cleared on every run so errors from an earlier save do not remain; this happens before
        // the null check, so a null document also leaves the list empty.
        extraErrors.clear();
        if (docTemp == null) {
            throw new FesaPluginException("FESAP_1014");
        }
        // Apart from the null check, the priority checks never read docTemp; they work from the
        // in-memory model.
        FesaDeployUnit fesaDeployUnit = (FesaDeployUnit) tmpFesaModel;
        // Notifications are checked before layers, and both add to the same extraErrors list
        // cleared above.
        checkNotificationPriorities(fesaDeployUnit);
        checkConcurrencyLayerPriorities(fesaDeployUnit);
    }


    /**
     * Builds a map from class name to that class's notifications sorted by priority order. If the
     * deploy unit has any client notifications, it sorts them and passes both to
     * checkNotifications.
     */
    private void checkNotificationPriorities(FesaDeployUnit fesaDeployUnit) {
        try {
            List<Element> clientNotifications = fesaDeployUnit.getClientNotifications();
            List<FesaClass> listClasses = fesaDeployUnit.getClasses();
            // With no classes there is nothing to compare, so no errors are added.
            if (listClasses.isEmpty()) {
                return;
            }
            // Get the notifications and sort them by priority order
            Map<String, List<Element>> notificationsThreads = new HashMap<String, List<Element>>();
            for (FesaClass fesaClass : listClasses) {
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("className", fesaClass.getName());
                // The scheduling view file name comes from a template whose className parameter is
                // filled with the class name.
                String schedulingViewName = StringUtils.replaceParameters(FesaConstants.FESA_SCHEDULING_VIEW_FILE, parameters);
                // First tries the class's XML folder found relative to the file being edited.
                String xmlSchedulingViewLocal = GlobalPathSearchUtils.getXmlFolderFromClassName(((IFileEditorInput) getEditorInput())
                        .getFile(), fesaClass.getName())
                        + File.separator + schedulingViewName;
                File xmlSchedulingViewLocalFile = new File(xmlSchedulingViewLocal);
                // If that file does not exist, falls back to <delivery dir>/<class name>/<class
                // version>/<view file>.
                if (!xmlSchedulingViewLocalFile.exists()) {
                    FesaLabConfigurator fesaLabConfigurator = FesaConfigurator.getInstance().getLabConfigurator();
                    xmlSchedulingViewLocal = fesaLabConfigurator.getClassDeliveryDirectory() + File.separator + fesaClass.getName() + File.separator
                            + fesaClass.getVersion() + File.separator + schedulingViewName;
                }
                // An IOException, SAXException or FesaException here ends the whole check,
                // including any classes not yet read, and opens an error dialog.
                List<Element> notifications = FesaUtils.getNotifications(xmlSchedulingViewLocal);
                if (!notifications.isEmpty()) {
                    // Sorted with PrioritiesComparator on the prio-order attribute in ORDER mode;
                    // this order is the sequence checkNotifications walks.
                    notifications = sortPriorities(notifications, FesaXPathConstants.FESA_SCHEDULING_PRIO_ORDER_ATTRIBUTE,
                            PrioritiesComparator.TypePriority.ORDER);
                }
                // Every class gets an entry, an empty list included, so checkNotifications never
                // gets null for a listed class.
                notificationsThreads.put(fesaClass.getName(), notifications);
            }
            // The map has an entry for each class, so past the early return the test only depends
            // on whether client notifications exist.
            if (!notificationsThreads.isEmpty() && !clientNotifications.isEmpty()) {
                // Sorted by the deploy-unit priority attribute in REAL mode; each notification's
                // position in this list is what getClientNotification returns.
                clientNotifications = sortPriorities(clientNotifications, FesaXPathConstants.DEPLOY_UNIT_PRIO_ATTRIBUTE,
                        PrioritiesComparator.TypePriority.REAL);
                checkNotifications(listClasses, clientNotifications, notificationsThreads);
            }
        }
        catch (IOException | SAXException | FesaException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        }
    }

    /**
     * For each class, walks its notifications in prio-order sequence, remembering the position and
     * order of the last one matched to a client notification. A matched notification is flagged
     * when its position is not after the remembered one but its order is larger. Example: A, order
     * 1, matches position 2, then B, order 3, matches position 1; 1 <= 2 and 3 > 1, so B is
     * flagged.
     */
    private void checkNotifications(List<FesaClass> listClasses, List<Element> clientNotifications, Map<String, List<Element>> notificationThreads) {
        // Sentinel for a missing or non-numeric prio order; it is also the starting "previous"
        // order. The first matched notification is therefore only flagged if its parsed order
        // exceeds this value.
        int defaultPrioOrder = 9999999;
        for (FesaClass fesaClass : listClasses) {
            List<Element> notifications = notificationThreads.get(fesaClass.getName());
            int anteriorPrioOrder = defaultPrioOrder;
            int anteriorClientNotification = 0;
            for (Element unit : notifications) {
                int currentPrioOrder = defaultPrioOrder;
                try {
                    // getAttribute returns an empty string for a missing attribute, which fails to
                    // parse and falls back to the sentinel.
                    currentPrioOrder = new Integer(unit.getAttribute(FesaXPathConstants.FESA_SCHEDULING_PRIO_ORDER_ATTRIBUTE));
                }
                catch (NumberFormatException e) {
                    currentPrioOrder = defaultPrioOrder;
                }
                // -1 means no client notification has this name; such notifications are never
                // flagged and do not move the baseline.
                int clientNotification = getClientNotification(unit, clientNotifications);
                // new priority must be greater than the previous one
                if ((clientNotification != -1) && (clientNotification <= anteriorClientNotification) && (currentPrioOrder > anteriorPrioOrder)) {
                    // An order equal to the sentinel selects the "lowest" message; any other order
                    // is quoted in the message.
                    if (currentPrioOrder == defaultPrioOrder) {
                        extraErrors.add(new FesaDocumentError("The client notification thread '"
                                + unit.getAttribute(FesaXPathConstants.FESA_ACTION_NAME_ATTRIBUTE)
                                + "' has not a correct priority value due to its priority order is the lowest one."));
                    }
                    else {
                        extraErrors.add(new FesaDocumentError("The client notification thread '"
                                + unit.getAttribute(FesaXPathConstants.FESA_ACTION_NAME_ATTRIBUTE) + "' has not a correct priority value due to its priority order is '"
                                + currentPrioOrder + "' and there is another client notification thread with major priority."));
                    }
                }
                else {
                    // Only accepted matches become the new baseline; a flagged notification leaves
                    // the previous values in place for the next comparison.
                    if (clientNotification != -1) {
                        anteriorClientNotification = clientNotification;
                        anteriorPrioOrder = currentPrioOrder;
                    }
                }
            }
        }
    }

    /**
     * Linear search by name attribute; returns the index of the first client notification with the
     * same name as the given element, so with duplicate names the earliest position wins.
     */
    private int getClientNotification(Element notificationPrioOrder, List<Element> clientNotifications) {
        int i = 0;
        for (Element clientNotification : clientNotifications) {
            String nameUnitLayer = clientNotification.getAttribute(FesaXPathConstants.FESA_ACTION_NAME_ATTRIBUTE);
            String unitName = notificationPrioOrder.getAttribute(FesaXPathConstants.FESA_ACTION_NAME_ATTRIBUTE);
            if (nameUnitLayer.equals(unitName)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Same flow as checkNotificationPriorities, but with scheduling units from the scheduling view
     * and the deploy unit's concurrency layers, checked by checklayerPriorities.
     */
    private void checkConcurrencyLayerPriorities(FesaDeployUnit fesaDeployUnit) {
        try {
            List<Element> concurrencyLayers = fesaDeployUnit.getConcurrencyLayers();
            List<FesaClass> listClasses = fesaDeployUnit.getClasses();
            if (listClasses.isEmpty()) {
                return;
            }
            // Get the scheduling units and sort them by priority order
            Map<String, List<Element>> schedulingUnitsAll = new HashMap<String, List<Element>>();
            for (FesaClass fesaClass : listClasses) {
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("className", fesaClass.getName());
                String schedulingViewName = StringUtils.replaceParameters(FesaConstants.FESA_SCHEDULING_VIEW_FILE, parameters);
                String xmlSchedulingViewLocal = GlobalPathSearchUtils.getXmlFolderFromClassName(((IFileEditorInput) getEditorInput())
                        .getFile(), fesaClass.getName())
                        + File.separator + schedulingViewName;
                File xmlSchedulingViewLocalFile = new File(xmlSchedulingViewLocal);
                if (!xmlSchedulingViewLocalFile.exists()) {
                    FesaLabConfigurator fesaLabConfigurator = FesaConfigurator.getInstance().getLabConfigurator();
                    xmlSchedulingViewLocal = fesaLabConfigurator.getClassDeliveryDirectory() + File.separator + fesaClass.getName() + File.separator
                            + fesaClass.getVersion() + File.separator + schedulingViewName;
                }
                // An exception from reading any class's view ends the check for all classes and
                // opens an error dialog.
                List<Element> schedulingUnits = FesaUtils.getSchedulingUnits(xmlSchedulingViewLocal);
                if (!schedulingUnits.isEmpty()) {
                    schedulingUnits = sortPriorities(schedulingUnits, FesaXPathConstants.FESA_SCHEDULING_PRIO_ORDER_ATTRIBUTE,
                            PrioritiesComparator.TypePriority.ORDER);
                }
                schedulingUnitsAll.put(fesaClass.getName(), schedulingUnits);
            }
            if (!schedulingUnitsAll.isEmpty() && !concurrencyLayers.isEmpty()) {
                // Layers are sorted by the deploy-unit priority attribute in REAL mode; getLayer
                // returns positions in this sorted list.
                concurrencyLayers = sortPriorities(concurrencyLayers, FesaXPathConstants.DEPLOY_UNIT_PRIO_ATTRIBUTE, PrioritiesComparator.TypePriority.REAL);
                checklayerPriorities(listClasses, concurrencyLayers, schedulingUnitsAll);
            }
        }
        catch (IOException | SAXException | FesaException e) {
            LOGGER.error(e.getMessage());
            ExceptionDialog.openException(e);
        }
    }

    /**
     * Same rule as checkNotifications, applied to layers. Walking a class's scheduling units in
     * prio-order sequence, a unit whose layer position is not after the last accepted unit's, but
     * whose order is larger, is flagged. Example: unit X, order 2, in layer 3, then unit Y, order
     * 5, in layer 1; 1 <= 3 and 5 > 2, so Y is flagged.
     */
    private void checklayerPriorities(List<FesaClass> listClasses, List<Element> concurrencyLayers, Map<String, List<Element>> schedulingUnitsTotal) {
        int defaultPrioOrder = 9999999;
        for (FesaClass fesaClass : listClasses) {
            List<Element> schedulingUnits = schedulingUnitsTotal.get(fesaClass.getName());
            int anteriorPrioOrder = defaultPrioOrder;
            int anteriorLayer = 0;
            for (Element unit : schedulingUnits) {
                int currentPrioOrder = defaultPrioOrder;
                try {
                    currentPrioOrder = new Integer(unit.getAttribute(FesaXPathConstants.FESA_SCHEDULING_PRIO_ORDER_ATTRIBUTE));
                }
                catch (NumberFormatException e) {
                    currentPrioOrder = defaultPrioOrder;
                }
                // -1 when no layer refers to this unit; such units are skipped without changing
                // the baseline.
                int layer = getLayer(unit, concurrencyLayers);
                // new priority must be greater than the previous one
                if ((layer != -1) && (layer <= anteriorLayer) && (currentPrioOrder > anteriorPrioOrder)) {
                    if (currentPrioOrder == defaultPrioOrder) {
                        extraErrors.add(new FesaDocumentError("The scheduling unit '" + unit.getAttribute(FesaXPathConstants.FESA_ACTION_NAME_ATTRIBUTE)
                                + "' is not located in the correct layer due to its priority order is the lowest one."));
                    }
                    else {
                        extraErrors.add(new FesaDocumentError("The scheduling unit '" + unit.getAttribute(FesaXPathConstants.FESA_ACTION_NAME_ATTRIBUTE)
                                + "' is not located in the correct layer due to its priority order is '" + currentPrioOrder
                                + "' and there is another scheduling-unit with major priority."));
                    }
                }
                else {
                    if (layer != -1) {
                        anteriorLayer = layer;
                        anteriorPrioOrder = currentPrioOrder;
                    }
                }
            }
        }
    }

    /**
     * Returns the position of the first layer that refers to the unit by name, or -1.
     * getElementsByTagName searches all descendants, so references nested deeper inside a layer
     * also count.
     */
    private int getLayer(Element unit, List<Element> concurrencyLayers) {
        int i = 0;
        for (Element layer : concurrencyLayers) {
            // search the elements scheduling unit defined in the attribute
            // scheduling-unit of element layer
            NodeList unitsLayer = layer.getElementsByTagName(FesaXPathConstants.FESA_SCHEDULING_UNIT_ELEMENT);
            for (int j = 0; j < unitsLayer.getLength(); j++) {
                Element u = (Element) unitsLayer.item(j);
                String nameUnitLayer = u.getAttribute(FesaXPathConstants.FESA_SCHEDULING_REF_ATTRIBUTE);
                String unitName = unit.getAttribute(FesaXPathConstants.FESA_ACTION_NAME_ATTRIBUTE);
                if (nameUnitLayer.equals(unitName)) {
                    return i;
                }
            }
            i++;
        }
        return -1;
    }

    /**
     * The method <code>checkClassPath</code> checks if the class paths are
     * correct.
     * @param docTemp
     *            document content.
     * @throws FesaPluginException
     */
    private void checkClassPath(Document docTemp) throws FesaPluginException {
        // Same guard and error code as the other checks.
        if (docTemp == null) {
            throw new FesaPluginException("FESAP_1014");
        }
        try {
            FesaDeployUnit fesaDeployUnit = (FesaDeployUnit) tmpFesaModel;
            List<FesaClass> listClasses = fesaDeployUnit.getClasses();
            // With no classes the method returns before the removal loop below, so existing
            // class-path elements are left as they are.
            if (listClasses.isEmpty()) {
                return;
            }
            // first, remove the existing class-path elements
            Element pathToRemove;
            // Queried again after each removal until none remain. Clearing all class-path elements
            // first means repeated saves do not pile up copies.
            while ((pathToRemove = (Element) XPathAPI.selectSingleNode(docTemp.getDocumentElement(), "//" + FesaXPathConstants.CLASS_PATH)) != null) {
                pathToRemove.getParentNode().removeChild(pathToRemove);
            }
            // add class-path for each class name
            NodeList list = docTemp.getElementsByTagName(FesaXPathConstants.CLASS_NAME_ELEMENT_RELATIVE_PATH);
            // With no class-name elements in the document, no class-path elements are added.
            if (list.getLength() > 0) {
                for (FesaClass fesaClass : listClasses) {
                    // One class-path element per class is appended under the parent of each
                    // class-name element with matching text. appendChild moves a node already in
                    // the tree, so with several matches it ends under the last one.
                    Element path = docTemp.createElement(FesaXPathConstants.CLASS_PATH);
                    for (int i = 0; i < list.getLength(); i++) {
                        if (list.item(i).getTextContent().equals(fesaClass.getName())) {
                            list.item(i).getParentNode().appendChild(path);
                        }
                    }
                    // The default path is ../<class name>. For a model FESA version below 2.0.0,
                    // the class folder from GlobalPathSearchUtils is used instead.
                    String classPath = "../" + fesaClass.getName();
                    Version fesaVersion = new Version(tmpFesaModel.getFesaVersion());
                    Version version200 = new Version("2.0.0");
                    if (fesaVersion.lowerThan(version200)) {
                        classPath = GlobalPathSearchUtils.getClassFolderFromClassName(fesaClass.getName());
                    }
                    FesaClass cl = null;
                    // The local path is kept only when a workspace project named after the class
                    // is open and its class version equals the deploy unit's; otherwise the
                    // delivery path is used.
                    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(fesaClass.getName());
                    if (project.exists() && project.isOpen()) {
                        try {
                            // An IOException or SAXException is only logged, leaving cl null,
                            // which selects the delivery path.
                            cl = FesaPluginUtils.getClassLight(project);
                            LOGGER.info(cl.getName() + " " + cl.getVersion());
                        }
                        catch (IOException e) {
                            LOGGER.error(e.getMessage());
                        }
                        catch (SAXException e) {
                            LOGGER.error(e.getMessage());
                        }
                    }
                    // The delivery path template gets CLASS_NAME and CLASS_VERSION filled in. Only
                    // the existence test substitutes each CPU for $(CPU); the path written to the
                    // document keeps the marker.
                    if ((cl == null) || (!cl.getVersion().equals(fesaClass.getVersion()))) {
                        FesaLabConfigurator fesaLabConfigurator = FesaConfigurator.getInstance().getLabConfigurator();
                        Map<String, String> replacements = new HashMap<String, String>();
                        replacements.put("CLASS_NAME", fesaClass.getName());
                        replacements.put("CLASS_VERSION", fesaClass.getVersion());
                        String p = fesaLabConfigurator.getDeliveryClassPath();
                        classPath = StringUtils.replaceParameters(p, replacements);
                        String[] cpus = fesaLabConfigurator.getCpus();
                        boolean fileFound = false;
                        // Stops at the first CPU whose path exists. If none exists,
                        // FesaPluginException is thrown with CLASS_VERSION_NOT_FOUND and
                        // name/version.
                        for (String cpu : cpus) {
                            File repoFile = new File(classPath.replace("$(CPU)", cpu));
                            if (repoFile.exists()) {
                                fileFound = true;
                                break;
                            }
                            else {
                                LOGGER.debug("cpus:" + cpu);
                            }
                        }
                        if (!fileFound) {
                            throw new FesaPluginException(FesaException.CLASS_VERSION_NOT_FOUND, fesaClass.getName() + "/" + fesaClass.getVersion());
                        }
                    }
                    // The chosen path, local, pre-2.0.0 or delivery, becomes the text of the
                    // class-path element.
                    Text textPath = docTemp.createTextNode(classPath);
                    path.appendChild(textPath);
                }
            }
        }
        catch (TransformerException | FesaException e) {
            LOGGER.error(e.getMessage(), e);
            ExceptionDialog.openException(e);
        }
    }

    /**
     * The method <code>checkIncludes</code> checks that the includes are
     * correctly inserted and deleted in the document if there are changes in
     * the classes.
     * @param docTemp
     *            document content.
     * @throws FesaPluginException
     */
    private void checkIncludes(Document docTemp) throws FesaPluginException {
        // Same null-document guard as the other checks.
        if (docTemp == null) {
            throw new FesaPluginException("FESAP_1014");
        }
        try {
            FesaDeployUnit fesaDeployUnit = (FesaDeployUnit) tmpFesaModel;
            List<FesaClass> listClasses = fesaDeployUnit.getClasses();
            // With no classes, all include elements are removed and no new one is built.
            if (listClasses.isEmpty()) {
                Element includeToRemove;
                while ((includeToRemove = (Element) XPathAPI.selectSingleNode(docTemp.getDocumentElement(), FesaXPathConstants.INCLUDE_PATH)) != null) {
                    includeToRemove.getParentNode().removeChild(includeToRemove);
                }
                return;
            }
            // first, remove the existing include elements
            Element includeToRemove;
            // INCLUDE_PATH is used as an XPath from the root. Each match is removed, then the
            // query runs again until none are left.
            while ((includeToRemove = (Element) XPathAPI.selectSingleNode(docTemp.getDocumentElement(), FesaXPathConstants.INCLUDE_PATH)) != null) {
                includeToRemove.getParentNode().removeChild(includeToRemove);
            }
            // The new include element goes before the first information element. If there is none,
            // it is never attached, and the includes built below do not reach the document.
            Element include = docTemp.createElement(FesaXPathConstants.INCLUDE);
            LOGGER.debug(FesaXPathConstants.INFORMATION + " " + FesaXPathConstants.INCLUDE);
            NodeList list = docTemp.getElementsByTagName(FesaXPathConstants.INFORMATION);
            if (list.getLength() > 0) {
                docTemp.getDocumentElement().insertBefore(include, list.item(0));
            }
            for (FesaClass fesaClass : listClasses) {
                // The class's operational or development state fills the state parameter of the
                // file-name and folder templates.
                String state = "";
                if (fesaClass.isOperational()) {
                    state = FesaXPathConstants.CLASS_STATE_OPERATIONAL_VALUE;
                }
                else {
                    state = FesaXPathConstants.CLASS_STATE_DEVELOPMENT_VALUE;
                }
                // The first parameter set fills the two view file-name templates. It is then
                // cleared and refilled with class name and version keys for the inheritance-views
                // folder template.
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put(FesaConstants.FESA_RELEASE_PARAMETER, fesaDeployUnit.getFesaVersion());
                parameters.put(FesaXPathConstants.STATE_ELEMENT.toUpperCase(), state);
                parameters.put("className", fesaClass.getName());
                String schedulingViewName = StringUtils.replaceParameters(FesaConstants.FESA_SCHEDULING_VIEW_FILE, parameters);
                String associatedViewName = StringUtils.replaceParameters(FesaConstants.FESA_ASSOCIATED_VIEW_FILE, parameters);

                parameters.clear();
                parameters.put(FesaConstants.FESA_RELEASE_PARAMETER, fesaDeployUnit.getFesaVersion());
                parameters.put(FesaXPathConstants.STATE_ELEMENT.toUpperCase(), state);
                parameters.put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_NAME, fesaClass.getName());
                parameters.put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_VERSION, fesaClass.getVersion() + "");
                String folder = StringUtils.replaceParameters(FesaPluginConfigurator.getDefault().getFesaConfigurator()
                        .getLabConfigurator().getInheritanceViewsDirectory(), parameters);

                // Full paths point into the lab's inheritance views directory; local paths are
                // relative to the class XML folder.
                String xmlSchedulingViewFullPath = folder + File.separator + schedulingViewName;
                String associatedViewFullPath = folder + File.separator + associatedViewName;

                String localClassPath = GlobalPathSearchUtils.getClassXmlFolderRelative(fesaClass.getName());
                String xmlSchedulingViewLocal = localClassPath + File.separator + schedulingViewName;
                String associatedViewLocal = localClassPath + File.separator + associatedViewName;

                // Each href list holds the local path first and the delivery path second.
                ArrayList<String> schedulingHrefList = new ArrayList<String>();
                schedulingHrefList.add(xmlSchedulingViewLocal);
                schedulingHrefList.add(xmlSchedulingViewFullPath);

                ArrayList<String> associatedHrefList = new ArrayList<String>();
                associatedHrefList.add(associatedViewLocal);
                associatedHrefList.add(associatedViewFullPath);

                Element xsiInclude = FesaPluginUtils.generateInclude(docTemp, schedulingHrefList);
                include.appendChild(xsiInclude);
                // Newline text nodes separate the generated entries in the saved XML.
                include.appendChild(docTemp.createTextNode("\n"));
                // The associated view uses the three-argument generateInclude overload with an
                // empty string; the scheduling view uses the two-argument one.
                xsiInclude = FesaPluginUtils.generateInclude(docTemp, associatedHrefList, "");
                include.appendChild(xsiInclude);
                include.appendChild(docTemp.createTextNode("\n"));

            }
        }
        catch (TransformerException | FesaException e1) {
            // Unlike checkClassPath, errors here are only logged and no dialog is shown.
            LOGGER.error(e1.getMessage(), e1);
        }
    }

    @Override
    public void showElementDoc(String path) {
        // No documentation is shown until the model has XML content.
        if (tmpFesaModel.getXmlContent() == null) {
            return;
        }
        URL result = null;
        try {
            // The documentation URL depends on the model's FESA version. Any exception during
            // lookup is logged and leaves result null.
            result = ((ResourceLocator) ServiceLocator.getService(ResourceLocator.class)).getModelResourceURL(FesaConstants.FESA_DEPLOY_DOC,
                    ResourceLocator.ResourceType.XML_RESOURCE, tmpFesaModel.getFesaVersion());
        }
        catch (Exception e) {
            LOGGER.error(e.getMessage());
        }
        if (result != null) {
            try {
                // Opening and closing a stream tests that the URL can be read; if it cannot, the
                // method returns without showing anything.
                result.openStream().close();
            }
            catch (IOException e) {
                LOGGER.error(e.getMessage());
                return;
            }
        }
        // findView only returns a view already shown in the active page; if the browser view is
        // not open, nothing happens.
        FesaBrowserView browserView = (FesaBrowserView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(FesaBrowserView.ID);
        if (browserView != null) {
            if (result != null) {
                browserView.showTag(result.toString(), path);
            }
        }
    }

    /**
     * Copies into a new list so the caller's list is not reordered. Collections.sort is stable, so
     * elements the comparator ranks equal keep their original order.
     */
    private static List<Element> sortPriorities(List<Element> elementList, String attribute, PrioritiesComparator.TypePriority type) {
        ArrayList<Element> elements = new ArrayList<Element>();
        elements.addAll(elementList);
        // ordering
        Collections.sort(elements, new PrioritiesComparator(attribute, type));
        return elements;
    }

    /**
     * method <code>setFocus</code> sets the focus to editor, and also
     * activate the proper context for it.
     */
    @Override
    public void setFocus() {
        super.setFocus();
        IContextService contextService = (IContextService) getSite().getService(IContextService.class);
        // Deactivating the earlier activation first means repeated focus events do not leave
        // several activations of the same context.
        if (deployUnitContextActivation != null) {
            contextService.deactivateContext(deployUnitContextActivation);
        }
        IContextActivation activated = contextService.activateContext("cern.fesa.plugin.context.deployunit");
        deployUnitContextActivation = activated;
        LOGGER.debug("Context id: " + activated.getContextId());
    }


    @Override
    public void doSave(IProgressMonitor monitor) {
        super.doSave(monitor);
        // After the inherited save, when the validation step is anything other than
        // VALIDATE_ALWAYS, the document is checked again and the result stored in lastcheckok. A
        // FesaException is only logged and leaves lastcheckok unchanged.
        if (FesaPluginConfigurator.getDefault().getFesaConfigurator().getValidationStep() != FesaConstants.VALIDATE_ALWAYS) {
            try {
                lastcheckok = checkValidDocument();
            }
            catch (FesaException e) {
                LOGGER.error(e.getMessage());
            }

        }
    }

}
