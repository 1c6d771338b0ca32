/*
 * Models a class design held as an XML document, keeping its name, three-part version, type flags,
 * state and repository path in fields that mirror parts of that document. updateFESADocument
 * copies those values out of xmlContent, while setName and setVersion pass new values to the
 * header built over the information element, and setFesaVersion and setRepositoryPath set element
 * text directly. The name recorded at the first read is what checkRollbackChanges and
 * checkBackwardCompatibility compare new content against, and flushContent clears it so the next
 * document starts fresh. Other queries run XPath over xmlContent to list relationships, actions,
 * properties, enums and bitmaps, or to find ID-bearing elements another class has that this one
 * lacks.
 */
package cern.fesa.model.entity;

import cern.fesa.model.Header;
import cern.fesa.model.HeaderFactory;
import cern.fesa.model.VersionRegistry;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaRollBackException;
import cern.fesa.model.validation.FesaXSDSchema;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.xml.XPathUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.springframework.util.Assert;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class representing the fesa
 */

public class FesaClass extends FesaModel implements Serializable, Cloneable, Comparable<FesaClass> {
	private static final long serialVersionUID = 1L;
//=======================================================
// CLASS VARIABLES
//=======================================================
	protected String name;
	private int majorVersion;
	private int minorVersion;
	private int tinyVersion;
	/**
	 * Set together with isAbstract from the class type element on each updateFESADocument call.
	 */
	private boolean isExtensible;
	private boolean isAbstract;
	/**
	 * True only when the state element's text equals CLASS_STATE_OPERATIONAL_VALUE.
	 */
	protected boolean isOperational;
	protected String repositoryPath;

//=======================================================
// CONSTRUCTORS
//========================================================	

	public FesaClass() {
	}

	/**
	 * Sets identity only; xmlContent is left untouched and the type and state flags keep their
	 * false defaults until a document is read.
	 */
	public FesaClass(String className, int majorVersion, int minorVersion, int tinyVersion) {
		this.name = className;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.tinyVersion = tinyVersion;
	}

	/**
	 * Generic class
	 * 
	 * @param header
	 */
	public FesaClass(Header header) {
		this(header.getName(), header.getMajorVersion(), header.getMinorVersion(), header.getTinyVersion());
	}

	/**
	 * @param header
	 * @param isOperational
	 */
	public FesaClass(Header header, boolean isOperational) {
		// The flag given here lasts only until updateFESADocument reads the state element and
		// replaces it.
		this(header.getName(), header.getMajorVersion(), header.getMinorVersion(), header.getTinyVersion());
		this.isOperational = isOperational;
	}

	@Override
	public void flushContent(Document doc)
			throws FesaRollBackException, FesaException, TransformerException, IOException {
		// Clearing name matters: it turns off the rename check in checkRollbackChanges and lets
		// updateFESADocument take the name from the next document.
		name = null;
		majorVersion = 0;
		minorVersion = 0;
		tinyVersion = 0;
		repositoryPath = null;
		super.flushContent(doc);
	}

	@Override
	protected void checkRollbackChanges(Document doc) throws FesaException {
		// Null name means no earlier document set a reference name, so there is nothing to
		// compare.
		if (name == null) {
			// no previous save
			return;
		}
		try {
			Element information = getInformationElement(doc);
			// check if the name has changed
			String newName = HeaderFactory.getInstance().newClassHeader(information).getName();
			// The header name is read from the incoming doc, but setName below writes the
			// remembered name into xmlContent, not into doc, before the rollback is thrown.
			if (!name.equals(newName)) {
				// the class name has changed
				setName(name);
				throw new FesaRollBackException(FesaRollBackException.FESA_CLASS_NAME_CHANGED, this);
			}
		} catch (XPathExpressionException e) {
			throw new FesaException(FesaException.XML_PARSING_ERROR, e);
		}
	}

