/*
 * Represents one examination kept as a folder of files, pairing that folder with an
 * ExamStorageAnalyser that answers most queries about it. saveArchive writes a descriptor and then
 * this object to a save or commit archive, and saveObjectArchiveData adds the series descriptor
 * and the series. restoreArchive reads such an archive back through restoreObjectArchiveData,
 * which dispatches on each record's class ID. mExamination is shared by both paths: saveArchive
 * sets it before writing, a series record sets it on restore, and a failed restore clears it.
 * Deleting or unlocking files is followed by reAnalyse, which rebuilds the analyser, and the class
 * also acts as a drag source for the archive file or the folder.
 */
package com.dranora.ortho.series;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.archive.RestoreException;
import com.dranora.archive.RestoreHandledException;
import com.dranora.env.typelists.Species;
import com.dranora.examstorage.dicom.DicomStudy;
import com.dranora.examstorage.dicom.DicomUtils;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.archive.OrthoArchiveStream;
import com.dranora.ortho.archive.OrthoRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Arguments;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.PathSettings;
import com.dranora.ortho.env.Version;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.extend.adapters.pathspeed.GEPathSpeed;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.transfer.DataTransfer;
import com.dranora.ortho.series.transfer.SaveType;
import com.dranora.util.DebugUtils;
import com.dranora.util.FileManagement;
import com.dranora.util.VersionTranslator;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

/**
 * ExaminationStorage holds one Examination held as a folder of files.
 * It contains an ExamStorageAnalyser to interrogate the saved files and
 * determine if this storage is an already committed archive.
 */
public class ExaminationStorage implements DranoRaArchivable, Transferable {

	/**
	 * Shared bundle for every dialog and error text shown by this class, looked up by key.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.series.ResBundle");

	/**
	 * Codes compared with the value the host server returns from saveMetaData in finishSave: 0 is
	 * success, 10 to 12 give the "unable to save" warning, 21 gives the permission warning, and
	 * any other value, listed here or not, falls to the system-administrator warning.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_TEMP_FAILURE = 10;
	public static final int STATUS_FILENOTFOUND_FAILURE = 11;
	public static final int STATUS_FILENOTREADABLE_FAILURE = 12;
	public static final int STATUS_PERMISSION_FAILURE = 21;
	public static final int STATUS_PERM_FAILURE = 50;
	public static final int STATUS_BADEXAMID_FAILURE = 51;
	public static final int STATUS_NULLEXAM_FAILURE = 52;
	public static final int STATUS_BADCONFIGID_FAILURE = 53;
	public static final int STATUS_FCEERROR_FAILURE = 54;
	public static final int STATUS_SECURITY_FAILURE = 55;
	public static final int STATUS_SAVEERROR_FAILURE = 56;
	/**
	 * Same text as the literal default archive body used by getArchiveName and extractArchive.
	 */
	public static final String ARCHIVE_FILE_NAME = "Saved";

	/**
	 * Folder of the examination; the constructor rejects anything that is not a folder.
	 */
	private RemoteResource mPath;
	/**
	 * Analyser of the folder's files; reAnalyse replaces it, so callers must not keep a reference
	 * across deletes or restores.
	 */
	private ExamStorageAnalyser mExamStorage;
	/**
	 * Series being saved or last restored; null until one of those sets it, and reset to null when
	 * a restore fails.
	 */
	private Series mExamination;

	/**
	 * Returned as is by getTransferDataFlavors whenever there is something to drag; the copy
	 * constructor shares the same array.
	 */
	private transient DataFlavor [] mDragFlavours = { DataFlavor.javaFileListFlavor, DataFlavor.stringFlavor };

	private transient String mDisplayName;
	/**
	 * 1 for a commit archive, 2 for a save archive, 0 until saveArchive runs on this instance;
	 * read only by getArchiveTypeName.
	 */
	private transient int mArchiveType;
	/**
	 * Set from the user's choice in the failure dialog of restoreArchive and checked straight
	 * after it to decide whether files are deleted.
	 */
	private transient boolean mDeleteArchive;
	/**
	 * Passed to every new analyser, both here and in reAnalyse.
	 */
	private transient boolean mExtractArchives = true;
	/**
	 * Reset to false by each method that deletes or renames files, so a warning can be given again
	 * for the new contents.
	 */
	private transient boolean mErrorInFileWarned = false;
	private transient SendStatus mSendStatus = SendStatus.SEND_STATUS_UNSENT;
	/**
	 * Cleared by restoreObjectArchiveData when a save archive can be viewed but not used.
	 */
	private transient boolean mEditable = true;
	/**
	 * Only stored by setPatientDataOverride and returned by getPatientOverride.
	 */
	private transient boolean mPatientDataOverride;

	/**
	 * Extracts archives by default.
	 */
	public ExaminationStorage( RemoteResource path ) {
		this( path, true );
	}

	/**
	 * Creates a storage from a folder.
	 */
	public ExaminationStorage( RemoteResource path, boolean extractArchives ) {
		mExtractArchives = extractArchives;
		mPath = path;
		// The check runs before the analyser is built, so a file path fails with no analyser
		// created.
		if ( path.isFolder() == false ) {
			throw new IllegalArgumentException( "ExaminationStorage.<init>( " + path + ") Attempt to set storage to a FILE rather than a FOLDER" );
		} else {
			mExamStorage = new ExamStorageAnalyser( path, this, extractArchives );
		}
		mEditable = true;
	}

	/**
	 * Copies references, so both storages share the same analyser and series. Fields not copied
	 * take their defaults: send status UNSENT, archive type 0, no delete request and no patient
	 * override; a null display name makes toString fall back to the exam name.
	 */
	public ExaminationStorage( ExaminationStorage ser ) {
		mPath = ser.mPath;
		mExamStorage = ser.mExamStorage;
		mExamination = ser.mExamination;
		mDragFlavours = ser.mDragFlavours;
		mErrorInFileWarned = ser.mErrorInFileWarned;
		mExtractArchives = ser.mExtractArchives;
		mEditable = ser.mEditable;
		mDisplayName = null;
	}


