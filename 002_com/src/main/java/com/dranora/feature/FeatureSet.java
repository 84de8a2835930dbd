package com.dranora.feature;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.util.DebugUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A Set of features to be used across a group of independent systems, so that the data accessed
 * is properly consistent while supporting the following needs:
 * <ul>
 *   <li>Allows the parsing of a string of definitions into a feature set, and production of a
 *       digest of the feature set for comparison with other systems.</li>
 *   <li>Allows overriding of existing features to modify feature values for testing purposes.</li>
 *   <li>Allows marking of features as "final" to prevent them being overridden by later
 *       definitions.</li>
 *   <li>Allows marking of features as "abstract" to prevent them having values until customised
 *       in a less generic environment.</li>
 *   <li>Allows the automatic reversion of overridden features.</li>
 *   <li>Allows the specification of expiry dates so that features will fall back to previous values
 *       when they reach their expiry.</li>
 * </ul>
 * <p>The type of a feature is given by the suffix of its key after the last underscore
 * (yn, ynx, str, int, fstr, enum).</p>
 */
public abstract class FeatureSet implements FeatureKeys {

	// build stages, declare here for ease of typing and strict checking
	public final static String ENUM_BUILD_STAGE_DEV = "Dev";

	public final static String ENUM_BUILD_STAGE_INTERN = "Internal";

	public final static String ENUM_BUILD_STAGE_ALPHA = "Alpha";

	public final static String ENUM_BUILD_STAGE_BETA = "Beta";

	public final static String ENUM_BUILD_STAGE_CANDIDATE = "Candidate";

	public final static String ENUM_BUILD_STAGE_FINAL = "Final";

	// integration stages, declare here for ease of typing and strict checking
	public final static String ENUM_INTERGRATION_PARTNER = "Partner";

	public final static String ENUM_INTERGRATION_GENERIC = "Generic";

	public final static String ENUM_INTERGRATION_DIRECT = "Direct";

	// Flex licencing stages, declare here for ease of typing and strict checking
	public final static String ENUM_FLEX_TYPE_ALL = "All";

	public final static String ENUM_FLEX_TYPE_USER = "User";

	public final static String ENUM_FLEX_TYPE_WORKSTATION = "Workstation";

	public final static String ENUM_FLEX_TYPE_SERVER = "Server";

	public final static String ENUM_FLEX_TYPE_CONCURRENT = "Concurrent";

	/**
	 * The format of the feature set expiry dates
	 */
	public final static String EXPIRY_DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * The features held internal that define the system operation
	 */
	protected final Map<String, FeatureValue> mFeatures = new TreeMap<String, FeatureValue>();

	/**
	 * the list of allowed build stage enumeration values
	 */
	protected final Set<String> mEnumBuildStage = new TreeSet<String>();

	/**
	 * the list of allowed integration type enumeration values
	 */
	protected final Set<String> mEnumIntegrationType;

	/**
	 * the list of allowed flex licencing type enumeration values
	 */
	protected final Set<String> mEnumFlexLicencingType;

