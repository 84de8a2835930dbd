/*
 * Mouse handler for the selector table that acts only on release. A popup trigger over an entry
 * opens the menu, and a plain release on a non-editable column picks that entry's item and hides
 * the dialog.
 */
package com.dranora.ortho.gui.templatemanagement.selector;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class ProsthesisSelectorListener implements MouseListener
{
  private ProsthesisSelectorDialog mParentDialog;
  private ProsthesisSelectorTable mTable;
  private ProsthesisSelectorMenu mMenu;
  
  public ProsthesisSelectorListener(final ProsthesisSelectorDialog parentDialog, final ProsthesisSelectorTable table, final ProsthesisSelectorMenu menu)
  {
    mParentDialog = parentDialog;
    mTable = table;
    mMenu = menu;
  }
  
  public void mouseClicked(final MouseEvent e)
  {
  }
  
  public void mouseEntered(final MouseEvent e)
  {
  }
  
  public void mouseExited(final MouseEvent e)
  {
  }
  
  public void mousePressed(final MouseEvent e)
  {
  }
  
  public void mouseReleased(final MouseEvent e)
  {
    Point point = new Point(e.getX(), e.getY());
    
    // The release first moves the table selection to the pointer; if no entry is there, null comes
    // back and nothing happens.
    ProsthesisSelectorTableEntry entry = mTable.setSelectedEntry(point);
    
    if (entry != null)
    {
      if (e.isPopupTrigger())
      {
        // The menu receives the negation of isFavorite, so only the favorite action that applies
        // to this entry is enabled.
        mMenu.show(e.getComponent(), !entry.isFavorite(), point);
      }
      else if (mTable.isColumnEditable(point) == false)
      {
        mParentDialog.setSelectedTemplate(entry.getProsthesisItem());
        mParentDialog.setVisible(false);
      }
    }
  }
}
