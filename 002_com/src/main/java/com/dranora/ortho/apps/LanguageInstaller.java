/*
 * Installs DranoRa language packs into the application's home folder. Each pack is a zip archive
 * whose "LanguagePack" entry holds key=value properties. The installer sets up a temporary unzip
 * folder and hands the work to LanguageCopier, whose startCopying disables the GUI, runs install
 * and reports the resulting tallies. install handles either one chosen file, optionally prompting
 * for the rest of its folder, or every pack in a chosen folder. Each pack passes through
 * installLanguagePack, which reads its properties, checks compatibility and upgrade status through
 * LanguagePack and BuildNumber, then unzips and relocates the files, ending in one status code
 * that feeds the installed, warning and error counters.
 */
package com.dranora.ortho.apps;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.DranoRa;
import com.dranora.ortho.env.BuildIdentification;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.OVDialogFilters;
import com.dranora.ortho.gui.splash.OVSplashScreen;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.util.DebugUtils;
import com.dranora.util.FileManagement;
import com.dranora.util.ZipFileHandler;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.filechooser.FileFilter;

public class LanguageInstaller extends AbstractInstallerApplication
{
	/**
	 * Progress bar steps per language pack.
	 */
	private static final int INSTALLATION_STEPS = 5;

	/**
	 * Resource key passed to the base installer as the application's name; only the first
	 * constructor also passes the description key.
	 */
	private static final String INSTALLER_NAME = "LanguageInstallerName";

	private static final String INSTALLER_DESCRIPTION = "LanguageInstallerDescription";

	/**
	 * Resource Bundle.
	 */
	private static final OVResourceBundle mResBundle =
		OVResourceBundle.getBundle(
			"com.dranora.ortho.apps.ResBundle");

	// Installation status codes.
	private static final int INSTALLATION_CONTINUE = 1;

	/**
	 * The codes group by hundreds: 1xx are successes counted as installed, 2xx are warnings and
	 * 3xx are errors, each tallied by the switch at the end of installLanguagePack;
	 * INSTALLATION_CONTINUE only means the checks for a pack have not finished yet.
	 */
	private static final int INSTALLATION_OK = 101;

	private static final int INSTALLATION_OK_BUILD = 102;

	private static final int INSTALLATION_WARN_COMPATIBLE = 201;

	private static final int INSTALLATION_WARN_EXISTS = 202;

	private static final int INSTALLATION_ERROR_COPY = 301;

	private static final int INSTALLATION_ERROR_FAULTY = 302;

	/**
	 * This is the running application's build. A pack whose DranoRa line names a higher build is
	 * rejected as incompatible.
	 */
	private final static BuildNumber OV_BUILD_VERSION =
		new BuildNumber(BuildIdentification.getBuildNumber());

	/**
	 * Lowest language pack Version accepted; a pack whose Version compares below it fails
	 * isCompatible.
	 */
	private final static BuildNumber LP_MIN_VERSION =
		new BuildNumber(BuildIdentification.getLanguageBuildNumber());

	/**
	 * Installed packs land here; when no temporary folder could be made, archives are unzipped
	 * straight into it.
	 */
	private final static RemoteResource DESTINATION_FOLDER =
		DranoRa.getHomeResource();

	/**
	 * Temporary folder.
	 */
	private RemoteResource mTemporaryFolder = null;

	/**
	 * Constructor.
	 * @param fromFile File to retrieve the language(s).
	 * @param move To move or copy the language pack.
	 * @param installationLogFile To create or not an installation log file.
	 */
	public LanguageInstaller(RemoteResource fromFile, boolean move, boolean installationLogFile)
	{
		// Both constructors leave the same state: the base class keeps source, destination and
		// move flag, then a fresh temporary folder and a LanguageCopier bound to this instance are
		// created.
		super(
			INSTALLER_NAME,
			INSTALLER_DESCRIPTION,
			fromFile,
			DESTINATION_FOLDER,
			move,
			installationLogFile);

		// Temporary Folder.
		setTemporaryFolder();

		// Set Final logic.
		mInstallerCopier = new LanguageCopier(this);
	}

	/**
	 * Constructor.
	 * @param splashScreen SplashScreen parent.
	 * @param fromFile File to retrieve the language(s).
	 * @param move To move or copy the language pack.
	 * @param installationLogFile To create or not an installation log file.
	 */
	public LanguageInstaller(OVSplashScreen splashScreen, RemoteResource fromFile, boolean move, boolean installationLogFile)
	{
		// Same setup as the other constructor, but with a splash screen in place of the
		// description key.
		super(
			INSTALLER_NAME,
			splashScreen,
			fromFile,
			DESTINATION_FOLDER,
			move,
			installationLogFile);

		// Temporary Folder.
		setTemporaryFolder();

		// Set Final logic.
		mInstallerCopier = new LanguageCopier(this);
	}

