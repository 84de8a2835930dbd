package com.dranora.ortho.trauma.plates.dcp.large;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.trauma.plates.PlateProsthesis;

/**
 * This class represents all large DCP plates. This is an abstract class; manufacturer-specific properties are handled in
 * subclasses.
 */
public abstract class LargeDCPProsthesis
        extends PlateProsthesis {
    /**
     * Constructs a new prosthesis with the given parameters.
     *
     * @param mfr     the manufacturer
     * @param product the product
     */
    public LargeDCPProsthesis(Manufacturer mfr, Product product) {
        super(mfr, product);
    }

    /**
     * Restores me from a persistent store.
     */
    public LargeDCPProsthesis() {
    }

    /**
     * Every large DCP plate reports LARGE_PLATE, the same type that large LCP and large DCS plates
     * return. Anything keyed only on this type treats them alike.
     */
    @Override
    public ProsthesisType getProsthesisType() {
        return ProsthesisType.LARGE_PLATE;
    }
}
