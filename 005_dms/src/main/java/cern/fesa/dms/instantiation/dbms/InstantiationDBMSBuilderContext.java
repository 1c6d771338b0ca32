/*
 * Holds mutable state shared across builder callbacks: the class name and version, the FEC name,
 * and the device currently being written. Each setter replaces its value, and an unset field reads
 * as null, or as zero for the version.
 */
package cern.fesa.dms.instantiation.dbms;

/**
 * What InstantiationDBMSBuilder remembers between callbacks: the unit being written and its
 * current device.
 */
public class InstantiationDBMSBuilderContext {
    private String _className;
    private int _classVersion;
    private String _fecName;
    private String _deviceName;

    public String getClassName() {
        return _className;
    }

    public void setClassName(String className) {
        _className = className;
    }

    public int getClassVersion() {
        return _classVersion;
    }

    public void setClassVersion(int classVersion) {
        _classVersion = classVersion;
    }

    public String getFecName() {
        return _fecName;
    }

    public void setFecName(String fecName) {
        _fecName = fecName;
    }

    public String getDeviceName() {
        return _deviceName;
    }

    public void setDeviceName(String deviceName) {
        _deviceName = deviceName;
    }
}
