/*
 * Writes a device-class description into a relational database by turning each build callback into
 * one insert through MetamodelDBMSInserter. buildInformation fixes the class name and version in a
 * shared context object, and every later insert is keyed by that pair. buildProperty also puts the
 * property name into the context, so the IO items and actions built before endBuildProperty are
 * stored under it. Callbacks for container elements such as interface, data, events and custom
 * types have nothing to insert and do nothing. Database errors are rethrown as
 * FesaMetamodelException, with a message naming the element that failed.
 */
package cern.fesa.dms.metamodel.dbms;

import cern.fesa.dms.metamodel.builder.MetamodelBuilder;
import cern.fesa.dms.metamodel.xml.FesaMetamodelException;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * Each method logs its arguments at debug level, calls one inserter method, and converts a
 * MetamodelDBMSException into a FesaMetamodelException. Only the message text is copied, and the
 * original exception is not attached as the cause. This class never commits or rolls back, so
 * transaction handling on the connection is left to code outside it.
 */
public class MetamodelDBMSBuilder implements MetamodelBuilder {
    private static Logger _logger = Logger.getLogger(MetamodelDBMSBuilder.class);

    /**
     * Performs every SQL insert on the connection given to the constructor.
     */
    private MetamodelDBMSInserter _ins;
    /**
     * Holds the current class name, version and property name between callbacks; one builder
     * instance therefore serves one class description at a time.
     */
    private MetamodelDBMSBuilderContext _ctx;
    
    /**
     * The connection is handed to the inserter and not kept here.
     */
    public MetamodelDBMSBuilder(Connection conn) {
        _ins = new MetamodelDBMSInserter(conn);
        _ctx = new MetamodelDBMSBuilderContext();
    }
    
    @Override
    public void buildInformation(String className, int classVersion, String type, String description,
            String frameworkVersion) throws FesaMetamodelException {
        // The context is set before the try block, so it keeps the new class name and version even
        // if the inserts below fail.
        _ctx.setClassName(className);
        _ctx.setClassVersion(classVersion);
        try {
            _logger.debug("Inserting device class: className=" + _ctx.getClassName());
            // The device class row goes in first, then the version row for the same class name.
            _ins.insertDeviceClass(_ctx.getClassName());
            _logger.debug("Inserting class version: className=" + _ctx.getClassName() +
                    "; classVersion=" + _ctx.getClassVersion() +
                    "; frameworkVersion=" + frameworkVersion +
                    "; type=" + type +
                    "; description=" + description);
            _ins.insertClassVersion(_ctx.getClassName(), _ctx.getClassVersion(), type, description, 
                    frameworkVersion);
        } catch (MetamodelDBMSException e) {
            // For class "X" at version 3, the message reads "When building database representation
            // of the device class X/3: " followed by the database error text.
            throw new FesaMetamodelException("When building database representation of the device "
                    + "class " + className + "/" + classVersion + ": " + e.getMessage());
        }
    }

    @Override
    public void endBuildInformation() {
        // Nothing to do.
    }

    @Override
    public void buildOwnership(String loginName, String role, String accessType)
            throws FesaMetamodelException {
        try {
            _logger.debug("Inserting ownership: className=" + _ctx.getClassName() + 
                    "; classVersion=" + _ctx.getClassVersion() + 
                    "; loginName=" + loginName + "; role=" + role + 
                    "; accessType=" + accessType);
            // The ownership row is keyed by the class name and version that buildInformation put
            // into the context.
            _ins.insertOwnership(_ctx.getClassName(), _ctx.getClassVersion(), loginName, role, accessType);
        } catch (MetamodelDBMSException e) {
            throw new FesaMetamodelException("When building database representation of " + loginName +
                    "'s " + role + " role: " + e.getMessage());
        }
    }
    
    @Override
    public void endBuildOwnership() {
        // Nothing to do.
    }

    @Override
    public void buildInterface() throws FesaMetamodelException {
        // Nothing to do.
    }
    
    @Override
    public void endBuildInterface() {
        // Nothing to do.
    }
    
