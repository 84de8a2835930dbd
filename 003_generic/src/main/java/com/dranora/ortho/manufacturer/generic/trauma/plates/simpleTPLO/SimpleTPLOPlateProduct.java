package com.dranora.ortho.manufacturer.generic.trauma.plates.simpleTPLO;

import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.trauma.plates.PlateProduct;
import com.dranora.templatedb.MfrTemplateLib;

public class SimpleTPLOPlateProduct extends PlateProduct {

	//--------------------------------------------------
	//	Constructors
	//--------------------------------------------------

	/**
	* Create a new SimpleTPLOPlateProduct, linking that into the
	* product tree at the given place.
	*/
	public SimpleTPLOPlateProduct(MfrTemplateLib templateLib,
								  Manufacturer manufacturer) {

		super(templateLib, manufacturer);

		// The template DB adds the single prosthesis for this product, so mProsthesisList is read
		// from it only after it is built.
		mTemplateDB = new SimpleTPLOPlateTemplateDB(this, templateLib);

		mProsthesisList = mTemplateDB.getProsthesisList();

	}

	/**
	* Create an uninitialized SimpleTPLOPlateProduct.
	*/
	public SimpleTPLOPlateProduct() {
	}

}
