/*
 * Writes the database rows that describe one instantiation unit through a single JDBC connection
 * supplied by the caller. It writes a unit row, timing mappings, a timing-simulation XML document,
 * devices, and each device's hardware-address, field, interrupt and alarm rows, and every row
 * carries the same fecname, classname and version key. Each method builds its own statement, binds
 * parameters by position, logs the statement at debug level, runs it and closes it in a finally
 * block. SQL errors are rethrown as InstantiationDBMSException carrying only the message, and
 * every insert treats an update count other than one as a failure. No method commits or rolls
 * back, so transaction handling is left to whoever owns the connection.
 */
package cern.fesa.dms.instantiation.dbms;

import cern.fesa.dms.FesaDMSException;
import cern.fesa.dms.dbms.FesaDBMSToolkit;

import com.javaunderground.jdbc.StatementFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import oracle.sql.CLOB;

import org.apache.log4j.Logger;

public class InstantiationDBMSInserter {
    private static Logger _logger = Logger.getLogger(InstantiationDBMSInserter.class);
    /**
     * Shared by every method; only the statements created on it are closed here, never the
     * connection itself.
     */
    private Connection _conn;

    public InstantiationDBMSInserter(Connection conn) {
        _conn = conn;
    }

    /**
     * Removes the unit row that matches all three key values. Unlike the inserts, it does not
     * check the update count, so deleting a unit that is not there is not an error.
     */
    void deleteInstantiationUnit(String fecName, String className, int classVersion) throws InstantiationDBMSException {
        PreparedStatement pstmt = null;

        try {
            String dml = "delete fesa_instantiation_unit where fecname = ? and classname = ? and version= ? ";

            // The statement comes from StatementFactory rather than directly from the connection,
            // and its toString output is what the debug line below logs.
            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, fecName);
            pstmt.setString(2, className);
            pstmt.setInt(3, classVersion);

            _logger.debug(pstmt.toString());

            pstmt.executeUpdate();
        } catch (SQLException e) {
            throw new InstantiationDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }

    void insertInstantiationUnit(String fecName, String className, int classVersion) throws InstantiationDBMSException {
        PreparedStatement pstmt = null;

        try {
            // getQmarks(n) supplies the placeholder list, so n must match both the column count
            // and the highest setter index below.
            String dml = "insert into fesa_instantiation_unit" +
                " (fecname, classname, version)" +
                " values (" + FesaDBMSToolkit.getQmarks(3) + ")";

            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, fecName);
            pstmt.setString(2, className);
            pstmt.setInt(3, classVersion);

            _logger.debug(pstmt.toString());

            // executeUpdate returns the number of rows written; a single-row insert that reports
            // any other count is turned into an exception.
            if (pstmt.executeUpdate() != 1) {
                throw new InstantiationDBMSException("Unable to insert an instantiation unit record.");
            }
        } catch (SQLException e) {
            throw new InstantiationDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }

    /**
     * seqno is supplied by the caller as the mapping's position within the unit, and
     * timingMappingName goes into the logical_event_or_group_name column.
     */
    void insertTimingMapping(
        String fecName,
        String className,
        int classVersion,
        int seqno,
        String timingMappingName,
        String timingMappingType,
        int timingMappingCode)
        throws InstantiationDBMSException {
        PreparedStatement pstmt = null;

        try {
            String dml = "insert into fesa_timing_mapping" +
                " (fecname, classname, version, seqno, logical_event_or_group_name, timing_type, timing_code)" +
                " values (" + FesaDBMSToolkit.getQmarks(7) + ")";

            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, fecName);
            pstmt.setString(2, className);
            pstmt.setInt(3, classVersion);
            pstmt.setInt(4, seqno);
            pstmt.setString(5, timingMappingName);
            pstmt.setString(6, timingMappingType);
            pstmt.setInt(7, timingMappingCode);

            _logger.debug(pstmt.toString());

            if (pstmt.executeUpdate() != 1) {
                throw new InstantiationDBMSException("Unable to insert a timing mapping record "
                    + timingMappingName + ".");
            }
        } catch (SQLException e) {
            throw new InstantiationDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }

