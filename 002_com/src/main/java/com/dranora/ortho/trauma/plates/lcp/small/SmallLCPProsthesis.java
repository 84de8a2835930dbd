package com.dranora.ortho.trauma.plates.lcp.small;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.trauma.plates.PlateProsthesis;

/**
 * This class represents all small LCP plates. This is an abstract class; manufacturer-specific properties are handled in
 * subclasses.
 */
public abstract class SmallLCPProsthesis
        extends PlateProsthesis {
    /**
     * Constructs a new prosthesis with the given parameters.
     *
     * @param mfr     the manufacturer
     * @param product the product
     */
    public SmallLCPProsthesis(Manufacturer mfr, Product product) {
        super(mfr, product);
    }

    /**
     * Restores me from a persistent store.
     */
    public SmallLCPProsthesis() {
    }

    @Override
    public ProsthesisType getProsthesisType() {
        // Small LCP plates share SMALL_PLATE with small DCP plates. Only the class tells them
        // apart, since anything keyed on this type treats them alike.
        return ProsthesisType.SMALL_PLATE;
    }
}
