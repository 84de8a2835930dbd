// Stand-in for the maker's server-side connectivity library (not obtainable): a patient and the
// studies found for it.
package com.pellarix.patientdao;

import com.pellarix.common.image.tag.ICTagDicom;
import com.pixelmed.dicom.AttributeList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PatientDAO extends PatientDataObject
{
    private final List<StudyDAO> mStudies = new ArrayList<StudyDAO>();

    public PatientDAO(AttributeList values)
    {
        super(values);
    }

    public Collection<StudyDAO> getStudyDAOs()
    {
        return mStudies;
    }

    public String getIDName()
    {
        return (text(ICTagDicom.PATIENT_NAME) + " " + text(ICTagDicom.PATIENT_ID)).trim();
    }
}
