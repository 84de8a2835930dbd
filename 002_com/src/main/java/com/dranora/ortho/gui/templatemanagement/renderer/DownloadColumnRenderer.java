package com.dranora.ortho.gui.templatemanagement.renderer;

import javax.swing.Icon;

/**
 * The implementation of the MTLColumnRenderer class for the download column: a download icon for
 * templates that must be downloaded, an up-to-date icon for the others, and a filter that shows
 * either all rows or only those needing a download.
 */
public class DownloadColumnRenderer extends BooleanColumnRenderer
{
  private static final String SELECTION_DOWNLOAD;
  private static final String SELECTION_ALL;
  public static final Icon ICON_16_DOWNLOAD;
  public static final Icon ICON_24_DOWNLOAD;
  public static final Icon ICON_32_DOWNLOAD;
  public static final Icon ICON_16_UPTODATE;
  public static final Icon ICON_24_UPTODATE;
  public static final Icon ICON_32_UPTODATE;
  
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
    super("", pick(maxHeight, ICON_16_DOWNLOAD, ICON_24_DOWNLOAD, ICON_32_DOWNLOAD),
        pick(maxHeight, ICON_16_UPTODATE, ICON_24_UPTODATE, ICON_32_UPTODATE), SELECTION_ALL, SELECTION_DOWNLOAD);
  }
  
  /**
   * Shows only the rows that need a download. The caller refilters the table.
   */
  public void setSelected()
  {
    update(SELECTION_DOWNLOAD);
  }
}
