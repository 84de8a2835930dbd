/*
 * Edits the e-mail delivery settings (SMTP server, To, CC and reply-to address) and offers a test
 * send; all of this happens only when the feature manager permits e-mail. Each text field is
 * filled from EditPrefsControl and then wired to a GeneralFieldListener. The listener's integer
 * field code selects which controller setter receives the field's full text after every insertion
 * or removal. Because the controller is kept current keystroke by keystroke, isPanelOK and the
 * test button both work from controller values rather than from the fields. Validation is skipped
 * when every field is empty.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.ValidationManager;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.util.EMailer;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class EmailSettingsPanel extends InternalPrefsPanel {
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
            "com.dranora.ortho.gui.preferences.panels.ResBundle");

    /**
     * These codes tell the shared listener class which preference a field edits. They only need to
     * be distinct; an unrecognised code makes processChange store nothing.
     */
    private static final int EMAIL_SERVER_FIELD = 1;
    private static final int EMAIL_TO_ADDRESS_FIELD = 2;
    private static final int EMAIL_CC_ADDRESS_FIELD = 3;
    private static final int EMAIL_FROM_ADDRESS_FIELD = 4;

    /**
     * Replaced by the labelled button in initComponents when e-mail is permitted.
     */
    private PreferenceButton mTestButton = new PreferenceButton();
    private JTextField mEmailSMTPAddress = new JTextField();
    private JTextField mEmailTOAddress = new JTextField();
    private JTextField mEmailCCAddress = new JTextField();
    private JTextField mEmailFROMAddress = new JTextField();;

     /**
     * Create an instance of the class.
     * @param parent a handle to the parent for this dialog.
     * @param editPrefsCntrl a controller that controls what can
     * be edited via this panel.
     */
    public EmailSettingsPanel(PreferencesTab parent, EditPrefsControl editPrefsCntrl) {
        super(parent, mResBundle.getString("Settings_Email"),
                mResBundle.getString("Settings_Email_Tooltip"), editPrefsCntrl);
        initComponents();
    }
 
    @Override
    public boolean isPanelOK() {
        boolean ok = true;
        // mEnablePanel is tested first, so a panel built without e-mail permission skips the
        // field-length checks entirely.
        if (mEnablePanel
                && (mEmailSMTPAddress.getText().length() > 0 || mEmailTOAddress.getText().length() > 0
                || mEmailCCAddress.getText().length() > 0 || mEmailFROMAddress.getText().length() > 0)) {
            ok = EMailer.checkDetails(mEditPrefsControl.getSmtpServer(),
                    mEditPrefsControl.getFromAddress(), mEditPrefsControl.getToAddress(),
                    mEditPrefsControl.getCcAddress(), true);
        }
        return ok;
    }

     @Override
     public void becomingVisible() {
          //dummy method
     }
 
    @Override
    public void becomingInvisible() {
          //dummy method
    }
 
    private void initComponents() {
        if (OVFeatureManager.permitEmail()) {
            mEnablePanel = true;

            final PreferencePanel serverPanel = new PreferencePanel();
            mTestButton = new PreferenceButton(mResBundle.getString("Test"),
                    mResBundle.getString("TestButtonToolTip"));
            mTestButton.addActionListener(new ActionListener() {
                // The server and addresses are read from the controller at click time, so the test
                // uses what has been typed so far.
                public void actionPerformed(ActionEvent evt) {
                    // Both resource strings take the localised product name as a parameter. The
                    // software identity info is appended only to this first text, which is then
                    // passed as the argument after the TestEmailSubject string.
                    String emailSubject = mResBundle.getString("TestMessageSubject",
                            I18NString.getI18NString(OVFeatureManager.getProductName()));
                    emailSubject += ValidationManager.getSoftwareIdentityInfo();
                    EMailer.queueMail(mEditPrefsControl.getSmtpServer(),
                            mEditPrefsControl.getFromAddress(), mEditPrefsControl.getToAddress(),
                            mEditPrefsControl.getCcAddress(),
                            mResBundle.getString("TestEmailSubject",
                            I18NString.getI18NString(OVFeatureManager.getProductName())),
                            emailSubject, true);
                }
            });

            // The text is set before the document listener is added, so loading the stored value
            // does not fire a write back to the controller; each field below follows the same
            // order.
            mEmailSMTPAddress.setText(mEditPrefsControl.getSmtpServer());
            mEmailSMTPAddress.setToolTipText(mResBundle.getString("Enter_SMTP"));
            mEmailSMTPAddress.setCursor(new Cursor(Cursor.TEXT_CURSOR));
            // One listener is created per field, distinguished only by its field code; all of them
            // share this panel to reach its controller.
            mEmailSMTPAddress.getDocument().addDocumentListener(
                    new GeneralFieldListener(EMAIL_SERVER_FIELD, this));
            serverPanel.add(mEmailSMTPAddress);
            // The test button sits beside the server field in the same labelled row.
            serverPanel.add(mTestButton);
            this.addItem(mResBundle.getString("SMTP_Server_"), serverPanel, true);

            mEmailTOAddress.setText(mEditPrefsControl.getToAddress());
            mEmailTOAddress.setToolTipText(mResBundle.getString("Enter_TO"));
            mEmailTOAddress.setCursor(new Cursor(Cursor.TEXT_CURSOR));
            mEmailTOAddress.getDocument().addDocumentListener(
                    new GeneralFieldListener(EMAIL_TO_ADDRESS_FIELD, this));
            this.addItem(mResBundle.getString("To_"), mEmailTOAddress, true);

            mEmailCCAddress.setText(mEditPrefsControl.getCcAddress());
            mEmailCCAddress.setToolTipText(mResBundle.getString("Enter_CC"));
            mEmailCCAddress.setCursor(new Cursor(Cursor.TEXT_CURSOR));
            mEmailCCAddress.getDocument().addDocumentListener(
                    new GeneralFieldListener(EMAIL_CC_ADDRESS_FIELD, this));
            this.addItem(mResBundle.getString("CC_"), mEmailCCAddress, true);

            mEmailFROMAddress.setText(mEditPrefsControl.getFromAddress());
            mEmailFROMAddress.setToolTipText(mResBundle.getString("Enter_FROM"));
            mEmailFROMAddress.setCursor(new Cursor(Cursor.TEXT_CURSOR));
            mEmailFROMAddress.getDocument().addDocumentListener(
                    new GeneralFieldListener(EMAIL_FROM_ADDRESS_FIELD, this));
            // The From field is shown under the reply-to label, and its text feeds setFromAddress.
            this.addItem(mResBundle.getString("Reply_To_"), mEmailFROMAddress, true);
        }
    }

    /**
     * Mirrors one text field into its preference. The field code fixed at construction picks the
     * setter, so a single class serves all four fields.
     */
    private static class GeneralFieldListener implements DocumentListener {
        private int mFieldType;
        private EmailSettingsPanel mParentSettingsPanel;

         /**
         * Create an instance of this listener.
         * @param fieldType the type of field that is being listened.
         * @param parentSettingsPanel a handle to the parent for this
         * listener class.
         */
        public GeneralFieldListener(int fieldType,
                                    EmailSettingsPanel parentSettingsPanel) {
            mFieldType = fieldType;
            mParentSettingsPanel = parentSettingsPanel;
        }

        /**
         * Called when data is inserted.
         * @param e Event.
         */
        public void insertUpdate(DocumentEvent e) {
            // Insertions and removals both go through the same full-text update, so deleting
            // characters is stored just like typing them.
            processChange(e);
        }
        
        /**
         * Call objects processChange method.
         * @param e Event.
         */
        public void removeUpdate(DocumentEvent e) {
            processChange(e);
        }
    
        /**
         * Do nothing - not used.
         * @param e Event.
         */
        public void changedUpdate(DocumentEvent e) {
            //dummy method
        }
    
        //stores the document's whole text in the preference for this field
        private void processChange(DocumentEvent evnt) {
            // Reads the whole document rather than only the event's changed region, so each edit
            // stores the full current text. Typing "abc" into an empty field stores "a", then
            // "ab", then "abc".
            final Document d = evnt.getDocument();
            String addr = null;
            try {
                int len = d.getLength();
                addr = d.getText(0, len);
            } catch (BadLocationException e) {
                Log.getErrorLog().println(null, e);
            }
    
            // The code was fixed when the listener was built. The default branch leaves all
            // preferences unchanged.
            switch (mFieldType) {
            case EMAIL_SERVER_FIELD:
                mParentSettingsPanel.mEditPrefsControl.setSmtpServer(addr);
                break;
            case EMAIL_TO_ADDRESS_FIELD:
                mParentSettingsPanel.mEditPrefsControl.setToAddress(addr);
                break;
            case EMAIL_CC_ADDRESS_FIELD:
                mParentSettingsPanel.mEditPrefsControl.setCcAddress(addr);
                break;
            case EMAIL_FROM_ADDRESS_FIELD:
                mParentSettingsPanel.mEditPrefsControl.setFromAddress(addr);
                break;
            default:
            }
        }
    }
}
