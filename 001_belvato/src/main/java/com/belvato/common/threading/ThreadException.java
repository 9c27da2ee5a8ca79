package com.belvato.common.threading;

/**
 * Used to contain thread errors.
 *
 *
 */
public class ThreadException extends Exception 
{
	/**
	 * Create a new ThreadException with the specified text message as the reason for the exception.
	 * 
	 * @param message
	 */
	public ThreadException(String message) 
	{
		super(message);
	}	
}
