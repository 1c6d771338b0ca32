package cern.fesa.dms.metamodel.xml;

import org.w3c.dom.Element;

/**
 * A logical-event element of the events section. An event of a custom source names it in
 * custom-event-source-name-ref; for other events the name is empty.
 */
public class LogicalEvent {
    private String _name;
    private String _type;
    private String _customEventSourceName;

    public LogicalEvent(Element elem) {
        _name = elem.getAttribute("name");
        _type = elem.getAttribute("type");
        _customEventSourceName = elem.getAttribute("custom-event-source-name-ref");
    }

    public String getName() {
        return _name;
    }

    public String getType() {
        return _type;
    }

    public String getCustomEventSourceName() {
        return _customEventSourceName;
    }
}
