package cern.fesa.dms.metamodel.xml;

import org.w3c.dom.Element;

/**
 * One child of the ownership element, such as &lt;responsible login="jdoe" access-type="write"/&gt;:
 * the element name is the role.
 */
public class Ownership {
    private String _loginName;
    private String _role;
    private String _accessType;

    public Ownership(Element elem) {
        _role = elem.getNodeName();
        _loginName = elem.getAttribute("login");
        _accessType = elem.getAttribute("access-type");
    }

    public String getLoginName() {
        return _loginName;
    }

    public String getRole() {
        return _role;
    }

    public String getAccessType() {
        return _accessType;
    }
}
