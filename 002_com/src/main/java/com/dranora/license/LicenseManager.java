/*
 * Loads and checks the product license file, reports what it grants (type, host id, dates,
 * features) and manages a usage lease for user and concurrent licenses. A lazily created shared
 * instance is reloaded by checkLicense. That reload clears all state and reads the file through
 * LicenseFile and LicensedEntries. On a full load it also applies feature sets, picks a lease kind
 * from the license type and registers a LeaseTracker with SystemMonitor. Periodic checkLease calls
 * ask that tracker and then run checkLeases, which keeps the last lease status in mLeaseOK and
 * turns errors into warnings. installLicense tests a candidate file on a separate instance before
 * copying it over the installed one.
 */
package com.dranora.license;

import com.dranora.env.OVAutoObservable;
import com.dranora.env.SupportCodes;
import com.dranora.env.SystemMonitor;
import com.dranora.license.entry.LicenseFeature;
import com.dranora.license.entry.LicensedEntries;
import com.dranora.license.lease.BlankLease;
import com.dranora.license.lease.ConcurrentLease;
import com.dranora.license.lease.LeaseTracker;
import com.dranora.license.lease.LicenseLease;
import com.dranora.license.lease.UserLease;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.feature.OVFeatureSet_DEM;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.util.DebugUtils;
import com.dranora.util.ValidityDate;

import java.util.Observable;
import java.util.Observer;

/**
 * Implements SupportCodes and LicenseConstants only to take in their constants; all license state
 * sits in instance fields of the shared manager, apart from the static user-check flag.
 */
