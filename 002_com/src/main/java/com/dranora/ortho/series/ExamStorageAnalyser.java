/*
 * Builds the in-memory picture of one examination folder: its resource listing, the image list,
 * the patient details, the exam ID and name, and the DICOM study. The constructor first lists the
 * folder, optionally extracts an archive embedded in a DICOM report, and looks for a single commit
 * or save archive. Without an archive it reads a series descriptor or DICOM headers, then any
 * patient file and notes, and works out a default body side. With an archive it lets
 * ObjectRestoreStream call back into restoreObjectArchiveData, which keeps only the series
 * descriptor. The remaining methods add, back up, restore and delete files, and write the SER, PAT
 * and notes files, all against the shared resource-list snapshot, mPatient and mImageList.
 */
package com.dranora.ortho.series;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.env.typelists.Species;
import com.dranora.examstorage.ExamResourceFactory;
import com.dranora.examstorage.ExamResourceInterface;
import com.dranora.examstorage.PatientMetaInfoInterface;
import com.dranora.examstorage.StudyMetaInfoInterface;
import com.dranora.examstorage.XRayMetaInfoInterface;
import com.dranora.examstorage.dicom.DicomStudy;
import com.dranora.examstorage.dicom.PersonName;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Arguments;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.util.DebugUtils;
import com.dranora.util.FileManagement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OptionalDataException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * ExaminationStorage has generic facilities for saving exam data but
 * storage is specific to a particular file sharing mechanism. This class
 * contains specific code.
 */
