package cern.fesa.labcontrol;

import static org.junit.Assert.assertEquals;

import cern.fesa.control.JobFixture;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Import of a FESA 2.10 class design into the design folder of a project (IMPORT_CODE). */
public class Import210Test {

  private static final String DESIGN_210 = "<class name=\"Legacy\" version=\"4\" fesa-version=\"2.10\">\n"
      + "  <description>An old class</description>\n"
      + "  <setting-property name=\"Gain\"><field name=\"gain\" type=\"double\"/></setting-property>\n"
      + "  <acquisition-property name=\"Reading\"><field name=\"value\" type=\"int32_t\"/><field name=\"valid\" type=\"bool\"/></acquisition-property>\n"
      + "  <rt-action name=\"Sample\"/>\n"
      + "</class>\n";

  @Rule
  public TemporaryFolder workspace = new TemporaryFolder();

  @Test
  public void import210ClassWritesAValidDesign() throws Exception {
    File src = workspace.newFolder("Legacy", "src");

    JobFixture.start().getClassManagement().import210Class(XmlUtils.extractDOM(DESIGN_210), JobFixture.VERSION, "Legacy", src);

    FesaClass imported = JobFixture.loadClass(new File(src, "Legacy.design"));
    assertEquals("Legacy", imported.getName());
    assertEquals("4.0.0", imported.getVersion());
    assertEquals(JobFixture.VERSION, imported.getFesaVersion());
    assertEquals("[Gain, Reading]", imported.getProperties().toString());
    assertEquals("[Sample]", imported.getRtActions().toString());
    assertEquals("bool", JobFixture.xpath(imported.getXmlContent(), "//acquisition/field[@name = 'valid']/scalar/@type"));
  }
}
