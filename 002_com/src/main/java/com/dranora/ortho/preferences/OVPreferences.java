/*
 * Holds the application's preferences as five static sections (server, system, workstation, user
 * and user accounts), each built on one java.util.prefs node under the user root for this package,
 * optionally nested under the build type name. The constructor loads them in a fixed order: the
 * server section first and a check of its local server addresses, then the other four sections,
 * then a check of the remote addresses. Listeners are notified once at the end. Almost every
 * public method passes straight through to one section, and most do not null-check it, so an
 * instance must be constructed first. User preferences are swapped when the current user changes,
 * and a latch makes readers wait while a load is in progress.
 */
package com.dranora.ortho.preferences;

import com.pellarix.swing.common.MTLColumnSettings;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.examstorage.dicom.DicomElementTag;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Monitors;
import com.dranora.ortho.env.ValidationManager;
import com.dranora.ortho.env.Version;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.manufacturer.ProsthesisItem;
import com.dranora.ortho.preferences.server.ServerPreferences;
import com.dranora.ortho.preferences.system.SystemPreferences;
import com.dranora.ortho.preferences.user.Scenario;
import com.dranora.ortho.preferences.user.SplitPanePreferences;
import com.dranora.ortho.preferences.user.TablePreferences;
import com.dranora.ortho.preferences.user.UserPreferences;
import com.dranora.ortho.preferences.user.WarningRecord;
import com.dranora.ortho.preferences.user.WarningsPreferences;
import com.dranora.ortho.preferences.useraccounts.UserAccountsPrefs;
import com.dranora.ortho.preferences.workstation.WorkstationPreferences;
import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class OVPreferences {
	/**
	 * Section selectors for listener registration and lookup. ALL_PREFS matches every section's
	 * listener list, and each other value matches only its own list.
	 */
	public static final int ALL_PREFS = 100;
	public static final int SERVER_PREFS = 101;
	public static final int SYSTEM_PREFS = 102;
	public static final int WORKSTATION_PREFS = 103;
	public static final int USER_PREFS = 104;
	public static final int USER_ACCOUNTS_PREFS = 105;
	
	public static final int PATIENT_DETAILS_NUMBER = 0;
	public static final int PATIENT_DETAILS_FULL = 1;
	public static final int PATIENT_DETAILS_NONE = 2;
	
	/**
	 * LOWER_LEG_APPROACH is the value getPreferredTibAPWizard returns when no user preferences are
	 * loaded.
	 */
	public static final int LOWER_LEG_APPROACH = 0;
	public static final int TIBIAL_SHAFT_APPROACH = 1;
	
	public static final int DATABASE_DUMP_STYLE = 0;
	public static final int SPREADSHEET_DUMP_STYLE = 1;

	public static final int AUTO = 300;
	public static final int PLANNING = 301;
	public static final int TEMPLATING = 302;
	public static final int POSTOP = 303;
	public static final int REDUCTION = 304;
	
    public static final int QUERY_MODEL_PATIENT_ROOT = 1;
    public static final int QUERY_MODEL_STUDY_ROOT = 2;
    
    public static final int QUERY_NAME_WILDCARD_NONE = -1;
    public static final int QUERY_NAME_WILDCARD_ENDS = 0;
    public static final int QUERY_NAME_WILDCARD_ALL = 1;
    public static final int QUERY_NAME_WILDCARD_ALL_AND_CARAT = 2;
    public static final int QUERY_NAME_WILDCARD_ALL_AND_CARAT_ALL = 3;
    public static final int QUERY_NAME_WILDCARD_SURNAME_END_AND_CARAT = 4;
    public static final int QUERY_NAME_WILDCARD_END_AND_CARAT = 5;
    public static final int QUERY_NAME_WILDCARD_EXCEPT_START = 6;
    
	/**
	 * checkUpgrades compares each section's stored application version with this value. For the
	 * user section a match turns two features on before the current version is written.
	 */
	public static final String APP_VERSION_NOT_SET = "not_set";

	/**
	 * Root node handed to every section constructor. The constructor sets it and releasePrefs
	 * clears it to null.
	 */
	private static Preferences mPrefsRoot;
	private static ServerPreferences mServerPrefs;
	private static SystemPreferences mSystemPrefs;
	private static WorkstationPreferences mWorkstationPrefs;
	private static UserPreferences mUserPrefs;
	private static UserAccountsPrefs mUserAccounts;

	/**
	 * Filled only by readPrefs. The HTTP and SRVL fields both get the first string read from the
	 * server stream, and the NFS field gets the second.
	 */
	private static String mNFSTemporaryLocation;
	private static String mSRVLTemporaryLocation;
	private static String mHTTPTemporaryLocation;

	/**
	 * mLocalServersInitialised becomes true once the server section exists, and it routes local
	 * service types to that section in getServerAddress and setServerAddress.
	 * mPreferencesInitialised becomes true once all five sections exist, and it gates the
	 * system-section branch of those two methods.
	 */
	private static boolean mLocalServersInitialised;
	private static boolean mPreferencesInitialised;
	
	/**
	 * The constructor sets this from whether the admin panel password is non-empty. While it is
	 * true, getAllowNameEdit defers to the feature manager.
	 */
	private static boolean mAdminLock = false;

	// Use mUserCountDownLatch to signal when mUserPrefs is fully loaded.
    private static volatile CountDownLatch mUserCountDownLatch = new CountDownLatch(0);

	/**
	 * Interface that must be implemented by classes that need to be notified
	 * when Preferences have changed.
	 */
	public interface OVPreferencesChangedListener {
		/**
		 * Inform the listeners that Preferences have been changed
		 */
		public void prefsChanged();
	}
	
	/**
	 * There is one listener list per section, and a listener registered with ALL_PREFS sits in all
	 * five. The lists accept duplicates, but notification goes through a HashSet, so each listener
	 * is called at most once per batch.
	 */
	private static transient List<OVPreferencesChangedListener> mServerPrefsChangedListeners = new ArrayList<OVPreferencesChangedListener>();
	private static transient List<OVPreferencesChangedListener> mSystemPrefsChangedListeners = new ArrayList<OVPreferencesChangedListener>();
	private static transient List<OVPreferencesChangedListener> mWorkstationPrefsChangedListeners = new ArrayList<OVPreferencesChangedListener>();
	private static transient List<OVPreferencesChangedListener> mUserPrefsChangedListeners = new ArrayList<OVPreferencesChangedListener>();
	private static transient List<OVPreferencesChangedListener> mUserAccountsChangedListeners = new ArrayList<OVPreferencesChangedListener>();
	
	/**
	 * Each construction reassigns all the static fields, so a second instance reloads everything.
	 * IllegalStateException is thrown when RemoteServers.checkServers rejects the local or the
	 * remote addresses. In either case no listener is notified, and the sections built so far stay
	 * assigned together with their flags.
	 */
	public OVPreferences(boolean promptForServer) throws IllegalStateException {
		// A non-empty build type name adds one child node, so each build type reads and writes its
		// own set of values.
		mPrefsRoot = Preferences.userNodeForPackage(OVPreferences.class);
		String buildName = OVFeatureManager.getBuildTypeName();
		if ((buildName != null) && !buildName.equals("")) {
			mPrefsRoot = mPrefsRoot.node(buildName);
		}

		//Collect the listeners so they are notified once, after all preferences are loaded.
		Set<OVPreferencesChangedListener> listenersToNotify = new HashSet<OVPreferencesChangedListener>();
		
		//Get the Local Servers Preferences and check them...
		listenersToNotify.addAll(constructServerPrefs());
		// Set before the address transfer and check, so any getServerAddress or setServerAddress
		// call made for a local service type from here on reaches the server section. Without it,
		// that call falls into the system branch and throws, because mPreferencesInitialised is
		// still false.
		mLocalServersInitialised = true;
		RemoteServers.transferAddresses2Preferences(RSServiceType.getLocalTypes());
		if (!RemoteServers.checkServers(RSServiceType.getLocalTypes(), promptForServer)) {
			throw new IllegalStateException("1 or more Local Server Addresses are not valid!");
		}
		// The listeners this export returns are discarded, since constructServerPrefs already
		// added the same server listeners to the set notified at the end.
		exportServerPrefs();
		//get all the other prefs...
		listenersToNotify.addAll(constructWorkstationPrefs());
		listenersToNotify.addAll(constructSystemPrefs());
		// The user section is loaded for the name Environment reports, not for the current user
		// stored in the workstation section.
		listenersToNotify.addAll(constructUserPrefs(Environment.getCurrentUserName()));
		listenersToNotify.addAll(constructUserAccountsPrefs());
		// Set before the remote checks, so getServerAddress and setServerAddress reach the system
		// section for remote service types instead of throwing.
		mPreferencesInitialised = true;
		//Get the System Server Preferences and check them...
		RemoteServers.transferAddresses2Preferences(RSServiceType.getRemoteTypes());
		// The remote addresses were copied into the system section just above, and this overload
		// is given both all service types and the remote ones.
		if (!RemoteServers.checkServers(RSServiceType.getAllTypes(), RSServiceType.getRemoteTypes(), promptForServer)) {
			throw new IllegalStateException("1 or more System Server Addresses are not valid!");
		}
		exportSystemPrefs();
		
		// Because the listeners are gathered in one set, a listener registered for several
		// sections gets prefsChanged only once for the whole load.
		notifyChanges(listenersToNotify);
		
		// A null or empty stored password leaves the admin lock off.
		setAdminLock(getAdminPanelPwd() != null && getAdminPanelPwd().length() > 0);
		
		// Runs last, because it reads and writes the version in the system, workstation and user
		// sections, all of which must exist by now.
		checkUpgrades();
	}

	/**
	 * The lists are cleared before exporting, so the export at shutdown still writes the four
	 * sections but notifies nobody.
	 */
	public static void dispose() {
	    mServerPrefsChangedListeners.clear();
	    mSystemPrefsChangedListeners.clear();
	    mWorkstationPrefsChangedListeners.clear();
	    mUserPrefsChangedListeners.clear();
	    mUserAccountsChangedListeners.clear();
		exportPrefs();
	}

	public static boolean isLocalServersInitialised() {
		return mLocalServersInitialised;
	}

	public static boolean isPreferencesInitialised() {
		return mPreferencesInitialised;
	}

	/**
	 * Writes nothing; only the references and both flags are dropped. Afterwards getServerAddress
	 * and setServerAddress throw IllegalStateException for every service type, and the accessors
	 * that do not null-check their section dereference null.
	 */
	public static void releasePrefs() {
		mPrefsRoot = null;
		mServerPrefs = null;
		mSystemPrefs = null;
		mWorkstationPrefs = null;
		mUserPrefs = null;
		mUserAccounts = null;
		mLocalServersInitialised = false;
		mPreferencesInitialised = false;
	}
	
	/**
	 * Builds the running version as version, build stage and build number in parentheses, for
	 * example "2.1 beta (345)" from "2.1", "beta" and "345". For the system and workstation
	 * sections the stored value is only compared, and this string is written to each of them
	 * either way.
	 */
	public static void checkUpgrades() {
		//Application version...
		String thisVersion = Version.getVersionString() + " " + Version.getBuildStageString() + " (" + Version.getBuildString() + ")";

		String appVersion = getSystemApplicationVersion();
		if (appVersion.equals(APP_VERSION_NOT_SET)) {
			//Nothing to upgrade in the stored system preferences
		}
		//Once finished...
		setSystemApplicationVersion(thisVersion);

		appVersion = getWorkstationApplicationVersion();
		if (appVersion.equals(APP_VERSION_NOT_SET)) {
			//Nothing to upgrade in the stored workstation preferences
		}
		//Once finished...
		setWorkstationApplicationVersion(thisVersion);

		// When the stored user version equals APP_VERSION_NOT_SET, paediatric assessment and
		// trauma are both switched on before the version is written. Later runs find a real
		// version and leave those two settings alone.
		appVersion = getUserApplicationVersion();
		if (appVersion.equals(APP_VERSION_NOT_SET)) {
			//We need to upgrade the stored preferences values
			boolean enabled = true;
			setPaediatricAssessmentEnabled(enabled);
			setTraumaEnabled(enabled);
		}
		//Once finished...
		setUserApplicationVersion(thisVersion);
	}

	/**
	 * Rebuilds all five sections from storage, replacing each section object, then notifies
	 * listeners once and calls sync on every section. The user section is reloaded for the
	 * workstation's stored current user. Unlike the constructor, the workstation section is built
	 * before the server section, and no server address checks run.
	 */
	public static void synchronisePrefs() {
		Set<OVPreferencesChangedListener> listenersToNotify = new HashSet<OVPreferencesChangedListener>();
		listenersToNotify.addAll(constructWorkstationPrefs());
		listenersToNotify.addAll(constructServerPrefs());
		listenersToNotify.addAll(constructSystemPrefs());
		listenersToNotify.addAll(constructUserPrefs(getCurrentUser()));
		listenersToNotify.addAll(constructUserAccountsPrefs());
		notifyChanges(listenersToNotify);
		mWorkstationPrefs.sync();
		mServerPrefs.sync();
		mSystemPrefs.sync();
		getUserPrefs().sync();
		mUserAccounts.sync();
	}
	
	/**
	 * Does what synchronisePrefs does, but only for the server, system and workstation sections.
	 * The user and user accounts objects are left untouched.
	 */
	public static void synchroniseGlobalPrefs() {
		Set<OVPreferencesChangedListener> listenersToNotify = new HashSet<OVPreferencesChangedListener>();
		listenersToNotify.addAll(constructWorkstationPrefs());
		listenersToNotify.addAll(constructServerPrefs());
		listenersToNotify.addAll(constructSystemPrefs());
		notifyChanges(listenersToNotify);
		mWorkstationPrefs.sync();
		mServerPrefs.sync();
		mSystemPrefs.sync();
	}
	
	/**
	 * Flushes every section without notifying listeners or raising warnings. All five sections
	 * must exist.
	 */
	public static void flush() {
		mServerPrefs.flush();
		mSystemPrefs.flush();
		mWorkstationPrefs.flush();
		getUserPrefs().flush();
		mUserAccounts.flush();
	}
	
	public static void flushUserPrefs() {
		getUserPrefs().flush();
	}
	
	/**
	 * Exports four sections and notifies their listeners once; user accounts have their own
	 * exportUserAccounts. Each export helper skips a null section but still returns that section's
	 * listeners, so those listeners are notified even when nothing was written.
	 */
	public static void exportPrefs() {
		Set<OVPreferencesChangedListener> listenersToNotify = new HashSet<OVPreferencesChangedListener>();
		listenersToNotify.addAll(exportServerPrefs());
		listenersToNotify.addAll(exportSystemPrefs());
		listenersToNotify.addAll(exportWorkstationPrefs());
		listenersToNotify.addAll(exportUserPrefs());
		notifyChanges(listenersToNotify);
	}
	
	public static void exportUserAccounts() {
		notifyChanges(exportUserAccountsPrefs());
	}
	
	/**
	 * Re-imports into the existing accounts object without notifying listeners.
	 * constructUserAccountsPrefs, by contrast, creates a new object and returns its listeners.
	 */
	public static void importUserAccounts() {
		mUserAccounts.importPrefs();
	}
	
	/**
	 * Resets the user preferences, and also the system, workstation and server
	 * preferences when no admin password is used or the given one matches.
	 */
	public static void resetPrefs(String adminPassword) {
		// getAdminPanelPwd().equals runs only when a password is in use. If the password is in use
		// and does not match, only the user section below is reset.
		if ((!usesAdminPanelPwd()) || (getAdminPanelPwd().equals(adminPassword))) {
			mSystemPrefs.resetPrefs();
			mWorkstationPrefs.resetPrefs();
			mServerPrefs.resetPrefs();
		}
		getUserPrefs().resetPrefs();
		exportPrefs();
		// exportPrefs has already notified the server, system, workstation and user listeners.
		// This second call notifies every registered list, user accounts included, so a listener
		// may receive prefsChanged twice from one reset.
		notifyChanges(getListerers(ALL_PREFS));
	}
	
	/**
	 * Register an instance to be notified when preferences are changed.
	 * 
	 * @param listener
	 *            The instance to register.
	 */
	public static void registerPreferencesChangedListener(OVPreferencesChangedListener listener) {
		registerPreferencesChangedListener(listener, ALL_PREFS);
	}

	/**
	 * Register an instance to be notified when preferences are changed.
	 * 
	 * @param listener
	 *            The instance to register.
	 */
	public static void registerPreferencesChangedListener(OVPreferencesChangedListener listener, int prefType) {
		// A prefType that matches none of the selector constants adds the listener to no list, and
		// no error is raised. Registering the same listener twice stores it twice in each matching
		// list.
		if ((prefType == SERVER_PREFS) || (prefType == ALL_PREFS)) {
			mServerPrefsChangedListeners.add(listener);
		}
		if ((prefType == SYSTEM_PREFS) || (prefType == ALL_PREFS)) {
			mSystemPrefsChangedListeners.add(listener);
		}
		if ((prefType == WORKSTATION_PREFS) || (prefType == ALL_PREFS)) {
			mWorkstationPrefsChangedListeners.add(listener);
		}
		if ((prefType == USER_PREFS) || (prefType == ALL_PREFS)) {
			mUserPrefsChangedListeners.add(listener);
		}
		if ((prefType == USER_ACCOUNTS_PREFS) || (prefType == ALL_PREFS)) {
			mUserAccountsChangedListeners.add(listener);
		}
	}

	/**
	 * Deregister a previously registered instance.
	 * 
	 * @param listener
	 *            The instance to remove.
	 */
	public static void removePreferencesChangedListener(OVPreferencesChangedListener listener) {
		// List.remove removes only the first occurrence, so a listener added twice to a list stays
		// there once after this call.
		mServerPrefsChangedListeners.remove(listener);
		mSystemPrefsChangedListeners.remove(listener);
		mWorkstationPrefsChangedListeners.remove(listener);
		mUserPrefsChangedListeners.remove(listener);
		mUserAccountsChangedListeners.remove(listener);
	}
	
	/**
	 * Copies the chosen lists into a new set, so a listener present in several lists is returned
	 * once. The set is a snapshot: registrations made during a notification do not affect it.
	 */
	private static Set<OVPreferencesChangedListener> getListerers(int prefType) {
		Set<OVPreferencesChangedListener> listerersToNotify = new HashSet<OVPreferencesChangedListener>();
		if ((prefType == SERVER_PREFS) || (prefType == ALL_PREFS)) {
			listerersToNotify.addAll(mServerPrefsChangedListeners);
		}
		if ((prefType == SYSTEM_PREFS) || (prefType == ALL_PREFS)) {
			listerersToNotify.addAll(mSystemPrefsChangedListeners);
		}
		if ((prefType == WORKSTATION_PREFS) || (prefType == ALL_PREFS)) {
			listerersToNotify.addAll(mWorkstationPrefsChangedListeners);
		}
		if ((prefType == USER_PREFS) || (prefType == ALL_PREFS)) {
			listerersToNotify.addAll(mUserPrefsChangedListeners);
		}
		if ((prefType == USER_ACCOUNTS_PREFS) || (prefType == ALL_PREFS)) {
			listerersToNotify.addAll(mUserAccountsChangedListeners);
		}
		return listerersToNotify;
	}
	
	/**
	 * Listeners are called in HashSet iteration order, not registration order. An exception thrown
	 * by one listener skips the rest and propagates to the caller.
	 */
	private static void notifyChanges(Set<OVPreferencesChangedListener> listerersToNotify) {
	    Iterator<OVPreferencesChangedListener> i = listerersToNotify.iterator();
	    while (i.hasNext()) {
	    	i.next().prefsChanged();
	    }
	}
	
	/**
	 * Local service types are read from the server section once it exists; every other case reads
	 * the system section, which requires full initialisation. For example, a local type requested
	 * before the constructor sets mLocalServersInitialised falls through to the system branch and
	 * throws, because mPreferencesInitialised is still false.
	 */
	public static String getServerAddress(RSServiceType serviceType, RSServerType serverType) throws IllegalStateException {
		String serverAddress = "";
		if (mLocalServersInitialised && RSServiceType.isLocalServiceType(serviceType)) {
			serverAddress = mServerPrefs.getServerAddress(serviceType, serverType);
		} else {
			if (!mPreferencesInitialised) {
				throw new IllegalStateException("Preferences NOT Initialised!\nUse RemoteServers.getServerAddress()");
			}
			serverAddress = mSystemPrefs.getServerAddress(serviceType, serverType);
		}
		return serverAddress;
	}

	/**
	 * Routes exactly like getServerAddress and throws in the same cases before initialisation.
	 */
	public static void setServerAddress(RSServiceType serviceType, RSServerType serverType, String serverAddress) throws IllegalStateException {
		if (mLocalServersInitialised && RSServiceType.isLocalServiceType(serviceType)) {
			mServerPrefs.setServerAddress(serviceType, serverType, serverAddress);
		} else {
			if (!mPreferencesInitialised) {
				throw new IllegalStateException("Preferences NOT Initialised!\nUse RemoteServers.setServerAddress()");
			}
			mSystemPrefs.setServerAddress(serviceType, serverType, serverAddress);
		}
	}
	
	public static String getSystemApplicationVersion() {
		return mSystemPrefs.getApplicationVersion();
	}
	
	/**
	 * The licence flag from the feature manager chooses whether registration data comes from the
	 * workstation section or the system section. A missing section yields null here and 0 in
	 * getPermittedUsers.
	 */
	public static String getRegistrationName() {
		if (OVFeatureManager.usePrefWorkstationLicence()) {
			if (mWorkstationPrefs != null) {
				return mWorkstationPrefs.getRegistrationName();
			}
		} else {
			if (mSystemPrefs != null) {
				return mSystemPrefs.getRegistrationName();
			}

		}
		return null;
	}

	public static String getRegistrationNumber() {
		if (OVFeatureManager.usePrefWorkstationLicence()) {
			if (mWorkstationPrefs != null) {
				return mWorkstationPrefs.getRegistrationNumber();
			}
		} else {
			if (mSystemPrefs != null) {
				return mSystemPrefs.getRegistrationNumber();
			}
		}
		return null;
	}

	public static int getPermittedUsers() {
		if (OVFeatureManager.usePrefWorkstationLicence()) {
			if (mWorkstationPrefs != null) {
				return mWorkstationPrefs.getPermittedUsers();
			}
		} else {
			if (mSystemPrefs != null) {
				return mSystemPrefs.getPermittedUsers();
			}
		}
		return 0;
	}

	public static double getDefaultImageResMM() {
		return getUserPrefs().getDefaultImageResMM();
	}

	public static double getXraySourceHeightCM() {
		return getUserPrefs().getXraySourceHeightCM();
	}

	public static double getDefaultMarkerSize() {
		return mSystemPrefs.getDefaultMarkerSize();
	}

	public static double getDefaultHipAPOversize() {
		return mSystemPrefs.getDefaultHipAPOversize();
	}

	public static double getDefaultHipMLOversize() {
		return mSystemPrefs.getDefaultHipMLOversize();
	}

	public static double getDefaultKneeOversize() {
		return mSystemPrefs.getDefaultKneeOversize();
	}

	public static double getDefaultShoulderOversize() {
		return mSystemPrefs.getDefaultShoulderOversize();
	}

	public static double getDefaultUnspecifiedOversize() {
		return mSystemPrefs.getDefaultUnspecifiedOversize();
	}

	/**
	 * The mail getters return an empty string instead of null when the system section does not
	 * exist.
	 */
	public static String getSmtpServer() {
		if (mSystemPrefs != null) {
			return mSystemPrefs.getSmtpServer();
		}
		return "";
	}

	public static String getToAddress() {
		if (mSystemPrefs != null) {
			return mSystemPrefs.getToAddress();
		}
		return "";
	}

	public static String getCcAddress() {
		if (mSystemPrefs != null) {
			return mSystemPrefs.getCcAddress();
		}
		return "";
	}
	
	public static String getFromAddress() {
		if (mSystemPrefs != null) {
			return mSystemPrefs.getFromAddress();
		}
		return "";
	}

	public static byte[] getOVDefaultEncryptionKey() {
		return mSystemPrefs.getOVDefaultEncryptionKey();
	}

	public static byte[] getUserDefaultEncryptionKey() {
		return mSystemPrefs.getUserDefaultEncryptionKey();
	}

	public static byte[] getUserEncryptionKey() {
		return mSystemPrefs.getUserEncryptionKey();
	}
	
	public static boolean usesDefaultEncryption() {
		return mSystemPrefs.usesDefaultEncryption();
	}

	public static String getAdminPanelPwd() {
		return mSystemPrefs.getAdminPanelPwd();
	}

	public static boolean usesAdminPanelPwd() {
		return mSystemPrefs.usesAdminPanelPwd();
	}

	public static String getWebPACSAddress() {
		return mSystemPrefs.getWebPACSAddress();
	}

	/**
	 * A null version is ignored, so the stored version stays as it was.
	 */
	public static void setSystemApplicationVersion(String vers) {
		if (vers != null) {
			mSystemPrefs.setApplicationVersion(vers);
		}
	}

	/**
	 * Writes to whichever section the licence flag selects, so a value written under one flag
	 * setting is not visible to the getters under the other.
	 */
	public static void setRegistrationName(String name) {
		if (OVFeatureManager.usePrefWorkstationLicence()) {
			mWorkstationPrefs.setRegistrationName(name);
		} else {
			mSystemPrefs.setRegistrationName(name);
		}
	}

	public static void setRegistrationNumber(String key) {
		if (OVFeatureManager.usePrefWorkstationLicence()) {
			mWorkstationPrefs.setRegistrationNumber(key);
		} else {
			mSystemPrefs.setRegistrationNumber(key);
		}
	}

	public static void setNumUsers(int users) {
		if (OVFeatureManager.usePrefWorkstationLicence()) {
			mWorkstationPrefs.setPermittedUsers(users);
		} else {
			mSystemPrefs.setPermittedUsers(users);
		}
	}

	public static void setDefaultMarkerSize(double size) {
		mSystemPrefs.setDefaultMarkerSize(size);
	}

	public static void setDefaultHipAPOversize(double over) {
		mSystemPrefs.setDefaultHipAPOversize(over);
	}

	public static void setDefaultHipMLOversize(double over) {
		mSystemPrefs.setDefaultHipMLOversize(over);
	}

	public static void setDefaultKneeOversize(double over) {
		mSystemPrefs.setDefaultKneeOversize(over);
	}

	public static void setDefaultShoulderOversize(double over) {
		mSystemPrefs.setDefaultShoulderOversize(over);
	}

	public static void setDefaultUnspecifiedOversize(double over) {
		mSystemPrefs.setDefaultUnspecifiedOversize(over);
	}

	public static void setSmtpServer(String server) {
		mSystemPrefs.setSmtpServer(server);
	}

	public static void setToAddress(String addr) {
		mSystemPrefs.setToAddress(addr);
	}

	public static void setCcAddress(String addr) {
		mSystemPrefs.setCcAddress(addr);
	}
	
	public static void setFromAddress(String addr) {
		mSystemPrefs.setFromAddress(addr);
	}
	
	public static void setUserEncryptionKey(byte[] key) {
		mSystemPrefs.setUserEncryptionKey(key);
	}
	
	public static void setAdminPanelPwd(String pwd) {
		mSystemPrefs.setAdminPanelPwd(pwd);
	}
	
	public static void setWebPACSAddress(String address) {
		mSystemPrefs.setWebPACSAddress(address);
	}
	
	/**
	 * Reads the current user kept in the system section. getCurrentUser reads the workstation
	 * section instead, and only the workstation copy is written by setCurrentUser and
	 * canChangeCurrentUser.
	 */
	public static String oldGetCurrentUser() {
		if (mSystemPrefs != null) {
			return mSystemPrefs.getCurrentUser();
		}
		return null;
	}
	
	public static String getDicomQueryFilterType() {
		return mSystemPrefs.getDicomQueryFilterType();
	}

	public static Set<DicomElementTag> getDicomQueryCustomFilter() {
		return mSystemPrefs.getDicomQueryCustomFilter();
	}

	public static int getDicomQueryModel() {
		return mSystemPrefs.getDicomQueryModel();
	}

	public static int getDicomQueryNameWildcarding() {
		return mSystemPrefs.getDicomQueryNameWildcarding();
	}

	public static boolean getDicomQueryUseCMove() {
		return mSystemPrefs.getDicomQueryUseCMove();
	}
	
	public static int getDicomQueryTimeout() {
		return mSystemPrefs.getDicomQueryTimeout();
	}

	public static OVDicomConnection getDicomQueryConnection() {
		return mSystemPrefs.getDicomQueryConnection();
	}
	
	/**
	 * Starts from the stored flag, then lets the feature manager's saved-data send type override
	 * it, ignoring case. "Local" forces true, "Remote" or "OVServer" forces false, and any other
	 * value keeps the stored flag. For example, a stored false with the send type "local" returns
	 * true.
	 */
	public static boolean getDicomOutgoingSaveLocal() {
		boolean saveLocal = mSystemPrefs.getDicomOutgoingSaveLocal();
		if (OVFeatureManager.getSavedDataSendType().equalsIgnoreCase("Local")) {
			saveLocal = true;
		} else if (OVFeatureManager.getSavedDataSendType().equalsIgnoreCase("Remote") ||
				OVFeatureManager.getSavedDataSendType().equalsIgnoreCase("OVServer")) { 
			saveLocal = false;
		}
		return saveLocal;
	}
	
	/**
	 * Applies the same override rule as getDicomOutgoingSaveLocal, driven by the committed-data
	 * send type instead.
	 */
	public static boolean getDicomOutgoingCommitLocal() {
		boolean commitLocal = mSystemPrefs.getDicomOutgoingCommitLocal();
		if (OVFeatureManager.getCommittedDataSendType().equalsIgnoreCase("Local")) {
			commitLocal = true;
		} else if (OVFeatureManager.getCommittedDataSendType().equalsIgnoreCase("Remote") ||
				OVFeatureManager.getCommittedDataSendType().equalsIgnoreCase("OVServer")) {
			commitLocal = false;
		}
		return commitLocal;
	}
	
	public static boolean getDicomOutgoingCompress() {
		return mSystemPrefs.getDicomOutgoingCompress();
	}
	
	public static OVDicomConnection getDefaultDicomOutgoingConnection() {
		return mSystemPrefs.getDefaultDicomOutgoingConnection();
	}
	
	public static void setDicomQueryFilterType(String type) {
		mSystemPrefs.setDicomQueryFilterType(type);
	}
	
	public static void setDicomQueryCustomFilter(Set<DicomElementTag> filter) {
		mSystemPrefs.setDicomQueryCustomFilter(filter);
	}

	public static void setDicomQueryModel(int model) {
		mSystemPrefs.setDicomQueryModel(model);
	}

	public static void setDicomQueryNameWildcarding(int type) {
		mSystemPrefs.setDicomQueryNameWildcarding(type);
	}

	public static void setDicomQueryUseCMove(boolean useCMove) {
		mSystemPrefs.setDicomQueryUseCMove(useCMove);
	}

	public static void setDicomQueryTimeout(int seconds) {
		mSystemPrefs.setDicomQueryTimeout(seconds);
	}

	public static void setDicomQueryConnection(String name) {
		mSystemPrefs.setDicomQueryConnection(name);
	}

	public static void setDicomOutgoingSaveLocal(boolean local) {
		mSystemPrefs.setDicomOutgoingSaveLocal(local);
	}

	public static void setDicomOutgoingCommitLocal(boolean local) {
		mSystemPrefs.setDicomOutgoingCommitLocal(local);
	}

	public static void setDicomOutgoingCompress(boolean compress) {
		mSystemPrefs.setDicomOutgoingCompress(compress);
	}

	public static void setDefaultDicomOutgoingConnection(String name) {
		mSystemPrefs.setDefaultDicomOutgoingConnection(name);
	}
	
	/**
	 * Builds a new list on each call, with the workstation connections first and the system
	 * connections after them.
	 */
	public static OVDicomConnectionList getDicomConnections() {
		OVDicomConnectionList list = OVDicomServiceUtils.getOVDicomServices().createOVDicomConnectionList();
		list.addList(mWorkstationPrefs.getDicomConnections());
		list.addList(mSystemPrefs.getDicomConnections());
		return list;
	}
	
	/**
	 * Splits the connections by type: those whose type canDoLocal go to the workstation section
	 * and the rest go to the system section. getDicomConnections merges the two lists back
	 * together.
	 */
	public static void setDicomConnections(OVDicomConnectionList connections) {
		OVDicomConnectionList workstationList = OVDicomServiceUtils.getOVDicomServices().createOVDicomConnectionList();
		OVDicomConnectionList systemList = OVDicomServiceUtils.getOVDicomServices().createOVDicomConnectionList();
		
		for (OVDicomConnection connect : connections.getConnections()) {
			if (connect.getType().canDoLocal()) {
				workstationList.addConnection(connect);
			} else {
				systemList.addConnection(connect);
			}
		}
		
		mSystemPrefs.setDicomConnections(systemList);
		mWorkstationPrefs.setDicomConnections(workstationList);
	}
	
	/**
	 * Add and delete both use the same canDoLocal test, so a connection reaches the section that
	 * holds it only if its type gives the same answer both times.
	 */
	public static void addDicomConnection(OVDicomConnection connect) {
		if (connect.getType().canDoLocal()) {
			mWorkstationPrefs.addDicomConnection(connect);
		} else {
			mSystemPrefs.addDicomConnection(connect);
		}
	}
	
	public static void deleteDicomConnection(OVDicomConnection connect) {
		if (connect.getType().canDoLocal()) {
			mWorkstationPrefs.deleteDicomConnection(connect);
		} else {
			mSystemPrefs.deleteDicomConnection(connect);
		}
	}

	/**
	 * Looks in the system section first and falls back to the workstation section only when the
	 * result is identical to the NO_CONNECTION sentinel. A name present in both sections resolves
	 * to the system entry.
	 */
	public static OVDicomConnection getNamedDicomConnection(String name) {
		OVDicomConnection found = mSystemPrefs.getNamedDicomConnection(name);
		if (found == OVDicomConnection.NO_CONNECTION) {
			found = mWorkstationPrefs.getNamedDicomConnection(name);
		}
		return found;
	}
	
	public static String getWorkstationApplicationVersion() {
		return mWorkstationPrefs.getApplicationVersion();
	}

	/**
	 * Parsed from the feature manager on every call rather than stored in any section.
	 */
	public static Set<DicomElementTag> getQueryCDExcludeList() {
		return DicomElementTag.processStringArray(OVFeatureManager.getQueryCDExcludeList());
	}

	public static String getMainMonitorID() {
		return mWorkstationPrefs.getMainMonitorID();
	}

	public static String getHelpMonitorID() {
		return mWorkstationPrefs.getHelpMonitorID();
	}
	
	public static boolean getInhibitCommit() {
		return mWorkstationPrefs.getInhibitCommit();
	}
	
	/**
	 * Before the workstation section exists, the main and help window getters return a 100 by 100
	 * rectangle at (10,10).
	 */
	public static Rectangle getMainWindow() {
		if (mWorkstationPrefs != null) {
			return mWorkstationPrefs.getMainWindow();
		}
		return new Rectangle(10,10,100,100);
	}

	public static Rectangle getHelpWindow() {
		if (mWorkstationPrefs != null) {
			return mWorkstationPrefs.getHelpWindow();
		}
		return new Rectangle(10,10,100,100);
	}

	public static Rectangle getQueryWindow() {
		return mWorkstationPrefs.getQueryWindow();
	}
	
	public static Rectangle getQueryCDWindow() {
		return mWorkstationPrefs.getQueryCDWindow();
	}

	public static Rectangle getQueryFolderWindow() {
		return mWorkstationPrefs.getQueryFolderWindow();
	}

	public static String getDicomDefaultDrive() {
		return mWorkstationPrefs.getDicomDefaultDrive();
	}

	public static boolean getDicomIncomingAccept() {
		return mWorkstationPrefs.getDicomIncomingAccept();
	}

	public static OVDicomConnection getDicomIncomingLocalConnection() {
		return mWorkstationPrefs.getDicomIncomingLocalConnection();
	}

	public static OVDicomConnection getDicomQueryLocalConnection() {
		return mWorkstationPrefs.getDicomQueryLocalConnection();
	}

	public static OVDicomConnection getDicomOutgoingLocalConnection() {
		return mWorkstationPrefs.getDicomOutgoingLocalConnection();
	}

	/**
	 * Null before the workstation section exists. Both user-switching methods compare the new name
	 * with this value, ignoring case.
	 */
	public static String getCurrentUser() {
		if (mWorkstationPrefs != null) {
			return mWorkstationPrefs.getCurrentUser();
		}
		return null;
	}

	public static String getCurrentUserFullName() {
		if (mWorkstationPrefs != null) {
			return mWorkstationPrefs.getCurrentUserFullName();
		}
		return "";
	}

	public static void setWorkstationApplicationVersion(String vers) {
		if (vers != null) {
			mWorkstationPrefs.setApplicationVersion(vers);
		}
	}

	public static void setMainMonitorID(String monitorID) {
		mWorkstationPrefs.setMainMonitorID(monitorID);
	}

	public static void setHelpMonitorID(String monitorID) {
		mWorkstationPrefs.setHelpMonitorID(monitorID);
	}
	
	public static void setInhibitCommit(boolean inhibit) {
		mWorkstationPrefs.setInhibitCommit(inhibit);
	}

	public static void setMainWindow(Rectangle window) {
		mWorkstationPrefs.setMainWindow(window);
	}

	public static void setHelpWindow(Rectangle window) {
		mWorkstationPrefs.setHelpWindow(window);
	}

	public static void setQueryWindow(Rectangle window) {
		mWorkstationPrefs.setQueryWindow(window);
	}
	
	public static void setQueryCDWindow(Rectangle window) {
		mWorkstationPrefs.setQueryCDWindow(window);
	}

	public static void setQueryFolderWindow(Rectangle window) {
		mWorkstationPrefs.setQueryFolderWindow(window);
	}
	
	public static void setDicomDefaultDrive(String drive) {
		mWorkstationPrefs.setDicomDefaultDrive(drive);
	}
	
	public static void setDicomIncomingAccept(boolean accept) {
		mWorkstationPrefs.setDicomIncomingAccept(accept);
	}

	public static void setDicomIncomingLocalConnection(OVDicomConnection connection) {
		mWorkstationPrefs.setDicomIncomingLocalConnection(connection);
	}

	public static void setDicomQueryLocalConnection(OVDicomConnection connection) {
		mWorkstationPrefs.setDicomQueryLocalConnection(connection);
	}

	public static void setDicomOutgoingLocalConnection(OVDicomConnection connection) {
		mWorkstationPrefs.setDicomOutgoingLocalConnection(connection);
	}
	
	/**
	 * Looks up the account and checks the password only when the feature manager uses passwords.
	 * It then reloads only if the name differs, ignoring case, from the workstation's current
	 * user. Returns false for a null name, an unknown account or a wrong password. Choosing the
	 * current user again returns true without exporting or reloading anything.
	 */
	public static boolean setCurrentUser(String userName, String password) {
		boolean ok = false;
		if (userName != null) {
			String currentUser = mWorkstationPrefs.getCurrentUser();

			User newUser = getUser(userName);
			if (newUser != null) {
				ok = false;
				if (!OVFeatureManager.usePasswords() || newUser.getPassword().equals(password)) {
					ok = true;
				}
				if (ok) {
					if (!userName.equalsIgnoreCase(currentUser)) {
						Set<OVPreferencesChangedListener> listenersToNotify = new HashSet<OVPreferencesChangedListener>();
						ok = false;
						if (hasUserPrefs()) {
							// The outgoing user's preferences are exported only when a non-empty
							// current user was set, so nothing is written when no user was
							// current.
							if (currentUser != null && currentUser.length() > 0) {
								listenersToNotify.addAll(exportUserPrefs());
							}
						}
						// The new name is stored, and the workstation section is exported, before
						// the new user's preferences are loaded. Listeners then hear about all
						// three changes together.
						mWorkstationPrefs.setCurrentUser(userName);
						listenersToNotify.addAll(exportWorkstationPrefs());
						listenersToNotify.addAll(constructUserPrefs(userName));
						notifyChanges(listenersToNotify);
						ok = true;
					}
				}
			}
		}
        return ok;
	}

	/**
	 * Unlike setCurrentUser, an unknown name passes when passwords are off, and the loaded user
	 * preferences are first passed to changeUser under the new name. If changeUser returns false,
	 * nothing is exported or reloaded and false is returned. A name equal to the current one,
	 * ignoring case, returns true with no change.
	 */
	public static boolean canChangeCurrentUser(String userName, String password) {
		boolean ok = false;
		if (userName != null) {
			String currentUser = mWorkstationPrefs.getCurrentUser();

			User newUser = getUser(userName);

			ok = false;
			if (!OVFeatureManager.usePasswords() || (newUser != null && newUser.getPassword().equals(password))) {
				ok = true;
			}

			if (ok) {
				if (!userName.equalsIgnoreCase(currentUser)) {
					ok = false;
					if (changeUser(userName)) {
						Set<OVPreferencesChangedListener> listenersToNotify = new HashSet<OVPreferencesChangedListener>();
						// The user's prefs now sit under the new name, so they go to the new user's file.
						mWorkstationPrefs.setCurrentUser(userName);
						if (hasUserPrefs()) {
							if (currentUser != null && currentUser.length() > 0) {
								listenersToNotify.addAll(exportUserPrefs());
							}
						}
						listenersToNotify.addAll(exportWorkstationPrefs());
						// The user section is reloaded for the new name, replacing the object that
						// changeUser was called on.
						listenersToNotify.addAll(constructUserPrefs(userName));
						notifyChanges(listenersToNotify);
						ok = true;
					}
				}
			}
		}
        return ok;
	}
	
	public static void resetWarningsPrefs() {
		getUserPrefs().resetWarningsPrefs();
	}

	public static void resetDialogPrefs(int typeID) {
		getUserPrefs().resetDialogPrefs(typeID);
	}

	/**
	 * Returns -1 when no user preferences are loaded.
	 */
	public static int getSplitPaneDividerLocation(SplitPanePreferences.SplitPaneKey splitPaneID) {
		int dividerLocation = -1;
		if (hasUserPrefs()) {
			dividerLocation = getUserPrefs().getSplitPaneDividerLocation(splitPaneID);
		}
		return dividerLocation;
	}
	
	public static void setSplitPaneDividerLocation(SplitPanePreferences.SplitPaneKey splitPaneID, int location) {
		if (hasUserPrefs()) {
			getUserPrefs().setSplitPaneDividerLocation(splitPaneID, location);
		}
	}
	
	public static String getUserApplicationVersion() {
		return getUserPrefs().getApplicationVersion();
	}

	public static boolean hasSeenLicenceAgreement() {
		boolean seen = false;
		if (hasUserPrefs()) {
			seen = getUserPrefs().hasSeenLicenceAgreement();
		}
		return seen;
	}

	public static URL getXraysURL() {
		URL xraysURL = null;
		if (hasUserPrefs()) {
			xraysURL = getUserPrefs().getXraysURL();
		}
		return xraysURL;
	}

	public static URL getDicomURL() {
		return getUserPrefs().getDicomURL();
	}

	public static URL getWorklistStatusURL() {
		return getUserPrefs().getWorklistStatusURL();
	}

	public static URL getOutputURL() {
		return getUserPrefs().getOutputURL();
	}

	public static URL getExportURL() {
		return getUserPrefs().getExportURL();
	}
	
	/**
	 * Follow-me is reported as off whenever the feature manager's transfer service is the LOCAL
	 * server type; only otherwise is the user's setting read.
	 */
	public static boolean getUsesFollowMe() {
		boolean followMe = false;
		if (OVFeatureManager.getTransferService() != RSServerType.LOCAL) {
			followMe = getUserPrefs().getUsesFollowMe();
		}
		return followMe;
	}

	/**
	 * The getters guarded by hasUserPrefs return a fixed default, here 0, before any user is
	 * loaded. The unguarded getters dereference the user section directly.
	 */
	public static int getMeasuresPrecision() {
		int prec = 0;
		if (hasUserPrefs()) {
			prec = getUserPrefs().getMeasuresPrecision();
		}
		return prec;
	}

	public static boolean getResDPI() {
		return getUserPrefs().getResDPI();
	}

	public static boolean showAnatomicalMarkers() {
		return getUserPrefs().showAnatomicalMarkers();
	}

	public static int getPatientDetails() {
		return getUserPrefs().getPatientDetails();
	}

	public static boolean useDicomAsLabel() {
		return getUserPrefs().useDicomAsLabel();
	}

	public static String getNationalIDLabel() {
		String label = "";
		if (hasUserPrefs()) {
			label = getUserPrefs().getNationalIDLabel();
		}
		return label;
	}

	public static String getDicomNationalIDLabel() {
		return getUserPrefs().getDicomNationalIDLabel();
	}

	public static boolean getDicomAutoImport() {
		return getUserPrefs().getDicomAutoImport();
	}

	public static boolean getDicomDeleteAfterImport() {
		boolean delete = false;
		if (hasUserPrefs()) {
			delete = getUserPrefs().getDicomDeleteAfterImport();
		}
		return delete;
	}

	public static DicomElementTag getDicomNationalIDField() {
		return getUserPrefs().getDicomNationalIDField();
	}

	public static boolean getSolidMeasures() {
		return getUserPrefs().getSolidMeasures();
	}

	public static boolean getStartSizeToFit() {
		return getUserPrefs().getStartSizeToFit();
	}

	public static boolean getColorDisplay() {
		return getUserPrefs().getColorDisplay();
	}

	public static boolean getAntiAlias() {
		return getUserPrefs().getAntiAlias();
	}

	public static Color getDefaultNoLayerColor() {
		return getUserPrefs().getDefaultNoLayerColor();
	}

	public static Color getDefaultScaleColor() {
		return getUserPrefs().getDefaultScaleColor();
	}

	public static Color getDefaultMeasureColor() {
		return getUserPrefs().getDefaultMeasureColor();
	}

	public static Color getDefaultReductionColor() {
		return getUserPrefs().getDefaultReductionColor();
	}

	public static Color getDefaultTemplateColor() {
		return getUserPrefs().getDefaultTemplateColor();
	}

	public static Color getDefaultPostOpColor() {
		return getUserPrefs().getDefaultPostOpColor();
	}

	public static Color getListSelectionColor() {
		return getUserPrefs().getListSelectionColor();
	}

	public static Color getNoLayerColor() {
		return getUserPrefs().getNoLayerColor();
	}

	/**
	 * Falls back to white when no user preferences are loaded.
	 */
	public static Color getLayerColor(DrawingLayerID layer) {
		Color color = Color.WHITE;
		if (hasUserPrefs()) {
			color = getUserPrefs().getLayerColor(layer);
		}
		return color;
	}

	public static Color getScaleColor() {
		return getUserPrefs().getScaleColor();
	}

	public static Color getMeasureColor() {
		return getUserPrefs().getMeasureColor();
	}

	public static Color getReductionColor() {
		return getUserPrefs().getReductionColor();
	}

	public static Color getTemplateColor() {
		return getUserPrefs().getTemplateColor();
	}

	public static Color getPostOpColor() {
		return getUserPrefs().getPostOpColor();
	}

	public static Properties getToolProperties(String toolName) {
		return getUserPrefs().getToolProperties(toolName);
	}

	public static boolean getAnteriorReferencing() {
		return getUserPrefs().getAnteriorReferencing();
	}

	public static boolean getCupCorrectsLegLength() {
		return getUserPrefs().getCupCorrectsLegLength();
	}

	public static boolean isAutoHipAnimationEnabled() {
		return getUserPrefs().isAutoHipAnimationEnabled();
	}

	public static double getDefaultKneePosteriorSlope() {
		return getUserPrefs().getDefaultKneePosteriorSlope();
	}

	public static double getDefaultValgusAngle() {
		return getUserPrefs().getDefaultValgusAngle();
	}

	/**
	 * Falls back to LOWER_LEG_APPROACH when no user preferences are loaded.
	 */
	public static int getPreferredTibAPWizard() {
		int wiz = LOWER_LEG_APPROACH;
		if (hasUserPrefs()) {
			wiz = getUserPrefs().getPreferredTibAPWizard();
		}
		return wiz;
	}

	public static String getToolBarLocation()
	{
		return getUserPrefs().getToolBarLocation();
	}

	public static String getBlueman()
	{
		return getUserPrefs().getBlueman();
	}

	public static boolean getAutoCloseOnCDImport() {
		return getUserPrefs().getAutoCloseOnCDImport();
	}

	public static boolean getAutoCloseOnFolderImport() {
		return getUserPrefs().getAutoCloseOnFolderImport();
	}

	public static boolean getAutoCloseOnRetrieve() {
		return getUserPrefs().getAutoCloseOnRetrieve();
	}
	
	public static String getLastQueryConnection() {
		return getUserPrefs().getLastQueryConnection(); 
	}

	public static boolean isAllDialogsVisible(int typeID) {
		return getUserPrefs().isAllDialogsVisible(typeID);
	}

	public static boolean showDialog(int typeID, String dialogID) {
		return getUserPrefs().showDialog(typeID, dialogID);
	}

	public static boolean isPaediatricAssessmentPermitted() {
		return getUserPrefs().isPaediatricAssessmentPermitted();
	}

	public static boolean isPaediatricAssessmentEnabled() {
		boolean enabled = false;
		if (hasUserPrefs()) {
			enabled = getUserPrefs().isPaediatricAssessmentEnabled();
		}
		return enabled;
	}

	public static boolean isLimbDeformityPermitted() {
		return getUserPrefs().isLimbDeformityPermitted();
	}

	public static boolean isLimbDeformityEnabled() {
		boolean enabled = false;
		if (hasUserPrefs()) {
			enabled = getUserPrefs().isLimbDeformityEnabled();
		}
		return enabled;
	}

	public static boolean isPostOpEnabled() {
		boolean enabled = false;
		if (hasUserPrefs()) {
			enabled = getUserPrefs().isPostOpEnabled();
		}
		return enabled;
	}

	public static boolean isPostOpPermitted() {
		return getUserPrefs().isPostOpPermitted();
	}
	
	public static boolean isTraumaPermitted() {
		return getUserPrefs().isTraumaPermitted();
	}

	public static boolean isTraumaEnabled() {
		boolean enabled = false;
		if (hasUserPrefs()) {
			enabled = getUserPrefs().isTraumaEnabled();
		}
		return enabled;
	}

	public static boolean isSpinalPermitted() {
		return getUserPrefs().isSpinalPermitted();
	}

	public static boolean isSpinalEnabled() {
		boolean enabled = getUserPrefs().isSpinalEnabled();
		return enabled;
	}

	public static boolean isTransferPermitted() {
		return getUserPrefs().isTransferPermitted();
	}

	public static boolean isTransferEnabled() {
		boolean enabled = getUserPrefs().isTransferEnabled();
		return enabled;
	}

	public static boolean isImageStitchPermitted() {
		return getUserPrefs().isImageStitchPermitted();
	}

	public static boolean isImageStitchEnabled() {
		boolean enabled = getUserPrefs().isImageStitchEnabled();
		return enabled;
	}

	public static boolean isZimmerTransferEnabled() {
		boolean enabled = getUserPrefs().isZimmerTransferEnabled();
		return enabled;
	}

	public static boolean isFuturesPermitted() {
		return getUserPrefs().isFuturesPermitted();
	}

	public static boolean isFuturesEnabled() {
		boolean enabled = false;
		if (hasUserPrefs()) {
			enabled = getUserPrefs().isFuturesEnabled();
		}
		return enabled;
	}

	public static boolean isTLAPermitted() {
		return getUserPrefs().isTLAPermitted();
	}

	public static boolean isTLAEnabled() {
		boolean enabled = getUserPrefs().isTLAEnabled();
		return enabled;
	}

	public static double getTploTargetVET() {
		return getUserPrefs().getTploTargetVET();
	}
	
	public static boolean isModifiedNorbergAngleVET() {
		return getUserPrefs().isModifiedNorbergAngleVET();
	}

	public static boolean isExportDrawingInColor() {
		return getUserPrefs().isExportDrawingInColor();
	}

	public static int getWorkflowMode() {
		return getUserPrefs().getWorkflowMode();
	}

	public static int getProsthesisSelectorMode(String key) {
		return getUserPrefs().getProsthesisSelectorMode(key);
	}

	public static boolean isShowRulersEnabled() {
		return getUserPrefs().isShowRulersEnabled();
	}

	public static boolean isToolTipCollapsed() {
		return getUserPrefs().isToolTipCollapsed();
	}

	public static String getProsthesisCustomSetting(String prosthesisID, String settingID) {
		return getUserPrefs().getProsthesisCustomSetting(prosthesisID, settingID);
	}

	public static void setUserApplicationVersion(String vers) {
		if (vers != null) {
			getUserPrefs().setApplicationVersion(vers);
		}
	}

	/**
	 * canChangeCurrentUser relies on this result to decide whether to go on and reload the user
	 * section.
	 */
	public static boolean changeUser(String newUser) {
		return getUserPrefs().changeUser(newUser);
	}

	public static void seenLicenceAgreement() {
		getUserPrefs().seenLicenceAgreement();
	}

	public static void setXraysURL(URL url) {
		getUserPrefs().setXraysURL(url);
	}

	public static void setXraysURL(String url) {
		getUserPrefs().setXraysURL(url);
	}

	public static void setDicomURL(URL url) {
		getUserPrefs().setDicomURL(url);
	}

	public static void setDicomURL(String url) {
		getUserPrefs().setDicomURL(url);
	}

	public static void setWorklistStatusURL(URL url) {
		getUserPrefs().setWorklistStatusURL(url);
	}

	public static void setWorklistStatusURL(String url) {
		getUserPrefs().setWorklistStatusURL(url);
	}

	public static void setOutputURL(URL url) {
		getUserPrefs().setOutputURL(url);
	}

	public static void setExportURL(URL url) {
		getUserPrefs().setExportURL(url);
	}
	
	public static void setUsesFollowMe(boolean followMe) {
		getUserPrefs().setUsesFollowMe(followMe);
	}
	
	public static void setMeasuresPrecision(int prec) {
		getUserPrefs().setMeasuresPrecision(prec);
	}

	public static void setResDPI(boolean dpi) {
		getUserPrefs().setResDPI(dpi);
	}

	public static void setAnatomicalMarkersShown(boolean show) {
		getUserPrefs().setAnatomicalMarkersShown(show);
	}

	public static void setPatientDetails(int details) {
		getUserPrefs().setPatientDetails(details);
	}

	public static void setDicomAsLabel(boolean use) {
		getUserPrefs().setDicomAsLabel(use);
	}

	public static void setNationalIDLabel(String label) {
		getUserPrefs().setNationalIDLabel(label);
	}

	public static void setDicomAutoImport(boolean imp) {
		getUserPrefs().setDicomAutoImport(imp);
	}

	public static void setDicomDeleteAfterImport(boolean del) {
		getUserPrefs().setDicomDeleteAfterImport(del);
	}

	public static void setDicomNationalIDField(DicomElementTag dicomTag) {
		getUserPrefs().setDicomNationalIDField(dicomTag);
	}

	public static void setSolidMeasures(boolean solid) {
		getUserPrefs().setSolidMeasures(solid);
	}

	public static void setStartSizeToFit(boolean stf) {
		getUserPrefs().setStartSizeToFit(stf);
	}

	public static void setColorDisplay(boolean color) {
		getUserPrefs().setColorDisplay(color);
	}

	public static void setAntiAlias(boolean anti) {
		getUserPrefs().setAntiAlias(anti);
	}

	public static void setNoLayerColor(Color color) {
		getUserPrefs().setNoLayerColor(color);
	}

	public static void setScaleColor(Color color) {
		getUserPrefs().setScaleColor(color);
	}

	public static void setMeasureColor(Color color) {
		getUserPrefs().setMeasureColor(color);
	}

	public static void setReductionColor(Color color) {
		getUserPrefs().setReductionColor(color);
	}

	public static void setTemplateColor(Color color) {
		getUserPrefs().setTemplateColor(color);
	}

	public static void setPostOpColor(Color color) {
		getUserPrefs().setPostOpColor(color);
	}

	public static void setToolProperties(ItemProperties properties) {
		getUserPrefs().setToolProperties(properties);
	}

	public static void setToolBarLocation(String location) {
		getUserPrefs().setToolBarLocation(location);
	}

	public static void setBlueman(String blueman) {
		getUserPrefs().setBlueman(blueman);
	}

	public static void setAutoCloseOnCDImport(boolean autoClose) {
		getUserPrefs().setAutoCloseOnCDImport(autoClose);
	}

	public static void setAutoCloseOnFolderImport(boolean autoClose) {
		getUserPrefs().setAutoCloseOnFolderImport(autoClose);
	}

	public static void setAutoCloseOnRetrieve(boolean autoClose) {
		getUserPrefs().setAutoCloseOnRetrieve(autoClose);
	}
	
	public static void setLastQueryConnection(String connectName) {
		getUserPrefs().setLastQueryConnection(connectName);
	}

	public static void setPaediatricAssessmentEnabled(boolean enabled) {
		getUserPrefs().setPaediatricAssessmentEnabled(enabled);
	}

	public static void setLimbDeformityEnabled(boolean enabled) {
		getUserPrefs().setLimbDeformityEnabled(enabled);
	}

	public static void setTraumaEnabled(boolean enabled) {
		getUserPrefs().setTraumaEnabled(enabled);
	}

	public static void setSpinalEnabled(boolean enabled) {
		getUserPrefs().setSpinalEnabled(enabled);
	}

	public static void setTransfersEnabled(boolean enabled) {
		getUserPrefs().setTransfersEnabled(enabled);
	}

	public static void setImageStitchEnabled(boolean enabled) {
		getUserPrefs().setImageStitchEnabled(enabled);
	}

	public static void setZimmerTransfersEnabled(boolean enabled) {
		getUserPrefs().setZimmerTransfersEnabled(enabled);
	}

	public static void setPostOpEnabled(boolean enabled) {
		getUserPrefs().setPostOpEnabled(enabled);
	}

	public static void setTLAEnabled(boolean enabled) {
		getUserPrefs().setTLAEnabled(enabled);
	}

	public static void setTploTargetVET(double target) {
		getUserPrefs().setTploTargetVET(target);
	}
	
	public static void setModifiedNorbergAngleVET(boolean modifiedAngle) {
		getUserPrefs().setModifiedNorbergAngleVET(modifiedAngle);
	}

	public static void setDefaultKneePosteriorSlope(double slopeAngle) {
		getUserPrefs().setDefaultKneePosteriorSlope(slopeAngle);
	}

	public static void setFuturesEnabled(boolean enabled) {
		getUserPrefs().setFuturesEnabled(enabled);
	}

	public static void setDefaultImageResMM(double res) {
		getUserPrefs().setDefaultImageResMM(res);
	}

	public static void setXraySourceHeightCM(double height) {
		getUserPrefs().setXraySourceHeightCM(height);
	}

	public static void setExportDrawingInColor(boolean isColor) {
		getUserPrefs().setExportDrawingInColor(isColor);
	}

	public static void setWorkflowMode(int mode) {
		getUserPrefs().setWorkflowMode(mode);
	}

	public static void setProsthesisSelectorMode(String key, int mode) {
		getUserPrefs().setProsthesisSelectorMode(key, mode);
	}

	public static void setShowRulersEnabled(boolean enabled) {
		getUserPrefs().setShowRulersEnabled(enabled);
	}

	/**
	 * Unlike the other single-value user setters, this one exports the user section at once and
	 * notifies the user-preference listeners.
	 */
	public static void setShowDialogVisible(int typeID, String dialogID, boolean visible) {
		getUserPrefs().setShowDialog(typeID, dialogID, visible);
		Set<OVPreferencesChangedListener> listenersToNotify = new HashSet<OVPreferencesChangedListener>();
		listenersToNotify.addAll(exportUserPrefs());
		notifyChanges(listenersToNotify);
	}

	public static void setCupCorrectsLegLength(boolean corrects) {
		getUserPrefs().setCupCorrectsLegLength(corrects);
	}

	public static void setAnteriorReferencing(boolean ant) {
		getUserPrefs().setAnteriorReferencing(ant);
	}

	public static void setAutoHipAnimationEnabled(boolean enabled) {
		getUserPrefs().setAutoHipAnimationEnabled(enabled);
	}

	public static void setToolTipCollapsed(boolean collapsed) {
		getUserPrefs().setToolTipCollapsed(collapsed);
	}

	public static void setDefaultValgusAngle(double angle) {
		getUserPrefs().setDefaultValgusAngle(angle);
	}

	public static void setPreferredTibAPWizard(int wiz) {
		getUserPrefs().setPreferredTibAPWizard(wiz);
	}

	/**
	 * Setters guarded like this are silently dropped when no user is loaded. Unguarded setters
	 * wait on the latch through getUserPrefs and then dereference whatever it returns.
	 */
	public static void setCollapsedPanelState(String panelID, boolean collapsed) {
		if (hasUserPrefs()) {
			getUserPrefs().setCollapsedPanelState(panelID, collapsed);
		}
	}

	public static void setProsthesisCustomSetting(String prosthesisID, String settingID, String setting) {
		getUserPrefs().setProsthesisCustomSetting(prosthesisID, settingID, setting);
	}

	public static void setLastUsedProsthesis(ProsthesisType type, ProsthesisItem preferredItemForType) {
		if (hasUserPrefs()) {
			getUserPrefs().setLastUsedProsthesis(type, preferredItemForType);
		}
	}

	public static LastUsedProsthesisItemList getLastUsedProsthesisList() {
		return getUserPrefs().getLastUsedProsthesisList();
	}

	public static void setFavoriteProsthesisList(List<ProsthesisItem> entries) {
		if (hasUserPrefs()) {
			getUserPrefs().setFavoriteProsthesisList(entries);
		}
	}

	public static void setFavoriteProsthesis(ProsthesisItem prosthesisItem, boolean preferred) {
		if (hasUserPrefs()) {
			getUserPrefs().setFavoriteProsthesis(prosthesisItem,preferred);
		}
	}

	public static List<ProsthesisItem> getFavoriteProsthesisList() {
		return getUserPrefs().getFavoriteProsthesisList();
	}

	public static boolean isAutoRecommendEnabled() {
		boolean recommend = false;
		if (hasUserPrefs()) {
			recommend = getUserPrefs().isAutoRecommendEnabled();
		}
		return recommend;
	}

	public static void setAutoRecommendEnabled(boolean enabled) {
		getUserPrefs().setAutoRecommendEnabled(enabled);
	}

	public static boolean hasCollapsedPanelState(String panelID) {
		boolean collapsed = false;
		if (hasUserPrefs()) {
			collapsed = getUserPrefs().hasCollapsedPanelState(panelID);
		}
		return collapsed;
	}

	public static boolean getCollapsedPanelState(String panelID) {
		boolean collapsed = false;
		if (hasUserPrefs()) {
			collapsed = getUserPrefs().getCollapsedPanelState(panelID);
		}
		return collapsed;
	}

	public static boolean hasPopupPanelBeenSetup(String panelID) {
		boolean frameMode = false;
		// The popup panel accessors also ignore a null panel id: the setters do nothing and the
		// getters return false.
		if (hasUserPrefs() && (panelID != null)) {
			frameMode = getUserPrefs().hasPopupPanelBeenSetup(panelID);
		}
		return frameMode;
	}

	public static void setPopupPanelFrameMode(String panelID, boolean frameMode) {
		if (hasUserPrefs() && (panelID != null)) {
			getUserPrefs().setPopupPanelFrameMode(panelID,frameMode);
		}
	}
	
	public static boolean isPoppupPanelFrameMode(String panelID) {
		boolean frameMode = false;
		if (hasUserPrefs() && (panelID != null)) {
			frameMode = getUserPrefs().isPoppupPanelFrameMode(panelID);
		}
		return frameMode;
	}
	
	public static void setPopupPanelVisible(String panelID, boolean visible) {
		if (hasUserPrefs() && (panelID != null)) {
			getUserPrefs().setPopupPanelVisible(panelID, visible);
		}
	}
	
	public static boolean isPopupPanelVisible(String panelID) {
		boolean visible = false;
		if (hasUserPrefs() && (panelID != null)) {
			visible = getUserPrefs().isPopupPanelVisible(panelID);
		}
		return visible;
	}
	
	public static void setPopupFrameBounds(String panelID, Rectangle bounds) {
		if (hasUserPrefs() && (panelID != null)) {
			getUserPrefs().setPopupFrameBounds(panelID, bounds);
		}
	}
	
	/**
	 * Returns the stored bounds only when width and height are non-negative and the top-left
	 * corner lies inside the combined monitor area; otherwise it returns (0,0,-1,-1). For example,
	 * stored bounds of (3000,100,400,300) with monitors spanning x from 0 to 1920 give
	 * (0,0,-1,-1).
	 */
	public static Rectangle getPopupFrameBounds(String panelID) {
		Rectangle frameBounds = new Rectangle(0, 0, -1, -1);
		if (hasUserPrefs() && (panelID != null)) {
			Rectangle bounds = getUserPrefs().getPopupFrameBounds(panelID);
			if ((bounds.width >= 0) && (bounds.height >= 0) &&
				(Monitors.getMultiMonitorBounds().contains(new Point(bounds.x,bounds.y)))) {
				frameBounds = bounds;
			}
		}
		return frameBounds;
	}
	
	/**
	 * Returns a new empty list when no user preferences are loaded or the table key is null.
	 */
	public static ArrayList<MTLColumnSettings> getTableColumnSettings(TablePreferences.TableKey tableID) {
		ArrayList<MTLColumnSettings> visibility = new ArrayList<MTLColumnSettings>();
		if (hasUserPrefs() && (tableID != null)) {
			visibility = getUserPrefs().getTableColumnSettings(tableID);
		}
		return visibility;
	}

	public static void setTableColumnSettings(TablePreferences.TableKey tableID, ArrayList<MTLColumnSettings> columnSettings) {
		if (hasUserPrefs() && (tableID != null)) {
			getUserPrefs().setTableColumnSettings(tableID, columnSettings);
		}
	}
	
	public static int getDataDumpStyle() {
		return getUserPrefs().getDataDumpStyle();
	}
	
	public static void setDataDumpStyle(int style) {
		getUserPrefs().setDataDumpStyle(style);
	}
	
	public static String getCurrentDataExportFileName() {
		return getUserPrefs().getCurrentDataExportFileName();
	}

	public static void setCurrentDataExportFileName(String filename) {
		getUserPrefs().setCurrentDataExportFileName(filename);
	}
	
	public static Scenario getCurrentScenario() {
		return getUserPrefs().getCurrentScenario();
	}
	
	public static Scenario getScenario(String scenarioName) {
		return getUserPrefs().getScenario(scenarioName);
	}
	
	public static List<Scenario> getScenarios() {
		return getUserPrefs().getScenarios();
	}
	
	/**
	 * Resolves the name through getScenario first, so the user section decides what an unknown
	 * name produces.
	 */
	public static void setCurrentScenario(String scenarioName) {
		getUserPrefs().setCurrentScenario(getScenario(scenarioName));
	}
	
	public static void setCurrentScenario(Scenario scenario) {
		getUserPrefs().setCurrentScenario(scenario);
	}
	
	public static boolean copyScenario(String scenarioName, String newScenarioName) {
		return getUserPrefs().copyScenario(scenarioName, newScenarioName);
	}

	/**
	 * The source name is taken from whichever scenario is current at the time of the call.
	 */
	public static boolean copyCurrentScenario(String scenarioName) {
		return getUserPrefs().copyScenario(getCurrentScenario().getScenarioName(), scenarioName);
	}

	public static boolean renameScenario(String scenarioName, String newScenarioName) {
		return getUserPrefs().renameScenario(scenarioName, newScenarioName);
	}

	public static boolean renameCurrentScenario(String scenarioName) {
		return getUserPrefs().renameScenario(getCurrentScenario().getScenarioName(), scenarioName);
	}

	public static boolean deleteScenario(String scenarioName) {
		return getUserPrefs().deleteScenario(scenarioName);
	}
	
	public static boolean updateScenarios(List<Scenario> scenarios) {
		return getUserPrefs().updateScenarios(scenarios);
	}
	
	/**
	 * Returns null when no user preferences are loaded, so callers must check the result.
	 */
	public static WarningsPreferences getWarningsPrefs() {
		WarningsPreferences warningsPrefs = null;
		if (hasUserPrefs()) {
			warningsPrefs = getUserPrefs().getWarningsPrefs();
		}
		return warningsPrefs;
	}

	public static void setWarningsPrefs(List<WarningRecord> warnings) {
		if (hasUserPrefs()) {
			getUserPrefs().setWarningsPrefs(warnings);
		}
	}

	public static User getUser(String name) {
		return getUser(name, false);
	}

	/**
	 * With reload set, the accounts section is rebuilt from storage, its listeners are notified
	 * and sync is called before the lookup. Without it, the accounts already loaded are searched.
	 */
	public static User getUser(String name, boolean reload) {
		if (reload) {
			notifyChanges(constructUserAccountsPrefs());
			mUserAccounts.sync();
		}
		return mUserAccounts.getUser(name);
	}

	/**
	 * Returns 0 instead of failing before the accounts section exists.
	 */
	public static int getNumberOfUsers() {
		if (mUserAccounts != null) {
			return mUserAccounts.getNumberOfUsers();
		}
		return 0;
	}
	
	public static List<String> getUserNames() {
		return mUserAccounts.getUserNames();
	}
	
	public static void setUser(User user) {
		mUserAccounts.setUser(user);
	}
	
	public static void clearUsers() {
		mUserAccounts.clearUsers();
	}

	/**
	 * The old* methods read a user list held in the system section, which is separate from the
	 * user accounts section that getUser, setUser and clearUsers work on.
	 */
	public static User oldGetUser(String name) {
		return mSystemPrefs.getUser(name);
	}

	public static int oldGetNumberOfUsers() {
		if (mSystemPrefs != null) {
			return mSystemPrefs.getNumberOfUsers();
		}
		return 0;
	}
	
	public static Vector oldGetUserNames() {
		return mSystemPrefs.getUserNames();
	}
	
	public static Vector oldGetUsers() {
		return mSystemPrefs.getUsers();
	}
	
	public static void oldClearUsers() {
		mSystemPrefs.clearUsers();
	}

	/**
	 * Each construct helper replaces its section object, imports the stored values and returns
	 * that section's listeners without notifying them. Callers merge the returned sets and notify
	 * once.
	 */
	private static Set<OVPreferencesChangedListener> constructServerPrefs() {
		mServerPrefs = new ServerPreferences(mPrefsRoot);
		mServerPrefs.importPrefs();
		return getListerers(SERVER_PREFS);
	}

	private static Set<OVPreferencesChangedListener> constructWorkstationPrefs() {
		mWorkstationPrefs = new WorkstationPreferences(mPrefsRoot);
		mWorkstationPrefs.importPrefs();
		return getListerers(WORKSTATION_PREFS);
	}

	/**
	 * When the stored system section reports that its DICOM settings are not yet held at system
	 * level, they are copied from the workstation section, so mWorkstationPrefs must already be
	 * built.
	 */
	private static Set<OVPreferencesChangedListener> constructSystemPrefs() {
		mSystemPrefs = new SystemPreferences(mPrefsRoot);
		mSystemPrefs.importPrefs();
		if (!mSystemPrefs.getDicomPrefsSystem()) {
			constructSystemDicomPrefs();
		}
		return getListerers(SYSTEM_PREFS);
	}
	
	/**
	 * Synchronized so that two loads cannot interleave their latches. A new one-count latch is
	 * published before loading, so getUserPrefs callers block. mUserPrefs is assigned only after
	 * importPrefs completes, and the finally block releases waiters even if loading throws,
	 * leaving the previous user's object in place.
	 */
	private static synchronized Set<OVPreferencesChangedListener> constructUserPrefs(String userName) {
		mUserCountDownLatch = new CountDownLatch(1);
        try {
			UserPreferences userPrefs = new UserPreferences(mPrefsRoot, userName);
			userPrefs.importPrefs();
			mUserPrefs = userPrefs;
			return getListerers(USER_PREFS);
        } finally {
        	mUserCountDownLatch.countDown();
        }
	}
	

	/**
	 * Reads the field without waiting on the latch. During a reload it still sees the previous
	 * user's object, or null before the first load.
	 */
	private static boolean hasUserPrefs() {
		return mUserPrefs != null;
	}
	
	/**
	 * Blocks until any load in progress finishes. If the wait is interrupted, the interruption is
	 * logged and the current field is returned anyway, which may be the previous user's
	 * preferences or null.
	 */
	private static UserPreferences getUserPrefs() {
		try {
			//If we need the UserPreferences, we wait until they are fully loaded...
			mUserCountDownLatch.await();
		} catch (InterruptedException e) {
			DebugUtils.println("UserPreferences Loading Checker threw InterruptedException: " + e.getMessage());
		}
		return mUserPrefs;
	}
	
	private static Set<OVPreferencesChangedListener> constructUserAccountsPrefs() {
		mUserAccounts = new UserAccountsPrefs(mPrefsRoot);
		mUserAccounts.importPrefs();
		return getListerers(USER_ACCOUNTS_PREFS);
	}

	/**
	 * Copies ten DICOM query and outgoing settings from the workstation section to the system
	 * section. The workstation's remote AE titles become the system's named query and outgoing
	 * connections. It then sets the flag that constructSystemPrefs tests before copying.
	 */
	private static void constructSystemDicomPrefs() {
		//Should only be called if the SystemPrefs are 'pre-split'
		mSystemPrefs.setDicomQueryFilterType(mWorkstationPrefs.getDicomQueryFilterType());
		mSystemPrefs.setDicomQueryCustomFilter(mWorkstationPrefs.getDicomQueryCustomFilter());
		mSystemPrefs.setDicomQueryModel(mWorkstationPrefs.getDicomQueryModel());
		mSystemPrefs.setDicomQueryNameWildcarding(mWorkstationPrefs.getDicomQueryNameWildcarding());
		mSystemPrefs.setDicomQueryUseCMove(mWorkstationPrefs.getDicomQueryUseCMove());
		mSystemPrefs.setDicomQueryConnection(mWorkstationPrefs.getDicomQueryRemoteAETitle());
		mSystemPrefs.setDicomOutgoingSaveLocal(mWorkstationPrefs.getDicomOutgoingSaveLocal());
		mSystemPrefs.setDicomOutgoingCommitLocal(mWorkstationPrefs.getDicomOutgoingCommitLocal());
		mSystemPrefs.setDicomOutgoingCompress(mWorkstationPrefs.getDicomOutgoingCompress());
		mSystemPrefs.setDefaultDicomOutgoingConnection(mWorkstationPrefs.getDicomOutgoingRemoteAETitle());
		mSystemPrefs.setDicomPrefsSystem(true);
	}

	/**
	 * Each export helper writes its section if it exists and raises a validation warning carrying
	 * that section's storage path when exportPrefs reports failure. It returns the section's
	 * listeners either way.
	 */
	private static Set<OVPreferencesChangedListener> exportServerPrefs() {
		if (mServerPrefs != null) {
			if (!mServerPrefs.exportPrefs()) {
				ValidationManager.getManager().createWarning(5901, RemoteServices.getServerPreferencesPath());
			}
		}
		return getListerers(SERVER_PREFS);
	}

	private static Set<OVPreferencesChangedListener> exportSystemPrefs() {
		if (mSystemPrefs != null) {
			if (!mSystemPrefs.exportPrefs()) {
				ValidationManager.getManager().createWarning(5902, RemoteServices.getSystemPreferencesPath());
			}
		}
		return getListerers(SYSTEM_PREFS);
	}

	private static Set<OVPreferencesChangedListener> exportUserAccountsPrefs() {
		if (mUserAccounts != null) {
			if (!mUserAccounts.exportPrefs()) {
				ValidationManager.getManager().createWarning(5902, RemoteServices.getUserAccountsPreferencesPath());
			}
		}
		return getListerers(USER_ACCOUNTS_PREFS);
	}

	private static Set<OVPreferencesChangedListener> exportWorkstationPrefs() {
		if (mWorkstationPrefs != null) {
			if (!mWorkstationPrefs.exportPrefs()) {
				ValidationManager.getManager().createWarning(5903, RemoteServices.getWorkstationPreferencesPath());
			}
		}
		return getListerers(WORKSTATION_PREFS);
	}
	
	private static Set<OVPreferencesChangedListener> exportUserPrefs() {
		if (hasUserPrefs()) {
			if (!getUserPrefs().exportPrefs()) {
				ValidationManager.getManager().createWarning(5904, RemoteServices.getUserPreferencesPath());
			}
		}
		return getListerers(USER_PREFS);
	}

	/**
	 * Reads two strings from the server preferences stream. The temporary-location fields are
	 * assigned only after both reads succeed. Any exception, including a failed cast or a class
	 * rejected by the filter, makes it return false and leaves the fields unchanged.
	 */
	static final boolean readPrefs() {
		String srvlServer = "";
		String netServer = "";
		boolean read = false;
		ObjectInputStream serverStream = null;
		try {
			//Check Server Preferences
			serverStream = RemoteServices.inServerPrefs();
			// A filter already set on the stream is kept. Only when none is set is a filter added
			// that accepts java.lang.String and rejects every other class.
			if (serverStream.getObjectInputFilter() == null) {
				serverStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
			}
			srvlServer = (String) serverStream.readObject();
			netServer = (String) serverStream.readObject();
			mHTTPTemporaryLocation = srvlServer;
			mSRVLTemporaryLocation = srvlServer;
			mNFSTemporaryLocation = netServer;
			read = true;
		} catch (Exception e) {
		} finally {
			try {
				if (serverStream != null) {
					// Failures while closing are ignored, so the result depends only on the two
					// reads.
					serverStream.close();
				}
			} catch (Exception e) {
			}
		}
		
		return read;
	}
	
	/**
	 * Replaces every '/' with '_'; for example, "a/b/c" becomes "a_b_c", and null is returned
	 * unchanged. In java.util.prefs a '/' separates node names within a path.
	 */
	public static String cleanString(String string2Clean) {
		if (string2Clean != null) {
			string2Clean = string2Clean.replace('/', '_');
		}
		return string2Clean;
	}

	/**
	 * Returns the same node when its name already matches. Otherwise it opens or creates a sibling
	 * with the new name, copies all keys and child nodes into it, and removes the old node when
	 * move is true; a failed removal is ignored and both nodes remain. For example, node users/bob
	 * with the name "ann" and move true leaves users/ann holding bob's data and no users/bob.
	 */
	public static Preferences copyPreferenceNode(Preferences oldPreferences, String newNodeName, boolean move) {
		Preferences newPreferences = oldPreferences;
		if (!oldPreferences.name().equals(newNodeName)) {
			
			newPreferences = oldPreferences.parent().node(newNodeName);
			copyNode(oldPreferences, newPreferences);
			if (move) {
				try {
					oldPreferences.removeNode();
				} catch (BackingStoreException ex) {
				}				
			}
		}
		return newPreferences;
	}

	/**
	 * Depth first: child nodes are copied before this node's own keys, and every value is copied
	 * as a string. A BackingStoreException stops the copy of the current node where it is, while
	 * the parent's loop carries on with its remaining children and keys.
	 */
	private static void copyNode(Preferences oldPreferences, Preferences newPreferences) {
		try {
			String[] nodes = oldPreferences.childrenNames();
			
			for (int i = 0; i < nodes.length; i++) {
				copyNode(oldPreferences.node(nodes[i]), newPreferences.node(nodes[i]));
			}
			
			String[] keys = oldPreferences.keys();
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				String value = oldPreferences.get(keys[i], "");
				newPreferences.put(key, value);
			}
		} catch (BackingStoreException ex) {
		}		
	}		
	
	/**
	 * Name editing is allowed unless a non-null password exists and the admin lock is on, in which
	 * case the feature manager decides.
	 */
	public static boolean getAllowNameEdit() {
		String password = getAdminPanelPwd();
		if (password != null && mAdminLock) {
			return OVFeatureManager.getAllowNameEdit();
		} else {
		 return true;
		}
	}
	
	/**
	 * Only the constructor sets the lock from the stored password. setAdminPanelPwd does not
	 * update it, so a later password change takes effect here only when this method is called.
	 */
	public static void setAdminLock(boolean lock) {
		mAdminLock = lock;
	}
	
	public static boolean getAdminLocked()
	{
		return mAdminLock;
	}
}
