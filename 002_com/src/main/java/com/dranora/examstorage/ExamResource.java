/*
 * Wraps one remote resource in the exam source that matches its content, which is DICOM, JPEG or
 * BMP, and forwards the resource queries to it. When no type matches, or the chosen source reports
 * an error while it is built, no source is kept. Every getter then returns null or false. Errors
 * are passed on through a read-and-clear field that the constructor and getPixels refresh.
 */
package com.dranora.examstorage;

import com.dranora.examstorage.bmp.BmpExamSource;
import com.dranora.examstorage.dicom.DicomExamSource;
import com.dranora.examstorage.jpeg.JpegExamSource;
import com.dranora.ortho.geometry.MDimension;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.awt.Image;

public class ExamResource implements ExamResourceInterface {
    /**
     * Null when the resource was null, matched no type, or its source reported an error while it
     * was built.
     */
    private final ExamSourceInterface mExamSource;

    private String mRecentError;

    /**
     * The type checks run in a fixed order: DICOM first, then JPEG, then BMP. Only the first match
     * builds a source.
     */
    ExamResource(RemoteResource thisResource, boolean readPixels) {
        ExamSourceInterface examSource = null;

        if (thisResource != null) {
            // Content flagged as DICOM must also pass the content check. Reports and templated
            // DICOM are accepted without that check.
            if ((thisResource.isDicom() && DicomExamSource.isDicomContent(thisResource)) ||
                    thisResource.isDcmReport() || thisResource.isTemplatedDcm()) {
                examSource = new DicomExamSource(thisResource, readPixels);
                mRecentError = examSource.getRecentError();
            } else if (thisResource.isJpeg()) {
                examSource = new JpegExamSource(thisResource, readPixels);
                mRecentError = examSource.getRecentError();
            } else if (thisResource.isBmp()) {
                examSource = new BmpExamSource(thisResource, readPixels);
                mRecentError = examSource.getRecentError();
            }
        }

        // Do not retain incomplete exam info.
        if (mRecentError != null) {
            // The error stays in mRecentError, so the first getRecentError call still explains why
            // every getter returns null.
            mExamSource = null;
        } else {
            mExamSource = examSource;
        }
    }

    @Override
    public boolean isHeaderOK() {
        if (mExamSource != null) {
            return mExamSource.isHeaderOK();
        }
        return(false);
    }

    // Delegates to the study meta info; false when there is none.
    @Override
    public boolean wasMadeByUs() {
        boolean wasMadeByUs = false;
        StudyMetaInfoInterface study = getStudyMetaInfo();
        if (study != null) {
            wasMadeByUs = study.wasMadeByUs();
        }
        return wasMadeByUs;
    }

    /**
     * Each call cleans up the source right after reading the pixels, so callers do not have to.
     * Any error from the read replaces mRecentError.
     */
    @Override
    public Image getPixels() {
        Image pixels = null;

        if (mExamSource !=  null) {
            pixels = mExamSource.getPixels();
            mRecentError = mExamSource.getRecentError();

            // Make sure we free up allocated memory here. Don't expect clients to do it.
            // Some clients call cleanup() multiple times.
            mExamSource.cleanup();
        }

        return(pixels);
    }

    @Override
    public byte[] getArchive() {
        return(mExamSource != null ? mExamSource.getArchive() : null);
    }

    @Override
    public StudyMetaInfoInterface getStudyMetaInfo() {
        return(mExamSource != null ? mExamSource.getStudyMetaInfo() : null);
    }

    @Override
    public PatientMetaInfoInterface getPatientMetaInfo() {
        return(mExamSource != null ? mExamSource.getPatientMetaInfo() : null);
    }

    @Override
    public XRayMetaInfoInterface getXRayMetaInfo() {
        return(mExamSource != null ? mExamSource.getXRayMetaInfo() : null);
    }

    @Override
    public ImageMetaInfoInterface getImageMetaInfo() {
        return(mExamSource != null ? mExamSource.getImageMetaInfo() : null);
    }

    @Override
    public MDimension getImageDimensionsMM() {
        return(mExamSource != null ? mExamSource.getImageDimensionsMM() : null);
    }

    /**
     * Read-and-clear: the error is returned once, and later calls return null until the
     * constructor or getPixels sets a new one.
     */
    @Override
    public String getRecentError() {
        String err = mRecentError;
        mRecentError = null;

        return(err);
    }

    @Override
    public String toString() {
        PatientMetaInfoInterface patient = getPatientMetaInfo();
        // Prints "null" for the ID when there is no source or no patient info.
        return("<ExamResource:" + (patient != null ? patient.getPatientID() : null) + '>');
    }

    /**
     * Maps each comma-separated key, ignoring case, to a study identifier. For example,
     * "studyUID,foo" gives {study UID, ""}. Null or empty input gives an empty array.
     */
    @Override
    public String[] getImportOrder(String order) {

        if (order == null || order.equals("")) {
            return (new String[0]);
        }

        // Parts are not trimmed, so " studyUID" with a leading space falls through to "".
        String[] orderStrings = order.split(",");

        String[] returnStrings = new String[orderStrings.length];

        StudyMetaInfoInterface study = getStudyMetaInfo();

        for (int i = 0; i < orderStrings.length; i++) {
            if (orderStrings[i].equalsIgnoreCase("accessionID")) {
                // A known key with no study info yields null, while an unknown key yields "".
                // Callers can use this to tell the two cases apart.
                returnStrings[i] = study != null ? study.getAccessionID() : null;
            } else if (orderStrings[i].equalsIgnoreCase("studyUID")) {
                returnStrings[i] = study != null ? study.getStudyInstanceUID() : null;
            } else if (orderStrings[i].equalsIgnoreCase("seriesUID")) {
                returnStrings[i] = study != null ? study.getSeriesInstanceUID() : null;
            } else {
                returnStrings[i] = "";
            }
        }
        return returnStrings;
    }

    @Override
    public void cleanup() {
        if (mExamSource != null) {
            mExamSource.cleanup();
        }
    }
}
