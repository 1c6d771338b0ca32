package cern.fesa.plugin.view;

import cern.fesa.plugin.popup.ExceptionDialog;

import org.apache.log4j.Logger;
import org.eclipse.ui.internal.browser.WebBrowserView;

/**
 * Browser view that shows the HTML and other web documents.
 */
public class FesaBrowserView extends WebBrowserView {

	public static String ID = "cern.fesa.plugin.views.browserView";

	private static final Logger LOGGER = Logger
			.getLogger(FesaBrowserView.class);
 	
	
	/**
	 * Shows the given file, scrolled to the given anchor if one is given.
	 */
	public void showTag (String file, String tag) {
		try {
			// Pass an empty tag for no anchor. A null tag throws here and is reported through the
			// exception dialog.
			if(tag.isEmpty())
				this.setURL(file);
			else
				this.setURL(file+"#"+tag);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			ExceptionDialog.openException(e);
		}
	}
	
	public void refresh() {
		this.viewer.refresh();
	}
	

}
