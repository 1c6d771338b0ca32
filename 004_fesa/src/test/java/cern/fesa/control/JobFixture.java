/*
 * Static set-up helpers shared by the job tests, with no state of their own. start() fetches the
 * configurator from the Spring context and runs initialize() then configure(VERSION); the other
 * helpers rely on that order having run. classProject and deployUnitProject build project folders
 * through the folder-structure bean and write the design or deploy file into src. fecWithSchemas
 * chains these steps into a FEC with both instantiation schemas. The rest create a fresh SVN
 * repository, give a minimal IProject proxy, evaluate XPath, and load designs or deploy units
 * while asserting that parsing reports no problems.
 */
package cern.fesa.control;

import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.entity.FesaDeployUnit;
import cern.fesa.utils.FesaUtils;
import cern.fesa.utils.FolderStructureBuilderUtils;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.xml.XmlUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Node;

/**
 * Set-up shared by the job tests: the core started through the Spring context as the plug-in does it,
 * and a workspace folder holding the class PowerSupply and the deploy unit PowerSupplyDU.
 */
public final class JobFixture {

  /**
   * Matches the fesa-version element in both DESIGN and DEPLOY_UNIT, so the documents agree with
   * the version the configurator is configured for.
   */
  public static final String VERSION = "2.1.0";

  /**
   * Class PowerSupply 1.0.0: properties reach data fields through field-name-ref, such as Current
   * to current and Status to status and voltage. The scheduling unit AcquireUnit names the
   * rt-action Acquire, and SetDefault is the only server action with default implementation. Other
   * tests rely on these names.
   */
  public static final String DESIGN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<equipment-model xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
      + "  <information>\n"
      + "    <class-name>PowerSupply</class-name>\n"
      + "    <class-major-version>1</class-major-version>\n"
      + "    <class-minor-version>0</class-minor-version>\n"
      + "    <class-tiny-version>0</class-tiny-version>\n"
      + "    <type>Final</type>\n"
      + "    <state>development</state>\n"
      + "    <description>A power supply</description>\n"
      + "    <fesa-version>2.1.0</fesa-version>\n"
      + "    <repository-path/>\n"
      + "  </information>\n"
      + "  <custom-types>\n"
      + "    <enum name=\"Mode\"><item symbol=\"OFF\" value=\"0\"/><item symbol=\"ON\" value=\"1\"/></enum>\n"
      + "    <bit-enum-32bits name=\"Faults\"><item symbol=\"OVERHEAT\" value=\"1\"/><item symbol=\"OVERLOAD\" value=\"2\"/></bit-enum-32bits>\n"
      + "  </custom-types>\n"
      + "  <interface>\n"
      + "    <device-interface>\n"
      + "      <setting><property name=\"Current\"><data-field-ref field-name-ref=\"current\"/></property></setting>\n"
      + "      <acquisition>\n"
      + "        <property name=\"Status\"><data-field-ref field-name-ref=\"status\"/><data-field-ref field-name-ref=\"voltage\"/></property>\n"
      + "      </acquisition>\n"
      + "    </device-interface>\n"
      + "  </interface>\n"
      + "  <data>\n"
      + "    <device-data>\n"
      + "      <configuration><field name=\"address\"><scalar type=\"int32_t\"/></field></configuration>\n"
      + "      <setting><field name=\"current\"><scalar type=\"double\"/></field></setting>\n"
      + "      <acquisition>\n"
      + "        <field name=\"status\"><scalar type=\"int32_t\"/></field>\n"
      + "        <field name=\"voltage\"><scalar type=\"double\"/></field>\n"
      + "      </acquisition>\n"
      + "    </device-data>\n"
      + "  </data>\n"
      + "  <actions>\n"
      + "    <rt-action name=\"Acquire\"/>\n"
      + "    <get-server-action name=\"GetStatus\" implementation=\"custom\"/>\n"
      + "    <set-server-action name=\"SetCurrent\" implementation=\"custom\"/>\n"
      + "    <set-server-action name=\"SetDefault\" implementation=\"default\"/>\n"
      + "  </actions>\n"
      + "  <events><sources><custom-event-source name=\"Timer\"/></sources></events>\n"
      + "  <scheduling-units><scheduling-unit name=\"AcquireUnit\" rt-action-name-ref=\"Acquire\"/></scheduling-units>\n"
      + "</equipment-model>\n";

  /**
   * Deploy unit PowerSupplyDU 1.2.0 pointing to the class through the relative path
   * ../PowerSupply; the executable extensions _R and _S become the suffixes of the generated run
   * scripts.
   */
  public static final String DEPLOY_UNIT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<deploy-unit xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
      + "  <information>\n"
      + "    <deploy-unit-name>PowerSupplyDU</deploy-unit-name>\n"
      + "    <deploy-unit-major-version>1</deploy-unit-major-version>\n"
      + "    <deploy-unit-minor-version>2</deploy-unit-minor-version>\n"
      + "    <deploy-unit-tiny-version>0</deploy-unit-tiny-version>\n"
      + "    <description>Power supplies</description>\n"
      + "    <state>development</state>\n"
      + "    <fesa-version>2.1.0</fesa-version>\n"
      + "  </information>\n"
      + "  <class>\n"
      + "    <class-name>PowerSupply</class-name>\n"
      + "    <class-major-version>1</class-major-version>\n"
      + "    <class-minor-version>0</class-minor-version>\n"
      + "    <class-tiny-version>0</class-tiny-version>\n"
      + "    <path>../PowerSupply</path>\n"
      + "  </class>\n"
      + "  <executable><rt extension=\"_R\"/><server extension=\"_S\"/></executable>\n"
      + "</deploy-unit>\n";

