/*
 * Holds the description of a reference to external data: a name, container, type, four dimension
 * strings, a dimension kind and a data scope. It is a plain mutable holder with no logic of its
 * own. The constructor fills every field through the public setters, so values are stored exactly
 * as given, null included, with no validation.
 */
package cern.fesa.control;

/**
 * Model class describing references to external data
 * 
 */
public class DataReferenceDescription {

    /**
     * Define data scope type
     * 
     */
    public enum DataGroup {
        DEVICE, GLOBAL
    };

    /**
     * Define dimension type
     * 
     */
    public enum DimType {
        NORMAL, VARIABLE, CUSTOM
    };

    private String theName;
    /**
     * These empty-string defaults are overwritten by the only constructor, which assigns every
     * field, so a null argument replaces them with null.
     */
    private String theContainer = "";
    private String theType = "";
    private String aDim1 = "";
    private String aDim2 = "";
    private String aDim11 = "";
    private String aDim12 = "";
    private DimType theDimType;
    private DataGroup theDataGroup;

    /**
     * Arguments map one-to-one onto fields in declaration order; the enum arguments may be any
     * constant or null, since nothing checks them.
     */
    public DataReferenceDescription(String name, String container, String type, String dim1, String dim2, String dim11,
            String dim12, DimType dimType, DataGroup dataGroup) {
        setName(name);
        setContainer(container);
        setType(type);
        setDim1(dim1);
        setDim2(dim2);
        setDim11(dim11);
        setDim12(dim12);
        setDimType(dimType);
        setDataGroup(dataGroup);
    }

    public String getName() {
        return theName;
    }

    public void setName(String aName) {
        theName = aName;
    }

    public String getContainer() {
        return theContainer;
    }

    public void setContainer(String aContainer) {
        theContainer = aContainer;
    }

    public String getType() {
        return theType;
    }

    public void setType(String aType) {
        theType = aType;
    }

    public String getDim2() {
        return aDim2;
    }

    public void setDim2(String aDim2) {
        this.aDim2 = aDim2;
    }

    public String getDim1() {
        return aDim1;
    }

    public void setDim1(String aDim1) {
        this.aDim1 = aDim1;
    }

    public String getDim12() {
        return aDim12;
    }

    public void setDim12(String aDim12) {
        this.aDim12 = aDim12;
    }

    public String getDim11() {
        return aDim11;
    }

    public void setDim11(String aDim11) {
        this.aDim11 = aDim11;
    }

    public DimType getDimType() {
        return theDimType;
    }

    public void setDimType(DimType theDimType) {
        this.theDimType = theDimType;
    }

    public DataGroup getDataGroup() {
        return theDataGroup;
    }

    public void setDataGroup(DataGroup theDataGroup) {
        this.theDataGroup = theDataGroup;
    }
}
