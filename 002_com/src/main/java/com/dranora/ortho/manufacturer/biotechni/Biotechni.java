/*
 * Sets up a manufacturer entry from its display name and attaches the ResBundle found in the
 * runtime class's package.
 */
package com.dranora.ortho.manufacturer.biotechni;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Biotechni extends Manufacturer {

    final public static transient String MANUFACTURE_NAME = "Biotechni";

    // format of this version is major, minor
    final private static transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);

    public Biotechni() {
        super(MANUFACTURE_NAME);

        final Class clazz = getClass();
        final Package pkg = clazz.getPackage();
        // A subclass defined in another package would resolve its own package's ResBundle; a
        // NoSuchMethodError from the call is silently dropped.
        if(pkg != null) {
            final String pkgName = pkg.getName();
            try {
                setResourceBundle(pkgName + ".ResBundle");
            } catch(final NoSuchMethodError ex) {
                // Ignore
            }
        }
    }
}
