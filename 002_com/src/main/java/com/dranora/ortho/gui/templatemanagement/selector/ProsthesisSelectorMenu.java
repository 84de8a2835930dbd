/*
 * Popup menu for the selector table, with a select action and a pair of favorite actions. Each
 * action works on the table's current selection, which the listener sets before showing the menu.
 * Select hands the item to the dialog and hides it, while the favorite items change the entry's
 * flag and run the table filter again.
 */
package com.dranora.ortho.gui.templatemanagement.selector;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ProsthesisSelectorMenu extends JPopupMenu
{
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.selector.ResBundle");
  
  private static final String SELECT_TEMPLATE = mResBundle.getString("Menu_Select_Template");
  private static final String ADD_FAVORITES = mResBundle.getString("Menu_Add_Favorite");
  private static final String REMOVE_FAVORITES = mResBundle.getString("Menu_Remove_Favorite");;
  
  private ProsthesisSelectorDialog mParentDialog;
  private ProsthesisSelectorTable mTable;
  private boolean mHasChanged = false;
  
  private JMenuItem mAddFavorites;
  private JMenuItem mRemoveFavorites;
  
  public ProsthesisSelectorMenu(final ProsthesisSelectorDialog parent, final ProsthesisSelectorTable table)
  {
    mParentDialog = parent;
    mTable = table;
    
    JMenuItem selectTemplate = new JMenuItem(SELECT_TEMPLATE);
    selectTemplate.addActionListener(new ActionListener()
    {
      public void actionPerformed(final ActionEvent e)
      {
        mParentDialog.setSelectedTemplate(mTable.getSelectedProsthesisItem());
        mParentDialog.setVisible(false);
      }
    });
    
    mAddFavorites = new JMenuItem(ADD_FAVORITES);
    mAddFavorites.addActionListener(new ActionListener()
    {
      public void actionPerformed(final ActionEvent e)
      {
        mTable.setSelectedEntryFavorite(true);
        // Filtering again right after the flag changes applies the new favorite state to the
        // table's current view.
        mTable.filter();
      }
    });
    
    mRemoveFavorites= new JMenuItem(REMOVE_FAVORITES);
    mRemoveFavorites.addActionListener(new ActionListener()
    {
      public void actionPerformed(final ActionEvent e)
      {
        mTable.setSelectedEntryFavorite(false);
        mTable.filter();
      }
    });
    
    this.add(selectTemplate);
    this.addSeparator();
    this.add(mAddFavorites);
    this.add(mRemoveFavorites);
  }
  
  /**
   * Exactly one of the two favorite items is enabled: true enables add and disables remove, and
   * false does the reverse. The menu then opens at the point's coordinates relative to the
   * invoker.
   */
  public void show(final Component invoker, final boolean addFavorites, final Point location)
  {
    mAddFavorites.setEnabled(addFavorites);
    mRemoveFavorites.setEnabled(!addFavorites);
    
    show(invoker, location.x, location.y);
  }
  
  public boolean hasChanged()
  {
    return mHasChanged;
  }
}
