// Stand-in for the maker's server-side connectivity library (not obtainable): a series and its images
// (known once requested).
package com.pellarix.patientdao;

import com.pellarix.common.image.tag.ICTagDicom;
import com.pixelmed.dicom.AttributeList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Each series keeps the study given at construction and an image list that starts empty;
 * getImageDAOs hands out that live list, so whoever fills or clears it changes what every reader
 * sees.
 */
public class SeriesDAO extends PatientDataObject
{
    private final StudyDAO mStudy;
    private final List<ImageDAO> mImages = new ArrayList<ImageDAO>();

    public SeriesDAO(StudyDAO study, AttributeList values)
    {
        super(values);
        mStudy = study;
    }

    public StudyDAO getStudy()
    {
        return mStudy;
    }

    public Collection<ImageDAO> getImageDAOs()
    {
        return mImages;
    }

    public String getIDName()
    {
        // Only the ends are trimmed, so an empty middle part leaves a double inner space, e.g. "CT
        // Chest" when the number is missing.
        String name = (text(ICTagDicom.SERIES_MODALITY) + " " + text(ICTagDicom.SERIES_NUMBER) + " "
            + text(ICTagDicom.SERIES_DESCRIPTION)).trim();
        // When modality, number and description are all empty the UID text is shown instead,
        // itself "" when not held.
        return name.length() > 0 ? name : text(ICTagDicom.SERIES_UID);
    }
}
