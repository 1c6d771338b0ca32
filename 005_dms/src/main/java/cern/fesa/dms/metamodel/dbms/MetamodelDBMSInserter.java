/*
 * Writes the rows that describe a class, its versions and its contents into relational tables,
 * using the single JDBC connection given at construction. Each package-visible method builds a
 * fixed parameterized insert or delete and binds its arguments by position. It logs the statement
 * at debug level, executes it, and for inserts requires exactly one affected row, turning a
 * different count or an SQLException into MetamodelDBMSException. The statement is closed in a
 * finally block. Every table except deviceclasses takes the class name and version as its first
 * two columns. Only insertDeviceClass and insertClassVersion tolerate being repeated for the same
 * key.
 */
package cern.fesa.dms.metamodel.dbms;

import cern.fesa.dms.dbms.FesaDBMSToolkit;

import com.javaunderground.jdbc.StatementFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Intermediate class to the DBMS for everything concerning insert operations.
 */
public class MetamodelDBMSInserter {

    /**
     * The logger
     */
    private static Logger _logger = Logger.getLogger(MetamodelDBMSInserter.class);
    
    /**
     * Ten string constants naming I/O item classes, property kinds, field scopes and I/O types;
     * they are assigned in initConstants rather than at declaration, so they hold null until the
     * constructor has run.
     */
    private String IO_ITEM_CLASS_VALUE;
    
    private String IO_ITEM_CLASS_FILTER;
    
    private String IO_ITEM_CLASS_FIELD_REF;
    
    private String PROPERTY_TYPE_SIMPLE;
    
    private String PROPERTY_TYPE_COMPLEX;
    
    private String FIELD_SCOPE_GLOBAL;
    
    private String FIELD_SCOPE_DEVICE;
    
    private String IO_TYPE_SCALAR;
    
    private String IO_TYPE_ARRAY;
    
    private String IO_TYPE_CUSTOM;
    
    /**
     * Assigns the fixed literal values; note the two field scopes use hyphenated lower-case forms
     * while the other eight are upper-case words.
     */
    private void initConstants() {
        IO_ITEM_CLASS_VALUE = "VALUE";
        IO_ITEM_CLASS_FILTER = "FILTER";
        IO_ITEM_CLASS_FIELD_REF = "FIELD_REF";
        PROPERTY_TYPE_SIMPLE = "SIMPLE";
        PROPERTY_TYPE_COMPLEX = "COMPLEX";
        FIELD_SCOPE_GLOBAL = "global-data";
        FIELD_SCOPE_DEVICE = "device-data";
        IO_TYPE_SCALAR = "SCALAR";
        IO_TYPE_ARRAY = "ARRAY";
        IO_TYPE_CUSTOM = "CUSTOM";
    }

    /**
     * The JDBC connection
     */
    private Connection _conn;
    
    /**
     * Builds an instance of <code>MetamodelDBMSInserter</code>, with a database connection.
     * 
     * @param conn
     *            the Connection object
     */
    public MetamodelDBMSInserter(Connection conn) {
        // Constants are set before the connection is stored. The connection is kept as given and
        // is never closed, committed or rolled back by this class, so the caller owns its
        // lifecycle and transaction boundaries.
        initConstants();
        _conn = conn;
    }
    
    /**
     * Registers a class name in deviceclasses. Unlike the other inserts it can be called again for
     * the same name: the duplicate failure is filtered in the catch below, so two calls for
     * "MyClass" raise nothing.
     */
    void insertDeviceClass(String className) throws MetamodelDBMSException {
        PreparedStatement pstmt = null;
        try {
            String dml = "insert into deviceclasses (classname) values (?)";
            // The statement comes from StatementFactory rather than straight from the connection;
            // its toString is what each debug log line in this class records.
            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, className);
            _logger.debug(pstmt.toString());
            // A single-row insert must report exactly one affected row; any other count is treated
            // as a failure.
            if (pstmt.executeUpdate() != 1) {
                throw new MetamodelDBMSException("Unable to insert a device class record.");
            }
                
        } catch (SQLException e) {
            // Vendor error code 1 is the only SQL failure swallowed here; any other code is
            // rethrown as MetamodelDBMSException carrying just the message text, so the original
            // error code and stack trace are not kept.
            if (e.getErrorCode() != 1) throw new MetamodelDBMSException(e.getMessage());
            //Class name already exists - no problem however, no insertion done
        } finally {
            // Runs on every path, including the swallowed duplicate, so the statement is released;
            // pstmt is still null here if getStatement itself threw.
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }
    
