/*
 * Drives an InstantiationBuilder through one instantiation unit in a fixed order: header, timing
 * mappings, timing simulation, device instances with their fields, domain-data blocks, and finally
 * the global instance. Every build call is paired with its matching end call. Timing mappings are
 * remembered while they are read, and interrupt fields later look up their event name among them,
 * so mappings must be read before devices. The map belongs to the reader instance and is never
 * cleared, so a reader reused for several units keeps the mappings of earlier units.
 */
package cern.fesa.dms.instantiation.xml;

import cern.fesa.dms.instantiation.builder.InstantiationBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Reads the XML file containing the instantiation information. This class is
 * used combined with the InstantiationBuilder interface.
 * 
 */
public class FesaInstantiationReader {
    /**
     * Keyed by TimingMapping.getValue(); a later mapping with the same value replaces the earlier
     * one.
     */
    Map _timingMappings = new HashMap();

    /**
     * Reads the XML file containing the instantiation information.
     * 
     * @param builder
     *            construction engine.
     * @param inst
     *            XML document of a particular instantiation unit.
     */
    public void read(InstantiationBuilder builder, FesaInstantiation inst) throws FesaInstantiationException {
        builder.buildInformation(inst.getClassName(), inst.getClassVersion(), inst.getFECName());
        builder.endBuildInformation();

        // The order matters: readTimingMappings fills _timingMappings, which readInterruptFields,
        // reached from readDeviceInstances, depends on.
        readTimingMappings(builder, inst.getTimingMappings());
        readTimingSimulation(builder, inst.getTimingSimulation());
        readDeviceInstances(builder, inst.getDeviceInstances());
        readDomainData(builder, inst.getDomainData());
        readGlobalInstance(builder, inst.getGlobalInstance());
    }

    private void readTimingMappings(InstantiationBuilder builder, List timingMappings) throws FesaInstantiationException {
        ListIterator timingMappingsIter = timingMappings.listIterator();
        // Mapping seqno starts at 0, while device positions and hardware-address seqno start at 1.
        int seqno = 0;

        while (timingMappingsIter.hasNext()) {
            TimingMapping item = (TimingMapping) (timingMappingsIter.next());

            storeTimingMapping(item);
            builder.buildTimingMapping(seqno++, item.getName(), item.getType(), item.getValue(), item.getCode());
            builder.endBuildTimingMapping();
        }
    }

    private void readTimingSimulation(InstantiationBuilder builder, String timsim) throws FesaInstantiationException {
        // Called even when timsim is null, in which case the builder receives null.
        builder.buildTimingSimulation(timsim);
        builder.endBuildTimingSimulation();
    }

    private void readDeviceInstances(InstantiationBuilder builder, List deviceInstances) throws FesaInstantiationException {
        ListIterator deviceInstancesIter = deviceInstances.listIterator();
        // Devices are numbered 1, 2, 3… in document order with scope device-data. Their fields are
        // built inside the device's build/end pair: interrupt fields first, then hardware
        // addresses, then plain fields.
        int i = 1;

        while (deviceInstancesIter.hasNext()) {
            DeviceInstance item = (DeviceInstance) (deviceInstancesIter.next());

            builder.buildDeviceInstance(item.getName(), i++, "device-data", item.getAccel(), item.getTimingDomain(), item
                    .isMultiplexed(), item.getDescription());

            readInterruptFields(builder, item.getInterruptFields());
            readHwAdrsFields(builder, item.getHwAdrsFields());
            readPlainFields(builder, item.getPlainFields());

            builder.endBuildDeviceInstance();
        }
    }

    private void readDomainData(InstantiationBuilder builder, List domainData) throws FesaInstantiationException {
        ListIterator domainDataIter = domainData.listIterator();
        int i = 1;

        while (domainDataIter.hasNext()) {
            DeviceInstance item = (DeviceInstance) (domainDataIter.next());

            // Domain-data blocks are built as unnamed devices with scope domain-data and their own
            // numbering from 1, and only their plain fields are read.
            builder.buildDeviceInstance(null, i++, "domain-data", item.getAccel(), item.getTimingDomain(),
                    item.isMultiplexed(), item.getDescription());

            readPlainFields(builder, item.getPlainFields());

            builder.endBuildDeviceInstance();
        }
    }

    private void readGlobalInstance(InstantiationBuilder builder, DeviceInstance globalInstance) throws FesaInstantiationException {
        if (globalInstance != null) {
            // The global instance always has position 1, no timing domain and no description, and
            // is never marked multiplexed.
            builder.buildDeviceInstance(globalInstance.getName(), 1, // seqno
                    "global-data", // scope
                    globalInstance.getAccel(), null, // timingDomain
                    false, // isMux
                    null // description
            );

            readPlainFields(builder, globalInstance.getPlainFields());

            builder.endBuildDeviceInstance();
        }
    }

    private void readInterruptFields(InstantiationBuilder builder, List fields) throws FesaInstantiationException {
        ListIterator fieldsIter = fields.listIterator();

        while (fieldsIter.hasNext()) {
            InterruptField item = (InterruptField) (fieldsIter.next());

            // If the event name matches a stored mapping value, the mapping's type and code are
            // passed. Otherwise the raw event name goes to the two-argument overload. For example,
            // a stored mapping with value E, type T and code 5 turns a field that names E into
            // (name, T, 5).
            TimingMapping tm = findTimingMapping(item.getConcreteEventName());

            if (tm != null) {
                builder.buildInterruptField(item.getName(), tm.getType(), tm.getCode());
            } else {
                builder.buildInterruptField(item.getName(), item.getConcreteEventName());
            }

            builder.endBuildInterruptField();
        }
    }

    private void readHwAdrsFields(InstantiationBuilder builder, HwAdrsField[] fields) throws FesaInstantiationException {
        // Null array slots are skipped but still use up a position, so seqno is always index + 1.
        // For example, addresses only in slots 0 and 2 get seqnos 1 and 3.
        for (int i = 0; i < fields.length; i++) {
            HwAdrsField field = fields[i];

            if (field != null) {
                builder.buildHwAdrsField(i + 1, field.getType(), field.getLun(), field.getChannel());
                builder.endBuildHwAdrsField();
            }
        }
    }

    private void readPlainFields(InstantiationBuilder builder, List fields) throws FesaInstantiationException {
        ListIterator fieldsIter = fields.listIterator();

        while (fieldsIter.hasNext()) {
            PlainField item = (PlainField) (fieldsIter.next());

            builder.buildPlainField(item.getName(), item.getValue());
            builder.endBuildPlainField();
        }
    }

    private void storeTimingMapping(TimingMapping tm) {
        _timingMappings.put(tm.getValue(), tm); // value is the logical event
        // or group that maps to a
        // code
    }

    private TimingMapping findTimingMapping(String name) {
        // Returns null for an unknown name, which selects the fallback branch in
        // readInterruptFields.
        return (TimingMapping) _timingMappings.get(name);
    }
}
