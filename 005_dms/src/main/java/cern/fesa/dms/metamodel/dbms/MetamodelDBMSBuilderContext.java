/*
 * Holds mutable state shared across builder callbacks: the class name and version being written
 * and the property currently in hand. Unset values read as null, or as zero for the version.
 */
package cern.fesa.dms.metamodel.dbms;

/**
 * What MetamodelDBMSBuilder remembers between callbacks: the class being written and its current
 * property.
 */
public class MetamodelDBMSBuilderContext {
    private String _className;
    private int _classVersion;
    private String _propertyName;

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

    public String getPropertyName() {
        return _propertyName;
    }

    public void setPropertyName(String propertyName) {
        _propertyName = propertyName;
    }
}
