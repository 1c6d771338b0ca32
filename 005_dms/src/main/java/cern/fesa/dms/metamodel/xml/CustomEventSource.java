package cern.fesa.dms.metamodel.xml;

import org.w3c.dom.Element;

/**
 * A custom-event-source element of the events section.
 */
public class CustomEventSource {
    private String _name;

    public CustomEventSource(Element elem) {
        _name = elem.getAttribute("name");
    }

    public String getName() {
        return _name;
    }
}
