package cern.fesa.dms.metamodel.xml;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A model of Fesa custom type element
 * 
 */

public final class CustomType {
    /**
     * Exactly one of _simpleValue and _enumValue is set by the constructor, depending on the
     * element kind. The other stays null. isSimpleValue decides which one getValueAsString reads.
     */
    private String _name;
    private String _underlyingFesaType;
    private String _valueDataType;
    private LinkedHashMap _enumValue;
    private String _simpleValue;

    /**
     * Matches child element names b0 to b99, meaning "b" and one or two digits; matches() requires
     * the whole name to fit.
     */
    private static Pattern _bitEnumPattern = Pattern.compile("b[0-9]{1,2}");  
    /**
     * Besides "item", enum children may be named after a state. matches() needs the full name, so
     * "ONLINE" is not accepted.
     */
    private static Pattern _statusEnumPattern = Pattern.compile("(UNKNOWN)|(ON)|(OFF)|(STANDBY)|(INITIALIZING)|(REMOTE)|(LOCAL)|(custom-state)");
    public static final String CONST_UINT = "CONST_UINT";
    public static final String CONST = "CONST";
    public static final String ENUM = "ENUM";
    public static final String STATE_ENUM = "STATE_ENUM";
    public static final String BIT_ENUM_16 = "BIT_ENUM_16";
    public static final String BIT_ENUM_32 = "BIT_ENUM_32";
    public static final String PLC_EXTENDED_TYPE = "PLC_EXTENDED_TYPE";
    public static final String STRUCT = "STRUCT";
    public static final String DIAG_FWK_TOPIC = "DIAG_FWK_TOPIC";
    public static final String DIAG_CUSTOM_TOPIC = "DIAG_CUSTOM_TOPIC";

    /**
     * Constructor from <code>Element</code> object.
     * 
     * @param customTypeElem custom type <code>Element</code> object
     * @exception FesaMetamodelException
     */
    CustomType(Element customTypeElem) throws FesaMetamodelException {
        // DOM getAttribute returns an empty string, not null, when the attribute is absent.
        _name = customTypeElem.getAttribute("name");
        // Element names are compared ignoring case. Each branch fixes the kind and fills either
        // _simpleValue or _enumValue.
        if (customTypeElem.getNodeName().equalsIgnoreCase("constant-unsigned-int")) {
            _underlyingFesaType = CONST_UINT;
            _valueDataType = null;
            _simpleValue = customTypeElem.getAttribute("value");
        } else if (customTypeElem.getNodeName().equalsIgnoreCase("constant")) {
            _underlyingFesaType = CONST;
            _valueDataType = customTypeElem.getAttribute("type");
            _simpleValue = customTypeElem.getAttribute("value");
        } else if (customTypeElem.getNodeName().equalsIgnoreCase("enum")) {
            _underlyingFesaType = ENUM;
            _valueDataType = null;
            _enumValue = parseEnumValue(customTypeElem);
        } else if (customTypeElem.getNodeName().equalsIgnoreCase("state-enum")) {
            _underlyingFesaType = STATE_ENUM;
            _valueDataType = null;
            _enumValue = parseEnumValue(customTypeElem);
        } else if (customTypeElem.getNodeName().equalsIgnoreCase("bit-enum-16bits")) {
            _underlyingFesaType = BIT_ENUM_16;
            _valueDataType = null;
            _enumValue = parseBitEnumValue(customTypeElem);
        } else if (customTypeElem.getNodeName().equalsIgnoreCase("bit-enum-32bits")) {
            _underlyingFesaType = BIT_ENUM_32;
            _valueDataType = null;
            _enumValue = parseBitEnumValue(customTypeElem);
        } else if (customTypeElem.getNodeName().equalsIgnoreCase("plc-extended-type")) {
            _underlyingFesaType = PLC_EXTENDED_TYPE;
            // A plc-extended-type has no value attribute, so its name serves as both the data type
            // and the value.
            _valueDataType = _name; //populate plc extended type name as data type
            _simpleValue = _name;
        } else if (customTypeElem.getNodeName().equalsIgnoreCase("diag-fwk-topic")) {
            _underlyingFesaType = DIAG_FWK_TOPIC;
            _valueDataType = null;
            // Diagnostic topics reuse bit-enum parsing, so their children must be named b0..b99,
            // and isBitEnumValue reports them as bit enums.
            _enumValue = parseBitEnumValue(customTypeElem);
        } else if (customTypeElem.getNodeName().equalsIgnoreCase("diag-custom-topic")) {
            _underlyingFesaType = DIAG_CUSTOM_TOPIC;
            _valueDataType = null;
            _enumValue = parseBitEnumValue(customTypeElem);
        } else if (customTypeElem.getNodeName().equalsIgnoreCase("struct")) {
            _underlyingFesaType = STRUCT;
            _valueDataType = null;
            // A struct's value is the literal string "STRUCT".
            _simpleValue = STRUCT;
        } else {
            // FesaMetamodel.getCustomTypes builds its list in one loop, so one unknown element
            // here fails the whole list.
            throw new FesaMetamodelException("Unknown data type " + customTypeElem.getNodeName());
        }
    }

