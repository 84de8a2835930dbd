package com.pellarix.common.versioning;

import java.util.Locale;

/**
 * Converts {@link Version}s to and from strings. The full form is
 * "major.minor.patch TYPE", for example "3.2.1 BETA"; {@link #parseVersion(String)}
 * reads every form {@link #getVersionString(Version, boolean, boolean, boolean, boolean)}
 * writes with the major number shown.
 */
public final class VersionUtils
{
    /**
     * Thrown when a string does not hold a version or a version type
     */
    public static class VersionFormatException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public VersionFormatException(String message)
        {
            super(message);
        }
    }

    private static final char NUMBER_SEPARATOR = '.';
    private static final char TYPE_SEPARATOR = ' ';

    // ---- Init ----------------------------------------------

    private VersionUtils()
    {
    }

    // ---- Methods -------------------------------------------

    /**
     * Build a string of the chosen parts of the version. Numbers are separated
     * by '.', the type follows after a blank.
     * Example: 3.2.1 BETA gives "3.2" for (true, true, false, false) and
     * "3.2.1 BETA" for (true, true, true, true).
     * @param version   the version
     * @param showMajor include the major number
     * @param showMinor include the minor number
     * @param showPatch include the patch number
     * @param showType  include the release type
     * @return the version string
     */
    public static String getVersionString(Version version,
                                          boolean showMajor,
                                          boolean showMinor,
                                          boolean showPatch,
                                          boolean showType)
    {
        StringBuilder sb = new StringBuilder();
        if (showMajor)
        {
            sb.append(version.getMajorVersion());
        }
        if (showMinor)
        {
            appendSeparator(sb, NUMBER_SEPARATOR);
            sb.append(version.getMinorVersion());
        }
        if (showPatch)
        {
            appendSeparator(sb, NUMBER_SEPARATOR);
            sb.append(version.getPatchVersion());
        }
        if (showType)
        {
            appendSeparator(sb, TYPE_SEPARATOR);
            sb.append(version.getType().name());
        }
        return sb.toString();
    }

    /**
     * Parse a version string of the form "major[.minor[.patch]][ TYPE]".
     * Missing numbers are 0, a missing type is FINAL. The type may also follow
     * after '_', '-' or '.', and its case does not matter.
     * @param versionString the string to parse
     * @return the version
     * @throws VersionFormatException if the string is null or not of that form
     */
    public static Version parseVersion(String versionString) throws VersionFormatException
    {
        if (versionString == null)
        {
            throw new VersionFormatException("Version string is null");
        }
        String text = versionString.trim();

        // the numbers run up to the first character that is neither a digit nor '.'
        int end = 0;
        while (end < text.length()
               && (Character.isDigit(text.charAt(end)) || text.charAt(end) == NUMBER_SEPARATOR))
        {
            end++;
        }
        String numbers = text.substring(0, end);
        String typeText = text.substring(end).trim();

        Version.Type type = Version.Type.FINAL;
        if (numbers.endsWith(String.valueOf(NUMBER_SEPARATOR)) && typeText.length() > 0)
        {
            // "3.2.BETA": the '.' belongs to the type
            numbers = numbers.substring(0, numbers.length() - 1);
        }
        if (typeText.length() > 0)
        {
            if (typeText.charAt(0) == '_' || typeText.charAt(0) == '-')
            {
                typeText = typeText.substring(1);
            }
            type = parseVersionType(typeText);
        }

        String[] parts = numbers.split("\\.", -1);
        if (numbers.length() == 0 || parts.length > 3)
        {
            throw new VersionFormatException("Not a version: <" + versionString + ">");
        }
        int[] values = new int[3];
        for (int i = 0; i < parts.length; i++)
        {
            try
            {
                values[i] = Integer.parseInt(parts[i]);
            }
            catch (NumberFormatException ex)
            {
                throw new VersionFormatException("Not a version: <" + versionString + ">");
            }
        }
        return VersionFactory.createVersion(values[0], values[1], values[2], type);
    }

    /**
     * Parse the name of a release type, ignoring case and surrounding blanks.
     * Example: "beta" gives BETA.
     * @param typeString the name of the type
     * @return the type
     * @throws VersionFormatException if the string is null or names no type
     */
    public static Version.Type parseVersionType(String typeString) throws VersionFormatException
    {
        if (typeString != null)
        {
            String name = typeString.trim().toUpperCase(Locale.ENGLISH);
            for (Version.Type type : Version.Type.values())
            {
                if (type.name().equals(name))
                {
                    return type;
                }
            }
        }
        throw new VersionFormatException("Not a version type: <" + typeString + ">");
    }

    private static void appendSeparator(StringBuilder sb, char separator)
    {
        if (sb.length() > 0)
        {
            sb.append(separator);
        }
    }
}
