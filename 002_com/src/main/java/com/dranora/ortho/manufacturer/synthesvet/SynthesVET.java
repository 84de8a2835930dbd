package com.dranora.ortho.manufacturer.synthesvet;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.ManufacturerVET;

public class SynthesVET extends ManufacturerVET {

    final public static transient String MANUFACTURE_NAME = "Synthes Vet";

    // format of this version is major, minor
    final private static transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);

    public SynthesVET() {
        super(MANUFACTURE_NAME);

        // The bundle name follows the runtime package, ending in synthesvet.ResBundle here.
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
