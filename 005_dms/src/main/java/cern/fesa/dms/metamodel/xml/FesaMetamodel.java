package cern.fesa.dms.metamodel.xml;

import cern.fesa.dms.xml.FesaXMLException;
import cern.fesa.dms.xml.FesaXMLToolkit;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents a model of Fesa equipment class. It is constructed from
 * <code>Document</code> object containing valid Fesa equipment class.
 * <p>
 * This class is a representation of a complete Fesa equipment class and has getters
 * for all relevant pieces of information in the class. Each of the getters return objects
 * that are representation of the respective Fesa element i.e. <code>Property</code> objects returned
 * by <code>getProperties</code> method are models of Fesa Properties.
 * 
 */

public class FesaMetamodel {
    /**
     * Every getter queries the document again on each call, so later edits to the Document are
     * seen and each call builds new model objects.
     */
    Document _doc;
    public static final int NOT_FOUND = -1;

    /**
     * Constructor
     * 
     * @param docEquipmentClass  Fesa classdesign <code>Document</code> object
     */
    public FesaMetamodel(Document docEquipmentClass) {
        _doc = docEquipmentClass;
    }

    /**
     * Returns the name of this Fesa class
     *  
     * @return <code>String</code> representing the name of this Fesa class
     * @exception FesaMetamodelException
     */
    public String getClassName() throws FesaMetamodelException {
        try {
            return FesaXMLToolkit.getValueAsString(_doc, "/equipment-model/information/@name");
        } catch (FesaXMLException e) {
            throw new FesaMetamodelException(e);
        }
    }

    /**
     * Returns the classdesign version of this Fesa class
     *  
     * @return <code>int</code> representing the version of this Fesa class
     * @exception FesaMetamodelException
     */
    public int getClassVersion() throws FesaMetamodelException {
        try {
            return FesaXMLToolkit.getValueAsInteger(_doc, "/equipment-model/information/@version");
        } catch (FesaXMLException e) {
            throw new FesaMetamodelException(e);
        }
    }

    /**
     * Returns the type of this Fesa class i.e. "standard-class" or "plc-class"
     *  
     * @return <code>String</code> representing the type of this Fesa class
     * @exception FesaMetamodelException
     */
    public String getClassType() throws FesaMetamodelException {
        try {
            return XPathAPI.selectSingleNode(_doc, "/equipment-model/*[local-name()='standard-class' or local-name()='plc-class']").getNodeName();
        } catch (TransformerException e) {
            throw new FesaMetamodelException(e);
        }
    }
    
    /**
     * Returns the description of this Fesa class
     *  
     * @return <code>String</code> representing the description of this Fesa class
     * @exception FesaMetamodelException
     */
    public String getClassDescription() throws FesaMetamodelException {
        try {
            return FesaXMLToolkit.getValueAsString(_doc, "/equipment-model/information/@description");
        } catch (FesaXMLException e) {
            throw new FesaMetamodelException(e);
        }
    }
    
    /**
     * Returns a <code>List</code> of <code>Ownership</code> objects that are representation of
     * the ~ownership~ element of this Fesa class. This element goes under the root
     * element "equipment-model".
     * 
     * @return <code>List</code> of <code>Ownership</code> objects
     * @exception FesaMetamodelException
     */
    public List getOwnership() throws FesaMetamodelException {
        try {
            ArrayList ownership = new ArrayList();
            // Each child element of ownership becomes an Ownership, in document order. An
            // exception from one of them aborts the whole list.
            NodeList ownershipElements = XPathAPI.selectNodeList(_doc, "/equipment-model/ownership/*");
            for (int i = 0; i < ownershipElements.getLength(); i++) {
                // A "*" step selects only elements, so this cast holds.
                Element e = (Element) ownershipElements.item(i);
                ownership.add(new Ownership(e));
            }
            return ownership;
        } catch (TransformerException e) {
            throw new FesaMetamodelException(e);
        }
    }
    
