/*
 * Wizard page that lists the data fields of a FESA XML document and inserts a reference to the
 * chosen one at a given XPath. createControl reads the device-data and global-data fields into
 * dataFields and shows one label per field. insertSelectedItem maps the selected label back to its
 * description, edits the document, then asks the current editor to flush and reveal the model's
 * XML on the display thread.
 */
package cern.fesa.plugin.pages;

import cern.fesa.control.DataReferenceDescription;
import cern.fesa.model.constants.FesaXPathConstants;
import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.utils.FesaXMLUtils;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;

public class FesaInsertXMLReferencePage extends WizardPage {

	/** The Logger. */
	private static final Logger LOGGER = Logger
			.getLogger(FesaInsertXMLReferencePage.class);

	/**
	 * Kept from createControl so that insertSelectedItem can map a chosen label back to its field
	 * description.
	 */
	List<DataReferenceDescription> dataFields;
	private String selectedItem = "";

	org.eclipse.swt.widgets.List listofDataFields;

	/**
	 * Location in the document where insertSelectedItem adds the new reference.
	 */
	private String xpathOfTheCurrentElement = "";
	Document theDocument;
	private Display theCurrentDisplay;

	/**
	 * This class represents a IWizardPage used in the "Insert XML Reference
	 * Page" Wizard.
	 * 
	 */

	public FesaInsertXMLReferencePage(String pageName, Document aDocument,
			String xpathCurrentElement, Display aDisplay) {
		super(pageName);
		setTitle("Insert XML Reference");
		setDescription("Insert a reference to a data field.");
		this.theDocument = aDocument;
		theCurrentDisplay = aDisplay;
		xpathOfTheCurrentElement = xpathCurrentElement;
	}

	@Override
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		RowLayout rowLayout = new RowLayout();

		rowLayout.type = SWT.VERTICAL;
		rowLayout.marginLeft = 50;
		rowLayout.marginRight = 50;
		rowLayout.marginTop = 20;
		rowLayout.marginBottom = 50;
		rowLayout.spacing = 20;
		container.setLayout(rowLayout);

		// retrieve existing fields from device-data and global-data

		listofDataFields = new org.eclipse.swt.widgets.List(container,
				SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);

		// Fixed list size in pixels: 503 wide, 249 high.
		listofDataFields.setLayoutData(new RowData(503, 249));

		// Entries may be null where a field's container or dimension type matched no label rule,
		// so they are skipped below.
		String[] names = initializeData();
		if (names != null) {
			for (String s : names) {
				if (s != null) {
					listofDataFields.add(s);
				}
			}
		} else {
			LOGGER.error("No data fields identified.");
		}

