/*
 * Draws a table header whose column cells are composite panels (a title strip plus an optional
 * filter strip) and turns mouse presses on them into sort toggles or filter actions.
 * MTLTableColumnHeaderRenderer builds one panel per column from the column's own renderers,
 * falling back to a default column renderer or the inherited header renderer. On a press, the
 * custom UI's mouse handler renders that column's panel again, places it over the column's area,
 * finds the child under the pointer and acts on it. The renderer, UI and gesture recognizer are
 * each created lazily once and then reused; sort and filter state is read from and written to the
 * owning MTLTable.
 */
package com.pellarix.swing.table.swing;

import com.pellarix.swing.common.MTLColumnSortOrder;
import com.pellarix.swing.common.renderers.MTLColumnRenderer;
import com.pellarix.swing.common.swing.MTLColumnExt;
import com.pellarix.swing.common.swing.MTLColumnHeaderFieldPanel;
import com.pellarix.swing.common.swing.MTLColumnHeaderFilterPanel;
import com.pellarix.swing.common.swing.MTLColumnHeaderPanel;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.util.DebugUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXTableHeader;
import org.jdesktop.swingx.table.ColumnHeaderRenderer;

public class MTLTableHeader extends org.jdesktop.swingx.JXTableHeader
{
    /**
     * Value of the pressed-column field before any press has been recorded, matching the -1 that
     * column lookups give for "no column".
     */
    public static final int NO_COLUMN_SELECTED = -1;

    private MTLTableHeaderUI mUI;
    private MTLTableColumnHeaderRenderer mRenderer;
    private MouseGestureRecognizer mMouseGestureRecognizer;

    /**
     * SORT_RESET and SORT_TOGGLE depend on the shift key, SORT_ACTION only on the table being
     * sortable, and SEARCH_ACTION on it being filterable.
     */
    public enum GestureType { SORT_RESET, SORT_TOGGLE, SORT_ACTION, SEARCH_ACTION };

    /**
     * Set by the mouse handler on each press over a header panel, even when the press lands during
     * a column resize.
     */
    private int     mPressedColumnNumber = NO_COLUMN_SELECTED;

    /**
     * Guards against adding the UI's listener twice, since installHeaderListener may be invoked
     * more than once for the same UI.
     */
    private transient boolean tListenerInstalled = false;

    public MTLTableHeader(MTLTable table, TableColumnModel columnModel)
    {
        super(columnModel);
        setBorder(BorderFactory.createEmptyBorder());

        setTable(table);
        // getCellRenderer creates the renderer on first use, so the default renderer and the mouse
        // handler share one instance.
        setDefaultRenderer(getCellRenderer());
        setReorderingAllowed(true);
        setResizingAllowed(true);
    }


    @Override
    public void updateUI()
    {
        // Called only for its side effect, so the renderer exists before the UI is installed and
        // the mouse handler can read it.
        getCellRenderer();

        MTLTableHeaderUI tHeaderUI = getCellUI();
        // Installs the cached UI instead of one looked up from UIManager, so a look-and-feel
        // change keeps the custom mouse handling.
        setUI(tHeaderUI);

        resizeAndRepaint();
        invalidate();
    }

    public MTLTable getMTLTable()
    {
        // The cast fails with a ClassCastException if the header is attached to a table that is
        // not an MTLTable.
        return (MTLTable) getTable();
    }

    public boolean isSortable()
    {
        return getMTLTable().isSortable();
    }

    public boolean isFilterable()
    {
        return getMTLTable().isFilterable();
    }

    public void toggleSortOrder(int selectedColumn)
    {
        getMTLTable().toggleSortOrder(selectedColumn);
    }

    public void resetSortOrder()
    {
        getMTLTable().resetSortOrder();
    }


    public int getPressedColumn() { return mPressedColumnNumber; }

    public void setPressedColumn(int columnNumber) { mPressedColumnNumber = columnNumber; }


