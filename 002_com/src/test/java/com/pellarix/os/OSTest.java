/*
 * Checks the OS object from OSFactory on Linux only; elsewhere Assume skips each test. Folders are
 * compared with system properties and the environment, MAC strings with a pattern, and shell
 * commands must report a nonzero exit as OSCommandException.
 */
package com.pellarix.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Assume;
import org.junit.Test;

public class OSTest
{
    @Test
    public void linuxFoldersFollowTheUserSession() throws Exception
    {
        Assume.assumeTrue(System.getProperty("os.name").startsWith("Linux"));
        OS os = OSFactory.getCurrentOS();
        assertEquals("Linux", os.getName());
        assertEquals(System.getProperty("user.dir"), OS.getUserDir());

        String home = System.getProperty("user.home");
        String dataHome = System.getenv("XDG_DATA_HOME");
        // An unset or empty XDG_DATA_HOME falls back to .local/share under the home folder.
        File expectedData = (dataHome != null && dataHome.length() > 0)
                            ? new File(dataHome) : new File(home, ".local/share");
        assertEquals(expectedData, os.getProgramDataFolder());
        assertTrue(os.getDocumentsFolder().isDirectory());
        assertEquals(new File(home, "Downloads"), os.getLocalDownloadFolder());
        assertNotNull(os.getMACAddresses());
        // An empty address list passes; only its format is checked.
        for (Object mac : os.getMACAddresses())
        {
            // Uppercase hex pairs joined by hyphens, such as 0A-1B-2C.
            assertTrue(mac.toString(), mac.toString().matches("[0-9A-F]{2}(-[0-9A-F]{2})+"));
        }
    }

    @Test
    public void commandsRunAndFailuresAreReported() throws Exception
    {
        Assume.assumeTrue(System.getProperty("os.name").startsWith("Linux"));
        OS os = OSFactory.getCurrentOS();
        os.runCommand("exit 0", true);
        try
        {
            os.runCommand("exit 3", true);
            // Reached only if runCommand returned normally on exit code 3.
            throw new AssertionError("exit code 3 not reported");
        }
        catch (com.pellarix.os.exception.OSCommandException expected)
        {
            // expected
        }
    }
}
