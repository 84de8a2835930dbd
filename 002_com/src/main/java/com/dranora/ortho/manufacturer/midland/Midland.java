/*
 * Passes the display-name constant to the Manufacturer constructor, then tries to attach a
 * package-derived resource bundle.
 */
package com.dranora.ortho.manufacturer.midland;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Midland extends Manufacturer
{
	public static final transient String MANUFACTURE_NAME = "Midland";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);
	
	public Midland()
	{
		super(MANUFACTURE_NAME);
        Package x = this.getClass().getPackage();
        if (x != null)
        {
            String name = x.getName();
            try
            {
                // Base name is the package name plus ".ResBundle", here
                // com.dranora.ortho.manufacturer.midland.ResBundle; a NoSuchMethodError is caught
                // and ignored, leaving no bundle set.
                this.setResourceBundle(name + ".ResBundle");
            }
            catch (NoSuchMethodError err)
            {
            }
        }
	}
}
