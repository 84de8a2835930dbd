package com.dranora.ortho.gui.templatemanagement.manager;

import com.pellarix.os.OS;
import com.dranora.gui.OVDialogs;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.manufacturer.ProsthesisItem;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * Modal dialog for picking favourite prostheses. The Download tab exists only if download.csv was
 * in the user directory when the dialog was built.
 */
public class ProsthesisManagementDialog extends OVDialogs
  {
    /**
     * The resource bundle for language specific components.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.manager.ResBundle");

    /**
     * Display and manage the downloaded data
     */
    private ProsthesisManagerInstalledTab mInstalledTable;
    /**
     * Null when no download file was found in init(); every use checks for this.
     */
    private ProsthesisManagerDownloadTab mDownloadTable;

    /**
     * Create a new Prosthesis management dialog.
     * 
     * @param parentDialog
     *          The parent dialog.
     */
    public ProsthesisManagementDialog(JDialog parentDialog)
      {
        super(parentDialog, true, Help.getContextInstance(HelpContextCategoryID.TEMPLATE, HelpContextSectionID.MANAGEMENT), true);

        init();
      }

    /**
     * Create a new Prosthesis management dialog.
     * 
     * @param frame
     *          The parent frame.
     */
    public ProsthesisManagementDialog(JFrame frame)
      {
        super(frame, true, Help.getContextInstance(HelpContextCategoryID.TEMPLATE, HelpContextSectionID.MANAGEMENT), true);

        init();
      }

    /**
     * Prepare the dialog for use.
     * 
     * @param visible
     *          <code>true</code> if the dialog should be shown.
     * @see java.awt.Dialog#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible)
      {
        if (visible)
          {
            // Loading is requested on every show, before pack() and before scrolling, so layout
            // and scroll position are computed after the tables are asked to refill.
            mInstalledTable.loadTable();
            if (mDownloadTable != null)
              mDownloadTable.loadTable();

            // Make sure the dialog has been outlayed
            pack();

            // Force the table to scroll to the current entry
            mInstalledTable.scrollToSelected();
            if (mDownloadTable != null)
              mDownloadTable.scrollToSelected();

            // Centre the dialog on the application window
            Point location = new Point(0, 0);
            Dimension size = getPreferredSize();

            // Limit to a certain size (make sure the save button is visible)
            Rectangle parentBounds = getParent().getBounds();
            // Only the height is overridden, to three quarters of the parent height; for example,
            // a 800 px high parent gives 600. The width stays at the preferred width.
            size.height = parentBounds.height - (parentBounds.height / 4);

            Point middlePoint = new Point(parentBounds.x + parentBounds.width / 2, parentBounds.y + parentBounds.height / 2);

            // Centres the dialog on the parent. For example, a parent at x=100 that is 1000 wide
            // has its middle at 600, so a 400 wide dialog goes to x=400. If the dialog is wider
            // than the parent, x can end up left of the parent.
            location.x = middlePoint.x - size.width / 2;
            location.y = middlePoint.y - size.height / 2;

            setLocation(location.x, location.y);
            setSize(size.width, size.height);
          }

        // Call super class method
        super.setVisible(visible);
      }

    /**
     * Initialize the ProsthesisDialog
     */
    private void init()
      {
        // Set the dialog title from the resource bundle
        setResizable(true);
        setTitle(mResBundle.getString("dialog_title"));

        JTabbedPane tabbedPanel = new JTabbedPane();

        // Installed
        mInstalledTable = new ProsthesisManagerInstalledTab();
        tabbedPanel.addTab(mResBundle.getString("Installed_Tab"), mInstalledTable);

        // Downloads
        File downloadFile = new File(OS.getUserDir(), "download.csv");
        // The file is checked only once, at construction. A download.csv created later appears
        // only in a new dialog.
        if (downloadFile.exists())
          {
            mDownloadTable = new ProsthesisManagerDownloadTab(downloadFile);
            tabbedPanel.addTab(mResBundle.getString("Download_Tab"), mDownloadTable);
          }

        // Set the tabbed pane
        setPanel(tabbedPanel);

        // Add the save button
        JButton saveButton = new JButton(mResBundle.getString("Save"));
        saveButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                doSave();
              }
          });

        addRightButton(saveButton);
        setCloseButtonText(mResBundle.getString("Cancel"));
      }

    /**
     * Close the dialog, saving the users settings.
     */
    private void doSave()
      {
        // Only the Installed tab feeds the saved favourites. Preferences are set before the dialog
        // closes and exported after it. doSave calls super.closeDialog(), so saving skips the
        // confirmation in closeDialog().
        List<ProsthesisItem> entries = mInstalledTable.getFavoriteProstheses();
        OVPreferences.setFavoriteProsthesisList(entries);

        // Close the dialog automatically
        super.closeDialog();

        // Save the prefs
        OVPreferences.exportPrefs();

        // Notify the EditTemplatesAction that the dialog has closed
        Environment.getActions().getEditTemplatesAction().dialogClosed();
      }

    /**
     * Override the close button action. This should ask the user if they are sure they wish to cancel their changes.
     */
    @Override
    protected void closeDialog()
      {
        // Closing without saving needs a Yes. On No the dialog stays open and the action is not
        // notified.
        if (OVDialogFactory.showConfirmationYesNo(this, mResBundle.getString("This_will_lose_any"), mResBundle.getString("Warning"),
            OVDialogType.WARNING))
          {
            // Close the dialog
            super.closeDialog();

            // Notify the EditTemplatesAction that the dialog has closed
            Environment.getActions().getEditTemplatesAction().dialogClosed();
          }
      }
  }
