package cern.fesa.control.promotion;

import cern.fesa.model.constants.FesaXPathConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Node of an XML tree: a name, a text value, a string attribute map and an ordered list of
 * children.
 */
public class XMLChild implements IXMLElement {
    private String name = null;

    private String value = null;

    private List<XMLChild> children = null;

    private Map<String, String> attributes = null;


    public XMLChild(String aName, Map<String, String> theAttributes) {
        name = aName;
        // A child created without a value gets an empty string, not null.
        value = "";
        children = new ArrayList<XMLChild>();
        // The caller's map is stored as given, so later changes to it, or through setAttribute,
        // are shared.
        attributes = theAttributes;
    }

    public XMLChild(String aName, String aValue, Map<String, String> theAttributes) {
        name = aName;
        value = aValue;
        children = new ArrayList<XMLChild>();
        attributes = theAttributes;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttributes(Map<String, String> theAttributes) {
        attributes = theAttributes;
    }

    public void addChild(String aName, Map<String, String> theAttributes) {
        XMLChild child = new XMLChild(aName, theAttributes);
        // The child is dropped without notice when checkIntegrity reports a matching sibling.
        if (!checkIntegrity(child))
            children.add(child);
    }

    public void addChild(String aName, String aValue, Map<String, String> theAttributes) {
        XMLChild child = new XMLChild(aName, aValue, theAttributes);

        if (!checkIntegrity(child))
            children.add(child);
    }

    /**
     * Add a child to an XML node. The node has to be uniquely identified by the
     * keys/values of the attributes. If there is already a child with the same
     * name and having the same key/value pairs, then the node will not be
     * inserted.
     *
     * @param child The child to add.
     */
    public void addChild(XMLChild child) {
        if (!checkIntegrity(child)) {
            // A FESA_INSTANCE child is inserted before the current last child, so the last child
            // stays last: [a, b] becomes [a, child, b].
            if (child.name.equals(FesaXPathConstants.FESA_INSTANCE)) {
                if (children.size() >= 1) {
                    children.add(children.size() - 1, child);
                } else {
                    children.add(child);
                }
            } else {
                children.add(child);
            }
        }
    }

    /**
     * Checks if the new child has the same key/value as an already existing
     * child with the same name.
     *
     * @param aChild The child to check.
     */
    public boolean checkIntegrity(XMLChild aChild) {
        // Returns true when a duplicate is found. Entries are compared pairwise in iteration
        // order, and all key/value pairs must be equal. A child with an empty attribute map never
        // matches.
        boolean b = false;
        for (XMLChild c : children) {
            if (c.name.equals(aChild.name)) {
                Iterator<Map.Entry<String, String>> entries1 = c.attributes.entrySet().iterator();
                Iterator<Map.Entry<String, String>> entries2 = aChild.attributes.entrySet().iterator();

                Map.Entry<String, String> entry1, entry2;
                b = !c.attributes.isEmpty() && c.attributes.size() == aChild.attributes.size();
                while (b && entries1.hasNext() && entries2.hasNext()) {
                    entry1 = entries1.next();
                    entry2 = entries2.next();

                    b = entry1.getKey().equals(entry2.getKey()) && entry1.getValue().equals(entry2.getValue());
                }
                if (b)
                    break;
            }
        }

        return b;
    }

    public void print(int level) {
        int l = level;

        // Indent is two spaces per level for levels 1 to 4; level 0 and any other level print
        // none.
        switch (level) {
            case 0:
                System.out.print("");
                break;
            case 1:
                System.out.print("  ");
                break;
            case 2:
                System.out.print("    ");
                break;
            case 3:
                System.out.print("      ");
                break;
            case 4:
                System.out.print("        ");
                break;
            default:
                System.out.print("");
                break;
        }

        for (int i = 0; i < children.size(); i++) {
            // Prints every child on one line as "name (attribute count), ".
            System.out.print(children.get(i).name + " (" + children.get(i).attributes.size() + ")" + ", ");
            if (children.get(i).children.size() > 0) {
                // The post-increment passes the current level, then raises l for later siblings.
                children.get(i).print(l++);
            }
        }

        System.out.println();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<XMLChild> getChildren() {
        return children;
    }

    public void setChildren(List<XMLChild> children) {
        this.children = children;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
