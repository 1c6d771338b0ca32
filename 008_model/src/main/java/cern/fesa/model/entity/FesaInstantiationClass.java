/*
 * Models a FEC instance document kept in the inherited xmlContent. It reads the class names, the
 * deploy-unit name and the client notification threads of each priority class from that tree, and
 * it writes the FEC name, server name, global device names and FESA version back into the same
 * tree. The FESA version is fixed on the first load, and that first load also configures the
 * version registry. A later document with a different version raises a rollback exception, both
 * here and in checkBackwardCompatibility. defaultSchema first derives fecName from the document
 * URI and then uses it to build the path of the generated instance schema.
 */
package cern.fesa.model.entity;

import cern.fesa.model.Header;
import cern.fesa.model.HeaderFactory;
import cern.fesa.model.VersionRegistry;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaRollBackException;
import cern.fesa.model.validation.FesaInstantiationClxXSDSchema;
import cern.fesa.model.validation.FesaXSDSchema;
import cern.fesa.utils.ResourceLocator;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.xml.XPathUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xdv.clx.builder.ClxBuilderException;
import org.xml.sax.SAXException;

public class FesaInstantiationClass extends FesaModel {

	private static final Logger LOGGER = Logger
			.getLogger(FesaInstantiationClass.class);

	private FesaDeployUnit deployUnit;
	private String fecName;
	private String duName;
	/**
	 * Keyed by the node name of each priority class element, each value holds the element children
	 * of that class's client notification threads element; updateFESADocument rebuilds it on every
	 * update.
	 */
	private final Map<String, List<Element>> notifications = new HashMap<String, List<Element>>();

	/**
	 * Default constructor.
	 */
	public FesaInstantiationClass() {
		// Names start empty rather than null, so getFecName and the cached deploy-unit name are
		// usable before any document is loaded.
		this.xmlContent = null;
		fecName = "";
		duName = "";
		deployUnit = null;
	}

	/**
	 * Left empty, so renaming content in a reloaded document raises no rollback here; only the
	 * FESA version checks can reject a reload.
	 */
	@Override
	protected void checkRollbackChanges(Document doc) {
	}

	/**
	 * Get the classes implemented by the FEC.
	 * 
	 * @return the list of fesa classes
	 */
	public List<FesaClass> getClasses() {
		List<FesaClass> result = new ArrayList<FesaClass>();
		NodeList classNode = null;
		try {
			classNode = XPathUtils.getXPathNodeList(xmlContent, "//"
					+ FesaXPathConstants.FESA_GLOBAL_INSTANCE + "/"
					+ "configuration");

			for (int i = 0; i < classNode.getLength(); i++) {
				// The class name is the node name of the configuration element's grandparent; for
				// a match at A/B/configuration, the class is A.
				String className = classNode.item(i).getParentNode()
						.getParentNode().getNodeName();

				Header newHeader = HeaderFactory.getInstance().newHeader(
						className);
				FesaClass fesaClass = new FesaClass(newHeader);
				result.add(fesaClass);
			}
		} catch (XPathExpressionException e) {
			// The error is only logged, so callers get the classes collected so far, possibly
			// none, instead of an exception.
			LOGGER.error("Cannot parse the instance file", e);
		}

		return result;
	}

	/**
	 * Gets the name of the deploy unit implemented by the FEC.
	 * 
	 * @return the name of the deploy unit
	 * @throws FesaException
	 */
	public String getDUName() throws FesaException {
		try {
			Element element = XPathUtils.getXPathElement(xmlContent, "//"
					+ FesaXPathConstants.DEPLOY_UNIT_NAME_RELATIVE_PATH);
			// The text is also cached in duName. A missing element surfaces as
			// NoSuchElementException and becomes XML_PARSING_ERROR without the cause attached.
			this.duName = element.getTextContent();
		} catch (XPathExpressionException | NoSuchElementException e) {
			LOGGER.error(e.getMessage());
			throw new FesaException(FesaException.XML_PARSING_ERROR);
		}
		return duName;
	}

	/**
	 * Gets the name of the FEC.
	 * 
	 * @return the name of the FEC
	 */
	public String getFecName() {
		return fecName;
	}

	/**
	 * Changes the name of the FEC.
	 * 
	 * @param name
	 *            the new name
	 */
	public void setFecName(String name) {
		// The field changes even when no document is loaded; the root attribute is written only if
		// a document with a root element exists.
		this.fecName = name;
		Element root = null;

		if (xmlContent != null) {
			root = xmlContent.getDocumentElement();
		}

		if (root != null) {
			root.setAttribute(FesaXPathConstants.FEC_NAME_ELEMENT, fecName);
		}
	}

