/*
 * Builds a Manufacturer from the name constant, then points it at a resource bundle named from its
 * own package.
 */
package com.dranora.ortho.manufacturer.moje;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Moje extends Manufacturer
{
	public final static transient String MANUFACTURE_NAME = "Moje";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(500, 144);
	
	public Moje()
	{
		super(MANUFACTURE_NAME);
        Package x = this.getClass().getPackage();

        // The null check matters because getPackage may return null; in that case the bundle step
        // is skipped rather than failing with a NullPointerException.
        if(x != null)
        {
            String name = x.getName();
            try
            {
                // The bundle base name here is com.dranora.ortho.manufacturer.moje.ResBundle.
                this.setResourceBundle(name + ".ResBundle");
            }
            catch (NoSuchMethodError e1)
            {
            }
        }
	}
}
