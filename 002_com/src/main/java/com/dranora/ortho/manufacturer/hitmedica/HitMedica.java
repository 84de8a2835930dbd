/*
 * Defines a Manufacturer subtype whose constructor passes the name "HitMedica" to the superclass
 * and then gives it a resource bundle base name written out in full.
 */
package com.dranora.ortho.manufacturer.hitmedica;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class HitMedica extends Manufacturer
{
    public static final transient String MANUFACTURE_NAME = "HitMedica";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(500, 144);

    public HitMedica()
    {
        // The name must go to the superclass first, because Java requires the super call before
        // any other statement, so the bundle is set only after that.
        super(MANUFACTURE_NAME);
        setResourceBundle("com.dranora.ortho.manufacturer.hitmedica.ResBundle");

    }
}
