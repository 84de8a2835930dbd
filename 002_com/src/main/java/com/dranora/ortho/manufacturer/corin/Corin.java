/*
 * Creates the "Corin" manufacturer through the Manufacturer constructor, then attaches a
 * package-based resource bundle, skipping that step when no package is available.
 */
package com.dranora.ortho.manufacturer.corin;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

/**
 * Manufacturer whose bundle name is derived from its package, e.g.
 * com.dranora.ortho.manufacturer.corin.ResBundle.
 */
public class Corin
	extends Manufacturer
{
	public static final transient String MANUFACTURE_NAME = "Corin";
	private static final transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);
	
	
	public Corin() {
		super(MANUFACTURE_NAME);

		// now initialize the resource bundle
		final Class tClazz = this.getClass();
		final Package tPack = tClazz.getPackage();
		if(tPack != null) {
			final String tPackName = tPack.getName();
			try {
				// If the Manufacturer loaded at runtime lacks this method, the JVM throws
				// NoSuchMethodError here; it is caught so construction still succeeds without a
				// bundle.
				this.setResourceBundle(tPackName + ".ResBundle");
			}
			catch(NoSuchMethodError ignored) {
			}
		}
	}
}
