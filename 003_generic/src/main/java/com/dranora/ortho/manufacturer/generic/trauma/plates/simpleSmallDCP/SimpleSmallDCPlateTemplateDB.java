/*
 * Builds the template database for the generic small DCP plate: it sets its library to one that
 * scans plates and screws, then adds one prosthesis for the product, whose list the product reads
 * back after constructing it.
 */
package com.dranora.ortho.manufacturer.generic.trauma.plates.simpleSmallDCP;

import com.dranora.ortho.trauma.plates.PlateTemplateDB;
import com.dranora.templatedb.MfrTemplateLib;

public class SimpleSmallDCPlateTemplateDB extends PlateTemplateDB {

	//--------------------------------------------------
	//	Constructors
	//--------------------------------------------------

	public SimpleSmallDCPlateTemplateDB(SimpleSmallDCPlateProduct plateProduct,
										MfrTemplateLib templateLib) {
		super(plateProduct, templateLib);

		// This constructor scans the library for plates and screws immediately.
		mLib = new SimpleSmallDCPlateTemplateLib(templateLib);

		// Create a prosthesis to represent this plate product.

		mProsthesisList.add(new SimpleSmallDCPlateProsthesis(plateProduct.getManufacturer(), plateProduct));
	}

	/**
	* Create an uninitialized SimpleSmallDCPlateTemplateDB.
	*/
	public SimpleSmallDCPlateTemplateDB() {
	}

}
