package cern.fesa.model.validation;

import cern.fesa.model.DocumentUtils;
import cern.fesa.model.exception.FesaException;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xpath.XPathAPI;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDIdentityConstraintDefinition;
import org.eclipse.xsd.XSDModelGroupDefinition;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDTypeDefinition;
import org.eclipse.xsd.XSDXPathDefinition;
import org.eclipse.xsd.util.XSDResourceFactoryImpl;
import org.eclipse.xsd.util.XSDResourceImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Wraps an XSD loaded through EMF and gathers the key and keyref definitions from its included
 * schemas, keyed by alias name, so that keyref attributes of a document can be checked and offered
 * values.
 */
public class FesaXSDSchema implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(FesaXSDSchema.class);

	protected XSDSchema internalSchema;

	protected XSDSchema includedSchema;

	private Map<String, XSDIdentityConstraintDefinition> keyrefs = new HashMap<String, XSDIdentityConstraintDefinition>();

	private Map<String, XSDIdentityConstraintDefinition> keys = new HashMap<String, XSDIdentityConstraintDefinition>();

	private URL url;

	// begin xml methods

	public FesaXSDSchema(URL url) throws FesaException, IOException {
		super();
		this.url = url;
		configuration();
	}

	private void configuration() throws FesaException, IOException {
		// register XSDResourceFactoryImpl to manage .xsd files
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("xsd",
				new XSDResourceFactoryImpl());

		ResourceSet resourceSet = new ResourceSetImpl();
		URI uri = null;
		XSDResourceImpl xsdSchemaResource = null;

		try {
			uri = URI.createURI(url.toString(), false, 0);
			xsdSchemaResource = (XSDResourceImpl) resourceSet.getResource(uri,
					true);
		} catch (RuntimeException e1) {
			throw new FesaException(FesaException.XSD_SCHEMA_NOT_FOUND, e1,
					url.toString());
		}
		xsdSchemaResource.load(resourceSet.getLoadOptions());
		// get the first schema of the resource
		internalSchema = xsdSchemaResource.getSchema();
		// try to find include inside the main schema
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// do not resolve external entities while reading the schema
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			Document doc = documentBuilder.parse(new File(uri.toFileString()));
			DocumentUtils.logDocument(doc, Logger.getLogger(FesaXSDSchema.class));
			// This matches only the literal "xsd:" prefix. A schema written with another prefix
			// yields no root, and its includes are skipped.
			Node root = doc.getElementsByTagName("xsd:schema").item(0);
			if (root != null) {
				List<Element> list = DocumentUtils.getElements(root,
						"xsd:include");
				for (Element l : list) {
					File includedSchemaFile = new File(url.toString());
					String path = l.getAttribute("schemaLocation");
					URL schemaPath = null;
					// An absolute location gets a file scheme. A relative one is joined to the
					// parent of the main schema URL, so "types.xsd" next to "file:/a/main.xsd"
					// becomes "file:/a/types.xsd".
					if (path.startsWith(File.separator)) {
						schemaPath = new URL("file://" + path);
					} else {
						schemaPath = new URL(((includedSchemaFile
								.getParentFile().getPath()))
								+ File.separator + path);
					}
					uri = URI.createURI(schemaPath.toString(), false, 0);
					xsdSchemaResource = (XSDResourceImpl) resourceSet
							.getResource(uri, true);
					xsdSchemaResource.load(resourceSet.getLoadOptions());
					// get the first schema of the resource
					includedSchema = xsdSchemaResource.getSchema();
					// go through all the descriptors defined in the included
					// files
					for (EObject tmp : includedSchema.eContents()) {
						goThroughContents(tmp, "//xsd:element");
					}
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
	}

	/**
	 * Walks the EMF schema tree depth-first while building an XPath-like path. Keys and keyrefs
	 * with the same alias name overwrite each other, so the last one visited wins.
	 */
	protected void goThroughContents(EObject object, String path) {
		if (object instanceof XSDElementDeclaration) {
			XSDElementDeclaration element = (XSDElementDeclaration) object;
			// A nameless declaration is a reference, so its resolved target is walked instead.
			if (element.getName() == null) {
				element = element.getResolvedElementDeclaration();
			}
			// Stops the recursion when the element already appears in the path, which breaks cycles
			// from recursive element definitions. Any path containing "para" is also cut off here.
			if ((path + "/").contains("/" + element.getAliasName() + "/")
					|| path.contains("para")) {
				return;
			}
			String newPath = path + "" + "/" + element.getAliasName();

			// Entry 0 of the substitution group is the head element itself, so only the other
			// members are walked. They get the parent path because they stand in the head's place.
			if (element.getSubstitutionGroup().size() > 1) {
				EList<XSDElementDeclaration> list = element
						.getSubstitutionGroup();
				for (int i = 1; i < list.size(); i++) {
					goThroughContents((EObject) list.get(i), path);
				}
			}
			if (element.getType() != null) {
				goThroughContents(element.getType(), newPath);
			}
			for (EObject tmp : element.eContents()) {
				goThroughContents(tmp, newPath);
			}
		} else if (object instanceof XSDAttributeDeclaration) {
			XSDAttributeDeclaration attr = (XSDAttributeDeclaration) object;
			String newPath = path + "" + "/" + "@" + attr.getAliasName();
			for (EObject tmp : attr.eContents()) {
				goThroughContents(tmp, newPath);
			}
		} else if (object instanceof XSDIdentityConstraintDefinition) {
			XSDIdentityConstraintDefinition key = (XSDIdentityConstraintDefinition) object;
			if (key.getReferencedKey() != null) {
				keyrefs.put(key.getAliasName(), key);
			} else {
				keys.put(key.getAliasName(), key);
			}
			for (EObject tmp : key.eContents()) {
				goThroughContents(tmp, path);
			}
		} else if (object instanceof XSDModelGroupDefinition) {
			XSDModelGroupDefinition group = (XSDModelGroupDefinition) object;
			if (group.getAliasName() == null) {
				group = group.getResolvedModelGroupDefinition();
			}
			for (EObject tmp : group.eContents()) {
				goThroughContents(tmp, path);
			}
		} else if (object instanceof XSDComplexTypeDefinition) {
			XSDComplexTypeDefinition type = (XSDComplexTypeDefinition) object;
			XSDTypeDefinition definition = type.getBaseType();
			// anyType is the root of the type hierarchy, so the walk stops there instead of
			// descending into it.
			if (definition != null && !definition.getName().equals("anyType")) {
				goThroughContents(definition, path);
			}
			for (EObject tmp : object.eContents()) {
				goThroughContents(tmp, path);
			}
		} else {
			for (EObject tmp : object.eContents()) {
				goThroughContents(tmp, path);
			}
		}
	}

	/**
	 * Validates a document against the XSDSchema
	 * 
	 * @param document
	 * @return a List containing the list of errors
	 * @throws FesaException
	 *             error while retrieving the keys and keyrefs
	 * @throws TransformerException
	 * @throws IOException
	 */

	public List<FesaDocumentError> validateDocument(Document document)
			throws FesaException, TransformerException, IOException,
			SAXNotRecognizedException, SAXNotSupportedException {

		DOMParser p = XmlUtils.getDOMParser();
		FesaErrorHandler errorHandler = new FesaErrorHandler(getKeyrefs(), p,
				document);
		// The document URI serves as both system id and base, so relative references resolve
		// against the document's own location.
		String systemId = document.getDocumentURI();
		p.setErrorHandler(errorHandler);
		p.parse(new XMLInputSource("", systemId, systemId, XmlUtils
				.getInputStream(document), "UTF-8"));

		List<FesaDocumentError> errors = errorHandler.getErrors();

		return errors;
	}

	/**
	 * Returns all the possible values for a keyref attribute
	 * 
	 * @param attr
	 *            the Attr
	 * @return the possible values, or null if no keyref applies
	 * @throws FesaException
	 *             error while retrieving the keys and keyrefs
	 * @throws TransformerException
	 */
	public String[] getKeyRefPossibleValues(Attr attr)
			throws FesaException, TransformerException {
		List<String> result = null;
		// get the XSD Keyref
		XSDIdentityConstraintDefinition keyref = findKeyRef(attr);
		if (keyref == null) {
			return null;
		}
		result = new ArrayList<String>();
		// get the XSD Key associated with the XSD Keyref
		XSDIdentityConstraintDefinition key = keys.get(keyref
				.getReferencedKey().getAliasName());
		// retrieve the XPath selector of the key
		String xpathElements = (key.getSelector() != null) ? key.getSelector()
				.getValue() : "";
		// get the root of the elements on wich the XPathAPI will limit its
		// search
		Node root = null;
		if (keyref.getContainer() instanceof XSDElementDeclaration) {
			XSDElementDeclaration container = (XSDElementDeclaration) keyref
					.getContainer();
			String elementName = container.getName();
			// The search is limited to the nearest enclosing element named like the keyref's
			// container. If none is found, the result is null rather than an empty array.
			root = XmlUtils.findElement(elementName, (Element) attr
					.getOwnerElement().getParentNode());
		}
		if (root == null) {
			return null;
		}

		NodeIterator iterator = XPathAPI.selectNodeIterator(root, xpathElements);
		Node tmp = iterator.nextNode();
		while (tmp != null) {
			// Only the first key field is used, and its leading "@" is stripped, so "@name"
			// becomes "name".
			String attrName = key.getFields().get(0).getValue().substring(1);
			String attrValue = tmp.getAttributes().getNamedItem(attrName)
					.getNodeValue();
			// Values are deduplicated while keeping the order of first appearance.
			if (!result.contains(attrValue)) {
				result.add(attrValue);
			}
			tmp = iterator.nextNode();
		}

		return result.toArray(new String[result.size()]);
	}

	/**
	 * Looks for the keyref corresponding to an Attr within the XSDSchema
	 * 
	 * @param attr
	 * @return The XSDIdentityConstraintDefinition if found, null otherwise
	 * @throws TransformerException
	 */
	private XSDIdentityConstraintDefinition findKeyRef(Attr attr)
			throws TransformerException {
		Collection<XSDIdentityConstraintDefinition> keyrefsValues = keyrefs
				.values();
		Node node = attr.getOwnerElement();

		for (XSDIdentityConstraintDefinition keyref : keyrefsValues) {
			if (keyref.getSelector() != null) {
				String xpath = keyref.getSelector().getValue();
				for (XSDXPathDefinition field : keyref.getFields()) {
					// A keyref applies only if one of its fields names this attribute and its
					// selector reaches the owner element.
					if (field.getValue().equals("@" + attr.getName())) {
						Node root = null;
						if (keyref.getContainer() instanceof XSDElementDeclaration) {
							XSDElementDeclaration container = (XSDElementDeclaration) keyref
									.getContainer();
							String elementName = container.getName();
							root = XmlUtils.findElement(elementName,
									(Element) node.getParentNode());
						}
						if (root != null) {
							NodeList selects = XPathAPI.selectNodeList(root,
									xpath);
							if (selects != null) {
								for (int i = 0; i < selects.getLength(); i++) {
									String s1 = (XmlUtils.getPath(selects
											.item(i)));
									String s2 = (XmlUtils.getPath(node));
									// Nodes are compared by path, not by identity. Iteration order
									// over the HashMap is unspecified, so when several keyrefs
									// match, which one is returned is arbitrary.
									if (s1.equals(s2)) {
										return keyref;
									}
								}
							}
						}
					}
				}
			}
		}

		return null;
	}

	// end xml methods

	// setters & getters

	/**
	 * @return the keyrefs
	 */
	public Map<String, XSDIdentityConstraintDefinition> getKeyrefs() {
		// Read-only view that reflects later changes, because the setters refill the same map
		// instead of replacing it.
		return Collections.unmodifiableMap(keyrefs);
	}

	/**
	 * @param keyrefs
	 *            the keyrefs to set
	 */
	public void setKeyrefs(
			Map<String, XSDIdentityConstraintDefinition> keyrefs) {
		this.keyrefs.clear();
		this.keyrefs.putAll(keyrefs);
	}

	/**
	 * @return the keys
	 */
	public Map<String, XSDIdentityConstraintDefinition> getKeys() {
		return Collections.unmodifiableMap(keys);
	}

	/**
	 * @param keys
	 *            the keys to set
	 */
	public void setKeys(Map<String, XSDIdentityConstraintDefinition> keys) {
		this.keys.clear();
		this.keys.putAll(keys);
	}

	/**
	 * @param key
	 * @return The corresponding XSDIdentityConstraintDefinition referred by the
	 *         key
	 */
	public XSDIdentityConstraintDefinition getKeyRef(String key) {
		return keyrefs.get(key);
	}

	/**
	 * @return the schema location
	 */
	public String getSchemaLocation() {
		// internalSchema is always set by the constructor, which throws if loading fails.
		return internalSchema.getSchemaLocation();
	}

	// end setters & getters
}
