package com.belvato.common.logging;

import com.belvato.common.UtilException;
import com.belvato.common.UtilRuntimeException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Factory for Log4J based Logger objects. It acts like the top of a tree of
 * Logger objects. There is one Logger object for each unique name used in the
 * application. This way all Loggers can access the same set of general
 * configuration properties.
 */
public class Log4JFactory extends LogFactory {

    /**
     * Map to hold instances of Logger (one for each unique name).
     */
    private Hashtable<String,Logger> instances = new Hashtable<String,Logger>();

    /**
     * General configuration properties for Logger instances.
     */
    private Map config = new HashMap();

    /**
     * Creates a new factory.
     * 
     * @throws UtilRuntimeException
     *             Is thrown if the org.apache.log4j.Logger class can not be
     *             loaded.
     */
    public Log4JFactory() throws UtilRuntimeException {

        // Log4J is probed through the context class loader when the factory is built. A missing
        // library therefore fails here, before any Logger exists, and LogFactory falls back to
        // NullFactory.
        ClassLoader cls = Thread.currentThread().getContextClassLoader();
        try {
            Object obj = cls.loadClass("org.apache.log4j.Logger");
            if (!(obj instanceof Class)) {
                System.out.println("WARNING: Log4J Logger class not found in classpath.");
                throw new UtilRuntimeException("Log4J Logger class not found in classpath.");
            }
        } catch (ClassNotFoundException cnfe) {
            System.out.println("WARNING:" + cnfe.getMessage() + " class not found in classpath.");
            throw new UtilRuntimeException(cnfe.getMessage() + " class not found in classpath.");
        } catch (Exception e) {
            System.out.println("WARNING: Problem loading Log4J.");
            throw new UtilRuntimeException(e.getMessage());
        }
    }

    public Logger getInstance(Class clazz) throws UtilRuntimeException {
        return getInstance(clazz.getName());
    }

    public synchronized Logger getInstance(String name) throws UtilRuntimeException {

        // There is one Logger per name. Asking twice for "a.B" returns the same object until
        // resetFactory clears the cache.
        Logger instance = instances.get(name);
        if (instance != null) {
            return instance;
        }

        try {
            // The Logger is handed the config map this factory holds at this moment. A later
            // setConfiguration only replaces this field.
            instance = new Log4JLogger(name, config);
        } catch (UtilException e) {
            throw new UtilRuntimeException(e.getMessage());
        }

        instances.put(name, instance);
        return instance;
    }

    public void setConfiguration(Map prop) {
        this.config = prop;
    }

    public Map getConfiguration() {
        return config;
    }

    public void resetFactory() {
        // Only the name cache is dropped. Callers holding earlier Loggers keep those objects, and
        // the next request for a name builds a new one.
        this.instances = new Hashtable<String,Logger>();
    }
}
