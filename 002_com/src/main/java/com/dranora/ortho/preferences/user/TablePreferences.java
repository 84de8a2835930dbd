/*
 * Saves and restores table column layouts under a "table" node, with one subnode per TableKey name
 * and, below it, one subnode per column named "Column_" plus the column's model index. Each column
 * subnode holds its width and view index. setTableColumnSettings writes these nodes and
 * getTableColumnSettings rebuilds MTLColumnSettings from them.
 */
package com.dranora.ortho.preferences.user;

import com.pellarix.swing.common.MTLColumnSettings;
import com.dranora.ortho.env.Log;

import java.util.ArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Account for columns status & width maintain table layout
 */
public class TablePreferences {

    public enum TableKey {
        USER_MANAGEMENT, INBASKET, OUTBASKET, DICOM_CONNECTIONS
    };
    private Preferences mTablePrefs;

    public TablePreferences(Preferences user) {
        mTablePrefs = user.node("table");
    }
    private static final String COLUMN_PREFIX = "Column_";
    private static final String WIDTH_KEY = "Width";
    private static final String VIEWINDEX_KEY = "ViewIndex";

    /**
     * Each child node of the table's node holds one column. The model index passed on is the number
     * in the child's name.
     */
    public ArrayList<MTLColumnSettings> getTableColumnSettings(TableKey tableID) {
        // This stays false unless some column has a positive width, and an all-hidden or missing
        // layout then comes back as an empty list.
        boolean isVisible = false;
        ArrayList<MTLColumnSettings> columnSettings = new ArrayList<MTLColumnSettings>();
        try {
            Preferences thisNode = mTablePrefs.node(tableID.name());
            String[] childrenNames = thisNode.childrenNames();
            for (int i = 0; i < childrenNames.length; i++) {
                Preferences columnNode = thisNode.node(childrenNames[i]);
                // Strips the prefix from the child name, so "Column_3" gives model index 3; a name
                // that is not the prefix followed by digits throws and lands in the catch below.
                int modelIndex = Integer.parseInt(childrenNames[i].substring(COLUMN_PREFIX.length()));
                int width = columnNode.getInt(WIDTH_KEY, -1);
                int position = columnNode.getInt(VIEWINDEX_KEY, -1);
                MTLColumnSettings settings =
                        new MTLColumnSettings(modelIndex, position, width);
                columnSettings.add(settings);
                if (width > 0) {
                    isVisible = true;
                }
            }
        } catch (Exception e) {
            // Any failure stops the loop, and columns read before it are kept, subject to the
            // visibility check below.
            Log.getErrorLog().println("Error while ", e);
        }
        if (!isVisible) {
            columnSettings = new ArrayList<MTLColumnSettings>();
        }
        return columnSettings;
    }

    public void setTableColumnSettings(TableKey tableID, ArrayList<MTLColumnSettings> columnSettings) {
        Preferences thisNode = mTablePrefs.node(tableID.name());
        for (MTLColumnSettings column : columnSettings) {
            // Only columns in the list are written, so column nodes from earlier saves that are
            // not in the list remain.
            Preferences columnNode = thisNode.node(COLUMN_PREFIX + column.getModelIndex());
            columnNode.putInt(WIDTH_KEY, column.getWidth());
            columnNode.putInt(VIEWINDEX_KEY, column.getViewIndex());
        }
    }

    /**
     * Removes every table subnode together with its column nodes, not just their keys.
     */
    public void resetPrefs() {
        try {
            mTablePrefs.clear();
            for (String name : mTablePrefs.childrenNames()) {
                mTablePrefs.node(name).removeNode();
            }
        } catch (BackingStoreException ex) {
        }
    }
}