	/**
	 * Creates the temporary folder used for unzipping.
	 */
	private void setTemporaryFolder()
	{
		// Reset first so that any failure below leaves the field null, which installLanguagePack
		// reads as "unzip directly into the destination folder".
		mTemporaryFolder = null;
		File temporary =
			FileManagement.createTemporaryFile(
				"DranoRaLang", 10, true);
		// mkdirs returns false when it creates nothing, including when the path already exists, so
		// only a newly made folder is used.
		if (temporary != null && temporary.mkdirs())
		{
			try
			{
				mTemporaryFolder =
					new RemoteResourceFile(temporary);
			}
			catch (MalformedURLException ex) {}
		}
	}

	/**
	 * Holds the install logic; it reads the parent's source, move flag, progress bar and temporary
	 * folder, and updates the inherited total, installed, warning and error counters that
	 * startCopying reports.
	 */
	protected static class LanguageCopier extends InstallerCopier
	{
		/**
		 * Constructor.
		 * @param parent Parent.
		 */
		public LanguageCopier(LanguageInstaller parent)
		{
			super(parent);
		}

		/**
		 * Copy, replace of current language pack files.
		 * @return Installation result.
		 */
		public boolean startCopying()
		{
			// Result is true when source and destination are the same, or when install ran and at
			// least one pack was seen with no errors (warnings allowed); it is false when nothing
			// was found, any pack failed or the destination is not writable.
			boolean installed = false;
			// GUI toggles are queued onto the event thread; the disable here and the re-enable at
			// the end bracket the whole install.
			EventQueue.invokeLater(new GuiEnabler(false, mParent));

			// Installations warnings.
			mParent.addStatusMessage(mResBundle.getString("starting_installation_languages"));
			// Pointing the installer at the destination itself counts as already installed,
			// without touching any file.
			if (mParent.mSource.getFile().equals(mDestFolder.getFile()))
			{
				installed = true;
				mParent.addStatusMessage(mResBundle.getString("language_already_installed_correctly"));
			}
			else
			{
				if (install())
				{
					// install returns true whenever the destination is writable, so the counters,
					// not its result, decide which message is shown.
					if (mCountTotal == 0)
					{
						mParent.addStatusMessage(mResBundle.getString("no_language_packs_found"));
					}
					else if (mCountError > 0)
					{
						mParent.addStatusMessage(
							mResBundle.getString(
								"num_languages_installed_error",
								new I18NString[] {
									I18NString.getI18NString(mCountInstalled),
									I18NString.getI18NString(mCountTotal),
									I18NString.getI18NString(mCountError),
									I18NString.getI18NString(mCountWarnings)}));
					}
					// Wariings and/or installed
					else if (mCountWarnings > 0)
					{
						installed = true;
						mParent.addStatusMessage(
							mResBundle.getString(
								"num_languages_installed_warnings",
								new I18NString[] {
									I18NString.getI18NString(mCountInstalled),
									I18NString.getI18NString(mCountTotal),
									I18NString.getI18NString(mCountWarnings)}));
					}
					else
					{
						installed = true;
						mParent.addStatusMessage(
							mResBundle.getString(
								"num_languages_installed",
								new I18NString[] {
									I18NString.getI18NString(mCountInstalled),
									I18NString.getI18NString(mCountTotal)}));
					}
				}
				else
				{
					mParent.addStatusMessage(
						mResBundle.getString(
							"language_cant_write",
							I18NString.getI18NString(mDestFolder.getFile())));
				}
			}

			EventQueue.invokeLater(new GuiEnabler(true, mParent));

			return installed;
		}

