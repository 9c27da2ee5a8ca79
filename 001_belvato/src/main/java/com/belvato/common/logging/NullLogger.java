/*
 * Serves as the logger when no logging is configured. Every write method has an empty body, every
 * isXEnabled check returns false and setLevel changes nothing, so callers can keep calling and
 * guarding their messages without null checks.
 */
package com.belvato.common.logging;

import java.util.Hashtable;

/**
 * Logger used when logging is switched off. It writes nothing and reports every level disabled.
 */
public class NullLogger implements Logger {

    public void debug(Object message) {
    }

    public void debug(Object message, Throwable t) {
    }

    public void info(Object message) {
    }

    public void info(Object message, Throwable t) {
    }

    public void warn(Object message) {
    }

    public void warn(Object message, Throwable t) {
    }

    public void error(Object message) {
    }

    public void error(Object message, Throwable t) {
    }

    public void fatal(Object message) {
    }

    public void fatal(Object message, Throwable t) {
    }

    /**
     * Returning false lets callers that guard their debug text with this check skip building that
     * text.
     */
    public boolean isDebugEnabled() {
        return false;
    }

    public boolean isInfoEnabled() {
        return false;
    }

    public boolean isWarnEnabled() {
        return false;
    }

    public boolean isErrorEnabled() {
        return false;
    }

    public boolean isFatalEnabled() {
        return false;
    }

    public void setLevel(int level) {
    }

    public Hashtable getAllLogLevels() {
        // Each call gives a new empty table, so callers see no levels and nothing they put into it
        // is kept.
        return new Hashtable();
    }
}
