/*
 * Provides the download tab of the prosthesis manager: it supplies the table type, a button strip,
 * a key explaining the download icons, and a background loading task. The file handed to the
 * constructor is kept and only read when the loading task runs. At that point the file and the
 * product database's prosthesis list go to the download table, which builds one row per line. The
 * cast inside the task depends on createTable returning a ProsthesisManagerDownloadTable.
 */
package com.dranora.ortho.gui.templatemanagement.manager;

import com.pellarix.common.env.Signature;
import com.pellarix.thread.MTLTask;
import com.pellarix.thread.MTLTaskFactory;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.cursors.OVCursor;
import com.dranora.ortho.env.ProductDatabase;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.templatemanagement.renderer.DownloadColumnRenderer;
import com.dranora.ortho.manufacturer.ProsthesisItem;

import java.awt.Color;
import java.io.File;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProsthesisManagerDownloadTab extends ProsthesisManagerTab
  {
    /**
     * The resource bundle for language specific components.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.manager.ResBundle");
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.manager.ResImages");

    protected static final Icon ICON_16_DOWNLOAD = mImgBundle.getIcon("button_download_16", 16);
    protected static final String TEXT_DOWNLOAD_SELECTED = mResBundle.getString("Download_Selected");
    protected static final String TEXT_DOWNLOAD_OUTOFDATE = mResBundle.getString("Download_OutOfDate");
    protected static final String TEXT_DOWNLOAD_UPTODATE = mResBundle.getString("Download_UpToDate");

    /**
     * Download list file given at construction; it is read by the loading task, not by the
     * constructor.
     */
    private File mDownloadFile;

    public ProsthesisManagerDownloadTab(File file)
      {
        mDownloadFile = file;
      }

    @Override
    protected JPanel createButtonPanel(Color background)
      {
        // Create the panel
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setBackground(background);
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
        buttonsPanel.setBorder(OVBorderFactory.createEmptyBorder(2, 5, 2, 5));

        // Add the select controls
        buttonsPanel.add(Box.createHorizontalStrut(5));
        // Both select buttons act on the table from getTable(); the boolean chooses between
        // selecting every row and clearing the selection.
        buttonsPanel.add(new SelectEntriesButton(getTable(), TEXT_SELECT_ALL, background, true));
        buttonsPanel.add(new SelectEntriesButton(getTable(), TEXT_SELECT_NONE, background, false));

        // Add the control buttons
        buttonsPanel.add(Box.createHorizontalStrut(5));
        // A text separator divides the select controls from two download controls, which share one
        // icon and are labelled for selected rows and for out-of-date rows.
        buttonsPanel.add(new JLabel("|"));
        buttonsPanel.add(Box.createHorizontalStrut(5));

        buttonsPanel.add(new ControlButton(ICON_16_DOWNLOAD, TEXT_DOWNLOAD_SELECTED, background, null));

        buttonsPanel.add(new ControlButton(ICON_16_DOWNLOAD, TEXT_DOWNLOAD_OUTOFDATE, background, null));

        return buttonsPanel;
      }

    @Override
    protected JPanel createKeyPanel()
      {
        JPanel keyPanel = new JPanel();
        keyPanel.setLayout(new BoxLayout(keyPanel, BoxLayout.X_AXIS));

        // Each key entry pairs a label with the icon the download column renderer draws, so the
        // key matches what the rows show.
        keyPanel.add(new JLabel(TEXT_DOWNLOAD_OUTOFDATE, DownloadColumnRenderer.ICON_16_DOWNLOAD, JLabel.LEADING));
        keyPanel.add(Box.createHorizontalStrut(5));
        keyPanel.add(new JLabel(TEXT_DOWNLOAD_UPTODATE, DownloadColumnRenderer.ICON_16_UPTODATE, JLabel.LEADING));
        keyPanel.add(Box.createHorizontalStrut(10));

        return keyPanel;
      }

    @Override
    protected ProsthesisManagerTable createTable()
      {
        return new ProsthesisManagerDownloadTable();
      }

    @Override
    protected MTLTask createLoadingTask()
      {
        // Shows the waiting cursor on the table, reads the full prosthesis list from the product
        // database and hands it with the download file to the table; the finally block restores
        // the pointer cursor even if loading throws.
        Runnable loadTable = new Runnable()
          {
            public void run()
              {
                try
                  {
                    // Set cursor
                    getTable().setCursor(OVCursor.WAITING[0].getCursor());

                    List<ProsthesisItem> fullList = ProductDatabase.getProductDB().getProsthesisList();
                    // List of Downloads
                    ((ProsthesisManagerDownloadTable) getTable()).addEntries(fullList, mDownloadFile);
                  }
                finally
                  {
                    getTable().setCursor(OVCursor.POINTER.getCursor());
                  }
              }
          };

        // The signature names this source and its task, and the task is made with default values
        // for both MTLTask settings.
        Signature createSignature = Signature.createSignature("ProsthesisManagerDownloadTab", "Loading Download List in to table");
        return MTLTaskFactory.makeTask(loadTable, createSignature, MTLTask.Value.DEFAULT, MTLTask.Value.DEFAULT);
      }

  }