		/**
		 * Returns false only when the destination folder is not writable; otherwise true however
		 * individual packs fared, since those outcomes go to the counters.
		 */
		public boolean install()
		{
			RemoteResource source = mParent.mSource;
			boolean move = mParent.mMoveFiles;
			boolean installed = false;

			if (!mDestFolder.canWriteInFolder())
			{
				DebugUtils.println(DranoRaDebugControl.INSTALLATION, "LanguageInstaller.install() CAN'T WRITE");
				mParent.resetProgressBar();
				return installed;
			}
			else
			{
				installed = true;
			}
			// A missing source is not treated as an error: the progress bar is reset and true is
			// returned.
			if (source.exists())
			{
				DebugUtils.println(
					DranoRaDebugControl.INSTALLATION,
					"LanguageInstaller.install() fromFile="+source.getFile()+
					" toFile="+mDestFolder.getFile());
				if (!source.getFile().equals(mDestFolder.getFile()))
				{
					// Call for file installation(s).
					RemoteResource fromFiles[] = null;
					RemoteResource sourceFolder = null;
					// A file source is installed at once as pack number 0; a folder source
					// installs every pack it contains without asking.
					boolean fileMode = !source.isFolder();
					boolean installOtherFoundLanguages = false;
					if (fileMode)
					{
						mParent.setProgressBarMaximum(INSTALLATION_STEPS);
						installLanguagePack(source, mDestFolder, move, 0);
						mCountTotal++;
					}
					else
					{
						installOtherFoundLanguages = true;
					}

					// Prompt the users for the installation of other Language packs in the folder.
					int totalInstallableLanguages = 0;
					// The folder scanned for further packs is the chosen file's parent, or the
					// chosen folder itself.
					if (fileMode)
					{
						sourceFolder = source.getParent();
					}
					else
					{
						sourceFolder = source;
					}

					// Only .ovlp entries are listed, and of those only resources the parent
					// accepts as language packs are counted.
					fromFiles =
						sourceFolder.getContents(
							"ovlp");
					if (fromFiles != null)
					{
						for (int i = 0; i < fromFiles.length; i++)
						{
							if (mParent.isResourceAppropriate(fromFiles[i]))
							{
								totalInstallableLanguages++;
							}
						}
					}

					// All files in the folder or selected files
					if (!installOtherFoundLanguages &&
						totalInstallableLanguages > mCountTotal)
					{
						// Asked only in file mode and only when the folder holds more installable
						// packs than were already installed; e.g. three packs after installing one
						// prompts, while a folder holding just that pack does not.
						installOtherFoundLanguages =
							OVDialogFactory.showConfirmationYesNo(
								mParent.getParentComponent(),
								mResBundle.getString("copy_additional_languagePacks"),
								mResBundle.getString("install_Languages"),
								OVDialogType.QUESTION);
					}

					if (installOtherFoundLanguages && fromFiles != null)
					{
						// Each pack takes INSTALLATION_STEPS units and installLanguagePack starts
						// a pack at count times that; in folder mode with three packs the maximum
						// is 15 and the packs start at 0, 5 and 10.
						mParent.setProgressBarMaximum((totalInstallableLanguages - mCountTotal) * INSTALLATION_STEPS);
						for (int i = 0; i < fromFiles.length; i++)
						{
							if (mParent.isResourceAppropriate(fromFiles[i]))
							{
								// Cancel.
								if (hasStopBeenActioned())
								{
									// A stop request ends the loop before the next pack; a pack
									// already being installed is finished first.
									break;
								}

								// Avoid selected file 
								if (!fromFiles[i].getName().equalsIgnoreCase(source.getName()))
								{
									// The chosen file is skipped by a case-insensitive name match
									// because it was installed before the loop.
									installLanguagePack(fromFiles[i], mDestFolder, move, mCountTotal);
									mCountTotal++;
								}
							}
						}
					}

					// Delete.
					fromFiles = source.expandResource(false, true);
					// The source is removed only when expanding it yields nothing, e.g. a folder
					// whose packs have all been deleted.
					if (fromFiles.length == 0)
					{
						source.delete();
					}
				}
				else
				{
					DebugUtils.println(DranoRaDebugControl.INSTALLATION, "LanguageInstaller.install() SAME FILE");
				}
			}
			mParent.resetProgressBar();

			return installed;
		}

