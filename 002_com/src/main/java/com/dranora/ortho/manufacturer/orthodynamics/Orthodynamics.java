/*
 * Passes the name constant to Manufacturer, then attaches a resource bundle whose base name is
 * built from the package.
 */
package com.dranora.ortho.manufacturer.orthodynamics;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Orthodynamics extends Manufacturer
{
    public final static transient String MANUFACTURE_NAME = "Orthodynamics";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(850, 3);
    
    public Orthodynamics()
    {
        super(MANUFACTURE_NAME);
        Package x = this.getClass().getPackage();
        if(x != null)
        {
            String name = x.getName();
            try
            {
                // Here that is com.dranora.ortho.manufacturer.orthodynamics.ResBundle; a
                // NoSuchMethodError from this call is caught, so the constructor still returns
                // without a bundle.
                this.setResourceBundle(name + ".ResBundle");
            }
            catch (NoSuchMethodError e1)
            {
            }
        }
    }
}
