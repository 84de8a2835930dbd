/*
 * Maps the selector's column indices to the entry's values: the banner column yields the icon
 * value and the favourite column the favourite value. Only the favourite cell is editable.
 */
package com.dranora.ortho.gui.templatemanagement.selector;

import com.dranora.ortho.gui.templatemanagement.model.ProsthesisTableEntry;
import com.dranora.ortho.manufacturer.ProsthesisItem;

public class ProsthesisSelectorTableEntry extends ProsthesisTableEntry
{
    public ProsthesisSelectorTableEntry(ProsthesisItem prosthesisItem, boolean isFavorite)
    {
        super(prosthesisItem, isFavorite);
    }

    /**
     * Any index other than the two selector columns yields null.
     */
    @Override
    public Object getValueAtColumn(int columnIndex)
    {
        Object rc = null;

        switch(columnIndex)
        {
            case ProsthesisSelectorTable.COLUMN_BANNER:
                rc = getIconColumn();
                break;

            case ProsthesisSelectorTable.COLUMN_FAVORITE:
                rc = getFavoriteColumn();
                break;

            default:
                break;
        }

        return rc;
    }

    @Override
    public boolean isColumnEditable(int column)
    {
        return column == ProsthesisSelectorTable.COLUMN_FAVORITE;
    }

    /**
     * Only Boolean values written to the favourite column are applied; any other column or value
     * type is silently ignored.
     */
    @Override
    public void setValueAtColumn(int column, Object object)
    {
        if ((column == ProsthesisSelectorTable.COLUMN_FAVORITE) && (object instanceof Boolean))
        {
            setFavorite(((Boolean)object).booleanValue(), true);
        }
    }
};
