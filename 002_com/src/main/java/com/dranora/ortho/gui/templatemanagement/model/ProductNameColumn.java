package com.dranora.ortho.gui.templatemanagement.model;

/**
 * <p>Title: ProductNameColumn</p>
 * <p>Description: This model class contains the cell data needed to display a product-name-specific column.</p>
 */
public class ProductNameColumn extends AbstractStringColumn
{
	/**
	 * Constructor for ProductNameColumn.
	 * 
	 * @param productName is the string which precisely describes the name of the implant item described by this cell
	 * @param manufacturerName is the string which precisely describes the manufacturer of the implant item described by this cell
	 */
	public ProductNameColumn( String productName, String manufacturerName )
	{
		// Sorts on "product manufacturer" so equal product names are ordered by manufacturer. The
		// tooltip shows "manufacturer product".
		super( productName, productName + " " + manufacturerName, manufacturerName + " " + productName );
	}
}
