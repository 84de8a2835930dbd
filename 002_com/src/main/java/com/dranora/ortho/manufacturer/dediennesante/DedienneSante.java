/*
 * Creates the manufacturer named "Serf Dedienne Sante", a name that differs from the class name,
 * then sets the ResBundle from the class's package.
 */
package com.dranora.ortho.manufacturer.dediennesante;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class DedienneSante
	extends Manufacturer
{
	public static final transient String MANUFACTURE_NAME = "Serf Dedienne Sante";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(935, 0);
	
	
	public DedienneSante() {
		super(MANUFACTURE_NAME);

		// now initialize the resource bundle
		final Class tClazz = this.getClass();
		final Package tPack = tClazz.getPackage();
		if(tPack != null) {
			// The package here is com.dranora.ortho.manufacturer.dediennesante, so appending
			// ".ResBundle" gives com.dranora.ortho.manufacturer.dediennesante.ResBundle.
			final String tPackName = tPack.getName();
			try {
				this.setResourceBundle(tPackName + ".ResBundle");
			}
			catch(NoSuchMethodError ignored) {
			}
		}
	}
}