	/**
	 * Changes the name of the server running the FEC.
	 * 
	 * @param serverName
	 *            is the name of the server
	 * @throws FesaException
	 */
	public void setServerName(String serverName) throws FesaException {
		if (xmlContent != null) {
			try {
				Element element = XPathUtils.getXPathElement(xmlContent, "//"
						+ FesaXPathConstants.SERVER_NAME_ELEMENT);
				element.setTextContent(serverName);
			} catch (XPathExpressionException e) {
				throw new FesaException(FesaException.XML_PARSING_ERROR, e);
			}
		}
	}

	/**
	 * Changes the name of the global device instance related to the class with
	 * the name {@code className}.
	 * 
	 * @param className
	 *            is the name of the class
	 * @param GlobalDeviceName
	 *            is the new name of the device instance
	 * @throws FesaException
	 */
	public void setClassGlobalDeviceName(String className,
			String GlobalDeviceName) throws FesaException {
		if (xmlContent != null) {
			try {
				// className is inserted directly into the XPath expression, so it must be a plain
				// element name found under classes.
				Element element = XPathUtils.getXPathElement(xmlContent,
						"//classes/" + className + "/global-instance");
				element.setAttribute("name", GlobalDeviceName);
			} catch (XPathExpressionException e) {
				throw new FesaException(FesaException.XML_PARSING_ERROR, e);
			}
		}
	}

