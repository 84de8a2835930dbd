package com.dranora.ortho.manufacturer.generic.genericuck;

import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.generic.GenericManufacturer;
import com.dranora.templatedb.MfrTemplateLib;

public class GenericuckProduct extends Product {

    /** delegates to the constructor taking a plain Manufacturer **/
    public GenericuckProduct(MfrTemplateLib lib, GenericManufacturer m) {
	// The cast selects the Manufacturer overload. Without it this constructor would call itself.
	this(lib, (Manufacturer) m);
    }

    /** the actual constructor; 'lib' is the real template library. **/
    public GenericuckProduct(MfrTemplateLib lib, Manufacturer m) {
      super( lib, m );
	    // The template DB must exist before the prosthesis list is read, since the list comes from
	    // it.
	    mTemplateDB = new GenericuckTemplateDB(this, lib);
      mProsthesisList = mTemplateDB.getProsthesisList();
    }

    /**
     * Default Constructor
     */
    public GenericuckProduct() {
    }
}
