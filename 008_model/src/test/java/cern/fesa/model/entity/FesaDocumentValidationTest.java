/*
 * Checks the FESA document entities FesaClass, FesaDeployUnit and FesaClassDoc from end to end.
 * Each test parses one of three inline documents, may break one element through DOM calls, loads
 * it with setXmlContent and inspects the returned list of FesaDocumentError. Errors are matched by
 * message prefix and XPath, so the tests pin down both what is reported and where.
 * FesaClxXSDSchema keeps a static validation level that one test raises, and the @After method
 * puts it back to the error level.
 */
package cern.fesa.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.validation.FesaClxXSDSchema;
import cern.fesa.model.validation.FesaDocumentError;
import cern.fesa.utils.xml.XmlUtils;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Loading and validating a class design, a deploy unit and a class documentation against the
 * framework stand-in (stubs/framework), the models reaching it through ServiceLocator and the
 * context file.
 */
public class FesaDocumentValidationTest {

  /**
   * A minimal valid design with one setting and one acquisition property. Each property refers by
   * field-name-ref to a field of the same kind; the tests break it by renaming or re-pointing
   * elements.
   */
  private static final String DESIGN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<equipment-model xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
      + "  <information>\n"
      + "    <class-name>PowerSupply</class-name>\n"
      + "    <class-major-version>1</class-major-version>\n"
      + "    <class-minor-version>2</class-minor-version>\n"
      + "    <class-tiny-version>3</class-tiny-version>\n"
      + "    <type>Final</type>\n"
      + "    <state>development</state>\n"
      + "    <description>A power supply</description>\n"
      + "    <fesa-version>2.1.0</fesa-version>\n"
      + "  </information>\n"
      + "  <interface>\n"
      + "    <device-interface>\n"
      + "      <setting>\n"
      + "        <property name=\"Current\"><data-field-ref field-name-ref=\"current\"/></property>\n"
      + "      </setting>\n"
      + "      <acquisition>\n"
      + "        <property name=\"Status\"><data-field-ref field-name-ref=\"status\"/></property>\n"
      + "      </acquisition>\n"
      + "    </device-interface>\n"
      + "  </interface>\n"
      + "  <data>\n"
      + "    <device-data>\n"
      + "      <setting><field name=\"current\"><scalar type=\"double\"/></field></setting>\n"
      + "      <acquisition><field name=\"status\"><scalar type=\"int32_t\"/></field></acquisition>\n"
      + "    </device-data>\n"
      + "  </data>\n"
      + "</equipment-model>\n";

  /**
   * A deploy unit for the same class and version 1.2.3, with one concurrency layer and one
   * scheduling unit that refers to it by name.
   */
  private static final String DEPLOY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<deploy-unit xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
      + "  <information>\n"
      + "    <deploy-unit-name>PowerSupplyDU</deploy-unit-name>\n"
      + "    <deploy-unit-major-version>1</deploy-unit-major-version>\n"
      + "    <deploy-unit-minor-version>0</deploy-unit-minor-version>\n"
      + "    <deploy-unit-tiny-version>0</deploy-unit-tiny-version>\n"
      + "    <description>Power supplies</description>\n"
      + "    <fesa-version>2.1.0</fesa-version>\n"
      + "  </information>\n"
      + "  <class>\n"
      + "    <class-name>PowerSupply</class-name>\n"
      + "    <class-major-version>1</class-major-version>\n"
      + "    <class-minor-version>2</class-minor-version>\n"
      + "    <class-tiny-version>3</class-tiny-version>\n"
      + "  </class>\n"
      + "  <executable><mixed extension=\"_M\"/></executable>\n"
      + "  <scheduler>\n"
      + "    <concurrency-layer name=\"Fast\" prio=\"50\"/>\n"
      + "    <scheduling-unit name=\"Acquire\" concurrency-layer-name-ref=\"Fast\"/>\n"
      + "  </scheduler>\n"
      + "</deploy-unit>\n";

  /**
   * Class documentation whose one property-doc carries the name attribute that a later test
   * removes.
   */
  private static final String CLASS_DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<class-documentation xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" fesa-version=\"2.1.0\">\n"
      + "  <overview>Drives a power supply.</overview>\n"
      + "  <property-doc name=\"Current\">The current set point.</property-doc>\n"
      + "</class-documentation>\n";

  /**
   * Runs after every test, failed or not, so a level left at ALL_LEVEL can't carry into the next
   * test.
   */
  @After
  public void resetValidationLevel() {
    FesaClxXSDSchema.setValidationLevel(FesaConstants.ERROR_LEVEL);
  }

  private static Document parse(String text) {
    return XmlUtils.extractDOM(text);
  }

  /**
   * index counts matches of the tag in document order over the whole document. For example,
   * element(doc, "field", 1) is the second field, the acquisition one.
   */
  private static Element element(Document doc, String tag, int index) {
    return (Element) doc.getElementsByTagName(tag).item(index);
  }

  /** Fails unless one error starts with the message and points at the XPath. */
  private static void assertError(List<FesaDocumentError> errors, String message, String xpath) {
    // Any one matching error is enough and other errors are ignored, so the tests that need an
    // exact count assert the size separately.
    for (FesaDocumentError error : errors) {
      if (error.getMessage().startsWith(message) && xpath.equals(error.getXpath())) {
        return;
      }
    }
    fail("No error '" + message + "' at " + xpath + " in " + errors);
  }

