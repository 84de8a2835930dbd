/*
 * Database record for a trauma plate component that owns a plate prosthesis spec, made by a
 * subclass factory, and uses it for reporting, matching and archiving. The constructor accepts
 * only component IDs 1001 and 1002. Only 1002 adds plate fields to reports and to field-by-field
 * matching; other IDs defer to the parent record. makeFigure turns the record into a plate
 * template figure on a vector pad. The spec is written after the parent's archive data and rebuilt
 * when an archive entry with the plate spec class ID is read.
 */
package com.dranora.ortho.trauma.plates;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.VectorPad;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.report.ReportItem;
import com.dranora.ortho.trauma.TraumaDBRecord;
import com.dranora.ortho.trauma.TraumaTemplate;
import com.dranora.ortho.trauma.TraumaTemplateFigure;
import com.dranora.templatedb.TemplateLibRecord;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Vector;

public abstract class PlateDBRecord extends TraumaDBRecord {
    /**
     * Localized labels for the report rows, loaded once for the class.
     */
    private static final OVResourceBundle
            mResBundle = OVResourceBundle.getBundle(
            "com.dranora.ortho.trauma.plates.ResBundle");

    /**
     * @param componentID The component ID; 1001 and 1002 are accepted.
     * @param rec         The manufacturer record.
     */
    public PlateDBRecord(int componentID, TemplateLibRecord rec) throws IllegalArgumentException {
        super(componentID, rec);
        // The spec is built before the ID check, so the subclass factory runs even for an ID that
        // is then rejected; because it is called from this constructor, it also runs before the
        // subclass's own field initializers.
        mSpec = makeProsthesisSpec();
        switch (componentID) {
            case 1001:
            case 1002:
                break;
            default:
                throw new IllegalArgumentException("PlateDBRecord.<init>() got an unknown part ID (" +
                        componentID + ")");
        }
    }


    /**
     * Leaves the spec unset; restoreObjectArchiveData assigns it when it reads a plate spec
     * archive entry.
     */
    public PlateDBRecord() {
    }

    protected abstract PlateProsthesisSpec makeProsthesisSpec();

    /**
     * The pros argument is not used; the figure is keyed by this record's component ID and drawn
     * on the given pad.
     */
    public Figure makeFigure(VectorPad display, ProsthesisTemplate template, Prosthesis pros) {
        Figure result;
        if (!(template instanceof TraumaTemplate))
            throw new IllegalArgumentException("template must be a TraumaTemplate.");
        result = new PlateTemplateFigure(getComponentID(), (TraumaTemplate) template);
        ((TraumaTemplateFigure) result).setVectorPanel(display);
        return (result);
    }

    @Override
    public Vector<ReportItem> getReport() {
        // Plate rows are collected first and the parent's rows are appended at the end, so
        // component 1001 reports only the parent's rows.
        Vector<ReportItem> superReport = new Vector<ReportItem>();
        PlateProsthesisSpec spec = (PlateProsthesisSpec) mSpec;
        // Only component 1002 adds plate rows. Fields holding DONT_CARE are left out, and the hole
        // count appears only when there is at least one hole.
        switch (getComponentID()) {
            case 1002:
                if (spec.getField(PLATE_WIDTH_ID) != DONT_CARE)
                    superReport.add(new ReportItem(mResBundle.getString("Plate_Width"),
                            spec.getFieldDisplay(PLATE_WIDTH_ID)));
                if (spec.getField(PLATE_LENGTH_ID) != DONT_CARE)
                    superReport.add(new ReportItem(mResBundle.getString("Plate_Length"),
                            spec.getFieldDisplay(PLATE_LENGTH_ID)));
                if (spec.getField(PLATE_TYPE_ID) != DONT_CARE)
                    superReport.add(new ReportItem(mResBundle.getString("Plate_Type"),
                            spec.getFieldDisplay(PLATE_TYPE_ID)));
                if (spec.getField(PLATE_STYLE_ID) != DONT_CARE)
                    superReport.add(new ReportItem(mResBundle.getString("Plate_Style"),
                            spec.getFieldDisplay(PLATE_STYLE_ID)));
                if (spec.getField(PLATE_SURFACE_ID) != DONT_CARE)
                    superReport.add(new ReportItem(mResBundle.getString("Plate_Surface"),
                            spec.getFieldDisplay(PLATE_SURFACE_ID)));
                // The hole count is the size of the spec's hole list; an empty list adds no row.
                int numHoles = spec.getHoles().size();
                if (numHoles > 0)
                    superReport.add(new ReportItem(mResBundle.getString("Hole_Count"),
                            NumberParser.asString(numHoles)));
                break;
            default:
        }
        superReport.addAll(super.getReport());
        return (superReport);
    }