		/**
		 * Install a language pack in a selected folder.
		 * @param fromFile From File
		 * @param toFolder To Folder
		 * @param move To move (otherwise copy).
		 */
		private void installLanguagePack(
			RemoteResource fromFile,
			RemoteResource toFolder,
			boolean move,
			int count)
		{
			// Each stage runs only while the status is still INSTALLATION_CONTINUE, so the first
			// failure skips the remaining stages and falls through to the reporting switch.
			int installationStatus = INSTALLATION_CONTINUE;
			// Progress for this pack runs from INSTALLATION_STEPS * count to five units later;
			// pack 2 covers 10 to 15.
			int installationStatusStep = INSTALLATION_STEPS * count;
			mParent.setProgressBarStatus(fromFile.getNameWithoutExtension(), installationStatusStep);
			mParent.addStatusMessage(
				"   "+
				mResBundle.getString(
					"installingLanguage",
					I18NString.getI18NString(fromFile.getNameWithoutExtension())));

			// Read the Language properties.
			LanguagePack newLanguagePack = null;
			LanguagePack currentLanguagePack = null;
			if (installationStatus  == INSTALLATION_CONTINUE)
			{
				// A null result means the archive has no readable LanguagePack entry or lacks a
				// Language or Version line.
				newLanguagePack = readLanguagePackInfo(fromFile);
				if (newLanguagePack == null)
				{
					installationStatus = INSTALLATION_ERROR_FAULTY;
				}
				else
				{
					Locale newLanguagePackLocale = newLanguagePack.getLocale();
					// UK English packs are always refused with the compatibility warning, as are
					// packs failing isCompatible.
					if (newLanguagePackLocale.equals(LocaleFactory.getUKEnglishInstance().getLocale()) ||
						!newLanguagePack.isCompatible())
					{
						installationStatus = INSTALLATION_WARN_COMPATIBLE;
					}
				}
			}

			// Read the current Language properties for upgrades.
			if (installationStatus  == INSTALLATION_CONTINUE)
			{
				// Properties file of a pack already installed for this locale; when it is absent
				// or unreadable the new pack is treated as a fresh install.
				RemoteResource currentLanguagePackFile =
					mDestFolder.makeRemoteResource(
						mDestFolder.getFile()+
						"LanguagePack_"+
						newLanguagePack.getLocale().toString());
				currentLanguagePack = readLanguagePackInfo(currentLanguagePackFile);
				if (currentLanguagePack != null)
				{
					// Only a strictly higher Version replaces an installed pack; an equal or lower
					// one yields INSTALLATION_WARN_EXISTS.
					if (!newLanguagePack.isUpgrade(currentLanguagePack))
					{
						installationStatus = INSTALLATION_WARN_EXISTS;
					}
				}
			}

			// Unzip and relocate the files: language code file, language jar (inside /Lib) and Notes folder.
			if (installationStatus  == INSTALLATION_CONTINUE)
			{
				// Unzip into the temporary folder (if exist) - it will avoid overriding during execution.
				RemoteResource tempFolder = ((LanguageInstaller)mParent).mTemporaryFolder;
				// Without a temporary folder the archive is unzipped straight into the destination
				// folder, and the final merge step is skipped because the two folders are then
				// equal.
				if (tempFolder == null)
				{
					tempFolder = mDestFolder;
				}

				// Unzipped Language Packs.
				RemoteResource newLanguagePackFile =
					tempFolder.makeRemoteResource(
						tempFolder.getFile()+
						"LanguagePack");

				// Unzip
				mParent.setProgressBarStatus(installationStatusStep+1);
				// The archive is expected to hold a LanguagePack file and OVLanguages_<locale>.jar
				// at its root, and may hold a Custom_<locale>/Notes folder.
				if (ZipFileHandler.unzipAll(
						fromFile.getFile(),
						tempFolder.getFile()))
				{
					// Load Language Code.
					// "LanguagePack_de" as for instance ==> Code Launcher
					mParent.setProgressBarStatus(installationStatusStep+2);
					// The unzipped LanguagePack entry is renamed to LanguagePack_<locale>, e.g.
					// LanguagePack_de_CH; an existing file of that name must be deleted first,
					// otherwise the pack ends as a copy error.
					RemoteResource currentLanguagePackFile =
						tempFolder.makeRemoteResource(
							tempFolder.getFile()+
							File.separatorChar+
							"LanguagePack_"+newLanguagePack.getLocale().toString());
					if (!currentLanguagePackFile.exists() ||
						currentLanguagePackFile.delete())
					{
						newLanguagePackFile.copyTo(currentLanguagePackFile);
						newLanguagePackFile.delete();

						// Load Language Jar.
						// "OVLanguages_<locale>.jar" is moved to /Lib with the build number appended.
						RemoteResource newLanguageJar =
							tempFolder.makeRemoteResource(
								tempFolder.getFile()+
								"OVLanguages_"+newLanguagePack.getLocale().toString()+".jar");
						// The jar goes into Lib with the pack's dotted Version appended, e.g.
						// OVLanguages_de_1.2.jar for Version 1.2.
						RemoteResource exisitingLanguageJar =
							tempFolder.makeRemoteResource(
								tempFolder.getFile()+
								File.separatorChar +
								"Lib"+
								File.separatorChar +
								"OVLanguages_"+newLanguagePack.getLocale().toString()+"_"+
								newLanguagePack.getBuildNumber()+".jar");
						newLanguageJar.copyTo(exisitingLanguageJar);
						newLanguageJar.delete();

						// Load Notes folder.
						mParent.setProgressBarStatus(installationStatusStep+3);
						try
						{
							// Notes from Custom_<locale>/Notes go to the locale's notes forms
							// folder; a failed copy marks a copy error, but the remaining steps
							// still run.
							RemoteResource fromNotesFolder =
								tempFolder.getChild(
									"Custom_"+newLanguagePack.getLocale().toString()+
									File.separatorChar +
									"Notes",
									true);
							RemoteResource toNotesFolder =
								RemoteServices.getNotesFormsFolder(newLanguagePack.getLocale());
							if (fromNotesFolder != null)
							{
								if (!toNotesFolder.copyFolderFrom(fromNotesFolder, true))
								{
									installationStatus = INSTALLATION_ERROR_COPY;
								}
								else
								{
									fromNotesFolder.delete(true);
								}
							}

							// Update the destination Folder.
							mParent.setProgressBarStatus(installationStatusStep+4);
							// Everything left in the temporary folder, including Lib, is merged
							// into the destination and the temporary folder is then deleted.
							if (!mDestFolder.equals(tempFolder))
							{
								mDestFolder.copyFolderFrom(tempFolder, true);
								tempFolder.delete();
							}

							// Success, unless the Notes folder copy already failed.
							if (installationStatus != INSTALLATION_CONTINUE)
							{
								// Keep the copy error status.
							}
							else if (newLanguagePack.getBuildType() == null)
							{
								// A pack without a Build line is a plain success; one with a Build
								// line is reported with its build type in the message.
								installationStatus = INSTALLATION_OK;
							}
							else
							{
								installationStatus = INSTALLATION_OK_BUILD;
							}
							mParent.setProgressBarStatus(installationStatusStep+5);
						}
						catch (IOException ex)
						{
							// An IOException from the notes lookup or the copies turns the pack
							// into a copy error.
							installationStatus = INSTALLATION_ERROR_COPY;
						}
					}
					else
					{
						installationStatus = INSTALLATION_ERROR_COPY;
					}
				}
			}

			// Progress Bar message
			String statusMessage = "";
			// Tallies the result and picks its message; arriving here still at
			// INSTALLATION_CONTINUE, or with an unlisted code, throws IllegalStateException.
			switch (installationStatus)
			{
			case INSTALLATION_CONTINUE:
				throw new IllegalStateException(
					"LanguageInstaller.installTemplateFile() installationStatus "+
					"(INSTALLATION_CONTINUE) should be changed to correct state "+
					"of installation.");

			case INSTALLATION_OK:
				mCountInstalled++;
				statusMessage =
					mResBundle.getString(
						"install_LanguagePack",
						new I18NString[] {
							I18NString.getI18NString(newLanguagePack.getLocale().toString()),
							I18NString.getI18NString(newLanguagePack.getBuildNumber().toString())});
				break;

			case INSTALLATION_OK_BUILD:
				mCountInstalled++;
				statusMessage =
					mResBundle.getString(
						"install_LanguagePack2",
						new I18NString[] {
							I18NString.getI18NString(newLanguagePack.getLocale().toString()),
							I18NString.getI18NString(newLanguagePack.getBuildType()),
							I18NString.getI18NString(newLanguagePack.getBuildNumber().toString())});
				break;

			case INSTALLATION_WARN_COMPATIBLE:
				mCountWarnings++;
				statusMessage =
					mResBundle.getString("failed_not_compatible_language");
				break;

			case INSTALLATION_WARN_EXISTS:
				mCountWarnings++;
				statusMessage = 
					mResBundle.getString("failed_existing_language");
				break;

			case INSTALLATION_ERROR_COPY:
				mCountError++;
				statusMessage = 
					mResBundle.getString("failed_unabletocopy_language");
				break;

			case INSTALLATION_ERROR_FAULTY:
				mCountError++;
				statusMessage = 
					mResBundle.getString("failed_faulty_language");
				break;

			default:
				throw new IllegalStateException(
					"LanguageInstaller.installTemplateFile() installationStatus "+
					"("+installationStatus+") not correctly handled");
			}
			mParent.addStatusMessage("     "+statusMessage);

			// Prompt the users to delete the corrupted files or not compatible pack.
			boolean showDeleteDialog = (installationStatus == INSTALLATION_ERROR_FAULTY ||
				installationStatus == INSTALLATION_ERROR_COPY);
			boolean delete = (installationStatus == INSTALLATION_WARN_EXISTS ||
				installationStatus == INSTALLATION_WARN_COMPATIBLE);
			// Only in move mode: faulty or uncopyable packs are deleted after the user confirms,
			// while packs refused as incompatible or not newer are deleted without asking;
			// successful packs are left where they were.
			if (showDeleteDialog &&
				move &&
				OVDialogFactory.showConfirmationYesNo(
					mParent.getParentComponent(),
					mResBundle.getString(
						"deletefaultyLanguage",
						new I18NString[] {
							I18NString.getI18NString(fromFile.getName()),
							I18NString.getI18NString(fromFile.getFile()),
							I18NString.getI18NString(statusMessage)}),
					mResBundle.getString("Language_warning"),
					OVDialogType.WARNING))
			{
				fromFile.delete();
			}
			// Delete the unecessary files.
			else if (delete &&
				move)
			{
				fromFile.delete();
			}
		}

