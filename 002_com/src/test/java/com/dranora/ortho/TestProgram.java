package com.dranora.ortho;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.feature.ConfigReader_Plain;
import com.dranora.feature.ConfigWriter_Encrypted;
import com.dranora.ortho.env.Arguments;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.Version;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.license.LicenseManager;
import com.dranora.license.entry.BuildEntry;
import com.dranora.license.entry.LicenseEntry;
import com.dranora.license.entry.LicenseFeature;
import com.dranora.license.entry.LicensedEntries;
import com.dranora.util.DebugUtils;
import com.macrovision.flexlm.Feature;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.Ignore;

/**
 * Test fixture, not a test: brings the program up the way DranoRa.main does, but starts behind the
 * expiry and licence checks (those stay in force in the program). Build type "dev"; the user
 * directory and the user home are a temporary folder, so config, logs, the data folder (remote
 * services on local folders) and the preferences all live there. The help pages stay those of the
 * working directory (HelpPath.TXT). Each step runs once per JVM.
 */
@Ignore("test fixture")
public final class TestProgram {

	private static File mFolder;
	private static Environment mEnvironment;
	private static MainFrame mMainFrame;

	private TestProgram() {
	}

	/**
	 * Logs, arguments, feature manager, remote services on local folders, dynamic config, debug
	 * control, locale, version and the remote services themselves, as in DranoRa.main.
	 *
	 * @param args program arguments (only read on the first call)
	 * @return the temporary user directory
	 */
	public static synchronized File startFeatures(String... args) throws Exception {
		if (mFolder == null) {
			PrintStream out = System.out, err = System.err;
			File help = new File(System.getProperty("user.dir"), "Help");
			File folder = Files.createTempDirectory("dranora").toFile();
			System.setProperty("user.dir", folder.getPath());
			System.setProperty("user.home", folder.getPath());
			FileWriter helpPath = new FileWriter(new File(folder, "HelpPath.TXT"));
			helpPath.write(help.getPath() + "\n");
			helpPath.close();

			Log.startPreLogs();
			Arguments.reinitialise();
			Arguments.checkArgs(args, new ArrayList<File>());
			LocaleFactory.setDefaultLocaleSwappable();
			new OVFeatureManager(false);
			RemoteServices.setServiceType(false);
			OVFeatureManager.doDynamicConfig();
			RemoteServers.initalise(OVFeatureManager.getCustomisableRSServiceTypes(), Arguments.getServers());
			DranoRaDebugControl debugControl = new DranoRaDebugControl();
			OVFeatureManager.updateDebugControl(debugControl);
			DebugUtils.setDebugControl(debugControl);
			DranoRa.setLocale(Arguments.getLanguage(), Arguments.getCountry());
			Version.getVersion();
			RemoteServices.initServices();
			System.setOut(out);
			System.setErr(err);
			mFolder = folder;
		}
		return mFolder;
	}

	/**
	 * startFeatures with a site's feature settings, as the program reads them from the encrypted
	 * config of its config folder (-CONFIGFOLDER, here a temporary folder).
	 *
	 * @param site feature settings, e.g. permit_post_op_enum=Include
	 * @return the temporary user directory
	 */
	public static synchronized File startSiteFeatures(Properties site) throws Exception {
		File config = Files.createTempDirectory("config").toFile();
		new ConfigWriter_Encrypted(new RemoteResourceFile(new File(config, "Site.OVC"))).writeConfigParams(site);
		return startFeatures("-CONFIGFOLDER", config.getAbsolutePath());
	}

	/**
	 * startSiteFeatures as the vet start runs: the dev build turns the vet edition's plain config
	 * (VET/Config/DranoRaVET.OVF of the working directory) into the encrypted one it reads.
	 *
	 * @return the temporary user directory
	 */
	public static synchronized File startVetFeatures() throws Exception {
		return startSiteFeatures(new ConfigReader_Plain(new RemoteResourceFile(new File("VET/Config/DranoRaVET.OVF"))).getConfigParams());
	}

	/**
	 * startFeatures, then the viewer's Environment (preferences, main logs, product database).
	 *
	 * @return the environment
	 */
	public static synchronized Environment startEnvironment() throws Exception {
		startFeatures();
		if (mEnvironment == null) {
			PrintStream out = System.out, err = System.err;
			LocaleFactory.setDefaultLocalePermanent();
			mEnvironment = new Environment(null, Arguments.DRANORA_SYSTEM, null);
			System.setOut(out);
			System.setErr(err);
		}
		return mEnvironment;
	}

	/**
	 * startEnvironment, then the help system and the main frame (not shown), as Environment.initialise
	 * builds them before the log-on and licence checks.
	 *
	 * @return the main frame
	 */
	public static synchronized MainFrame startMainFrame() throws Exception {
		startEnvironment();
		if (mMainFrame == null) {
			PrintStream out = System.out, err = System.err;
			Help.initialiseSystem(false);
			mMainFrame = MainFrame.makeFrame(OVFeatureManager.getProductName());
			System.setOut(out);
			System.setErr(err);
		}
		return mMainFrame;
	}

	/**
	 * startFeatures, then puts the shared LicenseManager into the state a successfully loaded
	 * licence leaves: licensed entries whose build entry holds a permanent feature, so
	 * isLicenseLoaded() is true (the product database and images wait for it). Test code only;
	 * the program's licence check is unchanged.
	 */
	public static synchronized void startBehindLicence() throws Exception {
		startFeatures();
		LicenseManager manager = LicenseManager.getManager();
		if (manager.isLicenseLoaded()) {
			return;
		}
		LicensedEntries entries = new LicensedEntries(manager);
		BuildEntry build = new BuildEntry(manager, entries.getBuild());
		set(LicenseEntry.class, build, "mFeature", new LicenseFeature(new Feature() {
			public String getExpirationDate() { return "permanent"; }
			public String getHostIdString() { return "ANY"; }
			public String getIssuer() { return "test"; }
			public String getNotice() { return "test"; }
			public String getSerialNumber() { return "0"; }
			public String getStartDate() { return "1-jan-2000"; }
			public String getVendorString() { return ""; }
			public String getVersion() { return Version.getVersion().toString(); }
		}));
		set(LicensedEntries.class, entries, "mBuildEntry", build);
		set(LicenseManager.class, manager, "mLicense", entries);
	}

	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
