/*
 * Wires an MTLTable to an MTLTableDataModel and an MTLTableColumnModel, hides the key column, and
 * offers row access by either model index or filtered view index. When filters are set, filtered
 * access reads the key column for the view row through MTLTableAdapter, then looks up the entry by
 * that key in the data model. Additions, removals, updates and listener calls are passed straight
 * to the data model, which fires the table events.
 */
package com.pellarix.swing.table.models;

import com.pellarix.swing.table.MTLTableRowEntry;
import com.pellarix.swing.table.swing.MTLTable;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.decorator.ComponentAdapter;

public class MTLTableModel
{
  public static final int KEY_COLUMN = 0;
  public static final int ROW_NOT_FOUND = -1;

  // private fields
  // --------------------------------------------------------------------
  private MTLTable mTable;
  private MTLTableDataModel mTableDataModel;
  private MTLTableColumnModel mTableColumnModel;
  private MTLTableAdapter mTableAdapter;

  // protected fields
  // --------------------------------------------------------------------
  protected int mNextEmptyRow = 0;
  protected int mNumRows = 0;

  public MTLTableModel(MTLTable table, int aFinalColumnNumber)
  {
    mTable = table;

    mTableDataModel = new MTLTableDataModel(aFinalColumnNumber);
    mTableColumnModel = new MTLTableColumnModel();
    mTableAdapter = new MTLTableAdapter(mTable);

    mTable.setModel(mTableDataModel);

    // Use the custom column model together with its column factory.
    mTable.setColumnModel(mTableColumnModel);

    // The factory has to be set before createDefaultColumnsFromModel so each generated column is
    // an MTLColumnExt, which MTLTableColumnModel.getColumn casts to.
    mTable.setColumnFactory(mTableColumnModel.createColumnFactory());

    mTable.createDefaultColumnsFromModel();

    // Hide column zero; it was only added to link entries in the table.
    TableColumn col = mTableColumnModel.getColumn(KEY_COLUMN);

    // Zero minimum, maximum and preferred width keep the key column present but zero pixels wide
    // and not resizable.
    col.setMinWidth(0);
    col.setMaxWidth(0);
    col.setPreferredWidth(0);
  }

  public int getFilteredColumnCount()
  {
    return getTableAdapter().getColumnCount();
  }

  public int getFilteredRowCount()
  {
    return getTableAdapter().getRowCount();
  }

  public int getRowCount()
  {
    return getTableDataModel().getRowCount();
  }

  public boolean isFilteredCellEditable(int aFilteredRowIndex, int aFilteredColumnIndex)
  {
    // View row and column are converted to model indices first; the data model reports every cell
    // as editable.
    return getTableAdapter().isCellEditable(mTable.convertRowIndexToModel(aFilteredRowIndex),
      mTable.convertColumnIndexToModel(aFilteredColumnIndex));
  }

  public synchronized MTLTableRowEntry getFilteredTableEntry(int row)
  {
    MTLTableRowEntry value = null;

    // -1 or lower yields null.
    if (row > ROW_NOT_FOUND)
    {
      // With filters set, the row is read as a view row: its key in column 0 is fetched through
      // the adapter and resolved by key in the data model. Without filters, it is taken directly
      // as a model row.
      if (mTable.getFilters() != null)
      {
        Integer key = (Integer) getTableAdapter().getFilteredValueAt(row, KEY_COLUMN);

        value = getTableDataModel().getTableEntry(key);
      }
      else
      {
        value = getTableEntry(row);
      }
    }

    return value;
  }

  public synchronized MTLTableRowEntry getTableEntry(int row)
  {
    MTLTableRowEntry value = null;
    if (row > ROW_NOT_FOUND)
    {
      value = getTableDataModel().getTableEntry(row);
    }

    return value;
  }

  public synchronized void setFilteredTableEntry(int aFilteredRowIndex, int aColumn, Object aValue)
  {
    if (aFilteredRowIndex > ROW_NOT_FOUND)
    {
      if (mTable.getFilters() != null)
      {
        Integer key = (Integer) getTableAdapter().getFilteredValueAt(aFilteredRowIndex, KEY_COLUMN);

        // aColumn goes to the entry unshifted, so it is an entry column index (0 is the first data
        // column), and the write bypasses the data model's setValueAt.
        getTableDataModel().getTableEntry(key).setValueAtColumn(aColumn, aValue);
      }
      else
      {
        setTableEntry(aFilteredRowIndex,aColumn,aValue);
      }
    }

  }

  public synchronized void setTableEntry(int aRowIndex, int aColumn, Object aValue)
  {
    if (aRowIndex > ROW_NOT_FOUND)
    {
      // Uses the same unshifted entry column as the filtered path.
      getTableDataModel().getTableEntry(aRowIndex).setValueAtColumn(aColumn, aValue);
    }
  }

  public synchronized void addTableEntry(MTLTableRowEntry aEntry)
  {
    getTableDataModel().addTableEntry(aEntry);
  }

  public synchronized void addTableEntries(Collection<MTLTableRowEntry> aEntries)
  {
    getTableDataModel().addTableEntries(aEntries);
  }

  public synchronized void updateTableEntry(MTLTableRowEntry aEntry, int aIndex)
  {
    getTableDataModel().updateTableEntry(aEntry, aIndex);
  }

  public synchronized void removeTableEntry(MTLTableRowEntry aEntry)
  {
    getTableDataModel().removeTableEntry(aEntry);
  }

  public synchronized void clear()
  {
    getTableDataModel().clear();
  }

  public synchronized int getRowFromEntry(MTLTableRowEntry aTableRowEntry)
  {
    return getTableDataModel().getRowFromEntry(aTableRowEntry);
  }

