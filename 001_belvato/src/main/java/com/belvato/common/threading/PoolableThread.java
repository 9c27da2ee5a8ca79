package com.belvato.common.threading;

import java.util.Hashtable;
import java.util.Properties;

/**
 * An extendable thread which can be managed in a pool.
 *
 */
public abstract class PoolableThread extends Thread
{
    private ThreadPool pool;

    /**
     * Processes assignments from the pool until none remain, the thread is interrupted
     * or the pool is terminated.
     */
    public final void run()
    {
        Hashtable threadArgs = null;
        do
        {
            threadArgs = pool.getAssignment();
            if (threadArgs != null)
            {
                try
                {
                    execute(threadArgs);
                }
                catch (CriticalThreadException cte)
                {
                    this.pool.taskExceptions.addException(cte);
                    this.pool.terminate();
                }
                catch (ThreadException te)
                {
                    this.pool.taskExceptions.addException(te);
                }
                catch (Exception e)
                {
                    this.pool.taskExceptions.addException(e);
                }

                this.pool.taskCounter.taskComplete();
            }
        }
        while ((threadArgs != null) && (isInterrupted() == false) && (this.pool.terminated == false));

        // we're no longer in use
        release();
    }

    /**
     * Sets the parent pool for the thread. This method should only be called by the framework.
     *
     * @param pool The pool to assign to the thread.
     */
    protected final void setPool(ThreadPool pool)
    {
        this.pool = pool;
        return;
    }

    /**
     * An implementation of this method should never throw an exception. When this method is called,
     * it should do what ever it takes in order to remove all references to resources not currently
     * in use by the thread. Typically, this method is called from outside of the threads run loop,
     * so be sure that the method is properly synchronized.
     */
    public abstract void release();

    /**
     * This method is called by the ThreadPool when the thread is created. If the thread does
     * any intialization work or acquires any resources, it should be done in this method.
     *
     * @param initializationParameters Initialization parameters.
     *
     * @throws ThreadException If any exception occurs that prevents the thread from starting.
     */
    public abstract void initialize(Properties initializationParameters) throws ThreadException;

    /**
     * Executes code on this thread.
     *
     * @param executionContext Information pertaining to the execution.
     *
     * @throws ThreadException A non-critical exception.
     * @throws CriticalThreadException A critical exception.
     */
    public abstract void execute(Hashtable executionContext) throws ThreadException, CriticalThreadException;
}
