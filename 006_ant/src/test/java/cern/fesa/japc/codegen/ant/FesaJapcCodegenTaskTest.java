/*
 * Drives FesaJapcCodegenTask through a real Ant Project. A helper defines the task under a name,
 * creates it, and sets its source folder, destination folder and classpath; each test then calls
 * perform. One test checks the Java files generated from the example descriptors into a temporary
 * folder. The other checks that a missing folder, or a classpath that can't run the
 * transformation, ends in a BuildException.
 */
package cern.fesa.japc.codegen.ant;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the task in real Ant on the example descriptors (one FESA 2.9, one FESA 2.10).
 */
public class FesaJapcCodegenTaskTest {

    /**
     * The path is relative, so it resolves against the working directory: the tests must run from
     * the folder that holds 006_ant.
     */
    private static final File DESCRIPTORS = new File("006_ant/example/descriptors");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Project project = new Project();

    /**
     * Each call initialises the shared project again and redefines the task before creating it. A
     * null folder is passed on as it is, so that perform can reject it.
     */
    private FesaJapcCodegenTask task(File srcdir, File destdir, String classpath) {
        project.init();
        project.addTaskDefinition("japccodegen", FesaJapcCodegenTask.class);
        FesaJapcCodegenTask task = (FesaJapcCodegenTask) project.createTask("japccodegen");
        task.setSrcdir(srcdir);
        task.setDestdir(destdir);
        task.setClasspath(new Path(project, classpath));
        return task;
    }

    @Test
    public void generatesJavaSourcesForBothFrameworkVersions() throws Exception {
        File dest = tmp.newFolder("generated");
        // The test JVM's own classpath is handed to the task, so the transformation it runs finds
        // the same libraries the test has.
        FesaJapcCodegenTask task = task(DESCRIPTORS, dest, System.getProperty("java.class.path"));
        task.setStandaloneMode(true);
        task.perform();

        String v29 = new String(Files.readAllBytes(
                new File(dest, "cern/fesa/japc/powersupply/PowerSupply.java").toPath()));
        String v210 = new String(Files.readAllBytes(
                new File(dest, "cern/fesa/japc/beammonitor/BeamMonitor.java").toPath()));
        // Each assertion uses the file text as its message, so a failure shows the whole generated
        // source.
        assertTrue(v29, v29.contains("FESA_VERSION = \"2.9\"") && v29.contains("class Setting"));
        assertTrue(v210, v210.contains("FESA_VERSION = \"2.10\"") && v210.contains("double[] position"));
        // Only the second generated file is checked for the standalone flag set above.
        assertTrue(v210, v210.contains("STANDALONE = true"));
    }

    @Test
    public void missingDirectoriesAndFailingTransformAreBuildErrors() throws Exception {
        File dest = tmp.newFolder("generated");
        String cp = System.getProperty("java.class.path");
        // Each folder, left null on its own, must fail the task.
        assertThrows(BuildException.class, () -> task(null, dest, cp).perform());
        assertThrows(BuildException.class, () -> task(DESCRIPTORS, null, cp).perform());
        // Without Xalan on the classpath the forked transformation exits non-zero.
        assertThrows(BuildException.class, () -> task(DESCRIPTORS, dest, dest.getPath()).perform());
    }
}