		/**
		 * Get the Language pack Information.
		 * @param languagePackFile Language Pack File.
		 * @return Language Pack information (language, version, build type, DranoRa version), or null.
		 */

		private LanguagePack readLanguagePackInfo(RemoteResource languagePackFile)
		{
			LanguagePack pack = null;
			BufferedReader in = null;
			InputStream stream = null;
			ZipFile cp = null;
			String language = null;
			String version = null;
			String type = null;
			String dranoraVersion = null;
			try
			{
				// Archives recognised as language packs are opened as zips and read from their
				// LanguagePack entry; anything else, such as an installed LanguagePack_<locale>
				// file, is read as a plain stream.
				if (languagePackFile.isLanguagePack())
				{
					try
					{
						// Language pack archive.
						cp = new ZipFile(languagePackFile.getFile());
						// Any failure opening the zip leaves the stream null, so the method
						// returns null.
						ZipEntry entry = cp.getEntry("LanguagePack");
						if (entry != null)
						{
							stream = cp.getInputStream(entry);
						}
					}
					// Failed as file.
					catch (Exception ex)
					{
					}
				}
				else
				{
					stream = languagePackFile.getInputStream();
				}

				// Continue if not null.
				if (stream != null)
				{

					in =
						new BufferedReader(
							new InputStreamReader(
								stream, "8859_1"));
					// Lines are decoded as ISO-8859-1 and split at the first '=', so a value may
					// itself contain '='; keys match case-insensitively, lines without '=' are
					// ignored, and a repeated key keeps its last value.
					String line = null;
					while ((line = in.readLine()) != null)
					{
						if (line.length() > 0)
						{
							// Key=value lines: Language, Version, Build, DranoRa.
							int param = line.indexOf("=");
							if (param != -1)
							{
								String item = line.substring(0, param);
								String value = line.substring(param+1, line.length());
								if (item.equalsIgnoreCase("Language"))
								{
									language = value;
								}
								else if (item.equalsIgnoreCase("Version"))
								{
									version = value;
								}
								else if (item.equalsIgnoreCase("Build"))
								{
									type = value;
								}
								else if (item.equalsIgnoreCase("DranoRa"))
								{
									dranoraVersion = value;
								}
							}
						}
					}

					// Pack Information.
					if (language != null &&
						version != null)
					{
						// Language and Version are required, while Build and DranoRa may be
						// missing; e.g. "Language=de_CH" plus "Version=1.2" alone give a pack with
						// no build type and a required application build of 0.
						pack = new LanguagePack(language, version, type, dranoraVersion);
					}
				}
			} 
			catch (Exception ex) {}
			finally
			{
				// Closed in the order reader, stream, zip; an IOException while closing one skips
				// the closes after it.
				try
				{
					if (in != null)
					{
						in.close();
					}
					if (stream != null)
					{
						stream.close();
					}
					if (cp != null)
					{
						cp.close();
					}
				}
				catch (IOException ex) {}
			}

			return pack;
		}
	}

