/*
 * Drives ThreadPool with three Worker threads, where each assignment's kind decides whether Worker
 * records its thread name or throws an ordinary or a critical error. The static vectors are shared
 * by the pool threads and the tests; Vector's synchronized methods let several threads add to them
 * at once. setUp clears ran, but released keeps growing across tests, so the initialization test
 * looks for its own Properties object. The tests treat isComplete returning true as all assigned
 * work having finished before they assert on ran or on error counts.
 */
package com.belvato.common.threading;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import junit.framework.TestCase;

public class ThreadPoolTest extends TestCase {

    /**
     * Names of the threads that ran each assignment.
     */
    static final Vector ran = new Vector();

    /**
     * The initialization properties of each thread that ended.
     */
    static final Vector released = new Vector();

    /**
     * The application's PoolableThread: an assignment's "kind" says how it ends.
     */
    public static class Worker extends PoolableThread {

        /**
         * Kept from initialize so that release can report which pool's properties this thread
         * held.
         */
        private Properties props;

        public void initialize(Properties initializationParameters) throws ThreadException {
            props = initializationParameters;
            // A thread whose name equals the fail property refuses to start; thread names are
            // expected to be 0 to 2, so fail=1 hits the second thread.
            if (getName().equals(props.getProperty("fail"))) {
                throw new ThreadException("not ready");
            }
        }

        public void release() {
            released.add(props);
        }

        /**
         * The error kinds throw before the name is recorded, so only successful runs appear in
         * ran.
         */
        public void execute(Hashtable work) throws ThreadException, CriticalThreadException {
            if ("error".equals(work.get("kind"))) {
                throw new ThreadException("failed");
            }
            if ("critical".equals(work.get("kind"))) {
                throw new CriticalThreadException("critical");
            }
            ran.add(Thread.currentThread().getName());
        }
    }

    private static Hashtable work(String kind) {
        Hashtable work = new Hashtable();
        work.put("kind", kind);
        return work;
    }

    /**
     * Every pool here has three Worker threads and empty properties; only maxErrors varies between
     * tests.
     */
    private static ThreadPool pool(int maxErrors) throws ThreadException {
        return new ThreadPool(Worker.class.getName(), 3, new Properties(), maxErrors);
    }

    /**
     * The assign flag picks the call expected to be refused: an ok assignment, or else isComplete.
     * Only the message prefix is compared.
     */
    private static void assertRefused(ThreadPool pool, boolean assign, String message) {
        try {
            if (assign) {
                pool.assign(work("ok"));
            } else {
                pool.isComplete();
            }
            fail("Expected: " + message);
        } catch (ThreadException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith(message));
        }
    }

    protected void setUp() {
        ran.clear();
    }

    public void testRunsEveryAssignmentOnThePoolsThreads() throws Exception {
        ThreadPool pool = pool(0);
        // Twenty assignments on three threads means at least one thread runs several. Each name
        // must be a substring of "0 1 2", which accepts 0, 1 and 2.
        for (int i = 0; i < 20; i++) {
            pool.assign(work("ok"));
        }
        assertTrue(pool.isComplete());
        assertEquals(20, ran.size());
        for (int i = 0; i < ran.size(); i++) {
            assertTrue("0 1 2".indexOf((String) ran.get(i)) >= 0);
        }
        assertEquals(0, pool.getExceptions().getErrorCount());
        pool.terminate();
    }

    public void testErrorsPastMaxErrorsStopThePool() throws Exception {
        // With maxErrors 1 the first error is tolerated and isComplete still returns true. The
        // second brings the count to 2, past the limit, and from then on both isComplete and
        // assign are refused.
        ThreadPool pool = pool(1);
        pool.assign(work("error"));
        assertTrue(pool.isComplete());
        pool.assign(work("error"));
        assertRefused(pool, false, "Maximum number of errors exceeded. Error count: 2");
        assertRefused(pool, true, "Maximum number of errors exceeded. Error count: 2");
        pool.terminate();
    }

    public void testCriticalErrorTerminatesThePool() throws Exception {
        // One critical exception is expected to end the pool: it is stored under Integer key 0,
        // later assigns report the pool terminated, and no terminate call follows.
        ThreadPool pool = pool(-1);
        pool.assign(work("critical"));
        assertTrue(pool.isComplete());
        assertTrue(pool.getExceptions().getExceptions().get(new Integer(0)) instanceof CriticalThreadException);
        assertRefused(pool, true, "Pool terminated.");
    }

    public void testClassThatIsNoPoolableThreadOrMissing() {
        try {
            // String loads but is no PoolableThread, which gives a ClassCastException message; a
            // missing class gives ClassNotFoundException. Both come out of the constructor as
            // ThreadException.
            new ThreadPool("java.lang.String", 1, new Properties(), 0);
            fail("a String is no PoolableThread");
        } catch (ThreadException expected) {
            assertTrue(expected.getMessage().startsWith("Unable to instantiate class java.lang.String. ClassCastException"));
        }
        try {
            new ThreadPool("com.belvato.test.NoSuchThread", 1, new Properties(), 0);
            fail("a missing class should be refused");
        } catch (ThreadException expected) {
            assertTrue(expected.getMessage().indexOf("ClassNotFoundException") > 0);
        }
    }

    public void testAThreadThatFailsToInitializeEndsThePool() throws Exception {
        Properties props = new Properties();
        // Thread 1 fails during construction and the constructor rethrows its message. Thread 0,
        // already initialized, is released later on another thread, so the test polls up to 50
        // times at 100 ms each, about five seconds.
        props.setProperty("fail", "1");
        try {
            new ThreadPool(Worker.class.getName(), 3, props, 0);
            fail("thread 1 should fail to initialize");
        } catch (ThreadException expected) {
            assertEquals("not ready", expected.getMessage());
        }
        for (int i = 0; i < 50 && !released.contains(props); i++) {
            Thread.sleep(100);
        }
        assertTrue("thread 0 should end with the pool", released.contains(props));
    }

    public void testTwoPoolsCountTheirErrorsApart() throws Exception {
        // The first pool passes maxErrors 0 with one error. A second pool made afterwards must
        // start at zero, so error counts belong to each pool rather than being shared.
        ThreadPool first = pool(0);
        first.assign(work("error"));
        assertRefused(first, false, "Maximum number of errors exceeded. Error count: 1");
        ThreadPool second = pool(0);
        second.assign(work("ok"));
        assertTrue(second.isComplete());
        assertEquals(0, second.getExceptions().getErrorCount());
        first.terminate();
        second.terminate();
    }
}
