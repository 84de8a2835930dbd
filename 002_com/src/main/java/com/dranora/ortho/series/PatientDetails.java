/*
 * Holds one patient's identifying details (name, national ID, gender, date of birth, notes) twice:
 * as clear values for the application and as encrypted strings for patient files, notes files and
 * object archives. Readers fill the encrypted strings and then call tryDecrypt or tryNotesDecrypt,
 * which walk a fixed list of key pairs until decrypting the stored check string gives back
 * ENCRYPT_CHECK; only then are the clear fields filled. mEncryptedCheck doubles as a dirty marker:
 * the clear setters and a successful decrypt set it to null, and encryptDetails re-encrypts only
 * while it is null. Keys that succeed from caller-supplied strings are kept in the two key byte
 * arrays and reused by later encryption.
 */
package com.dranora.ortho.series;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.DateParser;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.examstorage.dicom.PersonName;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.util.Crypt;
import com.dranora.util.DebugUtils;
import com.dranora.util.XmlHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OptionalDataException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The constructor is private, so instances come only from newPatientDetails or
 * restorePatientDetails; equals compares the clear fields while hashCode always throws, so
 * instances cannot serve as keys in hash-based collections.
 */
public class PatientDetails implements DranoRaArchivable {
	/**
	 * Supplies the warning text shown by encryptDetails when stored per-file keys exist.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.series.ResBundle");
    /**
     * Written after VERSION_HEADER as the first patient-file line; readPatientFile reads a check
     * line for any version whose first line does not end in "1", so version 2 files carry one.
     */
    private static final int PATIENT_FILE_VERSION = 2;
    /**
     * The tab is part of the marker, and readPatientFile matches it with startsWith to tell the
     * encrypted layout from the old clear layout.
     */
    private static final String VERSION_HEADER = "/VERSION\t";
    /**
     * Written as the notes-type line of a patient file; on reading, any other value is only logged
     * and reading carries on.
     */
    private static final String NOTES_TYPE_TEXT = "text";

    /**
     * Encrypted and stored beside the data so that decrypting it back to this exact value proves
     * the key pair is right; a stored check equal to this plain value marks older data that
     * decrypts with the user key alone.
     */
    public static final String ENCRYPT_CHECK = "TaFMYgmIS";

    /**
     * A notes file starts with this prefix, then the version number and a colon, for example
     * "VERSION 3:".
     */
    private static final String NOTES_VERSION_HEADER = "VERSION ";
    /**
     * readNotesFile treats versions 2 and 3 the same way, so both carry an encrypted check of
     * fixed width.
     */
    private static final int NOTES_CURRENT_VERSION = 3;

    /**
     * Source types only change which preference supplies the national ID label.
     */
    public static final int SOURCE_OVP = 101;
    public static final int SOURCE_DICOM = 102;

    /**
     * Kept and written in clear; it is never passed through Crypt.
     */
    private String mID;

    /**
     * Clear values are set either by the setters or by a successful decrypt, and they are what
     * equals compares, toString prints and exportToXml writes.
     */
    private String mClearName;
    private String mClearNationalID;
    private String mClearGender;
    private Date mClearDOB;
    private String mClearNotes;
    /**
     * Stays null until setNationalIDLabel runs or an archive restores it; saveObjectArchiveData
     * stores it alongside the encrypted fields.
     */
    private String mNationalIDLabel;

    /**
     * Set to true at the start of each decryptDetails call and cleared only when a key pair works.
     */
    private transient boolean mFailedDecryption;
    /**
     * Null means the clear fields have changed or were just decrypted, so the next write must
     * encrypt again; non-null means the encrypted fields still match what was read and can be
     * written back as they are.
     */
    private transient String mEncryptedCheck;
    /**
     * Ciphertext as read from a file or archive, or as last produced by encryptDetails.
     */
    private transient String mEncryptedName;
    private transient String mEncryptedNationalID;
    private transient String mEncryptedGender;
    private transient String mEncryptedDOB;
    private transient String mEncryptedNotes;

    /**
     * Notes counterparts of the flags above; the notes check comes only from a notes file, never
     * from the patient file or archive.
     */
    private transient boolean mFailedNotesDecryption;
    private transient String mEncryptedNotesCheck;
    /**
     * saveObjectArchiveData does not write it, so a restored object starts from the SOURCE_OVP
     * value set in clear.
     */
    private transient int mSourceType;

    /**
     * Per-patient key bytes; a null slot falls back to a preferences key when encrypting, and
     * tryDecrypt fills them when caller-supplied keys work.
     */
    private byte[] mFileEncryption = null;
	private byte[] mFileEncryption2 = null;

    /**
     * Kept only for DICOM imports; equals, toString and the archive methods ignore it.
     */
    private PersonName mDicomName;

