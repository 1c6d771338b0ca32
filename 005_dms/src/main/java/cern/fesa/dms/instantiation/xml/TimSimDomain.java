package cern.fesa.dms.instantiation.xml;

import org.w3c.dom.Element;

/**
 * One timing domain child of the timing-simulation element.
 */
public class TimSimDomain {
    public TimSimDomain(Element elem) {
    }
}
