/*
 * Abstract Swing panel that puts an MTLTable inside a scroll pane whose vertical bar is always
 * shown, and routes entries, selection, sorting, filtering and column setup to that table and its
 * MTLTableModel. Subclasses add MTLTableRowEntry objects through the protected methods, and each
 * add grows the row height to fit the tallest renderer in the first view row. Public column
 * indices are shifted up by one before they reach the table, because table column 0 holds the
 * selection value. Listeners, mouse handlers and drag gestures are attached to the inner table,
 * not to the panel. Row indices used by the selection methods are view indices, which differ from
 * model indices once sorting or filtering applies.
 */
package com.pellarix.swing.table;

import com.pellarix.swing.common.MTLColumnSettings;
import com.pellarix.swing.common.renderers.MTLColumnRenderer;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefault;
import com.pellarix.swing.common.swing.MTLColumnExt;
import com.pellarix.swing.table.models.MTLTableModel;
import com.pellarix.swing.table.swing.MTLTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

public abstract class MTLTableSystem extends JPanel
{
	/**
	 * Extra pixels allowed per row when a visible-entry count is turned into a panel height.
	 */
	private static final int ENTRY_SPACER = 3;

	public static final int	COL_NS = -1;
		
	private final MTLTable mTable;
	private final MTLTableModel mModel;
	private final MTLTableScrollPane mScrollPane;
	private DragSource mDragSource = DragSource.getDefaultDragSource();

	/**
	 * Read when setColumnDetails is called without a renderer, so replacing it later does not
	 * change columns that are already set up.
	 */
	private MTLColumnRenderer mDefaultColumnRenderer;

	public MTLTableSystem(int finalColumnNumber)
	{
		super(new BorderLayout());

		//Register our own icons at startup unless the keys are already set
		setIconDefaults("JXMonthView.monthUpFileName", "/org/jdesktop/swingx/plaf/basic/resources/month-up.png"); 
		// These icons go into the shared UIManager defaults, so every component that reads these
		// keys sees them, not only this table.
		setIconDefaults("JXMonthView.monthDownFileName", "/org/jdesktop/swingx/plaf/basic/resources/month-down.png"); 
		setIconDefaults("MTLColumnRenderer.fromMonth", "/com/pellarix/common/gui/table/icons/fromNormal.gif"); 
		setIconDefaults("MTLColumnRenderer.toMonth", "/com/pellarix/common/gui/table/icons/toNormal.gif"); 
		setIconDefaults("MTLColumnRenderer.expandCalendar", "/com/pellarix/common/gui/table/icons/expandNormal.gif"); 
		setIconDefaults("MTLColumnRenderer.contractCalendar", "/com/pellarix/common/gui/table/icons/contractNormal.gif"); 
		setIconDefaults("MTLColumnRenderer.acceptButton", "/com/pellarix/common/gui/table/icons/okNormal.gif"); 

		mTable = new MTLTable();
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mTable.setColumnControlVisible(true);

		// The model is built after the table because its constructor takes the table.
		mModel = new MTLTableModel(mTable, finalColumnNumber);
	
		mScrollPane = new MTLTableScrollPane(mTable);
		
		mScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		this.add(mScrollPane, BorderLayout.CENTER);

		// Uses the table's current row height, so a later setRowHeight does not update this
		// minimum unless this is called again.
		setMinimumVisibleEntries(1);

		mDefaultColumnRenderer = new MTLColumnRendererDefault();
	}

	/**
	 * Returns null when the key is absent or holds something that is not an Icon, for example when
	 * setIconDefaults found no resource.
	 */
	public static Icon getIcon(String uiDefaultsKey)
	{
		UIDefaults uiDefaults = UIManager.getDefaults();
		Icon icon = uiDefaults.getIcon(uiDefaultsKey);
		return icon;
	}

	public void scrollToSelected()
	{
		Rectangle r = mTable.getCellRect(mTable.getSelectedRow(), mTable.getSelectedColumn(), true);
		mTable.scrollRectToVisible(r);
	}

	public void setDefaultColumnRenderer(MTLColumnRenderer defaultRenderer)
	{
		mDefaultColumnRenderer = defaultRenderer;
	}
	
	public void toggleSortOrder(int columnIndex)
	{
   	    // The caller's index is shifted past the selection column and then converted to a view
   	    // index; a negative result means the column has no view position, and the toggle is
   	    // skipped.
   	    columnIndex = mTable.convertColumnsToView(columnIndex+1);
   	    if (columnIndex > -1)
   	    {
			mTable.toggleSortOrder(columnIndex);
   	    }
	}

