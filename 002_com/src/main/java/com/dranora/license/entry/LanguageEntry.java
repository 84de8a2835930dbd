package com.dranora.license.entry;

import com.macrovision.flexlm.FlexlmException;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.license.LicenseManager;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.util.DebugUtils;

import java.util.Locale;

/**
 * A LanguageEntry represents a valid or invalid language license entry, and wraps a LicenseFeature
 * The isValid routine successfully updates the wrapped LicenseFeature if and only if the language license entry is valid.
 */
public final class LanguageEntry extends LicenseEntry {
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.license.entry.ResBundle");
	private static final String ENTRY_PREFIX = "lang.";
	private Locale mLocale;

	/**
	 * Creates a LanguageEntry that will validate the current language
	 */
	public LanguageEntry(LicenseManager licenseManager) {
		// Takes the language of the current locale once, at construction. A later locale change
		// does not affect this entry.
		this(licenseManager, LocaleFactory.getLanguageInstance().getLocale());
	}

	/**
	 * Creates a LanguageEntry that will validate the incoming locale language
	 * @param locale locale specifying the language to validate
	 */
	public LanguageEntry(LicenseManager licenseManager, Locale locale) {		
		super(licenseManager, null);
		// locale must not be null, because getLanguage and getDisplayLanguage dereference it.
		mLocale = locale;
	}
	
	/**
	 * Checks the language against the license file entry.
	 * The feature entry name is "lang." followed by the uppercase language code, e.g. lang.EN
	 * @return true if the feature is found, false otherwise
	 */
	public final boolean isValid() {
		DebugUtils.println(
			DranoRaDebugControl.LICENCE,
			"LicenseCheck\tFind [" + ENTRY_PREFIX + getLanguage() + "][" + "1.0" + "]"
		);

		try {
			// The name is built from the uppercased language code, for example Locale.FRENCH gives
			// "lang.FR".
			checkEntry(ENTRY_PREFIX + getLanguage(), "1.0");
			if (getFeature() != null) {
				return true;
			} else {
				// Reached only when no feature has ever been stored, which happens when there is
				// no manager or license file.
				logError(
					mResBundle.getString(
						"language_error_other", 
						new I18NString[]{
								I18NString.getI18NString(getDisplayLanguage()),
								I18NString.getI18NString("[LANGOTHER]")
						}
					), 
					"Licensed language [" + getLanguage() + "] is not valid.",
					"[LANGOTHER]", 
					"Unknown error",
					true // Always log this one
				); 
			} 
		} catch (FlexlmException exception) {
			processException(exception);
		}
		return false;
	}

	/**
	 * Returns the language name in uppercase form; e.g. EN, FR, CN, DE
	 */
	public final String getLanguage() {
		return (mLocale.getLanguage()).toUpperCase();
	}
	
	
	/**
	 * Returns the language name in localizable form; e.g. English, Francais
	 */
	public final String getDisplayLanguage() {
		// The name comes from the default display locale and is embedded in the localized user
		// messages.
		return mLocale.getDisplayLanguage();
	}

	/**
	 * Logs the fact that the language is invalid, and try to work out why.
	 * @param errorCode the FLEXlm errorCode
	 */
	@Override
	final void processError(int errorCode, String errorReason) {
		// Every logging branch passes alwaysLog true, so language failures reach the log and the
		// warnings even during the users check.
		switch (errorCode) {
			case -513:
				break;
			case -31:
				logError(
					mResBundle.getString(
						"language_error_tooearly", 
						new I18NString[]{
								I18NString.getI18NString(getDisplayLanguage()),
								I18NString.getI18NString("[LANGEARY]")
						}),
					"Licensed language [" + getLanguage() + "] has not started.",
					"[LANGEARY]", 
					errorReason,
					true	// Always log this one
				);
			break;
			case -10:
				logError(
					mResBundle.getString(
						"language_error_expired",
						new I18NString[]{
								I18NString.getI18NString(getDisplayLanguage()),
								I18NString.getI18NString("[LANGEXPY]")
						}) ,
					"Licensed language [" + getLanguage() + "] has expired.",
					"[LANGEXPY]",
					errorReason,
					true	// Always log this one
				);
				break;
			case -9:
				logError(
					mResBundle.getString(
						"language_error_host", 
						new I18NString[]{
								I18NString.getI18NString(getDisplayLanguage()),
								I18NString.getI18NString("[LANGHOST]")
						}),
					"Licensed language [" + getLanguage() + "] is locked to another host.",
					"[LANGHOST]", 
					errorReason,
					true	// Always log this one
				);
			break;
			// -5 is reported as the language not being found, with its own short code.
			case -5:	
				logError(
					mResBundle.getString(
						"language_error",
						new I18NString[]{
								I18NString.getI18NString(getDisplayLanguage()),
								I18NString.getI18NString("[LANGEXST]")
						}),
					"Licensed language [" + getLanguage() + "] not found.", 
					"[LANGEXST]", 
					errorReason,
					true	// Always log this one
				); 
				break;
		default:
			logError(
				mResBundle.getString(
					"language_error_other", 
					new I18NString[]{
							I18NString.getI18NString(getDisplayLanguage()),
							I18NString.getI18NString("[LANGOTHER]")
					}),
				"Licensed language [" + getLanguage() + "] is not valid.", 
				"[LANGOTHER]", 
				errorReason, 
				true	// Always log this one
			);
			break;
		}
	}
}