    public boolean isGesture(MouseEvent mouseEvent, GestureType gesture)
    {
        // Called for its side effect of creating the recognizer, which would otherwise still be
        // null here.
        createSortGestureRecognizer();
        return mMouseGestureRecognizer.isGesture(mouseEvent, gesture);
    }

    /**
     * Create and return the header's sort gesture recognizer.
     * Here: uses an extended recognizer, created once and reused.
     *
     * @return the header's sort gesture recognizer
     * @see JXTableHeader.SortGestureRecognizer
     */
    @Override
    protected SortGestureRecognizer createSortGestureRecognizer()
    {
        // Returns the same instance on every call, so isGesture and the superclass always consult
        // one recognizer.
        if (mMouseGestureRecognizer == null)
        {
            mMouseGestureRecognizer = new MouseGestureRecognizer(this);
        }
        return mMouseGestureRecognizer;
    }

    /**
     * Installs the UI's mouse listener once.
     */
    @Override
    protected void installHeaderListener()
    {
        MouseInputListener listener =  getCellUI().getMouseListener();
        // Both mouse and motion events go to the same handler; the flag makes a second install a
        // no-op until uninstall clears it.
        if ((listener != null) && !tListenerInstalled)
        {
            tListenerInstalled = true;
            addMouseListener(listener);
            addMouseMotionListener(listener);
        }
    }

    @Override
    protected void uninstallHeaderListener()
    {
        MouseInputListener oldListener =  getCellUI().getMouseListener();

        if (oldListener != null)
        {
            // The flag is cleared before removal so a later install adds the listener again.
            tListenerInstalled = false;
            removeMouseListener(oldListener);
            removeMouseMotionListener(oldListener);
        }
    }

    public MTLTableColumnHeaderRenderer getCellRenderer()
    {
        if (mRenderer == null)
        {
            mRenderer = new MTLTableColumnHeaderRenderer();
        }
        return mRenderer;
    }



    /**
     * Creating the UI also builds its mouse handler, so the first call fixes which listener
     * installHeaderListener will add.
     */
    private MTLTableHeaderUI getCellUI()
    {
        if (mUI == null)
        {
            mUI = new MTLTableHeaderUI(this);
        }
        return mUI;
    }


    /**
     * Reuses the basic header painting and resize/drag handling, and only supplies its own mouse
     * handler.
     */
    private class MTLTableHeaderUI extends BasicTableHeaderUI
    {
        private HeaderMouseInputHandler mMouseInputHandler;

        public MTLTableHeaderUI(MTLTableHeader header)
        {
            // An inner class of the header, so this call sets the header's own border, not one on
            // the UI.
            setBorder(BorderFactory.createEmptyBorder());
            mMouseInputHandler = new HeaderMouseInputHandler(header);
        }

        public MouseInputListener getMouseListener()
        {
            return getMouseInputListener();
        }

        /**
         * Overrides the basic UI's factory hook so the handler built in the constructor is used,
         * not a fresh default one.
         */
        protected MouseInputListener getMouseInputListener()
        {
            return mMouseInputHandler;
        }

        private class HeaderMouseInputHandler extends BasicTableHeaderUI.MouseInputHandler
        {
            private MTLTableHeader mHeader;

            public HeaderMouseInputHandler(MTLTableHeader header)
            {
                mHeader = header;
            }


