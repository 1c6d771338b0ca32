/*
 * Starts the core the way the plug-in does and checks the settings it reads. The configurator is
 * fetched from the Spring context and compared by identity with the static getInstance() of each
 * singleton, so both access paths share one state. initialize() must run before the versions, make
 * targets, temp folder and lab settings are read, and configure(version) must run after it, before
 * any schema lookup. The second test reads delivery paths whose expected values come from system
 * properties set by the build.
 */
package cern.fesa.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cern.fesa.labcontrol.FesaLabConfiguratorImpl;
import cern.fesa.labcontrol.FesaLabInstantiationManagement;
import cern.fesa.repository.impl.FesaRepositoryConfiguratorImpl;
import cern.fesa.utils.ServiceLocator;

import java.util.Arrays;

import org.junit.Test;

/**
 * Start-up through the Spring context, as the plug-in does it: the singletons are wired, initialize
 * reads the settings and configure(version) loads the framework version.
 */
public class FesaConfiguratorTest {

  /**
   * Must be one of the versions initialize() finds, since configure(VERSION) and the schema maps
   * are keyed by it.
   */
  private static final String VERSION = "2.1.0";

  @Test
  public void initializeAndConfigureThroughTheContext() throws Exception {
    // assertSame checks identity, not equality: the context bean and the static instance must be
    // the very same object.
    FesaConfigurator configurator = ServiceLocator.getService(FesaConfigurator.class);
    assertSame(FesaConfigurator.getInstance(), configurator);
    assertSame(FesaLabConfiguratorImpl.getInstance(), configurator.getLabConfigurator());
    assertSame(FesaRepositoryConfiguratorImpl.getInstance(), configurator.getRepositoryConfigurator());
    assertSame(FesaLabInstantiationManagement.getInstance(), configurator.getInstantiationManagement());

    // Each test calls initialize() again on the shared singleton, so the settings are read fresh
    // whatever earlier tests changed.
    configurator.initialize();

    assertTrue(Arrays.asList(configurator.getFesaVersions()).contains(VERSION));
    // The array comparison is ordered, so the targets must come back as all then clean.
    assertArrayEquals(new String[] { "all", "clean" }, configurator.getMakeTargets());
    assertTrue(configurator.getTmpDirectory().isDirectory());
    // the remote lab configuration, read from the local file the setting names
    assertEquals(Arrays.asList("admin"), configurator.getLabConfigurator().getAdmins());
    // L865 is the CPU that the delivery and run-script tests pass in.
    assertEquals("L865", configurator.getLabConfigurator().getCpu());
    assertTrue(FesaRepositoryConfiguratorImpl.getInstance().getIgnoredDirectories().contains("generated"));
    // An empty password is the starting state that the credential-changing tests restore
    // afterwards.
    assertEquals("", configurator.getRepositoryConfigurator().getPassword());

    // Schemas for a version exist only after configure; each map is then looked up by the same
    // version string.
    configurator.configure(VERSION);

    assertNotNull(configurator.getDesignSchema().get(VERSION));
    assertNotNull(configurator.getDeployUnitSchemas().get(VERSION));
    assertNotNull(configurator.getClassDocSchemas());
    // The design schema is parsed far enough to expose its key references by name, not only loaded
    // as a file.
    assertTrue(configurator.getDesignSchema().get(VERSION).getKeyrefs().containsKey("Field_Name_Ref"));
  }

  @Test
  public void labSettingsAreReadUnderTheirKeys() throws Exception {
    // Fetched and initialised again here because each test method must set up the singleton
    // itself.
    FesaConfigurator configurator = ServiceLocator.getService(FesaConfigurator.class);
    configurator.initialize();
    FesaLabConfigurator lab = configurator.getLabConfigurator();

    // fesaLab.properties, with the build's system properties pointing its folders into target
    assertEquals(System.getProperty("FESA_DEPLOYUNIT_DELIVERY"), lab.getDeployUnitDeliveryDirectory());
    // The delivery path keeps its $(CPU), ${CLASS_NAME} and ${CLASS_VERSION} placeholders
    // unexpanded when read.
    assertEquals(System.getProperty("FESA_CLASS_XML_DELIVERY_PATH"), lab.getDeliveryClassPath());
    assertTrue(lab.getDeliveryClassPath().endsWith("/arch/$(CPU)/fesa-class/${CLASS_NAME}/${CLASS_VERSION}"));
    assertEquals(System.getProperty("FESA_CLASS_DELIVERY_PATH"), lab.getClassDeliveryDirectory());
    // The XML delivery folder resolves under the build's target folder, taken as an absolute path
    // from the working directory.
    assertTrue(lab.getDeliveryXMLClass().startsWith(new java.io.File("target").getAbsolutePath()));
  }
}
