package com.pellarix.os;

import com.pellarix.os.exception.OSCommandException;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;

/**
 * Linux: folders follow the XDG base directory conventions of the desktop.
 */
final class OSLinux extends OS
{
    // ---- Methods -------------------------------------------

    /**
     * A command naming an existing file that is not executable, such as a web
     * page, is opened with xdg-open; any other command runs in sh.
     */
    @Override
    public void runCommand(String command, boolean wait) throws OSCommandException
    {
        String path = command.trim();
        if (path.length() > 1 && path.startsWith("\"") && path.endsWith("\""))
        {
            path = path.substring(1, path.length() - 1);
        }
        File file = new File(path);
        if (file.isFile() && !file.canExecute())
        {
            runExecutable(new String[] {"xdg-open", file.getPath()}, wait);
        }
        else
        {
            runExecutable(new String[] {"sh", "-c", command}, wait);
        }
    }

    /**
     * The XDG autostart folder only starts desktop entries, not other files,
     * so there is no folder to place programs in.
     */
    @Override
    public File getAutoRunFolder()
    {
        return null;
    }

    @Override
    public File getInternetCacheFolder()
    {
        return getXDGFolder("XDG_CACHE_HOME", ".cache");
    }

    /**
     * @return ~/Documents if it exists, otherwise the home directory
     */
    @Override
    public File getDocumentsFolder()
    {
        File documents = new File(getUserHome(), "Documents");
        return documents.isDirectory() ? documents : new File(getUserHome());
    }

    @Override
    public File getProgramDataFolder()
    {
        return getXDGFolder("XDG_DATA_HOME", ".local" + File.separator + "share");
    }

    @Override
    public File getLocalDownloadFolder()
    {
        return new File(getUserHome(), "Downloads");
    }

    /**
     * The data folders are the user's own, so there is nothing to open up.
     */
    @Override
    public boolean openFolderPermissions(String folder)
    {
        return true;
    }

    /**
     * The window manager reserves its panels through the screen insets, so
     * no further border is kept free.
     */
    @Override
    public Rectangle getScreenBorderBounds()
    {
        return new Rectangle(0, 0, 0, 0);
    }

    /**
     * @return the UUID of the file system holding the path, as given by findmnt
     */
    @Override
    public String getDiskSerialNumber(String disk) throws OSCommandException
    {
        String path;
        try
        {
            path = new File(disk).getCanonicalPath();
        }
        catch (IOException ex)
        {
            throw new OSCommandException("Unable to resolve " + disk, ex);
        }
        String serial = readCommandOutput("findmnt", "-n", "-o", "UUID", "-T", path);
        if (serial.length() == 0)
        {
            throw new OSCommandException("No serial number found for " + disk);
        }
        return serial;
    }

    // ---- Private Methods -----------------------------------

    private static File getXDGFolder(String variable, String defaultFolder)
    {
        String folder = System.getenv(variable);
        if (folder != null && folder.length() > 0)
        {
            return new File(folder);
        }
        return new File(getUserHome(), defaultFolder);
    }
}