    @Override
    public void buildProperty(String name, int order, String scope, String type, String subtype,
            boolean isReadable, boolean isWritable, boolean isAlarm, String description)
            throws FesaMetamodelException {
        try {
            // The name is stored before the insert, so it stays in the context even if that insert
            // throws.
            _ctx.setPropertyName(name);
            _logger.debug("Inserting property: className=" + _ctx.getClassName() + 
                    "; classVersion=" + _ctx.getClassVersion() + "; name=" + name + 
                    "; scope=" + scope + "; type=" + type + "; subtype=" + subtype + 
                    "; isAlarm=" + isAlarm + "; description=" + description);
            // The readable and writable flags reach the database but are left out of the debug
            // line above.
            _ins.insertProperty(_ctx.getClassName(), _ctx.getClassVersion(), name, order, scope,
                    type, subtype, isReadable, isWritable, isAlarm, description);
        } catch (MetamodelDBMSException e) {
            throw new FesaMetamodelException("When building database representation of the property " + name + ": " + e.getMessage());
        }
    }
    
    @Override
    public void endBuildProperty() {
        // Clears the current property so that its name is no longer carried into elements built
        // after it closes.
        _ctx.setPropertyName(null);
    }

    @Override
    public void buildIoItem(String name, String clazz, int order, String multiplexingCriterion,
            String fieldName, String fesaIoType, String primitiveDataType, String customDataType,
            String constDim1, String constDim2, int literalDim1, int literalDim2, String min,
            String max, String minField, String maxField, String role) throws FesaMetamodelException {
        try {
            _logger.debug("Inserting io item: className=" + _ctx.getClassName() +
                    "; classVersion=" + _ctx.getClassVersion() +
                    "; propertyName=" + _ctx.getPropertyName() +
                    "; name=" + name +
                    "; clazz=" + clazz +
                    "; order=" + order +
                    "; multiplexingCriterion=" + multiplexingCriterion +
                    "; fieldName=" + fieldName +
                    "; fesaIoType=" + fesaIoType +
                    "; primitiveDataType=" + primitiveDataType +
                    "; customDataType=" + customDataType +
                    "; constDim1=" + constDim1 +
                    "; constDim2=" + constDim2 +
                    "; literalDim1=" + literalDim1 +
                    "; literalDim2=" + literalDim2 +
                    "; min=" + min +
                    "; max=" + max +
                    "; minField=" + minField +
                    "; maxField=" + maxField +
                    "; role=" + role); 
            // The property comes from the context, not from the arguments. For example, after
            // buildProperty("Acquisition", ...), buildIoItem("value", ...) inserts a row for
            // class, version, "Acquisition" and "value".
            _ins.insertIoItem(_ctx.getClassName(), _ctx.getClassVersion(), _ctx.getPropertyName(),
                    name, clazz, order, multiplexingCriterion, fieldName, fesaIoType, primitiveDataType,
                    customDataType, constDim1, constDim2, literalDim1, literalDim2, min, max, minField,
                    maxField, role); 
        } catch (MetamodelDBMSException e) {
            throw new FesaMetamodelException("When building database representation of the IO item " + name + ": " + e.getMessage());
        }
    }    
    
    @Override
    public void endBuildIoItem() {
        // Nothing to do.
    }

    @Override
    public void buildAction(String getSetType, boolean isDefault, String serverActionNameRef,
            boolean isPartialSettingAllowed) throws FesaMetamodelException {
        try {
            _logger.debug("Inserting action: className=" + _ctx.getClassName() + 
                    "; classVersion=" + _ctx.getClassVersion() + 
                    "; propertyName=" + _ctx.getPropertyName() +
                    "; getSetType=" + getSetType +
                    "; isDefault=" + isDefault +
                    "; serverActionNameRef=" + serverActionNameRef +
                    "; isPartialSettingAllowed=" + isPartialSettingAllowed);
            // Like IO items, an action is stored under whichever property buildProperty last put
            // into the context.
            _ins.insertAction(_ctx.getClassName(), _ctx.getClassVersion(), _ctx.getPropertyName(),
                    getSetType, isDefault, serverActionNameRef, isPartialSettingAllowed);
        } catch (MetamodelDBMSException e) {
            // The message names both the get/set type and the current property, because one
            // property can own several actions.
            throw new FesaMetamodelException("When building database representation of the " + getSetType + " action for the property " + _ctx.getPropertyName() + ": " + e.getMessage());
        }
    }     
    
    @Override
    public void endBuildAction() throws FesaMetamodelException {
        // Nothing to do.
    }

