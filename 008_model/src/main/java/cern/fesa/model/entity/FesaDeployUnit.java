package cern.fesa.model.entity;

import cern.fesa.model.DocumentUtils;
import cern.fesa.model.Header;
import cern.fesa.model.HeaderFactory;
import cern.fesa.model.VersionRegistry;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaRollBackException;
import cern.fesa.model.validation.FesaXSDSchema;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.xml.XPathUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * 
 * Represent the FESA deployment unit.
 *
 */
public class FesaDeployUnit extends FesaModel implements Serializable,
		Cloneable {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 12L;
	private static final Logger LOGGER = Logger.getLogger(FesaDeployUnit.class);

	private final Map<String, String> executables = new HashMap<String, String>();
	private final Map<String, List<Element>> schedulingUnits = new HashMap<String, List<Element>>();
	private final List<Element> concurrencyLayers = new ArrayList<Element>();
	private final Map<String, List<Element>> notificationThreads = new HashMap<String, List<Element>>();
	private final List<Element> clientNotifications = new ArrayList<Element>();

	private int majorVersion;
	private int minorVersion;
	private int tinyVersion;
	private String deployUnitName;

	private final List<String> classes = new ArrayList<String>();

	/**
	 * Basic constructor.
	 */
	public FesaDeployUnit() {
	}

	/**
	 * Constructor that instantiates a FESA deployment unit from a
	 * <code>Document</code> object.
	 * 
	 * @param content
	 *            contents of the deployment unit file
	 * @throws FesaException
	 * @throws IOException
	 * @throws TransformerException
	 * @throws SAXNotSupportedException
	 * @throws SAXNotRecognizedException
	 */
	public FesaDeployUnit(Document content) throws FesaException,
			TransformerException, IOException, SAXNotRecognizedException,
			SAXNotSupportedException {
		super();
		// A null document leaves an empty model whose name stays null, so the first later load
		// skips the rename check in checkRollbackChanges.
		if (content != null) {
			setXmlContent(content);
		}
	}

	/**
	 * Rejects a document that renames the deploy unit. The held name is written back into the
	 * current XML before the rollback exception is thrown.
	 */
	@Override
	protected void checkRollbackChanges(Document doc) throws FesaException {
		// This check cannot be performed during the creation.
		if (deployUnitName == null) {
			return;
		}

		try {
			Element information = getInformationElement(doc);
			String newName = HeaderFactory.getInstance()
					.newDeployUnitHeader(information).getName();

			if (!deployUnitName.equals(newName)) {
				this.setDeployUnitName(deployUnitName);

				throw new FesaRollBackException(
						FesaRollBackException.FESA_DEPLOYUNIT_NAME_CHANGED,
						this);
			}

		} catch (XPathExpressionException e) {
			throw new FesaException(FesaException.XML_PARSING_ERROR, e);
		}
	}

	@SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
	@Override
	protected void updateFESADocument() throws FesaException {
		// Rebuilds the cached sections from xmlContent. Executables, concurrency layers and client
		// notifications are cleared first. The class names are kept across calls, and the contains
		// check below adds each name only once.
		try {
			final HeaderFactory factory = HeaderFactory.getInstance();
			executables.clear();
			concurrencyLayers.clear();
			clientNotifications.clear();

			Element information = getInformationElement(xmlContent);

			final Header duHeader = HeaderFactory.getInstance()
					.newDeployUnitHeader(information);

			deployUnitName = duHeader.getName();
			majorVersion = duHeader.getMajorVersion();
			minorVersion = duHeader.getMinorVersion();
			tinyVersion = duHeader.getTinyVersion();

			NodeList executable = XPathUtils.getXPathNodeList(xmlContent,
					FesaXPathConstants.FESA_EXECUTABLE_ELEMENT);
			// Only the first matching executable element is read. Keys are child element names, so
			// a repeated language name keeps the last extension. A missing attribute yields an
			// empty string.
			if (executable.getLength() > 0) {
				NodeList tmpList = executable.item(0).getChildNodes();
				for (int i = 0; i < tmpList.getLength(); i++) {
					// Skips text, whitespace and comment children, which are also child nodes in
					// DOM.
					if (tmpList.item(i) instanceof Element) {
						Element ex = (Element) tmpList.item(i);
						executables
								.put(ex.getNodeName(),
										ex.getAttribute(FesaXPathConstants.FESA_EXECUTABLE_EXTENSION_ATTRIBUTE));
					}
				}
			}

			NodeList concurrencyLayer = XPathUtils.getXPathNodeList(
					xmlContent, FesaXPathConstants.FESA_SCHEDULER_ELEMENT);
			if (concurrencyLayer.getLength() > 0) {
				NodeList tmpList = concurrencyLayer.item(0).getChildNodes();

				for (int i = 0; i < tmpList.getLength(); i++) {
					if (tmpList.item(i) instanceof Element) {

						Element cl = (Element) tmpList.item(i);
						concurrencyLayers.add(cl);
					}
				}
			}

			NodeList clientNofication = XPathUtils.getXPathNodeList(
					xmlContent, FesaXPathConstants.DEPLOY_UNIT_CLIENT_NOTIFICATIONS_ELEMENT);
			if (clientNofication.getLength() > 0) {
				NodeList tmpList = clientNofication.item(0).getChildNodes();

				for (int i = 0; i < tmpList.getLength(); i++) {
					if (tmpList.item(i) instanceof Element) {

						Element cn = (Element) tmpList.item(i);
						clientNotifications.add(cn);
					}
				}
			}

			NodeList classesElements = XPathUtils.getXPathNodeList(
					xmlContent, FesaXPathConstants.DEPLOY_UNIT_CLASS_ELEMENT);

			for (int i = 0; i < classesElements.getLength(); i++) {
				// The cast relies on the class XPath matching only elements.
				Element classElement = (Element) classesElements.item(i);
				Header classHeader = factory.newClassHeader(classElement);
				if (!classes.contains(classHeader.getName())) {
					String className = classHeader.getName();
					classes.add(className);
				}
			}
		} catch (XPathExpressionException e) {
			throw new FesaException(FesaException.XML_PARSING_ERROR, e);
		}
	}

	@Override
	protected void updateFesaVersion(Document content) throws FesaException {
		// Throws IllegalArgumentException before any parsing when content is null.
		Assert.notNull(content, "The Document argument cannot be null");
		try {
			DocumentUtils.logDocument(content, LOGGER);
			String newFesaVersion = XPathUtils.getXPathElementValue(content,
					FesaXPathConstants.DEPLOY_UNIT_FESA_VERSION_ELEMENT);

			// The first non-empty version fixes fesaVersion and configures the registry. A later
			// document with a different version triggers a rollback instead of reconfiguring.
			if (newFesaVersion.isEmpty()) {
				throw new FesaException(FesaException.FESA_VERSION_NOT_SPECIFIED);
			}

			if (fesaVersion == null) {
				fesaVersion = newFesaVersion;
				ServiceLocator.getService(VersionRegistry.class)
						.configureVersion(fesaVersion);
			} else if (!fesaVersion.equals(newFesaVersion)) {
				throw new FesaRollBackException(
						FesaRollBackException.MISMATCH_FESA_VERSION, this);
			}
		} catch (XPathExpressionException e) {
			throw new FesaException(FesaException.XML_PARSING_ERROR, e);
		}
	}

	@Override
	protected FesaXSDSchema defaultSchema(Document content) {
		// Depends on fesaVersion already being set by updateFesaVersion; the content argument is
		// not read.
		return ServiceLocator.getService(VersionRegistry.class).getXSDSchema(
				fesaVersion, getClass());
	}

	/**
	 * Provides access to the "executable" section of the FESA deployment unit.
	 * 
	 * @return Map where the key is the name of the element (i.e. language
	 *         like cpp) and the value is the extension of the source files
	 *         relative to this language.
	 */
	public Map<String, String> getExecutables() {
		// Read-only view of the live map, so later document updates show through it.
		return Collections.unmodifiableMap(this.executables);
	}

	/**
	 * Returns the name of the deployment unit.
	 * 
	 * @return deployment unit name
	 */
	public String getDeployUnitName() {

		return this.deployUnitName;
	}

	/**
	 * Changes the name of the deployment unit.
	 * 
	 * @param newName
	 *            is the new name of the deployment unit
	 * @throws FesaException
	 */
	public void setDeployUnitName(String newName) throws FesaException {
		this.deployUnitName = newName;

		if (xmlContent != null) {
			try {
				Element information = getInformationElement(xmlContent);
				Header duHeader = HeaderFactory.getInstance()
						.newDeployUnitHeader(information);

				duHeader.setName(newName);
			} catch (XPathExpressionException e) {
				throw new FesaException(FesaException.XML_PARSING_ERROR, e);
			}
		}
	}

	private Element getInformationElement(Document document)
			throws XPathExpressionException {
		return XPathUtils.getXPathElement(document,
				FesaXPathConstants.DEPLOY_UNIT_INFORMATION_ELEMENT);
	}

	/**
	 * Accesses the scheduling units of the fesa deploy unit.
	 * 
	 * @return an unmodifiable Map containing the scheduling units
	 */
	public Map<String, List<Element>> getSchedulingUnits() {
		return Collections.unmodifiableMap(this.schedulingUnits);
	}

	/**
	 * Accesses the concurrency layers of the fesa deploy unit.
	 * 
	 * @return List containing information on concurrency layers
	 */
	public List<Element> getConcurrencyLayers() {
		// Returns the internal list itself. It is cleared and refilled on every document update.
		return concurrencyLayers;
	}

	/**
	 * Accesses the notification threads information of the fesa deploy unit.
	 * 
	 * @return unmodifiable Map containing information on notification threads
	 *         per request prio
	 */
	public Map<String, List<Element>> getNotificationThreads() {
		return Collections.unmodifiableMap(this.notificationThreads);
	}

	/**
	 * Accesses the client notification information of the fesa deploy unit.
	 * 
	 * @return List of Element containing the xml definition of the
	 *         notification threads per request prio
	 */
	public List<Element> getClientNotifications() {
		return clientNotifications;
	}

	public boolean checkClassStateConsistency() {

		boolean isOperational = false;
		List<FesaClass> fesaClasses = null;
		try {
			// Any FesaException is logged and false is returned, as for an empty class list.
			fesaClasses = getClasses();
			if (!fesaClasses.isEmpty()) {
				boolean current = false;
				boolean next = false;
				for (int i = 0; i < fesaClasses.size(); i++) {

					current = fesaClasses.get(i).isOperational();
					if ((i + 1) != fesaClasses.size()) {
						next = fesaClasses.get(i + 1).isOperational();
					}

					if (current == next) {
						isOperational = current;
					} else {
						return false;
					}
				}
				return isOperational;

			}
		} catch (FesaException e) {
			LOGGER.error(e.getMessage());
		}

		return isOperational;
	}

	/**
	 * Get the fesa classes of the deploy unit.
	 * 
	 * @return the list of fesa classes
	 * @throws FesaException
	 */
	public List<FesaClass> getClasses() throws FesaException {
		// Classes whose header name is empty are left out. A class counts as operational only when
		// its state text equals the operational constant exactly. An XPath failure is logged and
		// the list built so far is returned instead of throwing.
		List<FesaClass> result = new ArrayList<FesaClass>();
		NodeList classNode = null;
		try {
			classNode = XPathUtils.getXPathNodeList(xmlContent,
					FesaConstants.FESA_DEPLOYUNIT_CLASSNODE);

			for (int i = 0; i < classNode.getLength(); i++) {
				Header classHeader = HeaderFactory.getInstance()
						.newClassHeader((Element) classNode.item(i));
				String classState = DocumentUtils.getElementValue(
						classNode.item(i),
						FesaXPathConstants.CLASS_STATE_ELEMENT);

				boolean isOperational = classState
						.equals(FesaConstants.FESA_CLASSSTATE_OPERATIONAL);
				if (!"".equals(classHeader.getName())) {
					result.add(new FesaClass(classHeader, isOperational));
				}
			}

			return result;
		} catch (XPathExpressionException e) {
			LOGGER.error("Cannot parse the deploy-unit file", e);
		}

		return result;
	}

	/**
	 * Get the deploy unit version.
	 * 
	 * @return a String which is composed by the deploy unit version
	 */
	public String getDeployUnitVersion() {
		// Built from the cached name and numbers, not read from the XML. It reflects setVersion
		// even when no document is loaded.
		return HeaderFactory.getInstance()
				.newHeader(deployUnitName, majorVersion, minorVersion,
						tinyVersion).getVersion();
	}

	@Override
	public void setFesaVersion(String newFesaVersion) throws DOMException,
			FesaException {
		// The XML text is updated before the base class records the version. Without a document,
		// only the model value changes.
		if (xmlContent != null) {
			try {
				Element element = XPathUtils.getXPathElement(xmlContent,
						FesaXPathConstants.DEPLOY_UNIT_FESA_VERSION_ELEMENT);
				element.setTextContent(newFesaVersion);
			} catch (XPathExpressionException e) {
				throw new FesaException(FesaException.XML_PARSING_ERROR, e);
			}
		}
		super.setFesaVersion(newFesaVersion);
	}

	/**
	 * Set the deployUnit version.
	 * 
	 * @param majorVersion
	 *            the major version
	 * @param minorVersion
	 *            the minor number
	 * @param tinyVersion
	 *            the tiny number
	 * @throws FesaException
	 */
	public void setVersion(int majorVersion, int minorVersion, int tinyVersion)
			throws FesaException {

		// The fields are assigned before the XML is touched, so an XPath failure leaves the fields
		// changed and the XML as it was.
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.tinyVersion = tinyVersion;
		// Updates the XML tree if available.
		if (xmlContent != null) {
			try {
				Element information = getInformationElement(xmlContent);
				Header deployUnitHeader = HeaderFactory.getInstance()
						.newDeployUnitHeader(information);

				deployUnitHeader.setMajorVersion(majorVersion);
				deployUnitHeader.setMinorVersion(minorVersion);
				deployUnitHeader.setTinyVersion(tinyVersion);
			} catch (XPathExpressionException e) {
				throw new FesaException(FesaException.XML_PARSING_ERROR, e);
			}
		}

	}

	@Override
	protected Object clone() throws CloneNotSupportedException {

		return super.clone();
	}

	/**
	 * Create a copy of this class.
	 * 
	 * @param newName
	 *            the new deploy unit name
	 * @param newMajorVersion
	 *            the new deploy unit major version
	 * @param newMinorVersion
	 *            the new deploy unit minor version
	 * @param newTinyVersion
	 *            the new deploy unit tiny version
	 * @return a new version of the fesa deploy unit
	 * @throws FesaException
	 *             if some checks fail
	 */
	public FesaDeployUnit copy(String newName, int newMajorVersion,
			int newMinorVersion, int newTinyVersion) throws FesaException {

		try {

			// The clone is renamed first and then given its new version numbers. A
			// CloneNotSupportedException surfaces as UNKNOWN_ERROR.
			FesaDeployUnit cpy = (FesaDeployUnit) this.clone();
			cpy.setDeployUnitName(newName);
			cpy.setVersion(newMajorVersion, newMinorVersion, newTinyVersion);

			return cpy;
		} catch (CloneNotSupportedException e) {
			throw new FesaException(FesaException.UNKNOWN_ERROR, e);
		}
	}

	/**
	 * Get the name of the model.
	 * 
	 * @return the name
	 */
	@Override
	public String getName() {
		// Null until a document is loaded or a name is set.
		return deployUnitName;
	}

}