	/**
	 * Send state is only stored and returned here; nothing in this class changes it by itself.
	 */
	public enum SendStatus { SEND_STATUS_UNSENT, SEND_STATUS_SENDING, SEND_STATUS_PENDING, SEND_STATUS_RETRY, SEND_STATUS_FAILED, SEND_STATUS_UNKNOWN }
	public void setSendStatus( SendStatus status ) { mSendStatus = status; }
	public SendStatus getSendStatus() { return mSendStatus; }

	public boolean hasWarned() { return mErrorInFileWarned; }
	public void setWarned( boolean warned ) { mErrorInFileWarned = warned; }

	/**
	 * These delegating methods do nothing when there is no analyser.
	 */
	public void clearPixels() {
		if ( mExamStorage != null ) {
			mExamStorage.clearPixels();
		}
	}
	/**
	 * NOTE this might invalidate a currently viewed Exam if the image count differs.
	 */
	public void reAnalyse() {
		// Builds a fresh analyser from the current folder contents, dropping everything the old
		// one had cached.
		mExamStorage = new ExamStorageAnalyser( mPath, this, mExtractArchives );
	}
	public void deleteImageFromExamFile( RemoteResource image ) {
		if ( mExamStorage != null ) {
			mExamStorage.deleteImageFromExamFile( image );
		}
	}
	public void duplicateImageInExamFile( RemoteResource originalImage, RemoteResource newImage ) {
		if ( mExamStorage != null ) {
			mExamStorage.duplicateImageInExamFile( originalImage, newImage );
		}
	}
	public void writeSERFile( boolean replaceExisting, Series ser ) {
		if ( mExamStorage != null ) {
			mExamStorage.writeSERFile( replaceExisting, ser );
		}
	}

	// Writes the series to a save or commit archive in the exam output folder.
	public void saveArchive( Series exam ) {
		saveArchive( exam, null );
	}
	/**
	 * Writes a commit archive when the series is read-only and a save archive otherwise. With a
	 * caller stream the archive goes there; the resource is still made so its name can be
	 * recorded, but it is never written, deleted or finished. Status bar steps 2 to 8 mark
	 * progress.
	 */
	public void saveArchive( Series exam, OutputStream userOutStream ) {
		boolean isSave = ! exam.getReadOnly();
		boolean badArchive = false;
		RemoteResource saveResource = null;
		OrthoArchiveStream saveStream = null;
		try {
			// The archive name depends on the current series name or on the output-name features,
			// as worked out in getArchiveName.
			saveResource = isSave ? makeSaveFile() : makeCommitFile();

			if ( userOutStream != null ) {
				saveStream = new OrthoArchiveStream( userOutStream );
			} else {
				saveStream =  new OrthoArchiveStream( saveResource.getOutputStream() );
			}
			MainFrame.getStatusBar().setStatus( 2 );
			saveStream.setSave( isSave );
			MainFrame.getStatusBar().setStatus( 3 );
			saveStream.setApplicationName( OVFeatureManager.getProductName() );
			saveStream.setApplicationBuild( OVFeatureManager.getBuildName() );
			saveStream.setApplicationVersion( Version.getVersionString() + " " + Version.getBuildStageString() + " (" + Version.getBuildString() + ")" );
			saveStream.setArchiveName( saveResource.getRealName() );
			// 2 = save archive, 1 = commit archive
			mArchiveType = isSave ? 2 : 1;
			saveStream.setArchiveType( mArchiveType );
			MainFrame.getStatusBar().setStatus( 4 );

			// The descriptor must be written before the object data, since the restore side reads
			// it to decide version compatibility.
			saveStream.saveDescriptor();
			// saveObjectArchiveData reads mExamination, so it has to be set before
			// saveObjectArchive runs.
			mExamination = exam;
			MainFrame.getStatusBar().setStatus( 5 );
			saveObjectArchive( saveStream );
			MainFrame.getStatusBar().setStatus( 6 );
			// The stream can flag a bad archive without throwing, so its flag is checked as well
			// as exceptions.
			badArchive = saveStream.getBadArchive();
			MainFrame.getStatusBar().setStatus( 7 );
			MainFrame.getStatusBar().setStatus( 8 );
		} catch ( IOException e ) {
			badArchive = true;
			Log.reportException( "COMMIT failed", e );
		} catch ( ClassNotFoundException e ) {
			badArchive = true;
			Log.reportException( "COMMIT failed", e );
		} catch ( OutOfMemoryError e ) {
			// Frees memory before building the report string and showing the dialog.
			System.gc();
			StringBuilder sb = new StringBuilder();
			sb.append( e.getMessage() + "\n" );
			StackTraceElement [] stackTrace = e.getStackTrace();
			for ( StackTraceElement ste : stackTrace ) {
				sb.append( ste.getClassName() + ", " + ste.getMethodName() + " ( " + ste.getLineNumber() + " )" );
			}
			
			DebugUtils.println("OOM Exception: " + sb.toString() );
			Log.reportException( "COMMIT failed", e );
			// For our own file, the user is told, the stream is closed and the application quits.
			// For a caller stream, the error is rethrown after the finally block below has closed
			// the stream.
			if ( userOutStream == null ) {
				badArchive = true;
				String message;
				if ( isSave ) {
					message = mResBundle.getString( "Out_of_memory_save" );
					OVDialogFactory.showMessage( message, OVDialogType.ERROR );
				} else {
					message = mResBundle.getString( "Out_of_memory_commit" );
					OVDialogFactory.showMessage( message, OVDialogType.ERROR );
				}
				try {
					saveStream.close();
				} catch ( Exception err ) {
					badArchive = true;
				}
				Environment.quit( false, true );
			} else {
				// Because of this rethrow, finishSave is never reached.
				throw e;
			}

		} catch ( Throwable t ) {
			badArchive = true;
			Log.reportException( "COMMIT failed", t );
		} finally {
			// A stream that was never created counts as a bad archive, so a partly made resource
			// is removed.
			try {
				if ( saveStream != null ) {
					saveStream.close();
				} else {
					badArchive = true;
				}
			} catch ( Exception err ) {
				badArchive = true;
			} finally {
				// On failure, only a file we created is deleted. On success, temporary files are
				// renamed and X-ray files removed for our own file only, while the series folder
				// is deleted whenever the feature asks for it, even for a caller stream.
				if ( badArchive ) {
					try {
						if ( userOutStream == null && saveResource != null ) {
							saveResource.delete();
						}
					} catch ( Exception err ) { }
				} else {
					if( userOutStream == null ) {
						renameTempArcFiles();
						deleteXRays();
					}

					if( OVFeatureManager.deleteXrayFolderOnSave() )
					{
						deleteSeries();
					}
				}
			}
		}

		// Only a good archive written to our own file gets finished
		if ( saveStream != null && ! badArchive && userOutStream == null ) {
			// Reports the archive to the host server or writes the usage log, and may delete the
			// saved file if the server rejects it.
			finishSave( exam, saveResource );
		}
	}

