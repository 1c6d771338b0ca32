/*
 * Stand-in for the configuration-database server (cern.configdb.fesa.server), which can't be had
 * here. It hands class designs and instantiation units on to the project's data-management library
 * (005_dms: FesaMetamodelReader + MetamodelDBMSBuilder, FesaInstantiationReader +
 * InstantiationDBMSBuilder), one transaction per call, and keeps the classes of each deployment
 * unit and the document of each instantiation unit to answer extractInstantiationUnit. Its
 * database is the "dataSource" that the client's Spring files give it; the tables are 005_dms's
 * fesa_dms_schema.sql.
 */
package cern.configdb.fesa.server;

import cern.fesa.dms.instantiation.dbms.InstantiationDBMSBuilder;
import cern.fesa.dms.instantiation.xml.FesaInstantiation;
import cern.fesa.dms.instantiation.xml.FesaInstantiationReader;
import cern.fesa.dms.metamodel.dbms.MetamodelDBMSBuilder;
import cern.fesa.dms.metamodel.xml.FesaMetamodel;
import cern.fesa.dms.metamodel.xml.FesaMetamodelReader;
import cern.fesa.dms.xml.FesaXMLToolkit;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.xml.parser.v2.DOMParser;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class FesaDataManagementServer {

    private static final Logger LOGGER = Logger.getLogger(FesaDataManagementServer.class);

    private DataSource dataSource;

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void insertClassDesign(final String classDesign, String username, String architecture) {
        LOGGER.info("Class design from " + username + " for " + architecture);
        inTransaction(new Work() {
            public void run(Connection conn) throws Exception {
                FesaMetamodel metamodel = new FesaMetamodel(parse(classDesign));
                new FesaMetamodelReader().read(new MetamodelDBMSBuilder(conn), metamodel);
            }
        });
    }

    /**
     * Keeps the classes (/deploy-unit/class/class-name) of the deployment unit, replacing those
     * kept for the same unit name.
     */
    public void insertDeployment(final String deployment, String username, String architecture) {
        LOGGER.info("Deployment from " + username + " for " + architecture);
        inTransaction(new Work() {
            public void run(Connection conn) throws Exception {
                Document doc = parse(deployment);
                String unit = FesaXMLToolkit.getValueAsString(doc,
                        "/deploy-unit/information/deploy-unit-name/text()").trim();
                execute(conn, "delete from fesa_deploy_unit_class where deploy_unit_name = ?", unit);
                NodeList classes = XPathAPI.selectNodeList(doc, "/deploy-unit/class/class-name/text()");
                for (int i = 0; i < classes.getLength(); i++) {
                    execute(conn, "insert into fesa_deploy_unit_class (deploy_unit_name, classname) values (?, ?)",
                            unit, classes.item(i).getNodeValue().trim());
                }
            }
        });
    }

    public void insertInstantiationUnit(String instanceUnit, String fecName, String username) {
        insertInstantiationUnit(instanceUnit, fecName, username, "NORMAL");
    }

    /**
     * NORMAL replaces the unit of the same FEC, class and version; WIPE first removes every unit
     * of the FEC.
     */
    public void insertInstantiationUnit(final String instanceUnit, final String fecName, String username,
            final String insertionMode) {
        LOGGER.info("Instantiation unit for " + fecName + " from " + username + " (" + insertionMode + ")");
        inTransaction(new Work() {
            public void run(Connection conn) throws Exception {
                if ("WIPE".equals(insertionMode)) {
                    execute(conn, "delete from fesa_instantiation_unit where fecname = ?", fecName);
                }
                FesaInstantiation unit = new FesaInstantiation(parse(instanceUnit));
                new FesaInstantiationReader().read(new InstantiationDBMSBuilder(conn), unit);
                execute(conn, "insert into fesa_instantiation_xml (fecname, classname, version, content) values (?, ?, ?, ?)",
                        unit.getFECName(), unit.getClassName(), unit.getClassVersion(), instanceUnit);
            }
        });
    }

    /**
     * The document of the unit kept for a class of the deployment unit on the server, the
     * highest version first; null when there is none.
     */
    public String extractInstantiationUnit(String deployUnitName, String serverName) {
        String sql = "select x.content from fesa_instantiation_xml x, fesa_deploy_unit_class d"
                + " where d.classname = x.classname and d.deploy_unit_name = ? and x.fecname = ?"
                + " order by x.classname, x.version desc";
        try (Connection conn = dataSource.getConnection();
                PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, deployUnitName);
            stmt.setString(2, serverName);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Unable to extract the instantiation unit of " + deployUnitName
                    + " on " + serverName + ": " + e.getMessage(), e);
        }
    }

    private interface Work {
        void run(Connection conn) throws Exception;
    }

    /**
     * Runs the work on one connection and commits it; any failure rolls it all back.
     */
    private void inTransaction(Work work) {
        Connection conn = null;
        try {
            conn = dataSource.getConnection();
            conn.setAutoCommit(false);
            work.run(conn);
            conn.commit();
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            try {
                if (conn != null) {
                    conn.rollback();
                }
            } catch (SQLException r) {
                LOGGER.warn("Rollback failed: " + r.getMessage());
            }
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                LOGGER.warn("Close failed: " + e.getMessage());
            }
        }
    }

    private static void execute(Connection conn, String sql, Object... values) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                stmt.setObject(i + 1, values[i]);
            }
            stmt.executeUpdate();
        }
    }

    /**
     * Parses with Oracle's XML parser: the 005_dms readers cast nodes to its classes.
     */
    private static Document parse(String xml) throws Exception {
        DOMParser parser = new DOMParser();
        parser.parse(new StringReader(xml));
        return parser.getDocument();
    }
}
