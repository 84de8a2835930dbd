/*
 * Shows prosthesis items in a sortable table with a banner column and a favourite column, built on
 * MTLTableSystem. addEntries wraps each item in a ProsthesisSelectorTableEntry flagged from the
 * stored favourites list. The favourite renderer's selected state serves as the favourites filter
 * flag. After refiltering, the selection is found again by item identity.
 */
package com.dranora.ortho.gui.templatemanagement.selector;

import com.pellarix.swing.table.MTLTableRowEntry;
import com.pellarix.swing.table.MTLTableSystem;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.templatemanagement.renderer.BannerColumnRenderer;
import com.dranora.ortho.gui.templatemanagement.renderer.FavoriteColumnRenderer;
import com.dranora.ortho.manufacturer.ProsthesisItem;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("serial")
public class ProsthesisSelectorTable extends MTLTableSystem
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.selector.ResBundle");

    /**
     * ProsthesisSelectorTableEntry uses these indices to map cell values, so both classes must
     * change together.
     */
    static final int COLUMN_BANNER = 0;
    static final int COLUMN_FAVORITE = 1;
    static final int COLUMN_COUNT = COLUMN_FAVORITE;

    /**
     * Each width is passed for all three width arguments of setColumnDetails.
     */
    static final int COLUMN_BANNER_WIDTH = 320;
    static final int COLUMN_FAVORITE_WIDTH = 60;

    private static final int ROW_HEIGHT = 56;

    /**
     * Renders the favourite column and also holds the favourites filter flag: isFavoriteFilter
     * reads its selected state, and addEntries and setFavoriteFilter set it before calling
     * filter().
     */
    private FavoriteColumnRenderer mPreferedColumn;

    public ProsthesisSelectorTable(boolean selectUser)
    {
        super(COLUMN_COUNT);

        String filterString = mResBundle.getString("filter_text");
        String allProductsFilterString = mResBundle.getString("all_text");


        // Kept in a field, unlike the banner renderer, because later calls read and set its
        // selected state.
        mPreferedColumn = new FavoriteColumnRenderer(ROW_HEIGHT, filterString);

        setColumnDetails(
            COLUMN_BANNER,
            mResBundle.getString("Table_Prothesis"),
            COLUMN_BANNER_WIDTH,
            COLUMN_BANNER_WIDTH,
            COLUMN_BANNER_WIDTH,
            true,
            new BannerColumnRenderer(filterString, allProductsFilterString));

        setColumnDetails(
            COLUMN_FAVORITE,
            mResBundle.getString("Table_User"),
            COLUMN_FAVORITE_WIDTH,
            COLUMN_FAVORITE_WIDTH,
            COLUMN_FAVORITE_WIDTH,
            true,
            mPreferedColumn);

        setControlsVisible(false);
        // Rows start sorted by the banner column.
        toggleSortOrder(COLUMN_BANNER);

        setRowHeight(20, 18, ROW_HEIGHT);

        setMinimumVisibleEntries(5);
        setPreferredVisibleEntries(12);
        setMaximumVisibleEntries(15);
    }

    /**
     * Compares the filtered rows by reference (==), not equals. If no row holds that exact object,
     * the selection is left unchanged.
     */
    public void setSelectedEntry(ProsthesisItem selectedProsthesisItem)
    {
        for (int i = 0; i < getEntryCount(); i++)
        {
            ProsthesisSelectorTableEntry rowEntry = (ProsthesisSelectorTableEntry)super.getFilteredTableEntryAtRow(i);

            if (rowEntry.getProsthesisItem() == selectedProsthesisItem)
            {
                setSelectedEntry(rowEntry);
                break;
            }
        }
    }

    public ProsthesisSelectorTableEntry setSelectedEntry(Point location)
    {
        return (ProsthesisSelectorTableEntry)setSelectedTableEntry(location);
    }

    /**
     * Favourite flags come from contains, which uses equals, against the stored favourites list.
     * The filter is switched on if any added item is a favourite and off otherwise. For example,
     * with items A and B and only B stored, it is switched on. The table is then refiltered.
     */
    public synchronized void addEntries(List<ProsthesisItem> prosthesisInfoVector)
    {
        boolean favouritePresent = false;
        List<ProsthesisItem> favouritesList = OVPreferences.getFavoriteProsthesisList();
        ArrayList<MTLTableRowEntry> rowEntryList = new ArrayList<MTLTableRowEntry>();

        for (Iterator<ProsthesisItem> i = prosthesisInfoVector.iterator(); i.hasNext();)
        {
            ProsthesisItem prosthesisItem = i.next();

            boolean favourite = favouritesList.contains(prosthesisItem);

            ProsthesisSelectorTableEntry rowEntry = new ProsthesisSelectorTableEntry(prosthesisItem, favourite);

            rowEntryList.add(rowEntry);

            favouritePresent |= favourite;
        }

        addTableEntries(rowEntryList);


        mPreferedColumn.setSelected(favouritePresent);

        filter();
    }

    public ProsthesisItem getSelectedProsthesisItem()
    {
        ProsthesisItem rc = null;

        ProsthesisSelectorTableEntry tableEntry = (ProsthesisSelectorTableEntry)getSelectedTableEntry();

        if (tableEntry != null)
        {
            rc = tableEntry.getProsthesisItem();
        }

        return rc;
    }

    /**
     * A selection must exist before calling. Returns true and repaints only when the flag actually
     * changed; passing the current value does nothing and returns false.
     */
    public boolean setSelectedEntryFavorite(boolean favorite)
    {
        boolean rc = false;

        ProsthesisSelectorTableEntry tableEntry = (ProsthesisSelectorTableEntry)getSelectedTableEntry();

        if (tableEntry.isFavorite() != favorite)
        {
            tableEntry.setFavorite(favorite, true);

            repaint();

            rc = true;
        }

         return rc;
    }

    /**
     * The item is captured first because filter() can change the visible rows. If the new filter
     * hides it, no row matches and the selection is left as filter() left it.
     */
    public void setFavoriteFilter(boolean favoriteFilter)
    {
        ProsthesisItem selectedProsthesisItem = getSelectedProsthesisItem();

        mPreferedColumn.setSelected(favoriteFilter);
        filter();

        setSelectedEntry(selectedProsthesisItem);
    }

    public boolean isFavoriteFilter()
    {
        return mPreferedColumn.isSelected();
    }
};
