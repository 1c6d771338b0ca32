package cern.fesa.dms.metamodel.xml;

/**
 * A model of the <code>enum</code> or <code>state-enum</code> value of a custom type
 * 
 */

public class CustomTypeEnum extends CustomTypeBitEnum {
    /**
     * Raw "access" attribute text, empty when the item has none.
     */
    String access;
    
    public void setAccess(String access) {
        this.access = access;
    }
    
    public String getAccess() {
        return access;
    }
}
