/*
 * Holds one template-database record for a resurfacing hip component together with a prosthesis
 * spec that the subclass builds through makeProsthesisSpec. getReport turns the spec's set fields
 * into labelled report items, and matches compares it with a requested spec field by field. The
 * archive methods write and read the spec alongside the superclass data. The component ID, checked
 * by the main constructor to be 104 (head) or 105 (cup), picks which five spec fields each of
 * these looks at.
 */
package com.dranora.ortho.joint.hip.resurface;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.MfrTemplateDBRecord;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.report.ReportItem;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Vector;

public abstract class HipRsfDBRecord extends MfrTemplateDBRecord {


    /**
     * Label bundle shared by all instances; getReport looks up its Head_ and Cup_ keys here.
     */
    private static final OVResourceBundle
        mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.ResBundle");

    /**
     * Built in the constructor and replaced wholesale when an archived spec is restored;
     * getProsthesisSpec returns this same object, so changes made through it show up in later
     * reports, matches and archiving.
     */
    private HipRsfProsthesisSpec mSpec;

    // --------------------------------------------------------
    //                      Constructor
    // --------------------------------------------------------

    public HipRsfDBRecord(int aComponentId, TemplateLibRecord aRec)  throws IllegalArgumentException  {
        // makeProsthesisSpec runs before the subclass constructor body, so any subclass fields it
        // reads are still at their defaults. Only 104 and 105 pass the switch; any other ID throws
        // IllegalArgumentException.
        super(aComponentId, aRec);
        mSpec = makeProsthesisSpec();
        switch (aComponentId) {
            case 104:
                break;
            case 105:
                break;
            default:
                String excMsg = 
                    ("HipRsfDBRecord.<init>() got an unknown part ID (" + aComponentId + ")");
                throw new IllegalArgumentException(excMsg);
        }
    }

    // --------------------------------------------------------
    //                       Utilities
    // --------------------------------------------------------

    // DONT_CARE marks a field without a value
    @Override
    public Vector getReport() {
        // This component's items come first, in the order size, style, surface, type, length, and
        // each is skipped when its spec field is DONT_CARE; the superclass items follow. A head
        // record with only size and style set reports two items and then the superclass's. Any
        // other ID yields only the superclass items.
        Vector report = new Vector();
        switch (getComponentID()) {
        case 104:
            if (mSpec.getField(FEMRSFHEAD_SIZE_ID) !=
                DONT_CARE) {
                report.add(new ReportItem(mResBundle.getString("Head_Size"),
                                        mSpec.getFieldDisplay(
                                            2500)));
            }
            if (mSpec.getField(FEMRSFHEAD_STYLE_ID) !=
                DONT_CARE) {
                report.add(new ReportItem(mResBundle.getString("Head_Style"),
                                        mSpec.getFieldDisplay(
                                            2503)));
            }
            if (mSpec.getField(FEMRSFHEAD_SURFACE_ID) !=
                DONT_CARE) {
                report.add(new ReportItem(mResBundle.getString("Head_Surface"),
                                        mSpec.getFieldDisplay(
                                            2505)));
            }
            if (mSpec.getField(FEMRSFHEAD_TYPE_ID) !=
                DONT_CARE) {
                report.add(new ReportItem(mResBundle.getString("Head_Type"),
                                        mSpec.getFieldDisplay(
                                            2504)));
            }
            if (mSpec.getField(FEMRSFHEAD_LENGTH_ID) !=
                DONT_CARE) {
                report.add(new ReportItem(mResBundle.getString("Head_Length"),
                                        mSpec.getFieldDisplay(
                                            2506)));
            }
            break;
        case 105:
            if (mSpec.getField(FEMRSFCUP_SIZE_ID) !=
                DONT_CARE) {
                report.add(new ReportItem(mResBundle.getString("Cup_Size"),
                                        mSpec.getFieldDisplay(
                                            2550)));
            }
            if (mSpec.getField(FEMRSFCUP_STYLE_ID) !=
                DONT_CARE) {
                report.add(new ReportItem(mResBundle.getString("Cup_Style"),
                                        mSpec.getFieldDisplay(
                                            2553)));
            }
            if (mSpec.getField(FEMRSFCUP_SURFACE_ID) !=
                DONT_CARE) {
                report.add(new ReportItem(mResBundle.getString("Cup_Surface"),
                                        mSpec.getFieldDisplay(
                                            2555)));
            }
            if (mSpec.getField(FEMRSFCUP_TYPE_ID) !=
                DONT_CARE) {
                report.add(new ReportItem(mResBundle.getString("Cup_Type"),
                                        mSpec.getFieldDisplay(
                                            2554)));
            }
            if (mSpec.getField(FEMRSFCUP_LENGTH_ID) !=
                DONT_CARE) {
                report.add(new ReportItem(mResBundle.getString("Cup_Length"),
                                        mSpec.getFieldDisplay(
                                            2556)));
            }
            break;
        default:
            break;
        }
        report.addAll(super.getReport());
        return report;
    }

    @Override
    public ProsthesisSpec getProsthesisSpec() {
        return mSpec;
    }

