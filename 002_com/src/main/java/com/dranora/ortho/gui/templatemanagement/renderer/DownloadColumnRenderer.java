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
 * The implementation of the MTLColumnRenderer class for the download column: a download icon for
 * templates that must be downloaded, an up-to-date icon for the others, and a filter that shows
 * either all rows or only those needing a download.
 */
public class DownloadColumnRenderer extends MTLColumnRendererDefaultList
{
  private static final String SELECTION_DOWNLOAD;
  private static final String SELECTION_ALL;
  public static final Icon ICON_16_DOWNLOAD;
  public static final Icon ICON_24_DOWNLOAD;
  public static final Icon ICON_32_DOWNLOAD;
  public static final Icon ICON_16_UPTODATE;
  public static final Icon ICON_24_UPTODATE;
  public static final Icon ICON_32_UPTODATE;
  
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.renderer.ResBundle");
  private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.renderer.ResImages");
  private BooleanIcon mLabel;
  private MTLColumnFilterBoolean mFilter;
  
  static
  {
    ICON_16_DOWNLOAD = mImgBundle.getIcon("download_16", 16);
    ICON_24_DOWNLOAD = mImgBundle.getIcon("download_24", 24);
    ICON_32_DOWNLOAD = mImgBundle.getIcon("download_32", 32);
    ICON_16_UPTODATE = mImgBundle.getIcon("uptodate_16", 16);
    ICON_24_UPTODATE = mImgBundle.getIcon("uptodate_24", 24);
    ICON_32_UPTODATE = mImgBundle.getIcon("uptodate_32", 32);
    
    SELECTION_DOWNLOAD = mResBundle.getString("DownloadColumn_Download");
    SELECTION_ALL = mResBundle.getString("DownloadColumn_All");
  }
  
  public DownloadColumnRenderer(final int maxHeight)
  {
    super(2, false, "", null);
    mFilter = new MTLColumnFilterBoolean(true);
    mLabel = new BooleanIcon(FavoriteColumnRenderer.pick(maxHeight, ICON_16_DOWNLOAD, ICON_24_DOWNLOAD, ICON_32_DOWNLOAD),
        FavoriteColumnRenderer.pick(maxHeight, ICON_16_UPTODATE, ICON_24_UPTODATE, ICON_32_UPTODATE));
    
    // "All" comes first and is the initial choice, so the column starts unfiltered.
    mList.addItem(SELECTION_ALL);
    mList.addItem(SELECTION_DOWNLOAD);
    update(SELECTION_ALL);
  }
  
  /**
   * Shows only the rows that need a download. The caller refilters the table.
   */
  public void setSelected()
  {
    update(SELECTION_DOWNLOAD);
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
   * Null ("All") or a filter passing the rows that need a download.
   */
  public MTLColumnFilter[] getFilters()
  {
    return mEditingField.getText().equals(SELECTION_DOWNLOAD) ? new MTLColumnFilterBoolean[] { mFilter } : null;
  }
}
