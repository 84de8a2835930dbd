package com.dranora.examstorage;

import com.dranora.examstorage.dicom.DicomEntityReference;

/**
 * Holds the image-level attributes of a DICOM X-ray. setSecondaryCaptureInfo() takes purpose 1
 * (report) or 2 (annotated X-ray) and marks the object complete; until then isComplete() is false
 * and callers must not rely on the getters, which may return null. setCompressionRatio() clears
 * the ratio on zero or less. setPixelSpacing() clears the spacing when both values are zero or
 * less. getID() joins laterality, body part and view position with spaces, falling back to its
 * argument.
 */
public interface XRayMetaInfoInterface {

   /**
    * Transfers information from this interface into an ImageDataSet instance.
    *
    * @param data The ImageDataSet to transfer information to.
    */
   void exportXRayInfo(ImageDataSet data);


   /**
    * Creates a reference to this image.
    *
    * @return  A reference to this image.
    */
   DicomEntityReference makeReference();

   /**
    * Sets the lossy compression ratio.  A value of zero or less clears it.
    *
    * @param compressionRatio  The ratio between the compressed size and the raw size
    */
   void setCompressionRatio(int compressionRatio);

   /**
    * Sets pixel spacing in mm.
    * @param x     The x dimension of pixels, millimeters per pixel
    * @param y     The y dimension of pixels, millimeters per pixel
    */
   void setPixelSpacing(double x, double y);


   /**
    * Sets the body part of this xray.
    *
    * @param bodyPart  The body part.
    */
   void setBodyPart(String bodyPart);


   /**
    * Sets the data for a derived xray to indicate that it is derived from a particular source.
    *
    * @param patternInterface  The XRayMetaInfoInterface whose data will form the model for this object.
    * @param purpose  The purpose of this secondary capture image.  It must be one of the following:
    * <ul>
    *    <li>1 - report
    *    <li>2 - annotated X-ray
    * </ul>
    */
   void setSecondaryCaptureInfo(XRayMetaInfoInterface patternInterface, int purpose);


   /**
    * Removes diskfiles etc if necessary.
    */
   void cleanup();


   /**
    * Returns true if the XRay interface is complete.  If it returns false the parent object should
    * decline to take actions which depend on having study information.
    *
    * @return TRUE if interface contains complete study information.
    */
   boolean isComplete();


   /**
    * Returns the body part which a scan encompasses according to the file.
    *
    * @return  A human-readable body part name.
    */
   String getBodyPart();


   /**
    * Returns the projection (view position) of a scan, e.g. <tt>"PA", "AP"</tt>.
    *
    * @return  A human-readable projection.
    */
   String getProjection();


   /**
    * Returns the laterality of a scan.
    *
    * @return String indicating laterality -- should be either <tt>"L"</tt> or "<tt>R"</tt>, or null.
    */
   String getLaterality();


   /**
    * Returns the modality of an image.
    *
    * @return  A human readable string which describes the imaging modality of the file.
    */
   String getModality();


   /**
    * Returns the <tt>InstanceUID</tt> which uniquely identifies this image.  Though other
    * images may be in the same study and series, there is only one object with
    * a particular instance UID.
    *
    * @return  The <tt>InstanceUID</tt> which uniquely identifies this image, or null.
    */
   String getInstanceUID();


   /**
    * Returns the *ORIGINAL* creation date stored in the file.
    *
    * @return  The date on which this file was originally created.
    */
   String getInstanceCreationDate();


   /**
    * Returns the *ORIGINAL* creation time stored in the file.
    *
    * @return  The time at which this file was originally created.
    */
   String getInstanceCreationTime();


   /**
    * Returns a string identifier which can be used in displays etc to identify
    * this image, built from laterality, body part and view position.
    *
    * @param defaultValue  Returned when none of those values is present.
    * @return  An identifier String
    */
   String getID(String defaultValue);

}
