package com.dranora.ortho.manufacturer.generic.trauma.screws.simple;

import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.trauma.screws.ScrewProsthesis;

/**
 * A prosthesis implementation to represent simple generic screws.
 *
 */

public class SimpleScrewsProsthesis extends ScrewProsthesis
	{
	/*-----------------------------------------------------------------------------------------------*
	 *----- Constructors -------------------------------------------------------------------------*
	 *-----------------------------------------------------------------------------------------------*/

	/**
	 * Creates an SimpleScrewsProsthesis associated with the specified product.
	 *
     * @param in_manufacturer the manufacturer of the prosthesis
     * @param in_product the product the prosthesis belongs to
	 */

	public SimpleScrewsProsthesis (Manufacturer in_manufacturer, Product in_product)
		{
		super(in_manufacturer,in_product);
		}


	/**
	 * restoration constructor
	 */

	public SimpleScrewsProsthesis ()
		{
		super();
		}


	/*-----------------------------------------------------------------------------------------------*
	 *----- Feature Getters ----------------------------------------------------------------------*
	 *-----------------------------------------------------------------------------------------------*/

	/**
     * Return a new prosthesis with the same manufacturer and product as this one.
     */

    public Prosthesis getCopy ()
        {
        // Only manufacturer and product are passed to the copy. No other state of this prosthesis
        // is carried over here.
        return new SimpleScrewsProsthesis(getManufacturer(),getProduct());
        }


	/**
	 * Return a display String to identify the prosthesis in report titles.
	 */

	public String getReportTitle ()
		{
		// The title is fixed and does not change with any size or type of screw.
		return "Generic Simple Screw";
		}


	/**@see Prosthesis#makeProsthesisSpec */

	public ProsthesisSpec makeProsthesisSpec ()
		{
		// This is the same spec type that SimpleScrewsDBRecord makes, so prostheses and records
		// share one codec.
		return new SimpleScrewsProsthesisSpec();
		}


	}
