/*
 * Wraps one JDBC connection and one prepared statement in a fixed order: open obtains a connection
 * through DbConnector, prepareStatement compiles SQL, the setters bind parameters, and
 * executeQuery or executeDML runs it. executeQuery copies rows into a CachedResultSet capped at
 * maxRows, closing the JDBC ResultSet before returning. Each bound value is also kept as text in
 * prop, keyed by parameter index, which getPseudoSQL uses to print the query with its values. The
 * setters, executors and transaction methods call close on failure, which disconnects, so after
 * such an exception the caller must open again.
 */
package com.belvato.common.dataaccess;

import com.belvato.common.UtilException;
import com.belvato.common.logging.LogFactory;
import com.belvato.common.logging.Logger;
import com.belvato.common.security.User;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class CustomPreparedStatement {
  private static final Logger logger = LogFactory.getLogger(CustomPreparedStatement.class);
  /**
   * Cap on rows copied by executeQuery; a query with more rows yields a result marked incomplete.
   */
  protected int maxRows              = 500;
  protected String query;
  /**
   * 0 when no transaction is open, 1 after startTransaction; reset by endTransaction and by close.
   */
  private int transaction            = 0;
  /**
   * Parameter index (Integer) to the bound value as text, read by getPseudoSQL.
   */
  protected Properties prop          = new Properties();
  protected PreparedStatement prep;
  /**
   * Each instance owns its own DbConnector, so each statement object has its own connection.
   */
  protected DbConnector connector    = new DbConnector();

  public void setMaxRows(int max) {
	this.maxRows = max;
  }

  public int getMaxRows() {
	return maxRows;
  }

  /**
   * Must come before prepareStatement, which refuses to run without a connection.
   */
  public void open() throws UtilException {
    if (logger.isDebugEnabled()) {
      logger.debug("Getting database connection.");
    }
    connector.connect();
  }

  public void open(User user) throws UtilException {
    if (logger.isDebugEnabled()) {
      logger.debug("Getting database connection.");
    }
    connector.connect(user);
  }

  public void open(String databaseName) throws UtilException {
    if (logger.isDebugEnabled()) {
      logger.debug("Getting database connection.");
    }
    connector.connect(databaseName);
  }

  public void open(String databaseName, User user) throws UtilException {
    if (logger.isDebugEnabled()) {
      logger.debug("Getting database connection.");
    }
    connector.connect(databaseName, user);
  }

  public void close() {
    try {
      if (logger.isDebugEnabled()) {
        logger.debug("Closing private PreparedStatement object.");
      }
      // Exceptions are ignored, for example when prepareStatement never ran; the transaction flag
      // always resets, and the connection is always disconnected.
      prep.close();
    } catch (Exception e) {
    }
    transaction = 0;
    if (logger.isDebugEnabled()) {
      logger.debug("Closing database connection object.");
    }
    // close issues no commit; only endTransaction commits work done after startTransaction.
    connector.disconnect();
  }

  public void prepareStatement(java.lang.String query) throws com.belvato.common.UtilException {
    if (logger.isDebugEnabled()) {
      logger.debug("Initializing local query field with passed in query.");
    }

    this.query   = query;
    // Fresh parameter record per statement, so values bound for an earlier query do not appear in
    // getPseudoSQL.
    prop    = new Properties();

    if (logger.isDebugEnabled()) {
      logger.debug("Checking if database connection is existing.");
    }
    // The connection is not opened here; see open().
    if (!connector.isConnected()) {
      if (logger.isErrorEnabled()) {
        logger.error("Database connection closed or does not exist.");
      }
      throw new UtilException("Undefined/NULL connection. The open() method should be executed before calling prepareStatement() method.");
    } else {
      if (logger.isDebugEnabled()) {
        logger.debug("Database connection exists.");
      }
    }
    try {
      if (logger.isDebugEnabled()) {
        logger.debug("Compiling query using database connection.");
      }
      prep = connector.getConnection().prepareStatement(query);
      if (logger.isDebugEnabled()) {
        logger.debug("Query compiled successfully.");
      }
    } catch (SQLException se) {
      if (logger.isErrorEnabled()) {
        logger.error("Error compiling query passed in.");
      }
      close();
      throw new UtilException(se);
    }
  }

  /**
   * Properties is a Hashtable, so a null value makes put throw NullPointerException; the setters
   * catch it, close and rethrow as UtilException.
   */
  private void storeInProperties(int index, String value) {
    prop.put( new Integer(index), value );
  }

  public void setString(int position, String value) throws com.belvato.common.UtilException {
      try {
        // If prepareStatement has not run, prep is null and the resulting NullPointerException
        // reaches the generic catch below, which closes and rethrows.
        storeInProperties(position, value);
		prep.setString(position, value);
      } catch (SQLException se) {
        close();
        throw new UtilException(se);
      } catch (Exception e) {
        close();
        throw new UtilException(e.getMessage());
      }
  }

  public void setInt(int position, int value) throws com.belvato.common.UtilException {
      try {
        // Numbers are recorded in their toString form, so 5 is stored as "5" for getPseudoSQL.
        storeInProperties(position, (new Integer(value)).toString() );
        prep.setInt(position, value);
      } catch (SQLException se ) {
        close();
        throw new UtilException(se);
      } catch (Exception e) {
        close();
        throw new UtilException(e.getMessage());
      }
  }

  public void setFloat(int position, float value) throws com.belvato.common.UtilException {
      try {
        storeInProperties(position, (new Float(value)).toString() );
        prep.setFloat(position, value);
      } catch (SQLException se ) {
        close();
        throw new UtilException(se);
      } catch (Exception e) {
        close();
        throw new UtilException(e.getMessage());
      }
  }

  public void setLong(int position, long value) throws com.belvato.common.UtilException {
      try {
        storeInProperties(position, (new Long(value)).toString() );
        prep.setLong(position, value);
      } catch (SQLException se ) {
        close();
        throw new UtilException(se);
      } catch (Exception e) {
        close();
        throw new UtilException(e.getMessage());
      }
  }

  public void setDouble(int position, double value) throws com.belvato.common.UtilException {
      try {
        storeInProperties(position, (new Double(value)).toString() );
        prep.setDouble(position, value);
      } catch (SQLException se ) {
        close();
        throw new UtilException(se);
      } catch (Exception e) {
        close();
        throw new UtilException(e.getMessage());
      }
  }

  public void setBoolean(int position, boolean value) throws com.belvato.common.UtilException {
      try {
        storeInProperties(position, (new Boolean(value)).toString() );
        prep.setBoolean(position, value);
      } catch (SQLException se ) {
        close();
        throw new UtilException(se);
      } catch (Exception e) {
        close();
        throw new UtilException(e.getMessage());
      }
  }

  public void setDate(int position, java.sql.Date value) throws com.belvato.common.UtilException {
      try {
        // A null date fails here on toString and is handled by the generic catch.
        storeInProperties(position, value.toString() );
        prep.setDate(position, value);
      } catch (SQLException se ) {
        close();
        throw new UtilException(se);
      } catch (Exception e) {
        close();
        throw new UtilException(e.getMessage());
      }
  }

  public void setDate(int position, java.util.Date value) throws com.belvato.common.UtilException {
    // Converts through the millisecond value; a null value throws NullPointerException from
    // getTime before any handling.
    setDate(position, new java.sql.Date(value.getTime()));
  }

  public void setShort(int position, short value) throws com.belvato.common.UtilException {
      try {
        storeInProperties(position, (new Short(value)).toString() );
        prep.setShort(position, value);
      } catch (SQLException se ) {
        close();
        throw new UtilException(se);
      } catch (Exception e) {
        close();
        throw new UtilException(e.getMessage());
      }
  }

  public void clearParameters() throws com.belvato.common.UtilException {
      try {
        prep.clearParameters();
        // Reset after the driver call succeeds so the record matches the statement's cleared
        // parameters.
        prop = new Properties();
      } catch (SQLException se) {
        close();
        throw new UtilException(se);
      }
  }

  public CachedResultSet executeQuery() throws com.belvato.common.UtilException {
	CachedResultSet crs;
	Vector result                              = new Vector();
	ResultSet rs                               = null;
    ResultSetMetaData metaRs                   = null;
    int colCount                               = 0;
    Object colValue                            = null;
    String colName                             = null;
    Map prop                                   = null;

    // set to false when more than maxRows rows are available
	boolean isComplete = true;
	try {
      if (logger.isDebugEnabled()) {
        logger.debug("Executing SQL query.");
      }
      // Guards calls made before prepareStatement; the connection is closed before throwing.
      if ( prep == null ) {
  	    if (logger.isErrorEnabled()) {
          logger.error("Error while executing SQL statement. PreparedStatement is not initialized yet. Call prepareStatement() method first.");
        }
        close();
        throw new UtilException("Error while executing SQL statement. PreparedStatement is not initialized yet.");
      }
	  rs = prep.executeQuery();
      if (logger.isDebugEnabled()) {
    	logger.debug("Getting meta data for the query.");
      }
      metaRs   = rs.getMetaData();
      // The column count is read once from the metadata and used for every row.
      colCount = metaRs.getColumnCount();
      if (logger.isDebugEnabled()) {
    	logger.debug("Fetching rows from ResultSet.");
      }
      while ( rs.next() ) {
		prop = new HashMap();
		// JDBC columns are numbered from 1.
		for (int column = 1; column <= colCount; column++) {
            colValue = rs.getObject(column);
            colName  = metaRs.getColumnLabel(column);
            // Keys are upper-cased labels, matching CachedResultSet's lookups, and SQL NULL is
            // stored as an empty string; when two columns share a label the later one overwrites
            // the earlier.
            prop.put(colName.toUpperCase(), colValue == null ? "" : colValue);
          }
          // stop fetching when a row beyond maxRows is there
          if (result.size() >= maxRows) {
    		if (logger.isWarnEnabled()) {
              logger.warn("Rows returned are more than " + maxRows + ", first " + maxRows + " returned.");
            }
    		// With maxRows 500 and 501 rows, rows 1 to 500 are added and the 501st is read but
    		// dropped, clearing this flag; with exactly 500 rows the loop ends on rs.next() and
    		// the flag stays true.
    		isComplete = false;
          	break;
          }
          result.add(prop);
      }
      // Only the result set is closed here; the statement and connection stay open for another
      // execution or a later close.
      rs.close();
    } catch (SQLException se) {
      close();
      throw new UtilException(se);
    }

	crs = new CachedResultSet(result);
	crs.setComplete(isComplete);

	return crs;
  }

  // for this method: coder need to note that connection has to be in open ABILITY
  // in order to start transaction.  This method will not open connection
  public void startTransaction() throws com.belvato.common.UtilException {
      try {
        if (!connector.isConnected()) {
          throw new UtilException("Could not start transaction. Connection has to be open to start a new transaction.");
        }
     	// One transaction at a time per instance; a second start without endTransaction fails and
     	// closes the connection.
     	if (transaction != 0) {
          throw new UtilException("ErrorMessageResource.getAppError(Transaction has been started-- cannot start new transaction without ending previous open transaction.");
        }
        // Commits anything pending under auto-commit before switching it off, so the new
        // transaction starts with no earlier work attached.
        connector.getConnection().commit();
        connector.getConnection().setAutoCommit(false);
        transaction = 1;
      } catch (UtilException ue) {
        // The validation failures above also close the connection before being rethrown.
        close();
        throw ue;
      } catch (SQLException se) {
      	close();
        throw new UtilException(se);
      }
  }

  // for this method: coder need to note that connection has to be in open ABILITY
  // in order to commit transaction.  This method will not open connection
  public void endTransaction() throws com.belvato.common.UtilException {
      try {
        if (!connector.isConnected()) {
          throw new UtilException("Could not commit transaction. Connection has been closed before transaction could be commited.");
        }
      	// Requires a prior startTransaction on this same instance.
      	if (transaction != 1) {
          throw new UtilException("Transaction has not been started. startTransaction() method has not been executed.");
        }
        // Commits the transaction's work, then restores auto-commit for later statements.
        connector.getConnection().commit();
        connector.getConnection().setAutoCommit(true);
        transaction = 0;
      } catch (UtilException ue) {
        close();
        throw ue;
      } catch (SQLException se) {
        close();
        throw new UtilException(se);
      }
  }

  // for this method: coder need to note that connection has to be in open ABILITY
  // in order to execute DML.  This method will not open connection
  public int executeDML() throws com.belvato.common.UtilException {
	int i = 0;
      try {
        if (logger.isDebugEnabled()) {
          logger.debug("Executing DML statement.");
        }
        if ( prep == null ) {
        	if (logger.isErrorEnabled()) {
            logger.error("Error while executing DML statement. PreparedStatement is not initialized yet. Call prepareStatement() method first.");
          }
          close();
          throw new UtilException("Error while executing DML statement. PreparedStatement is not initialized yet.");
        }
        // Returns the driver's update count, such as the number of rows inserted, updated or
        // deleted.
        i = prep.executeUpdate();
      } catch (SQLException se) {
        if (logger.isErrorEnabled()) {
          logger.error("Error while executing DML statement.");
        }
        close();
        throw new UtilException(se);
      }
	return i;
  }

  public String getPseudoSQL() throws com.belvato.common.UtilException {
    try{
      int numberOfCharCount  = 0;
      int lastCharIndex      = -1;
      String tempQuery       = new String();
      // Walks the query character by character and replaces the nth '?' with the nth recorded
      // value in braces: for "SELECT * FROM t WHERE a=? AND b=?" after setString(1, "x") and
      // setInt(2, 5) the result is "SELECT * FROM t WHERE a={x} AND b={5}". An unbound position
      // prints {null}, and a '?' inside a string literal is counted as a parameter too.
      for(int i = 0; i < query.length(); i++) {
        if(query.charAt(i) == '?') {
        	numberOfCharCount++;
          tempQuery = tempQuery +
                      query.substring(lastCharIndex + 1, i) +
                      "{"+ prop.get( new Integer(numberOfCharCount) )  +"}";
          lastCharIndex = i;
  		}
  	  }
      // Appends the text after the last '?', or the whole query when it has none.
      tempQuery = tempQuery + query.substring(lastCharIndex + 1);
  	  return tempQuery;
    } catch (Exception e) {
      close();
      throw new UtilException(e.getMessage());
    }
  }

  public boolean isOpen() {
  	// The null check covers an unset connector; otherwise the answer comes from
  	// DbConnector.isConnected.
  	if (connector == null) {
  	  return false;
  	}else {
  		return connector.isConnected();
  	}
  }
}