            @Override
            public void mousePressed(MouseEvent mouseEvent)
            {
                // The basic handler runs first so its drag and resize tracking begins before the
                // press is checked for sort or filter actions.
                super.mousePressed(mouseEvent);
                DebugUtils.println(DranoRaDebugControl.AJ, "MTLTableHeader.HeaderMouseInputHandler.mousePressed( " + mouseEvent.getID() + ")");
                Component     component = null;

                // 1. Determine column number being pressed
                Point         p = mouseEvent.getPoint();
                // Column-model index under the pointer; column 0 is the leftmost displayed column.
                int           columnIndex = mHeader.getColumnIndexAtX(p.x);

                // Using current table-cell renderer, create a column
                component = mRenderer.getTableCellRendererComponent(table, table.getColumnName(columnIndex), false, false, 0, columnIndex);


                // Only composite header panels are handled; any other renderer output leaves the
                // press to the basic handler alone.
                if (component != null && (component instanceof MTLColumnHeaderPanel))
                {
                    MTLColumnHeaderPanel columnHeaderPanel = (MTLColumnHeaderPanel)component;
                    Rectangle headerRect = mHeader.getHeaderRect(columnIndex);
                    columnHeaderPanel.setBounds(headerRect);
                    // The panel is briefly added and validated so its children get real bounds;
                    // without layout getComponentAt could not find the child under the pointer.
                    mHeader.add(columnHeaderPanel);
                    mHeader.validate();

                    // Convert mouse event point to local coordinates!
                    Point updatedPoint = SwingUtilities.convertPoint(mHeader, p, columnHeaderPanel);
                    // Example: if the column starts at x=100 and the press is at x=130,
                    // updatedPoint.x is 30, which picks the title or filter child at that offset.
                    Component selectedComponent =  columnHeaderPanel.getComponentAt(updatedPoint.x, updatedPoint.y);

                    // Remember the pressed column
                    mHeader.setPressedColumn(columnIndex);

                    // A press on a column border starts a resize, so it must not also toggle
                    // sorting.
                    if (!isColumnSizeAdjusting()) // Disable while resizing
                    {
                        // Process mouse event
                        if (selectedComponent instanceof MTLColumnHeaderFieldPanel)
                        {
                            // A press anywhere on the title area toggles that column's sort order
                            // through the table.
                            mHeader.toggleSortOrder(columnIndex);
                        }
                        else if (selectedComponent instanceof MTLColumnHeaderFilterPanel)
                        {
                            MTLColumnHeaderFilterPanel tHeaderFilterPanel = (MTLColumnHeaderFilterPanel)selectedComponent;
                            // The event is re-expressed in the filter panel's coordinates so the
                            // panel can find its own child at the pressed point.
                            MouseEvent subMouseEvent = SwingUtilities.convertMouseEvent(mHeader, mouseEvent, tHeaderFilterPanel);
                            tHeaderFilterPanel.processMouseEvent(subMouseEvent, mHeader, columnHeaderPanel);
                        }
                    }

                    // Cleanup!
                    MTLTableHeaderUI.this.header.remove(columnHeaderPanel);
                }
            }

            /**
             * Is a column currently being resized (resize cursor shown)?
             */
            private boolean isColumnSizeAdjusting()
            {
                // Relies on the basic UI switching the header cursor to a resize cursor while the
                // pointer is over a column edge.
                return mHeader.getCursor().getType()==Cursor.E_RESIZE_CURSOR ||
                    mHeader.getCursor().getType()==Cursor.W_RESIZE_CURSOR;

            }
        }
    }




    /**
     * HeaderRenderer for columnHeaders title/filter panel.
     *
     */
    public static class MTLTableColumnHeaderRenderer extends ColumnHeaderRenderer
    {

        /**
         * Used when a column has neither its own header title nor a cell renderer that yields a
         * component.
         */
        private MTLColumnRenderer mDefaultColumnRenderer;


        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // 1. Setting up
            Component tColumnHeaderComponent;
            // Height passed to the panel for its bottom border.
            int borderBottomSize = 2;  // TODO: remove hard-coded value
            MTLColumnHeaderFieldPanel titlePanel = null;
            MTLColumnRenderer columnRenderer = null;
            MTLTable mtlTable = (MTLTable)table;
            String tTitle = (value != null) ? value.toString() : "";

            // Get column width()
            Rectangle rect = table.getTableHeader().getHeaderRect(column);
            // The panel is sized to the column's current header width, so each call reflects the
            // latest column widths.
            int columnWidth = (int)rect.getWidth();

            MTLColumnExt columnExt;
            MTLColumnHeaderPanel columnPanel = new MTLColumnHeaderPanel(columnWidth, borderBottomSize);

