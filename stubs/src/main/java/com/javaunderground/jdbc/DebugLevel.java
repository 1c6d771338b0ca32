/*
 * Stand-in for the debuggable-statement library's DebugLevel (com.javaunderground.jdbc), which no
 * package registry serves: whether StatementFactory hands out statements that print their SQL with
 * the bound values.
 */
package com.javaunderground.jdbc;

public enum DebugLevel {
    OFF, ON
}
