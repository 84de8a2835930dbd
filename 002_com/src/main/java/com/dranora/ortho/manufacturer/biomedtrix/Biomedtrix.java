/*
 * Registers a manufacturer through ManufacturerVET rather than Manufacturer, then sets its
 * resource bundle from the runtime class's package name plus .ResBundle.
 */
package com.dranora.ortho.manufacturer.biomedtrix;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.ManufacturerVET;

public class Biomedtrix extends ManufacturerVET {
	
	final public static transient String MANUFACTURE_NAME = "Biomedtrix";
	
	final private static transient Version BUILD_ADDED = VersionFactory.createVersion(800, 1);
		
	public Biomedtrix() {
		super(MANUFACTURE_NAME);
		
		// The package lookup may yield null; the bundle is only set when a package name exists,
		// and a missing setResourceBundle method is ignored.
		final Class clazz = getClass();
        final Package pkg = clazz.getPackage();
        if(pkg != null) {
        	final String pkgName = pkg.getName();
        	try {
        		setResourceBundle(pkgName + ".ResBundle");
        	} catch(final NoSuchMethodError n) {
        		// Ignore
        	}
        }
	}
}
