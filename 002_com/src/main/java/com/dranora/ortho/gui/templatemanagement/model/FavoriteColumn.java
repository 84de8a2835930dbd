package com.dranora.ortho.gui.templatemanagement.model;

import com.dranora.ortho.env.lang.OVResourceBundle;

/**
 * <p>Title: FavoriteColumn</p>
 * <p>Description: This model class contains the cell data needed to display a star for user-favorite implants.</p>
 */
public class FavoriteColumn extends AbstractBooleanColumn
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle( "com.dranora.ortho.gui.templatemanagement.model.ResBundle" );

	/**
	 * Constructor for FavoriteColumn.
	 * 
	 * @param prosthesisEntry is the entry for which this column displays the favorites cell
	 * @param favoriteIconVisible has to be set to true if this row shall be marked as favorite
	 */
	public FavoriteColumn( ProsthesisTableEntry prosthesisEntry, boolean favoriteIconVisible )
	{
		// The sort key is the entry's toString at this moment ("manufacturer product"). The
		// entry's manufacturer and product name columns must already be set, and the key stays the
		// same when the favorite flag changes.
		super( favoriteIconVisible, prosthesisEntry.toString() );
	}

	/**
	 * Gets the String used to display tooltips on a control displaying this cell value.
	 * 
	 * @return the tooltip for the value component of this column.
	 */
	@Override
	public String getTooltipText()
	{
		String favotiteSelected = this.mBooleanValue ? mResBundle.getString( "Favorite_Selected" ) : mResBundle.getString( "Favorite_NotSelected" );
		String favotiteInformation = this.mBooleanValue ? mResBundle.getString( "Favorite_Selected_Info" ) : mResBundle.getString( "Favorite_NotSelected_Info" );

		// Same two-line HTML layout as the download tooltip.
		return "<html>" + favotiteSelected + "<br>" + favotiteInformation + "</html>";
	}
}
