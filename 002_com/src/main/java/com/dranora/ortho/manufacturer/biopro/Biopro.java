/*
 * Hands the display name to the Manufacturer base, then derives the resource bundle base name from
 * the package of the runtime class.
 */
package com.dranora.ortho.manufacturer.biopro;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Biopro extends Manufacturer {

    final public static transient String MANUFACTURE_NAME = "Biopro";

    // format of this version is major, minor
    final private static transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);

    public Biopro() {
        super(MANUFACTURE_NAME);

        final Class clazz = getClass();
        final Package pkg = clazz.getPackage();
        // With no package the bundle is left unset; otherwise the name becomes
        // com.dranora.ortho.manufacturer.biopro.ResBundle for this class itself.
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
