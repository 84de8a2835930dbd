/*
 * Registers a manufacturer under its display name, loads a package-derived resource bundle, and
 * publishes a disclaimer text that the three abstract prosthesis bases in this package pass into
 * every panel they build.
 */
package com.dranora.ortho.manufacturer.centerpulse;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Centerpulse extends Manufacturer {

    final public static transient String MANUFACTURE_NAME = "Centerpulse";
    /**
     * Public and read by the knee, hip stem and hip shell bases when they create panels, so a
     * change to this text reaches all of them.
     */
    final public static String DISCLAIMER = "Warning: The REF number must be identical with the article number printed on the package of the implant.";
    final private static transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);

    public Centerpulse() {
        super(MANUFACTURE_NAME);

        // The bundle name is the runtime class's package plus .ResBundle, here
        // com.dranora.ortho.manufacturer.centerpulse.ResBundle.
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
