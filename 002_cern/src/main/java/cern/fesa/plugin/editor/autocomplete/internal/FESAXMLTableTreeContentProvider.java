/*
 * Builds the text and colour of the second column of a table-tree view over FESA XML documents.
 * getColumnText starts from the superclass text. For column 1 on ElementImpl nodes it composes a
 * summary from the element's attributes, children and grandchildren through the private retrieve
 * and evaluate helpers, then tidies the separators. It falls back to the superclass text whenever
 * the composed text is empty. getForeground compares the two texts to pick one of three colours,
 * which are built on first use from RGB values that the constructor reads from FesaConfigurator
 * and which dispose releases. getChildren takes its result from the FESATreeContentHelper given at
 * construction.
 */
package cern.fesa.plugin.editor.autocomplete.internal;

import cern.fesa.control.FesaConfigurator;
import cern.fesa.model.constants.FesaXPathConstants;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.wst.xml.core.internal.document.CommentImpl;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.document.TextImpl;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLTableTreeContentProvider;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>FESAXMLTableTreeContentProvider.java</code>
 * <p>
 * Content Provider for FESA XML TableTree. Shows the content in the second column.
 * 
 */
public class FESAXMLTableTreeContentProvider extends XMLTableTreeContentProvider {

	/**
	 * Set once by the constructor; getChildren takes every child list from it.
	 */
	private FESATreeContentHelper fTreeContentHelper;
	/**
	 * These three RGB values start black and are overwritten by the constructor with configured
	 * components, before any Color is built from them.
	 */
	private RGB defaultColor = new RGB(0,0,0);
	private RGB textColor = new RGB(0,0,0);
	private RGB textColorEditable = new RGB(0,0,0);
	/**
	 * Created on first use in getForeground, reused after that, and disposed and nulled in
	 * dispose.
	 */
	private Color fDefaultColor;
	private Color fTextColor;
	private Color fTextColorEditable;
	
