package com.dranora.ortho.manufacturer.generic.knee;

import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.generic.GenericManufacturer;
import com.dranora.templatedb.MfrTemplateLib;

public class GenericKneeProduct extends Product {
    /**
     * Creates a GenericKneeProduct with the given template library and
     * manufacturer.
     * 
     * @param lib
     *            the template library associated with the Product.
     * @param mfr
     *            the GenericManufacturer to which this product belongs.
     */
    public GenericKneeProduct(final MfrTemplateLib lib,
            final GenericManufacturer mfr) {

        // The cast picks the Manufacturer overload, which does the real setup, instead of calling
        // this constructor again.
        this(lib, (Manufacturer) mfr);
    } // GenericKneeProduct( MfrTemplateLib,GenericManufacturer )

    /**
     * Creates a GenericKneeProduct with the given template library and
     * manufacturer.
     * 
     * @param lib
     *            the template library associated with the Product.
     * @param mfr
     *            the Manufacturer to which this product belongs.
     */
    public GenericKneeProduct(final MfrTemplateLib lib, final Manufacturer mfr) {
        super(lib, mfr);

        // The template DB is built only after super(...) has run, because it is handed this
        // product. Its constructor adds one GenericKneeProsthesis, so the prosthesis list read
        // here holds that entry.
        mTemplateDB = new GenericKneeTemplateDB(this, lib);
        mProsthesisList = mTemplateDB.getProsthesisList();
    } // GenericKneeProduct( MfrTemplateLib,Manufacturer )

    /**
     * Creates a {@code GenericKneeProduct} with no initial state.
     */
    public GenericKneeProduct() {

        // Leaves mTemplateDB and mProsthesisList as the superclass sets them; nothing is built
        // here.
        super();
    } // GenericKneeProduct()
} // GenericKneeProduct