    @Override
    public ProsthesisSpec getProsthesisSpec() {
        return (mSpec);
    }

    @Override
    public boolean matches(ProsthesisSpec s) {
        // A null spec matches every record; a spec of any other class never matches.
        boolean result = true;
        if (s != null) {
            if (s instanceof PlateProsthesisSpec) {
                PlateProsthesisSpec spec = (PlateProsthesisSpec) s;
                PlateProsthesisSpec loc = (PlateProsthesisSpec) getProsthesisSpec();

                // The views must match for component 1002; for any other component this result is
                // replaced by the parent's answer.
                result = result && loc.viewsMatch(spec);
                switch (getComponentID()) {
                    case 1002:
                        int widthAP = spec.getField(PLATE_WIDTH_ID);
                        int len = spec.getField(PLATE_LENGTH_ID);
                        int type = spec.getField(PLATE_TYPE_ID);
                        int surface = spec.getField(PLATE_SURFACE_ID);
                        int style = spec.getField(PLATE_STYLE_ID);

                        // Each requested field is checked only when it is not DONT_CARE, and only
                        // while earlier checks passed. A local value of DONT_CARE accepts any
                        // requested value.
                        if (result && widthAP != DONT_CARE) {
                            // Example: a requested width of 12 passes against a local 12 or a
                            // local DONT_CARE, fails against a local 10, and a failure skips all
                            // later checks.
                            result = (widthAP == loc.getField(PLATE_WIDTH_ID)) ||
                                    (DONT_CARE == loc.getField(PLATE_WIDTH_ID));
                        }
                        if (result && len != DONT_CARE) {
                            result = (len == loc.getField(PLATE_LENGTH_ID)) ||
                                    (DONT_CARE == loc.getField(PLATE_LENGTH_ID));
                        }
                        if (result && type != DONT_CARE) {
                            result = (type == loc.getField(PLATE_TYPE_ID)) ||
                                    (DONT_CARE == loc.getField(PLATE_TYPE_ID));
                        }
                        if (result && surface != DONT_CARE) {
                            result = (surface == loc.getField(PLATE_SURFACE_ID)) ||
                                    (DONT_CARE == loc.getField(PLATE_SURFACE_ID));
                        }
                        if (result && style != DONT_CARE) {
                            result = (style == loc.getField(PLATE_STYLE_ID)) ||
                                    (DONT_CARE == getField(
                                            10021));
                        }
                        break;
                    default:
                        result = super.matches(s);
                }
            } else {
                result = false;
            }
        }
        return (result);
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);
        // Writes the spec after the parent's data; restoreObjectArchiveData rebuilds the spec only
        // from an entry whose class ID is PLATESPEC_ARC.
        mSpec.saveObjectArchive(save);
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        switch (restore.getClassID()) {
            case PLATESPEC_ARC:
                // A fresh spec from the subclass factory is passed as the object to restore into,
                // and the result replaces the current spec; every other class ID is handled by the
                // parent.
                mSpec = restore.restoreObjectReference(makeProsthesisSpec());
                break;
            default:
                super.restoreObjectArchiveData(restore);
        }
    }

    @Override
    public void restoreToAction(Object obj) {
        // The spec is given the object before the parent record is.
        mSpec.restoreToAction(obj);
        super.restoreToAction(obj);
    }

    @Override
    public String toString() {
        // Debug text with the component ID, body axis and the four raw screw field values; mSpec
        // must be a PlateProsthesisSpec or the casts throw ClassCastException.
        StringBuilder buff = new StringBuilder();
        buff.append("{");
        buff.append(DebugUtils.getClassName(this));
        buff.append(": ID=");
        buff.append(getComponentID());
        buff.append(", BodyAxis=");
        buff.append(getBodyAxis());
        buff.append(", screwType=");
        buff.append((((PlateProsthesisSpec) mSpec).getField(SCREW_TYPE_ID)));
        buff.append(", screwStyle=");
        buff.append((((PlateProsthesisSpec) mSpec).getField(SCREW_STYLE_ID)));
        buff.append(", screwDiam=");
        buff.append((((PlateProsthesisSpec) mSpec).getField(SCREW_DIAM_ID)));
        buff.append(", screwLen=");
        buff.append((((PlateProsthesisSpec) mSpec).getField(SCREW_LENGTH_ID)));
        buff.append("}");
        return (buff.toString());
    }

}