    /**
     * Parses <code>enum</code> value of custom type.
     * 
     * @param 	enumElem a <code>Element</code> object representing "enum" XML element
     * @return 	<code>LinkedHashMap</code> containing parsed values
     */
    private LinkedHashMap parseEnumValue(Element enumElem) {
        // Children that are neither "item" nor a state name (text, comments, other elements) are
        // skipped. The map is keyed by symbol in document order. A repeated symbol replaces the
        // earlier entry but keeps its first position.
        NodeList itemNodes = enumElem.getChildNodes();
        LinkedHashMap table = new LinkedHashMap(itemNodes.getLength());
        
        for (int i = 0; i < itemNodes.getLength(); i++) {
            Node node = itemNodes.item(i);
            if (node instanceof Element &&
                (node.getNodeName().equals("item") || _statusEnumPattern.matcher(node.getNodeName()).matches())) {
                Element item = (Element)node;
                Integer i_value;
                try {
                    // NumberFormat uses the default locale and reads the leading number: "12abc"
                    // gives 12, "3.7" gives 3 after intValue, and "1,000" gives 1000 in an English
                    // locale. An empty or non-numeric value throws ParseException and leaves the
                    // value null.
                    i_value = new Integer(NumberFormat.getInstance().parse(item.getAttribute("value")).intValue());
                } catch (ParseException e) {
                    i_value = null;
                }
                CustomTypeEnum custTypeEnum = new CustomTypeEnum();
                custTypeEnum.setSymbol(item.getAttribute("symbol"));
                custTypeEnum.setValue(i_value);
                custTypeEnum.setMeaning(item.getAttribute("meaning"));
                custTypeEnum.setAccess(item.getAttribute("access"));
                table.put(custTypeEnum.getSymbol(), custTypeEnum);
            }
        }
        return table;
    }

    /**
     * Parses <code>bit-enum-##bits</code> value of custom type.
     * 
     * @param 	bitEnumElem a <code>Element</code> object representing "bit-enum-##bits" XML element
     * @return 	<code>LinkedHashMap</code> containing parsed values
     */
    private LinkedHashMap parseBitEnumValue(Element bitEnumElem) {
        // Bit values follow the order of the matching children, not the digits in their names:
        // children b3 then b7 get 0 and 1. Non-matching children do not advance the counter.
        NodeList itemNodes = bitEnumElem.getChildNodes();
        LinkedHashMap table = new LinkedHashMap(itemNodes.getLength());
        
        int value = 0;
        
        for (int i = 0; i < itemNodes.getLength(); i++) {
            Node node = itemNodes.item(i);
            if (node instanceof Element && _bitEnumPattern.matcher(node.getNodeName()).matches()) {
                Element item = (Element)node;
                CustomTypeBitEnum custTypeBitEnum = new CustomTypeBitEnum();
                // Bit-enum items carry their symbol in "name", while enum items use "symbol".
                custTypeBitEnum.setSymbol(item.getAttribute("name")); 
                custTypeBitEnum.setValue(new Integer(value++));
                custTypeBitEnum.setMeaning(item.getAttribute("meaning"));
                table.put(custTypeBitEnum.getSymbol(), custTypeBitEnum);
            }
        }
        return table;
    }
    
