/*
 * Builds a fixed set of seven GenericSawBladeVET blades and passes it to AbstractSawBladeSet with
 * an identifier and a display name. SET_NAME is both the identifier and the resource key for the
 * localized name.
 */
package com.dranora.orthovet.wizard.osteotomy.saws;

import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.wizard.osteotomy.saws.AbstractSawBladeSet;

/**
 * Represents a generic set of saw blades.
 */
public class GenericSawBladeSetVET
    extends AbstractSawBladeSet {

    private static final String SET_NAME =
            "GenericSawBladeSet"; //$NON-NLS-1$
    
    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getBundle("com.dranora.orthovet.wizard.osteotomy.saws.ResBundle");

    /**
     * Constructor.
     */
    public GenericSawBladeSetVET() {
        // Each pair is a radius in mm, then an angle in degrees; the radii rise by 3 from 12 to
        // 30.
        super(SET_NAME, I18NString.getI18NString(mResBundle.getString(SET_NAME)),
                new GenericSawBladeVET[] {
            new GenericSawBladeVET(12, 132),
            new GenericSawBladeVET(15, 150),
            new GenericSawBladeVET(18, 116),
            new GenericSawBladeVET(21, 106),
            new GenericSawBladeVET(24, 112),
            new GenericSawBladeVET(27, 122),
            new GenericSawBladeVET(30, 112),
        });
    }
}
