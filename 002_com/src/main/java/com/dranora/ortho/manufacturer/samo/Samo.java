package com.dranora.ortho.manufacturer.samo;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Samo extends Manufacturer {

    final public static transient String MANUFACTURE_NAME = "Samo";

    // format of this version is major, minor
    final private static transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);

    public Samo() {
        super(MANUFACTURE_NAME);

        // The bundle name follows the runtime package, ending in samo.ResBundle here.
        final Class clazz = getClass();
        final Package pckg = clazz.getPackage();
        // Without a package, no bundle is set.
        if(pckg != null) {
            final String pckgName = pckg.getName();
            try {
                // A missing setResourceBundle in the base class is tolerated, and the object is
                // left without a bundle.
                setResourceBundle(pckgName + ".ResBundle");
            } catch(final NoSuchMethodError ex) {
                // Ignore
            }
        }
    }
}
