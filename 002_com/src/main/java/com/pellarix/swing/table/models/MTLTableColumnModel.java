package com.pellarix.swing.table.models;

import com.pellarix.swing.common.swing.MTLColumnExt;

import java.util.List;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.table.ColumnFactory;
import org.jdesktop.swingx.table.DefaultTableColumnModelExt;
import org.jdesktop.swingx.table.TableColumnExt;

public class MTLTableColumnModel extends DefaultTableColumnModelExt
{

  /**
   * Returns the position of the visible column at the given index among the
   * visible columns, compared by identity.
   * 
   * @param aColumnIndex
   *            - the visible column index
   * @return - the position found, or -1
   */
  public int getColumnIndex(int aColumnIndex)
  {
    // An index past the visible columns throws from the list lookup instead of returning -1.
    MTLColumnExt tableColumn = getColumn(aColumnIndex, false);
    int index = -1;
    List columnList = getColumns(false);
    for (int i = 0; i < columnList.size(); i++)
    {
      if (tableColumn == getColumnExt(i))
      {
        index = i;
        break;
      }
    }

    return index;
  }

  /**
   * Returns the column at the given index, optionally counting hidden columns.
   */
  public MTLColumnExt getColumn(int columnIndex, boolean includeHidden)
  {
    List columnList = getColumns(includeHidden);
    // The cast holds only for columns made by MTLColumnFactory. includeHidden decides whether
    // hidden columns count toward the index.
    return (MTLColumnExt) columnList.get(columnIndex);
  }

  /**
   * Sets the header of the given column, skipping the key column.
   */
  public void setHeaderValue(int aColumnIndex, String aColumnName)
  {
    // The +1 skips the key column, which is hidden only by width and so still sits at position 0.
    // Index 0 sets the header of column 1.
    TableColumn column = getColumn(aColumnIndex + 1);
    column.setHeaderValue(aColumnName);
  }

  /**
   * Creates a column factory that produces MTLColumnExt columns.
   */
  public ColumnFactory createColumnFactory()
  {
    return new MTLColumnFactory();
  }

  /**
   * Column factory producing MTLColumnExt columns.
   */
  private static class MTLColumnFactory extends ColumnFactory
  {

    /**
     * {@inheritDoc}
     */
    public TableColumnExt createTableColumn(int modelIndex)
    {
      // Every column the table creates comes from here, which the cast in getColumn relies on.
      return new MTLColumnExt(modelIndex);
    }
  }
}
