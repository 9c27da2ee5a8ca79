/*
 * Adapts log4j to the Logger interface. The first construction configures the log4j root logger
 * from a map shared by all instances. Each instance then wraps one named log4j logger.
 * Initialization reads the "type", "format", "level", "log-file" and "loggers" entries: type
 * "file" gets a rolling file appender, and any other type gets a console appender on System.out.
 * Levels for individual loggers are applied after the root level.
 */
package com.belvato.common.logging;

import com.belvato.common.UtilException;
import com.belvato.common.UtilRuntimeException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class Log4JLogger implements Logger {
	private org.apache.log4j.Logger logger = null;
	private static Map config = new HashMap();
	/**
	 * Passed with each log call so log4j skips this wrapper when it finds the caller, so the %l
	 * location in the verbose format points at the calling code.
	 */
	private final static String FQCN = Log4JLogger.class.getName();
	private static boolean initialized = false;
	/**
	 * Verbose adds %l, the caller's class, method, file and line. Terse prints only the last two
	 * dot-separated parts of the logger name, for example "logging.Log4JLogger".
	 */
	private static String FORMAT_VERBOSE = "%d{ISO8601}:%p - %l - %m%n";
	private static String FORMAT_TERSE = "%d{ISO8601}:%p - %c{2} - %m%n";
	/**
	 * The log file rolls over at 500000 bytes, with a single backup file kept beside it.
	 */
	private static long MAX_LOG_FILE_SIZE = 500000L;
	private static int LOG_FILE_BUFFER_SIZE = 8192;
	private static int LOG_FILE_BACKUP_INDEX = 1;

	public Log4JLogger(String name, Map configMap) throws UtilException {
		// Only the first construction applies its map. Later instances get the name-specific
		// logger, but any map they pass is ignored.
		if (!initialized) {
			config = configMap;
			initialize();

		}
		logger = org.apache.log4j.Logger.getLogger(name);
	}

	private void initialize() throws UtilRuntimeException {
		org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
		// Clearing the root appenders first means root output goes only to the appender added
		// below.
		root.removeAllAppenders();
		PatternLayout patternLayout = new PatternLayout(getLogFormat());

		// The "type" entry must be present, since equals is called on it; only the exact text
		// "file" selects file output.
		if (getLogType().equals("file")) {
			RollingFileAppender fileApp = null;
			try {
				fileApp =
					new RollingFileAppender(
						patternLayout,
						getLogFileName(),
						true);
				fileApp.setMaximumFileSize(MAX_LOG_FILE_SIZE);
				fileApp.setBufferSize(LOG_FILE_BUFFER_SIZE);
				fileApp.setMaxBackupIndex(LOG_FILE_BACKUP_INDEX);
			} catch (IOException e) {
				System.out.println(
					"Could not create log file: " + getLogFileName());
				// The failure is printed to System.out as well as thrown, because no appender
				// exists yet to record it.
				throw new UtilRuntimeException(
					"Could not create log file: " + getLogFileName());
			}
			root.addAppender(fileApp);
			root.setLevel(getLogLevel());
		} else {
			ConsoleAppender app = new ConsoleAppender(patternLayout, "System.out");
			root.addAppender(app);
			root.setLevel(getLogLevel());
		}

		// Runs after the root level is set, so each named logger's own level overrides the root
		// level for that name.
		initLoggers();
		// Set last, so a failure above leaves this false and the next construction tries
		// configuration again.
		initialized = true;
	}

	private void initLoggers() {
		// The "loggers" entry must be a Properties object. Each property name is a logger name,
		// and its value is a level word passed to convertToLevel.
		Properties loggers = (Properties) config.get("loggers");
		for (Enumeration enumeration = loggers.propertyNames();
			enumeration.hasMoreElements();
			) {
			String loggerName = (String) enumeration.nextElement();
			String loggerLevel = (String) loggers.get(loggerName);
			org.apache.log4j.Logger log =
				org.apache.log4j.Logger.getLogger(loggerName);
			log.setLevel(convertToLevel(loggerLevel));

		}
	}
	/**
	 * Matches without regard to case, so "Warn" gives WARN. Null or any unknown word, such as
	 * "trace", gives OFF, which silences that logger. "all" maps to DEBUG.
	 */
	private static Level convertToLevel(String level) {
		if (level == null) {
			return Level.OFF;
		}
		if (level.equalsIgnoreCase("debug")) {
			return Level.DEBUG;
		} else if (level.equalsIgnoreCase("info")) {
			return Level.INFO;
		} else if (level.equalsIgnoreCase("warn")) {
			return Level.WARN;
		} else if (level.equalsIgnoreCase("error")) {
			return Level.ERROR;
		} else if (level.equalsIgnoreCase("fatal")) {
			return Level.FATAL;
		} else if (level.equalsIgnoreCase("all")) {
			return Level.DEBUG; // should this be the lowest level?
		} else {
			return Level.OFF;
		}

	}

	private static Level getLogLevel() {
		String level = (String) config.get("level");
		return convertToLevel(level);
	}

	private static String getLogType() {
		String type = (String) config.get("type");
		return type;
	}

	private static String getLogFormat() {
		String logFormat = (String) config.get("format");
		// The "format" entry must be present. Only the exact lowercase "verbose" picks the verbose
		// pattern; every other value gives the terse one.
		if (logFormat.equals("verbose")) {
			return FORMAT_VERBOSE;
		} else {
			return FORMAT_TERSE;
		}
	}

	private String getLogFileName() {
		String fileName = (String) config.get("log-file");
		return fileName;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.belvato.common.logging.Logger#debug(java.lang.Object)
	 */
	public void debug(Object message) {
		logger.log(FQCN, Level.DEBUG, message, null);

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.belvato.common.logging.Logger#debug(java.lang.Object,
	 * java.lang.Throwable)
	 */
	public void debug(Object message, Throwable t) {
		logger.log(FQCN, Level.DEBUG, message, t);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.belvato.common.logging.Logger#info(java.lang.Object)
	 */
	public void info(Object message) {
		logger.log(FQCN, Level.INFO, message, null);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.belvato.common.logging.Logger#info(java.lang.Object,
	 * java.lang.Throwable)
	 */
	public void info(Object message, Throwable t) {
		logger.log(FQCN, Level.INFO, message, t);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.belvato.common.logging.Logger#warn(java.lang.Object)
	 */
	public void warn(Object message) {
		logger.log(FQCN, Level.WARN, message, null);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.belvato.common.logging.Logger#warn(java.lang.Object,
	 * java.lang.Throwable)
	 */
	public void warn(Object message, Throwable t) {
		logger.log(FQCN, Level.WARN, message, t);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.belvato.common.logging.Logger#error(java.lang.Object)
	 */
	public void error(Object message) {
		logger.log(FQCN, Level.ERROR, message, null);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.belvato.common.logging.Logger#error(java.lang.Object,
	 * java.lang.Throwable)
	 */
	public void error(Object message, Throwable t) {
		logger.log(FQCN, Level.ERROR, message, t);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.belvato.common.logging.Logger#fatal(java.lang.Object)
	 */
	public void fatal(Object message) {
		logger.log(FQCN, Level.FATAL, message, null);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.belvato.common.logging.Logger#fatal(java.lang.Object,
	 * java.lang.Throwable)
	 */
	public void fatal(Object message, Throwable t) {
		logger.log(FQCN, Level.FATAL, message, t);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.belvato.common.logging.Logger#isDebugEnabled()
	 */
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.belvato.common.logging.Logger#isErrorEnabled()
	 */
	public boolean isErrorEnabled() {
		return logger.isEnabledFor(Level.ERROR);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.belvato.common.logging.Logger#isFatalEnabled()
	 */
	public boolean isFatalEnabled() {
		return logger.isEnabledFor(Level.FATAL);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.belvato.common.logging.Logger#isInfoEnabled()
	 */
	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.belvato.common.logging.Logger#isWarnEnabled()
	 */
	public boolean isWarnEnabled() {
		return logger.isEnabledFor(Level.WARN);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.belvato.common.logging.Logger#setLevel(int)
	 */
	public void setLevel(int level) {
		// A number that matches no log4j level falls back to the logger's current level, so the
		// level stays as it was. A valid number, such as the INFO value from getAllLogLevels, sets
		// that level.
		logger.setLevel(Level.toLevel(level, logger.getLevel()));
	}

	/**
	 * This maps the logging levels to values.
	 */
	public Hashtable getAllLogLevels() {
		// Maps level names to log4j's integer values; callers can pass these numbers to setLevel.
		Hashtable levels = new Hashtable();
		levels.put("ALL", new Integer(Level.ALL.toInt()));
		levels.put("INFO", new Integer(Level.INFO.toInt()));
		levels.put("DEBUG", new Integer(Level.DEBUG.toInt()));
		levels.put("WARN", new Integer(Level.WARN.toInt()));
		levels.put("ERROR", new Integer(Level.ERROR.toInt()));
		levels.put("FATAL", new Integer(Level.FATAL.toInt()));
		levels.put("OFF", new Integer(Level.OFF.toInt()));

		return levels;

	}

}
