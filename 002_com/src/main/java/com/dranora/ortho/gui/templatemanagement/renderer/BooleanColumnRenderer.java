package com.dranora.ortho.gui.templatemanagement.renderer;

import com.pellarix.swing.common.MTLColumnEntry;
import com.pellarix.swing.common.MTLRenderParent;
import com.pellarix.swing.common.filters.MTLColumnFilter;
import com.pellarix.swing.common.filters.MTLColumnFilterBoolean;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultList;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * The part of the favourite and download column renderers that they share: one two-icon label
 * serves every cell (the first icon for true), and the popup list offers "All" and one selection
 * whose filter passes the rows that are true.
 */
abstract class BooleanColumnRenderer extends MTLColumnRendererDefaultList
{
  protected static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.renderer.ResBundle");
  protected static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.renderer.ResImages");
  private final String mSelection;
  private BooleanIcon mLabel;
  private MTLColumnFilterBoolean mFilter;
  
  /**
   * "All" comes first and is the initial choice, so the column starts unfiltered.
   */
  protected BooleanColumnRenderer(final String columnName, final Icon selected, final Icon unselected, final String all, final String selection)
  {
    super(2, false, columnName, null);
    mSelection = selection;
    mFilter = new MTLColumnFilterBoolean(true);
    mLabel = new BooleanIcon(selected, unselected);
    mList.addItem(all);
    mList.addItem(selection);
    update(all);
  }
  
  public JComponent getCellRendererComponent(final MTLRenderParent parentComponent, Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column, final int width, final int height)
  {
    // One label instance serves every cell; the entry's tooltip goes with it.
    mLabel.setToolTipText(null);
    if (value instanceof MTLColumnEntry)
    {
      final MTLColumnEntry colValue = (MTLColumnEntry) value;
      value = colValue.getDisplayObject();
      mLabel.setToolTipText(colValue.getTooltipText());
    }
    mLabel.setSelected(Boolean.TRUE.equals(value));
    return super.getCellRendererComponent(parentComponent, mLabel, isSelected, hasFocus, row, column, width, height);
  }
  
  protected void updatePopupComponent(final int columnIndex, final int width, final int height)
  {
    mList.updateListUI(new Dimension(width, height));
    mList.invalidate();
    mList.validate();
    updatePopupComponentSize(width, (int) mList.getPreferredSize().getHeight());
  }
  
  /**
   * @return true when only the rows that are true are shown
   */
  public boolean isSelected()
  {
    return mEditingField.getText().equals(mSelection);
  }
  
  /**
   * Null ("All") or a filter passing the rows that are true.
   */
  public MTLColumnFilter[] getFilters()
  {
    return isSelected() ? new MTLColumnFilterBoolean[] { mFilter } : null;
  }
  
  /**
   * Picks the largest icon that fits the row height: below 24 the 16 px icon, below 32 the
   * 24 px icon, else the 32 px icon.
   */
  static Icon pick(final int maxHeight, final Icon icon16, final Icon icon24, final Icon icon32)
  {
    return maxHeight < 24 ? icon16 : maxHeight < 32 ? icon24 : icon32;
  }
}
