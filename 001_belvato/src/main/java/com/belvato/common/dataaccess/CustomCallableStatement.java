/*
 * Runs stored procedures, reusing the connection, parameter setters and close handling of
 * CustomPreparedStatement but compiling the statement with prepareCall. Callers open a connection,
 * call prepareCall, bind inputs with the inherited setters and register out parameters, then call
 * executeCallable. The registerOutParameter overloads cast the shared prep field to
 * CallableStatement, so prepareCall, not prepareStatement, must have run first.
 */
package com.belvato.common.dataaccess;

import com.belvato.common.UtilException;
import com.belvato.common.logging.LogFactory;
import com.belvato.common.logging.Logger;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Properties;

public class CustomCallableStatement extends CustomPreparedStatement {
  private static final Logger logger = LogFactory.getLogger(CustomCallableStatement.class);

  public CustomCallableStatement() {
  }

  public void prepareCall(String callable) throws com.belvato.common.UtilException {
    if (logger.isDebugEnabled()) {
      logger.debug("Initializing local query field with passed in query.");
    }

    // Stores the call text and resets the recorded parameters so getPseudoSQL starts fresh for
    // this call.
    query   = callable;
    prop    = new Properties();

    if (logger.isDebugEnabled()) {
      logger.debug("Checking if database connection is existing.");
    }
    // The connection is not opened here; open() must have been called first.
    if (!connector.isConnected()) {
      if (logger.isErrorEnabled()) {
        logger.error("Database connection closed or does not exist.");
      }
      throw new UtilException("Undefined/NULL connection. The open() method should be executed before calling prepareCall() method.");
    } else {
      if (logger.isDebugEnabled()) {
        logger.debug("Database connection exists.");
      }
    }
    try {
      if (logger.isDebugEnabled()) {
        logger.debug("Preparing call using database connection.");
      }
      prep = connector.getConnection().prepareCall(callable);
      if (logger.isDebugEnabled()) {
        logger.debug("Call prepared successfully.");
      }
    } catch (SQLException se) {
      if (logger.isErrorEnabled()) {
        logger.error("Error compiling query passed in.");
      }
      // Closing on failure disconnects, so the caller has to open() again before retrying.
      close();
      throw new UtilException("Error in callable statement:  error code: " + se.getErrorCode() +
                              "message: " + se.getMessage() + "sql state: " + se.getSQLState());
    }
  }

  public void executeCallable() throws UtilException {
    try {
      if (logger.isDebugEnabled()) {
        logger.debug("Executing callable statement.");
      }
      // Uses execute, which accepts calls with or without result sets; nothing is read back here.
      prep.execute();
    } catch (SQLException se) {
      close();
      throw new UtilException(se);
    }
  }

  public void registerOutParameter(int parameterIndex,int sqlType)  throws  com.belvato.common.UtilException{
    // An SQLException in these overloads is rethrown as UtilException without calling close, so
    // the connection stays open.
    CallableStatement cs=(CallableStatement)prep;
    try{
      cs.registerOutParameter(parameterIndex,sqlType);

    }
    catch (java.sql.SQLException e){
      throw new UtilException("Sql exception occured: "+e.getErrorCode()+":"+e.getMessage()+" "
                              +"Sqlstate: "+e.getSQLState()+" SqlErrorCode: "+e.getErrorCode());
    }
  }
  /**
   * Per JDBC, scale gives the digits after the decimal point for NUMERIC or DECIMAL out
   * parameters.
   */
  public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws  com.belvato.common.UtilException{
     CallableStatement cs=(CallableStatement)prep;
    try{
      cs.registerOutParameter(parameterIndex,sqlType,scale);

    }
    catch (java.sql.SQLException e){
      throw new UtilException("Sql exception occured: "+e.getErrorCode()+":"+e.getMessage()+" "
                              +"Sqlstate: "+e.getSQLState()+" SqlErrorCode: "+e.getErrorCode());
    }
  }
  /**
   * Per JDBC, typeName gives the SQL type name for user-defined or REF out parameters.
   */
  public void registerOutParameter(int paramIndex, int sqlType, String typeName) throws  com.belvato.common.UtilException {
     CallableStatement cs=(CallableStatement)prep;
    try{
      cs.registerOutParameter(paramIndex,sqlType,typeName);

    }
    catch (java.sql.SQLException e){
      throw new UtilException("Sql exception occured: "+e.getErrorCode()+":"+e.getMessage()+" "
                              +"Sqlstate: "+e.getSQLState()+" SqlErrorCode: "+e.getErrorCode());
    }
  }
}
