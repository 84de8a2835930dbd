package com.dranora.ortho.manufacturer.generic.trauma.nails.simpleFemoral;

import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

public class SimpleFemoralNailProduct extends Product {

	//--------------------------------------------------
	//	Constructors
	//--------------------------------------------------

	/**
	* Create a new SimpleFemoralNailProduct, linking that into the
	* product tree at the given place.
	*/
	public SimpleFemoralNailProduct(MfrTemplateLib templateLib,
									Manufacturer manufacturer) {

		super(templateLib, manufacturer);

		// The template DB adds the single prosthesis for this product, so mProsthesisList is read
		// from it only after it is built.
		mTemplateDB = new SimpleFemoralNailTemplateDB(this, templateLib);

		mProsthesisList = mTemplateDB.getProsthesisList();

	}

	/**
	* Create an uninitialized SimpleFemoralNailProduct.
	*/
	public SimpleFemoralNailProduct() {
	}

}
