/*
 * Defines the table that lists downloadable prostheses: the constructor sets the column headers,
 * widths and renderers, and addEntries fills it from a comma-separated download file. Each line is
 * matched against the installed prosthesis list to find the local version, turned into a
 * ProsthesisManagerDownloadTableEntry and added as a row. The column index constants here are the
 * ones the entry class switches on in getValueAtColumn, so both must agree when an index changes.
 * After loading, if any row needs a download, the download column renderer is marked selected and
 * the filter is reapplied.
 */
package com.dranora.ortho.gui.templatemanagement.manager;

import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultList;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.templatemanagement.renderer.DownloadColumnRenderer;
import com.dranora.ortho.gui.templatemanagement.renderer.ExpiryDateColumnRenderer;
import com.dranora.ortho.manufacturer.ProsthesisItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class ProsthesisManagerDownloadTable extends ProsthesisManagerTable
  {
    /**
     * The resource bundle for language specific components.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.manager.ResBundle");

    // Default Columns Details
    static final int COLUMN_MANUFACTURER = 0;
    static final int COLUMN_PROSTHESIS = 1;
    static final int COLUMN_EXPIRY = 2;
    static final int COLUMN_TYPE = 3;
    static final int COLUMN_VERSION = 4;
    static final int COLUMN_LOCALVERSION = 5;
    static final int COLUMN_DOWNLOAD = 6;
    static final int COLUMN_COUNT = 6;

    // Width details for column headers.
    private static final int COLUMN_MANUFACTURER_WIDTH = 200;
    private static final int COLUMN_NAME_WIDTH = 300;
    private static final int COLUMN_EXPIRY_WIDTH = 75;
    private static final int COLUMN_TYPE_WIDTH = 150;
    private static final int COLUMN_VERSION_WIDTH = 75;
    private static final int COLUMN_DOWNLOAD_WIDTH = 30;

    // Width details for boolean columns.
    private static final int COLUMN_BOOLEAN_WIDTH = 30;

    /**
     * Renderer for the download column, kept as a field so addEntries can mark it selected once a
     * row needs downloading.
     */
    private DownloadColumnRenderer mDownloadColumn;

    // //////////////////////////////////////////////////////////////////////// //
    // Constructor
    //
    public ProsthesisManagerDownloadTable()
      {
        super(COLUMN_COUNT);

        // Cache some text used by the renderers
        final String filterText = mResBundle.getString("filter_text");
        final String selectText = mResBundle.getString("select_text");
        final String allText = mResBundle.getString("all_text");

        // Create renderers
        mDownloadColumn = new DownloadColumnRenderer(24);

        // Set the columns
        setColumnDetails(COLUMN_MANUFACTURER, mResBundle.getString("Table_Manufacturer"), COLUMN_BOOLEAN_WIDTH, -1,
            COLUMN_MANUFACTURER_WIDTH, true, new MTLColumnRendererDefaultList(10, true, filterText, allText));
        setColumnDetails(COLUMN_PROSTHESIS, mResBundle.getString("Table_Name"), COLUMN_BOOLEAN_WIDTH, -1, COLUMN_NAME_WIDTH, true,
            new MTLColumnRendererDefaultList(10, true, filterText, allText));
        setColumnDetails(COLUMN_EXPIRY, mResBundle.getString("Table_Expiry"), COLUMN_BOOLEAN_WIDTH, -1, COLUMN_EXPIRY_WIDTH, true,
            new ExpiryDateColumnRenderer(10, selectText, allText));
        setColumnDetails(COLUMN_TYPE, mResBundle.getString("Table_Type"), COLUMN_BOOLEAN_WIDTH, -1, COLUMN_TYPE_WIDTH, true,
            new MTLColumnRendererDefaultList(10, true, filterText, allText));
        setColumnDetails(COLUMN_VERSION, mResBundle.getString("Table_RemoteVersion"), COLUMN_BOOLEAN_WIDTH, -1, COLUMN_VERSION_WIDTH, true,
            new MTLColumnRendererDefaultList(10, true, filterText, allText));
        setColumnDetails(COLUMN_LOCALVERSION, mResBundle.getString("Table_LocalVersion"), COLUMN_BOOLEAN_WIDTH, -1, COLUMN_VERSION_WIDTH,
            true, new MTLColumnRendererDefaultList(10, true, filterText, allText));
        // The download column has a blank header and the same value of 30 for all three widths, so
        // it stays a narrow icon column.
        setColumnDetails(COLUMN_DOWNLOAD, "", COLUMN_DOWNLOAD_WIDTH, COLUMN_DOWNLOAD_WIDTH, COLUMN_DOWNLOAD_WIDTH, true, mDownloadColumn);

        // should be toggle sortable by default
        toggleSortOrder(0);
        // Table height is bounded between 5 and 15 visible rows, preferring 12.
        setMinimumVisibleEntries(5);
        setPreferredVisibleEntries(12);
        setMaximumVisibleEntries(15);
      }

    /**
     * Reads the file line by line and splits on commas with no quote handling; the fields in order
     * are relative file name, class path, manufacturer, name, three version parts, type, date and
     * expiry date. Synchronized so two loads on the same table do not interleave their rows.
     */
    public synchronized void addEntries(List<ProsthesisItem> installedList, File downloadFile)
      {
        boolean hasDownload = false;
        try
          {
            BufferedReader in = new BufferedReader(new FileReader(downloadFile));
            String str;
            while ((str = in.readLine()) != null)
              {
                String elements[] = str.split(",");
                if (elements.length > 0)
                  {
                    // Each line is handled in its own try, so a line that fails, for example one
                    // with fewer than ten fields where an index throws, is logged and skipped
                    // while later lines still load.
                    try
                      {
                        ProsthesisItem prosthesisItem = null;
                        // Linear search for the first installed item whose product class name is a
                        // suffix of the class path field; when nothing matches, prosthesisItem
                        // ends as null.
                        Iterator<ProsthesisItem> i = installedList.iterator();
                        while (i.hasNext())
                          {
                            prosthesisItem = i.next();
                            if (elements[1].endsWith(prosthesisItem.getProductItem().getProductClassName()))
                              break;
                            else
                              prosthesisItem = null;
                          }
                        // No match gives an empty local version, which the entry treats as absent
                        // and so flags the row for download. Below, the remote version is joined
                        // from three fields with dots, so 2, 1 and 0 give 2.1.0, and the file name
                        // is resolved against the download file's directory.
                        String localVersion = (prosthesisItem == null) ? "" : prosthesisItem.getProductItem().getVersion();
                        //@formatter:off
                        ProsthesisManagerDownloadTableEntry entry = new ProsthesisManagerDownloadTableEntry(
                            new File(downloadFile.getParentFile(), elements[0]), 
                            elements[1], // path
                            elements[2], // manufacturer
                            elements[3], // name
                            elements[4] + "." + elements[5] + "." + elements[6], // version
                            localVersion, // local version
                            elements[7], // type
                            elements[8], // date
                            elements[9]); // expiry date

                        // A single row needing a download is enough to set the flag checked after
                        // the loop.
                        if (entry.requiresDownload())
                          hasDownload = true;
                        //@formatter:on
                        addTableEntry(entry);
                      }
                    catch (Exception ex)
                      {
                        Log.getErrorLog().logln("ProsthesisManagerDownloadTable.addEntries() Exception: " + downloadFile.getName(), ex);
                      }
                  }
              }
            in.close();
          }
        catch (IOException e)
          {
            // A failure opening or reading the file ends loading; rows added before it stay in the
            // table.
            Log.getErrorLog().logln("ProsthesisManagerDownloadTable.addEntries() IOException: " + downloadFile.getName(), e);
          }
        // Only when some row needs a download is the renderer marked selected and the filter
        // reapplied, so the view reflects that selection.
        if (hasDownload)
          {
            mDownloadColumn.setSelected();
            filter();
          }
      }

  }
