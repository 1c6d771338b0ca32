package cern.fesa.model.entity;

import cern.fesa.model.DocumentUtils;
import cern.fesa.model.VersionRegistry;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaRollBackException;
import cern.fesa.model.validation.FesaDocumentError;
import cern.fesa.model.validation.FesaXSDSchema;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.xml.XmlUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.springframework.util.Assert;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * FesaModel represents a generic FESA design document (class, deploy unit, instantiation).
 * The common actions for all types of FESA design are implemented here.
 *
 */
public abstract class FesaModel
{
  /**
   * Null until updateFesaVersion sets it; flushContent clears it before reloading, and
   * updateSchema throws XML_PARSING_ERROR while it is still null.
   */
  protected String                         fesaVersion;

  /**
   * The root document node as DOM document object.
   * Every fesa model is represented by a dom document object.
   */
  protected Document                       xmlContent;

  /**
   * This list contains the backward compatible root elements. It can be the user source code
   * paths, import path etc. We collect the user defined origin nodes as DOM objects and do not permit
   * that they change.
   */
  protected List<Node>                     backwardCompatibilityElements;

  /**
   * The loaded xsd schema for the document. This element is unique for each document type but also depending
   * on the fesa version which can be determine from the loaded document.
   */
  protected FesaXSDSchema                  schema;

  /**
   * Update internally all the DOM nodes upon a document content switch.
   */
  protected abstract void updateFESADocument() throws FesaException, FesaRollBackException, TransformerException;

  /**
   * Provide the default XSD schema for the loaded document. This schema is used only when the loaded document
   * has no explicit schema defined (noNamespaceSchemaLocation is missing)
   * @return the xsd schema
   */
  protected abstract FesaXSDSchema defaultSchema(Document newDocument)
      throws FesaException, MalformedURLException, IOException;

  /**
   * Called by setXmlContent before the new document replaces xmlContent, so implementations can
   * compare it with the current content. If it throws, the model keeps the previous document.
   */
  protected abstract void checkRollbackChanges(Document newDocument) throws FesaRollBackException, DOMException,
      FesaException;


  /**
   * Get the FESA name of the design.
   * @return
   */
  public abstract String getName();


  /**
   * Check if the the user defined xml origin elements have changed in the new loaded document.
   * It is crucial to have the source code path (for design elements) and import element for
   * deploy unit elements. This function checks if user defined xml elements are present in the loaded document.
   * Currently, this function is performed only when FESA models perform an update action.
   * @param newDocument - the DOM document object that should be checked
   */
  protected void checkBackwardCompatibility(Document newDocument) throws FesaRollBackException, FesaException,
      TransformerException
  {
    // Null means nothing has been collected yet, so every document passes this check.
    if (backwardCompatibilityElements != null)
    {
      // iterate over the registered xml elements and check if they are available
      // in the loaded document.
      // If the loaded document contains a modified data for origin elements
      // we assure that the backward compatibility is broken
      for (Node node : backwardCompatibilityElements)
      {

        // translate the DOM node into xpath and try to retrieve from the new document an element.
        // if the loaded document does not contains valid user source code path or the import element
        // we should definitely know.
        String xPath = XmlUtils.getPathElementsAndAttributes(node);
        // The path is built from the node recorded from the previous valid document. If it selects
        // nothing in the new document, the update is rejected.
        Node node1 = XPathAPI.selectSingleNode(newDocument, xPath);
        if (node1 == null)
        {
          // Thrown before xmlContent is replaced, so the model keeps the old document and the
          // recorded elements.
          throw new FesaRollBackException(FesaRollBackException.FESA_BACKWARD_COMPATIBILITY_BROKEN, this);
        }
      }
    }
  }

  /**
   * Collect the backward compatibility DOM elements from the important existing FESA-XML origin paths. For
   * now, backward compatibility is implemented for source code path for FESA classes and import path for deploy units.
   * This list is used in order to check backward compatibility in case of an update action.
   */
  protected void updateBackwardCompatibleElements(Document newDocument) throws TransformerException
  {
    // A fresh list replaces the old one, so only elements present in this document are enforced
    // from now on. If nothing matches the XPath, the list is empty and the next check always
    // passes.
    backwardCompatibilityElements = new ArrayList<Node>();

    // first get the node that contains user source code paths
    NodeList list = XPathAPI.selectNodeList(newDocument,
        FesaXPathConstants.FESA_BACKWARD_COMPATIBLE_ELEMENTS_XPATH);

    for (int i = 0; i < list.getLength(); i++)
    {
      Node node = list.item(i);
      backwardCompatibilityElements.add(node);
    }

  }

  /**
   * Template implementation of validation extra attributes in XML document.
   * Basically, FESA element need to be validated only with xsd schema files. From time to time, if
   * attribute are renamed only by case sensitiveness, they will pass validation because xsd schema validation
   * is in some contexts case insensitive.
   * @return a list of errors in the extra attributes
   */
  protected List<FesaDocumentError> validateExtraAttributes()
  {
    // The default reports no extra errors. Subclasses return their own list.
    return new ArrayList<FesaDocumentError>();
  }


