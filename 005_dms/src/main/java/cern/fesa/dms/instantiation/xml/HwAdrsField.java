package cern.fesa.dms.instantiation.xml;

import org.w3c.dom.Element;

/**
 * One hardware address of a device instance, a child of its hw-adrs element with a type and an
 * optional logical unit number and channel, such as &lt;address type="VME" lun="1" channel="2"/&gt;.
 */
public class HwAdrsField {
    private String _type;
    private Integer _lun;
    private Integer _channel;

    public HwAdrsField(Element elem) {
        _type = elem.getAttribute("type");
        _lun = toInteger(elem.getAttribute("lun"));
        _channel = toInteger(elem.getAttribute("channel"));
    }

    private static Integer toInteger(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getType() {
        return _type;
    }

    public Integer getLun() {
        return _lun;
    }

    public Integer getChannel() {
        return _channel;
    }
}
