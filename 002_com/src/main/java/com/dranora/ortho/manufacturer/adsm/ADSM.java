/*
 * Builds a manufacturer entry from its display name, then derives the resource bundle base name
 * from the package of the runtime class.
 */
package com.dranora.ortho.manufacturer.adsm;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class ADSM extends Manufacturer {

    final public static transient String MANUFACTURE_NAME = "ADSM";

    // format of this version is major, minor
    final private static transient Version BUILD_ADDED = VersionFactory.createVersion(904, 1);

    public ADSM() {
        super(MANUFACTURE_NAME);

        final Class clazz = getClass();
        final Package ppkg = clazz.getPackage();
        // Without package information no bundle is set at all; if setResourceBundle is missing at
        // run time, the NoSuchMethodError is swallowed with the same result.
        if(ppkg != null) {
            final String ppkgName = ppkg.getName();
            try {
                setResourceBundle(ppkgName + ".ResBundle");
            } catch(final NoSuchMethodError ex) {
                // Ignore
            }
        }
    }
}
