// Stand-in for the org.xdv rule validator's error level set (outside code no registry serves);
// written from the project's callers, see README "Stand-ins under stubs/".
package org.xdv.common;

/**
 * Which rule levels a validation reports: ERROR only the rules of level "error", ALL every level.
 */
public enum XdvErrorLevelSet {
    ERROR, ALL;

    /** Whether a rule of the given level ("error", "warning", ...) is reported. */
    public boolean includes(String level) {
        return this == ALL || "error".equals(level);
    }
}
