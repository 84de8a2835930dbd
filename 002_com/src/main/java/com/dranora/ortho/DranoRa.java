package com.dranora.ortho;

import com.l2fprod.gui.plaf.skin.Skin;
import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;
import com.l2fprod.gui.plaf.skin.SkinUtils;
import com.pellarix.os.OS;
import com.pellarix.os.exception.OSNotImplementedException;
import com.dranora.dicomservices.OVDicomSender;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.env.OVAppletKillException;
import com.dranora.env.OVSecurityManager;
import com.dranora.env.i18n.LocaleChangeListener;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.LanguageChooserPanel;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVProgressBar;
import com.dranora.gui.OVUIManager;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.apps.LanguageInstaller;
import com.dranora.ortho.apps.DranoRaChecker;
import com.dranora.ortho.apps.TemplateInstaller;
import com.dranora.ortho.env.Arguments;
import com.dranora.ortho.env.BuildIdentification;
import com.dranora.ortho.env.BuildIdentificationPatch;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.UtilsDownloader;
import com.dranora.ortho.env.ValidationManager;
import com.dranora.ortho.env.Version;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.libraries.LibraryChecker;
import com.dranora.ortho.env.libraries.LibraryInstaller;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.editors.basket.InBasketEditor;
import com.dranora.ortho.gui.splash.OVDetailsSplashPanel;
import com.dranora.ortho.gui.splash.OVSplashFrame;
import com.dranora.ortho.gui.splash.OVSplashScreen;
import com.dranora.ortho.gui.user.PasswordTimeout;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.HelpLocation;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.remoteservices.RSCompatibilityException;
import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.RemoteAction;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.http.RemoteResourceHTTP;
import com.dranora.ortho.remoteservices.srvl.RemoteResourceSrvl;
import com.dranora.ortho.series.Series;
import com.dranora.util.DebugUtils;
import com.dranora.util.FileManagement;
import com.dranora.util.HtmlPage;
import com.dranora.util.RegistrySettings;
import com.dranora.util.VersionTranslator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.security.Policy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.media.jai.JAI;
import javax.swing.Icon;
import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class DranoRa extends JApplet implements LocaleChangeListener {

	/**
	 * This bundle is loaded once at class load for the current language locale and replaced only
	 * by newLocale.
	 */
	static private OVResourceBundle mSwappableResBundle = OVResourceBundle.getBundle("com.dranora.ortho.ResBundle", LocaleFactory.getLanguageInstance().getLocale());
	static private Container mAppletPane;
	static private String mLanguageDebugString;
	static private URL mCodeBase;
	static private ServerSocket mSock;

	static private int mNumStarted = 0;
	static private boolean mAppletDebug = false;
	static private JApplet mApplet;

	static private List<File> mFiles = new ArrayList<File>();
	private boolean mInitialisable = false;

	/**
	 * Failure types possible during launch, i.e. the failure reason for the creation of a LaunchStatus.
	 */
	public enum FailureType {

		NONE,
		REQUIRED_LIBRARIES_MISSING,
		JRE_NOT_SUPPORTED,
		SOFTWARE_EXPIRED,
		CONFIG_CREATOR,
		FEAUREMANAGER_EXCEPTION,
		REMOTESERVICES_EXCEPTION,
		VERSION_NOT_SET,
		OS_NOT_IMPLEMENTED,
		GENERAL_EXCEPTION

	}

	/**
	 * Constructor creates DranoRa using an application type, but no initialisation of the viewer
	 * occurs.
	 *
	 * @param appType the application type
	 * @throws MalformedURLException
	 */
	public DranoRa(int appType) throws MalformedURLException {

		if (appType == 4) { // template installer
			OVSplashFrame.getFrame().getSplashScreen().getStatusBar().reset2Blank();
			RemoteResource localFolder = null;
			if (Arguments.getInstallFolder() != null) {
				File f = new File(Arguments.getInstallFolder());
				localFolder = new RemoteResourceFile(f);
			}
			TemplateInstaller templateInstaller = new TemplateInstaller(localFolder, false, false);
			templateInstaller.install();
		} else if (appType == 5) { // language installer
			OVSplashFrame.getFrame().getSplashScreen().getStatusBar().reset2Blank();
			RemoteResource localFolder = null;
			if (Arguments.getInstallFolder() != null) {
				File f = new File(Arguments.getInstallFolder());
				localFolder = new RemoteResourceFile(f);
			}
			LanguageInstaller languageInstaller = new LanguageInstaller(localFolder, false, false);
			languageInstaller.install();
		} else if (appType == 6) { // DranoRa checker
			OVSplashFrame.getFrame().getSplashScreen().getStatusBar().reset2Blank();
			new DranoRaChecker();
		} else if (appType == 8) { // DICOM sender
			try {
				OVDicomSender dSender = OVDicomServiceUtils.getOVDicomServices().createDicomSender();
				Thread dicomSenderThread = new Thread(dSender, "DicomSender");
				// The sender thread is non-daemon, so the JVM keeps running for it after main
				// returns. Any exception while creating it is logged, and nothing is sent.
				dicomSenderThread.setDaemon(false);
				dicomSenderThread.start();
			} catch (Exception ex) {
				Log.getErrorLog().logln("Unable to create the DICOM sender.", ex);
			}
		} else {
			mInitialisable = true;
		}
	}

	/**
	 * Main 'Launch' method.
	 * This is used by the Launcher Application to launch DranoRa
	 *
	 * @param args DranoRa Launch Arguments
	 */
	public static void main(String[] args) {

		// main is also reached from init(), so it can run more than once in the same JVM.
		Log.startPreLogs();

		// - Check Applet Debug -------------------------------
		checkAppletDebug();

		// - Read in Arguments --------------------------------
		Arguments.reinitialise();
		// Application types used here: 1 gets the details splash and the expiry and JRE checks, 2
		// is the help viewer, 4 is the template installer, 5 is the language installer, 6 is the
		// checker, 7 is the config creator, and 8 is the DICOM sender.
		int applicationType = checkArguments(args);

		// - functions that can be run on the side of main ----
		UtilsDownloader.downloadUtilFiles();

		// A temporary folder that cannot be cleaned is only logged; the launch continues.
		if (!FileManagement.cleanTemporaryFolder()) {
			Log.getErrorLog().println("Unable to clean Temporary Folder. " + FileManagement.getTemporaryFolder());
		}

		// - Set up the default Locale ------------------------
		LocaleFactory.setDefaultLocaleSwappable();

		// - Start the FeatureManager -------------------------
		checkBootStrap(startFeatureManager());

		/**
		 * Override features
		 */
		if (Arguments.getParamFile() != null) {
			// Parameter-file overrides are applied after the feature manager is created but before
			// dynamic configuration, so the dynamic step sees the overridden features.
			Arguments.processParamFolder(Arguments.getParamFile());
		}

		// - Set up RemoteService ------------------------------
		checkBootStrap(setUpRemoteService());

		// - Dynamically configure Feature Manager ------------
		checkBootStrap(dynamicallyConfigFeatureManager());

		// - Configure DebugUtils -----------------------------
		DranoRaDebugControl debugControl = new DranoRaDebugControl();
		OVFeatureManager.updateDebugControl(debugControl);
		DebugUtils.setDebugControl(debugControl);

		// - Set Security Manager -----------------------------
		setUpSecurityManager();

		// - Setup look and feel
		setupLookAndFeel();

		// - Set up Splash Screen -----------------------------
		OVSplashFrame.setDefaultFrameType(applicationType == 6 || applicationType == 4 || applicationType == 5);

		// - Set up Locale ------------------------------------
		checkBootStrap(setUpLocale(applicationType));

		// - Initialise Remote Services ------------------------------
		checkBootStrap(initialiseRemoteServices());

		// --------------------------------------------------------------
		// Check to see if 'socket' exists (in order to use InBasket)
		// --------------------------------------------------------------
		doSocketCheck(Arguments.getSocketToCheck(), args);

		OVSplashScreen splashScreen = OVSplashFrame.getFrame().getSplashScreen();
		OVSplashFrame.getFrame().setVisible(false);

		// -----------------------------------------------------------
		// Create Splash Panel
		// -----------------------------------------------------------
		OVDetailsSplashPanel detailsSplashPanel = null;
		// Only types 1 and 2 get a details panel; every other type passes null to the splash
		// screen and to Environment.
		if (applicationType == 1 || applicationType == 2) {
			detailsSplashPanel = new OVDetailsSplashPanel();
		}
		splashScreen.setSplashPanel(detailsSplashPanel);
		// -----------------------------------------------------------

		// -----------------------------------------------------------
		// Store OV Build Information
		// -----------------------------------------------------------
		String DranoRaBaseBuild = OVFeatureManager.getBuildName() + '[' + OVFeatureManager.getBuildTypeName() + ']';

		// -----------------------------------------------------------
		// Check Patch Information
		// -----------------------------------------------------------
		checkLaunch(checkPatchInformation());

		// -----------------------------------------------------------
		// Check Operating System + Output Configuration Details
		// -----------------------------------------------------------
		checkLaunch(outputDetails(args, applicationType, DranoRaBaseBuild));


		// -----------------------------------------------------------
		// Windows Specific
		// -----------------------------------------------------------
		setRegistrySettings();

		// -----------------------------------------------------------
		// Now lock locale
		// -----------------------------------------------------------
		LocaleFactory.setDefaultLocalePermanent();

		try {

			// -----------------------------------------------------------
			// Create Environment
			// -----------------------------------------------------------
			if (applicationType != 8) {
				// The viewer's progress bar is sized to 21 steps. The DICOM sender shows no
				// progress.
				splashScreen.setStatusBarMaximum(21);
				splashScreen.setProgressText(mSwappableResBundle.getString("Initialising_"), 1);
			}

			Environment env = new Environment(Arguments.getLicenseFile(), applicationType, detailsSplashPanel);

			if (applicationType == 2) { // help viewer
				OVDialogFactory.processMessageList(OVDialogFactory.getCurrentFrame());
				Help.initialiseSystem(true);
				splashScreen.setProgressText(mSwappableResBundle.getString("Starting_help_system_"), 3);
				Help.displayHelpContext(Help.getContextInstance(HelpContextCategoryID.START_PAGE));
				OVSplashFrame.closeFrame(false);
			} else {
				initializeJAI();
				DranoRa ov = new DranoRa(applicationType);
				// Types 4, 5, 6 and 8 do all their work in the constructor and leave
				// mInitialisable false, so initialise and the Environment set-up are skipped for
				// them.
				if (ov.mInitialisable) {
					ov.initialise(mFiles, env, detailsSplashPanel);
					env.initialise(Arguments.getUserName(), Arguments.getFullUserName(), mFiles, Arguments.getImageSeriesNum(), Arguments.getReportSeriesNum(), Arguments.getUserPermissions());
					PasswordTimeout.getInstance();
				}
			}
		} catch (Exception e) {
			// Any exception while building the Environment or initialising becomes a
			// GENERAL_EXCEPTION. checkLaunch then shows it and quits.
			Log.getErrorLog().logln(OVFeatureManager.getProductName() + " is unable to start: Exception at startup. " + "[STEXC]", e);
			LaunchStatus launchStatus = new LaunchStatus();
			launchStatus.setFailure(FailureType.GENERAL_EXCEPTION, mSwappableResBundle.getString("unable_to_start", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getProductName()), I18NString.getI18NString("[STEXC]")}), e);
			checkLaunch(launchStatus);
		}
	}

	/**
	 * This checks whether DranoRa can start-up
	 *
	 * @param launchStatus the launch status
	 * @return the launch status
	 */
	private static LaunchStatus checkBootStrap(LaunchStatus launchStatus) {

		if (!launchStatus.getStatus()) {

			String launchMessage = launchStatus.getFailureMessage();

			if (launchMessage != null && launchMessage.length() > 0) {
				Exception exception = launchStatus.getException();

				if (exception != null && DebugUtils.isEnabled()) {
					launchMessage += "\n\n" + exception.toString();
					for (int i = 0; i < exception.getStackTrace().length; i++) {
						launchMessage += '\t' + exception.getStackTrace()[i].toString();
					}
				}
				// This uses a plain JOptionPane with no parent because checkBootStrap runs before
				// the look and feel and the splash frame are set up in main. With a null or empty
				// message no dialog is shown, but the process is still killed with exit code 0.
				JOptionPane pane = new JOptionPane(launchMessage, JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
				JDialog dialog = pane.createDialog(null, "Warning");
				dialog.setVisible(true);
			}
			kill(0);
		}
		return launchStatus;
	}

	/**
	 * This checks whether DranoRa can launch (for Display or Help)
	 *
	 * @param launchStatus the launch status
	 * @return the launch status
	 */
	private static LaunchStatus checkLaunch(LaunchStatus launchStatus) {

		if (!launchStatus.getStatus()) {

			String launchMessage = launchStatus.getFailureMessage();

			if (launchMessage != null && launchMessage.length() > 0) {

				Component parent;
				try {
					OVSplashScreen splashScreen = OVSplashFrame.getFrame().getSplashScreen();
					splashScreen.update();
					parent = splashScreen;
				} catch (Exception ignored) {
					parent = OVSplashFrame.getFrame();
					OVDialogFactory.setMiddleOfComponent(parent);
				}

				Exception exception = launchStatus.getException();

				if (exception != null && DebugUtils.isEnabled()) {
					launchMessage += "\n\n" + exception.toString();
					for (int i = 0; i < exception.getStackTrace().length; i++) {
						launchMessage += '\t' + exception.getStackTrace()[i].toString();
					}
				}
				// Unlike checkBootStrap, this runs after the splash frame exists, so the dialog is
				// centred on the splash screen. If the splash screen cannot be reached, it falls
				// back to the frame itself.
				OVDialogFactory.showMessage(parent, launchMessage, OVDialogType.ERROR);
			}
			Environment.quit(false, true);
		}
		return launchStatus;
	}

	/**
	 * Additional OV Settings inside the Windows Registry
	 */
	private static void setRegistrySettings() {
		if (isWebDeployed()) {
			String javaHome = System.getProperty("java.home");
			String javaVersion = System.getProperty("java.version");
			RegistrySettings.setRegistry(OVFeatureManager.getProductName(), "java.home", javaHome);
			RegistrySettings.setRegistry(OVFeatureManager.getProductName(), "java.version", javaVersion);
		}
	}

	/**
	 * Initiates Java Advanced Imaging in a background thread, if FM so desires it.
	 */
	private static void initializeJAI() {
		// JAI is warmed up at minimum priority on a daemon thread, so it never delays startup or
		// keeps the JVM alive.
		if (OVFeatureManager.getAllowPreInitializeJAI()) {
			Runnable jaiRunner = new Runnable() {
				public void run() {
					new JAI();
				}
			};
			Thread thread = new Thread(jaiRunner, "OV JAI Initialiser");
			thread.setDaemon(true);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
	}

	/**
	 * Outputs the launch details and checks the operating system, the external libraries, the software
	 * expiry and the JRE.
	 *
	 * @param args               the arguments used to start this program
	 * @param applicationType    the type of application (e.g. normal window, applet etc)
	 * @param openSourceBuildStr build string
	 * @return the launch status
	 */
	private static LaunchStatus outputDetails(String[] args, int applicationType, String openSourceBuildStr) {
		// - Output Applet Details-----------------------------
		if (mApplet != null || mAppletDebug) {
			Icon logo;
			JLabel jLogo = null;
			try {
				logo = null;
				if (logo != null) {
					jLogo = new JLabel(logo);
				}
			} catch (Exception ex) {
			} //knock off errors as we set the logo to null for now

			if (jLogo == null) {
				jLogo = new JLabel(OVFeatureManager.getProductName() + mSwappableResBundle.getString("text_tm"));
			}

			if (mAppletPane != null) {
				mAppletPane.add(jLogo, BorderLayout.CENTER);
			}
			Locale locale = LocaleFactory.getLanguageInstance().getLocale();

			System.out.println("*** " + OVFeatureManager.getProductName() + mSwappableResBundle.getString("text_tm") + ' ' + mSwappableResBundle.getString("applet") + ' ' + OVFeatureManager.getBuildName());
			System.out.println("*** " + mSwappableResBundle.getString("version") + ' ' + Version.getVersionString() + ' ' + Version.getBuildStageString() + " [" + Version.getBuildString(locale) + ']');
			System.out.println("*** " + mSwappableResBundle.getString("date") + ' ' + Version.getReleaseDateString());
			System.out.println("*** " + Version.getCopyrightMessage(locale));
		}

		// - Launcher Details-----------------------------
		String DranoRaDynamicBuild = OVFeatureManager.getBuildName() + '[' + OVFeatureManager.getBuildTypeName() + ']';
		DebugUtils.print("DranoRa Build: " + openSourceBuildStr);
		if (!openSourceBuildStr.equalsIgnoreCase(DranoRaDynamicBuild)) {
			DebugUtils.println(" reconfigured to: " + DranoRaDynamicBuild);
		} else {
			DebugUtils.println("");
		}
		DebugUtils.println("DranoRa DebugUtils: " + DebugUtils.getEnabledSignatures());
		DebugUtils.println(mLanguageDebugString);
		// - Temporary Files Location -----------------------------------
		DebugUtils.println("DranoRa Temporary Files: " + FileManagement.getTemporaryFolder());
		DebugUtils.println(DranoRaDebugControl.PATHS, "DranoRa.main() getHomePath()=" + getHomePath());

		// - Output Operating System Details ------------------
		LaunchStatus launchStatus = checkOS();
		// An OS failure is acted on at once, so the library, expiry and JRE checks never run on an
		// unimplemented OS. Later failures go into the same status, and the last setFailure wins.
		// For example, an unsupported JRE replaces a software-expired message.
		checkLaunch(launchStatus);

		// - Check External Jars Etc... -----------------------
		if (applicationType != 8) {
			if (!checkExternalJars()) {
				// No message is attached here, so checkLaunch quits without a dialog. The details
				// are logged through ValidationManager inside checkExternalJars.
				launchStatus.setFailure(FailureType.REQUIRED_LIBRARIES_MISSING, null);
			}
		}

		if (applicationType == 1) {
			// - Setup HelpLocation ----------------------------------------
			HelpLocation.initalise(mCodeBase);
			// - Write out Arguments
			Arguments.writeArgs(args);
			// - Check Software ---------------------------------------------
			if (!Version.checkSoftware()) {
				Log.getErrorLog().logln(OVFeatureManager.getProductName() + " is unable to start: Software expired (" + Version.getExpiryDateString() + ").\n" + "[SWEXP]");
				launchStatus.setFailure(FailureType.SOFTWARE_EXPIRED, mSwappableResBundle.getString("software_expired", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getProductName()), I18NString.getI18NString(Version.getExpiryDateString()), I18NString.getI18NString("[SWEXP]")}));
			}
			// - Check the JVM ----------------------------------------------
			String jvm = System.getProperty("java.version");
			int sysJavaVersion = VersionTranslator.getFlatIntVersion(jvm);
			int minJavaVersion = VersionTranslator.getFlatIntVersion(OVFeatureManager.getJREMinimum());
			int maxJavaVersion = VersionTranslator.getFlatIntVersion(OVFeatureManager.getJREMaximum());
			if (OVFeatureManager.isJRENotSupported(jvm)) {
				Log.getErrorLog().logln(OVFeatureManager.getProductName() + " is unable to start: JRE not supported. " + "[JRENUM]");
				launchStatus.setFailure(FailureType.JRE_NOT_SUPPORTED, mSwappableResBundle.getString("jvm_not_supported", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getProductName()), I18NString.getI18NString(jvm), I18NString.getI18NString("[JRENUM]")}));
			} else {
				// A JVM outside the min..max range that is not listed as unsupported does not stop
				// the launch; only a validation warning is queued.
				if (sysJavaVersion < minJavaVersion || sysJavaVersion > maxJavaVersion) {
					int beginWarningOffset = 5, endWarningOffset = 30;
					ValidationManager.getManager().createWarningFromToday(5562, jvm, beginWarningOffset, endWarningOffset);
				}
			}
		}
		return launchStatus;
	}

	/**
	 * This initialises Remote Services.
	 *
	 * @return the launch status
	 */
	private static LaunchStatus initialiseRemoteServices() {
		LaunchStatus launchStatus = new LaunchStatus();
		// - 2nd Initialise RemoteServices ------------------------------
		try {
			RemoteServices.initServices();
		} catch (Exception e) {
			Log.getErrorLog().logln(OVFeatureManager.getProductName() + " is unable to start: Exception in RemoteServices Initialisation. " + "[RS2EXC]", e);
			launchStatus.setFailure(FailureType.REMOTESERVICES_EXCEPTION, mSwappableResBundle.getString("unable_to_start", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getProductName()), I18NString.getI18NString("[RS2EXC]")}), e);
		}
		return launchStatus;
	}

	/**
	 * This sets up the locale on the basis of the given application type, setting the description of a
	 * possible failure to start on this principle.
	 *
	 * @param applicationType the type of application (e.g. normal window, applet etc)
	 * @return the launch status
	 */
	private static LaunchStatus setUpLocale(int applicationType) {
		LaunchStatus launchStatus = new LaunchStatus();
		// The config creator never proceeds past locale setup: the failure has no message, so
		// checkBootStrap exits without a dialog.
		if (applicationType == 7) { // config creator
			launchStatus.setFailure(FailureType.CONFIG_CREATOR, null);
		} else if (applicationType == 6) { // DranoRa checker
			setLocale(LocaleFactory.getUKEnglishInstance().getLocale().getLanguage(), LocaleFactory.getUKEnglishInstance().getLocale().getCountry());
		} else {
			setLocale(Arguments.getLanguage(), Arguments.getCountry());

			try {
				// This call only checks that a version is set; a failure stops the launch.
				Version.getVersion();
			} catch (Exception e) {
				Log.getErrorLog().logln(OVFeatureManager.getProductName() + " is unable to start: Version number not set. " + "[VERNUM]", e);
				launchStatus.setFailure(FailureType.VERSION_NOT_SET, mSwappableResBundle.getString("unable_to_start", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getProductName()), I18NString.getI18NString("[VERNUM]")}), e);
			}
		}
		return launchStatus;
	}

	/**
	 * This sets up the security manager (if used).
	 */
	private static void setUpSecurityManager() {
		SecurityManager security = System.getSecurityManager();
		// The all-permissions policy is installed only when a security manager is already present
		// and the feature manager asks for this.
		if (security != null && OVFeatureManager.useOwnSecurityManager()) {
			Policy.setPolicy(OVSecurityManager.getAllPermissionsPolicy());
		}
	}

	/**
	 * This does the dynamic configuration of the Feature Manager and initialises the remote servers
	 *
	 * @return the launch status
	 */
	private static LaunchStatus dynamicallyConfigFeatureManager() {
		LaunchStatus launchStatus = new LaunchStatus();
		// - Dynamically Configure Feature Manager ------------
		try {
			// The remote servers are initialised from the customisable service types, so dynamic
			// configuration must run first.
			OVFeatureManager.doDynamicConfig();
			RemoteServers.initalise(OVFeatureManager.getCustomisableRSServiceTypes(), Arguments.getServers());
			OVFeatureManager.doReports();


		} catch (Exception e) {
			Log.getErrorLog().logln(OVFeatureManager.getProductName() + " is unable to start: Exception in FeatureManager Dynamic Creation. " + "[FM2EXC]", e);
			launchStatus.setFailure(FailureType.FEAUREMANAGER_EXCEPTION, mSwappableResBundle.getString("unable_to_start", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getProductName()), I18NString.getI18NString("[FM2EXC]")}), e);
		}
		return launchStatus;
	}

	/**
	 * This sets the Remote Services type, depending on whether DranoRa is web deployed.
	 *
	 * @return the launch status
	 */
	private static LaunchStatus setUpRemoteService() {
		LaunchStatus launchStatus = new LaunchStatus();
		// - Initialise RemoteServices ------------------------------
		try {
			boolean isApplet = isWebDeployed();
			// The service type depends only on whether a code base is known at this point.
			RemoteServices.setServiceType(isApplet);

		} catch (Exception e) {
			Log.getErrorLog().logln(OVFeatureManager.getProductName() + " is unable to start: Exception in RemoteServices Creation. " + "[RS1EXC]", e);
			launchStatus.setFailure(FailureType.REMOTESERVICES_EXCEPTION, mSwappableResBundle.getString("unable_to_start", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getProductName()), I18NString.getI18NString("[RS1EXC]")}), e);
		}
		return launchStatus;
	}

	/**
	 * This checks whether a patch is installed under the wrong version
	 *
	 * @return the launch status
	 */
	private static LaunchStatus checkPatchInformation() {
		LaunchStatus launchStatus = new LaunchStatus();
		if (!BuildIdentificationPatch.isPatchAllowed()) {
			Log.getErrorLog().logln(OVFeatureManager.getProductName() + " is unable to start: Incompatible patch installed. (Build:" + BuildIdentification.getBuildNumber() + "/Patch:" + BuildIdentificationPatch.toDebug() + ") " + "[PATCH]");
			launchStatus.setFailure(FailureType.REMOTESERVICES_EXCEPTION, mSwappableResBundle.getString("unable_to_start_patch", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getProductName()), I18NString.getI18NString(BuildIdentification.getBuildNumber(true)), I18NString.getI18NString(BuildIdentificationPatch.getPatchNumber()), I18NString.getI18NString("[PATCH]")}));
		}
		return launchStatus;
	}

	/**
	 * This sets up the Feature Manager, setting the description of a possible failure to start to start on this
	 * principle.
	 *
	 * @return the launch status
	 */
	private static LaunchStatus startFeatureManager() {
		LaunchStatus launchStatus = new LaunchStatus();
		// - Set up OVFeatureManager -------------------------
		try {
			new OVFeatureManager(isWebDeployed());
		} catch (Exception e) {
			Log.getErrorLog().logln("DranoRa is unable to start: Exception in OVFeatureManager Creation. [FM1EXC]", e);
			launchStatus.setFailure(FailureType.FEAUREMANAGER_EXCEPTION, mSwappableResBundle.getString("unable_to_start", new I18NString[]{I18NString.getI18NString("DranoRa"), I18NString.getI18NString("[FM1EXC]")}), e);
		}
		return launchStatus;
	}

	/**
	 * Checks the input arguments
	 *
	 * @param args commandline arguments
	 * @return the application type (e.g. stand-alone viewer)
	 */
	private static int checkArguments(String[] args) {
		int applicationType = Arguments.checkArgs(args, mFiles);

		if (Arguments.getCodeBase() != null) {
			mCodeBase = Arguments.getCodeBase();
			RemoteServers.setCodeBase(mCodeBase);
		}
		return applicationType;
	}

	private static void checkAppletDebug() {
		// Fixed code base used when debugging the applet
		if (mAppletDebug) {
			try {
				// This fixed code base makes isWebDeployed true while debugging the applet. If the
				// URL cannot be built, the application quits.
				mCodeBase = new URL("http", "www.codebase-host.example", 81, "/WorkStation/");
			} catch (MalformedURLException e) {
				Log.getErrorLog().logln("CodeBase Incorrect: ", e);
				Environment.quit(false, true);
			}
		}
	}

	/**
	 * This checks the Operating system
	 *
	 * @return the launch status
	 */
	private static LaunchStatus checkOS() {
		LaunchStatus launchStatus = new LaunchStatus();
		String os = System.getProperty("os.name");

		String osVersion = System.getProperty("os.version");
		try {
			if (!OVFeatureManager.isOperatingSystemSupported()) {
				Log.getErrorLog().logln("Operating System (" + os + "[v." + osVersion + "]" + ") not supported. " + "[OSEXP]");
				String msg = mSwappableResBundle.getString("os_not_supported", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getProductName()), I18NString.getI18NString(os), I18NString.getI18NString(osVersion), I18NString.getI18NString("[OSEXP]")});
				OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
			}
		} catch (OSNotImplementedException e) {
			Log.getErrorLog().logln(OVFeatureManager.getProductName() + " is unable to start: Operating System (" + os + "[v." + osVersion + "]" + ") not implemented. " + "[OSEXP]");
			launchStatus.setFailure(FailureType.OS_NOT_IMPLEMENTED, mSwappableResBundle.getString("unable_to_start_os", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getProductName()), I18NString.getI18NString(os), I18NString.getI18NString(osVersion), I18NString.getI18NString("[OSEXP]")}), e);
		}
		return launchStatus;
	}

	/**
	 * Changes the locale used for language
	 *
	 * @param locale language locale
	 */
	public void newLocale(Locale locale) {
		LocaleFactory.setLanguageLocale(locale);
		// The bundle is reloaded after the language locale changes so later strings use the new
		// language.
		mSwappableResBundle = OVResourceBundle.getBundle("com.dranora.ortho.ResBundle");
		validate();
	}

	/* - PUBLIC STATIC METHODS ----------------------------- */

	/**
	 * Sets the locale used for country and language
	 *
	 * @param language language
	 * @param country  country
	 */
	public static void setLocale(String language, String country) {
		// c is the country used for the country locale. It falls back to the language locale's
		// country, while country itself may stay null. Example: setLocale("fr", null) with a
		// language locale of en_GB gives a country locale with "GB", a debug string of "requested:
		// 'fr'[GB]", a lookup of ResBundle_fr only, and a language locale of new Locale("fr").
		String c = country;
		if (c == null) {
			c = LocaleFactory.getLanguageInstance().getLocale().getCountry();
		}
		LocaleFactory.setCountryLocale(new Locale(LocaleFactory.getCountryInstance().getLocale().getLanguage(), c));
		StringBuffer errorString = new StringBuffer();

		if (language == null) {
			language = LocaleFactory.getLanguageInstance().getLocale().getLanguage();
			if (country == null) {
				country = LocaleFactory.getLanguageInstance().getLocale().getCountry();
			}
		}

		// This string is printed later by outputDetails, once DebugUtils has been configured.
		mLanguageDebugString = "DranoRa Language: requested: '" + language;
		if (country != null) {
			mLanguageDebugString += '_' + country;
		}
		mLanguageDebugString += "'[" + c + "]";

		// - Check if language supported ----------------------------------------------
		if (!OVFeatureManager.isLanguageSupported(language, country)) {
			// An unsupported language falls back to UK English, but the requested country is kept
			// for the locale built below.
			language = LocaleFactory.getUKEnglishInstance().getLocale().getLanguage();
		}
		// - Get correct resource bundle ----------------------------------------------
		if (language != null && !LocaleFactory.getUKEnglishInstance().getLocale().getLanguage().equals(language)) {
			OVResourceBundle bundle = null;
			// - Force Extension Loading ---------------------------------
			if (country != null) {
				try {
					bundle = OVResourceBundle.getBundle("com.dranora.ortho.ResBundle_" + language + '_' + country);
				} catch (MissingResourceException ex) {
				}
			}
			if (bundle == null) {
				try {
					bundle = OVResourceBundle.getBundle("com.dranora.ortho.ResBundle_" + language);
				} catch (MissingResourceException ex) {
				}
			}
			if (bundle == null) {
				ValidationManager.getManager().createWarningFromToday(5563, language + '_' + country, 5, 30);
				errorString.append("DranoRa.setLocale() Language Pack <");
				errorString.append(language).append('_');
				errorString.append(country).append("> not installed.");
				language = LocaleFactory.getUKEnglishInstance().getLocale().getLanguage();
			}


		}

		// A null or empty language leaves the language locale unchanged.
		if ((language != null) && (language.length() != 0)) {
			Locale l;
			if ((country == null) || (country.length() == 0)) {
				l = new Locale(language);
			} else {
				l = new Locale(language, country);
			}
			LocaleFactory.setLanguageLocale(l);
		}
		if (errorString.length() > 0) {
			Log.reportError(errorString.toString());
		}
		mLanguageDebugString += "  set to: '" + LocaleFactory.getLanguageInstance().getLocale().getLanguage() + '_' + LocaleFactory.getLanguageInstance().getLocale().getCountry() + '\'';
	}

	/**
	 * Gets a String containing the URL of either the location of the class file, or the
	 * location of the jar file if we're running as an applet
	 *
	 * @return URL path
	 */
	public static String getHomePath() {
		// Stand-alone, this returns a file path with a trailing separator. Web deployed, it
		// returns the code base URL as text.
		if (!isWebDeployed()) {
			return OS.getUserDir() + File.separator;
		} else {
			return mCodeBase.toExternalForm();
		}
	}

	/**
	 * Gets the home directory of DranoRa
	 *
	 * @return homeDirectory
	 */
	public static RemoteResource getHomeResource() {
		RemoteResource resource = null;
		try {
			if (!isWebDeployed()) {
				File local = new File(OS.getUserDir());
				resource = new RemoteResourceFile(local);
			} else {
				try {
					// A servlet resource is preferred when the code base passes the SRVL check.
					// Otherwise, or on a compatibility error, HTTP is used. A malformed URL leaves
					// the result null.
					if (RemoteServers.checkSRVLAddress(mCodeBase.toExternalForm())) {
						resource = new RemoteResourceSrvl(RSServiceType.DEFAULT, mCodeBase, true);
					}
				} catch (RSCompatibilityException ex) {
				}

				if (resource == null) {
					resource = new RemoteResourceHTTP(mCodeBase, true);
				}
			}
		} catch (MalformedURLException ex) {
			Log.getErrorLog().println("DranoRa.getHomeResource()", ex);
		}
		return resource;
	}

	/* - PUBLIC METHODS ----------------------------------- */

	/**
	 * This should be done top level in the thread when Environment created.
	 *
	 * @param files              the files to open
	 * @param env                the environment
	 * @param detailsSplashPanel the splash panel to add the language options to
	 */
	public void initialise(List<File> files, Environment env, OVDetailsSplashPanel detailsSplashPanel) throws Exception {

		// -----------------------------------------------------------
		// Language Options
		// -----------------------------------------------------------
		if (DebugUtils.isSignatureActive(DranoRaDebugControl.SO) || DebugUtils.isSignatureActive(DranoRaDebugControl.AJ)) {
			// The language chooser is offered only when the SO or AJ debug signature is active.
			LanguageChooserPanel.LanguageOption[] langOptions = LanguageChooserPanel.findAvailableLanguages();
			if (langOptions.length > 0) {
				Locale currentLocale = LocaleFactory.getLanguageInstance().getLocale();
				LanguageChooserPanel panel = new LanguageChooserPanel(currentLocale, langOptions);
				panel.addLocaleChangeListener(this);
				detailsSplashPanel.addLangOptionPanel(panel);
				panel.refresh(currentLocale);
				detailsSplashPanel.validate();
			}
		}
		// -----------------------------------------------------------

		OVSplashFrame.getFrame().setTitle(OVFeatureManager.getProductName());

		// - Update Splash with status ---------------------------------
		OVSplashFrame.getFrame().getSplashScreen().setProgressText(mSwappableResBundle.getString("Applying_Settings_"), 3);

		// - Output any Error Messages from ValidationManager -------------------------------
		OVDialogFactory.processMessageList(OVDialogFactory.getCurrentFrame());
		// The launch stops here if the Environment failed to initialise.
		if (!env.mInitialised) {
			Environment.quit();
		}

		// One-shot, InBasket and Pathspeed launches skip this check. Any other launch must come
		// from outside an integrator, with drag and drop permitted and at least one file given;
		// otherwise it quits with a message.
		if (!(Arguments.isOneShot() || InBasketEditor.useInBasket() || OVFeatureManager.usePathspeed())) {
			if (!OVFeatureManager.isLaunchedByIntegrator() && OVFeatureManager.permitDragNDrop()) {
				if (!OVFeatureManager.permitDragNDrop() || !files.isEmpty()) {
					//Dont Quit
				} else { //pop-up message
					String msg = mSwappableResBundle.getString("requires_data_first", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getProductName()), I18NString.getI18NString(OVFeatureManager.getProductName())});
					OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
					Environment.quit();
				}
			} else {
				String msg = mSwappableResBundle.getString("must_launch_from", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getProductName()), I18NString.getI18NString(OVFeatureManager.getHostName())});
				OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
				Environment.quit();
			}
		}
	}

	/**
	 * Displays an error dialog
	 *
	 * @param msg generic error message
	 */
	public static void showErrorDialog(String msg) {
		OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
	}

	/* - PUBLIC APPLET METHODS ----------------------------- */

	/**
	 * Initialise applet
	 */
	public void init() {
		Log.startPreLogs();
		try {
			// Only one applet instance runs main at a time. Later ones poll every 2 seconds until
			// stop() decrements the counter.
			while (!tryStart()) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}

			Arguments.readAppletLanguages(this);

			mApplet = this;
			mCodeBase = getCodeBase();

			mAppletPane = getContentPane();
			mAppletPane.setLayout(new BorderLayout());
			mAppletPane.setBackground(OVColorFactory.getBackgroundColor());
			String[] args = Arguments.readAppletParams(this);

			main(args);
		} catch (OVAppletKillException ex) { // The Applet has been killed.
			// Dont need to do anything here except quit, as kill handles the Kill request.
		}
	}

	/**
	 * Automatically called when the applet starts
	 */
	public void start() {
	}

	/**
	 * automatically called when the applet is stopped
	 */
	public void stop() {
		try { // Commit the Active Exam to disk, so that the Exam is not lost...
			Series ser = Series.getCurrentSeries();

			if (ser != null && ser.getSeriesPath() != null) {
				// The exam is saved only when the feature allows save-on-stop, editing is not
				// idle, and the series is not an archive. Otherwise the series is ended without
				// saving.
				boolean save2Disk = OVFeatureManager.saveOnStop() && !ser.getEditingIdle() && !ser.isArchive();
				if (save2Disk) {
					String msg = mSwappableResBundle.getString("active_exam_saving");
					OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
					MainFrame.closeFrame();
					ser.setMarkUnsaved(true);
					ser.endSeries(Series.SAVE);
				} else { //dont save to disk, remove active login id, if exam 'locked'
					if (ser.shouldDeleteOnCancel()) {
						ser.endSeries(Series.DELETE);
					} else {
						ser.endSeries(Series.KILL);
					}
					MainFrame.closeFrame();
				}
			}
		} finally {
			OVSplashFrame.closeFrame(false);
			MainFrame.disposeFrame();
			// Decrementing in finally releases any init() waiting on mNumStarted, even if saving
			// the series throws.
			finishStart();
		}
	}

	private static synchronized boolean tryStart() {
		if (mNumStarted > 0) {
			return false;
		}
		mNumStarted++;
		return true;
	}

	private static synchronized void finishStart() {
		mNumStarted--;
	}

	/**
	 * Automatically called when the applet is destroyed
	 */
	public void destroy() {
	}

	/**
	 * Check the 'Socket', so that only 1 stand-alone is permissible,
	 * if socketNum > 0
	 *
	 * @param socketNum
	 * @param args
	 */
	public static void doSocketCheck(int socketNum, String[] args) {
		if (socketNum > 0) {
			try {
				// Binding the port acts as a single-instance lock. The socket stays in a static
				// field so the port remains held for the life of the process. A socketNum of zero
				// or less skips the check.
				mSock = new ServerSocket(socketNum);
			} catch (IOException e) {
				// When a second instance starts with InBasket and timer checks enabled, and the
				// arguments pass checkArgs, it leaves new-exam markers in the DICOM folder and
				// exits. In every other failure case it reports "already running" and quits.
				if (OVFeatureManager.useInBasket() && OVFeatureManager.doRemoteActionChecksOnTimer()) {
					if (Arguments.checkArgs(args)) {
						markExamsAsNew(RemoteServices.getDicomFolder());
						kill(0);
					} //else - just quit
				}
				socketCheckFail();
			}
		}
	}

	public static void setupLookAndFeel() {
		// - Set up Look and Feel -----------------------------
		String lookAndFeel = UIManager.getSystemLookAndFeelClassName();

		// When the system look-and-feel check is off, the skin theme pack is loaded from
		// Lib/Themes, under the code base when web deployed or under the user directory otherwise.
		// If loading fails, the error is logged and the system look and feel is kept.
		if (!OVFeatureManager.getSystemLookAndFeelCheck()) {
			// - Applet Environment
			try {
				String themepackName = "dranora_themepack.zip";

				if (isWebDeployed()) {
					URL themePackURL = new URL(mCodeBase + "Lib/Themes/" + themepackName);
					SkinLookAndFeel.setSkin(SkinLookAndFeel.loadThemePack(themePackURL));
					lookAndFeel = null;
					SkinLookAndFeel.enable();
				} else //Application Environment
				{
					File themepackFile = new File(OS.getUserDir() + File.separator + "Lib" + File.separator + "Themes" + File.separator + themepackName);
					Skin loadThemePack = SkinLookAndFeel.loadThemePack(SkinUtils.toURL(themepackFile));
					SkinLookAndFeel.setSkin(loadThemePack);
				}
				lookAndFeel = "com.l2fprod.gui.plaf.skin.SkinLookAndFeel";
			} catch (Exception ex) {
				Log.reportException(ex);
			}
		}
		if (lookAndFeel != null) {
			try {
				UIManager.setLookAndFeel(lookAndFeel);
			} catch (Exception ex) {
				Log.reportException(ex);
			}
		}
		// UI defaults are updated whether or not a look and feel was applied.
		OVUIManager.updateUIDefaults();
	}

	/**
	 * Shut down the entire environment, closing the frames and, for an applet,
	 * the html page.
	 *
	 * @param exitCode Error code to exit the application with.
	 */
	public static final void kill(final int exitCode) throws OVAppletKillException {
		OVDialogFactory.processMessageList(OVDialogFactory.getCurrentFrame());
		try {
			if (mApplet != null) { //Applet Kill request
				OVSplashFrame.closeFrame(false);
				MainFrame.closeFrame();
				try {
					// Closing the HTML page needs the plugin JavaScript bridge. It is tried only
					// when JSObject can be loaded; otherwise the error is logged and the page
					// stays open.
					Class.forName("netscape.javascript.JSObject");
					HtmlPage.closeWindow(mApplet);
				} catch (ClassNotFoundException excl) {
					Log.reportError("Environment.kill() External JRE Library <plugin.jar> not found. Not closing htmlpage.");
				} catch (Exception ex) {
					Log.reportError("Environment.kill() Error in calling javascript. Not closing htmlpage.");
				}
				throw new OVAppletKillException();
			}
		} finally {
			// The finally block calls System.exit only when not running as an applet; the applet
			// branch throws OVAppletKillException back to the caller instead.
			if (mApplet == null) {
				System.exit(exitCode);
			}
		}
	}

	public static final boolean isWebDeployed() {
		// The code base is set by init(), by checkAppletDebug, or by a code base argument. Its
		// presence alone marks the web-deployed mode.
		return (mCodeBase != null);
	}

	private static void markExamsAsNew(RemoteResource folder) {
		if (folder != null) {
			// Recurses into subfolders. A folder gets exactly one new-exam marker, and only if it
			// directly holds at least one non-folder entry. The marker is created empty by opening
			// and closing its output stream.
			RemoteResource foldersList[] = folder.expandResource(true, true);

			if (foldersList != null) {
				boolean done = false;

				for (int i = 0; i < foldersList.length; i++) {

					if (foldersList[i].isFolder()) {
						markExamsAsNew(foldersList[i]);
					} else {
						if (!done) {
							RemoteResource resNewExam = RemoteServices.makeDicomResource(RemoteAction.ACTION_FILE_NEW_EXAM.getFileName(), folder, false);
							try {
								resNewExam.getOutputStream().close();
							} catch (IOException ex) {
								Log.reportException("Exception in NewExam file creation:- ", ex);
							}
							done = true;
						}
					}
				}
			}
		}
	}

	private static void socketCheckFail() {

		OVSplashFrame.getFrame();
		String msg = mSwappableResBundle.getString("already_running");

		OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
		Environment.quit(false, true);
	}

	private static boolean checkExternalJars() {
		int libStatus = 100; //Assume libs valid
		boolean runOrhoView = true;

		if (OVFeatureManager.getLibraryCheck()) {

			if (isWebDeployed()) {
				OVProgressBar statusBar = OVSplashFrame.getFrame().getSplashScreen().getStatusBar();

				LibraryInstaller libInstaller = new LibraryInstaller(mCodeBase.toExternalForm(), System.getProperty("java.home"));
				// The two extra steps cover the opening "Installing" step and the final "Complete"
				// step.
				statusBar.setStatusBarMaximum(libInstaller.getMaxLibraries() + 2);
				statusBar.setStatus(mSwappableResBundle.getString("Installing_libraries"), 1);
				libInstaller.installOrthoLib(false);
				libInstaller.installJAI(false);

				libStatus = libInstaller.getStatus();
				statusBar.setStatusEnd(mSwappableResBundle.getString("Complete"));
			}

			// An installer status of 400 skips the checker and falls straight through to the
			// blocking case.
			if (libStatus != 400) {
				LibraryChecker libChecker = new LibraryChecker();
				libChecker.checkDranoRaResources(true);
				libChecker.checkJavaHelpLibraries(true);
				libChecker.checkJAILibraries(true);

				if (mApplet != null || mAppletDebug) {
					libChecker.checkWebPageLibaries(true);
				}
				if (OVFeatureManager.permitEmail()) {
					libChecker.checkMailLibraries(true);
				}
				if (OVFeatureManager.permitDicom()) {
					libChecker.checkNCaseLibraries(true);
				}
				if (OVFeatureManager.useLicenseSystem()) {
					libChecker.checkFlexLibraries(true);
				}
				int actStatus = libChecker.getStatus();

				// The checker result can only raise the status, never lower it. For example, an
				// installer status of 100 and a checker status of 300 give 300, which blocks the
				// launch.
				if (actStatus > libStatus) {
					libStatus = actStatus;
				}
			}
		}
		// Only statuses 300, 400, 401 and 402 stop the launch. Any other value, including the
		// assumed 100, lets it proceed.
		switch (libStatus) {
			case 300:
			case 400:
			case 401:
			case 402:
				runOrhoView = false; // Dont launch!!!
				OVSplashFrame.getFrame().getSplashScreen();
				ValidationManager.getManager().logNotifications(); //Log
				break;
			default:
				break;
		}
		return runOrhoView;
	}

	/**
	 * Launch status can be found by calling the getStatus method.
	 * If the status is false, then a failure message can be collected via method getFailureMessage().
	 */
	private static class LaunchStatus {

		private FailureType mFailureReason = FailureType.NONE;
		private String mFailureMessage;
		private Exception mException;

		/**
		 * Constructor: A launch status with its status set to true.
		 */
		public LaunchStatus() {
		}

		/**
		 * @param type           the failure type
		 * @param failureMessage the failure message
		 */
		public void setFailure(FailureType type, String failureMessage) {
			setFailure(type, failureMessage, null);
		}

		/**
		 * @param type           the failure type
		 * @param failureMessage the failure message
		 * @param ex             the exception causing the failure
		 */
		public void setFailure(FailureType type, String failureMessage, Exception ex) {
			mFailureReason = type;
			mFailureMessage = failureMessage;
			mException = ex;
		}

		/**
		 * @return the failure type
		 */
		public FailureType getFailure() {
			return mFailureReason;
		}

		/**
		 * @return the failure message
		 */
		public String getFailureMessage() {
			return mFailureMessage;
		}

		public Exception getException() {
			return mException;
		}

		/**
		 * Returns the status, i.e true if launch should succeed or false if it should not.
		 *
		 * @return status
		 */
		public boolean getStatus() {
			// A status succeeds exactly when no failure type has been set; the message and
			// exception may both be null.
			return (mFailureReason == FailureType.NONE);
		}
	}
}
