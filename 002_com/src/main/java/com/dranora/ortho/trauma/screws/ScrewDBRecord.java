/*
 * Abstract template-library record for screws that accepts only component ID 1001 and keeps its
 * size fields in a ScrewProsthesisSpec built by the subclass factory makeProsthesisSpec. That spec
 * drives the rest: matches compares a query's diameter, length, type and style against it with
 * DONT_CARE as a wildcard, and getReport lists its set fields ahead of the superclass items. The
 * archive methods save the spec after the superclass data and restore it when the stream reports
 * the SCREWSPEC_ARC class ID. makeFigure turns the record into a ScrewTemplateFigure on a trauma
 * template.
 */
package com.dranora.ortho.trauma.screws;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.VectorPad;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.report.ReportItem;
import com.dranora.ortho.trauma.TraumaDBRecord;
import com.dranora.ortho.trauma.TraumaProsthesis;
import com.dranora.ortho.trauma.TraumaTemplate;
import com.dranora.templatedb.TemplateLibRecord;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Vector;

public abstract class ScrewDBRecord extends TraumaDBRecord
{
    /**
     * Shared resource bundle that supplies the localized labels for the report items built in
     * getReport.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.trauma.screws.ResBundle");

    /**
     * Constructor from existing data base record.
     *
     * @param id recognized component identifier
     * @param rec existing template DB record
     * @exception IllegalArgumentException if the component identifier is not a screw
     */
    public ScrewDBRecord(int id, TemplateLibRecord rec) throws IllegalArgumentException
    {
        super(id, rec);
        // The spec is built before the ID is checked, so the subclass factory runs even for an ID
        // that then throws.
        mSpec = makeProsthesisSpec();

        switch (id)
        {
            case 1001:
                // nothing to do
                break;

            default:
                // Any ID other than 1001 fails construction with IllegalArgumentException.
                throw new IllegalArgumentException("ScrewSetDBRecord.<init>() got an unknown part ID (" + id + ")");
        }
    }

    /**
     * Subclass factory for the concrete spec, called by the constructor and again by
     * restoreObjectArchiveData to supply the object the archive is read into.
     */
    protected abstract ScrewProsthesisSpec makeProsthesisSpec();

    /**
     * Creates no spec here; for archived records mSpec is filled in when restoreObjectArchiveData
     * meets the SCREWSPEC_ARC class ID.
     */
    public ScrewDBRecord()
    {
    }

    @Override
    public Figure makeFigure(VectorPad panel, ProsthesisTemplate template, Prosthesis pros)
    {
        if (!(pros instanceof TraumaProsthesis))
        {
            throw new IllegalArgumentException("pros must be a TraumaProsthesis.");
        }
        if (!(template instanceof TraumaTemplate))
        {
            throw new IllegalArgumentException("template must be a TraumaTemplate.");
        }

        // The checks above make both casts succeed; the figure gets this record's component ID,
        // the template and the constant arguments 0 and 4, and is then bound to the given pad.
        Figure fig = new ScrewTemplateFigure(getComponentID(), (TraumaTemplate) template, 0, 4);
        fig.setVectorPanel(panel);
        return fig;
    }

    @Override
    public Vector getReport()
    {
        Vector report = new Vector();
        // For records built by the constructor, mSpec comes from makeProsthesisSpec, which returns
        // a ScrewProsthesisSpec, so this cast holds.
        ScrewProsthesisSpec spec = (ScrewProsthesisSpec) mSpec;

        // For any ID other than 1001 no screw items are added, and the report holds only the
        // superclass items.
        switch (getComponentID())
        {
            case 1001:
                // Fields equal to DONT_CARE are left out of the report. The rest appear in this
                // order, followed by the superclass items.
                if (spec.getField(SCREW_DIAM_ID) != DONT_CARE)
                    report.add(new ReportItem(mResBundle.getString("Screw_Size"), spec.getFieldDisplay(SCREW_DIAM_ID)));
                if (spec.getField(SCREW_LENGTH_ID) != DONT_CARE)
                    report.add(new ReportItem(mResBundle.getString("Screw_Length"), spec.getFieldDisplay(SCREW_LENGTH_ID)));
                if (spec.getField(SCREW_TYPE_ID) != DONT_CARE)
                    report.add(new ReportItem(mResBundle.getString("Screw_Type"), spec.getFieldDisplay(SCREW_TYPE_ID)));
                if (spec.getField(SCREW_STYLE_ID) != DONT_CARE)
                    report.add(new ReportItem(mResBundle.getString("Screw_Style"), spec.getFieldDisplay(SCREW_STYLE_ID)));
                break;

        }

        report.addAll(super.getReport());
        return report;
    }

