package com.dranora.ortho.manufacturer.eskaimplants;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

/**
 * Manufacturer whose name is "ESKAImplants" while the bundle is found through the package, so the
 * two can differ without harm.
 */
public class EskaImplants
extends Manufacturer
  {
	//********************
	// Class constants
	//********************
	public final static transient String MANUFACTURE_NAME = "ESKAImplants";
	private final static transient Version BUILD_ADDED = VersionFactory.createVersion(500, 148);
	
	
	
	/*******************************************************************************
	 * Default constructor.
	 *******************************************************************************/
	public EskaImplants()
    {
		super(MANUFACTURE_NAME);
		
		// now initialize the resource bundle
		final Class tClazz = this.getClass();
		// With a null package nothing is set; with a package this resolves to
		// com.dranora.ortho.manufacturer.eskaimplants.ResBundle.
		final Package tPack = tClazz.getPackage();
		if(tPack != null)
		  {
			final String tPackName = tPack.getName();
			try {
			 	 this.setResourceBundle(tPackName + ".ResBundle");
			    }
			catch(NoSuchMethodError ignored) {}
		  }
	  }
  }
