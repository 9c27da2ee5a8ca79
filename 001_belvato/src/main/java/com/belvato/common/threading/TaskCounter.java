/*
 * Counts tasks that have been assigned to a ThreadPool but not yet finished. Each assign adds one
 * and each task a worker runs subtracts one. terminate resets the count to zero, which ends
 * isComplete's wait.
 */
package com.belvato.common.threading;

public class TaskCounter
{
    private int tasks = 0;

    protected synchronized int tasksRemaining()
    {
        return this.tasks;
    }

    protected synchronized void addTask()
    {
        this.tasks++;
        this.notify();
    }

    protected synchronized void taskComplete()
    {
        this.tasks--;
        this.notify();
    }

    protected synchronized void reset()
    {
        this.tasks = 0;
    }
}
