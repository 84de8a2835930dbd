/*
 * Registers the manufacturer with its display name via the base constructor and sets a hard-coded
 * resource bundle base name inside this package.
 */
package com.dranora.ortho.manufacturer.amplitude;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Amplitude extends Manufacturer {

    final public static transient String MANUFACTURE_NAME = "Amplitude";
    final private static transient Version BUILD_ADDED = VersionFactory.createVersion(500, 44);

    public Amplitude() {
        super(MANUFACTURE_NAME);

        setResourceBundle("com.dranora.ortho.manufacturer.amplitude.ResBundle");
    }
}
