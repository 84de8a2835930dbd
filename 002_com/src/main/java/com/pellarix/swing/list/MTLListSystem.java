/*
 * Builds a reusable list panel around an MTLList backed by a private DefaultListModel subclass,
 * shown in a scroll pane placed in the panel's centre. Entries go straight into the model, while
 * listeners, selection calls and mouse listeners are forwarded to the inner list, so callers never
 * touch the Swing parts. Orientation is applied to the list and the scroll pane together, so the
 * cell flow and the scroll bars match. Cells are drawn by an MTLListCellRenderer that wraps
 * whichever column renderer was last set.
 */
package com.pellarix.swing.list;

import com.pellarix.swing.common.renderers.MTLColumnRenderer;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefault;
import com.pellarix.swing.list.renderers.MTLListCellRenderer;
import com.pellarix.swing.list.swing.MTLList;

import java.awt.BorderLayout;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionListener;

public abstract class MTLListSystem extends JPanel
{
    private static final String   BLANKOBJECT   = "";
    private MTLList               mList;
    private MTLListModel          mModel;
    private MTLListScrollPane     mScrollPane;

    /**
     * New List system
     * 
     * @param orientation
     */
    public MTLListSystem(MTLListOrientation orientation)
    {
        // The list, model and scroll pane are created before any method that uses them runs.
        // setListOrientation must come after the scroll pane exists because it configures both the
        // list and the scroll pane. Single selection is the default, which subclasses can change
        // through setSelectionMode.
        super();

        this.setLayout(new BorderLayout());

        mModel = new MTLListModel();
        mList = new MTLList(mModel);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mScrollPane = new MTLListScrollPane(mList);

        this.add(mScrollPane, BorderLayout.CENTER);

        setColumnRenderer(new MTLColumnRendererDefault());
        setListOrientation(orientation);
        mList.setFilterEnabled(false);
    }

    /**
     * Keeps the list's cell flow and the scroll pane's scroll-bar policy in step, so they should
     * only be changed together through this method.
     */
    public void setListOrientation(MTLListOrientation orientation)
    {
        mList.setListOrientation(orientation);
        mScrollPane.setLayoutOrientation(orientation);
    }

    public void addListEntry(Object object)
    {
        mModel.addElement(object);
    }

    /**
     * The given renderer is wrapped, not installed directly, so the list still falls back to
     * default rendering when it returns null.
     */
    public void setColumnRenderer(MTLColumnRenderer defaultRenderer)
    {
        mList.setCellRenderer(new MTLListCellRenderer(defaultRenderer));
    }

    /**
     * Registers on the list's current model, which is the shared model unless something has
     * replaced it on the list.
     */
    public void addDataListener(ListDataListener dataListener)
    {
        mList.getModel().addListDataListener(dataListener);
    }

    public void removeDataListener(ListDataListener dataListener)
    {
        mList.getModel().removeListDataListener(dataListener);
    }

    public void addSelectionListener(ListSelectionListener selectionListener)
    {
        mList.getSelectionModel().addListSelectionListener(selectionListener);
    }

    public void removeSelectionListener(ListSelectionListener selectionListener)
    {
        mList.getSelectionModel().removeListSelectionListener(selectionListener);
    }

    /**
     * Mouse listeners go to the inner list, not the panel, because the list covers the panel and
     * receives the clicks.
     */
    @Override
    public void addMouseListener(MouseListener mouseListener)
    {
        mList.addMouseListener(mouseListener);
    }

    @Override
    public void removeMouseListener(MouseListener mouseListener)
    {
        mList.removeMouseListener(mouseListener);
    }

    public void clear()
    {
        mModel.clear();
    }

    public int getEntryCount()
    {
        int items = this.mList.getElementCount();

        return items;
    }

    protected void setSelectionMode(int selectionMode)
    {
        mList.setSelectionMode(selectionMode);
    }

    public void clearSelection()
    {
        mList.getSelectionModel().clearSelection();
    }

    protected Object getEntryAt(int index)
    {
        Object obj = mList.getElementAt(index);

        return obj;
    }

    public Object[] getSelectedValues()
    {
        Object[] selectedObjects = mList.getSelectedValues();

        return selectedObjects;
    }

    /**
     * setSelectionInterval replaces any existing selection; with single selection mode this
     * selects just that row.
     */
    public void setSelectedRow(int row)
    {
        mList.getSelectionModel().setSelectionInterval(row, row);
    }

    /**
     * Clearing first makes the result hold exactly the given rows; an empty array leaves nothing
     * selected. Each row is added as a one-index interval, so under single selection mode only the
     * last row stays selected.
     */
    public void setSelectedRows(int[] rows)
    {
        mList.clearSelection();

        for ( int i = 0; i < rows.length; i++)
        {
            mList.addSelectionInterval(rows[i], rows[i]);
        }
    }

    /**
     * The border goes to the scroll pane rather than the panel. A call that arrives before the
     * scroll pane is assigned, for example from the JPanel constructor, is ignored.
     */
    @Override
    public void setBorder(Border border)
    {
        assert this.mScrollPane != null || this.mList == null;
        if (this.mScrollPane != null)
            this.mScrollPane.setBorder(border);
    }

    private static class MTLListModel extends DefaultListModel
    {
        public MTLListModel()
        {
            super();
        }

        private void updateModel(Object source, int from, int to)
        {
            this.fireIntervalAdded(this, from, to);
        }
    }

    private static class MTLListScrollPane extends JScrollPane
    {
        private MTLList mList;

        public MTLListScrollPane(MTLList list)
        {
            super(list);
            this.mList = list;
        }

        /**
         * HORIZONTAL (one row) and VERTICAL_WRAP (columns that grow sideways) only scroll
         * horizontally; VERTICAL and HORIZONTAL_WRAP only scroll vertically.
         */
        public void setLayoutOrientation(MTLListOrientation layoutOrientation)
        {
            switch( layoutOrientation)
            {
                case HORIZONTAL:
                case VERTICAL_WRAP:
                    this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                    this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
                    break;

                case VERTICAL:
                case HORIZONTAL_WRAP:
                    this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                    this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                    break;
            }

        }

        /**
         * Reapplies the table scroll-pane border after every look-and-feel change, which replaces
         * any border set earlier through setBorder.
         */
        @Override
        public void updateUI()
        {
            super.updateUI();
            this.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
        }
    }
}
