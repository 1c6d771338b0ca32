/*
 * Builds a FEC with its instantiation schemas through JobFixture and checks that the class and FEC
 * schema files exist. It then loads an instance file twice through FesaUtils.getInstanceFromFEC.
 * With a numeric setting the instance validates without errors; with a text setting it yields
 * exactly one error naming the bad value.
 */
package cern.fesa.labcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.fesa.control.JobFixture;
import cern.fesa.model.entity.FesaInstantiationClass;
import cern.fesa.model.validation.FesaDocumentError;
import cern.fesa.utils.FesaUtils;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FECs and instances through the instantiation management the context wires into the configurator:
 * a FEC's timing description, the class and FEC instantiation schemas, and an instance file that loads
 * and validates against them.
 */
public class InstantiationTest {

  /**
   * Instance template with one placeholder, the current setting of device PS1, filled by
   * String.format; a literal percent sign added here would need doubling.
   */
  static final String INSTANCE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<instantiation-unit xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
      + "  <information>\n"
      + "    <deploy-unit-name>PowerSupplyDU</deploy-unit-name>\n"
      + "    <fesa-version>2.1.0</fesa-version>\n"
      + "    <server-name>PowerSupplyDU.FEC1</server-name>\n"
      + "  </information>\n"
      + "  <classes>\n"
      + "    <PowerSupply>\n"
      + "      <device-instance name=\"PS1\">\n"
      + "        <configuration><address><value>7</value></address></configuration>\n"
      + "        <setting><current><value>%s</value></current></setting>\n"
      + "      </device-instance>\n"
      + "      <global-instance name=\"GD_PowerSupply\"><configuration/></global-instance>\n"
      + "    </PowerSupply>\n"
      + "  </classes>\n"
      + "</instantiation-unit>\n";

  @Rule
  public TemporaryFolder workspace = new TemporaryFolder();

  @Test
  public void fecSchemasAndAnInstanceThatValidates() throws Exception {
    File fec = JobFixture.fecWithSchemas(workspace.getRoot());
    // The FEC folder lies three levels below the deploy-unit project, so three getParentFile calls
    // reach the project.
    File deployUnitProject = fec.getParentFile().getParentFile().getParentFile();

    assertTrue(new File(workspace.getRoot(), "PowerSupply/generated/xml/InstantiationSchemaClass.xsd").isFile());
    assertTrue(new File(deployUnitProject, "generated/xml/FEC1-InstantiationSchemaFEC.xsd").isFile());

    // The instance is written into the FEC folder and then read back by file name from that same
    // folder.
    JobFixture.write(new File(fec, "DeviceData_PowerSupplyDU.instance"), String.format(INSTANCE, "1.5"));
    FesaInstantiationClass instance = FesaUtils.getInstanceFromFEC(fec, "DeviceData_PowerSupplyDU.instance");
    assertEquals(0, instance.validate().size());
    assertEquals("FEC1", instance.getFecName());
    assertEquals("PowerSupplyDU", instance.getDUName());
    assertEquals("PowerSupply", instance.getClasses().get(0).getName());

    // The same file is overwritten with "high" as the current setting, and validation must report
    // exactly one error.
    JobFixture.write(new File(fec, "DeviceData_PowerSupplyDU.instance"), String.format(INSTANCE, "high"));
    List<FesaDocumentError> errors = FesaUtils.getInstanceFromFEC(fec, "DeviceData_PowerSupplyDU.instance").validate();
    assertEquals(1, errors.size());
    // The message doubles as the assertion text, so a failure shows what validation actually
    // reported.
    assertTrue(errors.get(0).getMessage(), errors.get(0).getMessage().contains("high"));
  }
}
