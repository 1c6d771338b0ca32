/*
 * Contract for an XML node: set attributes one at a time or as a whole map, and add named children
 * with an optional text value.
 */
package cern.fesa.control.promotion;

import java.util.Map;

public interface IXMLElement {
    void setAttribute(String key, String value);

    void setAttributes(Map<String, String> map);

    void addChild(String aName, Map<String, String> theAttributes);

    void addChild(String aName, String aValue, Map<String, String> theAttributes);
}
