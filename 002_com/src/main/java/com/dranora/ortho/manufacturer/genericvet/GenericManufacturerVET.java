package com.dranora.ortho.manufacturer.genericvet;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.ManufacturerVET;
import com.dranora.ortho.manufacturer.generic.GenericManufacturer;

/**
 * Generic counterpart built on ManufacturerVET instead of Manufacturer; it reuses the disclaimers
 * of GenericManufacturer.
 */
public class GenericManufacturerVET
	extends ManufacturerVET
{
	//********************
	// Class constants
	//********************
	public final static transient String MANUFACTURER_NAME = "Generic Vet";
	private final static transient Version BUILD_ADDED = VersionFactory.createVersion(850, 3);

	
	
	/*******************************************************************************
	 * Default constructor.
	 *******************************************************************************/
	public GenericManufacturerVET()
	{
		super(MANUFACTURER_NAME);

		// now initialize the resource bundle
		final Class tClazz = this.getClass();
		final Package tPack = tClazz.getPackage();
		if(tPack != null) {
			final String tPackName = tPack.getName();
			try {
				// This resolves to com.dranora.ortho.manufacturer.genericvet.ResBundle; if the
				// method is missing at runtime, the error is ignored.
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
		// The text comes from the generic package's ResBundle, not this package's, so edit the
		// disclaimers there.
		return(GenericManufacturer.getReportDisclaimerBold());
	}

	
	/*******************************************************************************
	 * Returns the normal face portion of the disclaimer.
	 *******************************************************************************/
	public static final String getReportDisclaimerNorm()
	{
		return(GenericManufacturer.getReportDisclaimerNorm());
	}


	/*******************************************************************************
	 * Returns true.
	 *
	 *******************************************************************************/
	@Override
	public boolean isGeneric()
	{
		// Always true, matching GenericManufacturer.
		return(true);
	}
}
