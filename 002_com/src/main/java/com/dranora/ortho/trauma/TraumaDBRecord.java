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
            int diam = spec.getField(10301);
            int len = spec.getField(10302);
            int type = spec.getField(10300);
            int style = spec.getField(10304);
            // Once one field mismatches, the later fields are not compared.
            if (matches && diam != DONT_CARE) {
                matches = diam == ownSpec.getField(10301)
                            || DONT_CARE == ownSpec.getField(10301);
            }
            if (matches && len != DONT_CARE) {
                matches = len == ownSpec.getField(10302)
                            || DONT_CARE == ownSpec.getField(10302);
            }
            if (matches && type != DONT_CARE) {
                matches = type == ownSpec.getField(10300)
                            || DONT_CARE == ownSpec.getField(10300);
            }
            if (matches && style != DONT_CARE) {
                matches = style == ownSpec.getField(10304)
                            || DONT_CARE == ownSpec.getField(10304);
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
        int code = getField(10300);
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
