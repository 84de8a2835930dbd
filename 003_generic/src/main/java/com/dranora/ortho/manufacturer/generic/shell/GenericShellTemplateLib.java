package com.dranora.ortho.manufacturer.generic.shell;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.templatedb.HipTemplateLib;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class Description:   Class to define the template library for the generic acetabular shell,
 *                      holding the shell and liner template records.
 *
 */
public class GenericShellTemplateLib extends HipTemplateLib implements DranoRaArchivable {
    /*
     *===============================================================================================
     * DATA
     *===============================================================================================
    */
    /**
    * List of templates for shells (part ID 2)
    */
    private Vector mShellList = new Vector();

    /**
    * List of templates for liners (part ID 6)
    */
    private Vector mLinerList = new Vector();

    /*===============================================================================================
     * CONSTRUCTORS
     *===============================================================================================
    */
    /**
     * Class constructor initializing the GenericShellTemplateLib.
     * @param lib the template library of the manufacturer.
     */
    public GenericShellTemplateLib(MfrTemplateLib lib) {
      // Field initializers have run once the base constructor returns, so both lists exist and are
      // empty when the scan fills them.
      super(lib);

      // make the file list
      scanForTemplates();
    }

    /**
     * Class constructor - default
     */
    public GenericShellTemplateLib() {
    }

    /*===============================================================================================
     * ABSTRACT METHOD OVERRIDES
     *===============================================================================================
    */
    /**
     * Service to get a vector of the parts in this library.
     * @param part the part ID, or -1 for all parts.
     * @return a Vector containing the template records for the part.
     * @throws IllegalArgumentException when the part ID is unknown.
     */
    public Vector getPartList(int part) {
        switch (part) {

            // -1 returns a new Vector holding the shells and then the liners. Changing it does not
            // change the library.
            case -1:
                Vector bigList = new Vector();
                bigList.addAll(mShellList);
                bigList.addAll(mLinerList);
                return bigList;

            // Part IDs 2 and 6 return the library's own list, so any change to the returned Vector
            // changes the library.
            case 2:
                return  mShellList;

            case 6:
                return  mLinerList;

            // Any part ID other than -1, 2 or 6 throws IllegalArgumentException.
            default:
                throw new IllegalArgumentException(
                            "GenericShellTemplateLib.getProsthesisList() got an unknown "
                            + "part ID (" + part + ")");
        }
    }

    /**
     * Service to save the data of this object to an archive output stream.
     * @param stream the stream to write the archive to.
     * @throws ClassNotFoundException when an archived class cannot be found.
     * @throws IOException when the output stream cannot be accessed.
     */
    public void saveObjectArchiveData(ObjectArchiveStream stream) throws IOException,
                                                                                ClassNotFoundException {
        // call the superclass data
        super.saveObjectArchiveData(stream);

        // The archive order is base class data, then every shell record, then every liner record.
        // Each record's class ID (8000003 for shells, 8000004 for liners) must match the cases in
        // restoreObjectArchiveData(), or restored records land in the wrong list or reach the base
        // class.
        if (mShellList != null) {
            Iterator i = mShellList.iterator();
            while (i.hasNext()) {
                TemplateDBRecord next = (TemplateDBRecord) i.next();
                next.saveObjectArchive(stream,
                                       8000003);
            }
        }
        if (mLinerList != null) {
            Iterator i = mLinerList.iterator();
            while (i.hasNext()) {
                TemplateDBRecord next = (TemplateDBRecord) i.next();
                next.saveObjectArchive(stream,
                                       8000004);
            }
        }
    }

    /**
     * Service to retrieve from an archive input stream the data of an object - this splits the one
     * to many archiving interface call into simple single object calls.
     * @param stream the stream to restore the archive from.
     * @throws OptionalDataException when data is detected but the expectation is not for data.
     * @throws ClassNotFoundException when an archived class cannot be found.
     * @throws IOException when the input stream cannot be accessed.
     */
    public void restoreObjectArchiveData(ObjectRestoreStream stream)
                                                            throws OptionalDataException,
                                                                   ClassNotFoundException,
                                                                   IOException {
        // process the data based on the class ID of the data.
        switch (stream.getClassID()) {

            // Each call restores one record and appends it, so the lists rebuild in the order they
            // were archived.
            case TEMPLATE_LIB_SHELLLIST_ARC:

                // retrieve the data
                TemplateDBRecord record = (TemplateDBRecord)
                                              stream.makeRestoreObject();

                // add it to the shell list
                mShellList.add(record);
                break;

            case TEMPLATE_LIB_LINERLIST_ARC:

                // retrieve the data
                TemplateDBRecord linerRecord = (TemplateDBRecord)
                                              stream.makeRestoreObject();

                // add it to the liner list
                mLinerList.add(linerRecord);
                break;

            // Any class ID other than the two record IDs is handed to the base class.
            default:

                // restore the superclass data
                super.restoreObjectArchiveData(stream);
        }

    }


    /**
    * Service to restore all template records of this library to action.
    */
    public void restoreToAction() {
        // This walks shells and then liners. Every record must be a GenericShellDBRecord, which
        // makeRecord() creates, or the cast throws ClassCastException.
        Vector parts = getPartList(-1);
        if (parts != null) {
            Iterator i = parts.iterator();
            while (i.hasNext()) {
                GenericShellDBRecord record = (GenericShellDBRecord) i.next();
                record.restoreToAction();
            }
        }
    }

    /*===============================================================================================
     * HOST METHODS
     *===============================================================================================
    */

    /**
     * Service to create the shell and liner lists.
     * @throws IllegalArgumentException when the templates cannot be read.
     */
    public void scanForTemplates() throws IllegalArgumentException {
        // create the templates
        scanForParts( 2,  "Shell", mShellList);
        // Shells are scanned before liners. The part IDs 2 and 6 must match the cases in
        // getPartList().
        scanForParts( 6,  "Liner", mLinerList);
    }


    /**
     * Service to make a new template record.
     * @param compID the component ID of the record.
     * @param resource the template library record.
     * @return a TemplateDBRecord for the component.
     */
    protected TemplateDBRecord makeRecord(int compID, TemplateLibRecord resource) {
        // The component ID and resource go both to the new GenericShellDBRecord and to the base
        // makeRecord(). A record its base class rejects throws IllegalArgumentException from the
        // constructor.
        return super.makeRecord(compID, resource, new GenericShellDBRecord(compID, resource));
    }
}
