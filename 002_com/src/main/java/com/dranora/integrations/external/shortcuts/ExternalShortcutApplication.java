package com.dranora.integrations.external.shortcuts;

import com.pellarix.os.OS;
import com.pellarix.os.OSFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.integrations.external.ExternalApplication;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.XRay;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Allows shortcuts to be dynamically added to the toolbar under the Integrations 
 * menu head, so OV can be set up to allow easier integration with other external 
 * applications.
 * 
 */
public abstract class ExternalShortcutApplication extends ExternalApplication
{
    /** Resource Bundle to get strings. */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.integrations.external.shortcuts.ResBundle");//$NON-NLS-1$

    /** The animator shortcut application. */
    public static final ExternalShortcutApplication ANIMATOR = new TLAAnimator();

    /** The generator shortcut application. */
    public static final ExternalShortcutApplication GENERATOR = new TLAGenerator();

    /** The viewer shortcut application. */
    public static final ExternalShortcutApplication VIEWER = new TLAViewer();

    /** The 3D shortcut application. */
    public static final ExternalShortcutApplication APP_3D = new TLA3D();

    /**
     * The leading separator lets this be appended straight to a folder string, so
     * OV_APPLICATION_FOLDER + OV_3RD_FOLDER gives the user's Utils folder with ThirdParty beneath
     * it.
     */
    private static final transient String OV_3RD_FOLDER = File.separator + "ThirdParty";

    /**
     * The tag for "application" within the configuration file. 
     */
    private static final transient String TAG_APPLICATION = "application=";

    /**
     * The application executable file.
     */
    private File mApplicationExe;

    /**
     * The list of arguments for the application read from the configuration.
     * 
     */
    private List<String> mArguments = new ArrayList<String>();

    /**
     * @see com.dranora.integrations.external.ExternalApplication#execute(XRay[])
     */
    public boolean execute(XRay[] xrays)
    {
        // Stays false unless the command has been handed to the operating system.
        boolean executed = false;
        String[] cmd = null;

        try
        {
            // An empty array launches nothing and returns false.
            if (xrays.length > 0)
            {
                // Get the current series directory so we know who owns this image
                Series ser = Series.getCurrentSeries();
                // Image paths below are this string plus the image file name with nothing in
                // between, so it must already end with a separator.
                String seriesFolder = ser.getSeriesPath().getFile();

                // The list for arguments to run
                ArrayList<String> cmdArray = new ArrayList<String>();

                // Define the application to run
                cmdArray.add(new String(getFile().getAbsolutePath()));

                // Add any arguments for the application.exe
                for (String arguments : mArguments)
                {
                    // Configuration arguments sit between the executable and the images, each
                    // passed through processArgument so a subclass can rewrite tags.
                    cmdArray.add(processArgument(arguments));
                }

                // Add the images to the comamnd arguments
                for (int i = 0; i < xrays.length; i++)
                {
                    // Final order is executable, configuration arguments, then images; two
                    // arguments and three images give a six element command.
                    cmdArray.add(new String(seriesFolder + xrays[i].getFileName()));
                }

                // Execute the command array ...
                cmd = new String[cmdArray.size()];
                cmdArray.toArray(cmd);

                OSFactory.getCurrentOS().runExecutable(cmd, true);

                executed = true;
            }
        }
        catch (Exception ex)
        {
            // Shown to the user and logged, as the stitching action reports its failures.
            OVDialogFactory.showMessage(mResBundle.getString("Unable_run_application", I18NString.getI18NString(cmd != null ? cmd[0] : getFile().getAbsolutePath())), OVDialogType.ERROR);//$NON-NLS-1$
            Log.reportException("Unable to run external application", ex);
            // Any failure while building or running the command reports false instead of throwing.
            executed = false;
        }

        return executed;
    }

    /**
     * Converts special tags within the argument.
     * 
     * <p>The default implementaion just returns the argument
     * read from the configuration.
     * 
     * @param arguments The argument read from the configuration.
     * 
     * @return The processed argument.
     * 
     */
    protected String processArgument(String arguments)
    {
        // Returns the configuration line unchanged, including its leading "-".
        return arguments;
    }

