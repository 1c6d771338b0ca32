package cern.fesa.dms.metamodel.xml;

/**
 * Base class for a model of the <code>bit-enum-##bits</code> value of a custom type
 * 
 */

public class CustomTypeBitEnum {
    /**
     * Package-private fields. value is the bit position for bit enums and the parsed number,
     * possibly null, for enums.
     */
    String symbol;
    Integer value;
    String meaning;
    
    // setters
    
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
    
    public void setValue(Integer value) {
        this.value = value;
    }
    
    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }
    
    // getters
    
    public String getSymbol() {
        return symbol;
    }
    
    public Integer getValue() {
        return value;
    }
    
    public String getMeaning() {
        return meaning;
    }
}
