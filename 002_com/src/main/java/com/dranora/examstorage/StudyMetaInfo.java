package com.dranora.examstorage;

import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.examstorage.dicom.DicomStudy;
import com.dranora.examstorage.dicom.DicomUtils;
import com.dranora.examstorage.dicom.PersonName;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.series.Series;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This is an implementation of the StudyMetaInfoInterface interface.
 * It also adds some functionality to help create the information for
 * output DICOM studies.
 *
 */
public abstract class StudyMetaInfo implements StudyMetaInfoInterface {

   /**
    * Codes for the three series numbering strategies, picked from the feature setting by
    * getSeriesNumberingStrategy() as "None", "Low" or "High".
    */
   private static final int SERIES_NUMBERING_STRATEGY_NONE = 0;
   private static final int SERIES_NUMBERING_STRATEGY_LOW = 1;
   private static final int SERIES_NUMBERING_STRATEGY_HIGH = 2;


   // 0008
   private boolean mIsComplete;
   protected String mSeriesDate;                // (OPT) When series created
   protected String mSeriesTime;                // (OPT) When series created
   protected String mOrigStudyDate;             // (OPT) When exam occurred
   protected String mOrigStudyTime;             // (OPT) When exam occurred
   protected String mAccessionNum;              // (OPT) Accession num
   protected String mInstitutionName;           // (OPT) Institution name i.e. the clinic
   protected String mReferringPhysician;        // (OPT) Referring physician name
   protected String mStationName;               // (OPT) Machine id by which exam was acquired
   protected ArrayList mReferencedStudies;      // (OPT) References to the studies which appear in this report
   protected String mStudyDescription;          // (OPT) For user convenience when viewing directories
   protected String mSeriesDescription;         // (OPT) For user convenience when viewing directories
   protected PersonName mPerformingPhysician;   // (OPT) User who performed the planning
   protected String mDerivationDescription;     // (OPT) Type of study
   protected String mSeriesInstanceUID;         // (REQ) Series id - combine with study id
   protected String mStudyInstanceUID;          // (REQ) Study id - combine with series id
   protected String mStudyID;                   // (OPT) Integer study number - combine with study instance UID
   protected int mSeriesNumber;                 // (REQ) Number of series in parent study.
   protected int mInstanceNumber;               // (REQ) Number of instance in series.  In FORCE_SINGLE_SERIES mode,
                                                // the report goes first or last depending on Feature Manager settings.
   protected String mModImageDescription;       // (OPT) Image description

   // Information which is needed to correctly handle OV specific information
   protected String mOVGroupOwner;              // (REQ) Identifies the creator of the private group

   /**
    * Read from the original study only when the strategy is not NONE; otherwise it stays 0 and is
    * never used, because makeSeriesNumber() returns -1 under NONE.
    */
   private int mLargestPreExistingSeries;  // Used in assigning series numbers when creating secondary captures.
   /**
    * Counts annotated images made through this object. Each instance has its own counter, so
    * successive calls on the same object get successive instance numbers.
    */
   private int mImageCount;                // Counter to keep track of derived image order -- used in FORCE_SINGLE_SERIES mode.
   protected ArrayList mImageReferences;   // Image references of the original study, set when the report is built

   /**
    * Set by a field initializer, so it is read from the feature manager when the object is built,
    * before the constructor body runs. An unrecognised setting makes construction throw
    * IllegalStateException.
    */
   private transient int mSeriesNumStrategy = getSeriesNumberingStrategy();


   /**
    * -1 means no series number has been assigned yet. setSecondaryCaptureInfo() only computes a
    * number while the value is negative.
    */
   protected StudyMetaInfo() {
      mSeriesNumber = -1;
   }


   /* (non-Javadoc)
    * @see com.dranora.examstorage.StudyMetaInfoInterface#exportStudyInfo(com.dranora.examstorage.ImageDataSet)
    */
   public abstract void exportStudyInfo(ImageDataSet data);