    @Override
    public void buildCustomTypes() throws FesaMetamodelException {
        // Nothing to do.
    }
    
    @Override
    public void endBuildCustomTypes() {
        // Nothing to do.
    }

    @Override
    public void buildCustomType(String name, String underlyingFesaType, String valueDataType,
            String value) throws FesaMetamodelException {
        try {
            _logger.debug("Inserting data type: className=" + _ctx.getClassName() +
                    "; classVersion=" + _ctx.getClassVersion() +
                    "; name=" + name +
                    "; underlyingFesaType=" + underlyingFesaType +
                    "; valueDataType=" + valueDataType +
                    "; value=" + value);
            // The class name and version come from the context, and the four type attributes are
            // passed through unchanged.
            _ins.insertDataType(_ctx.getClassName(), _ctx.getClassVersion(), name, underlyingFesaType, valueDataType, value);
        } catch (MetamodelDBMSException e) {
            throw new FesaMetamodelException("When building database representation of the custom type " + name + ": " + e.getMessage());
        }
    }

    @Override
    public void endBuildCustomType() {
        // Nothing to do.        
    }

    @Override
    public void buildCustomTypeEnum(String name, String symbol, Integer value, String meaning,
            String access) throws FesaMetamodelException {
        try {
            _logger.debug("Inserting enum data type: className=" + _ctx.getClassName() +
                    "; classVersion=" + _ctx.getClassVersion() +
                    "; name=" + name +
                    "; symbol=" + symbol +
                    "; value=" + value +
                    "; meaning=" + meaning +
                    "; access=" + access);
            // The value is a boxed Integer and is forwarded to the inserter as is, including null.
            _ins.insertDataTypeEnum(_ctx.getClassName(), _ctx.getClassVersion(), name, symbol,
                    value, meaning, access);
        } catch (MetamodelDBMSException e) {
            throw new FesaMetamodelException("When building database representation of the enum custom type " + name + ": " + e.getMessage());
        }
    }

    @Override
    public void endBuildCustomTypeEnum() {
        // Nothing to do.
        
    }

    @Override
    public void buildCustomTypeBitEnum(String name, String symbol, Integer value, String meaning)
            throws FesaMetamodelException {
        try {
            _logger.debug("Inserting enum data type: className=" + _ctx.getClassName() +
                    "; classVersion=" + _ctx.getClassVersion() +
                    "; name=" + name +
                    "; symbol=" + symbol +
                    "; value=" + value +
                    "; meaning=" + meaning);
            // The interface calls this argument mask, and it is stored through
            // insertDataTypeBitEnum under the name value.
            _ins.insertDataTypeBitEnum(_ctx.getClassName(), _ctx.getClassVersion(), name, symbol,
                    value, meaning);
        } catch (MetamodelDBMSException e) {
            // This message uses the same wording as the plain enum case, so the element name is
            // the only clue to which kind failed.
            throw new FesaMetamodelException("When building database representation of the enum custom type " + name + ": " + e.getMessage());
        }
        
    }

    @Override
    public void endBuildCustomTypeBitEnum() {
        // Nothing to do.
    }

    @Override
    public void buildEvents() throws FesaMetamodelException {
        // Nothing to do.
    }

    @Override
    public void endBuildEvents() {
        // Nothing to do.
    }

    @Override
    public void buildCustomEventSource(String name) throws FesaMetamodelException {
        try {
            _logger.debug("Inserting custom event source: className=" + _ctx.getClassName() +
                    "; classVersion=" + _ctx.getClassVersion() +
                    "; name=" + name);
            // Custom event sources are keyed only by class, version and name.
            _ins.insertCustomEventSource(_ctx.getClassName(), _ctx.getClassVersion(), name);
        } catch (MetamodelDBMSException e) {
            throw new FesaMetamodelException("When building database representation of the custom event source " + name + ": " + e.getMessage());
        }
    }

    @Override
    public void endBuildCustomEventSource() {
        // Nothing to do.
    }

