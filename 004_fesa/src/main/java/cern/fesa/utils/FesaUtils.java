package cern.fesa.utils;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.ParallelStream;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.model.entity.FesaInstantiationClass;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaRollBackException;
import cern.fesa.utils.string.StringUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.core.resources.IFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static helpers for the FESA project layout, external make and command runs, and navigator
 * archives. Most methods log and return null or false on a null argument instead of throwing.
 */
public final class FesaUtils {

    private static final Logger LOGGER = Logger.getLogger(FesaUtils.class);

    private FesaUtils() {
        // Private constructor
    }

    /**
     * Validate the FESA version.
     * 
     * @param majorVersion FESA major version
     * @param minorVersion FESA mino version
     * @param tinyVersion FESA tiny Version
     * @throws FesaException If any of the parameters is negative
     */
    public static void validateFESAVersion(int majorVersion, int minorVersion, int tinyVersion) throws FesaException {
        // Zero is allowed in every part; only negative values are rejected.
        if ((majorVersion < 0) || (minorVersion < 0) || (tinyVersion < 0)) {
            throw new FesaException(FesaException.VERSION_NUMER_NEGATIVE);
        }
    }

    /**
     * Validate the FESA class name.
     * 
     * @param className FESA class name
     * @throws FesaException If the class name is null or empty
     */
    public static void validateFESAClassName(String className) throws FesaException {
        // Whitespace-only names are rejected the same way as null or empty ones.
        if ((className == null) || (className.trim().length() == 0)) {
            throw new FesaException(FesaException.CLASS_NAME_EMPTY);
        }
    }

