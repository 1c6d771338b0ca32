package cern.fesa.dms.instantiation.xml;

import org.w3c.dom.Element;

/**
 * One child of timing-mapping: the timing event (name, type, code) that the logical event or group
 * named in "value" is mapped to, such as &lt;event name="SIS_START" type="TGM" value="Start" code="5"/&gt;.
 */
public class TimingMapping {
    private String _name;
    private String _type;
    private String _value;
    private int _code;

    public TimingMapping(Element elem) throws FesaInstantiationException {
        _name = elem.getAttribute("name");
        _type = elem.getAttribute("type");
        _value = elem.getAttribute("value");
        try {
            _code = Integer.parseInt(elem.getAttribute("code").trim());
        } catch (NumberFormatException e) {
            throw new FesaInstantiationException("Timing mapping " + _name + " has no integer code: "
                    + elem.getAttribute("code"));
        }
    }

    public String getName() {
        return _name;
    }

    public String getType() {
        return _type;
    }

    public String getValue() {
        return _value;
    }

    public int getCode() {
        return _code;
    }
}
