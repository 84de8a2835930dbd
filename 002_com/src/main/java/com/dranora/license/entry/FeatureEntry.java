package com.dranora.license.entry;

import com.macrovision.flexlm.FlexlmException;
import com.dranora.license.LicenseManager;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.util.DebugUtils;

/**
 * A FeatureEntry represents a valid or invalid features license entry, and wraps a LicenseFeature
 * The isValid routine successfully updates the wrapped LicenseFeature if and only if the features license entry is valid.
 */
public final class FeatureEntry extends LicenseEntry {
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.license.entry.ResBundle");
	private static final String ENTRY_PREFIX = "features.";
	private String mBuildName = "";
	
	/**
	 * Creates a FeatureEntry that will validate the features of the incoming build
	 * @param buildName build to validate
	 */
	public FeatureEntry(LicenseManager licenceManager, String buildName) {
		super(licenceManager, null);
		// The stored name already carries the "features." prefix, so a build name of "Pro" is
		// looked up as "features.Pro".
		mBuildName = ENTRY_PREFIX + buildName;		
	}
	
	/**
	 * Checks the build features against the license file entry.
	 * The feature entry name is "features.BUILDNAME", where "BUILDNAME" is the incoming buildName
	 * If the features.BUILDNAME specifier is not present, we also search for features.ANY, and if it is present we use it. 
	 * @return true if successful (feature accessible), false otherwise.
	 */
	public final boolean isValid() {
		DebugUtils.println(
			DranoRaDebugControl.LICENCE,
			"LicenseCheck\tFind [" + mBuildName + "][" + "1.1" + "]"
		);
		// A FlexlmException on the exact name triggers one retry with "features.ANY". Any other
		// exception is logged as a generic failure and is not retried.
		try {
			checkEntry(mBuildName, "1.1");
			return (getFeature() != null);
		} catch (FlexlmException exception) {
			try {
				// Test for ANY specifier if buildname is not found.
				checkEntry(ENTRY_PREFIX + "ANY", "1.1");
				return (getFeature() != null);
			} catch (FlexlmException e) {
				// Both lookups failed, and the exception reported is the one from the
				// build-specific lookup, not the one from ANY. Unlike BuildEntry there is no
				// check-users guard here, but logError applies one itself.
				processException(exception);
			}
		} catch (Exception exception) {
			logError(
					mResBundle.getString("features_error_other", I18NString.getI18NString("[FEATOTHER]")), 
					"Features are not valid.",
					"[FEATOTHER]", 
					exception.getMessage()
					);
		}
		return false;
	}

	/**
	 * Gets the feature string associated with the features Licence entry.
	 */
	public final String getFeatureString() {
		// Returns null until a check has stored a feature.
		return (getFeature() != null) ?  
				 getFeature().getVendorString() : null; 
	}

	/**
	 * Logs the fact that the features are invalid, and tries to work out why.
	 * @param errorCode the FLEXlm errorCode
	 */
	@Override
	final void processError(int errorCode, String errorReason) {		
		switch (errorCode) {
		// Reached for -513 tokens whose code could not be decoded. processException reports these
		// together if none decoded.
		case -513:
			break;
		case -31:
			logError(
					mResBundle.getString("features_error_tooearly", I18NString.getI18NString("[FEATEARY]")), 
					"Features have not started.", 
					"[FEATEARY]", 
					errorReason
					);
			break;
		case -10:
			logError(
					mResBundle.getString("features_error_expired", I18NString.getI18NString("[FEATEXPY]")),
					"Features have expired.",
					"[FEATEXPY]",
					errorReason
					);
			break;
		case -9:
			logError(
					mResBundle.getString("features_error_host", I18NString.getI18NString("[FEATHOST]")), 
					"Features are locked to another host.", 
					"[LICHOST]", 
					errorReason
					);
			break;
		case -5:
			logError(
					mResBundle.getString("features_error_build", I18NString.getI18NString("[FEATBLD]")), 
					"Features are not compatible with this build.", 
					"[FEATBLD]", 
					errorReason
					);
			break;
		default:
			logError(
					mResBundle.getString("features_error_other", I18NString.getI18NString("[FEATOTHER]")), 
					"Features are not valid.", 
					"[FEATOTHER]", 
					errorReason
					);
			break;
		}
	}
}
