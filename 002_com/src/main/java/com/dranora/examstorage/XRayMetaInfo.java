package com.dranora.examstorage;

import com.dranora.examstorage.dicom.DicomEntityReference;
import com.dranora.examstorage.dicom.DicomUtils;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.feature.OVFeatureManager;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * This is an implementation of the XRayMetaInfoInterface interface.
 * It also adds some functionality to help create the information for
 * output DICOM studies.
 *
 */
public abstract class XRayMetaInfo implements XRayMetaInfoInterface {
   /**
    * A single shared formatter is set up once here. NumberFormat is not thread-safe, so concurrent
    * setPixelSpacing() calls share its state.
    */
   private static final NumberFormat PIXEL_FORMAT = NumberParser.getUKNumberFormatter();

   static {
      // Example: 1234.5 formats as "1234.5", not "1,234.5". 2 gives "2.0" and 0.1234567 gives
      // "0.12346".
      PIXEL_FORMAT.setGroupingUsed(false);
      PIXEL_FORMAT.setMaximumFractionDigits(5);
      PIXEL_FORMAT.setMinimumFractionDigits(1);
   }

   /**
    * False until setSecondaryCaptureInfo() or a subclass calls setComplete(true).
    */
   private boolean mIsComplete;

   protected Object mCharSet;                   // (OPT) Allowed character sets

   // 0008 contents
   protected Object mImageType;                 // (REQ) Basic part of image behavior
   protected String mInstanceCreationDate;      // (REQ) Date of creation of first instance
   protected String mInstanceCreationTime;      // (REQ) Time of creation of first instance
   protected String mInstanceCreatorUID;        // (REQ) Organizational unit which creates SOP instances
   protected String mInstanceClassUID;          // (REQ) SOP Class UID
   protected String mInstanceUID;               // (REQ) SOP Instance UID
   protected String mContentDate;               // (REQ) Date of current image content creation
   protected String mContentTime;               // (REQ) Time of current image content creation
   protected String mModality;                  // (REQ) Imaging modality
   protected String mConversionType;            // (REQ) Describes source of image data
   protected String mOrigManufacturer;          // (OPT) Company who manufactures the modality
   protected String mOrigModel;                 // (OPT) Model name of hardware
   protected Object mReferencedImages;          // (IMGOPT or DERIVED IMGREQ) Pointer to the images which gave rise to report
   protected String mBodyPart;                  // (REQ) Human readable part of body
   protected String mSCDevice;                  // (OPT) Identification code for the secondary capture device.

   // 0018 contents //
   protected String mSCDate;                    // (REQ) Date of Secondary Capture
   protected String mSCTime;                    // (REQ) Time of Secondary Capture
   protected String mSCMfr;                     // (REQ) Manufacturer of Secondary Capture device
   protected String mSCModel;                   // (REQ) Model of Secondary Capture device
   protected String mSCVersion;                 // (OPT) Version of Secondary Capture device
   protected String mPatPosn;                   // (OPT) Patient position
   protected String mViewPosition;              // (OPT) View position -- if this is not present the image should be handled by laterality
   protected String mPatOrientation;            // (OPT) Patient orientation
   protected String mImageComments;             // (IMGREQ) Image comments

   // 0028 contents
   protected String mLaterality;                // (OPT) Side of body -- legal values are R and L.
   protected String mBurnedInAnnotation;        // (REQ) Has patient data been overlaid on image
   protected String mOutputPixelSpacing;        // (REQ) Image pixel spacing in mm (rows\columns)
   protected String mLossyImageCompression;     // (REQ) Whether lossy compression was used.  NULL if uncompressed.
   protected String mLossyCompressionRatio;     // (REQ) Ratio of compressed size to uncompressed size.  NULL if uncompressed.
   protected String mPresentationLUTState;      // (REQ)

   // Source of image
   protected ArrayList<DicomEntityReference> mImageSource;



   /**
    * Construct an empty object.
    */
   protected XRayMetaInfo() {
   }


   /**
    * Given an instance of the DICOM data structure to be output, sets all the attributes that need to be set
    * in this interface.
    *
    * @param data  The data set to fill in.
    */
   @Override
   public abstract void exportXRayInfo(ImageDataSet data);

   @Override
   public abstract DicomEntityReference makeReference();


   // ----------------------------------------------------------------------------------------------------------------
   //                                             Data manipulation
   // ----------------------------------------------------------------------------------------------------------------

   @Override
   public void setCompressionRatio(int compressionRatio) {
      // Example: 10 gives "10". Zero or negative clears the ratio, which means uncompressed.
      if (compressionRatio > 0) {
         mLossyCompressionRatio = String.valueOf(compressionRatio);
      } else {
         mLossyCompressionRatio = null;
      }
   }


   @Override
   public void setPixelSpacing(double x, double y) {
      // Written when either value is positive. Example: (0.5, 0) gives "0.5\0.0". The backslash is
      // the DICOM multi-value separator. Both at or below zero clear the spacing.
      if ((x > 0.0) || (y > 0.0)) {
         mOutputPixelSpacing = PIXEL_FORMAT.format(x) + "\\" + PIXEL_FORMAT.format(y);
      } else {
         mOutputPixelSpacing = null;
      }
   }


   @Override
   public void setBodyPart(String bodyPart) {
      mBodyPart = bodyPart;
   }


