/*
 * Parses the workspace file selected when the wizard starts, loads the DOM into a FesaModel
 * supplied from outside, and shows one page of XML references that can be inserted. The caller
 * must set the model with setFesaDocument before addPages, and may also set the display and XPath,
 * because the page is built only when a model exists and takes these values from the wizard's
 * fields. init sets valid to true only when the model reports no errors for the new content.
 * Finish leaves the insertion to the page.
 */
package cern.fesa.plugin.wizard.New;

import cern.fesa.model.entity.FesaModel;
import cern.fesa.model.exception.FesaException;
import cern.fesa.plugin.pages.FesaInsertXMLReferencePage;
import cern.fesa.plugin.popup.ExceptionDialog;
import cern.fesa.plugin.utils.FesaPluginUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.w3c.dom.Document;

/**
 * Wizard to insert XML references into the current document.
 *
 */
public class FesaInsertXMLReferencesWizard extends Wizard implements INewWizard {

	private static final Logger LOGGER = Logger.getLogger(FesaInsertXMLReferencesWizard.class);
	
	public static String ID = "cern.fesa.plugin.wizards.insertXMLReferencesWizard";

	FesaInsertXMLReferencePage xmlRefPage;

	// Parameters
	protected FesaModel fesaDocument = null;

	protected IStructuredSelection selection;

	protected IFile file = null;

	/**
	 * Becomes true only when init has loaded the DOM into the model with an empty error result;
	 * every failure path leaves it unchanged.
	 */
	public boolean valid = false;
	
    protected Display theCurrentDisplay;

	/**
	 * Passed to the page when it is created and again in init, so the page knows which element the
	 * references apply to.
	 */
	protected String xpathOfTheCurrentElement;
	/**
	 * Constructor.
	 */
	public FesaInsertXMLReferencesWizard() {
		super();
	}

	public void init(IWorkbench workbench, IStructuredSelection aSelection) {
		this.selection = aSelection;
		if ((selection != null) && (selection.getFirstElement() instanceof IFile)) {
			file = (IFile) selection.getFirstElement();
			try {
				Document doc = FesaPluginUtils.extractDOM(file);
				// The page exists here only if addPages ran before init; it is then refreshed
				// before the new DOM is loaded, so it receives the content the model held before
				// this call.
				if ( xmlRefPage != null) {
					xmlRefPage.setDocument(fesaDocument.getXmlContent());
					xmlRefPage.setTheCurrentDisplay(theCurrentDisplay);
					xmlRefPage.setXpathOfTheCurrentElement(xpathOfTheCurrentElement);
				}
				// A non-empty result from setXmlContent marks the document invalid and raises
				// FESA_DOCUMENT_CONTAIN_ERRORS, which the catch below reports.
				if (!fesaDocument.setXmlContent(doc).isEmpty()) {
					valid = false;
					throw new FesaException(FesaException.FESA_DOCUMENT_CONTAIN_ERRORS);
				}

				valid = true;
			} catch (Exception e) {
				LOGGER.error(e.getMessage());
				ExceptionDialog.openException(e);
			}
		}
	}

	/**
	 * Adding the page to the wizard.
	 */
	public void addPages() {
		// Without a model no page is added, which leaves the wizard with no pages.
		if (fesaDocument != null) {
			xmlRefPage = new FesaInsertXMLReferencePage ("Display possible XML references", fesaDocument.getXmlContent(), xpathOfTheCurrentElement, theCurrentDisplay); 
			addPage(xmlRefPage);
		}
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard.
	 */
	public boolean performFinish() {
		// With no page, Finish inserts nothing but still returns true, so the wizard closes.
		if (xmlRefPage != null) {
			xmlRefPage.insertSelectedItem();
		}
		return true;
	}

	/**
	 * Override in order to enable again the button.
	 */
	public boolean canFinish() {
		// Finish stays enabled whatever the values of valid or the page.
		return true;
	}

	public FesaModel getFesaDocument() {
		return fesaDocument;
	}

	public void setFesaDocument(FesaModel aFesaDocument) {
		this.fesaDocument = aFesaDocument;
	}

	public IFile getFile() {
		return file;
	}

	public void setFile(IFile aFile) {
		this.file = aFile;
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
