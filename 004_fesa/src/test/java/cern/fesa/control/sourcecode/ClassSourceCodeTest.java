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
 * Synchronising the source code of a class through the context's FesaClassSourceCodeManagement3: every
 * phase of the framework's code generation writes its folder and files.
 */
public class ClassSourceCodeTest {

  @Rule
  public TemporaryFolder workspace = new TemporaryFolder();

  @Test
  public void synchronizeWritesEveryPhaseAndMarksObsoleteCode() throws Exception {
    JobFixture.start();
    File project = JobFixture.classProject(workspace.getRoot(), "PowerSupply", JobFixture.DESIGN);
    FesaClass fesaClass = JobFixture.loadClass(new File(project, "src/PowerSupply.design"));
    File realTime = new File(project, "src/PowerSupply/RealTime");
    JobFixture.write(new File(realTime, "Removed.h"), "// an action the design no longer has\n");

    ServiceLocator.getService(FesaClassSourceCodeManagement3.class).synchronizeSourceCode(fesaClass, project);

    String[] expected = { "generated/cpp/PowerSupply/GeneratedCode/PowerSupplyClass.cpp",
        "generated/cpp/PowerSupply/GeneratedCode/CurrentProperty.h", "generated/cpp/PowerSupply/GeneratedCode/StatusProperty.cpp",
        "src/PowerSupply/RealTime/Acquire.h", "src/PowerSupply/RealTime/Acquire.cpp", "src/PowerSupply/RealTime/TimerEventSource.h",
        "src/PowerSupply/RealTime/RTDeviceClass.cpp", "src/PowerSupply/RealTime/UserCode", "src/PowerSupply/Server/GetStatus.h",
        "src/PowerSupply/Server/SetCurrent.cpp", "src/PowerSupply/Server/ServerDeviceClass.h", "src/PowerSupply/Server/UserCode",
        "src/PowerSupply/Common/TypeDefinitions.h", "src/test", "Makefile", "src/PowerSupply/RealTime/Removed.h.obsolete" };
    for (String path : expected) {
      assertTrue(path, new File(project, path).exists());
    }
    assertFalse(new File(project, "src/PowerSupply/Server/SetDefault.h").exists());
    assertFalse(new File(realTime, "Removed.h").exists());
    assertTrue(JobFixture.read(new File(project, "generated/cpp/PowerSupply/GeneratedCode/StatusProperty.h"))
        .contains("int32_t status;\n    double voltage;"));
    assertTrue(JobFixture.read(new File(project, "src/PowerSupply/Common/TypeDefinitions.h")).contains("Mode_ON = 1"));
  }
}
