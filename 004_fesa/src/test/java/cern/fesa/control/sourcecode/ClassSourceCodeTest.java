package cern.fesa.control.sourcecode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cern.fesa.control.JobFixture;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.utils.ServiceLocator;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Synchronising the source code of a class through the context's FesaClassSourceCodeManagement3: user code
 * the design no longer has is marked obsolete, and a server action of default implementation gets none.
 */
public class ClassSourceCodeTest {

  @Rule
  public TemporaryFolder workspace = new TemporaryFolder();

  @Test
  public void synchronizeMarksObsoleteCodeAndSkipsDefaultServerActions() throws Exception {
    JobFixture.start();
    File project = JobFixture.classProject(workspace.getRoot(), "PowerSupply", JobFixture.DESIGN);
    FesaClass fesaClass = JobFixture.loadClass(new File(project, "src/PowerSupply.design"));
    File realTime = new File(project, "src/PowerSupply/RealTime");
    JobFixture.write(new File(realTime, "Removed.h"), "// an action the design no longer has\n");

    ServiceLocator.getService(FesaClassSourceCodeManagement3.class).synchronizeSourceCode(fesaClass, project);

    assertTrue(new File(realTime, "Removed.h.obsolete").exists());
    assertFalse(new File(realTime, "Removed.h").exists());
    assertTrue(new File(project, "src/PowerSupply/Server/SetCurrent.h").exists());
    assertFalse(new File(project, "src/PowerSupply/Server/SetDefault.h").exists());
  }
}