  @Test
  public void validDocumentsLoadWithoutErrors() throws Exception {
    FesaClass design = new FesaClass();
    // setXmlContent returns the errors found while loading; an empty list is what a valid document
    // gives here.
    assertEquals(0, design.setXmlContent(parse(DESIGN)).size());
    assertEquals("PowerSupply", design.getName());
    // The version is the major, minor and tiny elements joined by dots: 1, 2 and 3 give 1.2.3.
    assertEquals("1.2.3", design.getVersion());
    assertEquals("2.1.0", design.getFesaVersion());
    // Loading sets the schema location from the fesa-version, 2.1.0 here, although the inline text
    // has no such attribute.
    assertTrue(design.getXmlContent().getDocumentElement().getAttribute("xsi:noNamespaceSchemaLocation")
        .endsWith("/2.1.0/fesa-model-gsi/xml/design/design-gsi.xsd"));
    assertEquals(0, design.validate().size());

    FesaDeployUnit deployUnit = new FesaDeployUnit();
    assertEquals(0, deployUnit.setXmlContent(parse(DEPLOY)).size());
    assertEquals("PowerSupplyDU", deployUnit.getDeployUnitName());
    // getExecutables maps each executable kind to its extension: the mixed element with extension
    // _M gives mixed mapped to _M.
    assertEquals("_M", deployUnit.getExecutables().get("mixed"));

    assertEquals(0, new FesaClassDoc().setXmlContent(parse(CLASS_DOC)).size());
  }

  @Test
  public void brokenDesignsGiveTheErrorAtItsElement() throws Exception {
    Document doc = parse(DESIGN);
    // Renaming the second field to current gives two fields with one name. The schema key reports
    // this as a duplicate at the acquisition field.
    element(doc, "field", 1).setAttribute("name", "current");
    assertError(new FesaClass().setXmlContent(doc), "cvc-identity-constraint.4.2.2: Duplicate key value [current]",
        "//equipment-model/data/device-data/acquisition/field[@name='current']");

    doc = parse(DESIGN);
    // Pointing the setting property at voltage, which no field has, breaks the keyref. Both the
    // message and the XPath carry the path of the referring element.
    element(doc, "data-field-ref", 0).setAttribute("field-name-ref", "voltage");
    String ref = "//equipment-model/interface/device-interface/setting/property[@name='Current']"
        + "/data-field-ref[@field-name-ref='voltage']";
    assertError(new FesaClass().setXmlContent(doc),
        "Error keyref: the elements " + ref + " have to reference the elements data/device-data/*/field", ref);
  }

  @Test
  public void ruleViolationsAtBothValidationLevels() throws Exception {
    Document doc = parse(DESIGN);
    // status is an acquisition field, so the setting property now refers to the wrong kind. The
    // description of a single space breaks a second rule that is only reported at the higher
    // level.
    element(doc, "data-field-ref", 0).setAttribute("field-name-ref", "status");
    doc.getElementsByTagName("description").item(0).setTextContent(" ");
    String rule = "A setting property refers to a setting field";
    // Rule errors use a positional XPath with [1] on each step, unlike the schema errors above,
    // which select by attribute.
    String ruleXPath = "/equipment-model[1]/interface[1]/device-interface[1]/setting[1]/property[1]/data-field-ref[1]";

    List<FesaDocumentError> errors = new FesaClass().setXmlContent(doc);
    // At the default error level only the reference rule is reported.
    assertEquals(1, errors.size());
    assertError(errors, rule, ruleXPath);

    // ALL_LEVEL adds the description rule, giving two errors for the same document.
    FesaClxXSDSchema.setValidationLevel(FesaConstants.ALL_LEVEL);
    errors = new FesaClass().setXmlContent(doc);
    assertEquals(2, errors.size());
    assertError(errors, rule, ruleXPath);
    assertError(errors, "The class has a description", "/equipment-model[1]/information[1]");
  }

  @Test
  public void brokenDeployUnitsAndClassDocsGiveErrors() throws Exception {
    Document doc = parse(DEPLOY);
    Element cls = element(doc, "class", 0);
    // Inserting a deep copy of the class element before it deploys the same class twice; the error
    // points at the second one, class[2].
    cls.getParentNode().insertBefore(cls.cloneNode(true), cls);
    assertError(new FesaDeployUnit().setXmlContent(doc), "A class is deployed once", "/deploy-unit[1]/class[2]");

    doc = parse(DEPLOY);
    // Slow names no concurrency layer, so the scheduling unit's keyref fails, and its XPath
    // selects the element by both of its attributes.
    element(doc, "scheduling-unit", 0).setAttribute("concurrency-layer-name-ref", "Slow");
    String ref = "//deploy-unit/scheduler/scheduling-unit[@concurrency-layer-name-ref='Slow' and @name='Acquire']";
    assertError(new FesaDeployUnit().setXmlContent(doc),
        "Error keyref: the elements " + ref + " have to reference the elements scheduler/concurrency-layer", ref);

    doc = parse(CLASS_DOC);
    // Removing the name attribute is a schema error. Its XPath selects the root by the
    // fesa-version attribute and the element by tag alone.
    element(doc, "property-doc", 0).removeAttribute("name");
    assertError(new FesaClassDoc().setXmlContent(doc), "cvc-complex-type.4: Attribute 'name' must appear on element 'property-doc'",
        "//class-documentation[@fesa-version='2.1.0']/property-doc");
  }
}