    /**
     * @see com.dranora.integrations.external.ExternalApplication#getFile()
     */
    protected File getFile()
    {
        // Check directly with properties
        if ((mApplicationExe == null) || (!mApplicationExe.exists()))
        {
            // System properties are read only while no file has been chosen; once one is set, a
            // missing file goes straight to the configuration search.
            if (mApplicationExe == null)
            {
                String appLocation = System.getProperty(getSystemPropertyKey());
                if (appLocation == null)
                {
                    // Java Web Start form of the key, for example "jnlp.tla_viewer_application".
                    appLocation = System.getProperty(JNLP_KEY + getSystemPropertyKey());
                }

                if (appLocation != null)
                {
                    mApplicationExe = new File(appLocation);
                }
            }

            // Reached when no property was set or the file it names does not exist.
            if ((mApplicationExe == null) || (!mApplicationExe.exists()))
            {
                // Find DranoRa .config file in this order
                // ... local Utils folder in the User folder
                // ... C:/Program Files/DranoRa from typical installation
                // ... the local download folder
                File configurationFile = null;

                // ...  Local folder
                if ((configurationFile == null) || (!configurationFile.exists()))
                {
                    // Each later location is tried only if the earlier file is missing, so the
                    // user's Utils folder wins over the install folder, which wins over the
                    // download folder.
                    configurationFile = new File(OV_APPLICATION_FOLDER + OV_3RD_FOLDER, getConfigurationFilename());
                }

                // ... From the C:\Program Files folder
                if ((configurationFile == null) || (!configurationFile.exists()))
                {
                    configurationFile = new File(OV_INSTALL_FOLDER + OV_3RD_FOLDER, getConfigurationFilename());
                }

                // ... From the local download folder
                if ((configurationFile == null) || (!configurationFile.exists()))
                {
                    try
                    {
                        OS currentOS = OSFactory.getCurrentOS();
                        // If the download folder can't be found the install folder candidate is
                        // kept, and since it does not exist no file is read.
                        configurationFile = new File(currentOS.getLocalDownloadFolder() + OV_3RD_FOLDER, getConfigurationFilename());
                    }
                    catch (Exception ex)
                    {
                    }
                }

                // Was there? Look at the "application=" entry in the file
                if ((configurationFile != null) && (configurationFile.exists()))
                {
                    BufferedReader bReader = null;
                    FileReader isReader = null;

                    try
                    {
                        isReader = new FileReader(configurationFile);
                        bReader = new BufferedReader(isReader);
                        mArguments.clear();

                        // Read the properties file
                        String line = bReader.readLine();
                        while (line != null)
                        {
                            // Lines are trimmed first, so indented entries still match; blank
                            // lines and lines starting with "#" are skipped.
                            line = line.trim();
                            if (line.length() > 0)
                            {
                                // "application=C:\Tools\App.exe" sets the executable to everything
                                // after the tag; a later application line replaces an earlier one.
                                // Lines starting with "-" are kept whole as arguments and all
                                // other lines are ignored.
                                if (line.startsWith("#"))
                                {
                                    // A comment
                                }
                                else if (line.startsWith(TAG_APPLICATION))
                                {
                                    // Store the application.exe
                                    mApplicationExe = new File(line.substring(TAG_APPLICATION.length()));                                    
                                }
                                else if (line.startsWith("-"))
                                {
                                    // Just like an argument!
                                    mArguments.add(line);
                                }
                            }

                            // Next line
                            line = bReader.readLine();
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                    finally
                    {
                    	if (isReader != null)
                    	{
                    		try { isReader.close(); } catch (Exception ex) { };
                    	}

                    	if (bReader != null)
                    	{
                    		try { bReader.close(); } catch (Exception ex) { };
                    	}
                    }
                }
            }
        }

        // Did we find the application definition?
        if (mApplicationExe == null)
        {
            // Fallback when neither a property nor a configuration gave a path, so this method
            // never returns null and isInstalled can call exists on the result.
            mApplicationExe = new File(OV_INSTALL_FOLDER + OV_3RD_FOLDER, "Application.exe");
        }

        return mApplicationExe;
    }
}
