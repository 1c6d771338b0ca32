package cern.fesa.dms.instantiation.xml;

import org.w3c.dom.Element;

/**
 * A field value of a device instance: the element name is the field, its text the value.
 */
public class PlainField {
    private String _name;
    private String _value;

    public PlainField(Element elem) {
        _name = elem.getNodeName();
        _value = elem.getTextContent();
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }
}
