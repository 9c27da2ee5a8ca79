/*
 * Collects every exception thrown by pool tasks. ThreadPool compares the count against its maximum
 * number of errors before it accepts or finishes work.
 */
package com.belvato.common.threading;

import java.util.Hashtable;

public class TaskExceptions
{
    private Hashtable exceptions = new Hashtable();

    protected synchronized void addException(Exception exception)
    {
        // Keys run 0, 1, 2 in arrival order, because size() grows by one with each put made under
        // this lock.
        exceptions.put(new Integer(exceptions.size()), exception);
    }

    public synchronized Hashtable getExceptions()
    {
        return exceptions;
    }

    public synchronized int getErrorCount()
    {
        return exceptions.size();
    }
}
