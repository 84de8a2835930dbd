/*
 * Wraps one DICOM file from a remote resource as an image source. The constructor decodes the
 * header, using the toolkit's full file reader when pixels are wanted and its header-only reader
 * otherwise. From the resulting data set it fills the patient, study and X-ray meta info, plus the
 * image meta info for pixel reads. The data set is kept only when pixels were requested; a
 * header-only source releases it at once, so getPixels can decode only from a source built with
 * readPixels true. Errors go through setRecentError rather than being thrown, except in getPixels
 * on a source without pixel data.
 */
package com.dranora.examstorage.dicom.pukkaj;

import com.dranora.examstorage.AbstractImageSource;
import com.dranora.examstorage.ImageMetaInfoInterface;
import com.dranora.examstorage.dicom.DicomImageLibrary;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.util.DebugUtils;

import java.awt.Image;
import java.io.IOException;

import ncase.util.DicomFile;
import ncase.util.DicomHdr;

public class PukkaJDicomImageSource extends AbstractImageSource
{
    private static final String PIXEL_READ_FAILURE = "Can't read image information because mImageMetaInfo is null.";

    /**
     * Kept for the life of the source. getPixels and the header decoder's failure log both read
     * its file path, so it is assigned before setupHeaderDecoder runs.
     */
    private RemoteResource mResource;
    /**
     * Null after cleanup, after a header-only construction, or when the header could not be read;
     * getPixels needs it non-null and backed by a DicomFile.
     */
    private PukkaJDataSet mPukkaJDataSet;
    /**
     * Set only by setupHeaderDecoder after the X-ray meta info is built; stays false when decoding
     * threw.
     */
    private boolean mHeaderOK;
    
    public PukkaJDicomImageSource(DicomImageLibrary thisLibrary, RemoteResource thisResource, boolean readPixels)
    {
        mResource = thisResource;
        try
        {
            mPukkaJDataSet = setupHeaderDecoder(mResource.getFile(), readPixels);
            // On a failed header no patient, study, image type or archive data is set, and the
            // error from setupHeaderDecoder stays as the recent error.
            if(isHeaderOK())
            {
                setPatientMetaInfo(new PukkaJPatientMetaInfo(mPukkaJDataSet));
                setStudyMetaInfo(new PukkaJStudyMetaInfo(mPukkaJDataSet));
                ImageMetaInfoInterface info = null;
                String err = null;
                if(readPixels)
                {
                    info = new PukkaJImageMetaInfo(mPukkaJDataSet);
                }
                setImageType(mPukkaJDataSet.getImageType());
                setArchiveType(mPukkaJDataSet.getArchiveType());
                setArchiveData(mPukkaJDataSet.getArchiveData());
                
                if(info != null)
                {
                    setImageMetaInfo(info);
                    err = info.getRecentError();
                }
                // A non-null error from the image meta info overwrites any earlier recent error,
                // but the meta info is still set.
                if(err != null)
                {
                    setRecentError(err);
                }
            }
        }
        finally
        {
            if(!readPixels)
            {
                cleanup();    //clean up header storage, leave pixel storage until buffers no longer needed
            }
            // The resource's input stream is closed whether or not decoding succeeded; a failure
            // to close is only printed, never thrown.
            try
            {
                thisResource.getInputStream().close();
            }
            catch(IOException ex)
            {
                DebugUtils.println("PukkaJDicomImageSource: Exception while attempting to close " + thisResource.getName());
            }
        }
    }
    
    @Override
    public void cleanup()
    {
        if(mPukkaJDataSet != null)
        {
            mPukkaJDataSet.cleanup();
            mPukkaJDataSet = null;
        }
    }

    public boolean isHeaderOK()
    {
        return mHeaderOK;
    }

    public boolean isPixelsOK()
    {
        return true;
    }

    public Image getPixels()
    {
        Image pixels = null;
        ImageMetaInfoInterface imageInfo = getImageMetaInfo();
        // Example: a source built with readPixels false has already run cleanup, so dFile is null
        // and the call ends in IllegalStateException.
        Object dFile = mPukkaJDataSet != null ? mPukkaJDataSet.getNativeSet() : null;
        if(dFile != null && dFile instanceof DicomFile && imageInfo != null)
        {
            PukkaJPixelHandler pix = null;
            try
            {
                pix = new PukkaJPixelHandler((DicomFile)dFile, mResource.getFile(), imageInfo);
                pixels = pix.getGreyPixels();
                String err = pix.getRecentError();
                if(err != null)
                {
                    setRecentError(err);
                }
            }
            catch(Exception ex)
            {
                setRecentError(ex.toString());
                Log.reportException("PukkaJDicomImageSource.setupPixelDecoder(): " + mResource.getFile() + " ", ex);
            }
            finally
            {
                if(pix != null)
                {
                    // Cleaning up the handler also cleans up imageInfo, which is this source's own
                    // image meta info object.
                    pix.cleanup();
                }
            }
        }
        else
        {
            throw new IllegalStateException(PIXEL_READ_FAILURE);
        }
        return pixels;
    }
    
    private PukkaJDataSet setupHeaderDecoder(String pathToFile, boolean readPixels)
    {
        PukkaJDataSet data = null;
        try
        {
            // With pixels the whole file is read into a DicomFile; otherwise only a DicomHdr is
            // parsed, and its tags are dumped to the console when the DICOM log signature is
            // active.
            if(readPixels)
            {
                DicomFile dcm = new DicomFile(pathToFile);
                data = new PukkaJDataSet(dcm); 
            }
            else
            {
                boolean dumpTagsToConsole = DebugUtils.isSignatureActive(DranoRaDebugControl.DICOM_LOG);
                DicomHdr hdr = new DicomHdr(pathToFile, 40, dumpTagsToConsole);
                data = new PukkaJDataSet(hdr);
            }
            setXRayMetaInfo(new PukkaJXRayMetaInfo(data));
            mHeaderOK = true;
        }
        catch(Exception ex)
        {
            setRecentError(ex.toString());
            DebugUtils.println(DranoRaDebugControl.DICOM_LOG, "Failed to read Dicom Header of " + mResource.getFile() + " Exception: " + ex);
        }
        return data;
    }
}
