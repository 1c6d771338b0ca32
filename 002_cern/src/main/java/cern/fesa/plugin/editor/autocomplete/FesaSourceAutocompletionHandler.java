package cern.fesa.plugin.editor.autocomplete;

import cern.fesa.model.entity.FesaModel;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.editor.autocomplete.chainOfResponsibility.NodeValueFindersController;
import cern.fesa.plugin.utils.FesaPluginUtils;
import cern.fesa.utils.ServiceLocator;
import cern.fesa.utils.xml.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionList;
import org.eclipse.wst.sse.ui.internal.contentassist.ContentAssistUtils;
import org.eclipse.wst.sse.ui.internal.contentassist.CustomCompletionProposal;
import org.eclipse.wst.xml.ui.internal.contentassist.XMLStructuredContentAssistProcessor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handles user assistance in form of proposals for source editor.
 * It provides a list of values for Elements/Attributes,
 * depending on the context.
 *
 * It contains an internal XML content assist processor and delegates
 * the call to it when no FESA specific proposal is available.
 */
public class FesaSourceAutocompletionHandler implements IContentAssistProcessor {

	/**
	 * Logger for debugging purpose
	 */
	private static final Logger LOGGER = Logger
			.getLogger(FesaSourceAutocompletionHandler.class);

	/**
	 * Internal ContentAssistProcessor
	 */
	private XMLStructuredContentAssistProcessor internalProcessor;

	/**
	 * Constructor
	 * @param assistant
	 * @param partitionTypeID
	 * @param viewer
	 */
	public FesaSourceAutocompletionHandler(
			final ContentAssistant assistant, final String partitionTypeID,
			final ITextViewer viewer) {
		this.internalProcessor = new XMLStructuredContentAssistProcessor(
				assistant, partitionTypeID, viewer);
	}

	/**
	 * Returns FESA proposals when values are found for the element under the cursor; otherwise the
	 * XML processor answers. With no current FESA editor, the result is an empty array.
	 */
	public ICompletionProposal[] computeCompletionProposals(
			final ITextViewer viewer, final int offset) {

		/*
		 * We create a new list, which will store all the proposals.
		 * We are working with a list, since we do not know yet the precise number
		 * of proposals.
		 */
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();

		if (FesaPluginConfigurator.getDefault().getCurrentFesaEditor() != null) {
			/*
			 * We declare a local variable called fesaDocument, whose value is the a reference
			 * to the current FesaModel being edited
			 */
			FesaModel fesaDocument = FesaPluginConfigurator.getDefault()
					.getCurrentFesaEditor().getTmpFesaModel();

			//The node indicating the current position of the cursor.
			Node node = (Node) ContentAssistUtils.getNodeAt(viewer, offset);
			IStructuredDocumentRegion r = ContentAssistUtils
					.getStructuredDocumentRegion(viewer, offset);
			ITextRegionList openRegions = r.getRegions();
			// attribute
			ITextRegion attributeValue = null;
			String attributeName = null;

			/*
			 * Look for the first attribute whose value is still empty; its name
			 * and value region are used for the proposals.
			 */
			for (int i = 0; i < openRegions.size(); i++) {
				if (openRegions.get(i).getType().equals("XML_TAG_ATTRIBUTE_NAME")
						&& attributeName == null) {
					attributeName = r.getText(openRegions.get(i));
				}

				if (openRegions.get(i).getType().equals(
						"XML_TAG_ATTRIBUTE_VALUE")) {
					String attrValue = r.getText(openRegions.get(i));
					if (attrValue.equals("\"\"")) {
						attributeValue = openRegions.get(i);
						break;
					} else {
						attributeName = null;
					}
				}
			}

			// Only elements get FESA specific proposals
			if (!(node instanceof Element)) {
				return this.internalProcessor.computeCompletionProposals(
						viewer, offset);
			}

			Element element = null;
			try {
				// If the path cannot be resolved, element stays null and the XML processor
				// answers instead.
				String xpath = XmlUtils.getPathElementsAndAttributes(node);
				element = (Element) XPathAPI.selectSingleNode(
						fesaDocument.getXmlContent(), xpath);
			} catch (TransformerException e) {
				LOGGER.error(e.getMessage());
				FesaPluginUtils.showMessage(e.getMessage());
			}

			if (element == null) {
				return this.internalProcessor.computeCompletionProposals(
						viewer, offset);
			}

			try {
				if (element != null) {
					NodeValueFindersController controller = (NodeValueFindersController) ServiceLocator
							.getService(NodeValueFindersController.class);

					String[] values = null;

					int replacementOffset = 0;
					// Without an empty attribute value, proposals are for the element's own value.
					if (attributeName == null) {
						values = controller.getValuesForNode(fesaDocument, element);
						// if we are manually completing an elements value, we
						// correct
						// replacement offset to include opening tag
						replacementOffset = r.getStart();
					} else if (element.hasAttribute(attributeName)
							&& attributeValue != null) {
						values = controller.getValuesForNode(fesaDocument, element
								.getAttributeNode(attributeName));
						// skip the opening quote of the attribute value
						replacementOffset = r.getStart() + attributeValue.getStart() + 1;
					}

					/*
					 * We iterate through all values, so we can create a proposal for each
					 * value. We also add them to a list that will be returned.
					 */
					if (values != null && values.length > 0) {
						for (String v : values) {
							// Replacement length 0 inserts the value without removing text; the
							// cursor ends one character past the inserted value.
							CustomCompletionProposal proposal = new CustomCompletionProposal(
									v, replacementOffset, 0, v.length() + 1,
									null, v, null, "", 400);
							proposals.add(proposal);
						}
					} else {
						// With no FESA values, the XML processor's proposals are returned in place
						// of any FESA ones.
						return this.internalProcessor.computeCompletionProposals(
								viewer, offset);
					}
				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage());
				// After an exception, the proposals gathered so far are returned, possibly none.
				FesaPluginUtils.showMessage("Exception: " + e.getMessage());
			}
		}

		
		return (ICompletionProposal[]) proposals
				.toArray(new ICompletionProposal[proposals.size()]);
	}

	public IContextInformation[] computeContextInformation(
			final ITextViewer viewer, final int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		// Auto-activation characters are the same as those of the internal XML processor.
		return this.internalProcessor.getCompletionProposalAutoActivationCharacters();
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null; 
	}

}
