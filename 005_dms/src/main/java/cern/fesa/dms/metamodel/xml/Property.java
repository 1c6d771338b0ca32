/*
 * Parses one FESA property element into its name, scope, alarm flag, SIMPLE/COMPLEX type and
 * subtype (the element's tag name). It also collects its I/O items and actions, readable/writable
 * flags, description and multiplexed flag. All parsing happens in the constructor, which reports a
 * missing body or XPath failures as FesaMetamodelException. Readable and writable are cleared at
 * the start and then set only by the actions found. FesaMetamodelReader later reads the getters,
 * including the I/O item and action lists, which are returned as the internal lists themselves.
 */
package cern.fesa.dms.metamodel.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This represents a FESA property in the Interface section of the FESA Design.
 */
public class Property 
{
    public static final String SIMPLE = "SIMPLE";
    public static final String COMPLEX = "COMPLEX";
    
    private String _name;
    private String _type; // SIMPLE or COMPLEX
    private String _subtype;
    private boolean _isMultiplexed;
    private String _description;
    private boolean _isReadable;
    private boolean _isWritable;
    private boolean _isAlarm;
    
    private ArrayList _ioItems;
    private ArrayList _actions;
    
    private String _scope;
    
    /**
     * Creates fresh lists for the constructor to append to; the getters return these same list
     * objects, so changes made by callers show up in the property.
     */
    private void initLists() 
    {
        _ioItems = new ArrayList();
        _actions = new ArrayList();
    }
    
    /**
     * Constructs a Property
     * 
     * @param elem Property Element
     * @throws FesaMetamodelException
     */
    public Property( Element elem ) throws FesaMetamodelException 
    {
        Element description;
        Element content;
        String[] ioItemNodes;
        String[] actionNodes;
        Element item;
        NodeList nodeList;
        Element partialSetting;
        Action action;
        
        initLists();
        
        try
        {
            // Both flags start false and are raised only by actions further down, so a property
            // with no actions is neither readable nor writable.
            clearReadable();
            clearWritable();
            
            // A parent whose tag ends in "-interface" supplies the scope by its tag name;
            // otherwise, including when there is no parent, the scope defaults to
            // device-interface.
            if (elem.getParentNode() != null && elem.getParentNode().getNodeName() != null && elem.getParentNode().getNodeName().endsWith("-interface")) 
            {
                _scope = elem.getParentNode().getNodeName();
            }
            else
            {
                _scope = "device-interface";
            }
            
            // The tag name is compared case-insensitively; only the alarm events and alarm details
            // property kinds count as alarms.
            if (elem.getNodeName().equalsIgnoreCase("alarm-events-property") || elem.getNodeName().equalsIgnoreCase("alarm-details-property"))
            {
                _isAlarm = true;
            }
            else
            {
                _isAlarm = false;
            }
            
            _name = elem.getAttribute("name");
            
            // The simple body is checked first, so if both bodies are present the property is
            // SIMPLE and the complex body is ignored.
            content = (Element)XPathAPI.selectSingleNode(elem, "./simple");
            
            if (content != null)
            {
                _type = SIMPLE;
            }
            else
            {
                content = (Element)XPathAPI.selectSingleNode(elem, "./complex");
                
                if (content != null)
                {
                    _type = COMPLEX;
                }
                else
                {
                    // A property with neither body is rejected, naming the property in the
                    // message.
                    throw new FesaMetamodelException("Empty property " + _name + ": neither <complex> nor <simple>.");
                }
            }
            
            _subtype = elem.getNodeName();
            
            // Items are collected tag by tag in this array's order, not in document order. A
            // value-item written before a cycle-item therefore still lands after it, and the
            // reader numbers I/O items by this list position.
            ioItemNodes = new String[] { "./cycle-item", "./name-item", 
                    "./state-item", "./stamp-item", "./prefix-item", 
                    "./suffix-item", "./filter-item", "./key-item", 
                    "./value-item", "./data-field-ref-item", 
                    "./data-field-role-item","./state-field-role-item",
                    "./data-field-bit-ref-item", 
                    "./state-field-ref-item", "./error-status-item",
                    "./error-message-item", "./fault-field-ref-item" };
                    
            for (int i = 0; i < ioItemNodes.length; i++) 
            {
                nodeList = XPathAPI.selectNodeList(content, ioItemNodes[i]);
                
                for (int j = 0; j < nodeList.getLength(); j++) 
                {
                    item = (Element) nodeList.item(j);
                    _ioItems.add(new IoItem(item));
                }
            }
            
            // Both paths select direct children of the body; a relative XPath without "./" means
            // the same as one with it.
            actionNodes = new String[] { "./default-action", "server-action-ref"};
            
            for (int i = 0; i < actionNodes.length; i++) 
            {
                nodeList = XPathAPI.selectNodeList(content, actionNodes[i]);
                
                for (int j = 0; j < nodeList.getLength(); j++) 
                {
                    item = (Element)nodeList.item(j);
                    action = new Action(item);
                    
                    // Any get-set type other than "get" (case-insensitive) marks the property
                    // writable, so a property with a get and a set action is both readable and
                    // writable.
                    if (action.getGetSetType().equalsIgnoreCase("get"))
                    {
                        setReadable();
                    }
                    else
                    {
                        setWritable();
                    }
                    
                    // A partial-setting child of the action element marks that action as allowing
                    // partial setting.
                    partialSetting = (Element)XPathAPI.selectSingleNode(item, "partial-setting");
                    
                    if (partialSetting != null)
                    {
                        action.setPartialSettingAllowed();
                    }
                    
                    _actions.add(action);
                }
            }
            
            description = (Element) XPathAPI.selectSingleNode(elem, "./description");
            
            if (description != null) 
            {
                try
                {
                    // Only the first child node's value is taken. For an empty description element
                    // getFirstChild is null, the NullPointerException is caught, and the
                    // description stays null.
                    _description = description.getFirstChild().getNodeValue();
                }
                catch (NullPointerException e) 
                {
                }
            }
            
            // The property counts as multiplexed if any multiplexing-criterion child has a value
            // other than NONE; the loop stops at the first such child.
            nodeList = XPathAPI.selectNodeList(elem, "./multiplexing-criterion");
            
            _isMultiplexed = false; 
            
            for (int j = 0; !_isMultiplexed && j < nodeList.getLength(); j++) 
            {
                item = (Element) nodeList.item(j);
                String value = item.getAttribute("value");
                
                // An absent value attribute comes back as an empty string, which is not NONE, so a
                // criterion element without a value makes the property multiplexed.
                if (value != null && !value.equalsIgnoreCase("NONE")) 
                {
                    _isMultiplexed = true;
                }
            }
        } 
        catch (TransformerException e) 
        {
            // XPath failures are rethrown as FesaMetamodelException carrying only the original
            // message.
            throw new FesaMetamodelException(e.getMessage());
        }       
    }
    