    /**
     * The argument acts as a query. A null query matches, and a spec of another class does not.
     * Otherwise the views must match and every query field that is not DONT_CARE must equal this
     * record's field. Once rslt turns false, the remaining comparisons are skipped. A cup query
     * with size 52 and all other fields DONT_CARE matches any cup record of size 52 whose views
     * match.
     */
    @Override
    public boolean matches(ProsthesisSpec aRHS) {

        boolean rslt = true;

        if (aRHS != null) {
            if (aRHS instanceof HipRsfProsthesisSpec) {

                HipRsfProsthesisSpec rhsSpec;
                rhsSpec = (HipRsfProsthesisSpec)aRHS;

                rslt = rslt && (mSpec.viewsMatch(rhsSpec));
                // The compared fields follow this record's component, not the query's, so head
                // fields in a query are ignored for a cup record.
                switch (getComponentID()) {
                    case 104: {
                        int rhsHeadSize = rhsSpec.getField(FEMRSFHEAD_SIZE_ID);
                        int rhsHeadStyle = rhsSpec.getField(FEMRSFHEAD_STYLE_ID);
                        int rhsHeadType = rhsSpec.getField(FEMRSFHEAD_TYPE_ID);                        
                        int rhsHeadSurface = rhsSpec.getField(FEMRSFHEAD_SURFACE_ID);
                        int rhsHeadLength = rhsSpec.getField(FEMRSFHEAD_LENGTH_ID);
                        if (rslt && (rhsHeadSize != DONT_CARE))
                            rslt = rhsHeadSize == mSpec.getField(FEMRSFHEAD_SIZE_ID);
                        if (rslt && (rhsHeadStyle != DONT_CARE))
                            rslt = rhsHeadStyle == mSpec.getField(FEMRSFHEAD_STYLE_ID);
                        if (rslt && (rhsHeadType != DONT_CARE))
                            rslt = rhsHeadType == mSpec.getField(FEMRSFHEAD_TYPE_ID);
                        if (rslt && (rhsHeadSurface != DONT_CARE))
                            rslt = rhsHeadSurface == mSpec.getField(FEMRSFHEAD_SURFACE_ID);
                        if (rslt && (rhsHeadLength != DONT_CARE))
                            rslt = rhsHeadLength == mSpec.getField(FEMRSFHEAD_LENGTH_ID);
                        break;
                    }
                    case 105: {
                        int rhsCupSize = rhsSpec.getField(FEMRSFCUP_SIZE_ID);
                        int rhsCupStyle = rhsSpec.getField(FEMRSFCUP_STYLE_ID);
                        int rhsCupType = rhsSpec.getField(FEMRSFCUP_TYPE_ID);                        
                        int rhsCupSurface = rhsSpec.getField(FEMRSFCUP_SURFACE_ID);
                        int rhsCupLength = rhsSpec.getField(FEMRSFCUP_LENGTH_ID);
                        if (rslt && (rhsCupSize != DONT_CARE))
                            rslt = rhsCupSize == mSpec.getField(FEMRSFCUP_SIZE_ID);
                        if (rslt && (rhsCupStyle != DONT_CARE))
                            rslt = rhsCupStyle == mSpec.getField(FEMRSFCUP_STYLE_ID);
                        if (rslt && (rhsCupType != DONT_CARE))
                            rslt = rhsCupType == mSpec.getField(FEMRSFCUP_TYPE_ID);
                        if (rslt && (rhsCupSurface != DONT_CARE))
                            rslt = rhsCupSurface == mSpec.getField(FEMRSFCUP_SURFACE_ID);
                        if (rslt && (rhsCupLength != DONT_CARE))
                            rslt = rhsCupLength == mSpec.getField(FEMRSFCUP_LENGTH_ID);    
                        break;
                    }
                    // The no-argument constructor does not check the ID, so any other value ends
                    // up here as a state error rather than a mismatch.
                    default:
                        String excMsg = "HipRsfDBRecord.matches() got illegal component ID ("
                            + getComponentID() + ")";
                        throw new IllegalStateException(excMsg);
                }
            } else {
                rslt = false;
            }
        }
        return rslt;
    }

    // ------------------------------------------------------------
    //             Object Archive implementation
    // ------------------------------------------------------------

    public void saveObjectArchiveData(ObjectArchiveStream astream)
            throws IOException, ClassNotFoundException {
        // Superclass data is written before the spec; restoreObjectArchiveData reads the spec back
        // when the stream reports class ID HIP_RSF_SPEC_ARC.
        super.saveObjectArchiveData(astream);
        mSpec.saveObjectArchive(astream);
    }

    public void restoreObjectArchiveData(ObjectRestoreStream aStream)
            throws OptionalDataException, ClassNotFoundException, IOException {
        // Dispatches on the stream's current class ID. A HIP_RSF_SPEC_ARC entry is restored into a
        // fresh spec from makeProsthesisSpec, and that spec replaces mSpec. All other IDs go to
        // the superclass.
        switch (aStream.getClassID()) {
        case HIP_RSF_SPEC_ARC:
            mSpec = aStream.restoreObjectReference(makeProsthesisSpec());
            break;
        default:
            super.restoreObjectArchiveData(aStream);
            break;
        }
    }

    public void restoreToAction() {}

    /**
     * Leaves mSpec null and skips the ID check, so a spec must be restored before getReport or
     * matches is called.
     */
    public HipRsfDBRecord() {
        super();
    }

    /**
     * Called once by the main constructor and again for each restored spec entry.
     */
    protected abstract HipRsfProsthesisSpec  makeProsthesisSpec();

}
