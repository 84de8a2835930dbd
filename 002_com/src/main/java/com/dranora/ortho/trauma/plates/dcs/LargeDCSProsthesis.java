package com.dranora.ortho.trauma.plates.dcs;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;

/**
 * This class represents a large (DCS) plate. This is an abstract class; manufacturer-specific properties are represented in its
 * subclasses.
 */
public abstract class LargeDCSProsthesis
        extends DCSProsthesis {
    /**
     * Constructs a new prosthesis with the given parameters.
     *
     * @param mfr     the manufacturer
     * @param product the product
     */
    public LargeDCSProsthesis(Manufacturer mfr, Product product) {
        super(mfr, product);
    }

    /**
     * Restores me from a persistent store.
     */
    public LargeDCSProsthesis() {
    }

    /**
     * Large DCS plates report LARGE_PLATE. DHSProsthesis, the other shown subclass of
     * DCSProsthesis, reports DHS instead.
     */
    @Override
    public ProsthesisType getProsthesisType() {
        return ProsthesisType.LARGE_PLATE;
    }
}
