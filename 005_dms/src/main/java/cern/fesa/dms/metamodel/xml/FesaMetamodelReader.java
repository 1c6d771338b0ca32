/*
 * Replays a FESA metamodel into a MetamodelBuilder as a sequence of build/endBuild call pairs. The
 * order is fixed: class information, ownership, custom types, custom event sources, logical
 * events, logical event groups, data fields, interface properties and target timing domains.
 * Custom types, data, interface and target timing domains are wrapped in a section-level build/end
 * pair. Ownership, event sources, logical events and groups emit only per-item pairs. Fields,
 * properties, I/O items and timing domains receive 1-based positions that restart for each list.
 * The reader keeps no state besides the shared static logger, so one instance can be reused for
 * any number of metamodels.
 */
package cern.fesa.dms.metamodel.xml;

import cern.fesa.dms.config.DMSConfig;
import cern.fesa.dms.metamodel.builder.MetamodelBuilder;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class reads the metamodel of a FESA Class and passes it to a metamodel builder.
 */
public class FesaMetamodelReader 
{
    /**
     * Static logger shared by all instances; only read writes to it, once per metamodel.
     */
    private static Logger _logger = Logger.getLogger(FesaMetamodelReader.class);
    
    /**
     * Constructs FesaMetamodelReader
     */
    public FesaMetamodelReader()
    {
        super();
    }
    
    /**
     * Reads an instance of FesaMetamodel.
     * 
     * @param metamodelBuilder builder for the Metamodel object
     * @param metamodel FESA metamodel to be read
     */
    public void read(MetamodelBuilder metamodelBuilder, FesaMetamodel metamodel) throws FesaMetamodelException
    {
        // The metamodel is dereferenced here before any builder call, so a null metamodel fails
        // without touching the builder.
        _logger.info("Reading metamodel of " + metamodel.getClassType() + " " + metamodel.getClassName() + "/" + metamodel.getClassVersion());
        
        // The fifth argument comes from the global DMSConfig rather than from the metamodel, so
        // every metamodel read in one run is tagged with the same FESA version.
        metamodelBuilder.buildInformation( 
            metamodel.getClassName(), 
            metamodel.getClassVersion(), 
            metamodel.getClassType(), 
            metamodel.getClassDescription(),
            DMSConfig.getFesaVersion());
        // Class information has no nested elements, so its end call follows immediately.
        metamodelBuilder.endBuildInformation();
        
        // These calls run in a fixed sequence, and the builder receives sections in exactly this
        // order; reordering them changes what the builder sees first.
        readOwnership(metamodelBuilder, metamodel.getOwnership());
        readCustomTypes(metamodelBuilder, metamodel.getCustomTypes());
        readCustomEventSources(metamodelBuilder, metamodel.getCustomEventSources());
        readLogicalEvents(metamodelBuilder, metamodel.getLogicalEvents());
        readLogicalEventGroups(metamodelBuilder, metamodel.getLogicalEventGroups());
        readData(metamodelBuilder, metamodel.getFields());
        readInterface(metamodelBuilder, metamodel.getProperties());
        readTargetTimingDomains(metamodelBuilder, metamodel.getTargetTimingDomains());
    }
    
    /**
     * Emits one buildOwnership/endBuildOwnership pair per entry with no enclosing section call, so
     * an empty list produces no builder calls at all.
     */
    private static void readOwnership(MetamodelBuilder metamodelBuilder, List ownershipList) throws FesaMetamodelException 
    {
        ListIterator ownershipListIter = ownershipList.listIterator();
        while (ownershipListIter.hasNext()) 
        {
            // Every list element must be an Ownership; any other type raises ClassCastException in
            // the middle of the sequence.
            Ownership item = (Ownership) ownershipListIter.next();
            metamodelBuilder.buildOwnership(item.getLoginName(), item.getRole(), item.getAccessType());
            metamodelBuilder.endBuildOwnership();
        }
    } 
    
