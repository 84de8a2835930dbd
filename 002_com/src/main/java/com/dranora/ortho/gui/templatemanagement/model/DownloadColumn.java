package com.dranora.ortho.gui.templatemanagement.model;

import com.dranora.ortho.env.lang.OVResourceBundle;

/**
 * <p>Title: DownloadColumn</p>
 * <p>Description: This model class contains the cell data needed to display a row of actions that are possible with an implant item.</p>
 */
public class DownloadColumn extends AbstractBooleanColumn
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle( "com.dranora.ortho.gui.templatemanagement.model.ResBundle" );

	/**
	 * Constructor for DownloadColumn.
	 * 
	 * @param downloadIconVisible is true if the template which is displayed in this column has to
	 *        be downloaded before being used.
	 * @param indexValue a String describing the template name
	 */
	public DownloadColumn( boolean downloadIconVisible, String indexValue )
	{
		// indexValue orders rows that share the same download state.
		super( downloadIconVisible, indexValue );
	}

	/**
	 * Gets the String used to display tooltips on a control displaying this cell value.
	 * 
	 * @return the tooltip for the value component of this column.
	 */
	@Override
	public String getTooltipText()
	{
		// True means the template still has to be downloaded; false selects the up-to-date texts.
		String favotiteSelected = this.mBooleanValue ? mResBundle.getString( "Template_Download" ) : mResBundle.getString( "Template_Uptodate" );
		String favotiteInformation = this.mBooleanValue ? mResBundle.getString( "Template_Download_Info" ) : mResBundle.getString( "Template_Uptodate_Info" );

		// The <html> wrapper makes Swing render the tooltip as HTML, so <br> puts title and
		// information on two lines.
		return "<html>" + favotiteSelected + "<br>" + favotiteInformation + "</html>";
	}
}
