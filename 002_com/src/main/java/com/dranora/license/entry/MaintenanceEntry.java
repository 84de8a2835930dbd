package com.dranora.license.entry;

import com.macrovision.flexlm.FlexlmException;
import com.dranora.gui.fields.NumberParser;
import com.dranora.license.LicenseManager;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.Version;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.util.DebugUtils;
import com.dranora.util.ValidityDate;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 *	This class manipulates the maintenance sub-branch of the entire
 *	license tree.
 */
public final class MaintenanceEntry extends LicenseEntry {

	private static final OVResourceBundle mResBundle
		= OVResourceBundle.getBundle("com.dranora.license.entry.ResBundle");
	private static final String ENTRY_PREFIX = "maintenance";
	/**
	 * Twelve months per unit. The vendor string's count is multiplied by this in
	 * setMaintenanceExpiryDate.
	 */
	protected static final int LICENSE_MAINTENANCE_DURATION = 12;	// a year
	protected static final int LICENSE_MAINTENANCE_UNIT = Calendar.MONTH;
	private static final String mEntryName = ENTRY_PREFIX;
	private ValidityDate mExpiryDate = null;

	/**
	 *	Constructor.
	 *
	 * @param licenceManager the licence manager to control this entry.
	 * @param buildStartDate the build start date.
	 */
	public MaintenanceEntry(LicenseManager licenceManager, ValidityDate buildStartDate) {
		super(licenceManager, null);
		// Without a maintenance license feature, the expiry is the build start date moved forward
		// by twelve months.
		mExpiryDate = buildStartDate;
		if (mExpiryDate == null) {
			// no build start date: expire one minute before now
			mExpiryDate = new ValidityDate();
			mExpiryDate.add(Calendar.MINUTE, -1);
		}else {
			mExpiryDate.add(LICENSE_MAINTENANCE_UNIT, LICENSE_MAINTENANCE_DURATION);
		}
	}

	/**
	 *	Is this license ok?
	 *
	 * @return true if this license is ok.
	 */
	public final boolean isValid() {

		boolean validEntry = false;

		DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseCheck\t"
			+ "Find [" + mEntryName + "][1.0]");
		try {
			// Lookup failures arrive as exceptions and are routed through processError.
			// mExpiryDate then keeps its constructor value.
			checkEntry(mEntryName, "1.0");
			if (getFeature() != null) {
				validEntry = setMaintenanceExpiryDate();
			}
		}catch (FlexlmException e) {
			processException(e);
		}
		// is the release/build date before the computed maintenance expiry date
		GregorianCalendar releaseDate = Version.getReleaseDate();
		// The result is decided by comparing the release date with mExpiryDate. A release date
		// equal to the expiry date still passes.
		validEntry = !releaseDate.after(mExpiryDate);
		if (!validEntry) {
			logError(mResBundle.getString("maintenance_exceeded",
					new I18NString[] {
						I18NString.getI18NString(OVFeatureManager.getProductName()),
						I18NString.getI18NString("[MAINTEXC]"),
					}),
				"Maintenance date exceeded.",
				"[MAINTEXC]",
				"Build date(" + releaseDate.getTime() + ") is greater than the maintenance expiry date (" + mExpiryDate.getTime() + ").",
				true);
		}
		return validEntry;
	}

	/**
	 *	Get the expiry date of this license.
	 *
	 * @return the expiry date of this license.
	 */
	public final ValidityDate getExpiryDate() {
		return mExpiryDate;
	}

	/**
	 *	Process the given error, either ignore it or log it.
	 *
	 * @param errorCode the error code.
	 * @param hostName details for the error log.
	 */
	@Override
	final void processError(int errorCode, String hostName) {
		switch(errorCode) {
			// These two codes are ignored without logging.
			case -5:
			case -513:
				break;
			case -31:			// maintenance not started
						logError(mResBundle.getString("maintenance_error_tooearly",
								I18NString.getI18NString("[MAINTEARY]")),
							"Maintenance has not started.",
							"[MAINTEARY]",
							hostName);
						break;
			case -10:			// maintenance expired
						logError(mResBundle.getString("maintenance_error_expired",
								I18NString.getI18NString("[MAINTEXPY]")),
							"Maintenance has expired.",
							"[MAINTEXPY]",
							hostName);
						break;
			case -9:			// feature bad hostid
						logError(mResBundle.getString("maintenance_error_host",
								I18NString.getI18NString("[MAINTHOST]")),
							"Maintenance is locked to another host.",
							"[MAINTHOST]",
							hostName);
						break;

			default:			// any other - just write to error log
						logError(mResBundle.getString("maintenance_error_other",
								I18NString.getI18NString("[MAINTOTHER]")),
							"Maintenance is not valid.",
							"[MAINTOTHER]",
							hostName);
						break;
		} // end of switch
	} // end of processError


	/**
	 *	Set the maintenance expiry date from the start date of the maintenance license
	 *	and the duration in years stored in its vendor string.
	 *
	 * @return true if the maintenance license ok.
	 */
	private final boolean setMaintenanceExpiryDate() {

		boolean validEntry = false;
		if (getFeature() != null) {
			ValidityDate buildStartDate = getFeature().getEntryStartDate();
			try {
				// The vendor string is parsed in UK number format as a count of units of
				// LICENSE_MAINTENANCE_DURATION months. For example, "3" gives 36 months.
				int monthDuration = NumberParser.parseIntegerUK(getFeature().getVendorString()) * LICENSE_MAINTENANCE_DURATION;
				// A null start date or a non-positive month count leaves the entry invalid and
				// mExpiryDate unchanged. An unparsable vendor string does the same through the
				// empty catch.
				if ((buildStartDate != null)
					&& (monthDuration > 0)
					) {
					// The months are added to the start date, which then serves as the expiry
					// date.
					buildStartDate.add(LICENSE_MAINTENANCE_UNIT, monthDuration);
					mExpiryDate = buildStartDate;
					validEntry = true;
				}
			}catch(ParseException pe) {}
		}
		return validEntry;
	}
}// end of MaintenanceEntry class