    public MTLColumnExt getTableColumn(int columnIndex)
    {
    	MTLColumnExt column = null;
   	    // Same shift and conversion as toggleSortOrder; null is returned when the column has no
   	    // view position.
   	    columnIndex = mTable.convertColumnsToView(columnIndex+1);
   	    if (columnIndex > -1)
   	    {
   	    	column = mTable.getColumn(columnIndex, true);
   	    }
   	    return column;
    }

    public void addDataListener(TableModelListener dataListener)
	{
		mTable.getModel().addTableModelListener(dataListener);
	}

    public void removeDataListener(TableModelListener dataListener)
	{
		mTable.getModel().removeTableModelListener(dataListener);
	}

    public void addSelectionListener( ListSelectionListener selectionListener )
	{
		mTable.getSelectionModel().addListSelectionListener( selectionListener );
	}
    
    public void removeSelectionListener( ListSelectionListener selectionListener )
	{
		mTable.getSelectionModel().removeListSelectionListener( selectionListener );
	}
    
    @Override
	public void addMouseListener(MouseListener mouseListener)
	{
		mTable.addMouseListener(mouseListener);
	}
	
    @Override
	public void removeMouseListener(MouseListener mouseListener)
	{
		mTable.removeMouseListener(mouseListener);
	}

	public void clear()
	{
		// Selection is cleared before the model is emptied and the filters are reset.
		this.clearSelection();
		this.clear(true);
	}

	/**
	 * With false, the model is emptied but the active filters stay, so rows added later still pass
	 * through them; with true, the filters are reset and applied again.
	 */
	public void clear(boolean clearFilters)
	{
		mModel.clear();
		if (clearFilters)
		{
			mTable.resetFilters();
			mTable.filter();
		}
	}

	public void filter()
	{
		mTable.filter();
	}

	public int getEntryCount()
	{
		// Counts view rows, so rows hidden by a filter are left out; getAllTableEntries reads
		// model rows instead.
		return mTable.getRowCount();
	}

    protected void setSelectionMode(int selectionMode)
	{
		mTable.setSelectionMode(selectionMode);
	}

	public void clearSelection()
	{
		mTable.getSelectionModel().clearSelection();
	}

	public void setSelectedRow(int row)
	{
		// row is a view index, and it replaces any current selection.
		mTable.getSelectionModel().setSelectionInterval(row, row);
	}

	public void setSelectedRows(int[] rows)
	{
		// Clearing first makes the result exactly the listed view rows. While the constructor's
		// single-selection mode is in force, each add replaces the previous one, so only the last
		// index stays selected.
		mTable.clearSelection();
		for (int i=0; i<rows.length; i++)
		{
			mTable.addRowSelectionInterval(rows[i], rows[i]);	
		}
	}

    public void createDragGesture(int actionCopy, DragGestureListener listener)
    {
    	// The recognizer watches the inner table, so drags start from the rows; actionCopy is
    	// passed through as the drag action mask.
    	mDragSource.createDefaultDragGestureRecognizer(mTable, actionCopy, listener);
    }

	
	//////////////////////////////////////////////////////////////////////////////////////////////
	// Table Set up Methods
	//////////////////////////////////////////////////////////////////////////////////////////////
	public void setMinimumVisibleEntries(int entryCount)
	{
		// Height is entryCount * (row height + ENTRY_SPACER), and width keeps its current value;
		// with 16-pixel rows and 5 entries, this gives 5 * 19 = 95 pixels.
		this.setMinimumSize(new Dimension(this.getMinimumSize().width,entryCount*(mTable.getRowHeight() + ENTRY_SPACER)));
	}

	public void setPreferredVisibleEntries(int entryCount)
	{
		this.setPreferredSize(new Dimension(this.getPreferredSize().width,entryCount*(mTable.getRowHeight() + ENTRY_SPACER)));
	}

	public void setMaximumVisibleEntries(int entryCount)
	{
		this.setMaximumSize(new Dimension(this.getMaximumSize().width,entryCount*(mTable.getRowHeight() + ENTRY_SPACER)));
	}

	@Override
	public void setBorder(Border border)
	{
		// The JPanel constructor can call setBorder while it installs its UI, before mScrollPane
		// is assigned, hence the null check. The border goes to the scroll pane, and the panel's
		// own border is never set.
		if (mScrollPane != null)
		{
			mScrollPane.setBorder(border);
		}
	}
	
