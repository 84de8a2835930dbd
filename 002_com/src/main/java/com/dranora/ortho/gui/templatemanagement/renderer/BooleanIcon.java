package com.dranora.ortho.gui.templatemanagement.renderer;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A label that shows one of two icons, one for the selected (true) state and one for the
 * unselected (false) state. The column renderers reuse one instance for every cell.
 */
@SuppressWarnings("serial")
public class BooleanIcon extends JLabel
{
  private final Icon mSelectedIcon;
  private final Icon mUnselectedIcon;
  private boolean mSelected;
  
  /**
   * Starts unselected.
   * 
   * @param selectedIcon the icon shown for true
   * @param unselectedIcon the icon shown for false
   */
  public BooleanIcon(final Icon selectedIcon, final Icon unselectedIcon)
  {
    super(unselectedIcon);
    mSelectedIcon = selectedIcon;
    mUnselectedIcon = unselectedIcon;
    setHorizontalAlignment(CENTER);
  }
  
  public void setSelected(final boolean selected)
  {
    mSelected = selected;
    setIcon(selected ? mSelectedIcon : mUnselectedIcon);
  }
  
  public boolean isSelected()
  {
    return mSelected;
  }
}
