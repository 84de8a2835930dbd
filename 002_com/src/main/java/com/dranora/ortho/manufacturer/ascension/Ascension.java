/*
 * Creates a manufacturer entry from its display name and attaches a resource bundle found through
 * the runtime class's package, e.g. com.dranora.ortho.manufacturer.ascension.ResBundle.
 */
package com.dranora.ortho.manufacturer.ascension;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Ascension extends Manufacturer {

    final public static transient String MANUFACTURE_NAME = "Ascension Orthopedics";

    // format of this version is major, minor
    final private static transient Version BUILD_ADDED = VersionFactory.createVersion(800, 1);

    public Ascension() {
        super(MANUFACTURE_NAME);

        final Class clazz = getClass();
        final Package pkg = clazz.getPackage();
        if(pkg != null) {
            final String pkgName = pkg.getName();
            try {
                // A NoSuchMethodError here is caught and dropped, so construction still succeeds
                // and the object is simply left without a bundle.
                setResourceBundle(pkgName + ".ResBundle");
            } catch(final NoSuchMethodError ex) {
                // Ignore
            }
        }
    }
}
