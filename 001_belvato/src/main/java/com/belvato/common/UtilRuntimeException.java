package com.belvato.common;

/**
 * Runtime exception classes extend 
 * RuntimeException, either directly or indirectly. 
 * They are called "unchecked" exceptions, because they do not participate in 
 * the exception checks that the compiler performs.
 * 
 */

public class UtilRuntimeException extends RuntimeException {
	public UtilRuntimeException(String message){
		// Unchecked, and carries only a message, with no vendor code or SQLState.
		super(message);
	}
}