  /**
   * Validate the current FESA document.
   * A FESA Document is valid according to the XSD schema for the current fesa version.
   * @return validation errors (unsatisfied constraint nodes)
   * @throws FesaException
   * @throws IOException
   * @throws TransformerException
   * @throws SAXNotSupportedException
   * @throws SAXNotRecognizedException
   */
  public List<FesaDocumentError> validate() throws FesaException, TransformerException, IOException,
      SAXNotRecognizedException, SAXNotSupportedException
  {
    // Validates whatever xmlContent currently holds. It throws XSD_SCHEMA_NOT_FOUND if no schema
    // has been assigned.
    return validate(getXmlContent());
  }

  /**
   * Validate the new loaded document against a FesaXSD schema.
   * @return errors The list of errors on failed validation
   * @throws FesaException
   * @throws IOException
   * @throws TransformerException
   * @throws SAXNotSupportedException
   * @throws SAXNotRecognizedException
   */
  private List<FesaDocumentError> validate(Document newDocument) throws FesaException, TransformerException,
      IOException, SAXNotRecognizedException, SAXNotSupportedException
  {
    List<FesaDocumentError> result = new ArrayList<FesaDocumentError>();
    // A missing schema raises an exception rather than returning an empty list. So an empty result
    // always means the schema reported no errors.
    if (schema != null)
    {
      result.addAll(schema.validateDocument(newDocument));
    }
    else
    {
      throw new FesaException(FesaException.XSD_SCHEMA_NOT_FOUND);
    }

    return result;
  }


  /**
   * Update the document fesa version from the new imported document value or default fesa version.
   * If some fatal validation errors are discovered while updating the fesa version, an exception is thrown and
   * the document update is interrupted.
   * @param newDocument the new DOM document retrieved from XML
   * @throws FesaException
   */
  protected abstract void updateFesaVersion(Document newDocument) throws FesaException;


  /**
   * Get the xsd model for the current model, specific to a fesa version.
   * @return
   */
  public FesaXSDSchema getSchema()
  {
    return schema;
  }

  /**
   * Assign a FESAXSDSchema for the current model. For each FESA version, one schema is defined for all models. The loaded
   * Fesa Design remain unchanged. Besides the XPath validation, this schema element is crucial in exporting function
   * for setting the current version in the xml document.
   * @param schema the related xsd schema that will be used for validation and export
   */
  public void setSchema(final FesaXSDSchema schema) throws DOMException
  {
    // The field is assigned even when null. The attribute is written only when both a document and
    // a schema are present.
    this.schema = schema;
    Element rootElement = null;
    if (xmlContent != null && schema != null)
    {
      rootElement = xmlContent.getDocumentElement();
    }
    if (rootElement != null)
    {
      final String uri = schema.getSchemaLocation();
      // This edits the DOM of the current xmlContent. A document exported from it then carries a
      // decoration that updateSchema accepts on reload.
      rootElement.setAttribute(FesaXPathConstants.XSI_NO_NAMESPACE_SCHEMA_LOCATION, uri);
      DocumentUtils.logDocument(xmlContent, Logger.getLogger(FesaModel.class));
    }
  }

  /**
   * Assign a default FESAXSDSchema for the current model. For each fesa version, one schema is defined.
   * @param newDocument
   * @throws FesaRollBackException
   * @throws FesaException
   * @throws IOException
   * @throws MalformedURLException
   */
  protected void updateSchema(final Document newDocument) throws FesaException, FesaRollBackException,
      MalformedURLException, IOException
  {

    if (fesaVersion == null)
    {
      throw new FesaException(FesaException.XML_PARSING_ERROR);
    }

    // The schema is null only before the first schema assignment, since flushContent resets it. In
    // that case the default is taken from the document instead of being compared.
    if (schema == null)
    {
      // set first the current version in the version registry service, because this value is needed to get the schema
      final VersionRegistry versionRegistry = (VersionRegistry) ServiceLocator
          .getService(VersionRegistry.class);
      // Must come before defaultSchema, because the schema lookup depends on the configured
      // version.
      versionRegistry.configureVersion(fesaVersion);

      // get the default xsd schema for the new loaded document
      schema = defaultSchema(newDocument);
      // If defaultSchema returns null, the schema stays null and a later validate throws
      // XSD_SCHEMA_NOT_FOUND.
      if (schema != null)
      {
        // set the schema to the model
        setSchema(schema);
      }
    }
    else if (schema != null)
    {
      // verify if the schema from the model is the same as the one loaded from the document
      final String decoration = newDocument.getDocumentElement().getAttribute(
          FesaXPathConstants.XSI_NO_NAMESPACE_SCHEMA_LOCATION);
      // DOM getAttribute returns an empty string, not null, when the attribute is absent.
      // setSchema writes to xmlContent, not to newDocument, and the update is still rejected.
      if (decoration.isEmpty())
      {
        // the xml decoration is missing from the imported document.
        // we need to save the schema right now in the xml.
        setSchema(schema);
        throw new FesaRollBackException(FesaRollBackException.XSD_SCHEMA_MODIFIED, this);
      }

      // This is an exact string comparison, so any textual difference in the location rejects the
      // update.
      if (!schema.getSchemaLocation().equals(decoration))
      {
        throw new FesaRollBackException(FesaRollBackException.XSD_SCHEMA_MODIFIED, this);
      }
    }
  }


