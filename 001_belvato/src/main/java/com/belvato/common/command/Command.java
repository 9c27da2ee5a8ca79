package com.belvato.common.command;

import java.io.Serializable;

/**
 * The purpose of this abstract class is to allow for the construction of 
 * analogous classes that execute simple command pattern procedures, both
 * with and without database access.
 *
 */
public abstract class Command implements Serializable {
    /**
     * Determines whether or required elements for this Command are set
     * correctly.
     *
     * Take note of issues such as:
     *
     * - are required fields empty?
     * - do private fields contain default values (e.g. 0 for int)?
     * - is the Command in a consistent state?
     *
     *
     * Returns false if required elements for this Command are not set correctly.
     *
     * @return Returns true.
     */
    public boolean isInitialized() {
        // The default always passes. Subclasses with required fields must override this, or
        // execute runs perform without any check.
        System.out.println("Command isInitialized() method was called.");
        return true;
    }

    protected abstract void perform() throws CommandException;

    /**
     * Final method that can be called to execute an implementation.
     *
     * @throws CommandException from initialization and implementation.
     */
    public final void execute() throws CommandException, 
                                       UnsetParameterException {
        // execute is final, so subclasses cannot skip this check. perform is never reached when
        // the check fails.
        if (!isInitialized())
            throw new UnsetParameterException("Missing parameter(s) in command: " + 
                                              this.toString());
        perform();
    }

    /**
     * Prepares this class instance to be reused.
     *
     */
    public void reset() {
        // There is no state to clear here. Subclasses that hold fields override this.
        return;
    }
}