	@Override
	public String getColumnText(Object object, int columnIndex) {
		// Computed for every call, because it is returned whenever the composed text stays empty,
		// as for other columns, non-ElementImpl objects, or elements with nothing to summarise.
		String preferedText = super.getColumnText(object, columnIndex);
		String colText = "";
		// Only this branch writes colText, so every other column or object type returns the
		// superclass text unchanged.
		if (columnIndex==1 && object instanceof ElementImpl) {
			Element e = (Element)object;
			
			if (e.hasAttributes()) {
				// For example, attributes name="a" and value="3" give "a,3".
				colText = retrieveTypicalAttributes(e);
			}
			if (e.hasChildNodes()) {
				NodeList nl = e.getChildNodes();
				// Each child that is neither text nor comment adds its attribute summary, with ",
				// " before it once colText is non-empty, so an element child without listed
				// attributes still leaves a trailing ", ".
				for (int i=0 ;i<nl.getLength(); i++) {
					Node n = nl.item(i);
					if ( ! (n instanceof TextImpl) && ! (n instanceof CommentImpl) ) {
						if (!colText.isEmpty())
							colText = colText + ", ";
						colText = colText + retrieveTypicalAttributes((Element)n);
						
						// A scalar, array or 2D-array child also gets ", type" after its attribute
						// text.
						if (n.getNodeName().equals(FesaXPathConstants.SCALAR_ELEMENT) 
								|| n.getNodeName().equals(FesaXPathConstants.ARRAY_ELEMENT) 
								|| n.getNodeName().equals(FesaXPathConstants.ARRAY2D_ELEMENT))
							colText = colText + retrieveType(n,true);
						// The "1D array: " or "2D array: " prefix goes in front of everything
						// built so far, parent attributes included. For example, parent name "p"
						// and array child name "a", type "int32", dim 10 give "1D array: p, a,
						// int32, 10".
						if (n.getNodeName().equals(FesaXPathConstants.ARRAY_ELEMENT)) {				
							colText = colText + retrieveDimension(n,true);
							colText = "1D array: " + colText ;
						} else if (n.getNodeName().equals(FesaXPathConstants.ARRAY2D_ELEMENT)) {
							colText = colText + retrieveDimensions(n,true);
							colText = "2D array: " + colText ;
						}
							
					}				
				}		
			}	
			
			// root element of deploy unit, class scheduling view and information
			if (e.getNodeName().equals(FesaXPathConstants.DEPLOY_UNIT_CLASS_ELEMENT_RELATIVE_PATH)
					|| e.getNodeName().equals(FesaXPathConstants.CLASS_SCHEDULING_VIEW_ELEMENT)
					|| e.getNodeName().equals(FesaXPathConstants.INFORMATION))
				colText = retrieveInformation(e);
			
			// ownership developer and contact
			if (e.getNodeName().equals(FesaXPathConstants.OWNERSHIP))
				colText = retrieveOwnership(e);
		
			// relationship
			if (e.getNodeName().equals(FesaXPathConstants.RELATIONSHIP))
				colText = retrieveRelationship(e);
				
			// scalar element
			if (e.getNodeName().equals(FesaXPathConstants.SCALAR_ELEMENT))
					colText = colText + retrieveType(e,false);
			
			// array element
			if (e.getNodeName().equals(FesaXPathConstants.ARRAY_ELEMENT)) {
					// The type is added without its own comma. When the element has element
					// children, such as its dim element, the child loop above has already left ",
					// " after the name, so name "a", type "int32", dim 10 gives "a, int32, 10".
					colText = colText + retrieveType(e,false);
					colText = colText + retrieveDimension(e,true);
			}
			
			// 2d array element
			if (e.getNodeName().equals(FesaXPathConstants.ARRAY2D_ELEMENT)) {
					// Here the dimensions come out as ", 3 x 4" for dim1 3 and dim2 4.
					colText = colText + retrieveType(e,false);
					colText = colText + retrieveDimensions(e,true);
			}
			
			// enum element, loop through items
			if (e.getNodeName().equals(FesaXPathConstants.ENUM_ELEMENT)) {
				// The parentheses are added whenever the enum has any child node. Only item
				// children with a symbol attribute add " SYMBOL", so items A and B give " ( A B
				// )".
				if (e.hasChildNodes()) {
					NodeList nl = e.getChildNodes();
					colText = colText + " (";
					for (int i=0 ;i<nl.getLength(); i++) {
						Node n = nl.item(i);
						if (n.getNodeName().equals(FesaXPathConstants.ITEM_ELEMENT) && n.hasAttributes() ) {
							if (object instanceof ElementImpl) {
								Element en = (Element)n;
								if (en.hasAttribute(FesaXPathConstants.SYMBOL_ATTRIBUTE))
									colText = colText + " " + en.getAttribute(FesaXPathConstants.SYMBOL_ATTRIBUTE);
							}
						}
					}
					colText = colText + " )"; 
				}
			}
			// item of an enum
			if (e.getNodeName().equals(FesaXPathConstants.ITEM_ELEMENT)) {
					// Replaces everything composed so far, and only when both attributes exist.
					// For example, symbol ON and value 1 give "ON, 1".
					if (e.hasAttribute(FesaXPathConstants.VALUE_ATTRIBUTE) && e.hasAttribute(FesaXPathConstants.SYMBOL_ATTRIBUTE) )
						colText = e.getAttribute(FesaXPathConstants.SYMBOL_ATTRIBUTE) + ", " + e.getAttribute(FesaXPathConstants.VALUE_ATTRIBUTE) ;
			}
						
			//  action element, loop through existing notify elements
			if (e.getNodeName().equals(FesaXPathConstants.RT_ACTION)) {
				if (e.hasChildNodes()) {
					// The label is added whenever the action has any child node, even if none of
					// them is a notified property. Each notified property adds its name followed
					// by ", ".
					colText = colText + " notifies: ";
					NodeList nl = e.getChildNodes();
					for (int i=0 ;i<nl.getLength(); i++) {
						Node n = nl.item(i);
						if (n.getNodeName().equals(FesaXPathConstants.NOTIFIED_PROPERTY_ELEMENT)) {
							if (object instanceof ElementImpl) {
								colText = colText + retrieveNotifiedProperties((Element)n);
								colText = colText + ", ";
							}
						}
					}
				}
			}
				
			// fesa executable source
			if (e.getNodeName().equals(FesaXPathConstants.FESA_EXECUTABLE))
				colText = colText + retrieveExecutableInformation(e);
			
			//additional reference element
			if (colText.isEmpty() && e.hasAttributes())
				colText = retrieveReference(e);
			
			// concurrency layer, loops through scheduling units
			if (e.getNodeName().equals(FesaXPathConstants.CONCURRENCY_LAYER)) {
				// This runs after the reference fallback, so reference text can precede the units.
				// Each unit adds "; ref", so units S1 and S2 give "; S1; S2".
				colText = colText + retrieveschedulingUnitNames(e);
			}
			
			// Collapses the doubled separators left by the concatenations above. For example,
			// "a,,b" becomes "a,b", "a, ,b" becomes "a,b" and "x, ;" becomes "x;".
			colText = replaceSeparators(colText);
		
		}
		// An empty summary means nothing specific was found, so the superclass text is shown
		// instead.
		if (!colText.isEmpty())
			return colText;		
		else
			return preferedText;
	}
	