	@Override
	protected void updateFESADocument() throws FesaException {
		// Every field below is derived from xmlContent, so the content must be set before this
		// runs.
		if (xmlContent == null) {
			throw new FesaException(FesaException.XML_PARSING_ERROR);
		}
		try {
			Element information = getInformationElement(xmlContent);
			Header classHeader = HeaderFactory.getInstance().newClassHeader(information);
			// Only the name is guarded; versions, flags, state and repository path are overwritten
			// on every call.
			if (name == null) {
				// if the method is called twice, the value could be overwrite if names have
				// changed
				name = classHeader.getName();
			}
			// refresh version
			majorVersion = classHeader.getMajorVersion();
			minorVersion = classHeader.getMinorVersion();
			tinyVersion = classHeader.getTinyVersion();
			// get extensible
			String result = XPathUtils.getXPathElementValue(xmlContent, FesaXPathConstants.CLASS_TYPE_ELEMENT);
			// A class is extensible unless its type text is exactly "Final", and abstract when it is
			// exactly "Abstract".
			isExtensible = !result.equals("Final");
			// So a type of "Abstract" gives isExtensible true and isAbstract true, while "Final"
			// gives false for both.
			isAbstract = result.equals("Abstract");
			// get status
			result = XPathUtils.getXPathElementValue(xmlContent, FesaXPathConstants.CLASS_STATE_ELEMENT);
			isOperational = result.equals(FesaXPathConstants.CLASS_STATE_OPERATIONAL_VALUE);
			repositoryPath = XPathUtils.getXPathElementValue(xmlContent,
					FesaXPathConstants.CLASS_REPOSITORY_PATH_ELEMENT);

		} catch (XPathExpressionException e) {
			throw new FesaException(FesaException.XML_PARSING_ERROR, e);
		}
	}

	@Override
	protected void updateFesaVersion(Document content) throws FesaException {
		Assert.notNull(content, "The Document argument cannot be null");
		try {
			String newFesaVersion = XPathUtils.getXPathElementValue(content,
					FesaXPathConstants.CLASS_FESA_VERSION_ELEMENT);
			// Trimming first means text that is only whitespace is treated as unspecified and, for
			// example, " X " matches a stored "X".
			newFesaVersion = newFesaVersion.trim();
			if (newFesaVersion.isEmpty()) {
				throw new FesaException(FesaException.FESA_VERSION_NOT_SPECIFIED);
			}
			// The first document fixes the version and configures the registry once; every later
			// document must carry the same trimmed value or the load is rolled back.
			if (fesaVersion == null) {
				fesaVersion = newFesaVersion;
				// configure the registry
				((VersionRegistry) ServiceLocator.getService(VersionRegistry.class)).configureVersion(fesaVersion);
			} else if (!fesaVersion.equals(newFesaVersion)) {
				throw new FesaRollBackException(FesaRollBackException.MISMATCH_FESA_VERSION, this);
			}
		} catch (XPathExpressionException e) {
			throw new FesaException(FesaException.XML_PARSING_ERROR, e);
		}
	}

	@Override
	protected FesaXSDSchema defaultSchema(Document content) {
		// Relies on fesaVersion having been set by updateFesaVersion; the schema is chosen by that
		// version and this runtime class.
		return ((VersionRegistry) ServiceLocator.getService(VersionRegistry.class)).getXSDSchema(fesaVersion,
				getClass());
	}

	@Override
	protected void checkBackwardCompatibility(Document content) throws FesaException, TransformerException {
		// The base check runs before the null test, so it sees the content even when null.
		super.checkBackwardCompatibility(content);
		if (content == null) {
			throw new FesaRollBackException(FesaException.XML_PARSING_ERROR, this);
		}
		try {
			Element information = getInformationElement(content);
			// check if the name has changed
			String newName = HeaderFactory.getInstance().newClassHeader(information).getName();
			// Unlike checkRollbackChanges, a rename here is rejected without writing the old name
			// back.
			if (name != null && !name.equals(newName)) {
				throw new FesaRollBackException(FesaRollBackException.FESA_CLASS_NAME_CHANGED, this);
			}
		} catch (XPathExpressionException e) {
			throw new FesaException(FesaException.XML_PARSING_ERROR, e);
		}
	}

