package com.dranora.ortho.gui.templatemanagement.manager;

import com.pellarix.swing.table.MTLTableSystem;

import javax.swing.ListSelectionModel;

/**
 * Base class for the tables of entries in the prostheses manager.
 */
public abstract class ProsthesisManagerTable extends MTLTableSystem
{
    /** The height of a row in the table. */
    protected static final int ROW_HEIGHT = 24;

    // *****************************************************************************************
    // * Constructors
    // *****************************************************************************************
    /**
     * Constructor.
     *
     * @param columnCount   The number of columns in the table.
     */
    public ProsthesisManagerTable(int columnCount)
    {
        super(columnCount);

        setControlsVisible(false);

        setRowHeight(20, 18, ROW_HEIGHT);

        // Multiple intervals let the select-all button and the favourite buttons act on many rows
        // at once.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    /**
     * Sets all visible entries (i.e. unfiltered entries) to be selected.
     *
     * @param selected  True to select all entries, false to deselect all.
     */
    public void setVisibleEntriesSelected(boolean selected)
    {
        // Select or deselect all entries.
        int[] rows = new int[0];
        // Deselecting keeps the empty array, which clears the selection. Selecting fills in every
        // visible row index, so three visible entries give {0, 1, 2}.
        if (selected)
        {
            int entryCount = getEntryCount();
            rows = new int[entryCount];

            for (int i = 0; i < entryCount; i++)
                rows[i] = i;
        }

        // Repainted so the selection change shows at once.
        setSelectedRows(rows);
        repaint();
    }
}