	@Override
	public Color getForeground(Object element, int columnIndex) {
		// Column 0 keeps the superclass colour, and columns other than 0 and 1 fall through to
		// null.
		if (columnIndex==0)
			return super.getForeground(element, columnIndex);
			
		if (columnIndex==1) {
			// Three cases. If the superclass text is unchanged and starts with "(", the default
			// colour is used. If it is unchanged and starts with anything else, the editable
			// colour is used. If a custom summary replaced it, the content colour is used.
			// getColumnText is recomputed for each comparison.
			String preferedText = super.getColumnText(element, columnIndex);
			if (preferedText.equals(getColumnText(element, columnIndex)) && preferedText.startsWith("(")) {
				// Each Color is built from the RGB filled in by the constructor and cached until
				// dispose.
				if (fDefaultColor == null)
					fDefaultColor = new Color(null,defaultColor.red, defaultColor.green, defaultColor.blue);
				return fDefaultColor;
			} else {
				if (preferedText.equals(getColumnText(element, columnIndex)) && !preferedText.startsWith("(")) {
					if (fTextColorEditable == null)
						fTextColorEditable = new Color(null,textColorEditable.red, textColorEditable.green, textColorEditable.blue);
					return fTextColorEditable;
				} else {
					if (fTextColor == null)
						fTextColor = new Color(null,textColor.red, textColor.green, textColor.blue);
					return fTextColor;
				}
			}
		}
		return null;		
	}
	
