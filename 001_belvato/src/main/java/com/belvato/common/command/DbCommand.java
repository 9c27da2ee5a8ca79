package com.belvato.common.command;

import com.belvato.common.dataaccess.CustomPreparedStatement;

import java.io.Serializable;

/**
 * The purpose of this abstract class is to allow for the construction of
 * analogous classes that execute simple command pattern procedures, with
 * database access.
 *
 */
public abstract class DbCommand extends Command implements 
        Serializable {
    /**
     * Null until setCustomPreparedStatement is called. Both accessors are final, so subclasses
     * cannot replace how it is stored or read.
     */
    private CustomPreparedStatement cus;

    /**
     * Returns the CustomPreparedStatement for this class.
     *
     * @return The CustomPreparedStatement.
     */
    public final CustomPreparedStatement getCustomPreparedStatement() {
        return this.cus;
    }

    /**
     * Sets a CustomPreparedStatement to be used for this class.
     *
     * @param statement A CustomPreparedStatement.
     */
    public final void setCustomPreparedStatement(CustomPreparedStatement statement) {
        this.cus = statement;
    }
}