	@Override
	protected void updateFesaVersion(Document content) throws FesaException {
		Assert.notNull(content, "The Document argument cannot be null");
		try {
			String newFesaVersion = XPathUtils.getXPathElementValue(content,
					FesaXPathConstants.INSTANTIATION_FESA_VERSION_ATTRIBUTE);

			// An empty version element counts as no version at all and is rejected.
			if (newFesaVersion.isEmpty()) {
				throw new FesaException(
						FesaException.FESA_VERSION_NOT_SPECIFIED);
			}

			// The first load adopts the document's version and configures the registry for it.
			// Every later load must carry exactly the same string, or the change is rolled back.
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
	protected FesaXSDSchema defaultSchema(Document content)
			throws FesaException, MalformedURLException, IOException {

		// This must run first: it overwrites fecName from the URI, and fecName is part of the
		// schema file name built below.
		updateSchemaLocationInfo(content);

		String toReplace = "";

		// computing the base path of the instantiation file.
		String[] tmpSplittedPath = content.getDocumentURI().split("/");

		toReplace = tmpSplittedPath[tmpSplittedPath.length - 1];
		// The last URI segment is cut off to get the document's directory; for
		// ".../FEC1/file.instance" the base path is ".../FEC1/".
		String basePath = content.getDocumentURI().replace(toReplace, "");
		// From the document's directory the path climbs three levels, then enters the generated
		// and xml directories, and names the file after fecName plus the instance-schema suffix.
		File schemaFileName = new File(basePath + "../../../"
				+ FesaConstants.FESA_GENERATED_DIRECTORY + File.separator
				+ FesaConstants.FESA_XML_DIRECTORY + File.separator + fecName
				+ FesaConstants.DEPLOY_INSTANCE_SCHEMA_FILENAME);

		URL schemaURL = new URL(schemaFileName.getPath());

		URL deploySchemaURL = ServiceLocator.getService(ResourceLocator.class)
				.getModelResourceURL(FesaConstants.FESA_DEPLOY_UNIT_SCHEMA,
						ResourceLocator.ResourceType.XML_RESOURCE,
						fesaVersion);

		FesaInstantiationClxXSDSchema instanceSchema = null;

		try {
			instanceSchema = new FesaInstantiationClxXSDSchema(schemaURL,
					deploySchemaURL);
		} catch (SAXException | ClxBuilderException e) {
			// Parse or build failures are only logged, so this method can return null and callers
			// must expect that.
			LOGGER.error(e.getMessage());
		}

		return instanceSchema;
	}

	private void updateSchemaLocationInfo(Document content) {

		if (content == null) {
			return;
		}

		String[] tmpFecName = content.getDocumentURI()
				.replace(
						FesaConstants.FESA_INSTANCE_EXAMPLE_NAME,
						"")
				.split("/");
		// The FEC name is the second-to-last path segment; for a URI ending "/FEC1/file" the
		// segments end with "FEC1", "file", giving "FEC1".
		fecName = tmpFecName[tmpFecName.length - 2];

	}

	/**
	 * Get the deploy unit.
	 * 
	 * @return the deploy unit used by this instance model
	 */
	public FesaDeployUnit getDeployUnit() {
		return deployUnit;
	}

	/**
	 * Set the deploy unit used by this instance model.
	 * 
	 * @param deployUnit
	 *            the deploy unit
	 */
	public void setDeployUnit(FesaDeployUnit deployUnit) {
		this.deployUnit = deployUnit;
	}

	@Override
	protected void checkBackwardCompatibility(Document content)
			throws FesaException, TransformerException {

		super.checkBackwardCompatibility(content);

		// A null version means no document has set one yet, and this is treated as a mismatch.
		if (fesaVersion == null) {
			throw new FesaRollBackException(
					FesaRollBackException.MISMATCH_FESA_VERSION, this);
		} else {
			try {
				if (!fesaVersion.equals(XPathUtils.getXPathElementValue(
						content, FesaXPathConstants.INSTANTIATION_FESA_VERSION_ATTRIBUTE))) {

					throw new FesaRollBackException(
							FesaRollBackException.MISMATCH_FESA_VERSION, this);
				}
			} catch (XPathExpressionException e) {
				// XPath failures while reading the version are reported as an unspecified version.
				throw new FesaException(
						FesaException.FESA_VERSION_NOT_SPECIFIED, e);
			}
		}
	}

	@Override
	protected void updateFESADocument() throws FesaException,
			FesaRollBackException {

		try {
			// Clearing first stops priority classes from a previous document surviving a reload.
			notifications.clear();
			NodeList classes = XPathUtils.getXPathNodeList(xmlContent,
					FesaXPathConstants.INSTANTIATION_PRIO_MANAGEMENT_CLASSES_ELEMENT);

			if (classes.getLength() > 0) {
				NodeList tmpList = classes.item(0).getChildNodes();
				for (int i = 0; i < tmpList.getLength(); i++) {
					if (tmpList.item(i) instanceof Element) {

						Element prioClass = (Element) tmpList.item(i);

						// Every priority class gets an entry, even with an empty list when it has
						// no notification threads element.
						List<Element> notificationThreads = new ArrayList<Element>();

						// getElementsByTagName searches all descendants, but only the first
						// match's element children are collected.
						NodeList clientNotification = prioClass
								.getElementsByTagName(FesaXPathConstants.INSTANTIATION_CLIENT_NOTIFICATION_THREADS_ELEMENT);

						if (clientNotification != null
								&& clientNotification.getLength() > 0) {

							NodeList tmplistNotification = clientNotification
									.item(0).getChildNodes();

							for (int j = 0; j < tmplistNotification.getLength(); j++) {
								if (tmplistNotification.item(j) instanceof Element) {
									notificationThreads
											.add((Element) tmplistNotification
													.item(j));
								}
							}
						}

						notifications.put(prioClass.getNodeName(),
								notificationThreads);
					}
				}
			}
		} catch (XPathExpressionException e) {
			throw new FesaException(FesaException.XML_PARSING_ERROR, e);
		}
	}

	/**
	 * Returns the "prio-management" section of the FEC instance file.
	 * 
	 * @return a Map&lt;String, List&lt;Element&gt;&gt; object
	 */
	public Map<String, List<Element>> getNotifications() {
		// The live map is returned; caller edits change model state and are discarded by the next
		// updateFESADocument.
		return notifications;
	}

	@Override
	public void setFesaVersion(String newFesaVersion) throws DOMException,
			FesaException {
		// Unlike updateFesaVersion, this skips the mismatch check and the registry configuration.
		// The field is set before the tree, so it changes even if the lookup below fails.
		this.fesaVersion = newFesaVersion;

		if (xmlContent != null) {
			try {
				Element element = XPathUtils.getXPathElement(xmlContent,
						FesaXPathConstants.INSTANTIATION_FESA_VERSION_ATTRIBUTE);
				element.setTextContent(newFesaVersion);
			} catch (XPathExpressionException e) {
				throw new FesaException(FesaException.XML_PARSING_ERROR, e);
			}
		}
	}

	/**
	 * Get the name of this instance.
	 * 
	 * @return the name
	 */
	@Override
	public String getName() {
		if (deployUnit != null) {
			// For example, a deploy unit named "MyDU" yields "MyDUInstance"; with no deploy unit
			// set, the name is just "Instance".
			return deployUnit.getName() + "Instance";
		}

		return "Instance";
	}
}