	protected void setRowHeight(int headerHeight, int filterHeight, int rowHeight)
	{
		mTable.setHeaderHeight(headerHeight);
		mTable.setFilterHeight(filterHeight);
		// addTableEntry can later raise this value to fit a taller renderer, and the visible-entry
		// setters pick it up only if they are called afterwards.
		mTable.setRowHeight(rowHeight);
	}

	protected void setControlsVisible(boolean visible)
	{
		mTable.setColumnControlVisible(visible);
	}

	protected void setFilterable(boolean filterable)
	{
		mTable.setFilterable(filterable);
	}

	protected void setSortable(boolean sortable)
	{
		mTable.setSortable(sortable);
	}
	
	protected void setColumnDetails(int columnIndex, String title, int fixedWidth, boolean visible)
	{
		// One width serves as minimum, maximum and preferred width, which pins the column to it,
		// and the default renderer is applied.
		setColumnDetails(columnIndex, title, fixedWidth, fixedWidth, fixedWidth, visible, null);
	}

	protected void setColumnDetails(int columnIndex, String title, int minWidth, int maxWidth, int prefWidth, boolean visible, MTLColumnRenderer renderer)
	{
		setColumnDetails(columnIndex, title, minWidth, maxWidth, prefWidth, visible, renderer, null);
	}

	protected void setColumnDetails(int columnIndex, String title, int minWidth, int maxWidth, int prefWidth, boolean visible, MTLColumnRenderer renderer, Comparator comparator)
	{
	 	    // Add one to skip the first column (the selection value), which is
	 	    // ignored by the table model as well.
   	    columnIndex++;

   	    // When the table has no column at the shifted index, the whole call does nothing.
   	    MTLColumnExt tableColumn = mTable.getColumn(columnIndex, true);
		if (tableColumn != null)
		{
			if (title == null)
			{
				title = "";
			}

			tableColumn.setHeaderValue(title);
			
			// A negative width leaves that bound unchanged, so -1 means keep the current value.
			if (minWidth > -1)
			{
				tableColumn.setMinWidth(minWidth);
			}
			if (maxWidth > -1)
			{
				tableColumn.setMaxWidth(maxWidth);
			}
			if (prefWidth > -1)
			{
				tableColumn.setPreferredWidth(prefWidth);
			}

			if (renderer != null)
			{
				tableColumn.setColumnRenderer(renderer);
			}
			else
			{
				// Uses whatever default renderer is set at this moment, so
				// setDefaultColumnRenderer must come first to take effect here.
				tableColumn.setColumnRenderer(mDefaultColumnRenderer);
			}

			if (comparator != null)
			{
				tableColumn.setComparator(comparator);
			}

			// Editability follows whether the column already has a cell editor, so the editor must
			// be set before this call.
			tableColumn.setEditable(tableColumn.getCellEditor() != null);

			// columnIndex is already shifted here, so it is passed as is; setColumnVisibility
			// below adds the one itself.
			mTable.setColumnVisibility(columnIndex,visible);
		}
	}