    private PatientDetails(boolean restore) {
        // clear leaves the source at SOURCE_OVP, so the label set below comes from the general
        // preference, not the DICOM one.
        clear();

        // Special case: If this is a new PatientDetails for restoring series, then
        // default the NationalIDLabel to the current country-specific label in
        // preferences, but append a '*' char to indicate that it was not originally
        // saved in the Series.
        if (restore) {
        	// The label is null right after clear, so this call always assigns it.
        	setNationalIDLabel();
        	// The trailing asterisk marks a label taken from preferences rather than from the
        	// saved series; restoring PATIENT_DETAILS_LABEL_ARC overwrites it, for example "X*"
        	// becomes the stored "X".
        	mNationalIDLabel += "*";
        }
    }

    public static PatientDetails newPatientDetails() {
        return new PatientDetails(false);
    }
    
    public static PatientDetails restorePatientDetails() {
        return new PatientDetails(true);
    }

    /**
     * Resets every field except the two key byte arrays, so per-file keys survive a clear and are
     * still used by the next encryptDetails or encryptNotes.
     */
    public void clear() {
        mID = null;

        mClearName = null;
        mClearNationalID = null;
        mClearGender = null;
        mClearDOB = null;
        mClearNotes = null;

        mFailedDecryption = false;
        mEncryptedCheck = null;
        mEncryptedName = null;
        mEncryptedNationalID = null;
        mEncryptedGender = null;
        mEncryptedDOB = null;
        mEncryptedNotes = null;

        mFailedNotesDecryption = false;
        mEncryptedNotesCheck = null;

        mNationalIDLabel = null;
        mSourceType = SOURCE_OVP;
        mDicomName = null;
    }

    /**
     * This method sets the PatientDetails source.
     * @param source represents the patient source
     */
    public void setSourceType(int source) {
        // Changing the source after a label has been set has no effect on it, because
        // setNationalIDLabel assigns only while the label is null.
        mSourceType = source;
    }

    /**
     * This method retrieves the PatientDetails source.
     * @return int that represents the PatientDetails source
     */
    public int getSourceType() {
        return mSourceType;
    }

    /**
     * This method sets the PersonName data for DICOM imports.
     * @param dName PersonName data from DICOM load.
     */
    public void setDicomName(PersonName dName) {
        mDicomName = dName;
    }

    /**
     * This method retrieves the PersonName values.
     * 
     * @return PersonName data object created if the PatientDetails were from a
     *         DICOM import.
     */
    public PersonName getDicomName() {
        return mDicomName;
    }

    /**
     * Set the National ID Label
     */
    public void setNationalIDLabel() {
        // Assigns only once, so an existing label, restored or starred, is never replaced here.
        if (mNationalIDLabel == null) {
            // A DICOM source uses the configured DICOM field's toString; a DICOM source with no
            // such field, and every other source, falls back to the general preference label.
            if ((mSourceType == SOURCE_DICOM) && (OVPreferences.getDicomNationalIDField() != null)) {
                mNationalIDLabel = OVPreferences.getDicomNationalIDField().toString();
            }
            else {
                mNationalIDLabel = OVPreferences.getNationalIDLabel();
            }
        }
    }