	/**
	 * 
	 * @param fesaClass
	 * @return the elements that are in fesaClass and not in the class represented
	 *         by this model
	 * @throws FesaException
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	public Document getDifferences(FesaClass fesaClass)
			throws FesaException, ParserConfigurationException, TransformerException {
		// The result starts with a shallow import of this class's root element, so it carries the
		// root's name and attributes but none of its children.
		Document result = XmlUtils.createNewDocument();
		Node rootElement = result.importNode(xmlContent.getDocumentElement(), false);
		result.appendChild(rootElement);
		Document modelClass = fesaClass.getXmlContent();
		// go through every class node
		NodeList children = modelClass.getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				isElementInClass((Element) children.item(i), result);
			}
		}
		return result;
	}

	/**
	 * Recursion descends through elements without an ID attribute and stops at the first element
	 * that has one, so ID elements nested inside an ID element are never checked on their own.
	 */
	private void isElementInClass(Element element, Document result) throws TransformerException, FesaException {
		// we want only the top elements with an ID attribute
		if (!element.hasAttribute(FesaXPathConstants.ID_ATTRIBUTE)) {
			// it's not a top element, so we explore the children
			NodeList children = element.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i) instanceof Element) {
					// loop on all the children
					isElementInClass((Element) children.item(i), result);
				}
			}
			// we stop here
			return;
		}
		// the element has an ID attribute, we construct the path
		String path = XmlUtils.getPathWithID(element);
		// The lookup's return value is unused; only a NoSuchElementException, meaning the path is
		// absent in this class, causes the element to be copied.
		try {
			// get the element from fesa class design
			XPathUtils.getXPathElement(xmlContent, path);
		} catch (NoSuchElementException e) {
			// the element is not in the class, so we add it to the new document
			XmlUtils.addNodeToDocument(element, result, true);
		} catch (XPathExpressionException e) {
			throw new FesaException(FesaException.XML_PARSING_ERROR, e);
		}
	}

