/*
 * Runs a fixed number of worker threads, each an instance of a class named at runtime, and feeds
 * them Hashtable assignments from a shared queue. Producers call assign, which blocks while 100
 * entries are queued, and getAssignment hands out one entry at a time, blocking while the queue is
 * empty. The queue, task counter and terminated flag are all guarded by the pool's own monitor,
 * and each change calls notifyAll so that waiters in either method recheck. isComplete blocks
 * until no tasks remain, the error limit is passed or the pool is terminated.
 */
package com.belvato.common.threading;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Properties;

public final class ThreadPool
{
   private PoolableThread threads[] = null;
   private Collection assignments = new ArrayList();
   protected TaskCounter taskCounter = new TaskCounter();
   protected TaskExceptions taskExceptions = new TaskExceptions();
   /**
    * A negative value disables the limit; otherwise work fails once the error count exceeds it, so
    * with 2 the third error trips it.
    */
   private int maxErrors;
   protected boolean terminated = false;

   
   public ThreadPool( String poolableThread, int size, Properties initProps, int maxErrors ) throws ThreadException
   {
      this.maxErrors = maxErrors;
      threads = new PoolableThread[size];
      ClassLoader cls = Thread.currentThread().getContextClassLoader();

      for (int i=0; i<threads.length; i++)
      {
         try
         {
            // The class needs a no-argument constructor and must be a PoolableThread, or one of
            // the catches below turns the failure into a ThreadException.
            threads[i] = (PoolableThread) cls.loadClass(poolableThread).newInstance();
         }
         catch (java.lang.IllegalAccessException iac)
         {
            throw new ThreadException("Unable to instantiate class "+poolableThread+". IllegalAccessException: "+iac.getMessage());
         }
         catch (ClassNotFoundException cnfe)
         {
            throw new ThreadException("Unable to instantiate class "+poolableThread+". ClassNotFoundException: "+cnfe.getMessage());
         }
         catch (java.lang.InstantiationException ie)
         {
            throw new ThreadException("Unable to instantiate class "+poolableThread+". InstantiationException: "+ie.getMessage());
         }
         catch (java.lang.ExceptionInInitializerError eie)
         {
            throw new ThreadException("Unable to instantiate class "+poolableThread+". ExceptionInInitializerError: "+eie.getMessage());
         }
         catch (java.lang.ClassCastException cce)
         {
            throw new ThreadException("Unable to instantiate class "+poolableThread+". ClassCastException: "+cce.getMessage());
         }

         // Threads are named by index, "0" up to size-1.
         threads[i].setName((new Integer(i)).toString());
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
         // Starting only after initialize succeeds means a thread that fails initialization never
         // runs.
         threads[i].start();
      }
   }
   
   
   public synchronized void assign(Hashtable hash) throws ThreadException
   {
      if (terminated)
      {
         throw new ThreadException("Pool terminated. Please check exceptions for reason for pool termination.");
      }
               
      // The error limit is checked before queuing, so no new work is accepted once it is passed.
      if ((maxErrors > -1) && (taskExceptions.getErrorCount() > maxErrors))
      {
         throw new ThreadException("Maximum number of errors exceeded. Error count: "+taskExceptions.getErrorCount());
      }
      
      // Throttle producers once the queue is full
      while (assignments.size() >= 100 && ! terminated)
      {
         try
         {
            wait();
         }
         catch(InterruptedException e)
         {
            Thread.currentThread().interrupt();
            throw new ThreadException("Interrupted while waiting to assign work to the pool.");
         }
      }
      
      // Adding to the queue and counting the task happen under one lock, so isComplete never sees
      // a queued task that has not been counted.
      assignments.add(hash);
      taskCounter.addTask();
      notifyAll();
   }
   
   
   protected synchronized Hashtable getAssignment()
   {
      Hashtable hash = null;
      
      try
      {
         // A while loop rather than an if is needed because notifyAll wakes every waiter, and
         // another worker may have taken the entry first.
         while (!(assignments.iterator().hasNext()) && ! terminated)
         {
            wait();
         }
         
         // After termination, null is returned even if entries remain; an interrupt also yields
         // null.
         if (! terminated)
         {
            hash = (Hashtable) assignments.iterator().next();
            assignments.remove(hash);
         }
      }
      catch (InterruptedException e) {}
      finally
      {
         // Taking an item frees queue space, so this notifyAll wakes a producer held in assign at
         // 100 entries.
         notifyAll();
      }

      return hash;
   }
   
   
   
   public synchronized boolean isComplete() throws ThreadException
   {
      // Keeps waiting while tasks remain and the pool is live, and either errors are within the
      // limit or the limit is negative; with -1, the first clause fails at zero errors and the
      // second keeps the wait going.
      while( (taskCounter.tasksRemaining() > 0) && (taskExceptions.getErrorCount() <= maxErrors) && (! terminated)
              || (taskCounter.tasksRemaining() > 0) && (maxErrors < 0) && (! terminated))
      {
         try
         {
            // The timed wait rechecks every 500 ms even without a notify.
            this.wait(500);
         }
         catch(InterruptedException e)
         {
            Thread.currentThread().interrupt();
            throw new ThreadException("Interrupted while waiting for the pool to complete.");
         }
      }
      
      if ((maxErrors > -1) && (taskExceptions.getErrorCount() > maxErrors))
      {
         throw new ThreadException("Maximum number of errors exceeded. Error count: "+taskExceptions.getErrorCount());
      }
      else
      {
         notifyAll();
         return true;
      }
   }

   
   
   public synchronized void terminate()
   {
      terminated = true;
      // Clearing the counter releases any isComplete wait at its next check.
      taskCounter.reset();
      notifyAll();
   }
   
   public synchronized TaskExceptions getExceptions()
   {
      return this.taskExceptions;
   }

}
