package com.belvato.common.logging;

import junit.framework.TestCase;

/**
 * Server "missingfactory": its log-factory names a class that can't be loaded.
 */
public class MissingFactoryTest extends TestCase {

    static {
        System.setProperty("BAX_SERVER_TYPE", "missingfactory");
    }

    public void testMissingFactoryEndsInNullFactory() {
        assertTrue(LogFactory.getLogger("any.name") instanceof NullLogger);
    }
}
