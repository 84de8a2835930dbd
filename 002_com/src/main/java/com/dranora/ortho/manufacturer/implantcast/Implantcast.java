/*
 * Defines a Manufacturer subtype named "Implantcast". It hands that name to the superclass and
 * then derives a resource bundle name from its own package.
 */
package com.dranora.ortho.manufacturer.implantcast;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Implantcast extends Manufacturer
{
    public static final transient String MANUFACTURE_NAME = "Implantcast";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(500, 148);

    public Implantcast()
    {
        super(MANUFACTURE_NAME);
        Package p = this.getClass().getPackage();
        if(p != null)
        {
            String name = p.getName();
            try
            {
            // Derived name example: "com.dranora.ortho.manufacturer.implantcast" plus
            // ".ResBundle". If the method cannot be linked at runtime, the error is caught and
            // ignored.
            setResourceBundle(name+".ResBundle");
            }
            catch(NoSuchMethodError ignore){}
        }
    }
}
