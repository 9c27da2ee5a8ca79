package com.belvato.common.config;

import com.belvato.common.UtilException;
import com.belvato.common.utilities.FileUtil;

import java.util.Map;
import java.util.Properties;

/**
 *  Utility that takes no parameters (properties set in the code)
 *
 */
public class ConfigUtil {
	private static final String CONFIG_FILE_NAME = "bax-app-config.xml";
	private static final String INFO_FILE_NAME = "info.properties";
	private static final String ERRORS_FILE_NAME = "errors.properties";
	private static final String LOG_FILE_NAME = "app.log";
	/**
	 * The config file is looked up in this package through the class loader. The log file path
	 * calculation relies on the same package and file name.
	 */
	private static final String CONFIG_PACKAGE = "com.belvato.config";
	private static final String QUERIES_PACKAGE = "com.belvato.queries";
	/**
	 * Null when the static load fails. The getters that check it then return null.
	 */
	private static ConfigParser configParser;

	/**
	 * Initializes the Config parser
	 */
	static {
		try {
			// Loaded once, when ConfigUtil is first used. A broken config file is not retried
			// later.
			configParser = new ConfigParser(FileUtil.getFileUsingCL(CONFIG_PACKAGE, CONFIG_FILE_NAME).getAbsolutePath());
		}
		catch (UtilException e) {
			// The failure is only printed, so class initialization still completes and callers
			// must handle null results.
			e.printStackTrace();
		}
	}

	private ConfigUtil() {
	}

	/**
	 * Returns the application's name
	 */
	public static String getAppName() {
		if (configParser == null) {
			return null;
		}
		else {
			return configParser.getAppName();
		}
	}

	/**
	 * Returns the application's type
	 */
	public static String getAppType() {
		if (configParser == null) {
			return null;
		}
		else {
			return configParser.getAppType();
		}
	}

	/**
	 * Returns the logging configuraton
	 * @return the logging configuration Map
	 */
	public static Map getLoggingConfiguration() throws UtilException {
		if (configParser == null) {
			return null;
		}
		else {
			return configParser.getLoggingConfiguration();
		}
	}

	/**
	 * Returns the Query Finder Properties from the Config Parser
	 *
	 */
	public static Properties getQueryFinderProperties() {
		if (configParser == null) {
			return null;
		}
		else {
			return configParser.getQueryFinderProperties();
		}
	}
	/**
	 * Returns the databases
	 * @return a Map containing the databases identified by
	 *  their names.  If there are no databases, the map will have
	 *  size 0.
	 */
	public static Map getDatabases() throws UtilException {
		if (configParser == null) {
			return null;
		}
		else {
			return configParser.getDatabases();
		}
	}

	/**
	 * Returns the name of the queries package
	 */
	public static String getQueriesPackage() {
		return QUERIES_PACKAGE;
	}

	/**
	 * Returns the name of the config package
	 */
	public static String getConfigPackage() {
		return CONFIG_PACKAGE;
	}
	/**
	 * Returns the file of the config
	 */
	public static String getConfigFileName() {
		return CONFIG_FILE_NAME;
	}
	/**
	 * Returns the errors file name 
	 */
	public static String getErrorsFileName() {
		return ERRORS_FILE_NAME;
	}
	/**
	 * Returns the info file name
	 */
	public static String getInfoFileName() {
		return INFO_FILE_NAME;
	}
	/**
	 * Returns the log file name
	 */
	public static String getLogFileName() {
		return LOG_FILE_NAME;
	}
}