		setControl(container);
	}

	/**
	 * Builds one label per field: group prefix, name, container and a dimension suffix. A normal
	 * array with dim1 10 shows "(10)"; a variable 2D array with 1..4 and 2..8 shows "(1..4,
	 * 2..8)".
	 */
	private String[] initializeData() {

		String[] names;
		dataFields = retrieveFieldReferences();

		names = new String[dataFields.size()];
		int i = 0;
		String dataGroup = "";

		for (DataReferenceDescription d : dataFields) {
			if (d.getDataGroup() == DataReferenceDescription.DataGroup.DEVICE) {
				dataGroup = FesaXPathConstants.DEVICE_DATA_ELEMENT + ": ";
			} else if (d.getDataGroup() == DataReferenceDescription.DataGroup.GLOBAL) {
				dataGroup = FesaXPathConstants.GLOBAL_DATA_ELEMENT + ": ";
			}

			if (d.getContainer().equals(FesaXPathConstants.SCALAR_ELEMENT)
					|| d.getContainer().equals(
							FesaXPathConstants.CUSTOM_TYPE_SCALAR_ELEMENT)) {
				names[i] = dataGroup + d.getName() + " " + d.getContainer();
			} else if (d.getContainer().equals(FesaXPathConstants.ARRAY_ELEMENT)
					|| d.getContainer().equals(
							FesaXPathConstants.CUSTOM_TYPE_ARRAY_ELEMENT)) {
				if (d.getDimType().equals(DataReferenceDescription.DimType.NORMAL)) {
					names[i] = dataGroup + d.getName() + " "
							+ d.getContainer() + " (" + d.getDim1() + ")";
				} else if (d.getDimType().equals(
						DataReferenceDescription.DimType.VARIABLE)) {
					names[i] = dataGroup + d.getName() + " "
							+ d.getContainer() + " (" + d.getDim1() + ".."
							+ d.getDim2() + ")";
				} else if (d.getDimType().equals(
						DataReferenceDescription.DimType.CUSTOM)) {
					names[i] = dataGroup + d.getName() + " "
							+ d.getContainer() + " (" + d.getDim1() + ")";
				}

			} else if (d.getContainer().equals(
					FesaXPathConstants.ARRAY2D_ELEMENT)
					|| d.getContainer().equals(
							FesaXPathConstants.CUSTOM_TYPE_ARRAY2D_ELEMENT)) {
				if (d.getDimType().equals(DataReferenceDescription.DimType.NORMAL)) {
					names[i] = dataGroup + d.getName() + " "
							+ d.getContainer() + " (" + d.getDim1() + "x"
							+ d.getDim2() + ")";
				} else if (d.getDimType().equals(
						DataReferenceDescription.DimType.VARIABLE)) {
					names[i] = dataGroup + d.getName() + " "
							+ d.getContainer() + " (" + d.getDim1() + ".."
							+ d.getDim2() + ", " + d.getDim11() + ".."
							+ d.getDim12() + ")";
				} else if (d.getDimType().equals(
						DataReferenceDescription.DimType.CUSTOM)) {
					names[i] = dataGroup + d.getName() + " "
							+ d.getContainer() + " (" + d.getDim1() + "x"
							+ d.getDim2() + ")";
				}

			}
			// The index advances for every field, even one left without a label, so names[i] stays
			// paired with the i-th entry of dataFields.
			i++;

		}

		return names;
	}

	/**
	 * Inserts a reference to the field whose label is selected, using the first field whose group
	 * prefix and name match the label.
	 */
	public void insertSelectedItem() {

		int index = listofDataFields.getSelectionIndex();

		// getSelectionIndex gives -1 when nothing is selected.
		if (index > -1) {
			selectedItem = listofDataFields.getItem(index);

			LOGGER.debug("Selected data field for insertion: " + selectedItem);
			if (!selectedItem.isEmpty()) {
				DataReferenceDescription desc = null;
				for (DataReferenceDescription d : dataFields) {
					System.out.println(d.getName());
					// The label is the field's group prefix, its whole name, a space and its
					// container.
					String groupPrefix = "(.*: )?";
					// Known groups match their own prefix literally through Pattern.quote; other
					// groups accept any "...: " prefix or none.
					if (d.getDataGroup() == DataReferenceDescription.DataGroup.DEVICE) {
						groupPrefix = Pattern.quote(FesaXPathConstants.DEVICE_DATA_ELEMENT + ": ");
					} else if (d.getDataGroup() == DataReferenceDescription.DataGroup.GLOBAL) {
						groupPrefix = Pattern.quote(FesaXPathConstants.GLOBAL_DATA_ELEMENT + ": ");
					}
					// The name must be followed by a space, so the label "<device prefix>: ampl
					// scalar" matches a device field named "ampl" but not one named "amp".
					if (selectedItem.matches(groupPrefix + d.getName() + "( .*)")) {
						desc = d;
						break;
					}
				}

				if (desc != null) {

					FesaXMLUtils.insertValueItemWithReference(this.theDocument,
							xpathOfTheCurrentElement, desc);
					// The refresh of the editor is queued on the display thread after the document
					// has been changed.
					theCurrentDisplay.asyncExec(new Runnable() {

						@Override
						public void run() {
							FesaPluginConfigurator.getDefault()
									.getCurrentFesaEditor().flushAndReveal(
											FesaPluginConfigurator.getDefault()
													.getCurrentFesaEditor()
													.getTmpFesaModel()
													.getXmlContent());

						}
					});
					LOGGER.info("Item " + desc.getName() + " inserted.");
				} else {
					LOGGER.info(" No item detected for insertion.");
				}
			}
		} else {
			LOGGER.info("No item selected.");
		}
	}

	/**
	 * Device-data fields come first and global-data fields after them, which sets the order of the
	 * list.
	 */
	private List<DataReferenceDescription> retrieveFieldReferences()  {

		List<DataReferenceDescription> referencableFields, referencableFields2;

		referencableFields = FesaXMLUtils.identifyDataFieldNodes(
				this.theDocument,
				"//equipment-model/data/device-data/*");
		referencableFields2 = FesaXMLUtils.identifyDataFieldNodes(
				this.theDocument,
				"//equipment-model/data/global-data/*");
		referencableFields.addAll(referencableFields2);

		return referencableFields;
	}

	/**
	 * Returns a new array holding A's items followed by B's, so arrays of 2 and 3 items give one
	 * of 5.
	 */
	String[] concatArrays(String[] A, String[] B) {
		int aLen = A.length;
		int bLen = B.length;
		String[] C = new String[aLen + bLen];
		System.arraycopy(A, 0, C, 0, aLen);
		System.arraycopy(B, 0, C, aLen, bLen);
		return C;
	}

	public Document getDocument() {
		return theDocument;
	}

	public void setDocument(Document theDocument) {
		this.theDocument = theDocument;
	}

	public Display getTheCurrentDisplay() {
		return theCurrentDisplay;
	}

	public void setTheCurrentDisplay(Display theCurrentDisplay) {
		this.theCurrentDisplay = theCurrentDisplay;
	}

	public String getXpathOfTheCurrentElement() {
		return xpathOfTheCurrentElement;
	}

	public void setXpathOfTheCurrentElement(String xpathOfTheCurrentElement) {
		this.xpathOfTheCurrentElement = xpathOfTheCurrentElement;
	}

}
