package com.dranora.ortho.gui.templatemanagement.model;

/**
 * <p>Title: DetailsColumn</p>
 * <p>Description: This model class contains the cell data needed to display the prosthesis details in the tooltip.</p>
 */
public class DetailsColumn extends AbstractStringColumn
{

	private String mManufacturerName;
	private String mProductName;

	/**
	 * Constructor for DetailsColumn.
	 * 
	 * @param manufacturerName a String describing the manufacturer name
	 * @param productName a String describing the product name
	 */
	public DetailsColumn( String manufacturerName, String productName )
	{
		// Display text, sort key and tooltip are all "manufacturer product". The separate names
		// are kept for callers that need them one by one.
		super( manufacturerName + " " + productName, manufacturerName + " " + productName, manufacturerName + " " + productName );

		this.mManufacturerName = manufacturerName;
		this.mProductName = productName;
	}

	/**
	 * Gets the manufacturer name of the implant item shown in this cell.
	 * 
	 * @return a String containing the manufacturer name of the shown implant item
	 */
	public String getManufacturerName()
    {
        return this.mManufacturerName;
    }
    
	/**
	 * Gets the product name of the implant item shown in this cell.
	 * 
	 * @return a String containing the product name of the shown implant item
	 */
	public String getProductName()
    {
        return this.mProductName;
    }
}
