/*
 * Reports to page JavaScript whether a given Java Web Start version is installed on Windows.
 * getParameters reads the "version" parameter and calls isWebstartVersionInstalled. That method
 * runs "reg query" on the registry key for the version, parses the output, and checks whether the
 * path stored in the value entry exists on disk. The answer goes back as a one-element String
 * array. readOutput drains a process's standard output, then waits for the process to end.
 */
package com.dranora.util.html;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

public class CheckWebstartVersion extends AppletJavascriptCaller
{
    @Override
    public Object[] getParameters()
    {
        String version = getParameter("version");
        boolean installed = isWebstartVersionInstalled(version);
        // Boolean.toString yields "true" or "false", which AppletJavascriptCaller.init passes as
        // the single argument of the script call.
        return new String[]{Boolean.toString(installed)};
    }
    
//==========================================================================
// Test entry point.
//
    public static final void main(String[] args)
    {
        System.out.println("Exisits: "+isWebstartVersionInstalled("1.5.0_08"));
    }

//==========================================================================
// Method for Checking if Webstart is Installed based on the version given.
//
    public static boolean isWebstartVersionInstalled(String version)
    {
        boolean installed = false;
        
        // a quote would end the registry key argument early
        if ((version != null) && (version.length() != 0) && (version.indexOf('"') < 0))
        {
            try
            {
                String registryKey = "HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Java Web Start\\";
                String queryString = registryKey + version;
                printDebug("Query: " + queryString);
        
                // The command is passed as an array, so the whole key path reaches reg as one
                // argument and the spaces in it need no quoting.
                String resultString = readOutput(Runtime.getRuntime().exec(new String[]{"reg", "query", queryString}));
                printDebug("Result: " + resultString);
        
                // Lines are split on "\n" only; a trailing "\r" on a line is removed by the trim()
                // below, and a line holding only "\r" trims to empty.
                StringTokenizer queryTokenizer = new StringTokenizer(resultString, "\n");
                while (queryTokenizer.hasMoreTokens())
                {
                    String line = queryTokenizer.nextToken().trim();
                    // A line starting with the queried key is taken as a header, and the token
                    // right after it as its value entry; both tokens are consumed here.
                    if (line.startsWith(queryString) && queryTokenizer.hasMoreTokens())
                    {
                        String nextLine = queryTokenizer.nextToken().trim();
                        if (nextLine.length() > 0)
                        {
                            String  keyName  = "";
                            String  keyType  = "";
                            String  keyValue = "";
                            // The entry is split at its first two tabs, e.g.
                            // "Home\tREG_SZ\t/opt/jws" gives keyName "Home", keyType "REG_SZ",
                            // keyValue "/opt/jws". If either tab is missing, keyValue stays empty
                            // and installed is not changed.
                            int space = nextLine.indexOf("\t");
                            if (space != -1)
                            {
                                keyName  = nextLine.substring(0,space);
                                nextLine = nextLine.substring(space+1);
                                space    = nextLine.indexOf("\t");
                                if (space != -1)
                                {
                                    keyType  = nextLine.substring(0,space);
                                    keyValue = nextLine.substring(space+1);
                                }
                            }
                            printDebug("> keyName:  " + keyName);
                            printDebug("> keyType:  " + keyType);
                            printDebug("> keyValue: " + keyValue);
                    
                            // Each header that yields a value overwrites installed, so the last
                            // such entry in the output decides the result.
                            if (keyValue.length() > 0)
                            {
                                File localPath = new File(keyValue);
                                installed      = localPath.exists();
                            }
            
                            printDebug("Webstart ("+version+") Installed? " + installed);
                        }
                    }
                }
            }
            catch (IOException ex)
            {
                // An IOException from exec or from reading leaves installed at false.
                printDebug("IOEXCEPTION: " + ex.getMessage());
            }
        }
        
        return installed;
    }

//==========================================================================
// Run the Windows Command
//
    private static String windowsRunCommand(String command)
    throws IOException
    {
        Process p = Runtime.getRuntime().exec("cmd /C " + command);
        return readOutput(p);
    }

//==========================================================================
// Read the standard output of a process
//
    private static String readOutput(Process p)
    throws IOException
    {
        // Each byte read is cast straight to a char, so only single-byte characters come through
        // unchanged. The loop blocks until the process closes its output.
        InputStream stdoutStream = null;
        StringBuffer buffer = new StringBuffer();
        try
        {
            stdoutStream = new BufferedInputStream(p.getInputStream());
            while (true)
            {
                int c = stdoutStream.read();
                if (c == -1)
                {
                    break;
                }
                buffer.append((char)c);
            }
        }
        finally
        {
            // All three process streams are closed and the process is waited for. An interrupt
            // during the wait restores the thread's interrupt flag instead of dropping it.
            if (stdoutStream != null) try { stdoutStream.close(); } catch (Exception ignore) {}
            try { p.getErrorStream().close(); } catch (Exception ignore) {}
            try { p.getOutputStream().close(); } catch (Exception ignore) {}
            try { p.waitFor(); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
        }
        return buffer.toString();
    }
}
