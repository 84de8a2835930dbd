// Stand-in for the maker's server-side connectivity library (not obtainable): one frame of an image and
// its thumbnail (made once requested).
package com.pellarix.patientdao;

import java.awt.Image;

public class ImageSliceDAO extends PatientDataObject
{
    private final ImageDAO mImage;
    private final int mFrame;
    private volatile Image mThumbnail;

    public ImageSliceDAO(ImageDAO image, int frame)
    {
        super(image.getValues());
        mImage = image;
        mFrame = frame;
    }

    public ImageDAO getImage()
    {
        return mImage;
    }

    public int getFrame()
    {
        return mFrame;
    }

    /** The thumbnail; null until it has been made. */
    public Image getThumbnail()
    {
        return mThumbnail;
    }

    public void setThumbnail(Image thumbnail)
    {
        mThumbnail = thumbnail;
    }

    public String getIDName()
    {
        return mImage.getIDName() + " [" + (mFrame + 1) + "]";
    }
}
