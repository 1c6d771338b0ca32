/*
 * Wraps a parsed instantiation-unit XML document and answers XPath queries against it. It reads
 * the header values (class name, class version, FEC name) and builds lists of timing mappings,
 * timing-simulation domains, device instances and domain-data blocks, plus the optional global
 * instance, each wrapped in its own element class. Nothing is cached: every getter runs its query
 * again on the shared document and creates new wrapper objects. XPath and XML errors are rethrown
 * as FesaInstantiationException. It also takes part in a visitor scheme, handing itself to an
 * instantiation visitor and each device instance to a device visitor.
 */
package cern.fesa.dms.instantiation.xml;

import cern.fesa.dms.xml.FesaXMLException;
import cern.fesa.dms.xml.FesaXMLToolkit;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.xml.transform.TransformerException;

import oracle.xml.parser.v2.XMLNode;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FesaInstantiation {
    public static final int NOT_FOUND = -1;

    private static Logger _logger = Logger.getLogger(FesaInstantiation.class);
    /**
     * Set once by the constructor and returned unchanged by getDocument.
     */
    Document _doc;

    /**
     * The debug message calls all three header getters even when debug logging is off. A document
     * that lacks these values is logged as an error instead of failing, so construction always
     * succeeds.
     */
    public FesaInstantiation(Document doc) {
        _doc = doc;

        try {
            _logger.debug("FesaInstantiation: " + getClassName() + "/" + getClassVersion() + "@" + getFECName());
        } catch (FesaInstantiationException e) {
            _logger.error("FesaInstantiation: " + e.getMessage());
        }
    }

    public String getClassName() throws FesaInstantiationException {
        try {
            // Reads the class attribute of the root instantiation-unit element.
            return FesaXMLToolkit.getValueAsString(_doc, "/instantiation-unit/@class");
        } catch (FesaXMLException e) {
            throw new FesaInstantiationException(e);
        }
    }

    public int getClassVersion() throws FesaInstantiationException {
        try {
            return FesaXMLToolkit.getValueAsInteger(_doc, "/instantiation-unit/@version");
        } catch (FesaXMLException e) {
            throw new FesaInstantiationException(e);
        }
    }

    public String getFECName() throws FesaInstantiationException {
        try {
            // Reads the text content of the root's FEC-name child element.
            return FesaXMLToolkit.getValueAsString(_doc, "/instantiation-unit/FEC-name/text()");
        } catch (FesaXMLException e) {
            throw new FesaInstantiationException(e);
        }
    }

    public List getTimingMappings() throws FesaInstantiationException {
        try {
            ArrayList timingMappings = new ArrayList();

            // The trailing * selects every child element of timing-mapping, whatever its tag, in
            // document order.
            NodeList nodeList = XPathAPI.selectNodeList(_doc, "/instantiation-unit/timing-mapping/*");

            for (int i = 0; i < nodeList.getLength(); i++) {
                Element item = (Element) nodeList.item(i);
                timingMappings.add(new TimingMapping(item));
            }

            return timingMappings;
        } catch (TransformerException e) {
            throw new FesaInstantiationException(e);
        }
    }

    public String getTimingSimulation() throws FesaInstantiationException {
        String timsim = null;

        try {
            // Returns the whole timing-simulation element serialized as text, or null when it is
            // absent. The cast requires the document to come from the Oracle XML parser, or a
            // ClassCastException results.
            Node timsimNode = XPathAPI.selectSingleNode(_doc, "/instantiation-unit/timing-simulation");

            if (timsimNode != null) {
                timsim = FesaXMLToolkit.nodeToString((XMLNode) timsimNode);
            }

            return timsim;
        } catch (TransformerException e) {
            throw new FesaInstantiationException(e);
        } catch (FesaXMLException e) {
            throw new FesaInstantiationException(e);
        }
    }

    public List getTimSimDomains() throws FesaInstantiationException {
        try {
            ArrayList timSimDomains = new ArrayList();

            NodeList nodeList = XPathAPI.selectNodeList(_doc, "/instantiation-unit/timing-simulation/*");

            for (int i = 0; i < nodeList.getLength(); i++) {
                Element item = (Element) nodeList.item(i);
                timSimDomains.add(new TimSimDomain(item));
            }

            return timSimDomains;
        } catch (TransformerException e) {
            throw new FesaInstantiationException(e);
        }
    }

    public List getDeviceInstances() throws FesaInstantiationException {
        try {
            ArrayList deviceInstances = new ArrayList();

            // Devices are recognised by their structure, not their tag name: any child of the root
            // that has an isMUX child is selected. For example, <x><isMUX/></x> under the root
            // matches.
            NodeList nodeList = XPathAPI.selectNodeList(_doc, "/instantiation-unit/*/isMUX/..");

            for (int i = 0; i < nodeList.getLength(); i++) {
                Element item = (Element) nodeList.item(i);
                deviceInstances.add(new DeviceInstance(item));
            }

            return deviceInstances;
        } catch (TransformerException e) {
            throw new FesaInstantiationException(e);
        }
    }

    public List getDomainData() throws FesaInstantiationException {
        try {
            ArrayList domainData = new ArrayList();

            // Matches root children whose tag name contains domain-data anywhere, so both
            // domain-data itself and longer names that include it are selected; each is wrapped as
            // a DeviceInstance.
            NodeList nodeList = XPathAPI.selectNodeList(_doc, "/instantiation-unit/*[contains(name(), \"domain-data\")]");

            for (int i = 0; i < nodeList.getLength(); i++) {
                Element item = (Element) nodeList.item(i);
                domainData.add(new DeviceInstance(item));
            }

            return domainData;
        } catch (TransformerException e) {
            throw new FesaInstantiationException(e);
        }
    }

    public DeviceInstance getGlobalInstance() throws FesaInstantiationException {
        try {
            DeviceInstance globalInstance = null;

            // Only the first global-instance element is used, and the method returns null when
            // there is none.
            Node node = XPathAPI.selectSingleNode(_doc, "/instantiation-unit/global-instance");

            if (node != null) {
                globalInstance = new DeviceInstance((Element) node);
            }

            return globalInstance;
        } catch (TransformerException e) {
            throw new FesaInstantiationException(e);
        }
    }

    /**
     * The names follow the order of getDeviceInstances. A NullPointerException raised while
     * collecting them is converted to FesaInstantiationException.
     */
    public String[] getDeviceNames() throws FesaInstantiationException {
        try {
            List devices = getDeviceInstances();
            String[] names = new String[devices.size()];

            for (int i = 0; i < devices.size(); i++) {
                names[i] = ((DeviceInstance) devices.get(i)).getName();
            }

            return names;
        } catch (NullPointerException e) {
            throw new FesaInstantiationException(e);
        }
    }

    public Document getDocument() {
        return _doc;
    }

    public void accept(FesaInstantiationVisitor visitor) {
        visitor.visitFesaInstantiation(this);
    }

    /**
     * Errors while reading the device list are logged and swallowed, so the visitor sees no
     * devices instead of receiving an exception.
     */
    public void visitAllDeviceInstances(DeviceInstanceVisitor visitor) {
        try {
            List devices = getDeviceInstances();

            if (devices != null) {
                ListIterator devicesIter = devices.listIterator();

                while (devicesIter.hasNext()) {
                    ((DeviceInstance) (devicesIter.next())).accept(visitor);
                }
            }
        } catch (FesaInstantiationException e) {
            _logger.error("FesaInstantiation.visitAllDeviceInstances: " + e.getMessage());
        }
    }
}
