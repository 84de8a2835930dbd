/*
 * Keeps the hip resurfacing parts of a template library as two lists of records, one for cups and
 * one for heads. The copying constructor fills them through scanForTemplates, which asks
 * scanForParts for component 105 under FemRsfCup and 104 under FemRsfHead. makeRecord fills a
 * record's spec from the headed columns of a library row. The archive methods save each record
 * tagged with its list and restore it into the list its tag names. After that, restoreToAction
 * passes the call on to every record, and getPartList hands out either list or a new combined one.
 */
package com.dranora.ortho.joint.hip.resurface;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Superclass for hip resurfacing template library.
 */
public class HipRsfTemplateLib
        extends MfrTemplateLib
        implements DranoRaArchivable {
    /**
     * Column headings looked up in each library record. The radius heading differs for head and
     * cup, and the other headings are shared by both parts.
     */
    public final static String HEAD_RADIUS_FIELD_HEADING = "HeadRadius";
    public final static String CUP_RADIUS_FIELD_HEADING = "CupRadius";

    public final static String SIZE_FIELD_HEADING = "Size";
    public final static String STYLE_FIELD_HEADING = "Style";
    public final static String SURFACE_FIELD_HEADING = "Surface";
    public final static String TYPE_FIELD_HEADING = "Type";
    public final static String LENGTH_FIELD_HEADING = "Length";
    public final static String COVERAGE_FIELD_HEADING = "Coverage";

    /**
     * Raw Vectors of TemplateDBRecord. getPartList returns these very objects for 104 and 105, so
     * changes a caller makes to them show up here.
     */
    private Vector mCupList;
    private Vector mHeadList;

    /**
     * Starts with empty lists and does not scan, so restoreObjectArchiveData can fill them from an
     * archive.
     */
    public HipRsfTemplateLib() {
        super();
        mCupList = new Vector();
        mHeadList = new Vector();
    }

    /**
     * The lists must exist before scanForTemplates, which adds into them.
     */
    public HipRsfTemplateLib(MfrTemplateLib lib) {
        super(lib);
        mCupList = new Vector();
        mHeadList = new Vector();
        scanForTemplates();
    }

    /**
     * Each cup or head tag carries one record, which makeRestoreObject builds and which is then
     * appended, so records return in the order they were saved. Other tags go to the superclass.
     */
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {
        switch (restore.getClassID()) {
            case TEMPLATE_LIB_HIPRSF_CUPLIST: {
                TemplateDBRecord dbRec = (TemplateDBRecord) restore.makeRestoreObject();
                mCupList.add(dbRec);
                break;
            }
            case TEMPLATE_LIB_HIPRSF_HEADLIST: {
                TemplateDBRecord dbRec = (TemplateDBRecord) restore.makeRestoreObject();
                mHeadList.add(dbRec);
                break;
            }
            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }

    /**
     * Runs restoreToAction on every cup and head record through the combined list. Every record
     * must be a HipRsfDBRecord, or the cast throws ClassCastException.
     */
    @Override
    public void restoreToAction() {
        Vector totalList = getPartList(-1);
        if (totalList != null) {
            Iterator i = totalList.iterator();
            while (i.hasNext()) {
                HipRsfDBRecord dbRec = (HipRsfDBRecord) i.next();
                dbRec.restoreToAction();
            }
        }
    }

    /**
     * Lets the superclass restore first, then makes the same per-record pass as restoreToAction().
     */
    @Override
    public void restoreToAction(Object o) {
        super.restoreToAction(o);
        Vector totalList = getPartList(-1);
        if (totalList != null) {
            Iterator i = totalList.iterator();
            while (i.hasNext()) {
                HipRsfDBRecord dbRec = (HipRsfDBRecord) i.next();
                dbRec.restoreToAction();
            }
        }
    }

    /**
     * Superclass data goes first, then all cups, then all heads. Each record is tagged with the
     * list it belongs to, so restoreObjectArchiveData can put it back there.
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);
        if (mCupList != null) {
            Iterator i = mCupList.iterator();
            while (i.hasNext()) {
                TemplateDBRecord dbRec = (TemplateDBRecord) i.next();
                dbRec.saveObjectArchive(save, TEMPLATE_LIB_HIPRSF_CUPLIST);
            }
        }
        if (mHeadList != null) {
            Iterator i = mHeadList.iterator();
            while (i.hasNext()) {
                TemplateDBRecord dbRec = (TemplateDBRecord) i.next();
                dbRec.saveObjectArchive(save, TEMPLATE_LIB_HIPRSF_HEADLIST);
            }
        }
    }

    /**
     * Cups are scanned before heads, and the IDs and names match those in HipRsfTemplateDB.
     */
    public void scanForTemplates()
            throws IllegalArgumentException {
        scanForParts(105, "FemRsfCup", mCupList);
        scanForParts(104, "FemRsfHead", mHeadList);
    }

    @Override
    public Vector getPartList(int componentID) {
        switch (componentID) {
            // The combined vector is new on each call and holds cups first, then heads, so adding
            // to it changes neither list.
            case -1 /* ALL */: {
                Vector tot = new Vector();
                tot.addAll(mCupList);
                tot.addAll(mHeadList);
                return tot;
            }
            case 104:
                return mHeadList;
            case 105:
                return mCupList;
            default:
                throw new IllegalArgumentException(
                        "HipRsfTemplateLib.getPartList() got an unknown part ID (" + componentID + ")");
        }
    }

    /**
     * Fills the spec of dbRec in place from libRec and returns the same dbRec. setParams runs
     * first, then each present, non-empty column is copied. Code columns go through setFieldUK,
     * which throws IllegalArgumentException for a value it cannot convert. Measure columns go
     * through setFieldMeasure, which logs a parse error and carries on. A missing or empty column
     * leaves its spec field as it was.
     */
    protected TemplateDBRecord makeRecord(int componentID, TemplateLibRecord libRec, HipRsfDBRecord dbRec) {
        HipRsfProsthesisSpec spec = (HipRsfProsthesisSpec) dbRec.getProsthesisSpec();
        spec.setParams(libRec);

        String val;
        switch (componentID) {
            case 104:
                val = (String) libRec.get(SIZE_FIELD_HEADING);
                if ((val != null) && !val.equals(""))
                    spec.setFieldUK(FEMRSFHEAD_SIZE_ID, val);

                val = (String) libRec.get(STYLE_FIELD_HEADING);
                if ((val != null) && !val.equals(""))
                    spec.setFieldUK(FEMRSFHEAD_STYLE_ID, val);

                val = (String) libRec.get(SURFACE_FIELD_HEADING);
                if ((val != null) && !val.equals(""))
                    spec.setFieldUK(FEMRSFHEAD_SURFACE_ID, val);

                val = (String) libRec.get(TYPE_FIELD_HEADING);
                if ((val != null) && !val.equals(""))
                    spec.setFieldUK(FEMRSFHEAD_TYPE_ID, val);

                val = (String) libRec.get(LENGTH_FIELD_HEADING);
                if ((val != null) && !val.equals(""))
                    spec.setFieldUK(FEMRSFHEAD_LENGTH_ID, val);

                // The radius text is parsed and kept in tenths of a millimetre, so 24.5 is stored
                // as 245.
                val = (String) libRec.get(HEAD_RADIUS_FIELD_HEADING);
                if ((val != null) && !val.equals(""))
                    spec.setFieldMeasure(val, FEMRSFHEAD_RADIUS_ID);

                val = (String) libRec.get(COVERAGE_FIELD_HEADING);
                if ((val != null) && !val.equals(""))
                    spec.setFieldMeasure(val, FEMRSFHEAD_COVERAGE_ID);
                break;
            case 105:
                val = (String) libRec.get(SIZE_FIELD_HEADING);
                if ((val != null) && !val.equals(""))
                    spec.setFieldUK(FEMRSFCUP_SIZE_ID, val);

                val = (String) libRec.get(STYLE_FIELD_HEADING);
                if ((val != null) && !val.equals(""))
                    spec.setFieldUK(FEMRSFCUP_STYLE_ID, val);

                val = (String) libRec.get(SURFACE_FIELD_HEADING);
                if ((val != null) && !val.equals(""))
                    spec.setFieldUK(FEMRSFCUP_SURFACE_ID, val);

                val = (String) libRec.get(TYPE_FIELD_HEADING);
                if ((val != null) && !val.equals(""))
                    spec.setFieldUK(FEMRSFCUP_TYPE_ID, val);

                val = (String) libRec.get(LENGTH_FIELD_HEADING);
                if ((val != null) && !val.equals(""))
                    spec.setFieldUK(FEMRSFCUP_LENGTH_ID, val);

                val = (String) libRec.get(CUP_RADIUS_FIELD_HEADING);
                if ((val != null) && !val.equals(""))
                    spec.setFieldMeasure(val, FEMRSFCUP_RADIUS_ID);

                val = (String) libRec.get(COVERAGE_FIELD_HEADING);
                if ((val != null) && !val.equals(""))
                    spec.setFieldMeasure(val, FEMRSFCUP_COVERAGE_ID);
                break;
            // Only the head (104) and cup (105) IDs are accepted.
            default:
                throw new IllegalArgumentException(
                        "HipRsfTemplateLib.scanForParts() got an unknown part ID (" + componentID + ")");
        }
        return dbRec;
    }
}