   /* (non-Javadoc)
    * @see com.dranora.examstorage.StudyMetaInfoInterface#setSecondaryCaptureInfo(com.dranora.examstorage.dicom.DicomStudy, int)
    */
   public void setSecondaryCaptureInfo(DicomStudy orig, int purpose) {
      // Get handle to info of original study
      StudyMetaInfo origStudy = (StudyMetaInfo)orig.getStudy();

      // Get largest existing series number
      if (mSeriesNumStrategy != SERIES_NUMBERING_STRATEGY_NONE) {
         // Must be read before makeSeriesNumber() below, which bases LOW and HIGH numbering on it.
         mLargestPreExistingSeries = orig.getLargestPreExistingSeries();
      }

      // Transfer information from original study
      mSeriesDate = getGenerationDate();
      // Date and time come from the current series and are stored there on first use, so every
      // derived object of that series carries the same series date and time.
      mSeriesTime = getGenerationTime();
      mOrigStudyDate = origStudy.mOrigStudyDate;
      mOrigStudyTime = origStudy.mOrigStudyTime;
      mAccessionNum = origStudy.mAccessionNum;
      mInstitutionName = origStudy.mInstitutionName;
      mReferringPhysician = origStudy.mReferringPhysician;
      mStationName = origStudy.mStationName;
      mStudyDescription = origStudy.mStudyDescription;
      // The performing physician is the current user, not the original study's value.
      mPerformingPhysician = new PersonName(Environment.getCurrentUserName());
      // The original study's list object is shared, not copied, so changes made through either
      // object are seen by both.
      mReferencedStudies = origStudy.mReferencedStudies;

      // Study ids are the same
      mStudyInstanceUID = origStudy.mStudyInstanceUID;
      // Study identity is inherited so the derived objects file under the original study. Only the
      // series differs.
      mStudyID = origStudy.mStudyID;

      // Set series number unless one has already been assigned
      if (mSeriesNumber < 0) {
         // A number set earlier through setSeriesNum() is kept. Under the NONE strategy the result
         // is -1, so the number stays unassigned.
         mSeriesNumber = makeSeriesNumber(purpose);
      }

      // Set OV group owner extension
      mOVGroupOwner = generateOwner("Example Imaging Corp.");

      // An unknown purpose first throws in makeImageDescription(). The fields copied above are
      // then already overwritten, but the object is not marked complete.
      mSeriesDescription = makeSeriesDescription(purpose);
      mModImageDescription = makeImageDescription(purpose);

      // In single-series mode the report and the images share the report series UID. Their order
      // inside that series comes only from the instance numbers.
      if (OVFeatureManager.getForceSingleSeries()) {  // Special case -- all derived images go in the same series
         mSeriesInstanceUID = Series.getCurrentSeries().getReportSeriesUID();
         switch (purpose) {
            case 2:   // annotated X-ray
               mDerivationDescription = "X-Ray with Planning Annotations.";
               mInstanceNumber = makeImageInstanceNum();
               break;
            case 1:   // report
               mDerivationDescription = "Record of Orthopedic Planning.";
               // Must be set before makeReportInstanceNum(), which reads its size when the report
               // goes last.
               mImageReferences = orig.getImageReferences();
               mInstanceNumber = makeReportInstanceNum();
               break;
            default:
               throw new IllegalArgumentException("Unknown purpose code: " + purpose);
         }
      } else {    // Case is normal use
         // Series UID, description and instance number depend on purpose
         switch (purpose) {
            case 2:   // annotated X-ray
               mDerivationDescription = "X-Ray with Planning Annotations.";
               mSeriesInstanceUID = Series.getCurrentSeries().getImageSeriesUID();
               mInstanceNumber = makeImageInstanceNum();
               break;
            case 1:   // report
               mDerivationDescription = "Record of Orthopedic Planning.";
               mSeriesInstanceUID = Series.getCurrentSeries().getReportSeriesUID();
               // In normal mode the report sits alone in its own series, so its instance number is
               // fixed at 0.
               mInstanceNumber = 0;
               mImageReferences = orig.getImageReferences();
               break;
            default:
               throw new IllegalArgumentException("Unknown purpose code: " + purpose);
         }
      }

      // Interface is now complete
      setComplete(true);
   }


   // ----------------------------------------------------------------------------------------------------------------
   //                                             Private data manipulation
   // ----------------------------------------------------------------------------------------------------------------

   private String makeImageDescription(int purpose) {
      // Example: purpose 1 gives "DranoRa Report " followed by the current date and time. The
      // timestamp uses the JVM default locale and the moment of this call, not the series
      // generation time.
      StringBuffer description = new StringBuffer();
      switch (purpose) {
         case 2:
            description.append("DranoRa Annotated Image");
            break;
         case 1:
            description.append("DranoRa Report");
            break;
         default:
            throw new IllegalArgumentException("Unknown purpose code: " + purpose);
      }

      // Add timestamp
      description.append(" ");
      Date now = new Date();
      DateFormat med = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
      description.append(med.format(now));

      return description.toString();
   }


