/*
 * Models a file or folder addressed by a URL. Each resource is classified by file extension into a
 * cached type code, and DICOM files can optionally be classified by their content. Folders cache
 * flags that record which kinds of files they contain. Subclasses supply the actual I/O, locking,
 * listing and the makeRemoteResource factories, which this class uses to build parents, children,
 * backup targets and copy targets. Names are held percent-encoded for space, '#' and '%' by
 * insertFunnies and decoded by replaceFunnies before they are returned or compared. Workflow
 * helpers combine an old-style lock with the ready and unsaved marker files described by
 * RemoteAction.
 */
package com.dranora.ortho.remoteservices;

import com.dranora.examstorage.dicom.DicomExamSource;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.util.DebugUtils;
import com.dranora.util.FileManagement;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

/**
 * The type code starts as TYPE_UNKNOWN and is set by the first classifying check whose rule
 * matches. After that, checks for any other type return false, because checkType assigns only
 * while the type is still unknown.
 */
public abstract class RemoteResource
{
    /**
     * Name of the folder that createBackup creates inside this resource's parent and copies into.
     */
    private static final String BAK_FOLDER_NAME = "bak";

    public static final int VER_SAME = 0;
    public static final int VER_OLDER = 1;
    public static final int VER_NEWER = 2;
    public static final int VER_UNKNOWN = -1;

    /**
     * Extensions are held without a dot and compared ignoring case, so "ova" and "OVA" both match
     * COMMIT_FILE_EXTENSION.
     */
    protected static final String COMMIT_FILE_EXTENSION = "OVA";
    protected static final String SAVE_FILE_EXTENSION = "OVS";
    protected static final String JPG_REPORT_FILE_EXTENSION = "OVR";
    protected static final String DICOM_COMMIT_EXTENSION = "OVAR";
    protected static final String DICOM_SAVE_EXTENSION = "OVSR";
    protected static final String AUTOJPG_FILE_EXTENSION = "OVJ";
    protected static final String AUTODICOM_FILE_EXTENSION = "OVD";
    protected static final String EXAM_FILE_EXTENSION =  "OVE";
    protected static final String OLD_EXAM_FILE_EXTENSION = "SER";
    protected static final String PATIENT_FILE_EXTENSION = "OVP";
    protected static final String NOTES_FILE_EXTENSION = "OVN";
    protected static final String JPG_FILE_EXTENSION_1 = "JPG";
    protected static final String JPG_FILE_EXTENSION_2 = "JPEG";
    protected static final String BMP_FILE_EXTENSION = "BMP";
    protected static final String DICOM_FILE_EXTENSION_1 = "DCM";
    protected static final String DICOM_FILE_EXTENSION_2 = "DICM";
    protected static final String TIFF_FILE_EXTENSION_1 = "TIF";
    protected static final String TIFF_FILE_EXTENSION_2 = "TIFF";
    protected static final String PASSIVE_TEMPLATE_DB_EXTENSION = "DB";
    protected static final String ACTIVE_TEMPLATE_DB_EXTENSION = "OVT";
    protected static final String ACTIVE_TEMPLATE_DB_EXTENSION_GENERATED = "OVTG";
    /**
     * Appended as a char to each active template database extension to form the header extensions,
     * giving "OVTh" and "OVTGh".
     */
    public    static final char   TEMPLATE_HEADER_EXTENSION_KEY = 'h';
    protected static final String PLAIN_CONFIG_EXTENSION = "OVF";
    protected static final String ENCRYPT_CONFIG_EXTENSION = "OVC";
    protected static final String OLD_ENCRYPT_CONFIG_EXTENSION = "CFG";
    protected static final String LANGUAGE_PACK_EXTENSION = "OVLP";
    protected static final String LICENSE_FILE_EXTENSION = "OVLF";
    protected static final String GZIP_FILE_EXTENSION = "GZ";
    protected static final String ZIP_FILE_EXTENSION = "ZIP";
    /**
     * Equal to PASSIVE_TEMPLATE_DB_EXTENSION when case is ignored, which is why isPassiveDB
     * rejects the name WINDOWS_THUMBNAIL_FILENAME separately.
     */
    protected static final String WINDOWS_THUMBNAIL_EXTENSION = "db";
    protected static final String WORKLIST_STATUS_EXTENSION = "OVW";
    protected static final String TEMPLATE_VERSION_FILE = "VERS";
    protected static final String BACKED_UP_FILE_EXTENSION = "BAK";

    protected static final String LOCK_EXTENSION = "OVL";
    /**
     * Together with LOCK_EXTENSION this forms "LOCK.OVL", the only name that isLock accepts.
     */
    protected static final String LOCK_FILENAME = "LOCK";
    protected static final String WINDOWS_THUMBNAIL_FILENAME = "thumbs" + '.' + WINDOWS_THUMBNAIL_EXTENSION;
    protected static final String XML_FILE_EXTENSION = "XML";
    protected static final String DTD_FILE_EXTENSION = "DTD";
    protected static final String PUKKAJ_DATABASE_EXTENSION = "HD";
    
    /**
     * Suffix placed after an extension while the arcTempRename feature is on, so "OVA" becomes
     * "OVA_TMP". renameTempFiles strips this suffix and deleteTempFiles removes such files; both
     * test whether the extension ends with it.
     */
    protected static final String TEMP_EXTENSION_EXTRA = "_TMP";
    protected static final String OLD_EXTENSION_EXTRA = "_OLD";

    protected static final String MIME_TYPE_JPG  = "image/jpeg";
    protected static final String MIME_TYPE_BMP  = "image/bmp";
    protected static final String MIME_TYPE_TIFF = "image/tiff";

    /**
     * Values held in mType. checkType, setDicomType or setFolder set them, and TYPE_UNKNOWN means
     * no check has matched yet.
     */
    protected static final int TYPE_UNKNOWN = 0;
    protected static final int TYPE_FOLDER = 1;
    protected static final int TYPE_EXAM_OLD = 2;
    protected static final int TYPE_EXAM_NEW = 3;
    protected static final int TYPE_PATIENT = 4;
    protected static final int TYPE_NOTES = 5;
    protected static final int TYPE_COMMIT = 6;
    protected static final int TYPE_SAVE = 7;
    protected static final int TYPE_JPEG = 8;
    protected static final int TYPE_BMP = 9;
    protected static final int TYPE_DICOM = 10;
    protected static final int TYPE_TIFF = 11;
    protected static final int TYPE_ACTIVE_DB = 12;
    protected static final int TYPE_PASSIVE_DB = 13;
    protected static final int TYPE_LANGUAGE_PACK = 14;
    protected static final int TYPE_PLAIN_CFG = 15;
    protected static final int TYPE_ENCRYPT_CFG = 16;
    protected static final int TYPE_JPG_REPORT = 17;
    protected static final int TYPE_DCM_REPORT = 18;
    protected static final int TYPE_TEMPLATED_JPG = 19;
    protected static final int TYPE_TEMPLATED_DCM = 20;
    protected static final int TYPE_LOCK = 21;
    protected static final int TYPE_LICENSE = 22;
    protected static final int TYPE_WORKLIST_FILE = 23;
    protected static final int TYPE_BACKED_UP_FILE = 24;
    protected static final int TYPE_TEMPLATE_HEADER = 25;
    protected static final int TYPE_STITCHED_DICOM = 26;
    

    /**
     * Folder URLs end in '/' so that new URL(mResource, name) resolves a name inside the folder
     * rather than beside it.
     */
    protected URL                 mResource;
    /**
     * May be null after construction; getParent then derives it from the URL the first time it is
     * asked and caches it.
     */
    protected RemoteResource      mParent;
    /**
     * Stays empty until isJpeg, isBmp or isTiff first classifies the resource or a caller sets it;
     * DICOM classification leaves it unchanged.
     */
    protected String              mMIMEType = "";
    /**
     * Stays null until a subclass assigns it. While it is null, lock, lockWaitFor, isLocked and
     * unlock all return false without logging.
     */
    protected RemoteResourceLock  mLock = null;
    /**
     * Set once analyseFolderContents has listed the folder. From then on hasFileType and
     * hasActionType return false without listing, so the cached content flags are the answer.
     */
    protected boolean             mFolderAnalysed;
    /**
     * Each Checked flag records that the matching has... method already queried the folder, so a
     * false result is cached. A true result is cached by the value field itself, which is tested
     * first.
     */
    protected boolean             mHasCommitChecked;
    protected boolean             mHasSaveChecked;
    protected boolean             mHasDcmReportChecked;
    protected boolean             mHasReadyChecked;
    protected boolean             mHasNewExamChecked;
    protected boolean             mHasUnsavedChecked;
    protected boolean             mHasLockChecked;
    protected boolean             mHasDcmImageChecked;