	public void deleteXRays() {
		// X-ray files are removed only when images go into the archive and a series has been saved
		// through this storage.
		if( OVFeatureManager.archiveImages() && mExamination != null ) {
			mExamination.removeXRayFiles();
		}
	}

	/** Rename a series of well known temporary file to their 'normal' names ready for archiving.
	 */
	public void renameTempArcFiles() {
		// The output folder is derived from the series folder each time, not cached.
		RemoteResource outFolder = RemoteServices.getExamOutput( mPath );
		outFolder.renameTempFiles();
	}

	public void deleteTempArcFiles() {
		RemoteResource outFolder = RemoteServices.getExamOutput( mPath );
		outFolder.deleteTempFiles();
	}

	/**
	 * Restores the series from the folder's archive into this storage. Restoring a commit archive
	 * needs commit permission; a save archive needs save or commit permission. Each failure is
	 * collected into a log exception and a display message, then handled once at the end with a
	 * dialog, optional deletion and cancelling the series. Success instead refreshes the analyser
	 * and reads the patient notes.
	 */
	public void restoreArchive() {
		Exception logException = null;
		String displayErrorMessage = null;
		String logErrorMessage = "";
		boolean showDeleteDialog = true;
		boolean reportException = true;

		// Callers must only call this on a folder that holds a commit or save archive; otherwise
		// it throws before touching the status bar.
		if ( isArchive() || isSave() ) {
			if (  ( isArchive() && OVFeatureManager.permitCommit() )
					|| ( isSave()    && ( OVFeatureManager.permitSave() || OVFeatureManager.permitCommit() ) ) ) {
				boolean allowSpecies = false;
				Species allowedSpecies = OVFeatureManager.getProductSpecies();
				Species arcSpecies = getSpecies();
				// For example, a product limited to one species can open an archive of that
				// species or one with no species set, but an archive of another species gets the
				// permissions message.
				if ( allowedSpecies == Species.ALL || arcSpecies == Species.NOT_SET || arcSpecies == allowedSpecies ) {
					allowSpecies = true;
				}
				if ( allowSpecies ) {
					// Maximum of 8 matches the steps 1 to 8 set during restore and at its end.
					MainFrame.getStatusBar().setStatusBarMaximum(8);
					MainFrame.getStatusBar().setStatus( mResBundle.getString("Archive_restore"), 1 );

					ObjectRestoreStream restore = null;
					InputStream is = null;
					try {
						MainFrame.getStatusBar().setStatus( 2 );
						is = mExamStorage.getArchiveFile().getInputStream();
						restore = (ObjectRestoreStream) new OrthoRestoreStream( is );
						MainFrame.getStatusBar().setStatus( 3 );
						((OrthoRestoreStream) restore).setSave( isSave() );
						MainFrame.getStatusBar().setStatus( 4 );
						
						MainFrame.getStatusBar().setStatus( 5 );
						// Clears the temporary folder before any restored data can be written into
						// it.
						PathSettings.clearTemporaryFolder();
						MainFrame.getStatusBar().setStatus( 6 );
						// The stream fills in this same object by calling restoreObjectArchiveData
						// for each record, which sets the series, exam ID and name.
						ExaminationStorage storage = restore.restoreObjectReference( this );
						assert storage == this;
						MainFrame.getStatusBar().setStatus( 7 );
						// If no series record was restored, the failure goes through the
						// RestoreException handler below like any other restore error.
						if ( mExamination == null ) {
							I18NString name = I18NString.getI18NString( OVFeatureManager.getProductName() );
							displayErrorMessage = mResBundle.getString(  "Error_restore", name );
							throw new RestoreException( displayErrorMessage + " Examination was NULL in:" + this.getClass().getSimpleName(), displayErrorMessage );
						}
					} catch ( IllegalStateException ill ) {
						logErrorMessage = "IllegalStateException";
						logException = ill;
						I18NString name = I18NString.getI18NString( OVFeatureManager.getProductName() );
						displayErrorMessage = mResBundle.getString( "Error_restore", name );
					} catch ( ClassNotFoundException cnf ) {
						logErrorMessage = "ClassNotFoundException";
						logException = cnf;
						I18NString name = I18NString.getI18NString( OVFeatureManager.getProductName() );
						displayErrorMessage = mResBundle.getString( "Error_restore", name );
					} catch ( NullPointerException np ) {
						logErrorMessage = "NullPointerException";
						logException = np;
						I18NString name = I18NString.getI18NString( OVFeatureManager.getProductName() );
						displayErrorMessage = mResBundle.getString( "Error_restore", name );
					} catch ( EOFException np ) {
						logErrorMessage = "EOFException";
						logException = np;
						I18NString name = I18NString.getI18NString( OVFeatureManager.getProductName() );
						displayErrorMessage = mResBundle.getString( "Error_restore", name );
					} catch ( RestoreHandledException psr ) {
						logException = psr;
						displayErrorMessage = psr.getDisplayMessage();
						logErrorMessage	= psr.getLogMessage();
						showDeleteDialog = psr.showDeleteDialog();
						reportException = psr.reportException();
					} catch ( RestoreException psr ) {
						logException = psr;
						displayErrorMessage = psr.getDisplayMessage();
						logErrorMessage	= psr.getLogMessage();
						showDeleteDialog = psr.showDeleteDialog();
						reportException = psr.reportException();
					} catch ( IOException io ) {
						logErrorMessage = "IOException";
						logException = io;
						String outputMessage = io.getMessage();
						if( outputMessage != null ) {
							outputMessage = outputMessage.replaceAll( "com.dranora.ortho.manufacturer.", "" );
						} else {
							outputMessage = "<Unknown>";
						}
						I18NString name = I18NString.getI18NString( OVFeatureManager.getProductName() );
						displayErrorMessage = mResBundle.getString( "Error_restore", name ) + "\n" + outputMessage;
					} catch ( Exception ex ) {
						logErrorMessage = "General Exception";
						logException = ex;
						I18NString name = I18NString.getI18NString( OVFeatureManager.getProductName() );
						displayErrorMessage = mResBundle.getString( "Error_restore", name );
					} finally {
						// Both streams are closed whatever happened; close failures are logged and
						// do not change the result.
						if ( restore != null ) {
							try { restore.close(); } catch ( IOException e ) { Log.reportException( "Can't close archive file.", e ); }
						}
						if ( is != null ) {
							try { is.close(); } catch ( IOException e ) { Log.reportException( "Can't close archive file.", e ); }
						}
					}
				} else {
					// A species mismatch is handled like a permission failure and offers deletion.
					showDeleteDialog = true;
					logException = new Exception( "Attempt to restore a disallowed species." );
					I18NString name = I18NString.getI18NString( OVFeatureManager.getProductName() );
					displayErrorMessage = mResBundle.getString( "Error_restore_permissions", name );
				}
			} else {
				showDeleteDialog = true;
				if ( isArchive() ) {
					logException = new Exception( "Attempt to restore a committed examination when not allowed." );
				} else {
					logException = new Exception( "Attempt to restore a saved examination when not allowed." );
				}
				I18NString name = I18NString.getI18NString( OVFeatureManager.getProductName() );
				displayErrorMessage = mResBundle.getString( "Error_restore_permissions", name );
			}
		} else {
			throw new IllegalArgumentException( "Attempt to restore examination that does not have an archive" );
		}
		MainFrame.getStatusBar().setStatus( 8 );
		// Any restore failure leaves a log exception set, which makes this failure branch run.
		if ( logException != null ) {
			Log.reportError("Attempt to restore series FAILED - " + logErrorMessage );
			mExamination = null;
			if ( showDeleteDialog ) {
				String [] buttons = new String[3];

				buttons[0] = mResBundle.getString( "keep" );
				buttons[1] = mResBundle.getString( "delete" );
				buttons[2] = mResBundle.getString( "cancel" );

				int answer = OVDialogFactory.showConfirmationCustom( displayErrorMessage + "\n\n" + mResBundle.getString( "Delete_archive_data" ), mResBundle.getString( "warning" ), buttons, OVDialogType.WARNING );
				// Index 1 is the "delete" button; "keep" (0) and "cancel" (2) leave the files in
				// place.
				mDeleteArchive = ( answer == 1 );
			} else {
				OVDialogFactory.showMessage( displayErrorMessage, OVDialogType.ERROR );
			}
			// Only report an exception that is not a handled one
			if( reportException ) { Log.reportException( logException ); }

			// always unlock and delete the archive image files if requested
			unlockArchive();

			// Without archived images, only output files go; with them, the whole series is
			// deleted, then its folder.
			if ( mDeleteArchive ) {
				if( !OVFeatureManager.archiveImages() ) {
					deleteAllOutputFiles();
				} else {
					deleteSeries();
					deleteSeriesFolder();
				}
			}
			// Always fully cancel the series
			Environment.getActions().getCancelSeriesAction().close( false );
		} else {
			// Success path: the analyser is rebuilt from the restored files before the patient
			// notes are read into it.
			Log.getUsageLog().println( "RESTORED series " + mExamStorage.getArchiveFile() + ", examID=" + mExamination.getExamID() );

			reAnalyse();
			mExamStorage.readPatientNotesFile();
		}

		MainFrame.getStatusBar().reset2Idle();
		Series.getCurrentSeries().setEditingIdle( true );
	}

