/*
 * Extends a SwingX table with per-column filters, a saved and restored column layout, lazily
 * derived header and filter heights, and a column control menu whose items toggle column
 * visibility. filter() gathers every filter of every column, hidden ones included, wraps each as a
 * SwingX Filter for that column's position and installs them all as one pipeline. Saved settings
 * are applied by toggling visibility through the control button, setting widths and moving columns
 * in ascending view order. getColumn casts the column model to MTLTableColumnModel. The header and
 * column control are built by the overridden factory methods, which the later casts and the
 * mHeader reference rely on.
 */
package com.pellarix.swing.table.swing;

import com.pellarix.swing.common.MTLColumnSettings;
import com.pellarix.swing.common.MTLRenderParent;
import com.pellarix.swing.common.filters.MTLColumnFilter;
import com.pellarix.swing.common.filters.MTLFilterPipeline;
import com.pellarix.swing.common.renderers.MTLColumnRenderer;
import com.pellarix.swing.common.swing.MTLColumnExt;
import com.pellarix.swing.table.models.MTLTableColumnModel;
import com.pellarix.swing.table.models.MTLTableDataModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.Filter;
import org.jdesktop.swingx.table.ColumnControlButton;
import org.jdesktop.swingx.table.ColumnControlPopup;
import org.jdesktop.swingx.table.TableColumnExt;

public class MTLTable extends JXTable implements MTLRenderParent {
    private static final boolean DEBUG = false;
    
    private boolean mFilterable;
    private MTLTableHeader mHeader;

    /**
     * -1 means not set; the getters then derive a value and cache it in these fields.
     */
    private int mHeaderHeight = -1;
    private int mFilterHeight = -1;

    public MTLTable() {
        super();

        setEditable(true);
        setRowHeightEnabled(true);
        setFilterable(true);
        setSortable(true);
    }


