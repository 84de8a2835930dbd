package com.dranora.license.entry;

import com.dranora.env.SupportCodes;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.license.LicenseConstants;
import com.dranora.license.LicenseManager;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.util.ValidityDate;

import java.util.Locale;

/**
 *	This class is the gateway between the LicenseManager and the individual types of license entries.
 */
public final class LicensedEntries
	implements LicenseConstants, SupportCodes {

	private static final OVResourceBundle mResBundle
		= OVResourceBundle.getBundle("com.dranora.license.entry.ResBundle");
	private LicenseManager mLicenseManager;
	private BuildEntry mBuildEntry = null;
	private FeatureEntry mDranoRaFeatures = null;
	private ConcurrentEntry mConcurrentEntry = null;
	private LanguageEntry mLanguageEntry = null;
	private MaintenanceEntry mMaintenanceEntry = null;
	private String mBuild = "";
	private StringBuffer mWarnings = new StringBuffer();

	/**
	 *	Construct a new LicensedEntries object.
	 */
	public LicensedEntries(LicenseManager licenseManager) {
		mLicenseManager = licenseManager;
		mBuild = OVFeatureManager.getBuildTypeName();
	}

	/**
	 *	Returns if all valid license entries or just the valid build entry.
	 *
	 * @param isDranoRa true to check all entries, false to check only the build entry.
	 * @return true no errors were returned.
	 */
	public final boolean isValid(boolean isDranoRa) {
		// The result is the build check alone, narrowed only by maintenance and language when
		// isDranoRa is true. Feature and concurrent checks never change it.
		boolean valid = false;

		// empty overall features
		if (isDranoRa) {
			// Features are cleared first so that a failed build check leaves no feature set from
			// an earlier call for getDranoRaFeatures to report.
			mDranoRaFeatures = null;
		}

		// check all licenseable default entries
		if ((valid = checkLicense(true)) == false) {
			valid = checkLicense(false);
		}
		if (valid && isDranoRa) {
			// Maintenance needs the build entry's start date, so it must follow checkLicense.
			// Because of short-circuiting, the language is not checked when maintenance fails.
			if (checkMaintenance()	// must have a valid maintenance
				&& checkLanguage()	// must have a valid language
				) {
				// A missing or rejected feature entry leaves mDranoRaFeatures null but keeps the
				// license valid.
				checkFeatures();	// overall features check
				// concurrent should be last having no effect on
				// overall license validity
				checkConcurrentCount();
			}else {
				// Cleared so getDranoRaFeatures reports no features from the build when
				// maintenance or language fails.
				mDranoRaFeatures = null;
				valid = false;
			}
		}// end isDranoRa

		return valid;
	}

	/**
	 *	Get the details of this Build entry.
	 *
	 * @return Build details.
	 */
	public final LicenseFeature getBuildFeatures() {

		LicenseFeature buildFeature = null;

		if (mBuildEntry != null) {
			buildFeature = mBuildEntry.getFeature();
		}

		return buildFeature;
	}

	/**
	 *	Get the details of this dranora features.
	 *
	 * @return This dranora features versus licensed concurrent overrides.
	 */
	public final String getDranoRaFeatures() {

		// The feature string is a ';'-separated list of name=value pairs, and the edits below keep
		// that shape.
		String features = "";

		if (mDranoRaFeatures != null) {
			features = mDranoRaFeatures.getFeatureString();
		}
		// paediatric amendments?
		if (features.length() > 0) {
			// A paediatric permit extends to spinal, trauma and limb deformity with the same
			// value, unless those names already appear. For example,
			// "a=1;permit_paediatric_enum=2" gains
			// ";permit_spinal_enum=2;permit_trauma_enum=2;permit_limb_deformity_enum=2". Presence
			// is a plain substring match.
			int pamIndex = features.indexOf("permit_paediatric_enum");
			if (pamIndex != -1) {
				String pamFeature = features.substring(pamIndex, features.length());
				int endIndex = pamFeature.indexOf(';');
				if (endIndex != -1) {
					pamFeature = pamFeature.substring(0, endIndex);
				}
				// pamEquate keeps the '=' itself, so it can be appended directly after a name.
				String pamEquate = pamFeature.substring(pamFeature.indexOf('='), pamFeature.length());
				if (features.indexOf("permit_spinal_enum") == -1) {
					features = features + ';' + "permit_spinal_enum" + pamEquate;
				}
				if (features.indexOf("permit_trauma_enum") == -1) {
					features = features + ';' + "permit_trauma_enum" + pamEquate;
				}
				if (features.indexOf("permit_limb_deformity_enum") == -1) {
					features = features + ';' + "permit_limb_deformity_enum" + pamEquate;
				}
			}
		}

		if (mConcurrentEntry != null) {
			// The licensed concurrent count replaces any value already in the string, keeping
			// everything from the next ';' onward. With count 3,
			// "x=1;flex_license_concurrent_int=5;y=2" becomes
			// "x=1;flex_license_concurrent_int=3;y=2".
			int concIndex = features.indexOf("flex_license_concurrent_int");
			if (concIndex != -1) {
				String beforeFeatures = features.substring(0, concIndex);
				String afterFeatures = features.substring(concIndex, features.length());
				concIndex = afterFeatures.indexOf(';');
				String startSubstring = "";
				if (concIndex != -1) {
					startSubstring = afterFeatures.substring(concIndex, afterFeatures.length());
				}
				features = beforeFeatures
					+ "flex_license_concurrent_int"
					+ '=' + mConcurrentEntry.getConcurrentCount()
					+ startSubstring;
			}else {
				// The separator is added only when something precedes it, so the result never
				// starts with ';'.
				if (features.length() > 0) {
					features = features + ';';
				}
				features = features + "flex_license_concurrent_int=" + mConcurrentEntry.getConcurrentCount();
			}// end if not overriding concurrent licenses
		}// end if overriding concurrent licenses

		return features;
	}

	/**
	 *	Get the expiry date of this build.
	 *
	 * @return the expiry date of this build.
	 */
	public final ValidityDate getLicenseExpiryDate() {

		// A default ValidityDate is returned when no build feature is known.
		ValidityDate expiryDate = new ValidityDate();

		if ((mBuildEntry != null)
			&& (mBuildEntry.getFeature() != null)
			) {
			expiryDate = mBuildEntry.getFeature().getEntryExpiryDate();
		}

		return expiryDate;
	}

	/**
	 *	Get the maintenance expiry date, falling back to the build expiry date.
	 *
	 * @return the maintenance expiry date.
	 */
	public final ValidityDate getMaintenanceExpiryDate() {

		// An accepted maintenance entry takes precedence, and the build expiry is used only when
		// none was accepted.
		ValidityDate expiryDate = new ValidityDate();
		if (mMaintenanceEntry != null) {
			expiryDate = mMaintenanceEntry.getExpiryDate();
		} else if ((mBuildEntry != null)
			&& (mBuildEntry.getFeature() != null)
			) {
			expiryDate = mBuildEntry.getFeature().getEntryExpiryDate();
		}

		return expiryDate;
	}

	/**
	 *	Does this package have a valid concurrent feature?
	 *
	 * @return true if concurrent feature found.
	 */
	public final boolean hasConcurrentFeature() {
		return mConcurrentEntry != null;
	}

	/**
	 *	Accessor for the build (feature version).
	 *
	 * @return the build (feature version).
	 */
	public final String getBuild() {
		return mBuild;
	}

	/**
	 *	Accessor for the warnings.
	 *
	 * @return the warnings.
	 */
	public final StringBuffer getWarnings() {
		// The buffer is handed over and a fresh one started, so each warning is returned by
		// exactly one call.
		StringBuffer warnings = mWarnings;
		mWarnings = new StringBuffer();
		return warnings;
	}

	/**
	 *	Check the integrity of this entry from the current build license
	 *
	 * @param entryFeature details to check
	 * @param intergrityCheck to test
	 * @return true if integrity ok
	 */
	public final boolean checkLicenseIntegrity(LicenseFeature entryFeature, int intergrityCheck) {
		// A null feature always passes. A non-null feature fails when there is no build feature to
		// compare against.
		boolean integrityOk = (entryFeature == null);

		if (!integrityOk
			&& (mBuildEntry != null)
			&& (mBuildEntry.getFeature() != null)
			) {
			boolean hostIdOk = true;
			// Code 100 compares host id, serial and notice together. Code 102 compares host id
			// only, 103 serial only and 101 notice only. Any other code compares nothing and
			// passes.
			if ((intergrityCheck == 102)
				|| (intergrityCheck == 100)
				) {
				hostIdOk = false;
				String hostId1 = entryFeature.getHostIdString();
				String hostId2 = mBuildEntry.getFeature().getHostIdString();
				// A null on either side fails that field.
				if ((hostId1 != null)
					&& (hostId2 != null)
					) {
					hostIdOk = hostId1.equals(hostId2);
				}
			}// end if hostIdOk compare

			// check serial
			boolean serialOk = true;
			if ((intergrityCheck == 103)
				|| (intergrityCheck == 100)
				) {
				serialOk = false;
				String serial1 = entryFeature.getSerialNumber();
				String serial2 = mBuildEntry.getFeature().getSerialNumber();
				if ((serial1 != null)
					&& (serial2 != null)
					) {
					serialOk = serial1.equals(serial2);
				}
			}
			// check notice
			boolean noticeOk = true;
			if ((intergrityCheck == 101)
				|| (intergrityCheck == 100)
				) {
				noticeOk = false;
				String notice1 = entryFeature.getNotice();
				String notice2 = mBuildEntry.getFeature().getNotice();
				if ((notice1 != null)
					&& (notice2 != null)
					) {
					noticeOk = notice1.equals(notice2);
				}
			}
			// is all integrity ok?
			integrityOk = hostIdOk && serialOk && noticeOk;
		}
		return integrityOk;
	}

	/**
	 *	Check this entry to the current license packages.
	 *
	 * @param checkUsers activate full out detailed check of the license system.
	 * @return true if the license manager checks out correctly.
	 */
	private final boolean checkLicense(boolean checkUsers) {

		boolean valid = false;

		// set detailed check while testing for authorized licenses
		LicenseManager.getManager().setCheckUsers(checkUsers);

		// The build entry is replaced on every attempt, even a failing one, so later getters see
		// the last attempt.
		mBuildEntry = new BuildEntry(mLicenseManager, mBuild);
		if (mBuildEntry.isValid()) {
			valid = true;
		}else {
			addWarning(mBuildEntry.getWarnings().toString());
		}

		return valid;
	}

	/**
	 *	Check this entry to the current installed features.
	 *
	 * @return true if features valid.
	 */
	private final boolean checkFeatures() {
		mDranoRaFeatures = null;
		FeatureEntry dranoRaFeature = new FeatureEntry(mLicenseManager, mBuild);
		if (dranoRaFeature.isValid()) {
			// Features must match the build on host id, serial and notice. The other entries are
			// compared on notice only.
			if (checkLicenseIntegrity(dranoRaFeature.getFeature(), 100)) {
				mDranoRaFeatures = dranoRaFeature;
			}else {
				dranoRaFeature.logError(mResBundle.getString("features_error_host",
						I18NString.getI18NString("[FEATHOST]")),
					"Feature is locked to another host.",
					"[FEATHOST]",
					"Integrity of feature",
					true);
			}
		}else {
			addWarning(dranoRaFeature.getWarnings().toString());
		}

		return mDranoRaFeatures != null;
	}

	/**
	 *	Check this entry to the current installed concurrent counts.
	 *
	 * @return true if concurrent counts valid.
	 */
	private final boolean checkConcurrentCount() {

		ConcurrentEntry concurrentEntry = new ConcurrentEntry(mLicenseManager);
		if (concurrentEntry.isValid()) {
			if (checkLicenseIntegrity(concurrentEntry.getFeature(), 101)) {
				mConcurrentEntry = concurrentEntry;
			}else {
				concurrentEntry.logError(mResBundle.getString("concurrent_error_host",
						I18NString.getI18NString("[CONCHOST]")),
					"Concurrent Count is locked to another host.",
					"[CONCHOST]",
					"Integrity of concurrent count",
					true);
			}
		}
		// Warnings from the concurrent entry are collected whether it was accepted or not.
		if (concurrentEntry != null) {
			addWarning(concurrentEntry.getWarnings().toString());
		}

		return mConcurrentEntry != null;
	}

	/**
	 *	Check all this entry to the current installed languages.
	 *
	 * @return true if languages valid.
	 */
	private final boolean checkLanguage() {

		final Locale languageLocale = LocaleFactory.getLanguageInstance().getLocale();
		// Only license-controlled languages need a language entry. Others pass without one.
		if (OVFeatureManager.isLanguageLicensedControlled(languageLocale.getLanguage())) {
			LanguageEntry languageEntry = new LanguageEntry(mLicenseManager, languageLocale);
			if (languageEntry.isValid()) {
				if (checkLicenseIntegrity(languageEntry.getFeature(), 101)) {
					mLanguageEntry = languageEntry;
				}else {
					languageEntry.logError(mResBundle.getString("language_error_host",
							new I18NString[] {
								I18NString.getI18NString(languageEntry.getDisplayLanguage()),
								I18NString.getI18NString("[LANGHOST]"),
							}),
						"Licensed language [" + languageEntry.getLanguage() + "] is locked to another host.",
						"[LANGHOST]",
						"Integrity of licensed language [" + languageEntry.getLanguage() + "]",
						true);
				}
			}
			if (languageEntry != null) {
				addWarning(languageEntry.getWarnings().toString());
			}
			return mLanguageEntry != null;
		}
		// always return valid if language is not under license
		return true;
	}

	/**
	 *	Check this entry to the current installed maintenance.
	 *
	 * @return true if maintenance is covered.
	 */
	private final boolean checkMaintenance() {

		ValidityDate buildStartDate = null;
		// Without a build feature the start date stays null, and MaintenanceEntry then uses a
		// default expiry.
		if ((mBuildEntry != null) && (mBuildEntry.getFeature() != null)) {
			buildStartDate = mBuildEntry.getFeature().getEntryStartDate();
		}
		MaintenanceEntry maintenanceEntry = new MaintenanceEntry(mLicenseManager, buildStartDate);
		if (maintenanceEntry.isValid()) {
			if (checkLicenseIntegrity(maintenanceEntry.getFeature(), 101)) {
				mMaintenanceEntry = maintenanceEntry;
			}else {
				maintenanceEntry.logError(mResBundle.getString("maintenance_error_host",
						I18NString.getI18NString("[MAINTHOST]")),
					"Maintenance is locked to another host.",
					"[MAINTHOST]",
					"Integrity of maintenance",
					true);
			}
		}
		if (maintenanceEntry != null) {
			addWarning(maintenanceEntry.getWarnings().toString());
		}
		return mMaintenanceEntry != null;
	}

	/**
	 *	Add all these warnings.
	 *
	 * @param warnings the warnings for the build entry.
	 */
	private final void addWarning(String warnings) {
		mWarnings.append(warnings);
	}
}
