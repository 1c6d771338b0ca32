/*
 * Checks the deploy-unit jobs in order. The test creates a deploy unit from the framework
 * template, then builds the PowerSupplyDU project with two FECs. It generates the deployment code
 * and expects shared sources plus one timing file per FEC. It then generates run scripts and
 * checks each FEC and executable pair.
 */
package cern.fesa.labcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.JobFixture;
import cern.fesa.model.entity.FesaDeployUnit;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The deploy-unit jobs through the deploy-unit management the context wires into the configurator: a
 * new deploy unit from the framework's template, its code, and the run scripts of its FECs.
 */
public class DeployUnitTest {

  @Rule
  public TemporaryFolder workspace = new TemporaryFolder();

  @Test
  public void newDeployUnitItsCodeAndRunScripts() throws Exception {
    FesaConfigurator configurator = JobFixture.start();
    // The cast to the concrete class throws ClassCastException if the context wires another
    // implementation.
    FesaLabDeployUnitManagement management = (FesaLabDeployUnitManagement) configurator.getDeployUnitManagement();

    // The creator login in the new document is taken from the user.name system property.
    FesaDeployUnit created = management.createDeployment(JobFixture.VERSION);
    assertEquals(JobFixture.VERSION, created.getFesaVersion());
    assertEquals(System.getProperty("user.name"), JobFixture.xpath(created.getXmlContent(), "//creator/@login"));

    File project = JobFixture.deployUnitProject(workspace.getRoot(), "PowerSupplyDU", JobFixture.DEPLOY_UNIT);
    FesaDeployUnit deployUnit = JobFixture.loadDeployUnit(new File(project, "src/PowerSupplyDU.deploy"));
    File test = new File(project, "src/test");
    // Two FECs are created so the per-FEC outputs can be counted: one timing file and two scripts
    // for each.
    configurator.getInstantiationManagement().createFecStructure("FEC1", test, deployUnit);
    configurator.getInstantiationManagement().createFecStructure("FEC2", test, deployUnit);

    // The src folder is passed in, yet the Makefile and generated folders appear at the project
    // root, one level above it.
    management.generateDeploymentCode(deployUnit, new File(project, "src"));

    String code = "generated/cpp/PowerSupplyDU/GeneratedCode/";
    // The executables _R and _S from the deploy file each get a source and a main file in
    // DeployMode.
    for (String path : new String[] { "Makefile", code + "PowerSupplyDUDeployUnit.cpp", code + "PowerSupplyDU_R.cpp",
        code + "PowerSupplyDU_S.cpp", code + "DeployMode/main_R.cpp", code + "DeployMode/main_S.cpp",
        "src/PowerSupplyDU/RealTime/PowerSupplyDURealTime.cpp", "src/PowerSupplyDU/Server/PowerSupplyDUServer.cpp",
        "generated/xml/FEC1TimingConfig.xml", "generated/xml/FEC2TimingConfig.xml" }) {
      // The path is the assertion message, so a failure names the file that is missing.
      assertTrue(path, new File(project, path).isFile());
    }

    // Generates a script for each FEC under src/test and each executable extension, so 2 FECs
    // times 2 extensions give 4 scripts.
    management.generateDeployRunScript(deployUnit, test, "L865");

    for (String fec : new String[] { "FEC1", "FEC2" }) {
      for (String executable : new String[] { "_R", "_S" }) {
        String script = JobFixture.read(new File(test, fec + "/start_PowerSupplyDU" + executable + ".sh"));
        // Version 1.2.0 is built from the major, minor and tiny elements of the deploy file,
        // followed by its state, FESA version and the given CPU.
        assertTrue(script, script.contains("deploy unit PowerSupplyDU 1.2.0 (development), FESA 2.1.0, CPU L865"));
      }
    }
    // A script also appears under generated/script; only the server one is checked.
    assertTrue(new File(project, "generated/script/start_PowerSupplyDU_S.sh").isFile());
  }
}
