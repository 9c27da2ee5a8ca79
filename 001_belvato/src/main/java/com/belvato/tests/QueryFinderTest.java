/*
 * Console checks of QueryFinder.getQuery, which turns a file name such as dummy.sql or
 * sub1/dummy2.sql into query text. Each case goes through testGetQuery or testQueryCache, which
 * print the text or the message of a UtilException and return the text or null. main runs the
 * cases in order, starting with a repeated load of dummy.sql alongside the printed cache setting.
 */
package com.belvato.tests;

import com.belvato.common.UtilException;
import com.belvato.common.config.QueryFinder;

import java.util.Date;

public class QueryFinderTest
{

	
	public static void main(String[] args)
	{
		QueryFinderTest test = new QueryFinderTest();
				
		System.out.println("START OF TEST for config.QueryFinder - " + new Date());
		test.testQueryCache("dummy.sql");
		test.testMissingFile();
		test.testLoadFileFromQueriesSubfolder();
		test.testLoadBigFile();
		test.testLoadEmptyFile();
		test.testNewlineCharacterReplacement();
		test.testLoadBinaryFile();
		test.testImmutability();
		
		System.out.println("END OF TEST");
	}
	
	/**
	 * Calls getQuery twice with the same name so that the second call can be served from the cache
	 * when isCacheEnabled is true. If the first call throws, the method returns null; if only the
	 * second throws, it returns the first result.
	 */
	public String testQueryCache(String queryFile)
	{
		String myQuery = null ;
		System.out.println("QueryFinder.isCacheEnabled(): " + QueryFinder.isCacheEnabled());
		
		try
		{
			// the same query is requested twice to exercise the cache
			myQuery = QueryFinder.getQuery(queryFile);
			System.out.println(" >> found query " + queryFile + ": " + myQuery);
			
			myQuery = QueryFinder.getQuery(queryFile);
			System.out.println(" >> found query again " + queryFile + ": " + myQuery );
				
		}
		
		catch(UtilException ue)
		{
			System.out.println(" >> UtilException occurred: " + ue.getMessage());
		}		
		
		return myQuery;
	}
	
	/**
	 * Prints only the length, so large or binary content is not dumped; returns null when getQuery
	 * throws UtilException, so callers must allow for null.
	 */
	public String testGetQuery(String queryFile)
	{
		String myQuery = null ;
		
		try
		{
			myQuery = QueryFinder.getQuery(queryFile);
			System.out.println(" >> found query " + queryFile + ": length=" + myQuery.length());
				
		}
		
		catch(UtilException ue)
		{
			System.out.println(" >> UtilException occurred: " + ue.getMessage());
		}		
	
		return myQuery;
	}
	
	
	public void testMissingFile()
	{
		System.out.println("test load of missing file");

		// If getQuery reports the absent file with a UtilException, testGetQuery prints its
		// message and returns null.
		testGetQuery("notthere.sql");
		
	}
	
	public void testLoadFileFromQueriesRoot()
	{
		System.out.println("test load query file");

		testGetQuery("dummy.sql");

	}
	
	public void testLoadFileFromQueriesSubfolder()
	{
		System.out.println("test load from sub folder");
		
		testGetQuery("sub1/dummy2.sql");

	}
	
	public void testLoadBigFile()
	{
		System.out.println("test load big file");
		
		testGetQuery("big.sql");
		
	}
		
	
	public void testLoadEmptyFile()
	{
		System.out.println("test load empty file");
		
		// Prints length=0 if getQuery returns an empty string for an empty file rather than
		// throwing.
		testGetQuery("empty.sql");
		
	}
	
	/**
	 * The one-line and three-line files are compared through their printed lengths, which show how
	 * the line breaks in each file are carried into the query text.
	 */
	public void testNewlineCharacterReplacement()
	{
		System.out.println("test newline character replacement");
		
		// load file with one line 
		System.out.println(" >> test load file with one line");
		testGetQuery("one_line.sql");
		
		// load file with three lines 
		System.out.println(" >> test load file with three lines");
		testGetQuery("three_lines.sql");
		
	}

	
	public void testLoadBinaryFile()
	{
		System.out.println("test load binary file BaxBlue.jpg");
		
		// Unlike the other cases, the returned text is printed in full; it prints null if getQuery
		// threw.
		String baxBlue = testGetQuery("BaxBlue.jpg");
		System.out.println(" >> binary file BaxBlue.jpg content: " + baxBlue);
	}
	
	/**
	 * testIsCacheEnabled is a local copy of the boolean returned by isCacheEnabled. Java copies
	 * primitives by value, so setting the local to true cannot change what the later
	 * isCacheEnabled call returns.
	 */
	public void testImmutability()
	{
		System.out.println("testImmutability");
		
		boolean testIsCacheEnabled = QueryFinder.isCacheEnabled(); 
		System.out.println(" >>testIsCacheEnabled: " + testIsCacheEnabled);
		
		System.out.println(" >>QueryFinder.isCacheEnabled(): " + QueryFinder.isCacheEnabled());

		System.out.println("modifying testIsCacheEnabled");
		testIsCacheEnabled = true;
		
		System.out.println(" >>testIsCacheEnabled: " + testIsCacheEnabled);

		System.out.println(" >>QueryFinder.isCacheEnabled(): " + QueryFinder.isCacheEnabled());
		
	}
	
	
}