	@Override
	public void dispose() {
		// The colours are created by this provider, so it releases them here. Nulling them lets
		// getForeground build fresh ones if it is called again.
		super.dispose();
		if (fDefaultColor != null)
			fDefaultColor.dispose();
		if (fTextColor != null)
			fTextColor.dispose();
		if (fTextColorEditable != null)
			fTextColorEditable.dispose();
		fDefaultColor = null;
		fTextColor = null;
		fTextColorEditable = null;
	}
		
	
	/**
	 * Collects class name, name (with the action implementation in parentheses), value, prio and
	 * event queue size, each followed by ",", and then strips the final comma. For example, name
	 * "act", implementation "custom" and value "5" give "act (custom),5".
	 */
	private String retrieveTypicalAttributes(Element e) {

		String r = "";

		if (e == null)
			return r;

		// The class-name constant is used here as an attribute name.
		if (e.hasAttribute(FesaXPathConstants.CLASS_NAME_ELEMENT_RELATIVE_PATH)) {
			r = r + e.getAttribute(FesaXPathConstants.CLASS_NAME_ELEMENT_RELATIVE_PATH);
			r = r + ",";
		}

		if (e.hasAttribute(FesaXPathConstants.NAME_ATTRIBUTE)) {
			r = r + e.getAttribute(FesaXPathConstants.NAME_ATTRIBUTE);
			if (e.hasAttribute(FesaXPathConstants.FESA_ACTION_IMPLEMENTATION_ATTRIBUTE))
				r = r + " (" + e.getAttribute(FesaXPathConstants.FESA_ACTION_IMPLEMENTATION_ATTRIBUTE) + ")";
			r = r + ",";
		}

		if (e.hasAttribute(FesaXPathConstants.VALUE_ATTRIBUTE)) {
			r = r + e.getAttribute(FesaXPathConstants.VALUE_ATTRIBUTE);
			r = r + ",";
		}

		if (e.hasAttribute(FesaXPathConstants.DEPLOY_UNIT_PRIO_ATTRIBUTE)) {
			r = r + " prio: ";
			r = r + e.getAttribute(FesaXPathConstants.DEPLOY_UNIT_PRIO_ATTRIBUTE);
			r = r + ",";
		}

		if (e.hasAttribute(FesaXPathConstants.EVENT_QUEUE_SIZE_ATTRIBUTE)) {
			r = r + " event queue size: ";
			r = r + e.getAttribute(FesaXPathConstants.EVENT_QUEUE_SIZE_ATTRIBUTE);
			r = r + ",";
		}

		if (e.hasAttribute(FesaXPathConstants.LOGIN_ATTRIBUTE)) {
			// Assigns rather than appends, so a login discards everything collected above. The
			// comma is added only together with an access type.
			r = e.getAttribute(FesaXPathConstants.LOGIN_ATTRIBUTE);
			if (e.hasAttribute(FesaXPathConstants.ACCESS_TYPE)) {
				r = r + " (" + e.getAttribute(FesaXPathConstants.ACCESS_TYPE) + ")";
				r = r + ",";
			}
		}
		
		// Only the single last comma is removed. Inner commas stay and are tidied later by
		// replaceSeparators.
		if (r.endsWith(",")) {
			  int i = r.lastIndexOf(",");
			  r = r.substring(0,i);
		}
		
		return r;
	}

	/**
	 * The first non-text child decides the mode, and a comment child counts. If the class
	 * evaluation yields text, bClass stays true and deploy-unit evaluation never runs. If it
	 * yields nothing, the deploy-unit branch runs and sets bDeployUnit, which stops class
	 * evaluation for all later children.
	 */
	private String retrieveInformation(Node node) {

		String r = "";
		if (node == null)
			return r;
		
		if (node.hasChildNodes()) {
			NodeList nl = node.getChildNodes();
			if (nl.getLength()>0) {
				boolean bClass = false;
				boolean bDeployUnit = false;
				
				for (int i=0; i<nl.getLength();i++) {
					if (!(nl.item(i) instanceof TextImpl)) {
						
						if (!bDeployUnit) {
							r = r + evaluateClassInformation(nl.item(i));
							
							if (!r.isEmpty())
								bClass = true;
							
						}
						if (!bClass) {
							r = r + evaluateDeployUnitAndInstantiationInformation(nl.item(i));
							bDeployUnit = true;
						}
					}
				}
			}
		}
		
		return r;
	}
	
