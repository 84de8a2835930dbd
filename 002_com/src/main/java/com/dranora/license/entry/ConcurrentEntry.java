package com.dranora.license.entry;

import com.macrovision.flexlm.FlexlmException;
import com.dranora.gui.fields.NumberParser;
import com.dranora.license.LicenseManager;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.util.DebugUtils;

import java.text.ParseException;

/**
 * A ConcurrentEntry represents a valid or invalid concurrent usage license entry, and wraps a LicenseFeature
 * The isValid routine successfully updates the wrapped LicenseFeature if and only if the concurrent license entry is valid.
 */
public final class ConcurrentEntry extends LicenseEntry {
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.license.entry.ResBundle");
	private static final String ENTRY_PREFIX = "concurrent";
	private String mLanguageName = "";

	/**
	 * 	Creates a ConcurrentEntry that will validate the concurrent usage count
	 */
	public ConcurrentEntry(LicenseManager licenceManager) {		
		super(licenceManager, null);
		// The entry name is fixed. Unlike build and features entries, there is no per-build name
		// and no ANY fallback.
		mLanguageName = ENTRY_PREFIX;		
	}

	/**
	 * Checks the concurrent usage entry against the license file.
	 * The feature entry name is "concurrent".
	 * @return true if the feature is found, false otherwise
	 */
	public final boolean isValid() {
		boolean valid = false;
		DebugUtils.println(
			DranoRaDebugControl.LICENCE,
			"LicenseCheck\tFind [" + mLanguageName + "][" + "1.0" + "]"
			);
		try {
			checkEntry(mLanguageName, "1.0");
			valid = (getFeature() != null);
		} catch (FlexlmException exception) {
			// There is no check-users guard here. logError still suppresses output while users are
			// being checked.
			processException(exception);
		}
		
		// This runs on every failed check, so a failure that processError already logged also adds
		// this generic warning.
		if (!valid) {
			logError(
					mResBundle.getString("concurrent_error_other", I18NString.getI18NString("[CONCOTHER]")), 
					"Concurrent Count is not valid.",
					"[CONCOTHER]", 
					"Unknown error"
			);					
		}
		
		return valid;
	}

	/**
	 * Return the allowed number of concurrent users for this license.
	 * Return 1 if the Count is not present or invalid.
	 */
	public final int getConcurrentCount() {
		// Falls back to one user when there is no feature, or when its vendor string does not
		// parse as a UK-format integer.
		int count = 1;
		if (getFeature() != null) {
			try {
				count = NumberParser.parseIntegerUK(getFeature().getVendorString());
			} catch (ParseException exception) {
			}
		}
		return count;
	}
	
	/**
	 * Logs the fact that the concurrent count is invalid, and try to work out why.
	 * @param errorCode the FLEXlm errorCode
	 */
	@Override
	final void processError(int errorCode, String errorReason) {
		switch (errorCode) {
		// -5 is silent here, unlike the other entries. The generic warning from isValid still
		// reports the failure.
		case -513:
		case -5:
			break;
		case -31:
			logError(
				mResBundle.getString("concurrent_error_tooearly", I18NString.getI18NString("[CONCEARY]")), 
				"Concurrent Count has not started.", 
				"[CONCEARY]", 
				errorReason
				);
			break;
		case -10:
			logError(
				mResBundle.getString("concurrent_error_expired", I18NString.getI18NString("[CONCEXPY]")), 
				"Concurrent Count has expired.", 
				"[CONCEXPY]", 
				errorReason
				);
			break;
		case -9:
			logError(
				mResBundle.getString("concurrent_error_host", I18NString.getI18NString("[CONCHOST]")), 
				"Concurrent Count is locked to another host.", 
				"[CONCHOST]", 
				errorReason
				);
			break;
		default:
			logError(
				mResBundle.getString("concurrent_error_other", I18NString.getI18NString("[CONCOTHER]")), 
				"Concurrent Count is not valid.",
				"[CONCOTHER]", 
				errorReason
				);
			break;
		}
	}
}