	/**
	 * @return File filter for language packs.
	 */
	protected FileFilter getAppropriateFileFilter()
	{
		return OVDialogFilters.getLanguagePackFilter();
	}

	/**
	 * No items for installation.
	 * @return Message explaining that there are no items for installation.
	 */
	protected String getMessageNothing2Install()
	{
		// Same text that startCopying reports when install finds no packs.
		return mResBundle.getString("no_language_packs_found");
	}

	/**
	 * Language pack appropriate.
	 * @param resource Resource
	 * @return true if the resource is a language pack.
	 */
	protected boolean isResourceAppropriate(RemoteResource resource)
	{
		// install uses this both to count installable packs in the folder and to choose which
		// listed .ovlp files to install.
		return resource.isLanguagePack();
	}

	/**
	 * @return Name of the texts selections.
	 */
	protected String getFileFolderText()
	{
		return mResBundle.getString("SelectLanguageFileFolder");
	}

	/**
	 * @return Tooltip explaining file selection.
	 */
	protected String getFileButtonTooltip()
	{
		return mResBundle.getString("SelectLanguageFileInstallToolTip");
	}

	/**
	 * @return Tooltip explaining folder selection.
	 */
	protected String getFolderButtonTooltip()
	{
		return mResBundle.getString("SelectLanguageFolderInstallToolTip");
	}

