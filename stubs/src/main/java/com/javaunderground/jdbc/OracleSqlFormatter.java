/*
 * Stand-in for the debuggable-statement library's OracleSqlFormatter (com.javaunderground.jdbc),
 * which no package registry serves: writes a bound parameter as an Oracle SQL literal.
 */
package com.javaunderground.jdbc;

import java.text.SimpleDateFormat;

public class OracleSqlFormatter {

    /**
     * NULL, a number as it is, a date as to_date(...), anything else as a quoted string.
     */
    public String format(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof java.util.Date) {
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) value);
            return "to_date('" + date + "', 'YYYY-MM-DD HH24:MI:SS')";
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
