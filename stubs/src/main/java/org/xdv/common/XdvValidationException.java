// Stand-in for the org.xdv rule validator's validation failure (outside code no registry serves);
// written from the project's callers, see README "Stand-ins under stubs/".
package org.xdv.common;

/**
 * A rule could not be evaluated on the validated document.
 */
public class XdvValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    public XdvValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
