package com.belvato.common.command;

/**
 * Exception class which should be thrown when during execution a
 * required parameter has not been set.
 */
public class UnsetParameterException extends CommandException {
	/**
	 * Constructor that takes a reason String
	 * @param reason
	 */
    public UnsetParameterException(String reason) {
        // Thrown by Command.execute when isInitialized returns false. Handlers for
        // CommandException catch it too.
        super(reason);
    }
}
