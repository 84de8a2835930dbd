package com.dranora.ortho.gui.templatemanagement.renderer;

import com.pellarix.swing.common.MTLColumnEntry;
import com.pellarix.swing.common.MTLRenderParent;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultList;

import java.awt.Color;
import java.util.Date;

import javax.swing.JComponent;

/**
 * The implementation of the MTLColumnRenderer class for the expiry date column: the dates are
 * picked from a list to filter on, and a date that has already passed is shown in red.
 */
public class ExpiryDateColumnRenderer extends MTLColumnRendererDefaultList
{
  /**
   * The colour of an expired date in an unselected row.
   */
  public static final Color EXPIRED_COLOR = Color.RED;
  
  /**
   * @param maxDisplayRowCount the most dates the filter list shows without scrolling
   * @param selectText the text shown in the header when there is no filter
   * @param allText the list entry that clears the filter
   */
  public ExpiryDateColumnRenderer(final int maxDisplayRowCount, final String selectText, final String allText)
  {
    // Dates are picked from the list only, so they match exactly.
    super(maxDisplayRowCount, false, selectText, allText);
  }
  
  public JComponent getCellRendererComponent(final MTLRenderParent parentComponent, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column, final int width, final int height)
  {
    final JComponent component = super.getCellRendererComponent(parentComponent, value, isSelected, hasFocus, row, column, width, height);
    // The entry sorts by its date, so its compare object is the expiry date (null when unknown).
    if (!isSelected && value instanceof MTLColumnEntry && isExpired(((MTLColumnEntry) value).getCompareObject()))
    {
      component.setForeground(EXPIRED_COLOR);
    }
    return component;
  }
  
  private static boolean isExpired(final Object date)
  {
    return date instanceof Date && ((Date) date).before(new Date());
  }
}
