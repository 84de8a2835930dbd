package com.dranora.integrations.external.shortcuts;

import com.dranora.ortho.env.lang.OVResourceBundle;

/**
 * Toolbar shortcut whose executable comes from the "tla_3d_application" property or from
 * "3D.config" in a ThirdParty folder.
 */
class TLA3D extends ExternalShortcutApplication
{
    /** Resource Bundle to get strings. */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.integrations.external.shortcuts.ResBundle");//$NON-NLS-1$

    /**
     * Read as given and again with the "jnlp." prefix.
     */
    private static final transient String SYSTEM_KEY = "tla_3d_application";
    private static final transient String FILENAME = "3D.config";

    /**
     * Returns the name of the application (display text).
     * 
     * @return The name of the integration.
     * 
     */
    public String getName()
    {
        // Display text for the menu entry, taken from the shared shortcuts bundle.
        return mResBundle.getString("TLA3DApplication");//$NON-NLS-1$ 
    }

    /**
     * Returns the tooltip text.
     * 
     * @return The tooltip text for the integration.
     * 
     */
    public String getToolTipText()
    {
        return mResBundle.getString("TLA3DApplication_Tooltip");//$NON-NLS-1$
    }

    /**
     * Returns the system property key for the external program executable.
     * 
     * @return The system property key holding the location of the
     *         external application.
     * 
     */
    public String getSystemPropertyKey()
    {
        return SYSTEM_KEY;
    }

    /**
     * Returns the name of the application configuration file.
     * 
     * @return The file name with the <code>.config</code> extension.
     * 
     */
    public String getConfigurationFilename()
    {
        return FILENAME;
    }
}
