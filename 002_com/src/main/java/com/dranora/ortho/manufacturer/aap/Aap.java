/*
 * Creates a manufacturer entry by passing its display name to the Manufacturer base, then attaches
 * a resource bundle whose base name comes from the package of the runtime class.
 */
package com.dranora.ortho.manufacturer.aap;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Aap extends Manufacturer {

    final public static transient String MANUFACTURE_NAME = "AAP";

    // format of this version is major, minor
    final private static transient Version BUILD_ADDED = VersionFactory.createVersion(500, 130);

    public Aap() {
        super(MANUFACTURE_NAME);

        // getClass returns the runtime class, so a subclass in another package would look up its
        // own bundle; here the base name is com.dranora.ortho.manufacturer.aap.ResBundle.
        final Class clazz = getClass();
        final Package pckgg = clazz.getPackage();
        if(pckgg != null) {
            final String pckggName = pckgg.getName();
            try {
                setResourceBundle(pckggName + ".ResBundle");
            } catch(final NoSuchMethodError ex) {
                // Ignore
            }
        }
    }
}
