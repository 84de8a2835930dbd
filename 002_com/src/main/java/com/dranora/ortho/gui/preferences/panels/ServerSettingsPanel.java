/*
 * Shows the server address settings for one remote server type inside the preferences dialog. The
 * configuration panel is created only when RemoteServices has that server type; otherwise the
 * panel stays empty and every check passes. Showing the panel checks the addresses. isPanelOK
 * checks them again and, if they are valid, writes them into the server preferences. A private
 * subclass of ServerConfigurationPanel adds a marker to its border title.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.gui.remoteservices.ServerConfigurationPanel;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServices;

import java.awt.Cursor;

public class ServerSettingsPanel extends InternalPrefsPanel
  {
  /*...........................................................................
   * Resource bundle
   */

  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.panels.ResBundle");


  /**
   * Stays null when the server type is unavailable; every method checks for that.
   */
  private ServerConfigurationPanel mServerAddress = null;
  private RSServerType mServerType = RSServerType.NONE;

  public ServerSettingsPanel(PreferencesTab parent, EditPrefsControl editPrefsControl, RSServerType serverType)
    {
    // No title or tooltip is passed for this panel.
    super(parent, "", "", editPrefsControl);
    mServerType = serverType;
    setBorder(OVBorderFactory.createEmptyBorder());
    initComponents();
    }

   /*...........................................................................
   * The panel is being set visible, so the server addresses are checked.
   */

  @Override
  public void becomingVisible()
    {
    if (mServerAddress != null)
      {
      // Checked on display so problems with the stored addresses show as soon as the panel
      // appears; the result is not used here.
      mServerAddress.checkServerAddresses();
      }
    }

   /*...........................................................................
   * The panel is being set not visible.
   */

  @Override
  public void becomingInvisible()
    {
    // Not used here
    }


  /*...........................................................................
   * Query method - is the panel OK to commit to the Preferences
   */

  @Override
  public boolean isPanelOK()
    {
    boolean panelOK = true;

    if (mServerAddress != null)
      {
      // Validation and saving are tied together: only valid addresses are written to the
      // preferences, and calling this method performs that write.
      panelOK = mServerAddress.checkServerAddresses();

      if (panelOK)
        {
        mServerAddress.updateServerPreferences();
        }

      else
        {
        // Invalid addresses show an error and return false, and nothing is written.
        OVDialogFactory.showMessage(mResBundle.getString("Server_addresses_notvalid"), OVDialogType.ERROR);
        }
      }

    return panelOK;
    }

  /*...........................................................................
   * Builds the panel GUI
   */

  private void initComponents()
    {
    if (RemoteServices.hasServerType(mServerType))
      {
      // The inherited enable flag is set false and becomes true only once the configuration panel
      // is created and added.
      mEnablePanel = false;
      mServerAddress = new ServerSettingsPanel.PreferencesServerConfigurationPanel(mServerType);

      if (mServerAddress != null)
        {
        mEnablePanel = true;
        // A text cursor is used over the whole configuration panel.
        mServerAddress.setCursor(new Cursor(Cursor.TEXT_CURSOR));
        addItem(mServerAddress, true);
        }
      }
    }

  //========================================================================================================
  /** Extends the ServerConfigurationPanel to display/allow updated of the preferences from the Edit Dialog
   */

  private static class PreferencesServerConfigurationPanel extends ServerConfigurationPanel
    {

   /*...........................................................................
     * Construct with the users preferences
     */

    public PreferencesServerConfigurationPanel(RSServerType serverType)
      {
      // The configuration panel is limited to the service types the feature manager marks as
      // customisable.
      super(serverType, OVFeatureManager.getCustomisableRSServiceTypes());
      }

    /*...........................................................................
     * Returns the border title for the remote server.
     */
    @Override
    protected String getTitle(RSServerType serverType)
      {
      // Appends " * " to the usual title, so a title "X" becomes "X * ".
      return super.getTitle(serverType) + " * ";
      }
    }

  }