public final class LicenseManager implements SupportCodes,
        LicenseConstants {

    /**
     * Localized texts for warnings and license type names, shared by all instances, including the
     * temporary one that installLicense creates.
     */
    private static final OVResourceBundle mResBundle
            = OVResourceBundle.getBundle("com.dranora.license.ResBundle");

    /**
     * Keys under which OVFeatureManager holds the feature sets applied by a full load, so that the
     * next full load can revert exactly these sets.
     */
    private static final String LICENSE_FEATURESET_KEY = "LICENSE";
    private static final String DEMO_FEATURESET_KEY = "DEMO";

    /**
     * Shared instance created on first getManager call; installLicense builds its own separate
     * instance and never replaces this one.
     */
    private static LicenseManager mLicenseManager = null;
    /**
     * Put in front of every error log line, so that messages from an install trial (prefix
     * "INSTALL: ") can be told apart from those of the shared manager.
     */
    private String mLogPrefix = "";

    /**
     * Observable used to tell listeners that the license state was cleared and then reloaded.
     */
    private Observable mObs;
    /**
     * Static, so the setting is shared by every instance; each successful load copies it into
     * mIsRegistered.
     */
    private static boolean mCheckUsers = true;

    private LicenseFile mLicenseFile = null;
    private LicensedEntries mLicense = null;
    /**
     * Warnings gathered since the last getWarnings call, one per line; every reload starts it
     * afresh.
     */
    private StringBuffer mWarnings = new StringBuffer();

    /**
     * Lease chosen by the last full load; a non-full load leaves it as it was, and dispose
     * releases it.
     */
    private LicenseLease mLicenseLease = null;
    private boolean mIsRegistered = true; //by default, assume registered
    /**
     * Last lease status. 111 is the starting value and the value dispose treats as success; other
     * codes are the ones checkLeases reports (101 invalid license, 102 write error, 103 lock
     * error, 112 in use or all allocated, 113 stale).
     */
    private int mLeaseOK = 111;
    /**
     * Timer owner that decides when checkLease may touch the lease; it is null until a full load
     * succeeds.
     */
    private LeaseTracker mUsageTracker = null;

    /**
     * Private, so the only instances are the shared one and the temporary ones made by
     * installLicense.
     */
    private LicenseManager(String pLogPrefix) {
        mLogPrefix = pLogPrefix;
        mObs = new OVAutoObservable(getClass());
    }

    /**
     * Creates the manager without loading anything; callers must call checkLicense before the
     * getters return license data.
     */
    public static final LicenseManager getManager() {
        if (mLicenseManager == null) {
            mLicenseManager = new LicenseManager("");
        }
        return mLicenseManager;
    }

    /**
     * Returns warnings for the caller to show, and the buffer is empty on success. The candidate
     * is validated on a throwaway manager with a non-full load, so the shared manager's features
     * and lease stay untouched while it is tried. Only a valid candidate is copied over the
     * installed file, after a backup is made, and then the shared manager is fully reloaded.
     */
    public static final StringBuffer installLicense(
            RemoteResource pLicenseResource) {

        StringBuffer _licenseInstallWarning = new StringBuffer();
        LicenseManager _newLicenseManager = new LicenseManager("INSTALL: ");

        // Passing false means the trial instance applies no feature sets, creates no lease and
        // registers no tracker.
        if (_newLicenseManager.checkLicense(pLicenseResource, false)) {

            RemoteResource _ovtResource = RemoteServices.getLicenseFile();
            _ovtResource.createBackup(true);
            if (_ovtResource.copyFrom(pLicenseResource)) {

                //reinitialize the LicenseManager to the new values
                getManager().checkLicense();

                String _logMessage = "New License Installed: "
                        + getLicenseTypeString() + ".";
                // Permanent licenses are logged without a date; for others the expiry date is
                // added when the entries supply one.
                if (!getManager().isPermanent()) {
                    ValidityDate _expDate
                            = getManager().getExpirationDate();
                    if (_expDate != null) {
                        _logMessage += "(" + _expDate + ")";
                    }
                }
                Log.getUsageLog().println(_logMessage);

            } else {
                Log.getUsageLog().println("New License Installed: "
                        + "License not installed.");
                _licenseInstallWarning.append(
                        mResBundle.getString("unable_to_copy_license"));
            }

        } else {
            //the new license is not vaild
            Log.getUsageLog().println("New License Installed: "
                    + "License not installed.");
            // The trial instance's own warnings explain why the candidate was rejected, and they
            // replace the empty buffer.
            _licenseInstallWarning = _newLicenseManager.getWarnings();
        }

        return _licenseInstallWarning;
    }

    public final void logMessage(String pMsg) {
        Log.getErrorLog().println(mLogPrefix + pMsg);
    }

    /**
     * Reads the static flag shared by all instances.
     */
    public final boolean getCheckUsers() {
        return mCheckUsers;
    }

    /**
     * Takes effect only at the next load, when the value is copied into mIsRegistered.
     */
    public final void setCheckUsers(boolean pIsCheckUsers) {
        mCheckUsers = pIsCheckUsers;
    }

    /**
     * Full reload of the installed license file: features are reapplied and the lease and tracker
     * are built anew.
     */
    public final boolean checkLicense() {
        return (this.checkLicense(true));
    }

    /**
     * True by default and after any failed load; after a successful load it holds the
     * getCheckUsers value as it stood at load time.
     */
    public final boolean isUserLicensed() {
        return (mIsRegistered);
    }

    /**
     * Called repeatedly; the tracker decides what happens. When the check time is up but the
     * notification time is not, the lease is updated (timer reset and lease renewed). When both
     * are up, the lease is only checked. Otherwise nothing is done and 111 is returned without
     * touching mLeaseOK. With no tracker, which is the case before a full load, it also returns
     * 111.
     */
    public final int checkLease() {
        int _leaseStatus = 111;

        if (mUsageTracker != null) {
            boolean _isCheckTime = mUsageTracker.isCheckingTimeUp();
            boolean _isUpdTime = mUsageTracker.isNotificationTimeUp();

            if (_isCheckTime && !_isUpdTime) {
                DebugUtils.println(DranoRaDebugControl.LICENCE,
                        "LicenseLease Check\t\t"
                                + mUsageTracker.toString());

                _leaseStatus = this.checkLeases(true);

            } else if (_isCheckTime && _isUpdTime) {
                DebugUtils.println(DranoRaDebugControl.LICENCE,
                        "LicenseLease Check (notify)\t\t"
                                + mUsageTracker.toString());

                _leaseStatus = this.checkLeases(false);

            } else {
                DebugUtils.println(DranoRaDebugControl.LICENCE,
                        "LicenseLease Wait\t\t"
                                + mUsageTracker.toString());
            }

        } else {//mUsageTracker == null
            DebugUtils.println(DranoRaDebugControl.LICENCE,
                    "LicenseLease Wait\t\tUsgage Tracker is NULL!");
        }

        return _leaseStatus;
    }

    /**
     * Forces a lease update no matter what the tracker timers say; the license is checked for
     * validity first.
     */
    public final int updateLease() {
        return (this.checkLeases(true));
    }

    /**
     * With true, the license validity test is skipped, for callers that have just checked the
     * license themselves.
     */
    public final int updateLease(boolean pLicenseChecked) {
        return (this.checkLeases(true, pLicenseChecked));
    }

    private final int checkLeases(boolean pIsUpdateLease) {
        return checkLeases(pIsUpdateLease, false);
    }

    /**
     * Statuses 111, 113 and 103 lead to a new lease attempt, and 112 only restarts the timer. 101
     * and 102 stay as they are and are reported again on every call until checkLicense resets
     * mLeaseOK to 111. Each call that ends on an error status adds its warning again.
     */
    private final int checkLeases(boolean pIsUpdateLease,
                                  boolean pIsLicenseChecked) {

        //lease in use: only restart the timer
        if (mLeaseOK == 112) {
            mUsageTracker.resetTimer();

        } else if ((mLeaseOK == 111)
                || (mLeaseOK == 113)
                || (mLeaseOK == 103)) {

            //assume a license error until the lease check says otherwise
            mLeaseOK = 101;

            //do the lease check if possible
            if ((pIsLicenseChecked
                    || ((mLicense != null)
                    && (mLicense.isValid(false))))
                    && (mLicenseLease != null)) {
                // An update resets the tracker timer before renewing the lease; a plain check
                // leaves the timer alone. Both results become the new mLeaseOK.
                if (pIsUpdateLease) {
                    mUsageTracker.resetTimer();
                    mLeaseOK = mLicenseLease.updateLease();

                } else {
                    mLeaseOK = mLicenseLease.checkLease();
                }
            }
        }

        //report the error if any
        switch (mLeaseOK) {
            // Also reached when no lease exists or the license is no longer valid, because
            // mLeaseOK was set to 101 beforehand and nothing replaced it.
            case 101:
                logMessage("LicenseManager.checkLeases() "
                        + "License not valid.");
                addWarnings(mResBundle.getString("lease_error_license",
                        I18NString.getI18NString("[LICLEASE]")));
                break;
            case 102:
                logMessage("LicenseManager.checkLeases() "
                        + "Lease write error.");
                addWarnings(mResBundle.getString("lease_error_write",
                        I18NString.getI18NString("[LICLEASE]")));
                break;
            case 103:
                logMessage("LicenseManager.checkLeases() "
                        + "Lease lock error.");
                addWarnings(mResBundle.getString("lease_error_lock",
                        I18NString.getI18NString("[LICLEASE]")));
                break;
            case 112:
                // The same status 112 is worded by license type: for concurrent licenses (1103,
                // 1204) every seat is taken, and for the others this user's lease is held
                // elsewhere.
                int _licenseType = getLicenseType();
                if ((_licenseType == 1103)
                        || (_licenseType == 1204)) {
                    logMessage("LicenseManager.checkLeases() "
                            + "All leases are allocated.");
                    addWarnings(mResBundle.getString(
                            "lease_error_allocated",
                            I18NString.getI18NString("[LICLEASE]")));

                } else {
                    logMessage("LicenseManager.checkLeases() "
                            + "Your lease is in use.");
                    addWarnings(mResBundle.getString("lease_error_inuse",
                            I18NString.getI18NString("[LICLEASE]")));
                }
                break;
            case 113:
                logMessage("LicenseManager.checkLeases() "
                        + "Your lease is stale.");
                addWarnings(mResBundle.getString("lease_error_stale",
                        I18NString.getI18NString("[LICLEASE]")));
                break;
            default:
                break;
        }

        // Callers get the same status that is now stored, so a later call still sees it.
        return (mLeaseOK);
    }

    /**
     * Returns -99999 when there is no lease or the status is not one that allows a new attempt
     * (111, 113, 103). Otherwise it returns the lease's own count.
     */
    public final int getSecondsToExpire() {
        int _secondsLeft = -99999;
        if ((mLicenseLease != null)
                && ((mLeaseOK == 111)
                || (mLeaseOK == 113)
                || (mLeaseOK == 103))) {
            _secondsLeft = mLicenseLease.getSecondsToExpire();
        }
        return (_secondsLeft);
    }

    /**
     * Derives a type code from the host id string and the permanent flag of the build feature.
     * "DEMO" and "ANY" are compared exactly, and the other kinds are matched by prefix in order
     * WS, USR, CONC, SVR. Temporary variants get 11xx codes (ANY gets 1002), and permanent ones
     * get 12xx. For example, a permanent "USR..." host id gives 1203. A host id that matches
     * nothing, or no loaded license, leaves 1000, which both name methods show as not valid.
     */
    public final int getLicenseType() {
        int _ltype = 1000;

        if (isLicenseLoaded()) {
            String _license = getBuildFeature().getHostIdString();
            boolean _isPermLic = getBuildFeature().isPermanent();

            // DEMO ignores the permanent flag and always maps to 1001.
            if ("DEMO".equals(_license)) {
                _ltype = 1001;

            } else if ("ANY".equals(_license)) {
                if (!_isPermLic) {
                    _ltype = 1002;
                } else {
                    _ltype = 1201;
                }

            } else if (_license.startsWith("WS")) {
                if (!_isPermLic) {
                    _ltype = 1101;
                } else {
                    _ltype = 1202;
                }

            } else if (_license.startsWith("USR")) {
                if (!_isPermLic) {
                    _ltype = 1102;
                } else {
                    _ltype = 1203;
                }

            } else if (_license.startsWith("CONC")) {
                if (!_isPermLic) {
                    _ltype = 1103;
                } else {
                    _ltype = 1204;
                }

            } else if (_license.startsWith("SVR")) {
                if (!_isPermLic) {
                    _ltype = 1104;
                } else {
                    _ltype = 1205;
                }
            }
        }    //end if license loaded

        return _ltype;
    }

    /**
     * English name for the current type code, used in usage log lines; any code not listed here,
     * including 1000, gives the not-valid text.
     */
    public static final String getLicenseTypeString() {
        String _licenseType
                = "";
        switch (getManager().getLicenseType()) {
            case 1001:
                _licenseType
                        = "Demonstration license";
                break;
            case 1002:
                _licenseType
                        = "Temporary license";
                break;
            case 1101:
                _licenseType
                        = "Timebaised workstation license";
                break;
            case 1102:
                _licenseType
                        = "Timebaised user license";
                break;
            case 1103:
                _licenseType
                        = "Timebaised concurrent license";
                break;
            case 1104:
                _licenseType
                        = "Timebaised site license";
                break;
            case 1201:
                _licenseType
                        = "Permanent license";
                break;
            case 1202:
                _licenseType
                        = "Permanent workstation license";
                break;
            case 1203:
                _licenseType
                        = "Permanent user license";
                break;
            case 1204:
                _licenseType
                        = "Permanent concurrent license";
                break;
            case 1205:
                _licenseType
                        = "Permanent site license";
                break;
            default:
                _licenseType
                        = "License File not valid";
                break;
        }

        return _licenseType;
    }

    /**
     * Localized counterpart of getLicenseTypeString, with the same case order. The two concurrent
     * cases also fill in the concurrent count from OVFeatureManager.
     */
    public static final String getLicenseTypeI18NString() {
        String _licenseType
                = "";
        switch (getManager().getLicenseType()) {
            case 1001:
                _licenseType
                        = mResBundle.getString("license_demo");
                break;
            case 1002:
                _licenseType
                        = mResBundle.getString("license_temporary");
                break;
            case 1101:
                _licenseType
                        = mResBundle.getString("license_timebaised_work");
                break;
            case 1102:
                _licenseType
                        = mResBundle.getString("license_timebaised_user");
                break;
            case 1103:
                _licenseType
                        = mResBundle.getString(
                        "license_timebaised_concurrent",
                        I18NString.getI18NString(
                                OVFeatureManager.getFlexConcurrentCount()));
                break;
            case 1104:
                _licenseType
                        = mResBundle.getString("license_timebaised_site");
                break;
            case 1201:
                _licenseType
                        = mResBundle.getString("license_permanent");
                break;
            case 1202:
                _licenseType
                        = mResBundle.getString("license_permanent_work");
                break;
            case 1203:
                _licenseType
                        = mResBundle.getString("license_permanent_user");
                break;
            case 1204:
                _licenseType
                        = mResBundle.getString(
                        "license_permanent_concurrent",
                        I18NString.getI18NString(
                                OVFeatureManager.getFlexConcurrentCount()));
                break;
            case 1205:
                _licenseType
                        = mResBundle.getString("license_permanent_site");
                break;
            default:
                _licenseType
                        = mResBundle.getString("license_file_not_valid");
                break;
        }

        return _licenseType;
    }

    /**
     * Drains the buffer: the caller receives the gathered warnings and the manager starts with a
     * new empty buffer, so each warning is handed out only once.
     */
    public final StringBuffer getWarnings() {
        StringBuffer _warn = mWarnings;
        mWarnings = new StringBuffer();
        return (_warn);
    }

    /**
     * False, not an error, when no license is loaded.
     */
    public final boolean isPermanent() {
        if (isLicenseLoaded()) {
            return (getBuildFeature().isPermanent());
        } else {
            return false;
        }
    }

    /**
     * Returns the build feature's notice text, or an empty string when nothing is loaded.
     */
    public final String getInstitutionName() {
        String _noticeStr = "";

        if (isLicenseLoaded()) {
            _noticeStr
                    = getBuildFeature().getNotice();
        }
        return _noticeStr;
    }

    public final String getIssuerName() {
        String _issuerStr = "";

        if (isLicenseLoaded()) {
            _issuerStr
                    = getBuildFeature().getIssuer();
        }
        return _issuerStr;
    }

    public final String getHostIDString() {
        String _hostIDStr = "";

        if (isLicenseLoaded()) {
            _hostIDStr
                    = getBuildFeature().getHostIdString();
        }

        return _hostIDStr;
    }

    public final String getSerialNumber() {
        String _serialStr = "";

        if (isLicenseLoaded()) {
            _serialStr
                    = getBuildFeature().getSerialNumber();
        }
        return _serialStr;
    }

    /**
     * Unlike the other getters this returns null, not an empty string, when no license is loaded;
     * a full load passes the result to OVFeatureManager.setFeatures.
     */
    public final String getDranoRaFeatures() {
        String _feature = null;
        if (isLicenseLoaded()) {
            _feature = mLicense.getDranoRaFeatures();
        }
        return _feature;
    }

    /**
     * Checks only that entries exist, not that a build feature is present, and returns null when
     * there are none.
     */
    public final ValidityDate getExpirationDate() {
        ValidityDate result = null;
        if (mLicense != null) {
            result = mLicense.getLicenseExpiryDate();
        }
        return result;
    }

    public final ValidityDate getMaintenanceExpiryDate() {
        ValidityDate result = null;
        if (isLicenseLoaded()) {
            result = mLicense.getMaintenanceExpiryDate();
        }
        return result;
    }

    /**
     * The single test for a usable license: entries must exist and must have a build feature.
     * Every failed load sets mLicense back to null, so this reads false after one.
     */
    public final boolean isLicenseLoaded() {
        return ((mLicense != null)
                && (mLicense.getBuildFeatures() != null));
    }

    public final LicenseFile getLicenseFile() {
        return (mLicenseFile);
    }

    /**
     * Releases the shared manager's lease, passing the timeout through. It returns true when there
     * is no lease, or when the removal gives back 111.
     */
    public static final boolean dispose(int pTimeOut) {
        boolean _result = true;
        if (getManager().mLicenseLease != null) {
            _result = (getManager().mLicenseLease.removeLease(pTimeOut,
                    12)
                    == 111);
        }
        return (_result);
    }

    /**
     * Returns null when nothing is loaded, so callers guard with isLicenseLoaded first.
     */
    private final LicenseFeature getBuildFeature() {
        LicenseFeature result = null;
        if (isLicenseLoaded()) {
            result = mLicense.getBuildFeatures();
        }
        return result;
    }

    /**
     * Reads the license file that RemoteServices names and passes the flag on as the full-load
     * switch.
     */
    private final boolean checkLicense(boolean pResetHeartbeat) {

        boolean _isValid = false;

        RemoteResource _ovtResource = RemoteServices.getLicenseFile();
        _isValid = this.checkLicense(_ovtResource, pResetHeartbeat);

        return (_isValid);
    }

    /**
     * Always starts by clearing file, entries, warnings and lease status, and by unregistering and
     * dropping the tracker, so a failed load leaves nothing from the last one. Observers are
     * notified once after the clearing and once after the result. A full load also reverts both
     * feature sets and removes the old lease before loading. The return value is isLicenseLoaded.
     */
    private final boolean checkLicense(RemoteResource pLicenseFile,
                                       boolean pFullInstall) {

        mLicenseFile = null;
        mLicense = null;
        mWarnings = new StringBuffer();
        mIsRegistered = true;
        mLeaseOK = 111;

        SystemMonitor.removeSystemListener(mUsageTracker);
        mUsageTracker = null;

        if (pFullInstall) {
            OVFeatureManager.revertFeatures(LICENSE_FEATURESET_KEY);
            OVFeatureManager.revertFeatures(DEMO_FEATURESET_KEY);
            if (mLicenseLease != null) {
                mLicenseLease.removeLease(0, 0);
                mLicenseLease = null;
            }
        }

        notifyObservers();

        if ((pLicenseFile != null) && (pLicenseFile.exists())) {

            try {
                // The file is stored before LicensedEntries receives this manager, so
                // getLicenseFile already returns the new file at that point.
                mLicenseFile = new LicenseFile(pLicenseFile);
                mLicense = new LicensedEntries(this);

                if (mLicense.isValid(true)) {

                    if (isLicenseLoaded()) {
                        // The user-check setting is copied only here, after a successful load.
                        mIsRegistered = mCheckUsers;
                        if (pFullInstall) {
                            // A demo license gets the demo feature set on top of the features
                            // granted by the license itself.
                            if (getLicenseType()
                                    == 1001) {
                                OVFeatureManager.setFeatures(
                                        OVFeatureSet_DEM.getFeaturesString(),
                                        DEMO_FEATURESET_KEY);
                            }

                            OVFeatureManager.setFeatures(getDranoRaFeatures(),
                                    LICENSE_FEATURESET_KEY);

                            // Lease files live in the directory that holds the license file. The
                            // durations are in minutes, as the debug line shows.
                            RemoteResource _leaseDir
                                    = mLicenseFile.getLicenseResource().getParent();
                            int _leaseDuration = OVFeatureManager.getFlexLeaseDuration();
                            int _checkDuration = OVFeatureManager.getFlexLeaseCheckTime();
                            // The lease kind follows the type: concurrent types get a
                            // ConcurrentLease sized by the concurrent count and a tracker with
                            // both durations, and user types get a UserLease. Every other type
                            // gets a BlankLease, and those trackers are given only the check
                            // duration.
                            if ((getLicenseType()
                                    == 1204)
                                    || (getLicenseType()
                                    == 1103)) {
                                DebugUtils.println(DranoRaDebugControl.LICENCE,
                                        "LicenseLease Durations\t"
                                                + "[L:" + _leaseDuration + "mins,"
                                                + "C:" + _checkDuration + "mins]"
                                                + "[" + _leaseDir + "]");
                                mLicenseLease = new ConcurrentLease(_leaseDir,
                                        OVFeatureManager.getFlexConcurrentCount(),
                                        _leaseDuration, 12);
                                mUsageTracker = new LeaseTracker(_leaseDuration,
                                        _checkDuration);

                            } else if ((getLicenseType()
                                    == 1203)
                                    || (getLicenseType()
                                    == 1102)) {
                                DebugUtils.println(DranoRaDebugControl.LICENCE,
                                        "LicenseLease Durations\t"
                                                + "[L:" + _leaseDuration + "mins,"
                                                + "C:" + _checkDuration + "mins]"
                                                + "[" + _leaseDir + "]");
                                mLicenseLease = new UserLease(_leaseDir,
                                        _leaseDuration, 12);
                                mUsageTracker = new LeaseTracker(_checkDuration);

                            } else {
                                DebugUtils.println(DranoRaDebugControl.LICENCE,
                                        "LicenseLease Durations\t"
                                                + "[L:0mins,"
                                                + "C:" + _checkDuration + "mins]"
                                                + "[" + _leaseDir + "]");
                                mLicenseLease = new BlankLease();
                                mUsageTracker = new LeaseTracker(_checkDuration);
                            }

                            //register the usage tracker
                            SystemMonitor.registerSystemListener(mUsageTracker);
                        }
                    } else {
                        // Entries are valid, but no build feature was found; the entries are
                        // dropped so isLicenseLoaded stays false.
                        String _licLoadFail = "Licence is not valid. "
                                + "[LICOTHER] "
                                + "\nReason: Entry is null.";
                        logMessage(_licLoadFail);
                        addWarnings(mResBundle.getString(
                                "error_license_file_not_valid",
                                I18NString.getI18NString("[LICOTHER]")));

                        mLicense = null;
                    }
                } else {
                    // The entries' own warnings explain the failure and are passed on to this
                    // manager's buffer.
                    addWarnings(mLicense.getWarnings().toString());
                    mLicense = null;
                }    //end if license is valid
            } catch (Exception pE) {
                // Any exception while reading or applying the license ends up here and is logged
                // with its text, while the user sees only the generic invalid-file warning.
                String _licLoadFail = "Licence is not valid. "
                        + "[LICOTHER] "
                        + "\nReason: " + pE;
                logMessage(_licLoadFail);
                addWarnings(mResBundle.getString("error_license_file_not_valid",
                        I18NString.getI18NString("[LICOTHER]")));
            }    //end catch error
        } else {    //non existing license file
            String _licExist = "Licence is not valid. "
                    + "[LICEXST] "
                    + "\nReason: License file does not exist.";
            logMessage(_licExist);
            addWarnings(mResBundle.getString("error_license_file_not_found",
                    I18NString.getI18NString("[LICEXST]")));
        }

        // Second notification, so observers see the outcome of the load, whether it succeeded or
        // failed.
        notifyObservers();

        return (this.isLicenseLoaded());
    }

    /**
     * Joins warnings with a newline between them, so the buffer never starts with a blank line.
     */
    private final void addWarnings(String pWarning) {
        if (mWarnings.length() > 0) {
            mWarnings.append('\n');
            mWarnings.append(pWarning);
        } else {    //mWarnings.length == 0
            mWarnings.append(pWarning);
        }
    }

    /**
     * Observers registered here are told about both the clearing and the result of each license
     * load.
     */
    public final void addObserver(Observer pObs) {
        if (mObs != null) {
            mObs.addObserver(pObs);
        }
    }

    public final void deleteObserver(Observer pObs) {
        if (mObs != null) {
            mObs.deleteObserver(pObs);
        }
    }

    public final void notifyObservers() {
        if (mObs != null) {
            mObs.notifyObservers();
        }
    }

}