    protected int                 mType = TYPE_UNKNOWN;
    /**
     * Folder content flags, filled by analyseFolderContents or lazily by the has... methods. They
     * remain false for a resource that is not a folder.
     */
    protected boolean             mHasImage;
    protected boolean             mHasCommit;
    protected boolean             mHasSave;
    protected boolean             mHasDcmReport;
    protected boolean             mHasReady;
    protected boolean             mHasNewExam;
    protected boolean             mHasUnsaved;
    protected boolean             mHasLock;
    protected boolean             mHasDcmImage;
    
    /**
     * Cache for getName; setURL resets it to null so the name is recomputed.
     */
    private String                mFileName;


    /**
     * For a folder a trailing slash is added when missing, so "file:/data/exam" becomes
     * "file:/data/exam/" and children resolve inside it. The parent is stored as given and may be
     * null.
     */
    public RemoteResource(URL theURL, RemoteResource parent, boolean folder)
    {
        mResource = theURL;
        mParent   = parent;
        if (folder)
        {
            mType = TYPE_FOLDER;
            String urlString = theURL.toExternalForm();
            if (!urlString.endsWith("/"))
            {
                urlString = urlString + "/";
                try
                {
                    mResource = new URL(urlString);
                }
                catch (MalformedURLException ex)
                {
                    // This will never happen as we were already handling a URL
                }
            }
        }
    }
    /**
     * Leaves the parent null, so getParent computes it from the URL on demand.
     */
    public RemoteResource(URL theURL, boolean folder)
    {
        this(theURL, null, folder);
    }

    /**
     * The name is encoded before being resolved against the parent's URL, so "My Exam" is resolved
     * as "My%20Exam". The parent must be non-null because its URL is read.
     */
    public RemoteResource(String thisName, RemoteResource parent, boolean folder)
       throws MalformedURLException
    {
        this(new URL(parent.getURL(), insertFunnies(thisName)),
             parent,
             folder);
    }

    /**
     * Encodes the name and parses it as an absolute URL; a string without a protocol makes new URL
     * throw MalformedURLException.
     */
    public RemoteResource(String thisName, boolean folder)
       throws MalformedURLException
    {
        this(new URL(insertFunnies(thisName)), folder);
    }

    /**
     * Always builds a file resource; folder status must be requested through the three-argument
     * form.
     */
    public RemoteResource(String thisName, RemoteResource parent)
       throws MalformedURLException
    {
        this(thisName, parent, false);
    }

    /**
     * Folder status is read from isDirectory when the object is built, so a path that does not
     * exist yet is treated as a file.
     */
    public RemoteResource(File theFile, RemoteResource parent)
       throws MalformedURLException
    {
        this(theFile.toURL(), parent, theFile.isDirectory());
    }
    public RemoteResource(File theFile)
       throws MalformedURLException
    {
        this(theFile.toURL(), null, theFile.isDirectory());
    }



    /**
     * Returns the bare extension, whereas getCommitFileExtension may add the temporary suffix.
     */
    public static String getCheckCommitFileExtension()
    {
        return COMMIT_FILE_EXTENSION;
    }   // getCheckCommitFileExtension

    public static String getCheckSaveFileExtension()
    {
        return SAVE_FILE_EXTENSION;
    }   // getCheckSaveFileExtension

    /**
     * With arcTempRename on this returns "OVA_TMP", otherwise "OVA".
     */
    public static String getCommitFileExtension()
    {
        return appendTempExtension(COMMIT_FILE_EXTENSION);
    }   // getCommitFileExtension

    public static String getSaveFileExtension()
    {
        return appendTempExtension(SAVE_FILE_EXTENSION);
    }   // getSaveFileExtension

    public static String getBackedUpFileExtension()
    {
        return BACKED_UP_FILE_EXTENSION;
    }   // getBackedUpFileExtension

    public static String getJpegReportExtension()
    {
        return appendTempExtension(JPG_REPORT_FILE_EXTENSION);
    }   // getJpegReportExtension

    /**
     * Starts with a dot or underscore, unlike the non-DICOM getters. With no forced extension and
     * temp renaming on, this returns ".OVAR_TMP". With a forced extension "dcm" and renaming off,
     * it returns "_OV.dcm".
     */
    public static String getDicomCommitExtension()
    {
        return appendTempExtension(replaceDicomExtension(DICOM_COMMIT_EXTENSION));
    }   // getDicomCommitExtension
    
    public static String getTemplateVersionExtension()
    {
        return TEMPLATE_VERSION_FILE;
    }   // getTemplateVersionExtension


    /**
     * A new array is built on each call, so callers may change it freely.
     */
    public static String[] getTemplateHeaderExtensions()
    {
        return new String[] {ACTIVE_TEMPLATE_DB_EXTENSION + TEMPLATE_HEADER_EXTENSION_KEY,
                             ACTIVE_TEMPLATE_DB_EXTENSION_GENERATED + TEMPLATE_HEADER_EXTENSION_KEY};
    }   // getTemplateHeaderExtensions


    public static String getDicomSaveExtension()
    {
        return appendTempExtension(replaceDicomExtension(DICOM_SAVE_EXTENSION));
    }

    public static String getAutoJpgExtension()
    {
        return appendTempExtension(AUTOJPG_FILE_EXTENSION);
    }   // getAutoJpgExtension
    
    /**
     * Built like getDicomCommitExtension. For example, ".OVD" comes back as ".OVD_TMP" while temp
     * renaming is on.
     */
    public static String getAutoDicomExtension()
    {
        return appendTempExtension(replaceDicomExtension(AUTODICOM_FILE_EXTENSION));
    }   // getAutoDicomExtension

    
    public static String getCommitType()
    {
        return COMMIT_FILE_EXTENSION;
    }

    public static String getSaveType()
    {
        return SAVE_FILE_EXTENSION;
    }

    public static String getAutoDicomType()
    {
        return AUTODICOM_FILE_EXTENSION;
    }   // getAutoDicomType
    
    public static String getPlainConfigExtension()
    {
        return PLAIN_CONFIG_EXTENSION;
    }   // getPlainConfigExtension

    public static String getEncryptConfigExtension()
    {
        return ENCRYPT_CONFIG_EXTENSION;
    }   // getEncryptConfigExtension()

    public static String getOldEncryptConfigExtension()
    {
        return OLD_ENCRYPT_CONFIG_EXTENSION;
    }   // getOldEncryptConfigExtension

    /**
     * Picks the old extension while the feature manager asks for old-style exam names. isOldSer
     * recognises such files only when allowOldExamFileName is also set.
     */
    public static String getExamFileExtension()
    {
        return OVFeatureManager.writeOldExamFileName() ? OLD_EXAM_FILE_EXTENSION : EXAM_FILE_EXTENSION;
    }   // getExamFileExtension

    public static String getJpgFileExtension1()
    {
        return JPG_FILE_EXTENSION_1;
    }   // getJpgFileExtension1

    public static String getJpgFileExtension2()
    {
        return JPG_FILE_EXTENSION_2;
    }   // getJpgFileExtension2

    public static String getDicomFileExtension1()
    {
        return DICOM_FILE_EXTENSION_1;
    }   // getDicomFileExtension1

    public static String getDicomFileExtension2()
    {
        return DICOM_FILE_EXTENSION_2;
    }   // getDicomFileExtension2

    public static String getBmpFileExtension()
    {
        return BMP_FILE_EXTENSION;
    }   // getBmpFileExtension 

    public static String getTiffFileExtension1()
    {
        return TIFF_FILE_EXTENSION_1;
    }   // getTiffFileExtension 1

    public static String getTiffFileExtension2()
    {
        return TIFF_FILE_EXTENSION_2;
    }   // getTiffFileExtension 2
    
    public static String getWorklistStatusFileExtension()
    {
        return WORKLIST_STATUS_EXTENSION;
    }   // getWorklistStatusFileExtension


    /**
     * A new array on each call; the generated variant is listed second.
     */
    public static String[] getActiveDBExtensions()
    {
        return new String[] { ACTIVE_TEMPLATE_DB_EXTENSION,
                              ACTIVE_TEMPLATE_DB_EXTENSION_GENERATED };
    }   // getActiveDBExtensions

    public static String getPassiveDBExtension()
    {
        return PASSIVE_TEMPLATE_DB_EXTENSION;
    }   // getPassiveDBExtension

    public static String getPatientFileExtension()
    {
        return PATIENT_FILE_EXTENSION;
    }   // getPatientFileExtension

    public static String getOldExtensionExtra()
    {
        return OLD_EXTENSION_EXTRA;
    }   // getOldExtensionExtra

    public static String getDefaultLockFileName()
    {
        return LOCK_FILENAME;
    }   // getDefaultLockFileName

    public static String getLockFileExtension()
    {
        return LOCK_EXTENSION;
    }   // getLockFileExtension

    //---------------------------------------
    //--- some static helper functions
    //---------------------------------------
    private static String appendTempExtension(String extension)
    {
        String extendedExtension = extension;
        if (OVFeatureManager.arcTempRename())
        {
            extendedExtension = extendedExtension.concat(TEMP_EXTENSION_EXTRA);
        }
        return extendedExtension;
    }   // appendTempExtension

