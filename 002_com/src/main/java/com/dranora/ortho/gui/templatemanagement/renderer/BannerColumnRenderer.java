package com.dranora.ortho.gui.templatemanagement.renderer;

import com.pellarix.swing.common.MTLColumnEntry;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultList;
import com.dranora.ortho.gui.templatemanagement.model.BannerColumn;

import java.awt.Dimension;

/**
 * The implementation of the MTLColumnRenderer class for the banner column. The cells show the
 * banners; the filter is typed text, matched against the banners' "manufacturer product" text, or
 * a manufacturer picked from the popup list.
 */
public class BannerColumnRenderer extends MTLColumnRendererDefaultList
{
  /**
   * @param filterText the text shown in the header when there is no filter
   * @param allText the list entry that clears the filter
   */
  public BannerColumnRenderer(final String filterText, final String allText)
  {
    super(10, true, filterText, allText);
  }
  
  /**
   * The popup lists the manufacturers of the rows rather than their banners.
   */
  protected void updatePopupComponent(final int columnIndex, final int width, final int height)
  {
    mList.clear();
    for (Object value : getMTLRenderParent().getValues(columnIndex))
    {
      if (value instanceof BannerColumn)
      {
        mList.addItem(((BannerColumn) value).getManufacturerName());
      }
      else if (value instanceof MTLColumnEntry)
      {
        mList.addItem(((MTLColumnEntry) value).getTooltipText());
      }
    }
    mList.updateListUI(new Dimension(width, height));
    mList.invalidate();
    mList.validate();
    updatePopupComponentSize(width, (int) mList.getPreferredSize().getHeight());
  }
}
