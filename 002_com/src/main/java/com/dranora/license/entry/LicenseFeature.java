package com.dranora.license.entry;

import com.macrovision.flexlm.Feature;
import com.dranora.util.ValidityDate;

/**
 * Wrapper around a FLEXlm Feature, adding helpers for permanence and validity dates.
 */
public final class LicenseFeature {
	private Feature mFeature;

	/** 
	 * create a new LicenseFeature by wrapping a Feature.
	 * @param feature the FLEXlm feature to wrap
	 */
	public LicenseFeature(Feature feature) {
		// Every getter dereferences the wrapped feature, so a null feature fails on first use
		// rather than here.
		mFeature = feature;
	}
	
	public final String getVersion() {
		return mFeature.getVersion();
	}
	
	public final String getNotice() {
		return mFeature.getNotice();
	}
	
	public final String getIssuer() {
		return mFeature.getIssuer();
	}
	
	public final String getHostIdString() {
		return mFeature.getHostIdString();
	}

	public final String getVendorString() {
		return mFeature.getVendorString();
	}
	
	public final String getSerialNumber() {
		return mFeature.getSerialNumber();
	}
	
	/** Returns true if the entry's expiration date is "permanent" */
	public final boolean isPermanent() {
		// The comparison ignores case, so "PERMANENT" also counts. A null expiration date throws
		// here, unlike in getEntryExpiryDate.
		return (mFeature.getExpirationDate().equalsIgnoreCase("permanent"));
	}
	
	/** 
	 * Returns the date from which the entry is valid, null if no dated start is given 
	 */	
	public final ValidityDate getEntryStartDate() {
		String dateString = mFeature.getStartDate();
		ValidityDate date = null;
		if (dateString != null) {
			// Only strings containing '-' are parsed as dates. Anything else gives null.
			int sepPos = dateString.indexOf("-");
			if (sepPos != -1) {
				date = new ValidityDate(dateString);				
			}
		}
		return date;
	}

	/** 
	 * Returns the date after and inc which the entry is no longer valid, may return null if invalid format 
	 */	
	public final ValidityDate getEntryExpiryDate() {
		String dateString = mFeature.getExpirationDate();
		ValidityDate date = null;
		if (dateString != null) {
			// Strings without '-', such as "permanent", are not parsed and give null.
			int sepPos = dateString.indexOf("-");
			if (sepPos != -1) {
				date = new ValidityDate(dateString); 				
			}
		}
		return date;
	}	
}