   /**
    * Example: exam name "Hip", purpose 2 gives "Hip (Images)". With no name it gives "DranoRa
    * Annotated Images" plus a timestamp. In single-series mode the purpose adds no suffix and is
    * not checked here.
    */
   private String makeSeriesDescription(int purpose) {
      String examName = Series.getCurrentSeries().getUserInputExamName();

      // Series description
      StringBuffer description = new StringBuffer();
      if (OVFeatureManager.getForceSingleSeries()) {
         if (examName == null) {
            description.append("DranoRa Planning Record");
         } else {
            description.append(examName);
         }
      } else {
         switch (purpose) {
            case 2:
               if (examName == null) {
                  description.append("DranoRa Annotated Images");
               } else {
                  description.append(examName);
                  description.append(" (Images)");
               }
               break;
            case 1:
               if (examName == null) {
                  description.append("DranoRa Report");
               } else {
                  description.append(examName);
                  description.append(" (Report)");
               }
               break;
            default:
               throw new IllegalArgumentException("Unknown purpose code: " + purpose);
         }
      }

      // Add timestamp to name if user hasn't named the exam
      if (examName == null) {
         description.append(" ");
         Date now = new Date();
         DateFormat med = LocaleFactory.getLanguageInstance().getDateTimeInstance(DateFormatStyle.MEDIUM, DateFormatStyle.MEDIUM);
         description.append(med.format(now));
      }
      return description.toString();
   }


   // Trims the owner string and pads it with a space so its length is always even.
   private String generateOwner(String owner) {
      // DICOM values must have even length; e.g. "ABC" becomes "ABC ". A null owner is returned
      // unchanged.
      if (owner != null) {
         owner = owner.trim();
         if ((owner.length() % 2) != 0) {
            owner = owner + " ";
         }
      }
      return owner;
   }


   // ----------------------------------------------------------------------------------------------------------------
   //                                             Data manipulation
   // ----------------------------------------------------------------------------------------------------------------


   protected void setOwner(String name) {
      // Goes through the same trimming and padding as the owner set in setSecondaryCaptureInfo().
      mOVGroupOwner = generateOwner(name);
   }

   /* (non-Javadoc)
    * @see com.dranora.examstorage.StudyMetaInfoInterface#setSeriesNum(int)
    */
   public void setSeriesNum(int seriesNum) {
      // Setting a value of 0 or more before setSecondaryCaptureInfo() stops automatic numbering
      // for this object.
      mSeriesNumber = seriesNum;
   }

   /* (non-Javadoc)
    * @see com.dranora.examstorage.StudyMetaInfoInterface#getSeriesNum()
    */
   public int getSeriesNum() {
      return mSeriesNumber;
   }


   public void cleanup() {
   }


   // ----------------------------------------------------------------------------------------------------------------
   //                                      Interface methods other than data manipulation
   // ----------------------------------------------------------------------------------------------------------------


   /* (non-Javadoc)
   * @see com.dranora.examstorage.StudyMetaInfoInterface#isComplete()
    */
   public boolean isComplete() {
      return mIsComplete;
   }

   /* (non-Javadoc)
    * @see com.dranora.examstorage.StudyMetaInfoInterface#wasMadeByUs()
    */
   public boolean wasMadeByUs() {
      boolean wasMade = false;
      // A prefix match without the trailing period still accepts the owner after generateOwner()
      // has padded it. A null owner counts as not made by us.
      if (mOVGroupOwner != null) {
         wasMade = mOVGroupOwner.startsWith("Example Imaging Corp");
      }
      return wasMade;
   }

   /* (non-Javadoc)
    * @see com.dranora.examstorage.StudyMetaInfoInterface#getAccessionID()
    */
   public String getAccessionID() {
      return mAccessionNum;
   }

   /* (non-Javadoc)
    * @see com.dranora.examstorage.StudyMetaInfoInterface#getStudyInstanceUID()
    */
   public String getStudyInstanceUID() {
      return mStudyInstanceUID;
   }

   /* (non-Javadoc)
    * @see com.dranora.examstorage.StudyMetaInfoInterface#getStudyID()
    */
   public String getStudyID() {
      return mStudyID;
   }

   /* (non-Javadoc)
    * @see com.dranora.examstorage.StudyMetaInfoInterface#getStudyDescription()
    */
   public String getStudyDescription() {
      return mStudyDescription;
   }

   /* (non-Javadoc)
    * @see com.dranora.examstorage.StudyMetaInfoInterface#getSeriesDescription()
    */
   public String getSeriesDescription() {
      return mSeriesDescription;
   }

