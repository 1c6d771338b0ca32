package cern.fesa.labcontrol;

import static org.junit.Assert.assertTrue;

import cern.fesa.control.JobFixture;

import java.io.File;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The test client of a class through the class management: the framework's JAPC phases write the Java
 * project, and ant clean getjars dist builds it.
 */
public class TestClientTest {

  @Rule
  public TemporaryFolder workspace = new TemporaryFolder();

  @Test
  public void generateTestClientBuildsTheClientJar() throws Exception {
    File project = JobFixture.classProject(workspace.getRoot(), "PowerSupply", JobFixture.DESIGN);
    File client = workspace.newFolder("PowerSupplyClient");

    JobFixture.start().getClassManagement().generateTestClient(new File(project, "src"),
        JobFixture.loadClass(new File(project, "src/PowerSupply.design")), client);

    String java = "src/java/cern/fesa/japc/powersupply/";
    for (String path : new String[] { "build.xml", java + "PowerSupplyClient.java", java + "dm/impl/PowerSupplyDeviceManager.java",
        java + "adapters/StatusAdapter.java", java + "bean/CurrentBean.java", java + "enums/Mode.java", java + "bitmaps/Faults.java" }) {
      assertTrue(path, new File(client, path).isFile());
    }
    try (JarFile jar = new JarFile(new File(client, "dist/PowerSupply-client.jar"))) {
      assertTrue(jar.getEntry("cern/fesa/japc/powersupply/adapters/StatusAdapter.class") != null);
      assertTrue(jar.getEntry("cern/fesa/japc/powersupply/enums/Mode.class") != null);
    }
  }
}