    /**
     * Each custom type is opened, gets its enum or bit-enum entries nested inside it, and is then
     * closed; the whole loop is wrapped in buildCustomTypes/endBuildCustomTypes.
     */
    private static void readCustomTypes(MetamodelBuilder metamodelBuilder, List customTypes) throws FesaMetamodelException 
    {
        metamodelBuilder.buildCustomTypes();
        ListIterator customTypesIter = customTypes.listIterator();
        Map enumValue;
        while (customTypesIter.hasNext()) 
        {
            CustomType item = (CustomType) customTypesIter.next();
            metamodelBuilder.buildCustomType(item.getName(), item.getUnderlyingFesaType(), item.getValueDataType(), item.getValueAsString());
            // The enum test runs first, so a type reporting both kinds only emits plain enum
            // entries.
            if(item.isEnumValue())
            {
            	enumValue = item.getEnumValue();
                // Entries are emitted in the map's own iteration order; each key is cast to String
                // and passed as the entry name alongside the owning type's name.
                Iterator it = enumValue.entrySet().iterator();
                while (it.hasNext()) 
                {
                    Map.Entry entry = (Map.Entry) it.next();
                    // Plain enum values must be CustomTypeEnum objects, and unlike bit enums they
                    // also pass an access value.
                    CustomTypeEnum custTypeEnum = (CustomTypeEnum) entry.getValue();
                    metamodelBuilder.buildCustomTypeEnum(item.getName(), (String) entry.getKey(), custTypeEnum.getValue(), custTypeEnum.getMeaning(), custTypeEnum.getAccess());
                    metamodelBuilder.endBuildCustomTypeEnum();                    
                }
                
            } else if(item.isBitEnumValue())
            {
            	// Bit enums use the same getEnumValue map, but its values must be
            	// CustomTypeBitEnum objects, and no access value is passed.
            	enumValue = item.getEnumValue();
                Iterator it = enumValue.entrySet().iterator();
                while (it.hasNext()) 
                {
                    Map.Entry entry = (Map.Entry) it.next();
                    CustomTypeBitEnum custTypeBitEnum = (CustomTypeBitEnum) entry.getValue();
                    metamodelBuilder.buildCustomTypeBitEnum(item.getName(), (String) entry.getKey(), custTypeBitEnum.getValue(), custTypeBitEnum.getMeaning());
                    metamodelBuilder.endBuildCustomTypeBitEnum();                    
                }
            }
            // Closes every custom type, including types that are neither enum nor bit enum and so
            // got no nested calls.
            metamodelBuilder.endBuildCustomType();
        }
        metamodelBuilder.endBuildCustomTypes();
    }
    
    /**
     * Wraps all fields in buildData/endBuildData and passes each field together with its 1-based
     * position in the list.
     */
    private static void readData(MetamodelBuilder metamodelBuilder, List fields) throws FesaMetamodelException
    {
        metamodelBuilder.buildData();
        ListIterator fieldsIter = fields.listIterator();
        
        // i++ passes the current value and then increments, so the first field gets 1 and the
        // third gets 3.
        int i = 1;
        while (fieldsIter.hasNext()) 
        {
            Field field = (Field)fieldsIter.next();
            metamodelBuilder.buildField(field.getScope(),
                    field.getType(),
                    field.getName(),
                    i++,
                    field.getMultiplexingCriterion(),
                    field.getPersistency(),
                    field.getFesaIoType(),
                    field.getPrimitiveDataType(),
                    field.getCustomDataType(),
                    field.getLogicalEventGroupName(),
                    field.getConstDim1(),
                    field.getConstDim2(),
                    field.getLiteralDim1(),
                    field.getLiteralDim2(),
                    field.getDefaultValue(),
                    field.getDescription());
            metamodelBuilder.endBuildField();
        }
        
        metamodelBuilder.endBuildData();
    }
    
    /**
     * Wraps all properties in buildInterface/endBuildInterface and numbers them from 1 in list
     * order.
     */
    private static void readInterface(MetamodelBuilder metamodelBuilder, List props) throws FesaMetamodelException 
    {
        metamodelBuilder.buildInterface();        
        ListIterator propsIter = props.listIterator();
        
        int i = 1;
        while (propsIter.hasNext()) 
        {
            Property property = (Property)propsIter.next();
            metamodelBuilder.buildProperty(property.getName(), 
                    i++,
                    property.getScope(),
                    property.getType(),
                    property.getSubtype(),
                    property.isReadable(),
                    property.isWritable(),
                    property.isAlarm(),
                    property.getDescription());
            // I/O items and actions are emitted between buildProperty and endBuildProperty, so
            // they nest inside the property currently open.
            readProperty(metamodelBuilder, property.getIoItems(), property.getActions());                    
            metamodelBuilder.endBuildProperty();
        }
        
        metamodelBuilder.endBuildInterface();
    }
    
