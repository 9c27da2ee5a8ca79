/*
 * Sends System.out into a buffer before any logger exists, then checks the console log-factory of
 * server "test". Messages below info are dropped, and verbose lines carry the level and the
 * caller's class, method and source line. Logger entries in the configuration give named loggers
 * their own levels, setLevel changes a level at run time, and the level table lists seven levels.
 */
package com.belvato.common.logging;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

import junit.framework.TestCase;

import org.apache.log4j.Level;

/**
 * Server "test": a console log-factory, verbose, at level info, with its own logger entries.
 */
public class LogFactoryTest extends TestCase {

    /**
     * Shared by all tests: written returns what has piled up and empties the buffer, so each test
     * reads only its own output.
     */
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    static {
        // The console appender keeps the System.out of the moment the first Logger is made.
        System.setOut(new PrintStream(console, true));
    }

    private static String written() {
        String text = console.toString();
        console.reset();
        return text;
    }

    public void testWritesAtAndAboveItsLevelInTheConfiguredFormat() {
        Logger logger = LogFactory.getLogger(LogFactoryTest.class);
        // Clears output left by earlier tests or by making the logger.
        written();
        assertFalse(logger.isDebugEnabled());
        assertTrue(logger.isInfoEnabled());
        logger.debug("below the level");
        logger.info("at the level");
        logger.error("above the level", new Throwable("the cause"));
        String text = written();
        assertEquals(text, -1, text.indexOf("below the level"));
        // Verbose: the level, then the caller's own location, then the message.
        assertTrue(text, text.indexOf(":INFO - com.belvato.common.logging.LogFactoryTest."
                + "testWritesAtAndAboveItsLevelInTheConfiguredFormat(LogFactoryTest.java:") > 0);
        assertTrue(text, text.indexOf(") - at the level") > 0);
        // The throwable's class and message are written along with the ERROR line.
        assertTrue(text, text.indexOf(":ERROR - ") > 0 && text.indexOf("java.lang.Throwable: the cause") > 0);
    }

    public void testLoggerEntriesSetTheirOwnLevels() {
        // chatty is set to debug in the configuration, so its debug line gets through despite the
        // factory's info level.
        LogFactory.getLogger("com.belvato.test.chatty").debug("chatty debug");
        Logger quiet = LogFactory.getLogger("com.belvato.test.quiet");
        // quiet's configured level drops its warn line but lets its error line through.
        quiet.warn("quiet warn");
        quiet.error("quiet error");
        String text = written();
        assertTrue(text, text.indexOf("chatty debug") > 0);
        assertEquals(text, -1, text.indexOf("quiet warn"));
        assertTrue(text, text.indexOf("quiet error") > 0);
    }

    public void testSetLevelAtRunTime() {
        Logger logger = LogFactory.getLogger("com.belvato.test.runtime");
        // setLevel takes log4j's integer value for the level.
        logger.setLevel(Level.WARN.toInt());
        logger.info("info after warn");
        logger.setLevel(Level.DEBUG.toInt());
        logger.debug("debug after debug");
        String text = written();
        assertEquals(text, -1, text.indexOf("info after warn"));
        assertTrue(text, text.indexOf("debug after debug") > 0);
    }

    public void testAllPossibleLogLevels() {
        Hashtable levels = LogFactory.getAllPossibleLogLevels();
        // Seven names, each mapped to log4j's integer value for that level.
        assertEquals(7, levels.size());
        assertEquals(new Integer(Level.DEBUG.toInt()), levels.get("DEBUG"));
        assertEquals(new Integer(Level.OFF.toInt()), levels.get("OFF"));
    }
}
