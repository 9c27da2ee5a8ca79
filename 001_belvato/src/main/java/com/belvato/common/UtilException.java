package com.belvato.common;

import java.sql.SQLException;

/**
 * This class is used to throw all exceptions produced by the utility classes.  
 */
public class UtilException extends Exception {
	/**
	 * Stored as a String so codes from SQLException and caller-supplied strings share one getter.
	 * The code "0" marks a non-database error.
	 */
	private String vendorCode;
	private String reason;
	private String SQLState;
	/**
	 * Constructor that has just a String as a parameter
	 * @param reason
	 */
	public UtilException(String reason) {
		this.reason = reason;
		this.SQLState = "";
		this.vendorCode = "0";
	}
	/**
	 * Constructor that has just a Throwable object as a parameter
	 * @param t
	 */
	public UtilException(Throwable t){
		// The reason is null if t has no message. The cause itself is not kept.
		this.reason = t.getMessage();
		this.SQLState = "";		
		// Number code assigned to UtilException to be compatible with
		// the Integer vendor code of the SQLException
		this.vendorCode = "0";
	}
	/**
	 * Constructor used to rethrow SQLExceptions as UtilExceptions.
	 *
	 * @param se The SQLException to translate
	 */
	public UtilException(SQLException se){
		this.reason = se.getMessage();
		// This can be null when the driver sets no state, unlike the empty string used by the
		// other constructors.
		this.SQLState = se.getSQLState();
		this.vendorCode = new Integer(se.getErrorCode()).toString();
	}
	
	/**
	 * Constructor that has all parameters
	 * @param reason
	 * @param SQLState
	 * @param vendorCode
	 */
	public UtilException(String reason, String SQLState, int vendorCode) {
		this.reason = reason;
		this.SQLState = SQLState;
		this.vendorCode = new Integer(vendorCode).toString();
	}
	/**
	 * Constructor with a reason and a vendor code
	 * @param reason
	 * @param vendorCode
	 */
	public UtilException(String reason, String vendorCode){
		this.reason = reason;
		this.SQLState = "";
		this.vendorCode = vendorCode;
	}
	/**
	 * Gets the vendor code 
	 * Returns String
	 */
	public String getErrorCode() {
		return this.vendorCode;
	}
	/**
	 * Gets the reason String
	 * Returns String
	 */
	public String getMessage() {
		// Returns the stored reason, not the superclass message, which no constructor sets.
		return this.reason;
	}
	/**
	 * Gets the SQLState of String
	 * Returns String
	 */
	public String getSQLState() {
		return this.SQLState;
	}
}
