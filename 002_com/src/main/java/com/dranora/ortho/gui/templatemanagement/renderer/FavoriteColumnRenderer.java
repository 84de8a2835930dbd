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
 * The implementation of the MTLColumnRenderer class for the favourite column: a star for the
 * user's favourite implants, and a filter that shows either all rows or the favourites only.
 * The selected state of this renderer is that favourites-only filter.
 */
public class FavoriteColumnRenderer extends MTLColumnRendererDefaultList
{
  private static final String SELECTION_FAVORITE;
  private static final String SELECTION_ALL;
  public static final Icon ICON_16_FAVORITE;
  public static final Icon ICON_24_FAVORITE;
  public static final Icon ICON_32_FAVORITE;
  public static final Icon ICON_16_NONE;
  public static final Icon ICON_24_NONE;
  public static final Icon ICON_32_NONE;
  
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.renderer.ResBundle");
  private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.renderer.ResImages");
  private BooleanIcon mLabel;
  private MTLColumnFilterBoolean mFilter;
  
  static
  {
    ICON_16_FAVORITE = mImgBundle.getIcon("favorite_16", 16);
    ICON_24_FAVORITE = mImgBundle.getIcon("favorite_24", 24);
    ICON_32_FAVORITE = mImgBundle.getIcon("favorite_32", 32);
    ICON_16_NONE = mImgBundle.getIcon("none_16", 16);
    ICON_24_NONE = mImgBundle.getIcon("none_24", 24);
    ICON_32_NONE = mImgBundle.getIcon("none_32", 32);
    
    SELECTION_FAVORITE = mResBundle.getString("FavoriteColumn_Favorite");
    SELECTION_ALL = mResBundle.getString("FavoriteColumn_All");
  }
  
  public FavoriteColumnRenderer(final int maxHeight, final String columnName)
  {
    super(2, false, columnName, null);
    mFilter = new MTLColumnFilterBoolean(true);
    mLabel = new BooleanIcon(pick(maxHeight, ICON_16_FAVORITE, ICON_24_FAVORITE, ICON_32_FAVORITE), pick(maxHeight, ICON_16_NONE, ICON_24_NONE, ICON_32_NONE));
    
    // "All" comes first and is the initial choice, so the column starts unfiltered.
    mList.addItem(SELECTION_ALL);
    mList.addItem(SELECTION_FAVORITE);
    update(SELECTION_ALL);
  }
  
  /**
   * Switches the favourites-only filter on or off. The caller refilters the table.
   */
  public void setSelected(final boolean selected)
  {
    update(selected ? SELECTION_FAVORITE : SELECTION_ALL);
  }
  
  /**
   * @return true when only favourites are shown
   */
  public boolean isSelected()
  {
    return mEditingField.getText().equals(SELECTION_FAVORITE);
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
   * Null ("All") or a filter passing the favourites.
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
