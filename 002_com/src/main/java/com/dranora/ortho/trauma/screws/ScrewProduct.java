package com.dranora.ortho.trauma.screws;

import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

/**
 * A product of trauma screws. The subclass sets the template DB and the prosthesis list.
 */
public abstract class ScrewProduct extends Product {

    public ScrewProduct(MfrTemplateLib lib, Manufacturer manufacturer) {
        super(lib, manufacturer);
    }

    /**
     * Restoration constructor.
     */
    public ScrewProduct() {
    }
}
