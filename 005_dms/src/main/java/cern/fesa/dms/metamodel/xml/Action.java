package cern.fesa.dms.metamodel.xml;

import org.w3c.dom.Element;

/**
 * An action of a property: a default-action or a server-action-ref element, with its get/set type
 * in "type" and the server action it names in "server-action-name-ref".
 */
public class Action {
    private String _getSetType;
    private boolean _isDefault;
    private String _serverActionNameRef;
    private boolean _isPartialSettingAllowed;

    public Action(Element elem) {
        _isDefault = elem.getNodeName().equals("default-action");
        _getSetType = elem.getAttribute("type");
        _serverActionNameRef = elem.getAttribute("server-action-name-ref");
    }

    public String getGetSetType() {
        return _getSetType;
    }

    public boolean isDefault() {
        return _isDefault;
    }

    public String getServerActionNameRef() {
        return _serverActionNameRef;
    }

    public boolean isPartialSettingAllowed() {
        return _isPartialSettingAllowed;
    }

    public void setPartialSettingAllowed() {
        _isPartialSettingAllowed = true;
    }
}
