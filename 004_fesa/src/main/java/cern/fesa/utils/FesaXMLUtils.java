/*
 * Converts between DOM elements and DataReferenceDescription objects in both directions.
 * identifyDataFieldNodes evaluates an XPath on the document, walks the field children of each
 * matched element and records each field's name, container element, type and dimension values in a
 * description. insertValueItemWithReference goes the other way: it builds a value-item element
 * from one description, with a container, dimension children and a data-field reference, and
 * inserts it under the first node the XPath selects. Both methods use the same FesaXPathConstants
 * element names, so a description produced by the reader can be passed to the writer. Both log
 * failures through the shared LOGGER rather than throwing.
 */
package cern.fesa.utils;

import cern.fesa.control.DataReferenceDescription;
import cern.fesa.control.DataReferenceDescription.DataGroup;
import cern.fesa.control.DataReferenceDescription.DimType;
import cern.fesa.model.constants.FesaXPathConstants;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FesaXMLUtils {

    // ------------------------------------------------------------------------
    // Public Static Fields
    // ------------------------------------------------------------------------
    
    public static Logger LOGGER = Logger.getLogger(FesaXMLUtils.class);
    
    // ------------------------------------------------------------------------
    // Public Static Methods
    // ------------------------------------------------------------------------

    public static List<DataReferenceDescription> identifyDataFieldNodes(Document doc, String xpath) {

		// A null document, a null XPath or an empty XPath is logged and gives null rather than an
		// empty list, so callers must check for null as well as for an empty result.
		if (doc == null || xpath == null || xpath.isEmpty() == true) {
			LOGGER.error("Document / xpath is null.");
			return null;
		}

		if (!xpath.isEmpty()) {
			List<DataReferenceDescription> nodes = new ArrayList<DataReferenceDescription>();
			
			try {
				// The XPath is evaluated against the document element. The matched nodes are
				// parents, and only their direct field children become descriptions.
				NodeList list =  XPathAPI.selectNodeList(doc.getDocumentElement(),xpath);
				
				if (list != null){
						
					// The group comes from a substring test on the XPath text, not from the
					// matched nodes. DEVICE is the default and is tested first, so an XPath
					// containing both constants yields DEVICE. Only one that contains
					// GLOBAL_DATA_ELEMENT but not DEVICE_DATA_ELEMENT yields GLOBAL.
					DataGroup dataGroup = DataGroup.DEVICE;
					
					if (xpath.contains(FesaXPathConstants.DEVICE_DATA_ELEMENT)) {
						dataGroup = DataGroup.DEVICE;
					} else if (xpath.contains(FesaXPathConstants.GLOBAL_DATA_ELEMENT)) {
						dataGroup = DataGroup.GLOBAL;
					}
						
					for (int i=0; i< list.getLength();i++){
						
						// Text, comment and other non-element nodes in the result are skipped.
						if ((list.item(i) instanceof Element)){
							
							if (list.item(i).hasChildNodes()){
								NodeList children = list.item(i).getChildNodes();
							
								if (children != null){
									
									for (int j=0; j< children.getLength();j++){
										
										// Only direct children named FIELD_ATTRIBUTE that carry at
										// least one attribute are read. The name attribute is then
										// read without a null check, so such a child without
										// NAME_ATTRIBUTE ends the call with a
										// NullPointerException, which the catch below does not
										// cover.
										if (children.item(j).getNodeName().equals(FesaXPathConstants.FIELD_ATTRIBUTE) && 
												children.item(j).hasAttributes() ){
											
											NamedNodeMap attributes = children.item(j).getAttributes();
											// The description starts with the field name, six
											// empty strings, DimType.NORMAL and the group chosen
											// above. The loops below overwrite container, type,
											// dimensions and dimension type only as matching
											// children are found.
											DataReferenceDescription desc = new DataReferenceDescription(
													attributes.getNamedItem(FesaXPathConstants.NAME_ATTRIBUTE).getNodeValue(),
													"","","","","","",DimType.NORMAL,dataGroup);
											
											// Each element child of the field may set container
											// and type. If a field has several container children,
											// the last one wins for container and type.
											if (children.item(j).hasChildNodes()){
												NodeList nl = children.item(j).getChildNodes();
												
												for(int k=0; k< nl.getLength(); k++){
													
													if (nl.item(k) instanceof Element) {
														
														// A scalar reads its type from TYPE_ATTRIBUTE and
														// has no dimension children, so the dimension type
														// stays NORMAL and the dimensions stay empty.
														if (nl.item(k).getNodeName().equals(FesaXPathConstants.SCALAR_ELEMENT)){
															desc.setContainer(FesaXPathConstants.SCALAR_ELEMENT);
															desc.setType(nl.item(k).getAttributes().getNamedItem(FesaXPathConstants.TYPE_ATTRIBUTE).getNodeValue());
														}else if (nl.item(k).getNodeName().equals(FesaXPathConstants.ARRAY_ELEMENT) || nl.item(k).getNodeName().equals(FesaXPathConstants.CUSTOM_TYPE_ARRAY_ELEMENT)){
															
															// The two 1D containers differ only in where the
															// type is read from: a built-in array uses
															// TYPE_ATTRIBUTE and a custom-type array uses
															// DATA_TYPE_REF.
															if (nl.item(k).getNodeName().equals(FesaXPathConstants.ARRAY_ELEMENT)){
																desc.setContainer(FesaXPathConstants.ARRAY_ELEMENT);
																desc.setType(nl.item(k).getAttributes().getNamedItem(FesaXPathConstants.TYPE_ATTRIBUTE).getNodeValue());
															}
															
															if (nl.item(k).getNodeName().equals(FesaXPathConstants.CUSTOM_TYPE_ARRAY_ELEMENT)){
																desc.setContainer(FesaXPathConstants.CUSTOM_TYPE_ARRAY_ELEMENT);
																desc.setType(nl.item(k).getAttributes().getNamedItem(FesaXPathConstants.DATA_TYPE_REF).getNodeValue());
															}
															
															// There are three 1D dimension forms. A fixed dim
															// puts its text in dim1 and keeps NORMAL. A variable
															// dim puts min and max in dim1 and dim2 and sets
															// VARIABLE. A custom constant dim puts the constant
															// name in dim1 and sets CUSTOM.
															if (nl.item(k).hasChildNodes()){
																
																NodeList nldims = nl.item(k).getChildNodes();
															
																for (int l=0; l< nldims.getLength();l++){
																	
																	if (nldims.item(l) instanceof Element){
																		
																		if (nldims.item(l).getNodeName().equals(FesaXPathConstants.DIM_ELEMENT)){
																			// getTextContent returns the element's whole text,
																			// so surrounding whitespace is kept. A dim element
																			// with text 10 gives dim1 "10".
																			desc.setDim1(nldims.item(l).getTextContent());
																		}
																		
																		if (nldims.item(l).getNodeName().equals(FesaXPathConstants.VAR_DIM_ELEMENT)){
																			
																			desc.setDimType(DimType.VARIABLE);
																			NodeList nlvd = nldims.item(l).getChildNodes();
																			
																			for (int m=0; m< nlvd.getLength();m++){
																				
																				if (nlvd.item(m) instanceof Element){
																					
																					if (nlvd.item(m).getNodeName().equals(FesaXPathConstants.MIN_ELEMENT)){
																						desc.setDim1(nlvd.item(m).getTextContent());
																					}
																					
																					if(nlvd.item(m).getNodeName().equals(FesaXPathConstants.MAX_ELEMENT)){
																						desc.setDim2(nlvd.item(m).getTextContent());
																					}
																				}
																			}
																		}
																		
																		if (nldims.item(l).getNodeName().equals(FesaXPathConstants.CUSTOM_CONSTANT_DIM_ELEMENT)){
																			
																			desc.setDimType(DimType.CUSTOM);
																			
																			// Without attributes the type still becomes CUSTOM,
																			// but dim1 stays an empty string.
																			if (nldims.item(l).hasAttributes()){
																				desc.setDim1(nldims.item(l).getAttributes().getNamedItem(FesaXPathConstants.CONSTANT_NAME_REF).getNodeValue());
																			}
																		}
																	}
																}																
															}
														} else 	if (nl.item(k).getNodeName().equals(FesaXPathConstants.ARRAY2D_ELEMENT) || nl.item(k).getNodeName().equals(FesaXPathConstants.CUSTOM_TYPE_ARRAY2D_ELEMENT)){
															
															if (nl.item(k).getNodeName().equals(FesaXPathConstants.ARRAY2D_ELEMENT)){
																desc.setContainer(FesaXPathConstants.ARRAY2D_ELEMENT);
																desc.setType(nl.item(k).getAttributes().getNamedItem(FesaXPathConstants.TYPE_ATTRIBUTE).getNodeValue());
															}
															
															if (nl.item(k).getNodeName().equals(FesaXPathConstants.CUSTOM_TYPE_ARRAY2D_ELEMENT)){
																desc.setContainer(FesaXPathConstants.CUSTOM_TYPE_ARRAY2D_ELEMENT);
																desc.setType(nl.item(k).getAttributes().getNamedItem(FesaXPathConstants.DATA_TYPE_REF).getNodeValue());
															}
															
															// For 2D containers DIM1 and DIM2 fill dim1 and
															// dim2. VAR_DIM1 min and max go to dim1 and dim2,
															// and VAR_DIM2 min and max go to dim11 and dim12.
															// For example, varDim1 1..4 with varDim2 2..8 gives
															// dim1=1, dim2=4, dim11=2, dim12=8 and VARIABLE.
															if (nl.item(k).hasChildNodes()){
																
																NodeList nldims = nl.item(k).getChildNodes();
															
																for (int l=0; l< nldims.getLength();l++){
																	
																	if (nldims.item(l) instanceof Element){
																		
																		if (nldims.item(l).getNodeName().equals(FesaXPathConstants.DIM1_ELEMENT)){
																			desc.setDim1(nldims.item(l).getTextContent());
																		}
																		
																		if (nldims.item(l).getNodeName().equals(FesaXPathConstants.DIM2_ELEMENT)){
																			desc.setDim2(nldims.item(l).getTextContent());
																		}
																		
																		if (nldims.item(l).getNodeName().equals(FesaXPathConstants.VAR_DIM1_ELEMENT)){
																			desc.setDimType(DimType.VARIABLE);
																			NodeList nlvd = nldims.item(l).getChildNodes();
																			
																			for (int m=0; m< nlvd.getLength();m++){
																				
																				if (nlvd.item(m) instanceof Element){
																					
																					if (nlvd.item(m).getNodeName().equals(FesaXPathConstants.MIN_ELEMENT)){
																						desc.setDim1(nlvd.item(m).getTextContent());
																					}
																					
																					if(nlvd.item(m).getNodeName().equals(FesaXPathConstants.MAX_ELEMENT)){
																						desc.setDim2(nlvd.item(m).getTextContent());
																					}
																				}
																			}
																		}
																		
																		if (nldims.item(l).getNodeName().equals(FesaXPathConstants.VAR_DIM2_ELEMENT)){
																			desc.setDimType(DimType.VARIABLE);
																			NodeList nlvd = nldims.item(l).getChildNodes();
																			
																			for (int m=0; m< nlvd.getLength();m++){
																				
																				if (nlvd.item(m) instanceof Element){
																					
																					if (nlvd.item(m).getNodeName().equals(FesaXPathConstants.MIN_ELEMENT)){
																						desc.setDim11(nlvd.item(m).getTextContent());
																					}
																					
																					if(nlvd.item(m).getNodeName().equals(FesaXPathConstants.MAX_ELEMENT)){
																						desc.setDim12(nlvd.item(m).getTextContent());
																					}
																				}
																			}
																		}
																		
																		if (nldims.item(l).getNodeName().equals(FesaXPathConstants.CUSTOM_CONSTANT_DIM1_ELEMENT)){
																			desc.setDimType(DimType.CUSTOM);
																			if (nldims.item(l).hasAttributes()){
																				desc.setDim1(nldims.item(l).getAttributes().getNamedItem(FesaXPathConstants.CONSTANT_NAME_REF).getNodeValue());
																			}
																		}
																		
																		// The constant names of the two custom dimensions go
																		// to dim1 and dim2, matching what the writer reads
																		// back for CUSTOM 2D containers.
																		if (nldims.item(l).getNodeName().equals(FesaXPathConstants.CUSTOM_CONSTANT_DIM2_ELEMENT)){
																			desc.setDimType(DimType.CUSTOM);
																			if (nldims.item(l).hasAttributes()){
																				desc.setDim2(nldims.item(l).getAttributes().getNamedItem(FesaXPathConstants.CONSTANT_NAME_REF).getNodeValue());
																			}
																		}
																	}
																}																
															}
														} else if (nl.item(k).getNodeName().equals(FesaXPathConstants.CUSTOM_TYPE_SCALAR_ELEMENT)){
															// A custom-type scalar, like the custom-type arrays,
															// takes its type from DATA_TYPE_REF.
															desc.setContainer(FesaXPathConstants.CUSTOM_TYPE_SCALAR_ELEMENT);
															desc.setType(nl.item(k).getAttributes().getNamedItem(FesaXPathConstants.DATA_TYPE_REF).getNodeValue());
														}
													}
												}
											}
											
											// The description is added even when no recognised
											// container child was found, in which case its
											// container stays an empty string.
											nodes.add(desc);
										}
									}
								}
							}
						}
					}
					
					// An XPath that matches nothing still returns an empty list here, not null.
					return nodes;
					
				} else {
					return null;
				}
				
			} catch(TransformerException | DOMException e) {
				// XPath and DOM errors are logged and turn the whole result into null, so
				// descriptions already collected are discarded.
				LOGGER.error(e.getMessage());
				return null;
			}
		} else {
			return null;
		}
	}
	
	public static void insertValueItemWithReference (Document doc, String xpath,DataReferenceDescription desc){
		
		// Any null or empty argument is logged and the document is left unchanged.
		if (doc == null || xpath == null || xpath.isEmpty() == true || desc == null) {
			LOGGER.error("Document / xpath / node name is null.");
			return;
		}

		if (!xpath.isEmpty()) {
			
			try {
				
				// Only the first node the XPath matches receives the new item. If nothing matches,
				// the method returns silently without logging.
				Node node = XPathAPI.selectSingleNode(doc.getDocumentElement(),xpath);
				if (node != null){
					
					// The match is cast to Element. A non-element match, such as an attribute,
					// raises ClassCastException, which the catch below does not handle.
					Element element = (Element) node;
					Element newElement = doc.createElement(FesaXPathConstants.VALUE_ITEM_ELEMENT);
					newElement.setAttribute(FesaXPathConstants.NAME_ATTRIBUTE, desc.getName());
					// The direction is always written as "OUT", whatever the description holds.
					newElement.setAttribute(FesaXPathConstants.DIRECTION_ATTRIBUTE, "OUT");
							
					Element newContainer = null;	
					
					// The container is chosen by comparing the stored string with the same element
					// names the reader records, so a read description maps back to the same
					// container element.
					if (desc.getContainer().equals(FesaXPathConstants.SCALAR_ELEMENT)){
						newContainer = doc.createElement(FesaXPathConstants.SCALAR_ELEMENT);
						newContainer.setAttribute(FesaXPathConstants.TYPE_ATTRIBUTE, desc.getType());
					}else if (desc.getContainer().equals(FesaXPathConstants.ARRAY_ELEMENT) || desc.getContainer().equals(FesaXPathConstants.CUSTOM_TYPE_ARRAY_ELEMENT)){
						
						if (desc.getContainer().equals(FesaXPathConstants.ARRAY_ELEMENT)){
							newContainer = doc.createElement(FesaXPathConstants.ARRAY_ELEMENT);
							newContainer.setAttribute(FesaXPathConstants.TYPE_ATTRIBUTE, desc.getType());
						}
							
						if (desc.getContainer().equals(FesaXPathConstants.CUSTOM_TYPE_ARRAY_ELEMENT)){
							newContainer = doc.createElement(FesaXPathConstants.CUSTOM_TYPE_ARRAY_ELEMENT);
							newContainer.setAttribute(FesaXPathConstants.DATA_TYPE_REF, desc.getType());									
						} 
									
						// For 1D arrays the dimension type picks the child. NORMAL writes dim1 as
						// text, so dim1 "16" becomes a DIM element containing 16.
						if (desc.getDimType().equals(DimType.NORMAL)){
							Element newDim = doc.createElement(FesaXPathConstants.DIM_ELEMENT);
							newDim.setTextContent(desc.getDim1());	
							newContainer.appendChild(newDim);
						} else if (desc.getDimType().equals(DimType.VARIABLE)){
							
							// The min element is appended before max and takes dim1, while max
							// takes dim2, mirroring how the reader fills them.
							Element newDim = doc.createElement(FesaXPathConstants.VAR_DIM_ELEMENT);
							Element minDim = doc.createElement(FesaXPathConstants.MIN_ELEMENT);
							minDim.setTextContent(desc.getDim1());
							Element maxDim = doc.createElement(FesaXPathConstants.MAX_ELEMENT);
							maxDim.setTextContent(desc.getDim2());
									
							newDim.appendChild(minDim);
							newDim.appendChild(maxDim);	
							newContainer.appendChild(newDim);
						} else if (desc.getDimType().equals(DimType.CUSTOM)){
							// A custom dimension stores dim1 as the constant-name attribute rather
							// than as text.
							Element newDim = doc.createElement(FesaXPathConstants.CUSTOM_CONSTANT_DIM_ELEMENT);
							newDim.setAttribute(FesaXPathConstants.CONSTANT_NAME_REF, desc.getDim1());
							newContainer.appendChild(newDim);
						}
					}  else if (desc.getContainer().equals(FesaXPathConstants.ARRAY2D_ELEMENT) || desc.getContainer().equals(FesaXPathConstants.CUSTOM_TYPE_ARRAY2D_ELEMENT)){
						
						if (desc.getContainer().equals(FesaXPathConstants.ARRAY2D_ELEMENT)){
							newContainer = doc.createElement(FesaXPathConstants.ARRAY2D_ELEMENT);
							newContainer.setAttribute(FesaXPathConstants.TYPE_ATTRIBUTE, desc.getType());
						}
									
						if (desc.getContainer().equals(FesaXPathConstants.CUSTOM_TYPE_ARRAY2D_ELEMENT)){
							newContainer = doc.createElement(FesaXPathConstants.CUSTOM_TYPE_ARRAY2D_ELEMENT);
							newContainer.setAttribute(FesaXPathConstants.DATA_TYPE_REF, desc.getType());									
						} 
									
						// A fixed 2D array writes dim1 and dim2 as the text of the DIM1 and DIM2
						// children, in that order.
						if (desc.getDimType().equals(DimType.NORMAL)){
							Element newDim = doc.createElement(FesaXPathConstants.DIM1_ELEMENT);
							newDim.setTextContent(desc.getDim1());	
							newContainer.appendChild(newDim);
							Element newDim2 = doc.createElement(FesaXPathConstants.DIM2_ELEMENT);
							newDim2.setTextContent(desc.getDim2());
							newContainer.appendChild(newDim2);
						} else if (desc.getDimType().equals(DimType.VARIABLE)){
							// A variable 2D array writes two variable dims: the first from dim1
							// and dim2, the second from dim11 and dim12. Using the example above,
							// this gives varDim1 1..4 and varDim2 2..8.
							Element newDim = doc.createElement(FesaXPathConstants.VAR_DIM1_ELEMENT);
							Element minDim = doc.createElement(FesaXPathConstants.MIN_ELEMENT);
							minDim.setTextContent(desc.getDim1());
							Element maxDim = doc.createElement(FesaXPathConstants.MAX_ELEMENT);
							maxDim.setTextContent(desc.getDim2());
							newDim.appendChild(minDim);
							newDim.appendChild(maxDim);	
							newContainer.appendChild(newDim);
									
							Element newDim1 = doc.createElement(FesaXPathConstants.VAR_DIM2_ELEMENT);
							Element minDim1 = doc.createElement(FesaXPathConstants.MIN_ELEMENT);
							minDim1.setTextContent(desc.getDim11());
							Element maxDim1 = doc.createElement(FesaXPathConstants.MAX_ELEMENT);
							maxDim1.setTextContent(desc.getDim12());
							newDim1.appendChild(minDim1);
							newDim1.appendChild(maxDim1);	
							newContainer.appendChild(newDim1);
						} else if (desc.getDimType().equals(DimType.CUSTOM)){
							// Custom 2D dimensions write dim1 and dim2 as the constant-name
							// attributes of the first and second custom dim.
							Element newDim1 = doc.createElement(FesaXPathConstants.CUSTOM_CONSTANT_DIM1_ELEMENT);
							newDim1.setAttribute(FesaXPathConstants.CONSTANT_NAME_REF, desc.getDim1());
							newContainer.appendChild(newDim1);
							Element newDim2 = doc.createElement(FesaXPathConstants.CUSTOM_CONSTANT_DIM2_ELEMENT);
							newDim2.setAttribute(FesaXPathConstants.CONSTANT_NAME_REF, desc.getDim2());
							newContainer.appendChild(newDim2);
						}
					} else if (desc.getContainer().equals(FesaXPathConstants.CUSTOM_TYPE_SCALAR_ELEMENT)){
						newContainer = doc.createElement(FesaXPathConstants.CUSTOM_TYPE_SCALAR_ELEMENT);
						newContainer.setAttribute(FesaXPathConstants.DATA_TYPE_REF, desc.getType());
					}
					
					// An unrecognised container, such as the empty string left by a field without
					// a container child, leaves newContainer null. The value item then gets only
					// the reference child.
					if (newContainer != null){
						newElement.appendChild(newContainer);
					}
					
					// The reference points back to the data field by the same name used for the
					// value item's name attribute.
					Element newReference = doc.createElement(FesaXPathConstants.DATA_FIELD_REF);
					newReference.setAttribute(FesaXPathConstants.FIELD_NAME_REF, desc.getName());
					newElement.appendChild(newReference);
					
					// Inserting before the first child puts the new item at the front. If the
					// target has no children, getFirstChild is null and DOM insertBefore appends
					// instead. Repeated calls add duplicates, with the newest first.
					element.insertBefore(newElement, element.getFirstChild());
				}
			} catch(TransformerException | DOMException e) {
				// Errors are only logged. Because insertion is the final step, an exception before
				// it leaves the document unchanged.
				LOGGER.error(e.getMessage());
			}
		}			
	}
}
