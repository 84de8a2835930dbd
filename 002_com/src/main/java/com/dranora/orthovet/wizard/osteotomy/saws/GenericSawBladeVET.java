package com.dranora.orthovet.wizard.osteotomy.saws;

import com.dranora.ortho.wizard.osteotomy.saws.AbstractSawBlade;

/**
 * Represents a generic saw blade.
 */
public class GenericSawBladeVET
    extends AbstractSawBlade {

    /**
     * Constructor.
     * @param rad  The radius (in mm).
     * @param ang  The angle (in degrees).
     */
    protected GenericSawBladeVET(final double rad, final double ang) {
        // Protected, so blades come from sets such as GenericSawBladeSetVET or from subclasses.
        super(rad, ang);
    }

}
