package com.dranora.ortho.manufacturer.stemcup;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class StemCup extends Manufacturer {

    final public static transient String MANUFACTURE_NAME = "StemCup";

    // format of this version is major, minor
    final private static transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);

    public StemCup() {
        super(MANUFACTURE_NAME);

        // The bundle name follows the runtime package, ending in stemcup.ResBundle here.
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
