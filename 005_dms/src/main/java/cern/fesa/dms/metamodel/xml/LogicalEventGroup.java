/*
 * Copies the element's name and type attributes once, at construction, and exposes them read-only
 * through the two getters.
 */
package cern.fesa.dms.metamodel.xml;

import org.w3c.dom.Element;

/**
 * A logical-event-group element of the events section.
 */
public class LogicalEventGroup {
    private String _name;
    private String _type;

    public LogicalEventGroup(Element elem) {
        _name = elem.getAttribute("name");
        _type = elem.getAttribute("type");
    }

    public String getName() {
        return _name;
    }

    public String getType() {
        return _type;
    }
}
