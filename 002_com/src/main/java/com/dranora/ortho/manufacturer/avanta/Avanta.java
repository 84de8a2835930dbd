/*
 * Passes the manufacturer's display name to the base class and sets a resource bundle derived from
 * the runtime class's package name.
 */
package com.dranora.ortho.manufacturer.avanta;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Avanta extends Manufacturer {

    final public static transient String MANUFACTURE_NAME = "Avanta";

    // format of this version is major, minor
    final private static transient Version BUILD_ADDED = VersionFactory.createVersion(500, 148);

    public Avanta() {
        super(MANUFACTURE_NAME);

        final Class clazz = getClass();
        final Package pkg = clazz.getPackage();
        // Skipped when no package information exists; the resulting name would be
        // com.dranora.ortho.manufacturer.avanta.ResBundle for this class.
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
