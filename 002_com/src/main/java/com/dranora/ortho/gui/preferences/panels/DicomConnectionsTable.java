/*
 * Shows DICOM connections as a read-only table with three icon columns (local, query and store
 * capability) followed by name, AE title, port and IP address. Each row is a
 * DicomConnectionsTableEntry that wraps one connection and answers per-column values, building
 * icon cells from the shared Icons holders. Callers add and remove entries and can rebuild an
 * OVDicomConnectionList from the rows in display order. The column constants are used both by the
 * constructor's column setup and by the entry's switch, so the two must change together.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.pellarix.swing.common.filters.MTLColumnFilterString;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultString;
import com.pellarix.swing.table.MTLTableRowEntry;
import com.pellarix.swing.table.MTLTableSystem;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;

import javax.swing.Icon;
import javax.swing.JLabel;

public class DicomConnectionsTable extends MTLTableSystem {

    /**
     * The resource bundle
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.panels.ResBundle");

    /**
     * The image bundle
     */
    private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.gui.preferences.panels.ResImages");

    /**
     * Column indexes shared by the header setup in the constructor and by getValueAtColumn; the
     * value a row returns for an index must match the header configured for that index.
     */
    private static final int ICON_LOCAL_COLUMN = 0;
    private static final int ICON_QUERY_COLUMN = 1;
    private static final int ICON_STORE_COLUMN = 2;
    private static final int NAME_COLUMN = 3;
    private static final int AETITLE_COLUMN = 4;
    private static final int PORT_COLUMN = 5;
    private static final int IP_COLUMN = 6;

    public DicomConnectionsTable(boolean showLocal,
                                 boolean showQuery,
                                 boolean showStore) {

        super(6);

        // The icon columns are 25 wide with an empty header, and each takes the matching
        // constructor flag, so a caller can configure local, query and store columns
        // independently.
        setColumnDetails(ICON_LOCAL_COLUMN, "", 25, showLocal);
        setColumnDetails(ICON_QUERY_COLUMN, "", 25, showQuery);
        setColumnDetails(ICON_STORE_COLUMN, "", 25, showStore);
        // Text columns get a minimum, maximum and preferred width plus a string renderer using
        // CONTAINS matching.
        setColumnDetails(NAME_COLUMN, mResBundle.getString("name_header"), 100, 500, 200, true, new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS));
        setColumnDetails(AETITLE_COLUMN, mResBundle.getString("aetitle_header"), 100, 500, 100, true, new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS));
        setColumnDetails(PORT_COLUMN, mResBundle.getString("port_header"), 50, 80, 50, true, new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS));
        setColumnDetails(IP_COLUMN, mResBundle.getString("ip_address_header"), 100, 500, 100, true, new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS));
        setFilterable(false);
        setControlsVisible(false);
        // Starts the table sorted on the name column.
        toggleSortOrder(NAME_COLUMN);
    }

    public void refreshTable() {
        // Re-applies the table's filter so the displayed rows reflect current entry values, for
        // example after setConnection has replaced a row's connection in place.
        filter();
    }

    public void addConnection(final DicomConnectionsTableEntry connection) {
        addTableEntry(connection);
    }

    public void deleteConnection(final DicomConnectionsTableEntry connection) {
        removeTableEntry(connection);
    }

    public DicomConnectionsTableEntry getSelectedConnection() {
        return (DicomConnectionsTableEntry) getSelectedTableEntry();
    }

    public boolean hasSelectedEntry() {
        // A null selected entry means no row is selected.
        return (getSelectedTableEntry() != null);
    }

    /**
     * Builds a new list on each call from the DICOM services factory, so callers may change it
     * without affecting the table.
     */
    public OVDicomConnectionList getConnectionsList() {
        OVDicomConnectionList connectionsList = OVDicomServiceUtils.getOVDicomServices().createOVDicomConnectionList();
        // Reads rows through the filtered, sorted view, so the list follows display order; with
        // rows A, C, B sorted by name, the list comes out A, B, C.
        for (int i = 0; i < getEntryCount(); i++) {
            connectionsList.addConnection(((DicomConnectionsTableEntry) getFilteredTableEntryAtRow(i)).getConnection());
        }
        return connectionsList;
    }

    /**
     * Adapts one connection to a table row; the wrapped connection can be swapped with
     * setConnection, which does not by itself refresh the display.
     */
    public static class DicomConnectionsTableEntry
            implements MTLTableRowEntry {

        private OVDicomConnection mConnection;

        public DicomConnectionsTableEntry(OVDicomConnection connection) {
            setConnection(connection);
        }

        public void setConnection(OVDicomConnection connection) {
            mConnection = connection;
        }

        public OVDicomConnection getConnection() {
            return mConnection;
        }

        public boolean isColumnEditable(int column) {
            return false;
        }

        /**
         * Rows are never edited in the table, so every column is reported non-editable and any
         * attempt to set a value is rejected with an exception.
         */
        public void setValueAtColumn(int columnIndex, Object object) {
            throw new IllegalArgumentException("This entry can not be updated via the table.");
        }

        /**
         * An index not covered by the switch yields null.
         */
        public Object getValueAtColumn(int columnIndex) {

            Object value = null;

            switch (columnIndex) {
                case ICON_LOCAL_COLUMN:
                    // Each capability column gets a fresh label only when the connection type
                    // supports that capability; otherwise null leaves the cell empty.
                    value = mConnection.getType().canDoLocal() ? Icons.getLocalIcon() : null;
                    break;

                case ICON_QUERY_COLUMN:
                    value = mConnection.getType().canBeQueried() ? Icons.getQueryIcon() : null;
                    break;

                case ICON_STORE_COLUMN:
                    value = mConnection.getType().canDoStore() ? Icons.getStoreIcon() : null;
                    break;

                case NAME_COLUMN:
                    value = getName();
                    break;

                case AETITLE_COLUMN:
                    value = mConnection.getAETitle();
                    break;

                case PORT_COLUMN:
                    value = mConnection.getPort();
                    break;

                case IP_COLUMN:
                    value = mConnection.getIPAddress();
                    break;
            }

            return value;


        }

        public String getName() {
            return mConnection.getName();
        }

        /**
         * Two entries match when their wrapped connections are equal by OVDicomConnection.equals;
         * anything that is not a DicomConnectionsTableEntry never matches.
         */
        public boolean equalsEntry(MTLTableRowEntry entry) {
            if (entry instanceof DicomConnectionsTableEntry) {
                return mConnection.equals(((DicomConnectionsTableEntry) entry).mConnection);
            } else {
                return false;
            }
        }
    }

    /**
     * Holds the three icon holders, created once when the class is first used and loaded on
     * demand; each getter returns a new JLabel, so cells never share a component.
     */
    public static class Icons {

        private static final OVIconHolder mLocalIcon = ResourceLoaderJAR.getResourceAsIconHolder(mImgBundle.getString("icons_allow_local"), OVHolderLoaderType.ON_DEMAND);
        private static final OVIconHolder mStoreIcon = ResourceLoaderJAR.getResourceAsIconHolder(mImgBundle.getString("icons_allow_store"), OVHolderLoaderType.ON_DEMAND);
        private static final OVIconHolder mQueryIcon = ResourceLoaderJAR.getResourceAsIconHolder(mImgBundle.getString("icons_allow_query"), OVHolderLoaderType.ON_DEMAND);

        private Icons() {
        }

        public static JLabel getLocalIcon() {
            JLabel label = new JLabel();
            // The letter stays as a fallback caption if the image cannot be obtained.
            label.setText("L");
            setupIconPanel(label, mLocalIcon);
            label.setToolTipText(mResBundle.getString("allow_local_tooltip"));
            return label;
        }

        public static JLabel getQueryIcon() {
            JLabel label = new JLabel();
            label.setText("Q");
            setupIconPanel(label, mQueryIcon);
            label.setToolTipText(mResBundle.getString("allow_query_tooltip"));
            return label;
        }

        public static JLabel getStoreIcon() {
            JLabel label = new JLabel();
            label.setText("S");
            setupIconPanel(label, mStoreIcon);
            label.setToolTipText(mResBundle.getString("allow_store_tooltip"));
            return label;
        }

        private static void setupIconPanel(JLabel label, OVIconHolder iconHolder) {
            Icon icon = iconHolder.getIcon();
            // Only when an image is available is the letter cleared, so the cell shows either the
            // image or the letter, never both.
            if (icon != null) {
                label.setIcon(icon);
                label.setText("");
                label.setHorizontalTextPosition(JLabel.CENTER);
            }
        }
    }
}
