package cern.fesa.dms.metamodel.xml;

/**
 * A field of the data section, as the reader hands it to the builder: DataField or HwAdrsField.
 */
public interface Field {
    String getScope();

    String getType();

    String getName();

    String getMultiplexingCriterion();

    String getPersistency();

    String getFesaIoType();

    String getPrimitiveDataType();

    String getCustomDataType();

    String getLogicalEventGroupName();

    String getConstDim1();

    String getConstDim2();

    int getLiteralDim1();

    int getLiteralDim2();

    String getDefaultValue();

    String getDescription();
}
