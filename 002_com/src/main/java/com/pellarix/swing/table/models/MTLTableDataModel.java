/*
 * Stores table rows as a list of wrappers, each pairing an MTLTableRowEntry with an integer key
 * from a class-wide counter, and presents them as a Swing table model whose column 0 is that key.
 * Every other model column index is shifted down by one before it reaches the entry, and header
 * names are stored under the same shifted index. Adding, updating, removing and clearing change
 * the list and fire the matching row events. Every method that touches the row list or the header
 * map is synchronized on the model.
 */
package com.pellarix.swing.table.models;

import com.pellarix.swing.table.MTLTableRowEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

public class MTLTableDataModel extends AbstractTableModel
{
  public static final String KEY_COLUMN_HEADER_NAME = "KEY";

  // private fields
  // --------------------------------------------------------------------
  private static int mKeyCounter = 0;
  private int mColumnSize = 0;
  private List<MTLTableRowEntryWrapper> mTableData = null;
  private Map<Integer, String> mTableHeader = null;

  public MTLTableDataModel(int aFinalColumnNumber)
  {
    // Add 1 to account for key column.
    mColumnSize = aFinalColumnNumber + 1;
    mTableData = new ArrayList<MTLTableRowEntryWrapper>();
    mTableHeader = new TreeMap<Integer, String>();
  }

  public int getColumnCount()
  {
    // mColumnSize already counts the key column, so one more is added on top: aFinalColumnNumber 3
    // gives mColumnSize 4 and a reported count of 5.
    return mColumnSize + 1;
  }

  public synchronized int getRowCount()
  {
    return mTableData.size();
  }

  public boolean isCellEditable(int aRow, int aColumn)
  {
    return true;
  }

  public synchronized Object getValueAt(int aRow, int aColumn)
  {
    Object value = null;

    // An empty model returns null for every cell instead of indexing the list.
    if (getRowCount() > 0)
    {
      synchronized (mTableData)
      {
        MTLTableRowEntryWrapper entry = mTableData.get(aRow);

        value = entry.getValueAtColumn(aColumn);
      }
    }

    return value;
  }

  public synchronized void setValueAt(Object aValue, int aRow, int aColumn)
  {
    if (getRowCount() > 0)
    {
      synchronized (mTableData)
      {
        MTLTableRowEntryWrapper entry = mTableData.get(aRow);

        entry.setValueAtColumn(aColumn, aValue);
      }
    }
  }

  public synchronized void setColumnName(int aColumn, String aColumnName)
  {
    mTableHeader.put(new Integer(aColumn), aColumnName);
  }

  public synchronized String getColumnName(int aColumn)
  {
    String value = "";

    // Model column 0 is the key column and other columns are looked up one lower, so
    // setColumnName(0, "Name") titles model column 1, and a column that was never named gives
    // null.
    if (aColumn == 0)
    {
      value = KEY_COLUMN_HEADER_NAME;
    }
    else
    {
      aColumn--;
      value = mTableHeader.get(new Integer(aColumn));
    }

    return value;
  }

  public synchronized void clear()
  {
    // The count is taken before clearing so the event spans rows 0 to rows - 1; an empty model
    // fires nothing.
    int rows = getRowCount();
    mTableData.clear();

    if (rows > 0)
    {
      fireTableRowsDeleted(0, rows - 1);
    }
  }

  public synchronized int getRowFromEntry(MTLTableRowEntry aTableRowEntry)
  {
    int row = -1;

    for (int i = 0; i < mTableData.size(); i++)
    {
      MTLTableRowEntryWrapper entryWrapper = mTableData.get(i);

      // Matches by equalsEntry, so the first equal row is returned, not only a row holding the
      // same instance.
      if (aTableRowEntry.equalsEntry(entryWrapper.getEntry()))
      {
        row = i;
        break;
      }
    }

    return row;
  }

  public synchronized int getRowFromKey(int aKey)
  {
    int row = -1;

    for (int i = 0; i < mTableData.size(); i++)
    {
      MTLTableRowEntryWrapper entryWrapper = mTableData.get(i);

      if (entryWrapper.equalsKey(aKey))
      {
        row = i;
        break;
      }
    }

    return row;
  }

  public synchronized void addTableEntry(MTLTableRowEntry aEntry)
  {
    MTLTableRowEntryWrapper wrappedEntry = new MTLTableRowEntryWrapper(aEntry);

    // contains relies on the wrapper's equals, so an entry equal by equalsEntry to an existing row
    // is skipped with no event, though its wrapper has already used up a key.
    if (!mTableData.contains(wrappedEntry))
    {
      mTableData.add(wrappedEntry);

      int index = getRowCount() - 1;
      fireTableRowsInserted(index, index);
    }
  }

