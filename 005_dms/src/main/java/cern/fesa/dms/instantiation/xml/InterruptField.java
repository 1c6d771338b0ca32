package cern.fesa.dms.instantiation.xml;

import org.w3c.dom.Element;

/**
 * An interrupt-field of a device instance: the field name and the concrete event that triggers it,
 * such as &lt;interrupt-field name="startInterrupt" event="Start"/&gt;.
 */
public class InterruptField {
    private String _name;
    private String _concreteEventName;

    public InterruptField(Element elem) {
        _name = elem.getAttribute("name");
        _concreteEventName = elem.getAttribute("event");
    }

    public String getName() {
        return _name;
    }

    public String getConcreteEventName() {
        return _concreteEventName;
    }
}