	/**
	 * Stores a whole archive given as bytes in the series folder. Only the descriptor is parsed,
	 * to pick the file name, and the bytes are written unchanged. Every failure is swallowed, so
	 * the caller gets no sign whether the file was written.
	 */
	public void extractArchive( byte [] arcData ) {
		ObjectRestoreStream restore = null;
		OutputStream arcOutStream = null;
		ByteArrayInputStream byteStream = null;
		try {
			byteStream = new ByteArrayInputStream( arcData );
			restore = new OrthoRestoreStream( byteStream );
			// Name used when the descriptor can't be read or carries no usable name.
			String archiveName = "Saved." + RemoteResource.getCheckCommitFileExtension();
			if( restore.readDescriptor() ) {
				// The stored name is cut to its last path element so the file always lands in the
				// series folder.
				archiveName = archiveBaseName( restore.getArchiveName(), archiveName );
			}
			RemoteResource archive = makeInbasketArchiveFile( archiveName );

			arcOutStream = archive.getOutputStream();
			arcOutStream.write( arcData );
		}
		catch ( Exception ex ) {
		}
		finally {
			if ( byteStream != null ) {
				try { byteStream.close(); } catch ( Exception e ) { }
			}
			if ( restore != null ) {
				try { restore.close(); } catch ( Exception e ) { }
			}
			if ( arcOutStream != null ) {
				try { arcOutStream.close(); } catch ( Exception e ) { }
			}
		}
	}


