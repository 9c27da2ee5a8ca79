package com.belvato.common.config;

import com.belvato.common.UtilException;
import com.belvato.common.logging.LogFactory;
import com.belvato.common.logging.Logger;
import com.belvato.common.utilities.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/** This class is used as a static final factory that is a helper class for 
	use in file reading for use with Java classes. It has the ability 
	to provide access to any SQL query in the application (away from 
	mixed-in Java SQL code and into readable and manageable SQL files).

	Note that the class has the ability to use the callers ClassLoader.
	Note that this is a read only operation; if you wish to perform write 
	access use FileWriter.

	Note internal caching of queries is implemented as a static
	Properties container (fileName-query pairs).  When caching is
	enabled, each file is read only once during the lifetime of the
	given application (i.e., static).
*/
public class QueryFinder {
   /**
    * Declared before the static block so it is already initialized when the block logs.
    */
   private static final Logger logger = LogFactory.getLogger(QueryFinder.class);

   private static String queriesPackage;
   /**
    * Maps file name to query text. Entries are never removed, so with caching on an edited file is
    * read again only after a restart.
    */
   private static Properties cache = new Properties();
   static Properties config;
   static boolean isCacheEnabled;

	/**
	 * Static initializer block to initialize the queriesPackage, the config, isCacheEnabled
	 * and write logger information if it is Info Enabled.
	 */
   static {
      queriesPackage = ConfigUtil.getQueriesPackage().replace('.', File.separatorChar);
      // Null when ConfigUtil failed to load, in which case caching defaults to on.
      config = ConfigUtil.getQueryFinderProperties();
      isCacheEnabled = setQueryCacheIndicator();

      if (logger.isInfoEnabled()) {
         logger.info("QueryFinder initialized successfully.");
         logger.info(new StringBuffer("QueryFinder's SQL cache enabled: ").append(isCacheEnabled()).toString());
         logger.info(new StringBuffer("QueryFinder's package: ").append(getPackage()).toString());
      }
   }
	/**
	 * Private Constructor for query finder
	 */
   private QueryFinder() {

   }


   private static String getPackage() {
      return queriesPackage;
   }

   /**
    * Returns whether or not the internal cache is enabled.
    *
    * @return Indication of cache enabled or disabled.
    */
   public static boolean isCacheEnabled() {
      return isCacheEnabled;
   }


   /** This method returns a String containing the query from the specified
   	file name.  It uses the caller ClassLoader to find the file, converts
   	it to a URL, and then obtains the InputStream.

		The file is assumed to be located underneath the package directory
		specified by ConfigUtil.

		Throws UtilException.
	*/
   public static String getQuery(String filename) throws UtilException {
      // queriesPackage comes from a constant, so this check fails only if that constant is made
      // empty.
      if (getPackage() == null || getPackage().length() == 0)
         throw new UtilException("Common Utilities internal error: <query.package> value cannot be resolved.");

      // The check and the later store are not atomic. Two threads may both read a file and both
      // store the same text.
      if (isCacheEnabled() && cache.containsKey(filename)) {
         if (logger.isDebugEnabled())
            logger.debug(new StringBuffer("getting query file from internal cache: ").append(filename).toString());

         return cache.getProperty(filename);
      }

      File queryFile = FileUtil.getFileUsingCL(getPackage(), filename);
      URL url;
      try {
         url = queryFile.toURI().toURL();
      }
      catch (MalformedURLException e) {
         if (logger.isDebugEnabled())
            logger.debug(new StringBuffer("MalformedURLException thrown. Could not load file: ").append(queryFile).toString());

         throw new UtilException(new StringBuffer("Could not load file: ").append(queryFile).toString());
      }
      if (url == null) {
         throw new UtilException(new StringBuffer("Could not load file: ").append(queryFile).toString());
      }

      StringBuffer buffer = new StringBuffer();
      BufferedReader br = null;
      try {
         // InputStreamReader here uses the platform default charset.
         br = new BufferedReader(new InputStreamReader(url.openStream()));
         String line = null;
         // Lines are joined with single spaces, e.g. "SELECT *\nFROM t\n" becomes "SELECT * FROM
         // t". A -- comment therefore runs to the end of the whole query.
         while ((line = br.readLine()) != null) {
            buffer.append(line);
            buffer.append(" ");
         }
      }
      catch (IOException ie) {
         throw new UtilException(ie.getMessage());
      }
      finally {
         if (br != null) {
            try {
               br.close();
            }
            catch (IOException io) {
               // Absorb this or just set the relative error flag?  If we absorb this, no mention
               // is otherwise made and this is not a potential problem as most other resources should
               // be already closed and we will either return or throw an exception.
            }
         }
      }

      if (isCacheEnabled()) {
         if (logger.isDebugEnabled())
            logger.debug(new StringBuffer("Adding query file to internal cache: ").append(filename).toString());

         // Store the cached value
         cache.setProperty(filename, buffer.toString().trim());
      }

      return buffer.toString().trim();
   }


   private static boolean setQueryCacheIndicator() {
      boolean indicator = true;

      if (config == null)
         return indicator;

      String cache = config.getProperty("cache");
      // Only an exact "false" turns caching off. ConfigParser already rejects any value other than
      // true or false.
      if (cache != null && cache.equals("false"))
         indicator = false;

      return indicator;
   }


}