  public synchronized void addTableEntries(Collection<MTLTableRowEntry> aEntries)
  {
    // Equal entries are added once, and the new rows are appended in the order of aEntries.
    Collection<MTLTableRowEntryWrapper> wrapperList = new LinkedHashSet<MTLTableRowEntryWrapper>();

    Iterator iterator = aEntries.iterator();
    while (iterator.hasNext())
    {
      MTLTableRowEntry tableRowEntry = (MTLTableRowEntry) iterator.next();
      MTLTableRowEntryWrapper wrappedEntry = new MTLTableRowEntryWrapper(tableRowEntry);

      wrapperList.add(wrappedEntry);
    }

    // The LinkedHashSet removes duplicates only within this batch, not against existing rows; with
    // 4 rows and 2 new wrappers the event covers rows 4 to 5.
    int firstRow = mTableData.size();
    mTableData.addAll(wrapperList);

    // The new rows are appended after the existing ones
    if (!wrapperList.isEmpty())
    {
      fireTableRowsInserted(firstRow, mTableData.size() - 1);
    }
  }

  public synchronized void updateTableEntry(MTLTableRowEntry aEntry, int aIndex)
  {
    // aIndex must be a valid model row, since List.get throws otherwise; the row keeps its key
    // while its entry changes.
    MTLTableRowEntryWrapper wrappedEntry = mTableData.get(aIndex);
    if (wrappedEntry != null)
    {
      wrappedEntry.setEntry(aEntry);

      fireTableRowsUpdated(aIndex, aIndex);
    }
  }

  public synchronized void removeTableEntry(MTLTableRowEntry aEntry)
  {
    for (int i = 0; i < mTableData.size(); i++)
    {
      MTLTableRowEntryWrapper currentEntry = mTableData.get(i);

      // Compares by identity; i is stepped back after each removal so the row shifted into
      // position i is checked too.
      if (currentEntry.getEntry() == aEntry)
      {
        mTableData.remove(currentEntry);

        fireTableRowsDeleted(i, i);
        i--;
      }
    }
  }

  public synchronized MTLTableRowEntry getTableEntry(int row)
  {
    MTLTableRowEntryWrapper value = null;
    // -1 or a row past the end yields null rather than an exception.
    if (row != -1 && row < getRowCount())
    {
      value = mTableData.get(row);
    }

    MTLTableRowEntry entry = null;
    if (value != null)
    {
      entry = value.getEntry();
    }

    return entry;
  }

  public synchronized MTLTableRowEntry getTableEntry(Integer aKey)
  {
    return getTableEntry(getRowFromKey(aKey.intValue()));
  }

  private static class MTLTableRowEntryWrapper
  {
    // private fields
    // --------------------------------------------------------------------
    private int mKey = 0;
    private MTLTableRowEntry mEntry;

    public MTLTableRowEntryWrapper(MTLTableRowEntry aTableRowEntry)
    {
      synchronized (MTLTableDataModel.class)
      {
        // The static counter keeps keys unique across every model instance, and the class lock
        // guards the increment.
        mKey = mKeyCounter++;
      }
      setEntry(aTableRowEntry);
    }

    public Object getValueAtColumn(int aColumnIndex)
    {
      if (aColumnIndex == 0)
      {
        return mKey;
      }
      else
      {
        aColumnIndex--;
        return mEntry.getValueAtColumn(aColumnIndex);
      }
    }

    public void setValueAtColumn(int aColumnIndex, Object aEntryColumnValue)
    {
      // There is no special case for column 0, so a write to the key column reaches the entry as
      // column -1.
      aColumnIndex--;
      mEntry.setValueAtColumn(aColumnIndex, aEntryColumnValue);
    }

    public void setEntry(MTLTableRowEntry aEntry)
    {
      mEntry = aEntry;
    }

    public MTLTableRowEntry getEntry()
    {
      return mEntry;
    }

    public boolean equalsKey(int aKey)
    {
      return mKey == aKey;
    }

    public boolean equals(Object aEntry)
    {
      if (aEntry instanceof MTLTableRowEntryWrapper)
      {
        // Keys are ignored; equality is the entry's equalsEntry, which is what addTableEntry and
        // the LinkedHashSet in addTableEntries test.
        return mEntry.equalsEntry(((MTLTableRowEntryWrapper) aEntry).mEntry);
      }

      return false;
    }

    /**
     * Constant, so wrappers that are equal by equalsEntry always share a hash code.
     */
    public int hashCode()
    {
      return 0;
    }
  }
}
