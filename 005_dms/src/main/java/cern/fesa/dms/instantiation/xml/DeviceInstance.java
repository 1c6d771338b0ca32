/*
 * Parses one instance element in a single pass over its direct child elements, skipping text and
 * comment nodes. Each recognised tag sets a descriptive value or adds a field; any other tag
 * becomes a plain field, so a misspelt descriptive tag ends up among the plain fields. Visitors
 * receive the instance through accept.
 */
package cern.fesa.dms.instantiation.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A device-instance, a domain-data element or the global-instance of an instantiation unit. Its
 * children isMUX, accelerator, timing-domain and description describe it; interrupt-field and
 * the children of hw-adrs are its interrupt and hardware address fields; every other child
 * element is a plain field.
 */
public class DeviceInstance {
    private String _name;
    private String _accel;
    private String _timingDomain;
    private boolean _isMultiplexed;
    private String _description;
    /**
     * Lists keep document order; getInterruptFields and getPlainFields return these live lists,
     * while getHwAdrsFields returns a new array.
     */
    private List _interruptFields = new ArrayList();
    private List _hwAdrsFields = new ArrayList();
    private List _plainFields = new ArrayList();

    public DeviceInstance(Element elem) {
        _name = elem.getAttribute("name");
        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element child = (Element) n;
            String tag = child.getNodeName();
            // A repeated descriptive tag overwrites the earlier value.
            if (tag.equals("isMUX")) {
                // Only "true", in any case and after trimming, marks the instance multiplexed; any
                // other text, or no isMUX child, leaves it false.
                _isMultiplexed = child.getTextContent().trim().equalsIgnoreCase("true");
            } else if (tag.equals("accelerator")) {
                _accel = child.getTextContent().trim();
            } else if (tag.equals("timing-domain")) {
                _timingDomain = child.getTextContent().trim();
            } else if (tag.equals("description")) {
                // The description keeps its whitespace, unlike the trimmed values above.
                _description = child.getTextContent();
            } else if (tag.equals("interrupt-field")) {
                _interruptFields.add(new InterruptField(child));
            } else if (tag.equals("hw-adrs")) {
                // Each element child of hw-adrs is one address, and non-element children are
                // skipped.
                for (Node a = child.getFirstChild(); a != null; a = a.getNextSibling()) {
                    if (a instanceof Element) {
                        _hwAdrsFields.add(new HwAdrsField((Element) a));
                    }
                }
            } else {
                _plainFields.add(new PlainField(child));
            }
        }
    }

    public String getName() {
        return _name;
    }

    public String getAccel() {
        return _accel;
    }

    public String getTimingDomain() {
        return _timingDomain;
    }

    public boolean isMultiplexed() {
        return _isMultiplexed;
    }

    public String getDescription() {
        return _description;
    }

    public List getInterruptFields() {
        return _interruptFields;
    }

    public HwAdrsField[] getHwAdrsFields() {
        return (HwAdrsField[]) _hwAdrsFields.toArray(new HwAdrsField[0]);
    }

    public List getPlainFields() {
        return _plainFields;
    }

    public void accept(DeviceInstanceVisitor visitor) {
        visitor.visitDeviceInstance(this);
    }
}
