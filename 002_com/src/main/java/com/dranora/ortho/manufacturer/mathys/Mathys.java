/*
 * Defines a Manufacturer subtype named "Mathys". After the super call it sets a resource bundle
 * whose name is derived from its package.
 */
package com.dranora.ortho.manufacturer.mathys;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Mathys extends Manufacturer
{
    public static final transient String MANUFACTURE_NAME = "Mathys";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(500, 144);

    public Mathys()
    {
        super(MANUFACTURE_NAME);
        Package p =  this.getClass().getPackage();
        if(p != null)
        {
            String name = p.getName();
            try
            {
            // Gives "com.dranora.ortho.manufacturer.mathys.ResBundle". A missing setResourceBundle
            // method is tolerated silently and no bundle is set.
            setResourceBundle(name+".ResBundle");
            }
            catch(NoSuchMethodError ignore){}
        }
    }
}
