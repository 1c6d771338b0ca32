/*
 * Writes a design file and a deploy-unit file into a temporary workspace. It then runs the class
 * and deploy-unit generators that ServiceLocator returns on the files' absolute paths, and checks
 * for folders and files that each generation leaves in its project.
 */
package cern.fesa.labcontrol;

import static org.junit.Assert.assertTrue;

import cern.fesa.control.JobFixture;
import cern.fesa.tools.ClassCodeGenerator;
import cern.fesa.tools.DeployUnitCodeGenerator;
import cern.fesa.utils.ServiceLocator;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Headless generation through the context's ClassCodeGenerator and DeployUnitCodeGenerator, from a bare
 * design and deploy-unit file: the projects' folders and generated code.
 */
public class HeadlessGenerationTest {

  @Rule
  public TemporaryFolder workspace = new TemporaryFolder();

  @Test
  public void generateClassAndDeployUnitFromTheirFiles() throws Exception {
    File design = JobFixture.write(new File(workspace.getRoot(), "PowerSupply/src/PowerSupply.design"), JobFixture.DESIGN);
    File deploy = JobFixture.write(new File(workspace.getRoot(), "PowerSupplyDU/src/PowerSupplyDU.deploy"), JobFixture.DEPLOY_UNIT);

    ServiceLocator.getService(ClassCodeGenerator.class).run(design.getAbsolutePath());
    ServiceLocator.getService(DeployUnitCodeGenerator.class).run(deploy.getAbsolutePath());

    // Each project folder is two levels above its file (project/src/file), so two getParentFile
    // calls reach it.
    File classProject = design.getParentFile().getParentFile();
    File deployUnitProject = deploy.getParentFile().getParentFile();
    // The docs folder, the real-time Acquire source and the scheduling view show that class
    // generation ran; main_S.cpp in the deploy-unit project shows that deploy-unit generation ran.
    assertTrue(new File(classProject, "docs").isDirectory());
    assertTrue(new File(classProject, "src/PowerSupply/RealTime/Acquire.cpp").isFile());
    assertTrue(new File(classProject, "generated/xml/PowerSupplySchedulingView.xml").isFile());
    assertTrue(new File(deployUnitProject, "generated/cpp/PowerSupplyDU/GeneratedCode/DeployMode/main_S.cpp").isFile());
  }
}
