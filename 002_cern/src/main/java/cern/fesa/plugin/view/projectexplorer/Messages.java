package cern.fesa.plugin.view.projectexplorer;

import org.eclipse.osgi.util.NLS;

/**
 *
 * Messages class provides a convenient type-safe access to messages from properties file.
 *
 */
public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "cern.fesa.plugin.view.projectexplorer.messages";

	/**
	 * Field names must match keys in the messages bundle of this package; NLS fills them when the
	 * class loads.
	 */
	public static String CustomNewActionProvider_popupNewLabel;

	public static String CustomRefreshActionProvider_invocationTargetExceptionMessage;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages (BUNDLE_NAME, Messages.class);
	}

	private Messages ()
	{
	}
}
