package com.dranora.integrations.imagestitch.iqstitch;

import com.pellarix.os.OS;
import com.pellarix.os.OSFactory;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.integrations.imagestitch.ImageStitcher;
import com.dranora.integrations.imagestitch.ImageStitcherException;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.XRay;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Allows DranoRa to run iQ-STITCH to merge two or more images in a series into 
 * one large single image.
 * 
 */
public class IQStitchImageStitcher implements ImageStitcher
{
    /** Resource Bundle to get strings. */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.integrations.imagestitch.iqstitch.ResBundle");//$NON-NLS-1$

    /**
     * The stitched filename created by iQ-STITCH.
     */
    private static final String STITCHED_FILENAME = "StitchedImage.dcm";

    /**
     * System key.
     */
    private static final transient String STITCHING_APP_SYSTEM_KEY = "image_stitch_application";

    /**
     * "Java Web Start" key.
     */
    private static final transient String STITCHING_APP_JNLP_KEY = "jnlp." + STITCHING_APP_SYSTEM_KEY;

    /**
     * The relative path of the iQ-STITCH executable.
     * 
     */
    private static final transient String OV_IMAGESTITCH_FILE = "iQ-STITCH" + File.separator + "iQ-STITCH.exe";

    /**
     * The local Utils folder beneath the user directory.
     * 
     */
    private static final transient String OV_APPLICATION_FOLDER = OS.getUserDir() + File.separator + "Utils";

    /**
     * Default DranoRa installation folder.
     * 
     */
    private static final transient String OV_INSTALL_FOLDER = "C:\\Program Files" + File.separator + "DranoRa";

    /**
     * Default iQ-STITCH executable location.
     * 
     */
    private static final transient String IQ_INSTALL_FILE = "C:\\Program Files" + File.separator + "iQ-STITCH" + File.separator + "iQ-STITCH.exe";

    /**
     * English language for iQ-STITCH.
     */
    private static final transient String IQ_LANG_ENGLISH = "English";

    /**
     * German language for iQ-STITCH.
     */
    private static final transient String IQ_LANG_GERMAN  = "Deutsch";

    /**
     * Spanish language for iQ-STITCH.
     */
    private static final transient String IQ_LANG_SPANISH = "Espa\u00f1ol";

    /**
     * The iQ-STITCH executable.
     */
    File mIQStitchExe;

    /**
     * @see com.dranora.integrations.imagestitch.ImageStitcher#isInstalled()
     */
    public boolean isInstalled()
    {
        return getFile().exists();
    }

    /**
     * @see com.dranora.integrations.imagestitch.ImageStitcher#doStitch(Series, XRay[])
     */
    public void doStitch(Series series, XRay[] images) throws ImageStitcherException
    {
        String[] cmd = null;

        try
        {
            // At least two images are needed; with one or none nothing runs and no exception is
            // thrown.
            if (images.length > 1)
            {
                // Get the current series directory so we know who owns this image
                String seriesFolder = series.getSeriesPath().getFile();

                // Create the filename here to control it, not the stitcher
                RemoteResource stitchedImage = series.getSeriesPath().getChild(STITCHED_FILENAME, false);
                // The resource returned here is the one whose file goes into the -out argument.
                stitchedImage = stitchedImage.getUniqueResourceName();

                // The list for arguments to run
                ArrayList<String> cmdArray = new ArrayList<String>();

                // Define the application to run
                cmdArray.add(new String(getFile().getAbsolutePath()));

                // Set the special iQ-Stitch command line arguments
                cmdArray.add(new String("-skipSetup"));
                cmdArray.add(new String("-forceNewSeries"));
                // For an exam named "Hip" this gives "-newSeriesDesc=Hip " followed by the
                // localized Stitched_Image text.
                cmdArray.add(new String("-newSeriesDesc=" + series.getExamName() + " " + mResBundle.getString("Stitched_Image")));

                // The file to create!
                cmdArray.add(new String("-out=" + stitchedImage.getFile()));
                
                // Language of the iQ Stitch program
                cmdArray.add(new String("-language=" + getLanguage()));

                // Add that we want to store the stitch character as a private attribute
                cmdArray.add(new String("-setAttribute=\"0021,1011;OV_STITCH\""));

                // Add the images to the comamnd arguments
                for (int i = 0; i < images.length; i++)
                {
                    // Images go last, after the executable and the six fixed options, as series
                    // folder plus file name, so the folder string must end with a separator.
                    cmdArray.add(new String(seriesFolder + images[i].getFileName()));
                }

                // Execute the command array ...
                cmd = new String[cmdArray.size()];
                cmdArray.toArray(cmd);

                OSFactory.getCurrentOS().runExecutable(cmd, true);
            }
        }
        catch (Exception ex)
        {
            // Throw up the iQ-STITCH exception, so OV can recover
            String msg = mResBundle.getString("Unable_run_iqstitch", I18NString.getI18NString(cmd != null ? cmd[0] : getFile().getAbsolutePath()));//$NON-NLS-1$
            // Any failure, including runtime exceptions, is wrapped with the original as cause and
            // a localized message naming the executable.
            throw new ImageStitcherException("Unable to run", ex, I18NString.getI18NString(msg)); //$NON-NLS-1$
        }
    }

