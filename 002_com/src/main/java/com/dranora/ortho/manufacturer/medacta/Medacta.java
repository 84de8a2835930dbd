/*
 * Builds a Manufacturer from its display-name constant, then attaches a resource bundle whose base
 * name is derived from the runtime class's package.
 */
package com.dranora.ortho.manufacturer.medacta;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Medacta extends Manufacturer
{
	public final static transient String MANUFACTURE_NAME = "Medacta";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(500, 148);

	public Medacta()
	{
		super(MANUFACTURE_NAME);
		Package x = this.getClass().getPackage();
		// getPackage can return null; the check then skips the bundle entirely instead of
		// throwing.
		if(x != null)
		{
			String name = x.getName();
			try
			{
				// Loads com.dranora.ortho.manufacturer.medacta.ResBundle.
				this.setResourceBundle(name + ".ResBundle");
			}
			catch (NoSuchMethodError e1)
			{
			}
		}
	}
}
