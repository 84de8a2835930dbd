package com.pellarix.os;

import com.pellarix.os.exception.OSCommandException;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Access to the functions and folders of the running operating system.
 * The instance for the running system comes from {@link OSFactory#getCurrentOS()}.
 */
public abstract class OS
{
    // ---- Init ----------------------------------------------

    protected OS()
    {
    }

    // ---- Static Methods ------------------------------------

    /**
     * @return the working directory the program was started in
     */
    public static String getUserDir()
    {
        return System.getProperty("user.dir");
    }

    /**
     * @return the home directory of the current user
     */
    public static String getUserHome()
    {
        return System.getProperty("user.home");
    }

    // ---- Methods -------------------------------------------

    /**
     * @return the name of the operating system, for example "Linux" or "Windows 7"
     */
    public String getName()
    {
        return System.getProperty("os.name");
    }

    /**
     * Run a command line the way the system shell runs it. A command naming
     * a document opens the document with its associated program.
     * @param command the command line
     * @param wait    wait until the command ends
     * @throws OSCommandException if the command cannot be started, or if waited
     *                            for, ends with an exit code other than 0
     */
    public abstract void runCommand(String command, boolean wait) throws OSCommandException;

    /**
     * Run a program with arguments, without a shell
     * @param command the program followed by its arguments
     * @param wait    wait until the program ends
     * @throws OSCommandException if the program cannot be started, or if waited
     *                            for, ends with an exit code other than 0
     */
    public void runExecutable(String[] command, boolean wait) throws OSCommandException
    {
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process process;
        try
        {
            process = builder.start();
        }
        catch (IOException ex)
        {
            throw new OSCommandException("Unable to run " + command[0], ex);
        }
        if (wait)
        {
            int exitCode = waitFor(process, command[0]);
            if (exitCode != 0)
            {
                throw new OSCommandException(command[0] + " ended with exit code " + exitCode);
            }
        }
    }

    /**
     * @return the folder whose programs are started when the user logs in,
     *         or null if the system has none
     */
    public abstract File getAutoRunFolder();

    /**
     * @return the folder caching files loaded from the internet, or null if unknown
     */
    public abstract File getInternetCacheFolder();

    /**
     * @return the documents folder of the current user
     */
    public abstract File getDocumentsFolder();

    /**
     * @return the folder for program data, or null if unknown
     */
    public abstract File getProgramDataFolder();

    /**
     * @return the folder programs and utilities downloaded by the user are kept in
     */
    public abstract File getLocalDownloadFolder();

    /**
     * Open the folder so that all users of the machine may change its contents
     * @param folder path of the folder
     * @return true if the folder allows all users to change it
     * @throws OSCommandException if the permission command cannot be run
     */
    public abstract boolean openFolderPermissions(String folder) throws OSCommandException;

    /**
     * @return the border to keep free around the usable screen area, as x/y
     *         offsets and width/height reductions
     */
    public abstract Rectangle getScreenBorderBounds();

    /**
     * @param disk a path on the disk asked for
     * @return the serial number of the disk (volume) holding the path
     * @throws OSCommandException if the serial number cannot be found
     */
    public abstract String getDiskSerialNumber(String disk) throws OSCommandException;

    /**
     * @return the MAC addresses of the network adapters, formatted like
     *         "00-1A-2B-3C-4D-5E", in the order the system reports them
     * @throws OSCommandException if the network adapters cannot be read
     */
    public Collection<String> getMACAddresses() throws OSCommandException
    {
        List<String> addresses = new ArrayList<String>();
        for (NetworkInterface networkInterface : getNetworkInterfaces())
        {
            String mac = getMACAddress(networkInterface);
            if (mac != null)
            {
                addresses.add(mac);
            }
        }
        return addresses;
    }

    /**
     * @return a description of the network adapters, one line per value:
     *         adapter name, physical (MAC) address and IP addresses
     * @throws OSCommandException if the network adapters cannot be read
     */
    public String getNetworkInformation() throws OSCommandException
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Host Name: ").append(getHostName()).append('\n');
        for (NetworkInterface networkInterface : getNetworkInterfaces())
        {
            sb.append("Adapter ").append(networkInterface.getName());
            if (networkInterface.getDisplayName() != null
                && !networkInterface.getDisplayName().equals(networkInterface.getName()))
            {
                sb.append(" (").append(networkInterface.getDisplayName()).append(')');
            }
            sb.append(":\n");
            String mac = getMACAddress(networkInterface);
            if (mac != null)
            {
                sb.append("Physical Address: ").append(mac).append('\n');
            }
            for (InterfaceAddress address : networkInterface.getInterfaceAddresses())
            {
                sb.append("IP Address: ").append(address.getAddress().getHostAddress())
                  .append('/').append(address.getNetworkPrefixLength()).append('\n');
            }
        }
        return sb.toString();
    }

    // ---- Protected Methods ---------------------------------

    /**
     * Run a command and return what it writes to its standard output
     * @param command the program followed by its arguments
     * @return the output, trimmed
     * @throws OSCommandException if the command cannot be run or fails
     */
    protected String readCommandOutput(String... command) throws OSCommandException
    {
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectErrorStream(true);
        try
        {
            Process process = builder.start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            try
            {
                in.transferTo(output);
            }
            finally
            {
                in.close();
            }
            int exitCode = waitFor(process, command[0]);
            if (exitCode != 0)
            {
                throw new OSCommandException(command[0] + " ended with exit code " + exitCode);
            }
            return output.toString().trim();
        }
        catch (IOException ex)
        {
            throw new OSCommandException("Unable to run " + command[0], ex);
        }
    }

    // ---- Private Methods -----------------------------------

    private static int waitFor(Process process, String name) throws OSCommandException
    {
        try
        {
            return process.waitFor();
        }
        catch (InterruptedException ex)
        {
            Thread.currentThread().interrupt();
            throw new OSCommandException("Interrupted while waiting for " + name, ex);
        }
    }

    private static List<NetworkInterface> getNetworkInterfaces() throws OSCommandException
    {
        try
        {
            List<NetworkInterface> interfaces = new ArrayList<NetworkInterface>();
            if (NetworkInterface.getNetworkInterfaces() != null)
            {
                for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
                {
                    if (!networkInterface.isLoopback())
                    {
                        interfaces.add(networkInterface);
                    }
                }
            }
            return interfaces;
        }
        catch (SocketException ex)
        {
            throw new OSCommandException("Unable to read the network adapters", ex);
        }
    }

    private static String getMACAddress(NetworkInterface networkInterface) throws OSCommandException
    {
        byte[] hardwareAddress;
        try
        {
            hardwareAddress = networkInterface.getHardwareAddress();
        }
        catch (SocketException ex)
        {
            throw new OSCommandException("Unable to read the address of " + networkInterface.getName(), ex);
        }
        if (hardwareAddress == null || hardwareAddress.length == 0)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : hardwareAddress)
        {
            if (sb.length() > 0)
            {
                sb.append('-');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private static String getHostName()
    {
        try
        {
            return java.net.InetAddress.getLocalHost().getHostName();
        }
        catch (IOException ex)
        {
            return "";
        }
    }
}
