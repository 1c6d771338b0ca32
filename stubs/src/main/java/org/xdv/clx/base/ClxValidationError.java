// Stand-in for the org.xdv rule validator's error (outside code no registry serves);
// written from the project's callers, see README "Stand-ins under stubs/".
package org.xdv.clx.base;

/**
 * One broken rule: its message, which ends with the XPath of the failing node as "((xpath))".
 */
public class ClxValidationError {
    private final String message;

    public ClxValidationError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
