package com.dranora.license.entry;

import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmException;
import com.dranora.env.SupportCodes;
import com.dranora.gui.fields.NumberParser;
import com.dranora.license.LicenseConstants;
import com.dranora.license.LicenseFile;
import com.dranora.license.LicenseManager;

import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * Encapsulates a license entry.
 * Errors are written as a UK English message into the log
 * and as a localized user message into the warnings shown by the GUI 
 */
public abstract class LicenseEntry implements SupportCodes, LicenseConstants {
	/**
	 * This code is passed to processError when a -513 list yields no decoded error. No subclass
	 * has a case for it, so it always reaches their default branch.
	 */
	protected int EMPTY_ERRORLIST = -995699;
	private LicenseManager mLicenseManager = null;
	
	private String mFeatureName = null;						// Name of Feature
	
	/**
	 * Left unchanged when checkEntry finds no manager or license file, so it can still hold the
	 * result of an earlier check.
	 */
	private LicenseFeature mFeature = null;					// Cached reference to the Feature provided by FLEXLM
	private StringBuffer mWarnings = new StringBuffer();	// Buffer of warnings to be displayed by the GUI


	/**
	 * Creates a LicenseEntry linked to the given LicenseManager
	 * @param featureName name of the feature, used to prefix warnings; may be null
	 */
	public LicenseEntry(LicenseManager licenseManager, String featureName) {
		mLicenseManager = licenseManager;
		mFeatureName = featureName;
		mFeature = null;
	}
	
	/**
	 * Returns the linked LicenseManager
	 */
	protected final LicenseManager getLicenseManager() {
		return mLicenseManager;
	}

	/**
	 * Checks the feature and version against the license file and stores the resulting LicenseFeature.
	 * @throws FlexlmException if the feature cannot be checked out
	 */
	protected final void checkEntry(String feature, String version) throws FlexlmException {
		FeatureSpecifier fs = new FeatureSpecifier(feature, version);
		if (getLicenseManager() != null) {
			/* Look up the feature in the license file */
			LicenseFile file = getLicenseManager().getLicenseFile();
			if (file != null) {
				// If checkFeature throws, the assignment is skipped and the previous feature is
				// kept.
				mFeature = new LicenseFeature(file.checkFeature(fs));
			}
		}
	}
	
	/** Returns the name of the feature */
	public final String getFeatureName() {
		return mFeatureName;
	}
	
	/** Returns the validated LicenseFeature */
	public final LicenseFeature getFeature() {
		return mFeature;
	}
	
	/** Gets the warnings from the license entry and resets the buffer. */
	public final StringBuffer getWarnings() {
		// Hands the current buffer to the caller and starts a new one, so each warning is returned
		// only once.
		StringBuffer entryWarnings = mWarnings;
		mWarnings = new StringBuffer();
		return entryWarnings;
	}

	/**
	 * Method to process and log the error from the entry's isValid method.
	 * @param errorCode the FLEXlm error code
	 * @param errorReason the message associated with the feature access 
	 */
	abstract void processError(int errorCode, String errorReason);

	/**
	 * Routine to extract the errorCode and errorReason from the FlexlmException
	 * @param exception the FlexlmException thrown by FLEXlm obtaining the LicenseFeature
	 */
	final void processException(FlexlmException exception) {
		int errorCode = exception.getMajor();
		String errorReason = exception.getMessage();
		// -513 carries a ';'-separated list of errors, each with its codes in parentheses
		if (errorCode == -513) {
			// For example, the token "... (-10,12)" yields code -10. A token with no parentheses,
			// no comma or an unparsable first number keeps the code from the previous token,
			// starting from -513.
			int errorsProcessed = 0;
			for (
				StringTokenizer st = new StringTokenizer(exception.getMessage(), ";"); 
				st.hasMoreTokens();
				) {
				String codes = "";
				errorReason = st.nextToken().trim();
				int start = errorReason.indexOf("(");
				int end = errorReason.indexOf(")"); 
				 
				if ((start != -1) && (end != -1)) { 
					codes = errorReason.substring(start+1, end);
					int codesSep = codes.indexOf(",");
					if (codesSep != -1) {
						try {
							errorCode = NumberParser.parseIntegerUK(codes.substring(0, codesSep));
						} catch (ParseException e) {
						}
					}						
				}
				// Only tokens whose code differs from -513 count as decoded.
				if (errorCode != -513) {
					errorsProcessed++;
				}
				processError(errorCode, errorReason);
			}
			/* Process an unknown error if none of the errors have been decoded */
			if (errorsProcessed == 0) {
				// Here errorReason holds the last token of the list.
				processError(EMPTY_ERRORLIST, errorReason);
			}
		} else {
			processError(errorCode, errorReason);
		}
	}
	
	/* Log an error unless the check is done for the users dialog */	
	final void logError(String userMessage, String logMessage, String shortCode, String errorReason) {
		// Defaults to suppressing output while the manager is checking users.
		logError(userMessage, logMessage, shortCode, errorReason, false);
	}
	
	/* Log an error and record it in the warnings list to be displayed to the user */
	final void logError(String userMessage, String logMessage, String shortCode, String errorReason, boolean alwaysLog) {
		/* When checking users, the failure is only logged if alwaysLog is set */
		if (alwaysLog || !LicenseManager.getManager().getCheckUsers()) {
			// The log gets the UK English text with its short code and reason. The user sees only
			// the localized message.
			logMessage(logMessage + " " + shortCode + " (Reason: " + errorReason + ")");
			addWarning(userMessage);
		}
	}
	
	/** Adds a message to the warnings buffer */
	private final void addWarning(String warning) { 
		// Associate warnings with the feature they come from
		if (mFeatureName != null) {	
			// All four entry classes pass a null feature name, so their warnings carry no prefix.
			mWarnings.append(mFeatureName);
			mWarnings.append(":\t");
		}
		mWarnings.append(warning);
		mWarnings.append('\n');
	}
	
	/** Passes a message to the license manager's log */
	private final void logMessage(String message) {
		// Requires a non-null manager. checkEntry tolerates a null manager, but logging
		// dereferences it.
		getLicenseManager().logMessage(message);
	}
}
