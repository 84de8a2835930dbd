package com.dranora.ortho.gui.templatemanagement.model;

/**
 * <p>Title: ManufacturerColumn</p>
 * <p>Description: This model class contains the cell data needed to display a manufacturer-specific column.</p>
 */
public class ManufacturerColumn extends AbstractStringColumn
{
	/**
	 * Constructor for ManufacturerColumn.
	 * 
	 * @param manufacturerName is the string which precisely describes the manufacturer of the implant item described by this cell
	 * @param productName is the string which precisely describes the name of the implant item described by this cell
	 */
	public ManufacturerColumn( String manufacturerName, String productName )
	{
		// Shows and tooltips only the manufacturer but sorts on "manufacturer product", so one
		// manufacturer's rows are ordered by product.
		super( manufacturerName, manufacturerName + " " + productName, manufacturerName );
	}
}
