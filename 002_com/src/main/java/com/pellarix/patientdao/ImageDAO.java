// Stand-in for the maker's server-side connectivity library (not obtainable): an image; its file and
// frames (slices) are known once requested.
package com.pellarix.patientdao;

import com.pellarix.common.image.tag.ICTagDicom;
import com.pixelmed.dicom.AttributeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImageDAO extends PatientDataObject
{
    private final SeriesDAO mSeries;
    private final List<ImageSliceDAO> mSlices = new ArrayList<ImageSliceDAO>();
    private volatile File mFile;

    public ImageDAO(SeriesDAO series, AttributeList values)
    {
        super(values);
        mSeries = series;
    }

    public SeriesDAO getSeries()
    {
        return mSeries;
    }

    /** The DICOM file of the image; null until it has been brought in. */
    public File getFile()
    {
        return mFile;
    }

    public void setFile(File file)
    {
        mFile = file;
    }

    public Collection<ImageSliceDAO> getSlices()
    {
        return mSlices;
    }

    public String getIDName()
    {
        return "Image " + text(ICTagDicom.IMAGE_UID);
    }
}
