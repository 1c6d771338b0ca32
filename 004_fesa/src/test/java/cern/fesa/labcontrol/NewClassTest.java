package cern.fesa.labcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.fesa.control.IFesaClassManagement;
import cern.fesa.control.JobFixture;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaClassTemplate;
import cern.fesa.utils.FolderStructureBuilderUtils;
import cern.fesa.utils.ServiceLocator;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The new-class job through the class management the context wires into the configurator: a class
 * model from a template of the framework version, then the class's folder structure.
 */
public class NewClassTest {

  @Rule
  public TemporaryFolder workspace = new TemporaryFolder();

  @Test
  public void newClassFromATemplate() throws Exception {
    IFesaClassManagement management = JobFixture.start().getClassManagement();

    FesaClassTemplate[] templates = management.getFESAClassTemplates(JobFixture.VERSION);
    assertEquals(1, templates.length);
    assertEquals("DeviceClass", templates[0].getTemplateName());

    FesaClass magnet = management.createNewClassModel(templates[0], JobFixture.VERSION, "Magnet", 3, 1, 4);
    assertEquals("Magnet", magnet.getName());
    assertEquals("3.1.4", magnet.getVersion());
    assertEquals(JobFixture.VERSION, magnet.getFesaVersion());
    assertEquals("Magnet", JobFixture.xpath(magnet.getXmlContent(), "/equipment-model/information/class-name"));
    assertEquals(System.getProperty("user.name"), JobFixture.xpath(magnet.getXmlContent(), "//creator/@login"));
    assertEquals(0, magnet.validate().size());

    FolderStructureBuilderUtils folders = ServiceLocator.getService(FolderStructureBuilderUtils.class);
    folders.createBaseClassStructure(workspace.getRoot(), magnet.getName());
    folders.createClassStructure(workspace.getRoot(), magnet.getName());
    File project = new File(workspace.getRoot(), "Magnet");
    assertArrayEquals(new String[] { "docs", "generated", "src" }, sorted(project.list()));
    assertArrayEquals(new String[] { "cpp", "xml" }, sorted(new File(project, "generated").list()));
  }

  private static String[] sorted(String[] names) {
    java.util.Arrays.sort(names);
    return names;
  }
}
