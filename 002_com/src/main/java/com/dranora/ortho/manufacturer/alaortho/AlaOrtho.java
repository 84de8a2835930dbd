/*
 * Names the manufacturer through the base constructor and sets its resource bundle from a literal
 * base name, which stays the same even if the class is moved or subclassed.
 */
package com.dranora.ortho.manufacturer.alaortho;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class AlaOrtho extends Manufacturer {

    final public static transient String MANUFACTURE_NAME = "Ala Ortho";

    // format of this version is major, minor
    final private static transient Version BUILD_ADDED = VersionFactory.createVersion(244, 79);

    public AlaOrtho() {
        super(MANUFACTURE_NAME);

        setResourceBundle("com.dranora.ortho.manufacturer.alaortho.ResBundle");
    }
}
