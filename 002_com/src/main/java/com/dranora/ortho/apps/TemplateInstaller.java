package com.dranora.ortho.apps;

import com.pellarix.common.versioning.Version;
import com.dranora.env.typelists.Species;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.TemplateHeaderZipHandler;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.OVDialogFilters;
import com.dranora.ortho.gui.splash.OVSplashScreen;
import com.dranora.ortho.manufacturer.ProductItem;
import com.dranora.ortho.manufacturer.TemplateLoadingException;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.util.DebugUtils;

import java.awt.EventQueue;

import javax.swing.filechooser.FileFilter;

/**
 * Installation of template files.
 */
public class TemplateInstaller extends AbstractInstallerApplication {

	private static final String INSTALLER_NAME = "TemplateInstallerName";			//$NON-NLS-1$
	private static final String INSTALLER_DESCRIPTION = "TemplateInstallerDescription";	//$NON-NLS-1$

	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.apps.ResBundle"); //$NON-NLS-1$

	//number of times to check if resource exists
    private static final int CHECKING_TIMES = 3;

  //installation status specific to templates
	private static final int INSTALLATION_CONTINUE = 1;	//Start/continue installing
	/**
	 * 1xx codes mean installed, 2xx mean rejected before anything is written, and 3xx mean failed
	 * while writing.
	 */
	private static final int INSTALLATION_OK_BACKUP = 101;	//Installed - backup made
	private static final int INSTALLATION_OK_NOBACKUP = 102;	//Installed - no backup made
	private static final int INSTALLATION_ERROR_FAULTY = 201;	//Failed installation, template is faulty
	private static final int INSTALLATION_ERROR_SPECIES = 202;	//Failed installation, species incorrect
	private static final int INSTALLATION_WARN_EXISTS = 203;	//Not installed, a same or more recent template already present
	private static final int INSTALLATION_ERROR_COPY = 301;	//Failed installation, unable to copy/write file to destination
	private static final int INSTALLATION_ERROR_BACKUP = 302; //Failed installation, unable to create backup

	//Folder templates are installed to.
	private static final RemoteResource DESTINATION_FOLDER = RemoteServices.getTemplatesFolder();

	/**
	 * The actual installer.
	 */
	protected static class TemplateCopier extends InstallerCopier {
		/**
		 * Sole constructor
		 * @param parent the owning installer
		 */
		public TemplateCopier(TemplateInstaller parent) {
			super(parent);
		}

		/**
		 * Copying core method.
		 * @return true if copying succeeded in some respect
		 */
		@Override
		public boolean startCopying() {

			boolean copied = false;
			// Both GUI toggles are queued to the event dispatch thread in order, so the controls
			// are disabled for the whole run and re-enabled after the final message.
			EventQueue.invokeLater(new GuiEnabler(false, mParent));
			mParent.addStatusMessage(mResBundle.getString("starting_installation")); //$NON-NLS-1$

			// If the source is the destination folder itself, nothing is copied and the run still
			// counts as successful.
			if (!mParent.mSource.getFile().equals(mDestFolder.getFile())) {
				if (install()) {

					// With nothing found or any error, the result is false even if some templates
					// were installed. Warnings alone still count as success.
					if (mCountTotal == 0) {
						mParent.addStatusMessage(mResBundle.getString("no_templates_found")); //$NON-NLS-1$
					}
					else if (mCountError > 0) {
						mParent.addStatusMessage(mResBundle.getString("num_template_installed_error", new I18NString[]{I18NString.getI18NString(mCountInstalled),  //$NON-NLS-1$
								I18NString.getI18NString(mCountTotal), I18NString.getI18NString(mCountError), I18NString.getI18NString(mCountWarnings)}));
					}
					else if (mCountWarnings > 0) {
						copied = true;
						mParent.addStatusMessage(mResBundle.getString("num_template_installed_warnings", new I18NString[]{I18NString.getI18NString(mCountInstalled), I18NString.getI18NString(mCountTotal), I18NString.getI18NString(mCountWarnings)})); //$NON-NLS-1$
					}
					else {
						copied = true;
						mParent.addStatusMessage(mResBundle.getString("num_template_installed", new I18NString[]{I18NString.getI18NString(mCountInstalled), I18NString.getI18NString(mCountTotal)})); //$NON-NLS-1$
					}
				}
				else {
					mParent.addStatusMessage(mResBundle.getString("templates_cant_write", I18NString.getI18NString(mDestFolder.getFile()))); //$NON-NLS-1$
				}
			}
			else {
				copied = true;
				mParent.addStatusMessage(mResBundle.getString("template_already_installed_correctly")); //$NON-NLS-1$
			}
			EventQueue.invokeLater(new GuiEnabler(true, mParent));

			return copied;
		}