  public void addTableModelListener(TableModelListener tml)
  {
    getTableDataModel().addTableModelListener(tml);
  }

  public void removeTableModelListener(TableModelListener tml)
  {
    getTableDataModel().removeTableModelListener(tml);
  }

  public TableModelListener[] getTableModelListeners()
  {
    return getTableDataModel().getTableModelListeners();
  }

  public String getColumnName(int column)
  {
    return getTableDataModel().getColumnName(column);
  }

  /**
   * Returns the data model for the table
   * 
   * @return the data model for the table
   */
  protected MTLTableDataModel getTableDataModel()
  {
    return mTableDataModel;
  }

  /**
   * Returns the adapter allowing access to filtered cell values.
   * 
   * @return the adapter allowing access to filtered cell values.
   */
  protected MTLTableAdapter getTableAdapter()
  {
    return mTableAdapter;
  }

  /**
   * Maps SwingX ComponentAdapter queries onto an MTLTable; getValue, getString, isEditable,
   * isSelected and hasFocus read the row and column fields inherited from ComponentAdapter.
   */
  public static class MTLTableAdapter extends ComponentAdapter
  {
    private final MTLTable mAdapterTable;

    public MTLTableAdapter(MTLTable aTable)
    {
      super(aTable);
      mAdapterTable = aTable;
    }

    /**
     * Returns the table this adapter works on.
     */
    public MTLTable getTable()
    {
      return mAdapterTable;
    }

    /**
     * {@inheritDoc}
     */
    public String getColumnName(int columnIndex)
    {
      TableColumn column = getColumnByModelIndex(columnIndex);
      // A model index with no matching column gives an empty name.
      return column != null ? column.getHeaderValue().toString() : "";
    }

    protected TableColumn getColumnByModelIndex(int modelColumn)
    {
      // Passing true includes hidden columns, so a hidden column is still found by its model index
      // and still counts as testable.
      List columns = mAdapterTable.getColumns(true);
      for (Iterator iter = columns.iterator(); iter.hasNext();)
      {
        TableColumn column = (TableColumn) iter.next();
        if (column.getModelIndex() == modelColumn)
          return column;
      }
      return null;
    }

    /**
     * {@inheritDoc}
     */
    public String getColumnIdentifier(int columnIndex)
    {
      TableColumn column = getColumnByModelIndex(columnIndex);
      Object identifier = column == null ? null : column.getIdentifier();
      return identifier == null ? null : identifier.toString();
    }

    /**
     * {@inheritDoc}
     */
    public int getColumnCount()
    {
      return mAdapterTable.getColumnCount();
    }

    /**
     * {@inheritDoc}
     */
    public int getRowCount()
    {
      return mAdapterTable.getRowCount();
    }

    /**
     * {@inheritDoc}
     */
    public Object getValueAt(int row, int column)
    {
      // Row and column are model indices passed straight to the data model, while
      // getFilteredValueAt converts a view row first.
      return mAdapterTable.getModel().getValueAt(row, column);
    }

    /**
     * {@inheritDoc}
     */
    public void setValueAt(Object aValue, int row, int column)
    {
      mAdapterTable.getModel().setValueAt(aValue, row, column);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isCellEditable(int row, int column)
    {
      return mAdapterTable.getModel().isCellEditable(row, column);
    }

    /**
     * {@inheritDoc}
     * 
     */
    public boolean isTestable(int column)
    {
      return getColumnByModelIndex(column) != null;
    }

    /**
     * {@inheritDoc}
     */
    public Object getFilteredValueAt(int row, int column)
    {
      // Only the row is converted; the column stays a model index, which lets MTLTableModel read
      // key column 0 for a view row even though that column is zero-width.
      return getValueAt(mAdapterTable.convertRowIndexToModel(row), column);
    }

    /**
     * {@inheritDoc}
     */
    public Object getValue()
    {
      // Uses the table's own view-indexed getValueAt, unlike getValueAt above.
      return mAdapterTable.getValueAt(row, column);
    }

    /**
     * {@inheritDoc}
     */
    public String getFilteredStringAt(int row, int column)
    {
      int viewColumn = modelToView(column);
      // A model column with no view position (convertColumnIndexToView gives -1) falls back to the
      // base class.
      if (viewColumn >= 0)
        return mAdapterTable.getStringAt(row, viewColumn);
      else
        return super.getFilteredStringAt(row, column);
    }

    /**
     * {@inheritDoc}
     */
    public String getString()
    {
      return mAdapterTable.getStringAt(row, column);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEditable()
    {
      return mAdapterTable.isCellEditable(row, column);
    }

    /**
     * {@inheritDoc}
     * 
     */
    public boolean isSelected()
    {
      return mAdapterTable.isCellSelected(row, column);
    }

    /**
     * {@inheritDoc}
     * 
     */
    public boolean hasFocus()
    {
      boolean rowIsLead = mAdapterTable.getSelectionModel().getLeadSelectionIndex() == row;
      boolean colIsLead =
        mAdapterTable.getColumnModel().getSelectionModel().getLeadSelectionIndex() == column;

      // True only when the table owns focus and the row and column are each the lead of their
      // selection models.
      return mAdapterTable.isFocusOwner() && rowIsLead && colIsLead;
    }

    /**
     * {@inheritDoc}
     */
    public int modelToView(int columnIndex)
    {
      return mAdapterTable.convertColumnIndexToView(columnIndex);
    }

    /**
     * {@inheritDoc}
     */
    public int viewToModel(int columnIndex)
    {
      return mAdapterTable.convertColumnIndexToModel(columnIndex);
    }
  }
}
