/*
 * Holds the meta info, archive bytes, type strings and the most recent error for one image source.
 * Subclasses fill these through the protected setters, and callers read them through the public
 * getters. Millimetre dimensions are derived from the image meta info, which must be set before
 * getImageDimensionsMM is called. The stored error is handed out once and then cleared.
 */
package com.dranora.examstorage;

import com.dranora.ortho.geometry.MDimension;

public abstract class AbstractImageSource implements ImageSource {
    private ImageMetaInfoInterface mImageMetaInfo;
    private XRayMetaInfoInterface mXrayMetaInfo;
    private PatientMetaInfoInterface mPatientMetaInfo;
    private StudyMetaInfoInterface mStudyMetaInfo;
    private byte[] mArchiveData;
    private String mArchiveType;
    private String mImageType;
    private String mRecentError;
    private static final String PIXEL_READ_FAILURE = "Can't read image information because mImageMetaInfo is null.";

    /**
     * Only the image meta info is cleaned up. A source without image meta info has nothing to
     * release here.
     */
    public void cleanup() {
        if (mImageMetaInfo != null) {
            mImageMetaInfo.cleanup();
        }
    }
	
	public StudyMetaInfoInterface getStudyInfo()  { return mStudyMetaInfo; }
	public PatientMetaInfoInterface getPatientInfo() { return mPatientMetaInfo; }
	public XRayMetaInfoInterface getXrayInfo() { return mXrayMetaInfo; }
	public ImageMetaInfoInterface getImageMetaInfo() { return mImageMetaInfo; }
	public byte[] getArchive() { return mArchiveData; }
	public String getArchiveType() { return mArchiveType; }
	public String getImageType() { return mImageType; }
	/**
	 * Multiplies the pixel counts by the per-pixel spacing. For example, 2000 x 1500 pixels at 0.1
	 * mm by 0.2 mm give 200 mm by 300 mm. Throws if the image meta info was never set.
	 */
	public MDimension getImageDimensionsMM() {
	    if (mImageMetaInfo == null) {
	        throw new IllegalStateException(PIXEL_READ_FAILURE);
	    }

        float hMM = mImageMetaInfo.getPixHeightMM();
        float wMM = mImageMetaInfo.getPixWidthMM();
        // Missing spacing information yields an empty dimension.
        if (hMM == 0 || wMM == 0) {
            return new MDimension();
        }

        return new MDimension(mImageMetaInfo.getOriginalWidth() * wMM,
                mImageMetaInfo.getOriginalHeight() * hMM);
    }
	
	public void setRecentError(String error) { mRecentError = error; }
	/**
	 * Read-and-clear: a second call without a new setRecentError returns null.
	 */
	public String getRecentError() {
        String tmp = mRecentError;
        mRecentError = null;
        return tmp;
    }
	
	protected void setImageMetaInfo(ImageMetaInfoInterface info) { mImageMetaInfo = info; }
	protected void setXRayMetaInfo(XRayMetaInfoInterface info) { mXrayMetaInfo = info; }
	protected void setPatientMetaInfo(PatientMetaInfoInterface info) { mPatientMetaInfo = info; }
	protected void setStudyMetaInfo(StudyMetaInfoInterface info) { mStudyMetaInfo = info; }
	protected void setArchiveData(byte[] data) { mArchiveData = data; }
	protected void setArchiveType(String type) { mArchiveType = type; }
	protected void setImageType(String type) { mImageType = type; }
}
