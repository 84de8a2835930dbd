/*
 * Builds the web PACS viewer preferences page, with a single address field that exists only when
 * the feature manager reports a web PACS viewer. The field starts from the stored server address.
 * Key events reach the nested updater through a StringFieldAdapter keyed by
 * WEB_PACS_ADDRESS_FIELD, and the updater writes the text back to the edit preferences control.
 * isPanelOK checks a non-empty address with RemoteServers before the page is accepted, and on
 * failure shows an error dialog that names the viewer and the address.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.keycheck.FieldUpdater;
import com.dranora.gui.fields.keycheck.StringFieldAdapter;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.remoteservices.RemoteServers;

import java.awt.Cursor;

import javax.swing.JTextField;

/********************************************************************************
 *
 * Server panel
 *
 ********************************************************************************/
/**
 * Panel containing the Server page of the preferences tab
 *
 */
public class WebViewerSettingsPanel extends InternalPrefsPanel
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.panels.ResBundle");

    // key fields used in the various panels
    private static final int WEB_PACS_ADDRESS_FIELD = 1;
    
    // Web PACS viewer address
    private JTextField mWebPACSAddress = new JTextField();
    
    public WebViewerSettingsPanel(PreferencesTab parent, EditPrefsControl editPrefsControl)
    {
        super(parent, mResBundle.getString("Settings_Server"), mResBundle.getString("Settings_Server_Tooltip"), editPrefsControl);
        initComponents();
    }

    public void becomingVisible() {}
    public void becomingInvisible() {}

    public boolean isPanelOK()
    {
        // Null or empty text passes, and so does any text when there is no web PACS viewer; only a
        // non-empty address that fails RemoteServers.checkHTTPAddress makes the page invalid.
        boolean valid = true;
        if (OVFeatureManager.hasWebPACSViewer())
        {
            if (mWebPACSAddress.getText() != null &&
                    mWebPACSAddress.getText().length() > 0 &&
                    !RemoteServers.checkHTTPAddress(mWebPACSAddress.getText()))
            {
                OVDialogFactory.showMessage(mResBundle.getString("Can_t_find_webpacs_server", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getWebPACSViewerName()), I18NString.getI18NString(mWebPACSAddress.getText())}), OVDialogType.ERROR);
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Creates the server panel with the following items:
     *   Web PACS Viewer Address
     */
    private void initComponents()
    {
        if (OVFeatureManager.hasWebPACSViewer())
        {
            // Marks the page as having content; without the viewer feature nothing is added and
            // the flag is left as it was.
            mEnablePanel = true;
            FieldUpdater updater = new WebPACSAddressPrefUpdater(this);
            mWebPACSAddress.setText(mEditPrefsControl.getWebPACSServer());
            mWebPACSAddress.setToolTipText(mResBundle.getString("Web_PACS_Label_ToolTip", I18NString.getI18NString(OVFeatureManager.getWebPACSViewerName())));
            mWebPACSAddress.setCursor(new Cursor(Cursor.TEXT_CURSOR));
            // The adapter is given WEB_PACS_ADDRESS_FIELD as its id, and the updater's switch must
            // accept that same id or updateField throws; checking the address happens separately,
            // in isPanelOK.
            mWebPACSAddress.addKeyListener(new StringFieldAdapter(WEB_PACS_ADDRESS_FIELD, updater, this));
            addItem(mResBundle.getString("Web_PACS_Label", I18NString.getI18NString(OVFeatureManager.getWebPACSViewerName())), mWebPACSAddress, true);
        }
    }

    /**
     * A FieldUpdater implementation that sets the preferences based on the specified id and value. The value
     * comes from the text fields in the server panel and the id parameter specifies which field.
     */
    private static class WebPACSAddressPrefUpdater implements FieldUpdater
    {
        /**
         * The class is static, so it reaches the panel's preferences control through this explicit
         * reference to the panel.
         */
        private WebViewerSettingsPanel mParentSettingsPanel;

        private WebPACSAddressPrefUpdater(WebViewerSettingsPanel parentSettingsPanel)
        {
            mParentSettingsPanel = parentSettingsPanel;
        }

        public void updateField(int id, String newVal)
        {
            switch (id)
            {
                case WEB_PACS_ADDRESS_FIELD:
                    mParentSettingsPanel.mEditPrefsControl.setWebPACSServer(newVal);
                    break;
                default:
                    // Only WEB_PACS_ADDRESS_FIELD is expected; any other id is rejected with an
                    // exception instead of being ignored.
                    throw new IllegalArgumentException("Unexpected field id: " + id + " with value: " + newVal);
            }
        }
    }
}
