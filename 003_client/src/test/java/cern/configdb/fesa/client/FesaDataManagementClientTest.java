/*
 * Runs the configuration-database jobs through FesaDataManagementClient for the LOCAL environment
 * and checks what they leave in the database, which query reads back over plain JDBC. The first
 * test inserts a sample design twice and compares the rows of each table with expected text. The
 * second expects a design with an empty property to be refused. The third exports through the
 * core's FesaClassDAOImpl after loading the configurator, and the last runs two demo main methods
 * with their standard output captured.
 */
package cern.configdb.fesa.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cern.configdb.fesa.client.FesaDataManagementClient.DbEnvironment;
import cern.configdb.fesa.client.test.InsertDemoClient;
import cern.configdb.fesa.client.test.TestFesaDataManagementClient;
import cern.configdb.fesa.server.Util;
import cern.fesa.control.FesaConfigurator;
import cern.fesa.dao.impl.FesaClassDAOImpl;
import cern.fesa.utils.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The configuration-DB jobs through the client as the core calls it, on the server stand-in and
 * its in-memory database.
 */
public class FesaDataManagementClientTest {

    /**
     * A relative path, so the sample designs are found only when the tests run from the directory
     * that holds 003_client.
     */
    private static final String DATA = "003_client/src/test/data/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The assertions read the database named in gsi_dev_datasource.properties, so this environment
     * must write to that same database for the tests to pass.
     */
    private final FesaDataManagementClient client = FesaDataManagementClient.getInstance(DbEnvironment.LOCAL);

    @Test
    public void classDesignLandsInTheBuilderTablesAndReplacesTheSameVersion() throws Exception {
        String design = Util.readFile(DATA + "DemoPower.design");
        client.insertClassDesign(design, "jdoe", "x86_64");

        // The version in the query must match the one declared in DemoPower.design.
        assertEquals("standard-class|Power converter demo",
                query("select class_type || '|' || description from classversions where classname = ? and version = 3", "DemoPower"));
        // listagg with an ordered within group joins all rows into one string, so a single
        // assertEquals checks every row and their order; for example, Setting comes first with
        // order 1, COMPLEX, readable and writable.
        assertEquals("Setting:1:COMPLEX:YES:YES,Acquisition:2:SIMPLE:YES:NO", query(
                "select listagg(property_name || ':' || property_order || ':' || property_type || ':' || is_readable || ':' || is_writable, ',')"
                        + " within group (order by property_order) from fesa_property where classname = ?", "DemoPower"));
        // Empty segments between colons are columns with no value: the mode item, a data-field
        // reference, has no multiplexing criterion, IO type, primitive type or bounds.
        assertEquals("current:value-item:1:CYCLE::scalar:double:0:100,mode:data-field-ref-item:2::mode::::", query(
                "select listagg(io_item_name || ':' || io_item_class || ':' || io_item_order || ':' || multiplexing_criterion || ':'"
                        + " || field_name || ':' || fesa_io_type || ':' || primitive_data_type || ':' || min_value || ':' || max_value, ',')"
                        + " within group (order by io_item_order) from fesa_io_item where classname = ? and property_name = 'Setting'", "DemoPower"));
        assertEquals("get:YES::,set:NO:SetSetting:allowed", query(
                "select listagg(get_set_type || ':' || is_default || ':' || server_action_name_ref || ':' || partial_setting, ',')"
                        + " within group (order by get_set_type) from fesa_property_action where classname = ? and property_name = 'Setting'", "DemoPower"));
        // coalesce takes the constant's name when the dimension refers to one and the literal as
        // text otherwise, so channels gives MAX_CHANNELS and current gives 16.
        assertEquals("current:data:device-data:array:double::16:PERSISTENT,mode:data:device-data:scalar::Mode::VOLATILE,"
                + "startInterrupt:interrupt:device-data:scalar:short:::VOLATILE,channels:data:global-data:array:int32_t::MAX_CHANNELS:VOLATILE,"
                + "base:hw-adrs:device-data:array:char::60:VOLATILE", query(
                "select listagg(field_name || ':' || field_type || ':' || field_scope || ':' || fesa_io_type || ':' || primitive_data_type || ':'"
                        + " || custom_data_type || ':' || coalesce(const_dim1, cast(literal_dim1 as varchar)) || ':' || persistency, ',')"
                        + " within group (order by field_order) from fesa_field where classname = ?", "DemoPower"));
        // Ordered by name, so Faults, MAX_CHANNELS and Mode come in that order, each with its
        // underlying type and values.
        assertEquals("Faults:BIT_ENUM_16:OVERHEAT=0 OVERCURRENT=1,MAX_CHANNELS:CONST:8,Mode:ENUM:OFF=0 ON=1", query(
                "select listagg(data_type_name || ':' || underlying_fesa_type || ':' || value, ',') within group (order by data_type_name)"
                        + " from fesa_data_type where classname = ?", "DemoPower"));
        assertEquals("Cycle:YES:,Start:NO:,Tick:NO:Watchdog", query(
                "select listagg(name || ':' || is_group || ':' || custom_event_source_name, ',') within group (order by name)"
                        + " from fesa_logical_event_or_group where classname = ?", "DemoPower"));
        // Two roles, ordered by login.
        assertEquals("asmith:editor,jdoe:responsible", query(
                "select listagg(login_name || ':' || role, ',') within group (order by login_name) from fesa_role where classname = ?", "DemoPower"));
        assertEquals("SIS:1,ESR:2", query("select listagg(timing_domain_name || ':' || timing_domain_order, ',')"
                + " within group (order by timing_domain_order) from fesa_timing_domain where classname = ?", "DemoPower"));
        assertEquals("OFF:0:RW,ON:1:RW", query("select listagg(enum_symbol || ':' || enum_value || ':' || enum_access, ',')"
                + " within group (order by enum_value) from fesa_data_type_enum where classname = ?", "DemoPower"));
        assertEquals("OVERHEAT:0,OVERCURRENT:1", query("select listagg(enum_symbol || ':' || enum_value, ',')"
                + " within group (order by enum_value) from fesa_data_type_bit_enum where classname = ?", "DemoPower"));

        // the same version again replaces its rows instead of adding to them
        client.insertClassDesign(design, "jdoe", "x86_64");
        // The counts equal the rows listed above, two properties and five fields, so the second
        // insert of version 3 did not duplicate them.
        assertEquals("2", query("select count(*) from fesa_property where classname = ?", "DemoPower"));
        assertEquals("5", query("select count(*) from fesa_field where classname = ?", "DemoPower"));
    }

