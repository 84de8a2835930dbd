package com.dranora.ortho.manufacturer.generic.trauma.screws.simple;

import com.dranora.ortho.trauma.screws.ScrewTemplateDB;
import com.dranora.templatedb.MfrTemplateLib;

/**
 * Template database for simple generic screws, offering a single SimpleScrewsProsthesis.
 *
*/

public class SimpleScrewsTemplateDB extends ScrewTemplateDB
	{

/*-----------------------------------------------------------------------------------------------*
 *----- Constructors -------------------------------------------------------------------------*
 *-----------------------------------------------------------------------------------------------*/


/**	
	@param in_product Product that owns this SimpleScrewsTemplateDB
	@param in_mtl Manufacturer's Template Library
 */

public SimpleScrewsTemplateDB (SimpleScrewsProduct in_product, MfrTemplateLib in_mtl)
	{
	super(in_product, in_mtl);

	// mLib is replaced after super returns. Building it scans the templates for screws.
	mLib = new SimpleScrewsTemplateLib(in_mtl);

	// Exactly one prosthesis is added. in_product must not be null, because its manufacturer is
	// read here.
	mProsthesisList.add(new SimpleScrewsProsthesis(in_product.getManufacturer(),in_product));
	}


	/**
	 * restoration constructor
	 */

	public SimpleScrewsTemplateDB ()
		{
		super();
		}
	
	
	}
