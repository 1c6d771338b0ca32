package cern.fesa.utils;

import static org.junit.Assert.assertEquals;

import cern.fesa.control.DataReferenceDescription;
import cern.fesa.control.JobFixture;
import cern.fesa.utils.xml.XmlUtils;

import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The insert-reference path of the design editor: the data fields of a design are read, and a value
 * item referring to each one is written into a property with the same container and dimensions.
 */
public class FesaXMLUtilsTest {

  private static final String DESIGN = "<equipment-model>\n"
      + "  <interface><device-interface><acquisition><property name=\"Image\"/></acquisition></device-interface></interface>\n"
      + "  <data><device-data><acquisition>\n"
      + "    <field name=\"image\"><array2D type=\"double\"><dim1>4</dim1><dim2>8</dim2></array2D></field>\n"
      + "    <field name=\"table\"><custom-type-array2D data-type-name-ref=\"Point\">\n"
      + "      <custom-constant-dim1 constant-name-ref=\"ROWS\"/><custom-constant-dim2 constant-name-ref=\"COLS\"/>\n"
      + "    </custom-type-array2D></field>\n"
      + "  </acquisition></device-data></data>\n"
      + "</equipment-model>\n";

  @Test
  public void twoDimensionalFieldsAreReferencedWithTheirDimensions() throws Exception {
    Document doc = XmlUtils.extractDOM(DESIGN);
    List<DataReferenceDescription> fields = FesaXMLUtils.identifyDataFieldNodes(doc, "//data/device-data/acquisition");
    assertEquals(2, fields.size());

    // the property has no child yet; the latest item goes first
    for (DataReferenceDescription field : fields) {
      FesaXMLUtils.insertValueItemWithReference(doc, "//property[@name='Image']", field);
    }

    String item = "//property[@name='Image']/value-item";
    assertEquals("2", JobFixture.xpath(doc, "count(" + item + ")"));
    assertEquals("4", JobFixture.xpath(doc, item + "[@name='image']/array2D[@type='double']/dim1"));
    assertEquals("8", JobFixture.xpath(doc, item + "[@name='image']/array2D/dim2"));
    assertEquals("table", JobFixture.xpath(doc, item + "[1]/@name"));
    assertEquals("ROWS", JobFixture.xpath(doc, item + "[1]/custom-type-array2D[@data-type-name-ref='Point']"
        + "/custom-constant-dim1/@constant-name-ref"));
    assertEquals("COLS", JobFixture.xpath(doc, item + "[1]/custom-type-array2D/custom-constant-dim2/@constant-name-ref"));
    assertEquals("table", JobFixture.xpath(doc, item + "[1]/data-field-ref/@field-name-ref"));
  }
}
