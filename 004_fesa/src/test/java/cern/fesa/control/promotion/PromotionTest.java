package cern.fesa.control.promotion;

import static org.junit.Assert.assertEquals;

import cern.fesa.control.JobFixture;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * Promotion of instances: the old content goes into the root of the new instance, which keeps its
 * attributes.
 */
public class PromotionTest {

  @Rule
  public TemporaryFolder workspace = new TemporaryFolder();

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

  @Test
  public void promotionKeepsTheDevicesThatShareOnlySomeAttributeValues() throws Exception {
    // the promotion path of FesaPromoteInstancesJob: a device the new instance lacks is added once
    File created = JobFixture.write(workspace.newFile("created.instance"),
        "<C><device-instance name=\"M1\" timing=\"A\"><v>0</v></device-instance><global-instance name=\"G\"/></C>");
    File backup = JobFixture.write(workspace.newFile("old.instance"), "<C><device-instance name=\"M1\" timing=\"A\"><v>1</v>"
        + "</device-instance><device-instance name=\"M2\" timing=\"A\"><v>2</v></device-instance><global-instance name=\"G\"/></C>");

    Document merged = XmlUtils.extractDOM(PromotionUtil.mergeAndUpdate(created, backup));

    assertEquals("12", JobFixture.xpath(merged, "concat(/C/device-instance[@name='M1']/v, /C/device-instance[@name='M2']/v)"));
    assertEquals("G", JobFixture.xpath(merged, "/C/*[3]/@name"));
  }
}
