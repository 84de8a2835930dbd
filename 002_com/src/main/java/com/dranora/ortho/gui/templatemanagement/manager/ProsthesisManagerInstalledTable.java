package com.dranora.ortho.gui.templatemanagement.manager;

import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultList;
import com.pellarix.swing.table.MTLTableRowEntry;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.templatemanagement.renderer.ExpiryDateColumnRenderer;
import com.dranora.ortho.gui.templatemanagement.renderer.FavoriteColumnRenderer;
import com.dranora.ortho.gui.templatemanagement.renderer.SmartColumnRenderer;
import com.dranora.ortho.manufacturer.ProsthesisItem;

import java.util.ArrayList;
import java.util.List;

/**
 * This class forms the table of installed prostheses in the prostheses manager.
 */
public class ProsthesisManagerInstalledTable extends ProsthesisManagerTable
{
    /** The resource bundle. */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.manager.ResBundle");

    /** Columns within the table. */
    static final int COLUMN_FAVORITE          = 0;
    /**
     * These indices must match the cases in ProsthesisManagerInstalledTableEntry.getValueAtColumn;
     * only COLUMN_FAVORITE is editable.
     */
    static final int COLUMN_BANNER            = 1;
    static final int COLUMN_MANUFACTURER      = 2;
    static final int COLUMN_PROSTHESIS        = 3;
    static final int COLUMN_VERSION           = 4;
    static final int COLUMN_EXPIRY            = 5;
    static final int COLUMN_TYPE              = 6;
    static final int COLUMN_SMART             = 7;
    static final int COLUMN_COUNT             = 7;

    /** Widths of some columns. */
    private static final int COLUMN_BANNER_WIDTH        = 150;
    private static final int COLUMN_MANUFACTURER_WIDTH  = 200;
    private static final int COLUMN_NAME_WIDTH          = 300;
    private static final int COLUMN_VERSION_WIDTH       = 75;
    private static final int COLUMN_EXPIRY_WIDTH        = 75;
    private static final int COLUMN_TYPE_WIDTH          = 150;
    private static final int COLUMN_BOOLEAN_WIDTH       = 30;

    // *****************************************************************************************
    // * Constructors
    // *****************************************************************************************
    /**
     * Constructor.
     *
     * @param selectUser    Not used by this table.
     */
    public ProsthesisManagerInstalledTable(boolean selectUser)
    {
        super(COLUMN_COUNT);

        // filter_text goes to the favourite, smart, manufacturer, name and type renderers;
        // select_text goes to the version and expiry renderers.
        String filterText = mResBundle.getString("filter_text");
        String selectText = mResBundle.getString("select_text");
        String allText = mResBundle.getString("list_all_text");

        // Set the column details; names, widths and specific renderers where required.
        setColumnDetails(COLUMN_FAVORITE, "", 30, 30, 30, true, new FavoriteColumnRenderer(ROW_HEIGHT, filterText));
        // Unlike the favourite and smart columns, which pass 30 for all three sizes, the other
        // columns pass -1 as the second size.
        setColumnDetails(COLUMN_BANNER, mResBundle.getString("Table_Banner"), 150, -1, COLUMN_BANNER_WIDTH, true, null);
        setColumnDetails(COLUMN_MANUFACTURER, mResBundle.getString("Table_Manufacturer"), 30, -1, COLUMN_MANUFACTURER_WIDTH, true, new MTLColumnRendererDefaultList(10, true, filterText, allText));
        setColumnDetails(COLUMN_PROSTHESIS, mResBundle.getString("Table_Name"), 30, -1, COLUMN_NAME_WIDTH, true, new MTLColumnRendererDefaultList(10, true, filterText, allText));
        setColumnDetails(COLUMN_VERSION, mResBundle.getString("Table_Version"), 30, -1, COLUMN_VERSION_WIDTH, true, new MTLColumnRendererDefaultList(10, false, selectText, allText));
        setColumnDetails(COLUMN_EXPIRY, mResBundle.getString("Table_Expiry"), 30, -1, COLUMN_EXPIRY_WIDTH, true, new ExpiryDateColumnRenderer(10, selectText, allText));
        setColumnDetails(COLUMN_TYPE, mResBundle.getString("Table_Type"), 30, -1, COLUMN_TYPE_WIDTH, true, new MTLColumnRendererDefaultList(10, true, filterText, allText));
        setColumnDetails(COLUMN_SMART, "", 30, 30, 30, true, new SmartColumnRenderer(ROW_HEIGHT, filterText));

        // Rows start sorted by manufacturer.
        toggleSortOrder(COLUMN_MANUFACTURER);

        // Set the sizes of the table.
        setMinimumVisibleEntries(5);
        // The table shows between 5 and 15 rows, preferring 12.
        setPreferredVisibleEntries(12);
        setMaximumVisibleEntries(15);
    }