    /**
     * Replaces the classversions row for a name and version: calling it again with ("MyClass", 3)
     * overwrites type, description and framework version instead of colliding with the earlier
     * row.
     */
    void insertClassVersion(String className, int version, String type, String description, String frameworkVersion)
    throws MetamodelDBMSException {
        // Must come before the insert. The delete runs and completes on its own statement, so if
        // the insert below then fails the old row is already gone unless the caller rolls back the
        // connection.
        deleteClassVersion(className, version);
        PreparedStatement pstmt = null;
        try {
            // The count passed to getQmarks must match the listed columns and the highest setter
            // index; adding a column means changing all three together, here and in every other
            // insert.
            String dml = "insert into classversions (classname, version, class_type, description, framework_version) values ("
                    + FesaDBMSToolkit.getQmarks(5) + ")";
            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, className);
            pstmt.setInt(2, version);
            pstmt.setString(3, type);
            pstmt.setString(4, description);
            pstmt.setString(5, frameworkVersion);
            _logger.debug(pstmt.toString());
            if (pstmt.executeUpdate() != 1) {
                throw new MetamodelDBMSException("Unable to insert a class version record.");
            }
                
        } catch (SQLException e) {
            // Unlike insertDeviceClass, every SQL error is rethrown here, duplicates included; the
            // preceding delete is what normally keeps a repeat call from hitting one.
            throw new MetamodelDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }

    /**
     * Removes the row matching both name and version. The affected count is not checked, so
     * deleting a version that does not exist, which affects zero rows, succeeds silently; this is
     * what lets insertClassVersion call it unconditionally.
     */
    void deleteClassVersion(String className, int version)
    throws MetamodelDBMSException {
        PreparedStatement pstmt = null;
        try {
            String dml = "delete from classversions where classname = ? and version = ?";
            pstmt = StatementFactory.getStatement(_conn, dml);
                
            pstmt.setString(1, className);
            pstmt.setInt(2, version);
            _logger.debug(pstmt.toString());
            pstmt.executeUpdate();
        } catch (SQLException e) {
            throw new MetamodelDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    } 

    /**
     * Records one user's role and access type for a class version in fesa_role; repeat calls with
     * the same values are not filtered.
     */
    void insertOwnership(String className, int classVersion, String loginName, String role, String accessType)
    throws MetamodelDBMSException {
        PreparedStatement pstmt = null;
        try {
            String dml = "insert into fesa_role (classname, version, login_name, role, access_type) values ("
                    + FesaDBMSToolkit.getQmarks(5) + ")";
            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, className);
            pstmt.setInt(2, classVersion);
            // The login name is stored lower-cased, so "JSmith" and "jsmith" give the same stored
            // value. A null loginName throws NullPointerException here before execution, which the
            // catch below does not wrap.
            pstmt.setString(3, loginName.toLowerCase());
            pstmt.setString(4, role);
            pstmt.setString(5, accessType);
            _logger.debug(pstmt.toString());
            if (pstmt.executeUpdate() != 1) {
                throw new MetamodelDBMSException("Unable to insert an ownership record.");
            }
                
        } catch (SQLException e) {
            throw new MetamodelDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }
    
    /**
     * Stores one named data type of a class version together with its underlying type and an
     * associated value and value type, all bound as strings.
     */
    void insertDataType(String className, int classVersion, String dataTypeName, String underlyingFesaType, String valueDataType, String value)
    throws MetamodelDBMSException {
        PreparedStatement pstmt = null;
        try {
            String dml = "insert into fesa_data_type (classname, version, data_type_name, underlying_fesa_type, value_data_type, value) values ("
                    + FesaDBMSToolkit.getQmarks(6) + ")";
            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, className);
            pstmt.setInt(2, classVersion);
            pstmt.setString(3, dataTypeName);
            pstmt.setString(4, underlyingFesaType);
            pstmt.setString(5, valueDataType);
            pstmt.setString(6, value);
            _logger.debug(pstmt.toString());
            if (pstmt.executeUpdate() != 1) {
                throw new MetamodelDBMSException("Unable to insert a data type record.");
            }
                
        } catch (SQLException e) {
            throw new MetamodelDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }
    
    /**
     * Adds one symbol of an enumerated data type, so an enum with four symbols takes four calls
     * sharing the same class, version and type name.
     */
    void insertDataTypeEnum(String className, int classVersion, String dataTypeName, String symbol, Integer value, String meaning, String access)
    throws MetamodelDBMSException {
        PreparedStatement pstmt = null;
        try {
            String dml = "insert into fesa_data_type_enum (classname, version, data_type_name, enum_symbol, enum_value, enum_meaning, enum_access) values ("
                    + FesaDBMSToolkit.getQmarks(7) + ")";
            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, className);
            pstmt.setInt(2, classVersion);
            pstmt.setString(3, dataTypeName);
            pstmt.setString(4, symbol);
            // The value is an Integer so it can be absent: null is stored as a NUMERIC NULL,
            // otherwise it is unboxed, e.g. 7 is stored as 7.
            if (value != null) {
                pstmt.setInt(5, value);
            } else {
                pstmt.setNull(5, java.sql.Types.NUMERIC);
            }
            pstmt.setString(6, meaning);
            pstmt.setString(7, access);
            _logger.debug(pstmt.toString());
            if (pstmt.executeUpdate() != 1) {
                throw new MetamodelDBMSException("Unable to insert a data type enum record.");
            }
                
        } catch (SQLException e) {
            throw new MetamodelDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }
    
    /**
     * Same shape as insertDataTypeEnum without the access column, writing to the bit-enum table.
     * Its failure text matches the enum one, so in logs the message alone does not tell the two
     * tables apart.
     */
    void insertDataTypeBitEnum(String className, int classVersion, String dataTypeName, String symbol, Integer value, String meaning)
    throws MetamodelDBMSException {
        PreparedStatement pstmt = null;
        try {
            String dml = "insert into fesa_data_type_bit_enum (classname, version, data_type_name, enum_symbol, enum_value, enum_meaning) values ("
                    + FesaDBMSToolkit.getQmarks(6) + ")";
            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, className);
            pstmt.setInt(2, classVersion);
            pstmt.setString(3, dataTypeName);
            pstmt.setString(4, symbol);
            if (value != null) {
                pstmt.setInt(5, value);
            } else {
                pstmt.setNull(5, java.sql.Types.NUMERIC);
            }
            pstmt.setString(6, meaning);
            _logger.debug(pstmt.toString());
            if (pstmt.executeUpdate() != 1) {
                throw new MetamodelDBMSException("Unable to insert a data type enum record.");
            }
                
        } catch (SQLException e) {
            throw new MetamodelDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }
    
    /**
     * Registers a custom event source name for a class version; the same name can later appear as
     * the last argument of insertLogicalEventOrGroup.
     */
    void insertCustomEventSource(String className, int classVersion, String name)
    throws MetamodelDBMSException {
        PreparedStatement pstmt = null;
        try {
            String dml = "insert into fesa_custom_event_source (classname, version, custom_event_source_name\t) values ("
                    + FesaDBMSToolkit.getQmarks(3) + ")";
            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, className);
            pstmt.setInt(2, classVersion);
            pstmt.setString(3, name);
            _logger.debug(pstmt.toString());
            if (pstmt.executeUpdate() != 1) {
                throw new MetamodelDBMSException("Unable to insert a custom event source record.");
            }
                
        } catch (SQLException e) {
            throw new MetamodelDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }
    
    /**
     * One table holds both single logical events and groups, told apart by the is_group column;
     * the optional custom event source name is bound as given.
     */
    void insertLogicalEventOrGroup(String className, int classVersion, String name, boolean isGroup, String type, String customEventSourceName)
    throws MetamodelDBMSException {
        PreparedStatement pstmt = null;
        try {
            String dml = "insert into fesa_logical_event_or_group (classname, version, name, is_group, type, custom_event_source_name) values ("
                    + FesaDBMSToolkit.getQmarks(6) + ")";
            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, className);
            pstmt.setInt(2, classVersion);
            pstmt.setString(3, name);
            // Booleans are stored as the strings YES and NO, the same convention used for the
            // action default flag and the property flags.
            pstmt.setString(4, isGroup ? "YES" : "NO");
            pstmt.setString(5, type);
            pstmt.setString(6, customEventSourceName);
            _logger.debug(pstmt.toString());
            if (pstmt.executeUpdate() != 1) {
                // The name is included in the message so that a failing event among many can be
                // identified.
                throw new MetamodelDBMSException("Unable to insert a logical event (group) record " + name + ".");
            }
                
        } catch (SQLException e) {
            throw new MetamodelDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }
    
    /**
     * Writes one field definition across 18 columns. Dimensions come in two forms, symbolic
     * constDim strings and literal integer sizes; both are stored side by side, with non-positive
     * literals turned into NULL below.
     */
    void insertField(String className, int classVersion, String scope, String type, String name, int order, 
            String multiplexingCriterion, String persistency, String fesaIoType, String primitiveDataType, 
            String customDataType, String logicalEventGroup, String constDim1, String constDim2, 
            int literalDim1, int literalDim2, String defaultValue, String description)
    throws MetamodelDBMSException {
        PreparedStatement pstmt = null;
        try {
            String dml = "insert into fesa_field (classname, version, field_scope, field_type, field_name, field_order, multiplexing_criterion, persistency, fesa_io_type, primitive_data_type, custom_data_type, logical_event_group, const_dim1, const_dim2, literal_dim1, literal_dim2, default_value, description) values ("
                    + FesaDBMSToolkit.getQmarks(18) + ")";
            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, className);
            pstmt.setInt(2, classVersion);
            pstmt.setString(3, scope);
            pstmt.setString(4, type);
            pstmt.setString(5, name);
            // The field's position among its class's fields is stored as the int given, so callers
            // decide the numbering.
            pstmt.setInt(6, order);
            pstmt.setString(7, multiplexingCriterion);
            pstmt.setString(8, persistency);
            pstmt.setString(9, fesaIoType);
            pstmt.setString(10, primitiveDataType);
            pstmt.setString(11, customDataType);
            pstmt.setString(12, logicalEventGroup);
            pstmt.setString(13, constDim1);
            pstmt.setString(14, constDim2);
            // A literal dimension counts only when positive: literalDim1 = 8 is stored as 8, while
            // 0 or any negative value means no literal size and is stored as NUMERIC NULL. The
            // same rule applies to the second dimension.
            if (literalDim1 > 0) {
                pstmt.setInt(15, literalDim1);
            } else {
                pstmt.setNull(15, java.sql.Types.NUMERIC);
            }
            if (literalDim2 > 0) {
                pstmt.setInt(16, literalDim2);
            } else {
                pstmt.setNull(16, java.sql.Types.NUMERIC);
            }
            pstmt.setString(17, defaultValue);
            pstmt.setString(18, description);
            _logger.debug(pstmt.toString());
            if (pstmt.executeUpdate() != 1) {
                throw new MetamodelDBMSException("Unable to insert a field record.");
            }
                
        } catch (SQLException e) {
            throw new MetamodelDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }

    
    /**
     * Writes one I/O item of a property across 20 columns. The item may reference a field by name,
     * and its limits can be given as literal min and max strings and as min and max field names;
     * all four are stored as given.
     */
    void insertIoItem(String className, int classVersion, String propertyName, String name, String clazz, 
            int ioItemOrder, String multiplexingCriterion, 
            String fieldName, String fesaIoType, String primitiveDataType, String customDataType, 
            String constDim1, String constDim2, int literalDim1, int literalDim2, 
            String min, String max, 
            String minField, String maxField, String role)
    throws MetamodelDBMSException {
        PreparedStatement pstmt = null;
        try {
            String dml = "insert into fesa_io_item (classname, version, property_name, io_item_name, io_item_class, io_item_order, multiplexing_criterion, field_name, fesa_io_type, primitive_data_type, custom_data_type, const_dim1, const_dim2, literal_dim1, literal_dim2, min_value, max_value, min_field, max_field, io_item_role) values ("
                    + FesaDBMSToolkit.getQmarks(20) + ")";
            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, className);
            pstmt.setInt(2, classVersion);
            pstmt.setString(3, propertyName);
            pstmt.setString(4, name);
            pstmt.setString(5, clazz);
            pstmt.setInt(6, ioItemOrder);
            pstmt.setString(7, multiplexingCriterion);
            pstmt.setString(8, fieldName);
            pstmt.setString(9, fesaIoType);
            pstmt.setString(10, primitiveDataType);
            pstmt.setString(11, customDataType);
            pstmt.setString(12, constDim1);
            pstmt.setString(13, constDim2);
            // Same positive-only rule as insertField, but here the literal dimensions bind to
            // indices 14 and 15, one lower than in insertField, because the column list differs.
            if (literalDim1 > 0) {
                pstmt.setInt(14, literalDim1);
            } else {
                pstmt.setNull(14, java.sql.Types.NUMERIC);
            }
            if (literalDim2 > 0) {
                pstmt.setInt(15, literalDim2);
            } else {
                pstmt.setNull(15, java.sql.Types.NUMERIC);
            }
            pstmt.setString(16, min);
            pstmt.setString(17, max);
            pstmt.setString(18, minField);
            pstmt.setString(19, maxField);
            // A null role is stored as the string NONE rather than NULL, so every item row carries
            // a role value; any non-null role, including an empty string, is stored unchanged.
            if (role == null) {
                pstmt.setString(20, "NONE");
            } else {
                pstmt.setString(20, role);
            }
            _logger.debug(pstmt.toString());
            if (pstmt.executeUpdate() != 1) {
                throw new MetamodelDBMSException("Unable to insert an IO item record.");
            }
                
        } catch (SQLException e) {
            throw new MetamodelDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }
    
    /**
     * Records one get or set action of a property, whether it is the property's default action,
     * and the server action name it refers to.
     */
    void insertAction(String className, int classVersion, String propertyName, String getSetType, boolean isDefault, String serverActionNameRef, boolean isPartialSettingAllowed)
    throws MetamodelDBMSException {
        PreparedStatement pstmt = null;
        try {
            String dml = "insert into fesa_property_action (classname, version, property_name, get_set_type, is_default, server_action_name_ref, partial_setting) values ("
                    + FesaDBMSToolkit.getQmarks(7) + ")";
            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, className);
            pstmt.setInt(2, classVersion);
            pstmt.setString(3, propertyName);
            pstmt.setString(4, getSetType);
            pstmt.setString(5, isDefault ? "YES" : "NO");
            pstmt.setString(6, serverActionNameRef);
            // Partial setting is stored as the word allowed when true and as a VARCHAR NULL when
            // false, unlike the YES/NO flags elsewhere, so readers must test this column for NULL
            // rather than for NO.
            if(isPartialSettingAllowed)
            {
                pstmt.setString(7, "allowed");
            }
            else {
                pstmt.setNull(7, java.sql.Types.VARCHAR);                
            }
            
            _logger.debug(pstmt.toString());
            if (pstmt.executeUpdate() != 1) {
                throw new MetamodelDBMSException("Unable to insert an action record.");
            }
                
        } catch (SQLException e) {
            throw new MetamodelDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }

    /**
     * Writes one property row with its order, scope, type and subtype plus three flags. Readable,
     * writable and alarm each become YES or NO, so a readable, non-writable, non-alarm property
     * stores YES, NO, NO.
     */
    void insertProperty(String className, int classVersion, String propertyName, 
                        int propertyOrder, String propertyScope, String propertyType, String propertySubtype, 
                        boolean isReadable, boolean isWritable, boolean isAlarm, String propertyDescription)
    throws MetamodelDBMSException {
        PreparedStatement pstmt = null;
        try {
            String dml = "insert into fesa_property (classname, version, property_name, property_order, property_scope, property_type, property_subtype, is_readable, is_writable, is_alarm, description) values ("
                    + FesaDBMSToolkit.getQmarks(11) + ")";
            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, className);
            pstmt.setInt(2, classVersion);
            pstmt.setString(3, propertyName);
            pstmt.setInt(4, propertyOrder);
            pstmt.setString(5, propertyScope);
            pstmt.setString(6, propertyType);
            pstmt.setString(7, propertySubtype);
            pstmt.setString(8, isReadable ? "YES" : "NO");
            pstmt.setString(9, isWritable ? "YES" : "NO");
            pstmt.setString(10, isAlarm ? "YES" : "NO");
            pstmt.setString(11, propertyDescription);
            _logger.debug(pstmt.toString());
            if (pstmt.executeUpdate() != 1) {
                throw new MetamodelDBMSException("Unable to insert a property record.");
            }
                
        } catch (SQLException e) {
            throw new MetamodelDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }
    
    /**
     * Adds one timing domain name with its position for a class version; the order is stored
     * exactly as passed, so gaps or duplicates are left to the caller.
     */
    void insertTimingDomain(String className, int classVersion, String timingDomainName, int timingDomainOrder)
    throws MetamodelDBMSException {
        PreparedStatement pstmt = null;
        try {
            String dml = "insert into fesa_timing_domain (classname, version, timing_domain_name, timing_domain_order) values ("
                    + FesaDBMSToolkit.getQmarks(4) + ")";
            pstmt = StatementFactory.getStatement(_conn, dml);
            pstmt.setString(1, className);
            pstmt.setInt(2, classVersion);
            pstmt.setString(3, timingDomainName);
            pstmt.setInt(4, timingDomainOrder);
            _logger.debug(pstmt.toString());
            if (pstmt.executeUpdate() != 1) {
                throw new MetamodelDBMSException("Unable to insert a timing domain record.");
            }
                
        } catch (SQLException e) {
            throw new MetamodelDBMSException(e.getMessage());
        } finally {
            FesaDBMSToolkit.closePreparedStatement(pstmt);
        }
    }

}