	/**
	 * Maps one child node to its fragment and returns "" for any other name. The name is bare, the
	 * major version gets ", ", and the minor and tiny versions get ". ", so DU, 1, 2 and 3 give
	 * "DU, 1. 2. 3".
	 */
	private String evaluateDeployUnitAndInstantiationInformation(Node node) {
		String r ="";
		
		if (node.getNodeName().equals(FesaXPathConstants.DEPLOY_UNIT_NAME_RELATIVE_PATH)) {
			r = r + node.getTextContent();
		} else
		if (node.getNodeName().equals(FesaXPathConstants.DEPLOY_UNIT_MAJOR_VERSION_RELATIVE_PATH)) {
			r = r + ", " + node.getTextContent();
		} else
		if (node.getNodeName().equals(FesaXPathConstants.DEPLOY_UNIT_MINOR_VERSION_RELATIVE_PATH)) {
			r = r + ". " + node.getTextContent();
		} else
		if (node.getNodeName().equals(FesaXPathConstants.DEPLOY_UNIT_TINY_VERSION_RELATIVE_PATH)) {
			r = r + ". " + node.getTextContent();
		} else
		if (node.getNodeName().equals(FesaXPathConstants.STATE_ELEMENT)) {
			r = r + ", " + node.getTextContent();
		} else
		if (node.getNodeName().equals(FesaXPathConstants.DEPLOY_UNIT_VERSION_ELEMENT)) {
			r = r + ", " + node.getTextContent();
		} else
		if (node.getNodeName().equals(FesaXPathConstants.SERVER_NAME_ELEMENT)) {
			r = r + ", " + node.getTextContent();
		} else
		if (node.getNodeName().equals(FesaXPathConstants.CLASS_DOC_FESA_VERSION_ATTRIBUTE)) {
			r = r + ", FESA " + node.getTextContent();
		} 
		return r;
	}
	
	/**
	 * The same scheme as the deploy-unit variant, for class name, version parts, type, state and
	 * FESA version. Unknown names give "".
	 */
	private String evaluateClassInformation(Node node) {
		
		String r ="";
		
		if (node.getNodeName().equals(FesaXPathConstants.CLASS_NAME_ELEMENT_RELATIVE_PATH)) {
			r = r + node.getTextContent();
		} else
		if (node.getNodeName().equals(FesaXPathConstants.CLASS_MAJOR_VERSION_ELEMENT_RELATIVE_PATH)) {
			r = r + ", " + node.getTextContent();
		} else
		if (node.getNodeName().equals(FesaXPathConstants.CLASS_MINOR_VERSION_ELEMENT_RELATIVE_PATH)) {
			r = r + ". " + node.getTextContent();
		} else
		if (node.getNodeName().equals(FesaXPathConstants.CLASS_TINY_VERSION_ELEMENT_RELATIVE_PATH)) {
			r = r + ". " + node.getTextContent();
		} else
		if (node.getNodeName().equals(FesaXPathConstants.TYPE_ATTRIBUTE)) {
			r = r + ", " + node.getTextContent();
		} else
		if (node.getNodeName().equals(FesaXPathConstants.STATE_ELEMENT)) {
			r = r + ", " + node.getTextContent();
		} else
		if (node.getNodeName().equals(FesaXPathConstants.CLASS_DOC_FESA_VERSION_ATTRIBUTE)) {
			r = r + ", FESA " + node.getTextContent();
		}
		return r;
	}
	
	/**
	 * Children are read in document order, so the fragments join in that order. Each editor child
	 * appends its own ", editor" part, so several editors each appear.
	 */
	private String retrieveOwnership(Node node) {
		String r = "";

		if (node == null)
			return r;

		if (node.hasChildNodes()) {
			NodeList nl = node.getChildNodes();

			if (nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					if (!(nl.item(i) instanceof TextImpl)) {
						if (nl.item(i).getNodeName().equals(FesaXPathConstants.RESPONSIBLE)) {
							if (nl.item(i).hasAttributes()) {
								// getNamedItem returns null when the attribute is absent, and an
								// absent one is left out. The result reads "name: login, editor
								// login (access)".
								Node name = nl.item(i).getAttributes().getNamedItem(FesaXPathConstants.NAME_ATTRIBUTE);
								if (name != null)
									r = r + name.getNodeValue();
							}
						} else if (nl.item(i).getNodeName().equals(FesaXPathConstants.CREATOR_ATTRIBUTE)) {
							// A creator without attributes or without a login attribute adds
							// nothing.
							Node login = nl.item(i).hasAttributes() ? nl.item(i).getAttributes().getNamedItem(FesaXPathConstants.LOGIN_ATTRIBUTE) : null;
							if (login != null) {
								r = r + ": " + login.getNodeValue();
							}
						} else if (nl.item(i).getNodeName().equals(FesaXPathConstants.EDITOR) && nl.item(i).hasAttributes()) {
							r = r + ", editor " + nl.item(i).getAttributes().getNamedItem(FesaXPathConstants.LOGIN_ATTRIBUTE).getNodeValue();
							Node accessType = nl.item(i).getAttributes().getNamedItem(FesaXPathConstants.ACCESS_TYPE);
							if (accessType != null)
								r = r + " (" + accessType.getNodeValue() + ")";
						}

					}
				}
			}
		}
		
