/*
 * Checks two parts of the class documentation job: building a class doc and rendering it as HTML,
 * and uploading a page over HTTP. The first test gets a fresh doc for the framework version, adds
 * a property-doc element through the DOM, and renders it into the class project's docs folder. The
 * second test starts a loopback HTTP server, changes the login and password on the shared
 * repository configurator singleton, and expects upload2Server to report success only with
 * credentials set and a 2xx answer. The finally block clears those credentials so later tests
 * start with an empty password.
 */
package cern.fesa.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cern.fesa.labcontrol.FesaLabUtils;
import cern.fesa.model.entity.FesaClassDoc;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * The class documentation job through the class-doc management the context wires into the
 * configurator: a new .xmldoc from the framework's sample, then its HTML page beside the design, and
 * its upload to the documentation server (here a local one) as deploy-unit delivery does it.
 */
public class ClassDocumentationTest {

  /**
   * TemporaryFolder gives each test its own empty root and deletes it afterwards, so the generated
   * docs folder never leaks between runs.
   */
  @Rule
  public TemporaryFolder workspace = new TemporaryFolder();

  @Test
  public void createClassDocAndGenerateHtml() throws Exception {
    // start() initialises and configures the shared configurator before the management object is
    // used, since the doc template depends on the configured framework version.
    IFesaClassDocManagement management = JobFixture.start().getClassDocManagement();
    File project = JobFixture.classProject(workspace.getRoot(), "PowerSupply", JobFixture.DESIGN);

    // The new doc must already be valid: validate() returns the list of problems, and an empty
    // list is expected before any edit.
    FesaClassDoc doc = management.createClassDoc(JobFixture.VERSION);
    assertEquals(JobFixture.VERSION, doc.getFesaVersion());
    assertEquals(0, doc.validate().size());
    doc.setDesignClassName("PowerSupply");
    // The element is created from the doc's own DOM, because DOM appendChild rejects a node owned
    // by a different Document.
    Element propertyDoc = doc.getXmlContent().createElement("property-doc");
    propertyDoc.setAttribute("name", "Current");
    propertyDoc.setTextContent("The current set point in ampere.");
    doc.getXmlContent().getDocumentElement().appendChild(propertyDoc);
    // Validating again shows that a property-doc element at the root is accepted by the doc's
    // rules.
    assertEquals(0, doc.validate().size());

    // The page takes its name from the design class name set above, so it is written as
    // docs/PowerSupply.html.
    management.generateHtmlCode(doc, new File(project, "docs"));

    String html = JobFixture.read(new File(project, "docs/PowerSupply.html"));
    // Passing the page as the message prints it in full on failure; "What the class does." is not
    // added here, so it comes from the created doc, while the Status row can only come from the
    // design's acquisition property.
    assertTrue(html, html.contains("<h1>PowerSupply</h1>"));
    assertTrue(html, html.contains("What the class does."));
    assertTrue(html, html.contains("The current set point in ampere."));
    assertTrue(html, html.contains("<td>Status</td>"));
  }

  @Test
  public void htmlPageIsUploadedToTheDocumentationServer() throws Exception {
    // Same singleton that upload2Server reads its login and password from, so changing it here
    // changes the upload's behaviour.
    FesaRepositoryConfigurator credentials = JobFixture.start().getRepositoryConfigurator();
    Map<String, String> received = new HashMap<String, String>();
    // Port 0 lets the system choose a free port, which is read back from getAddress() for each
    // URL; a backlog of 0 means the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // Records each request as "METHOD URI" mapped to its body and answers 201; a length of -1
    // means a response with no body.
    server.createContext("/dav/fesa/classes", exchange -> {
      received.put(exchange.getRequestMethod() + " " + exchange.getRequestURI(), new String(exchange.getRequestBody().readAllBytes()));
      exchange.sendResponseHeaders(201, -1);
      exchange.close();
    });
    // This context refuses every request with 403, so it tests the failure result without needing
    // credentials to be missing.
    server.createContext("/dav/fesa/locked", exchange -> {
      exchange.sendResponseHeaders(403, -1);
      exchange.close();
    });
    // The server must be running before the first upload, or the calls below would fail on the
    // connection and not on credentials.
    server.start();
    try {
      // write creates the docs parent folder first; the page is placed outside any class project
      // because only its file path matters to the upload.
      File page = JobFixture.write(new File(workspace.getRoot(), "docs/PowerSupply.html"), "<html>PowerSupply</html>");
      // the upload needs the SVN credentials of the preferences
      assertFalse(FesaLabUtils.upload2Server(page.getPath(), "http://localhost:" + server.getAddress().getPort() + "/dav/fesa/classes"));
      credentials.setLogin("operator");
      credentials.setPassword("secret");

      // The URL names a folder; the upload appends the file name, as the recorded key
      // /dav/fesa/classes/PowerSupply.html shows.
      assertTrue(FesaLabUtils.upload2Server(page.getPath(), "http://localhost:" + server.getAddress().getPort() + "/dav/fesa/classes"));

      // A one-entry map prints as {key=value}, so this exact string shows a single request key
      // with the page body sent unchanged.
      assertEquals("{PUT /dav/fesa/classes/PowerSupply.html=<html>PowerSupply</html>}", received.toString());
      // a server that refuses to store the page
      assertFalse(FesaLabUtils.upload2Server(page.getPath(), "http://localhost:" + server.getAddress().getPort() + "/dav/fesa/locked"));
    } finally {
      // Resetting to empty restores the state FesaConfiguratorTest expects, where getPassword()
      // returns "".
      credentials.setLogin("");
      credentials.setPassword("");
      // stop(0) closes the server at once, without waiting for exchanges to finish.
      server.stop(0);
    }
  }
}
