/*
 * Holds one total-ankle component record from a template library, with its field values kept in an
 * AnkleTotProsthesisSpec that the subclass builds through makeProsthesisSpec. That one spec serves
 * three paths: getReport turns its set fields into labelled report items, matches compares a
 * requested spec against only the fields of this record's component, and the archive methods write
 * it after the superclass data and read it back when its class ID comes up. The main constructor
 * accepts only component IDs 400, 401 and 402, and the same three IDs drive the switch in matches.
 */
package com.dranora.ortho.joint.ankle.total;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.MfrTemplateDBRecord;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.report.ReportItem;
import com.dranora.templatedb.TemplateLibRecord;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Vector;

public abstract class AnkleTotDBRecord extends MfrTemplateDBRecord {
    /**
     * One static bundle shared by every record; it supplies the localized labels for the report
     * items, looked up by keys such as "Ankle_Tibial_Size".
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.ResBundle");
    /**
     * The spec whose values this record reports, matches against and archives;
     * restoreObjectArchiveData can replace it with a restored one.
     */
    private AnkleTotProsthesisSpec mSpec;

    public AnkleTotDBRecord(int componentID, TemplateLibRecord rec) throws IllegalArgumentException {
        super(componentID, rec);

        // makeProsthesisSpec runs here, inside the base constructor, so a subclass override runs
        // before that subclass's own field initializers and must not depend on them.
        mSpec = makeProsthesisSpec();

        // 400 = tibial, 401 = talar, 402 = fibula
        switch (componentID) {
            case 400 :
            case 401 :
            case 402 :
                break;

            default :
                // The check comes after super and makeProsthesisSpec, so both have already run
                // when an unknown ID such as 403 is rejected.
                throw new IllegalArgumentException("AnkleTotDBRecord.<init>() got an unknown part ID (" + componentID + ")");
        }
    }

    /**
     * Leaves mSpec unset; toString, getReport and matches all dereference it, so it must first be
     * filled in by restoreObjectArchiveData meeting an ANKLETOTSPEC_ARC entry.
     */
    public AnkleTotDBRecord() {
    }

    @Override
    public String toString() {
        // Produces text of the form "{ClassName: spec text}", with the spec supplying its own
        // toString.
        return "{" + DebugUtils.getClassName(this) + ": " + mSpec.toString() + "}";
    }

