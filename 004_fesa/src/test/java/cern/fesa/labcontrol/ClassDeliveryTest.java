/*
 * Checks that a class is delivered to a CPU only after its project is in SVN. The test sets the
 * shared credentials, creates an empty local repository, builds the class project and its views,
 * and expects the first delivery to fail with a specific error code. It then shares the project
 * through the repository management and delivers again. The credentials held in a field are
 * cleared after each test.
 */
package cern.fesa.labcontrol;

import static org.junit.Assert.assertEquals;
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
 * Delivery of a class to a CPU through the class management the context wires into the configurator,
 * with the repository check against the local SVN repository: refused before the class is shared,
 * delivered after, with the class's repository path set.
 */
public class ClassDeliveryTest {

  @Rule
  public TemporaryFolder workspace = new TemporaryFolder();

  private FesaRepositoryConfigurator credentials;

  /**
   * Clears the login and password so later tests start with the empty password
   * FesaConfiguratorTest expects.
   */
  @After
  public void forgetCredentials() {
    credentials.setLogin("");
    credentials.setPassword("");
  }

  @Test
  public void deliverFESAClassOnlyFromTheRepository() throws Exception {
    FesaConfigurator configurator = JobFixture.start();
    IFesaClassManagement management = configurator.getClassManagement();
    credentials = configurator.getRepositoryConfigurator();
    credentials.setLogin("operator");
    credentials.setPassword("secret");
    // Recreates an empty repository at the URL the FESA_SVN_REPO_CLASS setting names, so earlier
    // runs leave nothing behind.
    String url = JobFixture.svnRepository("FESA_SVN_REPO_CLASS");
    File project = JobFixture.classProject(workspace.getRoot(), "PowerSupply", JobFixture.DESIGN);
    File design = new File(project, "src/PowerSupply.design");
    FesaClass fesaClass = JobFixture.loadClass(design);
    // The views are generated before both delivery attempts, so sharing the project is the only
    // change between them.
    management.generateInheritedView(fesaClass, project);
    management.generateSchedulingView(fesaClass, project);

    try {
      // The first attempt must throw; reaching fail() means a class outside the repository was
      // delivered.
      management.deliverFESAClass(design, fesaClass, "L865", project);
      fail("a class that is not in the repository is not delivered");
    } catch (FesaException e) {
      assertEquals(FesaException.MANDATORY_RESOURCE_NOT_IN_REPOSITORY, e.getErrorCode());
    }
    // The proxy project gives only a name and a location, which is all this share call is given to
    // work with.
    configurator.getRepositoryManagement().shareProjectIntoRepository(JobFixture.project(project), url);

    management.deliverFESAClass(design, fesaClass, "L865", project);

    // After delivery the repository path is the repository URL plus "/" and the project name.
    assertEquals(url + "/PowerSupply", fesaClass.getRepositoryPath());
  }
}