    /**
     * Sums the preferred widths of the visible columns, scanning hidden ones too; the height
     * always comes from the superclass. For example, visible widths 80 and 120 with a third hidden
     * column give a width of 200.
     */
    @Override
    public Dimension getPreferredSize() {
        int width = 0;
        for (int j = 0; j < getModel().getColumnCount(); j++) {
            TableColumnExt ext = getColumn(j, true);
            if (ext.isVisible()) {
                width += ext.getPreferredWidth();
            }
        }

        Dimension dim = super.getPreferredSize();

        // Fall back to the default width when no visible column reports a preferred width.
        if (width == 0) width = dim.width;

        return new Dimension(width, dim.height);
    }

    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
    }

    public void setFilterHeight(int height) {
        mFilterHeight = height;
    }
    
    /**
     * Defaults to 1.25 times the row height, truncated, so a row height of 16 gives 20. The result
     * is cached, so later row height changes don't affect it unless the setter is given -1 again.
     */
    public int getHeaderHeight() {
        if (mHeaderHeight == -1) mHeaderHeight = (int) (getRowHeight() * 1.25);
        return mHeaderHeight;
    }
    
    /**
     * Defaults to the header height and caches it, so a filter height derived before a later
     * setHeaderHeight keeps the old value.
     */
    public int getFilterHeight() {
        if (mFilterHeight == -1) mFilterHeight = getHeaderHeight();
        return mFilterHeight;
    }

    /**
     * Maps a position among all columns, hidden included, to a position among visible columns by
     * counting the visible ones up to and including it. A hidden column yields the view position
     * of the nearest visible column before it, or -1 if there is none; an out-of-range index also
     * yields -1. Example: A visible, B hidden, C visible gives 0 for index 1 and 1 for index 2.
     */
    public int convertColumnsToView(int columnIndex) {
        int counter = -1;
        int visibleCounter = -1;
        int count = -1;

        for (int j = 0; j < getModel().getColumnCount(); j++) {
            TableColumnExt ext = getColumn(j, true);
            count++;
            if (ext != null && ext.isVisible()) {
                visibleCounter++;

            }
            if (count == columnIndex) {
                counter = visibleCounter;
            }

        }

        return counter;
    }


    /**
     * Clears the selection, then builds a fresh pipeline from every filter currently attached to
     * any column. Columns without filters contribute nothing, and with no filters at all an empty
     * pipeline is installed.
     */
    public void filter() {
        clearSelection();
        Set<MTLColumnFilter> mtlFilters = new HashSet<MTLColumnFilter>();
        ArrayList<FilterWrapper> filters = new ArrayList<FilterWrapper>();

        for (int i = 0; i < getColumnCount(true); i++) {
            MTLColumnExt column = getColumn(i, true);

            if (column != null) {
                MTLColumnFilter[] filter = column.getFilters();

                if (filter != null && filter.length > 0) {
                    for (int j = 0; j < filter.length; j++) {
                        mtlFilters.add(filter[j]);
                        filters.add(new FilterWrapper(filter[j], i));
                    }
                }
            }
        }

        try {
            setFilters(new MTLFilterPipeline(filters.toArray(new Filter[0])));
        }
        catch (Exception ex) {
            // Any failure while installing the pipeline surfaces as an unchecked exception that
            // keeps the original cause.
            throw new IllegalStateException("Could not install the column filters", ex);
        }
    }

    /**
     * Clears the filters of each column, hidden ones included, but only while filtering is on.
     */
    public void resetFilters() {
        if (isFilterable()) {
            for (int i = 0; i < getColumnCount(true); i++) {
                MTLColumnExt column = getColumn(i, true);

                if (column != null) {
                    column.resetFilters();
                }
            }
        }
    }


    /**
     * When turning filtering off, columns are reset before the flag changes, because resetFilters
     * does nothing once isFilterable reports false.
     */
    public void setFilterable(boolean filterable) {
        if (filterable != isFilterable()) {
            if (!filterable) {
                resetFilters();
            }

            mFilterable = filterable;
        }
    }

    /**
     * With any column model other than MTLTableColumnModel this reports false, whatever the flag
     * holds.
     */
    public boolean isFilterable() {
        if (getColumnModel() instanceof MTLTableColumnModel) {
            return mFilterable;
        }
        else {
            return false;
        }
    }

    /**
     * Selects only the row being edited, then starts editing through the superclass with no
     * triggering event.
     */
    public boolean editCellAt(int rowIndex, int columnIndex) {
        getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
        return super.editCellAt(rowIndex, columnIndex, null);
    }

    /**
     * Refuses editing when the column is missing or not editable; otherwise the superclass
     * decides.
     */
    @Override
    public boolean editCellAt(int rowIndex, int columnIndex, EventObject e) {
        // The selection key is expected in the first column.
        Integer selectionKey = (Integer)getModel().getValueAt(rowIndex, 0);
        TableColumnExt tableColumn = getColumn(columnIndex, false);

        if (tableColumn != null && tableColumn.isEditable()) {
            return super.editCellAt(rowIndex, columnIndex, e);
        }
        else {
            return false;   // the column is not editable
        }
    }

    public void removeEditor() {
        super.removeEditor();
    }


    /**
     * Converts the view column index to a model index, then collects that column's values over all
     * model rows. Rows hidden by filters are therefore included, nulls are skipped and duplicates
     * are kept.
     */
    public Collection getValues(int columnIndex) {
        Collection list = new ArrayList();

        columnIndex = convertColumnIndexToModel(columnIndex);
        MTLTableDataModel model = (MTLTableDataModel) getModel();

        int rows = model.getRowCount();

        for (int i = 0; i < rows; i++) {
            Object value = model.getValueAt(i, columnIndex);
            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }


    /**
     * Throws ClassCastException if the column model is not an MTLTableColumnModel.
     */
    public MTLColumnExt getColumn(int columnIndex, boolean includeHidden) {
        MTLColumnExt column = ((MTLTableColumnModel)getColumnModel()).getColumn(columnIndex, includeHidden);
        return column;
    }


    /**
     * mHeader is set only in createDefaultTableHeader, so this works only once that header has
     * been created.
     */
    public void setDefaultColumnRenderer(MTLColumnRenderer defaultRenderer) {
        mHeader.getCellRenderer().setDefaultColumnRenderer(defaultRenderer);
    }

    /**
     * Relies on the column control being the MTLColumnControlButton made by
     * createDefaultColumnControl.
     */
    public void setColumnVisibility(int columnIndex, boolean visible) {
        MTLColumnControlButton columnControl = (MTLColumnControlButton) getColumnControl();
        columnControl.setColumnVisibility(columnIndex, visible);
    }

    /**
     * The caller's list is sorted in place. Each move then goes from a position at or after its
     * target, so columns already placed at lower positions are never shifted by later moves.
     */
    public void setColumnSettings(ArrayList<MTLColumnSettings> settingsList) {

        // First order the list by view index.
        Collections.sort(settingsList, new MTLColumnSettings.ViewIndexComparator());

        debugSettings("MTLTable.setColumnSettings", settingsList);

        MTLColumnControlButton columnControl = (MTLColumnControlButton) getColumnControl();

        for (MTLColumnSettings columnSettings : settingsList) {
            int modelIndex = columnSettings.getModelIndex();
            int viewIndex = columnSettings.getViewIndex();

            MTLColumnExt column = getColumn(modelIndex, true);
            // Visibility is applied before the move, so a column being shown is in the view when
            // convertColumnIndexToView looks it up. A hidden column gets neither a width nor a
            // position.
            columnControl.setColumnVisibility(modelIndex, columnSettings.isVisible());

            if (columnSettings.isVisible()) {
                column.setPreferredWidth(columnSettings.getWidth());
                if (viewIndex != -1) {
                    moveColumn(convertColumnIndexToView(modelIndex), viewIndex);
                }
            }
        }
    }

    /**
     * Records the index, the current view index and the width of each column, hidden ones
     * included. A hidden column gets width -1 and view index -1 from convertColumnIndexToView, and
     * setColumnSettings treats a view index of -1 as "do not move".
     */
    public ArrayList<MTLColumnSettings> getColumnSettings() {
        ArrayList<MTLColumnSettings> settingsList = new ArrayList<MTLColumnSettings>();

        for (int columnIndex = 0; columnIndex < getColumnCount(true); columnIndex++) {
            MTLColumnExt column = getColumn(columnIndex, true);
            int width;
            if (column.isVisible()) {
                width = column.getWidth();
            }
            else {
                width = -1;
            }

            settingsList.add(new MTLColumnSettings(columnIndex, convertColumnIndexToView(columnIndex), width));
        }

        debugSettings("MTLTable.getColumnSettings", settingsList);
        return settingsList;
    }


    private void debugSettings(String string, ArrayList<MTLColumnSettings> settingsList) {
    }


    /**
     * Keeps the created header so setDefaultColumnRenderer can reach its cell renderer.
     */
    @Override
    protected JTableHeader createDefaultTableHeader() {
        mHeader = new MTLTableHeader(this, columnModel);
        return mHeader;
    }

    @Override
    protected JComponent createDefaultColumnControl() {
        return new MTLColumnControlButton(this);
    }




    /**
     * Adapts an MTLColumnFilter to a SwingX Filter over one column. reset sizes fromPrevious to
     * the input and marks every row -1. filter appends each accepted input row to mToPreviousList
     * and gives it the next output position. For example, if input rows 0 to 3 arrive and only
     * rows 1 and 3 pass, the list becomes [1, 3] and fromPrevious becomes [-1, 0, -1, 1].
     */
    private static class FilterWrapper extends Filter {
        private ArrayList<Integer> mToPreviousList;
        private MTLColumnFilter mOVFilter;

        public FilterWrapper(MTLColumnFilter filter, int columnIndex) {
            super(columnIndex);
            mOVFilter = filter;
        }


        protected void filter() {
            if (mOVFilter.canFilter()) {
                int inputSize = getInputSize();
                int current = 0;
                for (int row = 0; row < inputSize; row++) {
                    if (adapter.isTestable(getColumnIndex())) {
                        Object rowValue = getInputValue(row, getColumnIndex());
                        if (mOVFilter.checkValue(rowValue)) {
                            mToPreviousList.add(new Integer(row));
                            fromPrevious[row] = current++;
                        }
                    }
                }
            }
        }

        /**
         * Exposes the wrapped filter's current value.
         */
        public Object getValue() {
            return mOVFilter.getFilterValue();
        }

        @Override
        public int getSize() {
            return mToPreviousList.size();
        }

        @Override
        protected void init() {
            // The list is created here rather than in the constructor; both reset and filter
            // depend on it.
            mToPreviousList = new ArrayList<Integer>();
        }


        @Override
        protected int mapTowardModel(int row) {
            // Output row n maps back to the nth accepted input row.
            return mToPreviousList.get(row);
        }

        @Override
        protected void reset() {
            mToPreviousList.clear();

            int inputSize = getInputSize();

            fromPrevious = new int[inputSize];
            for (int i = 0; i < inputSize; i++) {
                fromPrevious[i] = -1;
            }

        }

    }


    /**
     * Column control button whose visibility actions are MTLColumnVisibilityAction and whose popup
     * leaves out the item labelled KEY.
     */
    public class MTLColumnControlButton extends ColumnControlButton {
        public MTLColumnControlButton(MTLTable table) {
            super(table);
        }

        public MTLColumnControlButton(MTLTable table, Icon icon) {
            super(table, icon);
        }

        /**
         * Treats columnIndex as a position in the action collection, counting every entry
         * including null and non-MTL ones. It selects the matching action, which shows or hides
         * its column; an index past the end changes nothing.
         */
        public void setColumnVisibility(int columnIndex, boolean visiblity) {
            int currentColumn = 0;
            
            Collection<ColumnControlButton.ColumnVisibilityAction> actionList = getColumnVisibilityActions();
            for (ColumnControlButton.ColumnVisibilityAction action : actionList) {
                if (action != null && action instanceof MTLColumnVisibilityAction) {
                    if (columnIndex == currentColumn) {
                        action.setSelected(visiblity);
                        break;
                    }
                }
                currentColumn++;
            }
        }


        /**
         * Left empty, so no extra action items are added to the popup.
         */
        @Override
        protected void addAdditionalActionItems() {
        }

        protected ColumnControlButton.ColumnVisibilityAction createColumnVisibilityAction(TableColumn column) {
            MTLColumnVisibilityAction action = new MTLColumnVisibilityAction(column);
            return action;
        }


        /**
         * Keeps a menu item's selected state and its column's visibility in step both ways.
         * Selecting the item sets the column's visibility, and the column's "visible" and
         * "headerValue" changes update the item's state and name.
         */
        public class MTLColumnVisibilityAction extends ColumnControlButton.ColumnVisibilityAction {
            private TableColumn column;
            private PropertyChangeListener columnListener;
            private boolean fromColumn;
            final MTLTable mTable;

            /**
             * Selected starts as true before any column is attached; installColumn then copies the
             * column's real visibility.
             */
            public MTLColumnVisibilityAction(TableColumn column) {
                super(column);

                super.setSelected(true);
                mTable = MTLTable.this;
                
                setStateAction();
                installColumn(column);
            }

            /**
             * Detaches the same listener instance that was added. With column set to null,
             * canControlColumn then returns false.
             */
            @Override
            public void releaseColumn() {
                column.removePropertyChangeListener(columnListener);
                column = null;
            }

            public int getIndex() {
                return column.getModelIndex();
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && canControlColumn();
            }

            @Override
            protected boolean canControlColumn() {
                return column instanceof TableColumnExt;
            }

            /**
             * A user deselect that would leave no visible column is refused: it fires
             * selected=true instead of hiding the column. Changes that come from the column itself
             * are marked by fromColumn and pass through.
             */
            public void itemStateChanged(ItemEvent e) {
                if (canControlColumn()) {
                    // we don't allow to deselect the last visible column
                    if ((e.getStateChange() == ItemEvent.DESELECTED) 
                        && (mTable.getColumnCount() <= 1)
                        && !fromColumn)
                                reselect();
                    else 
                        setSelected(e.getStateChange() == ItemEvent.SELECTED);
                }
            }

            /**
             * Setting the item's state also sets the column's visibility, so an update coming from
             * the column writes the same value back to it.
             */
            @Override
            public synchronized void  setSelected(boolean newValue) {
                super.setSelected(newValue);
                if (canControlColumn()) {
                    ((TableColumnExt) column).setVisible(newValue);
                }
            }

            public void actionPerformed(ActionEvent event) {
            }

            /**
             * fromColumn is set only for the duration of this call, so itemStateChanged can tell
             * that the change started at the column.
             */
            private void updateFromColumnVisible(boolean visible) {
                fromColumn = true;
                setSelected(visible);
                fromColumn = false;
            }

            private void updateFromColumnHeader(Object value) {
                setName(String.valueOf(value));
            }

            /**
             * Announces selected as true without changing any state, so a bound toggle item
             * returns to checked.
             */
            private void reselect() {
                firePropertyChange("selected", null, Boolean.TRUE);
            }

            /**
             * A plain TableColumn without visibility support counts as visible. The identifier
             * becomes the action command only when it is non-null.
             */
            private void installColumn(TableColumn column) {
                this.column = column;
                column.addPropertyChangeListener(getColumnListener());
                updateFromColumnHeader(column.getHeaderValue());
                if (column.getIdentifier() != null) {
                    setActionCommand(column.getIdentifier().toString());
                }
                boolean visible = column instanceof TableColumnExt ? 
                        ((TableColumnExt) column).isVisible() : true;
                updateFromColumnVisible(visible);
            }

            /**
             * The listener is created once and reused, so releaseColumn removes exactly the
             * instance that installColumn added.
             */
            @Override
            protected PropertyChangeListener getColumnListener() {
                if (columnListener == null) {
                    columnListener = createPropertyChangeListener();
                }
                return columnListener;
            }

            @Override
            protected PropertyChangeListener createPropertyChangeListener() {
                return new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        if ("visible".equals(evt.getPropertyName())) {
                            updateFromColumnVisible((Boolean) evt.getNewValue());
                        } else if ("headerValue".equals(evt.getPropertyName())) {
                            updateFromColumnHeader(evt.getNewValue());
                        }
                    }
                };
            }
        }


        protected ColumnControlPopup createColumnControlPopup() {
            return new MTLColumnControlPopup();
        }

        public class MTLColumnControlPopup extends ColumnControlButton.DefaultColumnControlPopup {
            public MTLColumnControlPopup() {
                super();
            }

            /**
             * Items whose text is exactly "KEY" are left out of the popup; all others are added as
             * usual.
             */
            @Override
            protected void addItem(JMenuItem item) {
                if (item.getText().equals("KEY")) return;
                super.addItem(item);
            }
        }
    }


    /**
     * Uses the SwingX getColumnExt lookup rather than the MTL getColumn, and reports false when no
     * TableColumnExt is found for the index.
     */
    public boolean isColumnEditable(int columnIndex) {
        boolean editable = false;
        TableColumnExt columnExt = getColumnExt(columnIndex);
        
        if (columnExt != null) {
            editable = columnExt.isEditable();
        }

        return editable;
    }

}
