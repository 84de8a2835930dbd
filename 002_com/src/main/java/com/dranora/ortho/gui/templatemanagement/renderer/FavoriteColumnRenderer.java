package com.dranora.ortho.gui.templatemanagement.renderer;

import javax.swing.Icon;

/**
 * The implementation of the MTLColumnRenderer class for the favourite column: a star for the
 * user's favourite implants, and a filter that shows either all rows or the favourites only.
 * The selected state of this renderer is that favourites-only filter.
 */
public class FavoriteColumnRenderer extends BooleanColumnRenderer
{
  private static final String SELECTION_FAVORITE;
  private static final String SELECTION_ALL;
  public static final Icon ICON_16_FAVORITE;
  public static final Icon ICON_24_FAVORITE;
  public static final Icon ICON_32_FAVORITE;
  public static final Icon ICON_16_NONE;
  public static final Icon ICON_24_NONE;
  public static final Icon ICON_32_NONE;
  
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
    super(columnName, pick(maxHeight, ICON_16_FAVORITE, ICON_24_FAVORITE, ICON_32_FAVORITE),
        pick(maxHeight, ICON_16_NONE, ICON_24_NONE, ICON_32_NONE), SELECTION_ALL, SELECTION_FAVORITE);
  }
  
  /**
   * Switches the favourites-only filter on or off. The caller refilters the table.
   */
  public void setSelected(final boolean selected)
  {
    update(selected ? SELECTION_FAVORITE : SELECTION_ALL);
  }
}