    /** 
     * Returns the name property of this custom type
     *
     * @return name of this custom type <code>String</code>
     */
    public String getName() {
        return _name;
    }

    /** 
     * Returns the underlying Fesa type of this custom type
     *
     * @return underlying Fesa type or this custom type 
     */
    public String getUnderlyingFesaType() {
        return _underlyingFesaType;
    }

    /** 
     * Returns data type of the value of this custom type
     *
     * @return data type of the value or this custom type
     */
    public String getValueDataType() {
        return _valueDataType;
    }

    /**
     * Returns information wether the value of this custom type is simple
     *      
     * @return <code>boolean</code> true if the value is simple, false otherwise
     */
    public boolean isSimpleValue() {
        // Simple kinds keep their value in _simpleValue. Every other kind keeps it in _enumValue.
        if (_underlyingFesaType.equals(CONST_UINT)
            || _underlyingFesaType.equals(CONST)
            || _underlyingFesaType.equals(PLC_EXTENDED_TYPE)
            || _underlyingFesaType.equals(STRUCT)) {
            return true;        
        } else {
            return false;            
        }
    }
    
    /**
     * Returns information wether the value of this custom type is a normal enum
     *      
     * @return <code>boolean</code> true if the value is a normal enum, false otherwise
     */
    public boolean isEnumValue() {
        if (_underlyingFesaType.equals(ENUM)
            || _underlyingFesaType.equals(STATE_ENUM)) {
            return true;        
        } else {
            return false;            
        }
    }

    /**
     * Returns information wether the value of this custom type is a bit-enum
     *      
     * @return <code>boolean</code> true if the value is a bit-enum, false otherwise
     */
    public boolean isBitEnumValue() {
        // Anything neither simple nor enum counts as a bit enum, which includes DIAG_FWK_TOPIC and
        // DIAG_CUSTOM_TOPIC.
        return ((!this.isSimpleValue()) && (!this.isEnumValue()));
    }
    
    /**
     * Renders "symbol=value" pairs in map order, separated by single spaces: {A→1, B→2} gives "A=1
     * B=2", and an empty map gives "". The cast also holds for enum entries because CustomTypeEnum
     * extends CustomTypeBitEnum. A null value prints as "null".
     */
    private String mapToString(Map map) {
        StringBuffer s = new StringBuffer();
        String sep = "";
                
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry)it.next();
            s.append(sep);
            s.append(entry.getKey() + "=" + ((CustomTypeBitEnum)entry.getValue()).getValue());
            sep = " ";
        }
        
        return s.toString();
    }
    
    /** 
     * Returns the value of this custom type as string.
     *
     * @return value of this custom type as <code>String</code> 
     */
    public String getValueAsString() {
        // Only enum-like kinds reach mapToString, and for those _enumValue is set.
        if (isSimpleValue()) {
            return _simpleValue;
        } else {
            return mapToString(_enumValue);
        }
    }

    /** 
     * Returns simple value of this custom type
     *
     * @return simple value of this custom type as <code>String</code> 
     */
    public String getSimpleValue() {
        // Null for enum-like kinds.
        return _simpleValue;
    }
   
    /** 
     * Returns value of this custom type when it is of enum-like kind
     *
     * @return enum-like value of this custom type as <code>Map</code> 
     */
    public Map getEnumValue() {
        // Null for simple kinds. Entries are CustomTypeEnum for ENUM and STATE_ENUM and
        // CustomTypeBitEnum otherwise. The internal map itself is returned, so callers' changes
        // show here.
        return _enumValue;
    }
    
}
