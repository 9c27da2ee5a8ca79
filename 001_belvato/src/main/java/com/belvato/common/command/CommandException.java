/*
 * Checked exception that Command.perform and Command.execute declare, holding a single reason
 * string.
 */
package com.belvato.common.command;

import com.belvato.common.UtilException;

public class CommandException extends UtilException {
    public CommandException(String reason) {
        // UtilException stores the reason as the message, with SQLState "" and vendor code "0".
        super(reason);
    }
}
