// Stand-in for the org.xdv rule validator's builder failure (outside code no registry serves);
// written from the project's callers, see README "Stand-ins under stubs/".
package org.xdv.clx.builder;

/**
 * A rule file could not be turned into a validator.
 */
public class ClxBuilderException extends Exception {
    private static final long serialVersionUID = 1L;

    public ClxBuilderException(String message) {
        super(message);
    }

    public ClxBuilderException(String message, Throwable cause) {
        super(message, cause);
    }
}
