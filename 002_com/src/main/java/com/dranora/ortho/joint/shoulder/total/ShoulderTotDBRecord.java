/*
 * Abstract template-database record for one total-shoulder component, either the humeral stem
 * (203) or the shoulder head (204). Each record holds a spec object built by the subclass factory
 * makeProsthesisSpec. getReport and matches read only the fields that belong to the record's
 * component. A field equal to DONT_CARE is left out of the report and is ignored as a match
 * criterion. Archiving writes the superclass data first and then the spec; restore dispatches on
 * the class ID it is given.
 */
package com.dranora.ortho.joint.shoulder.total;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.manufacturer.MfrTemplateDBRecord;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.report.ReportItem;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Vector;

public abstract class ShoulderTotDBRecord extends MfrTemplateDBRecord
{
    
    //
    // Instance data
    //

    private ShoulderTotProsthesisSpec   mSpec;
    
    
    //
    // Constructor(s)
    //

    public ShoulderTotDBRecord (int componentID, TemplateLibRecord rec) throws IllegalArgumentException
    {
        super (componentID, rec);
        // makeProsthesisSpec runs inside this constructor, before any subclass constructor body,
        // so an override must not depend on subclass instance fields.
        mSpec = makeProsthesisSpec();
        // Only 203 and 204 are accepted; for example, 201 throws after the superclass has already
        // been built.
        switch (componentID) {
        case 203:
        case 204:
            break;
        default:
            throw new IllegalArgumentException ("ShoulderTotDBRecord.<init>() got an unknown part ID (" + componentID + ")");
        }
    }
    
    public ShoulderTotDBRecord ()
    {
    }    
    
    // A field value of DONT_CARE means the field is not set.
    public Vector getReport ()
    {
        // Rows for this record's own set fields come first, in a fixed order, and the superclass
        // rows follow. For example, a stem with diameter and length set and the other fields
        // DONT_CARE gives Size, Length, then the inherited rows.
        Vector report = new Vector();
        
        // Any other component ID adds no rows of its own here.
        switch (getComponentID()) {
        case 203:
            if (mSpec.getField(HUMSTEM_DIAM_ID) != DONT_CARE) {
                report.add (new ReportItem ("Size", mSpec.getFieldDisplay(HUMSTEM_DIAM_ID)));
            }
            if (mSpec.getField(HUMSTEM_LENGTH_ID) != DONT_CARE) {
                report.add (new ReportItem ("Length", mSpec.getFieldDisplay(HUMSTEM_LENGTH_ID)));
            }
            if (mSpec.getField(HUMSTEM_TYPE_ID) != DONT_CARE) {
                report.add (new ReportItem ("Type", mSpec.getFieldDisplay(HUMSTEM_TYPE_ID)));
            }
            if (mSpec.getField(HUMSTEM_STYLE_ID) != DONT_CARE) {
                report.add (new ReportItem ("Style", mSpec.getFieldDisplay(HUMSTEM_STYLE_ID)));
            }
            if (mSpec.getField(HUMSTEM_SURFACE_ID) != DONT_CARE) {
                report.add (new ReportItem ("Surface", mSpec.getFieldDisplay(HUMSTEM_SURFACE_ID)));
            }
            break;
        case 204:
            if (mSpec.getField(SHOULDERHEAD_SIZE_ID) != DONT_CARE) {
                report.add (new ReportItem ("Size", mSpec.getFieldDisplay(SHOULDERHEAD_SIZE_ID)));
            }
            if (mSpec.getField(SHOULDERHEAD_TYPE_ID) != DONT_CARE) {
                report.add (new ReportItem ("Type", mSpec.getFieldDisplay(SHOULDERHEAD_TYPE_ID)));
            }
            if (mSpec.getField(SHOULDERHEAD_STYLE_ID) != DONT_CARE) {
                report.add (new ReportItem ("Style", mSpec.getFieldDisplay(SHOULDERHEAD_STYLE_ID)));
            }
            if (mSpec.getField(SHOULDERHEAD_LENGTH_ID) != DONT_CARE) {
                report.add (new ReportItem ("Length", mSpec.getFieldDisplay(SHOULDERHEAD_LENGTH_ID)));
            }
            break;
        }
        
        report.addAll (super.getReport());
        return (report);
    }

