package com.dranora.ortho.trauma.plates.dcp.small;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.trauma.plates.PlateProsthesis;

/**
 * This class represents all small DCP plates. This is an abstract class; manufacturer-specific properties are handled in
 * subclasses.
 */
public abstract class SmallDCPProsthesis
        extends PlateProsthesis {
    /**
     * Constructs a new prosthesis with the given parameters.
     *
     * @param mfr     the manufacturer
     * @param product the product
     */
    public SmallDCPProsthesis(Manufacturer mfr, Product product) {
        super(mfr, product);
    }

    /**
     * Restores me from a persistent store.
     */
    public SmallDCPProsthesis() {
    }

    /**
     * Every small DCP plate reports SMALL_PLATE, the same type that small LCP plates return.
     * Anything keyed only on this type treats them alike.
     */
    @Override
    public ProsthesisType getProsthesisType() {
        return ProsthesisType.SMALL_PLATE;
    }
}