            // Get column order
            MTLColumnSortOrder columnSortOrder = MTLColumnSortOrder.parseOrder(mtlTable.getSortOrder(column));

            // A negative column skips the per-column lookup and falls straight through to the
            // default renderers.
            if (column > -1)
            {
                columnExt = mtlTable.getColumn(column, false);
                if (columnExt != null)
                {
                    // 2. Do we have a header-renderer set up?
                    columnRenderer = columnExt.getColumnRenderer();
                    if (columnRenderer != null)
                    {
                        // Title lookup order: the column's own renderer, then its cell renderer
                        // wrapped in a field panel, then the default column renderer, then the
                        // inherited header renderer.
                        titlePanel = columnRenderer.getHeaderTitleComponent(column, mtlTable, tTitle, columnSortOrder);
                    }
                    // columnRenderer stays set even when it returns no title, so that renderer is
                    // still asked for the filter panel below.
                    if (titlePanel == null)
                    {
                        // We have no valid column header !! Simply use column-renderer:
                        TableCellRenderer cellRenderer = columnExt.getCellRenderer();
                        if (cellRenderer != null)
                        {
                            // Get component from cell renderer:
                            tColumnHeaderComponent = cellRenderer.getTableCellRendererComponent(mtlTable, value, isSelected, hasFocus, row, column);
                            if (tColumnHeaderComponent != null)
                            {
                                titlePanel = new MTLColumnHeaderFieldPanel(column);
                                titlePanel.add(tColumnHeaderComponent, BorderLayout.CENTER);
                            }
                        }
                    }
                }
            }

            if (titlePanel == null)
            {
                // Apply the default column renderer, else the inherited header renderer
                if (mDefaultColumnRenderer != null)
                {
                    columnRenderer = mDefaultColumnRenderer;
                    titlePanel = columnRenderer.getHeaderTitleComponent(column, mtlTable, tTitle, columnSortOrder);
                }
                else
                {
                    // Inherited renderer output is restyled with UIManager header colors and cell
                    // border so it matches the surrounding panels.
                    tColumnHeaderComponent = super.getTableCellRendererComponent(table, value, hasFocus, hasFocus, column, column);
                    if (tColumnHeaderComponent != null)
                    {
                        titlePanel = new MTLColumnHeaderFieldPanel(column);
                        titlePanel.add(tColumnHeaderComponent, BorderLayout.CENTER);

                        tColumnHeaderComponent.setBackground(UIManager.getColor("TableHeader.background"));
                        tColumnHeaderComponent.setForeground(UIManager.getColor("TableHeader.foreground"));
                        ((JComponent) tColumnHeaderComponent).setBorder(UIManager.getBorder("TableHeader.cellBorder"));
                    }
                }
            }

            // Add border
            titlePanel.setBorder(new CompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Table.gridColor")),
                    titlePanel.getBorder()));


            // Attach title panel
            columnPanel.setTitle(titlePanel, mtlTable.getHeaderHeight());

            // Without filtering the panel holds only the title strip.
            if (mtlTable.isFilterable())
            {
                MTLColumnHeaderFilterPanel filterPanel = null;
    
                // Start processing filter-panel....
                if (columnRenderer != null)
                {
                    filterPanel = columnRenderer.getHeaderFilterComponent(column, mtlTable, columnWidth, mtlTable.getFilterHeight());
                }

                // Used when no renderer was consulted or the consulted one supplies no filter
                // component.
                if (filterPanel == null)
                {
                    // Create a default filter
                    JTextField textComponent = new JTextField();

                    // Falls back to the normal header background when the look and feel defines no
                    // disabled background.
                    Color background = UIManager.getColor("TableHeader.disabledBackground");
                    if (background == null)
                    {
                        background = UIManager.getColor("TableHeader.background");
                    }

                    textComponent.setBackground(background);
                    textComponent.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("Table.gridColor")));
                    // Read-only placeholder with a one-pixel right grid line, so every column
                    // keeps a filter strip of the same height.
                    textComponent.setEditable(false);

