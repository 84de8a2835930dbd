/*
 * Supplies one row of the installed-prostheses table for a single prosthesis item.
 * getValueAtColumn maps each column constant of ProsthesisManagerInstalledTable to a getter
 * inherited from the base entry. Only the favorite column is editable, and setValueAtColumn stores
 * a Boolean written to it as the entry's favorite flag.
 */
package com.dranora.ortho.gui.templatemanagement.manager;

import com.dranora.ortho.gui.templatemanagement.model.ProsthesisTableEntry;
import com.dranora.ortho.manufacturer.ProsthesisItem;

public class ProsthesisManagerInstalledTableEntry extends ProsthesisTableEntry
{
    public ProsthesisManagerInstalledTableEntry(ProsthesisItem prosthesisItem, boolean isPreferred, int rowHeight)
    {
        super(prosthesisItem, isPreferred, rowHeight);
    }

    /**
     * An index outside 0 to 7 matches no case, so the method returns null.
     */
    public Object getValueAtColumn(int columnIndex)
    {
        // Get the specific values associated with the selected column.
        Object data = null;
        switch (columnIndex)
        {
            case ProsthesisManagerInstalledTable.COLUMN_FAVORITE:
                data = getFavoriteColumn();
                break;
            case ProsthesisManagerInstalledTable.COLUMN_BANNER:
                data = getIconColumn();
                break;
            case ProsthesisManagerInstalledTable.COLUMN_MANUFACTURER:
                data = getManufacturerColumn();
                break;
            case ProsthesisManagerInstalledTable.COLUMN_PROSTHESIS:
                data = getProductNameColumn();
                break;
            case ProsthesisManagerInstalledTable.COLUMN_VERSION:
                data = getVersionColumn();
                break;
            case ProsthesisManagerInstalledTable.COLUMN_EXPIRY:
                data = getExpiryDateColumn();
                break;
            case ProsthesisManagerInstalledTable.COLUMN_TYPE:
                data = getProsthesisTypeColumn();
                break;
            case ProsthesisManagerInstalledTable.COLUMN_SMART:
                data = getSmartColumn();
                break;
        }
        return data;
    }

    /**
     * Editing is limited to the favorite column, the one column that setValueAtColumn handles.
     */
    public boolean isColumnEditable(int column)
    {
        if (column == ProsthesisManagerInstalledTable.COLUMN_FAVORITE)
            return true;

        return false;
    }

    public void setValueAtColumn(int column, Object object)
    {
        if (column == ProsthesisManagerInstalledTable.COLUMN_FAVORITE)
        {
            // A value that is not a Boolean, including null, is ignored, so the flag stays
            // unchanged.
            if (object instanceof Boolean)
                setFavorite(((Boolean) object).booleanValue(), false);
        }
    }
}
