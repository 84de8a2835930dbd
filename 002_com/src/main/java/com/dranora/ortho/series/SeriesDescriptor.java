/*
 * Holds the identity of an examination, namely its ID, name, patient and species. It writes and
 * reads these fields through the object archive, storing each field as its own tagged record.
 */
package com.dranora.ortho.series;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.archive.DranoRaArchivable;

import java.io.IOException;
import java.io.OptionalDataException;

public class SeriesDescriptor implements DranoRaArchivable {

    private String mUniqueExamID;

    private PatientDetails mPatient;

    private String mExamName;
    private Species mSpecies;


    public SeriesDescriptor(PatientDetails patient, String examID, String examName, Species species) {
        mPatient = patient;
        mUniqueExamID = examID;
        mExamName = examName;
        mSpecies = species;
    }

    /**
     * Used before restoring from an archive: the text fields and the patient stay null until their
     * records are read, and the species defaults to HUMAN.
     */
    public SeriesDescriptor() {
        mPatient = null;
        mUniqueExamID = null;
        mExamName = null;
        mSpecies = Species.HUMAN;
    }


    public String getExamID() {
        return mUniqueExamID;
    }

    public String getExamName() {
        return mExamName;
    }

    public PatientDetails getPatient() {
        return mPatient;
    }

    public Species getSpecies() {
        return mSpecies;
    }


    public void saveObjectArchive(ObjectArchiveStream save) throws IOException,
        ClassNotFoundException {
        save.writeComplexObject(this, DESCRIPTOR_ARC);
    }

    public void saveObjectArchiveData(ObjectArchiveStream save)
        throws IOException, ClassNotFoundException {
        // The ID and name are always written, even when null. Species and patient records are
        // written only when set, so an archive without them restores the no-argument constructor's
        // defaults.
        save.writeSimpleObject(mUniqueExamID, DESCRIPTOR_EXAMID_ARC);
        save.writeSimpleObject(mExamName, DESCRIPTOR_EXAMNAME_ARC);
        if (mSpecies != null) {
            save.writeSimpleObject(mSpecies.getArchiveString(), -200190);
        }
        if (mPatient != null) {
            mPatient.saveObjectArchive(save);
        }
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException,
        ClassNotFoundException, IOException {

        switch (restore.getClassID()) {

            case DESCRIPTOR_EXAMID_ARC:
                mUniqueExamID = restore.readString();
                break;

            case DESCRIPTOR_EXAMNAME_ARC:
                mExamName = restore.readString();
                break;

            case PATIENT_DETAILS_ARC:
                mPatient = restore.restoreObjectReference(PatientDetails.restorePatientDetails());
                break;

            // The species is stored as its archive string and mapped back through
            // Species.getSpecies.
            case -200190:
                mSpecies = Species.getSpecies(restore.readString());
                break;

            // A record with this tag is not read: it sets the species to HUMAN and is skipped as a
            // known object.
            case -200187:
                mSpecies = Species.HUMAN;
                restore.skipKnownObject();
                break;

            // Unknown tags are skipped, so unrecognised records do not stop the restore.
            default:
                restore.skipObject();
                break;
        }

    }

    /**
     * No post-restore work is needed, since every field is set while restoreObjectArchiveData
     * reads its record.
     */
    public void restoreToAction(Object o) {
    }

}