  /**
   * Set the current loaded document to the java model.
   * In the initialization for the first time, the unique unique document is initialized with the new loaded DOM document.
   * Further calls of this method for the same fesa project will set a new loaded document, but in order to keep navigation
   * DOM objects unchanged and up to date, all the navigation element are \<i\>updated\</i\>.
   * @param newDocument the new loaded document to keep in the memory
   * @return the validation errors. If the new loaded document is invalid, a list of errors is provided.
   * @throws SAXNotSupportedException
   * @throws SAXNotRecognizedException
   * @throws IOException
   * @throws TransformerException
   * @throws FesaRollBackException
   * @throws FesaException
   *
   */
  public List<FesaDocumentError> setXmlContent(final Document newDocument) throws FesaException,
      FesaRollBackException, TransformerException, IOException, SAXNotRecognizedException,
      SAXNotSupportedException
  {

    // Spring's Assert throws IllegalArgumentException with this message.
    Assert.notNull(newDocument, "The Document argument cannot be null");

    // On the first load, no schema, rollback or compatibility checks are made against a previous
    // document. Validation errors are returned, but the document is kept anyway.
    if (xmlContent == null)
    {
      // the model might not be initialized in the beginning
      // do not even validate backward compatibility
      flushContent(newDocument);
      return validate(newDocument);
    }

    // check if the schema for the document is the same as the one stored inside the fesa model
    updateFesaVersion(newDocument);
    // The order matters: updateSchema needs the version set by updateFesaVersion.
    updateSchema(newDocument);

    // check rollback scenario for the consistency of the document. For class, the rollback changes
    // cannot be performed (change of class name, change of renaming), a roll-back exception will be thrown.
    checkRollbackChanges(newDocument);

    // check if important elements are not changed in order to keep backward compatibility.
    // Thus we check if the code source was not modified by the user.
    checkBackwardCompatibility(newDocument);

    // when all the checks are ok, the new loaded document is set
    xmlContent = newDocument;
    // xmlContent is already replaced at this point, so validation errors are reported but do not
    // undo the switch.
    List<FesaDocumentError> errors = this.validate();

    // update the document according to the new document
    updateFESADocument();

    // update the backward compatibility entries
    // ATTENTION THIS HAS TO BE CALLED ONLY IF THERE ARE NO ERRORS
    // The user source code paths should not be modified if they have validation errors
    if (errors.isEmpty())
    {
      // With errors, the previously recorded elements stay in force for the next update.
      updateBackwardCompatibleElements(newDocument);
    }

    return errors;
  }

  /**
   * Initializes the model with a new xml document. This is nearly the same as doing xmlContent = doc,
   * but in this way, all the internal update logic is executed.
   * @param newDocument the new loaded document to keep in the memory
   * @throws FesaException
   * @throws FesaRollBackException
   * @throws TransformerException
   * @throws IOException
   *
   */
  public void flushContent(final Document newDocument) throws FesaException, FesaRollBackException,
      TransformerException, IOException
  {
    if (newDocument != null)
    {
      // Clearing both fields makes updateSchema take the default-schema branch instead of
      // comparing against the previous document.
      fesaVersion = null;
      schema = null;
      // Assigned before the updates, because setSchema and updateFESADocument work on xmlContent.
      xmlContent = newDocument;
      updateFesaVersion(newDocument);
      updateSchema(newDocument);
      updateFESADocument();
      updateBackwardCompatibleElements(newDocument);
    }
    else
    {
      // A null document here yields XML_PARSING_ERROR, unlike setXmlContent, which fails with
      // IllegalArgumentException.
      throw new FesaException(FesaException.XML_PARSING_ERROR);
    }
  }


  public String getFesaVersion()
  {
    return fesaVersion;
  }

  /**
   * Set the initial fesa version on the new loaded document.
   * @param fesaVersion the initial fesa version to set.
   * @throws DOMException
   * @throws FesaException
   */
  public void setFesaVersion(final String fesaVersion) throws DOMException, FesaException
  {
    // set the specified fesa version
    this.fesaVersion = fesaVersion;
  }

  /**
   * Set the specified login as the creator of this model.
   * @param creator
   */
  public void setCreator(String creator)
  {
    // Requires loaded content, since it throws NullPointerException when xmlContent is null. Only
    // the first matching element is changed. With no match, nothing happens.
    NodeList creatorInfo = this.xmlContent.getElementsByTagName(FesaXPathConstants.CREATOR_ATTRIBUTE);
    if (creatorInfo.getLength() > 0)
    {
      Element creatorNodeElement = (Element) creatorInfo.item(0);
      creatorNodeElement.setAttribute(FesaXPathConstants.LOGIN_ATTRIBUTE, creator);
    }
  }

  /**
   * Returns the live document, so changes made through it change the model's content.
   */
  public Document getXmlContent()
  {
    return xmlContent;
  }
}
