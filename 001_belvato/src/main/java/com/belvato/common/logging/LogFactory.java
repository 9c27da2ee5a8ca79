package com.belvato.common.logging;

import com.belvato.common.UtilException;
import com.belvato.common.UtilRuntimeException;
import com.belvato.common.config.ConfigUtil;

import java.util.Hashtable;
import java.util.Map;

/**
 * LogFactory is used to get instances of Logger objects. It also contains an
 * instance of LogFactory. So one LogFactory instance can return multiple Logger
 * objects.
 */
public abstract class LogFactory {

    /**
     * Default implementation class to be used for Logger. The Log4JFactory
     * implements log4j logging functionality.
     */
    private static final String DEFAULT_LOGGER_FACTORY = "com.belvato.common.logging.Log4JFactory";

    /**
     * Properties used to initialize logger, obtained from bax-app-config.xml
     * file.
     */
    private static Map config;

    /**
     * This is the LogFactory implementation used by getLogger methods. It is
     * loaded once and used repeatedly to return Logger objects.
     */
    private static LogFactory cache;

    static {
        // config must be assigned before getLogFactory runs, because that method reads it. If
        // ConfigUtil throws, cache stays null and every getLogger call returns a fresh NullLogger.
        try {
            config = ConfigUtil.getLoggingConfiguration();
            cache = getLogFactory();
        } catch (UtilException ue) {
            System.out.println("Error fetching properties for Logger from config file."
                    + ue.getMessage());
        }

    }

    /**
     * Returns the name of the class used for getting a logger.
     * 
     * @return Name of the implementation class.
     */
    private static String getFactoryClass() {
        // The "class" entry names the factory implementation, and the Log4J factory is used when
        // it is absent. This is only reached after getLogFactory has checked that config is not
        // null.
        String factoryClass = (String) config.get("class");
        if (factoryClass == null) {
            factoryClass = DEFAULT_LOGGER_FACTORY;
        }
        return factoryClass;
    }

    /**
     * This is a private method used only to initialize the cache.
     * 
     * @return A LogFactory initialized as per the configuration.
     * @throws UtilRuntimeException
     */
    private static LogFactory getLogFactory() throws UtilRuntimeException {
        // A null configuration selects NullFactory, so logging is switched off instead of failing
        // class initialization.
        if (config == null) {
            System.out
                      .println("WARNING: No <log-factory> node defined in bax-app-config.xml file. Using NullLogger.");
            return new NullFactory();
        }

        ClassLoader cls = Thread.currentThread().getContextClassLoader();
        try {

            // The named class must extend LogFactory and have an accessible no-argument
            // constructor. It receives the same config map read here. A class of another type
            // raises ClassCastException, which ends in the last catch below.
            LogFactory factory = (LogFactory) cls.loadClass(getFactoryClass()).newInstance();
            factory.setConfiguration(config);
            return factory;

        } catch (IllegalAccessException iac) {
            System.out.println("WARNING: Factory class " + getFactoryClass()
                    + " cannot be accessed. Using NullFactory.");
        } catch (ClassNotFoundException cnfe) {
            System.out.println("WARNING: Factory class " + getFactoryClass()
                    + " not found. Using NullFactory.");
        } catch (InstantiationException ie) {
            System.out.println("WARNING: Factory class " + getFactoryClass()
                    + " cannot be instantiated. Using NullFactory.");
        } catch (UtilRuntimeException ure) {
            // This arrives when the factory constructor itself throws, as Log4JFactory does
            // without Log4J. Class.newInstance passes such exceptions through unwrapped.
            System.out.println(ure.getMessage() + " Using NullLogger.");
        } catch (ExceptionInInitializerError eie) {
            // ExceptionInInitializerError is an Error, not an Exception. It needs its own catch so
            // that a failing static initializer in the factory class still falls back to
            // NullFactory.
            System.out.println("WARNING: Could not initialize " + getFactoryClass()
                    + " Using NullLogger.");
        } catch (Exception e) {
            System.out.println("WARNING: Unknown error in LogFactory. Using NullLogger.");
            System.out.println("Message: " + e.getMessage());
        }

        // Every failure path ends here, so this method never returns null.
        return new NullFactory();
    }

    /**
     * Returns a Logger instance used to log information, warnings and errors.
     * These instances should not be used for auditing purposes (i.e. the
     * statements should not be expected to appear in any log unless certain
     * conditions suggest that logging is used for debugging purposes.
     * 
     * @param clazz
     *            The Logger instance is tied to the Class instance passed in.
     *            So you get a unique Logger for each class used in the
     *            application. It is recommended to implement the following
     *            pattern in all java files that require logging:
     *            <blockquote><code>
     * private static final Logger logger = LogFactory.getLogger(ThisClass.class);
     * </code></blockquote>
     * @return A Logger object for the class passed in.
     * @throws UtilRuntimeException
     *             If logger could not be obtained.
     */
    public static Logger getLogger(Class clazz) throws UtilRuntimeException {
        // cache is null only when static initialization failed. Each call then gets its own
        // NullLogger, not a shared one.
        if (cache == null) {
            return new NullLogger();
        }
        return cache.getInstance(clazz);
    }

    /**
     * Returns a Logger instance used to log information, warnings and errors.
     * This version of the method takes a String as input. Any Logger object
     * returned has the name passed in. For most cases there is no reason to use
     * this method.
     * 
     * @param name
     *            Name of logger. Any logger returned will have this name.
     * @return A Logger object with the name passed in.
     * @throws UtilRuntimeException
     *             If logger could not be obtained.
     */
    public static Logger getLogger(String name) throws UtilRuntimeException {
        if (cache == null) {
            return new NullLogger();
        }
        return cache.getInstance(name);
    }

    /**
     * Resets the logger factory. All cached instances of Loggers will be
     * discarded, so later calls create new Loggers.
     */
    public static void reset() {
        // Only the Loggers cached inside the factory are discarded. The factory and its
        // configuration stay, and static Logger fields already assigned keep their objects.
        if (cache != null) {
            cache.resetFactory();
        }
    }

    /**
     * The levels are read from a Logger registered under a fixed name, which stays cached like any
     * other. Without a factory an empty table is returned.
     */
    public static Hashtable getAllPossibleLogLevels() {
        if (cache == null) {
            return new Hashtable();
        }
        return cache.getInstance("InstanceForAllLogLevels").getAllLogLevels();
    }

    /**
     * Returns a Logger object. This object can be used by any class to log
     * information, warnings and errors.
     * 
     * @param clazz
     *            Class instance for which the Logger object should be returned.
     * @return A Logger object.
     * @throws UtilRuntimeException
     *             If a Logger object could not be obtained.
     */
    public abstract Logger getInstance(Class clazz) throws UtilRuntimeException;

    /**
     * Same as getInstance(Class) except that a String can be passed in. For
     * most cases this is not a recommended version of this method.
     * 
     * @param name
     *            Name to be attached to the Logger object.
     * @return A Logger object
     * @throws UtilRuntimeException
     *             If a Logger object could not be obtained.
     */
    public abstract Logger getInstance(String name) throws UtilRuntimeException;

    /**
     * Sets configuration properties for logging.
     * 
     * @param config
     *            A map of configuration properties.
     */
    public abstract void setConfiguration(Map config);

    /**
     * Returns configuration properties applicable for logging.
     * 
     * @return A map with the configuration properties.
     */
    public abstract Map getConfiguration();

    /**
     * Resets this factory so that loggers get reloaded.
     */
    public abstract void resetFactory();

}