		/**
		 * Copy all legal files from source folder to destination.
		 * @return true if the destination folder could be written to
		 */
		public boolean install() {

			RemoteResource fromFile = mParent.mSource;
			boolean move = mParent.mMoveFiles;
			boolean inSuccess = false;

			//Need to have write access to toFile (folder)
			if (!mDestFolder.canWriteInFolder()) {
				// Without write access nothing is touched and the header zip is kept. startCopying
				// then reports that the folder cannot be written.
				DebugUtils.println(DranoRaDebugControl.INSTALLATION, "TemplateInstaller.install() CAN'T WRITE"); //$NON-NLS-1$
			}
			else {
				inSuccess = true;

				if (fromFile.exists()) {
					DebugUtils.println(DranoRaDebugControl.INSTALLATION, "TemplateInstaller.install() fromFile="+fromFile.getFile()+" toFile="+mDestFolder.getFile()); //$NON-NLS-1$ //$NON-NLS-2$
					if (!fromFile.getFile().equals(mDestFolder.getFile())) {
						boolean uncertain = false;
						boolean single = !fromFile.isFolder();
						if (single) {
							// Progress runs from 0 to 2 for the single file and is set to the end
							// once it is done.
							mParent.setProgressBarMaximum(2);				//single-progress - installing one template file
							installTemplateFile(fromFile, mDestFolder, move, 0);
							// The count is raised after the install, so this file uses progress
							// index 0.
							mCountTotal++;									//total up here for single template file installation
							mParent.setProgressBarStatus(2);
						}
						else {
							// A folder selection installs every appropriate template without the
							// confirmation dialog.
							uncertain = true;								//folder: install all found templates without asking
						}

						int templates = 0;
						// For a single file, its parent folder is scanned so sibling templates can
						// be offered as well.
						RemoteResource fileFolder = single ? fromFile.getParent() : fromFile;

						RemoteResource[] files = fileFolder.getContents(RemoteResource.getActiveDBExtensions());
						if (files != null) {
							for (int i=0; i<files.length; i++) {
								if (mParent.isResourceAppropriate(files[i])) {
									templates++;
								}
							}
						}
					
						boolean ok = uncertain;
						// In single-file mode mCountTotal is already 1 here, so the user is asked
						// only when the parent folder holds another appropriate template. With 3
						// active databases in that folder, templates is 3 and the remaining
						// progress range is 3 - 1 = 2.
						if (!ok && templates > mCountTotal) {
							ok = OVDialogFactory.showConfirmationYesNo(mParent.getParentComponent(), mResBundle.getString("copy_additional_templates"), mResBundle.getString("install_Template"), OVDialogType.QUESTION); //$NON-NLS-1$ //$NON-NLS-2$
						}
						if (ok && files != null) {

                            //install other templates to mDestFolder if doing group, single done but counted up above
							mParent.setProgressBarMaximum(templates - mCountTotal);

							for (int i=0; i<files.length; i++) {
								if (mParent.isResourceAppropriate(files[i])) {
									if (hasStopBeenActioned()) {
										break;
									}
									// This skips the file installed above, so in single-file mode
									// it is not installed or counted twice. The name comparison
									// ignores case.
									if (!files[i].getName().equalsIgnoreCase(fromFile.getName()))	//installation counted up above for single file
									{
										// The running total is used as the progress index before
										// it is incremented.
										installTemplateFile(files[i], mDestFolder, move, mCountTotal);
										mCountTotal++;
									}
								}
							}
						}

						//Remove the source if nothing is left in it
						files = fromFile.expandResource(false, true);
						// The source is removed only when it holds nothing more.
						if (files.length == 0) {
							fromFile.delete();
						}
					}
					else {
						DebugUtils.println(DranoRaDebugControl.INSTALLATION, "TemplateInstaller.install() SAME FILE"); //$NON-NLS-1$
					}
				}

				//Discard the template header zip file of the templates folder
				TemplateHeaderZipHandler.deleteTemplateHeaderZipFile(RemoteServices.getTemplatesFolder());
			}

			// The progress bar is reset on every path, including when the folder cannot be
			// written.
			mParent.resetProgressBar();

			return inSuccess;
		}

