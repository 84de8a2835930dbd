/*
 * Sets up a manufacturer entry with its display name and loads a resource bundle named after the
 * package the runtime class lives in.
 */
package com.dranora.ortho.manufacturer.alphanorm;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Alphanorm extends Manufacturer {

    final public static transient String MANUFACTURE_NAME = "Alphanorm";

    // format of this version is major, minor
    final private static transient Version BUILD_ADDED = VersionFactory.createVersion(500, 148);

    public Alphanorm() {
        super(MANUFACTURE_NAME);

        // The bundle name is the package name plus .ResBundle, so package
        // com.dranora.ortho.manufacturer.alphanorm yields
        // com.dranora.ortho.manufacturer.alphanorm.ResBundle; a subclass elsewhere would get its
        // own package's name.
        final Class clazz = getClass();
        final Package pkg = clazz.getPackage();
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
