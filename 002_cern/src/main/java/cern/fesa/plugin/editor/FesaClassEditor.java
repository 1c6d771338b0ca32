/*
 * Editor for class design documents that adds class-specific behaviour on top of FesaEditor. On
 * focus it switches the class key-binding context and gives the inherited view a fresh standalone
 * copy of the inherited part of the working model. Validation checks that a struct used as a
 * custom type is declared before the struct using it, recording at most one extra error before
 * delegating to the parent check. Before saving, it rebuilds the include element from the
 * inheritance and composition relationships, pointing each related class at a workspace file and a
 * file in the configured delivery folder. When a data-field reference's name is typed, it copies
 * that field's type element into the enclosing value.
 */
package cern.fesa.plugin.editor;

import cern.fesa.model.Header;
import cern.fesa.model.HeaderFactory;
import cern.fesa.model.constants.FesaConstants;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.model.entity.FesaClass;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.validation.FesaDocumentError;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginException;
import cern.fesa.plugin.core.FesaPluginIDs;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.plugin.utils.GlobalPathSearchUtils;
import cern.fesa.plugin.view.FesaInheritedView;
import cern.fesa.utils.string.StringUtils;
import cern.fesa.utils.xml.XPathUtils;
import cern.fesa.utils.xml.XmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FesaClassEditor extends FesaEditor {
	/**
	 * Assigned to the inherited id field in the constructor so the parent editor reports the class
	 * editor ID.
	 */
	public static String ID = FesaPluginIDs.FESA_EDITOR_CLASS;

	private static final Logger LOGGER = Logger.getLogger(FesaClassEditor.class);

	/**
	 * Activation from the previous focus, kept so the next focus can deactivate it before
	 * activating again and activations do not pile up.
	 */
	private IContextActivation classContextActivation;

	public FesaClassEditor() {
		super();
		// checkInheritedView later casts tmpFesaModel back to FesaClass, which relies on this
		// type.
		tmpFesaModel = new FesaClass();
		id = ID;
	}

	/**
	 * ({@inheritDoc})
	 */
	public void setFocus() {
		super.setFocus();

		final IContextService contextService = (IContextService) getSite().getService(IContextService.class);
		// Null on the first focus, when there is nothing to deactivate yet.
		if (classContextActivation != null) {
			contextService.deactivateContext(classContextActivation);
		}
		final IContextActivation activated = contextService.activateContext(FesaPluginIDs.FESA_PLUGIN_CLASS_CONTEXT);
		classContextActivation = activated;
		LOGGER.debug("Context id: " + activated.getContextId());

		// The inherited view is refreshed only when it is open; when getView gives null, the rest
		// of the method is skipped.
		final IViewPart inheritedView = FesaPluginUtils.getView(FesaInheritedView.ID);
		if (inheritedView != null) {
			Node inherited = null;
			Document doc = null;
			try {
				// A new empty document receives the inherited node, because a node from the
				// model's document must be imported before another document can hold it.
				doc = XmlUtils.createNewDocument();

			} catch (final ParserConfigurationException e1) {
				LOGGER.error(e1.getMessage(), e1);
				// On parser failure the view keeps its previous document.
				return;
			}

			try {
				// The query runs only when the model holds a document with a root element;
				// otherwise inherited stays null and the view gets the placeholder below.
				if (tmpFesaModel.getXmlContent() != null && tmpFesaModel.getXmlContent().getDocumentElement() != null) {
					inherited = XPathAPI.selectSingleNode(tmpFesaModel.getXmlContent(),
							FesaXPathConstants.FESA_INHERITED_VIEW_PATH);
				}

			} catch (final TransformerException e) {
				LOGGER.error(e.getMessage());
				// An XPath failure is logged and the view is left unchanged.
				return;
			}
			if (inherited != null) {
				doc.appendChild(doc.importNode(inherited, true));
			} else {
				// With no inherited node a NoInheritance root is used, so the view always gets a
				// document with a root element.
				doc.appendChild(doc.createElement("NoInheritance"));
			}
			((FesaInheritedView) inheritedView).setDocument(doc);
		}

	}

	/**
	 * @throws FesaException
	 */
	public boolean checkValidDocument() throws FesaException {

		// Checks that all the struct declared in the custom-types
		// are declared out of it
		final Document docTemp = (IDOMDocument) designEditor.getInput();		
			// For each custom-type reference inside a struct, the struct list reached from the
			// reference's parent is walked in document order. Reaching the enclosing struct first
			// is an error; reaching the referenced struct first is fine. Example: structs A then
			// B, with A using B; A is reached first, so an error is reported for B.
			try {
				final NodeList customStructList = XPathUtils.getXPathNodeList(docTemp,
						FesaXPathConstants.STRUCT_CUSTOM_TYPE);
				if (customStructList.getLength() > 0) {
					for (int i = 0; i < customStructList.getLength(); i++) {
						final Node structCustomType = customStructList.item(i);
						// The grandparent of the custom-type element is read as the enclosing
						// struct, and its name is what the walk below looks for.
						final String structName = structCustomType.getParentNode().getParentNode().getAttributes()
								.getNamedItem(FesaXPathConstants.NAME_ATTRIBUTE).getNodeValue();
						final String customTypeItemName = structCustomType.getAttributes().getNamedItem(
								FesaXPathConstants.DATA_TYPE_REF).getNodeValue();
						final NodeList searchStructList = XPathUtils.getXPathNodeList(structCustomType.getParentNode(),
								FesaXPathConstants.CUSTOM_TYPES_PATH);
						if (searchStructList.getLength() > 0) {
							for (int j = 0; j < searchStructList.getLength(); j++) {
								final Node structItem = searchStructList.item(j);
								if (structItem.getAttributes().getNamedItem(FesaXPathConstants.NAME_ATTRIBUTE)
										.getNodeValue().equals(structName)) {

									final FesaDocumentError err = new FesaDocumentError("The struct " + customTypeItemName
											+ " used as custom-type has not been declared in the proper position.",
											"//custom-types/struct[@name='" + customTypeItemName + "']");
									// Only the first misplaced reference is reported: extraErrors
									// is reset to this single error and the parent check runs at
									// once, ending the scan.
									extraErrors.clear();
									extraErrors.add(err);
									return super.checkValidDocument();									
								} else if (searchStructList.item(j).getAttributes().getNamedItem(
										FesaXPathConstants.NAME_ATTRIBUTE).getNodeValue().equals(customTypeItemName)) {
									// The referenced struct comes first, so this reference is in
									// order and the walk moves on to the next reference.
									break;
								}
							}
						}
					}
				}

			} catch (XPathExpressionException e) {
				// XPath errors are only logged; validation continues as if no misplaced struct was
				// found.
				LOGGER.error(e.getMessage());
			}		
		
		// Clearing here removes an error left by an earlier run, so a corrected document validates
		// without it.
		extraErrors.clear();
		return super.checkValidDocument();

	}

	/**  
	 *  ({@inheritDoc})
	 */
	protected void actionsBeforeSaving(){						
		try {
			// The live design document is rewritten before it is saved; when there is no document
			// or root, the error is logged and saving goes on.
			checkInheritedView((IDOMDocument) designEditor.getInput());			
		} catch (FesaPluginException e) {
			LOGGER.error(e.getMessage());			
		}		
	}
	
	/**
	 * Left empty, so the parent's actions for a valid document do not run for class documents.
	 */
	@Override
	protected void actionsIfValid() {		
		
	}

	/**
	 * @param docTemp
	 * @throws FesaPluginException
	 */
	private void checkInheritedView(Document docTemp) throws FesaPluginException {
		// Requires a document with a root element; otherwise the error code below is thrown.
		if (docTemp != null && docTemp.getDocumentElement() != null) {
			final FesaClass fesaClass = (FesaClass) tmpFesaModel;

			// Fallback name and version used when no model is set, for the comparisons below.
			final String currentClassName = (fesaClass != null ? fesaClass.getName() : "");
			final String currentVersion = (fesaClass != null ? fesaClass.getVersion() : "0.0.1");

			Element include = null;
			try {
				try {
					// Any existing include is removed first, so each save rebuilds it from the
					// current relationships instead of adding to old entries.
					include = XPathUtils.getXPathElement(docTemp.getDocumentElement(), FesaXPathConstants.INCLUDE_PATH);
					include.getParentNode().removeChild(include);
				} catch (NoSuchElementException nsee) {
					// Include not found				
				}

				try {
					final Element relationShipNode = XPathUtils.getXPathElement(docTemp.getDocumentElement(),
							FesaXPathConstants.FESA_INHERITED_PATH);										 					
					// The header built from the relationship node gives the parent class name and
					// version.
					final Header newClassHeader = HeaderFactory.getInstance().newClassHeader(relationShipNode);
					
					
					final String newClassNameI = newClassHeader.getName();
					final String newVersionI = newClassHeader.getVersion();
					// An empty parent name is treated as no inheritance, so only the inheritance
					// step is skipped and composition includes are still generated.
					if (newClassNameI.isEmpty()) {
						throw new NoSuchElementException();
					}
					// An include is built only when the parent differs from this class in name or
					// version. Example: class X 1.0 inheriting Y 2.1 differs in name, so the
					// include is generated.
					if (!newClassNameI.equals(currentClassName) || !currentVersion.equals(newVersionI)) {		
						include = docTemp.createElement(FesaXPathConstants.INCLUDE);
						
						final NodeList list = docTemp.getDocumentElement().getElementsByTagName(
								FesaXPathConstants.INFORMATION);
						if (list.getLength() > 0) {
							// The include is attached only when an information element exists, and
							// it goes before the first one.
							docTemp.getDocumentElement().insertBefore(include, list.item(0));
						}								
						
						final Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("className", newClassNameI);
						parameters.put("classVersion", "" + newVersionI);
						// The first path is the parent's inherited-view file under the parent's
						// xml folder, found from this editor's file.
						final String inheritedViewName = StringUtils.replaceParameters(
								FesaConstants.FESA_INHERITED_VIEW_FILE, parameters);
						final String xmlInheritedView = GlobalPathSearchUtils
								.getClassXmlFolderAbsolute(((IFileEditorInput) getEditorInput()).getFile(),
										newClassNameI) + File.separator + inheritedViewName;

						parameters.clear();
						parameters.put(FesaConstants.FESA_RELEASE_PARAMETER, fesaClass.getFesaVersion());
						// The second path comes from the configured inheritance views directory,
						// with release, state, class name, CPU and version filled in.
						final String state;
						
						if (fesaClass.isOperational()) {								
							// The state follows this class's operational flag, not the parent's.
							state = FesaXPathConstants.CLASS_STATE_OPERATIONAL_VALUE;								
						} else {
							state = FesaXPathConstants.CLASS_STATE_DEVELOPMENT_VALUE;
						}
						parameters.put(FesaXPathConstants.STATE_ELEMENT.toUpperCase(), state);

						parameters.put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_NAME, newClassNameI);
						parameters.put(FesaConstants.FESA_DELIVERY_PATH_CPU, FesaPluginConfigurator.getDefault()					
										.getFesaConfigurator().getLabConfigurator().getCpu());
						parameters.put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_VERSION, "" + newVersionI);							
						final String folder = StringUtils.replaceParameters(FesaPluginConfigurator.getDefault()
								.getFesaConfigurator().getLabConfigurator().getInheritanceViewsDirectory(), parameters);		
						final String xmlInheritedViewFullPath = folder + File.separator + inheritedViewName;
						
						final ArrayList<String> hrefList = new ArrayList<String>();
						hrefList.add(xmlInheritedView);
						hrefList.add(xmlInheritedViewFullPath);

						// generateInclude gets both candidate paths in that order, the workspace
						// file first and the delivery folder file second.
						final Element xsiInclude = FesaPluginUtils.generateInclude(docTemp, hrefList);
						include.appendChild(xsiInclude);														
					}

				} catch (NoSuchElementException nsee) {
					// Inheritance not found				
				}

				try {
					final NodeList compositionNodeList = XPathUtils.getXPathNodeList(docTemp.getDocumentElement(),
							FesaXPathConstants.FESA_COMPOSITION_PATH);
					
					// Composed class names and versions are stored by position, one entry per
					// composition node.
					final String newClassNameC[] = new String[255];
					final String newVersionC[] = new String[255];

					for (int i = 0; i < compositionNodeList.getLength(); i++) {
						final Element compositionNode = (Element) compositionNodeList.item(i);												
						final Header newClassHeader = HeaderFactory.getInstance().newClassHeader(compositionNode);						
						
						newClassNameC[i] = newClassHeader.getName();
						newVersionC[i] = newClassHeader.getVersion();
					}					

					// A null first name means no composition node was found, so the method returns
					// and keeps any inheritance include built above.
					if (newClassNameC[0] == null) {
						return;
					}
					// Only the first composed class is compared with this class; if it differs,
					// includes are generated for every composed class.
					if (!newClassNameC[0].equals(currentClassName) || !currentVersion.equals(newVersionC[0])) {

						try {
							// Reuses the include created for inheritance when present; otherwise
							// one is created and placed the same way as above.
							include = XPathUtils.getXPathElement(docTemp.getDocumentElement(),
									FesaXPathConstants.INCLUDE_PATH);
						} catch (NoSuchElementException nsee) {							
							include = docTemp.createElement(FesaXPathConstants.INCLUDE);
							final NodeList list = docTemp.getDocumentElement().getElementsByTagName(
									FesaXPathConstants.INFORMATION);
							if (list.getLength() > 0) {
								docTemp.getDocumentElement().insertBefore(include, list.item(0));
							}
						}

						for (int i = 0; i < compositionNodeList.getLength(); i++) {
							final Map<String, String> parametersC = new HashMap<String, String>();
							parametersC.put("className", newClassNameC[i]);
							parametersC.put("classVersion", "" + newVersionC[i]);
							// Builds the same two paths as for inheritance, but from the
							// composed-view file name and each composed class's own name and
							// version.
							final String composedViewNameC = StringUtils.replaceParameters(
									FesaConstants.FESA_COMPOSED_VIEW_FILE, parametersC);
							final String xmlComposedViewC = GlobalPathSearchUtils.getClassXmlFolderAbsolute(
									((IFileEditorInput) getEditorInput()).getFile(), newClassNameC[i])
									+ File.separator + composedViewNameC;

							parametersC.clear();
							parametersC.put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_NAME, newClassNameC[i]);
							parametersC.put(FesaConstants.FESA_RELEASE_PARAMETER, fesaClass.getFesaVersion());
							final String state;
							if (fesaClass.isOperational()) {								
								state = FesaXPathConstants.CLASS_STATE_OPERATIONAL_VALUE;								
							} else {
								state = FesaXPathConstants.CLASS_STATE_DEVELOPMENT_VALUE;
							}
							parametersC.put(FesaXPathConstants.STATE_ELEMENT.toUpperCase(), state);
							parametersC.put(FesaConstants.FESA_DELIVERY_PATH_CPU, FesaPluginConfigurator.getDefault()												
									.getFesaConfigurator().getLabConfigurator().getCpu());
							parametersC.put(FesaConstants.FESA_DELIVERY_PATH_FESA_CLASS_VERSION, "" + newVersionC[i]);

							final String folderC = StringUtils.replaceParameters(FesaPluginConfigurator.getDefault()
									.getFesaConfigurator().getLabConfigurator().getInheritanceViewsDirectory(),
									parametersC);
							
							final String xmlComposedViewFullPathC = folderC + File.separator + composedViewNameC;

							final ArrayList<String> hrefList = new ArrayList<String>();
							hrefList.add(xmlComposedViewC);
							hrefList.add(xmlComposedViewFullPathC);

							final Element xsiInclude = FesaPluginUtils.generateInclude(docTemp, hrefList);
							include.appendChild(xsiInclude);
						}
					}
				} catch (NoSuchElementException nsee) {
					// Composition not found
				}

			} catch (XPathExpressionException xpee) {
				// XPath and model errors end the rebuild; changes already made to the document
				// remain, and model errors are also shown to the user in a dialog.
				LOGGER.error(xpee.getMessage());

			} catch (FesaException fe) {
				LOGGER.error(fe.getMessage());
				ExceptionDialog.openException(fe);
			}
		} else {
			// No document or no root element to rebuild from.
			throw new FesaPluginException("FESAP_1014");
		}
	}

	/**
	 * ({@inheritDoc})
	 */
	public void documentChanged(DocumentEvent event) {
		// Acts only while the current element is a data-field reference. The inserted text, with
		// double quotes removed, must equal that reference's field name attribute.
		if (getCurrentElement() != null && getCurrentElement().getNodeName().equals(FesaXPathConstants.DATA_FIELD_REF)) {
			final String fieldName = getCurrentElement().getAttribute(FesaXPathConstants.FIELD_NAME_REF);
			final String eventText = event.getText().replaceAll("\"", "");

			// Si el texto que se esta modificando es el nombre de la dataField
			if (fieldName.equals(eventText)) {
				final String DEVICEDATA_FIELD = FesaXPathConstants.ALL_DEVICEDATA_FIELDS;
				final Document docTemp = (IDOMDocument) designEditor.getInput();
				try {
					// Looks through all device-data fields for the one whose name matches the
					// referenced field.
					final NodeList deviceDataFieldList = XPathUtils.getXPathNodeList(docTemp, DEVICEDATA_FIELD);
					for (int i = 0; i < deviceDataFieldList.getLength(); i++) {
						final String dataFieldName = deviceDataFieldList.item(i).getAttributes().getNamedItem(
								FesaXPathConstants.NAME_ATTRIBUTE).getNodeValue();
						if (dataFieldName.equals(fieldName)) {
							final NodeList fieldChild = deviceDataFieldList.item(i).getChildNodes();
							for (int j = 0; j < fieldChild.getLength(); j++) {
								// Recognises six type element kinds: scalar, array and 2D array,
								// each in a plain and a custom-type form.
								if (fieldChild.item(j).getNodeName().equals(FesaXPathConstants.SCALAR_ELEMENT)
										|| fieldChild.item(j).getNodeName().equals(FesaXPathConstants.ARRAY_ELEMENT)
										|| fieldChild.item(j).getNodeName().equals(
												FesaXPathConstants.CUSTOM_TYPE_SCALAR_ELEMENT)
										|| fieldChild.item(j).getNodeName().equals(
												FesaXPathConstants.CUSTOM_TYPE_ARRAY_ELEMENT)
										|| fieldChild.item(j).getNodeName().equals(
												FesaXPathConstants.CUSTOM_TYPE_ARRAY2D_ELEMENT)
										|| fieldChild.item(j).getNodeName().equals(FesaXPathConstants.ARRAY2D_ELEMENT)) {
									// The field's type element is cloned deeply so the field
									// definition itself stays in place.
									final Node goodNode = fieldChild.item(j).cloneNode(true);

									final NodeList valueItemList = getCurrentElement().getParentNode().getChildNodes();
									for (int k = 0; k < valueItemList.getLength(); k++) {
										if (valueItemList.item(k).getNodeName().equals(FesaXPathConstants.SCALAR_ELEMENT)
												|| valueItemList.item(k).getNodeName().equals(
														FesaXPathConstants.ARRAY_ELEMENT)
												|| valueItemList.item(k).getNodeName().equals(
														FesaXPathConstants.CUSTOM_TYPE_SCALAR_ELEMENT)
												|| valueItemList.item(k).getNodeName().equals(
														FesaXPathConstants.CUSTOM_TYPE_ARRAY_ELEMENT)
												|| valueItemList.item(k).getNodeName().equals(
														FesaXPathConstants.CUSTOM_TYPE_ARRAY2D_ELEMENT)
												|| valueItemList.item(k).getNodeName().equals(
														FesaXPathConstants.ARRAY2D_ELEMENT)) {
											// The type element under the reference's parent is
											// replaced with the clone, so the value takes the
											// referenced field's type.
											getCurrentElement().getParentNode().replaceChild(goodNode,
													valueItemList.item(k));
										}
									}
								}
							}
						}
					}
				} catch (XPathExpressionException xpee) {
					// XPath errors are logged and the change is passed on without the type copy.
					LOGGER.error(xpee.getMessage());
				}
			}
		}

		// The parent's change handling runs in every case, after any type copy above.
		super.documentChanged(event);
	}
}
