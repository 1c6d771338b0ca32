package cern.fesa.control.promotion;

import static org.junit.Assert.assertEquals;

import cern.fesa.control.JobFixture;
import cern.fesa.utils.xml.XmlUtils;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Promotion of instances: the old content goes into the root of the new instance, which keeps its
 * attributes.
 */
public class PromotionTest {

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
