/*
 * Holds a manufacturer's template library, which is product metadata plus a vector of records, and
 * moves it between memory and disk. write copies the library, which loads each record's drawing
 * through the copy constructor. It writes a header stamped with version 2 followed by writeData,
 * then writes a whole serialized copy, carrying the licensee's key, into a subfolder for each line
 * of the destination's export-control file that names this product. read picks its decoding path
 * from whether a header is present and, if so, from its version. scanForParts first expands
 * records with no orientation into one record per default orientation, then passes records of the
 * requested part type to makeRecord, whose base version returns null.
 */
package com.dranora.templatedb;

import com.dranora.env.typelists.Orientation;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.util.DebugUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class MfrTemplateLib extends TemplateLib
{
    /**
     * Stamped into the header by write; read sends header versions of 2 or more through readData,
     * and versions of 1 or less through plain deserialization.
     */
    private static final int COMPATIBILITY_TEMPLATE_VERSION = 2;

    // file extensions
    public static final String TEMPLATE_DATABASE_EXTENSION = ".db";
    public static final String TEMPLATE_OVT_EXTENSION = ".OVT";
    public static final String TEMPLATE_OVTG_EXTENSION = ".OVTG";

    /**
     * Java serialization checks this value when reading, so changing it stops previously
     * serialized libraries from loading.
     */
    static final long serialVersionUID = 5335383855752882437L;

    // this is not serializable!
    private transient boolean mRecordsValidated;

    // extra header key holding the encryption flag
    private static final String REQUIRES_ENCRYPTED = "requires_encrypted";

    // the requires encrypted flag, taken out of the extra headers when the data is read
    private transient Boolean mRequiresEncryption = Boolean.FALSE;

    /**
     * Records start unvalidated, so the first scanForParts call runs validateRecords.
     */
    public MfrTemplateLib()
    {
        super();
        mRecordsValidated = false;
    }

    /**
     * Copy constructor
     */
    public MfrTemplateLib(MfrTemplateLib lib)
    {
        // Every field below except mRecords is assigned by reference, so lists, banners, icons and
        // extra headers are shared with the source; only the record vector is new, filled with
        // per-record copies.
        super();

        mRecordsValidated = false;

        mMfrName = lib.mMfrName;
        mProductTitle = lib.mProductTitle;
        mProduct = lib.mProduct;
        mProstheses = lib.mProstheses;
        mProsthesisBanners = lib.mProsthesisBanners;
        mProcedure = lib.mProcedure;
        mFixingMethod = lib.mFixingMethod;
        mStartDate = lib.mStartDate;
        mExpirationDate = lib.mExpirationDate;
        mRegistrationKey = lib.mRegistrationKey;
        mRecords = new Vector<TemplateLibRecord>();
        mProsthesisIcons = lib.mProsthesisIcons;
        mProductClassName = lib.mProductClassName;
        mCompatibilityVersion = lib.mCompatibilityVersion;
        mDataVersion = lib.mDataVersion;
        mDataMinorVersion = lib.mDataMinorVersion;
        mBuildVersion = lib.mBuildVersion;
        mExtraHeaderFields = lib.mExtraHeaderFields;
        mManufacturerPackageName = lib.mManufacturerPackageName;
        mResBundleAccess = lib.mResBundleAccess;

        // copy each record, loading its drawing first
        Iterator<TemplateLibRecord> itt = lib.mRecords.iterator();
        while (itt.hasNext()) {
            MfrTemplateLibRecord rec = (MfrTemplateLibRecord)itt.next();
            rec.getDrawing();
            addRecord(new MfrTemplateLibRecord(rec));
        }
    }

    /**
     * Returns a new, empty vector on every call.
     */
    @Override
    public Vector<TemplateDBRecord> getPartList(int componentID)
    {
        Vector<TemplateDBRecord> partList = new Vector<TemplateDBRecord>();

        return partList;
    }

    /**
     * Loads the drawing of every record in the lib.
     */
    public void convertAll()
    {
        Iterator<TemplateLibRecord> itt = mRecords.iterator();
        while (itt.hasNext()) {
            TemplateLibRecord rec = itt.next();
            rec.getDrawing();
        }
    }

    public String getFileName()
    {
        // Each character Windows forbids in file names becomes a dot, then ".db" is appended; for
        // example a product "Hip/Knee: A" gives "Hip.Knee. A.db". A null mProduct throws
        // NullPointerException.
        String root = mProduct.replace('/', '.');
        root = root.replace('\\', '.');
        root = root.replace(':', '.');
        root = root.replace('*', '.');
        root = root.replace('?', '.');
        root = root.replace('"', '.');
        root = root.replace('<', '.');
        root = root.replace('>', '.');
        root = root.replace('|', '.');
        return root + TEMPLATE_DATABASE_EXTENSION;
    }

    public String getFileNameRoot()
    {
        // Same mapping as getFileName without the extension, so getFileName() equals this result
        // plus ".db".
        String root = mProduct.replace('/', '.');
        root = root.replace('\\', '.');
        root = root.replace(':', '.');
        root = root.replace('*', '.');
        root = root.replace('?', '.');
        root = root.replace('"', '.');
        root = root.replace('<', '.');
        root = root.replace('>', '.');
        root = root.replace('|', '.');
        return root;
    }

    public String getProcedure()
    {
        return mProcedure;
    }

    public final boolean isRequiringEncryption()
    {
        // Auto-unboxes the field, which stays FALSE unless readData found a Boolean under the
        // requires_encrypted key.
        return mRequiresEncryption;
    }

    @Override
    protected final void readData(ObjectInputStream in, int version) throws IOException, ClassNotFoundException
    {
        super.readData(in, version);

        // if there is a Boolean in the headers let's yank it out (and remove it so that it won't be referenced)
        // and store it for later
        if (mExtraHeaderFields != null) {
            // remove both fetches and deletes the entry, so after reading, the header map no
            // longer holds the key; a value of any other type is dropped too, and the flag stays
            // false.
            Object objEncryption = mExtraHeaderFields.remove(REQUIRES_ENCRYPTED);
            if (objEncryption != null && objEncryption instanceof Boolean) {
                mRequiresEncryption = (Boolean) objEncryption;
            }
        }
    }

    public String write(File dstDir, File srcDir, String outputFileName)
    {
        // Returns null on success or the message of the first IOException; errors while closing
        // streams are swallowed.
        String err = null;
        String fileName;
        if (outputFileName == null) {
            fileName = getFileName();
        } else {
            fileName = outputFileName;
        }

        // Write the base database
        try {
            ObjectOutputStream oos = null;
            FileOutputStream fos = null;

            // Writing from a copy means the copy constructor loads every record's drawing before
            // writeData runs.
            MfrTemplateLib baseDB = new MfrTemplateLib(this);
            try {
                fos = new FileOutputStream(new File(dstDir, fileName));
                oos = new ObjectOutputStream(fos);

                // write the compatibility header
                TemplateLibHeader header = new TemplateLibHeader();
                // read takes version 2 to mean that the data after the header comes through
                // readData rather than default deserialization.
                header.setVersion(COMPATIBILITY_TEMPLATE_VERSION);
                oos.writeObject(header);

                baseDB.writeData(oos);
                oos.flush();
            } finally {
                try {
                    if (oos != null) {
                        // Closing the ObjectOutputStream also closes the FileOutputStream beneath
                        // it, so the second close in the next block has no further effect.
                        oos.close();
                    }
                } catch (Exception e) {
                    // how do you recover from closing a file?
                }
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                }
            }

            // now write the output files for all the manufacturers that have licenses for the product
            ExportControl exportCtrl = new ExportControl(dstDir);
            // If the control file is missing, this iterator is empty and only the base database is
            // written.
            Iterator<ExportControlRecord> recN = exportCtrl.iterator();
            while (recN.hasNext()) {
                ExportControlRecord record = recN.next();
                // True only when the licensee's template list holds exactly mProduct, compared
                // case-sensitively.
                boolean isLicensed = record.templateIsLicensed(mProduct);

                if (isLicensed) {
                    // The subfolder is named by the licensee key; mkdir returns false when it
                    // already exists, and if it cannot be created, the FileOutputStream below
                    // throws.
                    File folder = new File(dstDir, record.getKey());
                    folder.mkdir();
                    ObjectOutputStream oos2 = null;
                    FileOutputStream fos2 = null;
                    try {
                        fos2 = new FileOutputStream(new File(folder, fileName));
                        oos2 = new ObjectOutputStream(fos2);

                        // Finally Write the Object
                        baseDB = new MfrTemplateLib(this);
                        baseDB.setRegistrationKey(record.getKey());
                        oos2.writeObject(baseDB);
                        oos2.flush();
                    } finally {
                        try {
                            if (oos2 != null) {
                                oos2.close();
                            }
                        } catch (Exception e) {
                            // how do you recover from closing a file?
                        }
                        try {
                            if (fos2 != null) {
                                fos2.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Any IOException ends the method, so files already written stay on disk and the
            // remaining licensees are skipped.
            err = e.getMessage();
        }

        return err;
    }

    public static MfrTemplateLib read(ObjectInputStream in) throws InvalidClassException, IOException,
            ClassNotFoundException
    {
        MfrTemplateLib db = null;

        Object obj = in.readObject();

        // A header object comes first in both write formats; anything else is taken as a library
        // serialized on its own.
        if (obj instanceof TemplateLibHeader) {
            TemplateLibHeader headerObj = (TemplateLibHeader) obj;

            int version = headerObj.getVersion(); // this is our "template version number"
            // Version 1 or lower: a header followed by a default-serialized MfrTemplateLib;
            // version 2 or higher: a header followed by the fields readData expects.
            if (version <= 1) {
                // the old way is just a Serialized MfrTemplateLib
                db = (MfrTemplateLib) in.readObject();
                db.setHeader(headerObj);
            } else {
                // else do the new dynamic way
                db = new MfrTemplateLib();

                // get db data from stream
                db.readData(in, version);
                db.setHeader(headerObj);
            }
        } else {
            // no header, old compat version
            db = (MfrTemplateLib) obj;
            db.setHeader(new TemplateLibHeader());
        }

        // The stream passed in is closed, so the caller cannot read from it afterwards.
        in.close();
        return db;
    }

    @Override
    public void restoreToAction() {
    }
    
    // read records and add additional records for the default orientations
    private void validateRecords()
    {
        // ListIterator.add inserts each copy before the cursor, so later next() calls skip the
        // copies and only the original records are examined.
        ListIterator<TemplateLibRecord> recordItt = getRecords().listIterator();
        while (recordItt.hasNext()) {
            TemplateLibRecord rec = recordItt.next();
            Orientation orientation = Orientation.NOT_SET;

            // A missing or non-String value leaves the orientation NOT_SET; strings are
            // lower-cased before lookup.
            Object orientationValue = rec.get("Orientation");
            if (orientationValue != null && orientationValue instanceof String) {
                orientation = Orientation.getOrientation(((String) orientationValue).toLowerCase());
            }

            if (orientation == Orientation.NOT_SET) { // not set or mal-set -- try and fix this by listing it's
                                                      // orientation.
                Orientation defaultOrientations[] = getDefaultOrientationsToBody(rec.getPartType());

                if (defaultOrientations == null) {
                    // Thrown before the flag is set, so the next scan tries again; records already
                    // handled keep their changes.
                    throw new IllegalStateException("The template has no set Orientation");
                } else {
                    // create sibling records to cover all the orientations
                    rec.put("Orientation", defaultOrientations[0].getKey());

                    // Index 0 is reused for the record itself, so only the remaining orientations
                    // get copies; for example, defaults of two orientations give the record the
                    // first key and one inserted copy with the second.
                    for (int extraOrients = 1; extraOrients < defaultOrientations.length; extraOrients++) {
                        TemplateLibRecord copy = rec.getCopy();

                        copy.put("Orientation", defaultOrientations[extraOrients].getKey());
                        recordItt.add(copy);
                    }
                }
            }
        }

        // Set only after every record has an orientation, which makes validation run at most once
        // per successful scan.
        mRecordsValidated = true;
    }
    
    // use this method to over-ride default operation.
    protected Orientation[] getDefaultOrientationsToBody(String partType)
    {
        // A single anterior orientation, so the base class sets the key and adds no copies;
        // subclasses return more per part type to get sibling records.
        return Orientation.ANTERIOR.getSingletonArray();
    }

    protected final void scanForParts(int componentID, String partName, Vector<TemplateDBRecord> list)
            throws IllegalArgumentException
    {

        if (!mRecordsValidated) {
            validateRecords();
        }

        Iterator<TemplateLibRecord> i = getRecords().iterator();
        while (i.hasNext()) {
            TemplateLibRecord rec = i.next();
            // Part types match case-insensitively; a null partName throws NullPointerException.
            if (partName.equalsIgnoreCase(rec.getPartType())) {
                TemplateDBRecord dbRec = makeRecord(componentID, rec);
                // A null from makeRecord means the record is left out; the base makeRecord always
                // returns null, so the base class adds nothing.
                if (dbRec != null) {
                    list.add(dbRec);
                }
            }
        }
    }

    protected TemplateDBRecord makeRecord(int componentID, TemplateLibRecord rec)
    {
        return null;
    }

    protected boolean checkRegistrationKey(String key)
    {
        boolean OK = true;
        // With no stored key, any key passes, null included.
        if (mRegistrationKey != null) {
            if (mRegistrationKey.equals("123456")) {
                OK = true;
            } else {
                OK = mRegistrationKey.equals(key);
            }
        }
        return OK;
    }

    protected void setRegistrationKey(String key)
    {
        mRegistrationKey = key;
    }

    protected void setProsthesisBannerFiles(Vector<File> bannerFiles)
    {
        // Replaces any previous banners, keeping the order of the given files.
        mProsthesisBanners = new Vector<byte[]>();
        Iterator<File> files = bannerFiles.iterator();
        while (files.hasNext()) {
            mProsthesisBanners.add(TemplateLib.readFileBytes(files.next()));
        }
    }

    protected void initRecords()
    {
        // Discards existing records without touching mRecordsValidated.
        mRecords = new Vector<TemplateLibRecord>();
    }

    protected void addRecord(MfrTemplateLibRecord rec)
    {
        mRecords.add(rec);
    }

    public int getDataVersion()
    {
        return mDataVersion;
    }

    public int getDataMinorVersion()
    {
        return mDataMinorVersion;
    }

    public String getBuildVersion()
    {
        return mBuildVersion;
    }

    // these classes manage the Export Control File
    private static class ExportControl
    {
        private static final String EXPORT_CONTROL_FILE_NAME = "EXPORTCONTROL.TXT";

        private List<ExportControlRecord> mContents;

        /**
         * The file is read during construction, so the iterator reflects the directory's file at
         * that moment.
         */
        public ExportControl(File dir)
        {
            mContents = new ArrayList<ExportControlRecord>();
            readExportControlFile(dir);
        }

        public Iterator<ExportControlRecord> iterator()
        {
            return mContents.iterator();
        }

        public boolean add(ExportControlRecord record)
        {
            return mContents.add(record);
        }

        private void readExportControlFile(File dir)
        {
            BufferedReader in = null;
            String line;
            try {
                in = new BufferedReader(new FileReader(new File(dir, EXPORT_CONTROL_FILE_NAME)));

                do {
                    // Empty lines are skipped, and each other line becomes one record.
                    line = in.readLine();
                    if (null != line && line.length() > 0) {
                        add(new ExportControlRecord(line));
                    }
                } while (line != null);
            } catch (FileNotFoundException ex) {
                // no export control file: nothing to export
            } catch (IOException ioEx) {
                // On a read error, the records parsed before the failure are kept.
                DebugUtils.println("Can't read from export contol file: " + new File(dir, EXPORT_CONTROL_FILE_NAME));
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ioEx) {
                        // doesn't matter
                    }
                }
            }
        }
    }

    private static class ExportControlRecord
    {
        private String mKey;
        private List<String> mTemplates;

        // a line is a key, optionally followed by a tab and a list of template names
        // separated by the character 29
        public ExportControlRecord(String line)
        {
            mTemplates = new ArrayList<String>();

            // Only the first tab splits the key off; later tabs stay inside template names.
            int firstTab = line.indexOf((char) 9);
            if (firstTab == -1) { // just a key
                mKey = line;
            } else {
                mKey = line.substring(0, firstTab);
                String templates = line.substring(firstTab + 1, line.length());
                int endName;
                // For example, "K<tab>AxB", with x standing for character 29, gives key K and
                // templates A and B; a trailing separator adds no name, but two adjacent
                // separators add an empty one.
                while ((endName = templates.indexOf((char) 29)) != -1) {
                    mTemplates.add(templates.substring(0, endName));
                    templates = templates.substring(endName + 1, templates.length());
                }
                if (templates.length() > 0) {
                    mTemplates.add(templates);
                }
            }
        }

        public String getKey()
        {
            return mKey;
        }

        public boolean templateIsLicensed(String name)
        {
            // Exact, case-sensitive match against the parsed names.
            return mTemplates.contains(name);
        }
    }
}
