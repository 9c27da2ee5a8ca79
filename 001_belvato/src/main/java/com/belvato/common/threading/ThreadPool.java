package com.belvato.common.threading;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Thread pool.
 *
 *
 */
public final class ThreadPool
{
    private PoolableThread[] threads = null;
    private Collection assignments = new ArrayList();
    protected TaskCounter taskCounter = new TaskCounter();
    protected TaskExceptions taskExceptions = new TaskExceptions();
    private int maxErrors;
    protected boolean terminated = false;

    /**
     * Construct a thread pool.
     *
     * @param poolableThread   Name of thread class to instantiate.
     * @param size             Size of pool (how many threads to kick off).
     * @param initProps        Property list to pass to each thread upon initialization.
     * @param initialMaxErrors Maximum number of errors before terminating pool.
     *
     * @exception ThreadException When thread is not able to instantiate or initialize the thread.
     */
    public ThreadPool(String poolableThread, int size, Properties initProps, int initialMaxErrors) throws ThreadException
    {
        maxErrors = initialMaxErrors;

        // Kick off threads
        threads = new PoolableThread[size];
        ClassLoader cls = Thread.currentThread().getContextClassLoader();

        for (int i = 0; i < threads.length; i++)
        {
            try
            {
                threads[i] = (PoolableThread)(cls.loadClass(poolableThread).newInstance());
            }
            catch (IllegalAccessException iac)
            {
                throw (new ThreadException("Unable to instantiate class " + poolableThread + ". " + "IllegalAccessException: " + iac.getMessage()));
            }
            catch (ClassNotFoundException cnfe)
            {
                throw (new ThreadException("Unable to instantiate class " + poolableThread + ". " + "ClassNotFoundException: " + cnfe.getMessage()));
            }
            catch (InstantiationException ie)
            {
                throw (new ThreadException("Unable to instantiate class " + poolableThread + ". " + "InstantiationException: " + ie.getMessage()));
            }
            catch (ExceptionInInitializerError eie)
            {
                throw (new ThreadException("Unable to instantiate class " + poolableThread + ". " + "ExceptionInInitializerError: " + eie.getMessage()));
            }
            catch (ClassCastException cce)
            {
                throw (new ThreadException("Unable to instantiate class " + poolableThread + ". " + "ClassCastException: " + cce.getMessage()));
            }

            threads[i].setName((new Integer(i)).toString()); // Name threads
            threads[i].setPool(this);
            try
            {
                threads[i].initialize(initProps);
            }
            catch (ThreadException te)
            {
                // The threads already started end with the pool.
                terminate();
                throw te;
            }
            threads[i].start();
        }
    }

    /**
     * Assign an object to the pool for processing.
     *
     * @param assignment An object reference assigned to a thread in the pool.
     *
     * @exception ThreadException When maximum number of errors exceeded.
     */
    public synchronized void assign(Hashtable assignment) throws ThreadException
    {
        if (terminated)
        {
            throw (new ThreadException("Pool terminated. Please check exceptions for reason for pool termination."));
        }

        // Check if the maximum number of errors has been exceeded
        if ((maxErrors > -1) && (this.taskExceptions.getErrorCount() > maxErrors))
        {
            throw (new ThreadException("Maximum number of errors exceeded. Error count: " + this.taskExceptions.getErrorCount()));
        }

        // Check if work is backed up... if so wait for a thread to pick up an assignment
        while ((assignments.size() >= 100) && (this.terminated == false))
        {
            try
            {
                wait();
            }
            catch (InterruptedException i)
            {
                Thread.currentThread().interrupt();
                throw (new ThreadException("Interrupted while waiting to assign work to the pool."));
            }
        }

        // Still here.. so push another assignment
        assignments.add(assignment);
        this.taskCounter.addTask();
        this.notifyAll();
    }

    protected synchronized Hashtable getAssignment()
    {
        Hashtable assignment = null;

        try
        {
            while (!assignments.iterator().hasNext() && this.terminated == false)
            {
              wait();
            }

            if (this.terminated == false)
            {
                assignment = (Hashtable)(assignments.iterator().next());
                assignments.remove(assignment);
            }
        }
        catch (InterruptedException i) {}
        finally
        {
            this.notifyAll();
        }

        return assignment;
    }

    /**
     * Determines if work dispatched to the pool has been completed.
     *
     * @return boolean
     *
     * @exception ThreadException
     */
    public synchronized boolean isComplete() throws ThreadException
    {
        while (((this.taskCounter.tasksRemaining() > 0) && ((this.taskExceptions.getErrorCount() <= maxErrors)) && (this.terminated == false)) ||
               ((this.taskCounter.tasksRemaining() > 0) && (maxErrors < 0) && (this.terminated == false)))
        {
            try 
            {
                wait(500);
            }
            catch (InterruptedException i)
            {
                Thread.currentThread().interrupt();
                throw (new ThreadException("Interrupted while waiting for the pool to complete."));
            }
        }

        if ((maxErrors > -1) && (this.taskExceptions.getErrorCount() > maxErrors))
        {
            throw (new ThreadException("Maximum number of errors exceeded. Error count: " + this.taskExceptions.getErrorCount()));
        }
        notifyAll();
        return true;
    }

    public synchronized void terminate()
    {
        this.terminated = true;
        this.taskCounter.reset();
        notifyAll();
        return;
    }

    public synchronized TaskExceptions getExceptions()
    {
        return this.taskExceptions;
    }
}
