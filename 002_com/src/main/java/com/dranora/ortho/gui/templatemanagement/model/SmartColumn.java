package com.dranora.ortho.gui.templatemanagement.model;

import com.dranora.ortho.env.lang.OVResourceBundle;

/**
 * <p>Title: SmartColumn</p>
 * <p>Description: This model class contains the cell data needed to distinct between basic catalog items and individual smart implants.</p>
 */
public class SmartColumn extends AbstractBooleanColumn
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle( "com.dranora.ortho.gui.templatemanagement.model.ResBundle" );

	/**
	 * Constructor for SmartColumn.
	 * 
	 * @param prosthesisEntry is the entry for which this column displays the smart/basic status
	 * @param isSmart has to be set to true if this row denotes an individual smart implant (and not a basic catalog implant item)
	 */
	public SmartColumn( ProsthesisTableEntry prosthesisEntry, boolean isSmart )
	{
		// True marks an individual smart implant. The sort key is the entry's "manufacturer
		// product", taken now, so the entry's name columns must already exist.
		super( isSmart, prosthesisEntry.toString() );
	}

	/**
	 * Gets the String used to display tooltips on a control displaying this cell value.
	 * 
	 * @return the tooltip for the value component of this column.
	 */
	@Override
	public String getTooltipText()
	{
		// Plain text with one line, unlike the HTML tooltips of the download and favorite columns.
		return this.mBooleanValue ? mResBundle.getString( "Smart_Template" ) : mResBundle.getString( "Basic_Template" );
	}
}
