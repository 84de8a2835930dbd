/*
 * Registers a manufacturer under its display name and binds a resource bundle whose base name is
 * written out in full instead of being derived from the package.
 */
package com.dranora.ortho.manufacturer.acumed;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Acumed extends Manufacturer {

    final public static transient String MANUFACTURE_NAME = "Acumed";
    final private static transient Version BUILD_ADDED = VersionFactory.createVersion(500, 1);

    public Acumed() {
        super(MANUFACTURE_NAME);

        setResourceBundle("com.dranora.ortho.manufacturer.acumed.ResBundle");
    }
}