    @Override
    public Vector getReport() {
        // All fifteen fields are checked whatever this record's component ID. Any field holding
        // DONT_CARE is left out, and the superclass items are appended after these.
        Vector report = new Vector();

        // DONT_CARE marks a field that has no value
        if (mSpec.getField(ANKLE_TIBIAL_SIZE_ID) != DONT_CARE)
            report.add(new ReportItem(mResBundle.getString("Ankle_Tibial_Size"), mSpec.getFieldDisplay(ANKLE_TIBIAL_SIZE_ID)));
        // Inclusion is decided on the raw value from getField, while the text shown comes from
        // getFieldDisplay.
        if (mSpec.getField(ANKLE_TIBIAL_LENGTH_ID) != DONT_CARE)
            report.add(new ReportItem(mResBundle.getString("Ankle_Tibial_Length"), mSpec.getFieldDisplay(ANKLE_TIBIAL_LENGTH_ID)));
        if (mSpec.getField(ANKLE_TIBIAL_TYPE_ID) != DONT_CARE)
            report.add(new ReportItem(mResBundle.getString("Ankle_Tibial_Type"), mSpec.getFieldDisplay(ANKLE_TIBIAL_TYPE_ID)));
        if (mSpec.getField(ANKLE_TIBIAL_STYLE_ID) != DONT_CARE)
            report.add(new ReportItem(mResBundle.getString("Ankle_Tibial_Style"), mSpec.getFieldDisplay(ANKLE_TIBIAL_STYLE_ID)));
        if (mSpec.getField(ANKLE_TIBIAL_SURFACE_ID) != DONT_CARE)
            report.add(new ReportItem(mResBundle.getString("Ankle_Tibial_Surface"), mSpec.getFieldDisplay(ANKLE_TIBIAL_SURFACE_ID)));
        if (mSpec.getField(ANKLE_TALAR_SIZE_ID) != DONT_CARE)
            report.add(new ReportItem(mResBundle.getString("Ankle_Talar_Size"), mSpec.getFieldDisplay(ANKLE_TALAR_SIZE_ID)));
        if (mSpec.getField(ANKLE_TALAR_LENGTH_ID) != DONT_CARE)
            report.add(new ReportItem(mResBundle.getString("Ankle_Talar_Length"), mSpec.getFieldDisplay(ANKLE_TALAR_LENGTH_ID)));
        if (mSpec.getField(ANKLE_TALAR_TYPE_ID) != DONT_CARE)
            report.add(new ReportItem(mResBundle.getString("Ankle_Talar_Type"), mSpec.getFieldDisplay(ANKLE_TALAR_TYPE_ID)));
        if (mSpec.getField(ANKLE_TALAR_STYLE_ID) != DONT_CARE)
            report.add(new ReportItem(mResBundle.getString("Ankle_Talar_Style"), mSpec.getFieldDisplay(ANKLE_TALAR_STYLE_ID)));
        if (mSpec.getField(ANKLE_TALAR_SURFACE_ID) != DONT_CARE)
            report.add(new ReportItem(mResBundle.getString("Ankle_Talar_Surface"), mSpec.getFieldDisplay(ANKLE_TALAR_SURFACE_ID)));
        if (mSpec.getField(ANKLE_FIBULA_SIZE_ID) != DONT_CARE)
            report.add(new ReportItem(mResBundle.getString("Ankle_Fibula_Size"), mSpec.getFieldDisplay(ANKLE_FIBULA_SIZE_ID)));
        if (mSpec.getField(ANKLE_FIBULA_LENGTH_ID) != DONT_CARE)
            report.add(new ReportItem(mResBundle.getString("Ankle_Fibula_Length"), mSpec.getFieldDisplay(ANKLE_FIBULA_LENGTH_ID)));
        if (mSpec.getField(ANKLE_FIBULA_TYPE_ID) != DONT_CARE)
            report.add(new ReportItem(mResBundle.getString("Ankle_Fibula_Type"), mSpec.getFieldDisplay(ANKLE_FIBULA_TYPE_ID)));
        if (mSpec.getField(ANKLE_FIBULA_STYLE_ID) != DONT_CARE)
            report.add(new ReportItem(mResBundle.getString("Ankle_Fibula_Style"), mSpec.getFieldDisplay(ANKLE_FIBULA_STYLE_ID)));
        if (mSpec.getField(ANKLE_FIBULA_SURFACE_ID) != DONT_CARE)
            report.add(new ReportItem(mResBundle.getString("Ankle_Fibula_Surface"), mSpec.getFieldDisplay(ANKLE_FIBULA_SURFACE_ID)));

        report.addAll(super.getReport());

        return report;
    }

    @Override
    public ProsthesisSpec getProsthesisSpec() {
        return mSpec;
    }