    /***
     * Returns "_OV." plus the forced DICOM extension when one is configured,
     * otherwise "." plus the given extension.
     */
    private static String replaceDicomExtension(String extension)
    {
        // Null and empty forced extensions are treated alike; both fall back to the given
        // extension.
        String forcedDicomExtension = OVFeatureManager.getForcedDicomExtension();
        if (forcedDicomExtension != null && !forcedDicomExtension.equals(""))
        {
            return "_OV." + forcedDicomExtension;
        }
        else
        {
            return "." + extension;
        }
    }   // replaceDicomExtension

    public boolean isFolder()
    {
        return mType == TYPE_FOLDER;
    }   // isFolder

    /**
     * isNewSer runs first, so for an unknown resource it gets the first chance to set the type. A
     * .SER name is still matched by isOldSer because the new check left the type unknown.
     */
    public boolean isExam()
    {
        return isNewSer() || isOldSer();
    }   // isExam

    public boolean isNewSer()
    {
        return checkType(TYPE_EXAM_NEW, EXAM_FILE_EXTENSION);
    }   // isNewSer

    public boolean isOldSer()
    {
        // The feature flag is tested before checkType. While old names are not allowed, a .SER
        // file keeps an unknown type instead of being set to TYPE_EXAM_OLD.
        return OVFeatureManager.allowOldExamFileName() && checkType(TYPE_EXAM_OLD, OLD_EXAM_FILE_EXTENSION);
    }   // isOldSer
    
    
    public boolean isPatient()
    {
        return checkType(TYPE_PATIENT, PATIENT_FILE_EXTENSION);
    }   // isPatient

    public boolean isNotes()
    {
        return checkType(TYPE_NOTES, NOTES_FILE_EXTENSION);
    }   // isNotes

    public boolean isCommit()
    {
        return checkType(TYPE_COMMIT, COMMIT_FILE_EXTENSION);
    }   // isCommit

    public boolean isSave()
    {
        return checkType(TYPE_SAVE, SAVE_FILE_EXTENSION);
    }   // isSave

    /**
     * The MIME type is set only on the call that first classifies the resource; later calls find
     * TYPE_JPEG already set and just return true. The second extension is tried only when the
     * first did not match.
     */
    public boolean isJpeg()
    {
        if (mType == TYPE_UNKNOWN
            && (checkType(TYPE_JPEG, JPG_FILE_EXTENSION_1)
                || checkType(TYPE_JPEG, JPG_FILE_EXTENSION_2)))
        {
            setMIMEType(MIME_TYPE_JPG);
        }

        return mType == TYPE_JPEG;
    }   // isJpeg

    public boolean isBmp()
    {
        if (mType == TYPE_UNKNOWN
            && checkType(TYPE_BMP, BMP_FILE_EXTENSION))
        {
            setMIMEType(MIME_TYPE_BMP);
        }

        return mType == TYPE_BMP;
    }   // isBmp

    public boolean isTiff()
    {
        if (mType == TYPE_UNKNOWN
            && (checkType(TYPE_TIFF, TIFF_FILE_EXTENSION_1)
                || checkType(TYPE_TIFF, TIFF_FILE_EXTENSION_2)))
        {
            setMIMEType(MIME_TYPE_TIFF);
        }

        return mType == TYPE_TIFF;
    }   // isTiff

    /**
     * Does nothing once any type is known, so a resource already classified as something else
     * returns false. An unknown resource with a DCM, DICM, GZ or forced extension is passed to
     * setDicomType as DICOM-like. One whose extension is not in isKnownExtension's list is sniffed
     * without that hint. Known non-DICOM extensions leave the type unknown.
     */
    public boolean isDicom()
    {
        if (mType == TYPE_UNKNOWN)
        {
            String forcedDicomExt = OVFeatureManager.getForcedDicomExtension();
            // The forced extension is normalised to empty so that the check below can skip it;
            // comparing against "" would match any name ending in a dot.
            if (forcedDicomExt == null)
            {
                forcedDicomExt = "";
            }
            if (hasFileExtension(DICOM_FILE_EXTENSION_1)
                   || hasFileExtension(DICOM_FILE_EXTENSION_2)
                   || hasFileExtension(GZIP_FILE_EXTENSION)
                   || (forcedDicomExt.equals("") ? false : hasFileExtension(forcedDicomExt)))
            {
                setDicomType(true);
            }
            else
            {
                // A name without a dot, such as "IM0001", yields its whole name as the extension.
                // That is not a known extension, so the file goes to content sniffing.
                if (!isKnownExtension())
                {
                    setDicomType(false);
                }
            }
        }

        // Stitched DICOM counts as DICOM here. Report and templated types found by sniffing do
        // not.
        return mType == TYPE_DICOM  || mType == TYPE_STITCHED_DICOM;
    }   // isDicom


    /**
     * The report extensions are tried first. Only then does isDicom run, and its content sniffing
     * can also yield TYPE_DCM_REPORT for a file with a DICOM extension.
     */
    public boolean isDcmReport()
    {
        if (mType == TYPE_UNKNOWN)
        {
            checkType(TYPE_DCM_REPORT, DICOM_COMMIT_EXTENSION);
        }
        if (mType == TYPE_UNKNOWN)
        {
            checkType(TYPE_DCM_REPORT, DICOM_SAVE_EXTENSION);
        }
        if (mType == TYPE_UNKNOWN)
        { 
            isDicom();
        }
        return mType == TYPE_DCM_REPORT;
    }   // isDcmReport


    /**
     * Tries the templated extension first and then falls back to isDicom, which may assign
     * TYPE_TEMPLATED_DCM from the content type.
     */
    public boolean isTemplatedDcm()
    {
        if (mType == TYPE_UNKNOWN)
        {
            checkType(TYPE_TEMPLATED_DCM, AUTODICOM_FILE_EXTENSION);
        }
        if (mType == TYPE_UNKNOWN)
        {
            isDicom();
        }
        return  mType == TYPE_TEMPLATED_DCM;
    }   // isTemplatedDcm


    /**
     * No extension identifies stitched files, so only isDicom's content sniffing can set this
     * type.
     */
    public boolean isStitchedDcm()
    {
        if (mType == TYPE_UNKNOWN)
        { 
            isDicom();
        }
        return mType == TYPE_STITCHED_DICOM;
    }   // isStitchedDcm
    

    /**
     * Evaluation stops at the first true. For an unknown resource, the DICOM check, which may read
     * content, runs only if JPEG, BMP and TIFF all failed. DICOM reports and templated files are
     * not images, because isDicom returns false for those types.
     */
    public boolean isImage()
    {
        return isJpeg() || isBmp() || isTiff() || isDicom();
    }   // isImage

    public boolean isActiveDB()
    {
        return checkType(TYPE_ACTIVE_DB, ACTIVE_TEMPLATE_DB_EXTENSION)
               || checkType(TYPE_ACTIVE_DB, ACTIVE_TEMPLATE_DB_EXTENSION_GENERATED);
    }   // isActiveDB

    /**
     * checkType runs first and may set TYPE_PASSIVE_DB on "thumbs.db". The name test then still
     * reports false, and the set type makes every other classifier return false for that file.
     */
    public boolean isPassiveDB()
    {
        return checkType(TYPE_PASSIVE_DB, PASSIVE_TEMPLATE_DB_EXTENSION) && !getName().equalsIgnoreCase(WINDOWS_THUMBNAIL_FILENAME);
    }   // isPassiveDB


    public boolean isTemplateDB()
    {
        return  isActiveDB() || isPassiveDB();
    }   // isTemplateDB
    

    /**
     * Comparison ignores case, so "OVTh", "ovth" and "OVTGH" all match.
     */
    public boolean isTemplateHeader()
    {
        return  checkType(TYPE_TEMPLATE_HEADER, ACTIVE_TEMPLATE_DB_EXTENSION  + TEMPLATE_HEADER_EXTENSION_KEY)
             || checkType(TYPE_TEMPLATE_HEADER, ACTIVE_TEMPLATE_DB_EXTENSION_GENERATED + TEMPLATE_HEADER_EXTENSION_KEY);
    }   // isTemplateHeader


    public boolean isLanguagePack()
    {
        return checkType(TYPE_LANGUAGE_PACK, LANGUAGE_PACK_EXTENSION);
    }   // isLanguagePack

    public boolean isPlainConfig()
    {
        return checkType(TYPE_PLAIN_CFG, PLAIN_CONFIG_EXTENSION);
    }   // isPlainConfig

    public boolean isEncryptConfig()
    {
        return ( checkType(TYPE_ENCRYPT_CFG, ENCRYPT_CONFIG_EXTENSION)
               || checkType(TYPE_ENCRYPT_CFG, OLD_ENCRYPT_CONFIG_EXTENSION) );
    }   // isEncryptConfig

    public boolean isJpgReport()
    {
        return checkType(TYPE_JPG_REPORT, JPG_REPORT_FILE_EXTENSION);
    }   // isJpgReport

