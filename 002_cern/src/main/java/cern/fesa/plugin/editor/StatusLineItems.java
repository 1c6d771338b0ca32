package cern.fesa.plugin.editor;

import cern.fesa.plugin.core.FesaPluginConfigurator;
import cern.fesa.plugin.core.FesaPluginConstants;
import cern.fesa.plugin.view.FesaConsoleView;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * This class is the contribution item used to create something that is shown in
 * the status bar. It creates the icons that can be valid or invalid depending
 * on the validation result of the document as well as the search field
 * 
 */
public class StatusLineItems extends ContributionItem implements ModifyListener {

	/**
	 * Logger, similar to other logger-definitions in this package
	 */
	private final static Logger LOGGER = Logger
			.getLogger(StatusLineItems.class);

	/**
	 * Icon for valid document
	 */
	private Image documentValidImage;

	/**
	 * Icon for invalid document
	 */
	private Image documentInvalidImage;

	/**
	 * search field
	 */
	private Text text2search;

	/**
	 * search string
	 */
	private String text;

	/**
	 * Possible value for documentValidImage and documentInvalidImage
	 */
	private boolean valid;

	/**
	 * Init
	 * @param id
	 */
	public StatusLineItems(final String id) {
		super(id);
		// Starts with an empty search text and the valid state, so the valid icon is used until
		// setValid is called.
		this.text = new String("");
		this.valid = true;
	}

	/**
	 * Fills the status line with the Fesa editor icons
	 * 
	 * @param parent
	 *            The composite element of the editor
	 */
	public void fill(final Composite parent) {

		if (this.documentValidImage == null) {
			this.documentValidImage = FesaPluginConfigurator
					.getImageDescriptor(FesaPluginConstants.OK_EDITOR_IMAGE)
					.createImage();
		}
		if (this.documentInvalidImage == null) {
			this.documentInvalidImage = FesaPluginConfigurator
					.getImageDescriptor(FesaPluginConstants.ERROR_EDITOR_IMAGE)
					.createImage();
		}
		// If either icon is missing, neither the label nor the search field is created, and
		// text2search stays null.
		if (this.documentValidImage == null
				|| this.documentInvalidImage == null) {
			LOGGER.trace("No icons available for status bar.");
		} else {
			// Validity icon
			final CLabel labelIcon = new CLabel(parent, SWT.SHADOW_NONE);
			// The icon is chosen once, when the item is filled; setValid only stores the state and
			// does not change an existing label.
			if (this.valid) {
				labelIcon.setImage(this.documentValidImage);
			} else {
				labelIcon.setImage(this.documentInvalidImage);
			}

			// Search field
			Text theText2search = new Text(parent, SWT.BORDER);
			final int columns = 25;
			final GC gc = new GC(theText2search);
			final FontMetrics fm = gc.getFontMetrics();
			// Width for 25 average characters; e.g. an average width of 7 px gives 175 px.
			final int width = columns * fm.getAverageCharWidth();
			final int height = fm.getHeight();
			// The GC is disposed as soon as the font metrics have been read.
			gc.dispose();
			theText2search.setSize(theText2search.computeSize(width, height));
			this.text2search = theText2search;
			this.text2search.addModifyListener(this);
		}
	}
    
    public void modifyText(final ModifyEvent e) {
    	
		// Whitespace-only input passes this check, but getText trims it to empty, so searchText
		// returns false and "Element not found." is printed.
		if (this.text2search.getText().length() > 0) {
			this.text = this.getText();
			try {
				if (!this.searchText()) {
					FesaConsoleView.getDefault().println("Element not found.");
				}
			} catch (final CoreException e1) {
				LOGGER.error("Search failed.", e1);
				FesaConsoleView.getDefault().println("Search failed: " + e1.getMessage());
			}
		}
	
    }

	/**
	 * Returns false only for an empty search text; any other text returns true once the search has
	 * been handed to the editor.
	 */
	private boolean searchText() throws CoreException {
		// nothing to search for
		if (this.text.length() == 0)
			return false;
		
		// remove existing search markers
		FesaPluginConfigurator.getDefault().getCurrentFesaEditor().deleteElementMarker();
		
	    // Matches every element whose name attribute starts with the search text.
	    String xpathexp = "//*[starts-with(@name," + toXPathLiteral(text) + ")" + "]";
	    FesaEditor editor=FesaPluginConfigurator.getDefault().getCurrentFesaEditor();
	    editor.showElement(xpathexp,true);
	    
	    return true;

	}

	/**
	 * Quotes a string as an XPath literal, using concat() when it holds both quote kinds
	 * @param value
	 * @return String
	 */
	private static String toXPathLiteral(final String value) {
		// XPath 1.0 literals have no escape character. For example, a'b"c becomes
		// concat('a',"'",'b"c').
		if (value.indexOf('\'') < 0) {
			return "'" + value + "'";
		}
		if (value.indexOf('"') < 0) {
			return "\"" + value + "\"";
		}
		return "concat('" + value.replace("'", "',\"'\",'") + "')";
	}

	
	/**
	 * Gets the search text
	 * @return String
	 */
	private String getText() {
		// The trimmed text is stored as well as returned, and becomes the current search text.
		this.text = this.text2search.getText().trim();
		return this.text;
	}
	
	/**
	 * Sets the property <code>valid</code>.
	 * The state is used to select the icon to show: either
	 * the “invalid” or “valid” Icon
	 *
	 * @param isValid
	 *            The new valid to set.
	 */
	public void setValid(final boolean isValid) {
		this.valid = isValid;
	}

	/**
	 * Releases the status bar icons.
	 */
	public void dispose() {
		if (this.documentValidImage != null) {
			this.documentValidImage.dispose();
			this.documentValidImage = null;
		}
		if (this.documentInvalidImage != null) {
			this.documentInvalidImage.dispose();
			this.documentInvalidImage = null;
		}
		super.dispose();
	}
}
