/*
 * Builds the editor shown in an MTLTable cell. An MTLColumnEntry value is first unwrapped into its
 * display object and tooltip. The value then goes to the inherited delegate and editor component.
 * The resulting component is wrapped in a panel that is coloured like a rendered cell and sized to
 * the column width and row height.
 */
package com.pellarix.swing.table.editors;

import com.pellarix.swing.common.MTLColumnEntry;
import com.pellarix.swing.common.editors.MTLColumnEditor;
import com.pellarix.swing.common.editors.MTLDefaultCellEditor;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefault;
import com.pellarix.swing.table.swing.MTLTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class MTLDefaultTableCellEditor extends MTLDefaultCellEditor implements TableCellEditor
{
  public MTLDefaultTableCellEditor(MTLColumnEditor editor)
  {
    super(editor);
  }
  
  @Override
  public Component getTableCellEditorComponent(
      JTable table, 
      Object value,
      boolean isSelected,
      int rowIndex, 
      int columnIndex)
  {
    // Throws ClassCastException unless the editor is installed on an MTLTable.
    MTLTable mtlTable = (MTLTable) table;
    
    Rectangle headerCellRect = mtlTable.getTableHeader().getHeaderRect(columnIndex);
    
    int width = (int)headerCellRect.getWidth();
    int height = mtlTable.getRowHeight();
    
    JComponent component = null;
    
    // Plain values get an empty tooltip.
    String tooltipText = "";
    
    if (value instanceof MTLColumnEntry)
    {
      MTLColumnEntry entry = (MTLColumnEntry) value;
      
      value = entry.getDisplayObject();
      tooltipText = entry.getTooltipText(); 
    }
    
    delegate.setValue((MTLTable) table, value, rowIndex, columnIndex);
    component = editorComponent.getCellEditorComponent((MTLTable) table, value, isSelected, rowIndex, columnIndex);
    
    
    if (component != null)
    {
      JPanel panel = new JPanel(new BorderLayout());
      // Matching the rendered cell background keeps the wrapper panel from showing around the
      // editor.
      panel.setBackground(MTLColumnRendererDefault.getCellBackground(rowIndex, isSelected));
      panel.add(component, BorderLayout.CENTER);
      component.setToolTipText(tooltipText);
      panel.setToolTipText(component.getToolTipText());

      // Fall back to the component's preferred size where no size is known
      if (width == -1)
      {
        width = component.getPreferredSize().width;
      }
      if (height == -1)
      {
        height = component.getPreferredSize().height;
      }
      
      Dimension dim = new Dimension(width, height);
      
      // Size and preferred size are both set so BorderLayout gives the editor exactly the cell
      // slot.
      component.setSize(dim);
      component.setPreferredSize(dim);
      
      panel.setSize(dim);
      panel.setPreferredSize(dim);

      return panel;
    }

    // Only reached when no editor component was produced, so this returns null.
    return component;
  }
}