    @Override
    public ProsthesisSpec getProsthesisSpec()
    {
        return mSpec;
    }

    @Override
    public boolean matches(ProsthesisSpec s)
    {

        boolean matches = true;

        // A null query leaves matches true, so it accepts every record.
        if (s == null) // Tricky part - templates match everything
        {
        }
        else if (s instanceof ScrewProsthesisSpec)
        {
            ScrewProsthesisSpec loc = (ScrewProsthesisSpec) getProsthesisSpec();

            // A view mismatch makes matches false, and each field check below is then skipped.
            matches = matches && loc.viewsMatch(s); // views must match as well

            switch (getComponentID())
            {
                case 1001:
                    int diam = s.getField(SCREW_DIAM_ID);
                    int len = s.getField(SCREW_LENGTH_ID);
                    int type = s.getField(SCREW_TYPE_ID);
                    int style = s.getField(SCREW_STYLE_ID);

                    // DONT_CARE acts as a wildcard on either side. A field is compared only when the
                    // query sets it, and a record field left at DONT_CARE accepts any query value.
                    if (matches && diam != DONT_CARE)
                    {
                        // Example: a query diameter of 35 against a record diameter of 40 gives
                        // false and skips the remaining checks; the same query against a record
                        // diameter of DONT_CARE gives true.
                        matches = (diam == loc.getField(SCREW_DIAM_ID)) || (DONT_CARE == loc.getField(SCREW_DIAM_ID));
                    }
                    if (matches && len != DONT_CARE)
                    {
                        matches = (len == loc.getField(SCREW_LENGTH_ID)) || (DONT_CARE == loc.getField(SCREW_LENGTH_ID));
                    }
                    if (matches && type != DONT_CARE)
                    {
                        matches = (type == loc.getField(SCREW_TYPE_ID)) || (DONT_CARE == loc.getField(SCREW_TYPE_ID));
                    }
                    if (matches && style != DONT_CARE)
                    {
                        matches = (style == loc.getField(SCREW_STYLE_ID)) || (DONT_CARE == loc.getField(SCREW_STYLE_ID));
                    }
                    break;

                default:
                    // Other IDs take the superclass comparison result.
                    matches = super.matches(s);
                    break;
            }
        }
        else
        {
            // Any non-null query that is not a ScrewProsthesisSpec never matches.
            matches = false;
        }
        return matches;
    }

    @Override
    public String toString()
    {
        ScrewProsthesisSpec loc = (ScrewProsthesisSpec) getProsthesisSpec();
        // Prints the four screw fields as their raw integer codes, DONT_CARE values included.
        return "{" + DebugUtils.getClassName(this) + ": DIAM=" + loc.getField(SCREW_DIAM_ID) + ", LENG=" + loc.getField(SCREW_LENGTH_ID) + ", TYPE=" + loc.getField(SCREW_TYPE_ID) + ", STYL=" + loc.getField(SCREW_STYLE_ID);
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
        // Superclass data is written first, then the screw spec as its own archived object.
        super.saveObjectArchiveData(save);
        mSpec.saveObjectArchive(save);
    }

    /**
     * Restores the data saved for this class and its superclasses.
     *
     * @param restore the ObjectRestoreStream for this archive.
     * @exception OptionalDataException, ClassNotFoundException, IOException
     */
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException
    {
        // The stream reports which class's section is being read; only the SCREWSPEC_ARC section
        // belongs to this class, and every other ID goes to the superclass.
        switch (restore.getClassID())
        {
            case SCREWSPEC_ARC: // SET THINGS ONLY THIS CLASS knows about

                // makeProsthesisSpec supplies a fresh spec of the subclass's concrete type, and
                // the object the stream returns becomes mSpec.
                mSpec = restore.restoreObjectReference(makeProsthesisSpec());
                // Overwrite the default-initialized spec with read data
                break;
            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }
}
