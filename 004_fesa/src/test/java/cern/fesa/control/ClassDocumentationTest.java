package cern.fesa.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.fesa.model.entity.FesaClassDoc;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * The class documentation job through the class-doc management the context wires into the
 * configurator: a new .xmldoc from the framework's sample, then its HTML page beside the design.
 */
public class ClassDocumentationTest {

  @Rule
  public TemporaryFolder workspace = new TemporaryFolder();

  @Test
  public void createClassDocAndGenerateHtml() throws Exception {
    IFesaClassDocManagement management = JobFixture.start().getClassDocManagement();
    File project = JobFixture.classProject(workspace.getRoot(), "PowerSupply", JobFixture.DESIGN);

    FesaClassDoc doc = management.createClassDoc(JobFixture.VERSION);
    assertEquals(JobFixture.VERSION, doc.getFesaVersion());
    assertEquals(0, doc.validate().size());
    doc.setDesignClassName("PowerSupply");
    Element propertyDoc = doc.getXmlContent().createElement("property-doc");
    propertyDoc.setAttribute("name", "Current");
    propertyDoc.setTextContent("The current set point in ampere.");
    doc.getXmlContent().getDocumentElement().appendChild(propertyDoc);
    assertEquals(0, doc.validate().size());

    management.generateHtmlCode(doc, new File(project, "docs"));

    String html = JobFixture.read(new File(project, "docs/PowerSupply.html"));
    assertTrue(html, html.contains("<h1>PowerSupply</h1>"));
    assertTrue(html, html.contains("What the class does."));
    assertTrue(html, html.contains("The current set point in ampere."));
    assertTrue(html, html.contains("<td>Status</td>"));
  }
}
