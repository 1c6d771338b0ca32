package cern.fesa.plugin.editor.autocomplete;

import cern.fesa.model.entity.FesaModel;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.editor.FesaEditor;
import cern.fesa.plugin.editor.autocomplete.chainOfResponsibility.NodeValueFindersController;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.xml.XmlUtils;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.ui.internal.properties.EnumeratedStringPropertyDescriptor;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLTableTreePropertyDescriptorFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Handles user assistance in form of proposals.
 * It provides a list of available values for Elements/Attributes,
 * depending on the context.
 * It works in conjunction with the EnumeratedStringPropertyDescriptor class
 * from WTP, which presents the proposed values.
 *
 */
public class FesaDesignAutocompletionHandler extends
		XMLTableTreePropertyDescriptorFactory {

	/**
	 * Private logger for the class, as the others in the package
	 */
	private static final Logger LOGGER = Logger
			.getLogger(FesaDesignAutocompletionHandler.class);
	
	/**
	 * Name to use to indicate that the element selected is an Element
	 * and not an attribute
	 */
	private static final String ELEMENT_VALUE_NAME = "hack";

	/**
	 * "hook" called on creation of property descriptors.
	 *
	 * @param name
	 * @param element
	 *            Element for which we are trying to get possible autocompletion
	 *            values
	 * @param cmNode
	 * @return A descriptor with the values possible for that element/attribute
	 */
	@Override
	protected IPropertyDescriptor createPropertyDescriptorHelper(
			final String name, final Element element, final CMNode cmNode) {

		// element must not be null, since its node name is read here.
		LOGGER.debug("Entering with name=" + name + ", element="
				+ element.getNodeName() + "...");

		FesaEditor editor = FesaPluginConfigurator.getDefault()
				.getCurrentFesaEditor();

		if (editor != null) {
			try {
				FesaModel fesaDocument = editor.getTmpFesaModel();

				// The element's path is used to find the matching node in the temporary model's
				// XML content.
				String xpath = XmlUtils.getPathElementsAndAttributes(element);
				LOGGER.debug("XPath: " + xpath);

				NodeList elements = XPathAPI.selectNodeList(fesaDocument
						.getXmlContent(), xpath);
				Element newElement;

				/*
				 * If the path matches more than one element, the given element is used directly.
				 */
				
				if (elements.getLength() > 1) {
					newElement = element;
				} else {
					newElement = (Element) XPathAPI
							.selectSingleNode(fesaDocument.getXmlContent(),
									xpath);
				}

                /*
                 * And now, if the element found is not null, we are trying to get values for it.
                 */
				if (newElement != null) {
					String[] values = null;

					NodeValueFindersController controller = (NodeValueFindersController) ServiceLocator
							.getService(NodeValueFindersController.class);

                    /*
                     * As we use the same attribute to indicate that we want values for an element
                     * we need to check whether we are trying to get values for the element or
                     * the attribute (in which case name is the name of the attribute)
                     */
					if (name.equals(FesaDesignAutocompletionHandler.ELEMENT_VALUE_NAME)) {
                        /*
                         * We are looking for values associated to the element (not attribute)
                         */
						values = controller.getValuesForNode(fesaDocument,
								newElement);

					} else if (newElement.hasAttribute(name)) {
                                values = controller.getValuesForNode(
                                        fesaDocument, newElement
                                .getAttributeNode(name));
					}

					// An empty or null result falls through to the parent factory.
					if (values != null && values.length > 0) {
						LOGGER.debug("Returning with some values");
						return new EnumeratedStringPropertyDescriptor(name,
								name, values);
					}
				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage());
				FesaPluginUtils.showMessage(e.getMessage());
				LOGGER.debug("Returning with null");
				// After an exception, no descriptor is returned at all, not even the parent's.
				return null;
			}
		}

		LOGGER.debug("Asking parent");
		// Reached when there is no current editor, no matching model node, or no values.
		return super.createPropertyDescriptorHelper(name, element, cmNode);
	}

}
