/*
 * Hands every caller one shared NullLogger, whatever class or name is asked for, and ignores
 * configuration and resets; LogFactory falls back to it when its setup fails.
 */
package com.belvato.common.logging;

import com.belvato.common.UtilRuntimeException;

import java.util.Map;

public class NullFactory extends LogFactory {

    Logger nullLogger = new NullLogger();

    public Logger getInstance(Class clazz) throws UtilRuntimeException {
        return nullLogger;
    }

    public Logger getInstance(String name) throws UtilRuntimeException {
        return nullLogger;
    }

    public void setProperty(String key, String name) {

    }

    public String getProperty(String key) {
        return null;
    }

    public void setConfiguration(Map config) {
    }

    /**
     * Returns null rather than an empty map.
     */
    public Map getConfiguration() {
        return null;
    }

    public void resetFactory() {

    }

}