    /**
     * Returns a <code>List</code> of <code>CustomType</code> objects from the ~custom-types~ element of
     * this Fesa class.
     * 
     * @return <code>List</code> of <code>CustomType</code> objects
     * @exception FesaMetamodelException
     */
    public List getCustomTypes() throws FesaMetamodelException {
        try {
            ArrayList customTypes = new ArrayList();
            // Unknown element names under custom-types make CustomType throw, so one bad entry
            // fails the whole call.
            NodeList customTypeElements = XPathAPI.selectNodeList(_doc, "/equipment-model/*/custom-types/*");
            for (int i = 0; i < customTypeElements.getLength(); i++) {
                Element elem = (Element) customTypeElements.item(i);
                customTypes.add(new CustomType(elem));
            }
            return customTypes;
        } catch (TransformerException e) {
            throw new FesaMetamodelException(e);
        }
    }
    
    /**
     * Returns a <code>List</code> of <code>Field</code> objects from the ~data~ element of
     * this Fesa class. There are two kinds of Fields: <code>DataField</code> and <code>HwAdrsField</code>.
     * 
     * @return <code>List</code> of <code>Field</code> objects
     * @exception FesaMetamodelException
     */
    public List getFields() throws FesaMetamodelException {
        try {
            ArrayList fields = new ArrayList();
            // Fields sit two levels below data, inside a scope element such as device-data. That
            // scope element's name is passed on as the field's scope.
            Node data = XPathAPI.selectSingleNode(_doc, "/equipment-model/*/data");
            NodeList dataFieldElements = XPathAPI.selectNodeList(data, "*/*[local-name()='field' "
            														  + "or local-name()='fault-field'"
            														  + " or local-name()='interrupt-field'"
            														  + " or local-name()='state-field'"
            														  + " or local-name()='alarm-field'"
            														  + " or local-name()='rt-missing-alarm-field'"
            														  + " or local-name()='rt-event-lost-alarm-field'"
            														  + " or local-name()='diagnostic-mode-alarm-field'"
            														  + " or local-name()='telegram-group-field']");
            for (int i = 0; i < dataFieldElements.getLength(); i++) {
                Element elem = (Element) dataFieldElements.item(i);
                fields.add(new DataField(elem.getParentNode().getNodeName(), elem));
            }
            // hw-adrs is itself a grandchild of data whose name is not in the list above, and its
            // children sit one level deeper. No element is therefore added twice. Data fields come
            // first in the result, then hardware-address fields.
            NodeList hwAdrsFieldElements = XPathAPI.selectNodeList(data, "device-data/hw-adrs/*");
            for (int i = 0; i < hwAdrsFieldElements.getLength(); i++) {
                Element elem = (Element) hwAdrsFieldElements.item(i);
                fields.add(new HwAdrsField("device-data", elem));
            }
            return fields;
        } catch (TransformerException e) {
            throw new FesaMetamodelException(e);
        }
    }        
    
    /**
     * Returns a <code>List</code> of <code>Property</code> objects from the ~interface~ element of
     * this Fesa class.
     * 
     * @return <code>List</code> of <code>Property</code> objects
     * @exception FesaMetamodelException
     */
    public List getProperties() throws FesaMetamodelException {
        try {
            ArrayList properties = new ArrayList();
            // The descendant axis finds properties at any depth under interface, in document
            // order. Elements with other names are skipped.
            NodeList propertyElements = XPathAPI.selectNodeList(_doc,
                    "/equipment-model/*/interface" +
                    "/descendant::*[local-name()='property' " +
                       "or local-name()='alarm-events-property' " +
                       "or local-name()='alarm-details-property' " +
                       "or local-name()='std-setting-property' " +
                       "or local-name()='std-acquisition-property' " +
                       "or local-name()='std-reset-property' " +
                       "or local-name()='std-status-property'" +
                       "or local-name()='std-copypl-property'" +
                       "or local-name()='gm-property'" +
                       "or local-name()='diag-setting-property']");
            for (int i = 0; i < propertyElements.getLength(); i++) {
                Element elem = (Element) propertyElements.item(i);
                properties.add(new Property(elem));
            }
            return properties;
        } catch (TransformerException e) {
            throw new FesaMetamodelException(e);
        }
    }
    
