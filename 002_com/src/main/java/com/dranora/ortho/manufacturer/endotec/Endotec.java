/*
 * Creates the "Endotec" manufacturer and attaches the ResBundle in its package, by the same steps
 * as the other package-derived manufacturers here.
 */
package com.dranora.ortho.manufacturer.endotec;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Endotec
	extends Manufacturer
{
	public static final transient String MANUFACTURE_NAME = "Endotec";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);
	
	
	public Endotec() {
		super(MANUFACTURE_NAME);

		// now initialize the resource bundle
		final Class tClazz = this.getClass();
		final Package tPack = tClazz.getPackage();
		if(tPack != null) {
			final String tPackName = tPack.getName();
			try {
				// Gives com.dranora.ortho.manufacturer.endotec.ResBundle; a NoSuchMethodError is
				// caught so the object is still built without a bundle.
				this.setResourceBundle(tPackName + ".ResBundle");
			}
			catch(NoSuchMethodError ignored) {
			}
		}
	}
}
