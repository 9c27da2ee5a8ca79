/*
 * Checks ResourceFinder's text lookups. getInfoText and getErrorText take a key and up to five
 * arguments, which fill the placeholders {0} to {4} in order. Placeholders left without an
 * argument stay as they are, and an unknown key gives null. The raw info and error Properties are
 * checked as well.
 */
package com.belvato.common.config;

import junit.framework.TestCase;

public class ResourceFinderTest extends TestCase {

    public void testFillsArgumentsAndGivesNullForUnknownKeys() {
        // With no arguments the pattern comes back unchanged, braces included.
        assertEquals("{0}-{1}-{2}-{3}-{4}", ResourceFinder.getInfoText("args"));
        assertEquals("a-{1}-{2}-{3}-{4}", ResourceFinder.getInfoText("args", "a"));
        assertEquals("a-b-{2}-{3}-{4}", ResourceFinder.getInfoText("args", "a", "b"));
        assertEquals("a-b-c-{3}-{4}", ResourceFinder.getInfoText("args", "a", "b", "c"));
        assertEquals("a-b-c-d-{4}", ResourceFinder.getInfoText("args", "a", "b", "c", "d"));
        assertEquals("a-b-c-d-e", ResourceFinder.getInfoText("args", "a", "b", "c", "d", "e"));
        // The error file's "args" entry carries an "Error " prefix and is filled the same way, one
        // placeholder per argument.
        assertEquals("Error {0}-{1}-{2}-{3}-{4}", ResourceFinder.getErrorText("args"));
        assertEquals("Error a-{1}-{2}-{3}-{4}", ResourceFinder.getErrorText("args", "a"));
        assertEquals("Error a-b-{2}-{3}-{4}", ResourceFinder.getErrorText("args", "a", "b"));
        assertEquals("Error a-b-c-{3}-{4}", ResourceFinder.getErrorText("args", "a", "b", "c"));
        assertEquals("Error a-b-c-d-{4}", ResourceFinder.getErrorText("args", "a", "b", "c", "d"));
        assertEquals("Error a-b-c-d-e", ResourceFinder.getErrorText("args", "a", "b", "c", "d", "e"));
        assertNull(ResourceFinder.getInfoText("unknown", "a"));
        // An unknown key gives null even when all five arguments are passed.
        assertNull(ResourceFinder.getErrorText("unknown", "a", "b", "c", "d", "e"));
        // The info file names the audit procedure that DbConnectorTest expects the audited
        // database to call.
        assertEquals("SET_CLIENT_INFO(?)", ResourceFinder.getInfoProperties().getProperty("audit.procedure.name"));
        // The error file holds a single entry, so adding keys there changes this count.
        assertEquals(1, ResourceFinder.getErrorsProperties().size());
    }
}