public class ExamStorageAnalyser
                            implements DranoRaArchivable
{
    /**
     * Localized message source for the error and warning dialogs shown by the constructor and
     * writeNotesFile.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle ("com.dranora.ortho.series.ResBundle");

    /**
     * Prefix that parseVersion expects at the start of the first line that is neither blank nor a
     * comment; everything after it, trimmed, is the version.
     */
    private static final String VERSION_NUMBER_KEY = "VERN";

    // Summary file for notes for the patient
    private static final String NOTES_FILE_NAME = "NOTES.OVN";

    /**
     * Compared in extractDicomArchive with the lower-cased key half of the DICOM filter argument;
     * the lower-case hex in these strings is what lets that comparison match. Although typed as
     * Object, they hold Strings, so String.equals can match them.
     */
    private static final Object SERIES_UID_STRING = "[0x0020][0x000e]";
    private static final Object IMAGE_INSTANCE_UID_STRING = "[0x0008][0x0018]";

    // The following fields constitute the essential data for descriptions of the set of images making up a series
    private RemoteResource[] mExamResourceList;
    /**
     * Set from an archive's series descriptor, from a SER file, or from DICOM patient data; while
     * it is null, getExamID falls back to the patient ID.
     */
    private String mUniqueExamID;
    private String mExamName;
    /**
     * Deliberately set to null while an archive is restored, so the constructor can tell
     * afterwards whether the archive's descriptor supplied a patient.
     */
    private PatientDetails mPatient;
    private ImageList mImageList;
    /**
     * The single commit or save resource chosen by findArchiveFile; it stays null for a plain
     * folder and also when more than one candidate was found.
     */
    private RemoteResource mArchiveFile;
    /**
     * Tells a save archive from a commit archive; isArchive and isSave combine it with
     * mArchiveFile being non-null.
     */
    private boolean mIsSaveFile;
    /**
     * True when any resource in the listing reports isLock; set while findArchiveFile scans the
     * listing.
     */
    private boolean mIsLocked;
    /**
     * Set when the archive could not be read or the storage had already warned; hasReadOK returns
     * its negation.
     */
    private boolean mErrorInFile;
    private Species mArcSpecies;
    private RemoteResource mExamRootResource;
    private ExaminationStorage mStorage;
    /**
     * Once true, setDefaultSide ignores all further sides and mDefaultProcedureSide stays 0.
     */
    private boolean mProcedureSideConflict;
    private int mDefaultProcedureSide;
    private DicomStudy mDicomStudy;
    /**
     * Set when a DICOM image, DICOM report or templated DICOM file is seen, by addFile or by
     * imageListFromFiles.
     */
    private boolean mHasDicom;
    private boolean mHasDicomReport;
    private boolean mExtractArchives;
    /**
     * Patient data taken from the DICOM report whose embedded archive was extracted; when set, it
     * replaces patient data that was restored from the archive or read from DICOM headers.
     */
    private PatientMetaInfoInterface mPatientOverrideData;
    /**
     * Null means no body part has been seen yet; an empty string means the images disagree, or the
     * value was read through getBodyPart before any was found.
     */
    private String mBodyPart;


    /**
     * Precondition: examRootResource is non-null. The order below matters, because every later
     * step searches the mExamResourceList snapshot taken here.
     */
    public ExamStorageAnalyser (RemoteResource examRootResource, ExaminationStorage storage, boolean extractArchives)
    {
        mExamRootResource = examRootResource;
        mStorage = storage;
        mImageList = new ImageList ();
        mPatient = PatientDetails.newPatientDetails ();
        mProcedureSideConflict = false;
        mIsLocked = false;
        mErrorInFile = false;
        mDefaultProcedureSide = 0;
        mDicomStudy = new DicomStudy ();
        mExtractArchives = extractArchives;

        // When the root is not usable, only the defaults above are set and the resource list stays
        // null.
        if (mExamRootResource.checkOkToUse ())
        {
            mExamResourceList = RemoteServices.getExamResourceList (mExamRootResource);

            // Extraction can change the folder contents, so after a successful extraction the
            // listing is taken again before the archive search.
            if ((extractArchives) && (extractDicomArchive ()))
            {
                mExamResourceList = RemoteServices.getExamResourceList (mExamRootResource);
            }

            mArchiveFile = findArchiveFile ();

            // Plain folder: the folder's root name is the default patient ID. The descriptor or
            // DICOM data is read first, and then a PAT file and the notes layer on top of what it
            // gave.
            if (mArchiveFile == null) // Plain examination folder
            {
                mPatient.setID (examRootResource.getRoot ());
                // Passing true requires every image named by a descriptor to be present.
                readExamInfo (true);

                readPatientDetailsFile (mPatient.getID ());
                readPatientNotesFile ();
                deduceImpliedBodySide ();
            }
            else
            {
                // Passing false, because an archive folder's descriptor need not have all of its
                // images present.
                readExamInfo (false);
                
                // Once the shared storage has warned, even if that happened for another folder,
                // the archive is not opened and this exam is flagged as unreadable.
                if (mStorage.hasWarned ())
                {
                    mErrorInFile = true;
                }
                else
                {
                    ObjectRestoreStream restore = null;
                    try
                    {
                        restore = new ObjectRestoreStream (mArchiveFile.getInputStream ());

                        // Reset it to null so we can tell if the Patient has already been defined.
                        // If we don't do this any Patient read from a file looks as if it's already been restored.
                        mPatient = null;

                        // The restore stream calls restoreObjectArchiveData on this object for
                        // each stored class, and that method aborts after the descriptor, so only
                        // patient, exam ID, name and species are taken.
                        ExamStorageAnalyser esa = restore.restoreObjectReference (this);
                        assert (esa == this);
                    }
                    catch (FileNotFoundException e)
                    {
                        // A vanished archive is logged only at debug level, but it still sets the
                        // storage's warned flag and marks the exam as unreadable.
                        DebugUtils.println ("Examination file appears to have been deleted");
                        mStorage.setWarned (true);
                        mErrorInFile = true;
                    }
                    catch (Exception e)
                    {
                        // For any other failure the user sees the localized error naming the
                        // archive file, the exception is logged, and the warned flag stops later
                        // constructions that share this storage from reading archives.
                        String message = mResBundle.getString ("Can_t_read_file", I18NString.getI18NString (mArchiveFile.getName ()));

                        OVDialogFactory.showMessage (message, OVDialogType.ERROR);
                        mStorage.setWarned (true);

                        Log.reportException ("Attempt to restore unknown data type.", e);
                        mErrorInFile = true;
                    }
                    finally
                    {
                        // Closes the restore stream, then the archive's own input stream; failures
                        // while closing are ignored.
                        try
                        {
                            if (restore != null)
                            {
                                restore.close ();
                            }

                            mArchiveFile.getInputStream ().close ();
                        }
                        catch (IOException e) {}
                    }
                }

                // Patient data from an extracted DICOM archive wins over what the archive held; it
                // is skipped when no patient was restored, and then the block below builds a fresh
                // one.
                if ((mPatientOverrideData != null) && (mPatient != null))
                {
                    setPatientFromDicomResource (mPatientOverrideData, null);
                }

                // The descriptor carried no patient, or restoring failed before reaching it, so a
                // patient is built from the folder name and the PAT and notes files, as for a
                // plain folder.
                if (mPatient == null) // No patient was in the archive
                {
                    mPatient = PatientDetails.newPatientDetails ();
                    mPatient.setID (examRootResource.getRoot ());

                    readPatientDetailsFile (mPatient.getID ());
                    readPatientNotesFile ();
                }
                else              // A patient was in the archive
                {
                    // Depends on Series.getCurrentSeries() being available at construction time.
                    if (Series.getCurrentSeries ().isSave ())
                    {
                        // A save file, so also read any patient file on disk.
                        readPatientDetailsFile (mPatient.getID ());
                    }

                    readPatientNotesFile ();
                }
            }
        }
    }


    /**
     * Frees pixel data for every image in the list; the list entries themselves stay in place.
     */
    public void clearPixels ()
    {
        if (mImageList != null)
        {
            for (MedicalImage mi : mImageList.mList)
            {
                mi.clearPixels ();
            }
        }
    }


    /**
     * Nothing is written, because this class only reads archives.
     */
    public void saveObjectArchive (ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
        // Do nothing
    }


    /**
     * Nothing is written, because this class only reads archives.
     */
    public void saveObjectArchiveData (ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
        // Do nothing
    }


    /**
     * Callback from ObjectRestoreStream, once for each stored object. The top-level archive marker
     * is passed over, a series descriptor is consumed, and every other class is skipped without
     * being built.
     */
    public void restoreObjectArchiveData (ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException
    {
    	SeriesDescriptor descriptor;

        switch (restore.getClassID ())
        {
            case DRANORA_ARC:
                break;

            // Series descriptor: take the exam and patient details, then stop reading
            case DESCRIPTOR_ARC:
                descriptor = restore.restoreObjectReference (new SeriesDescriptor ());

                mUniqueExamID = descriptor.getExamID ();
                mPatient = descriptor.getPatient ();
                mExamName = descriptor.getExamName ();
                mArcSpecies = descriptor.getSpecies ();

                // With override data present, restoreToAction is not called, because the
                // constructor replaces the patient fields from that data afterwards.
                if (mPatientOverrideData == null)
                {
                    mPatient.restoreToAction (null);
                }

                // Stops the restore here, so nothing after the descriptor is read from the
                // archive.
                restore.abort ();
                break;

            default:
                restore.skipObject ();
                break;
        }
    }


    public void restoreToAction (Object actionKey)
    {
    }


    public int getImageCount ()
    {
        return mImageList.size ();
    }


    public RemoteResource getArchiveFile ()
    {
        return mArchiveFile;
    }


    /**
     * Adds an image file to this exam. It returns false when the file is already in the listing,
     * when the copy into the exam folder fails, or when the image is not permitted. A file from
     * another folder is first copied into the root under a unique name.
     */
    public boolean addFile (File file) throws MalformedURLException
    {
        boolean fileAdded = false;
        boolean fileOK = true;
        RemoteResource parentResource = new RemoteResourceFile (file.getParentFile ());
        RemoteResource fileResource = new RemoteResourceFile (file, parentResource);
        MedicalImage imgListEntry;
        boolean isKnown = false;

        // Null slots left behind by earlier deletions are skipped.
        for (int i = 0; i < mExamResourceList.length; i ++)
        {
            if ((mExamResourceList[i] != null)
                    && (mExamResourceList[i].equals (fileResource)))
            {
                isKnown = true;
                break;
            }
        }

        if (!isKnown)
        {
            if ((mExamRootResource != null)
                    && (parentResource != null)
                    && (!mExamRootResource.equals (parentResource)))
            {
                try
                {
                    // A Windows drive path such as "C:/X-Rays/Exam 1" (getFile has dropped the
                    // leading "/") becomes "C:\X-Rays\Exam 1"; other paths are kept as they are.
                    String rootPath = mExamRootResource.getFile ();

                    // A colon marks a drive-letter path, which is turned into a native Windows
                    // path before building the destination.
                    if (rootPath.contains (":"))
                    {
                        rootPath = rootPath.replace ('/', '\\');
                    }

                    // For example, if "scan.dcm" already exists in the root, the copy is made as
                    // "scan 1.dcm".
                    File dest = buildUniqueFile (new File (rootPath), file);
                    fileOK = FileManagement.copyFile (file, dest);
                    fileResource = new RemoteResourceFile (dest, parentResource);
                }
                catch (IOException ex)
                {
                    fileOK = false;
                }
            }

            if (fileOK)
            {
                // The listing is rebuilt so that later lookups, such as notes, PAT or descriptor
                // searches, see the copied file.
                mExamResourceList = null; // Encourage garbage collection
                mExamResourceList = RemoteServices.getExamResourceList (mExamRootResource);

                imgListEntry = new MedicalImage ();
                imgListEntry.setSource (fileResource);

                // Added without the file-name uniqueness check. The DICOM flags are OR-ed in only
                // after the add is attempted, and they are updated even if the image was refused.
                fileAdded = mImageList.add (imgListEntry);
                mHasDicom |= imgListEntry.isDicom ();
                mHasDicomReport |= imgListEntry.isDicomReport ();
            }
            else
            {
                Log.reportError ("Error while copying file " + file + " to series.");
            }
        }

        return fileAdded;
    }


    public MedicalImage getImageDetails (int index)
    {
        return mImageList.elementAt (index);
    }


    public PatientDetails getPatient ()
    {
        return mPatient;
    }


    /**
     * Example: with no stored exam ID and a patient ID of "P7", the result is "P7".
     */
    public String getExamID ()
    {
        String examID = mUniqueExamID;

        if (examID == null)
        {
            examID = mPatient.getID ();
        }

        return examID;
    }


    /**
     * Never returns null: an unset body part becomes "" here. That also makes a later
     * checkBodyPart treat it as set.
     */
    public String getBodyPart ()
    {
        if (mBodyPart == null)
        {
            mBodyPart = "";
        }

        return mBodyPart;
    }


    /**
     * Falls back in two steps: exam name, then exam ID, then patient ID.
     */
    public String getExamName ()
    {
        String examName = mExamName;

        if (examName == null)
        {
            examName = getExamID ();
        }

        return examName;
    }


    public Species getSpecies ()
    {
        return mArcSpecies;
    }


    public int getDefaultSide ()
    {
        return mDefaultProcedureSide;
    }


    /**
     * Uses the unique-file-name add, so a second X-ray with the same file name is refused and
     * false is returned.
     */
    public boolean addXRay (XRay xray)
    {
        return mImageList.add (xray.getImageDetails (), true /* Ensure unique */);
    }


    public void removeXRays ()
    {
        mImageList.clear ();
    }


    public void setExamID (String id)
    {
        mUniqueExamID = id;
    }


    public void setExamName (String name)
    {
        mExamName = name;
    }


    /**
     * True only for a commit archive, meaning an archive that is not a save file.
     */
    public boolean isArchive ()
    {
        return (mArchiveFile != null) && (!mIsSaveFile);
    }


    public boolean isSave ()
    {
        return (mArchiveFile != null) && (mIsSaveFile);
    }


    /**
     * An exam counts as valid when it has at least one image or an archive to restore.
     */
    public boolean isValid ()
    {
        return (mImageList.size () > 0) || (mArchiveFile != null);
    }


    public boolean isDicom ()
    {
        return mHasDicom;
    }


    public boolean isDcmReport ()
    {
        return mHasDicomReport;
    }


    public boolean hasReadOK ()
    {
        return !mErrorInFile;
    }


    public boolean isLocked ()
    {
        return mIsLocked;
    }


    /**
     * Nothing is written when the given patient equals the current one. Read-only series and
     * non-standalone environments get only a notes file. Otherwise a PAT file is written, and the
     * first notes resource is deleted and its slot in the listing nulled.
     */
    public void writePatientFile (RemoteResource rootPath,
                                  PatientDetails pat)
    {
        if (!mPatient.equals (pat))
        {
            if ((Series.getCurrentSeries ().getReadOnly ())
                    || (!Environment.isStandAlone ()))
            {
                // Only the notes can be written here.
                writeNotesFile (rootPath, "Notes", pat.getClearNotes ());
            }
            else
            {
                writePATFile (rootPath, pat);

                // Remove Notes file if present.
                for (int i = 0; i < mExamResourceList.length; i ++)
                {
                    RemoteResource thisResource = mExamResourceList[i];

                    if ((thisResource != null)
                            && (thisResource.isNotes ()))
                    {
                        thisResource.delete ();
                        mExamResourceList[i] = null;
                        break;
                    }
                }
            }
        }
    }


    /**
     * Reads the first notes resource in the listing into mPatient. It needs both the listing and
     * mPatient to be non-null. The readers are closed outermost first, and each close failure is
     * logged separately, so one failure does not skip the others.
     */
    public void readPatientNotesFile ()
    {
        RemoteResource notesFile = null;

        for (int i = 0; i < mExamResourceList.length; i ++)
        {
            if ((mExamResourceList[i] != null)
                    && (mExamResourceList[i].isNotes ()))
            {
                notesFile = mExamResourceList[i];
                break;
            }
        }
        
        if (notesFile != null)
        {
            BufferedReader br = null;
            InputStreamReader isr = null;
            InputStream rris = null;

            try
            {
                rris = notesFile.getInputStream ();
                isr = new InputStreamReader (rris);
                br = new BufferedReader (isr);
                mPatient.readNotesFile (br);
            }
            catch (IOException e)
            {
                Log.reportException ("Read Notes from " + notesFile + " failed", e);
            }
            finally
            {
                if (br != null)
                {
                    try {br.close ();} catch (Exception e) {Log.reportException (e);}
                }

                if (isr != null)
                {
                    try {isr.close ();} catch (Exception e) {Log.reportException (e);}
                }

                if (rris != null)
                {
                    try {rris.close ();} catch (Exception e) {Log.reportException (e);}
                }
            }
        }
    }

    
    /**
     * Deletes the archive resource and forgets it, so isArchive and isSave both become false
     * afterwards.
     */
    private void deleteArchive ()
    {
        if (mArchiveFile != null)
        {
            mArchiveFile.delete ();
            mArchiveFile = null;
        }
    }

    
    /**
     * Deletes the archive only when it is a commit archive; a save archive is left alone and false
     * is returned.
     */
    public boolean deleteCommitFile ()
    {
        boolean deleted;

        if (isArchive ())
        {
            deleteArchive ();
            deleted = true;
        }
        else
        {
            deleted = false;
        }

        return deleted;
    }

    
    /**
     * Clears the save flag before deleting, so both predicates read false afterwards even though
     * deleteArchive already nulls the file.
     */
    public boolean deleteSaveFile ()
    {
        boolean deleted;

        if (isSave ())
        {
            mIsSaveFile = false;
            deleteArchive (); // Assumes mArchiveFile is the save file
            deleted = true;
        }
        else
        {
            deleted = false;
        }

        return deleted;
    }


    /**
     * Works on the listing snapshot. Deleted entries keep their slots, so rebuild the listing
     * before relying on it again.
     */
    public void deleteBackedUpFiles ()
    {
        RemoteResource resource;

        if (mExamResourceList != null)
        {
            for (int i = 0; i < mExamResourceList.length; i++)
            {
                resource = mExamResourceList[i];

                if ((resource != null)
                        && (resource.isBackedUpFile ()))
                {
                    resource.delete ();
                }
            }
        }
    }


    /**
     * Reverses backupSaveFiles by cutting the backup extension and its dot off each backed-up
     * name. For example, if the extension is "bak", "x.ovs.bak" loses 4 characters and is renamed
     * "x.ovs".
     */
    public void restoreBackedUpFiles ()
    {
        RemoteResource resource;

        if (mExamResourceList != null)
        {
            for (int i = 0; i < mExamResourceList.length; i++)
            {
                resource = mExamResourceList[i];

                if ((resource != null)
                        && (resource.isBackedUpFile ()))
                {
                    String name = resource.getName ();
                    name = name.substring (0, name.length () - RemoteResource.getBackedUpFileExtension ().length () - 1); 
                    resource.rename (name);
                }
            }
        }
    }


    /**
     * Returns true if at least one templated DICOM or templated JPEG resource was deleted.
     */
    public boolean deleteTemplatedImageFiles ()
    {
        boolean deletedFiles = false;
        RemoteResource resource;

        if (mExamResourceList != null)
        {
            for (int i = 0; i < mExamResourceList.length; i ++)
            {
                resource = mExamResourceList[i];

                if ((resource != null)
                        && ((resource.isTemplatedDcm ()) || (resource.isTemplatedJpg ())))
                {
                    resource.delete ();
                    deletedFiles = true;
                }
            }
        }

        return deletedFiles;
    }

    
    /**
     * Deletes the archive, then every templated image, report, save and commit resource in the
     * listing. SER descriptors are deleted only when the feature manager says SER is written on
     * save. If the listing holds nothing else, the root folder is deleted with delete(true).
     */
    public boolean deleteAllOutputFiles ()
    {
        boolean deletedFiles = false;
        RemoteResource resource;

        deleteArchive ();
        mIsSaveFile = false;
        // Set by any non-null resource that is kept, which then prevents the folder from being
        // removed.
        boolean otherFiles = false;

        if (mExamResourceList != null)
        {
            for (int i = 0; i < mExamResourceList.length; i ++)
            {
                resource = mExamResourceList[i];

                if (resource != null)
                {
                    if ((resource.isTemplatedDcm ()) || (resource.isTemplatedJpg ())
                            || (resource.isDcmReport ())
                            || (resource.isJpgReport ())
                            || (resource.isSave ())
                            || ((resource.isCommit ())
                            || ((resource.isExam () && (OVFeatureManager.writeSEROnSave ())))))
                    {
                        resource.delete ();
                        deletedFiles = true;
                    }
                    else
                    {
                        otherFiles = true;
                    }
                }
            }
        }

        // Remove the exam folder when nothing else is left in it
        if ((!otherFiles)
                && (mExamRootResource != null))
        {
            mExamRootResource.delete (true);
        }

        return deletedFiles;
    }

    
    /**
     * Existing backups are deleted first. Each save, templated image or report resource is then
     * renamed with ".bak" appended, so restoreBackedUpFiles can reverse it.
     */
    public void backupSaveFiles ()
    {
        deleteBackedUpFiles ();
        RemoteResource resource;
        String nameToSave;

        if (mExamResourceList != null)
        {
            for (int i = 0; i < mExamResourceList.length; i++)
            {
                resource = mExamResourceList[i];

                if ((resource != null)
                        && ((resource.isSave ()) || (resource.isTemplatedDcm ()) || (resource.isTemplatedJpg ())
                                    || (resource.isDcmReport ()) || (resource.isJpgReport ())))
                {
                    String name = resource.getName ();

                    RemoteResource savedName = resource;
                    nameToSave = name;
                    savedName.rename (nameToSave + ".bak");
                }
            }
        }
    }


    /**
     * Deletes the first series descriptor in an existing folder; nothing is done when the path is
     * missing or not a folder.
     */
    public static void deleteSeriesFile (RemoteResource path)
    {
        RemoteResource ser;
        RemoteResource[] fileList;

        if ((path.isFolder ())
            &&(path.exists ()))
        {
            fileList = RemoteServices.getExamResourceList (path);
            ser = findFirstSeriesDescriptorFile (fileList);

            if (ser != null)
            {
                ser.delete ();
            }
        }
    }


    /**
     * Copies a set of files into a new folder under the in-basket root and returns that folder, or
     * null when the iterator is empty. The folder is named "Exam " followed by the localized date
     * of the first file's last modification, made unique, and each file gets a unique name inside
     * it.
     */
    public static File createFolder (Iterator fileIterator)
    {
        File curr;
        File firstFile;
        File folder;
        RemoteResource inBasket = RemoteServices.getInBasket ();
        File xrayRoot = new File (inBasket.getFile ());
        File dest;

        folder = null;

        try
        {
            firstFile = null;
            String folderName = "Exam ";

            if (fileIterator.hasNext ())
            {
                firstFile = (File)fileIterator.next ();

                // A missing first file leaves the name as just "Exam ", and it is still copied
                // below.
                if (firstFile.exists ())
                {
                    Date modDate = new Date (firstFile.lastModified ());
                    folderName += LocaleFactory.getLanguageInstance ().getDateInstance ().format (modDate);
                }
            }

            if (firstFile != null)
            {
                folder = buildUniqueFile (xrayRoot, new File (folderName));
                dest = buildUniqueFile (folder, firstFile);
                FileManagement.copyFile (firstFile, dest);

                while (fileIterator.hasNext ())
                {
                    curr = (File) fileIterator.next ();
                    dest = buildUniqueFile (folder, curr);
                    FileManagement.copyFile (curr, dest);
                }
            }
        }
        catch (IOException ex)
        {
            Log.reportException ("Failure when creating new series folder.", ex);
        }

        return folder;
    }


    /**
     * Only a DICOM resource with a readable header contributes. The patient is recorded before the
     * study, so the first image used fixes both.
     */
    public void setSavedImageDataFromUsedImage (RemoteResource res)
    {
        ExamResourceInterface examResource;

        if (res.isDicom ())
        {
            examResource = ExamResourceFactory.createExamResource (res, false);

            if (examResource.isHeaderOK ())
            {
                setSavePatientData (examResource);
                setSaveStudyAndImageData (examResource);
            }
        }
    }


    public DicomStudy getDicomStudy ()
    {
        return mDicomStudy;
    }


    /**
     * The first used image clears the study and takes its study metadata. Later images from the
     * same study instance UID are added to it. An image from a different study is logged and not
     * added.
     */
    private void setSaveStudyAndImageData (ExamResourceInterface examResource)
    {
        PatientMetaInfoInterface patientMetaInfo;
        StudyMetaInfoInterface studyInfo = mDicomStudy.getStudy ();

        if ((studyInfo != null)
                && (mDicomStudy.isUsed ())
                && (examResource.getStudyMetaInfo ().getStudyInstanceUID ().equals (studyInfo.getStudyInstanceUID ())))
        {
            patientMetaInfo = examResource.getPatientMetaInfo ();
            mDicomStudy.addImage (examResource, patientMetaInfo);
        }
        else if (mDicomStudy.isUsed ())
        {
            Log.reportError ("Used Images from different Studies detected in the same exam. "
                    + "Study UID " + studyInfo.getStudyInstanceUID () + " has been used. "
                    + "Study UID " + examResource.getStudyMetaInfo ().getStudyInstanceUID () + " ignored.");
        }
        else
        {
            mDicomStudy.clearImages ();
            mDicomStudy.setStudy (examResource.getStudyMetaInfo (), true);
            patientMetaInfo = examResource.getPatientMetaInfo ();
            mDicomStudy.addImage (examResource, patientMetaInfo);
        }
    }


    /**
     * A patient is recorded only while the study is not yet in use. Once it is in use, an image
     * whose patient ID differs is logged and ignored, and a matching one changes nothing.
     */
    private void setSavePatientData (ExamResourceInterface examResource)
    {
        PatientMetaInfoInterface patientInfo = mDicomStudy.getPatient ();

        if ((patientInfo == null)
                || (!mDicomStudy.isUsed ())
                || (!examResource.getPatientMetaInfo ().getPatientID ().equals (patientInfo.getPatientID ())))
        {
            if (mDicomStudy.isUsed ())
            {
                Log.reportError ("Used Images from different Patients detected in the same exam. "
                        + "Patient ID " + patientInfo.getPatientID () + " has been used. "
                        + "Patient ID " + examResource.getPatientMetaInfo ().getPatientID () + " ignored.");
            }
            else
            {
                mDicomStudy.setPatient (examResource.getPatientMetaInfo ());
            }                    
        }
    }


    /**
     * Writes NOTES.OVN in the exam root through mPatient, but only when the patient-notes feature
     * is on. With the host-server feature on, the file is also registered through saveMetaData.
     * Status 0 is logged as success; 10, 11, 12 and 21 show the notes warning; any other status
     * shows the system-administrator warning. After either warning the file is deleted.
     */
    private void writeNotesFile (RemoteResource rootPath,
                                 String id,
                                 String notes)
    {
        RemoteResource file = null;
        int status;
        String hostName;
        String msg;

        if (OVFeatureManager.hasPatientNotes ())
        {
            try
            {
                // Create the notes file
                file = RemoteServices.makeExamResource (NOTES_FILE_NAME, mExamRootResource, false);
                hostName = OVFeatureManager.getHostName ();
                PrintStream out = new PrintStream (file.getOutputStream ());
                mPatient.writeNotesFile (out, notes);

                if (OVFeatureManager.usePathspeed ())
                {
                    status = Environment.getHostServer ().saveMetaData (getExamID (), file.getURL ());

                    switch (status)
                    {
                        case 0:
                            Log.getUsageLog ().println ("SAVED PATIENT NOTES to " + file + " in " + hostName + " Examination " + getExamID () + " succeeded.");
                            break;

                        case 10:
                        case 11:
                        case 12:
                        case 21:
                            msg = mResBundle.getString ("WARNING_Patient_Notes");
                            OVDialogFactory.showMessage (msg, OVDialogType.ERROR);
                            Log.reportError ("SAVED PATIENT NOTES to " + file + " in " + hostName + " Examination " + getExamID () + " failed with code " + status + ". " + file + " deleted.");
                            file.delete ();
                            break;

                        default:
                            String msg2 = mResBundle.getString ("WARNING_unabletosave_sysad", I18NString.getI18NString (hostName));
                            OVDialogFactory.showMessage (msg2, OVDialogType.ERROR);
                            Log.reportError ("SAVED PATIENT NOTES to " + file + " in " + hostName + " Examination " + getExamID () + " failed with code " + status + ". " + file + " deleted.");
                            file.delete ();
                            break;
                    }
                }
                else
                {
                    Log.getUsageLog ().println ("SAVED PATIENT NOTES to <" + file + "> succeeded.");
                }
            }
            catch (IOException e)
            {
                Log.reportException ("SAVED PATIENT NOTES to <" + file + "> failed.", e);
            }
        }
    }


    /**
     * Takes patient, images and exam ID from a SER descriptor that reads successfully. If no image
     * ends up in the list, because the read failed, the list was empty, or no image was permitted,
     * the folder's files are scanned instead, using the descriptor's first presentation state when
     * it has one.
     */
    private void readExaminationFile (RemoteResource inFile, boolean allImagesMustBePresent)
    {
        ExaminationFile examFile = new ExaminationFile (inFile);

        if (examFile.read (allImagesMustBePresent))
        {
            mPatient = examFile.getPatientDetails ();

            if (mImageList == null)
            {
                mImageList = new ImageList ();
            }
            else
            {
                mImageList.clear ();
            }

            mImageList.add (examFile.getImageList ());
            mUniqueExamID = examFile.getExamID ();

            // Example: a descriptor with neither an exam ID nor a patient ID in folder "Exam 3"
            // gets the parent folder's root name as the patient ID.
            if ((mUniqueExamID == null)
                    && (mPatient.getID () == null))
            {
                mPatient.setID (inFile.getParent ().getRoot ());
            }
        }

        if (getImageCount () == 0)
        {
            if (examFile.getPresentationStateCount () == 0)
            {
                imageListFromFiles (null);
            }
            else
            {
                imageListFromFiles (examFile.getPresentationState (0));
            }
        }
    }


    /**
     * Rewrites the selected series descriptor, if any, without the given image.
     */
    public void deleteImageFromExamFile (RemoteResource image)
    {
        RemoteResource serResource = findSeriesDescriptorFile (mExamResourceList);

        if (serResource != null)
        {
            ExaminationFile examFile = new ExaminationFile (serResource);
            examFile.deleteImageFromExamFile (image);
        }
    }
    
    
    /**
     * Rewrites the selected series descriptor, if any, so that the new image repeats the
     * original's entry.
     */
    public void duplicateImageInExamFile (RemoteResource originalImage,
                                          RemoteResource newImage)
    {
        RemoteResource serResource = findSeriesDescriptorFile (mExamResourceList);

        if (serResource != null)
        {
            ExaminationFile examFile = new ExaminationFile (serResource);
            examFile.duplicateImageInExamFile (originalImage, newImage);
        }
    }


    /**
     * Writes a new SER descriptor named after the patient ID with the exam file extension. An
     * existing descriptor is replaced only when replaceExisting is true and deleting it succeeds;
     * otherwise the write is refused. The listing is not refreshed afterwards.
     */
    public void writeSERFile (boolean replaceExisting,
                              Series ser)
    {
        if (OVFeatureManager.allowSERWriting ())
        {
            RemoteResource serResource = findSeriesDescriptorFile (mExamResourceList);
            String serName;
            PrintStream out = null;
            RemoteResource newSerFile = null;

            if ((serResource == null)
                    || ((replaceExisting)
                            && (serResource.delete ())))
            {
                serName = mPatient.getID () + "." + RemoteResource.getExamFileExtension ();

                try
                {
                    newSerFile = RemoteServices.makeExamResource (serName, mExamRootResource, false);
                    out = new PrintStream (newSerFile.getOutputStream ());
                    ExaminationFile.write (out, mUniqueExamID, mPatient, ser);

                    Log.getUsageLog ().println ("Saving of Exam Details to " + newSerFile + " succeeded.");
                }
                catch (IOException ex)
                {
                    Log.reportException ("Saving of Exam Details to " + newSerFile + " failed.", ex);
                }
                finally
                {
                    try
                    {
                        if (out != null)
                        {
                            out.close ();
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.reportException (ex);
                    }
                }
            }
            else
            {
                DebugUtils.println ("ExamStorageAnalyser.writeSERFile() Attempt to overwrite an existing SER file - denied.");
            }
        }
    }


    /**
     * Every PAT file in the listing is deleted and its slot nulled. A new file named from the
     * given patient's ID is then written into the exam root.
     */
    private void writePATFile (RemoteResource rootPath, PatientDetails pat)
    {
        // Clean up old PAT files
        for (int i = 0; i < mExamResourceList.length; i ++)
        {
            RemoteResource thisResource = mExamResourceList[i];

            if ((thisResource != null)
                && (!thisResource.isFolder ())
                && (thisResource.isPatient ()))
            {
                thisResource.delete ();
                mExamResourceList[i] = null;
            }
        }

        String patName = pat.getID () + "." + RemoteResource.getPatientFileExtension ();
        PrintStream out = null;
        RemoteResource newPatientFile = null;

        try
        {
            newPatientFile = RemoteServices.makeExamResource (patName, mExamRootResource, false);
            out = new PrintStream (newPatientFile.getOutputStream ());

            pat.writePatientFile (out);

            Log.getUsageLog ().println ("SAVED PATIENT DETAILS to " + newPatientFile + " succeeded.");
        }
        catch (IOException e)
        {
            Log.reportException ("Write Patient Details <" + newPatientFile + "> failed.", e);
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close ();
                }
            }
            catch (Exception ex)
            {
                Log.reportException (ex);
            }
        }
    }


    // Takes the first dicom resource, whatever there might be in later ones as well.
    private RemoteResource findFirstDicomResource ()
    {
        // Picks the first resource in listing order. DICOM reports and templated DICOM files
        // qualify only when archives are not being extracted.
        RemoteResource firstDicomResource = null;

        for (int resN = 0; resN < mExamResourceList.length; resN ++)
        {
            if ((mExamResourceList[resN].isDicom ())
                    || ((!mExtractArchives)
                            && ((mExamResourceList[resN].isDcmReport ())
                            || (mExamResourceList[resN].isTemplatedDcm ()))))
            {
                firstDicomResource = mExamResourceList[resN];
                break;
            }
        }

        return firstDicomResource;
    }


    /**
     * Sets the default patient ID, then reads one DICOM header: it reports any warnings, records
     * the X-ray metadata, and fills the patient from the header. The patient ID falls back to the
     * X-ray's ID, and then to the resource's root name. Exceptions are not caught here, so they
     * propagate to the caller after the cleanup in finally.
     */
    private void readDicomExamination (RemoteResource thisResource, String defaultID)
    {
        MedicalImage currImageDetails;
        ExamResourceInterface examResource;
        XRayMetaInfoInterface info;
        boolean patientDetailsSet = false;
        String warnings;
        String idFromXRay;

        mPatient.setID (defaultID);
        currImageDetails = new MedicalImage ();
        currImageDetails.setSource (thisResource);
        String resID = thisResource.getRoot ();

        if ((thisResource.isDicom ())
            || ((!mExtractArchives)
                    && ((thisResource.isDcmReport ())
                        || (thisResource.isTemplatedDcm ()))))
        {
            examResource = null;

            try
            {
                examResource = ExamResourceFactory.createExamResource (thisResource, false);

                warnings = examResource.getRecentError ();

                if (warnings != null)
                {
                    Log.reportError (warnings);
                    OVDialogFactory.showMessage (warnings, OVDialogType.ERROR);
                }

                if (examResource.isHeaderOK ())
                {
                    info = examResource.getXRayMetaInfo ();
                    currImageDetails.setXRayMetaInfo (info);

                    // The resource root name is passed in, and the returned ID replaces it only
                    // when non-empty.
                    idFromXRay = info.getID (resID);

                    if ((idFromXRay != null) && (idFromXRay.length () > 0))
                    {
                        resID = idFromXRay;
                    }

                    if (!patientDetailsSet)
                    {
                        String studyDescription = examResource.getStudyMetaInfo ().getStudyDescription ();
                        setPatientFromDicomResource (examResource.getPatientMetaInfo (), studyDescription);

                        if ((mPatient.getID () == null) || (mPatient.getID ().equals ("")))
                        {
                            mPatient.setID (resID);
                        }

                        patientDetailsSet = true;

                        if ((thisResource.isDcmReport ()) || (thisResource.isTemplatedDcm ()))
                        {
                            // Reports and templated files take their exam ID from the series
                            // description, replacing the one built from the patient name.
                            mUniqueExamID = examResource.getStudyMetaInfo ().getSeriesDescription ();
                        }
                    }
                }
            }
            finally
            {
                // The exam resource is released and the source stream closed whether or not the
                // header could be read.
                if (examResource != null)
                {
                    examResource.cleanup ();
                    examResource = null;
                }

                try
                {
                    thisResource.getInputStream ().close ();
                }
                catch (Exception ex)
                {
                    Log.reportException (ex);
                }
            }
        }
    }


    /**
     * Fills mPatient from DICOM patient metadata, with override data taking precedence over the
     * file's own. The exam ID is built from the name and an optional study description: a name
     * string N with description "Knee" gives "N - Knee". With a null description, as in the
     * constructor's call, it is just N.
     */
    private void setPatientFromDicomResource (PatientMetaInfoInterface filePatientInfo, String studyDescription)
    {
        PersonName patientName;
        String name;
        PatientMetaInfoInterface info = filePatientInfo;

        if (mPatientOverrideData != null)
        {
            info = mPatientOverrideData;
        }

        patientName = info.getPatientName ();

        if (patientName != null)
        {
            name = patientName.toString ();
            mPatient.setClearName (name);
            mPatient.setDicomName (patientName);
        }

        mPatient.setClearGender (info.getPatientGender ());

        // The date of birth is set only when a first date is present, so a missing date keeps any
        // earlier value.
        if ((info.getPatientDOB () != null) && (info.getPatientDOB ().getFirstDate () != null))
        {
            mPatient.setClearDOB (info.getPatientDOB ().getFirstDate ().getTime ());
        }

        mPatient.setID (info.getPatientID ());
        mPatient.setClearNationalID (info.getPatientNationalID ());
        mPatient.setSourceType (102);

        if (info.getPatientName () != null)
        {
            mUniqueExamID = info.getPatientName ().toString ();
        }

        if (studyDescription != null)
        {
            mUniqueExamID = mUniqueExamID + " - " + studyDescription;
        }
    }


    /**
     * The last PAT resource in the listing wins, because the loop does not stop at the first
     * match. Its root name is passed in as the default patient ID.
     */
    private void readPatientDetailsFile (String defaultSeriesName)
    {
        RemoteResource patFile = null;
        BufferedReader br = null;
        InputStreamReader isr = null;
        InputStream rris = null;

        for (int i = 0; i < mExamResourceList.length; i ++)
        {
            if ((mExamResourceList[i] != null)
                    && (mExamResourceList[i].isPatient ()))
            {
                patFile = mExamResourceList[i];
            }
        }

        if (patFile != null)
        {
            try
            {
                rris = patFile.getInputStream ();
                isr = new InputStreamReader (rris);
                br = new BufferedReader (isr);
                readEncryptedPatientFile (br, patFile.getRoot ());
            }
            catch (IOException e)
            {
                Log.reportException ("Read Patient Details from " + patFile + " failed", e);
            }
            finally
            {
                if (br != null)
                    {try {br.close ();} catch (Exception e) {Log.reportException (e);}}

                if (isr != null)
                    {try {isr.close ();} catch (Exception e) {Log.reportException (e);}}

                if (rris != null)
                    {try {rris.close ();} catch (Exception e) {Log.reportException (e);}}
            }
        }
    }


    /**
     * The file's root name is set as the patient ID before readPatientFile parses the stream;
     * reset then returns to the mark placed before anything was read.
     */
    private void readEncryptedPatientFile(BufferedReader in, String defaultPatientID)
    {
        try
        {
            in.mark (100);
            mPatient.setID (defaultPatientID);
            in.reset ();
            mPatient.readPatientFile (in);
        }
        catch (IOException e)
        {
            Log.reportException (e);
        }
    }


    // Picks a DICOM report holding an embedded archive and extracts that archive into the storage.
    private boolean extractDicomArchive ()
    {
        // Chooses one DICOM report and extracts its embedded archive into the storage. With a
        // "key=value" filter argument, the report matching on series instance UID or instance UID
        // is chosen, and the last match wins. Without a filter, the report with the greatest
        // creation date+time string wins. Returns true whenever a report was chosen, even if it
        // held no archive data.
        int numArchives = 0;
        RemoteResource dicomArchive = null;
        RemoteResource thisResource;
        XRayMetaInfoInterface info;
        StudyMetaInfoInterface studyMetaInfo;
        ExamResourceInterface examResource;
        String dateTime;
        // String comparison works here because the date and time parts are fixed-width digits; any
        // real creation stamp compares greater than this all-zero start.
        String mostRecentDateTime = "00000000000000";
        int index;
        String filter;
        String filterKey;
        String filterValue;
        byte[] arcData;

        // Find appropriate Archive
        for (int i = 0; i < mExamResourceList.length; i ++)
        {
            thisResource = mExamResourceList[i];

            if ((thisResource != null) && (thisResource.isDcmReport ()))
            {
                examResource = ExamResourceFactory.createExamResource (thisResource, false);

                if (examResource.isHeaderOK ())
                {
                    info = examResource.getXRayMetaInfo ();

                    if (info != null)
                    {
                        filter = Arguments.getDicomFilterString ();

                        if (filter != null)
                        {
                            studyMetaInfo = examResource.getStudyMetaInfo ();
                            // A filter without "=" selects nothing. The key is lower-cased to
                            // match the constants, and the value keeps its case.
                            index = filter.indexOf ("=");
                            if (index > -1)
                            {
                                filterKey = filter.substring (0, index).toLowerCase ();
                                filterValue = filter.substring (index + 1);

                                if (filterKey.equals (SERIES_UID_STRING))
                                {
                                    if (studyMetaInfo.getSeriesInstanceUID ().equals (filterValue))
                                    {
                                        dicomArchive = thisResource;
                                        numArchives ++;
                                    }
                                }
                                else if (filterKey.equals (IMAGE_INSTANCE_UID_STRING))
                                {
                                    if (info.getInstanceUID ().equals (filterValue))
                                    {
                                        dicomArchive = thisResource;
                                        numArchives ++;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // The counter grows each time a newer report is found. For example,
                            // three reports seen oldest first count 3 and the newest is kept,
                            // while seen newest first they count 1.
                            dateTime = info.getInstanceCreationDate () + info.getInstanceCreationTime ();

                            if (dateTime.compareTo (mostRecentDateTime) > 0)
                            {
                                mostRecentDateTime = dateTime;
                                dicomArchive = thisResource;
                                numArchives ++;
                            }
                        }
                    }
                }

                examResource.cleanup ();
                try {thisResource.getInputStream ().close ();} catch (Exception e) {Log.reportException (e);}
            }
        }

        if (numArchives > 1)
        {
            Log.getUsageLog ().println ("Multiple Archives in Dicom Examination folder " + dicomArchive.getFile () + " - latest one selected");
        }

        if (dicomArchive != null)
        {
            // The chosen report is opened a second time, with true passed to the factory, before
            // its archive bytes are read.
            examResource = ExamResourceFactory.createExamResource (dicomArchive, true);

            if (examResource.isHeaderOK ())
            {
                arcData = examResource.getArchive ();

                if (arcData != null)
                {
                    mStorage.extractArchive (arcData);
                    // The override data is kept so that the patient details restored from, or read
                    // after, the extracted archive are replaced by the report's own.
                    mPatientOverrideData = examResource.getPatientMetaInfo ();

                    // Set this flag in order to override any patient data that was hiding inside any archive
                    mStorage.setPatientDataOverride (true);
                }
            }

            examResource.cleanup ();
            try {dicomArchive.getInputStream ().close ();} catch (Exception e) {Log.reportException (e);}
        }

        return (dicomArchive != null);
    }


    /**
     * Chooses the single commit or save resource, and records whether any resource in the listing
     * is a lock. If two or more candidates exist, an error is logged and null is returned, leaving
     * mIsSaveFile as set by the last candidate seen.
     */
    private RemoteResource findArchiveFile ()
    {
        RemoteResource archive = null;
        int numFound = 0;
        RemoteResource thisResource;
        boolean isLocked = false;

        for (int i = 0; i < mExamResourceList.length; i ++)
        {
            thisResource = mExamResourceList[i];

            if (thisResource != null)
            {
                if (!isLocked)
                {
                    isLocked = thisResource.isLock ();
                }

                if ((thisResource.isCommit ()) || (thisResource.isSave ()))
                {
                    archive = thisResource;
                    numFound ++;
                    mIsSaveFile = thisResource.isSave ();
                }
            }

            mIsLocked = isLocked;
        }
        
        if (numFound > 1)
        {
            Log.reportError ("SeriesFolderAnalyser: Multiple Archives found in <" + mExamRootResource + "> all ignored.");
            archive = null;
        }
        
        return archive;
    }


    /**
     * Static and unfiltered: returns the first exam descriptor in listing order, or null.
     */
    private static RemoteResource findFirstSeriesDescriptorFile (RemoteResource[] examList)
    {
        RemoteResource series = null;
        RemoteResource thisResource;

        for (int i = 0; i < examList.length; i ++)
        {
            thisResource = examList[i];

            if ((thisResource != null)
                && (thisResource.isExam ()))
            {
                series = thisResource;
                break;
            }
        }

        return series;
    }


    /**
     * The first descriptor is chosen, then replaced by any later one marked as a new SER, so the
     * last new one wins. Only chosen descriptors are counted. For [a, b(new)], b is returned and
     * the duplicate error is logged; for [a, b], a is returned with no log.
     */
    private RemoteResource findSeriesDescriptorFile (RemoteResource[] examList)
    {
        RemoteResource series = null;
        RemoteResource thisResource;
        int numFound = 0;

        for (int i = 0; i < examList.length; i ++)
        {
            thisResource = examList[i];

            if (thisResource != null)
            {
                if ((thisResource.isExam ())
                        && ((numFound == 0) || (thisResource.isNewSer ())))
                {
                    series = thisResource;

                    numFound ++;
                }
            }
        }

        if (numFound > 1)
        {
            Log.reportError ("SeriesFolderAnalyser: Multiple Examination files found in <" + mExamRootResource + ">.");
        }

        return series;
    }


    /**
     * Side 0 is ignored, and the first non-zero side becomes the default. Side 5 never replaces an
     * existing default, but it can become the default itself. Sides 1,5,1 give 1. Sides 1,2 set
     * the conflict flag and reset the default to 0, and it stays 0. Sides 5,1 also conflict.
     */
    private void setDefaultSide (int side)
    {
        if (!mProcedureSideConflict)
        {
            if (side != 0)
            {
                if (mDefaultProcedureSide == 0)
                {
                    mDefaultProcedureSide = side;
                }
                else if (side == 5)
                {
                    // Side 5 never changes an existing default
                }
                else if (side != mDefaultProcedureSide)
                {
                    mProcedureSideConflict = true;
                    mDefaultProcedureSide = 0;
                }
                else
                {
                    mDefaultProcedureSide = side;
                }
            }
        }
    }


    // Skips blank and comment lines, then reads the version from the first remaining line
    //  if it starts with the version key.
    private String parseVersion (BufferedReader in)
    {
        // Marks the stream so that a later reset, as in parseDataVersion_0, can reread from the
        // start. The matched line must be at least the key length plus 4, which is 8 characters.
        // "VERN 1.2" yields "1.2", "VERN1" yields null, and end of input also yields null.
        String version = null;
        String line;
        String key;

        try
        {
            in.mark (100);
            do
            {
                line = in.readLine ();

                if (line == null)
                {
                    return version;
                }
            }
            while (line.length () == 0 || line.substring (0,1).equals ("#"));

            // Parse version string
            if (line.length () >= VERSION_NUMBER_KEY.length () + 4)
            {
                key = line.substring (0, VERSION_NUMBER_KEY.length ());

                if (key.equals (VERSION_NUMBER_KEY))
                {
                    // Parse version string.
                    version = line.substring (VERSION_NUMBER_KEY.length (), line.length ()).trim ();
                }
            }
        }
        catch (IOException e)
        {
            Log.reportException (e);
        }

        return version;
    }


    /**
     * Resets to the caller's mark and reads fixed lines in order: name, national ID, date of birth
     * and gender. Every remaining line is joined with newlines into the notes, so two note lines
     * "a" and "b" become "a\nb".
     */
    private void parseDataVersion_0 (BufferedReader in)
    {
        String line;
        StringBuffer notesSB;

        try
        {
            in.reset ();
            mPatient.setClearName (in.readLine ());
            mPatient.setClearNationalID (in.readLine ());
            mPatient.setClearDOB (PatientDetails.parseString2Date (in.readLine ()));
            mPatient.setClearGender (in.readLine ());

            notesSB = new StringBuffer ();
            line = in.readLine ();

            if (line != null)
            {
                notesSB.append (line);
            }

            while (line != null)
            {
                line = in.readLine ();

                if (line != null)
                {
                    notesSB.append ('\n');
                    notesSB.append (line);
                }
            }

            mPatient.setClearNotes (notesSB.toString ());
        }
        catch (IOException e)
        {
            Log.reportException (e);
        }
    }


    /**
     * Without a series descriptor, patient details come from the first DICOM resource and the
     * image list from the folder's files. With a descriptor, both come from it.
     */
    private void readExamInfo (boolean allImagesMustBePresent)
    {
        RemoteResource serResource = findSeriesDescriptorFile (mExamResourceList);
        RemoteResource firstDicomResource;

        if (serResource == null)
        {
            firstDicomResource = findFirstDicomResource ();

            // Patient details come from the first DICOM resource found.
            if (firstDicomResource != null)
            {
                readDicomExamination (firstDicomResource, mExamRootResource.getRoot ());
            }

            imageListFromFiles (null);
        }
        else
        {
            readExaminationFile (serResource, allImagesMustBePresent);
        }
    }


    /**
     * Appends one image for each non-null resource, without clearing the list first. It resets the
     * body part and DICOM flags, reads DICOM headers into the image and the study using any
     * override patient data, and applies the presentation window, level and flip to each image
     * added.
     */
    private void imageListFromFiles (ExaminationFile.Presentation pres)
    {
        ExamResourceInterface examResource;
        MedicalImage details;
        String warnings;
        RemoteResource thisRes;

        mBodyPart = null;
        mHasDicom = false;
        mHasDicomReport = false;

        for (int i = 0; i < mExamResourceList.length; i ++)
        {
            thisRes = mExamResourceList[i];

            if (thisRes != null)
            {
                details = new MedicalImage ();
                details.setSource (thisRes);

                // Reports and templated DICOM files raise the flags before the add, so they count
                // even if the image list refuses them.
                if ((thisRes.isDcmReport ()) || (thisRes.isTemplatedDcm ()))
                {
                    mHasDicom |= true;
                    mHasDicomReport |= thisRes.isDcmReport ();
                }

                if (mImageList.add (details))
                {
                    if (thisRes.isDicom ())
                    {
                        mHasDicom |= true;

                        examResource = null;

                        try
                        {
                            examResource = ExamResourceFactory.createExamResource (thisRes, false);

                            warnings = examResource.getRecentError ();

                            if (warnings != null)
                            {
                                Log.reportError (warnings);
                                OVDialogFactory.showMessage (warnings, OVDialogType.ERROR);
                            }

                            if (examResource.isHeaderOK ())
                            {
                                details.setXRayMetaInfo (examResource.getXRayMetaInfo ());
                                mDicomStudy.addImage (examResource, mPatientOverrideData);
                                checkBodyPart (details.getBodyPart ());
                            }
                        }
                        finally
                        {
                            if (examResource != null)
                            {
                                examResource.cleanup ();
                                examResource = null;
                            }

                            try
                            {
                                thisRes.getInputStream ().close ();
                            }
                            catch (Exception ex)
                            {
                                Log.reportException (ex);
                            }
                        }
                    }

                    if ((pres != null) && (details != null))
                    {
                        details.setPresentationState (pres.getWindow (), pres.getLevel ());

                        if (pres.getFlip ())
                        {
                            details.flipImage (true, false, false);
                        }
                    }
                }
            }
        }
    }


    /**
     * Combines body parts across images. The first value seen is kept. A later non-empty value
     * that differs turns it into "", and empty or null later values are ignored. "KNEE","KNEE"
     * gives "KNEE"; "KNEE","HIP" gives "".
     */
    private void checkBodyPart (String bodyPart)
    {
        if (mBodyPart == null)
        {
            mBodyPart = bodyPart;
        }
        else if ((bodyPart != null)
                 && (bodyPart.length () > 0)
                 && (!bodyPart.equals (mBodyPart)))
        {
            mBodyPart = "";
        }
    }


    /**
     * Feeds every image's side through setDefaultSide, in list order.
     */
    private void deduceImpliedBodySide ()
    {
        for (MedicalImage mi : mImageList.mList)
        {
            setDefaultSide (mi.getSide ());
        }
    }


    /**
     * Returns the text after the last dot. "scan.dcm" gives "dcm", while ".hidden" and "file."
     * give null, because a leading or trailing dot does not count.
     */
    private static String getExtension (File f)
    {
        String fileName = f.getName ();
        int extensionStart = fileName.lastIndexOf ('.');
        String ext = null;

        if ((extensionStart > 0) && (extensionStart < (fileName.length () - 1)))
        {
            ext = fileName.substring (extensionStart + 1);
        }

        return ext;
    }


    /**
     * Drops the last extension. "a.b.dcm" gives "a.b", and a name whose only dot is the first
     * character is kept whole.
     */
    private static String getRootName (File f)
    {
        String fileName = f.getName ();
        int extensionStart = fileName.lastIndexOf ('.');

        if (extensionStart > 0)
        {
            fileName = fileName.substring (0, extensionStart);
        }

        return fileName;
    }


    /**
     * Returns a file under parent that does not exist yet; the file is not created. It first tries
     * the cleaned-up name, then numbered variants built from the preferred file's root and
     * extension. If "a.jpg" and "a 1.jpg" exist, the result is "a 2.jpg".
     */
    private static File buildUniqueFile (File parent, File preferred)
    {
        String newName = preferred.getName ();
        // Decode encoded spaces and drop '#' characters from the name
        newName = newName.replaceAll ("%20", " ");
        newName = newName.replaceAll ("%23", "");
        newName = newName.replaceAll ("#", "");

       File newFile = new File (parent, newName);
       int tally = 1;
       String ext = getExtension (preferred);
       String root;

       while (newFile.exists ())
       {
           root = getRootName (preferred);
           newFile = new File (parent, root + " " + (tally ++) + ((ext == null) ? "" : "." + ext));
       }

       return newFile;
    }


    /**
     * Ordered list of images that accepts only images that report themselves as permitted,
     * optionally refusing duplicate file names.
     */
    private static class ImageList
    {
        private final List<MedicalImage> mList = new ArrayList<MedicalImage> ();


        public ImageList ()
        {
        }


        /**
         * Adds without the file-name check, so identical file names may repeat.
         */
        public boolean add (MedicalImage imgDetails)
        {
            return add (imgDetails, false /* fileNameUnique */);
        }


        /**
         * Returns true only when the image was appended. A non-permitted image is always refused,
         * and with fileNameUnique an exact file-name match against any entry already in the list
         * is refused too.
         */
        public boolean add (MedicalImage imgDetails, boolean fileNameUnique)
        {
            boolean alreadyThere;
            String newFileName;
            boolean added = false;

            boolean permitted = false;

            if (imgDetails.isPermitted ())
            {
                permitted = true;
            }

            if (permitted)
            {
                if (fileNameUnique)
                {
                    alreadyThere = false;
                    newFileName = imgDetails.getFileName ();

                    for (MedicalImage thisImage : mList)
                    {
                        String thisFileName = thisImage.getFileName ();

                        if (thisFileName.equals (newFileName))
                        {
                            alreadyThere = true;
                            break;
                        }
                    }

                    if (!alreadyThere)
                    {
                        mList.add (imgDetails);
                        added = true;
                    }
                }
                else
                {
                    mList.add (imgDetails);
                    added = true;
                }
            }

            return added;
        }


        /**
         * Each element goes through the non-unique add, so non-permitted images are silently
         * dropped and the individual results are discarded.
         */
        public void add (Collection<MedicalImage> list)
        {
            Iterator<MedicalImage> i = list.iterator ();

            while (i.hasNext ())
            {
                add (i.next ());
            }
        }


        /**
         * Uses List.get, so an index outside 0..size-1 throws IndexOutOfBoundsException.
         */
        public MedicalImage elementAt (int index)
        {
            return mList.get (index);
        }


        public int size ()
        {
            return mList.size ();
        }


        public void clear ()
        {
            mList.clear ();
        }
    }
}
