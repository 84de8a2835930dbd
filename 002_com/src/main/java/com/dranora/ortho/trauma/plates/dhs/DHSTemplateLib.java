package com.dranora.ortho.trauma.plates.dhs;

import com.dranora.env.typelists.Orientation;
import com.dranora.ortho.trauma.plates.PlateTemplateLib;
import com.dranora.templatedb.MfrTemplateLib;

/**
 * The abstract template library for DHS plates.
 */
public abstract class DHSTemplateLib
        extends PlateTemplateLib {

    /**
     * Regular no-argument constructor.
     */
    public DHSTemplateLib() {
        super();
    }

    /**
     * Constructs a new library from the given one.
     */
    public DHSTemplateLib(MfrTemplateLib lib) {
        super(lib);
    }

    // All DHS parts default to an anterior orientation.
    @Override
    protected Orientation[] getDefaultOrientationsToBody(String partType) {
        // partType is never consulted. Every part type gets the same result, an array holding
        // exactly one orientation.
        return Orientation.ANTERIOR.getSingletonArray();
    }

}
