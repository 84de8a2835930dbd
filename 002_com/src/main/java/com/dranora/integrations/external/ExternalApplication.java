package com.dranora.integrations.external;

import com.pellarix.os.OS;
import com.dranora.ortho.series.XRay;

import java.io.File;

/**
 * Allows shortcuts to be dynamically added to the toolbar under the Integrations 
 * menu head, so OV can be set up to allow easier integration with other external 
 * applications.
 * 
 */
public abstract class ExternalApplication
{
    /**
     * "Java Web Start" key in the system properties.
     * 
     */
    protected static final transient String JNLP_KEY = "jnlp.";

    /**
     * The local Utils folder beneath the user directory.
     * 
     */
    protected static final transient String OV_APPLICATION_FOLDER = OS.getUserDir() + File.separator + "Utils";

    /**
     * Default DranoRa installation root folder.
     * 
     *  Any application files should be in a ThirdParty folder beneath this.
     * 
     */
    protected static final transient String OV_INSTALL_FOLDER = "C:\\Program Files" + File.separator + "DranoRa";

    /**
     * Returns the name of the application.
     * 
     * @return The name of the integration.
     * 
     */
    public abstract String getName();

    /**
     * Returns the tooltip text.
     * 
     * @return The tooltip text for the integration.
     * 
     */
    public abstract String getToolTipText();

    /**
     * Returns the system property key for the external program executable.
     * 
     * @return The system property key holding the location of the
     *         external application.
     * 
     */
    public abstract String getSystemPropertyKey();

    /**
     * Returns the name of the application configuration file.
     * 
     * @return The file name with the <code>.config</code> extension.
     * 
     */
    public abstract String getConfigurationFilename();

    /**
     * Whether the external application is installed.
     * 
     * @return <code>true</code> if the external application is installed
     *         otherwise <code>false</code>.
     * 
     */
    public boolean isInstalled()
    {
        // Check the file is there!
        return (getFile().exists());
    }

    /**
     * Executes the external application.
     */
    public abstract boolean execute(XRay[] xrays);

    /**
     * Returns the executable file for the application.
     * 
     * @return The file object 
     *         for the application executable.
     * 
     */
    protected abstract File getFile();
}
