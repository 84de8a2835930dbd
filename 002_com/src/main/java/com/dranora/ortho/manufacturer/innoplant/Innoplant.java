/*
 * Defines a ManufacturerVET subtype named "Innoplant". Its constructor sets a resource bundle
 * whose base name comes from the class's package.
 */
package com.dranora.ortho.manufacturer.innoplant;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.ManufacturerVET;

public class Innoplant extends ManufacturerVET
{
    /**
     * A public constant, so other code can read the name without creating an instance. The
     * constructor passes this same string to the superclass.
     */
    public static final transient String MANUFACTURE_NAME = "Innoplant";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(887, 0);

    public Innoplant()
    {
        super(MANUFACTURE_NAME);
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
