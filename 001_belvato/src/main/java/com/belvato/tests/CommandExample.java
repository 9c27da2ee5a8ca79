/*
 * A DbCommand that selects customer class rows for one class code. The code is set at
 * construction. perform runs the query from "select_cust_clas.sql" on the CustomPreparedStatement
 * held by the DbCommand base, binds the code to its first parameter and keeps the result for
 * getQueryResult. isInitialized reports false while the code is null.
 */
package com.belvato.tests;

import com.belvato.common.UtilException;
import com.belvato.common.command.CommandException;
import com.belvato.common.command.DbCommand;
import com.belvato.common.config.QueryFinder;
import com.belvato.common.dataaccess.CachedResultSet;
import com.belvato.common.logging.LogFactory;
import com.belvato.common.logging.Logger;

/**
 * This is just a subclass of the class com.belvato.common.command.DbCommand class
 */
public class CommandExample extends DbCommand{
	String classCode;
		
	/**
	 * Stays null until perform has run, and reset does not clear it.
	 */
	CachedResultSet queryResult = null;
	
	private static final Logger logger = LogFactory.getLogger(CommandExample.class);

	public CommandExample(String classCodeParam) {
		setClassCode(classCodeParam);
	}	
		
	public void perform() throws CommandException{
		    
		if (logger.isDebugEnabled()) logger.debug("CommandExample perform() method called.");
		try{
			this.getCustomPreparedStatement().prepareStatement(QueryFinder.getQuery("select_cust_clas.sql"));
			this.getCustomPreparedStatement().clearParameters();
			this.getCustomPreparedStatement().setString(1, getClassCode());
			queryResult = this.getCustomPreparedStatement().executeQuery();
		}catch(UtilException e){
			throw new CommandException(e.getMessage());
		}
	}
	
	public void reset(){
		if (logger.isDebugEnabled()) logger.debug("CommandExample reset() method called.");
	}
	
	public boolean isInitialized(){
		if (logger.isDebugEnabled()) logger.debug("CommandExample isInitialized() method called.");
		if (classCode == null){
			return false;
		}
		return true;
	}
	
	public String toString(){
		return new StringBuffer("CommandExample, customer class code: ").append(getClassCode()).toString();
	}
	
	public CachedResultSet getQueryResult(){
		return queryResult;		
	}
	
	public String getClassCode(){
		return classCode;
	}
	
	public void setClassCode(String code){
		classCode = code;
	}

}