	/**
	 * The enum sets must be filled before the defaults below, since enum values are checked
	 * against them on construction. The defaults carry no tag, so reverting never removes them.
	 * Later definitions override them and keep them as fallbacks.
	 */
	public FeatureSet() {

		// Build stage enum list
		mEnumBuildStage.add(FeatureSet.ENUM_BUILD_STAGE_DEV.toLowerCase());
		mEnumBuildStage.add(FeatureSet.ENUM_BUILD_STAGE_INTERN.toLowerCase());
		mEnumBuildStage.add(FeatureSet.ENUM_BUILD_STAGE_ALPHA.toLowerCase());
		mEnumBuildStage.add(FeatureSet.ENUM_BUILD_STAGE_BETA.toLowerCase());
		mEnumBuildStage.add(FeatureSet.ENUM_BUILD_STAGE_CANDIDATE.toLowerCase());
		mEnumBuildStage.add(FeatureSet.ENUM_BUILD_STAGE_FINAL.toLowerCase());

		// Integration stages enum list
		mEnumIntegrationType = new TreeSet<String>();
		mEnumIntegrationType.add(FeatureSet.ENUM_INTERGRATION_PARTNER
				.toLowerCase());
		mEnumIntegrationType.add(FeatureSet.ENUM_INTERGRATION_GENERIC
				.toLowerCase());
		mEnumIntegrationType.add(FeatureSet.ENUM_INTERGRATION_DIRECT
				.toLowerCase());

		// Flex licensing types enum list
		mEnumFlexLicencingType = new TreeSet<String>();
		mEnumFlexLicencingType.add(FeatureSet.ENUM_FLEX_TYPE_ALL.toLowerCase());
		mEnumFlexLicencingType.add(FeatureSet.ENUM_FLEX_TYPE_USER.toLowerCase());
		mEnumFlexLicencingType.add(FeatureSet.ENUM_FLEX_TYPE_WORKSTATION
				.toLowerCase());
		mEnumFlexLicencingType.add(FeatureSet.ENUM_FLEX_TYPE_SERVER
				.toLowerCase());
		mEnumFlexLicencingType.add(FeatureSet.ENUM_FLEX_TYPE_CONCURRENT
				.toLowerCase());

		// set up some useful test defaults, should be overriden by properties
		// file
		setFeature("supported_os_str",
				"Windows 7,Windows Vista,Windows XP,Windows 2000");
		setFeature("is_test_yn", "n");
		setFeature("plain_text_cfg_yn", "n");
		setFeature("feature_report_yn", "n");
		setFeature("debug_level_int", "0");
		setFeature("debug_sig_str", "");
		setFeature("jre_minimum_str", "1.4.1");
		setFeature("jre_maximum_str", "1.6.0_20");
		setFeature("jre_notsupported_str",
				"1.4.1_01,1.4.2_09,1.5.0_08,1.6.0_05,1.6.0_06");
		// The mixed-case "Direct" is accepted because the set holds "direct" and each enum item is
		// lowercased before the check.
		setFeature("integration_type_enum",
				FeatureSet.ENUM_INTERGRATION_DIRECT);
		setFeature("flex_license_yn", "y");

		setFeature("flex_license_hosts_str", "MAC");
		setFeature("is_demo_yn", "n");
		setFeature("supported_langs_str", LocaleFactory
				.getUKEnglishInstance().getLocale().getLanguage());
		setFeature("non_licensed_langs_str", LocaleFactory
				.getUKEnglishInstance().getLocale().getLanguage());
		setFeature("flex_license_type_enum",
				FeatureSet.ENUM_FLEX_TYPE_ALL);
		setFeature("flex_license_concurrent_int", "1");
		setFeature("flex_license_lease_persistent_str", "0");
		setFeature("flex_license_lease_duration_int", "30");
		setFeature("flex_license_lease_check_int", "20");
		setFeature("default_font_str", "Verdana");
		setFeature("international_font_str", "SansSerif");
		setFeature("demo_font_str", "Serif");

	}// FeatureSet(){

	public boolean getFeatureYN(String featureKey) {
		boolean featureVal = false;

		// Only keys ending in _yn hold this type; any other type throws ClassCastException here.
		FeatureValueYN theFeat = (FeatureValueYN) getFeature(featureKey);
		if (theFeat != null) {
			featureVal = theFeat.getValue();
		}

		return featureVal;
	}

	/**
	 * Get the string associated with the feature with the given key.
	 * 
	 * <p>
	 * If several items have been added then they are comma separated
	 * </p>
	 * 
	 * @param featureKey
	 *            The key for the needed feature.
	 * @return The feature value. Returns the empty string if the key is not
	 *         recognized.
	 */
	public String getFeatureStr(String featureKey) {
		String featureVal = "";

		// The cast follows the key's type suffix. The wrong getter, such as this one on a _yn key,
		// throws ClassCastException. This getter also serves _ynx and _enum keys, whose values
		// extend the string type.
		FeatureValueString theFeat = (FeatureValueString) getFeature(featureKey);
		if (theFeat != null) {
			featureVal = theFeat.toString();
		}

		return featureVal;
	}

	/**
	 * Get the string associated with the feature with the given key. Note that
	 * this will only return y, n or x for feature keys ending _ynx
	 * 
	 * @param featureKey
	 *            The key for the needed feature.
	 * @return The feature value. Returns the empty string if the key is not
	 *         recognized.
	 */
	public String getFeatureYNX(String featureKey) {
		String featureVal = "";

		FeatureValueYNX theFeat = (FeatureValueYNX) getFeature(featureKey);
		if (theFeat != null) {
			featureVal = theFeat.toString();
		}

		return featureVal;
	}

	/**
	 * Get the integer associated with the feature with the given key.
	 * 
	 * @param featureKey
	 *            The key for the needed feature.
	 * @return The feature value. Returns 0 if the key is not recognized.
	 */
	public int getFeatureInt(String featureKey) {
		int featureVal = 0;

		FeatureValueInt theFeat = (FeatureValueInt) getFeature(featureKey);
		if (theFeat != null) {
			featureVal = theFeat.getValue();
		}

		return featureVal;
	}

	/**
	 * Get the double associated with the feature with the given key.
	 * 
	 * @param featureKey
	 *            The key for the needed feature.
	 * @return The feature value. Returns 0 if the key is not recognized.
	 */
	public double getFeatureDbl(String featureKey) {
		double featureVal = 0.0;

		// Keys ending in _fstr hold this double type.
		FeatureValueDouble theFeat = (FeatureValueDouble) getFeature(featureKey);
		if (theFeat != null) {
			featureVal = theFeat.getValue();
		}
		return featureVal;
	}