    public ProsthesisSpec getProsthesisSpec ()
    {
        return (mSpec);
    }
    
    /**
     * A null query matches everything, and a query of another spec class never matches. Otherwise
     * the views must agree, and every set field of the record's component group must be equal. For
     * example, a stem query with diameter set and all other fields DONT_CARE matches any record
     * with the same diameter and matching views.
     */
    public boolean matches (ProsthesisSpec s)
    {
        boolean matches = true;
        if (s != null) {
            if (s instanceof ShoulderTotProsthesisSpec) {
                ShoulderTotProsthesisSpec spec = (ShoulderTotProsthesisSpec)s;
                
                matches = (matches && mSpec.viewsMatch(spec));
                
                // All nine fields are read, but only the group for this record's component is
                // compared below.
                int stemDiam = spec.getField (HUMSTEM_DIAM_ID);
                int stemLength = spec.getField (HUMSTEM_LENGTH_ID);
                int stemType = spec.getField (HUMSTEM_TYPE_ID);
                int stemStyle = spec.getField (HUMSTEM_STYLE_ID);
                int stemSurface = spec.getField (HUMSTEM_SURFACE_ID);
                
                int headSize = spec.getField (SHOULDERHEAD_SIZE_ID);
                int headType = spec.getField (SHOULDERHEAD_TYPE_ID);
                int headStyle = spec.getField (SHOULDERHEAD_STYLE_ID);
                int headLength = spec.getField (SHOULDERHEAD_LENGTH_ID);
                
                // Each check runs only while matches is still true, so the first field that
                // differs decides the result.
                switch (getComponentID()) {
                case 201:
                    break;
                    
                case 204:
                    if (matches && headSize != DONT_CARE) matches = (headSize == mSpec.getField(SHOULDERHEAD_SIZE_ID));
                    if (matches && headType != DONT_CARE) matches = (headType == mSpec.getField(SHOULDERHEAD_TYPE_ID));
                    if (matches && headStyle != DONT_CARE) matches = (headStyle == mSpec.getField(SHOULDERHEAD_STYLE_ID));
                    if (matches && headLength != DONT_CARE) matches = (headLength == mSpec.getField(SHOULDERHEAD_LENGTH_ID));
                    break;
                    
                case 203:
                    if (matches && stemDiam != DONT_CARE) matches = stemDiam == mSpec.getField(HUMSTEM_DIAM_ID);
                    if (matches && stemLength != DONT_CARE) matches = stemLength == mSpec.getField(HUMSTEM_LENGTH_ID);
                    if (matches && stemType != DONT_CARE) matches = stemType == mSpec.getField(HUMSTEM_TYPE_ID);
                    if (matches && stemStyle != DONT_CARE) matches = stemStyle == mSpec.getField(HUMSTEM_STYLE_ID);
                    if (matches && stemSurface != DONT_CARE) matches = stemSurface == mSpec.getField(HUMSTEM_SURFACE_ID);
                    break;
                    
                // Component IDs that have no case here throw rather than report a match.
                default:
                    throw (new IllegalStateException ("ShoulderTotDBRecord.matches() got illegal component ID (" +
                                                      getComponentID() + ")"));
                }
            } else {
                matches = false;
            } 
        }
        return (matches);
    }
    
    public void saveObjectArchiveData (ObjectArchiveStream save)
        throws IOException, ClassNotFoundException
    {
        // Superclass data is written before the spec; restore receives these parts by class ID.
        super.saveObjectArchiveData (save);
        mSpec.saveObjectArchive (save);
    }
    
    public void restoreObjectArchiveData (ObjectRestoreStream restore)
        throws OptionalDataException, ClassNotFoundException, IOException
    {
        // The spec part is restored into a fresh instance from makeProsthesisSpec, so it replaces
        // any spec made earlier; every other class ID goes to the superclass.
        switch (restore.getClassID()) {
        case SHOULDERTOTSPEC_ARC:
            mSpec = restore.restoreObjectReference (makeProsthesisSpec());
            break;
        default:
            super.restoreObjectArchiveData (restore);
        }
    }
    
    public void restoreToAction()
    {
    }
    
    /**
     * Subclasses supply the concrete spec; this is called from the constructor and from restore.
     */
    protected abstract ShoulderTotProsthesisSpec makeProsthesisSpec ();
}