    /**
     * Name
     * 
     * @return name
     */
    public String getName() 
    {
        return _name;
    }
    
    /**
     * Type
     * 
     * @return type
     */
    public String getType() 
    {
        return _type;
    }
    
    /**
     * Subtype
     * 
     * @return subtype
     */
    public String getSubtype() 
    {
        return _subtype;
    }
    
    /**
     * @return true if multiplexed
     */
    public boolean isMultiplexed() 
    {
        return _isMultiplexed;
    }
    
    /**
     * Description 
     * 
     * @return description
     */
    public String getDescription() 
    {
        return _description;
    }
    
    /**
     * @return true if alarm
     */
    public boolean isAlarm() 
    {
        return _isAlarm;
    }
    
    /**
     * @return list of IoItem objects
     */
    public List getIoItems() 
    {
        // Returns the internal list itself; FesaMetamodelReader iterates it to emit the property's
        // I/O items.
        return _ioItems;
    }
    
    /**
     * @return list of Action objects
     */
    public List getActions() 
    {
        // Returns the internal list itself; its Action objects may have had partial setting
        // enabled by the constructor.
        return _actions;
    }
    
    /**
     * Sets readable
     */
    public void setReadable() 
    {
        _isReadable = true;
    }
    
    /**
     * Clears readable
     */
    public void clearReadable() 
    {
        _isReadable = false;
    }
    
    /**
     * @return true if readable
     */
    public boolean isReadable() 
    {
        return _isReadable;
    }
    
    /**
     * Sets writable
     */
    public void setWritable() 
    {
        _isWritable = true;
    }
    
    /**
     * Clears writable
     */
    public void clearWritable() 
    {
        _isWritable = false;
    }
    
    /**
     * @return true if writable
     */
    public boolean isWritable() 
    {
        return _isWritable;
    }
    
    /**
     * Scope
     * 
     * @return scope
     */
    public String getScope()
    {
        return _scope;
    }
}