	/*
	 * *******************************************************
	 * DranoRaArchivable                                    *
	 * *******************************************************
	 */
	public void saveObjectArchive( ObjectArchiveStream save ) throws IOException, ClassNotFoundException {
		// Writes this object under the DRANORA_ARC class ID, which restoreObjectArchiveData
		// accepts and ignores.
		save.writeComplexObject( this, DRANORA_ARC );
	}
	public void saveObjectArchiveData( ObjectArchiveStream save ) throws IOException, ClassNotFoundException {
		// Writes the descriptor before the series; the exam ID comes from the analyser, the rest
		// from the series, so mExamination must be set before this is called.
		SeriesDescriptor descriptor = new SeriesDescriptor( mExamination.getPatient(), mExamStorage.getExamID(), mExamination.getExamName(), mExamination.getSpeciesType() );
		descriptor.saveObjectArchive( save );
		mExamination.saveObjectArchive( save ); // And its children...
	}

	public void restoreObjectArchiveData( ObjectRestoreStream restore ) throws OptionalDataException, ClassNotFoundException, IOException {
		// Each record is handled by its class ID; records with any other ID are skipped instead of
		// failing the restore.
		switch ( restore.getClassID() ) {
			case	DRANORA_ARC :
				break;
			case SERIES_ARC :
				{
					Series exam = Series.restoreSeries( restore );
					Series.setCurrentSeries( exam ); // This needs to happen before below !
					// The storage is given to the series before its references are restored, and
					// set on it only if the restored reference is the same object.
					exam.specifyStorage(this);
					mExamination = restore.restoreObjectReference( exam );
					if ( exam == mExamination ) {
						exam.setStorage( this );
					}
					break;
				}
			case DESCRIPTOR_ARC :
			{
				// A commit archive the application can't view aborts the restore. A save archive
				// that can't be used is either opened read-only, with mEditable false, or aborts
				// with a message; a usable one is editable.
				VersionTranslator translatedVersion = new VersionTranslator( restore.getApplicationVersion() );
				DebugUtils.println("##### RESTORING ARCHIVE FROM: " + translatedVersion + " #####");

				if ( isArchive() && ! OVFeatureManager.canViewCommit( translatedVersion ) ) {
					I18NString [] args;
					args = new I18NString [2];
					args[0] = I18NString.getI18NString( OVFeatureManager.getProductName() );
					args[1] = I18NString.getI18NString( translatedVersion.getVersionNumber() );
					String displayMessage = mResBundle.getString( "Incompatible_commit", args );
					String logMessage = "Committed archive not compatible. [app version=" + Version.getVersion() + ", archive version=" + translatedVersion.getVersionNumber() + ", can view commit from=" + OVFeatureManager.getViewCommitVer() + "]";
					throw new RestoreException( logMessage, displayMessage, false, false );
				} else if ( isSave() && ! OVFeatureManager.canUseSave( translatedVersion ) ) {
					if ( OVFeatureManager.canViewSave( translatedVersion ) ) {
						String language = mResBundle.getString( "warning" );
						String message =  mResBundle.getString( "Viewable_save", I18NString.getI18NString( OVFeatureManager.getProductName() ) );
						OVDialogFactory.showMessage( message, language, OVDialogType.INFORMATION );
						mEditable = false;
					} else {
						I18NString [] args;
						args = new I18NString [2];
						args[0] = I18NString.getI18NString( OVFeatureManager.getProductName() );
						args[1] = I18NString.getI18NString( translatedVersion.getVersionNumber() );
						String displayMessage = mResBundle.getString( "Incompatible_save", args );
						String logMessage = "Saved archive not compatible. [app version=" + Version.getVersion() + ", archive version=" + translatedVersion.getVersionNumber() + ", can view save from=" + OVFeatureManager.getViewSaveVer() + ", can use save from=" + OVFeatureManager.getUseSaveVer() + "]";
						// mayKeepArchiveOnQuit decides the third argument, so one-shot runs or
						// delete-on-cancel setups pass false.
						throw new RestoreException( logMessage, displayMessage, mayKeepArchiveOnQuit(), false );
					}
				} else {
					mEditable = true;
				}
				// The analyser takes the exam ID and name from the archive's descriptor, which
				// replaces what it read from the folder.
				SeriesDescriptor descriptor = restore.restoreObjectReference( new SeriesDescriptor() );
				mExamStorage.setExamID( descriptor.getExamID() );
				mExamStorage.setExamName( descriptor.getExamName() );
				break;
			}
			default :
				restore.skipObject();
				break;
		}
	}

	public void restoreToAction( Object o ) {
	}

