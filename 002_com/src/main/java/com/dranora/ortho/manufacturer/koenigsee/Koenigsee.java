/*
 * Defines a Manufacturer subtype named "Koenigsee". Its resource bundle base name is built as the
 * class's package name plus ".ResBundle".
 */
package com.dranora.ortho.manufacturer.koenigsee;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Koenigsee extends Manufacturer
{
    public static final transient String MANUFACTURE_NAME = "Koenigsee";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(885, 0);

    public Koenigsee()
    {
        super(MANUFACTURE_NAME);
        Package p = this.getClass().getPackage();
        if(p != null)
        {
            String name = p.getName();
            try
            {
            // The empty catch keeps construction from failing when setResourceBundle is absent at
            // link time, and the instance is left without a bundle.
            setResourceBundle(name+".ResBundle");
            }
            catch(NoSuchMethodError ignore){}
        }
    }
}
