package cern.fesa.plugin.core;

import cern.fesa.model.exception.FesaException;

/**
 * Exception of the plug-in. Its codes (FESAP_nnnn) are keys of the exceptions bundle, like the codes
 * of {@link FesaException}, and callers catch it as a FesaException.
 */
public class FesaPluginException extends FesaException {

	private static final long serialVersionUID = 1L;

	public FesaPluginException(final String errorCode) {
		super(errorCode);
	}

	public FesaPluginException(final String errorCode, final String... arguments) {
		super(errorCode, arguments);
	}

	public FesaPluginException(final String errorCode, final Throwable cause, final String... arguments) {
		super(errorCode, cause, arguments);
	}
}
