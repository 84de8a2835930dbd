// Stand-in for the maker's server-side connectivity library (not obtainable): a study and its series
// (known once requested).
package com.pellarix.patientdao;

import com.pellarix.common.image.tag.ICTagDicom;
import com.pixelmed.dicom.AttributeList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StudyDAO extends PatientDataObject
{
    private final List<SeriesDAO> mSeries = new ArrayList<SeriesDAO>();

    public StudyDAO(AttributeList values)
    {
        super(values);
    }

    public Collection<SeriesDAO> getSeriesDAOs()
    {
        return mSeries;
    }

    public String getIDName()
    {
        String name = (text(ICTagDicom.STUDY_DATE) + " " + text(ICTagDicom.STUDY_DESCRIPTION)).trim();
        return name.length() > 0 ? name : text(ICTagDicom.STUDY_UID);
    }
}
