package com.dranora.ortho.trauma.plates.dhs;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.trauma.plates.dcs.DCSProsthesis;

/**
 * This class represents a DHS plate. This is an abstract class; manufacturer-specific properties are represented in its
 * subclasses.
 */
public abstract class DHSProsthesis extends DCSProsthesis {

    /**
     * Constructs a new prosthesis with the given parameters.
     *
     * @param mfr     the manufacturer
     * @param product the product
     */
    public DHSProsthesis(Manufacturer mfr, Product product) {
        super(mfr, product);
    }

    /**
     * Restores me from a persistent store.
     */
    public DHSProsthesis() {
    }

    /**
     * DHS plates report their own DHS type. They still inherit DCSProsthesis's screw report rows
     * and panel.
     */
    @Override
    public ProsthesisType getProsthesisType() {
        return ProsthesisType.DHS;
    }

    /**
     * @see com.dranora.ortho.manufacturer.Prosthesis#makeTemplate(TemplatingView, String)
     */
    @Override
    protected ProsthesisTemplate makeTemplate(TemplatingView view, String assemblyName) {
        // Replaces the parent factory so that a "Plate" assembly builds a DHSTemplate rather than
        // a DCSTemplate. Any other name throws, and a null name throws NullPointerException.
        if (assemblyName.equals("Plate")) {
            return new DHSTemplate(view, assemblyName, this);
        }
        else {
            throw new IllegalArgumentException("DHSProsthesis.makeNewTemplate() got unknown assembly name <" + assemblyName
                    + ">");
        }
    }

}
