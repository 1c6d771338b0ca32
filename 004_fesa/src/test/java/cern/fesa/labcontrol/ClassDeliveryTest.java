package cern.fesa.labcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.control.FesaRepositoryConfigurator;
import cern.fesa.control.IFesaClassManagement;
import cern.fesa.control.JobFixture;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.exception.FesaException;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Delivery of a class to a CPU through the class management the context wires into the configurator:
 * generation, make, the repository check against the local SVN repository, and the install of the
 * design, views, headers and library into the export folders the settings name (under target).
 */
public class ClassDeliveryTest {

  @Rule
  public TemporaryFolder workspace = new TemporaryFolder();

  private FesaRepositoryConfigurator credentials;

  @After
  public void forgetCredentials() {
    credentials.setLogin("");
    credentials.setPassword("");
  }

  private static File delivered(String setting) {
    return new File(System.getProperty(setting).replace("${CPU}", "L865").replace("${CLASS_NAME}", "PowerSupply")
        .replace("${CLASS_VERSION}", "1.0.0"));
  }

  @Test
  public void deliverFESAClassInstallsItsFiles() throws Exception {
    FesaConfigurator configurator = JobFixture.start();
    IFesaClassManagement management = configurator.getClassManagement();
    credentials = configurator.getRepositoryConfigurator();
    credentials.setLogin("operator");
    credentials.setPassword("secret");
    String url = JobFixture.svnRepository("FESA_SVN_REPO_CLASS");
    File project = JobFixture.classProject(workspace.getRoot(), "PowerSupply", JobFixture.DESIGN);
    File design = new File(project, "src/PowerSupply.design");
    FesaClass fesaClass = JobFixture.loadClass(design);
    management.generateInheritedView(fesaClass, project);
    management.generateSchedulingView(fesaClass, project);

    try {
      management.deliverFESAClass(design, fesaClass, "L865", project);
      fail("a class that is not in the repository is not delivered");
    } catch (FesaException e) {
      assertEquals(FesaException.MANDATORY_RESOURCE_NOT_IN_REPOSITORY, e.getErrorCode());
    }
    configurator.getRepositoryManagement().shareProjectIntoRepository(JobFixture.project(project), url);

    management.deliverFESAClass(design, fesaClass, "L865", project);

    assertTrue(new File(project, "build/lib/L865/libfesa-class-PowerSupply.a").isFile());
    for (String file : new String[] { "PowerSupply.design", "PowerSupplyInheritedView.xml", "PowerSupplySchedulingView.xml" }) {
      assertTrue(file, new File(delivered("FESA_XML_CLASS"), file).isFile());
    }
    File headers = new File(delivered("FESA_INCLUDES_CLASS"), "PowerSupply");
    for (String file : new String[] { "RealTime/Acquire.h", "RealTime/RTDeviceClass.h", "Server/SetCurrent.h",
        "Common/TypeDefinitions.h", "GeneratedCode/CurrentProperty.h" }) {
      assertTrue(file, new File(headers, file).isFile());
    }
    assertTrue(new File(delivered("FESA_LIBS_CLASS"), "libfesa-class-PowerSupply.a").isFile());
    assertEquals(url + "/PowerSupply", fesaClass.getRepositoryPath());
  }
}
