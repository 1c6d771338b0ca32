package cern.fesa.dms.instantiation.xml;

/**
 * Receives each device instance through FesaInstantiation.visitAllDeviceInstances.
 */
public interface DeviceInstanceVisitor {
    void visitDeviceInstance(DeviceInstance deviceInstance);
}
