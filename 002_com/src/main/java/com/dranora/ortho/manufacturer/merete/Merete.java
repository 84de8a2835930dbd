/*
 * Constructs a Manufacturer named by the constant below and, when the class's package is known,
 * sets a resource bundle named after that package plus ".ResBundle".
 */
package com.dranora.ortho.manufacturer.merete;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Merete extends Manufacturer
{
	public final static transient String MANUFACTURE_NAME = "Merete";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(500, 148);
	
    public Merete()
    {
        super(MANUFACTURE_NAME);
        Package x = this.getClass().getPackage();
        // Without a package (getPackage returning null) no bundle is set, and construction still
        // completes normally.
        if(x != null)
        {
            String name = x.getName();
            try
            {
                // Here: com.dranora.ortho.manufacturer.merete.ResBundle.
                this.setResourceBundle(name + ".ResBundle");
            }
            catch (NoSuchMethodError e1)
            {
            }
        }
    }
}