    @Override
    public boolean matches(ProsthesisSpec s) {
        // Starts true, so a null spec or one that is not an AnkleTotProsthesisSpec matches every
        // record.
        boolean matches = true;

        if (s != null && s instanceof AnkleTotProsthesisSpec) {
            AnkleTotProsthesisSpec spec = (AnkleTotProsthesisSpec)s;

            // Every field test below is guarded by matches, so a failed view check leaves all of
            // them unevaluated and the result stays false.
            matches = matches && mSpec.viewsMatch(spec);

            // Check the fields of this component that pertain to the specification
            // passed in.
            switch (getComponentID()) {
                case 400 :
                    int size = spec.getField(ANKLE_TIBIAL_SIZE_ID);
                    int len = spec.getField(ANKLE_TIBIAL_LENGTH_ID);
                    int type = spec.getField(ANKLE_TIBIAL_TYPE_ID);
                    int style = spec.getField(ANKLE_TIBIAL_STYLE_ID);
                    int surface = spec.getField(ANKLE_TIBIAL_SURFACE_ID);
                    // A DONT_CARE field in the request skips its comparison, and the first
                    // mismatch stops the rest. For example, a request with size 5, length
                    // DONT_CARE and type 2 against a record with size 5 and type 1 passes size,
                    // skips length, fails on type, and never compares style or surface.
                    if (matches && size != DONT_CARE)
                        matches = size == mSpec.getField(ANKLE_TIBIAL_SIZE_ID);
                    if (matches && len != DONT_CARE)
                        matches = len == mSpec.getField(ANKLE_TIBIAL_LENGTH_ID);
                    if (matches && type != DONT_CARE)
                        matches = type == mSpec.getField(ANKLE_TIBIAL_TYPE_ID);
                    if (matches && style != DONT_CARE)
                        matches = style == mSpec.getField(ANKLE_TIBIAL_STYLE_ID);
                    if (matches && surface != DONT_CARE)
                        matches = surface == mSpec.getField(ANKLE_TIBIAL_SURFACE_ID);
                    break;

                case 401 :
                    // Reuses the locals declared under case 400, because a switch body is one
                    // scope; each case assigns all five before reading them.
                    size = spec.getField(ANKLE_TALAR_SIZE_ID);
                    len = spec.getField(ANKLE_TALAR_LENGTH_ID);
                    type = spec.getField(ANKLE_TALAR_TYPE_ID);
                    style = spec.getField(ANKLE_TALAR_STYLE_ID);
                    surface = spec.getField(ANKLE_TALAR_SURFACE_ID);
                    if (matches && size != DONT_CARE)
                        matches = size == mSpec.getField(ANKLE_TALAR_SIZE_ID);
                    if (matches && len != DONT_CARE)
                        matches = len == mSpec.getField(ANKLE_TALAR_LENGTH_ID);
                    if (matches && type != DONT_CARE)
                        matches = type == mSpec.getField(ANKLE_TALAR_TYPE_ID);
                    if (matches && style != DONT_CARE)
                        matches = style == mSpec.getField(ANKLE_TALAR_STYLE_ID);
                    if (matches && surface != DONT_CARE)
                        matches = surface == mSpec.getField(ANKLE_TALAR_SURFACE_ID);
                    break;

                case 402 :
                    size = spec.getField(ANKLE_FIBULA_SIZE_ID);
                    len = spec.getField(ANKLE_FIBULA_LENGTH_ID);
                    type = spec.getField(ANKLE_FIBULA_TYPE_ID);
                    style = spec.getField(ANKLE_FIBULA_STYLE_ID);
                    surface = spec.getField(ANKLE_FIBULA_SURFACE_ID);
                    if (matches && size != DONT_CARE)
                        matches = size == mSpec.getField(ANKLE_FIBULA_SIZE_ID);
                    if (matches && len != DONT_CARE)
                        matches = len == mSpec.getField(ANKLE_FIBULA_LENGTH_ID);
                    if (matches && type != DONT_CARE)
                        matches = type == mSpec.getField(ANKLE_FIBULA_TYPE_ID);
                    if (matches && style != DONT_CARE)
                        matches = style == mSpec.getField(ANKLE_FIBULA_STYLE_ID);
                    if (matches && surface != DONT_CARE)
                        matches = surface == mSpec.getField(ANKLE_FIBULA_SURFACE_ID);
                    break;

                default :
                    // An ID outside the three leaves the result at whatever viewsMatch gave.
                    break;
            }
        }

        return matches;
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);

        // The spec is written after the superclass data, and restore tells the two apart by class
        // ID, not by position.
        mSpec.saveObjectArchive(save);
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        // Each archived object is dispatched on its class ID: a spec entry gets a fresh object
        // from makeProsthesisSpec, the result of restoreObjectReference becomes mSpec, and any
        // other ID goes to the superclass.
        switch (restore.getClassID()) {
            case ANKLETOTSPEC_ARC :
                mSpec = restore.restoreObjectReference(makeProsthesisSpec());
                break;

            default :
                super.restoreObjectArchiveData(restore);
        }
    }

    /**
     * Supplies the concrete spec type; it is called once in the constructor and again for each
     * spec entry met during restore.
     */
    protected abstract AnkleTotProsthesisSpec makeProsthesisSpec();
}
