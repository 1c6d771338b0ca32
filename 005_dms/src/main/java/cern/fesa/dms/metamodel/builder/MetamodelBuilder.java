/*
 * Declares a callback contract for turning a device-class description into another representation,
 * one element at a time. Each element kind has a build method that carries its attributes and a
 * matching end method that marks where that element closes. An implementation can keep state
 * between the two, as the database builder does when it remembers the current property for the IO
 * items and actions that follow it. Every build method may throw FesaMetamodelException.
 */
package cern.fesa.dms.metamodel.builder;

import cern.fesa.dms.metamodel.xml.FesaMetamodelException;

public interface MetamodelBuilder {
    /**
     * The database builder stores the class name and version given here and reuses them as the key
     * for every later insert, so this call must come before all other build calls.
     */
    void buildInformation(String className, int classVersion, String type, String description,
            String frameworkVersion) throws FesaMetamodelException;
    void endBuildInformation();
    
    void buildOwnership(String loginName, String role, String accessType) throws FesaMetamodelException;
    void endBuildOwnership();
    
    void buildInterface() throws FesaMetamodelException;
    void endBuildInterface();
    
    /**
     * The database builder remembers this property's name until endBuildProperty, and uses it to
     * attach the IO items and actions built in between.
     */
    void buildProperty(String name, int order, String scope, String type, String subtype,
            boolean isReadable, boolean isWritable, boolean isAlarm, String description)
            throws FesaMetamodelException;
    void endBuildProperty();
    
    /**
     * Dimensions come in two forms, constant names as strings and literal sizes as ints; both are
     * passed through unchanged.
     */
    void buildIoItem(String name, String clazz, int order, String multiplexingCriterion,
            String fieldName, String fesaIoType, String primitiveDataType, String customDataType,
            String constDim1, String constDim2, int literalDim1, int literalDim2, String min,
            String max, String minField, String maxField, String role) throws FesaMetamodelException;
    void endBuildIoItem();
    
    void buildAction(String getSetType, boolean isDefault, String serverActionNameRef,
            boolean isPartialSettingAllowed) throws FesaMetamodelException;
    /**
     * This is the only end method declared to throw FesaMetamodelException.
     */
    void endBuildAction() throws FesaMetamodelException;
    
    void buildCustomTypes() throws FesaMetamodelException;
    void endBuildCustomTypes();
    
    void buildCustomType(String name, String underlyingFesaType, String valueDataType, String value)
            throws FesaMetamodelException;
    void endBuildCustomType();
    
    /**
     * The value is a boxed Integer, so a caller may pass null; the database builder forwards it
     * without checking.
     */
    void buildCustomTypeEnum(String name, String symbol, Integer value, String meaning, String access)
            throws FesaMetamodelException;
    void endBuildCustomTypeEnum();
    
    /**
     * This parameter is named mask here, while the database builder's override names it value.
     */
    void buildCustomTypeBitEnum(String name, String symbol, Integer mask, String meaning)
            throws FesaMetamodelException;
    void endBuildCustomTypeBitEnum();
    
    void buildEvents() throws FesaMetamodelException;
    void endBuildEvents();
    
    void buildCustomEventSource(String ceSourceName) throws FesaMetamodelException;
    void endBuildCustomEventSource();
    
    /**
     * Unlike buildLogicalEventGroup, this method takes a custom event source name; the database
     * builder stores null as the source for groups.
     */
    void buildLogicalEvent(String name, String type, String ceSourceName) throws FesaMetamodelException;
    void endBuildLogicalEvent();
    
    void buildLogicalEventGroup(String name, String type) throws FesaMetamodelException;
    void endBuildLogicalEventGroup();
    
    void buildData() throws FesaMetamodelException;
    void endBuildData();
    
    void buildField(String scope, String type, String name, int order, String multiplexingCriterion,
            String persistency, String fesaIoType, String primitiveDataType, String customDataType,
            String logicalEventGroup, String constDim1, String constDim2, int literalDim1,
            int literalDim2, String defaultValue, String description) throws FesaMetamodelException;
    void endBuildField();
    
    void buildTargetTimingDomains() throws FesaMetamodelException;
    void endBuildTargetTimingDomains();
    
    void buildTargetTimingDomain(String name, int order) throws FesaMetamodelException;
    void endBuildTargetTimingDomain();    
}
