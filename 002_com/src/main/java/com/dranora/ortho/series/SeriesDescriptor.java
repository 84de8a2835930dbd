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

    public SeriesDescriptor() {
        mPatient = null;
        mUniqueExamID = null;
        mExamName = null;
        // HUMAN is the default, so an archive with no species tag restores as human.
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
        save.writeComplexObject(this, 1100);
    }

    public void saveObjectArchiveData(ObjectArchiveStream save)
        throws IOException, ClassNotFoundException {
        // Species and patient are written only when non-null. A missing species restores as the
        // HUMAN default.
        save.writeSimpleObject(mUniqueExamID, 1101);
        save.writeSimpleObject(mExamName, 1102);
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

            case 1101:
                mUniqueExamID = restore.readString();
                break;

            case 1102:
                mExamName = restore.readString();
                break;

            case 2000:
                // Patient details are read back under class id 2000.
                mPatient = restore.restoreObjectReference(PatientDetails.restorePatientDetails());
                break;

            case -200190:
                mSpecies = Species.getSpecies(restore.readString());
                break;

            case -200187:
                // For this tag the species is forced to HUMAN and the stored content is skipped.
                mSpecies = Species.HUMAN;
                restore.skipKnownObject();
                break;

            default:
                // Unknown class ids are skipped so the rest of the descriptor can still be read.
                restore.skipObject();
                break;
        }

    }

    /**
     * Nothing to resolve after restore.
     */
    public void restoreToAction(Object o) {
    }

}
