/*
 * Gives the Manufacturer base a display name, then picks the resource bundle by appending
 * .ResBundle to the runtime class's package name.
 */
package com.dranora.ortho.manufacturer.aptis;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Aptis extends Manufacturer {

    final public static transient String MANUFACTURE_NAME = "Aptis";

    // format of this version is major, minor
    final private static transient Version BUILD_ADDED = VersionFactory.createVersion(887, 0);

    public Aptis() {
        super(MANUFACTURE_NAME);

        final Class clazz = getClass();
        final Package pckg = clazz.getPackage();
        // getPackage may return null when the class loader supplied no package information; the
        // instance then keeps whatever bundle state the base class gave it.
        if(pckg != null) {
            final String pckgName = pckg.getName();
            try {
                setResourceBundle(pckgName + ".ResBundle");
            } catch(final NoSuchMethodError ex) {
                // Ignore
            }
        }
    }
}
