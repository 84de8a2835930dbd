package com.dranora.examstorage;

import com.dranora.examstorage.dicom.DicomStudy;

/**
 * Holds the study and series attributes of a DICOM object. setSecondaryCaptureInfo() accepts only
 * purpose 1 (report) or 2 (annotated X-ray); any other code throws IllegalArgumentException.
 * isComplete() stays false until that call or a subclass marks the object complete. Callers must
 * check it before relying on the getters, which may return null. A negative series number means
 * none has been assigned.
 */
public interface StudyMetaInfoInterface {

   /**
    * Sets the study related information for a derived image.  In other words, when the original study has
    * been manipulated in some manner (a secondary capture) this sets the details accordingly.
    *
    * @param orig  The original study
    * @param purpose A code which indicates the purpose of the secondary capture.  The following codes are accepted:
    * <ul>
    *     <li>1 - report</li>
    *     <li>2 - annotated X-ray</li>
    * </ul>
    */
   void setSecondaryCaptureInfo(DicomStudy orig, int purpose);


   /**
    * Sets series number for image.
    *
    * @param seriesNum  The new value for the series number.
    */
   void setSeriesNum(int seriesNum);


   /**
    * Gets the series number for an image.
    *
    * @return  The study's series number.
    */
   int getSeriesNum();


   /**
    * Removes diskfiles etc if necessary.
    */
   void cleanup();


   /**
    * Transfers the study attributes into the given data set.
    *
    * @param data The ImageDataSet to transfer information to
    */
   void exportStudyInfo(ImageDataSet data);


   /**
    * Returns true if the interface is complete.  If it returns false the parent object should
    * decline to take actions which depend on having study information.
    *
    * @return TRUE if interface contains complete study information.
    */
   boolean isComplete();


   /**
    * Reports if the study was made by us.
    *
    * @return True if the study was created by our software.
    */
   boolean wasMadeByUs();


   /**
    * Returns the accession number which identifies the study.
    *
    * @return  The accession number with which the scans were identified, or null.
    */
   String getAccessionID();


   /**
    * Returns the <tt>StudyInstanceUID</tt> which uniquely identifies the study.
    *
    * @return  The <tt>StudyInstanceUID</tt> string which uniquely identifies the study, or null.
    */
   String getStudyInstanceUID();


   /**
    * Returns the <tt>StudyID</tt> which identifies the study.  If the studies have been
    * assigned a <tt>StudyInstanceUID</tt> this should be combined with it, though it is not required
    * that each study have a <tt>StudyID</tt>. In this case, you may use just the <tt>StudyInstanceUID</tt>.
    *
    * @return  The <tt>StudyID</tt> which identifies the study, or null.
    */
   String getStudyID();


   /**
    * Returns a human readable description of the study. The value may be null.
    *
    * @return  A human readable description of the study, or null.
    */
   String getStudyDescription();


   /**
    * Returns a human readable description of the images. The value may be null.
    *
    * @return  A human readable description of the type of exam stored in this series, or null.
    */
   String getSeriesDescription();


   /**
    * Returns the <tt>SeriesInstanceUID</tt> which uniquely identifies this image collection.  For
    * use in conjunction with <tt>StudyInstanceUID</tt>.
    *
    * @return  The <tt>SeriesInstanceUID</tt> which uniquely identifies the series, or null.
    */
   String getSeriesInstanceUID();

}
