/*
 * Checks that FileUtil finds resources by package name on the class path, read as properties, as
 * text or as a File, and that missing ones are refused with fixed messages.
 */
package com.belvato.common.utilities;

import com.belvato.common.UtilException;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import junit.framework.TestCase;

public class FileUtilTest extends TestCase {

    public void testReadsPropertiesTextAndFilesByPackage() throws Exception {
        assertEquals("SET_CLIENT_INFO(?)",
                FileUtil.loadPropertiesUsingCL("com.belvato.config", "info.properties").getProperty("audit.procedure.name"));
        // The comparison is exact, double space after ROLE included, so the file text must come
        // back unchanged.
        assertEquals("SELECT ROLE  FROM USER_ROLE WHERE USERNAME = ?", FileUtil.loadContentUsingCL("com.belvato.queries", "roles.sql"));
        assertTrue(FileUtil.getFileUsingCL("com.belvato.queries.sub", "count_notes.sql").isFile());

        // The folder name holds a space, which checks that getFileUsingCL resolves such a path.
        // The context class loader gets the folder's parent, so the folder name acts as the
        // package.
        File folder = Files.createTempDirectory("a b").toFile();
        folder.deleteOnExit();
        File file = new File(folder, "x.sql");
        file.createNewFile();
        file.deleteOnExit();
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {folder.getParentFile().toURI().toURL()}));
        assertEquals(file, FileUtil.getFileUsingCL(folder.getName(), "x.sql"));
    }

    public void testMissingFilesRefused() {
        try {
            FileUtil.loadPropertiesUsingCL("com.belvato.config", "missing.properties");
            fail("missing.properties should be refused");
        } catch (UtilException expected) {
            // The properties loader gives a generic message that does not name the file.
            assertEquals("File does not exists in the application classpath.", expected.getMessage());
        }
        try {
            FileUtil.loadContentUsingCL("com.belvato.queries", "missing.sql");
            fail("missing.sql should be refused");
        } catch (UtilException expected) {
            // This message names the missing resource, with the package dots turned into slashes.
            assertEquals("Could not find resource file: com/belvato/queries/missing.sql", expected.getMessage());
        }
        try {
            FileUtil.getFileUsingCL(null, "roles.sql");
            fail("a null package should be refused");
        } catch (UtilException expected) {
            assertEquals("Directory or package cannot be null.", expected.getMessage());
        }
    }
}