    /**
     * Returns a <code>List</code> of <code>CustomEventSource</code> objects from the ~custom-event-source~ elements of
     * this Fesa class.
     * 
     * @return <code>List</code> of <code>CustomEventSource</code> objects
     * @exception FesaMetamodelException
     */
    public List getCustomEventSources() throws FesaMetamodelException {
        try {
            ArrayList customEventSources = new ArrayList();
            // Only direct children of events are read, not nested ones.
            NodeList customEventSourceElements = XPathAPI.selectNodeList(_doc, "/equipment-model/*/events/custom-event-source");
            for (int i = 0; i < customEventSourceElements.getLength(); i++) {
                Element elem = (Element) customEventSourceElements.item(i);
                customEventSources.add(new CustomEventSource(elem));
            }
            return customEventSources;
        } catch (TransformerException e) {
            throw new FesaMetamodelException(e);
        }
    }
    
    /**
     * Returns a <code>List</code> of <code>LogicalEvent</code> objects from the ~logical-event~ elements of
     * this Fesa class.
     * 
     * @return <code>List</code> of <code>LogicalEvent</code> objects
     * @exception FesaMetamodelException
     */
    public List getLogicalEvents() throws FesaMetamodelException {
        try {
            ArrayList logicalEvents = new ArrayList();
            NodeList logicalEventElements = XPathAPI.selectNodeList(_doc, "/equipment-model/*/events/logical-event");
            for (int i = 0; i < logicalEventElements.getLength(); i++) {
                Element elem = (Element) logicalEventElements.item(i);
                logicalEvents.add(new LogicalEvent(elem));
            }
            return logicalEvents;
        } catch (TransformerException e) {
            throw new FesaMetamodelException(e);
        }
    }

    /**
     * Returns a <code>List</code> of <code>LogicalEventGroup</code> objects from
     * the ~logical-event-group~ elements of this Fesa class.
     * 
     * @return <code>List</code> of <code>LogicalEventGroup</code> objects
     * @exception FesaMetamodelException
     */
    public List getLogicalEventGroups() throws FesaMetamodelException {
        try {
            ArrayList logicalEventGroups = new ArrayList();
            NodeList logicalEventGroupElements = XPathAPI.selectNodeList(_doc, "/equipment-model/*/events/logical-event-group");
            for (int i = 0; i < logicalEventGroupElements.getLength(); i++) {
                Element elem = (Element) logicalEventGroupElements.item(i);
                logicalEventGroups.add(new LogicalEventGroup(elem));
            }
            return logicalEventGroups;
        } catch (TransformerException e) {
            throw new FesaMetamodelException(e);
        }
    }

    /**
     * Returns a <code>List</code> of <code>String</code> objects holding the names of the children of the
     * ~target-timing-domains~ element of this Fesa class.
     * 
     * @return <code>List</code> of <code>String</code> objects
     * @exception FesaMetamodelException
     */
    public List getTargetTimingDomains() throws FesaMetamodelException {
        try {
            ArrayList targetTimingDomains = new ArrayList();
            NodeList targetTimingDomainElements = XPathAPI.selectNodeList(_doc, "/equipment-model/*/target-timing-domains/*");
            for (int i = 0; i < targetTimingDomainElements.getLength(); i++) {
                Element elem = (Element) targetTimingDomainElements.item(i);
                // The element names are collected, not their text or attributes.
                targetTimingDomains.add(new String(elem.getNodeName()));
            }
            return targetTimingDomains;
        } catch (TransformerException e) {
            throw new FesaMetamodelException(e);
        }
    }      
    
    /**
     * Allows to access the class design document associated with this FesaMetamodel.
     * 
     * @return document associated with this model
     */
    public Document getDocument() {
        return _doc;
    }

    /**
     * Visitor pattern entry point: hands this model to the given visitor.
     */
    public void accept(FesaMetamodelVisitor visitor) {
        // Double dispatch: the visitor receives this model as its concrete type.
        visitor.visitFesaMetamodel(this);
    }
}
