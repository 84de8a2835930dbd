package com.dranora.ortho.trauma;

import com.dranora.env.typelists.ScrewType;
import com.dranora.ortho.manufacturer.MfrTemplateDBRecord;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.templatedb.TemplateLibRecord;

import java.util.List;

/**
 * This is a superclass for wrappers for different
 * library records of trauma items (templates or screws).
 * It provides protocol for returning the props which make
 * up the trauma aspects of the underlying prosthesis -
 * i.e screw dimensions and/or plate hole locations.
 */
public abstract class TraumaDBRecord extends MfrTemplateDBRecord {
    protected TraumaProsthesisSpec mSpec;

    public TraumaDBRecord(int returnItemID,
        TemplateLibRecord libRecord) throws IllegalArgumentException {
        super(returnItemID, libRecord);
    }

    public TraumaDBRecord() {
    }

    /**
     * A null spec matches anything; a non-trauma spec matches nothing. For a trauma spec, each of
     * the four fields must be equal, and DONT_CARE on either side acts as a wildcard. For example, a
     * requested 35 matches an own value of 35 or DONT_CARE, but not 40.
     */
    public boolean matches(ProsthesisSpec spec) {
        boolean matches = true;
        // Throws ClassCastException if this record's own spec is not a TraumaProsthesisSpec.
        TraumaProsthesisSpec ownSpec = (TraumaProsthesisSpec) getProsthesisSpec();
        if (spec == null) {
            // We match a null spec, i.e. select anything.
        } else if (spec instanceof TraumaProsthesisSpec) {
            // This is specific to Trauma ProsthesisSpecs; DONT_CARE marks an unknown value.
            int diam = spec.getField(SCREW_DIAM_ID);
            int len = spec.getField(SCREW_LENGTH_ID);
            int type = spec.getField(SCREW_TYPE_ID);
            int style = spec.getField(SCREW_STYLE_ID);
            // Once one field mismatches, the later fields are not compared.
            if (matches && diam != DONT_CARE) {
                matches = diam == ownSpec.getField(SCREW_DIAM_ID)
                            || DONT_CARE == ownSpec.getField(SCREW_DIAM_ID);
            }
            if (matches && len != DONT_CARE) {
                matches = len == ownSpec.getField(SCREW_LENGTH_ID)
                            || DONT_CARE == ownSpec.getField(SCREW_LENGTH_ID);
            }
            if (matches && type != DONT_CARE) {
                matches = type == ownSpec.getField(SCREW_TYPE_ID)
                            || DONT_CARE == ownSpec.getField(SCREW_TYPE_ID);
            }
            if (matches && style != DONT_CARE) {
                matches = style == ownSpec.getField(SCREW_STYLE_ID)
                            || DONT_CARE == ownSpec.getField(SCREW_STYLE_ID);
            }
        } else {
            // Don't know how to match anything else
            matches = false;
        }

        return matches;
    }

    /**
     * mSpec is not set by either constructor here.
     */
    public List getHoles() {
        return mSpec.getHoles();
    }

    public String getItemReportLabel(int id) {
        return super.getItemLabel(id);
    }

    // The following are protocol for returning values
    // appropriate to a template for this item.
    public final float getFieldMeasureAsFloat(int fieldID) {
        return ((TraumaProsthesisSpec) getProsthesisSpec()).getFieldMeasureAsFloat(fieldID);
    }

    public  int getFieldMeasure(int fieldID) {
        // The cast truncates toward zero, so 4.7 gives 4 and -4.7 gives -4.
        return (int) ((TraumaProsthesisSpec) getProsthesisSpec()).getFieldMeasureAsFloat(fieldID);
    }

    // A useful accessor for the screw type parameter.
    public ScrewType getScrewType() {
        int code = getField(SCREW_TYPE_ID);
        ScrewType type;
        // The unknown marker maps to ScrewType.NONE without calling getScrewType.
        if (code == DONT_CARE) {
            type = ScrewType.NONE;
        } else {
            type = ScrewType.getScrewType(code);
        }
        return type;
    }

}