   /* (non-Javadoc)
    * @see com.dranora.examstorage.StudyMetaInfoInterface#getSeriesInstanceUID()
    */
   public String getSeriesInstanceUID() {
      return mSeriesInstanceUID;
   }


   /**
    * Returns the output generation date of the current series, setting it to today's date if not yet set.
    *
    * @return  The generation date.
    */
   protected String getGenerationDate() {
      // The first caller fixes the date for the whole current series. Later callers get the stored
      // value, so all outputs of one series agree.
      String generationDate = Series.getCurrentSeries().getOutputGenerationDate();
      if (generationDate == null) {
         Series.getCurrentSeries().setOutputGenerationDate(DicomUtils.getTodaysDate());
         generationDate = Series.getCurrentSeries().getOutputGenerationDate();
      }
      return generationDate;
   }


   /**
    * Returns the output generation time of the current series, setting it to the current time if not yet set.
    *
    * @return  The generation time.
    */
   protected String getGenerationTime() {
      // Same rule as getGenerationDate(): the first caller fixes the time for the series.
      String generationTime = Series.getCurrentSeries().getOutputGenerationTime();
      if (generationTime == null) {
         Series.getCurrentSeries().setOutputGenerationTime(DicomUtils.getTimeNow());
         generationTime = Series.getCurrentSeries().getOutputGenerationTime();
      }
      return generationTime;
   }


   protected void setComplete(boolean complete) {
      mIsComplete = complete;
   }


   /**
    * Example with largest existing series 5. LOW gives report 6 and image 7. HIGH with high number
    * 1000 gives report 1000 and image 1001. HIGH with largest 1200 gives 1201 and 1202. NONE gives
    * -1.
    */
   private int makeSeriesNumber(int purpose) {
      int rtn = -1;

      // Choose root for series number
      int root = -1;
      switch (mSeriesNumStrategy) {
         case SERIES_NUMBERING_STRATEGY_NONE:
            break;
         case SERIES_NUMBERING_STRATEGY_LOW:
            root = mLargestPreExistingSeries;
            break;
         case SERIES_NUMBERING_STRATEGY_HIGH:
            // True when the largest existing number is at or above the configured high number, so
            // new numbers never collide with existing ones.
            if (mLargestPreExistingSeries > OVFeatureManager.getSeriesHighNumber() - 1) {
               root = mLargestPreExistingSeries;
            } else {
               root = (OVFeatureManager.getSeriesHighNumber() - 1);
            }
            break;
         default:
            throw new IllegalStateException("Unknown Series Numbering Strategy code: " + mSeriesNumStrategy);
      }

      if (root >= 0) {
         // Choose offset in series
         switch (purpose) {
            case 2:
               // In single-series mode images share the report's series, so both get root + 1.
               if (OVFeatureManager.getForceSingleSeries()) {
                  rtn = root + 1;
               } else {
                  rtn = root + 2;
               }
               break;
            case 1:
               rtn = root + 1;
               break;
            default:
               throw new IllegalStateException("Unknown purpose code: " + purpose);
         }
      }

      return rtn;
   }


   /**
    * Example: with 3 image references and the report last, the report gets 3 and the images get 0
    * to 2. With the report first, it gets 0.
    */
   private int makeReportInstanceNum() {
      int imagePosition = 0;

      if (OVFeatureManager.reportPositionLast() && (mImageReferences != null)) {
         imagePosition = mImageReferences.size();
      }

      return imagePosition;
   }


   /**
    * Example: with the report first, three images get 1, 2 and 3. With the report last, they get
    * 0, 1 and 2.
    */
   private int makeImageInstanceNum() {
      int imagePosition = 0;

      imagePosition = mImageCount;

      // When the report comes first, images are shifted up by one.
      if (!OVFeatureManager.reportPositionLast()) {
         imagePosition++;
      }

      mImageCount++;

      return imagePosition;
   }


   private int getSeriesNumberingStrategy() {
      String strategy = OVFeatureManager.getSeriesNumberStrategy();
      // Matching ignores case. Any other text throws, which fails construction because this runs
      // from a field initializer.
      if (strategy.equalsIgnoreCase("None")) {
         return SERIES_NUMBERING_STRATEGY_NONE;
      } else if (strategy.equalsIgnoreCase("Low")) {
         return SERIES_NUMBERING_STRATEGY_LOW;
      } else if (strategy.equalsIgnoreCase("High")) {
         return SERIES_NUMBERING_STRATEGY_HIGH;
      }
      throw new IllegalStateException("Unknown series numbering strategy: " + strategy);
   }

}