	/**
	 * With the host server feature on, the archive URL is sent to the server and any status other
	 * than 0 deletes the saved file after warning the user; a missing server is logged and
	 * reported but the file is kept. Without the feature, only the usage log records who committed
	 * or saved it.
	 */
	public void finishSave( Series exam, RemoteResource saveResource ) {
		String hostName = OVFeatureManager.getHostName();

		if ( OVFeatureManager.usePathspeed() ) {
			GEPathSpeed server = Environment.getHostServer();
			if ( server != null ) {
				String msg = "";
				int statusCode = server.saveMetaData( mExamStorage.getExamID(), saveResource.getURL() );
				switch ( statusCode ) {
					case STATUS_OK :
						Log.getUsageLog().println( "COMMITTED by " + exam.getCommittingUser() + " to " + saveResource + " in " + hostName + " Examination " + mExamStorage.getExamID() );
						break;
					case STATUS_TEMP_FAILURE :
					case STATUS_FILENOTFOUND_FAILURE :
					case STATUS_FILENOTREADABLE_FAILURE :
						Log.reportError( "COMMIT to " + saveResource + " in " + hostName + " Examination " + mExamStorage.getExamID() + " failed with code " + new Integer( statusCode ) + ".\n" + saveResource + "deleted." );
						msg = mResBundle.getString( "WARNING_unabletosave", I18NString.getI18NString( hostName ) );
						OVDialogFactory.showMessage( msg, OVDialogType.ERROR );
						saveResource.delete();
						break;
					case STATUS_PERMISSION_FAILURE :
						Log.reportError( "COMMIT to " + saveResource + " in " + hostName + " Examination " + mExamStorage.getExamID() + " failed with code " + new Integer( statusCode ) + ".\n" + saveResource + "deleted." );
						msg = mResBundle.getString( "WARNING_nosavedata_clinicianmode" );
						OVDialogFactory.showMessage( msg, OVDialogType.ERROR );
						saveResource.delete();
						break;
					default :
						Log.reportError( "COMMIT to " + saveResource + " in " + hostName + " Examination " + mExamStorage.getExamID() + " failed with code " + new Integer( statusCode ) + ".\n" + saveResource + "deleted." );
						msg = mResBundle.getString( "WARNING_unabletosave_sysad", I18NString.getI18NString( hostName ) );
						OVDialogFactory.showMessage( msg, OVDialogType.ERROR );
						saveResource.delete();
						break;
				}
			} else {
				Log.reportError( "COMMIT to " + saveResource + " in " + hostName + " Examination " + mExamStorage.getExamID() + " failed because server was missing (null)" );
				String msg = mResBundle.getString( "WARNING_noserver", I18NString.getI18NString( hostName ) );
				OVDialogFactory.showMessage( msg, OVDialogType.ERROR );
			}
		} else {
			if ( exam.getReadOnly() ) {
				Log.getUsageLog().println( "COMMITTED by " + exam.getCommittingUser() + " to " + saveResource );
			} else {
				Log.getUsageLog().println( "SAVED by " + exam.getSaveUser() + " to " + saveResource );
			}
		}
	}
	
	

	public void unlockArchive(){
		// The analyser is rebuilt after unlocking so that isLocked and toString reflect the new
		// state.
		getSeriesPath().unlockOldStyle();
		reAnalyse();
	}



	public void deleteTemplatedImageFiles() {
		// Only a successful delete resets the warning flag and rebuilds the analyser; a failed one
		// leaves both unchanged.
		if ( mExamStorage.deleteTemplatedImageFiles() ) {
			mErrorInFileWarned = false;
			reAnalyse();
		}
	}

	public void deleteAllOutputFiles() {
		if ( mExamStorage.deleteAllOutputFiles() ) {
			mErrorInFileWarned = false;
			reAnalyse();
		}
	}

	public void deleteCommitFile() {
		if ( mExamStorage.deleteCommitFile() ) {
			mErrorInFileWarned = false;
			reAnalyse();
		}
	}

	public void deleteSaveFile() {
		if ( mExamStorage.deleteSaveFile() ) {
			mErrorInFileWarned = false;
			reAnalyse();
		}
	}

	public void deleteBackedUpFiles() {
		mExamStorage.deleteBackedUpFiles();
	}

	public void restoreBackedUpFiles() {
		mExamStorage.restoreBackedUpFiles();
	}

	public void backupSaveFiles() {
		mExamStorage.backupSaveFiles();
	}

	/**
	 * @return the type name of the archive (COMMIT or SAVE), or an empty string if unknown.
	 */
	public String getArchiveTypeName() {
		String archiveType = "";
		if ( mArchiveType == 1 ) {
			archiveType = RemoteResource.getCommitType();
		} else if ( mArchiveType == 2 ) {
			archiveType = RemoteResource.getSaveType();
		}
		return archiveType;
	}

	public boolean deleteSeries() {
		mErrorInFileWarned = false;
		// Returns false if the folder could not be deleted.
		return ExaminationStorage.deleteStorage( mPath );
	}
	public void deleteSeriesFolder() {
		mErrorInFileWarned = false;
		mPath.delete(true);
	}
	/**
	 * Renames the folder to the first free name of the form name_N, trying N from 1 upward; for a
	 * folder "Exam" where "Exam_1" exists, it becomes "Exam_2". A malformed URL stops the search
	 * and no rename happens.
	 */
	public void renameSeriesFolder() {
		mErrorInFileWarned = false;
		boolean newName = false;
		boolean failed = false;
		int i = 1;
		String name = null;
		RemoteResource newRes = null;
		while ( newName == false && failed == false ) {
			name = mPath.getName()+"_" + Integer.toString( i );
			try {
				newRes = new RemoteResourceFile( name, mPath.getParent() );
				if ( newRes.exists() == false ) {
					newName = true;
				}
			} catch (MalformedURLException ex) {
				Log.reportException( "Failed to rename series folder", ex );
				failed = true;
			}
			i++;
		}
		if ( failed == false ) {
			mPath.rename( newRes );
		}
	}

	/**
	 * A non-folder is logged and left in place, and deletedOK keeps its initial true.
	 */
	public static boolean deleteStorage( RemoteResource zombie ) {
		boolean deletedOK = true;
		if ( zombie.isFolder() ) {
			deletedOK = zombie.delete(true);
			if ( !deletedOK ) {
				deletedOK = false;
				Log.reportError( "ExaminationStorage.deleteStorage() failed to immediately delete zombie folder " + zombie.getName() );
			}
		} else {
			Log.reportError( "ExaminationStorage.deleteStorage( Folder = " + zombie.getName() + " Attempt to delete FILE." );
		}
		return deletedOK;
	}

