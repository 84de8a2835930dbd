/*
 * Defines a ManufacturerVET subtype named "Imex". Its resource bundle base name is the package
 * name of the runtime class followed by ".ResBundle".
 */
package com.dranora.ortho.manufacturer.imex;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.ManufacturerVET;

public class Imex extends ManufacturerVET
{
    public static final transient String MANUFACTURE_NAME = "Imex";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(800, 1);

    public Imex()
    {
        super(MANUFACTURE_NAME);
        // getPackage can return null when the class loader defined no package for the class. In
        // that case the constructor skips the bundle setup entirely.
        Package p = this.getClass().getPackage();
        if(p != null)
        {
            String name = p.getName();
            try
            {
            setResourceBundle(name+".ResBundle");
            }
            catch(NoSuchMethodError ignore){}
        }
    }
}
