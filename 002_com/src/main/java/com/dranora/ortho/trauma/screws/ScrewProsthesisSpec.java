/*
 * Abstract spec for screw prostheses that adds string-based field setting and a stricter match
 * test to TraumaProsthesisSpec. Each new instance is cleared right after the base constructor
 * runs. The two string setters convert text to a field code, through the local or the UK
 * conversion, and hand it to the int overload of setField; saving writes the object under
 * SCREWSPEC_ARC.
 */
package com.dranora.ortho.trauma.screws;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.trauma.TraumaProsthesisSpec;

import java.io.IOException;

abstract public class ScrewProsthesisSpec extends TraumaProsthesisSpec {

    public ScrewProsthesisSpec() {
        super();
        clearSpec();
    }

    public void saveObjectArchive(ObjectArchiveStream theOutputStream)
            throws IOException, ClassNotFoundException {

        theOutputStream.writeComplexObject(this, SCREWSPEC_ARC);
    }

    public void setField(int theField, String theValue)
            throws IllegalArgumentException {
        try {
            // Any failure in conversion or in setting is rethrown as IllegalArgumentException
            // naming the field and the value, with the original exception kept as its cause.
            setField(theField, stringToCodeLocal(theField, theValue));
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    "Can't set field " + theField + " to the illegal value: " + theValue,
                    e);
        }
    }

    public void setFieldUK(int theField, String theValue)
            throws IllegalArgumentException {
        try {
            setField(theField, stringToCodeUK(theField, theValue));
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    "Can't set field " + theField + " to the illegal value: " + theValue,
                    e);
        }
    }

    protected boolean sameSpec(ProsthesisSpec rawSpec) {
        // Two specs match only when the other one is also a ScrewProsthesisSpec and the inherited
        // comparison agrees.
        return (rawSpec instanceof ScrewProsthesisSpec &&
                super.sameSpec(rawSpec));
    }

    protected static int[] getAvailableFields() {
        // Adds no fields of its own and returns the trauma spec's list unchanged.
        return TraumaProsthesisSpec.getAvailableFields();
    }
}