    /**
     * Favourites hidden by the current filter are left out of the result, even though they are
     * still marked.
     */
    public List<ProsthesisItem> getFavoriteProstheses()
    {
        List<ProsthesisItem> entries = new ArrayList<>();

        // Loop through all non-filtered entries in the table, adding any
        // ones that are marked as favourites.
        for (int row = 0; row < getEntryCount(); row++)
        {
            // The cast relies on addEntries adding only ProsthesisManagerInstalledTableEntry rows.
            ProsthesisManagerInstalledTableEntry entry = (ProsthesisManagerInstalledTableEntry) super.getFilteredTableEntryAtRow(row);

            if (entry.isFavorite())
                entries.add(entry.getProsthesisItem());
        }

        return entries;
    }

    /**
     * Adds prostheses into the table.
     *
     * @param fullList          The full list of items in the product DB.
     * @param preferredList     The subsection list of user favourite items in the product DB.
     */
    public synchronized void addEntries(List<ProsthesisItem> fullList, List<ProsthesisItem> preferredList)
    {
        // Create the list of entries in the table.
        List<MTLTableRowEntry> entryList = new ArrayList<>();
        // Synchronized because the loading task calls this off the event thread. Neither list may
        // be null. All entries are built first and added in one call.
        for (int i = 0; i < fullList.size(); i++)
        {
            ProsthesisItem prosthesisItem = fullList.get(i);
            // Matching uses contains, so equals decides favourites, and each lookup scans the
            // whole preferred list.
            boolean isPreferred = preferredList.contains(prosthesisItem);

            // Create the entry.
            ProsthesisManagerInstalledTableEntry entry = new ProsthesisManagerInstalledTableEntry(prosthesisItem, isPreferred, ROW_HEIGHT);
            entryList.add(entry);
        }

        // Add all entries to the table.
        addTableEntries(entryList);
    }

    /**
     * Returns null when nothing is selected.
     */
    public ProsthesisItem getSelectedProsthesisItem()
    {
        ProsthesisItem item = null;
        ProsthesisManagerInstalledTableEntry entry = (ProsthesisManagerInstalledTableEntry) getSelectedTableEntry();

        // Return the selected ProsthesisItem if any is selected.
        if (entry != null)
            item = entry.getProsthesisItem();

        return item;
    }

    public ProsthesisManagerInstalledTableEntry[] getSelectedEntries()
    {
        // The base class returns MTLTableRowEntry[], so it is copied into a typed array. An empty
        // selection gives an empty array.
        MTLTableRowEntry[] selectedTableEntries = super.getSelectedTableEntries();

        ProsthesisManagerInstalledTableEntry[] entries = new ProsthesisManagerInstalledTableEntry[selectedTableEntries.length];
        for (int i = 0; i < entries.length; i++)
            entries[i] = (ProsthesisManagerInstalledTableEntry) selectedTableEntries[i];

        return entries;
    }

    /**
     * The row index counts only rows visible under the current filter.
     */
    public ProsthesisManagerInstalledTableEntry getTableEntryAtRow(int i)
    {
        return (ProsthesisManagerInstalledTableEntry) getFilteredTableEntryAtRow(i);
    }
}
