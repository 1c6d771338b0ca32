/*
 * Builds one I/O item of a property from its DOM element; the element's tag name becomes the
 * item's class. For field-reference kinds, the constructor resolves a field name from the first
 * non-empty of several attributes and uses it as the name when no name is given. Value and filter
 * items also read a multiplexing criterion and optional scalar min/max limits. Every kind reads an
 * optional role. The values are fixed at construction and only read afterwards through getters.
 */
package cern.fesa.dms.metamodel.xml;

import cern.fesa.dms.xml.FesaXMLToolkit;

import javax.xml.transform.TransformerException;

import oracle.xml.parser.v2.XMLText;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;

/**
 * This represents a FESA Items in a Property section of the FESA Design.
 */
public class IoItem extends IoType 
{
    private String _name;
    private String _clazz;
    private String _multiplexingCriterion;
    private String _fieldName;
    private String _xpath;
    private String _min;
    private String _max;
    private String _minField;
    private String _maxField;
    private String _role;
    
    /**
     * Constructs IoItem.
     * 
     * @param elem ioItem element
     * @throws FesaMetamodelException
     */
    public IoItem( Element elem )  throws FesaMetamodelException
    {
        super(elem);
        
        // Kept only so that printXPath can report where the element sits in the document.
        _xpath = FesaXMLToolkit.getXPath(elem);
        _name = elem.getAttribute("name");
        _clazz = elem.getNodeName();
        _multiplexingCriterion = null;
        
        // Attribute names tried in this order when resolving the referenced field name.
        String[] nameAttribs = {"field-name-ref", "fault-field-name-ref", 
                "name" };
        int i = 0;
        _fieldName = null;
        
        if (_clazz.equalsIgnoreCase("data-field-ref-item") ||
            _clazz.equalsIgnoreCase("data-field-bit-ref-item") ||
            _clazz.equalsIgnoreCase("data-field-role-item") ||
            _clazz.equalsIgnoreCase("state-field-ref-item") ||
            _clazz.equalsIgnoreCase("state-field-role-item") ||
            _clazz.equalsIgnoreCase("fault-field-ref-item")) 
        {
            
            // Stops at the first non-empty attribute; since absent attributes come back as empty
            // strings, a data-field-ref-item with only fault-field-name-ref="f" resolves to "f".
            // If all three are empty, the result is the empty string.
            while (i < nameAttribs.length && 
                    (_fieldName == null || _fieldName.length() == 0)) 
            {
                _fieldName = elem.getAttribute(nameAttribs[i++]);
            }
        }
        
        // For item kinds outside the list above, _fieldName is still null, so a value-item with no
        // name attribute ends up with a null name.
        if (_name == null || _name.length() == 0) 
        {
            _name = _fieldName;
        }
        
        try 
        {
            // Only value and filter items read a multiplexing criterion and limits; other kinds
            // leave them null, while a value item without the attribute gets an empty string.
            if (_clazz.equalsIgnoreCase("value-item") || _clazz.equalsIgnoreCase("filter-item")) 
            {
                _multiplexingCriterion = elem.getAttribute("multiplexing-criterion");
                
                // selectSingleNode returns null when nothing matches, so each limit stays null
                // unless its text node under scalar exists; a match is cast to Oracle's XMLText to
                // read its data.
                XMLText min = (XMLText) XPathAPI.selectSingleNode(elem,
                        "./scalar/min/text()");
                
                XMLText max = (XMLText) XPathAPI.selectSingleNode(elem,
                        "./scalar/max/text()");
                
                XMLText minField = (XMLText) XPathAPI.selectSingleNode(elem,
                        "./scalar/min-field-ref/text()");
                
                XMLText maxField = (XMLText) XPathAPI.selectSingleNode(elem,
                        "./scalar/max-field-ref/text()");
                
                if (min != null) 
                {
                    _min = min.getData();
                }
                
                if (max != null) 
                {
                    _max = max.getData();
                }
                
                if (minField != null) 
                {
                _minField = minField.getData();
                }
                
                if (maxField != null) 
                {
                    _maxField = maxField.getData();
                }
            }           
        } 
        catch (TransformerException e) 
        {
        }
        
        try
        {
            // The role is read for every item kind, from the text of a direct role child element.
            XMLText role = (XMLText) XPathAPI.selectSingleNode(elem,"./role/text()");

            if (role != null) 
            {
                _role = role.getData();
            }
        }
        catch (TransformerException e) 
        {
        }
    }
    
    /**
     * Name.
     * 
     * @return name
     */
    public String getName() 
    {
        return _name;
    }
    
    /**
     * Class.
     * 
     * @return class
     */
    public String getClazz() 
    {
        return _clazz;
    }
    
    /**
     * Multiplexing criterion.
     * 
     * @return multiplexing criterion
     */
    public String getMultiplexingCriterion() 
    {
        return _multiplexingCriterion;
    }
    
    /**
     * Field name.
     * 
     * @return field name 
     */
    public String getFieldName() 
    {
        return _fieldName;
    }
    
    /**
     * Scalar min.
     * 
     * @return min
     */
    public String getMin() 
    {
        return _min;
    }
    
    /**
     * Scalar max.
     * 
     * @return max
     */
    public String getMax() 
    {
        return _max;
    }
    
    /**
     * Scalar min field.
     * 
     * @return min field.
     */
    public String getMinField() 
    {
        return _minField;
    }
    
    /**
     * Scalar max field.
     * 
     * @return max field.
     */
    public String getMaxField() 
    {
        return _maxField;
    }
    
    /**
     * Role.
     * 
     * @return role
     */
    public String getRole() 
    {
        return _role;
    }
    
    /**
     * Prints XPath
     */
    public void printXPath() 
    {
        // Writes the stored XPath to standard output.
        System.out.println(_xpath);
    }
}