	/**
	 * LanguagePack File
	 */
	private static class LanguagePack
	{
		/**
		 * Always overwritten by setLocale in the constructor.
		 */
		Locale mLocale = LocaleFactory.getUKEnglishInstance().getLocale();
		BuildNumber mNumber;
		String mBuildType = null;
		/**
		 * The lowest application build the pack needs, taken from the DranoRa line; a missing line
		 * gives build 0.
		 */
		BuildNumber mOVNumber;

		public LanguagePack(String localeString, String version, String type, String ovNumber)
		{
			setLocale(localeString);
			mNumber = new BuildNumber(version);
			mBuildType = type;
			mOVNumber = new BuildNumber(ovNumber);
		}

		public Locale getLocale()
		{
			return mLocale;
		}

		private void setLocale(String locale)
		{
			// Splits on underscores into language, country and variant: "de" gives de, "pt_BR"
			// gives pt and BR, "de_CH_X" gives de, CH and X; anything after the second underscore
			// stays in the variant.
			String language = locale;
			String country = "";
			String variant = "";
			int sep = locale.indexOf("_");
			if (sep != -1)
			{
				language = locale.substring(0, sep);
				country = locale.substring(sep+1);
				sep = country.indexOf("_");
				if (sep != -1)
				{
					variant = country.substring(sep+1);
					country = country.substring(0, sep);
				}
			}
			mLocale = new Locale(language, country, variant);
		}

		public BuildNumber getBuildNumber()
		{
			return mNumber;
		}

		public String getBuildType()
		{
			return mBuildType;
		}

		/**
		 * Return whether the language pack can be install on the current
		 * installed version of DranoRa.
		 * @return true if the language pack is compatible.
		 */
		public boolean isCompatible()
		{
			// Three checks run in order, each only if the previous one passed: the running build
			// must not be below the pack's DranoRa build; the pack's Version must not be below
			// LP_MIN_VERSION; and a non-empty Build type must be accepted by OVFeatureManager,
			// unless the running build type name is empty.
			boolean ok = true;
			DebugUtils.print(
				DranoRaDebugControl.INSTALLATION,
				 "DRANORA: (curr="+OV_BUILD_VERSION.toString()+")/(min="+mOVNumber.toString()+")");
			// compareTo returns only -1, 0 or 1, so -1 means strictly lower.
			if (OV_BUILD_VERSION.compareTo(mOVNumber) == -1)
			{
				ok = false;
				DebugUtils.println(DranoRaDebugControl.INSTALLATION, " - failed");
			}
			else
			{
				DebugUtils.println(DranoRaDebugControl.INSTALLATION, " - ok");
				DebugUtils.print(
					DranoRaDebugControl.INSTALLATION,
					 "LANGUAGEPACKS: (curr="+mNumber.toString()+")/(min="+LP_MIN_VERSION.toString()+")");
				if (mNumber.compareTo(LP_MIN_VERSION) == -1)
				{
					ok = false;
					DebugUtils.println(DranoRaDebugControl.INSTALLATION, " - failed");
				}
				else
				{
					DebugUtils.println(DranoRaDebugControl.INSTALLATION, " - ok");
					DebugUtils.print(
						DranoRaDebugControl.INSTALLATION,
						"BUILDS: (" + getBuildType() + ")/(" + OVFeatureManager.getBuildTypeName() + ")");
					if (getBuildType() != null &&
						getBuildType().length() > 0 &&
						!OVFeatureManager.isBuildTypeCompatible(getBuildType()) &&
						OVFeatureManager.getBuildTypeName().length() != 0)
					{
						ok = false;
						DebugUtils.println(DranoRaDebugControl.INSTALLATION, " - failed");
					}
					else
					{
						DebugUtils.println(DranoRaDebugControl.INSTALLATION, " - ok");
					}
				}
			}

			return ok;
		}