    /**
     * A null xml returns at once without touching the database, so a unit without a
     * timing-simulation section gets no row here. FesaDMSException raised while building the CLOB
     * is converted the same way as an SQL error.
     */
    void insertTimingSimulation(String fecName, String className, int classVersion, String xml)
        throws InstantiationDBMSException {
        if (xml != null) {
            CLOB clob = null;
            PreparedStatement pstmt = null;

            try {
                String dml = "INSERT INTO fesa_timsim_xml"
                    + " (fecname, classname, version, content)"
                    + " VALUES (?, ?, ?, ?) ";

                pstmt = StatementFactory.getStatement(_conn, dml);
                // The CLOB is created from the same connection the statement runs on, and it is
                // bound with setObject as the content column.
                clob = FesaDBMSToolkit.getCLOB(_conn, xml);
                pstmt.setString(1, fecName);
                pstmt.setString(2, className);
                pstmt.setInt(3, classVersion);
                pstmt.setObject(4, clob);

                if (pstmt.executeUpdate() != 1) {
                    throw new InstantiationDBMSException("Unable to insert a timing simulation record.");
                }
            }
            catch (SQLException e) {
                throw new InstantiationDBMSException(e.getMessage());
            }
            catch (FesaDMSException e) {
                throw new InstantiationDBMSException(e.getMessage());
            }
            finally {
                FesaDBMSToolkit.closePreparedStatement(pstmt);
            }
        }
    }