    /**
     * Copy a file from one location to another.
     * 
     * @param source The file that will be copied
     * @param dest The destination
     * @throws IOException If a problem occurred while reading/writting from the file.
     */
    public static void copy(File source, File dest) throws IOException {
        // Null arguments are logged and ignored, so the caller gets no exception and no copy.
        if ((source == null) || (dest == null)) {
            LOGGER.error("No parameters given.");
            return;
        }

        FileChannel in = null;
        FileChannel out = null;
        try {

            in = new FileInputStream(source).getChannel();
            // FileOutputStream creates dest or truncates it, so an existing target is overwritten.
            // Closing the channels also closes their streams.
            out = new FileOutputStream(dest).getChannel();

            long size = in.size();
            // The whole source is mapped read-only in one piece. FileChannel.map accepts at most
            // Integer.MAX_VALUE bytes, so larger sources throw here.
            MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY, 0, size);
            out.write(buf);
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Delete directory recursively.
     * 
     * @param dir The directory that will be deleted
     * @return true if delete was successful, false otherwise.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            LOGGER.error("No parameter given.");
            return false;
        }
        // The walk is depth-first, so children go before their parent, whose delete needs it to be
        // empty. The first failed delete stops the walk and leaves the tree partly removed. A
        // plain file is deleted directly.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();

    }

    /**
     * Returns an array containing all files of the given directory and its subdirectories.
     * 
     * @param initialDirectory The initial directory where the search begins.
     * @return the array with files. If initialDirectory is null return null
     */
    public static File[] getFiles(File initialDirectory) {
        if (initialDirectory == null) {
            LOGGER.error("No parameter given.");
            return null;
        }
        List<File> result = new ArrayList<File>();

        // The starting directory and every subdirectory are part of the result, not only plain
        // files. The starting directory always comes first.
        result.add(initialDirectory);

        File[] files = initialDirectory.listFiles();
        if (files == null) {
            files = new File[0];
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                result.addAll(Arrays.asList(FesaUtils.getFiles(files[i])));
            } else {
                result.add(files[i]);
            }
        }

        return result.toArray(new File[result.size()]);
    }

    /**
     * Returns an array containing all files that follow the given filter of the given directory and its subdirectories.
     * 
     * @param initialDirectory The initial directory where the search begins.
     * @param filter The filter that the files should follow.
     * @return the array with files. If initialDirectory is null return null
     */
    public static File[] getFiles(File initialDirectory, FileFilter filter) {
        if (initialDirectory == null) {
            LOGGER.error("No parameter given.");
            return null;
        }
        List<File> result = new ArrayList<File>();

        result.add(initialDirectory);

        // The filter is applied to the listing itself, so a subdirectory the filter rejects is
        // neither returned nor descended into. The starting directory is always included whatever
        // the filter says.
        File[] files = initialDirectory.listFiles(filter);
        if (files == null) {
            files = new File[0];
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                result.addAll(Arrays.asList(FesaUtils.getFiles(files[i], filter)));
            } else {
                result.add(files[i]);
            }
        }

        return result.toArray(new File[result.size()]);
    }

    /**
     * Create a directory structure if it doesn't exists
     * 
     * @param path
     *            The complete path of the folder that is gonna be created
     * @return created directory or null if no path is given.
     */
    public static File createDirectory(String path) {
        if (path == null) {
            LOGGER.error("No path given.");
            return null;
        }
        // The split treats File.separator as a regex and the loop prepends a separator, so the
        // result is always rooted at the file system root. "a/b" creates "/a" then "/a/b". "/a/b"
        // splits to ["", "a", "b"] and yields the same directories.
        String[] paths = path.split(File.separator);

        String tmp = File.separator;

        for (String part : paths) {
            tmp += part;
            File dir = new File(tmp);
            // Each level is created on its own, parents first, because mkdir only makes the last
            // element. The result of mkdir is not checked, so the returned File may not exist.
            if (!dir.exists()) {
                dir.mkdir();
            }
            tmp += File.separator;
        }

        return new File(tmp);
    }

    /**
     * Generate a FESA temp directory.
     * 
     * @param className Name of the class
     * @return the temp directory
     */
    public static File generateTempDirectory(String className) {

        if (className == null) {
            LOGGER.error("No class name given.");
            return null;
        }

        // Create a FEC temp directory.
        File tempDir = new File(FesaConfigurator.getInstance().getTmpDirectory().getAbsoluteFile() + File.separator + className);

        // Any earlier content for this class name is wiped, so each call starts from an empty
        // directory. Two callers using the same class name share and clear the same one.
        if (tempDir.exists()) {
            FesaUtils.deleteDir(tempDir);
        }

        tempDir.mkdir();

        return tempDir;
    }

    /**
     * Get the test directory relative to a class design file.
     * 
     * @param classDesign The class design file.
     * @return The test directory.
     * @throws FesaException If the test directory is wrong
     */
    public static File getTestDirectory(File classDesign) throws FesaException {

        if (classDesign == null) {
            LOGGER.error("No class design given.");
            return null;
        }

        // Get test directory
        File container = null;

        try {

            // The test directory is a sibling of the design file. Any runtime failure while
            // building the path is reported as the same "does not exist" error.
            container = new File(classDesign.getParentFile() + File.separator + FesaConstants.FESA_TEST_DIRECTORY);

            if (!container.exists()) {
                throw new FesaException(FesaException.FESA_TEST_DIRECTORY_NOT_EXIST);
            }

        } catch (RuntimeException e) {
            throw new FesaException(FesaException.FESA_TEST_DIRECTORY_NOT_EXIST);
        }

        return container;

    }
    
    /**
    * Is test directory from classDesign.
    * 
    * @param classDesign The class design file.
    * @return true if test directory is correct
    */
   public static boolean isTestDirectory(File classDesign) {

       if (classDesign == null) {
           LOGGER.debug("No class file given.");
           return false;
       }

       // Get test directory
       File container = null;

       
       // This looks two levels above the given file and then into the source and test directories.
       // It is not the same location getTestDirectory uses.
       container = new File(classDesign.getParentFile().getParentFile() + File.separator + FesaConstants.FESA_SRC_DIRECTORY
               + File.separator + FesaConstants.FESA_TEST_DIRECTORY);

       if (container.exists()) {
           return true;
       }

       return false;

   }

    /**
     * Get the FESA class directory relative to a class design file.
     * 
     * @param classDesign The class design file.
     * @return The FESA class directory.
     * @throws FesaException If the class file path is wrong
     */
    public static File getClassDirectory(File classDesign) throws FesaException {

        if (classDesign == null) {
            LOGGER.debug("No class file given.");
            return null;
        }

        // Get class directory
        File container = null;

        try {

            // The class directory is the design file's grandparent. A design file with fewer than
            // two parent levels makes the chained call throw, which is turned into the same error
            // as a missing directory.
            container = classDesign.getParentFile().getParentFile();

        } catch (RuntimeException e) {
            throw new FesaException(FesaException.FESA_CLASS_DIRECTORY_NOT_EXIST);
        }

        if ((container == null) || (!container.exists())) {
            throw new FesaException(FesaException.FESA_CLASS_DIRECTORY_NOT_EXIST);
        }

        return container;

    }

    /**
     * Returns the design directory.
     * 
     * @param projectDirectory The project directory.
     * @return The design directory.
     * @throws FesaException If the design directory can not be found.
     */
    public static File getDesignDirectory(File projectDirectory) throws FesaException {

        if (projectDirectory == null) {
            LOGGER.error("No project directory given.");
            return null;
        }

        // Get design directory
        File designDirectory = null;

        try {

            // Existence is not checked here, so a FesaException only comes from a failure while
            // building the path.
            designDirectory = new File(projectDirectory.getAbsolutePath() + File.separator + FesaConstants.FESA_SRC_DIRECTORY);

        } catch (RuntimeException e) {
            throw new FesaException(FesaException.FESA_CLASS_DIRECTORY_NOT_EXIST);
        }

        return designDirectory;
    }
    
    
    /**
    * Returns the doc directory.
    * 
    * @param projectDirectory The project directory.
    * @return The doc directory.
    * @throws FesaException If the doc directory can not be found.
    */
   public static File getDocDirectory(File projectDirectory) throws FesaException {

       if (projectDirectory == null) {
           LOGGER.error("No project directory given.");
           return null;
       }

       // Get doc directory
       File docDirectory = null;

       try {

           docDirectory = new File(projectDirectory.getAbsolutePath() + File.separator + File.separator + FesaConstants.FESA_DOC_DIRECTORY);

       } catch (RuntimeException e) {
           throw new FesaException(FesaException.FESA_CLASS_DIRECTORY_NOT_EXIST);
       }

       return docDirectory;
   }

    /**
     * Returns the design source directory.
     * 
     * @param projectDirectory The project directory.
     * @param fesaClass The selected class.
     * @return The design source directory.
     * @throws FesaException If the design source directory does not exist.
     */
    public static File getSourceDirectory(File projectDirectory, FesaClass fesaClass) throws FesaException {

        if ((projectDirectory == null) || (fesaClass == null)) {
            LOGGER.error("No project directory / class given.");
            return null;
        }

        // Get source directory
        File designDirectory = null;

        try {

            // The path is <project>/<className>/<src>. It is not checked for existence.
            designDirectory = new File(projectDirectory.getAbsolutePath() + File.separator + fesaClass.getName() + File.separator
                    + FesaConstants.FESA_SRC_DIRECTORY);

        } catch (RuntimeException e) {
            throw new FesaException(FesaException.SYNCHRONIZATION_DIRECTORY_NOT_EXISTS);
        }

        return designDirectory;
    }

    /**
     * Get all FECs from a class.
     * 
     * @param classDesign The FESAClass
     * @param fesaClassName The name of the class
     * @return An array of FECs Names
     * @throws FesaException If the test directory does not exist
     */
    public static String[] getFECNames(File classDesign, String fesaClassName) throws FesaException {
        if (classDesign == null) {
            LOGGER.error("No class given.");
            return null;
        }

        List<String> directories = new ArrayList<String>();
        File test = FesaUtils.getTestDirectory(classDesign);

        File[] files = test.listFiles();

        if (files != null) {

            for (File f : files) {

                // A child counts as a FEC directory only if it holds "<childName>Timing.xml". For
                // example, test/abc must contain test/abc/abcTiming.xml. "CVS" directories are
                // always skipped, even if they match.
                File fectTimingDesc = new File(f.getAbsolutePath() + File.separator + f.getName() + "Timing.xml");

                // Search for FEC directories
                if (f.isDirectory() && (!f.getName().equalsIgnoreCase("CVS")) && (fectTimingDesc.exists())) {
                    directories.add(f.getName());
                }
            }
        }

        return directories.toArray(new String[directories.size()]);
    }

    /**
     * Get all FECs from a class.
     * 
     * @param test The FESAClass test directory
     * @return An array of FEC directories
     */
    public static File[] getFECDirectories(File test) {
        if (test == null) {
            LOGGER.error("No test directory given.");
            return null;
        }

        List<File> directories = new ArrayList<File>();
        File[] files = test.listFiles();

        if (files != null) {

            for (File f : files) {

                File fectTimingDesc = new File(f.getAbsolutePath() + File.separator + f.getName() + "Timing.xml");

                // Search for FEC directories
                if (f.isDirectory() && (fectTimingDesc.exists())) {
                    directories.add(f);
                }
            }
        }

        return directories.toArray(new File[directories.size()]);
    }

    /**
     * Runs make clean in a directory.
     * 
     * @param directory the directory that will be cleaned.
     * @param cpu The cpu name.
     * @throws FesaException If make procedure is not successfull
     * @throws RuntimeException if anything wrong
     * @throws IOException if anything wrong
     * @throws InterruptedException if anything wrong
     */
    public static void makeClean(File directory, String cpu) throws FesaException, RuntimeException, IOException, InterruptedException {

        if (directory == null) {
            LOGGER.error("No directory given.");
            return;
        }

        // Clean directory
        Process makeP = Runtime.getRuntime().exec("make CPU=" + cpu + " clean", null, directory);

        // Use two thread to get the output and error stream of the process and
        // write it to the console.
        ParallelStream output = new ParallelStream(makeP.getInputStream());
        ParallelStream errors = new ParallelStream(makeP.getErrorStream());
        output.start();
        errors.start();

        // Waits until the make finish
        makeP.waitFor();

        if (makeP.exitValue() != 0) {
            throw new FesaException(FesaException.SOURCE_CODE_COMPILATION_ERROR);
        }
    }

    /**
     * Runs make all in a directory.
     * 
     * @param directory the directory where make is run.
     * @param cpu The cpu name.
     * @throws FesaException If make procedure is not successfull
     * @throws RuntimeException if anything wrong
     * @throws IOException if anything wrong
     * @throws InterruptedException if anything wrong
     */
    public static void make(File directory, String cpu) throws FesaException, RuntimeException, IOException, InterruptedException {

        if (directory == null) {
            LOGGER.error("No directory given.");
            return;
        }

        Process makeP = Runtime.getRuntime().exec("make all CPU=" + cpu, null, directory);
        // Use two thread to get the output and error stream of the process and
        // write it to the console.
        ParallelStream output = new ParallelStream(makeP.getInputStream());
        ParallelStream errors = new ParallelStream(makeP.getErrorStream());
        output.start();
        errors.start();

        // Waits until the make finish
        makeP.waitFor();

        if (makeP.exitValue() != 0) {
            throw new FesaException(FesaException.SOURCE_CODE_COMPILATION_ERROR);
        }
    }

    /**
     * Runs make buildLink in a directory.
     * 
     * @param directory the directory that will be executed
     * @throws FesaException If make procedure is not successfull
     * @throws RuntimeException if anything wrong
     * @throws IOException if anything wrong
     * @throws InterruptedException if anything wrong
     */
    public static void makeLink(File directory) throws FesaException, RuntimeException, IOException, InterruptedException {

        if (directory == null) {
            LOGGER.error("No directory given.");
            return;
        }

        Process makeP = Runtime.getRuntime().exec("make buildLink", null, directory);
        // Use two thread to get the output and error stream of the process and
        // write it to the console.
        ParallelStream output = new ParallelStream(makeP.getInputStream());
        ParallelStream errors = new ParallelStream(makeP.getErrorStream());
        output.start();
        errors.start();

        // Waits until the make finish
        makeP.waitFor();

        if (makeP.exitValue() != 0) {
            throw new FesaException(FesaException.SOURCE_CODE_COMPILATION_ERROR);
        }
    }

    /**
     * Create a navigator zip file.
     * 
     * @param directory The directory where the zip file should be stored.
     * @param fesaClasses The FESA classes
     * @param fesaInstance The FESA instance
     * @param timingNetwork The timing network
     * @return The generated zip file.
     */
    public static File createNavigatorFile(File directory, FesaClass[] fesaClasses, FesaInstantiationClass fesaInstance,
            String timingNetwork) {

        // Null directory or instance, or an empty class array, gives null and no file. The archive
        // is named after the directory and placed inside it.
        if ((directory == null) || (fesaClasses.length == 0) || (fesaInstance == null)) {
            LOGGER.debug("No parameters given.");
            return null;
        }

        String zipName = directory.getName() + ".zip";

        File result = new File(directory.getAbsolutePath() + File.separator + zipName);

        // This one buffer is shared by every entry copy below. It only bounds the chunk size, 1024
        // bytes per read.
        byte[] buf = new byte[1024];
        try {
            // Layout of the archive: server.properties at the root, then one folder per class
            // named "<name>.<version>". Each folder holds that class's design file and a copy of
            // the same single instance file, so with three classes the instance appears three
            // times.
            try (ZipOutputStream zipFile = new ZipOutputStream(new FileOutputStream(result))) {

                // Create the properties file
                zipFile.putNextEntry(new ZipEntry("server.properties"));

                Properties serverProperties = new Properties();
                serverProperties.put("tgmNetworkName", timingNetwork);
                
                // Write the data from the properties file
                try {

                    try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
                        serverProperties.store(stream, "");

                        zipFile.write(stream.toByteArray(), 0, stream.toByteArray().length);

                        stream.close();

                        zipFile.closeEntry();
                    }
                } catch (Exception e) {
                    LOGGER.error(e.getMessage());
                    throw e;
                }

                // Add all XML descriptions.
                for (int i = 0; i < fesaClasses.length; i++) {
                    String classNameEntry = fesaClasses[i].getName() + "." + fesaClasses[i].getVersion();
                    // Add FESA class file
                    zipFile.putNextEntry(new ZipEntry(classNameEntry + "/" + classNameEntry + FesaConstants.CLASS_EXTENSION));

                    // Write the data from the XML to the output
                    try {

                        try (InputStream designStream = XmlUtils.getInputStream(fesaClasses[i].getXmlContent())) {
                            int len;
                            while ((len = designStream.read(buf)) > 0) {
                                zipFile.write(buf, 0, len);
                            }
                            designStream.close();

                            zipFile.closeEntry();
                        }
                    } catch (Exception e) {
                        LOGGER.error(e.getMessage());
                        throw e;
                    }

                    // Add FESA instance file
                    zipFile.putNextEntry(new ZipEntry(classNameEntry + "/" + fesaInstance.getFecName() + FesaConstants.INSTANTIATE_EXTENSION));

                    // Write the data from the XML to the output
                    try (InputStream instanceStream = XmlUtils.getInputStream(fesaInstance.getXmlContent())) {
                        int len;
                        while ((len = instanceStream.read(buf)) > 0) {
                            zipFile.write(buf, 0, len);
                        }

                        instanceStream.close();

                        zipFile.closeEntry();

                    } catch (Exception e) {
                        LOGGER.error(e.getMessage());
                        throw e;
                    }
                }

                zipFile.close();
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            return null;
        }
        // When writing fails, the exception message is logged and null is returned instead of
        // the archive.
        return result;
    }

    /**
     * Get the scheduling units from a scheduling view.
     * 
     * @param schedulingViewPath The path to the generated scheduling view.
     * @return A List of schedule units.
     * @throws SAXException If there is a DOM parsing problem.
     * @throws IOException If there is a problem while reading the file.
     */
    public static List<Element> getSchedulingUnits(String schedulingViewPath) throws SAXException, IOException {

        if ((schedulingViewPath == null) || (schedulingViewPath.isEmpty())) {
            LOGGER.error("No scheduling view path given.");
            return null;
        }

        File schedulingView = new File(schedulingViewPath);

        Document schedulingViewDocument = XmlUtils.extractDOM(schedulingView);

        // getElementsByTagName matches descendants at any depth, in document order, and returns
        // only Elements, so the cast holds. No match gives an empty list; only a null or empty
        // path gives null.
        NodeList schedulingUnits = schedulingViewDocument.getDocumentElement().getElementsByTagName(
                FesaXPathConstants.FESA_SCHEDULING_UNIT_ELEMENT);

        List<Element> result = new ArrayList<Element>();

        for (int i = 0; i < schedulingUnits.getLength(); i++) {
            result.add((Element) schedulingUnits.item(i));
        }

        return result;
    }

    /**
     * Get the notification threads from a scheduling view.
     * 
     * @param schedulingViewPath The path to the generated scheduling view.
     * @return A List of notification threads.
     * @throws SAXException If there is a DOM parsing problem.
     * @throws IOException If there is a problem while reading the file.
     */
    public static List<Element> getNotifications(String schedulingViewPath) throws SAXException, IOException {

        if ((schedulingViewPath == null) || (schedulingViewPath.isEmpty())) {
            LOGGER.error("No scheduling view path given.");
            return null;
        }

        File schedulingView = new File(schedulingViewPath);

        Document schedulingViewDocument = XmlUtils.extractDOM(schedulingView);

        // Same lookup as getSchedulingUnits: any depth, document order, empty list when none are
        // found.
        NodeList notificationThreads = schedulingViewDocument.getDocumentElement().getElementsByTagName(
                FesaXPathConstants.FESA_NOTIFICATION_THREADS_ELEMENT);

        List<Element> result = new ArrayList<Element>();

        for (int i = 0; i < notificationThreads.getLength(); i++) {
            result.add((Element) notificationThreads.item(i));
        }

        return result;
    }

    /**
     * Get all the instances from a FEC directory.
     * 
     * @param fecDirectory The FEC directory.
     * @return Get all instances.
     * @throws FesaRollBackException If there is a problem while reading the DOM of the instances.
     * @throws FesaException If the instance design is wrong.
     * @throws TransformerException If any problem occurs while reading/writting the instance.
     * @throws IOException If the file can not be read.
     * @throws SAXException If the DOM can not be parsed.
     */
    public static FesaInstantiationClass[] getInstancesFromFEC(File fecDirectory) throws FesaRollBackException, FesaException,
            TransformerException, IOException, SAXException {

        if (fecDirectory == null) {
            LOGGER.error("No FEC directory given.");
            return null;
        }

        File[] fileInstances = fecDirectory.listFiles();
        List<FesaInstantiationClass> instances = new ArrayList<FesaInstantiationClass>();

        // Every file with the instantiation extension is parsed. Result order follows listFiles,
        // which has no fixed order, and one unparsable file aborts the whole call.
        for (int i = 0; i < fileInstances.length; i++) {
            if (fileInstances[i].getName().endsWith(FesaConstants.INSTANTIATE_EXTENSION)) {
                File instanceFile = fileInstances[i];

                Document doc = XmlUtils.extractDOM(instanceFile);

                FesaInstantiationClass instance = new FesaInstantiationClass();
                instance.setXmlContent(doc);
                instances.add(instance);
            }
        }

        return instances.toArray(new FesaInstantiationClass[instances.size()]);
    }
    
    
    /**
     * Get all the instance files from a FEC directory.
     * 
     * @param fecDirectory The FEC directory.
     * @return All instance files.
     */
    public static File[] getInstanceFilesFromFEC(File fecDirectory) {

        if (fecDirectory == null) {
            LOGGER.error("No FEC directory given.");
            return null;
        }

        File[] fileInstances = fecDirectory.listFiles();
        List<File> instances = new ArrayList<File>();

        for (int i = 0; i < fileInstances.length; i++) {
            if (fileInstances[i].getName().endsWith(FesaConstants.INSTANTIATE_EXTENSION)) {
                File instanceFile = fileInstances[i];
                instances.add(instanceFile);
            }
        }

        return instances.toArray(new File[instances.size()]);
    }
    /**
     * Get the instance from a given file.
     * 
     * @param inputInstance The file describing the instance.
     * @return Instance Instance that correspond to the file.
     * @throws FesaRollBackException If there is a problem while reading the DOM of the instances.
     * @throws FesaException If the instance design is wrong.
     * @throws TransformerException If any problem occurs while reading/writting the instance.
     * @throws IOException If the file can not be read.
     * @throws SAXException If the DOM can not be parsed.
     */
    public static FesaInstantiationClass getInstanceFromFile(IFile inputInstance) throws SAXException, IOException, FesaRollBackException,
            FesaException, TransformerException {

        if (inputInstance == null) {
            LOGGER.error("No instance file given.");
            return null;
        }

        FesaInstantiationClass instance = new FesaInstantiationClass();
        File instanceFile = new File(inputInstance.getLocation().toString());
        Document instancedoc = XmlUtils.extractDOM(instanceFile);
        // A null DOM leaves the instance without content instead of failing, so callers must cope
        // with an empty instance.
        if (instancedoc != null) {
            instance.setXmlContent(instancedoc);
        }
        return instance;
    }

    /**
     * Get the instance from a FEC directory.
     * 
     * @param fecDirectory The FEC directory.
     * @return Get the first possible instance found at that directory.
     * @throws FesaRollBackException If there is a problem while reading the DOM of the instances.
     * @throws FesaException If the instance design is wrong.
     * @throws TransformerException If any problem occurs while reading/writting the instance.
     * @throws IOException If the file can not be read.
     * @throws SAXException If the DOM can not be parsed.
     */
    public static FesaInstantiationClass getInstanceFromFEC(File fecDirectory) throws FesaRollBackException, FesaException,
            TransformerException, IOException, SAXException {

        if (fecDirectory == null) {
            LOGGER.error("No FEC directory given.");
            return null;
        }

        File[] fileInstances = fecDirectory.listFiles();
        FesaInstantiationClass instance = new FesaInstantiationClass();

        // "First" means first in listFiles order, which is not fixed. If no file has the
        // extension, an instance with no XML content is returned rather than null.
        for (int i = 0; i < fileInstances.length; i++) {
            if (fileInstances[i].getName().endsWith(FesaConstants.INSTANTIATE_EXTENSION)) {
                File instanceFile = fileInstances[i];

                Document doc = XmlUtils.extractDOM(instanceFile);
                instance.setXmlContent(doc);

                break;
            }
        }

        return instance;
    }

    /**
     * Get the instance from a FEC directory.
     * 
     * @param fecDirectory The FEC directory.
     * @param instanceFileName The file name of the instance.
     * @return The instance that corresponds to the instance file name.
     * @throws FesaRollBackException If there is a problem while reading the DOM of the instances.
     * @throws FesaException If the instance design is wrong.
     * @throws TransformerException If any problem occurs while reading/writting the instance.
     * @throws IOException If the file can not be read.
     * @throws SAXException If the DOM can not be parsed.
     */
    public static FesaInstantiationClass getInstanceFromFEC(File fecDirectory, String instanceFileName) throws FesaRollBackException,
            FesaException, TransformerException, IOException, SAXException {

        if (fecDirectory == null) {
            LOGGER.error("No FEC directory given.");
            return null;
        }

        FesaInstantiationClass instance = new FesaInstantiationClass();

        // instanceFileName is taken as a name inside fecDirectory and must include its extension.
        File instanceFile = new File(fecDirectory.getAbsolutePath() + File.separator + instanceFileName);

        Document doc = XmlUtils.extractDOM(instanceFile);

        instance.setXmlContent(doc);

        return instance;
    }

    /**
     * Get the timing network from the FEC Timing XML file.
     * 
     * @param fecDirectory The FEC directory.
     * @return The timing network.
     * @throws FesaException If there is a problem while detecting the timing network.
     * @throws SAXException If the DOM can not be parsed.
     * @throws IOException If the file can not be parsed.
     * @throws TransformerException If any problem occurs while reading/writting the instance.
     */
    public static String getTimingNetwork(File fecDirectory) throws FesaException, SAXException, IOException, TransformerException {

        if (fecDirectory == null) {
            LOGGER.error("No FEC directory given.");
            return null;
        }

        // Create the FEC XML descriptions file
        File fecXMLSpecification = new File(fecDirectory.getAbsolutePath() + File.separator + fecDirectory.getName() + "Timing.xml");

        if (!fecXMLSpecification.exists()) {
            throw new FesaException(FesaException.FESA_TIMING_NETWORK_FILE_NOT_FOUND, fecXMLSpecification.getAbsolutePath());
        }

        Document fecXML = XmlUtils.extractDOM(fecXMLSpecification);

        // There are three failure cases. A missing file reports its path; a missing network
        // element or a missing "name" attribute both report the format error.
        Element tmg = (Element) XPathAPI.selectSingleNode(fecXML, FesaXPathConstants.FESA_TIMING_NETWORK_PATH);

        if (tmg == null) {
            throw new FesaException(FesaException.FESA_TIMING_NETWORK_NOT_RIGHT_FORMAT);
        }

        if (tmg.hasAttribute("name")) {
            return tmg.getAttribute("name");
        }

        throw new FesaException(FesaException.FESA_TIMING_NETWORK_NOT_RIGHT_FORMAT);
    }

    /**
     * Add a given message to a runtime exception stack trace.
     * 
     * @param e The exception to which the stack trace will be changed.
     * @param message The message that will be added to the stack trace.
     */
    public static void addMessageToStackTrace(Exception e, StackTraceElement message) {

        if ((e == null) || (message == null)) {
            LOGGER.error("No exception/message given");
            return;
        }

        // Get original exception stack trace.
        StackTraceElement[] elementes = e.getStackTrace();

        // Create the new stack trace.
        List<StackTraceElement> newStack = new ArrayList<StackTraceElement>();

        for (StackTraceElement s : elementes) {
            newStack.add(s);
        }

        // The new element goes last, in the outermost-caller position, so it prints at the bottom
        // of the trace. The other frames are kept in order.
        newStack.add(message);

        // Increase the stack trace for the exception
        e.setStackTrace(newStack.toArray(new StackTraceElement[newStack.size()]));

    }

    /**
     * Get the list of current resources version. The fesaClasses resources folder structure is used in order to set this list of version.
     * 
     * @return All version in the current resource path.
     */
    public static String[] getListFesaVersionFolder() {
        List<String> listFolder = new ArrayList<String>();

        String[] xmlResources = ServiceLocator.getService(ResourceLocator.class).getSplitedBaseResourcesLocations();

        // Follow repository search order. Take the first valid founded.
        for (String r : xmlResources) {
            File currentDir = new File(r);
            File[] files = currentDir.listFiles();

            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        listFolder.add(f.getName());
                    }
                }

                break;
            }
        }

        return listFolder.toArray(new String[listFolder.size()]);
    }

    /**
     * Compose the valid instance file name (default name). If no name is available, recognize by a required deploy unit name, similar to example instance asociated with a deploy unit.
     * (.i extension). In other case, return a valid instance file name (.i extension) using the given name (aName)
     * 
     * @param deployUnit The deployUnit where the instantation file will belong.
     * @param aName The name the instantation file.
     * @return The composed name.
     */
    public static String composeInstantiationFileName(FesaDeployUnit deployUnit, String aName) {

        if (deployUnit == null) {
            LOGGER.error("No deploy-unit given.");
            return null;
        }

        HashMap<String, String> replacements = new HashMap<String, String>();
        String instanceFileName;

        if (!aName.isEmpty()) {
            instanceFileName = aName + FesaConstants.INSTANTIATE_EXTENSION;
        } else {
            replacements.put("name", deployUnit.getDeployUnitName());
            instanceFileName = StringUtils.replaceParameters(FesaConstants.FESA_INSTANCE_EXAMPLE_NAME, replacements);
        }
        return instanceFileName;
    }

    /**
     * Grant execution rights.
     * 
     * @param path An absolute path to set the permissions.
     */
    public static void makeFileExecutable(String path) {
        File f = new File(path);

        if (f.exists()) {
            try {
                // Pass the path as a single argument so it is not split or reinterpreted
                Runtime.getRuntime().exec(new String[] { "chmod", "755", path });
            } catch (IOException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Execute a system command.
     * 
     * @param command The command to be executed.
     * @param dir The directory needed to execute the command.
     * @throws IOException If there is a IO based problem.
     * @throws InterruptedException If there is an interruption problem.
     * @throws FesaException If the command exits with a non-zero value.
     */
    public static void launchProcess(String command, File dir) throws IOException, InterruptedException, FesaException {
        LOGGER.debug("Executing: " + command);
        // exec(String) splits the command on whitespace with no shell, so quotes, pipes and
        // redirections reach the program as plain arguments.
        Process process = Runtime.getRuntime().exec(command, null, dir);

        // Use two thread to get the output and error stream of the process and
        // write it to the console.
        ParallelStream output = new ParallelStream(process.getInputStream());
        ParallelStream errors = new ParallelStream(process.getErrorStream());
        output.start();
        errors.start();

        // Waits until the process finishes
        process.waitFor();

        if (process.exitValue() != 0) {
            throw new FesaException(FesaException.UNKNOWN_ERROR, "Executing command '" + command + "' failed.");
        }
    }

    /**
     * Execute a process and return the result.
     * 
     * @param command The command to execute.
     * @param dir The directory where command should be executed
     * @return The process output stream.
     * @throws IOException If any problem occurs.
     */
    public static InputStream processOutput(String command, File dir) throws IOException {
        LOGGER.debug("Executing command " + command + " in " + dir);
        // Only stdout is handed back. The caller owns it and must read and close it. Stderr is not
        // drained and the process is not waited for here.
        Process process = Runtime.getRuntime().exec(command, null, dir);
        return process.getInputStream();
    }

    /**
     * Get Date format for logs.
     * 
     * @return The current date format.
     */
    public static String getDateAndTime() {
        // A new SimpleDateFormat is made on every call because that class is not thread-safe. The
        // output is 24-hour time to the minute.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = new Date();

        return dateFormat.format(date);
    }

}
