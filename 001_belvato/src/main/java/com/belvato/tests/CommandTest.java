/*
 * Runs two CommandExample commands, for class codes "101" and "102", inside one transaction on a
 * single shared CustomPreparedStatement and prints both results. The statement has to be opened
 * with a user and the transaction started before the commands run. The transaction is ended and
 * the statement closed only after both commands succeed.
 */
package com.belvato.tests;

import com.belvato.common.UtilException;
import com.belvato.common.command.CommandException;
import com.belvato.common.command.UnsetParameterException;
import com.belvato.common.dataaccess.CustomPreparedStatement;
import com.belvato.common.security.User;

import java.util.Date;

public class CommandTest {
	
	
	public static void main(String[] args) throws UtilException {
			
		CommandTest test = new CommandTest();
		System.out.println(new StringBuffer("START OF TEST for command package - ").append(new Date()).toString());
		test.testCommand();
		
            System.out.println("END OF TEST");		
	}


	public void testCommand() throws UtilException{
		 CustomPreparedStatement cus = new CustomPreparedStatement();
	     cus.open(new User("TESTUSER", "<password>"));
	     System.out.println("START Transaction.");
	     cus.startTransaction();
	     System.out.println("Instantiating CommandExample cmd1.");
	     CommandExample cmd1 = new CommandExample("101");
	     System.out.println("Instantiating CommandExample cmd2.");
	     CommandExample cmd2 = new CommandExample("102");
	     // Both commands get the same statement, so both queries run inside the transaction
	     // started on it above.
	     cmd1.setCustomPreparedStatement(cus);
	     cmd2.setCustomPreparedStatement(cus);
	     cmd1.reset();
	     cmd2.reset();
	     try{
		     // Any exception from either command is printed and rethrown as a RuntimeException
		     // holding only its message, so endTransaction, the result printing and close are not
		     // reached.
		     cmd1.execute();
		     cmd2.execute();
	     }catch(UnsetParameterException ue){
	  		System.out.println(new StringBuffer("UnsetParameterException occurred excuting CommandExample: ").append(ue.getMessage()).toString());
	  		throw new RuntimeException(ue.getMessage());
	     }catch(CommandException ce){
			System.out.println(new StringBuffer("CommandException occurred excuting CommandExample: ").append(ce.getMessage()).toString());
			throw new RuntimeException(ce.getMessage());
	     }catch(Exception e){
	     	System.out.println(new StringBuffer("Exception occurred excuting CommandExample: ").append(e.getMessage()).toString());
	    	throw new RuntimeException(e.getMessage());
	     }				
	     System.out.println("END Transaction.");        
	     cus.endTransaction(); 
	     System.out.println(new StringBuffer("CommandExample query result 1:").append(cmd1.getQueryResult()).toString());        
	     System.out.println(new StringBuffer("CommandExample query result 2:").append(cmd2.getQueryResult()).toString());        
	     cus.close();
	}
	 
}