    /**
	 * Return the National ID Label previously saved in this PatientDetails, if
	 * any. If none was previously saved, then return the appropriate
	 * country-specific label from the current OVPreferences.
	 * 
	 * @return The String to use as the NationalIDLabel
	 */
    public String getNationalIDLabel() {
    	// Reads the preference without storing it, so the value can change with preferences until
    	// setNationalIDLabel fixes it.
    	if (mNationalIDLabel != null) {
			return mNationalIDLabel;
		}
		else if (mSourceType == SOURCE_DICOM) {
			return OVPreferences.getDicomNationalIDLabel();
		}
		else {
			return OVPreferences.getNationalIDLabel();
		}
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;

        // Null and empty strings compare equal through the equal helper, so a name of null matches
        // a name of ""; the date instead needs both null or equal Date objects, and the ID, label,
        // source, keys and encrypted fields are not compared except the ID.
        if (obj != null && obj instanceof PatientDetails) {
            PatientDetails pat = (PatientDetails)obj;
            equal = 
                equal(pat.getID(), mID) &&
                equal (pat.getClearName(), mClearName) &&
                equal (pat.getClearNationalID(), mClearNationalID) &&
                equal (pat.getClearGender(), mClearGender) &&
                (mClearDOB == pat.getClearDOB() || (mClearDOB != null && mClearDOB.equals(pat.getClearDOB()))) &&
                equal (pat.getClearNotes(), mClearNotes);
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Always throws, which keeps the object out of HashMap and HashSet use while equals is
        // overridden.
        throw new UnsupportedOperationException("PatientDetails does not support hash codes");
    }

    @Override
    public String toString() {
        // Prints the clear values, including notes and national ID, as they currently stand.
        return "ID=" + mID + ", Name=" + mClearName +
                ", Xtra=" + mClearNationalID +
                ", sex=" + mClearGender + ", dob=" + mClearDOB +
                ", notes=" + mClearNotes;
    }

    public String getID() {
        return mID;
    }

    /**
     * Reflects only the last decryptDetails call; a fresh or cleared object reports false.
     */
    public boolean failedDecryption() {
        return mFailedDecryption;
    }

    public boolean failedNotesDecryption() {
        return mFailedNotesDecryption;
    }

    /**
     * Try all possible decryption keys/methods
     * @param encryptionKey
     * @param encryptionKey2
     * @return true if one of the decryption keys/methods succeeded
     */
    public boolean tryDecrypt(String encryptionKey, String encryptionKey2) {
        // first try default option:  by default triple DES is used, if isn't, still
        // try single DES with user key followed by single DES with old OV default key

		// 1.  use local user key followed by old default OV Key
        DebugUtils.print(DranoRaDebugControl.ENCRYPTION, "PaitentDetails.tryDecrpyt: " + getID() + " -(1&2 default)");
        // Each step calls decryptDetails and the first success stops the search, so the order
        // decides which keys win: preferences keys first, then stored per-file keys, then the
        // passed strings.
        if (decryptDetails(OVPreferences.getUserDefaultEncryptionKey(), OVPreferences.getOVDefaultEncryptionKey()))
            return true;

		// 2.  use local user key from settings followed by old default OV Key
	    DebugUtils.print(DranoRaDebugControl.ENCRYPTION, "PaitentDetails.tryDecrpyt: " + getID() + " - (1 settings) (2 default)");
	    // Uses the user key from settings where the first step used the default user key; both are
	    // paired with the default key as second key.
	    if (decryptDetails(OVPreferences.getUserEncryptionKey(), OVPreferences.getOVDefaultEncryptionKey()))
	        return true;

        // 3.  use patient keys (backward compatible can only be one key then null)
	    if (mFileEncryption != null)
	    {
	        DebugUtils.print(DranoRaDebugControl.ENCRYPTION, "PaitentDetails.tryDecrpyt: " + getID() + " - (1 patient) (2 default)");

	        // if one key then encrpyt2 is only used in detecting triple vs single
	        if (decryptDetails(mFileEncryption, OVPreferences.getOVDefaultEncryptionKey()))
	            return true;

	        if (mFileEncryption2 != null) {
		        DebugUtils.print(DranoRaDebugControl.ENCRYPTION, "PaitentDetails.tryDecrpyt: " + getID() + " - (1&2 patient)");
	       		if (decryptDetails(mFileEncryption, mFileEncryption2))
	       		    return true;
	        }
	    }

		// 4. try user passed keys (can only be one key then null)
		if (encryptionKey != null)
		{
	        DebugUtils.print(DranoRaDebugControl.ENCRYPTION, "PaitentDetails.tryDecrpyt: " + getID() + " - (1 passed) (2 default)");

	        // The passed string becomes bytes with the platform default charset, so the string
	        // must yield the same bytes as when the data was encrypted.
	        if (decryptDetails(encryptionKey.getBytes(), OVPreferences.getOVDefaultEncryptionKey()))
		    {
				// Only keys that came from the caller are stored; keeping them makes later
				// encryptDetails and encryptNotes reuse them instead of the preferences keys.
				mFileEncryption = encryptionKey.getBytes();
	            return true;
			}
	        
			if (encryptionKey2 != null)
			{
		        DebugUtils.print(DranoRaDebugControl.ENCRYPTION, "PaitentDetails.tryDecrpyt: " + getID() + " - (1&2 passed)");

			    if (decryptDetails(encryptionKey.getBytes(), encryptionKey2.getBytes())) {
			    	mFileEncryption = encryptionKey.getBytes();
			    	mFileEncryption2 = encryptionKey2.getBytes();
    				return true;
				}
	        }
		}

        // On failure mFailedDecryption stays true and the clear fields keep whatever they held
        // before.
        return false;
    }

	/**
	 * Try all possible decryption keys/methods on the notes
	 * @param encryptionKey
	 * @param encryptionKey2
	 * @return boolean true or false to indicate decryption success status
	 */
    public boolean tryNotesDecrypt(String encryptionKey, String encryptionKey2)
    {
        // first try default option:  by default triple DES is used, if isn't, still
        // try single DES with user key followed by single DES with old OV default key

		// 1.  use local user key followed by old default OV Key
        DebugUtils.print(DranoRaDebugControl.ENCRYPTION, "PaitentDetails.tryNotesDecrpyt: " + getID() + " -(1&2 default)");
        // Walks the same key order as tryDecrypt but through decryptNotes, so success fills only
        // mClearNotes.
        if (decryptNotes(OVPreferences.getUserDefaultEncryptionKey(), OVPreferences.getOVDefaultEncryptionKey()))
            return true;

		// 2.  use local user default key followed by old default OV Key
	    DebugUtils.print(DranoRaDebugControl.ENCRYPTION, "PaitentDetails.tryNotesDecrpyt: " + getID() + " - (1 settings) (2 default)");
	    if (decryptNotes(OVPreferences.getUserDefaultEncryptionKey(), OVPreferences.getOVDefaultEncryptionKey()))
	        return true;

        // 3.  use patient keys (backward compatible can only be one key then null)
	    if (mFileEncryption != null)
	    {
	        DebugUtils.print(DranoRaDebugControl.ENCRYPTION, "PaitentDetails.tryNotesDecrpyt: " + getID() + " - (1 patient) (2 default)");

	        // if one key then encrpyt2 is only used in detecting triple vs single
	        if (decryptNotes(mFileEncryption, OVPreferences.getOVDefaultEncryptionKey()))
	            return true;

	        if (mFileEncryption2 != null)
	        {
		        DebugUtils.print(DranoRaDebugControl.ENCRYPTION, "PaitentDetails.tryNotesDecrpyt: " + getID() + " - (1&2 patient)");
		        if (decryptNotes(mFileEncryption, mFileEncryption2))
		            return true;
	        }
	    }

		// 4. try user passed keys (can only be one key then null)
		if (encryptionKey != null)
		{
	        DebugUtils.print(DranoRaDebugControl.ENCRYPTION, "PaitentDetails.tryNotesDecrpyt: " + getID() + " - (1 passed) (2 default)");

	        // As in tryDecrypt, passed keys that work are stored for later encryption.
	        if (decryptNotes(encryptionKey.getBytes(), OVPreferences.getOVDefaultEncryptionKey()))
		    {
				mFileEncryption = encryptionKey.getBytes();
	            return true;
			}
	        
			if (encryptionKey2 != null)
			{
		        DebugUtils.print(DranoRaDebugControl.ENCRYPTION, "PaitentDetails.tryNotesDecrpyt: " + getID() + " - (1&2 passed)");

			    if (decryptNotes(encryptionKey.getBytes(), encryptionKey2.getBytes())) {
			    	mFileEncryption = encryptionKey.getBytes();
			    	mFileEncryption2 = encryptionKey2.getBytes();
    				return true;
				}
	        }
		}

        return false;
    }

    public String getClearName() {
        return mClearName;
    }

    public String getClearNationalID() {
        return mClearNationalID;
    }

    public Date getClearDOB() {
        return mClearDOB;
    }

    /**
     * Returns "" when no date is set, so callers such as exportToXml always get a string.
     */
    public String getClearDOB(DateFormat dateFormat) {
        String date = "";
        
        if(mClearDOB != null) {
            date = dateFormat.format(mClearDOB);
        }
        return date;
    }

    public String getClearGender() {
        return mClearGender;
    }

    public String getClearNotes() {
        return mClearNotes;
    }

    public byte[] getEncryptionKey1() {
        return mFileEncryption;
    }

    public byte[] getEncryptionKey2() {
        return mFileEncryption2;
    }
    
    public void setID(String id) {
        mID = id;
    }

    public void setClearName(String name) {
        mClearName = name;
        // Nulling the check marks the details as changed, so the next patient-file or archive
        // write encrypts all fields again; the same holds in the other clear setters.
        mEncryptedCheck = null;
    }

    public void setClearNationalID(String nationalId) {
        mClearNationalID = nationalId;
        mEncryptedCheck = null;
    }

    public void setClearDOB(Date patientDOB) {
        mClearDOB = patientDOB;
        mEncryptedCheck = null;
    }

    public void setClearGender(String gender) {
        mClearGender = gender;
        mEncryptedCheck = null;
    }

    public void setClearNotes(String notes) {
        mClearNotes = notes;
        // Also marks the details dirty, because mEncryptedNotes is written with the patient file
        // too.
        mEncryptedCheck = null;
    }

    public void setEncryptionKey1(byte[] key) {
        // Setting a key does not mark the details dirty, so a new key takes effect only after a
        // clear field changes or a decrypt succeeds.
        mFileEncryption = key;
    }

    public void setEncryptionKey2(byte[] key) {
        mFileEncryption2 = key;
    }

    /**
     * Reads the whole reader into memory and closes it, then detects the layout from the start of
     * the text and splits out the check and the encrypted notes.
     */
    public void readNotesFile(BufferedReader in) throws IOException {
        // Starts as failed; tryNotesDecrypt clears it on success, while the plain-text layout sets
        // the notes directly and leaves it as is.
        mFailedNotesDecryption = true;

        StringBuilder sb = new StringBuilder();
        char chunk[] = new char[1000];
        int n;
        while ((n = in.read(chunk)) != -1)
            sb.append(chunk, 0, n);
        in.close();
        char buff[] = sb.toString().toCharArray();
        int charsRead = buff.length;

        String strRead = new String(buff);
        int version = 0;
        String header = NOTES_VERSION_HEADER;
        int headerLen = 0;

        if (strRead.indexOf(header) == 0) {
            // The version is the text between the prefix and the first colon; text that does not
            // parse as a number is treated as version 1.
            String vers = strRead.substring(header.length(), strRead.indexOf(":"));

            try {
                version = NumberParser.parseInteger(vers);
            }
            catch (ParseException e) {
                version = 1;
            }

            // For "VERSION 3:" this gives 8 + 1 + 1 = 10, the index where the check string begins.
            headerLen = header.length() + vers.length() + 1;
        }
        else { // version is 0 or 1 (before VERSION was added)

            // try to find text from older version
            header = "NOTES.OVN";

            if (strRead.indexOf(header) == 0) {
                version = 1;
            }
            else {
                // No known prefix: the whole file is plain text notes.
                version = 0;
                header = "";
            }

            headerLen = header.length();
        }

        // A version above 3 matches no case, so nothing is set and the flag stays failed.
        switch(version) {
            case 0:
                // The whole content, trailing line end included, becomes the clear notes, which
                // also marks the details dirty.
                setClearNotes(new String(buff, 0, charsRead));
                break;

            case 1:
                // Setting the check to the plain marker sends decryptNotes down its user-key path.
                mEncryptedNotesCheck = ENCRYPT_CHECK;
                // The notes run from the end of the header to the end of the text, leaving out the
                // last two characters.
                mEncryptedNotes = new String(buff, headerLen, charsRead - headerLen - 2);
                tryNotesDecrypt(null, null);
                break;

            case 2:
            case 3:
                // The check is a fixed 2 × 9 = 18 characters after the header, so for "VERSION 3:"
                // it spans indexes 10 to 27 and the notes start at 28.
                mEncryptedNotesCheck = new String(buff, headerLen, 2 * ENCRYPT_CHECK.length());
                headerLen += 2 * ENCRYPT_CHECK.length();
                mEncryptedNotes = new String(buff, headerLen, charsRead - headerLen - 2);
                tryNotesDecrypt(null, null);
                break;
        }
    }

    public void writeNotesFile(PrintStream out, String notes) throws IOException {
    	// When the feature is off nothing is written and the stream is left open.
    	if(OVFeatureManager.hasPatientNotes()) {
			String str = NOTES_VERSION_HEADER + NOTES_CURRENT_VERSION + ":";

			// Assigned directly rather than through setClearNotes, so the patient details are not
			// marked dirty by a notes write.
			mClearNotes = notes;

			// ensure the encrypted notes are correct
			encryptNotes();
			str += mEncryptedNotesCheck;
			str += mEncryptedNotes;
			// Header, encrypted check and encrypted notes go on one line with no separators, which
			// is why readNotesFile splits them by fixed widths.
			out.println(str);

			out.close();// close the writer
		}
    }

    /**
     * The first line decides the layout: no version header means the old clear layout, otherwise
     * the encrypted layout followed by a decrypt attempt.
     */
    public void readPatientFile(BufferedReader in) throws IOException {
        String firstLine = in.readLine();

        if (firstLine == null || !firstLine.startsWith(VERSION_HEADER)) {
            // old version (before encryption was introduced)
            mClearName = firstLine;
            // The old layout holds name, national ID, date of birth and gender, one per line, in
            // that order.
            mClearNationalID = in.readLine();
            // Old clear files may hold a locale-formatted date, which parseString2Date accepts as
            // a fallback.
            mClearDOB = parseString2Date(in.readLine());
            mClearGender = in.readLine();
            StringBuffer notes = new StringBuffer();
            notes.append(in.readLine());
            String str;

            // Notes continue over further lines until an empty line or the end of the file.
            while((str = in.readLine()) != null && str.length() != 0) {
                // read in multi-line notes
                notes.append("\n").append(str);
            }
            mClearNotes = notes.toString();
        } else {
            // Only a version line ending in "1" lacks the check line; any other version, such as
            // the written 2, reads it right after the ID.
            if (!firstLine.endsWith("1")) {	// this line gives version (can be other than 1)
                mID = in.readLine();
                mEncryptedCheck = in.readLine();
            } else { // older version 1 (before ENCRYPT_CHECK was added), give default field
                mID = in.readLine();
                // The plain marker sends decryptDetails down its user-key path.
                mEncryptedCheck = ENCRYPT_CHECK;		// set the static key
            }

            mEncryptedName = in.readLine();
            mEncryptedNationalID = in.readLine();
            mEncryptedGender = in.readLine();
            mEncryptedDOB = in.readLine();
            // This line is read so that the reads stay in step with the line order written by
            // writePatientFile.
            String notesType = in.readLine();

            if (notesType != null && !notesType.equals(NOTES_TYPE_TEXT)) {
                Log.reportError("PatientDetails.readPatientFile() found unknown " +
                        "NOTES_TYPE field:'" + notesType + "'");
            }
            mEncryptedNotes = in.readLine();
            // Tries the preferences keys and any stored per-file keys; if none works the clear
            // fields stay null and failedDecryption reports true.
            tryDecrypt(null, null);
        }
    }

    /**
     * Writes lines in exactly the order readPatientFile reads them: version, ID, check, name,
     * national ID, gender, date of birth, notes type, notes.
     */
    public void writePatientFile(PrintStream out) throws IOException {
        out.println(VERSION_HEADER + PATIENT_FILE_VERSION);
        out.println(mID);
        // Encrypts only when the details are dirty; otherwise the ciphertext as read is written
        // back unchanged, which keeps data that could not be decrypted intact.
        encryptDetails();

        out.println(mEncryptedCheck);
        out.println(mEncryptedName);
        out.println(mEncryptedNationalID);
        out.println(mEncryptedGender);
        out.println(mEncryptedDOB);
        out.println(NOTES_TYPE_TEXT);
        out.println(mEncryptedNotes);
    }

    public void saveObjectArchive(ObjectArchiveStream save) throws IOException,
            ClassNotFoundException {
        // Registers the whole object with the archive stream under PATIENT_DETAILS_ARC.
        save.writeComplexObject(this, PATIENT_DETAILS_ARC);
    }

    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException,
            ClassNotFoundException {
        // Default NatID label so that it can be saved in the Series
        setNationalIDLabel();

        save.writeSimpleObject(mID, PATIENT_DETAILS_ID_ARC);
        // As in writePatientFile, unchanged details are written back as the ciphertext that was
        // read.
        encryptDetails();

        save.writeSimpleObject(mEncryptedCheck, PATIENT_DETAILS_ENCRYPTION_CHECK_ARC);
        save.writeSimpleObject(mEncryptedName, PATIENT_DETAILS_NAME_ARC);
        save.writeSimpleObject(mEncryptedNationalID, PATIENT_DETAILS_NATIONALID_ARC);
        save.writeSimpleObject(mEncryptedGender, PATIENT_DETAILS_GENDER_ARC);
        save.writeSimpleObject(mEncryptedDOB, PATIENT_DETAILS_DOB_ARC);
        save.writeSimpleObject(mEncryptedNotes, PATIENT_DETAILS_NOTES_ARC);
        save.writeSimpleObject(mNationalIDLabel, PATIENT_DETAILS_LABEL_ARC);
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {
        // Called once per tagged item, each filling one field, so item order does not matter;
        // unknown tags are skipped, and decryption waits for restoreToAction.
        switch(restore.getClassID()) {
            case PATIENT_DETAILS_ID_ARC:
                mID = restore.readString();
                break;

            case PATIENT_DETAILS_NAME_ARC:
                mEncryptedName = restore.readString();
                break;

            case PATIENT_DETAILS_NATIONALID_ARC:
                mEncryptedNationalID = restore.readString();
                break;

            case PATIENT_DETAILS_GENDER_ARC:
                mEncryptedGender = restore.readString();
                break;

            case PATIENT_DETAILS_DOB_ARC:
                mEncryptedDOB = restore.readString();
                break;

            case PATIENT_DETAILS_NOTES_ARC:
                mEncryptedNotes = restore.readString();
                break;

            case PATIENT_DETAILS_ENCRYPTION_CHECK_ARC:
                mEncryptedCheck = restore.readString();
                break;

            case PATIENT_DETAILS_LABEL_ARC:
                mNationalIDLabel = restore.readString();
                break;

            default:
                restore.skipObject();
                break;
        }
    }

    public void restoreToAction(Object object) {
        // Runs after every archived item has been read, so all encrypted fields and the check are
        // in place for the decrypt attempt.
        tryDecrypt(null, null);

        if (Series.getCurrentSeries().isSave()) {
        }
    }

    /**
     * Exports Patient Details to XML format.
     * @return The Document object containing all Patient Details to export.
     */
    Document exportToXml() {
        // Returns null if no document builder could be made; the errors are only logged.
        Document doc = null;
        try {
            DocumentBuilderFactory factory =
                                 DocumentBuilderFactory.newInstance();
            // Validation only affects parsing, so it has no effect on a document built in memory.
            factory.setValidating(true);
            
            DocumentBuilder db = factory.newDocumentBuilder();
            doc = db.newDocument();
            
            Element root = doc.createElement("patient");
            XmlHelper.addDataToDoc(doc, root, "name", getClearName());
            XmlHelper.addDataToDoc(doc, root, "id", getClearNationalID());
            XmlHelper.addDataToDoc(doc, root, "gender", getClearGender());
            
            // The date of birth is written in the country's short date style, or as "" when unset.
            DateFormat dateFormat =
                LocaleFactory.getCountryInstance().getDateInstance(DateFormatStyle.SHORTPLUS);
            XmlHelper.addDataToDoc(doc, root, "dob", getClearDOB(dateFormat));
            
            XmlHelper.addDataToDoc(doc, root, "notes", getClearNotes());
            // The root is attached last, after all child elements have been added to it.
            doc.appendChild(root);
        }
        catch (FactoryConfigurationError ex) {
            Log.reportError("PatientDetails.exportToXml: " +
                    "caught FactoryConfigurationException - " + ex.getMessage());
        }
        catch (ParserConfigurationException ex) {
            Log.reportError("PatientDetails.exportToXml: " +
                    "caught ParserConfigurationException - " + ex.getMessage());
        }
        
        return doc;
    }

    private boolean equal(String first, String second) {
        // Null counts as "", so equal(null, "") is true and equal(null, "a") is false.
        if (first == null)
            first = "";

        if (second == null)
            second = "";

        return first.equals(second);
    }

    private void encryptDetails() {
        // Only dirty details are encrypted again; a non-null check means the stored ciphertext
        // still matches.
        if (mEncryptedCheck == null) {
            if (mFileEncryption != null || mFileEncryption2 != null) {
                // If per-file keys exist, a yes answer drops them so both slots fall back to the
                // preferences keys below.
                if (OVDialogFactory.showConfirmationYesNo(mResBundle.getString("These_patient_details"), OVDialogType.WARNING)) {
					mFileEncryption = null;
					mFileEncryption2 = null;
				}
			}

            // Each slot falls back on its own: a stored first key with no second key gives the
            // stored key paired with the default key.
            byte[] key1 = mFileEncryption;
            byte[] key2 = mFileEncryption2;

            if (key1 == null)
                key1 = OVPreferences.getUserEncryptionKey();

            if (key2 == null)
                key2 = OVPreferences.getOVDefaultEncryptionKey();

            Crypt crypter = new Crypt(key1, key2);
            // The check is encrypted with the same Crypt so that decryptDetails can confirm the
            // key pair later.
            mEncryptedCheck = crypter.encryptString(ENCRYPT_CHECK);
            mEncryptedName = crypter.encryptString(mClearName);
            mEncryptedNationalID = crypter.encryptString(mClearNationalID);
            mEncryptedGender = crypter.encryptString(mClearGender);
            // The date is stored as a yyyyMMdd string, or "" when unset.
            mEncryptedDOB = crypter.encryptString(parseDate2String(mClearDOB));
            mEncryptedNotes = crypter.encryptString(mClearNotes);
        }    
    }

    /**
     * Reports success when there is nothing to decrypt, and fails when the check field is null
     * even if the clear fields are already filled.
     */
    private boolean decryptDetails(byte[] encryptionKey, byte[] encryptionKey2) {
        mFailedDecryption = true;
        Crypt crypter = new Crypt(encryptionKey, encryptionKey2);

		if (!somethingToDecrypt()) {
			mFailedDecryption = false;
		}
		else if (mFailedDecryption && mEncryptedCheck != null) {
            // A stored check that equals the plain marker skips key testing entirely and uses the
            // user key from preferences, ignoring both parameters.
            if (!mEncryptedCheck.equals(ENCRYPT_CHECK)) {
                // living key is local or old OV default key

                // check if triple DES first
                if (crypter.decryptString(mEncryptedCheck).equals(ENCRYPT_CHECK)) {
                    DebugUtils.println(DranoRaDebugControl.ENCRYPTION, " - TripleDES (EncryptCheck)");
                    doDetailsDecrypt(crypter);
                    mFailedDecryption = false;
                }

                // check if single DES
                else {
                    // The one-key Crypt ignores encryptionKey2.
                    crypter = new Crypt(encryptionKey);

					if (mFailedDecryption && somethingToDecrypt() && crypter.decryptString(mEncryptedCheck).equals(ENCRYPT_CHECK)) {
                        DebugUtils.println(DranoRaDebugControl.ENCRYPTION, " - SingleDES (EncryptCheck)");
                        doDetailsDecrypt(crypter);
                        mFailedDecryption = false;
                    }
                }
            }

            // the check field holds the plain check string
            else {
                // this is a single DES of local user key

                crypter = new Crypt(OVPreferences.getUserEncryptionKey());
                DebugUtils.println(DranoRaDebugControl.ENCRYPTION, " - SingleDES (UserKey)");
                doDetailsDecrypt(crypter);
                mFailedDecryption = false;
            }
        }

        if (mFailedDecryption)
            DebugUtils.println(DranoRaDebugControl.ENCRYPTION, " - FAILED");

        // Returns true on success, including the case where every encrypted field is empty.
        return !mFailedDecryption;
    }

    private void doDetailsDecrypt(Crypt crypter) {
        // Every encrypted field is decrypted with the key pair that has just passed the check
        // test.
        mClearName = crypter.decryptString(mEncryptedName);
        mClearNationalID = crypter.decryptString(mEncryptedNationalID);
        mClearGender = crypter.decryptString(mEncryptedGender);
        // Decrypted dates go through the same yyyyMMdd-then-locale parsing as clear files.
        mClearDOB = parseString2Date(crypter.decryptString(mEncryptedDOB));

		// only take the notes if they are not already clear
		if (mClearNotes == null)
        	mClearNotes = crypter.decryptString(mEncryptedNotes);

        // this is set to null so that any modifications of the clear
        // variables will result in this data being encrypted before output
        mEncryptedCheck = null;
    }

    /**
     * Formats a date compactly with no separators, for example 5 March 1990 as "19900305"; null
     * gives "".
     */
    public static String parseDate2String(Date date) {
		String dateString = "";
        if(date != null) {
            dateString = DateParser.format(date, "yyyyMMdd");
        }

		return  dateString;
    }

    public static Date parseString2Date(String dateString) {
		// Tries the compact yyyyMMdd form first and the country locale's format second, so the
		// result can still be null.
		Date date = DateParser.parse(dateString, "yyyyMMdd");
		if(date == null){
			date = DateParser.parse(dateString, LocaleFactory.getCountryInstance().getLocale());
		}

		return date;
    }

    /**
     * Unlike encryptDetails, it always re-encrypts and never asks about dropping stored keys.
     */
    private void encryptNotes() {
        byte[] key1 = mFileEncryption;
        byte[] key2 = mFileEncryption2;

        if (key1 == null)
            key1 = OVPreferences.getUserEncryptionKey();

        if (key2 == null)
            key2 = OVPreferences.getOVDefaultEncryptionKey();

        // The notes check is encrypted with the same Crypt so decryptNotes can test a key pair
        // against it.
        Crypt crypter = new Crypt(key1, key2);
        mEncryptedNotesCheck = crypter.encryptString(ENCRYPT_CHECK);
        mEncryptedNotes = crypter.encryptString(mClearNotes);
    }

    private boolean decryptNotes(byte[] encryptionKey, byte[] encryptionKey2) {
        mFailedNotesDecryption = true;
        Crypt crypter = new Crypt(encryptionKey, encryptionKey2);

		// A null notes check or empty encrypted notes counts as failure.
		if (mFailedNotesDecryption && mEncryptedNotesCheck != null && mEncryptedNotes.length() > 0) {
            // A plain-marker check, as set for version 1 notes files, uses the user key from
            // preferences and always succeeds.
            if (mEncryptedNotesCheck.equals(ENCRYPT_CHECK)) {
                // local user key

                // check if single DES
                // this is backward compatibility or single DES
                crypter = new Crypt(OVPreferences.getUserEncryptionKey());
                DebugUtils.println(DranoRaDebugControl.ENCRYPTION, " - SingleDES (UserKey)");
                doNotesDecrypt(crypter);
                mFailedNotesDecryption = false;
                return true;
            }

            // check if triple DES first
            if (crypter.decryptString(mEncryptedNotesCheck).equals(ENCRYPT_CHECK)) {
                DebugUtils.println(DranoRaDebugControl.ENCRYPTION, " - TripleDES (EncryptCheck)");
                doNotesDecrypt(crypter);
                mFailedNotesDecryption = false;
                return true;
            }

            // check if single DES with the given key
            else {
                crypter = new Crypt(encryptionKey);

                if (mFailedNotesDecryption && mEncryptedNotes.length() > 0 && crypter.decryptString(mEncryptedNotesCheck).equals(ENCRYPT_CHECK)) {
					DebugUtils.println(DranoRaDebugControl.ENCRYPTION, " - SingleDES (EncryptCheck)");
                    doNotesDecrypt(crypter);
                    mFailedNotesDecryption = false;
					return true;
                }
            }
        }

        // Reached only when no branch above returned, and mFailedNotesDecryption is still true.
        DebugUtils.println(DranoRaDebugControl.ENCRYPTION, " - FAILED");
		return false;
    }

    private void doNotesDecrypt(Crypt crypter) {
        // Replaces any clear notes, unlike doDetailsDecrypt, which keeps notes already set.
        mClearNotes = crypter.decryptString(mEncryptedNotes);
    }

	/**
	 * Check presence of encrypted data
	 */
	public boolean somethingToDecrypt() {
		// Checks only the five data fields; the check string is not counted, so an object with
		// only a check has nothing to decrypt.
		boolean somethingToDecrypt = false;

		if ((mEncryptedName != null && mEncryptedName.length() > 0) ||
			(mEncryptedNationalID != null && mEncryptedNationalID.length() > 0) ||
			(mEncryptedGender != null && mEncryptedGender.length() > 0) ||
			(mEncryptedDOB != null && mEncryptedDOB.length() > 0) ||
			(mEncryptedNotes != null && mEncryptedNotes.length() > 0))
			somethingToDecrypt = true;

		return somethingToDecrypt;
	}

	/**
	 * return true if there is encrypted data that could not be decrypted
	 */
	public boolean isEncrypted() {
		// True only when the last details decrypt failed and ciphertext is present; a fresh object
		// reports false because the failure flag starts false.
		return failedDecryption() && somethingToDecrypt();
	}
}