    /**
     * Returns the language in a form iQ-STITCH can understand. 
     * 
     * We only support English, German and Spanish.
     * 
     * @return The language name.
     * 
     */
    private String getLanguage()
    {
        // Any language other than German or Spanish falls back to English.
        String language = IQ_LANG_ENGLISH;

        Locale currentLocale = LocaleFactory.getLanguageInstance().getLocale();
        // Only language codes are compared, so German locales of any country, such as de_AT,
        // select German.
        Locale testLocale = new Locale("de", "", "");
        if (currentLocale.getLanguage().equals(testLocale.getLanguage()))
        {
            language = IQ_LANG_GERMAN;
        }
        else
        {
            // Spanish or default to English
            testLocale = new Locale("es", "", "");
            if (currentLocale.getLanguage().equals(testLocale.getLanguage()))
            {
                language = IQ_LANG_SPANISH;
            }
        }

        return language;
    }

    /**
     * Returns the executable file for the application.
     * 
     * @return The file object 
     *         for the application executable.
     * 
     */
    private File getFile()
    {
        // Check directly with properties
        if ((mIQStitchExe == null) || (!mIQStitchExe.exists()))
        {
            // System properties are read only while no file has been chosen.
            if (mIQStitchExe == null)
            {
                String appLocation = System.getProperty(STITCHING_APP_SYSTEM_KEY);
                if (appLocation == null)
                {
                    // Java Web Start form, "jnlp.image_stitch_application".
                    appLocation = System.getProperty(STITCHING_APP_JNLP_KEY);
                }

                if (appLocation != null)
                {
                    mIQStitchExe = new File(appLocation);
                }
            }

            // ... From the local Utils folder
            if ((mIQStitchExe == null) || (!mIQStitchExe.exists()))
            {
                // Each later location is tried only if the earlier file is missing: user Utils
                // folder, install folder, download folder, then the iQ-STITCH install folder.
                mIQStitchExe = new File(OV_APPLICATION_FOLDER, OV_IMAGESTITCH_FILE);
            }

            // ... From the C:\Program Files folder
            if ((mIQStitchExe == null) || (!mIQStitchExe.exists()))
            {
                mIQStitchExe = new File(OV_INSTALL_FOLDER, OV_IMAGESTITCH_FILE);
            }

            // ... From the local download folder
            if ((mIQStitchExe == null) || (!mIQStitchExe.exists()))
            {
                try
                {
                    OS currentOS = OSFactory.getCurrentOS();
                    // If the download folder can't be found the previous candidate is kept and the
                    // last location is tried.
                    mIQStitchExe = new File(currentOS.getLocalDownloadFolder(), OV_IMAGESTITCH_FILE);
                }
                catch (Exception ex)
                {
                }
            }

            // Last try!
            if ((mIQStitchExe == null) || (!mIQStitchExe.exists()))
            {
                // Assigned whether or not it exists, so this method never returns null and
                // isInstalled can call exists directly.
                mIQStitchExe = new File(IQ_INSTALL_FILE);
            }
        }

        return mIQStitchExe;
    }
}
