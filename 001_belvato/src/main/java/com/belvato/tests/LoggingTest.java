/*
 * Console checks of the project's Logger wrapper. One static logger obtained from LogFactory
 * serves every test method, and standard-output markers separate the sections so they can be
 * matched against the log output. Because setLevel changes that shared logger, the order in main
 * matters. The enabled-level check and the plain logging run at the configured level, and the
 * invalid-level test runs after the level has been set to ALL.
 */
package com.belvato.tests;

import com.belvato.common.logging.LogFactory;
import com.belvato.common.logging.Logger;

import java.util.Date;

import org.apache.log4j.Level;

public class LoggingTest
{

	/**
	 * Shared by all methods; a level set through setLevel stays in force for every later call in
	 * the same run.
	 */
	private static final Logger logger = LogFactory.getLogger(LoggingTest.class);	
	
	public static void main(String[] args)
	{
		LoggingTest test = new LoggingTest();
		
		System.out.println("START OF TEST for common.logging package - " + new Date());
		
		test.testIsLevelEnabled();
		test.testAllLogLevels();
		test.testAllLogLevelsWithThrowable();
		test.testSetLevelAtRuntime();
		test.testSetInvalidLevelAtRuntime();
		
		System.out.println("END of Test");

	}
	
	
	public void testAllLogLevels()
	{
		// test all log levels
		System.out.println("test all log levels");
		
		logger.debug("Logging with DEBUG level.");
		logger.info("Logging with INFO level.");
		logger.warn("Logging with WARN level.");
		logger.error("Logging with ERROR level.");
		logger.fatal("Logging with FATAL level.");
	}
	
	
	/**
	 * Same five calls as testAllLogLevels, each with a new Throwable, so any stack trace the
	 * logger writes appears next to its message.
	 */
	public void testAllLogLevelsWithThrowable()
	{
		// test all log levels
		System.out.println("test all log levels with throwable param");
		
		logger.debug("Logging with DEBUG level.", new Throwable("Throwable debug message."));
		logger.info("Logging with INFO level.", new Throwable("Throwable info message."));
		logger.warn("Logging with WARN level.", new Throwable("Throwable warn message."));
		logger.error("Logging with ERROR level.", new Throwable("Throwable error message."));
		logger.fatal("Logging with FATAL level.", new Throwable("Throwable fatal message."));
	}
	
	
	
	/**
	 * Reads each isXxxEnabled flag before testSetLevelAtRuntime changes the level, so the output
	 * reflects the configured starting level.
	 */
	public void testIsLevelEnabled()
	{
		// test if log level enabled
		System.out.println("test is log level enabled");
		
		if ( logger.isDebugEnabled() )
			System.out.println(" >> debug enabled: true");
		else
			System.out.println(" >> debug enabled: false");

		if ( logger.isInfoEnabled() )
			System.out.println(" >> info enabled: true");
		else
			System.out.println(" >> info enabled: false");
		
		if ( logger.isWarnEnabled() )
			System.out.println(" >> warn enabled: true");
		else
			System.out.println(" >> warn enabled: false");
		
		if ( logger.isErrorEnabled() )
			System.out.println(" >> error enabled: true");
		else
			System.out.println(" >> error enabled: false");
		
		if ( logger.isFatalEnabled() )
			System.out.println(" >> fatal enabled: true");
		else
			System.out.println(" >> fatal enabled: false");
		
	}
	
	
	public void testLogFileRollover()
	{
		// Writes 25000 INFO records numbered 0 to 24999; each message carries its number so order
		// and gaps can be checked across log files.
		for(int i = 0; i < 25000; i++)
		{
			logger.info("i = " + i);	
		}
		
	}
		
	
	/**
	 * Steps the level through log4j's Level values from OFF down to ALL, passing each one's
	 * integer code from toInt(). It logs all five levels after every step, so the output shows
	 * which messages pass at each threshold.
	 */
	public void testSetLevelAtRuntime()
	{
		// test setting log level at runtime
		System.out.println("test setting log level at runtime");
		
		System.out.println(" >> setting level to OFF: " + Level.OFF.toInt());
		logger.setLevel(Level.OFF.toInt());
		testAllLogLevels();
		
		System.out.println(" >> setting level to FATAL: " + Level.FATAL.toInt());
		logger.setLevel(Level.FATAL.toInt());
		testAllLogLevels();
		
		System.out.println(" >> setting level to ERROR: " + Level.ERROR.toInt());
		logger.setLevel(Level.ERROR.toInt());
		testAllLogLevels();
		
		System.out.println(" >> setting level to WARN: " + Level.WARN.toInt());
		logger.setLevel(Level.WARN.toInt());
		testAllLogLevels();
		
		System.out.println(" >> setting level to INFO: " + Level.INFO.toInt());
		logger.setLevel(Level.INFO.toInt());
		testAllLogLevels();
		
		System.out.println(" >> setting level to DEBUG: " + Level.DEBUG.toInt());
		logger.setLevel(Level.DEBUG.toInt());
		testAllLogLevels();
		
		System.out.println(" >> setting level to ALL: " + Level.ALL.toInt());
		logger.setLevel(Level.ALL.toInt());
		testAllLogLevels();
	}
	
	
	public void testSetInvalidLevelAtRuntime()
	{
		// test setting an invalid log level at runtime
		System.out.println("test setting invalid log level at runtime");
		
		System.out.println(" >> setting level to Invalid Integer: " + 25);
		// setLevel receives -25, which matches none of the Level codes used in
		// testSetLevelAtRuntime; the following testAllLogLevels shows which messages still pass
		// afterwards.
		logger.setLevel(-25);
		testAllLogLevels();
		
	}
	
	
}
