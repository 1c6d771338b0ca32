package cern.fesa.labcontrol;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.FesaLabConfigurator;
import cern.fesa.control.FesaRepositoryConfigurator;
import cern.fesa.control.ParallelStream;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import javax.swing.JOptionPane;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * utility class that contains FESA tool related functionalities.
 * All methods are static.
 *
 */
public final class FesaLabUtils {
    /** class logger */
    private static final Logger LOGGER = Logger.getLogger(FesaLabUtils.class);

    /** command used to install files and create directories */
    private static String deliverCommand = System.getProperty("fesa.install.command");

    /**
     * Install array of files via fesa deliver command.
     *
     * @param files set of files to be installed.
     * @param directory the directory to be copied to.
     * @throws FesaException if the delivery thread state is invalid.
     */
    public static void copyFiles(File[] files, File directory) throws FesaException {
        try {
            // create the files via lab deliver
            for (File file : files) {
                LOGGER.info(deliverCommand + " " + file.getAbsolutePath() + " "
                        + directory.getAbsolutePath());
                // The command is split on whitespace, and the file path and directory path are
                // passed as one argument each, spaces included.
                Process cp = Runtime.getRuntime().exec(commandLine(
                        deliverCommand, file.getAbsolutePath(), directory.getAbsolutePath()));
                // Both child streams are drained on their own threads before waitFor, because a
                // child that fills an undrained pipe buffer blocks and waitFor would then never
                // return.
                ParallelStream output = new ParallelStream(cp.getInputStream());
                ParallelStream errors = new ParallelStream(cp.getErrorStream());
                output.start();
                errors.start();
                cp.waitFor();
                // exitValue is read only after waitFor has returned, so it is the finished
                // process's code; the loop stops at the first file whose delivery fails.
                if (cp.exitValue() != 0) {
                    throw new FesaException();
                }
            }
        } catch (IllegalThreadStateException e) {
            // exitValue throws IllegalThreadStateException only while the process is still
            // running. This case reaches the caller as a delivery error, unlike the failures
            // handled below, which are logged and shown as a hint without being rethrown.
            LOGGER.error(e.getMessage(), e);
            throw new FesaException(FesaException.FESA_DELIVERY_ERROR);
        } catch (Exception e) {
            LOGGER.info("Error while trying to copy files to "
                    + directory.getAbsolutePath() + ".");
            LOGGER.info("Please make sure you are a member of "
                    + "Linux user group 'fesa'.");
            // The hint dialog is modal, so this call blocks until the user dismisses it.
            showMessage("Please make sure you are a member of "
                    + "Linux user group 'fesa'.", "Hint", "Info");
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Creates a symbolic link in the given directory pointing to the given file.
     *
     * @param directory
     * @param concreteFile
     * @param symbolicLink
     * @throws InterruptedException
     * @throws IOException
     */
    public static void createSymbolicLink(String directory, String concreteFile,
            String symbolicLink) throws IOException, InterruptedException, FesaException {

        // check if link already exists
        File f = new File(directory + File.separator + symbolicLink);

        // File.exists follows links, so a link whose target is missing counts as absent and ln is
        // run anyway. ln then fails because the name is taken, and that failure is only logged.
        if (!f.exists()) {
            String cmd = "";
            if (directory.isEmpty()) {
                // With an empty directory, the link is created relative to the JVM's working
                // directory.
                cmd = "ln -s " + concreteFile + " " + symbolicLink;
            }
            else {
                cmd = "ln -s " + concreteFile + " " + directory + File.separator
                        + symbolicLink;
            }
            Process dsc = Runtime.getRuntime().exec(cmd);
            ParallelStream output = new ParallelStream(dsc.getInputStream());
            ParallelStream errors = new ParallelStream(dsc.getErrorStream());
            output.start();
            errors.start();
            dsc.waitFor();

            // A failed ln is logged, not thrown, even though FesaException is declared.
            if (dsc.exitValue() != 0) {
                LOGGER.error("Error creating symbolic link in " + directory);
            }
        }
    }

    /**
     * Creates a directory if the path does not exist.
     *
     * @param path the path of the new directory
     * @return true if the directory exists at the end of execution, false otherwise.
     * @throws FesaException
     */
    public static boolean createDirectory(String path) throws FesaException, IOException,
            InterruptedException {
        File d = new File(path);
        if (!d.exists()) {
            String cmd = "";
            // deliverCommand is read from the fesa.install.command property once, when the class
            // loads. If the property is unset, this command string starts with "null".
            cmd = deliverCommand + " -d " + path;
            LOGGER.info("Create directory " + d);
            Process dsc = Runtime.getRuntime().exec(cmd);
            ParallelStream output = new ParallelStream(dsc.getInputStream());
            ParallelStream errors = new ParallelStream(dsc.getErrorStream());
            output.start();
            errors.start();
            dsc.waitFor();
        }
        else
            LOGGER.info("Directory " + path + " already exists.");
        // The result comes from checking the filesystem again, not from the exit code, so a failed
        // deliver run shows up as false rather than as an exception.
        return d.exists();
    }

    /**
     * Copy single file via fesa distribute command (deliver).
     *
     * @param from path to the file to be copied.
     * @param to path to the directory the file will be copied to.
     * @throws FesaException if the delivery thread state is invalid.
     */
    public static void copyFile(String from, String to) throws FesaException {
        try {
            LOGGER.info(deliverCommand + " " + from + " " + to);
            // As in copyFiles, from and to are passed as one argument each.
            Process cp = Runtime.getRuntime().exec(commandLine(deliverCommand, from, to));
            ParallelStream output = new ParallelStream(cp.getInputStream());
            ParallelStream errors = new ParallelStream(cp.getErrorStream());
            output.start();
            errors.start();
            cp.waitFor();
            if (cp.exitValue() != 0) {
                throw new FesaException();
            }
        } catch (IllegalThreadStateException e) {
            LOGGER.error(e.getMessage(), e);
            throw new FesaException(FesaException.FESA_DELIVERY_ERROR + " "
                    + e.getMessage());
        } catch (Exception e) {
            LOGGER.info("Error while trying to copy " + from + " to " + to + ".");
            LOGGER.info("Please make sure you are a member of "
                    + "Linux user group 'fesa'.");
            showMessage("Please make sure you are a member of "
                    + "Linux user group 'fesa'.", "Hint", "Info");
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Compile the given JAPC project.
     *
     * @param buildDirectory the directory where the build.xml is located.
     * @throws FesaException if an the process ends with an exit value != 0.
     */
    public static void compileJapcProject(File buildDirectory) throws FesaException {
        try {
            // Runs the ant targets clean, getjars and dist, in that order, in buildDirectory. A
            // null environment makes the child inherit this process's environment.
            Process makeP = Runtime.getRuntime().exec("ant clean getjars dist", null,
                    buildDirectory);
            ParallelStream output = new ParallelStream(makeP.getInputStream());
            ParallelStream errors = new ParallelStream(makeP.getErrorStream());
            output.start();
            errors.start();
            makeP.waitFor();
            if (makeP.exitValue() != 0) {
                throw new FesaException(FesaException.SOURCE_CODE_COMPILATION_ERROR);
            }
        } catch (IOException e) {
            // Failures to start ant or to wait for it reach the caller like a non-zero exit.
            LOGGER.error(e.getMessage(), e);
            throw new FesaException(FesaException.SOURCE_CODE_COMPILATION_ERROR, e);
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            Thread.currentThread().interrupt();
            throw new FesaException(FesaException.SOURCE_CODE_COMPILATION_ERROR, e);
        }
    }

    /**
     * Change the Linux user group of a file or directory (Linux only).
     *
     * @param directory the directory which group rights have to be changed.
     *            Must exist.
     * @param group the new group.
     * @param subfolders If true, group rights are changed through the whole directory
     *            tree.
     * @throws FesaException in case the directory does not exist
     */
    public static void changeGroupTo(File directory, String group, boolean subfolders)
            throws FesaException {
        String os = System.getProperty("os.name");
        // This is an exact match on os.name. On any other system the call does nothing, not even
        // the existence check.
        if (os.equals("Linux")) {
            if (directory != null && directory.exists()) {
                try {
                    String command = "";
                    if (!subfolders) {
                        command = "chgrp :" + group;
                    }
                    else {
                        command = "chgrp -R :" + group;
                    }
                    if (!command.isEmpty()) {
                        // The chgrp process is neither waited for nor drained, so the group change
                        // may still be running when this method returns, and its exit code is
                        // never seen.
                        Runtime.getRuntime().exec(commandLine(command, directory.getAbsolutePath()));
                    }
                } catch (IOException e) {
                    throw new FesaException("changeGroupTo " + group + " "
                            + e.getMessage());
                }

            }
            else {
                throw new FesaException(FesaException.FESA_DIRECTORY_NOT_EXISTS);
            }
        }
    }

    /**
     * Invoke a refresh of the current workspace.
     *
     * @throws FesaException when workspace is erroneous
     */
    public static void refreshWorkspace() throws FesaException {
        IWorkspace ws = ResourcesPlugin.getWorkspace();
        try {
            // This refreshes every resource under the workspace root at all depths, without a
            // progress monitor.
            ws.getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException e) {
            throw new FesaException(e.getMessage());
        }
    }

    /**
     * Change the mode of the given file via chmod.
     *
     * @param path path to file
     * @param arguments chmod arguments.
     */
    public static void makeFileExecutable(String path, String arguments) {
        File f = new File(path);
        if (f.exists()) {
            try {
                Runtime.getRuntime().exec(commandLine("chmod " + arguments, path));
            } catch (IOException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Find a given project in the current workspace.
     *
     * @param projectName the name of the project.
     * @return an IProject object.
     */
    public static IProject retrieveProjectFromName(String projectName) {
        // An empty name gives null, and a null name throws NullPointerException here.
        if (!projectName.isEmpty()) {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IWorkspaceRoot root = workspace.getRoot();
            // Get the project handle by name
            final IProject projectHandle = root.getProject(projectName);
            return projectHandle;
        }
        return null;
    }

    /**
     * Uploads the File pointing to <code>path2File</code> to the given <code>url</code>
     * . The file name will be the same as in the file system.
     *
     * @param path2File
     * @param url
     */
    public static boolean upload2Server(String path2File, String url) {
        File f = new File(path2File);
        if (f.exists()) {
            // ------- get SVN login and password for authentication --------
            FesaRepositoryConfigurator repositoryConfigurator = FesaConfigurator
                    .getInstance().getRepositoryConfigurator();
            String svnLogin = repositoryConfigurator.getLogin();
            String svnPassword = repositoryConfigurator.getPassword();
            // The upload is attempted only when both the SVN login and the password are set.
            // Otherwise the user is told to enter them in the preferences and false is returned.
            if (!svnLogin.isEmpty() && !svnPassword.isEmpty()) {
                try {
                    // --------- Configure host -----------
                    HostConfiguration hostConfig = new HostConfiguration();
                    // Requests go to port 8080 on the loopback address.
                    hostConfig.setHost("127.0.0.1", 8080);

                    // Create an instance of HttpClient.
                    // Use MultiThreadedHttpConnectionManager class instead of
                    // SimpleHttpConnectionManager with the MultiThreadedHttpConnectionManager
                    // HttpClient can be safely shared across multiple threads
                    HttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
                    HttpClient client = new HttpClient(connectionManager);

                    // pass credentials to the client queries to the server
                    Credentials creds = new UsernamePasswordCredentials(svnLogin,
                            svnPassword);
                    // AuthScope.ANY offers these credentials to any host, port and realm that
                    // challenges the request.
                    client.getState().setCredentials(AuthScope.ANY, creds);
                    client.setHostConfiguration(hostConfig);

                    // create a put method to perform action on it
                    PutMethod put = new PutMethod(url + File.separator + f.getName());
                    put.setRequestHeader("Content-type",
                            "text/html; charset=ISO-8859-1");

                    RequestEntity requestEntity = new InputStreamRequestEntity(
                            new FileInputStream(f.getAbsolutePath()),
                            "text/html; charset=ISO-8859-1");
                    put.setRequestEntity(requestEntity);
                    // invoke the method
                    int status = client.executeMethod(put);
                    LOGGER.info("Uploaded to " + url + ": " + path2File + " (HTTP " + status + ")");
                    put.releaseConnection();
                    // true means the server answered with a success status (2xx).
                    return status >= 200 && status < 300;
                } catch (IOException e) {
                    LOGGER.error(e.getMessage());
                    return false;
                }
            }
            else {
                LOGGER.info("Please provide (SVN) authentication information "
                        + "(username/password) in the FESA preferences.");
                return false;
            }
        }
        LOGGER.error("File " + f.getAbsolutePath() + " does not exist.");
        return false;
    }

    /**
     * Shows a simple message box with a given message.
     *
     * @param message the message to be displayed.
     * @param title the title of the box.
     * @param state the kind of message: Plain, Info, Question, Cancel or Error.
     */
    public static void showMessage(String message, String title, String state) {
        if (message != null) {
            // A string switch throws NullPointerException for a null state. An unknown state shows
            // nothing, as does a null message.
            switch (state) {
                case "Plain":
                    // A null parent centres the dialog on the screen, and the call blocks until
                    // the user closes it.
                    JOptionPane.showMessageDialog(null, message, title,
                            JOptionPane.PLAIN_MESSAGE);
                    break;
                case "Info":
                    JOptionPane.showMessageDialog(null, message, title,
                            JOptionPane.INFORMATION_MESSAGE);
                    break;
                case "Question":
                    JOptionPane.showMessageDialog(null, message, title,
                            JOptionPane.QUESTION_MESSAGE);
                    break;
                case "Cancel":
                    JOptionPane.showMessageDialog(null, message, title,
                            JOptionPane.CANCEL_OPTION);
                    break;
                case "Error":
                    JOptionPane.showMessageDialog(null, message, title,
                            JOptionPane.ERROR_MESSAGE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Release the given JAPC project.
     *
     * @param buildDirectory the directory where the build.xml is located.
     * @throws FesaException if an the process ends with an exit value != 0.
     */
    public static void releaseJapcProject(File buildDirectory) throws FesaException {
        try {
            FesaConfigurator config = FesaConfigurator.getInstance();
            FesaLabConfigurator fesaLabConfigurator = config.getLabConfigurator();
            // The release command comes from the lab configuration and is split on whitespace like
            // any exec string. It runs in buildDirectory with the inherited environment.
            Process makeP = Runtime.getRuntime().exec(
                    fesaLabConfigurator.getJavaBeanRelease(), null, buildDirectory);
            ParallelStream output = new ParallelStream(makeP.getInputStream());
            ParallelStream errors = new ParallelStream(makeP.getErrorStream());
            output.start();
            errors.start();
            makeP.waitFor();
            if (makeP.exitValue() != 0) {
                throw new FesaException(FesaException.FESA_DELIVERY_ERROR);
            }
        } catch (IOException | InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw new FesaException(FesaException.FESA_DELIVERY_ERROR, e);
        }
    }

    /**
     * Prints the system class path to standard output.
     */
    public static void printClasspath() {
        ClassLoader cl = ClassLoader.getSystemClassLoader();

        // This works only where the system class loader is a URLClassLoader; otherwise the cast
        // throws ClassCastException.
        URL[] urls = ((URLClassLoader) cl).getURLs();

        for (URL url : urls) {
            System.out.println(url.getFile());
        }
    }

    /**
     * The command split on whitespace into program and arguments, followed by the given arguments,
     * each passed whole, so a path with spaces stays one argument.
     */
    public static String[] commandLine(String command, String... arguments) {
        String[] parts = command.trim().split("\\s+");
        String[] result = Arrays.copyOf(parts, parts.length + arguments.length);
        System.arraycopy(arguments, 0, result, parts.length, arguments.length);
        return result;
    }
}
