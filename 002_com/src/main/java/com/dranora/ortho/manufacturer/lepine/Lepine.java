/*
 * Defines a Manufacturer subtype named "Lepine". It sets the resource bundle
 * "com.dranora.ortho.manufacturer.lepine.ResBundle" by deriving that name from its package.
 */
package com.dranora.ortho.manufacturer.lepine;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Lepine extends Manufacturer
{
    public static final transient String MANUFACTURE_NAME = "Lepine";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(935, 0);

    public Lepine()
    {
        super(MANUFACTURE_NAME);
        Package p = this.getClass().getPackage();
        if(p != null)
        {
            String name = p.getName();
            try
            {
            // Only NoSuchMethodError is caught here. Anything else thrown by setResourceBundle
            // still escapes the constructor.
            setResourceBundle(name+".ResBundle");
            }
            catch(NoSuchMethodError ignore){}
        }
    }
}
