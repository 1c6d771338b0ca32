/*
 * Implements Field for the hw-adrs field kind, where only scope and name vary. Both come from the
 * constructor: scope from the caller and name from the element's name attribute. Every other
 * getter returns a fixed value: a non-multiplexed, volatile char array of 60 elements with no
 * custom type, event group, constant dimensions, default value or description.
 */
package cern.fesa.dms.metamodel.xml;

import org.w3c.dom.Element;

/**
 * A representation for the HW-ADRS FESA field
 */
public class HwAdrsField implements Field 
{
    private static final String FIELD_TYPE = "hw-adrs";
    private static final String MULTIPLEXING_CRITERION = "NONE";
    private static final String PERSISTENCY = "VOLATILE";
    private static final String FESA_IO_TYPE = "array";
    private static final String PRIMITIVE_DATA_TYPE = "char";
    /**
     * The only sized dimension; getLiteralDim2 returns 0, giving a one-dimensional array of 60
     * chars.
     */
    private static final int LITERAL_DIM_1 = 60;
    
    private String _scope;
    private String _name;
    
    public HwAdrsField( String scope, Element elem ) throws FesaMetamodelException 
    {
        _scope = scope;
        // Under DOM, getAttribute returns an empty string rather than null when the attribute is
        // absent, so the name is never null.
        _name = elem.getAttribute("name");
    }

    public String getScope()
    {
        return _scope;        
    }

    public String getType() 
    {
        return FIELD_TYPE;
    }

    public String getName() 
    {
        return _name;
    }

    public String getMultiplexingCriterion() 
    {
        return MULTIPLEXING_CRITERION;
    }

    public String getPersistency() 
    {
        return PERSISTENCY;
    }

    public String getFesaIoType() 
    {
        return FESA_IO_TYPE;
    }

    public String getPrimitiveDataType() 
    {
        return PRIMITIVE_DATA_TYPE;
    }

    public String getCustomDataType() 
    {
        return null;
    }
    
    public String getLogicalEventGroupName()
    {
        return null;
    }

    public String getConstDim1() 
    {
        return null;
    }

    public String getConstDim2() 
    {
        return null;
    }

    public int getLiteralDim1() 
    {
        return LITERAL_DIM_1;
    }

    public int getLiteralDim2() 
    {
        return 0;
    }

    public String getDefaultValue()
    {
        return null;
    }
    
    public String getDescription()
    {
        return null;
    }
}
