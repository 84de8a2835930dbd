/*
 * Checks how versions from VersionFactory order and how VersionUtils writes and parses them back.
 * Numbers are compared before the type, each number as a number.
 */
package com.pellarix.common.versioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionUtilsTest
{
    @Test
    public void versionsOrderByNumbersThenType()
    {
        Version v21Beta = VersionFactory.createVersion(2, 1, Version.Type.BETA);
        Version v21 = VersionFactory.createVersion(2, 1);
        Version v211Dev = VersionFactory.createVersion(2, 1, 1, Version.Type.DEVELOPMENT);
        Version v3 = VersionFactory.createVersion(3, 0);
        // With equal numbers, BETA ranks below the plain version.
        assertTrue(v21Beta.compareTo(v21) < 0);
        // The extra third number outranks the DEVELOPMENT type, so numbers decide first.
        assertTrue(v21.compareTo(v211Dev) < 0);
        assertTrue(v211Dev.compareTo(v3) < 0);
        // 10.0 above 9.12 shows the parts compare as numbers, not text.
        assertTrue(VersionFactory.createVersion(10, 0).compareTo(VersionFactory.createVersion(9, 12)) > 0);
        // The two-number form equals the third number 0 with type FINAL.
        assertEquals(0, v21.compareTo(VersionFactory.createVersion(2, 1, 0, Version.Type.FINAL)));
    }

    @Test
    public void writtenStringsParseBack() throws Exception
    {
        Version version = VersionFactory.createVersion(3, 2, 1, Version.Type.ALPHA);
        String full = VersionUtils.getVersionString(version, true, true, true, true);
        assertEquals("3.2.1 ALPHA", full);
        assertEquals(version, VersionUtils.parseVersion(full));
        // With the last two flags false the third number and the type are left out.
        assertEquals("3.2", VersionUtils.getVersionString(version, true, true, false, false));
        assertEquals(VersionFactory.createVersion(3, 2), VersionUtils.parseVersion("3.2"));
        // Type names parse regardless of case.
        assertEquals(Version.Type.BETA, VersionUtils.parseVersionType("beta"));
    }

    @Test
    public void badStringsThrowVersionFormatException()
    {
        // Each string fails a different way: null, empty, not a number, empty part, four parts,
        // unknown type.
        for (String bad : new String[] {null, "", "abc", "1..2", "1.2.3.4", "1.2 GAMMA"})
        {
            try
            {
                VersionUtils.parseVersion(bad);
                // An AssertionError passes the catch below, so a string that parses fails the
                // test.
                throw new AssertionError("parsed <" + bad + ">");
            }
            catch (VersionUtils.VersionFormatException expected)
            {
                // expected
            }
        }
    }
}