	protected void setColumnVisibility(int columnIndex, boolean visible)
	{
   	    mTable.setColumnVisibility(columnIndex+1,visible);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	// Table Methods
	//////////////////////////////////////////////////////////////////////////////////////////////
	protected void addTableEntry(MTLTableRowEntry entry)
	{
    	mModel.addTableEntry(entry);

    	// Calculate the height needed for the rows. This may change if a control is displayed
		int height = mTable.getRowHeight();
		// The height only grows. It starts from the current row height and takes the maximum
		// preferred height of each column's prepared renderer in view row 0; a current 16 and a
		// control wanting 22 gives 22 for every row.
		if ( mTable.getRowCount() > 0 )
		{
			for (int c=0; c < mTable.getColumnCount(); c++)
			{
				TableCellRenderer cellRenderer = mTable.getCellRenderer(0, c);
				Component comp = mTable.prepareRenderer(cellRenderer, 0, c);
				int h = comp.getPreferredSize().height;
				height = Math.max(height, h);
			}
		}
		// Unlike addTableEntries, no filter pass runs after a single add.
		mTable.setRowHeight(height);
	}

	protected void addTableEntries(Collection<MTLTableRowEntry> entries)
	{
		mModel.addTableEntries(entries);

		// Calculate the height needed for the rows. This may change if a control is displayed
		int height = mTable.getRowHeight();
		if ( mTable.getRowCount() > 0 )
		{
			for (int c=0; c < mTable.getColumnCount(); c++)
			{
				TableCellRenderer cellRenderer = mTable.getCellRenderer(0, c);
				Component comp = mTable.prepareRenderer(cellRenderer, 0, c);
				int h = comp.getPreferredSize().height;
				height = Math.max(height, h);
			}
		}
		mTable.setRowHeight(height);

		// Filters are applied again so that the newly added rows obey them.
		this.filter();
	}

	protected void setSelectedEntry(MTLTableRowEntry entry)
	{
		if ( entry != null)
		{
			int row = mModel.getRowFromEntry(entry);
			// The model row is converted to a view row; -1 means the entry has no visible row, and
			// the current selection is then kept.
			row = mTable.convertRowIndexToView(row);
			if ( row != -1)
			{
				mTable.getSelectionModel().setSelectionInterval(row, row);
			}
		}
		else
		{
			mTable.getSelectionModel().clearSelection();
		}
	}

	protected MTLTableRowEntry[] getAllTableEntries()
	{
		//Return unfiltered entries
		int rows = mModel.getRowCount();
		MTLTableRowEntry[] entries = new MTLTableRowEntry[rows];
		for (int i=0; i<entries.length;i++)
		{
			entries[i] = mModel.getTableEntry(i);
		}
		return entries;
	}

	protected MTLTableRowEntry getSelectedTableEntry()
	{
		// getSelectedRow gives a view index, and getFilteredTableEntry resolves it against the
		// filtered view.
		return getFilteredTableEntryAtRow(mTable.getSelectedRow());
	}

	protected MTLTableRowEntry[] getSelectedTableEntries()
	{
		// Entries come back in the order of the selected view rows.
		int[] rows = mTable.getSelectedRows();
		MTLTableRowEntry[] entries = new MTLTableRowEntry[rows.length];
		for (int i=0; i<entries.length;i++)
		{
			entries[i] = getFilteredTableEntryAtRow(rows[i]);
		}
		return entries;
	}

	protected MTLTableRowEntry getFilteredTableEntryAtRow(int row)
	{
		return mModel.getFilteredTableEntry(row);
	}

	protected void removeTableEntry(MTLTableRowEntry entry)
	{
		// Unlike the add methods, this neither recalculates the row height nor runs a filter pass.
		mModel.removeTableEntry(entry);
	}

	protected MTLTableRowEntry setSelectedTableEntry(Point point)
	{
		MTLTableRowEntry selectedThisRow = null;
		// rowAtPoint gives -1 when the point lies outside every row; the selection is then cleared
		// and null is returned.
		int selectedRow = mTable.rowAtPoint(point);
		if (selectedRow > -1)
		{
			mTable.setRowSelectionInterval(selectedRow, selectedRow);
			selectedThisRow = getFilteredTableEntryAtRow(selectedRow);
		}
		else
		{
			mTable.clearSelection();
		}
		
		return selectedThisRow;
	}

	public boolean isColumnEditable(Point point)
	{
		// columnAtPoint gives a view column index, which is passed unchanged to the table's
		// editability check.
		int column = mTable.columnAtPoint(point);
		return mTable.isColumnEditable(column);
	}

	/**
	 * Sets the column settings of the table
	 * @param settings the column details to set
	 */
	public void setColumnSettings(ArrayList<MTLColumnSettings> settings)
	{
		mTable.setColumnSettings(settings);
	}
	
	public ArrayList<MTLColumnSettings> getColumnSettings()
	{
		return mTable.getColumnSettings();
	}
	
	/**
	 * Scroll pane that restyles itself on every look-and-feel update.
	 */
	private static class MTLTableScrollPane extends JScrollPane
	{
		public MTLTableScrollPane(MTLTable table)
		{
			super(table);
		}

		@Override
		public void updateUI()
		{
			super.updateUI();

			// super.updateUI installs the look and feel's scroll-pane defaults, so the table
			// border and header background must be set after it, or a theme change would revert
			// them. This also runs from the JScrollPane constructor.
			this.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
			this.setBackground(UIManager.getColor("TableHeader.background"));
		}		
	}

	/**
	 * Loads imagePath as an absolute class-path resource, but only when the key holds no Icon yet;
	 * a missing resource leaves the key unset, and getIcon then returns null for it.
	 */
	private static void setIconDefaults(String uiKey, String imagePath)
	{
		UIDefaults uiDefaults = UIManager.getDefaults();
		Icon icon = uiDefaults.getIcon(uiKey);
		if (icon == null)
		{
			//The key has not been set yet, so create our own replacement
			URL normalURL = com.pellarix.swing.table.MTLTableSystem.class.getResource(imagePath);
			if (normalURL != null)
			{
				icon = new ImageIcon(normalURL);
				if (icon != null)
				{
					uiDefaults.put(uiKey, icon);
				}
			}
		}		
	}
}
