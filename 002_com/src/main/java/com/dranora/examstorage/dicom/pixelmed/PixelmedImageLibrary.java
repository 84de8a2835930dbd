package com.dranora.examstorage.dicom.pixelmed;

import com.dranora.examstorage.ImageSink;
import com.dranora.examstorage.ImageSource;
import com.dranora.examstorage.dicom.DicomImageLibrary;
import com.dranora.examstorage.dicom.OVDicomDictionary;
import com.dranora.ortho.env.BuildIdentification;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.UIDGenerator;

/**
 * Library wrapper for the Pixelmed image handling classes
 */
public class PixelmedImageLibrary implements DicomImageLibrary {
    // singleton instance
    private static PixelmedImageLibrary mLibrary;

    // instance data
    private String mRecentError;        // null indicates no error

    /**
     * Private so that the only instance comes from makeLibrary().
     */
    private PixelmedImageLibrary() {
        System.out.println("USING PIXELMED BE AWARE");
    }

    /**
     * @return Object always null for this library
     */
    @Override
    public Object getApplication() {
        return null;
    }

    /**
     * @return String name of the library
     */
    @Override
    public String getLibraryName() {
        return "PixelMed";
    }

    /**
     * @return  String version identifier, the application build number
     */
    @Override
    public String getLibraryVersion() {
        // The version follows the application build number, not a Pixelmed release.
        return BuildIdentification.getBuildNumber();
    }

    @Override
    public String getRecentError() {
        return mRecentError;
    }

    /**
     * Hands the resource off to be tested
     * @param res RemoteResource resource to test
     * @return boolean true if the resource is a dicom resource
     */
    @Override
    public boolean isDicomImage(RemoteResource res) {
        return res.isDicom();
    }

    /**
     * @return boolean true if no recent error has been recorded
     */
    @Override
    public boolean isOK() {
        // Stays false until setRecentError(null) clears the stored message.
        return mRecentError == null;
    }

    /**
     * @return  boolean true if the image objects can return data
     */
    @Override
    public  boolean isPixelsOK() {
        return true;
    }

    /**
     * Factory method for returning a DicomImageSink instance supported by this implementation
     * @return DicomImageSink
     */
    @Override
    public ImageSink makeImageSink() {
        return new PixelmedDicomImageSink();
    }

    /**
     * Factory method for an ImageSource instance supported by this implementation
     * @param res resource to read
     * @param getData whether the pixel data should be read
     * @return ImageSource resource provider
     */
    @Override
    public  ImageSource makeImageSource(RemoteResource res, boolean getData) {
        return new PixelmedDicomImageSource(this, res, getData);
    }

    /**
     * @param internalBaseUID String base uid (not used)
     * @return String valid dicom UID
     */
    @Override
    public String makeUID(String internalBaseUID) {

        final String ZERO_STRING = "0";

        String uid = null;
        // A fresh generator is made on each call, and internalBaseUID is never consulted.
        UIDGenerator uidGen = new UIDGenerator();
        try {
            uid = uidGen.getAnotherNewUID();
        } catch (DicomException ex) {
            ex.printStackTrace();
        }

        // If the UID ends with a zero, replace that last digit with a 1
        if (uid.endsWith(ZERO_STRING)) {
            int len = uid.length();
            uid = uid.substring(0, len-1) + "1";
        }

        return uid;
    }


    /**
     * Utility method, set the recent error indicator
     * @param error    String
     */
    @Override
    public void setRecentError(String error) {
        mRecentError = error;
    }

    /**
     * Static singleton accessor
     * @return instance
     */
    public static synchronized DicomImageLibrary makeLibrary() {
        // Synchronized so that the null check and the creation happen as one step, and concurrent
        // callers share a single instance.
        if (mLibrary == null)  {
            mLibrary = new PixelmedImageLibrary();
        }

        return mLibrary;
    }

    @Override
    public OVDicomDictionary getDictionary() {
        // A new dictionary is built on every call; nothing is cached here.
        return new PixelmedDicomDictionary();
    }

}