		return r;
	}
		
	/**
	 * Returns "" when the type attribute is absent, so callers can append the result without
	 * checking. withComma puts ", " in front.
	 */
	private String retrieveType(Node node, boolean withComma) {
		String r = "";
		
		if (node == null)
			return r;
		
		if (node.hasAttributes()) {
			NamedNodeMap nm = node.getAttributes();
			if (nm.getLength()>0 && nm.getNamedItem(FesaXPathConstants.TYPE_ATTRIBUTE) != null) {
			   if (withComma)
				  r = r + ", ";
			  // The lookup runs only when the type attribute is present.
			  r = r + nm.getNamedItem(FesaXPathConstants.TYPE_ATTRIBUTE).getNodeValue();
			}	
		}
		
		return r;
	}
	
	/**
	 * Every dim child is appended, each with ", " when withComma is true. Without it, several
	 * values would run together.
	 */
	private String retrieveDimension(Node node, boolean withComma) {
		String r = "";
		
		if (node == null)
			return r;
		
		if (node.hasChildNodes()) {
			NodeList nl1 = node.getChildNodes();
			for (int j=0 ;j<nl1.getLength(); j++) {
				Node n1 = nl1.item(j);
				if (!(n1 instanceof TextImpl)) {
					if (n1.getNodeName().equals(FesaXPathConstants.DIM_ELEMENT)) {
					  if (withComma)
						  r = r + ", ";
					  r = r + n1.getTextContent();
					}
				}
			}
		}
		
		return r;
	}
	
	/**
	 * Only dim1 takes the optional comma, while dim2 always gets " x ", so 3 and 4 give ", 3 x 4".
	 */
	private String retrieveDimensions(Node node, boolean withComma) {
		String r = "";
		
		if (node == null)
			return r;
		
		if (node.hasChildNodes()) {
			NodeList nl1 = node.getChildNodes();
			for (int j=0 ;j<nl1.getLength(); j++) {
				Node n1 = nl1.item(j);
				if (!(n1 instanceof TextImpl)) {
					if (n1.getNodeName().equals(FesaXPathConstants.DIM1_ELEMENT)) {
					  if (withComma)
						  r = r + ", ";
					  r = r + n1.getTextContent();
					}
					if (n1.getNodeName().equals(FesaXPathConstants.DIM2_ELEMENT))
						r = r + " x " + n1.getTextContent();
				}
			}
		}
		return r;
	}
	
	
	/**
	 * Each matching attribute overwrites r, so the last match in this fixed order wins, and a
	 * property reference takes precedence over all others.
	 */
	private String retrieveReference(Element e) {
		String r = "";
		
		if (e == null)
			return r;
		
		if (e.hasAttribute(FesaXPathConstants.FIELD_NAME_REF)) {
				r = "ref: " + e.getAttribute(FesaXPathConstants.FIELD_NAME_REF);
		}
		if (e.hasAttribute(FesaXPathConstants.FESA_SERVER_ACTION_NAME_REF)) {
			r = "ref: " + e.getAttribute(FesaXPathConstants.FESA_SERVER_ACTION_NAME_REF);
		}
		if (e.hasAttribute(FesaXPathConstants.DATA_TYPE_REF)) {
				r = "ref: " + e.getAttribute(FesaXPathConstants.DATA_TYPE_REF);
		}
		if (e.hasAttribute(FesaXPathConstants.FESA_SCHEDULING_REF_ATTRIBUTE)) {
			r = "ref: " + e.getAttribute(FesaXPathConstants.FESA_SCHEDULING_REF_ATTRIBUTE);
		}
		if (e.hasAttribute(FesaXPathConstants.RT_ACTION_NAME_REF)) {
			r = "ref: " + e.getAttribute(FesaXPathConstants.RT_ACTION_NAME_REF);
		}
		if (e.hasAttribute(FesaXPathConstants.LOGICAL_EVENT_NAME_REF)) {
			r = "ref: " + e.getAttribute(FesaXPathConstants.LOGICAL_EVENT_NAME_REF);
		}
		if (e.hasAttribute(FesaXPathConstants.CONSTANT_NAME_REF)) {
			r = "ref: " + e.getAttribute(FesaXPathConstants.CONSTANT_NAME_REF);
		}
		if (e.hasAttribute(FesaXPathConstants.PROPERTY_NAME_REF)) {
			r = "ref: " + e.getAttribute(FesaXPathConstants.PROPERTY_NAME_REF);
			if (e.hasAttribute(FesaXPathConstants.AUTOMATIC_ATTRIBUTE)) {
				String v = e.getAttribute(FesaXPathConstants.AUTOMATIC_ATTRIBUTE);
				// The comparison is exact and case-sensitive, so only the literal "true" adds the
				// suffix, which is the attribute's own name in parentheses.
				if (v.equals("true"))
					r = r +" (" + FesaXPathConstants.AUTOMATIC_ATTRIBUTE +")";
			}
		}
		
		return r;
	}
	
	/**
	 * Works like the property branch of retrieveReference but without the "ref: " prefix. An
	 * element without a property reference gives "".
	 */
	private String retrieveNotifiedProperties(Element e) {
		String r = "";
		
		if (e == null)
			return r;
		
		if (e.hasAttribute(FesaXPathConstants.PROPERTY_NAME_REF)) {
			r = e.getAttribute(FesaXPathConstants.PROPERTY_NAME_REF);
			if (e.hasAttribute(FesaXPathConstants.AUTOMATIC_ATTRIBUTE)) {
				String v = e.getAttribute(FesaXPathConstants.AUTOMATIC_ATTRIBUTE);
				if (v.equals("true"))
					r = r +" (" + FesaXPathConstants.AUTOMATIC_ATTRIBUTE +")";
			}
		}
		
		return r;
	}
	
	/**
	 * Reads class name and version from the grandchildren of each non-text child. The tiny version
	 * ends with "; " to separate entries, so C, 1, 2 and 3 give "C, 1. 2. 3; ".
	 */
	private String retrieveRelationship(Node node) {
		String r = "";

		if (node == null)
			return r;

		if (node.hasChildNodes()) {
			NodeList nl = node.getChildNodes();

			for (int i = 0; i < nl.getLength(); i++) {
				if (!(nl.item(i) instanceof TextImpl) && nl.item(i).hasChildNodes()) {
					NodeList nl1 = nl.item(i).getChildNodes();
					for (int j = 0; j < nl1.getLength(); j++) {
						if (nl1.item(j).getNodeName().equals(FesaXPathConstants.CLASS_NAME_ELEMENT_RELATIVE_PATH)) 
							r = r + nl1.item(j).getTextContent();
						else if (nl1.item(j).getNodeName().equals(FesaXPathConstants.CLASS_MAJOR_VERSION_ELEMENT_RELATIVE_PATH)) 
							r = r + ", " + nl1.item(j).getTextContent();
						else if (nl1.item(j).getNodeName().equals(FesaXPathConstants.CLASS_MINOR_VERSION_ELEMENT_RELATIVE_PATH)) 
							r = r + ". " + nl1.item(j).getTextContent();
						else if (nl1.item(j).getNodeName().equals(FesaXPathConstants.CLASS_TINY_VERSION_ELEMENT_RELATIVE_PATH)) 
							r = r + ". " + nl1.item(j).getTextContent()+ "; ";
					}
				}
			}
		}
		return r;
	}

	/**
	 * Appends the matching constant itself, not the child's content, for each run-time, server or
	 * mixed child found.
	 */
	private String retrieveExecutableInformation(Node node) {
		String r ="";
		if (node==null)
			return r;
		
		if (node.hasChildNodes()) {
			NodeList nl = node.getChildNodes();
			
			for (int i=0 ;i<nl.getLength(); i++) {
				if (!(nl.item(i) instanceof TextImpl)) {
					if (nl.item(i).getNodeName().equals(FesaXPathConstants.FESA_EXECUTABLE_RT)) {
						r = r + FesaXPathConstants.FESA_EXECUTABLE_RT;
					} 
					else if (nl.item(i).getNodeName().equals(FesaXPathConstants.FESA_EXECUTABLE_SERVER)) {
						r = r + FesaXPathConstants.FESA_EXECUTABLE_SERVER;
					} else
					if (nl.item(i).getNodeName().equals(FesaXPathConstants.FESA_EXECUTABLE_MIXED)) {
						r = r + FesaXPathConstants.FESA_EXECUTABLE_MIXED;
					} 	
				}
			}
		}
		return r;
	}
	
	/**
	 * Every non-text, non-comment child adds "; ", even one that has no scheduling reference
	 * attribute.
	 */
	private String retrieveschedulingUnitNames(Element e) {
		String r ="";
		
		if (e==null)
			return r;
		
		if (e.hasChildNodes()) {
			NodeList su = e.getChildNodes();
			
			for (int k=0 ;k<su.getLength(); k++) {
				Node sunit = su.item(k);
				if (!(sunit instanceof TextImpl) && !(sunit instanceof CommentImpl)) {
					r = r + "; ";
					Element sunite = (Element)sunit;
					if (sunite.hasAttribute(FesaXPathConstants.FESA_SCHEDULING_REF_ATTRIBUTE)) 
						r = r + sunite.getAttribute(FesaXPathConstants.FESA_SCHEDULING_REF_ATTRIBUTE);
				}
			}
		}
		return r;
	}
	
	/**
	 * Each replace acts on all non-overlapping occurrences in a single pass, and the checks run in
	 * this order.
	 */
	private String replaceSeparators(String content) {
		if (content.contains(",,"))
			content = content.replace(",,",",");
		if (content.contains(", ,"))
			content = content.replace(", ,",",");
		if (content.contains(", ;"))
			content = content.replace(", ;",";");
		return content;
	}
	
	
	/**
	 * Reads nine configured colour components into the RGB fields. getForeground builds its Colors
	 * from these, so they must be set before the first paint.
	 */
	public FESAXMLTableTreeContentProvider(FESATreeContentHelper treeContentHelper) {
		this.fTreeContentHelper = treeContentHelper;
		
		FesaConfigurator cfg = FesaConfigurator.getInstance();
		textColor.red =  cfg.getXMLEditorDesignViewTextColorContent_red();
		textColor.green = cfg.getXMLEditorDesignViewTextColorContent_green();
		textColor.blue = cfg.getXMLEditorDesignViewTextColorContent_blue();
		
		defaultColor.red =  cfg.getXMLEditorDesignViewTextColorDefaultContent_red();
		defaultColor.green = cfg.getXMLEditorDesignViewTextColorDefaultContent_green();
		defaultColor.blue = cfg.getXMLEditorDesignViewTextColorDefaultContent_blue();
		
		
		textColorEditable.red = cfg.getXMLEditorDesignViewTextColorContentEditable_red();
		textColorEditable.green = cfg.getXMLEditorDesignViewTextColorContentEditable_green();
		textColorEditable.blue = cfg.getXMLEditorDesignViewTextColorContentEditable_blue();
	}

	/**
	 * The superclass result is discarded. The children shown come only from the helper.
	 */
	@Override
	public Object[] getChildren(Object element) {
		super.getChildren(element);
		// return the children from the tree content helper
		return this.fTreeContentHelper.getChildren(element);
	}
	
}
