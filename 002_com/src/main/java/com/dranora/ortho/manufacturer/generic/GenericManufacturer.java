/*
 * Provides the "Generic" manufacturer: the constructor names it and attaches its package's
 * ResBundle, isGeneric reports true, and two static methods supply the report disclaimer text. The
 * disclaimer methods fetch the bundle by a fixed name on every call instead of using the
 * instance's bundle, so they work without any instance and fall back to built-in English text.
 */
package com.dranora.ortho.manufacturer.generic;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.Manufacturer;

import java.util.MissingResourceException;

public class GenericManufacturer
extends Manufacturer
  {
	public final static transient String MANUFACTURER_NAME = "Generic";
  private final static transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);

	/*******************************************************************************
	 * Default constructor.
	 *******************************************************************************/
	public GenericManufacturer()
	  {
		super(MANUFACTURER_NAME);

		// now initialize the resource bundle
		final Class tClazz = this.getClass();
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


	/*******************************************************************************
	 * Returns the bold face portion of the disclaimer.
	 *******************************************************************************/
	public static final String getReportDisclaimerBold()
	  {
		// this one could be a resource.
		String tStr = null;
		try {
				// A MissingResourceException from loading the bundle or reading the key leaves
				// tStr null, which the check below turns into the built-in text; other exceptions
				// still propagate.
				OVResourceBundle bundle = OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.generic.ResBundle");
				tStr  = bundle.getString("disclaimer_bold");
			}
    catch(MissingResourceException ignored) {}

		// Also covers getString returning null, so callers never receive null from this method.
		if (tStr == null)
			tStr = "Under no circumstances should Generic Templates be used to help select surgical prostheses for implantation.";
		return tStr;
	  }


	/*******************************************************************************
	 * Returns the normal face portion of the disclaimer.
	 *******************************************************************************/
	public static final String getReportDisclaimerNorm()
	  {
		// this one could be a resource.
		String tStr = null;
		try {
				OVResourceBundle bundle = OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.generic.ResBundle");
				// Same pattern as the bold part, with key disclaimer_norm; a missing bundle yields
				// both default sentences.
				tStr = bundle.getString("disclaimer_norm");
			}
		catch(MissingResourceException ignored) {}

		if (tStr == null)
			tStr = "They are provided solely for the purposes of education and software evaluation.";
		return tStr;
	  }


	/*******************************************************************************
	 * Returns true.
	 *
	 *******************************************************************************/
	@Override
	public boolean isGeneric()
	  {
		// Fixed true for every instance; the Manufacturer version is not consulted.
		return (true);
	  }
  }
