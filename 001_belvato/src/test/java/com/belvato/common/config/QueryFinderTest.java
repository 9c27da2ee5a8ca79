/*
 * Checks that QueryFinder loads SQL text from files under the com.belvato.queries classpath
 * package, including sub-folders. It also checks that, with the cache on, it keeps each file's
 * first text, and that it refuses a missing file with the resource path in its message.
 */
package com.belvato.common.config;

import com.belvato.common.UtilException;
import com.belvato.common.utilities.FileUtil;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

public class QueryFinderTest extends TestCase {

    public void testJoinsLinesWithSpacesAndReadsSubFolders() throws UtilException {
        // Line breaks in a query file are replaced by spaces, which is why runs of spaces appear
        // where lines were joined.
        assertEquals("SELECT ROLE   FROM USER_ROLE  WHERE USERNAME = ?", QueryFinder.getQuery("roles.sql"));
        assertEquals("SELECT COUNT(*) AS N   FROM NOTE", QueryFinder.getQuery("sub/count_notes.sql"));
    }

    public void testCacheKeepsTheFirstText() throws Exception {
        assertTrue(QueryFinder.isCacheEnabled());
        // The new file goes into the folder that holds roles.sql, found through the class loader,
        // so the finder reads it from the same place.
        File file = new File(FileUtil.getFileUsingCL("com.belvato.queries", "roles.sql").getParentFile(), "cached.sql");
        Files.write(file.toPath(), "SELECT 1 FROM DUAL".getBytes());
        assertEquals("SELECT 1 FROM DUAL", QueryFinder.getQuery("cached.sql"));
        Files.write(file.toPath(), "SELECT 2 FROM DUAL".getBytes());
        // With the cache enabled, the second read returns the first text even though the file has
        // changed.
        assertEquals("SELECT 1 FROM DUAL", QueryFinder.getQuery("cached.sql"));
    }

    public void testMissingFileRefused() {
        try {
            QueryFinder.getQuery("missing.sql");
            fail("missing.sql should be refused");
        } catch (UtilException expected) {
            // The message gives the resource path with the package dots turned into slashes.
            assertEquals("Could not find resource file: com/belvato/queries/missing.sql", expected.getMessage());
        }
    }
}
