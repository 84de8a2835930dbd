package com.dranora.ortho.templating.universal;

import com.dranora.ortho.env.lang.ResourceBundleAccess;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.templating.universal.libcontent.UniversalLibContent;
import com.dranora.templatedb.MfrTemplateLib;

import java.util.Map;

/**
 * The abstraction for the universal product which directly maps
 * to the product node in the library.
 * 
 */
final public class UniversalProduct extends Product {
	//cached variables
	private UniversalDisplayAccess mUniversalDisplayAccess;
	
	public UniversalProduct(MfrTemplateLib lib, Manufacturer mfr) {
		super(lib, mfr);
	
		//generate this product's TemplateDB from the saved DB
		mTemplateDB = new UniversalTemplateDB(this, lib);
		mProsthesisList = mTemplateDB.getProsthesisList();
	}
	
	/**
	 * mTemplateDB stays unset until it is restored, so getDisplayAccess and isScrewable need a
	 * restored DB.
	 */
	public UniversalProduct() {
		//restorer
	}

	/**
	 * @return true as this is a universal product
	 */
	@Override
	public boolean isUniversal() {
		return true;
	}

	/**
	 * Is this a screwable product?
	 * @return true if this is a screwable product.
	 */
	public boolean isScrewable() {
		boolean isScrewable = false;
		Map extras = getTemplateDB().getExtraHeaderFields();
		Object isScrewableString = extras.get("Screwable");
		
		if (isScrewableString instanceof String) {
			// Only a String header "Screwable" equal to "true", in any case, gives true. A missing
			// or non-String value gives false.
			isScrewable = Boolean.parseBoolean((String)isScrewableString);
		}
		
		return isScrewable;
	}

	/**
	 * Get the display access for users of this product.
	 * @return the display access for users of this product.
	 */
	protected synchronized UniversalDisplayAccess getDisplayAccess() {
		// Created once and cached. This assumes mTemplateDB is a UniversalTemplateDB, or the cast
		// throws ClassCastException.
		if (mUniversalDisplayAccess == null) {
			UniversalTemplateDB udb = (UniversalTemplateDB) mTemplateDB;
			ResourceBundleAccess resourceBundleAcess = udb.getResourceAccess();
			UniversalLibContent ulc = udb.getUniversalLibContent();
			mUniversalDisplayAccess = new UniversalDisplayAccess(resourceBundleAcess, ulc);
		}
		
		return mUniversalDisplayAccess;
	}
}