                    // Create read-only entry field.
                    filterPanel = new MTLColumnHeaderFilterPanel();
                    filterPanel.add(textComponent, BorderLayout.CENTER);
                }

                // Attach filter panel
                columnPanel.setFilter(filterPanel, mtlTable.getFilterHeight());
            }

            // Recomputes the panel size from its title and filter parts before the panel is
            // returned for painting or hit testing.
            columnPanel.updateSize();
            return columnPanel;
        }

        /**
         * Set to null to fall back to the inherited header renderer for columns without their own.
         */
        public void setDefaultColumnRenderer(MTLColumnRenderer defaultRenderer)
        {
            mDefaultColumnRenderer = defaultRenderer;
        }

        public MTLColumnRenderer getDefaultColumnRenderer()
        {
            return mDefaultColumnRenderer;
        }
    }


    /**
     * Gestures for sorting columns recognized from mouse events.
     * <ul>
     * <li> reset gesture: mouse events with shift modifier:
     * <code> (e.getModifiersEx() & (SHIFT_DOWN_MASK) != 0) </code>
     * <li> toggle gesture: mouse events without shift modifier:
     * <code> (e.getModifiersEx() & (SHIFT_DOWN_MASK) == 0) </code>
     * </ul>
     * Uses isAllowed() for checking prohibited gestures.
     *
     */
    public static class MouseGestureRecognizer extends JXTableHeader.SortGestureRecognizer
    {
        private MTLTableHeader mHeader;

        MouseGestureRecognizer(MTLTableHeader header)
        {
            mHeader = header;
        }

        /**
         * Example: a shift plus left click on an enabled, sortable header gives true for
         * SORT_RESET and false for SORT_TOGGLE; any failing isAllowed check makes every type
         * false.
         */
        boolean isGesture(MouseEvent mouseEvent, GestureType gesture)
        {
            boolean gestureOK = isAllowed(mouseEvent);

            if (gestureOK)
            {
                switch (gesture)
                {
                    case SORT_RESET:
                        // Sorting must be enabled on the table as well as the modifier matching.
                        gestureOK = mHeader.isSortable() && isResetModifier(mouseEvent);
                        break;
                    case SORT_TOGGLE:
                        gestureOK = mHeader.isSortable() && !isResetModifier(mouseEvent);
                        break;
                    case SORT_ACTION:
                        gestureOK = mHeader.isSortable();
                        break;
                    case SEARCH_ACTION:
                        gestureOK = mHeader.isFilterable();
                        break;
                    default:
                        gestureOK = false;
                }
            }

            return gestureOK;
        }

        /**
         * Returns true only if
         * <ul>
         * <li> isLeftMouseButton
         * <li> header is enabled
         * <li> no column is being resized
         * </ul>
         */
        protected boolean isAllowed(MouseEvent mouseEvent)
        {
            return SwingUtilities.isLeftMouseButton(mouseEvent) && 
                    mHeader.isEnabled() &&
                    mHeader.getResizingColumn() == null;
        }

        /**
         * {@inheritDoc}
         *
         * here: returns true if the shift modifier is down.
         */
        @Override
        protected boolean isResetModifier(MouseEvent e)
        {
           // Only the shift bit is tested, so other modifiers held with shift still count as a
           // reset.
           return (e.getModifiersEx() & (MouseEvent.SHIFT_DOWN_MASK)) == MouseEvent.SHIFT_DOWN_MASK;
        }
    }


    public MTLColumnExt getColumnExt(int columnIndex)
    {
        // Throws ClassCastException if the model holds a plain TableColumn rather than an
        // MTLColumnExt.
        return (MTLColumnExt) getColumnModel().getColumn(columnIndex);
    }

     public int getColumnIndexAtX(int x)
    {
        // Delegates to the column model, which returns -1 when x is past the last column.
        return getColumnModel().getColumnIndexAtX(x);
    }

}