    /**
     * Has no section-level wrapper call: it emits all numbered I/O items first and then all
     * unnumbered actions, inside whatever property the caller has open.
     */
    private static void readProperty(MetamodelBuilder metamodelBuilder, List ioItems, List actions) throws FesaMetamodelException 
    {
        ListIterator ioItemsIter = ioItems.listIterator();        
        // The counter is local, so I/O item numbering restarts at 1 for each property.
        int i = 1;
        while (ioItemsIter.hasNext()) 
        {
            IoItem item = (IoItem)ioItemsIter.next();
            metamodelBuilder.buildIoItem(
                    item.getName(),
                    item.getClazz(),
                    i++,
                    item.getMultiplexingCriterion(),
                    item.getFieldName(),
                    item.getFesaIoType(),
                    item.getPrimitiveDataType(),
                    item.getCustomDataType(),
                    item.getConstDim1(),
                    item.getConstDim2(),
                    item.getLiteralDim1(),
                    item.getLiteralDim2(),
                    item.getMin(),
                    item.getMax(),
                    item.getMinField(),
                    item.getMaxField(),
                    item.getRole()
                    );
            metamodelBuilder.endBuildIoItem();
        } 
        
        // Actions always follow the property's I/O items, whatever order they had in the source.
        ListIterator actionsIter = actions.listIterator();
        while (actionsIter.hasNext()) 
        {
            Action action = (Action)actionsIter.next();
            metamodelBuilder.buildAction(action.getGetSetType(), action.isDefault(), action.getServerActionNameRef(), action.isPartialSettingAllowed());
            metamodelBuilder.endBuildAction();
        } 
    }

    /**
     * Emits one pair per custom event source, passing only its name, with no enclosing section
     * call.
     */
    private static void readCustomEventSources(MetamodelBuilder metamodelBuilder, List customEventSources) throws FesaMetamodelException
    {
        ListIterator iter = customEventSources.listIterator();
        while (iter.hasNext())
        {
            CustomEventSource customEventSource = (CustomEventSource)iter.next();
            metamodelBuilder.buildCustomEventSource(customEventSource.getName());
            metamodelBuilder.endBuildCustomEventSource();
        }
    }

    /**
     * Each logical event passes its name, its type and the name of its custom event source.
     */
    private static void readLogicalEvents(MetamodelBuilder metamodelBuilder, List logicalEvents) throws FesaMetamodelException
    {
        ListIterator iter = logicalEvents.listIterator();
        while (iter.hasNext())
        {
            LogicalEvent logicalEvent = (LogicalEvent)iter.next();
            metamodelBuilder.buildLogicalEvent(logicalEvent.getName(), logicalEvent.getType(), logicalEvent.getCustomEventSourceName());
            metamodelBuilder.endBuildLogicalEvent();
        }
    }

    /**
     * Emits one pair per logical event group, passing its name and type, with no enclosing section
     * call.
     */
    private static void readLogicalEventGroups(MetamodelBuilder metamodelBuilder, List logicalEventGroups) throws FesaMetamodelException
    {
        ListIterator iter = logicalEventGroups.listIterator();
        while (iter.hasNext())
        {
            LogicalEventGroup logicalEventGroup = (LogicalEventGroup)iter.next();
            metamodelBuilder.buildLogicalEventGroup(logicalEventGroup.getName(), logicalEventGroup.getType());
            metamodelBuilder.endBuildLogicalEventGroup();
        }
    }

    /**
     * The list holds plain Strings rather than wrapper objects; each is passed with a 1-based
     * position inside a buildTargetTimingDomains/endBuildTargetTimingDomains wrapper.
     */
    private static void readTargetTimingDomains(MetamodelBuilder metamodelBuilder, List targetTimingDomains) throws FesaMetamodelException 
    {
        metamodelBuilder.buildTargetTimingDomains();
        
        ListIterator targetTimingDomainsIter = targetTimingDomains.listIterator();
        
        int i = 1;
        while (targetTimingDomainsIter.hasNext()) 
        {
            // Any element that is not a String raises ClassCastException.
            String timingDomain = (String) targetTimingDomainsIter.next();
            metamodelBuilder.buildTargetTimingDomain(timingDomain, i++);
            metamodelBuilder.endBuildTargetTimingDomain();
        }
        
        metamodelBuilder.endBuildTargetTimingDomains();
    }

}
