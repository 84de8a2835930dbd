/*
 * Defines a ManufacturerVET subtype named "Kyon". Its constructor passes the name upward, then
 * sets a resource bundle derived from its own package.
 */
package com.dranora.ortho.manufacturer.kyon;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.ManufacturerVET;

public class Kyon extends ManufacturerVET
{
    public static final transient String MANUFACTURE_NAME = "Kyon";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(850, 3);

    public Kyon()
    {
        super(MANUFACTURE_NAME);
        Package p = this.getClass().getPackage();
        // A null package means no base name can be formed, so the bundle call is skipped rather
        // than risking a NullPointerException.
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
