package com.dranora.ortho.gui.templatemanagement.model;

/**
 * <p>Title: VersionColumn</p>
 * <p>Description: This model class contains the cell data needed to display a version-specific column.</p>
 */
public class VersionColumn extends AbstractStringColumn
{
	/**
	 * Constructor for VersionColumn.
	 * 
	 * @param version is the string which describes the version of the implant item described by this cell
	 * @param manufacturerName is the string which precisely describes the manufacturer of the implant item described by this cell
	 * @param productName is the string which precisely describes the name of the implant item described by this cell
	 */
	public VersionColumn( String version, String manufacturerName, String productName )
	{
		// Sorted as text on "version manufacturer product", so equal versions fall back to the
		// names. Being text, "1.10" sorts before "1.9". The tooltip shows only the version.
		super( version, version + " " + manufacturerName + " " + productName, version );
	}
}