   /**
    * Sets the data extracted from an object for use in another xray.  This assumes that the derived xray shouldn't have
    * everything exactly the same, it should indicate how it was made.
    *
    * @param patternInterface  The XRayMetaInfoInterface whose data will form the model for this object.
    * @param purpose  1 for a report, 2 for an annotated X-ray.
    */
   @Override
   public void setSecondaryCaptureInfo(XRayMetaInfoInterface patternInterface, int purpose) {
      // The pattern must be an XRayMetaInfo; any other implementation throws ClassCastException.
      XRayMetaInfo pattern = (XRayMetaInfo)patternInterface;

      // One reading of date and time is shared, so creation, content and capture timestamps always
      // match.
      String date = DicomUtils.getTodaysDate();
      String time = DicomUtils.getTimeNow();

      // Elements we set for all derived images
      mCharSet              = pattern.mCharSet;
      mInstanceCreationDate = date;
      mInstanceCreationTime = time;
      // Throws on an unknown purpose, unless the old SOP class option is on.
      mInstanceClassUID     = makeSopClassUID(purpose);
      mInstanceCreatorUID   = DicomUtils.getUIDRoot(99).toString();
      // Cleared so the derived image never carries the pattern's instance UID.
      mInstanceUID          = null;
      mContentDate          = date;
      mContentTime          = time;
      mSCDevice             = Environment.getCurrentRegistrationNumber();
      mSCDate               = date;
      mSCTime               = time;
      mSCMfr                = "Example Imaging Corp";
      mSCModel              = DicomUtils.getModel();
      mSCVersion            = DicomUtils.getVersion();
      mPresentationLUTState = "IDENTITY";

      // There is no default case. With the old SOP class option on, another purpose code skips
      // both branches but the object is still marked complete.
      switch (purpose) {
         case 1:   // report
            mImageType               = "ORIGINAL\\SECONDARY";
            mModality                = OVFeatureManager.getDicomOutputModality();
            // An empty output-modality setting falls back to the pattern's modality.
            if (mModality.length() == 0) {
               mModality             = pattern.mModality;
            }
            mConversionType          = "SYN";
            mOrigManufacturer        = "Example Imaging Corp";
            mOrigModel               = DicomUtils.getModel();
            mBodyPart                = null;
            mViewPosition            = null;
            mPatPosn                 = null;
            mPatOrientation          = "";
            mImageComments           = null;
            mLaterality              = null;
            mBurnedInAnnotation      = "YES";
            // The report's pixel spacing is fixed at "1.0\1.0".
            setPixelSpacing(1, 1);
            mLossyImageCompression   = null;
            mLossyCompressionRatio   = null;
            break;
         case 2:   // annotated X-ray
            mImageType = "DERIVED\\SECONDARY\\STATIC";
            mModality = OVFeatureManager.getDicomOutputModality();
            if (mModality.length() == 0) {
               mModality = pattern.mModality;
            }
            mConversionType = "SI";
            mOrigManufacturer = pattern.mOrigManufacturer;
            mOrigModel = pattern.mOrigModel;
            // The pattern's reference object is shared, not copied.
            mReferencedImages = pattern.mReferencedImages;
            mBodyPart = pattern.mBodyPart;
            mViewPosition = pattern.mViewPosition;
            mPatPosn = pattern.mPatPosn;
            mPatOrientation = pattern.mPatOrientation;
            mImageComments = pattern.mImageComments;
            mLaterality = pattern.mLaterality;
            mBurnedInAnnotation = "NO";
            mOutputPixelSpacing = pattern.mOutputPixelSpacing;
            // Only the lossy flag is set here; the ratio keeps its current value until
            // setCompressionRatio() is called.
            mLossyImageCompression = "01";
            // A new list on every call, holding a single reference back to the pattern image.
            mImageSource = new ArrayList<>();
            mImageSource.add(pattern.makeReference());
            break;
      }

      // Transferred interface is now complete
      setComplete(true);
   }


   // ----------------------------------------------------------------------------------------------------------------
   //                                      Interface methods other than data manipulation
   // ----------------------------------------------------------------------------------------------------------------

   @Override
   public void cleanup() {
   }


   @Override
   public boolean isComplete() {
      return mIsComplete;
   }


   @Override
   public String getBodyPart() {
      return mBodyPart;
   }


   @Override
   public String getProjection() {
      return mViewPosition;
   }


   @Override
   public String getLaterality() {
      return mLaterality;
   }


   @Override
   public String getModality() {
      return mModality;
   }


   @Override
   public String getInstanceUID() {
      return mInstanceUID;
   }


   @Override
   public String getInstanceCreationDate() {
      return mInstanceCreationDate;
   }


   @Override
   public String getInstanceCreationTime() {
      return mInstanceCreationTime;
   }


   @Override
   public String getID(String defaultValue) {
      String id = "";
      // Example: "L", "KNEE", "AP" gives "L KNEE AP". Blank or null parts are skipped. If all are
      // empty, defaultValue is returned, even if it is null.
      if ((mLaterality != null) && (mLaterality.trim().length() > 0)) {
         id += mLaterality + " ";
      }
      if ((mBodyPart != null) && (mBodyPart.trim().length() > 0)) {
         id += mBodyPart + " ";
      }
      if ((mViewPosition != null) && (mViewPosition.trim().length() > 0)) {
         id += mViewPosition + " ";
      }
      id = id.trim();
      
      if (id.length() == 0) {
         id = defaultValue;
      }
      
      return id;
   }


   protected void setComplete(boolean complete) {
      mIsComplete = complete;
   }


   private String makeSopClassUID(int purpose) {
      String id = null;
      // The old-class option overrides purpose. Both purposes otherwise map to the same UID.
      if (OVFeatureManager.getUseOldSOPClass()) {
         id = "1.2.840.10008.5.1.4.1.1.7";   // The old SOP Class UID
      } else {
         switch (purpose) {
            case 1:
               id = "1.2.840.10008.5.1.4.1.1.7.4";
               break;
            case 2:
               id = "1.2.840.10008.5.1.4.1.1.7.4";
               break;
            default:
               throw new IllegalStateException("Unknown purpose: " + purpose);
         }
      }
      return id;
   }

}
