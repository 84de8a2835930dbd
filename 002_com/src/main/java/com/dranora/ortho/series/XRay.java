/*
 * Wraps one MedicalImage for use in a series. Most getters forward to it and fall back to a
 * default (null, an empty string, an empty MDimension or a bundle message) when no image is set,
 * while getImageDetails, getImageResource and getUniqueIdentifier throw IllegalStateException
 * instead. getImageResource decides which folder holds the image file from the internal flag and
 * the current series' temp-x-ray setting, and the display, archive, delete and duplicate methods
 * all go through it. Archiving writes the image details before the optional image file; restoring
 * reads them back by class ID, and restoreToAction then points the details at the restored file.
 */
package com.dranora.ortho.series;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.examstorage.ExamResourceFactory;
import com.dranora.examstorage.XRayMetaInfoInterface;
import com.dranora.image.ImageProcessor;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.PathSettings;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.MDimension;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;

import java.io.IOException;
import java.io.OptionalDataException;
import java.net.MalformedURLException;
import java.net.URL;

public class XRay implements DranoRaArchivable, MTLDisposable
{
    
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.series.ResBundle");
    private MedicalImage mMedicalImage;
    /**
     * Not archived, so it is false after a restore; when true the image is resolved beside its own
     * source file rather than in a series folder.
     */
    private transient boolean mInternalXray;
    /**
     * Not archived; set only while reading an image-file record in restoreObjectArchiveData and
     * then used by restoreToAction.
     */
    private transient RemoteResource mImageFile;
 
    public XRay()
    {
        mMedicalImage = null;
        mInternalXray = false;
        mImageFile = null;
    }

    public XRay(MedicalImage details)
    {
        this();
        mMedicalImage = details;
    }

    public void dispose()
    {
        // Afterwards the getters return their no-image defaults and getImageDetails throws.
        DisposeUtils.dispose(new MTLDisposable[] { mMedicalImage });
        mMedicalImage = null;
        mImageFile = null;
    }

    public void setIsInternalXray(boolean isInternal)
    {
        mInternalXray = isInternal;
    }

    /**
     * Unlike most getters here this has no no-image fallback, so an image must be set before
     * calling it or setScalingModel.
     */
    public Scaling getScaling()
    {
        return mMedicalImage.getScaling();
    }

    public void setScalingModel(Scaling sm)
    {
        mMedicalImage.setScalingModel(sm);
    }

    public XRayMetaInfoInterface getXrayInfo()
    {
        XRayMetaInfoInterface info = null;
        if (mMedicalImage != null)
            info = mMedicalImage.getXRayMetaInfo();

        return info;
    }

    public String getImageError()
    {
        String reason = "unknown reason";
        if (mMedicalImage != null)
            reason = mMedicalImage.getImageError();

        return reason;
    }

    public void flipImage(boolean horizontal, boolean vertical, boolean anticlockwise90)
    {
        if (mMedicalImage != null)
            mMedicalImage.flipImage(horizontal, vertical, anticlockwise90);
    }

    public void setOriginalPixelSize(int imageWidth, int imageHeight)
    {
        if (mMedicalImage != null)
            mMedicalImage.setOriginalPixelSize(imageWidth, imageHeight);
    }

    public String getRecentError()
    {
        if (mMedicalImage == null)
            return mResBundle.getString("NoImage");

        return mMedicalImage.getRecentError();
    }

    public MDimension getImageDimensionsMM()
    {
        if (mMedicalImage == null)
            return new MDimension();

        return mMedicalImage.getImageDimensionsMM();
    }

    public ImageProcessor getDisplayableImage()
    {
        if (mMedicalImage == null)
            return null;

        // Re-points the source at the currently resolved resource before every read, so the image
        // comes from the temporary folder or the series folder depending on the series' present
        // state, not on where it was first loaded from.
        mMedicalImage.setSource(getImageResource());
        return mMedicalImage.getDisplayableImage();
    }

    public String getFileName()
    {
        if (mMedicalImage == null)
            return "";

        return mMedicalImage.getFileName();
    }

    public String getReference()
    {
        if (mMedicalImage == null)
            return "";

        return mMedicalImage.getDisplay();
    }

    public final MedicalImage getImageDetails()
    {
        if (mMedicalImage == null)
            throw new IllegalStateException("XRay.getImageDetails(). No image has been set.");

        return mMedicalImage;
    }

    public URL getImageURL()
    {
        return getImageResource().getURL();
    }

    /**
     * Builds the image location from a chosen folder plus the sanitised file name; a
     * MalformedURLException is logged and gives null.
     */
    public RemoteResource getImageResource()
    {
        RemoteResource image = null;
 
        if (mMedicalImage == null)
            throw new IllegalStateException("XRay.getImageURL(). No image has been set.");

        try
        {
            RemoteResource context;
            // Three cases: an internal x-ray sits beside its own source; a normal series uses its
            // series path, or the source's folder when that path is null; a series flagged as
            // holding temp x-rays, as set when restoring an archive that is not being saved, uses
            // the temporary folder.
            if (mInternalXray)
                context = mMedicalImage.getSource().getParent();                
            else if (!Series.getCurrentSeries().isTempXRays())
            {
                context = Series.getCurrentSeries().getSeriesPath();
                if (context == null)
                    context = mMedicalImage.getSource().getParent();
            }
            else
            {
                context = new RemoteResourceFile(PathSettings.getTemporaryFolder());
            }               

            String imageName = mMedicalImage.getFileName();
            // The same replaceFunnies mapping is used in getTempImageFile and getXrayImageFile, so
            // the name resolved here matches the one a restore wrote to.
            imageName        = RemoteResource.replaceFunnies(imageName);

            image = RemoteServices.makeExamResource(imageName, context);
        }
        catch (MalformedURLException e)
        {
            Log.reportException(e);
        }           

        return image;
    }

