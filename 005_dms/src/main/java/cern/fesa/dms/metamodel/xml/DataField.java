/*
 * Builds the model of one field from its class-design element, picking the field kind from the
 * element's tag name and reading its settings from attributes and child elements. Interrupt and
 * telegram-group fields also get a scalar short I/O type, set after the IoType superclass
 * constructor has run. Missing multiplexing criterion and persistency become "NONE" and
 * "VOLATILE", while a missing default or description stays null. The getters return the stored
 * values.
 */
package cern.fesa.dms.metamodel.xml;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;

/**
 * A data access field
 * 
 */
public class DataField extends IoType implements Field {
    private String _scope;
    private String _type;
    private String _name;
    private String _multiplexingCriterion;
    private String _persistency;
    private String _defaultValue;
    private String _description;
    private String _logicalEventGroupName;

    /**
     * scope is stored as given; FesaMetamodel passes the parent element's tag name, or
     * "device-data" for hardware-address fields.
     */
    public DataField(String scope, Element fieldElem) throws FesaMetamodelException {
        super(fieldElem);
        try {
            if (fieldElem.getNodeName().equalsIgnoreCase("fault-field")) {
                _type = "fault";
            } else if (fieldElem.getNodeName().equalsIgnoreCase("interrupt-field")) {
                _type = "interrupt";
                // These assignments come after super(fieldElem), so they replace whatever I/O type
                // and primitive type the superclass read from the element.
                _fesaIoType = "scalar";
                _primitiveDataType = "short";
                // Only interrupt fields set this, so getLogicalEventGroupName returns null for
                // every other kind.
                _logicalEventGroupName = fieldElem.getAttribute("logical-event-group-name-ref");
            } else if (fieldElem.getNodeName().equalsIgnoreCase("state-field")) {
                _type = "state";
            } else if (fieldElem.getNodeName().equalsIgnoreCase("alarm-field")) {
                _type = "alarm";
            } else if (fieldElem.getNodeName().equalsIgnoreCase("rt-missing-alarm-field")) {
                _type = "rt-missing-alarm";
            } else if (fieldElem.getNodeName().equalsIgnoreCase("rt-event-lost-alarm-field")) {
                _type = "rt-event-lost-alarm";
            } else if (fieldElem.getNodeName().equalsIgnoreCase("diagnostic-mode-alarm-field")) {
                _type = "diagnostic-mode-alarm";
            } else if (fieldElem.getNodeName().equalsIgnoreCase("telegram-group-field")) {
                _type = "telegram-group";
                _fesaIoType = "scalar";
                _primitiveDataType = "short";
            } else {
                // Any tag not matched above, such as a plain "field", is treated as a data field.
                _type = "data";
            }
            _scope = scope;
            _name = fieldElem.getAttribute("name");
            _multiplexingCriterion = fieldElem.getAttribute("multiplexing-criterion");
            // DOM getAttribute returns an empty string for an absent attribute, so this length
            // check covers both absent and empty values.
            if (_multiplexingCriterion.length() == 0)
                _multiplexingCriterion = "NONE";
            _persistency = fieldElem.getAttribute("persistency");
            if (_persistency.length() == 0)
                _persistency = "VOLATILE";
            Element e = (Element) XPathAPI.selectSingleNode(fieldElem, "./default");
            if (e != null) {
                try {
                    // An empty default element has no first child, and the NullPointerException is
                    // swallowed, so _defaultValue stays null.
                    _defaultValue = ((Element) e).getFirstChild().getNodeValue();
                } catch (NullPointerException ex) {
                	
                }
            }
            e = (Element) XPathAPI.selectSingleNode(fieldElem, "./description");
            if (e != null) {
                try {
                    _description = ((Element) e).getFirstChild().getNodeValue();
                } catch (NullPointerException ex) {}
            }
        } catch (TransformerException e) {
            // Only the message is kept; the TransformerException itself is not passed on as a
            // cause.
            throw new FesaMetamodelException(e.getMessage());
        }
    }

    public String getName() {
        return _name;
    }

    public String getScope() {
        return _scope;
    }

    public String getType() {
        return _type;
    }

    public String getMultiplexingCriterion() {
        return _multiplexingCriterion;
    }

    public String getPersistency() {
        return _persistency;
    }

    public String getDefaultValue() {
        return _defaultValue;
    }

    public String getDescription() {
        return _description;
    }

    public String getLogicalEventGroupName() {
        return _logicalEventGroupName;
    }
}
