/*
 * Defines a ManufacturerVET subtype named "IAP". Its constructor builds the resource bundle base
 * name from the class's own runtime package instead of a literal.
 */
package com.dranora.ortho.manufacturer.iap;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.ManufacturerVET;

public class IAP extends ManufacturerVET
{
    public static final transient String MANUFACTURE_NAME = "IAP";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(800, 1);

    public IAP()
    {
        super(MANUFACTURE_NAME);
        Package p = this.getClass().getPackage();
        if(p != null)
        {
            String name = p.getName();
            try
            {
            // Here the base name becomes "com.dranora.ortho.manufacturer.iap.ResBundle". A
            // NoSuchMethodError is swallowed, so construction still completes, only without a
            // bundle.
            setResourceBundle(name+".ResBundle");
            }
            catch(NoSuchMethodError ignore){}
        }
    }
}