		/**
		 * Install a single file/template.
		 * @param fromFile the <code>RemoteResource</code> to install
		 * @param toFolder the install folder <code>RemoteResource</code>
		 * @param move true if the template is to be moved, else it is copied
		 * @param count index of this installation iteration
		 */
		private void installTemplateFile(RemoteResource fromFile, RemoteResource toFolder, boolean move, int count) {
			// Each stage below runs only while the status is still INSTALLATION_CONTINUE. Every
			// path must set a final status, because the switch further down throws if it is left
			// unchanged.
			int i=INSTALLATION_CONTINUE;

			mParent.setProgressBarStatus(fromFile.getName(), count);
			mParent.addStatusMessage("   " + mResBundle.getString("installingTemplate",I18NString.getI18NString(fromFile.getName()))); //$NON-NLS-1$
			Version newTemplateVersion = null;
			Version currentTemplateVersion = null;

			//check template db file version (if present)
			if (i==INSTALLATION_CONTINUE) {
				//		get version and species of this file
				Species ptSpecies = null;
				try {
					ProductItem potentialProductItem = new ProductItem(fromFile);
					newTemplateVersion = potentialProductItem.getMTLVersion();
					ptSpecies = potentialProductItem.getSpecies();
				}
				catch (TemplateLoadingException ex) {
					//FALLTHROUGH null version
				}

				// A TemplateLoadingException also ends up here, because the version is still null.
				if (newTemplateVersion == null) {
					i = INSTALLATION_ERROR_FAULTY;
				}
				else if (OVFeatureManager.getProductSpecies() != ptSpecies && OVFeatureManager.getProductSpecies() != Species.ALL && ptSpecies != Species.ALL) {
					//DranoRa must have the same species as the file we're installing.
					//Unspecified (ALL) on either side is accepted.
					i = INSTALLATION_ERROR_SPECIES;
				}
			}

			//check if same or more recent template version already exists
			if (i==INSTALLATION_CONTINUE) {
				//		get version of any existing destination folder file
				RemoteResource currentInstalledTemplate = toFolder.getChild(fromFile.getName(),false);
				if (currentInstalledTemplate != null && currentInstalledTemplate.exists()) {
					try {
						ProductItem productItem = new ProductItem(currentInstalledTemplate);
						currentTemplateVersion = productItem.getMTLVersion();
					}
					catch (TemplateLoadingException ex) {
						//FALLTHROUGH
					}
				}

				// An existing file that cannot be read has no version, so it is overwritten as if
				// nothing were installed.
				if (currentTemplateVersion != null) {
					//		compare versions
					int compareValue = newTemplateVersion.compareTo(currentTemplateVersion);
					// An equal version counts as already present, so reinstalling the same version
					// only adds a warning and leaves the installed file untouched.
					if (compareValue <= 0) {
						i = INSTALLATION_WARN_EXISTS;
					}
				}
			}

			if (i==INSTALLATION_CONTINUE) {
				//make backup, copy to temp file, then rename
				boolean inBackupOk = true;
				boolean existsMaybe = false;

				String fromFileName = fromFile.getName();
				// The copy goes to a ".tmp" sibling first and is renamed over the target only once
				// the copy has succeeded, so a failed copy leaves the installed template in place.
				RemoteResource toFileTMP = toFolder.getChild(fromFileName + ".tmp", false);	//$NON-NLS-1$
				RemoteResource toFile = toFolder.getChild(fromFileName, false);

			    // If no backup can be made, the user decides whether to overwrite anyway.
			    // existsMaybe then records that the result has no backup.
			    if (!toFile.createBackup(true)) {
			    	inBackupOk = OVDialogFactory.showConfirmationYesNo(mParent.getParentComponent(), mResBundle.getString("warning_not_backed_up", I18NString.getI18NString(fromFile.getName())), mResBundle.getString("Template_warning"), OVDialogType.QUESTION); //$NON-NLS-1$ //$NON-NLS-2$
			    	existsMaybe=true;
			    }
				//if backup was OK or the user agreed to continue without one, copy to active
			    if (!existsMaybe || inBackupOk) {
				    if (mParent.copy(fromFile, toFileTMP)) {
				    	if (toFileTMP.rename(toFile.getStrippedFilePath())) {
				    		if (!existsMaybe) {
				    			i = INSTALLATION_OK_BACKUP;		//backed up OK
				    		}
				    		else {
				    			i = INSTALLATION_OK_NOBACKUP;	//not backed up
				    		}
							// The source is deleted only after the rename has succeeded, so a
							// failed move never loses the template.
							if (move) {
								fromFile.delete();
							}
				    	}
				    	else {
				    		//moving temp file failed
				    		i = INSTALLATION_ERROR_COPY;
				    		OVDialogFactory.showMessage(mParent.getParentComponent(), mResBundle.getString("warning_not_installed", I18NString.getI18NString(fromFile.getName())), mResBundle.getString("Template_warning"), OVDialogType.ERROR); //$NON-NLS-1$ //$NON-NLS-2$
				    	}
				    }
				    else {
				    	i = INSTALLATION_ERROR_COPY;
				    	OVDialogFactory.showMessage(mParent.getParentComponent(), mResBundle.getString("warning_not_installed", I18NString.getI18NString(fromFile.getName())), mResBundle.getString("Template_warning"), OVDialogType.ERROR); //$NON-NLS-1$ //$NON-NLS-2$
				    }
				}
				else {
					// The user refused to install without a backup.
					i = INSTALLATION_ERROR_BACKUP;
				}
			}

			//log installation/deletion
			String reason="";
			switch (i) {
				case INSTALLATION_CONTINUE:
					throw new IllegalStateException("TemplateInstaller.installTemplateFile() installationStatus (INSTALLATION_CONTINUE) should be changed to correct state of installation."); //$NON-NLS-1$
				case INSTALLATION_OK_BACKUP:
					mCountInstalled++;
					reason = mResBundle.getString("installed_backup"); 				 //$NON-NLS-1$
					break;
				case INSTALLATION_OK_NOBACKUP:
					mCountInstalled++;
					reason = mResBundle.getString("installed_notbackup"); 				 //$NON-NLS-1$
					break;
				case INSTALLATION_ERROR_FAULTY:
					mCountError++;
					reason = mResBundle.getString("failed_faulty"); 		  //$NON-NLS-1$
					break;
				case INSTALLATION_ERROR_SPECIES:
					mCountError++;
					reason = mResBundle.getString("failed_species"); 			//$NON-NLS-1$
					break;
				case INSTALLATION_WARN_EXISTS:
					mCountWarnings++;
					reason = mResBundle.getString("warning_exisits"); 	  //$NON-NLS-1$
					break;
				case INSTALLATION_ERROR_COPY:
					mCountError++;
	    			reason = mResBundle.getString("failed_unabletocopy"); //$NON-NLS-1$
					break;
				case INSTALLATION_ERROR_BACKUP:
					mCountError++;
	    			reason = mResBundle.getString("failed_unabletobackup"); //$NON-NLS-1$
					break;
				default:
					throw new IllegalStateException("TemplateInstaller.installTemplateFile() installationStatus ("+i+") not correctly handled"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			mParent.addStatusMessage("     " + reason); //$NON-NLS-1$

			//when moving, failed files may be deleted after asking, outdated ones are deleted
			boolean remove = false;
			boolean moveToBroken = false;
			// INSTALLATION_ERROR_BACKUP is not in this set, so a source the user chose not to
			// overwrite without a backup is always kept, even when moving.
			boolean reportOnly = i == INSTALLATION_ERROR_FAULTY || i == INSTALLATION_ERROR_SPECIES || i == INSTALLATION_ERROR_COPY;
			if (reportOnly) {
				if (move && OVDialogFactory.showConfirmationYesNo(mParent.getParentComponent(), mResBundle.getString("deletefaultyTemplate", new I18NString[]{I18NString.getI18NString(fromFile.getName()), I18NString.getI18NString(fromFile.getFile()), I18NString.getI18NString(reason)}), mResBundle.getString("Template_warning"), OVDialogType.WARNING)) { //$NON-NLS-1$ //$NON-NLS-2$
					remove = true;
				}
			}
			else {
				//preset case when copying "old" templates, when same or newer version exists
				moveToBroken = i == INSTALLATION_WARN_EXISTS;
				// When moving, a source whose version is not newer than the installed one is
				// deleted without asking.
				if (moveToBroken && move)
				{
					remove = true;
				}
			}
            if (remove) {
            		fromFile.delete();
            }


		}
	}

	/**
	 * Creates a template installer.
	 * @param fromFile the resource to install from
	 * @param move true if the templates are to be moved, else they are copied
	 * @param installationLogFile whether an installation log file is used
	 */
	public TemplateInstaller(RemoteResource fromFile, boolean move, boolean installationLogFile) {
		super(INSTALLER_NAME, INSTALLER_DESCRIPTION, fromFile, DESTINATION_FOLDER, move, installationLogFile);
		// The copier needs the fully built installer, so it is created after the superclass
		// constructor.
		mInstallerCopier = new TemplateCopier(this);
	}

	/**
	 * Creates a template installer showing progress on a splash screen.
	 * @param splashScreen the splash screen
	 * @param fromFile the resource to install from
	 * @param move true if the templates are to be moved, else they are copied
	 * @param installationLogFile whether an installation log file is used
	 */
	public TemplateInstaller(OVSplashScreen splashScreen, RemoteResource fromFile, boolean move, boolean installationLogFile) {
		super(INSTALLER_NAME, splashScreen, fromFile, DESTINATION_FOLDER, move, installationLogFile);
		mInstallerCopier = new TemplateCopier(this);
	}

	@Override
	protected FileFilter getAppropriateFileFilter() {
		return OVDialogFilters.getTemplatesFilter();
	}

	@Override
	protected String getMessageNothing2Install() {
		return mResBundle.getString("no_templates_found"); 			 //$NON-NLS-1$
	}

	/**
	 * The same test is used to count templates and to pick the files to install, so both agree.
	 */
	@Override
	protected boolean isResourceAppropriate(RemoteResource resource) {
		//only active template databases are installed
		return (resource.isActiveDB());
	}

	@Override
	protected String getFileFolderText() {
		return mResBundle.getString("SelectTemplateFileFolder"); 		   //$NON-NLS-1$
	}

	@Override
	protected String getFileButtonTooltip() {
		return mResBundle.getString("SelectTemplateFileInstallToolTip");				//$NON-NLS-1$
	}

	@Override
	protected String getFolderButtonTooltip() {
		return mResBundle.getString("SelectTemplateFolderInstallToolTip");			//$NON-NLS-1$
	}
}
