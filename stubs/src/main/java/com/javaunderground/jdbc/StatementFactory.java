/*
 * Stand-in for the debuggable-statement library's StatementFactory (com.javaunderground.jdbc),
 * which no package registry serves. It hands out the connection's own PreparedStatement; with
 * debugging on, the statement's toString() is its SQL with the bound values written in.
 */
package com.javaunderground.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class StatementFactory {

    private static DebugLevel defaultDebug = DebugLevel.OFF;

    private static OracleSqlFormatter defaultFormatter = new OracleSqlFormatter();

    public static void setDefaultDebug(DebugLevel debug) {
        defaultDebug = debug;
    }

    public static void setDefaultFormatter(OracleSqlFormatter formatter) {
        defaultFormatter = formatter;
    }

    public static PreparedStatement getStatement(Connection conn, String sql) throws SQLException {
        PreparedStatement statement = conn.prepareStatement(sql);
        if (defaultDebug == DebugLevel.OFF) {
            return statement;
        }
        return (PreparedStatement) Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(),
                new Class<?>[] { PreparedStatement.class },
                new DebugHandler(statement, sql, defaultFormatter));
    }

    /**
     * Passes every call on to the statement and keeps the values given to its setters.
     */
    private static class DebugHandler implements InvocationHandler {
        private final PreparedStatement statement;
        private final String sql;
        private final OracleSqlFormatter formatter;
        private final Map<Integer, Object> values = new HashMap<Integer, Object>();

        DebugHandler(PreparedStatement statement, String sql, OracleSqlFormatter formatter) {
            this.statement = statement;
            this.sql = sql;
            this.formatter = formatter;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.equals("toString") && args == null) {
                return boundSql();
            }
            if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
                values.put((Integer) args[0], name.equals("setNull") ? null : args[1]);
            }
            try {
                return method.invoke(statement, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        private String boundSql() {
            StringBuilder out = new StringBuilder();
            int index = 0;
            for (char c : sql.toCharArray()) {
                if (c == '?') {
                    out.append(formatter.format(values.get(++index)));
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }
    }
}
