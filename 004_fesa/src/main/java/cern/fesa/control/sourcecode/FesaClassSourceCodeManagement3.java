/*
 * Brings a FESA class's C++ source tree in line with its model. It validates the class, creates
 * the src, class and generated directories, then runs template generators for generated, RT,
 * server, common and top-level code. The RT and server steps list the existing headers and sources
 * and generate files only for actions or events that lack a header; events are always generated
 * from version 1.3.0. Every listed file left unmatched is renamed with the obsolete extension. Two
 * instance maps, replacements and paramValues, carry template values between steps. They are
 * cleared at the start of synchronizeSourceCode and grow as actions and events are visited, so the
 * order of the steps decides what each generator sees.
 */
package cern.fesa.control.sourcecode;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.FesaLabConfigurator;
import cern.fesa.control.GeneratorConfigurator;
import cern.fesa.control.Version;
import cern.fesa.control.generation.Generator;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.FesaUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XNodeSet;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FesaClassSourceCodeManagement3 implements IFesaClassSourceCodeManagement {

    public static Logger LOGGER = Logger.getLogger(FesaClassSourceCodeManagement3.class);

    /**
     * Template substitutions passed to generators. It holds className, then the latest action and
     * event names set during the RT and server steps.
     */
    private final Map<String, String> replacements = new HashMap<String, String>();

    /**
     * Generator parameters: FESA version, CPU, local-framework flag and local resources, plus the
     * current action or event name while that item's generators run.
     */
    private final Map<String, String> paramValues = new HashMap<String, String>();

    /**
     * Singleton that returns the list of generators for a template category and a FESA version.
     */
    private final GeneratorConfigurator generatorConfigurator = GeneratorConfigurator.getInstance();

    public FesaClassSourceCodeManagement3() {
    }

    /**
     * Null arguments throw IllegalArgumentException. Validation and directory-creation failures
     * propagate as thrown, while any exception from the generation steps is wrapped in a
     * FesaException with SYNCHRONIZATION_ERROR.
     */
    public void synchronizeSourceCode(FesaClass fesaClass, File classDirectory) throws FesaException {
        if ((fesaClass == null) || (classDirectory == null)) {
            throw new IllegalArgumentException();
        }
        LOGGER.info("Synchronizing code...");
        FesaConfigurator config = FesaConfigurator.getInstance();
        FesaLabConfigurator labConfig = config.getLabConfigurator();

        LOGGER.info("Validating params");
        // Validation comes before any directory creation, so if it throws, the file system is left
        // untouched.
        FesaUtils.validateFESAClassName(fesaClass.getName());
        FesaUtils.validateFESAVersion(fesaClass.getMajorVersion(), fesaClass.getMinorVersion(), fesaClass
                .getTinyVersion());

        // creation of map containing replacements for templates.
        replacements.clear();
        replacements.put("className", fesaClass.getName());

        // Both maps are cleared on each run, so action and event names from an earlier run on this
        // instance do not carry over; at this point replacements holds only className.
        paramValues.clear();
        paramValues.put(FesaConstants.FESA_VERSION_PARAMETER, fesaClass.getFesaVersion());
        paramValues.put(FesaConstants.CPU_PARAMETER, labConfig.getCpu());
        // Stored as the string "true" or "false".
        paramValues.put("IS_LOCAL_FRAMEWORK", Boolean.toString(config.isLocalCompile()));
        paramValues.put("LOCAL_RESOURCES", config.getLocalResources());

        LOGGER.info("Creating directory structure");

        // create src dir
        File srcDirectory = new File(classDirectory.getAbsolutePath() + File.separator
                + FesaConstants.FESA_SRC_DIRECTORY);
        // createIfMissing makes a single directory level, so src must exist before the class
        // directory inside it can be created.
        createIfMissing(srcDirectory);

        // create class directory
        File srcClassDirectory = new File(srcDirectory.getAbsolutePath() + File.separator + fesaClass.getName());
        createIfMissing(srcClassDirectory);

        // create generated directory if necessary
        File generatedDirectory = new File(classDirectory.getAbsolutePath() + File.separator
                + FesaConstants.FESA_GENERATED_DIRECTORY + File.separator + FesaConstants.FESA_CPP_DIRECTORY
                + File.separator + fesaClass.getName());
        // This is created with one mkdir, so its generated and cpp parent directories must already
        // exist under classDirectory; otherwise FesaException is thrown.
        createIfMissing(generatedDirectory);

        LOGGER.info("Generating the code");
        // The order matters. Basic code runs first, while replacements holds only className. The
        // RT and server steps must create their directories before generateUserCode adds usercode
        // folders inside them, because those folders are made with plain mkdir.
        try {
            // Generating the basic source code
            generateBasicSourceCode(fesaClass, generatedDirectory);

            // Synchronize RT code
            synchronizeRTCode(fesaClass, srcClassDirectory);

            // Synchronize SERVER code
            synchronizeSERVERCode(fesaClass, srcClassDirectory);

            // Checking test structure
            generateTEST(fesaClass, srcDirectory);

            // Checking common shared code
            generateCOMMON(fesaClass, srcClassDirectory);

            // Checking userCode directories
            generateUserCode(srcClassDirectory);

            // Generating the top-level files
            generateTopFiles(fesaClass, classDirectory);
        } catch (Exception e) {
            // Checked and unchecked exceptions from the steps, including IllegalArgumentException,
            // both end up as the cause here.
            throw new FesaException(FesaException.SYNCHRONIZATION_ERROR, e);
        }
    }

    private void generateTopFiles(FesaClass fesaClass, File classDirectory) throws FesaException {
        if ((fesaClass == null) || (classDirectory == null)) {
            throw new IllegalArgumentException();
        }
        List<Generator> topGenerators =
                generatorConfigurator.getGenerators(FesaXPathConstants.FESA_TEMPLATE_TOP_CODE, fesaClass
                        .getFesaVersion());
        for (Generator g : topGenerators) {
            // Top-level generators get null replacements, so the only values they receive come
            // from paramValues.
            g.generate(fesaClass, classDirectory, null, paramValues);
        }
    }

    /**
     * This method tries to create a missing directory, it won't override others.
     */
    private void createIfMissing(File directory) throws FesaException {
        if (directory == null) {
            throw new IllegalArgumentException();
        } else {
            if (!directory.exists()) {
                // mkdir creates only the last path element and returns false when a parent is
                // missing or creation fails; an existing path is left as it is.
                if (!directory.mkdir()) {
                    throw new FesaException(FesaException.SYNCHRONIZATION_DIRECTORY_NOT_EXISTS);
                }
            }
        }
    }

    protected void generateBasicSourceCode(FesaClass fesaClass, File directory) throws FesaException,
    TransformerException, IOException {
        if ((fesaClass == null) || (directory == null)) {
            throw new IllegalArgumentException();
        }
        LOGGER.info("Loading templates for GENERATED_SOURCE");
        List<Generator> codeGenerators =
            generatorConfigurator.getGenerators(

                FesaXPathConstants.FESA_TEMPLATE_GENERATED_CODE, fesaClass.getFesaVersion());
        // Output goes into the FESA_CODE_DIRECTORY subfolder of the generated class directory,
        // which is created if absent.
        File sourceCodeDirectory = new File(directory.getAbsolutePath() + File.separator + FesaConstants.FESA_CODE_DIRECTORY);
        createIfMissing(sourceCodeDirectory);
        LOGGER.info("Generating source code in directory " + sourceCodeDirectory.getAbsolutePath());
        for (Generator g : codeGenerators) {
            // This runs before any action or event is visited, so replacements contains only
            // className.
            g.generate(fesaClass, sourceCodeDirectory, replacements, paramValues);
        }
    }

    /**
     * This methods manages modification to the RT part of the code. It generates the
     * code if a new action has been added in the fdf.
     *
     * @param fesaClass The FESA class with is scanned for modifications.
     * @param directory Directory which contains the source code of the FESA Class
     */
    protected void synchronizeRTCode(FesaClass fesaClass, File directory) throws FesaException,
    TransformerException, IOException {
        // Unlike synchronizeSourceCode, null arguments here are only logged, and the method
        // returns without generating anything.
        if ((fesaClass == null) || (directory == null)) {
            LOGGER.error("No class/class directory given.");
            return;
        }
        String fesaVersion = fesaClass.getFesaVersion();

        List<Generator> actionGenerators =
            generatorConfigurator.getGenerators(FesaXPathConstants.FESA_TEMPLATE_RT_ACTIONS_CODE, fesaVersion);
        List<Generator> eventGenerators =
            generatorConfigurator.getGenerators(FesaXPathConstants.FESA_TEMPLATE_RT_EVENTS_CODE, fesaVersion);
        List<Generator> rtGenerators =
            generatorConfigurator.getGenerators(FesaXPathConstants.FESA_TEMPLATE_RT_CODE, fesaVersion);

        LOGGER.info("Synchronizing source code ..." + directory.getAbsolutePath());

        // create RT dir
        File rtDirectory = new File(directory.getAbsolutePath() + File.separator + FesaConstants.FESA_RT_DIRECTORY);
        createIfMissing(rtDirectory);

        // get actions from the fda
        List<String> actions = fesaClass.getRtActions();

        // Collect all filenames
        List<String> fileNames = getSourceFileNames(rtDirectory);

        // A null action list skips action generation, but events, the RT-wide generators and the
        // obsolete renaming still run.
        if (actions != null) {
            for (String actionName : actions) {
                // Check if there is already a generated h file in the filenames.
                if (!fileNames.contains(actionName + FesaConstants.H_EXTENSION)) {
                    // No implementation has been found for this class action.
                    // Implemented the missing functionality.
                    LOGGER.info("Generating source code for action " + actionName);
                    // The action name goes into both maps before the action generators run. It
                    // stays there after the loop, so later generators in this step also receive
                    // the last generated action.
                    paramValues.put(FesaConstants.FESA_ACTION_PARAMETER, actionName);
                    replacements.put("action", actionName);

                    // Generating code for the actions
                    for (Generator g : actionGenerators) {
                        g.generate(fesaClass, rtDirectory, replacements, paramValues);
                    }
                } else {
                    // An implementation has been found. Remove these actions
                    // from
                    // the filenames.
                    fileNames.remove(actionName + FesaConstants.H_EXTENSION);
                    // Presence of the header alone decides the outcome. With Acq.h present,
                    // neither Acq.h nor Acq.cpp is generated or renamed; both are struck from the
                    // leftover list.
                    fileNames.remove(actionName + FesaConstants.CPP_EXTENSION);
                }
            }
        }

        NodeList events = null;
        // Selects the custom RT source elements from the class XML. Each element's
        // FESA_ACTION_NAME_ATTRIBUTE supplies the event name.
        events = XPathAPI.selectNodeList(fesaClass.getXmlContent(), FesaXPathConstants.FESA_RT_CUSTOM_SOURCES_PATH);

        // The class version is compared against 1.3.0 to choose between the two event policies
        // below.
        Version version = new Version(fesaVersion);
        Version v1_3_0 = new Version("1.3.0");

        if (events != null) {
            for (int i = 0; i < events.getLength(); i++) {
                String eventName =
                        ((Element) events.item(i)).getAttribute(FesaXPathConstants.FESA_ACTION_NAME_ATTRIBUTE);

                LOGGER.info("Generating source code for event " + eventName);
                paramValues.put(FesaConstants.FESA_EVENT_PARAMETER, eventName);
                replacements.put("event", eventName);
                // Generating code for the events
                if (version.greaterOrEqual(v1_3_0)) {
                    // For fesa version >= 1.3.0 we always want to overwrite files.
                    for (Generator g : eventGenerators) {
                        // A generator's condition is an XPath expression evaluated with the event
                        // element as context. An empty node set skips that generator for this
                        // event only. The result must be a node set, since it is cast to XNodeSet.
                        String condition = g.getCondition();

                        if (condition != null) {
                            LOGGER.debug("Checking condition: " + condition);
                            XNodeSet result = (XNodeSet) XPathAPI.eval(events.item(i), condition);

                            if (result.nodelist().getLength() == 0) {
                                LOGGER.debug("Condition is false, skipping generation");
                                continue;
                            }
                        }

                        // When greaterOrEqual reports at least 1.3.0, generation happens whether
                        // or not files exist. Each returned file's name is struck from fileNames,
                        // so freshly written files are not renamed as obsolete.
                        List<File> files = g.generate(fesaClass, rtDirectory, replacements, paramValues);
                        for (File f : files) {
                            fileNames.remove(f.getName());
                        }
                    }
                } else if (!fileNames.contains(eventName + FesaConstants.H_EXTENSION)) {
                    // For fesa version < 1.3.0 we do as before, and we won't override existing files.

                    for (Generator g : eventGenerators) {
                        // This runs the same condition check as above; the branch is reached only
                        // when the version is below 1.3.0 by greaterOrEqual and the event header
                        // is absent.
                        String condition = g.getCondition();

                        if (condition != null) {
                            LOGGER.debug("Checking condition: " + condition);
                            XNodeSet result = (XNodeSet) XPathAPI.eval(events.item(i), condition);

                            if (result.nodelist().getLength() == 0) {
                                LOGGER.debug("Condition is false, skipping generation");
                                continue;
                            }
                        }

                        List<File> files = g.generate(fesaClass, rtDirectory, replacements, paramValues);
                        for (File f : files) {
                            fileNames.remove(f.getName());
                        }
                    }
                } else if (version.lowerThan(v1_3_0)) {
                    // An implementation has been found. Remove these actions from
                    // the filenames.
                    fileNames.remove(eventName + FesaConstants.H_EXTENSION);
                    // Reached when greaterOrEqual was false, the event header exists and lowerThan
                    // also holds; nothing is generated, and both the header and the source are
                    // kept.
                    fileNames.remove(eventName + FesaConstants.CPP_EXTENSION);
                }
            }
        }

        for (Generator g : rtGenerators) {
            // RT-wide generators run once, after all actions and events, with the maps still
            // holding the last action and event names set above. Their output names are not taken
            // out of fileNames.
            g.generate(fesaClass, rtDirectory, replacements, paramValues);
        }

        // All the source code files which are left never have been used so they are obsolete!
        for (int i = 0; i < fileNames.size(); i++) {
            // fileNames was listed before any generation, so only files present at the start and
            // not struck out above reach this loop. Each one gets OBSOLETE_EXTENSION appended to
            // its full name.
            File tmp = new File(rtDirectory.getAbsolutePath() + File.separator + fileNames.get(i));
            File newFile =
                    new File(rtDirectory.getAbsolutePath() + File.separator + fileNames.get(i)
                            + FesaConstants.OBSOLETE_EXTENSION);

            LOGGER.info("Renaming file " + tmp.getAbsolutePath() + " " + newFile.getAbsolutePath());

            tmp.renameTo(newFile);
        }
    }

    /**
     * Follows the action half of synchronizeRTCode for server actions, with no event handling and
     * no rename logging.
     */
    protected void synchronizeSERVERCode(FesaClass fesaClass, File directory) throws FesaException,
    TransformerException, IOException {
        if ((fesaClass == null) || (directory == null)) {
            LOGGER.error("No class/class directory given.");
            return;
        }
        String fesaVersion = fesaClass.getFesaVersion();

        List<Generator> serverActionGenerator =
            generatorConfigurator.getGenerators(FesaXPathConstants.FESA_TEMPLATE_SERVER_ACTIONS_CODE, fesaVersion);
        List<Generator> serverGenerator =
            generatorConfigurator.getGenerators(FesaXPathConstants.FESA_TEMPLATE_SERVER_CODE, fesaVersion);

        // create SERVER dir
        File serverDirectory =
                new File(directory.getAbsolutePath() + File.separator + FesaConstants.FESA_SERVER_DIRECTORY);
        createIfMissing(serverDirectory);

        // The list is iterated without a null check, so getCustomServerActions must return a list.
        // An empty list leaves every listed file for obsolete renaming.
        List<String> serverActions = fesaClass.getCustomServerActions();

        // Collect all filenames
        List<String> fileNames = getSourceFileNames(serverDirectory);

        for (String actionName : serverActions) {
            // As in the RT step, only the header decides whether an action already has code.
            if (!fileNames.contains(actionName + FesaConstants.H_EXTENSION)) {
                // No implementation has been found for this class action
                // Implemented the missing functionality
                paramValues.put(FesaConstants.FESA_ACTION_PARAMETER, actionName);
                replacements.put("action", actionName);
                for (Generator g : serverActionGenerator) {
                    g.generate(fesaClass, serverDirectory, replacements, paramValues);
                }
            } else {
                // An implementation has been found. Remove these actions from
                // the filenames
                fileNames.remove(actionName + FesaConstants.H_EXTENSION);
                fileNames.remove(actionName + FesaConstants.CPP_EXTENSION);
            }
        }

        for (Generator g : serverGenerator) {
            // Server-wide generators see the latest action name held in the maps, set here or in
            // the RT step.
            g.generate(fesaClass, serverDirectory, replacements, paramValues);
        }

        // All the source code files which are left never have been used so they are obsolete!
        for (int i = 0; i < fileNames.size(); i++) {
            File tmp = new File(serverDirectory.getAbsolutePath() + File.separator + fileNames.get(i));
            File newFile =
                    new File(serverDirectory.getAbsolutePath() + File.separator + fileNames.get(i)
                            + FesaConstants.OBSOLETE_EXTENSION);

            // Unmatched server files are renamed to the obsolete name without any log entry.
            tmp.renameTo(newFile);
        }
    }

    /**
     * Only ensures the test directory exists under src; nothing is generated into it.
     */
    protected void generateTEST(FesaClass fesaClass, File directory) throws FesaException {
        if ((fesaClass == null) || (directory == null)) {
            LOGGER.error("No class/class directory given.");
            return;
        }
        // create TEST dir
        File testDirectory = new File(directory.getAbsolutePath() + File.separator + FesaConstants.FESA_TEST_DIRECTORY);

        createIfMissing(testDirectory);
    }

    protected void generateCOMMON(FesaClass fesaClass, File directory) throws FesaException,
    TransformerException, IOException {
        if ((fesaClass == null) || (directory == null)) {
            LOGGER.error("No class/class directory given.");
            return;
        }
        String fesaVersion = fesaClass.getFesaVersion();
        List<Generator> commonGenerators =
            generatorConfigurator.getGenerators(FesaXPathConstants.FESA_TEMPLATE_COMMON_CODE, fesaVersion);

        // create COMMON dir
        File commonDirectory =
                new File(directory.getAbsolutePath() + File.separator + FesaConstants.FESA_COMMON_DIRECTORY);

        createIfMissing(commonDirectory);
        for (Generator g : commonGenerators) {
            // Common generators get null replacements, like the top-level ones.
            g.generate(fesaClass, commonDirectory, null, paramValues);
        }
    }

    /**
     * Adds usercode folders inside the RT and server directories. mkdir's result is not checked,
     * so a missing parent leaves the folder uncreated without an error.
     */
    protected void generateUserCode(File directory) {
        if (directory == null) {
            LOGGER.error("No directory given.");
            return;
        }

        File rtUserCodeDirectory =
                new File(directory.getAbsolutePath() + File.separator + FesaConstants.FESA_RT_DIRECTORY
                        + File.separator + FesaConstants.FESA_USERCODE_DIRECTORY);
        if (!rtUserCodeDirectory.exists()) {
            rtUserCodeDirectory.mkdir();
        }

        File serverUserCodeDirectory =
                new File(directory.getAbsolutePath() + File.separator + FesaConstants.FESA_SERVER_DIRECTORY
                        + File.separator + FesaConstants.FESA_USERCODE_DIRECTORY);

        if (!serverUserCodeDirectory.exists()) {
            serverUserCodeDirectory.mkdir();
        }
    }

    /**
     * Collects the names of all C++ source code files in directory e.g. FESA_RT, FESA_SERVER.
     */
    protected List<String> getSourceFileNames(File directory) {
        // Returns null for a null directory; the callers here pass a directory they have just
        // ensured exists.
        if (directory == null) {
            LOGGER.error("No directory given.");
            return null;
        }
        List<String> result = new ArrayList<String>();

        // The filter keeps only header and source files and drops names containing RTDeviceClass
        // or ServerDeviceClass, so those files are never renamed as obsolete.
        File[] files = directory.listFiles(new FesaActionSourceCodeFile());
        for (int i = 0; i < files.length; i++) {
            result.add(files[i].getName());
        }

        return result;
    }
}
