/*
 * Builds the preferences panel for outgoing DICOM settings and writes each edit back into the
 * shared EditPrefsControl. Controls are created only when OVFeatureManager allows DICOM network
 * exports. The save and commit radio groups appear only when their send type is "UserControl", and
 * the compression checkbox only when futures are enabled. The local AE title field passes
 * keystrokes through a StringFieldAdapter to OutgoingPrefUpdater. As a
 * ChangedConnectionListListener, the panel rebuilds its connection combo from the edited
 * connection list whenever connections change, keeping the current selection when it still exists.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.gui.fields.keycheck.FieldUpdater;
import com.dranora.gui.fields.keycheck.StringFieldAdapter;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class DicomOutgoingSettingsPanel extends InternalPrefsPanel implements DicomConnectionsPanel.ChangedConnectionListListener {
   private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
         "com.dranora.ortho.gui.preferences.panels.ResBundle");

   /**
    * Field ids given to StringFieldAdapter and handed back to OutgoingPrefUpdater.updateField; an
    * id with no case there makes updateField throw IllegalArgumentException.
    */
   private static final int OUTGOING_OVAETITLE_FIELD = 1;
   private static final int OUTGOING_AETITLE_FIELD = 2;
   private static final int OUTGOING_IP_FIELD = 3;
   private static final int OUTGOING_PORT_FIELD = 4;


   private JTextField mOutgoingOVAETitle = new JTextField();
   /**
    * Holds connection names as plain strings, with the NO_CONNECTION name always first once
    * setupOutgoingConnectListing has run.
    */
   private JComboBox mOutgoingConnection = new JComboBox();

   public DicomOutgoingSettingsPanel(PreferencesTab parent, final EditPrefsControl editPrefsControl) {
      super(parent, mResBundle.getString("Dicom_Outgoing_Settings"),
            mResBundle.getString("Dicom_Outgoing_Settings_Tooltip"), editPrefsControl);
      initComponents();
   }

   @Override
   public void becomingVisible() {
   }

   @Override
   public void becomingInvisible() {
   }

   /**
    * No validation is done here, so this panel never blocks the preferences from being accepted.
    */
   @Override
   public boolean isPanelOK() {
      boolean ok = true;
      return ok;
   }

   /**
    * Reads the list from mEditPrefsControl rather than OVPreferences, so the combo reflects
    * unsaved edits made in the connections panel.
    */
   @Override
   public void connectionsChanged(final int action, final OVDicomConnection connect) {
      final OVDicomConnectionList connections = mEditPrefsControl.getDicomConnections();
      storeConnectionsChanged(action, connections, connect);
   }

   /**
    * Rows appear in the order the addItem calls run; when exports are disabled nothing is added
    * and mEnablePanel is left untouched here.
    */
   private void initComponents() {
      if (OVFeatureManager.doDicomNetworkExports()) {
         mEnablePanel = true;
         final OutgoingPrefUpdater updater = new OutgoingPrefUpdater(this);

         mOutgoingOVAETitle.setText(mEditPrefsControl.getDicomOutgoingLocalConnection().getAETitle());
         mOutgoingOVAETitle.setToolTipText(mResBundle.getString("Enter_Outgoing_OVAETitle"));
         mOutgoingOVAETitle.setCursor(new Cursor(Cursor.TEXT_CURSOR));
         mOutgoingOVAETitle.addKeyListener(new StringFieldAdapter(OUTGOING_OVAETITLE_FIELD, updater, this, 16));
         addItem(mResBundle.getString("Outgoing_OVAE"), mOutgoingOVAETitle, true);

         initConnectionList();

         if (OVFeatureManager.getSavedDataSendType().equalsIgnoreCase("UserControl")) {
            final PreferencePanel saveRadioButtons = createSaveRadioGroup();
            saveRadioButtons.setToolTipText(mResBundle.getString("Enable_Save_Local"));
            addItem(mResBundle.getString("Outgoing_save"), saveRadioButtons, true);
         }

         if (OVFeatureManager.getCommittedDataSendType().equalsIgnoreCase("UserControl")) {
            final PreferencePanel commitRadioButtons = createCommitRadioGroup();
            commitRadioButtons.setToolTipText(mResBundle.getString("Enable_Commit_Local"));
            addItem(mResBundle.getString("Outgoing_commit"), commitRadioButtons, true);
         }

         if (OVPreferences.isFuturesEnabled()) {
            //FUTURES - Warn developers when activating the following code segment
            final PreferenceCheckbox compress = createCompressCheckbox();
            addItem(mResBundle.getString("Compression"), compress, true);
         } else {
            // With futures off there is no checkbox, so compression is forced off in the edited
            // preferences to keep it from staying on unseen.
            mEditPrefsControl.setDicomOutgoingCompress(false);
         }
      }
   }

   /**
    * Seeds the combo from the saved preferences, not the edited ones.
    */
   private void initConnectionList() {
      final PreferencePanel connectionPanel = new PreferencePanel();
      setupOutgoingConnectListing(OVPreferences.getDicomConnections());
      mOutgoingConnection.setToolTipText(mResBundle.getString("Outgoing_Connection_Tooltip"));
      // The saved default is selected before the action listener is attached, so this initial
      // selection does not write back into mEditPrefsControl.
      final OVDicomConnection connect = OVPreferences.getDefaultDicomOutgoingConnection();
      if (connect != OVDicomConnection.NO_CONNECTION) {
         mOutgoingConnection.setSelectedItem(connect.getName());
      }

      // setSelectedItem calls made while rebuilding the combo can also reach this listener, which
      // is why storeConnectionsChanged writes its final choice explicitly afterwards.
      mOutgoingConnection.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent evnt) {
            final JComboBox cb = (JComboBox) evnt.getSource();
            mEditPrefsControl.setDicomOutgoingConnection((String) cb.getSelectedItem());
         }
      });
      connectionPanel.add(mOutgoingConnection);
      addItem(mResBundle.getString("Outgoing_Connection_Fields"), connectionPanel, true);
   }

   /**
    * Picks which outgoing connection stays selected after the connection list changes, then stores
    * that choice.
    */
   private void storeConnectionsChanged(final int action, final OVDicomConnectionList connections, final OVDicomConnection connect) {
      // Captured before the rebuild, because setupOutgoingConnectListing clears the combo and
      // loses both the selection and the old item count.
      final String currentName = (String) mOutgoingConnection.getSelectedItem();
      final int numPreviousQueryConnections = mOutgoingConnection.getItemCount();
      setupOutgoingConnectListing(connections);
      if (!connections.hasConnection(currentName)) {
         switch (action) {
            // DELETE_ACTION always falls back to NO_CONNECTION when the previous selection is gone.
            case DELETE_ACTION:
               mOutgoingConnection.setSelectedItem(OVDicomConnection.NO_CONNECTION.getName());
               break;
            // When this branch is reached it selects the changed connection unless that connection
            // cannot store, or unless the user had chosen no connection while other entries
            // existed. Example: with only the no-connection entry before (count 1), adding a
            // store-capable connection selects it. With count 3 and no connection chosen, no
            // connection stays selected.
            default:
               if (!connect.getType().canDoStore() ||
                     (currentName.equals(OVDicomConnection.NO_CONNECTION.getName()) &&
                           numPreviousQueryConnections != 1)) {
                  mOutgoingConnection.setSelectedItem(OVDicomConnection.NO_CONNECTION.getName());
               } else {
                  mOutgoingConnection.setSelectedItem(connect.getName());
               }
         }
      } else {
         // Restores the old choice, since clearing and refilling the combo leaves the first added
         // item, the no-connection name, selected.
         mOutgoingConnection.setSelectedItem(currentName);
      }
      // Writes the final selection so the edited preferences match the combo whatever the rebuild
      // triggered.
      mEditPrefsControl.setDicomOutgoingConnection((String) mOutgoingConnection.getSelectedItem());
   }

   /**
    * Lists only connections whose type can do store, so connections that cannot store never appear
    * as outgoing targets.
    */
   private void setupOutgoingConnectListing(final OVDicomConnectionList connections) {
      mOutgoingConnection.removeAllItems();
      mOutgoingConnection.addItem(OVDicomConnection.NO_CONNECTION.getName());
      for (final OVDicomConnection connect : connections.getConnections()) {
         if (connect.getType().canDoStore()) {
            mOutgoingConnection.addItem(connect.getName());
         }
      }
   }

   /**
    * Starts from the edited compression flag; SELECTED maps to true and DESELECTED to false.
    */
   public PreferenceCheckbox createCompressCheckbox() {
      final PreferenceCheckbox compress = new PreferenceCheckbox(mResBundle.getString("Compress_Output"),
            mResBundle.getString("Enable_Compress_Output"));
      compress.setSelected(mEditPrefsControl.getDicomOutgoingCompress());
      compress.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(final ItemEvent e) {
            final boolean set = e.getStateChange() == ItemEvent.SELECTED;
            mEditPrefsControl.setDicomOutgoingCompress(set);
         }
      });
      return compress;
   }


   /**
    * Both buttons drive the single save-local flag: Local writes its own state and Remote writes
    * the inverse. When the user switches, the deselection of one button and the selection of the
    * other both write the same value.
    */
   private PreferencePanel createSaveRadioGroup() {
      final boolean selected = mEditPrefsControl.getDicomOutgoingSaveLocal();
      final PreferencePanel radioButtons = new PreferencePanel();
      final PreferenceRadioButton saveLocalButton = new PreferenceRadioButton(mResBundle.getString("Local"),
            mResBundle.getString("Save_Local_tooltip"));
      saveLocalButton.setSelected(selected);
      saveLocalButton.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(final ItemEvent e) {
            final boolean use = e.getStateChange() == ItemEvent.SELECTED;
            mEditPrefsControl.setDicomOutgoingSaveLocal(use);
         }
      });
      final PreferenceRadioButton saveRemoteButton = new PreferenceRadioButton(mResBundle.getString("Remote"),
            mResBundle.getString("Save_Remote_tooltip"));
      saveRemoteButton.setSelected(!selected);
      saveRemoteButton.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(final ItemEvent e) {
            final boolean use = e.getStateChange() == ItemEvent.SELECTED;
            mEditPrefsControl.setDicomOutgoingSaveLocal(!use);
         }
      });

      // The ButtonGroup keeps exactly one button selected, so the flag cannot fall out of step
      // with the visible state.
      final ButtonGroup group = new ButtonGroup();
      group.add(saveLocalButton);
      group.add(saveRemoteButton);
      radioButtons.add(saveLocalButton);
      radioButtons.add(saveRemoteButton);
      return radioButtons;
   }

   /**
    * Same two-button pattern as the save group, driving the commit-local flag instead.
    */
   private PreferencePanel createCommitRadioGroup() {
      final boolean selected = mEditPrefsControl.getDicomOutgoingCommitLocal();
      final PreferencePanel radioButtons = new PreferencePanel();
      final PreferenceRadioButton commitLocalButton = new PreferenceRadioButton(mResBundle.getString("Local"),
            mResBundle.getString("Commit_Local_tooltip"));
      commitLocalButton.setSelected(selected);
      commitLocalButton.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(final ItemEvent e) {
            final boolean use = e.getStateChange() == ItemEvent.SELECTED;
            mEditPrefsControl.setDicomOutgoingCommitLocal(use);
         }
      });
      final PreferenceRadioButton commitRemoteButton = new PreferenceRadioButton(mResBundle.getString("Remote"),
            mResBundle.getString("Commit_Remote_tooltip"));
      commitRemoteButton.setSelected(!selected);
      commitRemoteButton.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(final ItemEvent e) {
            final boolean use = e.getStateChange() == ItemEvent.SELECTED;
            mEditPrefsControl.setDicomOutgoingCommitLocal(!use);

         }
      });

      final ButtonGroup group = new ButtonGroup();
      group.add(commitLocalButton);
      group.add(commitRemoteButton);
      radioButtons.add(commitLocalButton);
      radioButtons.add(commitRemoteButton);
      return radioButtons;
   }

   /**
    * Static nested class that keeps a panel reference to reach mEditPrefsControl, turning field
    * ids from StringFieldAdapter into preference updates.
    */
   private static class OutgoingPrefUpdater implements FieldUpdater {
      private DicomOutgoingSettingsPanel mParentDicomOutgoingSettingsPanel;

      private OutgoingPrefUpdater(final DicomOutgoingSettingsPanel parentDicomOutgoingSettingsPanel) {
         mParentDicomOutgoingSettingsPanel = parentDicomOutgoingSettingsPanel;
      }

      @Override
      public void updateField(final int id, final String newVal) {
         switch (id) {
            case OUTGOING_OVAETITLE_FIELD: {
               // Fetches the local connection, changes its AE title, then passes it back through
               // the setter so the edit control is told of the change rather than relying on the
               // mutation alone.
               final OVDicomConnection connect = mParentDicomOutgoingSettingsPanel.mEditPrefsControl.getDicomOutgoingLocalConnection();
               connect.setAETitle(newVal);
               mParentDicomOutgoingSettingsPanel.mEditPrefsControl.setDicomOutgoingLocalConnection(connect);
               break;
            }
            default: {
               // Any id without a case here fails loudly, so a new field must get a case before it
               // is wired to this updater.
               throw new IllegalArgumentException("Unexpected field id: " + id + " with value: " + newVal);
            }
         }
      }
   }
}
