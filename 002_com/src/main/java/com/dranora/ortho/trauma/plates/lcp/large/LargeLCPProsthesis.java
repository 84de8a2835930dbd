package com.dranora.ortho.trauma.plates.lcp.large;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.trauma.plates.PlateProsthesis;

/**
 * This class represents all large LCP plates. This is an abstract class; manufacturer-specific properties are handled in
 * subclasses.
 */
public abstract class LargeLCPProsthesis
        extends PlateProsthesis {
    /**
     * Constructs a new prosthesis with the given parameters.
     *
     * @param mfr     the manufacturer
     * @param product the product
     */
    public LargeLCPProsthesis(Manufacturer mfr, Product product) {
        super(mfr, product);
    }

    /**
     * Restores me from a persistent store.
     */
    public LargeLCPProsthesis() {
    }

    /**
     * @see com.dranora.ortho.manufacturer.Prosthesis#getProsthesisType()
     */
    @Override
    public ProsthesisType getProsthesisType() {
        // Large LCP plates share LARGE_PLATE with large DCP and large DCS plates. Only the class
        // tells them apart, since anything keyed on this type treats them alike.
        return ProsthesisType.LARGE_PLATE;
    }
}