	/**
	 * Get a digest of the feature set that can be passed from client to server
	 * to verify that a standard source of truth is being used.
	 * 
	 * @return A digest of the feature set that can be used to verify the active
	 *         set of features.
	 */
	public String verify() {
		// The digest covers every stored entry, including overridden definitions kept under
		// generated keys. So two systems match only if they applied the same definitions with the
		// same overrides. A TreeMap hash sums key hash XOR value hash for each entry, and a value
		// hashes only its raw definition string. Flags, tags and expiry dates therefore never
		// change the digest.
		String hashCode = Integer.toHexString(mFeatures.hashCode());
		// Calculate a check digit from the sum of the hex digits
		int total = 0;
		for (int i = 0; i < hashCode.length(); i++) {
			// Extract the next character
			String aChar = hashCode.substring(i, i + 1);
			// Add characters value to accumulator (base 16)
			total += Integer.parseInt(aChar, 16);
		}
		// remainder of the sum by the hex base
		int mod = total % 16;
		// digit that brings the sum to a multiple of 16 is the check digit
		int checkDigit = (mod == 0) ? 0 : 16 - mod;
		// The check digit brings the digit sum to a multiple of 16. For example, hash "1a" sums to
		// 11, so "5" is appended to give "1a5". A negative hash gives eight hex digits from
		// toHexString, so the result is two to nine characters long.
		hashCode += Integer.toHexString(checkDigit);
		return hashCode;
	}

	public boolean enumContains(String featureKey, String value) {
		boolean contains = false;
		// A missing feature gives one empty item. Items are compared ignoring case but are not
		// trimmed, so "a, b" does not contain "b".
		String[] feats = getFeatureStr(featureKey).split(",");
		for (int i = 0; i < feats.length; i++) {

			if (value.equalsIgnoreCase(feats[i])) {
				contains = true;
				break;
			}// if( value.equalsIgnoreCase( feats[ i])){
		}// for(int i = 0; i < feats.length; i++){

		return contains;
	}// public boolean enumContains( String featureKey, String value){

	/**
	 * Add an extra definition to the current set of features. The string
	 * provided defines the new value for the feature key.
	 * 
	 * @param featureKey
	 *            Key of feature whose value should be set.
	 * @param valueStr
	 *            The string describing the new value for the feature,
	 *            appropriate to its type.
	 */
	protected void setFeature(String featureKey, String valueStr) {
		setFeature(featureKey, valueStr, false, false, (String) null,
				(String) null);
	}

	/**
	 * Add an extra definition to the current set of features. The string
	 * provided defines the new value for the feature key.
	 * 
	 * @param featureKey
	 *            Key of feature whose value should be set.
	 * @param valueStr
	 *            The string describing the new value for the feature,
	 *            appropriate to its type.
	 * @param expiry
	 *            The date (String format) at which the overriding definition
	 *            will expire (if null then there is no expiry).
	 * @param tag
	 *            Tag used to revert the definition later.
	 */
	protected void setFeature(String featureKey, String valueStr,
			String expiry, String tag) {
		setFeature(featureKey, valueStr, false, false, expiry, tag);
	}

	/**
	 * Add an extra definition to the current set of features. The string
	 * provided defines the new value for the feature key.
	 * 
	 * @param featureKey
	 *            Key of feature whose value should be set.
	 * @param valueStr
	 *            The string describing the new value for the feature,
	 *            appropriate to its type.
	 * @param expiry
	 *            The date (String format) at which the overriding definition
	 *            will expire (if null then there is no expiry).
	 */
	protected void setFeature(String featureKey, String valueStr, String expiry) {
		setFeature(featureKey, valueStr, false, false, expiry, null);
	}

	/**
	 * Add an extra definition to the current set of features. The string
	 * provided defines the new value for the feature key.
	 * 
	 * @param featureKey
	 *            Key of feature whose value should be set.
	 * @param valueStr
	 *            The string describing the new value for the feature,
	 *            appropriate to its type, or null if the feature is abstract.
	 * @param featAbstract
	 *            Is this feature abstract (ie. it stands in for a future
	 *            definition; it cannot be declared once a definition exists)
	 * @param featFinal
	 *            Is this feature final (no later overriding)?
	 */
	protected void setFeature(String featureKey, String valueStr,
			boolean featAbstract, boolean featFinal) {
		setFeature(featureKey, valueStr, featAbstract, featFinal,
				(String) null, (String) null);
	}

