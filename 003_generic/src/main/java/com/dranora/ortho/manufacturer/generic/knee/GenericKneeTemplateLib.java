/*
 * Holds the generic knee's template parts in four lists keyed by component type: 3 femoral, 4
 * tibial base, 5 tibial insert, 7 femoral bearing. The library-backed constructor creates the
 * empty lists and then scans the template library, with makeRecord supplying a GenericKneeDBRecord
 * for each library record. Saving writes the base class data and then each part, tagged with the
 * class ID of its list. Restoring routes each tagged record back into the matching list and hands
 * any other ID to the base class. restoreToAction then runs over every restored part.
 */
package com.dranora.ortho.manufacturer.generic.knee;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.templatedb.KneeTemplateLib;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;
import java.util.Vector;

public class GenericKneeTemplateLib extends KneeTemplateLib implements
        DranoRaArchivable {

    // list of femoral stems
    private Vector mStemList;

    // list of tibial bases
    private Vector mBaseList;

    // list of tibial inserts
    private Vector mInsertList;

    // list of femoral bearings
    private Vector mBearingList;

    // *****************************************************************************
    // public GenericKneeTemplateLib() -- Constructor
    // -----------------------------------------------------------------------------
    /**
     * Constructs a {@code GenericKneeTemplateLib} object using the
     * specified {@code MfrTemplateLib} object.
     * 
     * @param mtl
     *            the {@link MfrTemplateLib} object to use.
     */
    public GenericKneeTemplateLib(final MfrTemplateLib mtl) {
        super(mtl);

        // The lists must exist before scanForTemplates below adds parts to them.
        mStemList = new Vector();
        mBaseList = new Vector();
        mInsertList = new Vector();
        mBearingList = new Vector();

        // Now, figure out what parts we have available.
        scanForTemplates();

    } // GenericKneeTemplateLib( MfrTemplateLib )

    /**
     * Constructs a {@code GenericKneeTemplateLib} object with no initial
     * state.
     */
    public GenericKneeTemplateLib() {
        // Starting with empty lists lets restoreObjectArchiveData add records straight away
        // without null checks.
        mStemList = new Vector();
        mBaseList = new Vector();
        mInsertList = new Vector();
        mBearingList = new Vector();
    } // GenericKneeTemplateLib()

    // *****************************************************************************
    // public Vector getPartList( int )
    // -----------------------------------------------------------------------------
    public Vector getPartList(final int partId) {

        // The result either aliases a stored list or is a fresh combined list, depending on
        // partId.
        final Vector list;
        switch (partId) {
        // For -1 the result is a new Vector filled in the order stems, bases, inserts, bearings.
        // Adding to it or removing from it leaves the stored lists unchanged, though it holds the
        // same record objects.
        case -1: // all parts
            list = new Vector();
            list.addAll(mStemList);
            list.addAll(mBaseList);
            list.addAll(mInsertList);
            list.addAll(mBearingList);
            break;

        // For 3, 4, 5 and 7 the stored list itself is returned, so a caller that changes it
        // changes this library's contents.
        case 3:
            list = mStemList;
            break;

        case 4:
            list = mBaseList;
            break;

        case 5:
            list = mInsertList;
            break;

        case 7:
            list = mBearingList;
            break;

        // Any other ID, for example 6, throws IllegalArgumentException with the ID in the message.
        default:
            throw new IllegalArgumentException(new StringBuffer(
                    "GenericKneeTemplateLib.getProsthesisList()"
                            + " got an unknown part ID (").append(partId)
                    .append(")").toString());
        }

        return list;

    } // getPartList( int )

    // *****************************************************************************
    // public void saveObjectArchiveData( ObjectArchiveStream )
    // =============================================================================
    // implementation of DranoRaArchivable
    // -----------------------------------------------------------------------------
    public void saveObjectArchiveData(final ObjectArchiveStream out)
            throws IOException, ClassNotFoundException {

        // The base class data goes first. Each part then follows, tagged with its list's ID, so a
        // restore can put it back in the same list and in the same order.
        super.saveObjectArchiveData(out);

        // save the DBRecords for the parts
        if (mStemList != null) {
            for (final Iterator i = mStemList.iterator(); i.hasNext();) {
                final TemplateDBRecord part = (TemplateDBRecord) i.next();
                part.saveObjectArchive(out, TEMPLATE_LIB_STEMLIST_ARC);
            }
        }
        if (mBaseList != null) {
            for (final Iterator i = mBaseList.iterator(); i.hasNext();) {
                final TemplateDBRecord part = (TemplateDBRecord) i.next();
                part.saveObjectArchive(out, TEMPLATE_LIB_BASELIST_ARC);
            }
        }
        if (mInsertList != null) {
            for (final Iterator i = mInsertList.iterator(); i.hasNext();) {
                final TemplateDBRecord part = (TemplateDBRecord) i.next();
                part.saveObjectArchive(out, TEMPLATE_LIB_INSERTLIST_ARC);
            }
        }
        if (mBearingList != null) {
            for (final Iterator i = mBearingList.iterator(); i.hasNext();) {
                final TemplateDBRecord part = (TemplateDBRecord) i.next();
                part.saveObjectArchive(out, TEMPLATE_LIB_BEARINGLIST_ARC);
            }
        }

    } // saveObjectArchiveData( ObjectArchiveStream )
    
    // *****************************************************************************
    // public void restoreObjectArchiveData( ObjectRestoreStream )
    // =============================================================================
    // implementation of DranoRaArchivable
    // -----------------------------------------------------------------------------
    public void restoreObjectArchiveData(
        final ObjectRestoreStream restoreStream )
        throws OptionalDataException, ClassNotFoundException, IOException {

        // Each archived object arrives with its class ID. The four list tags each rebuild one
        // record and append it, so records keep their saved order within a list.
        switch (restoreStream.getClassID()) {
        case TEMPLATE_LIB_STEMLIST_ARC: {
            final TemplateDBRecord rec = (TemplateDBRecord) restoreStream
                    .makeRestoreObject();
            mStemList.add(rec);
            break;
        }

        case TEMPLATE_LIB_BASELIST_ARC: {
            final TemplateDBRecord rec = (TemplateDBRecord) restoreStream
                    .makeRestoreObject();
            mBaseList.add(rec);
            break;
        }

        case TEMPLATE_LIB_INSERTLIST_ARC: {
            final TemplateDBRecord rec = (TemplateDBRecord) restoreStream
                    .makeRestoreObject();
            mInsertList.add(rec);
            break;
        }

        case TEMPLATE_LIB_BEARINGLIST_ARC: {
            final TemplateDBRecord rec = (TemplateDBRecord) restoreStream
                    .makeRestoreObject();
            mBearingList.add(rec);
            break;
        }

        // IDs outside the four list tags belong to the base class's archived data.
        default:
            super.restoreObjectArchiveData(restoreStream);
            break;
        }

    } // restoreObjectArchiveData( ObjectRestoreStream )

    // *****************************************************************************
    // public void restoreToAction()
    //
    // Calls {@link TemplateDBRecord#restoreToAction()} on all of the
    // TemplateDBRecord objects from restoring the archive.
    // =============================================================================
    // implementation of DranoRaArchivable
    // -----------------------------------------------------------------------------
    public void restoreToAction() {
        // The -1 combined list is never null here, so the null check never fails. Every part must
        // be a GenericKneeDBRecord, as makeRecord builds them, or the cast throws
        // ClassCastException.
        final Vector parts = getPartList(-1);
        if (parts != null) {
            for (final Iterator i = parts.iterator(); i.hasNext();) {
                final GenericKneeDBRecord rec = (GenericKneeDBRecord) i.next();
                rec.restoreToAction();
            }
        }

    } // restoreToAction()

    // *****************************************************************************
    // public void scanForTemplates() -- Scan for component templates.
    // -----------------------------------------------------------------------------
    public void scanForTemplates() throws IllegalArgumentException {

        // The type numbers and names here match those in GenericKneeTemplateDB.getComponentType
        // and getComponentName, and getPartList reads the same numbers. A new component type must
        // be added in all three places.
        scanForParts(3, "Femoral", mStemList);
        scanForParts(4, "TibialBase", mBaseList);
        scanForParts(5, "TibialInsert", mInsertList);
        scanForParts(7, "FemoralBearing",
                mBearingList);

    } // scanForTemplates()

    // *****************************************************************************
    // protected TemplateDBRecord makeRecord( int,TemplateLibRecord )
    // =============================================================================
    // implementation of KneeTemplateLib
    // -----------------------------------------------------------------------------
    protected TemplateDBRecord makeRecord(final int componentId,
            final TemplateLibRecord rec) {

        // A GenericKneeDBRecord for the component is built here and passed to the base class's
        // three-argument makeRecord, whose result is returned.
        return super.makeRecord(componentId, rec, new GenericKneeDBRecord(
                componentId, rec));

    } // makeRecord( int,TemplateLibRecord )

} // GenericKneeTemplateLib class
