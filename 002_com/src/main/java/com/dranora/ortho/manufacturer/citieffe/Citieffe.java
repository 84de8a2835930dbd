/*
 * Creates the "Citieffe" manufacturer and, after the superclass constructor has run, assigns the
 * resource bundle found in the same package as the class.
 */
package com.dranora.ortho.manufacturer.citieffe;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Citieffe
	extends Manufacturer
{
	public static final transient String MANUFACTURE_NAME = "Citieffe";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(885, 0);
	
	
	public Citieffe() {
		super(MANUFACTURE_NAME);

		// now initialize the resource bundle
		final Class tClazz = this.getClass();
		final Package tPack = tClazz.getPackage();
		// getPackage can return null when the class loader defined no Package for the class; the
		// bundle step is then skipped entirely.
		if(tPack != null) {
			final String tPackName = tPack.getName();
			try {
				this.setResourceBundle(tPackName + ".ResBundle");
			}
			catch(NoSuchMethodError ignored) {
			}
		}
	}
}
