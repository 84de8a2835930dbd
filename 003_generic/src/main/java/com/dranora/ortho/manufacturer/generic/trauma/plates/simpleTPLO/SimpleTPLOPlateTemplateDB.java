/*
 * Sets up the template database of one TPLO plate product: the library wrapper it keeps lists the
 * product's plates and screws, and the product gets a single prosthesis.
 */
package com.dranora.ortho.manufacturer.generic.trauma.plates.simpleTPLO;

import com.dranora.ortho.trauma.plates.PlateTemplateDB;
import com.dranora.templatedb.MfrTemplateLib;

public class SimpleTPLOPlateTemplateDB extends PlateTemplateDB {

	//--------------------------------------------------
	//	Constructors
	//--------------------------------------------------

	public SimpleTPLOPlateTemplateDB(SimpleTPLOPlateProduct plateProduct,
									 MfrTemplateLib templateLib) {
		super(plateProduct, templateLib);

		// The TPLO library's constructor scans the template library for plates and screws at once,
		// so both lists are filled here.
		mLib = new SimpleTPLOPlateTemplateLib(templateLib);

		// Create a prosthesis to represent this plate product.

		mProsthesisList.add(new SimpleTPLOPlateProsthesis(plateProduct.getManufacturer(), plateProduct));
	}

	/**
	* Create an uninitialized SimpleTPLOPlateTemplateDB.
	*/
	public SimpleTPLOPlateTemplateDB() {
	}

}