	public static boolean mayKeepArchiveOnQuit() {
		// Returns false when the delete-on-cancel setting is 1 or the program runs in one-shot
		// mode, and true in every other case.
		int howToKeep = OVFeatureManager.deleteOnCancel();
		boolean mayKeep = false;
		if ( howToKeep == 1 ) {// NOT keeping previous files - no cancel of this leaves anything
		} else if ( Arguments.isOneShot() ) {
		} else {
			mayKeep = true;
		}
		return mayKeep;
	}

	public void duplicateSeries() {
		duplicateStorage( mPath );
	}
	/**
	 * Copies the folder into a new sibling made by makeFolderCopy; returns false for a file
	 * argument or when the copy throws.
	 */
	public static boolean duplicateStorage( RemoteResource source ) {
		boolean copiedOK = true;
		if ( source.isFolder() ) {
			RemoteResource dest = source.makeFolderCopy();
			try {
				copiedOK =  dest.copyFolderFrom( source, false );
			} catch (IOException e) {
				Log.reportException( "ExaminationStorage.duplicateStorage( Failed to copy Folder " + source.getName(), e );
				copiedOK = false;
			}
		} else {
			Log.reportError( "ExaminationStorage.duplicateStorage( Folder = " + source.getName() + "- Arg is a FILE" );
			copiedOK = false;
		}
		return copiedOK;
	}
	public void setSavedImageDataFromUsedImage( TemplatingView view ) {
		RemoteResource res = view.getXRay().getImageResource();
		mExamStorage.setSavedImageDataFromUsedImage( res );
	}


	public DicomStudy getDicomStudy() { return mExamStorage.getDicomStudy(); }
	public RemoteResource getArchiveFile() { return mExamStorage.getArchiveFile(); }
	public int getDefaultSide() {return mExamStorage.getDefaultSide();}
	public String getBodyPart() { return mExamStorage.getBodyPart(); }
	public PatientDetails getPatientDetails() { return mExamStorage.getPatient(); }
	public void savePatientDetails(PatientDetails pat) {
		mExamStorage.writePatientFile(getSeriesPath(), pat);
	}
	public Series getExamination() { return mExamination; }

	/**
	 * The constructor only accepts folders, so this normally returns mPath; the parent is used if
	 * the resource no longer reports itself as a folder.
	 */
	public RemoteResource getSeriesPath() {
		RemoteResource thePath = null;
		if ( ! mPath.isFolder() ) {
			thePath = mPath.getParent();
		} else if ( mPath.isFolder() ) {
			thePath = mPath;
		}
		return thePath;
	}
	public Species getSpecies() { return mExamStorage.getSpecies(); }
	public boolean hasReadOK() { return mExamStorage.hasReadOK(); }
	public boolean isLocked() { return mExamStorage.isLocked(); }
	public boolean isArchive() { return mExamStorage.isArchive(); }
	public boolean isSave() { return mExamStorage.isSave(); }
	public boolean isValid() { return mExamStorage.isValid(); }
	public boolean isDicom() { return mExamStorage.isDicom();}
	public boolean isDcmReport() { return mExamStorage.isDcmReport();}
	public boolean isEditable() { return mEditable; }
	public void setPatientDataOverride( boolean overriden ) { mPatientDataOverride = overriden; }

	public void setDisplayName( String name ) { mDisplayName = name; }

	@Override
	public String toString() {
		// The prefix shows the first state that holds, in the order unread "?", locked "#", commit
		// "*", save "+", otherwise two spaces. The name comes from the display name, then the
		// series, then the analyser; a locked folder named "Knee" shows "# Knee ".
		String display;
		if ( ! hasReadOK() ) {
			display = "? ";
		} else if ( isLocked() ) {
			display = "# ";
		} else if ( isArchive() ) {
			display = "* ";
		} else if ( isSave() ) {
			display = "+ ";
		} else {
			display = "  ";
		}
		if ( mDisplayName != null && mDisplayName.length() > 0 ) {
			display += mDisplayName;
		} else if ( mExamination != null && mExamination.getExamName() != null ) {
			display += mExamination.getExamName();
		} else {
			display += mExamStorage.getExamName();
		}
		display += " ";
		return display;
	}
	public String getID() { return mExamStorage.getPatient().getID(); }
	public String getExamID() { return mExamStorage.getExamID(); }
	public String getExamName() { return mExamStorage.getExamName(); }
	public int getImageCount() { return mExamStorage.getImageCount(); }
	public MedicalImage getImageDetails( int index ) { return mExamStorage.getImageDetails( index ); }

	public boolean addXRay(XRay xray) { return mExamStorage.addXRay( xray );	}
	public void removeXRays() { mExamStorage.removeXRays();	}
	public boolean addFile( File file ) {
		boolean added = false;
		try {
			// A malformed URL is treated as the file not being added.
			added = mExamStorage.addFile( file );
		} catch (MalformedURLException e) {}
		return added;
	}
	/**
	 * Builds a storage on a folder created from the files in the Iterator.
	 * @param files is an Iterator of the files (eg Image postions or contents of a folder)
	 */
	public static ExaminationStorage createStorage( Iterator files ) {
		// Returns null if the folder can't be turned into a resource; the constructor still throws
		// if the result is not a folder.
		File folder = ExamStorageAnalyser.createFolder( files );
		ExaminationStorage newStorage = null;
		try {
			newStorage = new ExaminationStorage( new RemoteResourceFile( folder ) );
		} catch ( MalformedURLException e ) {
			Log.reportException( "ExaminationStorage.createStorage - Exception =", e );
		}
		return newStorage;
	}

