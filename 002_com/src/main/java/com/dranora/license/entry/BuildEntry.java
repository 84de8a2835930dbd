package com.dranora.license.entry;

import com.macrovision.flexlm.FlexlmException;
import com.dranora.license.LicenseManager;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.util.DebugUtils;

/**
 * A BuildEntry represents a valid or invalid build license entry, and wraps a LicenseFeature
 * The isValid routine successfully updates the wrapped LicenseFeature if and only if the build license entry is valid.
 */
public final class BuildEntry extends LicenseEntry {
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.license.entry.ResBundle");
	private static final String ENTRY_PREFIX = "build.";
	private String mBuildName = "";
	
	/**
	 * Creates a BuildEntry that will validate the incoming build
	 * @param buildName build to validate
	 */
	public BuildEntry(LicenseManager licenceManager, String buildName) {		
		super(licenceManager, null);
		// The stored name already carries the "build." prefix, so a build name of "Pro" is looked
		// up as "build.Pro".
		mBuildName = ENTRY_PREFIX + buildName;		
	}
	
	/**
	 * Checks the build against the license file entry.
	 * The feature entry name is "build.BUILDNAME", where "BUILDNAME" is the incoming buildName
	 * If the BUILDNAME permission is not present, we also search for "ANY", and if that permission is present we use it. 
	 * @return true if successful (feature accessible), false otherwise.
	 */
	public final boolean isValid() {
		DebugUtils.println(
			DranoRaDebugControl.LICENCE,
			"LicenseCheck\tFind [" + mBuildName + "][" + "1.1" + "]"
		);
		// A FlexlmException on the exact name triggers one retry with "build.ANY". Any other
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
				// build-specific lookup, not the one from ANY. Nothing is reported while the
				// manager is checking users.
				if (!LicenseManager.getManager().getCheckUsers()) {
					processException(exception);
				}
			}
		} catch (Exception exception) {
			if (!LicenseManager.getManager().getCheckUsers()) {
				logError(
						mResBundle.getString("licence_error_other", I18NString.getI18NString("[LICOTHER]")), 
						"Licence is not valid.",
						"[LICOTHER]", 
						exception.getMessage()
						);					
			}
		}
		return false;
	}
	
	/**
	 * Gets the feature string associated with the build Licence entry.
	 */
	public final String getFeatureString() {
		// Returns null until a check has stored a feature.
		return (getFeature() != null) ?  
				 getFeature().getVendorString() : null; 
	}
	
	/**
	 * Logs the fact that the build is invalid, and tries to work out why.
	 * @param errorCode the FLEXlm errorCode
	 */
	@Override
	final void processError(int errorCode, String errorReason) {
		switch (errorCode) {
		// Reached for -513 tokens whose code could not be decoded. These are not logged one by
		// one; processException reports them together if none decoded.
		case -513:
			break;
		case -31:
			logError(
				mResBundle.getString("licence_error_tooearly", I18NString.getI18NString("[LICEARY]")), 
				"Licence has not started.", 
				"[LICEARY]", 
				errorReason
			);
			break;
		case -10:
			{
				String message = mResBundle.getString("licence_error_expired", I18NString.getI18NString("[LICEXPY]"));
				// Direct and partner builds append different follow-up text. A blank line
				// separates it for direct builds and a single newline for partner builds.
				if (OVFeatureManager.isDirectBuild()) {
					message += ("\n\n" + mResBundle.getString("expired_direct", I18NString.getI18NString(OVFeatureManager.getProductName())));
				} else {
					message += ("\n" + mResBundle.getString("expired_partner", I18NString.getI18NString(OVFeatureManager.getProductName())));
				}
				logError(message, "Licence has expired.", "[LICEXPY]", errorReason);
			}
			break;
		case -9:
			logError(
				mResBundle.getString("licence_error_host", I18NString.getI18NString("[LICHOST]")), 
				"Licence is locked to another host.", 
				"[LICHOST]", 
				errorReason
			);
			break;
		case -5:
			logError(
				mResBundle.getString("licence_error_build", I18NString.getI18NString("[LICBLD]")), 
				"Licence is not compatible with this build.", 
				"[LICBLD]", 
				errorReason
			);
			break;
		default:
			logError(
				mResBundle.getString("licence_error_other", I18NString.getI18NString("[LICOTHER]")), 
				"Licence is not valid.",
				"[LICOTHER]", 
				errorReason
			);
			break;
		}
	}
}