    /**
     * Prefers the image's ref and falls back to the file name, with an empty string counted as
     * missing: ref "" with file name "a.dcm" gives "a.dcm", and both empty throws.
     */
    public String getUniqueIdentifier()
    {
        if (mMedicalImage == null)
            throw new IllegalStateException("XRay.getUniqueIdentifier(). No image has been set.");

        String unique = mMedicalImage.getRef();
        if (unique == null || unique.length() == 0)
            unique = mMedicalImage.getFileName();

        if (unique == null || unique.length() == 0)
            throw new IllegalStateException("XRay.getUniqueIdentifier(). Cannot generate a unique identifier.");

        return unique;
    }

    public String toString()
    {
        // The trailing space means an x-ray with no image prints as a single space.
        return getReference() + " ";
    }

    // Archive class IDs: 5000 = this x-ray, 5001 = x-ray image file, 6000 = medical image
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
        save.writeComplexObject(this, XRAY_ARC);
    }
    
    /**
     * Details are written first so that on restore mMedicalImage exists before the file record
     * needs its file name; the file itself is written only when the image-archiving feature is on.
     */
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
        if (mMedicalImage != null)
            mMedicalImage.saveObjectArchive(save);

        if (OVFeatureManager.archiveImages())
        {
            RemoteResource image = getImageResource();
            save.writeFile(image, XRAY_FILE_ARC);
        }        
    }
    
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException
    {
        switch(restore.getClassID())
        {
            case XRAY_FILE_ARC:
			    // A series being saved takes the file into its series folder; otherwise the file
			    // goes to the temporary folder and the series is flagged as holding temp x-rays,
			    // which makes getImageResource look there afterwards.
			    if (Series.getCurrentSeries().isSave())
                {
                    Series.getCurrentSeries().setTempXRays(false);
                    mImageFile = getXrayImageFile();
                }
                else 
                {
                    Series.getCurrentSeries().setTempXRays(true);
                    mImageFile = getTempImageFile();
                }
                // Both target helpers throw if the details record has not yet been restored, which
                // the save order rules out.
                restore.readFile(mImageFile);
                break;
                
                case IMAGE_DETAILS_ARC:
                // The restored MedicalImage replaces any image set before.
                mMedicalImage = restore.restoreObjectReference(new MedicalImage());                            
                break;
                
                default:
                restore.skipObject(); //-- Skip objects with unknown class IDs
                break;
            }
    }

    /**
     * Finishes a restore: passes the call on to the details, then sets their source to the file
     * read from the archive, or to the series-folder location when the archive held no file record
     * because image archiving was off when it was saved.
     */
    public void restoreToAction(Object o)
    {
        mMedicalImage.restoreToAction(null);

        if (mImageFile == null)
            mImageFile = getXrayImageFile();

        mMedicalImage.setSource(mImageFile);
    }

    public void removeXRayFile(boolean deleteFromExamFile)
    {
        // Deletes the file at the currently resolved location; with deleteFromExamFile the same
        // resolved resource is also removed from the series storage's exam file.
        getImageResource().delete();
        if (deleteFromExamFile)
            Series.getCurrentSeries().getStorage().deleteImageFromExamFile(getImageResource());
    }

    /**
     * Copies the file and builds new details from the copy and the current details. The meta info
     * is re-read from the copy, and the copy is registered in the exam storage next to the
     * original. A failed copy gives null.
     */
    public XRay duplicateXRayFile()
    {
        RemoteResource newResource = getImageResource().makeFileCopy();
        if (newResource == null)
            return null;
        MedicalImage newDetails    = new MedicalImage(newResource, mMedicalImage);
        XRay newXRay               = new XRay(newDetails);

        newDetails.setXRayMetaInfo(ExamResourceFactory.createExamResource(newResource, false).getXRayMetaInfo());
        Series.getCurrentSeries().getStorage().duplicateImageInExamFile(getImageResource(), newResource);

        return newXRay;
    }

    /**
     * Builds the temporary-folder location for the image's sanitised file name; a malformed URL is
     * logged and gives null.
     */
    private RemoteResource getTempImageFile()
    {
        if (mMedicalImage == null)
            throw new IllegalStateException("XRay.getTempImageFile(). No image has been set.");

        RemoteResource theFile = null;

        try
        {
            RemoteResource tempFolder = new RemoteResourceFile(PathSettings.getTemporaryFolder());
            theFile = new RemoteResourceFile(RemoteResource.replaceFunnies(mMedicalImage.getFileName()), tempFolder);
        }
        catch (MalformedURLException e)
        {           
            Log.reportException(e);
        }

        return theFile;
    }
    /**
     * Builds the series-folder location for the image's sanitised file name through the
     * exam-resource factory; a malformed URL is logged and gives null.
     */
    private RemoteResource getXrayImageFile()
    {
        if (mMedicalImage == null)
            throw new IllegalStateException("XRay.getTempImageFile(). No image has been set.");

        RemoteResource theFile = null;

        try
        {
            RemoteResource seriesFolder = Series.getCurrentSeries().getSeriesPath();
            theFile = RemoteServices.makeExamResource(RemoteResource.replaceFunnies(mMedicalImage.getFileName()), seriesFolder);
        }
        catch (MalformedURLException e)
        {
            Log.reportException(e);
        }

        return theFile;
    }
}
