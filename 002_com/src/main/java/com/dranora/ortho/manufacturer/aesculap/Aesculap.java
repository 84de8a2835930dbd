/*
 * Creates the manufacturer under its display name and then sets a fixed, fully qualified resource
 * bundle base name, so moving the package means editing that string too.
 */
package com.dranora.ortho.manufacturer.aesculap;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Aesculap extends Manufacturer {

    final public static transient String MANUFACTURE_NAME = "Aesculap";
    final private static transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);

    public Aesculap() {
        super(MANUFACTURE_NAME);

        setResourceBundle("com.dranora.ortho.manufacturer.aesculap.ResBundle");
    }
}