    public boolean isTemplatedJpg()
    {
        return checkType(TYPE_TEMPLATED_JPG, AUTOJPG_FILE_EXTENSION);
    }   // isTemplatedJpg

    public boolean isLicense()
    {
        return checkType(TYPE_LICENSE, LICENSE_FILE_EXTENSION);
    }   // isLicense

    public boolean isWorklistFile()
    {
        return checkType(TYPE_WORKLIST_FILE, WORKLIST_STATUS_EXTENSION);
    }   // isWorklistFile

    public boolean isBackedUpFile()
    {
        return checkType(TYPE_BACKED_UP_FILE, BACKED_UP_FILE_EXTENSION);
    }   // isBackedUpFile


    /**
     * checkType runs first, so any .OVL file, marker or not, is typed TYPE_LOCK. Only the exact
     * lock name, compared ignoring case, answers true.
     */
    public boolean isLock()
    {
        // Only the lock marker ("LOCK.OVL"); the action markers of RemoteAction share its extension.
        return checkType(TYPE_LOCK, LOCK_EXTENSION) && getName().equalsIgnoreCase(LOCK_FILENAME + '.' + LOCK_EXTENSION);
    }   // isLock


    /**
     * Action markers are recognised by name through RemoteAction and, unlike the extension checks,
     * do not change mType.
     */
    public boolean isReady()
    {
        return  RemoteAction.ACTION_FILE_READY.isActionFile(getName());
    }   // isReady


    public boolean isNewExam()
    {
        return  RemoteAction.ACTION_FILE_NEW_EXAM.isActionFile(getName());
    }   // isNewExam


    public boolean isStop()
    {
        return  RemoteAction.ACTION_FILE_STOP.isActionFile(getName());
    }   // isStop


    public boolean isStopNow()
    {
        return  RemoteAction.ACTION_FILE_STOP_NOW.isActionFile(getName());
    }   // isStopNow
    
    
    public boolean isPatientChange()
    {
        return  RemoteAction.ACTION_FILE_PATIENT_CHANGE.isActionFile(getName());
    }   // isPatientChange


    public boolean isUnsaved()
    {
        return  RemoteAction.ACTION_FILE_UNSAVED.isActionFile(getName());
    }   // isUnsaved

    
    /**
     * isExamFolder
     *
     * Looks inside the folder for any file that indicates it's an exam.
     *
     * @return True if an exam is contained in the folder.
     */
    public boolean isExamFolder()
    {
        analyseFolderContents();
        return mHasImage || mHasCommit || mHasSave || mHasDcmReport;
    }   // isExamFolder


    /**
     * After analyseFolderContents has run, hasFileType returns false without listing, so this
     * returns the flag cached by that analysis.
     */
    public boolean hasCommit()
    {
        if (!mHasCommit && !mHasCommitChecked)
        {
            mHasCommit = hasFileType(COMMIT_FILE_EXTENSION);
            mHasCommitChecked = true;
        }
        return mHasCommit;
    }   // hasCommit


    public boolean hasSave()
    {
        if (!mHasSave && !mHasSaveChecked)
        {
            mHasSave = hasFileType(SAVE_FILE_EXTENSION);
            mHasSaveChecked = true;
        }
        return mHasSave;
    }   // hasSave


    public boolean hasDcmReport()
    {
        if (!mHasDcmReport && !mHasDcmReportChecked)
        {
            // Matches either report extension by name only, such as "R1.OVAR" or "R1.ovsr"; unlike
            // isDcmReport, no content sniffing is done.
            mHasDcmReport = hasFileType(DICOM_COMMIT_EXTENSION, DICOM_SAVE_EXTENSION);
            mHasDcmReportChecked = true;
        }
        return mHasDcmReport;
    }   // hasDcmReport


    public boolean hasReady()
    {
        if (!mHasReady && !mHasReadyChecked)
        {
            // Matches file names through RemoteAction, so the marker's naming rule lives there,
            // not in this class.
            mHasReady = hasActionType(RemoteAction.ACTION_FILE_READY);
            mHasReadyChecked = true;
        }
        return mHasReady;
    }   // hasReady


    public boolean hasNewExam()
    {
        if (!mHasNewExam && !mHasNewExamChecked)
        {
            mHasNewExam = hasActionType(RemoteAction.ACTION_FILE_NEW_EXAM);
            mHasNewExamChecked = true;
        }
        return mHasNewExam;
    }   // hasNewExam


    public boolean hasUnsaved()
    {
        if (!mHasUnsaved && !mHasUnsavedChecked)
        {
            mHasUnsaved = hasActionType(RemoteAction.ACTION_FILE_UNSAVED);
            mHasUnsavedChecked = true;
        }
        return mHasUnsaved;
    }   // hasUnsaved
    

    public boolean hasLock()
    {
        if (!mHasLock && !mHasLockChecked)
        {
            mHasLock = hasFileType(LOCK_EXTENSION);
            mHasLockChecked = true;
        }
        return mHasLock;
    }   // hasLock

    
    /**
     * Has no Checked flag of its own. While the flag is false and the folder was never analysed,
     * each call runs the full analyseFolderContents, which refreshes every other content flag too.
     * If that analysis is refused, the next call tries again.
     */
    public boolean hasDcmImage()
    {
        if (!mHasDcmImage 
            && !mFolderAnalysed)
        {
            analyseFolderContents();
        }
        return mHasDcmImage;
    }   // hasDcmImage
    
    
    /**
     * Overrides any earlier type. A folder never matches an extension check, because
     * hasFileExtension returns false for folders.
     */
    protected void setFolder()
    {
        mType = TYPE_FOLDER;
    }   // setFolder

    public String toString()
    {
        return mResource.toExternalForm();
    }   // toString

    
    /**
     * equals
     *
     * Two remote resources are the same if the paths are the same
     *
     * @param o The other object to compare.
     * @return Whether the object is the same.
     */
    public boolean equals(Object o)
    {
        boolean equals = false;
        if (o instanceof RemoteResource)
        {
            try
            {
                URL thatURL = ((RemoteResource)o).getURL();
                // Only the URL paths are compared, so the same path under a different protocol or
                // host counts as equal. Paths are encoded first because URI rejects raw spaces. A
                // URISyntaxException is logged and yields false.
                URI thatURI = new URI(insertFunnies(thatURL.getPath()));
                URI thisURI = new URI(insertFunnies(mResource.getPath()));
                equals = thisURI.equals(thatURI);
            }
            catch (URISyntaxException ex)
            {
                DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteResource.equals() ex=" + ex.getMessage());
            }
        }
        return equals;
    }   // equals

    /**
     * Throws, so instances cannot be used as keys in hash-based collections such as HashMap or
     * HashSet.
     */
    public int hashCode()
    {
        throw new UnsupportedOperationException("RemoteResource does not support hash codes");
    }   // hashCode


    public URL getURL()
    {
        return mResource;
    }   // getURL


    /**
     * Clears the cached name so getName follows the new URL. The type code, parent and folder
     * flags are kept as they were.
     */
    public void setURL(URL theUrl)
    {
        mResource = theUrl;
        mFileName = null;
    }   // setURL

    
    public String getProtocol()
    {
        return getURL().getProtocol();
    }   // getProtocol


    public String getMIMEType()
    {
        return mMIMEType;
    }   // getMIMEType


    public void setMIMEType(String mime)
    {
        mMIMEType = mime;
    }   // setMIMEType


    /**
     * Strips "file:", then drops a leading slash if a colon remains, then decodes. For example,
     * "file:/C:/x%20y.jpg" becomes "/C:/x%20y.jpg", then "C:/x%20y.jpg", then "C:/x y.jpg". A path
     * like "file:/data/a.jpg" keeps its slash.
     */
    public String getFile()
    {
        String string = getURL().toExternalForm();
        if (string.indexOf("file:") != -1)
        {
            string = string.substring(5, string.length());
        }

        if (string.startsWith("/") && string.contains(":"))
        {
            string = string.substring(1, string.length());
        }

        return replaceFunnies(string);
    }   // getFile

    /**
     * Uses only the URL path, so protocol and host are dropped, and decodes it. "file:/C:/x%20y"
     * gives "/C:/x y", keeping the leading slash that getFile removes.
     */
    public String getStrippedFilePath()
    {
        return replaceFunnies(getURL().getPath());
    }   // getStrippedFilePath
    /**
     * getName
     * 
     * The name is cached until the URL changes.
     */
    public String getName()
    {
        if (mFileName == null)
        {
            // The trailing slash of a folder URL is removed first, so "/data/exam/" yields "exam".
            // The result is decoded, so "My%20Exam" is returned as "My Exam".
            String fileName = getURL().getPath();
            if (fileName.endsWith("/"))
            {
                fileName = fileName.substring(0, fileName.lastIndexOf('/'));
            }
            int fileStart = fileName.lastIndexOf('/');
            if (fileStart > 0)
            {
                fileName = fileName.substring(fileStart + 1);
            }
            mFileName = replaceFunnies(fileName);
        }
        return mFileName;
    }   // getName


