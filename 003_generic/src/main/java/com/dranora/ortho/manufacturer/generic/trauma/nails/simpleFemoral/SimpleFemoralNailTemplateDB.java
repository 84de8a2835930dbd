package com.dranora.ortho.manufacturer.generic.trauma.nails.simpleFemoral;

import com.dranora.ortho.trauma.nails.IMNailTemplateDB;
import com.dranora.templatedb.MfrTemplateLib;

public class SimpleFemoralNailTemplateDB extends IMNailTemplateDB {

	//--------------------------------------------------
	//	Constructors
	//--------------------------------------------------

	public SimpleFemoralNailTemplateDB(SimpleFemoralNailProduct nailProduct,
									   MfrTemplateLib templateLib) {
		super(nailProduct, templateLib);

		// This lib scans nails and screws as it is built; exactly one prosthesis is then added
		// for the whole product.
		mLib = new SimpleFemoralNailTemplateLib(templateLib);

		// Create a prosthesis to represent this nail product.

		mProsthesisList.add(new SimpleFemoralNailProsthesis(nailProduct.getManufacturer(), nailProduct));
	}

	/**
	* Create an uninitialized SimpleFemoralNailTemplateDB.
	*/
	public SimpleFemoralNailTemplateDB() {
	}

}
