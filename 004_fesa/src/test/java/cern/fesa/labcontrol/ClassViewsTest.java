/*
 * Checks the inherited, composed and scheduling views of a class whose parent has been delivered.
 * The parent's views are generated first, and its design with two of those views is copied into
 * the delivered XML folder that FESA_INHERITANCE_DIRECTORY names. The child is then built and its
 * three views are read back with XPath. Each view is expected to list the child's own entries
 * before the parent's.
 */
package cern.fesa.labcontrol;

import static org.junit.Assert.assertEquals;

import cern.fesa.control.IFesaClassManagement;
import cern.fesa.control.JobFixture;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The views of a class through the class management: inherited, composed and scheduling views, for a
 * class that extends PowerSupply, whose views and design are in its delivered XML folder (the setting
 * FESA_INHERITANCE_DIRECTORY).
 */
public class ClassViewsTest {

  /**
   * The parent is the shared design with a composition of Magnet 3.1.4 inserted before
   * custom-types.
   */
  private static final String PARENT = JobFixture.DESIGN.replace("<custom-types>",
      "<relationship><composition><class-name>Magnet</class-name><class-major-version>3</class-major-version>"
      + "<class-minor-version>1</class-minor-version><class-tiny-version>4</class-tiny-version></composition></relationship>"
      + "<custom-types>");

  /**
   * FastPowerSupply 1.0.0 inherits PowerSupply 1.0.0 and adds only its own property Ramp,
   * rt-action Ramp and scheduling unit RampUnit, so anything else in its views comes from the
   * parent.
   */
  private static final String CHILD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<equipment-model xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
      + "  <information>\n"
      + "    <class-name>FastPowerSupply</class-name>\n"
      + "    <class-major-version>1</class-major-version>\n"
      + "    <class-minor-version>0</class-minor-version>\n"
      + "    <class-tiny-version>0</class-tiny-version>\n"
      + "    <type>Final</type>\n"
      + "    <state>development</state>\n"
      + "    <description>A faster power supply</description>\n"
      + "    <fesa-version>2.1.0</fesa-version>\n"
      + "  </information>\n"
      + "  <relationship><inheritance><class-name>PowerSupply</class-name><class-major-version>1</class-major-version>\n"
      + "    <class-minor-version>0</class-minor-version><class-tiny-version>0</class-tiny-version></inheritance></relationship>\n"
      + "  <interface><device-interface><setting><property name=\"Ramp\"><data-field-ref field-name-ref=\"ramp\"/></property></setting></device-interface></interface>\n"
      + "  <data><device-data><setting><field name=\"ramp\"><scalar type=\"double\"/></field></setting></device-data></data>\n"
      + "  <actions><rt-action name=\"Ramp\"/></actions>\n"
      + "  <scheduling-units><scheduling-unit name=\"RampUnit\" rt-action-name-ref=\"Ramp\"/></scheduling-units>\n"
      + "</equipment-model>\n";

  /**
   * The projects live in this temporary folder, while the delivered folder comes from a system
   * property and stays after the test.
   */
  @Rule
  public TemporaryFolder workspace = new TemporaryFolder();

  /**
   * Generates the three views in a fixed order: inherited, composed, then scheduling.
   */
  private static void generateViews(IFesaClassManagement management, FesaClass fesaClass, File project) throws Exception {
    management.generateInheritedView(fesaClass, project);
    management.generateComposedView(fesaClass, project);
    management.generateSchedulingView(fesaClass, project);
  }

  @Test
  public void viewsOfAClassExtendingADeliveredClass() throws Exception {
    IFesaClassManagement management = JobFixture.start().getClassManagement();
    File parent = JobFixture.classProject(workspace.getRoot(), "PowerSupply", PARENT);
    // The parent's views must exist before the copy below, which takes two of them from
    // generated/xml.
    generateViews(management, JobFixture.loadClass(new File(parent, "src/PowerSupply.design")), parent);
    // ${CLASS_NAME} becomes PowerSupply and ${CLASS_VERSION} becomes 1.0.0, the version the
    // child's inheritance element names.
    File delivered = new File(System.getProperty("FESA_INHERITANCE_DIRECTORY").replace("${CLASS_NAME}", "PowerSupply")
        .replace("${CLASS_VERSION}", "1.0.0"));
    delivered.mkdirs();
    // Only the design and the inherited and scheduling views are copied; the composed view of the
    // parent is not placed in the delivered folder.
    for (String file : new String[] { "src/PowerSupply.design", "generated/xml/PowerSupplyInheritedView.xml",
        "generated/xml/PowerSupplySchedulingView.xml" }) {
      File from = new File(parent, file);
      // REPLACE_EXISTING lets repeated runs overwrite files left in the delivered folder, which
      // lies outside the temporary folder.
      Files.copy(from.toPath(), new File(delivered, from.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    File child = JobFixture.classProject(workspace.getRoot(), "FastPowerSupply", CHILD);
    generateViews(management, JobFixture.loadClass(new File(child, "src/FastPowerSupply.design")), child);

    File xml = new File(child, "generated/xml");
    Document inherited = XmlUtils.extractDOM(new File(xml, "FastPowerSupplyInheritedView.xml"));
    // The child's class comes first and its parent second in the inherited view.
    assertEquals("FastPowerSupply PowerSupply", JobFixture.xpath(inherited, "concat(//class[1]/@name, ' ', //class[2]/@name)"));
    // The parent's first property is Current, the setting property of the shared design.
    assertEquals("Current", JobFixture.xpath(inherited, "//class[@name = 'PowerSupply']/property[1]/@name"));
    Document composed = XmlUtils.extractDOM(new File(xml, "FastPowerSupplyComposedView.xml"));
    // The composed view joins the three version elements with dots, so major 3, minor 1 and tiny 4
    // give 3.1.4.
    assertEquals("Magnet 3.1.4", JobFixture.xpath(composed, "concat(//component/@class-name, ' ', //component/@version)"));
    Document scheduling = XmlUtils.extractDOM(new File(xml, "FastPowerSupplySchedulingView.xml"));
    // The child's own RampUnit comes before the AcquireUnit it inherits.
    assertEquals("RampUnit AcquireUnit", JobFixture.xpath(scheduling, "concat(//scheduling-unit[1]/@name, ' ', //scheduling-unit[2]/@name)"));
  }
}