    @Override
    public void buildLogicalEvent(String name, String type, String ceSourceName)
            throws FesaMetamodelException {
        try {
            _logger.debug("Inserting logical event: className=" + _ctx.getClassName() +
                    "; classVersion=" + _ctx.getClassVersion() +
                    "; name=" + name +
                    "; type=" + type +
                    "; customEventSourceName=" + ceSourceName);
            // Logical events and their groups share one insert method; false marks a single event,
            // and the event's custom event source name is passed along.
            _ins.insertLogicalEventOrGroup(_ctx.getClassName(), _ctx.getClassVersion(), name,
                    false, type, ceSourceName);            
        } catch (MetamodelDBMSException e) {
            throw new FesaMetamodelException("When building database representation of the logical event " + name + ": " + e.getMessage());
        }        
    }

    @Override
    public void endBuildLogicalEvent() {
        // Nothing to do.        
    }

    @Override
    public void buildLogicalEventGroup(String name, String type) throws FesaMetamodelException {
        try {
            _logger.debug("Inserting logical event group: className=" + _ctx.getClassName() +
                    "; classVersion=" + _ctx.getClassVersion() +
                    "; name=" + name +
                    "; type=" + type);
            // true marks a group; groups carry no custom event source, so null is passed in that
            // slot.
            _ins.insertLogicalEventOrGroup(_ctx.getClassName(), _ctx.getClassVersion(), name,
                    true, type, null);            
        } catch (MetamodelDBMSException e) {
            throw new FesaMetamodelException("When building database representation of the logical event group " + name + ": " + e.getMessage());
        }        
    }

    @Override
    public void endBuildLogicalEventGroup() {
        // Nothing to do.        
    }

    @Override
    public void buildData() throws FesaMetamodelException {
        // Nothing to do.
    }

    @Override
    public void endBuildData() {
        // Nothing to do.
    }

    @Override
    public void buildField(String scope, String type, String name, int order,
            String multiplexingCriterion, String persistency, String fesaIoType,
            String primitiveDataType, String customDataType, String logicalEventGroup,
            String constDim1, String constDim2, int literalDim1, int literalDim2,
            String defaultValue, String description) throws FesaMetamodelException
    {
        try {
            _logger.debug("Inserting field: className=" + _ctx.getClassName() + 
                    "; classVersion=" + _ctx.getClassVersion() + 
                    "; scope=" + scope +
                    "; type=" + type + 
                    "; name=" + name + 
                    "; order=" + order + 
                    "; multiplexingCriterion=" + multiplexingCriterion + 
                    "; persistency=" + persistency + 
                    "; fesaIoType=" + fesaIoType + 
                    "; primitiveDataType=" + primitiveDataType + 
                    "; customDataType=" + customDataType +
                    "; constDim1=" + constDim1 + 
                    "; logicalEventGroup=" + logicalEventGroup + 
                    "; constDim2=" + constDim2 + 
                    "; literalDim1=" + literalDim1 +
                    "; literalDim2=" + literalDim2 + 
                    "; defaultValue=" + defaultValue +
                    "; description=" + description);
            // Fields are stored directly under the class version from the context and do not
            // depend on the current property.
            _ins.insertField(_ctx.getClassName(), _ctx.getClassVersion(), scope, type, name,
                    order, multiplexingCriterion, persistency, fesaIoType, primitiveDataType,
                    customDataType, logicalEventGroup, constDim1, constDim2, literalDim1, literalDim2,
                    defaultValue, description);
        } catch (MetamodelDBMSException e) {
            throw new FesaMetamodelException("When building database representation of the field " + name + ": " + e.getMessage());
        }
    }

    @Override
    public void endBuildField() {
        // Nothing to do.
    }

    @Override
    public void buildTargetTimingDomains() throws FesaMetamodelException {
        // Nothing to do.
    }

    @Override
    public void endBuildTargetTimingDomains() {
        // Nothing to do.
    }

    @Override
    public void buildTargetTimingDomain(String name, int order) throws FesaMetamodelException {
        try {
            // The order argument is inserted but is not part of this debug line.
            _logger.debug("Inserting timing domain: className=" + _ctx.getClassName() +
                    "; classVersion=" + _ctx.getClassVersion() +
                    "; name=" + name);
            // The timing domain is inserted with its order, under the class name and version from
            // the context.
            _ins.insertTimingDomain(_ctx.getClassName(), _ctx.getClassVersion(), name, order);
        } catch (MetamodelDBMSException e) {
            throw new FesaMetamodelException("When building database representation of the timing domain " + name + ": " + e.getMessage());
        }
    }

    @Override
    public void endBuildTargetTimingDomain() {
        // Nothing to do.
    }
}