		public boolean isUpgrade(LanguagePack exisitingLP)
		{
			if (exisitingLP != null)
			{
				// True only for a strictly higher Version, e.g. 1.3 over 1.2; 1.2 over 1.2 is not
				// an upgrade, while 1.2.0 over 1.2 is, because a longer number with an equal
				// prefix ranks higher.
				int compare = mNumber.compareTo(exisitingLP.getBuildNumber());
				DebugUtils.println(
					DranoRaDebugControl.INSTALLATION, "UPGRADE: (new="+mNumber+
					")/(curr="+exisitingLP.getBuildNumber()+") - "+(compare == 1));
				return compare == 1;
			}
			// With nothing installed, any pack counts as an upgrade.
			return true;
		}
	}

	/**
	 * LanguagePack build number encapsulation.
	 */
	public static class BuildNumber
	{
		/**
		 * Dot-separated numeric parts in order; holds a single 0 for a null or empty string.
		 */
		private final List<Integer> buildNumbers = new Vector<>();

		public BuildNumber(String buildString)
		{
			if (buildString == null || buildString.length() == 0)
			{
				buildNumbers.add(Integer.valueOf(0));
			}
			else
			{
				// Each pass consumes one dotted part; a part NumberParser rejects is dropped
				// rather than stored, so "1.x.3" gives [1, 3], and a string with no valid part
				// leaves the list empty.
				while (buildString.length() > 0)
				{
					int dot = buildString.indexOf('.');
					if (dot != -1)
					{
						try
						{
							buildNumbers.add(Integer.valueOf(NumberParser.parseIntegerUK(buildString.substring(0, dot))));
						}
						catch (ParseException pex) {}
						buildString = buildString.substring(dot+1, buildString.length());
					}
					else
					{
						try
						{
							buildNumbers.add(Integer.valueOf(NumberParser.parseIntegerUK(buildString)));
						}
						catch (ParseException pex) {}
						buildString = "";
					}
				}
			}
		}

		public List<Integer> getBuildNumbers()
		{
			return buildNumbers;
		}

		/**
		 * Returns -1, 0 or 1. Parts are compared pairwise over the shorter length, and if all of
		 * those are equal the number with more parts is larger; e.g. 1.10 against 1.9 gives 1
		 * since 10 > 9, and 2.0 against 2 gives 1.
		 */
		public int compareTo(BuildNumber build)
		{
			int thisSize = getBuildNumbers().size();
			int thatSize = build.getBuildNumbers().size();
			int thisValue = 0;
			int thatValue = 0;

			// Test More digits.
			if (thisSize > thatSize)
			{
				for (int i = 0; i < thatSize; i++)
				{
					thisValue = getBuildNumbers().get(i);
					thatValue = build.getBuildNumbers().get(i);
					if (thatValue > thisValue)
					{
						return -1;
					}
					else if (thatValue < thisValue)
					{
						return 1;
					}
				}

				return 1;
			}
			// Test more digits
			else if (thisSize < thatSize)
			{
				for (int i = 0; i < thisSize; i++)
				{
					thisValue = getBuildNumbers().get(i);
					thatValue = build.getBuildNumbers().get(i);
					if (thatValue > thisValue)
					{
						return -1;
					}
					else if (thatValue < thisValue)
					{
						return 1;
					}
				}

				return -1;
			}

			// Test same digits.
			else
			{
				for (int i = 0; i < thisSize; i++)
				{
					thisValue = getBuildNumbers().get(i);
					thatValue = build.getBuildNumbers().get(i);
					if (thatValue > thisValue)
					{
						return -1;
					}
					else if (thatValue < thisValue)
					{
						return 1;
					}
				}

				return 0;
			}
		}

		/**
		 * Represent the build number with dots.
		 * @return Build number as String.
		 */
		public String toString()
		{
			// Joins the parts with dots, e.g. [2, 5, 1] gives "2.5.1"; an empty list gives an
			// empty string.
			StringBuilder returnSB = new StringBuilder();
			if (buildNumbers.size() > 0)
			{
				for (int i = 0; i < buildNumbers.size(); i++)
				{
					if (i == buildNumbers.size()-1)
					{
						returnSB.append(buildNumbers.get(i));
					}
					else
					{
						returnSB.append(buildNumbers.get(i)+".");
					}
				}
			}
			return returnSB.toString();
		}
	}
}
