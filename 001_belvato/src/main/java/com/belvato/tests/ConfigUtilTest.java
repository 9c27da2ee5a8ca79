/*
 * Prints values read from ConfigUtil and QueryFinder so they can be checked by eye. For the
 * database map, the query properties and the logging configuration, it changes the returned object
 * and then fetches it again, so the output shows whether the change reached ConfigUtil's own
 * state. main runs the checks in a fixed order, and later checks see any change an earlier one
 * leaked. Nothing is asserted; a missing map entry or a wrong type ends the run with an exception.
 */
package com.belvato.tests;

import com.belvato.common.UtilException;
import com.belvato.common.config.ConfigUtil;
import com.belvato.common.config.QueryFinder;
import com.belvato.common.dataaccess.Database;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * This tests certain methods of the com.belvato.common.config.ConfigUtil class
 * 
 */
public class ConfigUtilTest {
	public static void main(String[] args) throws UtilException {
		ConfigUtilTest test = new ConfigUtilTest();
		System.out.println(new StringBuffer("START OF TEST for config.ConfigUtil - ").append(new Date()).toString());
		test.testGetAppName();
		test.testGetAppType();
		test.testGetDatabases();
		test.testGetQueryFinderProperties();
		test.testConfigUtilStaticValues();
		test.testGetLoggingConfiguration();

		System.out.println("END OF TEST");	
	}

	public ConfigUtilTest() {
		super();
	}

	public final void testGetInstance() {
	}

	public void testGetAppName() {
		
		System.out.println("testGetAppName()");
		String appName = ConfigUtil.getAppType();
		System.out.println("changing appName to blah");
		// Reassigning the local only changes this reference, so the getAppName value printed next
		// is whatever ConfigUtil holds.
		appName = "blah";
		System.out.println(new StringBuffer(" >> appName: ").append(appName).toString());
		System.out.println(new StringBuffer(" >> ConfigUtil.getAppName(): ").append(ConfigUtil.getAppName()).toString());
	}

	public final void testGetAppType() {
		System.out.println("testGetAppType()");
		String appType = ConfigUtil.getAppType();
		System.out.println(new StringBuffer(" >> ").append(appType).toString());
	}

	public final void testGetLoggingConfiguration() throws UtilException {
		System.out.println("test LoggingConfiguration Immutability()");
		Map logConf = ConfigUtil.getLoggingConfiguration();
		System.out.println(new StringBuffer("Map logConf: ").append(logConf).toString());
		// Expects the map to hold a Properties under "loggers"; if the entry is absent,
		// setProperty below throws NullPointerException, and any other type throws
		// ClassCastException here.
		Properties loggers = (Properties) logConf.get("loggers");
		System.out.println(new StringBuffer("Properties loggers: ").append(loggers).toString());
		System.out.println("change loggers property");
		loggers.setProperty("com.belvato.common", "fatal");		
		System.out.println(new StringBuffer("Properties loggers: ").append(loggers).toString());
		// Fetched again so this line shows whether the "fatal" level set on the returned
		// Properties is visible through ConfigUtil.
		System.out.println(new StringBuffer("Map logConf: ").append(ConfigUtil.getLoggingConfiguration()).toString());
	}

	public final void testGetQueryFinderProperties() throws UtilException {
		System.out.println("test QueryFinderProperties Immutability()");
		Properties qryProp = ConfigUtil.getQueryFinderProperties();
		// The clone is taken before the change, giving a snapshot to compare with both the changed
		// object and a fresh fetch.
		Properties cloneProp = (Properties) qryProp.clone();
		System.out.println(new StringBuffer("Properties qryProp: ").append(qryProp).toString());
		System.out.println("setting qryProp to cache=bad");
		qryProp.setProperty("cache","bad");
		System.out.println(new StringBuffer("Properties qryProp: ").append(qryProp).toString());
		System.out.println(new StringBuffer("Properties cloneProp: ").append(cloneProp).toString());
		System.out.println(new StringBuffer("Properties ConfigUtil.getQueryFinderProperties(): ").append(ConfigUtil.getQueryFinderProperties()).toString());
	}	

	public final void testGetDatabases() throws UtilException {
		System.out.println("testGetDatabases()");
		Map dbMap = ConfigUtil.getDatabases();
		System.out.println("test immutability");
		System.out.println(new StringBuffer("dbMap: ").append(dbMap).toString());
		System.out.println("changing db1 in dbMap");
		// Only the "X002" entry is changed; without that key db1 is null and setDriver throws
		// NullPointerException.
		Database db1 = (Database)dbMap.get("X002"); 
		db1.setDriver("dummy");
		db1.setUrl("dummyURL");
		System.out.println("comparing dbMap with ConfigUtil.getDatabases()");
		System.out.println(new StringBuffer(" >> dbMap: ").append(dbMap).toString());
		// Printed next to the changed dbMap to show whether the driver and URL changes carried
		// into ConfigUtil.
		System.out.println(new StringBuffer(" >> ConfigUtil.getDatabases(): ").append(ConfigUtil.getDatabases()).toString());
	}
	
	public final void testConfigUtilStaticValues() throws UtilException {
		System.out.println("show all STATIC values");
		testGetQueriesPackage();		
		testGetErrorsFileName();		
		testGetConfigFileName();		
		testGetErrorsFileName();		
		testGetInfoFileName();		
		// Runs the logging check a second time, so the first map it prints already reflects
		// whatever the earlier run leaked into ConfigUtil.
		testGetLoggingConfiguration();	
		// Runs after testGetQueryFinderProperties has set "cache" to "bad" on the Properties it
		// was returned.
		testIsQueryCacheEnabled();	
	}


	public final void testGetQueriesPackage(){
		System.out.println(new StringBuffer("ConfigUtil.getQueriesPackage(): ").append(ConfigUtil.getQueriesPackage()).toString());
	}

	public final void testGetConfigPackage(){
		System.out.println(new StringBuffer("ConfigUtil.getConfigPackage(): ").append(ConfigUtil.getConfigPackage()).toString());
	}

	public final void testGetConfigFileName(){
		System.out.println(new StringBuffer("ConfigUtil.getConfigFileName(): ").append(ConfigUtil.getConfigFileName()).toString());
	}

	public final void testGetErrorsFileName(){
		System.out.println(new StringBuffer("ConfigUtil.getErrorsFileName(): ").append(ConfigUtil.getErrorsFileName()).toString());
	}

	public final void testGetInfoFileName(){
		System.out.println(new StringBuffer("ConfigUtil.getInfoFileName(): ").append(ConfigUtil.getInfoFileName()).toString());
	}

	public final void testIsQueryCacheEnabled(){
		System.out.println(new StringBuffer("QueryFinder.isCacheEnabled(): ").append(QueryFinder.isCacheEnabled()).toString());
	}


}
