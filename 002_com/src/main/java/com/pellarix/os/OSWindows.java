/*
 * Windows form of OS: commands run through cmd /c, user folders come from session environment
 * variables or the home directory, and disk serials are parsed from the output of vol. Folder
 * lookups through getFolder give null when their variable is unset or empty.
 */
package com.pellarix.os;

import com.pellarix.os.exception.OSCommandException;

import java.awt.Rectangle;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Windows: folders come from the environment of the user session.
 */
final class OSWindows extends OS
{
    /**
     * Matches a serial like "1A2B-3C4D"; find() takes the first such group anywhere in the vol
     * output.
     */
    private static final Pattern VOLUME_SERIAL = Pattern.compile("([0-9A-Fa-f]{4}-[0-9A-Fa-f]{4})");

    // ---- Methods -------------------------------------------

    @Override
    public void runCommand(String command, boolean wait) throws OSCommandException
    {
        runExecutable(new String[] {"cmd", "/c", command}, wait);
    }

    @Override
    public File getAutoRunFolder()
    {
        // Null when APPDATA is unset, which fits the contract's null for a system without such a
        // folder.
        return getFolder("APPDATA", "Microsoft\\Windows\\Start Menu\\Programs\\Startup");
    }

    @Override
    public File getInternetCacheFolder()
    {
        return getFolder("LOCALAPPDATA", "Microsoft\\Windows\\INetCache");
    }

    @Override
    public File getDocumentsFolder()
    {
        return new File(getUserHome(), "Documents");
    }

    @Override
    public File getProgramDataFolder()
    {
        // A null sub-folder gives the ProgramData folder itself.
        return getFolder("ProgramData", null);
    }

    @Override
    public File getLocalDownloadFolder()
    {
        return new File(getUserHome(), "Downloads");
    }

    /**
     * Grants all users full control of the folder and everything below it
     */
    @Override
    public boolean openFolderPermissions(String folder) throws OSCommandException
    {
        if (!new File(folder).exists())
        {
            // A missing folder is reported as false without running icacls.
            return false;
        }
        // Waiting makes a nonzero icacls exit throw rather than fall through to true.
        runExecutable(new String[] {"icacls", folder, "/grant", "*S-1-5-32-545:(OI)(CI)F", "/T", "/Q"}, true);
        return true;
    }

    @Override
    public Rectangle getScreenBorderBounds()
    {
        return new Rectangle(0, 0, 0, 0);
    }

    /**
     * @return the volume serial number of the drive holding the path, as shown by "vol"
     */
    @Override
    public String getDiskSerialNumber(String disk) throws OSCommandException
    {
        // The absolute path starts with the drive letter and colon, so "D:\data\x" gives "D:".
        String drive = new File(disk).getAbsolutePath().substring(0, 2);
        // Standard error is merged into the output, so the match searches both.
        Matcher matcher = VOLUME_SERIAL.matcher(readCommandOutput("cmd", "/c", "vol", drive));
        if (!matcher.find())
        {
            throw new OSCommandException("No serial number found for " + disk);
        }
        return matcher.group(1);
    }

    // ---- Private Methods -----------------------------------

    private static File getFolder(String variable, String subFolder)
    {
        String folder = System.getenv(variable);
        if (folder == null || folder.length() == 0)
        {
            return null;
        }
        return (subFolder == null) ? new File(folder) : new File(folder, subFolder);
    }
}