    /**
     * Searches for the last dot followed by the extension, so "scan.v2.dcm" yields "scan.v2". With
     * no dot the extension is empty, no "." is found, and the name is returned whole.
     */
    public String getNameWithoutExtension()
    {
        String name = getName();
        String ext = getExtension();
        int extPos = name.lastIndexOf('.' + ext); 
        if (extPos != -1)
        {
            name = name.substring(0, extPos);
        }
        return name;
    }   // getNameWithoutExtension


    /**
     * Drops the temporary suffix, so "R1.OVA_TMP" gives "R1.OVA"; other names are returned
     * unchanged.
     */
    public String getRealName()
    {
        String name = getName();
        if (name.endsWith(TEMP_EXTENSION_EXTRA))
        {
            name = name.substring(0, name.lastIndexOf(TEMP_EXTENSION_EXTRA));
        }
        return name;
    }


    /**
     * Returns the text after the last dot, or an empty string when there is no dot.
     * getResourceExtension differs here: it returns the whole name when there is no dot.
     */
    public String getExtension()
    {
        String ext = "";
        String name = getName();
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex > -1)
        {
            ext = name.substring(dotIndex + 1);
        }
        return ext;
    }   // getExtension


    /**
     * Cuts at the last dot only when that dot is past index 0, so ".hidden" stays whole while
     * "a.b.c" becomes "a.b".
     */
    public String getRoot()
    {
        String fileRoot = getName();
        int extensionStart = fileRoot.lastIndexOf('.');
        if (extensionStart > 0)
        {
            fileRoot = fileRoot.substring(0, extensionStart);
        }

        return fileRoot;
    }   // getRoot


    /**
     * Computed once and cached in mParent. "file:/data/exam/" and "file:/data/exam" both give
     * "file:/data", built as a folder resource. The result is null when the URL string holds no
     * slash.
     */
    public RemoteResource getParent()
    {
        if (mParent == null)
        {
            String urlString = mResource.toExternalForm();

            // If the urlString ends in a slash, remove it for now,
            // just to have a consistent management of all names afterward.
            if (urlString.endsWith("/"))
            {
                urlString = urlString.substring(0, urlString.length() - 1);
            }

            // Everything before the last slash is the parent, for files and folders alike.
            int pos = urlString.lastIndexOf('/');
            if (pos != -1)
            {
                String urlParent = urlString.substring(0, pos);                
                mParent = makeRemoteResource(urlParent, true);
            }
        }

        return mParent;
    }   // getParent


    public RemoteResource getChild(String name, boolean mustExist)
    {
        return getChild(name, mustExist, false);
    }   // getChild


    /**
     * Passing both mustExist and mustNotExist as true returns null without any lookup. Only
     * folders yield children. The name is resolved with new URL(mResource, name) exactly as given,
     * without the encoding that the String constructors apply. A malformed name is logged and
     * gives null.
     */
    public RemoteResource getChild(String name, boolean mustExist, boolean mustNotExist)
    {
        RemoteResource child = null;

        if (!mustExist || !mustNotExist)
        {
            if (isFolder())
            {
                try
                {
                    URL childURL = new URL(mResource, name);
                    child = makeRemoteResource(childURL);
                    if ((mustExist     && !child.exists())
                     || (mustNotExist &&  child.exists()))
                    {
                        child = null;
                    }
                }
                catch (MalformedURLException ex)
                {
                    DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteResource.getChild(" + mResource + "," + name + ") ex=" + ex.getMessage());
                }
            }
        }

        return child;
    }   // getChild


    /**
     * The trailing slash added to the name makes the URL resolve as a folder, so "bak" against
     * "file:/data/exam/" gives "file:/data/exam/bak/". createFolder's result is not checked. Null
     * is returned for a non-folder or a malformed URL.
     */
    public RemoteResource makeChildFolder(String name)
    {
        RemoteResource child = null;

        if (isFolder())
        {
            try
            {
                if (!name.endsWith("/"))
                {
                    name += "/";
                }
                URL childURL = new URL(mResource, name);
                child = makeRemoteResource(childURL, true);
                if (child != null)
                {
                    child.createFolder();
                }
            }
            catch (MalformedURLException ex)
            {
                DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteResource.makeChildFolder(" + mResource + "," + name + ") ex=" + ex.getMessage());
            }
        }

        return child;
    }   // makeChildFolder


    /**
     * When the decoded path holds a nested "jar:" URL, that part is reopened as a URL of its own;
     * otherwise the resource URL is opened directly. The caller must close the returned stream.
     */
    public InputStream getInputStream()
       throws IOException
    {
        InputStream stream = null;
        String filePath = replaceFunnies(mResource.getPath());
        int indexOf = filePath.indexOf("jar:");
        if (indexOf != -1)
        {
            URL url = new URL(filePath.substring(indexOf));
            stream = url.openStream();
        }
        else
        {
            stream = mResource.openStream();
        }

        return stream;
    }   // getInputStream


    /**
     * deleteTempFiles also uses this, opening and closing a stream on each temporary file before
     * deleting it.
     */
    public abstract OutputStream  getOutputStream()
         throws IOException;


    /**
     * prepareLock. Creates a lock (does not lock). Used to protect concurrent access.
     * 
     * @param lockOwner - the owner of the lock
     */
    public abstract void prepareLock(String lockOwner, int lockPort, int lockExpiryMinutesSince1970);


    /**
     * Synchronized on this resource, so lock, lockWaitFor, isLocked and unlock on one instance do
     * not interleave. Each delegates to mLock and logs the outcome under the LOCK debug channel.
     */
    public synchronized boolean lock()
    {
        boolean lock = false;
        if (mLock != null)
        {
            lock = mLock.lock();
            DebugUtils.println(DranoRaDebugControl.LOCK, mLock.toDebug() + "\tLocking\t\t- " + (lock ? "Done" : "Failed!"));
        }
        return lock;
    }   // lock


    /**
     * Same as lock but uses the lock object's waiting variant; how long it waits is decided by
     * RemoteResourceLock.
     */
    public synchronized boolean lockWaitFor()
    {
        boolean lock = false;
        if (mLock != null)
        {
            lock = mLock.lockWaitFor();
            DebugUtils.println(DranoRaDebugControl.LOCK, mLock.toDebug() + "\tLocking(Wait)\t- " + (lock ? "Done" : "Failed!"));
        }
        return lock;
    }   // lockWaitFor


    /**
     * Reports the lock object's own view; with no lock object the resource counts as unlocked.
     */
    public synchronized boolean isLocked()
    {
        boolean lock = false;
        if (mLock != null)
        {
            lock = mLock.isLocked();
            DebugUtils.println(DranoRaDebugControl.LOCK, mLock.toDebug() + "\tChecking\t- " + (lock ? "Locked" : "Unlocked"));
        }
        return lock;
    }   // isLocked


    public synchronized boolean unlock()
    {
        boolean lock = false;
        if (mLock != null)
        {
            lock = mLock.unlock();
            DebugUtils.println(DranoRaDebugControl.LOCK, mLock.toDebug() + "\tUnlocking\t- " + (lock ? "Done" : "Failed!"));
        }
        return lock;
    }   // unlock


    /**
     * startUsing calls this, and only a true result lets it clear the markers.
     */
    public abstract boolean lockOldStyle(boolean local);


    public abstract void unlockOldStyle();


    /**
     * Copies this resource into the "bak" folder under its parent, creating the folder if needed
     * and deleting any older backup with the same name first. For example, "file:/data/exam/a.OVE"
     * goes to "file:/data/exam/bak/a.OVE". The original is deleted only when requested and the
     * copy succeeded. A missing resource counts as success.
     */
    public boolean createBackup(boolean deleteMaster)
    {
        boolean ok = false;

        if (exists())
        {
            RemoteResource toFile = null;
            RemoteResource toFolder = null;

            toFolder = makeRemoteResource(BAK_FOLDER_NAME, getParent(), true);
            if (!toFolder.exists())
            {
                toFolder.createFolder();
            }

            toFile = makeRemoteResource(getName(), toFolder, false);

            if (toFile.exists())
            {
                toFile.delete();
            }

            // Only copyTo's result decides the outcome; the results of createFolder and of the old
            // backup's delete are not checked.
            ok = copyTo(toFile);


            if (deleteMaster && ok)
            {
                delete();
            }
        }
        else
        {
            ok = true;
        }

        return ok;
    }   // createBackup


    /**
     * Usable only when no ready marker exists for this resource and the resource itself exists.
     * The marker is checked first, and both are queried afresh on each call.
     */
    public boolean checkOkToUse()
    {
        boolean okToUse = false;
        okToUse = !RemoteAction.ACTION_FILE_READY.exists(this);

        if (okToUse && !exists())
        {
            okToUse = false;
        }
        return okToUse;
    }   // checkOkToUse


    /**
     * stopUsing calls markReady only while the markExamReady feature is on.
     */
    public abstract boolean markReady();
    public abstract boolean markUnsaved();


    /**
     * Nothing is deleted when RemoteAction returns no marker resource. Removing the marker lets
     * checkOkToUse accept the resource again.
     */
    public void markUnready()
    {
        RemoteResource readyFile = RemoteAction.ACTION_FILE_READY.getResource(this, true);
        if (readyFile != null)
        {
            readyFile.delete();
        }
    }   // markUnready


    /**
     * Does nothing unless the markExamUnsaved feature is on; delete(false) requests the non-forced
     * delete.
     */
    public void markSaved()
    {
        if (OVFeatureManager.markExamUnsaved())
        {
            RemoteResource unsavedFile = RemoteAction.ACTION_FILE_UNSAVED.getResource(this, true);
            if (unsavedFile != null)
            {
                unsavedFile.delete(false);
            }
        }
    }   // markSaved


    /**
     * Takes the old-style lock first and clears markers only after locking succeeds, so a failed
     * lock leaves the ready and unsaved markers untouched. Removing the ready marker also changes
     * checkOkToUse, which refuses a resource while that marker exists.
     */
    public boolean startUsing(boolean local)
    {
        boolean okToUse = false;
        okToUse = lockOldStyle(local);
        if (okToUse)
        {
            if (OVFeatureManager.markExamReady())
            {
                markUnready();
            }
            if (OVFeatureManager.markExamUnsaved())
            {
                markSaved();
            }
        }

        return okToUse;
    }   // startUsing


    /**
     * Indicates that there is no reason for the client to be using this any more
     * @param ready
     * @param markUnsaved
     */
    public void stopUsing(boolean ready, boolean markUnsaved)
    {
        // The lock is released before any ready marker is written. The markUnsaved flag only
        // suppresses the ready marker in this method.
        unlockOldStyle();
        if (ready && !markUnsaved)
        {
            if (OVFeatureManager.markExamReady())
            {
                markReady();
            }
        }
    }   // stopUsing


    public RemoteResource[] expandResource(boolean wantFolders, boolean wantFiles)
    {
        return expandResource(wantFolders, wantFiles, false);
    }   // expandResource


    /**
     * expandResource
     * 
     * Lists the contents of this resource.
     * 
     * @param wantFolders
     * @param wantFiles
     * @param hidden
     * @return 
     */
    public RemoteResource[] expandResource(boolean wantFolders, boolean wantFiles, boolean hidden)
    {
        // This overload of getRemoteResourceList takes the hidden flag first, unlike the
        // three-argument form used by the other listings in this class.
        return makeUtil().getRemoteResourceList(hidden, this, wantFolders, wantFiles);
    }   // expandResource


    /**
     * analyseFolderContents
     *
     * Runs over the contents of a folder and caches the results of which file types are present.
     */
    public void analyseFolderContents()
    {
        // All flags are cleared before the folder test. A non-folder or refused folder therefore
        // ends with every flag false, and mFolderAnalysed keeps its old value.
        mHasImage = false;
        mHasCommit = false;
        mHasSave = false;
        mHasDcmReport = false;
        mHasReady = false;
        mHasNewExam = false;
        mHasUnsaved = false;
        mHasLock = false;
        mHasDcmImage = false;

        if (isFolder() && checkOkToUse())
        {
            // Only files are listed. Each file goes through every predicate, and the first
            // predicate that matches sets its type; "R1.OVAR" passes isImage still unknown because
            // OVAR is a known extension, and isDcmReport then sets TYPE_DCM_REPORT.
            RemoteResource[] contents = makeUtil().getRemoteResourceList(this, false, true);
            if (contents != null)
            {
                for(int resource = 0; resource < contents.length; resource++)
                {
                    RemoteResource thisResource = contents[resource];
                    // Each flag stays true once any file matches it. The loop does not stop early
                    // because all flags are gathered in one pass.
                    mHasImage     |= thisResource.isImage();
                    mHasCommit    |= thisResource.isCommit();
                    mHasSave      |= thisResource.isSave();
                    mHasDcmReport |= thisResource.isDcmReport();
                    mHasReady     |= thisResource.isReady();
                    mHasNewExam   |= thisResource.isNewExam();
                    mHasUnsaved   |= thisResource.isUnsaved();
                    mHasLock      |= thisResource.isLock();
                    mHasDcmImage  |= thisResource.isDicom();
                }   // for
            }   // if			

            mFolderAnalysed = true;
        }   // if
    }   // analyseFolderContents


    /**
     * Tries the plain name first, then puts _1, _2 and so on before the extension until no sibling
     * by that name exists. For example, "a.jpg" becomes "a_1.jpg" and then "a_2.jpg". Folders and
     * names without an extension get the counter at the end, as in "exam_1". Nothing is created
     * here.
     */
    public RemoteResource getUniqueResourceName()
    {
        int i = 1;
        String name = getName();
        RemoteResource newRes = makeRemoteResource(name, getParent(), isFolder());
        while (newRes.exists())
        {
            DebugUtils.println(DranoRaDebugControl.PATHS, "resource " + newRes.getName() + " already exists - renaming ");
            if (!isFolder() && getExtension().length() > 0)
            {
                name = getNameWithoutExtension() + "_" + Integer.toString(i++) + "." + getExtension();
            }
            else
            {
                name = getName() + "_" + Integer.toString(i++);
            }
            newRes = makeRemoteResource(name, getParent(), isFolder());
        }

        return newRes;
    }   // getUniqueResourceName

    /**
     * Uses getResourceExtension, so a name without a dot passes its whole name, which matches only
     * if the name itself equals a listed extension.
     */
    public boolean isKnownExtension()
    {
        return isKnownExtension(getResourceExtension());
    }   // isKnownExtension


    /**
     * Accepts the extension with or without a leading dot and compares ignoring case; null or
     * empty gives false. isDicom relies on this list, because an extension missing from it sends a
     * file to DICOM content sniffing, so a new file type belongs here too.
     */
    public boolean isKnownExtension(String ext)
    {
        boolean known = false;
        if (ext != null && !ext.equals(""))
        {
            if (ext.startsWith("."))
            {
                ext = ext.substring(1);
            }
            
            if (ext.equalsIgnoreCase(DICOM_FILE_EXTENSION_1)
                || ext.equalsIgnoreCase(DICOM_FILE_EXTENSION_2)
                || ext.equalsIgnoreCase(JPG_FILE_EXTENSION_1)
                || ext.equalsIgnoreCase(JPG_FILE_EXTENSION_2)
                || ext.equalsIgnoreCase(COMMIT_FILE_EXTENSION)
                || ext.equalsIgnoreCase(SAVE_FILE_EXTENSION)
                || ext.equalsIgnoreCase(BMP_FILE_EXTENSION)
                || ext.equalsIgnoreCase(TIFF_FILE_EXTENSION_1)
                || ext.equalsIgnoreCase(TIFF_FILE_EXTENSION_2)
                || ext.equalsIgnoreCase(EXAM_FILE_EXTENSION)
                || ext.equalsIgnoreCase(OLD_EXAM_FILE_EXTENSION)
                || ext.equalsIgnoreCase(PATIENT_FILE_EXTENSION)
                || ext.equalsIgnoreCase(NOTES_FILE_EXTENSION)
                || ext.equalsIgnoreCase(LOCK_EXTENSION)
                || ext.equalsIgnoreCase(WINDOWS_THUMBNAIL_EXTENSION)
                || ext.equalsIgnoreCase(JPG_REPORT_FILE_EXTENSION)
                || ext.equalsIgnoreCase(DICOM_COMMIT_EXTENSION)
                || ext.equalsIgnoreCase(DICOM_SAVE_EXTENSION)
                || ext.equalsIgnoreCase(AUTOJPG_FILE_EXTENSION)
                || ext.equalsIgnoreCase(AUTODICOM_FILE_EXTENSION)
                || ext.equalsIgnoreCase(PASSIVE_TEMPLATE_DB_EXTENSION)
                || ext.equalsIgnoreCase(ACTIVE_TEMPLATE_DB_EXTENSION)
                || ext.equalsIgnoreCase(PLAIN_CONFIG_EXTENSION)
                || ext.equalsIgnoreCase(ENCRYPT_CONFIG_EXTENSION)
                || ext.equalsIgnoreCase(OLD_ENCRYPT_CONFIG_EXTENSION)
                || ext.equalsIgnoreCase(LANGUAGE_PACK_EXTENSION)
                || ext.equalsIgnoreCase(LICENSE_FILE_EXTENSION)
                || ext.equalsIgnoreCase(GZIP_FILE_EXTENSION)
                || ext.equalsIgnoreCase(ZIP_FILE_EXTENSION)
                || ext.equalsIgnoreCase(BACKED_UP_FILE_EXTENSION)
                || ext.equalsIgnoreCase(DTD_FILE_EXTENSION)
                || ext.equalsIgnoreCase(XML_FILE_EXTENSION)
                || ext.equalsIgnoreCase(PUKKAJ_DATABASE_EXTENSION) 
                || ext.equalsIgnoreCase(WORKLIST_STATUS_EXTENSION))
            {
                known = true;
            }
        }
        return known;
    }   // isKnownExtension


    public RemoteResource[] getContents(boolean includeFolders, boolean includeFiles)
    {
        // Listing is done entirely by the subclass's util, including whether folders are returned.
        return makeUtil().getRemoteResourceList(this, includeFolders, includeFiles);
    }   // getContents


    public RemoteResource[] getContents(String extension)
    {
        return makeUtil().getRemoteResourceList(this, extension);
    }   // getContents


    public RemoteResource[] getContents(String[] extensions)
    {
        // Lists once per extension and concatenates the results in the given order, so a file
        // matched by two listed extensions appears twice. resources.length is read directly, so
        // each per-extension listing must return an array, which may be empty.
        ArrayList<RemoteResource> list = new ArrayList<RemoteResource>();
        for (int i = 0; i < extensions.length; i++)
        {
            RemoteResource[] resources = makeUtil().getRemoteResourceList(this, extensions[i]);
            for (int j = 0; j < resources.length; j++)
            {
                list.add(resources[j]);
            }
        }
        return list.toArray(new RemoteResource[0]);
    }   // getContents


    public boolean containsFiles(String extension)
    {
       return containsFiles(new String[] { extension });
    }   // containsFiles


    /**
     * Stops at the first extension with any match; an empty array gives false. Each extension
     * costs a separate listing.
     */
    public boolean containsFiles(String[] extensions)
    {
        boolean contains = false;

        for (int i = 0; i < extensions.length; i++)
        {
            RemoteResource[] contents = getContents(extensions[i]);
            if (contents != null
                && contents.length > 0)
            {
                contains = true;
                break;
            }
        }

        return contains;
    }   // containsFiles


    /**
     * Renames each file whose extension ends with the temporary suffix, removing its last
     * occurrence, so "R1.OVA_TMP" becomes "R1.OVA". Only files are listed, and rename results are
     * not checked.
     */
    public void renameTempFiles()
    {
        if (isFolder())
        {
            RemoteResource[] contents = makeUtil().getRemoteResourceList(this, false, true);
            for(int resource = 0; resource < contents.length; resource++)
            {
                RemoteResource thisResource = contents[resource];

                String ext = thisResource.getExtension();
                if (ext.endsWith(TEMP_EXTENSION_EXTRA))
                {
                    String name = thisResource.getName();
                    name = name.substring(0, name.lastIndexOf(TEMP_EXTENSION_EXTRA));
                    thisResource.rename(name);
                }
            }   // for
        }   // if
    }   // renameTempFiles


    /**
     * Only files in a folder are handled. On each temporary file an output stream is opened and
     * closed before deleting; any exception there is ignored so the delete is still attempted.
     */
    public void deleteTempFiles()
    {
        if (isFolder())
        {
            RemoteResource[] contents = makeUtil().getRemoteResourceList(this, false, true);
            for(int resource = 0; resource < contents.length; resource++)
            {
                RemoteResource thisResource = contents[resource];

                String ext = thisResource.getExtension();
                if (ext.endsWith(TEMP_EXTENSION_EXTRA))
                {
                    try
                    {
                        thisResource.getOutputStream().close();
                    }
                    catch (Exception ex)
                    {
                    }
                    thisResource.delete();
                }
            }   // for
        }   // if
    }   // deleteTempFiles


    /**
     * Factories that build resources of the concrete subclass. The base class uses them for
     * parents, children, backups, unique names and copy sources and targets.
     */
    public abstract RemoteResource makeRemoteResource(String path);
    public abstract RemoteResource makeRemoteResource(String path, boolean folder);
    public abstract RemoteResource makeRemoteResource(String name, RemoteResource parent);
    public abstract RemoteResource makeRemoteResource(String name, RemoteResource parent, boolean folder);
    public abstract RemoteResource makeRemoteResource(URL url)
       throws MalformedURLException;
    public abstract RemoteResource makeRemoteResource(URL url, boolean folder)
       throws MalformedURLException;


    /**
     * Copying is driven by the destination, so the destination's subclass decides how to read from
     * the source.
     */
    public boolean copyTo(RemoteResource dest)
    {
        return dest.copyFrom(this);
    }   // copyTo


    /**
     * Builds the destination inside this folder, then the source inside src under the
     * destination's decoded name, such as "a b.jpg" on both sides. A missing source is not an
     * error: the method returns true and copies nothing.
     */
    public boolean copyFrom(RemoteResource src, String fileName)
    {
        boolean copied = true;
        RemoteResource destResource = makeRemoteResource(fileName, this, false);
        RemoteResource srcResource = src.makeRemoteResource(destResource.getName(), src, false);

        if (srcResource != null
            && srcResource.exists())
        {
            copied = destResource.copyFrom(srcResource);
        }

        return copied;
    }   // copyFrom


    public abstract boolean copyFrom(RemoteResource src);
    public abstract RemoteResource makeFileCopy();
    public abstract RemoteResource makeFolderCopy();
    public abstract boolean copyFolderFrom(RemoteResource src, boolean copyFolders)
       throws IOException;

    /**
     * A null folder name makes the copy work on this folder and src directly.
     */
    public boolean copyFolderFrom(RemoteResource src, String fileExtension, boolean copyFolders)
    {
        return copyFolderFrom(src, null, fileExtension, copyFolders);
    }   // copyFolderFrom

    /**
     * With a folder name, both sides first descend into that subfolder, and the destination
     * subfolder is not created here. A null extension copies the whole folder through the
     * subclass's copyFolderFrom, turning an IOException into false. Otherwise each source entry
     * listed for the extension is copied, recursing into folders when copyFolders is set. A
     * missing source gives true.
     */
    public boolean copyFolderFrom(RemoteResource src, String folderName, String fileExtension, boolean copyFolders)
    {
        RemoteResource dest = this;
        boolean uploaded = true;

        if (folderName != null
            && folderName.length() > 0)
        {
            src = src.makeRemoteResource(folderName, src,  true);
            dest = dest.makeRemoteResource(folderName, dest, true);
        }

        if (src != null
            && src.exists())
        {
            if (fileExtension == null)
            {
                try
                {
                    uploaded = dest.copyFolderFrom(src, copyFolders);	
                }
                catch (IOException ex)
                {
                    uploaded = false;
                }
            }
            else
            {
                RemoteResource[] srcResources = src.getContents(fileExtension);
                for (int i = 0; i < srcResources.length; i++)
                {
                    RemoteResource srcResource = srcResources[i];

                    if (srcResource.isFolder()
                        && copyFolders)
                    {
                        // The call comes before "&& uploaded", so every remaining entry is still
                        // copied after a failure while the overall result stays false.
                        uploaded = dest.copyFolderFrom(src, srcResource.getName(), fileExtension, copyFolders) && uploaded;
                    }
                    else
                    {
                        uploaded = dest.copyFrom(src, srcResource.getName()) && uploaded;
                    }
                }   // for
            }   // else
        }   // if

       return uploaded;
    }   // copyFolderFrom


    public abstract boolean exists();
    public abstract boolean exists(boolean quiet);

    public abstract boolean createFolder();
    public abstract boolean canWriteInFolder();
    public abstract boolean rename(RemoteResource dest);
    public abstract boolean rename(String newName);
    public abstract boolean move(String destPath);
    
    /**
     * 'delete' this resource.
     * 
     * @return true if successfully deleted, false otherwise.
     */
    public boolean delete()
    {
        return delete(false);
    }   // delete

    public abstract boolean delete(boolean force);
    
    
    /**
     * Counts only files, because folders are left out of the listing, so a folder holding only
     * subfolders reports empty. A non-folder also reports true.
     */
    public boolean isFolderEmpty()
    {
        if (isFolder())
        {
            RemoteResource[] contents = makeUtil().getRemoteResourceList(this, false, true);
            return (contents.length == 0);
        }
        else
        {
            return true;
        }
    }   // isFolderEmpty

    /**
     * Every folder listing in this class goes through makeUtil().
     */
    public abstract RemoteServiceUtil makeUtil();
    public abstract RemoteResourceInformation getInformation();


    /**
     * Streams this resource into a new temporary local file named after getName and wraps that
     * file as a RemoteResourceFile. Any exception is logged and yields null. The streams are
     * closed in finally, the output first.
     */
    public RemoteResource makeTemporaryCopy()
    {
        RemoteResource copiedResource = null;
        BufferedInputStream buf = null;
        FileOutputStream fout = null;
        InputStream is = null;

        try
        {
            File temp = FileManagement.createTemporaryFile(getName(),
                                                           10,
                                                           false);

            if (temp != null)
            {
                is = getInputStream();
                buf = new BufferedInputStream(is);
                fout = new FileOutputStream(temp);

                // Copies in 1024-byte chunks until read returns -1. Each write uses exactly the
                // count read, so a short final read of 300 bytes writes 300 bytes, not 1024.
                byte[] buffer = new byte[1024];
                int  bytesRead = 0;

                while ((bytesRead = buf.read(buffer, 0, buffer.length)) != -1)
                {
                    fout.write(buffer, 0, bytesRead);
                }

	        copiedResource = new RemoteResourceFile(temp);
            }
            else
            {
                DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteResource.makeTemporaryCopy() Error. Unabel to create temporary file: DranoRa.tmp");
            }
        }
        catch (Exception ex)
        {
            DebugUtils.println(DranoRaDebugControl.PATHS, "RemoteResource.makeTemporaryCopy() Error. Ex=" + ex.getMessage());
        }
        finally
        {
            if (fout != null) try { fout.close(); } catch (Exception e) {  }
            if (buf  != null) try {  buf.close(); } catch (Exception e) {  }
            if (is   != null) try {   is.close(); } catch (Exception e) {  }
        }

        return copiedResource;
    }   // makeTemporaryCopy

    
    /**
     * replaceExtension
     * 
     * Given a filename, replace the extension on that file with the given extension. Note that the given 
     * extension should not have a dot.
     * 
     * @param orgFileName = the file that has the current extension (e.g. "c:/temp/example.abc")
     * @param extension = the new extension (e.g. "def")
     * @return The filename with the new extension appended (e.g. "c:/temp/example.def")
     */
    public static String replaceExtension(String orgFileName, String extension)
    {
        // Without any dot the extension is simply appended, so "notes" with "txt" gives
        // "notes.txt".
        int extPos = orgFileName.lastIndexOf('.'); 
        if (extPos != -1)
        {
            orgFileName = orgFileName.substring(0, extPos);
        }
        return orgFileName + '.' + extension;        
    }   // replaceExtension

    
    /**
     * Decodes only %20, %23 and %25, into space, '#' and '%'; other escapes are kept. The loop
     * bound keeps charAt(i+2) inside the string. After each replacement the index moves past the
     * decoded character, so "%2520" becomes "%20" rather than a space.
     */
    public static String replaceFunnies(String name)
    {
        StringBuilder buff = new StringBuilder(name);

        for (int i = buff.indexOf("%");
             i != -1 && i < (buff.length() - 2);
             i++)
        {
            if (buff.charAt(i) == '%' && buff.charAt(i+1) == '2')
            {
                if (buff.charAt(i+2) == '0')
                {
                    buff.replace(i, i+3, " ");
                }
                else if (buff.charAt(i+2) == '3')
                {
                    buff.replace(i, i+3, "#");
                }
                else if (buff.charAt(i+2) == '5')
                {
                    buff.replace(i, i+3, "%");
                }
            }
        }

        return buff.toString();
    }   // replaceFunnies


    /**
     * Encodes a space, a '#', and any '%' that does not already begin %20, %23 or %25, so encoded
     * names pass through unchanged: "a b%20c" becomes "a%20b%20c" and "100%" becomes "100%25".
     * After an insertion the index rests on the new '%', and i++ steps past it, so the inserted
     * text is not encoded again.
     */
    public static String insertFunnies(String name)
    {
        StringBuilder buff = new StringBuilder(name);

        for (int i = 0; i < buff.length(); i++)
        {
            if (buff.charAt(i) == ' ')
            {
                buff.deleteCharAt(i);
                buff.insert(i, "%20");
            }
            else if (buff.charAt(i) == '#')
            {
                buff.deleteCharAt(i);
                buff.insert(i, "%23");
            }
            else if (buff.charAt(i) == '%')
            {
                boolean replace = true;
                if (buff.length() > (i + 2))
                {
                    if (buff.charAt(i+1) == '2')
                    {
                        if (buff.charAt(i+2) == '0')
                        {
                            replace = false;
                        }
                        else if (buff.charAt(i+2) == '3')
                        {
                            replace = false;
                        }
                        else if (buff.charAt(i+2) == '5')
                        {
                            replace = false;
                        }
                    }
                }

                if (replace)
                {
                    buff.deleteCharAt(i);
                    buff.insert(i, "%25");
                }
            }
        }

        return buff.toString();
    }   // insertFunnies


    /**
     * When there is no dot, lastIndexOf gives -1 and the substring starts at 0, so "IM0001"
     * returns "IM0001".
     */
    protected String getResourceExtension()
    {
        String resourceName = getName();
        return resourceName.substring( resourceName.lastIndexOf('.') + 1);
    }   // getResourceExtension


    /**
     * A folder never matches, whatever its name; files compare ignoring case.
     */
    protected boolean hasFileExtension(String ext)
    {
        boolean isExt = false;
        if (!isFolder())
        {
            isExt = getResourceExtension().equalsIgnoreCase(ext);
        }

        return isExt;
    }   // hasFileExtension


    /**
     * Assigns the type only while it is unknown and the extension matches, then reports whether
     * the resource has that type. Once classified, a resource answers true only for its own type.
     */
    protected boolean checkType(int type, String extension)
    {
        if (mType == TYPE_UNKNOWN && hasFileExtension(extension))
        {
            mType = type;
        }
        return mType == type;
    }   // checkType


    /**
     * Returns false without listing for a non-folder, after analyseFolderContents has run, or when
     * checkOkToUse fails, for example while a ready marker exists. Otherwise it stops at the first
     * file with the extension.
     */
    protected boolean hasFileType(String ext)
    {
    	boolean mHasType = false;
        if (isFolder() 
            && !mFolderAnalysed
            && checkOkToUse())
        {
            RemoteResource[] contents = makeUtil().getRemoteResourceList(this, false, true);
            if (contents != null)
            {
                for(int resource = 0; resource < contents.length; resource++)
                {
                	RemoteResource thisResource = contents[resource];
                	if (thisResource.hasFileExtension(ext))
                	{
                    	mHasType = true;
                        break;
                    }   // if
                }   // for
            }   // if
        }   // if

        return mHasType;
    }   // hasFileType


    /**
     * Same preconditions as the one-extension form; a file matching either extension is enough.
     */
    protected boolean hasFileType(String ext1, String ext2)
    {
        boolean mHasType = false;
        if (isFolder() 
            && !mFolderAnalysed
            && checkOkToUse())
        {
            RemoteResource[] contents = makeUtil().getRemoteResourceList(this, false, true);
            if (contents != null)
            {
                for(int resource = 0; resource < contents.length; resource++)
                {
                    RemoteResource thisResource = contents[resource];
                    if (thisResource.hasFileExtension(ext1)
                        || thisResource.hasFileExtension(ext2))
                    {
                        mHasType = true;
                        break;
                    }   // if
                }   // for
            }   // if
        }   // if

        return mHasType;
    }   // hasFileType


    /**
     * Matches file names through RemoteAction instead of extensions, with the same preconditions
     * as hasFileType.
     */
    protected boolean hasActionType(RemoteAction action)
    {
    	boolean mHasType = false;
        if (isFolder() 
            && !mFolderAnalysed
            && checkOkToUse())
        {
            RemoteResource[] contents = makeUtil().getRemoteResourceList(this, false, true);
            if (contents != null)
            {
                for(int resource = 0; resource < contents.length; resource++)
                {
                	RemoteResource thisResource = contents[resource];
                	if (action.isActionFile(thisResource.getName()))
                	{
                    	mHasType = true;
                        break;
                    }   // if
                }   // for
            }   // if
        }   // if

        return mHasType;
    }   // hasActionType
    
    
    /**
     * When the file exists and sniffing is on, the content type from DicomExamSource picks report,
     * templated or stitched DICOM. With no content type, or any other type, the file is plain
     * DICOM if it had a DICOM-like extension or passes isDicomContent. Without sniffing, or for a
     * missing file, only the extension decides. If nothing matches, mType stays unknown.
     */
    private void setDicomType(boolean hasDcmExtension)
    {
        if (exists())
        {
            if (OVFeatureManager.sniffDicom())
            {
                String type = DicomExamSource.getContentType(this);
                if (type == null)
                {
                    if (hasDcmExtension
                        || DicomExamSource.isDicomContent(this))
                    {
                        mType = TYPE_DICOM;
                    }
                }
                else if (type.equalsIgnoreCase(RemoteResource.COMMIT_FILE_EXTENSION)
                         || type.equalsIgnoreCase(RemoteResource.SAVE_FILE_EXTENSION))
                {
                    mType = TYPE_DCM_REPORT;
                }
                else if (type.equalsIgnoreCase(RemoteResource.AUTODICOM_FILE_EXTENSION))
                {
                    mType = TYPE_TEMPLATED_DCM;
                }
                else if (type.equalsIgnoreCase("OV_STITCH"))
                {
                    mType = TYPE_STITCHED_DICOM;
                }
                else if (hasDcmExtension
                         || DicomExamSource.isDicomContent(this))
                {
                    mType = TYPE_DICOM;
                }
            }
            else if (hasDcmExtension)
            {
                mType = TYPE_DICOM;
            }
        }
        else if (hasDcmExtension)
        {
            mType = TYPE_DICOM;
        }
    }   // setDicomType

}   // RemoteResource