    /**
     * Runs an anonymous PL/SQL block with INSERT ... RETURNING, so the method returns the
     * device_name the database actually stored rather than the argument. It uses prepareCall on
     * the connection instead of StatementFactory because the eleventh parameter is an OUT
     * parameter, which needs a CallableStatement.
     */
    String insertDevice(
        String fecName,
        String className,
        int classVersion,
        String deviceName,
        String scope,
        int order,
        String accel,
        String timingDomain,
        boolean isMultiplexed,
        String description)
        throws InstantiationDBMSException {
        CallableStatement pstmt = null;
        String retDeviceName = deviceName;

        try {
            String dml = "begin insert into fesa_device" +
                " (fecname, classname, version, device_name, field_scope, device_order, accelerator_name, timing_domain_name, is_mux, description)" +
                " values (" + FesaDBMSToolkit.getQmarks(10) + ") returning device_name into ?; end;";

            pstmt = _conn.prepareCall(dml);
            pstmt.setString(1, fecName);
            pstmt.setString(2, className);
            pstmt.setInt(3, classVersion);
            pstmt.setString(4, deviceName);
            pstmt.setString(5, scope);
            pstmt.setInt(6, order);
            pstmt.setString(7, accel);
            pstmt.setString(8, timingDomain);
            // is_mux is stored as the text YES or NO, not as a boolean or number.
            pstmt.setString(9, (isMultiplexed ? "YES" : "NO"));
            pstmt.setString(10, description);
            // Index 11 is the placeholder after RETURNING ... INTO, one past the ten produced by
            // getQmarks(10).
            pstmt.registerOutParameter(11, Types.VARCHAR);

            _logger.debug(pstmt.toString());

            if (pstmt.executeUpdate() != 1) {
                throw new InstantiationDBMSException("Unable to insert a device instance record.");
            }

            // The OUT value is read only after the update-count check has passed.
            retDeviceName = pstmt.getString(11);
            return retDeviceName;
        } catch (SQLException e) {
            // This is the only method here that logs the SQL error at error level before
            // rethrowing it.
            _logger.error("Unable to insert a device instance record: " + e.getMessage());
            throw new InstantiationDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }

    /**
     * lun and channel are boxed so that absent values can be stored as NULL, and seqno is whatever
     * position the caller assigns to this address.
     */
    void insertHwAdrsField(
        String fecName,
        String className,
        int classVersion,
        String deviceName,
        int seqno,
        String type,
        Integer lun,
        Integer channel)
        throws InstantiationDBMSException {
        PreparedStatement pstmt = null;

        try {
            String dml = "insert into fesa_device_hw_address" +
                " (fecname, classname, version, device_name, seqno, type, lun, channel)" +
                " values (" + FesaDBMSToolkit.getQmarks(8) + ")";

            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, fecName);
            pstmt.setString(2, className);
            pstmt.setInt(3, classVersion);
            pstmt.setString(4, deviceName);
            pstmt.setInt(5, seqno);
            pstmt.setString(6, type);

            // A null Integer is written as a NUMERIC NULL; passing it to setInt would unbox it and
            // throw NullPointerException.
            if (lun != null) {
                pstmt.setInt(7, lun);
            } else {
                pstmt.setNull(7, Types.NUMERIC);
            }
            if (channel != null) {
                pstmt.setInt(8, channel);
            } else {
                pstmt.setNull(8, Types.NUMERIC);
            }

            _logger.debug(pstmt.toString());

            if (pstmt.executeUpdate() != 1) {
                throw new InstantiationDBMSException("Unable to insert a hardware address field record.");
            }
        } catch (SQLException e) {
            throw new InstantiationDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }

    /**
     * Stores one plain field value for a device, optionally per context slot.
     */
    void insertDeviceField(
        String fecName,
        String className,
        int classVersion,
        String deviceName,
        String contextSlotName,
        String fieldName,
        String fieldValue)
        throws InstantiationDBMSException {
        PreparedStatement pstmt = null;

        try {
            String dml = "insert into fesa_device_field" +
                " (fecname, classname, version, device_name, context_slot_name, field_name, field_value)" +
                " values (" + FesaDBMSToolkit.getQmarks(7) + ")";

            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, fecName);
            pstmt.setString(2, className);
            pstmt.setInt(3, classVersion);
            pstmt.setString(4, deviceName);
            // A null context slot is stored as the wildcard *, so this column never receives NULL
            // from this method.
            pstmt.setString(5, ((contextSlotName != null) ? contextSlotName : "*"));
            pstmt.setString(6, fieldName);

            // truncate field value to at most 4000 characters
            if (fieldValue.length() > 4000) {
                pstmt.setString(7, fieldValue.substring(0, 4000));
            } else {
                pstmt.setString(7, fieldValue);
            }

            _logger.debug(pstmt.toString());

            if (pstmt.executeUpdate() != 1) {
                throw new InstantiationDBMSException("Unable to insert a field (plain) record.");
            }
        } catch (SQLException e) {
            throw new InstantiationDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }

    /**
     * Records how an interrupt field is triggered: by a timing type and code, by a simulation
     * event name, or by a mix of these. A null timingCode is stored as NULL, and simulEventName is
     * passed to setString even when it is null.
     */
    void insertInterruptField(String fecName,
        String className,
        int classVersion,
        String deviceName,
        String fieldName,
        String timingType,
        Integer timingCode,
        String simulEventName)
        throws InstantiationDBMSException {
        PreparedStatement pstmt = null;

        try {
            String dml = "insert into fesa_device_interrupt_field" +
                " (fecname, classname, version, device_name, field_name, timing_type, timing_code, simul_event_name)" +
                " values (" + FesaDBMSToolkit.getQmarks(8) + ")";

            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, fecName);
            pstmt.setString(2, className);
            pstmt.setInt(3, classVersion);
            pstmt.setString(4, deviceName);
            pstmt.setString(5, fieldName);
            pstmt.setString(6, timingType);

            // Same null-to-NULL rule as the hardware-address columns, which avoids unboxing a null
            // code.
            if (timingCode != null) {
                pstmt.setInt(7, timingCode);
            } else {
                pstmt.setNull(7, Types.NUMERIC);
            }
            pstmt.setString(8, simulEventName);

            _logger.debug(pstmt.toString());

            if (pstmt.executeUpdate() != 1) {
                throw new InstantiationDBMSException("Unable to insert an interrupt field record.");
            }
        } catch (SQLException e) {
            throw new InstantiationDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }

    /**
     * Writes one alarm row per device and alarm property, with an integer priority.
     */
    void insertAlarmField(
        String fecName,
        String className,
        int classVersion,
        String deviceName,
        String alarmPropertyName,
        int priority)
        throws InstantiationDBMSException {
        PreparedStatement pstmt = null;

        try {
            String dml = "insert into fesa_device_alarm" +
                " (fecname, classname, version, device_name, alarm_property_name, priority)" +
                " values (" + FesaDBMSToolkit.getQmarks(6) + ")";

            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, fecName);
            pstmt.setString(2, className);
            pstmt.setInt(3, classVersion);
            pstmt.setString(4, deviceName);
            pstmt.setString(5, alarmPropertyName);
            pstmt.setInt(6, priority);

            _logger.debug(pstmt.toString());

            if (pstmt.executeUpdate() != 1) {
                throw new InstantiationDBMSException("Unable to insert an alarm record.");
            }
        } catch (SQLException e) {
            throw new InstantiationDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }
}
