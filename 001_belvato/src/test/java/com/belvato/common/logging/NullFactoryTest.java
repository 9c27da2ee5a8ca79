/*
 * Sets the server type in a static initializer, before the test method runs, and expects
 * LogFactory to return NullLogger instances.
 */
package com.belvato.common.logging;

import junit.framework.TestCase;

/**
 * Server "nullfactory": its log-factory names NullFactory.
 */
public class NullFactoryTest extends TestCase {

    static {
        System.setProperty("BAX_SERVER_TYPE", "nullfactory");
    }

    public void testNullFactoryGivesNullLoggers() {
        assertTrue(LogFactory.getLogger(NullFactoryTest.class) instanceof NullLogger);
    }
}
