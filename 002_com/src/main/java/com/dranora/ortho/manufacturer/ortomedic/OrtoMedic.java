/*
 * Constructs a Manufacturer named by the constant and, where its package is available, attaches
 * the package's ".ResBundle" resource bundle.
 */
package com.dranora.ortho.manufacturer.ortomedic;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class OrtoMedic extends Manufacturer
{
	public static final transient String MANUFACTURE_NAME = "OrtoMedic";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(500, 1);
	
	public OrtoMedic()
	{
		super(MANUFACTURE_NAME);
        // getClass() gives the runtime class, so a subclass elsewhere would use its own package
        // name; a null package skips the bundle.
        Package x = this.getClass().getPackage();
        if (x != null)
        {
            String name = x.getName();
            try
            {
                // Here that is com.dranora.ortho.manufacturer.ortomedic.ResBundle.
                this.setResourceBundle(name + ".ResBundle");
            }
            catch (NoSuchMethodError err)
            {
            }
        }
	}
}