    @Test
    public void aDesignThatCannotBeReadIsRefused() throws Exception {
        // The property element has no content at all.
        String design = "<equipment-model><information name='Broken' version='1' description='d'/><standard-class><data/>"
                + "<interface><device-interface><property name='Empty'/></device-interface></interface></standard-class></equipment-model>";
        try {
            client.insertClassDesign(design, "jdoe", "x86_64");
            fail("a property with neither simple nor complex is refused");
        } catch (RuntimeException e) {
            // Only the message is checked; any RuntimeException passes, and a checked exception
            // fails the test through the throws clause.
            assertTrue(e.getMessage(), e.getMessage().contains("Empty property Empty"));
        }
    }

    @Test
    public void coreExportLandsTheDesignInTheEnvironmentOfTheLabSettings() throws Exception {
        // The export takes its environment from the configurator's lab settings, so those are
        // loaded first.
        ServiceLocator.getService(FesaConfigurator.class).initialize();
        File design = tmp.newFile("ExportedPower.design");
        // Renaming every DemoPower occurrence keeps the exported rows under their own class name,
        // apart from those of the first test.
        Files.write(design.toPath(), Util.readFile(DATA + "DemoPower.design").replace("DemoPower", "ExportedPower")
                .getBytes(StandardCharsets.UTF_8));

        // exportFesaDesign reports success as true.
        assertTrue(new FesaClassDAOImpl().exportFesaDesign(design, "jdoe", "L865"));

        assertEquals("2", query("select count(*) from fesa_property where classname = ?", "ExportedPower"));
    }

    @Test
    public void demoMainsRunAgainstTheStandIn() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output goes to a buffer while the two mains run; the finally block restores it
        // even if one of them throws.
        System.setOut(new PrintStream(printed, true));
        try {
            InsertDemoClient.main(new String[0]);
            TestFesaDataManagementClient.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        // Each main prints the server it connects to, which shows that both ran.
        assertTrue(text, text.contains("Connecting on GSI_DIRECT server"));
        assertTrue(text, text.contains("Connecting on DEV server"));
        // their input files are fixed paths of the authors' machines
        assertEquals(text, 2, text.split("Error trying to insert XML", -1).length - 1);
    }

    /**
     * Binds param to the single placeholder and returns the first column of the first row as text,
     * so count(*) comes back as "2".
     */
    private static String query(String sql, String param) throws Exception {
        Properties props = new Properties();
        // The JDBC URL, user and password come from a classpath resource; a connection is opened
        // for each call and closed by try-with-resources.
        props.load(FesaDataManagementClientTest.class.getClassLoader().getResourceAsStream("gsi_dev_datasource.properties"));
        try (Connection conn = DriverManager.getConnection(props.getProperty("jdbc.url"), props.getProperty("jdbc.user"),
                props.getProperty("jdbc.password"));
                PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, param);
            try (ResultSet rs = stmt.executeQuery()) {
                rs.next();
                return rs.getString(1);
            }
        }
    }
}
