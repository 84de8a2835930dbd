/*
 * Builds a Manufacturer from the name constant and then tries to attach a resource bundle named
 * after its package, tolerating both a missing package and a missing setter.
 */
package com.dranora.ortho.manufacturer.orthofix;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Orthofix extends Manufacturer
{
    public final static transient String MANUFACTURE_NAME = "Orthofix";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(500, 144);
    
    public Orthofix()
    {
        super(MANUFACTURE_NAME);
        Package x = this.getClass().getPackage();

        // With getPackage returning null, the whole bundle step is skipped and no bundle call is
        // made.
        if(x != null)
        {
            String name = x.getName();
            try
            {
                // For example com.dranora.ortho.manufacturer.orthofix.ResBundle, taken from the
                // runtime class's package.
                this.setResourceBundle(name + ".ResBundle");
            }
            catch (NoSuchMethodError e1)
            {
            }
        }
    }
}
