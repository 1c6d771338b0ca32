/*
 * Stand-in for the debuggable-statement library's OracleSqlFormatter (com.javaunderground.jdbc),
 * which no package registry serves: writes a bound parameter as an Oracle SQL literal.
 */
package com.javaunderground.jdbc;

public class OracleSqlFormatter {

    /**
     * NULL, a number as it is, anything else as a quoted string.
     */
    public String format(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