//=======================================================
// GETTER & SETTER
//=======================================================
	@Override
	public String getName() {
		return name;
	}

	/**
	 * The field is updated even if no content is loaded; with content, the new name is also passed
	 * to the header built over the information element.
	 */
	public void setName(String newName) throws FesaException {
		name = newName;
		if (xmlContent != null) {
			try {
				Element information = getInformationElement(xmlContent);
				Header classHeader = HeaderFactory.getInstance().newClassHeader(information);
				classHeader.setName(newName);
			} catch (XPathExpressionException e) {
				throw new FesaException(FesaException.XML_PARSING_ERROR, e);
			}
		}
	}

	/**
	 * Both the rollback checks and the setters locate the header through this one XPath, so all of
	 * them follow the same element.
	 */
	private Element getInformationElement(Document document) throws XPathExpressionException {
		String nodePath = FesaXPathConstants.CLASS_INFORMATION_ELEMENT;
		return XPathUtils.getXPathElement(document, nodePath);
	}

	/***********************************************************
	 * VERSION
	 ***********************************************************/
	public String getVersion() {
		// The version string's format is decided by the header built from the current fields, not
		// by this class.
		return HeaderFactory.getInstance().newHeader(name, majorVersion, minorVersion, tinyVersion).getVersion();
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public int getTinyVersion() {
		return tinyVersion;
	}

	/**
	 * Like setName, the fields change first and the header is only touched when xmlContent is
	 * present.
	 */
	public void setVersion(int majorVersion, int minorVersion, int tinyVersion) throws FesaException {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.tinyVersion = tinyVersion;
		if (xmlContent != null) {
			try {
				Element information = getInformationElement(xmlContent);
				Header classHeader = HeaderFactory.getInstance().newClassHeader(information);
				classHeader.setMajorVersion(majorVersion);
				classHeader.setMinorVersion(minorVersion);
				classHeader.setTinyVersion(tinyVersion);
			} catch (XPathExpressionException e) {
				throw new FesaException(FesaException.XML_PARSING_ERROR, e);
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof FesaClass) {
			FesaClass tmp = (FesaClass) obj;
			// Two classes are equal when name and version string match, so type flags, state and
			// content play no part; any other kind of object falls back to the base equals.
			if (tmp.getName().equals(name) && tmp.getVersion().equals(getVersion())) {
				return true;
			}
			return false;
		}
		return super.equals(obj);
	}

	public boolean isExtensible() {
		return isExtensible;
	}

	public boolean isAbstract() {
		return isAbstract;
	}

	/**
	 * 
	 * @return the class extended by the current class, null if it is not extending
	 *         any class
	 * @throws FesaException
	 */
	public FesaClass getExtendedClass() throws FesaException {
		// Builds the path //RELATIONSHIP/INHERITANCE from the constants; if several elements
		// match, only the first is returned.
		List<FesaClass> tmp = getClassModelRelation(new StringBuilder("//").append(FesaXPathConstants.RELATIONSHIP)
				.append("/").append(FesaXPathConstants.INHERITANCE).toString());
		if (tmp.size() > 0) {
			return tmp.get(0);
		}
		return null;
	}

	public List<FesaClass> getAggregationClasses() throws FesaException {
		return getClassModelRelation(new StringBuilder("//").append(FesaXPathConstants.RELATIONSHIP).append("/")
				.append(FesaXPathConstants.ASSOCIATION).toString());
	}

	public List<FesaClass> getCompositionClasses() throws FesaException {
		return getClassModelRelation(new StringBuilder("//").append(FesaXPathConstants.RELATIONSHIP).append("/")
				.append(FesaXPathConstants.COMPOSITION).toString());
	}

	/**
	 * 
	 * @param nodePath path to a relationship
	 * @return the classes referenced by the relationship elements
	 * @throws FesaException
	 */
	private List<FesaClass> getClassModelRelation(String nodePath) throws FesaException {
		// Each matching element becomes a new FesaClass built from its header alone, so the
		// returned objects carry name and version but no xmlContent.
		try {
			NodeList nodeList = XPathUtils.getXPathNodeList(xmlContent, nodePath);
			List<FesaClass> result = new ArrayList<>();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node aNode = nodeList.item(i);
				if (aNode.getNodeType() == Node.ELEMENT_NODE) {
					Header header = HeaderFactory.getInstance().newClassHeader((Element) aNode);
					result.add(new FesaClass(header));
				}
			}
			return result;
		} catch (XPathExpressionException e) {
			throw new FesaException(FesaException.XML_PARSING_ERROR, e);
		}

	}

	public List<String> getRtActions() {
		List<String> rtActions = new ArrayList<>();
		NodeList actions = null;
		try {
			// An XPath error ends the loop and returns whatever names were gathered so far,
			// possibly none.
			actions = XPathUtils.getXPathNodeList(xmlContent, FesaXPathConstants.FESA_RT_ACTIONS_PATH);
			for (int i = 0; i < actions.getLength(); i++) {
				// Every node matched by the path is cast to Element, so the path must select only
				// elements.
				Element action = (Element) actions.item(i);
				String actionName = action.getAttribute(FesaXPathConstants.FESA_ACTION_NAME_ATTRIBUTE);
				rtActions.add(actionName);
			}
		} catch (XPathExpressionException e) {
			return rtActions;
		}
		return rtActions;
	}

	public List<String> getCustomServerActions() {
		List<String> serverActions = new ArrayList<>();
		// Get actions are collected before set actions, each kept only when its implementation
		// attribute is exactly "custom"; a name found in both lists appears twice.
		NodeList actions = xmlContent.getElementsByTagName(FesaXPathConstants.FESA_GET_SERVER_ACTIONS_ELEMENT);
		for (int i = 0; i < actions.getLength(); i++) {
			Element action = (Element) actions.item(i);
			if (action.getAttribute(FesaXPathConstants.FESA_ACTION_IMPLEMENTATION_ATTRIBUTE).equals("custom")) {
				String actionName = action.getAttribute(FesaXPathConstants.FESA_ACTION_NAME_ATTRIBUTE);
				serverActions.add(actionName);
			}
		}
		actions = xmlContent.getElementsByTagName(FesaXPathConstants.FESA_SET_SERVER_ACTIONS_ELEMENT);
		for (int i = 0; i < actions.getLength(); i++) {
			Element action = (Element) actions.item(i);
			if (action.getAttribute(FesaXPathConstants.FESA_ACTION_IMPLEMENTATION_ATTRIBUTE).equals("custom")) {
				String actionName = action.getAttribute(FesaXPathConstants.FESA_ACTION_NAME_ATTRIBUTE);
				serverActions.add(actionName);
			}
		}
		return serverActions;
	}

	public List<String> getProperties() {
		List<String> result = new ArrayList<>();
		NodeList properties = null;
		try {
			properties = XPathUtils.getXPathNodeList(xmlContent, FesaXPathConstants.FESA_PROPERTIES_XPATH);
			for (int i = 0; i < properties.getLength(); i++) {
				Element property = (Element) properties.item(i);
				// Property names are read through the same name attribute constant used for
				// actions.
				String propertyName = property.getAttribute(FesaXPathConstants.FESA_ACTION_NAME_ATTRIBUTE);
				result.add(propertyName);
			}

		} catch (XPathExpressionException e) {
			return result;
		}
		return result;
	}

	public List<String> getEnums() {
		List<String> result = new ArrayList<>();
		NodeList enums = null;
		try {
			// Like getRtActions, an XPath failure yields the names found so far instead of an
			// exception.
			enums = XPathUtils.getXPathNodeList(xmlContent, FesaXPathConstants.FESA_ENUMS_PATH);
			for (int i = 0; i < enums.getLength(); i++) {
				Element enumElement = (Element) enums.item(i);
				String enumName = enumElement.getAttribute(FesaXPathConstants.FESA_ACTION_NAME_ATTRIBUTE);
				result.add(enumName);
			}
		} catch (XPathExpressionException e) {
			return result;
		}
		return result;
	}

	public List<String> getBitMaps() {
		List<String> result = new ArrayList<>();
		NodeList enums = null;
		try {
			// Same pattern as getEnums but over the bitmaps path.
			enums = XPathUtils.getXPathNodeList(xmlContent, FesaXPathConstants.FESA_BITMAPS_PATH);
			for (int i = 0; i < enums.getLength(); i++) {
				Element enumElement = (Element) enums.item(i);
				String enumName = enumElement.getAttribute(FesaXPathConstants.FESA_ACTION_NAME_ATTRIBUTE);
				result.add(enumName);
			}
		} catch (XPathExpressionException e) {
			return result;
		}
		return result;
	}

	@Override
	public void setFesaVersion(String newFesaVersion) throws DOMException, FesaException {
		// The document text is rewritten only when content is loaded; the base setter runs in
		// either case.
		if (xmlContent != null) {
			try {
				Element element = XPathUtils.getXPathElement(xmlContent, FesaXPathConstants.CLASS_FESA_VERSION_ELEMENT);
				element.setTextContent(newFesaVersion);
			} catch (XPathExpressionException e) {
				throw new FesaException(FesaException.XML_PARSING_ERROR, e);
			}
		}
		super.setFesaVersion(newFesaVersion);
	}

	public boolean isOperational() {
		return isOperational;
	}

	public String getRepositoryPath() {
		return repositoryPath;
	}

	public void setRepositoryPath(String repositoryPath) throws FesaException {
		this.repositoryPath = repositoryPath;
		// The field changes even without content; with content, the repository path element's text
		// is replaced.
		if (xmlContent != null) {
			try {
				Element element = XPathUtils.getXPathElement(xmlContent, FesaXPathConstants.CLASS_REPOSITORY_PATH_ELEMENT);
				element.setTextContent(repositoryPath);
			} catch (XPathExpressionException e) {
				throw new FesaException(FesaException.XML_PARSING_ERROR, e);
			}
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public FesaClass copy(String newName, int newMajorVersion, int newMinorVersion, int newTinyVersion)
			throws FesaException {
		try {
			// The clone is renamed and re-versioned through the setters, so the header of its
			// xmlContent, when present, follows the new values.
			FesaClass cpy = (FesaClass) clone();
			cpy.setName(newName);
			cpy.setVersion(newMajorVersion, newMinorVersion, newTinyVersion);
			return cpy;
		} catch (CloneNotSupportedException e) {
			throw new FesaException(FesaException.UNKNOWN_ERROR, e);
		}
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public int compareTo(FesaClass o) {
		// Orders by name alone, so two versions of the same class compare as 0 even though equals
		// tells them apart.
		return name.compareTo(o.name);
	}
}