	/**
	 * Add an extra definition to the current set of features. The string
	 * provided defines the new value for the feature key.
	 * 
	 * @param featureKey
	 *            Key of feature whose value should be set.
	 * @param valueStr
	 *            The string describing the new value for the feature,
	 *            appropriate to its type, or null if the feature is abstract.
	 * @param featAbstract
	 *            Is this feature abstract (ie. it stands in for a future
	 *            definition; it cannot be declared once a definition exists)
	 * @param featFinal
	 *            Is this feature final (no later overriding)?
	 * @param expiry
	 *            The date (String format) at which the overriding definition
	 *            will expire (if null then there is no expiry).
	 * @param tag
	 *            Tag used to revert the definition later.
	 */
	protected void setFeature(String featureKey, String valueStr,
			boolean featAbstract, boolean featFinal, String expiry, String tag) {
		boolean okFeature = true; // is this a sensible call?
		Date expiryDate = null; // date of feature's expiry
		// Get the expiry date from the string if it is present
		if ((expiry != null) && (expiry.length() > 0)) {
			// An unparseable expiry drops the whole definition rather than storing it without
			// expiry. A parsed date is midnight at the start of that day in the default time zone,
			// and the definition lapses from then on.
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						FeatureSet.EXPIRY_DATE_FORMAT);
				expiryDate = dateFormat.parse(expiry);
			} catch (Exception e) {
				System.err.println("Invalid feature expiry date: " + expiry);
				okFeature = false;
			}
		}

		if (okFeature) {
			// Cross-check parameters for allowed forms
			if (okFeature && featAbstract && featFinal) {
				System.err
						.println("Feature cannot be both abstract and final: "
								+ featureKey);
				okFeature = false;
			}

			// A final definition blocks later definitions under this exact key; the attempt is
			// logged and ignored.
			if (okFeature && mFeatures.containsKey(featureKey)) {
				// Already got definition for this feature
				FeatureValue feature = mFeatures.get(featureKey);
				if (feature.isFinal()) {
					// Existing feature is final, cannot set a later value
					DebugUtils.println("Cannot redefine final feature: "
							+ featureKey);
					okFeature = false;
				}// if( feature.isFinal()){
			}// if(okFeature && mFeatures.containsKey( featureKey)){

			// An abstract declaration is accepted only as the first definition of a key, and it
			// must carry a null value.
			if (okFeature && featAbstract) {
				if (mFeatures.containsKey(featureKey)) {
					// Cannot set a definition as abstract when abstracts are
					// only allowed initially
					DebugUtils.println("Cannot redefine feature as abstract: "
							+ featureKey);
					okFeature = false;
				} else if (valueStr != null) {
					// On abstract features cannot give it a value
					DebugUtils.println("Abstract feature must have null value: "
							+ featureKey);
					okFeature = false;
				}// if( mFeatures.containsKey( featureKey)){
			}// if( okFeature && featAbstract){

			// Abstract-and-final was rejected above, so this check amounts to: every non-abstract
			// definition needs a value.
			if (okFeature && (featFinal || !featAbstract) && (valueStr == null)) {
				// Non abstract (definition) means must have value
				DebugUtils.println("Feature cannot have null value: "
						+ featureKey);
				okFeature = false;
			}// if( okFeature && (featFinal || !featAbstract) && (valueStr == null)){

			if (okFeature) {
				// Add the correctly defined feature
				try {

					boolean addition = false;
					// look for a list addition
					if (featureKey.endsWith("+")) {

						addition = true;
						// A trailing "+" means append to the existing list. The key is stored
						// without it, so "supported_langs_str+" updates "supported_langs_str".
						featureKey = featureKey.substring(0, featureKey.length()
								- 1);
					}

					String oldFeatKey = null; // old feature getting
					// overridden (if any)
					// If there is already a definition of this feature then we
					// have to replace it
					FeatureValue oldFeat = mFeatures
							.get(featureKey);
					// An abstract predecessor is replaced outright, since it has no value to fall
					// back to. Only concrete definitions are kept under a unique key, for expiry
					// fallback and reversion.
					if ((oldFeat != null) && !oldFeat.isAbstract()) {
						// For example, "debug_level_int" is kept as "debug_level_1_int", or as
						// "debug_level_2_int" when that key is taken.
						oldFeatKey = makeUniqueKey(featureKey, 1);
						oldFeat.setIsOverridden(true);
						mFeatures.put(oldFeatKey, oldFeat);
					}// if( (oldFeat != null) && !oldFeat.isAbstract()){

					FeatureValue newFeat = makeFeatureValue(featureKey,
							valueStr, expiryDate);
					if (newFeat == null) {
						throw new IllegalStateException("Unknown feature type: "
								+ featureKey);
					}
					newFeat.setAbstract(featAbstract);
					newFeat.setFinal(featFinal);
					newFeat.setOverridden(oldFeatKey);
					newFeat.setTag(tag);

					// Only string-based types append in addTo. For yn, int and fstr keys a
					// trailing "+" acts as a plain override.
					if (addition && (oldFeat != null)) {

						newFeat.addTo(oldFeat);
					}

					mFeatures.put(featureKey, newFeat);
				} catch (IllegalStateException e) {
					// A value that fails its type check is not stored under the key. The error is
					// logged and not rethrown.
					DebugUtils
							.println("FeatureSet.setFeature(). Set '" + featureKey + "' failed, reason: " + e);
					e.printStackTrace(System.err);
				}// catch( IllegalStateException e) {
			}// if(okFeature) {

		}// if( okFeature){

	}// protected void setFeature(String featureKey, String valueStr, boolean
		// featAbstract, boolean featFinal, String expiry, String tag){

	/**
	 * Set a whole string of definitions in go. Definitions are separated by
	 * semicolons and each has the form key=value.
	 */
	protected void setFeatures(String features, String tag) {
		if (features != null) {
			features = features.trim();
			if (tag != null) {
				tag = tag.trim();
			}// if(tag != null){

			// While we have more definitions to process
			while (features.length() > 0) {
				// Take the next definition up to the semicolon
				String feature;
				int delimiter = features.indexOf(';');
				// A definition runs up to the next semicolon, so values cannot contain one. A
				// semicolon at the very start is not taken as a separator.
				if (delimiter > 0) {
					feature = features.substring(0, delimiter);
					features = features.substring(delimiter + 1).trim();
				} else {
					feature = features;
					features = "";
				}

				// Only the first "=" splits, so values may contain "=". Items with an empty key or
				// value are skipped silently. For example, "a_yn=y; b_int=3" gives two tagged
				// definitions with no expiry.
				int keySep = feature.indexOf('=');
				if (keySep > 0) {
					String key = feature.substring(0, keySep).trim();
					String value = feature.substring(keySep + 1).trim();
					if ((key != null) && (key.length() > 0)
							&& (value != null) && (value.length() > 0)) {
						setFeature(key, value, (String) null, tag);
					}// if( (key != null) && (key.length() > 0) && (value !=
						// null) && (value.length() > 0)){
				}// if( keySep > 0){
			}// while( features.length() > 0){

		}// if( features != null){

	}// protected void setFeatures( String features, String tag){

	/**
	 * Revert all tagged feature definitions, having a tag matching the one
	 * specified.
	 * 
	 * @param revertTag
	 *            The tag that a overriding feature must have if it is to be
	 *            reverted. A null tag matches all features that have a
	 *            non-null tag, otherwise it must be an exact match.
	 */
	protected void revertFeatures(String revertTag) {
		Set<String> removeFeatures = new TreeSet<String>();
		Map<String, FeatureValue> replaceFeatures = new TreeMap<String, FeatureValue>();
		// Changes are gathered first and applied after the loop, since altering the TreeMap while
		// iterating its entry set would throw ConcurrentModificationException.
		for (Map.Entry<String, FeatureValue> entry : mFeatures.entrySet()) {
			String featureKey = entry.getKey(); // Key of feature: name{_type}
			FeatureValue featureVal = entry.getValue(); // Current feature value
			String featureTag = featureVal.getTag(); // Tag associated with it
			if (featureTag != null) {
				// If we have specified a tag then it must match, otherwise it
				// cannot be reverted
				if (((revertTag == null) ? true : revertTag.equals(featureTag))
						&& !featureVal.isOverridden()) {
					// This feature is current, but it may hide an older
					// overridden feature
					String oldFeatKey = featureVal.getOverridden();
					// Only the current definition is reverted. The one it overrode is flagged
					// overridden, so it is skipped here and moved back under the main key instead.
					// One call undoes one level per key, and a restored definition with the same
					// tag is only reverted by a further call.
					if (oldFeatKey != null) {
						FeatureValue oldFeatVal = mFeatures
								.get(oldFeatKey);
						// With no concrete predecessor the key is simply removed, so the getters
						// return their defaults.
						if ((oldFeatVal != null) && !oldFeatVal.isAbstract()) {
							removeFeatures.add(oldFeatKey);
							oldFeatVal.setIsOverridden(false);
							replaceFeatures.put(featureKey, oldFeatVal);
						}// if( (oldFeatVal != null) && !oldFeatVal.isAbstract()){
					}// if( oldFeatKey != null){
					removeFeatures.add(featureKey);
				}
			}// if( featureTag != null){
		}// for( Map.Entry<String, FeatureValue> entry: mFeatures.entrySet()){

		for (String featureKey : removeFeatures) {
			mFeatures.remove(featureKey);
		}// for( String featureKey: removeFeatures){

		// This must follow the removals. The main key is in both collections, and the restored
		// value has to win.
		mFeatures.putAll(replaceFeatures);

	}// protected void revertFeatures( String revertTag){

	/**
	 * Produce a unique key by altering an existing one, so that an overridden
	 * value can be kept under it.
	 * 
	 * @param oldKey
	 *            Key to be altered.
	 * @param suffix
	 *            Qualifier to make the key unique
	 */
	protected String makeUniqueKey(String oldKey, int suffix) {
		// Strip off the type identifier
		String newKey = oldKey.substring(0, oldKey.lastIndexOf('_'));
		// The type suffix is kept last so the stored copy is still typed by its key. The key must
		// contain an underscore; otherwise lastIndexOf returns -1 and substring throws.
		String typeID = oldKey.substring(oldKey.lastIndexOf('_'));
		// Append suffix to key, with a separator to distinguish overriding keys
		newKey += '_' + Integer.toString(suffix) + typeID;
		// Check if our new key already exists
		if (mFeatures.get(newKey) != null) {
			// We have to flip to a different key name as this one is already in
			// use
			suffix++;
			// Suffixes are tried upward from the given one, with one recursion for each key
			// already in use.
			newKey = makeUniqueKey(oldKey, suffix);
		}// if( mFeatures.get( newKey) != null){
		return newKey;
	}// protected String makeUniqueKey( String oldKey, int suffix){

	/**
	 * Take a feature key and create a feature value from the information
	 * available. The value is type checked against the type suffix of the key.
	 * 
	 * @param featureKey
	 *            The key of the feature to be examined.
	 * @param valueStr
	 *            The string representation of the value for this feature.
	 * @param expiry
	 *            When the feature will expire.
	 * @return The feature value, correctly formed and type checked against the
	 *         key that the value is 'for', or null for an unknown type.
	 */
	protected FeatureValue makeFeatureValue(String featureKey,
			String valueStr, Date expiry) throws IllegalStateException {
		// Everything after the last underscore is the type, and "fstr" yields a double value. An
		// unknown suffix returns null.
		String typeID = featureKey.substring(featureKey.lastIndexOf('_') + 1);
		FeatureValue theValue = null;
		if (typeID.equals("yn")) {
			theValue = new FeatureValueYN(valueStr, expiry);
		} else if (typeID.equals("ynx")) {
			theValue = new FeatureValueYNX(valueStr, expiry);
		} else if (typeID.equals("str")) {
			theValue = new FeatureValueString(valueStr, expiry);
		} else if (typeID.equals("int")) {
			theValue = new FeatureValueInt(valueStr, expiry);
		} else if (typeID.equals("fstr")) {
			theValue = new FeatureValueDouble(valueStr, expiry);
		} else if (typeID.equals("enum")) {
			// The allowed enum set is chosen by the full key, not by the type suffix.
			theValue = new FeatureValueEnum(valueStr, getEnum(featureKey),
					expiry);
		} else {
			// Unknown type, no value is made
			DebugUtils.println("Unknown feature type: " + typeID);
		}// if( typeID.equals("yn")){

		return theValue;
	}// protected FeatureValue makeFeatureValue( String featureKey, String
		// valueStr, Date expiry){

	/**
	 * Get the set relating to the indicated enumeration.
	 * 
	 * @param featureKey
	 *            The featureKey that names the enumeration.
	 * @return The corresponding set of values, or null if there is no
	 *         corresponding set.
	 */
	protected Set<String> getEnum(String featureKey) {
		Set<String> set;
		// The sets hold lowercase values, and enum items are lowercased before lookup, so matching
		// ignores case. Any other enum key gets null, and its value is then stored as an empty
		// string.
		if (featureKey.equals("build_stage_enum")) {
			set = mEnumBuildStage;
		} else if (featureKey.equals("flex_license_type_enum")) {
			set = mEnumFlexLicencingType;
		} else if (featureKey.equals("integration_type_enum")) {
			set = mEnumIntegrationType;
		} else {
			set = null;
			DebugUtils.println("#### Enum for featureKey(" + featureKey+") not found. ####", true);
		}
		return set;

	}// protected Set< String> getEnum( featureKey){

	/**
	 * Check the definitions in the currently held feature set, reporting any
	 * abstract features that are still undefined.
	 */
	protected void validate() throws IllegalStateException {
		// This only logs and never throws. A concrete definition replaces an abstract one
		// outright, so only abstract keys never given a value are reported.
		for (Map.Entry<String, FeatureValue> entry : mFeatures.entrySet()) {
			// Check the definition for a feature
			FeatureValue featureVal = entry.getValue();
			if (featureVal.isAbstract() && !featureVal.isDefined()) {
				// Report the undefined abstract feature
				String featureKey = entry.getKey();
				DebugUtils.println("Abstract feature is undefined: "
						+ featureKey);
			}// if( featureVal.isAbstract() && !featureVal.isDefined()){
		}// for( Map.Entry< String, FeatureValue> entry: mFeatures.entrySet()){

	}// protected void validate() throws IllegalStateException {

	protected void report() {
		for (Map.Entry<String, FeatureValue> entry : mFeatures.entrySet()) {
			String featureKey = entry.getKey();

			String featureValue = "";
			// Every stored entry is reported, overridden copies included. mStrValue is the
			// definition string as given, not the appended list or the normalised value.
			FeatureValue featureVal = entry.getValue();
			// Commas are replaced so the log line stays comma separated
			featureValue = featureVal.mStrValue.replace(",", "/");

			String expiryStr = "";
			Date expiry = featureVal.getExpiry();
			if (expiry != null) {
				expiryStr = expiry.toString();
			}

			String tag = featureVal.getTag();
			if (tag == null) {
				tag = "";
			}

			RemoteServices.writeLog(5, featureKey + ',' + featureValue + ','
					+ expiryStr + ',' + tag);

		}
	}// protected void report() {

	/**
	 * Get the feature's value.
	 * 
	 * @param featureKey
	 *            Key of feature whose value is sought.
	 * @return Value for feature, or null if not defined.
	 */
	protected FeatureValue getFeature(String featureKey) {
		FeatureValue theFeat = null;
		// Expiry is checked against the current time on each lookup, so a definition can lapse
		// while running. An expired definition falls back recursively through its overridden key.
		// When the chain ends the result is null, and the getter returns its default.
		if ((featureKey != null) && mFeatures.containsKey(featureKey)) {
			// We have the feature, look it up
			theFeat = mFeatures.get(featureKey);
			if (theFeat.expired()) {
				// Fall back to the definition it overrode
				theFeat = this.getFeature(theFeat.getOverridden());
			}// if( theFeat.expired()){
		}

		return theFeat;
	}

	/**
	 * Basic form of a feature.
	 */
	public static class FeatureValue {
		/**
		 * An abstract feature stands in for a later definition and is
		 * allowed to be undefined when validated.
		 */
		protected boolean mAbstract = false;

		/**
		 * Indicates that the feature cannot be overridden by a subsequent
		 * definition.
		 */
		protected boolean mFinal = false;

		/**
		 * Indicates that the feature has been given a value.
		 */
		protected boolean mDefined = false;

		/**
		 * Complete string that represents the current feature value.
		 */
		protected String mStrValue = "";

		/**
		 * The date past which the current definition is irrelevant. A null
		 * expiry flags that the current definition stays as defined.
		 */
		protected Date mExpiry = null;

		/**
		 * Key of previous definition of this feature.
		 */
		protected String mOverridden = null;

		/**
		 * Used to tag certain items as temporary which makes them available for
		 * reversion.
		 */
		protected String mTag = null;

		/**
		 * Flag indicating that the definition has been overridden by something
		 * later in the parse. Overridden features are not reverted directly.
		 */
		protected boolean mIsOverridden = false;

		public FeatureValue() {
		}

		/**
		 * A null value leaves the feature undefined with an empty string, as for abstract
		 * declarations.
		 */
		public FeatureValue(String value, Date expiry) {

			if (value != null) {
				mStrValue = value;
				mDefined = true;
			}

			// Are we going to expiry?
			if (expiry != null) {
				mExpiry = expiry;
			}
		}// public FeatureValue( String value, Date expiry){

		public boolean isAbstract() {
			return mAbstract;
		}

		public boolean isFinal() {
			return mFinal;
		}

		public boolean isDefined() {
			return mDefined;
		}

		public Date getExpiry() {
			return mExpiry;
		}

		/**
		 * Get the feature key for the item overridden by this item, if any.
		 * 
		 */
		public String getOverridden() {
			return mOverridden;
		}

		/**
		 * Tags are used to provide reversion of definitions.
		 * 
		 */
		public String getTag() {
			return mTag;
		}

		/**
		 * Indicates that something later in the list of features has overridden
		 * this one.
		 */
		public boolean isOverridden() {
			return mIsOverridden;
		}

		public void setAbstract(boolean abs) {
			mAbstract = abs;
		}

		public void setFinal(boolean fin) {
			mFinal = fin;
		}

		public void setTag(String tag) {
			mTag = tag;
		}

		public void setOverridden(String or) {
			mOverridden = or;
		}

		public void setIsOverridden(boolean or) {
			mIsOverridden = or;
		}

		/**
		 * Default to overwriting the previous definition.
		 * 
		 */
		public void addTo(FeatureValue oldFeat) {
		}

		/**
		 * Has this feature already expired.
		 * 
		 */
		public boolean expired() {
			boolean expired;
			expired = false;
			if (mExpiry != null) {
				GregorianCalendar calendar = new GregorianCalendar();
				if (mExpiry.before(calendar.getTime())) {
					expired = true;
				}// if( mExpiry.before( calendar.getTime())){
			}// if( mExpiry != null){
			return expired;
		}// public boolean expired(){

		/**
		 * Thrown from constructors; setFeature catches it and drops the definition.
		 */
		protected void illegalConstruction(String value) {
			throw new IllegalStateException("Invalid value for "
					+ this.getClass() + ": " + value);
		}

		protected void illegalConstruction(String value, Set<String> validValues) {
			throw new IllegalStateException("Invalid value for "
					+ this.getClass() + ": '" + value + "' valid values are: "
					+ validValues);
		}

		/**
		 * Hash of the string value, so equal definitions hash alike across
		 * invocations.
		 */
		public int hashCode() {
			return mStrValue.hashCode();
		}// public int hashCode() {

	}// public static class FeatureValue {

	/**
	 * Feature that is a string value.
	 */
	private static class FeatureValueString extends FeatureValue {
		protected String mValue;

		private FeatureValueString() {
		}

		FeatureValueString(String value, Date expiry) {
			super(value, expiry);
			mValue = value;
		}

		public String getValue() {
			return mValue;
		}

		public String toString() {
			return getValue();
		}

		public void addTo(FeatureValue oldFeat) {
			// The previous value is prepended, so old "a" and new "b" give "a,b". The cast holds
			// because both share the key and so the type. mStrValue keeps only the new part.
			mValue = ((FeatureValueString) oldFeat).getValue() + "," + mValue;

		}// public void addTo( FeatureValue oldFeat){

	}// private static class FeatureValueString extends FeatureValue {

	/**
	 * Feature that is a yes/no value.
	 * 
	 */
	private static class FeatureValueYN extends FeatureValue {

		/**
		 * Cached for speed of checking.
		 */
		private boolean mValue;

		public FeatureValueYN(String value, Date expiry) {
			super(value, expiry);

			// Case is ignored on input, and toString always gives lowercase. Any other string
			// throws IllegalStateException.
			if (value != null) {
				if (value.equalsIgnoreCase("y")) {
					mValue = true;
				} else if (value.equalsIgnoreCase("n")) {
					mValue = false;
				} else {
					illegalConstruction(value);
				}
			}// if( value != null){

		}// public FeatureValueYN( String value, Date expiry){

		private boolean getValue() {
			return mValue;
		}

		public String toString() {
			if (mValue) {
				return "y";
			} else {
				return "n";
			}
		}// public String toString(){

	}// private static class FeatureValueYN extends FeatureValue {

	/**
	 * Feature that is a yes/no/x value.
	 */
	private static class FeatureValueYNX extends FeatureValueString {

		public FeatureValueYNX(String value, Date expiry) {
			super(value, expiry);
			// The value is stored lowercase, while mStrValue keeps the case as given.
			if (value != null) {
				if (value.equalsIgnoreCase("y")) {
					mValue = value.toLowerCase();
				} else if (value.equalsIgnoreCase("n")) {
					mValue = value.toLowerCase();
				} else if (value.equalsIgnoreCase("x")) {
					mValue = value.toLowerCase();
				} else {
					illegalConstruction(value);
				}// } else if (value.equalsIgnoreCase("x")){
			}// if( value != null){

		}// public FeatureValueYNX( String value, Date expiry){

	}// private static class FeatureValueYNX extends FeatureValueString {

	/**
	 * Feature that is a comma separated list of members of a predefined set.
	 */
	private static class FeatureValueEnum extends FeatureValueString {
		public FeatureValueEnum(String value, Set<String> set, Date expiry) {
			super(value, expiry);
			if (value != null) {
				if (set != null) {
					// Each comma-separated item must be in the set after lowercasing, and items
					// are not trimmed. The stored value keeps its original case.
					String[] values = value.split(",");
					for (int i = 0; i < values.length; i++) {
						if (!set.contains(values[i].toLowerCase())) {
							this.illegalConstruction(value, set);
						}
					}// for( int i = 0; i < values.length; i++){
					mValue = value;
				} else {
					// No set is known for this key, so any value is accepted and stored as empty.
					mValue = "";
				}// if( set != null){
			}
		}
	}// private static class FeatureValueEnum extends FeatureValueString {}

	/**
	 * Feature that is an integer value.
	 * 
	 */
	private static class FeatureValueInt extends FeatureValue {
		/**
		 * Cached for speed of checking.
		 */
		private int mValue;

		public FeatureValueInt(String value, Date expiry) {
			super(value, expiry);
			if (value != null) {
				try {
					// Values outside the int range, or with spaces, fail to parse and become an
					// IllegalStateException.
					mValue = Integer.parseInt(value);
				} catch (NumberFormatException ex) {
					illegalConstruction(value);
				}// catch(NumberFormatException ex)
			}// if( value != null){
		}// public FeatureValueInt( String value, Date expiry){

		private int getValue() {
			return mValue;
		}

		public String toString() {
			return Integer.toString(mValue);
		}// public String toString(){

	}// private static class FeatureValueInt extends FeatureValue {

	/**
	 * Feature that is a double value.
	 * 
	 */
	private static class FeatureValueDouble extends FeatureValue {
		/**
		 * Cached for speed of checking.
		 */
		private double mValue;

		public FeatureValueDouble(String value, Date expiry) {
			super(value, expiry);
			if (value != null) {
				try {
					// A parse failure becomes an IllegalStateException, as for the other types.
					mValue = NumberParser.parseDoubleUK(value);
				} catch (ParseException ex) {
					illegalConstruction(value);
				}// catch(ParseException ex) {
			}// if(value != null){
		}// public FeatureValueDouble( String value, Date expiry){

		private double getValue() {
			return mValue;
		}

		public String toString() {
			return NumberParser.asString(mValue);
		}

	}// private static class FeatureValueDouble extends FeatureValue {

}// public abstract class FeatureSet{