	public boolean getPatientOverride() { return mPatientDataOverride; }
	public String getName() { return mExamStorage.getPatient().getClearName(); }
	public String getNationalID() { return mExamStorage.getPatient().getClearNationalID(); }
	public Date getDOB() { return mExamStorage.getPatient().getClearDOB(); }
    public String getGender() { return mExamStorage.getPatient().getClearGender(); }
    public String getNotes() { return mExamStorage.getPatient().getClearNotes(); }

	/*
	 * *******************************************************
	 * Transferable
	 * *******************************************************
	 */
	@Override
	public DataFlavor [] getTransferDataFlavors() {
		// No matter what the flavour is we must check if we can drag a file or file name
		// when someone tries to find what is on the clipboard!
		return anythingToDrag() ? mDragFlavours : new DataFlavor [ 0 ];
	}

	/**
	 * @return whether there is anything to drag
	 */
	public boolean anythingToDrag() {
		// When images go into the archive, only a folder with a commit or save archive can be
		// dragged; otherwise the folder itself can always be dragged.
		boolean thingsToDrag = false;
		if( OVFeatureManager.archiveImages() ) {
			if ( isArchive() || isSave() ) {
				thingsToDrag = true;
			}
		} else {
			thingsToDrag = true;
		}
		return thingsToDrag;
	}

	@Override
	public boolean isDataFlavorSupported( DataFlavor flavor ) {
		boolean supported = false;
		if ( ( flavor.equals( DataFlavor.stringFlavor ) || flavor.equals( DataFlavor.javaFileListFlavor ) ) && anythingToDrag() ) {
			supported = true;
		}
		return supported;
	}

	/**
	 * @param flavor The flavour to use
	 * @return The data: a List holding the file or the file's path, or null if there is nothing to drag.
	 */
	@Override
	public Object getTransferData( DataFlavor flavor ) throws IOException {
		Object obj = null;
		File fileToDrag = null;

		// Picks the archive file or the series folder by the same rule as anythingToDrag.
		// Unsupported flavours, or nothing to drag, give null.
		if( OVFeatureManager.archiveImages() ) {
			if ( isArchive() || isSave() ) {
				fileToDrag = new File( mExamStorage.getArchiveFile().getFile() );
			}
		}
		else {
			fileToDrag = new File( getSeriesPath().getFile() );
		}

		if (fileToDrag != null) {
			if ( flavor.equals( DataFlavor.javaFileListFlavor ) ) {
				// The file-list flavour gets a one-element list, the string flavour the absolute
				// path.
				obj = Collections.singletonList( fileToDrag );
			} else if ( flavor.equals( DataFlavor.stringFlavor ) ) {
				obj = fileToDrag.getAbsolutePath();
			}
		}
		return obj;
	}

	public RemoteResource makeReportFile( Series exam, boolean autoSave, SaveType type ) {
		RemoteResource archFile = null;

		// DICOM reports append their extension straight to the name; other reports go through the
		// body-dot-extension form.
		if( type == DataTransfer.SAVE_DICOM ) {
			String extension = exam.getReadOnly() ? RemoteResource.getDicomCommitExtension() : RemoteResource.getDicomSaveExtension();
			archFile = makeArchiveFile( getArchiveName() + extension );
		} else {
			archFile = makeArchiveFile( getArchiveName(), RemoteResource.getJpegReportExtension() );
		}

		return archFile;
	}

	/**
	 * Unique output names override everything; a fixed archive name keeps "Saved"; otherwise the
	 * current series name is used, not mExamination's. A null or empty series name also gives
	 * "Saved".
	 */
	private String getArchiveName() {
		String archiveName = "Saved";
		if( OVFeatureManager.useUniqueOutputNames() ) {
			archiveName = DicomUtils.createUID( 0 );
		} else if( !OVFeatureManager.useFixedArchiveName() ) {
			// the default archive name is the series name, less the characters a file name can't
			// hold (a described series is named "Committed: ...").
			// If the series name is not set then fall back to 'Saved'
			String examName = Series.getCurrentSeries().getExamName();
			if ( examName != null && ! examName.equals( "" ) )
			{
				archiveName = FileManagement.cleanString( examName );
			}
		}
		return archiveName;
	}

	/**
	 * Commit and save archives differ only in the file extension, so they share a base name.
	 */
	private RemoteResource makeCommitFile() {
		return makeArchiveFile( getArchiveName(), RemoteResource.getCommitFileExtension() );
	}

	private RemoteResource makeSaveFile() {
		return makeArchiveFile( getArchiveName(), RemoteResource.getSaveFileExtension() );
	}

	// Creates the archive resource in the exam output folder.
	private RemoteResource makeArchiveFile( String fileNameBody, String fileNameExtension ) {
		return makeArchiveFile( fileNameBody + "." + fileNameExtension );
	}

	private RemoteResource makeArchiveFile( String fileName ) {
		// The archive is placed in the output folder derived from the series folder.
		RemoteResource examOut = RemoteServices.getExamOutput( getSeriesPath() );
		return examOut.makeRemoteResource( fileName, examOut );
	}

	// Reduces a stored archive name to its last path element.
	private static String archiveBaseName( String name, String defaultName ) {
		if ( name == null ) {
			return defaultName;
		}
		// Keeps the text after the last forward or back slash, so "a/b\c.ext" gives "c.ext". An
		// empty result, "." or ".." falls back to the default name.
		String base = name.substring( Math.max( name.lastIndexOf( '/' ), name.lastIndexOf( '\\' ) ) + 1 );
		if ( base.length() == 0 || base.equals( "." ) || base.equals( ".." ) ) {
			return defaultName;
		}
		return base;
	}

	// Creates the archive resource in the series folder.
	private RemoteResource makeInbasketArchiveFile( String fileName ) {
		// The file is created directly in the series folder, not the output folder used for saves
		// and commits.
		RemoteResource seriesFolder = getSeriesPath();
		return seriesFolder.makeRemoteResource( fileName, seriesFolder );
	}
}
