/*
 * Creates the manufacturer entry under its display name and binds a resource bundle whose fully
 * qualified base name is hard-coded.
 */
package com.dranora.ortho.manufacturer.biomet;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Biomet extends Manufacturer {

    final public static transient String MANUFACTURE_NAME = "Biomet Merck";
    final private static transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);

    public Biomet() {
        super(MANUFACTURE_NAME);

        setResourceBundle("com.dranora.ortho.manufacturer.biomet.ResBundle");
    }
}
