package com.dranora.ortho.trauma.plates;

import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

/**
 * A product of trauma plates. The subclass sets the template DB and the prosthesis list.
 */
public abstract class PlateProduct extends Product {

    public PlateProduct(MfrTemplateLib lib, Manufacturer manufacturer) {
        super(lib, manufacturer);
    }

    /**
     * Restoration constructor.
     */
    public PlateProduct() {
    }
}
