/*
 * Creates the "Ceraver" manufacturer through the Manufacturer constructor, then sets a resource
 * bundle named after the class's own package plus ".ResBundle".
 */
package com.dranora.ortho.manufacturer.ceraver;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Ceraver
	extends Manufacturer
{
	public static final transient String MANUFACTURE_NAME = "Ceraver";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(500, 148);
	
	
	public Ceraver() {
		super(MANUFACTURE_NAME);

		// now initialize the resource bundle
		final Class tClazz = this.getClass();
		final Package tPack = tClazz.getPackage();
		if(tPack != null) {
			final String tPackName = tPack.getName();
			try {
				// For this class the name is com.dranora.ortho.manufacturer.ceraver.ResBundle; a
				// NoSuchMethodError from this call is swallowed, leaving no bundle set.
				this.setResourceBundle(tPackName + ".ResBundle");
			}
			catch(NoSuchMethodError ignored) {
			}
		}
	}
}
