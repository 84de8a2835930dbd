/*
 * Chooses and holds the storage back ends for preferences, logs, examinations, output, transfer,
 * DICOM folders, licenses, templates, custom folders and configuration, each in a static field.
 * setServiceType creates the services that ignore the feature settings. initServices then picks
 * each remaining implementation from the RSServerType that OVFeatureManager reports (LOCAL, NFS,
 * SRVL or HTTP). Most static accessors delegate straight to these fields without a null check, so
 * they need that order. Every service created is recorded in a private RemoteServicesMap with a
 * display name, a server type and an editable flag, which the query methods at the end read.
 */
package com.dranora.ortho.remoteservices;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.ortho.DranoRa;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.PathSettings;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.localhost.ServiceArgumentsLogLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceCheckerLogLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceConfigLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceConsoleLogLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceCustomFolderLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceDicomIOLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceDicomLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceErrorLogLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceExaminationLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceFMReportLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceLibFolderLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceLicenseLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceOutputLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServicePreferencesServerLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServicePreferencesSystemLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServicePreferencesUserAccountsLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServicePreferencesUserLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServicePreferencesWorkstationLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServicePrefsCurrentUserLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServicePrefsGeneralLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServicePrefsServerLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServicePrefsUserLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServicePrefsWarningsLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceRegistrationLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceStartupLogLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceTemplatesLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceTransferLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceUsageLogLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceVerInfoLogLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceWarningsLogLocal;
import com.dranora.ortho.remoteservices.file.localhost.ServiceWorklistStatusLocal;
import com.dranora.ortho.remoteservices.file.nfs.ServiceCustomFolderNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServiceDicomIONFS;
import com.dranora.ortho.remoteservices.file.nfs.ServiceDicomNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServiceErrorLogNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServiceExaminationNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServiceFMReportNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServiceLicenseNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServiceOutputNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServicePreferencesSystemNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServicePreferencesUserAccountsNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServicePreferencesUserNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServicePrefsCurrentUserNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServicePrefsGeneralNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServicePrefsUserNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServicePrefsWarningsNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServiceRegistrationNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServiceTemplatesNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServiceTransferNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServiceUsageLogNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServiceVerInfoLogNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServiceWarningsLogNFS;
import com.dranora.ortho.remoteservices.file.nfs.ServiceWorklistStatusNFS;
import com.dranora.ortho.remoteservices.http.RemoteResourceHTTP;
import com.dranora.ortho.remoteservices.http.ServiceConfigHTTP;
import com.dranora.ortho.remoteservices.http.ServiceCustomFolderHTTP;
import com.dranora.ortho.remoteservices.http.ServiceDicomHTTP;
import com.dranora.ortho.remoteservices.http.ServiceLibFolderHTTP;
import com.dranora.ortho.remoteservices.http.ServiceLicenseHTTP;
import com.dranora.ortho.remoteservices.http.ServiceTemplatesHTTP;
import com.dranora.ortho.remoteservices.http.ServiceTransferHTTP;
import com.dranora.ortho.remoteservices.none.ServiceStreamNone;
import com.dranora.ortho.remoteservices.srvl.ServiceCustomFolderSrvl;
import com.dranora.ortho.remoteservices.srvl.ServiceDicomIOSrvl;
import com.dranora.ortho.remoteservices.srvl.ServiceDicomSrvl;
import com.dranora.ortho.remoteservices.srvl.ServiceErrorLogSrvl;
import com.dranora.ortho.remoteservices.srvl.ServiceFMReportSrvl;
import com.dranora.ortho.remoteservices.srvl.ServiceLicenseSrvl;
import com.dranora.ortho.remoteservices.srvl.ServiceOutputSrvl;
import com.dranora.ortho.remoteservices.srvl.ServicePreferencesSystemSrvl;
import com.dranora.ortho.remoteservices.srvl.ServicePreferencesUserAccountsSrvl;
import com.dranora.ortho.remoteservices.srvl.ServicePreferencesUserSrvl;
import com.dranora.ortho.remoteservices.srvl.ServicePrefsCurrentUserSrvl;
import com.dranora.ortho.remoteservices.srvl.ServicePrefsGeneralSrvl;
import com.dranora.ortho.remoteservices.srvl.ServicePrefsUserSrvl;
import com.dranora.ortho.remoteservices.srvl.ServicePrefsWarningsSrvl;
import com.dranora.ortho.remoteservices.srvl.ServiceRegistrationSrvl;
import com.dranora.ortho.remoteservices.srvl.ServiceTemplatesSrvl;
import com.dranora.ortho.remoteservices.srvl.ServiceTransferSrvl;
import com.dranora.ortho.remoteservices.srvl.ServiceUsageLogSrvl;
import com.dranora.ortho.remoteservices.srvl.ServiceVerInfoLogSrvl;
import com.dranora.ortho.remoteservices.srvl.ServiceWarningsLogSrvl;
import com.dranora.ortho.remoteservices.srvl.ServiceWorklistStatusSrvl;
import com.dranora.util.DebugUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public abstract class RemoteServices 
{
	/**
	 * Log IDs accepted by writeLog and writeLogException. The switches there match on the literal
	 * numbers 1 to 6, so a value changed here no longer reaches the intended log unless those
	 * cases change with it.
	 */
	public static final int USAGE_LOG_ID = 1;
	public static final int ERROR_LOG_ID = 2;
	public static final int WARNINGS_LOG_ID = 3;
	public static final int VERINFO_LOG_ID = 4;
	public static final int FMREPORT_LOG_ID = 5;
	public static final int CHECKER_LOG_ID = 6;


	public static final String USER_FILE_PREFIX = "OV_";
	/**
	 * Name of the file that getLicenseFile looks up as a child of the license service's folder.
	 */
	public static final String LICENSE_FILENAME = "license.ovlf";
	
	
	// Preferences:
	private static ServiceSpecStream mPrefsGeneralServiceOld = null;
	/**
	 * Object-stream preference services read by the in*Prefs methods. The user and current-user
	 * ones are chosen in initServices; the server one is always the local implementation created
	 * by setServiceType.
	 */
	private static ServiceSpecStream mPrefsUserServiceOld = null;
	private static ServiceSpecStream mPrefsCurrentUserServiceOld = null;
	private static ServiceSpecStream mPrefsServerServiceOld = null;


	// Enterprise:
	private static ServiceSpecStream mRegistrationService = null;
	/**
	 * Stream service behind inWarnings and outWarnings, chosen in initServices from the warnings
	 * preferences store.
	 */
	private static ServiceSpecStream mWarningsService = null;
	/**
	 * Stays null until initServices runs. hasInBasket and getFirstExamination test it for null;
	 * the other examination accessors do not.
	 */
	private static ServiceSpecExamination mExaminationService = null;
	private static ServiceSpecOutput mOutputService = null;
	/**
	 * Service for the DICOM import folder. The DICOM IO services further down are separate fields
	 * with their own server types.
	 */
	private static ServiceSpecDicom mDicomService = null;
	private static ServiceSpecTransfer mTransferService = null;
	private static ServiceSpecLicense mLicenseService = null;
	private static ServiceSpecTemplates mTemplatesService = null;

	/**
	 * Log services selected by writeLog. The error, usage, version-info and warnings logs and the
	 * FeatureManager report share the single log server type set in initServices, while the
	 * checker log stays local.
	 */
	private static ServiceSpecLog mErrorLogService = null;
	private static ServiceSpecLog mUsageLogService = null;
	private static ServiceSpecLog mVerInfoLogService = null;
	private static ServiceSpecLog mWarningsLogService = null;
	private static ServiceSpecLog mFMReportService = null;
	private static ServiceSpecLog mCheckerLogService = null;
	/**
	 * Local or HTTP depending on the applet flag given to setServiceType. It is used for
	 * configuration file lists only when no config folder is set.
	 */
	private static ServiceSpecConfig mConfigService = null;

	/**
	 * Startup, console and arguments logs are created lazily as local services by their private
	 * getters and are never registered in the services map.
	 */
	private static ServiceSpecStream mStartupLogService = null;
	private static ServiceSpecStream mConsoleLogService = null;
	private static ServiceSpecStream mArgumentLogService = null;



	// new preferences:
	private static ServiceSpecStream mPreferencesSystemService = null;
	/**
	 * Plain-stream preference services used by the get*Path, in*, out* and lock methods. All but
	 * the server one are chosen in initServices.
	 */
	private static ServiceSpecStream mPreferencesUserAccountsService = null;
	private static ServiceSpecStream mPreferencesWorkstationService = null;
	private static ServiceSpecStream mPreferencesUserService = null;
	/**
	 * Created by setServiceType as a local service, whatever the feature settings say.
	 */
	private static ServiceSpecStream mPreferencesServerService = null;
	
	// DICOM IO
	private static ServiceSpecDicomIO mDicomIncomingService = null;
	/**
	 * Four DICOM IO services that share implementation classes but are configured independently.
	 * Each accessor asks its own instance for a different folder.
	 */
	private static ServiceSpecDicomIO mDicomOutgoingService = null;
	private static ServiceSpecDicomIO mDicomQueryService = null;
	private static ServiceSpecDicomIO mDicomPendingWorklistService = null;
	
	// Worklist Status
	private static ServiceSpecWorklistStatus mWorklistStatusService = null;

	/**
	 * Serves the notes, data export and report styling folders. Its server type also decides
	 * mCanInstallCustomNotes.
	 */
	private static ServiceSpecCustomFolder mCustomFolderService = null;
	/**
	 * Created on the first call to getDTDFile, not by initServices.
	 */
	private static ServiceSpecLibFolder mLibFolderService = null;
	
	/**
	 * The template flags are set together in initServices and keep these defaults until then.
	 * Local is true only for LOCAL; install is true only for NFS and SRVL.
	 */
	private static boolean mIsTemplatesLocal = true;
	private static boolean mIsLicenseOnServer = false;
	private static boolean mIsTemplatesCached = false;
	private static boolean mCanInstallTemplates = false;
	/**
	 * True only when the custom folder service is NFS or SRVL.
	 */
	private static boolean mCanInstallCustomNotes = false;
	
	/**
	 * When true, makeAppletDependentResource builds an HTTP resource whatever the path prefix.
	 */
	private static boolean mIsApplet = false;
	/**
	 * Set by setConfigFolder. While it is non-null, config file listings come from this folder
	 * instead of mConfigService, and configLocal returns false.
	 */
	private static RemoteResource mConfigFolder = null;
	
	/**
	 * Registry of the services created so far, each with its name, server type and editable flag.
	 * Apart from the single removal in initServices it only grows.
	 */
	private static RemoteServicesMap mServicesMap = new RemoteServicesMap();
	
	
	
	/**
	 * Creates the services that do not depend on the feature configuration and registers them as
	 * not editable. It must precede initServices for two reasons: initServices removes the
	 * FeatureManager report created here by identity, and inServerPrefs needs
	 * mPrefsServerServiceOld.
	 */
	public static void setServiceType(boolean isApplet) 
	{
		// Stored first because makeAppletDependentResource reads it at call time. Set it before
		// calling setConfigFolder or the help and license agreement builders.
		mIsApplet = isApplet;
		
		mPrefsServerServiceOld = new ServicePrefsServerLocal(); // only used for the preference server
		mServicesMap.add("OLD Preference Server", RSServerType.LOCAL, mPrefsServerServiceOld, false);
		
		if (isApplet) {
			// In applet mode configuration comes over HTTP, and the map records that server type
			// so hasServerType(HTTP) reflects it.
			mConfigService = new ServiceConfigHTTP();
			mServicesMap.add("Configuration", RSServerType.HTTP, mConfigService, false);
		} else {
			mConfigService = new ServiceConfigLocal();
			mServicesMap.add("Configuration", RSServerType.LOCAL, mConfigService, false);
		}
		
		// The checker log stays local because initServices never replaces it, so writeLog with
		// CHECKER_LOG_ID always writes here.
		mCheckerLogService = new ServiceCheckerLogLocal();
		mServicesMap.add("Log Checker", RSServerType.LOCAL, mCheckerLogService, false);
		
		// A provisional local FeatureManager report, so the report can be written before
		// initServices. initServices removes this entry and reassigns the field to match the log
		// server type.
		mFMReportService = new ServiceFMReportLocal();
		mServicesMap.add("Report FeatureManager", RSServerType.LOCAL, mFMReportService, false);
		
		mPreferencesServerService = new ServicePreferencesServerLocal();
		mServicesMap.add("Preferences Server", RSServerType.LOCAL, mPreferencesServerService, false);
	}
	
	public static void setConfigFolder(String configPath)
	{
		// Checks whether configPath starts with http://, https:// or file:/// and returns the appropriate resource type
		mConfigFolder = makeAppletDependentResource(configPath, true); 
	}
	
	/**
	 * Builds each configurable service from the server type OVFeatureManager returns for it and
	 * registers it as editable. The blocks run in a fixed order, and a refused type throws
	 * IOException at once. Services before the failing block are then created and registered,
	 * while later fields keep their previous values. Example: a general store of LOCAL and a
	 * common user store of HTTP gives a local general prefs service, then an IOException before
	 * current-user prefs are touched.
	 */
	public static void initServices() throws IOException 
	{
		// The old object-stream preference services accept LOCAL, NFS and SRVL. HTTP is refused,
		// and any other type gets ServiceStreamNone.
		RSServerType generalPrefsStore = OVFeatureManager.prefsGeneralStore();
		switch (generalPrefsStore) {
			case LOCAL:
				mPrefsGeneralServiceOld = new ServicePrefsGeneralLocal();
				break;
			case NFS:
				mPrefsGeneralServiceOld = new ServicePrefsGeneralNFS();
				break;
			case SRVL:
				mPrefsGeneralServiceOld = new ServicePrefsGeneralSrvl();
				break;
			case HTTP:
				throw new IOException("Preferences service cannot be implemented as " + generalPrefsStore.name());
			default:
				mPrefsGeneralServiceOld = new ServiceStreamNone();
		}
		// The map entry keeps the configured server type even when the ServiceStreamNone fallback
		// was chosen.
		mServicesMap.add("OLD Preferences General", generalPrefsStore, mPrefsGeneralServiceOld);
		
		RSServerType userPrefsStore = OVFeatureManager.prefsCommonUserStore();
		switch (userPrefsStore) {
			case LOCAL:
				mPrefsUserServiceOld = new ServicePrefsUserLocal();
				break;
			case NFS:
				mPrefsUserServiceOld = new ServicePrefsUserNFS();
				break;
			case SRVL:
				mPrefsUserServiceOld = new ServicePrefsUserSrvl();
				break;
			case HTTP:
				throw new IOException("Preferences service cannot be implemented as " + userPrefsStore.name());
			default:
				mPrefsUserServiceOld = new ServiceStreamNone();
		}
		mServicesMap.add("OLD Preferences User", userPrefsStore, mPrefsUserServiceOld);
		

		RSServerType uprefsUserStore = OVFeatureManager.prefsUserStore();
		switch (uprefsUserStore) {
			case LOCAL:
				mPrefsCurrentUserServiceOld = new ServicePrefsCurrentUserLocal();
				break;
			case NFS:
				mPrefsCurrentUserServiceOld = new ServicePrefsCurrentUserNFS();
				break;
			case SRVL:
				mPrefsCurrentUserServiceOld = new ServicePrefsCurrentUserSrvl();
				break;
			case HTTP:
				throw new IOException("Preferences service cannot be implemented as " + uprefsUserStore.name());
			default:
				mPrefsCurrentUserServiceOld = new ServiceStreamNone();
		}
		mServicesMap.add("OLD Preferences UserCurrent", uprefsUserStore, mPrefsCurrentUserServiceOld);
		
		
		RSServerType registrationStore = OVFeatureManager.prefsRegistrationStore();
		switch (registrationStore) {
			case LOCAL:
				mRegistrationService = new ServiceRegistrationLocal();
				break;
			case NFS:
				mRegistrationService = new ServiceRegistrationNFS();
				break;
			case SRVL:
				mRegistrationService = new ServiceRegistrationSrvl();
				break;
			case HTTP:
				throw new IOException("Preferences service cannot be implemented as " + registrationStore.name());
			default:
				mRegistrationService = new ServiceStreamNone();
		}
		mServicesMap.add("OLD Registration", registrationStore, mRegistrationService);
		
		
		RSServerType warningsPrefsStore = OVFeatureManager.prefsWarningsStore();
		switch (warningsPrefsStore) {
			case LOCAL:
				mWarningsService = new ServicePrefsWarningsLocal();
				break;
			case NFS:
				mWarningsService = new ServicePrefsWarningsNFS();
				break;
			case SRVL:
				mWarningsService = new ServicePrefsWarningsSrvl();
				break;
			case HTTP:
				throw new IOException("Warnings service cannot be implemented as " + warningsPrefsStore.name());
			default:
				mWarningsService = new ServiceStreamNone();
		}
		mServicesMap.add("OLD Warnings", warningsPrefsStore, mWarningsService);

		
		// SRVL and HTTP are both refused for examinations. Any other type falls back to the local
		// implementation but is registered under its own server type; examinationsAreLocal goes by
		// the class, not that type.
		RSServerType examinationService = OVFeatureManager.getExaminationService();
		switch (examinationService) {
			case LOCAL:
				mExaminationService = new ServiceExaminationLocal();
				break;
			case NFS:
				mExaminationService = new ServiceExaminationNFS();
				break;
			case SRVL:
				throw new IOException("Examination service cannot be implemented as " + examinationService.name());
			case HTTP:
				throw new IOException("Examination service cannot be implemented as " + examinationService.name());
			default:
				mExaminationService = new ServiceExaminationLocal();
				break;
		}
		mServicesMap.add("Examination", examinationService, mExaminationService);


		// Output refuses HTTP. This block and the worklist, license, templates, custom folder and
		// DICOM blocks have an empty default, so an unmatched type leaves the field at its
		// previous value and still registers that value.
		RSServerType outputService = OVFeatureManager.getOutputService();
		switch (outputService) {
			case LOCAL:
				mOutputService = new ServiceOutputLocal();
				break;
			case NFS:
				mOutputService = new ServiceOutputNFS();
				break;
			case SRVL:
				mOutputService = new ServiceOutputSrvl();
				break;
			case HTTP:
				throw new IOException("Output service cannot be implemented as " + outputService.name());
			default:
		}
		mServicesMap.add("Output", outputService, mOutputService);

		
		// Transfer, license, templates, custom folder and DICOM import are the blocks that accept
		// HTTP.
		RSServerType transferService = OVFeatureManager.getTransferService();
		switch (transferService) {
			case LOCAL:
				mTransferService = new ServiceTransferLocal();
				break;
			case NFS:
				mTransferService = new ServiceTransferNFS();
				break;
			case SRVL:
				mTransferService = new ServiceTransferSrvl();
				break;
			case HTTP:
				mTransferService = new ServiceTransferHTTP();
				break;
			default:
		}
		mServicesMap.add("Transfer", transferService, mTransferService);

		
		RSServerType worklistService = OVFeatureManager.getWorklistStatusService();
		switch (worklistService) {
			case LOCAL:
				mWorklistStatusService = new ServiceWorklistStatusLocal();
				break;
			case NFS:
				mWorklistStatusService = new ServiceWorklistStatusNFS();
				break;
			case SRVL:
				mWorklistStatusService = new ServiceWorklistStatusSrvl();
				break;
			case HTTP:
				throw new IOException("Worklist service cannot be implemented as " + worklistService.name());
			default:
		}
		mServicesMap.add("Worklist Status", worklistService, mWorklistStatusService);
		
		
		
		
		RSServerType licenseService = OVFeatureManager.getLicenseService();
		switch (licenseService) {
			case LOCAL:
				mLicenseService = new ServiceLicenseLocal();
				break;
			case NFS:
				mLicenseService = new ServiceLicenseNFS();
				break;
			case SRVL:
				mLicenseService = new ServiceLicenseSrvl();
				break;
			case HTTP:
				mLicenseService = new ServiceLicenseHTTP();
				break;
			default:
		}
		mServicesMap.add("License", licenseService, mLicenseService);
		
		
		
		// Templates also set the two template flags. Example: NFS gives mIsTemplatesLocal false
		// and mCanInstallTemplates true, while HTTP gives false and false. An unmatched type
		// leaves both flags unchanged.
		RSServerType templatesService = OVFeatureManager.getTemplatesService();
		switch (templatesService) {
			case LOCAL:
				mTemplatesService = new ServiceTemplatesLocal();
				mIsTemplatesLocal = true;
				mCanInstallTemplates = false;
				break;
			case NFS:
				mTemplatesService = new ServiceTemplatesNFS();
				mIsTemplatesLocal = false;
				mCanInstallTemplates = true;
				break;
			case SRVL:
				mTemplatesService = new ServiceTemplatesSrvl();
				mIsTemplatesLocal = false;
				mCanInstallTemplates = true;
				break;
			case HTTP:
				mTemplatesService = new ServiceTemplatesHTTP();
				mIsTemplatesLocal = false;
				mCanInstallTemplates = false;
				break;
			default:
		}
		mServicesMap.add("Templates", templatesService, mTemplatesService);
		
		
		
		
		
		// This must run before mFMReportService is reassigned below, because remove matches the
		// element that holds this exact instance. Without it, the local entry from setServiceType
		// would stay in the map beside the new one.
		mServicesMap.remove(mFMReportService);
		
		// One log server type drives four logs plus the FeatureManager report, and HTTP is
		// refused. An unmatched type keeps the previous instances, including the FeatureManager
		// report from setServiceType, which is registered again below under the new type.
		RSServerType logService = OVFeatureManager.getLogService();
		switch (logService) {
			case LOCAL:
				mErrorLogService = new ServiceErrorLogLocal();
				mUsageLogService = new ServiceUsageLogLocal();
				mVerInfoLogService = new ServiceVerInfoLogLocal();
				mWarningsLogService = new ServiceWarningsLogLocal();
				mFMReportService = new ServiceFMReportLocal();
				break;
			case NFS:
				mErrorLogService = new ServiceErrorLogNFS();
				mUsageLogService = new ServiceUsageLogNFS();
				mVerInfoLogService = new ServiceVerInfoLogNFS();
				mWarningsLogService = new ServiceWarningsLogNFS();
				mFMReportService = new ServiceFMReportNFS();
				break;
			case SRVL:
				mErrorLogService = new ServiceErrorLogSrvl();
				mUsageLogService = new ServiceUsageLogSrvl();
				mVerInfoLogService = new ServiceVerInfoLogSrvl();
				mWarningsLogService = new ServiceWarningsLogSrvl();
				mFMReportService = new ServiceFMReportSrvl();
				break;
			case HTTP:
				throw new IOException("Log service cannot be implemented as " + logService.name());
			default:
		}
		// All five log entries are registered under the same log server type.
		mServicesMap.add("Log Error", logService, mErrorLogService);
		mServicesMap.add("Log Usage", logService, mUsageLogService);
		mServicesMap.add("Log VersionInfo", logService, mVerInfoLogService);
		mServicesMap.add("Log Warnings", logService, mWarningsLogService);
		mServicesMap.add("Report FeatureManager", logService, mFMReportService);
		

		
		// The newer plain-stream preference services follow the same rule as the old ones: HTTP is
		// refused and unmatched types get ServiceStreamNone.
		RSServerType systemPrefsStore = OVFeatureManager.preferencesSystem();
		switch (systemPrefsStore) {
			case LOCAL:
				mPreferencesSystemService = new ServicePreferencesSystemLocal();
				break;
			case NFS:
				mPreferencesSystemService = new ServicePreferencesSystemNFS();
				break;
			case SRVL:
				mPreferencesSystemService = new ServicePreferencesSystemSrvl();
				break;
			case HTTP:
				throw new IOException("Preferences System service cannot be implemented as " + systemPrefsStore.name());
			default:
				mPreferencesSystemService = new ServiceStreamNone();
		}
		mServicesMap.add("Preferences System", systemPrefsStore, mPreferencesSystemService);
		
		
		RSServerType userAccountsPrefsStore = OVFeatureManager.preferencesUserAccounts();
		switch (userAccountsPrefsStore) {
			case LOCAL:
				mPreferencesUserAccountsService = new ServicePreferencesUserAccountsLocal();
				break;
			case NFS:
				mPreferencesUserAccountsService = new ServicePreferencesUserAccountsNFS();
				break;
			case SRVL:
				mPreferencesUserAccountsService = new ServicePreferencesUserAccountsSrvl();
				break;
			case HTTP:
				throw new IOException("Preferences User Accounts service cannot be implemented as " + userAccountsPrefsStore.name());
			default:
				mPreferencesUserAccountsService = new ServiceStreamNone();
		}
		mServicesMap.add("Preferences User Accounts", userAccountsPrefsStore, mPreferencesUserAccountsService);
		


		RSServerType userPrefsStore2 = OVFeatureManager.preferencesUser();
		switch (userPrefsStore2) {
			case LOCAL:
				mPreferencesUserService = new ServicePreferencesUserLocal();
				break;
			case NFS:
				mPreferencesUserService = new ServicePreferencesUserNFS();
				break;
			case SRVL:
				mPreferencesUserService = new ServicePreferencesUserSrvl();
				break;
			case HTTP:
				throw new IOException("Preferences User service cannot be implemented as " + userPrefsStore2.name());
			default:
				mPreferencesUserService = new ServiceStreamNone();
		}
		mServicesMap.add("Preferences User", userPrefsStore2, mPreferencesUserService);
		
		
		
		// Workstation preferences are always stored locally. NFS and SRVL are downgraded to LOCAL
		// with a debug message, and the variable is rewritten so the map records LOCAL rather than
		// the configured type.
		RSServerType workstationPrefsStore = OVFeatureManager.preferencesWorkstation();
		switch (workstationPrefsStore) {
			case NFS:
			case SRVL:
				mPreferencesWorkstationService = new ServicePreferencesWorkstationLocal(); // NFS is not allowed for Workstation Prefs
				DebugUtils.println("Workstation Preferences service was set to <" + workstationPrefsStore.name() + ">, but is <" + RSServerType.LOCAL.name() + ">");
				workstationPrefsStore = RSServerType.LOCAL;
				break;
			case LOCAL:
				mPreferencesWorkstationService = new ServicePreferencesWorkstationLocal();
				break;
			case HTTP:
				throw new IOException("Preferences Workstation service cannot be implemented as " + workstationPrefsStore.name());
			default:
				mPreferencesWorkstationService = new ServiceStreamNone();
		}
		mServicesMap.add("Preferences Workstation", workstationPrefsStore, mPreferencesWorkstationService);
		
		
		
		// Setup custom folder service for: Notes, Reporting Templates, DataExport:
		RSServerType customFolderService = OVFeatureManager.getCustomFolderService();
		// Custom notes can be installed only for NFS and SRVL; LOCAL and HTTP clear
		// mCanInstallCustomNotes.
		switch (customFolderService) {
			case LOCAL:
				mCustomFolderService = new ServiceCustomFolderLocal();
				mCanInstallCustomNotes = false;
				break;
			case NFS:
				mCustomFolderService = new ServiceCustomFolderNFS();
				mCanInstallCustomNotes = true;
				break;
			case SRVL:
				mCustomFolderService = new ServiceCustomFolderSrvl();
				mCanInstallCustomNotes = true;
				break;
			case HTTP:
				mCustomFolderService = new ServiceCustomFolderHTTP();
				mCanInstallCustomNotes = false;
				break;
			default:
		}
		mServicesMap.add("Custom Folder", customFolderService, mCustomFolderService);


		// Setup dicom import service:
		RSServerType dicomImportService = OVFeatureManager.getDicomService();
		switch (dicomImportService) {
			case LOCAL:
				mDicomService = new ServiceDicomLocal();
				break;
			case NFS:
				mDicomService = new ServiceDicomNFS();
				break;
			case SRVL:
				mDicomService = new ServiceDicomSrvl();
				break;
			case HTTP:
				mDicomService = new ServiceDicomHTTP();
				break;
			default:
		}
		mServicesMap.add("Dicom Import", dicomImportService, mDicomService);
		
		
		// Setup dicom incoming service:
		RSServerType dicomIncomingService = OVFeatureManager.getDicomIncomingService();
		// The incoming, outgoing, query and pending-worklist DICOM folders each read their own
		// server type but use the same DicomIO implementation classes. All four refuse HTTP.
		switch (dicomIncomingService) {
			case LOCAL:
				mDicomIncomingService = new ServiceDicomIOLocal();
				break;
			case NFS:
				mDicomIncomingService = new ServiceDicomIONFS();
				break;
			case SRVL:
				mDicomIncomingService = new ServiceDicomIOSrvl();
				break;
			case HTTP:
				throw new IOException("Dicom Incomming service cannot be implemented as " + dicomIncomingService.name());
			default:
		}
		mServicesMap.add("Dicom Incoming", dicomIncomingService, mDicomIncomingService);

		
		// Setup dicom outgoing service:
		RSServerType dicomOutgoingService = OVFeatureManager.getDicomOutgoingService();
		switch (dicomOutgoingService) {
			case LOCAL:
				mDicomOutgoingService = new ServiceDicomIOLocal();
				break;
			case NFS:
				mDicomOutgoingService = new ServiceDicomIONFS();
				break;
			case SRVL:
				mDicomOutgoingService = new ServiceDicomIOSrvl();
				break;
			case HTTP:
				throw new IOException("Dicom Outgoing service cannot be implemented as " + dicomOutgoingService.name());
			default:
		}
		mServicesMap.add("Dicom Outgoing", dicomOutgoingService, mDicomOutgoingService);

		
		// Setup dicom query service:
		RSServerType dicomQueryService = OVFeatureManager.getDicomQueryService();
		switch (dicomQueryService) {
			case LOCAL:
				mDicomQueryService = new ServiceDicomIOLocal();
				break;
			case NFS:
				mDicomQueryService = new ServiceDicomIONFS();
				break;
			case SRVL:
				mDicomQueryService = new ServiceDicomIOSrvl();
				break;
			case HTTP:
				throw new IOException("Dicom Query service cannot be implemented as " + dicomQueryService.name());
			default:
		}
		mServicesMap.add("Dicom Query", dicomQueryService, mDicomQueryService);

		
		// Setup dicom pending worklist service:
		RSServerType dicomPendingWorklistService = OVFeatureManager.getDicomPendingWorklistService();
		switch (dicomPendingWorklistService) {
			case LOCAL:
				mDicomPendingWorklistService = new ServiceDicomIOLocal();
				break;
			case NFS:
				mDicomPendingWorklistService = new ServiceDicomIONFS();
				break;
			case SRVL:
				mDicomPendingWorklistService = new ServiceDicomIOSrvl();
				break;
			case HTTP:
				throw new IOException("Dicom Pending Worklist service cannot be implemented as " + dicomPendingWorklistService.name());
			default:
		}
		mServicesMap.add("Dicom Pending Worklist", dicomPendingWorklistService, mDicomPendingWorklistService);
	}
	
	
	/**
	 * Reads the general preferences store straight from OVFeatureManager, so it does not depend on
	 * initServices. Any type other than LOCAL counts as enterprise, including HTTP, which
	 * initServices refuses.
	 */
	public static boolean isEnterprise()
	{
		boolean enterprise;
		enterprise = (OVFeatureManager.prefsGeneralStore() != RSServerType.LOCAL);
		return enterprise;
	}

	
	
	
	
	/**
	 * Reads the old server preferences through the local service made in setServiceType, so it
	 * needs that call first.
	 */
	public static ObjectInputStream inServerPrefs() throws IOException
	{
		DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.inServerPrefs() filename="+mPrefsServerServiceOld.getFileName());
		return mPrefsServerServiceOld.inObjectStream();
	}
	
	/**
	 * Always returns null after a debug line, so callers must not write through the result.
	 * outGeneralPrefs, outUserPrefs and outCurrentUserPrefs behave the same way.
	 */
	public static ObjectOutputStream outServerPrefs() throws IOException
	{
		DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.outServerPrefs() filename=NOT USED ANYMORE");
		return null; // No longer used!
	}

	
	/**
	 * Needs initServices to have created mPrefsGeneralServiceOld. The stream comes from
	 * inObjectStream of whichever implementation was chosen.
	 */
	public static ObjectInputStream inGeneralPrefs() throws IOException
	{
		DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.inGeneralPrefs() filename="+mPrefsGeneralServiceOld.getFileName());
		return mPrefsGeneralServiceOld.inObjectStream();
	}
	
	public static ObjectOutputStream outGeneralPrefs() throws IOException
	{
		DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.outGeneralPrefs() filename=NOT USED ANYMORE");
		return null; // No longer used!
	}
	
	public static ObjectInputStream inUserPrefs() throws IOException
	{
		DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.inUserPrefs() filename="+mPrefsUserServiceOld.getFileName());
		return mPrefsUserServiceOld.inObjectStream();
	}
	
	public static ObjectOutputStream outUserPrefs() throws IOException
	{
		DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.outUserPrefs() filename=NOT USED ANYMORE");
		return null; // No longer used!
	}
	
	public static ObjectInputStream inCurrentUserPrefs() throws IOException
	{
		DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.inCurrentUserPrefs() filename="+mPrefsCurrentUserServiceOld.getFileName());
		return mPrefsCurrentUserServiceOld.inObjectStream();
	}
	
	public static ObjectOutputStream outCurrentUserPrefs() throws IOException
	{
		DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.outCurrentUserPrefs() filename=NOT USED ANYMORE");
		return null; // No longer used!
	}

	
	
	
	/**
	 * Returns an empty string, not null, when the system preferences service has not been created.
	 */
	public static String getSystemPreferencesPath()
	{
		String location = "";
		if (mPreferencesSystemService != null) {
			location = mPreferencesSystemService.getServicePath();
		}
		return location;
	}

	/**
	 * Returns null in two cases that callers cannot tell apart: no service exists, which is also
	 * logged to the error log, or the service's file does not exist yet, which is not logged.
	 */
	public static InputStream inSystemPreferences() throws IOException
	{
		InputStream in = null;
		if (mPreferencesSystemService != null) {
			DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.inSystemPreferences() filename="+mPreferencesSystemService.getFileName());
			if (mPreferencesSystemService.exists()) {
				in = mPreferencesSystemService.inStream();
			}
		}
		else
		{
			 Log.getErrorLog().println("Error while reading System Preferences - service not setup correctly.");
		}
		return in;
	}
	
	/**
	 * Unlike the reader, it does not check exists, so writing can proceed when no file is there
	 * yet. It returns null only when the service is missing.
	 */
	public static OutputStream outSystemPreferences() throws IOException
	{
		OutputStream out = null;
		if (mPreferencesSystemService != null) {
			DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.outSystemPreferences() filename="+mPreferencesSystemService.getFileName());
			out = mPreferencesSystemService.outStream();
		}
		else 
		{
			Log.getErrorLog().println("Error while writting System Preferences - service not setup correctly.");
		}
		return out;
	}
	
	

	
	
	/**
	 * Same contract as the system preferences methods, applied to the user accounts service: an
	 * empty path when unset.
	 */
	public static String getUserAccountsPreferencesPath()
	{
		String location = "";
		if (mPreferencesUserAccountsService != null) {
			location = mPreferencesUserAccountsService.getServicePath();
		}
		return location;
	}

	/**
	 * As with the other readers, null means either no service or no file; only the first case is
	 * logged.
	 */
	public static InputStream inUserAccountsPreferences() throws IOException
	{
		InputStream in = null;
		if (mPreferencesUserAccountsService != null) {
			DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.inUserAccountsPreferences() filename="+mPreferencesUserAccountsService.getFileName());
			if (mPreferencesUserAccountsService.exists()) {
				in = mPreferencesUserAccountsService.inStream();
			}
		}
		else
		{
			 Log.getErrorLog().println("Error while reading User Accounts Preferences .");
		}
		return in;
	}

	/**
	 * Writes through outStream without an existence check; returns null and logs only when the
	 * service is missing.
	 */
	public static OutputStream outUserAccountsPreferences() throws IOException
	{
		OutputStream out = null;
		if (mPreferencesUserAccountsService != null) {
			DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.outUserAccountsPreferences() filename="+mPreferencesUserAccountsService.getFileName());
			out = mPreferencesUserAccountsService.outStream();
		}
		else 
		{
			Log.getErrorLog().println("Error while writing User Accounts Preferences.");
		}
		return out;
	}
	
	
	
	/**
	 * User preferences and user accounts use a lock time of 30, and every other lockable service
	 * uses 1. The lock, unlock and check methods for one service pass the same value.
	 */
	public static boolean lockUserPreferences()
	{
		return lockPreferences(30, mPreferencesUserService);
	}

	public static boolean unlockUserPreferences()
	{
		return unlockPreferences(30, mPreferencesUserService);
	}

	public static boolean lockUserAccounts()
	{
		return lockPreferences(30, mPreferencesUserAccountsService);
	}

	public static boolean unlockUserAccounts()
	{
		return unlockPreferences(30, mPreferencesUserAccountsService);
	}

	public static boolean isUserAccountsLocked()
	{
		return isPreferencesLocked(30, mPreferencesUserAccountsService);
	}
	
	public static boolean lockSystemPreferences()
	{
		return lockPreferences(1, mPreferencesSystemService);
	}

	public static boolean unlockSystemPreferences()
	{
		return unlockPreferences(1, mPreferencesSystemService);
	}
	
	public static boolean isSystemPreferencesLocked()
	{
		return isPreferencesLocked(1, mPreferencesSystemService);
	}
	
	public static boolean lockWorkstationPreferences()
	{
		return lockPreferences(1, mPreferencesWorkstationService);
	}

	public static boolean unlockWorkstationPreferences()
	{
		return unlockPreferences(1, mPreferencesWorkstationService);
	}
	
	public static boolean isWorkstationPreferencesLocked()
	{
		return isPreferencesLocked(1, mPreferencesWorkstationService);
	}
	
	public static boolean lockServerPreferences()
	{
		return lockPreferences(1, mPreferencesServerService);
	}

	public static boolean unlockServerPreferences()
	{
		return unlockPreferences(1, mPreferencesServerService);
	}
	
	public static boolean isServerPreferencesLocked()
	{
		return isPreferencesLocked(1, mPreferencesServerService);
	}

	
	/**
	 * Builds a folder resource for the service path, prepares a lock named after the service's
	 * file with the given lock time and 12 attempts, and waits for it. Returns false when the lock
	 * is not obtained. A malformed URL also gives false; it is reported rather than thrown.
	 */
	public static boolean lockPreferences(int lockTime, ServiceSpecStream prefsService)
	{
		boolean locked = false;
		RemoteResource mResource;
		try {
			mResource = prefsService.makeResource(prefsService.getServicePath(), true);
			mResource.prepareLock(prefsService.getFileName(), lockTime, 12);			// 12 attempts
			locked = mResource.lockWaitFor();
		} catch (MalformedURLException ex) {
			Log.reportException("Exception locking Prefs " + prefsService.getFileName(), ex);
		} 
		return locked;
	}

	/**
	 * Repeats the preparation done by lockPreferences, with the same file name and attempt count,
	 * before unlocking. It returns the result of unlock, or false on a malformed URL.
	 */
	public static boolean unlockPreferences(int lockTime, ServiceSpecStream prefsService)
	{
		boolean locked = false;
		RemoteResource mResource;
		try {
			mResource = prefsService.makeResource(prefsService.getServicePath(), true);
			mResource.prepareLock(prefsService.getFileName(), lockTime, 12);			// 12 attempts
			locked = mResource.unlock();
		} catch (MalformedURLException ex) {
			Log.reportException("Exception unlocking prefs " + prefsService.getFileName(), ex);
		} 
		return locked;
	}

	/**
	 * Queries the lock through isLocked without waiting. A malformed URL gives false, so a bad
	 * path reads as unlocked.
	 */
	public static boolean isPreferencesLocked(int lockTime, ServiceSpecStream prefsService)
	{
		boolean locked = false;
		RemoteResource mResource;
		try {
			mResource = prefsService.makeResource(prefsService.getServicePath(), true);
			mResource.prepareLock(prefsService.getFileName(), lockTime, 12);			// 12 attempts
			locked = mResource.isLocked();
		} catch (MalformedURLException ex) {
			Log.reportException("Checking prefs lock " + prefsService.getFileName(), ex);
		} 
		return locked;
	}
	
	
	
	/**
	 * Empty string until initServices creates the workstation service.
	 */
	public static String getWorkstationPreferencesPath()
	{
		String location = "";
		if (mPreferencesWorkstationService != null) {
			location = mPreferencesWorkstationService.getServicePath();
		}
		return location;
	}

	/**
	 * The service is always the local implementation or ServiceStreamNone, since initServices
	 * never keeps NFS or SRVL for it.
	 */
	public static InputStream inWorkstationPreferences() throws IOException
	{
		InputStream in = null;
		if (mPreferencesWorkstationService != null) {
			DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.inWorkstationPreferences() filename="+mPreferencesWorkstationService.getFileName());
			if (mPreferencesWorkstationService.exists()) {
				in = mPreferencesWorkstationService.inStream();
			}
		}
		else
		{
			 Log.getErrorLog().println("Error while reading Workstation Preferences - service not setup correctly.");
		}
		return in;
	}
	
	public static OutputStream outWorkstationPreferences() throws IOException
	{
		OutputStream out = null;
		if (mPreferencesWorkstationService != null) {
			DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.outWorkstationPreferences() filename="+mPreferencesWorkstationService.getFileName());
			out = mPreferencesWorkstationService.outStream();
		}
		else 
		{
			Log.getErrorLog().println("Error while writting Workstation Preferences - service not setup correctly.");
		}
		return out;
	}
	
	
	
	
	
	/**
	 * Empty string until initServices creates the user preferences service.
	 */
	public static String getUserPreferencesPath()
	{
		String location = "";
		if (mPreferencesUserService != null) {
			location = mPreferencesUserService.getServicePath();
		}
		return location;
	}

	public static InputStream inUserPreferences() throws IOException
	{
		InputStream in = null;
		if (mPreferencesUserService != null) {
			DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.inUserPreferences() filename="+mPreferencesUserService.getFileName());
			if (mPreferencesUserService.exists()) {
				in = mPreferencesUserService.inStream();
			}
		}
		else
		{
			 Log.getErrorLog().println("Error while reading User Preferences - service not setup correctly.");
		}
		return in;
	}
	
	public static OutputStream outUserPreferences() throws IOException
	{
		OutputStream out = null;
		if (mPreferencesUserService != null) {
			DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.outUserPreferences() filename="+mPreferencesUserService.getFileName());
			out = mPreferencesUserService.outStream();
		}
		else 
		{
			Log.getErrorLog().println("Error while writting User Preferences - service not setup correctly.");
		}
		return out;
	}
	
	
	

	/**
	 * The server preferences service comes from setServiceType, so these server methods work
	 * before initServices.
	 */
	public static String getServerPreferencesPath()
	{
		String location = "";
		if (mPreferencesServerService != null) {
			location = mPreferencesServerService.getServicePath();
		}
		return location;
	}

	public static InputStream inServerPreferences() throws IOException
	{
		InputStream in = null;
		if (mPreferencesServerService != null) {
			DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.inServerPreferences() filename="+mPreferencesServerService.getFileName());
			if (mPreferencesServerService.exists()) {
				in = mPreferencesServerService.inStream();
			}
		}
		else
		{
			 Log.getErrorLog().println("Error while reading Server Preferences - service not setup correctly.");
		}
		return in;
	}
	
	public static OutputStream outServerPreferences() throws IOException
	{
		OutputStream out = null;
		if (mPreferencesServerService != null) {
			DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.outServerPreferences() filename="+mPreferencesServerService.getFileName());
			out = mPreferencesServerService.outStream();
		}
		else 
		{
			Log.getErrorLog().println("Error while writting Server Preferences - service not setup correctly.");
		}
		return out;
	}
	
	
	
	/**
	 * Registration and warnings use object streams in both directions, unlike the old preference
	 * writers that return null. Both need initServices.
	 */
	public static ObjectInputStream inRegistration() throws IOException
	{
		DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.inRegistration() filename="+mRegistrationService.getFileName());
		return mRegistrationService.inObjectStream();
	}
	
	public static ObjectOutputStream outRegistration() throws IOException
	{
		DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.outRegistration() filename="+mRegistrationService.getFileName());
		return mRegistrationService.outObjectStream();
	}
	
	public static ObjectInputStream inWarnings() throws IOException
	{
		DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.inWarnings() filename="+mWarningsService.getFileName());
		return mWarningsService.inObjectStream();
	}

	public static ObjectOutputStream outWarnings() throws IOException
	{
		DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteServices.outWarnings() filename="+mWarningsService.getFileName());
		return mWarningsService.outObjectStream();
	}
	
	
	/**
	 * True once initServices has created an examination service; every branch that finishes
	 * without an exception sets one.
	 */
	public static boolean hasInBasket()
	{
		return mExaminationService != null;
	}

	/**
	 * There is no null check here, so initServices must have run. getFirstExamination, by
	 * contrast, returns null when there is no service.
	 */
	public static RemoteResource[] getInBasketList()
	{
		return mExaminationService.getInBasketList();
	}
	
	public static RemoteResource getInBasket()
	{
		return mExaminationService.getInBasket();
	}
	
	
	/**
	 * Returns null instead of failing when no examination service exists.
	 */
	public static RemoteResource getFirstExamination()
	{
		RemoteResource exam = null;

		if (mExaminationService != null) {
			exam = mExaminationService.getFirstExamination();
		}

		return exam;
	}
	
	/**
	 * Lists both folders and files under parent.
	 */
	public static RemoteResource[] getExamResourceList(RemoteResource parent)
	{
		return getExamResourceList(parent, true, true);
	}
	
	public static RemoteResource[] getExamResourceList(RemoteResource parent, boolean wantFolders, boolean wantFiles)
	{
			return mExaminationService.getExamResourceList(parent, wantFolders, wantFiles);
	}
	
	public static RemoteResource makeExamResource(String path, RemoteResource parent, boolean folder)
	{
		RemoteResource examResource = null;
		try {
			examResource = mExaminationService.makeResource(path, parent, folder);
		} catch (MalformedURLException ex) {
			// ignore the exception as we'll just return null, trusting that the caller
			// can handle that properly.
		}
		return examResource;
	}
	
	/**
	 * The three-argument form already catches MalformedURLException, so a bad name yields null
	 * rather than the declared exception. It always builds a file resource, not a folder.
	 */
	public static RemoteResource makeExamResource(String name, RemoteResource parent) throws MalformedURLException
	{
		return makeExamResource(name, parent, false);
	}
	
	
	/**
	 * Decided by the implementation class: true for ServiceExaminationLocal, including the
	 * fallback initServices uses for unmatched types. False for the NFS implementation or when no
	 * service exists.
	 */
	public static boolean examinationsAreLocal()
	{
		return (mExaminationService instanceof ServiceExaminationLocal);
	}
	
	/**
	 * Passes the locality flag to the exam's startUsing and returns the exam's answer.
	 */
	public static boolean startUsingExam(RemoteResource exam)
	{
		return exam.startUsing(examinationsAreLocal());
	}

	public static RemoteResource getOutputFolder()
	{
		return mOutputService.getOutputFolder();
	}
	
	public static RemoteResource getExamOutput(RemoteResource exam)
	{
		// When an output folder is in use, the exam is mapped to its output location;
		// otherwise the exam itself is returned.
		RemoteResource examOut = exam;
		// The feature flag is read on every call, so its current value decides the mapping each
		// time.
		if (OVFeatureManager.useOutputFolder()) {
			try {
				examOut = mOutputService.getExamOutput(examOut);
			} catch (MalformedURLException ex) {
				// Just continue, returning the exam unchanged.
			}
		}
		
		return examOut;
	}
	
	public static RemoteResource makeOutputResource(String path, RemoteResource parent, boolean folder)
	{
		RemoteResource examResource = null;
		try {
			examResource = mOutputService.makeResource(path, parent, folder);
		} catch (MalformedURLException ex) {
			// ignore the exception as we'll just return null, trusting that the caller
			// can handle that properly.
		}
		return examResource;
	}
	
	

	/**
	 * Delegates to the DICOM import service chosen in initServices, which must have run first.
	 */
	public static RemoteResource getDicomFolder()
	{
		return mDicomService.getDicomFolder();
	}
	
	
	public static RemoteResource[] getDicomFolderList()
	{
		return mDicomService.getDicomFolderList();
	}
	
	
	public static RemoteResource makeDicomResource(String path, RemoteResource parent, boolean folder)
	{
		RemoteResource examResource = null;
		try {
			examResource = mDicomService.makeResource(path, parent, folder);
		} catch (MalformedURLException ex) {
			// ignore the exception as we'll just return null, trusting that the caller
			// can handle that properly.
		}
		return examResource;
	}
	
	
	
	
	
	/**
	 * Passes the caller's progress flag through. The implementation follows the configured
	 * transfer server type, HTTP included.
	 */
	public static void uploadAllFolders(RemoteResource src, User userToTransferTo, boolean doProgress)
	{
		mTransferService.uploadAllFolders(src, userToTransferTo, doProgress);
	}
	
	
	/**
	 * Looks up the current user's User record in OVPreferences and passes it to uploadFolder as
	 * the sending user, together with the target user and examName.
	 */
	public static boolean uploadTransferFolder(RemoteResource src, String examName, User userToTransferTo)
	{
		User currentUser = OVPreferences.getUser(OVPreferences.getCurrentUser());
		return mTransferService.uploadFolder(src, examName, currentUser, userToTransferTo, true);
	}
	
	
	
	/**
	 * Returns whatever downloadFolder of the configured transfer service reports.
	 */
	public static boolean downloadTransferFolder(RemoteResource dst, boolean doProgress)
	{
		return mTransferService.downloadFolder(dst, doProgress);
	}
	
	public static RemoteResource makeTransferResource(String path, RemoteResource parent, boolean folder)
	{
		RemoteResource transferResource = null;
		try {
			transferResource = mTransferService.makeResource(path, parent, folder);
		} catch (MalformedURLException ex) {
			// ignore the exception as we'll just return null, trusting that the caller
			// can handle that properly.
		}
		return transferResource;
	}
	
	
	
	
	public static RemoteResource getWorklistStatusFolder()
	{
		return mWorklistStatusService.getWorklistStatusFolder();
	}
	
	
	public static RemoteResource[] getWorklistStatusFolderList()
	{
		return mWorklistStatusService.getWorklistStatusFolderList();
	}
	
	
	
	
	
	
	/**
	 * Reflects the custom folder server type set in initServices; false before that call.
	 */
	public static boolean canInstallCustomNotes()
	{
		return mCanInstallCustomNotes;
	}
	
	
	
	/**
	 * Uses the locale of the current language instance from LocaleFactory; the Locale overload
	 * lets the caller pick another one.
	 */
	public static RemoteResource getNotesFormsFolder()
	{
		return mCustomFolderService.getNotesFolder(LocaleFactory.getLanguageInstance().getLocale());
	}
	
	public static RemoteResource getNotesFormsFolder(String subFolder)
	{
		return mCustomFolderService.getNotesFolder(LocaleFactory.getLanguageInstance().getLocale(), subFolder);
	}
	
	public static RemoteResource getNotesFormsFolder(Locale locale)
	{
		return mCustomFolderService.getNotesFolder(locale);
	}
	
	
	
	
	/**
	 * Data export folders come from the same custom folder service as notes, chosen by locale and
	 * an optional sub folder.
	 */
	public static RemoteResource getDataExportFolder()
	{
		return mCustomFolderService.getDataExportFolder(LocaleFactory.getLanguageInstance().getLocale());
	}
	
	public static RemoteResource getDataExportFolder(String subFolder)
	{
		return mCustomFolderService.getDataExportFolder(LocaleFactory.getLanguageInstance().getLocale(), subFolder);
	}
	
	public static RemoteResource getDataExportFolder(Locale locale)
	{
		return mCustomFolderService.getDataExportFolder(locale);
	}
	
	
	
	
	
	/**
	 * Report styling has no Locale overload; it always uses the current language locale.
	 */
	public static RemoteResource getReportStylingFolder()
	{
		return mCustomFolderService.getReportFolder(LocaleFactory.getLanguageInstance().getLocale());
	}
	
	public static RemoteResource getReportStylingFolder(String subFolder)
	{
		return mCustomFolderService.getReportFolder(LocaleFactory.getLanguageInstance().getLocale(), subFolder);
	}
	
	
	
	public static RemoteResource getDTDFile(String dtdFilename)
	{
		if (mLibFolderService == null) {
			String homePath = DranoRa.getHomePath();
			if ((!homePath.startsWith("http:")) && (!homePath.startsWith("https:"))) {
				mLibFolderService = new ServiceLibFolderLocal();
			} else {
				mLibFolderService = new ServiceLibFolderHTTP();
			}
		}
		RemoteResource parent = mLibFolderService.getDTDFolder();
		return parent.getChild(dtdFilename, true);
	}
	
	
	/**
	 * Each DICOM IO accessor asks its own service instance for its specific folder, and all of
	 * them need initServices.
	 */
	public static RemoteResource getDicomIncomingFolder()
	{
		return mDicomIncomingService.getDicomInFolder();
	}
	
	public static RemoteResource getDicomOutgoingFolder()
	{
		return mDicomOutgoingService.getDicomOutFolder();
	}
	
	public static RemoteResource getDicomQueryFolder()
	{
		return mDicomQueryService.getDicomQueryFolder();
	}
	
	public static RemoteResource getDicomPendingWorklistFolder()
	{
		return mDicomPendingWorklistService.getDicomPendingWorklistFolder();
	}
	
	
	/**
	 * Delegates to the pending worklist service, which builds the file from the connection name,
	 * the local and remote AE, and the study and series UIDs.
	 */
	public static RemoteResource getWorklistFile(String connectionName, String localAE, String remoteAE, String studyUID, String seriesUID)
	{
		return mDicomPendingWorklistService.getWorklistFile(connectionName, localAE, remoteAE, studyUID, seriesUID);
	}
	
	
	
	/**
	 * Child named license.ovlf of the license folder. getChild is given false here, while
	 * getDTDFile passes true.
	 */
	public static RemoteResource getLicenseFile()
	{
		return getLicenseFolder().getChild(LICENSE_FILENAME, false);
	}
	
	
	public static RemoteResource getLicenseFolder()
	{
		return mLicenseService.getLicenseFolder();
	}
	
	
	public static RemoteResource[] getLicenseFolderList()
	{
		return mLicenseService.getLicenseFolderList();
	}
	
	
	
	
	
	
	
	/**
	 * True only for NFS or SRVL templates; LOCAL and HTTP leave it false.
	 */
	public static boolean canInstallTemplates()
	{
		return mCanInstallTemplates;
	}
	
	
	public static RemoteResource getTemplatesFolder()
	{
		return mTemplatesService.getTemplatesFolder();
	}
	
	public static RemoteResource getTemplateHeaderFolder()
	{
		return mTemplatesService.getTemplateHeaderFolder();
	}
	
	

	
	public static RemoteResource[] getTemplatesList()
	{
		return mTemplatesService.getTemplatesList();
	}
	
	
	public static RemoteResource[] getTemplateHeaderList()
	{
		return mTemplatesService.getTemplateHeaderList();
	}
	
	
	
	/**
	 * Delegates the lookup of a template's header resource to the configured templates service.
	 */
	public static RemoteResource getTemplateHeader(RemoteResource template)
	{
		return mTemplatesService.getTemplateHeader(template);
	}
	
	
	/**
	 * Unlike the other make*Resource methods, this lets MalformedURLException reach the caller
	 * instead of returning null.
	 */
	public static RemoteResource makeTemplateResource(String name, RemoteResource parent, boolean isFolder) throws MalformedURLException
	{
		return mTemplatesService.makeResource(name, parent, isFolder);
	}
	
	
	public static boolean isTemplateServiceLocal()
	{
		return mIsTemplatesLocal;
	}
	
	
	public static boolean isTemplateServiceCached()
	{
		return mIsTemplatesCached;
	}
	
	
	
	
	
	/**
	 * Builds a local file folder from the server upload path, appending a trailing slash and
	 * stripping a five-character file: prefix. Example: "file:/srv/upload" becomes "/srv/upload/".
	 * It is always a file resource, even in applet mode. On IOException the error is reported and
	 * null returned.
	 */
	public static RemoteResource getServerUploadFolder()
	{
		RemoteResource sysTemplates = null;
		try {
			String uploadPath = PathSettings.getServerUploadPath() + "/";
			if (uploadPath.startsWith("file:")) {
				uploadPath = uploadPath.substring(5);
			}
			sysTemplates = new RemoteResourceFile(uploadPath, true);
		} catch (IOException io) {
			Log.reportError("RemoteServices: Error constructing Server Upload Path Resource");
		}
		return sysTemplates;
	}
	
	
	/**
	 * Picks the log service by ID and writes message to it. Example: ERROR_LOG_ID (2) selects
	 * mErrorLogService. Returns false for an ID outside 1 to 6 or when the selected service is
	 * still null, such as the usage log before initServices. The checker log (6) works after
	 * setServiceType alone.
	 */
	public static boolean writeLog(int logID, String message)
	{
		ServiceSpecLog theLog = null;
		switch (logID) {
			case 1:
				theLog = mUsageLogService;
				break;
			case 2:
				theLog = mErrorLogService;
				break;
			case 3:
				theLog = mWarningsLogService;
				break;
			case 4:
				theLog = mVerInfoLogService;
				break;
			case 5:
				theLog = mFMReportService;
				break;
			case 6:
				theLog = mCheckerLogService;
				break;
		}
		if (theLog != null) {
			theLog.writeLog(message);
			return true;
		}
		return false;
	}
	
	
	/**
	 * Only the usage (1) and error (2) logs accept exceptions. Any other ID, such as
	 * WARNINGS_LOG_ID, returns false without writing.
	 */
	public static boolean writeLogException(int logID, Throwable exception)
	{
		ServiceSpecLog theLog = null;
		switch (logID) {
			case 1:
				theLog = mUsageLogService;
				break;
			case 2:
				theLog = mErrorLogService;
				break;
		}
		if (theLog != null) {
			theLog.writeException(exception);
			return true;
		}
		return false;
	}
	

	
	
	/**
	 * The startup, console and arguments log methods create their local service on first use, so
	 * they work before setServiceType and initServices.
	 */
	public static OutputStream outStartupLog() throws IOException
	{
		return getStartupLogService().outStream();
	}
	
	public static String getStartupLogName()
	{
		return getStartupLogService().getFileName();
	}
	

	public static OutputStream outArgumentsLog() throws IOException
	{
		return getArgumentsLogService().outStream();
	}

	public static InputStream inArgumentsLog() throws IOException
	{
		return getArgumentsLogService().inStream();
	}
	
	public static void deleteStartupLog()
	{
		getStartupLogService().delete();
	}
	
	public static boolean existsStartupLog()
	{
		return getStartupLogService().exists();
	}
	
	
	public static OutputStream outConsoleLog() throws IOException
	{
		return getConsoleLogService().outStream();
	}
	
	public static String getConsoleLogName()
	{
		return getConsoleLogService().getFileName();
	}
	
	public static void deleteConsoleLog()
	{
		getConsoleLogService().delete();
	}
	
	public static boolean existsConsoleLog()
	{
		return getConsoleLogService().exists();
	}
	
	

	
	/**
	 * These delete through the configured services. The version-info log needs initServices; the
	 * FeatureManager report needs at least setServiceType.
	 */
	public static void deleteVerInfoLog()
	{
		mVerInfoLogService.delete();
	}
	
	public static void deleteFMReport()
	{
		mFMReportService.delete();
	}
	

	/**
	 * A config folder set by setConfigFolder takes precedence and is filtered by the plain config
	 * extension. Otherwise the config service from setServiceType lists the files.
	 */
	public static RemoteResource[] getPlainConfigFiles()
	{
		RemoteResource[] configList = null; 
		if (mConfigFolder != null) {
			configList = mConfigFolder.getContents(RemoteResource.getPlainConfigExtension());
		} else {
			configList = mConfigService.getPlainConfigFiles();
		}
		return configList;
	}
	

	/**
	 * With a config folder, files with the current and the old encrypted extensions are listed
	 * separately and combined by ServiceConfig.mergeConfigLists. Without one, the config service
	 * does the listing.
	 */
	public static RemoteResource[] getEncryptConfigFiles()
	{
		RemoteResource[] configList = null;
		RemoteResource[] oldConfigList = null;
		if (mConfigFolder != null) {
			configList = mConfigFolder.getContents(RemoteResource.getEncryptConfigExtension());
			oldConfigList = mConfigFolder.getContents(RemoteResource.getOldEncryptConfigExtension());
			configList = ServiceConfig.mergeConfigLists(configList, oldConfigList);
		} else {
			configList = mConfigService.getEncryptConfigFiles();
		}
		return configList;
	}
	
	
	

	/**
	 * True when no config folder was set, including when setConfigFolder got a malformed URL and
	 * stored null.
	 */
	public static boolean configLocal()
	{
		return (mConfigFolder == null);
	}
	
	
	/**
	 * Help and license agreement resources are built as files, not folders, and follow the same
	 * prefix and applet rules as the config folder.
	 */
	public static RemoteResource makeHelpResource(String path)
	{
		return makeAppletDependentResource(path, false);
	}
	
	public static RemoteResource makeLicenseAgreementResource(String path)
	{
		return makeAppletDependentResource(path, false);
	}
	
	
	
	
	/**
	 * Creates the local arguments log service on the first call and reuses that instance
	 * afterwards.
	 */
	private static ServiceSpecStream getArgumentsLogService()
	{
		if (mArgumentLogService == null) {
			mArgumentLogService = new ServiceArgumentsLogLocal();
		}
		return mArgumentLogService;
	}

	
	
	private static ServiceSpecStream getStartupLogService()
	{
		if (mStartupLogService == null) {
			mStartupLogService = new ServiceStartupLogLocal();
		}
		return mStartupLogService;
	}
	
	
	private static ServiceSpecStream getConsoleLogService()
	{
		if (mConsoleLogService == null) {
			mConsoleLogService = new ServiceConsoleLogLocal();
		}
		return mConsoleLogService;
	}
	
	
	

	
	
	/**
	 * Chooses the resource kind from the text before the first colon, kept together with the
	 * colon. Applet mode, or an http: or https: prefix, gives RemoteResourceHTTP. Otherwise a
	 * file: prefix is stripped and the rest is wrapped as a File. Example: "C:\data" yields the
	 * prefix "C:" and stays a file path, while ":x" has its colon at index 0, so no prefix is
	 * taken. A MalformedURLException yields null.
	 */
	private static RemoteResource makeAppletDependentResource(String path, boolean isFolder)
	{
		RemoteResource resource = null;
		File theFile = null;
		String serviceType = "";
		
		if ((path != null) && (path.indexOf(":") > 0)) {
			serviceType = path.substring(0, path.indexOf(":") + 1);
		}
		
		try {
			if (mIsApplet || serviceType.equalsIgnoreCase("http:") || serviceType.equalsIgnoreCase("https:")) {
				resource = new RemoteResourceHTTP(path, isFolder);
			} else {
				if (serviceType.equalsIgnoreCase("file:")) {
					path = path.substring(5);
				}
				theFile = new File(path);
				resource = new RemoteResourceFile(theFile);
			}
		} catch (MalformedURLException ex) {
			// We skip the exception and return a null resource.
		}
		return resource;
	}
	
	
	
	
	
	
	
	/**
	 * Passing RSServiceType.DEFAULT returns the server types of every registered service; any
	 * other value filters by that service type.
	 */
	public static Collection<RSServerType> getServerTypes(RSServiceType serviceType)
	{
		return mServicesMap.getServerTypes(serviceType);
	}
	
	
	/**
	 * True if at least one registered service uses serverType.
	 */
	public static boolean hasServerType(RSServerType serverType)
	{
		return mServicesMap.contains(serverType);
	}
	
	
	
	/**
	 * True when any service registered under serverType is editable. Example: after setServiceType
	 * alone, every LOCAL entry was added with editable false, so LOCAL gives false. Once
	 * initServices adds any LOCAL service, it gives true.
	 */
	public static boolean hasEditableServerType(RSServerType serverType)
	{
		boolean editableFound = false;
		Collection<RSServiceElement> services = getServices(serverType);
		for (RSServiceElement serviceElement : services) {
			if (serviceElement.isEditable()) {
				editableFound = true;
				break;
			}
		}
		return editableFound;
	}
	
	
	
	/**
	 * True when at least one of the given server types has a service of serviceType. An empty
	 * argument list gives false, and a null serviceType matches any service type.
	 */
	public static boolean hasService(RSServiceType serviceType, RSServerType...serverTypes)
	{
		boolean found = false;
		
		for(int i = 0; i < serverTypes.length; i++) {
			if (mServicesMap.contains(serviceType,serverTypes[i])) {
				found = true;
			}
		}
		
		return found;
	}
	
	
	
	/**
	 * Returns a new unordered set built on each call.
	 */
	public static Collection<RSServiceElement> getServices(RSServerType serverType)
	{
		return mServicesMap.getServices(serverType);
	}
	
	
	
	
	/**
	 * Registry of RSServiceElement entries. It must not be used after dispose, because dispose
	 * nulls the set.
	 */
	private static class RemoteServicesMap implements MTLDisposable
	{
		private Collection<RSServiceElement> mServiceSet = new HashSet<RSServiceElement>();
		
		
		public RemoteServicesMap()
		{
			
		}
		
		
		
		/**
		 * Clears, then drops the set; any later call on this map dereferences null.
		 */
		public void dispose() {
			mServiceSet.clear();
			mServiceSet = null;
		}
		
		
		/**
		 * Copies the set into a list sorted by RSServiceElement.COMPARATOR_SERVICE_NAME, which
		 * gives an order the HashSet does not provide.
		 */
		public Collection<RSServiceElement> getServices()
		{
			List<RSServiceElement> services = new ArrayList<RSServiceElement>();
			for (RSServiceElement service : mServiceSet) {
				services.add(service);
			}
			Collections.sort(services, RSServiceElement.COMPARATOR_SERVICE_NAME);
			return services;
		}
		
		
		public Collection<RSServiceElement> getServices(RSServerType serverType)
		{
			return getServices(null, serverType);
		}
		
		
		/**
		 * Either filter may be null to mean any, so both null returns every element. The result is
		 * a fresh HashSet on each call.
		 */
		public Collection<RSServiceElement> getServices(RSServiceType serviceType, RSServerType serverType)
		{
			Collection<RSServiceElement> services = new HashSet<RSServiceElement>();
			for (RSServiceElement service : mServiceSet) {
				if (serverType != null) {
					if (service.getServerType() != serverType) continue;
				}
				if (serviceType != null) {
					if (service.getServiceType() != serviceType) continue;
				}
				services.add(service);
			}
			return services;
		}
		
		
		
		
		
		
		/**
		 * Entries added without an editable flag are editable; setServiceType passes false
		 * explicitly.
		 */
		public void add(String serviceName, RSServerType serverType, ServiceSpec service )
		{
			add(serviceName, serverType, service, true);
		}
		
		
		/**
		 * Wraps the arguments in a new RSServiceElement; whether an equal element already in the
		 * set blocks the add depends on RSServiceElement's equals and hashCode.
		 */
		public void add(String serviceName, RSServerType serverType, ServiceSpec service, boolean editable)
		{
			mServiceSet.add(new RSServiceElement(serviceName, serverType, service, editable));
		}
		
		
		
		/**
		 * Matches by identity on the wrapped service and removes only the first match found.
		 */
		public void remove(ServiceSpec service)
		{
			RSServiceElement removeElement = null;
			for (RSServiceElement serviceElement : mServiceSet) {
				if (serviceElement.getService() == service) {
					removeElement = serviceElement;
					break;
				}
			}
			if (removeElement != null) {
				mServiceSet.remove(removeElement);
			}
		}
		
		
		
		/**
		 * Builds the full filtered set just to test whether it is non-empty.
		 */
		public boolean contains(RSServiceType serviceType, RSServerType serverType)
		{
			return getServices(serviceType, serverType).size() > 0;
		}
		
		
		public boolean contains(RSServerType serverType)
		{
			return getServices(null, serverType).size() > 0;
		}
		
		
		
		
		/**
		 * Unlike getServices, the wildcard here is RSServiceType.DEFAULT, not null. The result is
		 * a set, so each server type appears once.
		 */
		public Collection<RSServerType> getServerTypes(RSServiceType serviceType)
		{
			Collection<RSServerType> serverTypes = new HashSet<RSServerType>();
			for (RSServiceElement service : mServiceSet) {
				if (serviceType != RSServiceType.DEFAULT) {
					if (service.getServiceType() != serviceType) continue;
				}
				serverTypes.add(service.getServerType());
			}
			return serverTypes;
		}
		
		
		
	}
	
	
	
}