  /**
   * Private constructor, so the fixture is used only through its static methods.
   */
  private JobFixture() {
  }

  /** The configurator of the context, initialised and configured for the framework version. */
  public static FesaConfigurator start() throws Exception {
    // Every call initialises and configures the shared singleton again, so each test starts from
    // the settings files and not from what earlier tests left.
    FesaConfigurator configurator = ServiceLocator.getService(FesaConfigurator.class);
    configurator.initialize();
    configurator.configure(VERSION);
    return configurator;
  }

  /**
   * Creates the parent folders, then writes UTF-8 bytes, replacing any existing content; the file
   * must have a parent, or getParentFile() returns null.
   */
  public static File write(File file, String text) throws Exception {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /**
   * Decodes as UTF-8, the same charset write uses.
   */
  public static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /** Creates the class project <workspace>/<name> as the new-class wizard does, with its design in src. */
  public static File classProject(File workspace, String name, String design) throws Exception {
    // The base structure is created before the class structure, the order the wizard uses.
    FolderStructureBuilderUtils folders = ServiceLocator.getService(FolderStructureBuilderUtils.class);
    folders.createBaseClassStructure(workspace, name);
    folders.createClassStructure(workspace, name);
    File project = new File(workspace, name);
    // Written after the folders exist, as src/<name>.design, the path loadClass and the tests read
    // back.
    write(new File(project, "src/" + name + ".design"), design);
    return project;
  }

  /** Creates the deploy-unit project <workspace>/<name> with its .deploy file in src. */
  public static File deployUnitProject(File workspace, String name, String deployUnit) throws Exception {
    FolderStructureBuilderUtils folders = ServiceLocator.getService(FolderStructureBuilderUtils.class);
    folders.createBaseDeployUnitStructure(workspace, name);
    folders.createDeployUnitStructure(workspace, name);
    File project = new File(workspace, name);
    write(new File(project, "src/" + name + ".deploy"), deployUnit);
    // src/test is the folder where FECs are created, by fecWithSchemas and DeployUnitTest.
    new File(project, "src/test").mkdirs();
    return project;
  }

  /** Sets up PowerSupply and PowerSupplyDU with the FEC FEC1 and its schemas; returns the FEC folder. */
  public static File fecWithSchemas(File workspace) throws Exception {
    // start() runs first so that the instantiation management works against the configured
    // version.
    IFesaInstantiationManagement management = start().getInstantiationManagement();
    File classProject = classProject(workspace, "PowerSupply", DESIGN);
    File deployUnitProject = deployUnitProject(workspace, "PowerSupplyDU", DEPLOY_UNIT);
    FesaDeployUnit deployUnit = loadDeployUnit(new File(deployUnitProject, "src/PowerSupplyDU.deploy"));

    // The FEC is created under the deploy unit's src/test folder, and the returned folder is what
    // callers receive.
    File fec = management.createFecStructure("FEC1", new File(deployUnitProject, "src/test"), deployUnit);
    // Both schema updates must return a result, which makes the class and the deploy unit known to
    // the FEC's instantiation files.
    assertNotNull(management.updateInstantiationClassSchema(
        loadClass(new File(classProject, "src/PowerSupply.design")), classProject));
    assertNotNull(management.updateInstantiationDeployUnitSchema(deployUnit, deployUnitProject));
    return fec;
  }

  /** A new empty SVN repository at the file:// URL of the given setting (system property); returns the URL. */
  public static String svnRepository(String setting) throws Exception {
    String url = System.getProperty(setting);
    File folder = new File(new java.net.URI(url));
    // Any earlier repository at that path is deleted, so each call starts with an empty
    // repository.
    if (folder.exists()) {
      FesaUtils.deleteDir(folder);
    }
    folder.getParentFile().mkdirs();
    // svnadmin runs in the parent folder and creates the repository at the full path, so it needs
    // svnadmin on the PATH.
    FesaUtils.launchProcess("svnadmin create " + folder.getPath(), folder.getParentFile());
    return url;
  }

  /** The project handle of the workbench, for the repository jobs that need only its name and location. */
  public static IProject project(File location) {
    // Dynamic proxy answering only getName and getLocation from the folder; every other call,
    // including toString, equals and hashCode (which proxies route through the handler), throws
    // UnsupportedOperationException.
    return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "getName":
              return location.getName();
            case "getLocation":
              return Path.fromOSString(location.getAbsolutePath());
            default:
              throw new UnsupportedOperationException(method.getName());
          }
        });
  }

  /** The string value of an XPath expression. */
  public static String xpath(Node node, String expression) throws Exception {
    // Converts the result to an XPath string, so count(...) of 2 comes back as "2", and a missing
    // node comes back as "".
    return XPathFactory.newInstance().newXPath().evaluate(expression, node);
  }

  /**
   * setXmlContent returns the list of problems found in the DOM; an empty list is asserted, so a
   * bad design fails the test here.
   */
  public static FesaClass loadClass(File design) throws Exception {
    FesaClass fesaClass = new FesaClass();
    assertEquals(0, fesaClass.setXmlContent(XmlUtils.extractDOM(design)).size());
    return fesaClass;
  }

  public static FesaDeployUnit loadDeployUnit(File deploy) throws Exception {
    FesaDeployUnit deployUnit = new FesaDeployUnit();
    assertEquals(0, deployUnit.setXmlContent(XmlUtils.extractDOM(deploy)).size());
    return deployUnit;
  }
}
