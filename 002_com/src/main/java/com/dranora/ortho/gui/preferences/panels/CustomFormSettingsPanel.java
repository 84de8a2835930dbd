/*
 * Builds a preferences panel for custom forms that shows the remote notes-forms folder as a
 * read-only URL and offers a button that saves the DTD for custom fields. The label and the button
 * sit in a top row and the folder text field sits below, and that whole block is registered
 * through the inherited addItem. The button's action opens a save dialog that starts in the forms
 * folder and writes the DTD text to the chosen file, asking first before it replaces an existing
 * one. The panel holds no edited preference, so its validation and visibility hooks do nothing.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.gui.customfields.CustomFields;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.i18n.OVI18NButton;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.OVDialogFilters;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.remoteservices.RemoteServices;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CustomFormSettingsPanel extends InternalPrefsPanel {

    // accesses the GUI text file
    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getBundle(
                "com.dranora.ortho.gui.preferences.panels.ResBundle");

    /**
     * Shows the forms folder URL; it is enabled but not editable, so the text can be selected but
     * not changed.
     */
    private JTextField mTextField = new JTextField();
    private JButton mDTDGenerator;

    public CustomFormSettingsPanel(PreferencesTab parent, EditPrefsControl editPrefsControl) {
        super(parent, mResBundle.getString("Custom_Form_Settings"),
            mResBundle.getString("Custom_Form_Settings_Tooltip"), editPrefsControl);
        initComponents();
    }

    @Override
    public void becomingVisible() { }

    @Override
    public void becomingInvisible() { }

    @Override
    public boolean isPanelOK() {  // Let's the user know if the modifications the
        // user made are valid.

        boolean ok = true;
        // There is no editable value to check, so the result is always true.
        return ok;
    } 
    
    private void initComponents() {
        // Set unconditionally here, whereas the DICOM CD panel sets it only when its feature is
        // on.
        mEnablePanel = true;
        
       JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
           JPanel toppanel = new JPanel();
        toppanel.setLayout(new BorderLayout());
        toppanel.add(new JLabel(mResBundle.getString("Custom_Form_Path_Label")),
                BorderLayout.WEST);
        mDTDGenerator = new OVI18NButton(mResBundle.getString("Custom_Form_Generate_DTD_Label"),
                new DTDGeneratorAction());
        mDTDGenerator.setToolTipText(mResBundle.getString("Custom_Form_Generate_DTD_Tooltip"));
        // Keeps the button's own preferred width but fixes its preferred height at 20.
        mDTDGenerator.setPreferredSize(new HDimension((int) mDTDGenerator.getPreferredSize().getWidth(), 20));
        toppanel.add(mDTDGenerator, BorderLayout.EAST);
         panel.add(toppanel, BorderLayout.NORTH);
        // The folder is shown as its external URL string, while the save action works from the
        // stripped file path of the same folder.
        mTextField.setText(RemoteServices.getNotesFormsFolder().getURL().toExternalForm());
        mTextField.setEnabled(true);
        mTextField.setEditable(false);
        mTextField.setToolTipText(mResBundle.getString("Custom_Form_Path_ToolTip"));
        panel.add(mTextField, BorderLayout.CENTER);
        addItem(panel, false);
    }

    
    /**
     * Static, so it reaches only the static resource bundle and the remote services, never a panel
     * instance.
     */
    private static class DTDGeneratorAction extends AbstractAction {
        public DTDGeneratorAction() {
        }
        public void actionPerformed(ActionEvent e) {
            String outputFolder = RemoteServices.getNotesFormsFolder().getStrippedFilePath();
            JFileChooser picker = new JFileChooser();
            // Presets the DTD file name inside the forms folder so the dialog opens there with the
            // name filled in.
            File outputFile = new File(outputFolder,CustomFields.getDTDFilename());
            
            picker.setSelectedFile(outputFile);
            picker.setFileHidingEnabled(true);
            picker.setMultiSelectionEnabled(false);
            picker.setFileSelectionMode(JFileChooser.FILES_ONLY);
            picker.setDialogType(JFileChooser.SAVE_DIALOG);
            picker.setFileFilter(OVDialogFilters.getDTDFilter());

            // Any result other than approve, such as cancel, writes nothing.
            int result = picker.showSaveDialog(
                    OVDialogFactory.getCurrentComponent());
            if (result == JFileChooser.APPROVE_OPTION) {
                // The content is fetched only after the user approves, and before the existence
                // check.
                StringBuilder buffer = CustomFields.getDTDFileContent();
                FileOutputStream fos = null;
                PrintStream fws = null;
                // Replaces the preset file with the user's choice, which may be in another folder
                // or have another name.
                outputFile = picker.getSelectedFile();
                boolean fileExists = outputFile.exists();
                try {
                    // If the file exists and the user answers no, both streams stay null, the
                    // print below is skipped and the file is left untouched.
                    if (fileExists){
                        String msg = mResBundle.getString("already_exists_Do_you",I18NString.getI18NString(outputFile.getName()));
                        if (OVDialogFactory.showConfirmationYesNo(msg,OVDialogType.WARNING)) {
                            // Opening a FileOutputStream on an existing file truncates it, which
                            // is why confirmation comes first.
                            fos = new FileOutputStream(outputFile);
                            fws = new PrintStream(fos);
                        }
                    } else {
                        fos = new FileOutputStream(outputFile);
                        fws = new PrintStream(fos);
                    }
                    if (fws != null){
                        fws.print(buffer.toString());
                    }
                } catch (FileNotFoundException fnfe) {
                    // A file that cannot be opened, for example a directory or a read-only
                    // location, is only logged and is not shown to the user.
                    Log.reportError("Can't write to file " + outputFile);
                } finally {
                    // Each stream is closed on its own and any close error is swallowed, so a
                    // failure to close never reaches the user; closing the PrintStream also closes
                    // the stream it wraps.
                    if (fws != null){
                        try{ fws.close(); }catch(Exception e_) { }
                    }
                    if (fos != null){
                        try{ fos.close();}catch(Exception e_) { }
                    }
                }
            }
        }

    }
}
