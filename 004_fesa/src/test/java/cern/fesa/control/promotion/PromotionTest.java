package cern.fesa.control.promotion;

import static org.junit.Assert.assertEquals;

import cern.fesa.control.JobFixture;
import cern.fesa.model.entity.FesaInstantiationClass;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * Promotion of an instance file: the old instance's values go into the structure of the new one, and
 * the result validates against the FEC's schema.
 */
public class PromotionTest {

  /** As the schema of the new class version creates it: one empty device, and the new field address. */
  private static final String NEW_INSTANCE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<instantiation-unit xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
      + "  <information><deploy-unit-name>PowerSupplyDU</deploy-unit-name><fesa-version>2.1.0</fesa-version><server-name/></information>\n"
      + "  <classes>\n"
      + "    <PowerSupply>\n"
      + "      <device-instance name=\"\"><configuration><address><value>0</value></address></configuration><setting><current><value>0</value></current></setting></device-instance>\n"
      + "      <global-instance name=\"GD_NEW\"><configuration/></global-instance>\n"
      + "    </PowerSupply>\n"
      + "  </classes>\n"
      + "</instantiation-unit>\n";

  private static final String OLD_INSTANCE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<instantiation-unit xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
      + "  <information><deploy-unit-name>PowerSupplyDU</deploy-unit-name><fesa-version>2.1.0</fesa-version><server-name>ps.fec1</server-name></information>\n"
      + "  <classes>\n"
      + "    <PowerSupply>\n"
      + "      <device-instance name=\"PS1\"><setting><current><value>1.5</value></current></setting><obsolete>1</obsolete></device-instance>\n"
      + "      <device-instance name=\"PS2\"><setting><current><value>2.5</value></current></setting></device-instance>\n"
      + "      <global-instance name=\"GD_OLD\"><configuration/></global-instance>\n"
      + "    </PowerSupply>\n"
      + "  </classes>\n"
      + "</instantiation-unit>\n";

  @Rule
  public TemporaryFolder workspace = new TemporaryFolder();

  @Test
  public void mergeAndUpdateKeepsTheOldValuesInTheNewStructure() throws Exception {
    File fec = JobFixture.fecWithSchemas(workspace.getRoot());
    File instance = JobFixture.write(new File(fec, "DeviceData_PowerSupplyDU.instance"), NEW_INSTANCE);
    File backup = JobFixture.write(new File(fec, "DeviceData_PowerSupplyDU.instance_backup"), OLD_INSTANCE);

    JobFixture.write(instance, PromotionUtil.mergeAndUpdate(instance, backup));

    Document merged = XmlUtils.extractDOM(instance);
    String devices = "/instantiation-unit/classes/PowerSupply/";
    assertEquals("ps.fec1", JobFixture.xpath(merged, "//server-name"));
    assertEquals("3", JobFixture.xpath(merged, "count(" + devices + "*)"));
    assertEquals("PS1", JobFixture.xpath(merged, devices + "*[1]/@name"));
    assertEquals("1.5", JobFixture.xpath(merged, devices + "*[1]/setting/current/value"));
    assertEquals("0", JobFixture.xpath(merged, devices + "*[1]/configuration/address/value"));
    assertEquals("PS2", JobFixture.xpath(merged, devices + "*[2]/@name"));
    assertEquals("2.5", JobFixture.xpath(merged, devices + "*[2]/setting/current/value"));
    assertEquals("GD_OLD", JobFixture.xpath(merged, devices + "*[3][self::global-instance]/@name"));
    assertEquals("0", JobFixture.xpath(merged, "count(//obsolete)"));
    FesaInstantiationClass promoted = FesaUtils.getInstanceFromFEC(fec, instance.getName());
    assertEquals(0, promoted.validate().size());
  }

  @Test
  public void mergeReplacesTheContentOfTheNewInstance() throws Exception {
    // the promotion path of FesaInstantiationManagement: the old content goes into the new root
    Document from = XmlUtils.extractDOM("<instantiation-unit><information/><classes><A/></classes></instantiation-unit>");
    Document to = XmlUtils.extractDOM("<instantiation-unit FEC-name=\"FEC1\"><information/><classes/>\n</instantiation-unit>");

    XmlUtils.merge(from, to);

    assertEquals("FEC1", to.getDocumentElement().getAttribute("FEC-name"));
    assertEquals("2", JobFixture.xpath(to, "count(/instantiation-unit/node())"));
    assertEquals("1", JobFixture.xpath(to, "count(/instantiation-unit/classes/A)"));
  }
}
