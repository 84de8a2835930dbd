package com.dranora.ortho.series;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.examstorage.dicom.DicomUtils;
import com.dranora.gui.customfields.CustomFields;
import com.dranora.gui.dialogs.MessageDialogController;
import com.dranora.gui.dialogs.MessageDialogManager;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.propertiesdialog.ItemPropertiesDialog;
import com.dranora.license.LicenseManager;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.bodymodel.BasicBodyModel;
import com.dranora.ortho.bodymodel.BodyModel;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.TimePassing;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.gui.editors.BasicEditor;
import com.dranora.ortho.gui.editors.basicview.BasicViewEditor;
import com.dranora.ortho.gui.editors.basket.InBasketEditor;
import com.dranora.ortho.gui.editors.examination.ExaminationEditor;
import com.dranora.ortho.gui.editors.finish.FinishEditor;
import com.dranora.ortho.gui.editors.notepad.NotepadEditor;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.TemplateDB;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.report.ReportPanel;
import com.dranora.ortho.series.transfer.DataTransfer;
import com.dranora.ortho.series.transfer.SaveType;
import com.dranora.ortho.series.transfer.SeriesTransfer;
import com.dranora.ortho.series.transfer.TransferException;

import java.io.File;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Series is the parent object of all data
 * relevant to one dataset.
 * The Series holds description of the patient,
 * the examination and the measurements. It also
 * holds the X-ray objects and current select
 * definition in use.
 * @see TemplatingViewList
 * @see Measurements
 * @see PatientDetails
 **/

public class Series implements DranoRaArchivable {
    /** Resource Bundle (package) */
    private static final OVResourceBundle mResBundle
            = OVResourceBundle.getBundle(
                    "com.dranora.ortho.series.ResBundle");

    /**
     * Disposal codes for endSeries. Any other value makes DisposalController.run throw
     * IllegalArgumentException.
     */
    public static final int KILL = 1;
    public static final int COMMIT = 2;
    public static final int SAVE = 3;
    public static final int DELETE = 4;
    
    /**
     * Change types for notifyCurrViewChange; any other value throws.
     */
    private static final int LOSING_CURRENCY = 1;
    private static final int GAINED_CURRENCY = 2;
    
    /**
     * Workflow stage codes. getEditor returns null for NONE and for unknown values.
     */
    public static final int NONE = 101;
    public static final int EXAMINATION = 102;
    public static final int WORKING = 103;
    public static final int FINISH = 104;
    public static final int NOTEPAD = 105;
    
    /**
     * This starts as an empty series rather than null. setStorage replaces it.
     */
    private static Series mCurrentSeries = new Series();
    /** Unhappy with this as a static, but works for
     * the moment - currently need to know the series
     * when restoring an archive. */

    private String mExamName;
    private PatientDetails mPatient;

    private TemplatingViewList mViews;
    private final Set<BodyModel> mBodyModels;
    private ProcedureList mProcedureList;
    private Measurements mMeasurements;
    private boolean mReadOnly;

    private String mCommittingUser;
    private String mCommittingInstitution;
    private Date mCommittingDate;
    private String mSavingUser;
    private String mSavingInstitution;
    private Date mSavingDate;

    private Species mSpeciesType = Species.HUMAN;
    private boolean mPaediatricAssessmentIncluded = false;
    private boolean mLimbDeformityIncluded = false;
    private boolean mPostOpEnabled = false;
    private boolean mTraumaIncluded = false;
    private boolean mSpinalIncluded = false;
    private boolean mFuturesEnabled = false;
    private boolean mTLAEnabled = false;

    /**
     * -1 means not set, and clearSeries restores it.
     */
    private int mImageSeriesNumber = -1;
    private int mReportSeriesNumber = -1;
    private transient ExaminationStorage mStorage;

    private final transient List<CurrViewChangeListener> mCurrViewChangeListeners;
    private transient ExaminationEditor mExaminationEditor;
    private transient NotepadEditor mNotepadEditor;
    private transient FinishEditor mFinishEditor;
    private transient TemplatingView mCurrentView;
    private transient boolean mDirty;
    private transient boolean mEditingIdle = false;
    private transient boolean mTempXRays;

    private transient boolean mMarkUnsaved = false;
    private transient String mImageSeriesUID = null;
    private transient boolean mOperationLocked = false;
    private transient DataTransfer mTransfer = SeriesTransfer.NO_TRANSFER;
    /**
     * True once a restored archive has supplied feature flags, so edit() keeps them.
     */
    private transient boolean mPreferenceSetup = false;

    /** Copied item and scale, for pasting into other views. */
    private transient Displayable mCopyItem = null;
    private transient Scaling mCopyScale = null;

    // Date and time strings which are set once when the first
    // report is generated, and reused for any subsequent reports.
    private transient String mOutputGenerationDate;
    private transient String mOutputGenerationTime;
    private transient boolean tRestoringInProgress = false;
    private transient CustomFields mRestoreCustomFields;
    /**
     * Created only by restoreSeries, so tag 3150 in restoreObjectArchiveData needs a series made
     * that way.
     */
    private transient HashSet<Measurements.MeasurementItemArchive> mRestoredMeasurementItems;

    /**
     * Order matters here. initialise must create the lists that clearSeries clears, and the two
     * final collections must exist before clearSeries disposes them. With mStorage still null,
     * unlock does nothing.
     */
    private Series() {
        initialise();
        mCurrViewChangeListeners = new ArrayList<CurrViewChangeListener>();
        mBodyModels = new HashSet<BodyModel>();
        clearSeries(false);
    }

    /**
     * Create Series object in just enough of a state
     * to be filled with archive data and/or X-rays
     * @param restore Restoration object holding the incoming data.
     */

    public static Series restoreSeries(ObjectRestoreStream restore) {
        // The stream is not read here. The series is filled by later restoreObjectArchiveData
        // calls and finished by restoreToAction.
        Series series = Series.newSeries();
        series.tRestoringInProgress = true;
        // Must start false. restoreObjectArchiveData sets it only when the archive holds a feature
        // flag, so an archive without flags still takes its flags from preferences in edit().
        series.mPreferenceSetup = false; // Don't reload preference data.
        series.mRestoredMeasurementItems = new HashSet<Measurements.MeasurementItemArchive>();

        return series;
    }

    /**
     * Creates a new Series object.
     */
    public static Series newSeries() {
        return new Series();
    }

    private void initialise() {
        mProcedureList = new ProcedureList();
        mViews = new TemplatingViewList();
        mMeasurements = new Measurements();
    }

    /**
     * @return The current series.
     */
    public static Series getCurrentSeries() {
        return mCurrentSeries;
    }
    
    public static void setCurrentSeries(Series ser) {
        mCurrentSeries = ser;
    }

    /**
     * Returns the set of potential body models for the current procedure.
     * The types of the contained objects will depend on the birthed
     * series.
     */
    public Set getBodyModels() {
        // The returned view cannot be modified. An equal body model added twice is stored once,
        // and addBodyModel returns false.
        return Collections.unmodifiableSet(mBodyModels);
    }

    /**
     * Adds the given body model to the current series.
     */
    public boolean addBodyModel(BodyModel bodyModel) {
        return mBodyModels.add(bodyModel);
    }

    public boolean removeBodyModel(BodyModel bodyModel) {
        return mBodyModels.remove(bodyModel);
    }
    
    /**
     * True when any view exists, current or not.
     */
    public boolean hasViewedXrays() {
        boolean hasViewed = false;

        if (getViewList().size() > 0) {
            hasViewed = true;
        }

        return hasViewed;
    }

    public boolean hasVisibleXrays() {
        return (mCurrentView != null);
    }

    public boolean hasScaled() {
        boolean hasScaled = false;

        for (int i = 0; i < getViewList().size(); ++i) {
            final TemplatingView view = getViewList().get(i);
            if (view.isScaled()) {
                hasScaled = true;
                break;
            }
        }

        return hasScaled;
    }

    /**
     * Get the species type used for this examination.
     */
    public final Species getSpeciesType() {
        return mSpeciesType;
    }

    /**
     * Get the species type used for the examination's series if
     * available, otherwise get it from the product.
     */
    public static Species getSpeciesType(Series series) {
        // A series that is null or empty (see isEmpty) defers to the product species. The flag
        // overloads below defer to preferences in the same way.
        if (series == null || series.isEmpty()) {
            return OVFeatureManager.getProductSpecies();
        } else {
            return series.getSpeciesType();
        }
    }

    /**
     * Returns true if this examination uses the paediatric
     * assessment feature, and false if it does not.
     */
    public final boolean isPaediatricAssessmentEnabled() {
        return mPaediatricAssessmentIncluded;
    }

    /**
     * Returns true if the examination, if it is available, uses
     * the paediatric assessment feature, and false if it does not.
     * If the examination is undefined, the current preference value is used.
     * @param series The current examination if known, or null
     *  if one is not yet open.
     */
    public static boolean isPaediatricAssessmentEnabled(Series series) {
        if (series == null || series.isEmpty()) {
            return OVPreferences.isPaediatricAssessmentEnabled();
        } else {
            return series.isPaediatricAssessmentEnabled();
        }
    }

    /**
     * Returns true if this examination uses the LEA
     * feature, and false if it does not.
     */
    public final boolean isLimbDeformityEnabled() {
        return mLimbDeformityIncluded;
    }

    /**
     * Returns true if the examination, if it is available, uses
     * the LEA assessment feature, and false if it does not.
     * If the examination is undefined, the current preference value is used.
     * @param series The current examination if known, or null
     *  if one is not yet open.
     */
    public static boolean isLimbDeformityEnabled(Series series) {
        if (series == null || series.isEmpty()) {
            return OVPreferences.isLimbDeformityEnabled();
        } else {
            return series.isLimbDeformityEnabled();
        }
    }

    /**
     * Returns true if this examination is categorised
     * as a post-operative one, and false if it is not.
     */
    public final boolean isPostOpEnabled() {
        return mPostOpEnabled;
    }

    /**
     * Returns true if the examination, if it is available, is
     * categorised as a post-operative one, and false if it does not.
     * If the examination is undefined, the current preference value is used.
     * @param series The current examination if known, or null
     *  if one is not yet open.
     */
    public static boolean isPostOpEnabled(Series series) {
        if (series == null || series.isEmpty()) {
            return OVPreferences.isPostOpEnabled();
        } else {
            return series.isPostOpEnabled();
        }
    }

    /**
     * Returns true if this examination uses the Spinal
     * feature, and false if it does not.
     */
    public final boolean isSpinalEnabled() {
        return mSpinalIncluded;
    }

    /**
     * Returns true if the examination, if it is available, uses
     * the Spinal feature, and false if it does not.
     * If the examination is undefined, the current preference value is used.
     * @param series The current examination if known, or null
     *  if one is not yet open.
     */
    public static boolean isSpinalEnabled(Series series) {
        if (series == null || series.isEmpty()) {
            return OVPreferences.isSpinalEnabled();
        } else {
            return series.isSpinalEnabled();
        }
    }

    /**
     * Returns true if this examination is categorised
     * as a trauma one, and false if it is not.
     */
    public final boolean isTraumaEnabled() {
        return mTraumaIncluded;
    }

    /**
     * Returns true if the examination, if it is available, is
     * categorised as a trauma one, and false if it does not.
     * If the examination is undefined, the current preference value is used.
     * @param series The current examination if known, or null
     *  if one is not yet open.
     */
    public static boolean isTraumaEnabled(Series series) {
        if (series == null || series.isEmpty()) {
            return OVPreferences.isTraumaEnabled();
        } else {
            return series.isTraumaEnabled();
        }
    }

    /**
     * Elective procedures are always enabled.
     * @param series The current examination if known, or null
     *  if one is not yet open.
     */
    @SuppressWarnings("unused")
    public static boolean isElectiveEnabled(Series series) {
        return true;
    }

    /**
     * Returns true if this examination is categorised
     * as a futures one, and false if it is not.
     */
    public final boolean isFuturesEnabled() {
        return mFuturesEnabled;
    }

    /**
     * Returns true if the examination, if it is available, is
     * categorised as a futures one, and false if it does not.
     * If the examination is undefined, the current preference value is used.
     * @param series The current examination if known, or null
     *  if one is not yet open.
     */
    public static boolean isFuturesEnabled(Series series) {
        if (series == null || series.isEmpty()) {
            return OVPreferences.isFuturesEnabled();
        } else {
            return series.isFuturesEnabled();
        }
    }

    /**
     * Returns true if this examination is categorised
     * as a TLA one, and false if it is not.
     */
    public final boolean isTLAEnabled() {
        return mTLAEnabled;
    }

    /**
     * Returns true if the examination, if it is available, is
     * categorised as a TLA one, and false if it does not.
     * If the examination is undefined, the current preference value is used.
     * @param series The current examination if known, or null
     *  if one is not yet open.
     */
    public static boolean isTLAEnabled(Series series) {
        if (series == null || series.isEmpty()) {
            return OVPreferences.isTLAEnabled();
        } else {
            return series.isTLAEnabled();
        }
    }

    public Measurements getMeasurements() {
        return mMeasurements;
    }

    public PatientDetails getPatient() {
        return mPatient;
    }

    public TemplatingView getCurrentView() {
        return mCurrentView;
    }

    /**
     * This needs a notepad editor, which edit() or restoreToAction creates and clearSeries
     * removes; saveObjectArchiveData depends on it.
     */
    public CustomFields getNoteFields() {
        return mNotepadEditor.getCustomFields();
    }

    public RemoteResource getSeriesPath() {
        if (mStorage != null) {
            return mStorage.getSeriesPath();
        }
        return null;
    }

    public String getExamID() {
        if (mStorage == null) {
            return null;
        }
        return mStorage.getExamID();
    }

    /**
     * Returns the user given exam name, falling back to the
     * exam name of the storage.
     */
    public String getExamName() {
        // A user-given name wins over the storage name. The result is null when neither exists.
        String examName = null;

        if (mExamName != null) {
            examName = mExamName;
        } else if (mStorage != null) {
            examName = mStorage.getExamName();
        }

        return examName;
    }

    /**
     * Returns the user given exam name without default value generation.
     */
    public String getUserInputExamName() {
        return mExamName;
    }

    public void setExamName(String examName) {
        mExamName = examName;
    }

    /**
     * Sets the shared date string that can be used by all output
     * reports after the first one.
     */
    public void setOutputGenerationDate(String date) {
        mOutputGenerationDate = date;
    }

    /**
     * Sets the shared time string that can be used by all output
     * reports after the first one.
     */
    public void setOutputGenerationTime(String time) {
        mOutputGenerationTime = time;
    }

    public void setImageSeriesNumber(int serNum) {
        mImageSeriesNumber = serNum;
    }

    public void setReportSeriesNumber(int serNum) {
        mReportSeriesNumber = serNum;
    }

    /**
     * Returns the life stage of the first procedure in this examination.
     */
    public LifeStage getBaseLifeStage() {
        // Only the first procedure counts; an empty list gives LifeStage.ALL.
        LifeStage defaultLifeStage = LifeStage.ALL;
        Iterator i = getProcedureList().iterator();

        if (i.hasNext()) {
            defaultLifeStage = ((ProcedureData) i.next()).getUserSelection().getLifeStage();
        }

        return defaultLifeStage;
    }

    /**
     * Returns the procedure type of the first procedure in this examination.
     */
    public ProcedureType getBaseProcedureType() {
        // Only the first procedure counts; an empty list gives NOT_SET.
        ProcedureType baseProcedureType = ProcedureType.NOT_SET;
        Iterator i = getProcedureList().iterator();

        if (i.hasNext()) {
            baseProcedureType = ((ProcedureData) i.next()).getUserSelection().getProcedureType();
        }

        return baseProcedureType;
    }
    
    public boolean getReadOnly() {
        return mReadOnly;
    }

    public String getOutputGenerationDate() {
        return mOutputGenerationDate;
    }

    public String getOutputGenerationTime() {
        return mOutputGenerationTime;
    }

    public int getImageSeriesNumber() {
        return mImageSeriesNumber;
    }

    /**
     * Returns the report series number, or the image series number
     * if a single series is forced or no report series number is set.
     */
    public int getReportSeriesNumber() {
        // Example: image number 3 with report number -1 returns 3. With single series forced, 3 is
        // returned whatever the report number.
        if (OVFeatureManager.getForceSingleSeries() || mReportSeriesNumber == -1) {
            return mImageSeriesNumber;
        }
        return mReportSeriesNumber;
    }

    public TemplatingViewList getViewList() {
        return mViews;
    }

    
    public void rememberUserSelection(int fieldID, int selectedCode) {
        // Now all specific to current ProcedureData.
    }

    /**
     * Returns the user name of the user who committed this examination, if
     * this examination was archived.
     * @see #getSaveUser()
     */
    public String getCommittingUser() {
        return mCommittingUser;
    }
    
    /**
     * Returns the institution of the user who committed this examination, if
     * this examination was archived.
     * @see #getSaveInstitution()
     */
    public String getCommittingInstitution() {
        return mCommittingInstitution;
    }
    
    /**
     * Returns the name of the user who saved this examination, if this
     * examination was archived.
     * @see #getCommittingUser
     */
    public String getSaveUser() {
        return mSavingUser;
    }

    /**
     * Returns the institution of the user who saved this examination, if this
     * examination was archived.
     * @see #getCommittingInstitution
     */
    public String getSaveInstitution() {
        return mSavingInstitution;
    }
    
    /**
     * Returns the name of the user who is currently templating this examination.
     */
    public String getTemplatingUser() {
        return Environment.getAPI().getFullUserName();
    }
    
    /**
     * Returns the institution of the user who is currently templating this examination.
     */
    public String getTemplatingInstitution() {
        // Null without the license system. The commit and save records store this value.
        if (OVFeatureManager.useLicenseSystem()) {
            return LicenseManager.getManager().getInstitutionName();
        }
        return null;
    }
    
    /**
     * Returns the date that this examination has been committed.
     * @see #getSaveDate()
     */
    public Date getCommitDate() {
        return mCommittingDate;
    }

    /**
     * Returns the date that this examination has been saved.
     * @see #getCommitDate()
     */
    public Date getSaveDate() {
        return mSavingDate;
    }

    ExaminationEditor getExaminationEditorPanel() {
        return mExaminationEditor;
    }
    
    /**
     * Set by startView and cleared by save, restoreToAction and clearSeries.
     */
    public boolean okToClose() {
        return !mDirty;
    }

    
    /**
     * Get the BasicEditor of the current stage of the work flow.
     */
    public BasicEditor getCurrentEditor() {
        return MainFrame.getFrame().getCurrentCurtainPanel();
    }

    /**
     * Method for giving direct access to editors after
     * calling Series.edit() (or creation of editor through
     * some other method).
     * @param workFlowStage a value from the set of constants
     * which describe where in the work flow this editor
     * lies (e.g. Series.EXAMINATION).
     * @return the editor requested, or null if not available
     */    
    public BasicEditor getEditor(int workFlowStage) {
        switch (workFlowStage) {
        case EXAMINATION:
            return getExaminationEditorPanel();
        case FINISH:
            return mFinishEditor;
        case NOTEPAD:
            return mNotepadEditor;
        case WORKING:
            TemplatingView currView = getCurrentView();
            if (currView != null) {
                return currView.getCurrentEditor();
            } else {
                return null;
            }    
        default:
            return null;
        }
    }


    /**
     * Call this to set the current view.
     */
    public void setCurrentView(TemplatingView view) {
        // The current view changes only when notifyCurrViewChange(LOSING_CURRENCY) returns true.
        // Listeners are told GAINED_CURRENCY only after the field has been updated.
        if (null == view) {
            if (mCurrentView != null) {
                if (notifyCurrViewChange(LOSING_CURRENCY)) {
                    mCurrentView = null;
                    notifyCurrViewChange(GAINED_CURRENCY);
                }
            }
        } else if (!view.isSameAs(mCurrentView)) {
            if (notifyCurrViewChange(LOSING_CURRENCY)) {
                // A view is made current only if an equal view (by isSameAs) is already in mViews;
                // otherwise mCurrentView keeps its old value.
                for (int i = 0; i < mViews.size(); i++) {
                    TemplatingView v = mViews.get(i);
                    if (v != null && v.isSameAs(view)) {
                        mCurrentView = view;
                        notifyCurrViewChange(GAINED_CURRENCY);
                        break;
                    }
                }
            }
        }
    }

    public void setMarkUnsaved(boolean markUnsaved) {
        mMarkUnsaved = markUnsaved;
    }

    public void updateViewDisplaysLater() {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    updateViewDisplays();
                }
            }
        );
    }

    public void updateViewDisplays() {
        // This must run on the event dispatch thread; other threads use updateViewDisplaysLater.
        assert SwingUtilities.isEventDispatchThread()
                : "Non EDT calling Series.updateViewDisplays()";
        
        getViewList().updateDisplays();
    }

    
    /**
     * Locks the series so that no operations 
     * capable of changing the X-ray data or
     * measurements in mViews may be executed.
     */
    public void setOperationLock(boolean lock) {
        mOperationLocked = lock;
    }
    
    /**
     * Storage, when present, receives the details before the field is set.
     */
    public void setPatientDetails(PatientDetails patient) {
        if (mStorage != null) {
            mStorage.savePatientDetails(patient);
        }
        mPatient = patient;
    }

    public ExaminationStorage getStorage() {
        return mStorage;
    }

    /**
     * This makes the series current. For an archived or saved storage, restoreToAction runs and
     * needs getPatientDetails to return non-null, or it throws IllegalStateException.
     */
    public void setStorage(ExaminationStorage store) {
        mStorage = store;

        setCurrentSeries(this);

        if (store.isArchive() || store.isSave()) {
            //Archive exists so attempt to restore from archive
            mPatient = store.getPatientDetails();
            restoreToAction(null);
        } else {
            //Or just use any available patient details (new examination)
            mReadOnly = false;
            mPatient = store.getPatientDetails();
        }
    }

    public void cleanUpOnQuit() {
        if (shouldDeleteOnCancel()) {
            deleteSeries();
        } else {
            deleteTempArcFiles();
        }
    }
                
    private boolean deleteSeries() {
        boolean deleted = false;
        
        if (mStorage != null) {
            deleted = mStorage.deleteSeries();
        }
        
        return deleted;
    }

    private void deleteTempArcFiles() {
        if (mStorage != null) {
            mStorage.deleteTempArcFiles();
        }   
    }

    public void restoreArchive() {
        if (mStorage != null) {
            mStorage.restoreArchive();
        } 
    }

    
    /**
     * This only assigns the storage; unlike setStorage, it neither makes the series current nor
     * restores it.
     */
    public void specifyStorage(ExaminationStorage store) {
        mStorage = store;
    }

    public void setTempXRays(boolean temp) {
        mTempXRays = temp;
    }
    
    public boolean isTempXRays() {
        return mTempXRays;
    }

    /**
     * Under forced single series, the report shares the image series UID, creating it if needed.
     * Otherwise each call creates a new UID.
     */
    public String getReportSeriesUID() {
        String reportSeriesUID = null;

        if (OVFeatureManager.getForceSingleSeries()) {
            if (mImageSeriesUID == null) {
                mImageSeriesUID = DicomUtils.createUID(1);
            }
            reportSeriesUID = mImageSeriesUID;
        } else {
            reportSeriesUID = DicomUtils.createUID(1);
        }

        return reportSeriesUID;
    }

    /**
     * The UID is created on first use and kept until clearSeries.
     */
    public String getImageSeriesUID() {
        if (mImageSeriesUID == null) {
            mImageSeriesUID = DicomUtils.createUID(2);
        }
        return mImageSeriesUID;
    }

    
    public void setSeriesTransfer(DataTransfer transfer) {
        mTransfer = transfer;
    }

    private void setCommittingUser(String userName) {
        mCommittingUser = userName;
        mCommittingInstitution = getTemplatingInstitution();
        mCommittingDate = new Date();
    }

    private void setSavingUser(String userName) {
        mSavingUser = userName;
        mSavingInstitution = getTemplatingInstitution();
        mSavingDate = new Date();
    }

    public boolean isSaveReally() {
        boolean save = false;
        if (getStorage() != null) {
            save = getStorage().isSave();
        }
        return save;
    }
    
    /**
     * A read-only saved examination counts as an archive, not a save. Example: storage isSave true
     * and read-only true gives isSave false, isArchive true and isSaveReally true.
     */
    public boolean isSave() {
        boolean save = false;
        if (getStorage() != null) {
            save = getStorage().isSave();
            if (save) {
                //A read-only save does not count as a save.
                save = !getReadOnly();
            }
        }
        return save;
    }

    public boolean isArchive() {
        boolean archive = false;
        if (getStorage() != null) {
            archive = getStorage().isArchive();
            if (!archive) {
                //Treat read-only as an archive.
                archive = getReadOnly();
            }
        }
        return archive;
    }

    public void deleteAllOutputFiles() {
        if (getStorage() != null) {
            getStorage().deleteAllOutputFiles();
        }    
    }
    
    /**
     * A deleteOnCancel value of 1 always deletes. A value of 2 deletes only an examination that is
     * neither archived nor saved. Any other value never deletes.
     */
    public boolean shouldDeleteOnCancel() {
        boolean shouldDelete = false;
        if (OVFeatureManager.deleteOnCancel() == 1) {
            shouldDelete = true;
        } else if ((OVFeatureManager.deleteOnCancel() == 2)
                && !isArchive() && !isSave()) {
            shouldDelete = true;
        }
        return shouldDelete;
    }
    
    /**
     * Rebuilds the main editor panels.
     * Code of this method partially replaces the refresh()
     * call.
     */
    public void rebuildEditors() {
        // In the working stage, every view's editor is updated for its own layer instead of
        // refreshing the current editor.
        BasicEditor currentEditor = getCurrentEditor();
        
        if (currentEditor != null) {
            if (currentEditor.getWorkflowStage() == WORKING) {
                if (mViews != null) {
                    for (int i = 0; i < mViews.size(); ++i) {
                        final TemplatingView view = mViews.get(i);
                        if (view != null) {
                            BasicViewEditor editor = view.getCurrentEditor();
                            if (editor != null) {
                                editor.updateNow(view.getLayerID());
                            }
                        }
                    }
                }
            } else {
                currentEditor.refresh();
            }
        }
    }
    
    
    /**
     * Ends the current examination.
     * @param disposalMethod Disposal flag. Takes values
     * KILL, COMMIT, SAVE, DELETE
     */
    public void endSeries(int disposalMethod) {
        MainFrame frame = MainFrame.getFrame();
        TimePassing.addBusyComponent(frame);
        
        DisposalController controller = new DisposalController(this, disposalMethod);
        // KILL never shows the wait dialog, and a hidden frame runs the controller directly.
        boolean displayDialog = (disposalMethod != KILL);
        if (frame.isShowing() && displayDialog) {
            OVDialogFactory.showHoldMessage(controller.getStartMessage(), mResBundle.getString("Please_Wait"), OVDialogType.INFORMATION, controller);
        } else {
            controller.run();
        }
        
        TimePassing.removeBusyComponent(frame);
    }
    
    
    /**
     * Creates and opens a new TemplatingView for viewing the
     * the given XRay in the user interface TemplatingViewList.
     */
    public void startView(final XRay xray) {
        // The operation lock is set here and not released by this method.
        boolean alreadyOpen = false;

        setOperationLock(true);

        // A procedure must exist before any view is opened.
        if (mProcedureList.isEmpty()) {
            UserSelection currentSelection = new UserSelection(mSpeciesType, LifeStage.ALL);
            initialiseNewProcedureData(currentSelection);
        }

        for (int i = 0; i < mViews.size(); i++) {
            final TemplatingView view = mViews.get(i);

            String xrayID = view.getXRay().getUniqueIdentifier();

            // Views are matched by X-ray identifier. A null identifier never matches, so each such
            // X-ray opens a new view.
            if (xrayID != null && xrayID.equals(xray.getUniqueIdentifier())) {
                alreadyOpen = true;

                setCurrentView(view);
                view.gainedCurrency();
                
                break;
            }
        }

        if (!alreadyOpen) {
            final TemplatingView view = TemplatingView.newTemplatingView(this);
            // The new view marks the series dirty even if a listener then refuses the change. It
            // is added and initialised only when it becomes current, else disposed.
            mDirty = true;
            if (mCurrentView != null) {
                if (notifyCurrViewChange(LOSING_CURRENCY)) {
                    mViews.add(view);
                    mCurrentView = view;
                    view.initialise(xray, mReadOnly);
                    notifyCurrViewChange(GAINED_CURRENCY);
                } else {
                    view.dispose();
                }
            } else {
                // With no current view there is no LOSING_CURRENCY notice, so no listener can
                // refuse.
                mViews.add(view);
                mCurrentView = view;
                view.initialise(xray, mReadOnly);
                notifyCurrViewChange(GAINED_CURRENCY);
            }
        }
    } 

    
    /**
     * Brings the examination editor panel into view.
     */
    public void edit() {

        // Preferences are copied unless a restored archive supplied the flags. The reset below
        // means a second call to edit() reloads preferences over restored values.
        if (!mPreferenceSetup) {
            mSpeciesType = OVFeatureManager.getProductSpecies();
            mPaediatricAssessmentIncluded = OVPreferences.isPaediatricAssessmentEnabled();
            mLimbDeformityIncluded = OVPreferences.isLimbDeformityEnabled();
            mPostOpEnabled = OVPreferences.isPostOpEnabled();
            mSpinalIncluded = OVPreferences.isSpinalEnabled();
            mTraumaIncluded = OVPreferences.isTraumaEnabled();
            mFuturesEnabled = OVPreferences.isFuturesEnabled();
            mTLAEnabled = OVPreferences.isTLAEnabled();
        }
        mPreferenceSetup = false;

        // If we haven't already made an examination editor,
        // create all our workflow editors.
        if (mExaminationEditor == null) {
            if (getPatient().getSourceType() == 102) {
                getPatient().setNationalIDLabel();
            }

            if (getProcedureList().isEmpty()) {
                UserSelection currentSelection = new UserSelection(mSpeciesType, LifeStage.ALL);
                initialiseNewProcedureData(currentSelection);
            }
            
            DisposeUtils.dispose(new MTLDisposable[] { 
                mExaminationEditor, 
                mNotepadEditor, 
                mFinishEditor });          
                      
            mExaminationEditor = new ExaminationEditor();
            mNotepadEditor = new NotepadEditor();
            mFinishEditor = new FinishEditor();

            MainFrame.getFrame().pushCurtainPanel(mExaminationEditor);
        }
    }
    

    /**
     * Method to add new image(s) to a series.
     * @param images List holding array of X-ray image
     * file(s) to add to the series.
     * @return number of images actually added (0 if
     * failed).
     */
    public int addImages(List<File> images) {
        int numAdded = 0;
        
        // A read-only series accepts no images and returns 0.
        if (!mReadOnly) {
        
            Iterator<File> i;

            // A single folder imports only the plain files directly inside it, not subfolders.
            if (images.size() == 1) {
                File file = images.get(0);
                if (file != null && file.isDirectory()) {
                    //Folder given to import...
                    File[] rawList = file.listFiles();
                    List<File> fileList = new ArrayList<File>();
                    int fileCount = (rawList == null) ? 0 : rawList.length;
                    for (int fileN = 0; fileN < fileCount; fileN++) {
                        if (rawList[fileN].isFile()) {
                            fileList.add(rawList[fileN]);
                        }
                    }
                    i = fileList.iterator();
                } else {
                    i = images.iterator();
                }
            } else {
                i = images.iterator();
            }

            // Without storage, a new storage is adopted only if it received images or is an
            // existing archive or save; otherwise nothing is kept.
            if (mStorage == null) {

                // case when you are starting a new series
                ExaminationStorage store = ExaminationStorage.createStorage(i);
                numAdded = store.getImageCount();

                if (numAdded > 0 || store.isArchive() || store.isSave()) {
                    setStorage(store);

                    if (isArchive() || isSave()) {
                        store.restoreArchive();
                    }
                    edit();
                }
            } else {

                while (i.hasNext()) {
                    File curr = i.next();
                    // Only files the storage accepts are counted.
                    if (mStorage.addFile(curr)) {
                        numAdded++;
                    }
                }
            }
            if (mExaminationEditor != null) {
                mExaminationEditor.refreshImageList(this);
            }
        }
        return numAdded;
    }
    
     
    public void addCurrViewChangeListener(CurrViewChangeListener listener) {
        mCurrViewChangeListeners.add(listener);
    }
    

    /****************************************************
        S A V E   D A T A
      ****************************************************/

    public void save(final MessageDialogManager dialog) {
        // The dirty flag is cleared before any step runs, so a failing save still leaves it clear.
        mDirty = false;
        
        ExaminationStorage storage = new ExaminationStorage(getSeriesPath());
        
        if (mMarkUnsaved && (getSeriesPath() != null)) {
            getSeriesPath().markUnsaved();
        }

        // Backups are taken before writing and removed only after reAnalyse.
        storage.backupSaveFiles();

        boolean archiveDone = false;

        //-- REPORT
        if (getReportSaveType() != DataTransfer.SAVE_NONE) {
            dialog.updateMessageText(mResBundle.getString("Writing_report"));
            RemoteResource theReport = null;
            try {
                final ReportPanel panel = new ReportPanel();

                theReport = storage.makeReportFile(this, true, getReportSaveType());

                panel.saveReport(theReport, true, true, getReportSaveType());
                // A DICOM report with archive export carries the archive, so the separate archive
                // write below is skipped.
                if (getReportSaveType() == DataTransfer.SAVE_DICOM
                        && OVFeatureManager.exportArchive(true)) {
                    archiveDone = true;
                }
            } catch (OutOfMemoryError e) {
                // On out of memory, the partial report is deleted and the error is rethrown. Any
                // other exception is only logged, and the save goes on to write the archive.
                System.gc();

                if (theReport != null) {
                    theReport.delete();
                }

                Log.reportException("Report failed ", e);
                throw e;
            } catch (Exception e) {
                Log.reportException(e);
            }
        }

        if (!archiveDone) {
            dialog.updateMessageText(mResBundle.getString("Writing_examination"));
            storage.saveArchive(this);
        }
        
        if (OVFeatureManager.writeSEROnSave()) {
            dialog.updateMessageText(mResBundle.getString("Writing_extended_details"));
            storage.writeSERFile(true, this);
        }

        storage.reAnalyse();
        storage.deleteBackedUpFiles();

        if (mTransfer.isEnabled()) {
            try {
                dialog.updateMessageText(mTransfer.getTransferMessage());
                mTransfer.doTransfer(this);
            } catch (TransferException ex) {
                OVDialogFactory.showMessage(MainFrame.getFrame(), ex.getUserMessage().toString(), mResBundle.getString("failed_transfer_title"), OVDialogType.INFORMATION);
            }
        }

        dialog.updateMessageText(mResBundle.getString("Completed_Archive"));
        // Deletion takes precedence over renaming the series folder.
        if (mTransfer.deleteSeriesOnCompletion(this)) {
            deleteSeries();
        } else if (mTransfer.renameSeriesOnCompletion(this)) {
            mStorage.renameSeriesFolder();
        }

        Environment.setPACSDataAvailable(true);
    }
    
    
    /***********************************************
        S A V E   &   R E S T O R E   A R C H I V E
     ***********************************************/

    public void saveObjectArchive(ObjectArchiveStream save) throws IOException,
                                                                   ClassNotFoundException {
        // Plugin classes must be set before the series is written.
        save.setPluginClasses(getPluginClassesMap());
        save.writeComplexObject(this, SERIES_ARC);
    }

    /**
     * Saves data structures from this MTLArchivable object to the
     * given archive write stream.
     * @param save Archive write stream to save data to.
     */
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException,
                                                                       ClassNotFoundException {

        // The class table is not written for archive type 2; when present it is read back under
        // tag 1008.
        if (save.getArchiveType() != 2) {
            save.writeClasses(1008);
        }

        // Save whether in read only mode or not.
        save.writeBoolean(mReadOnly, SERIES_READ_ONLY_ARC);

        save.writeInt(mImageSeriesNumber, SERIES_IMAGE_NUMBER_ARC);
        save.writeInt(mReportSeriesNumber, SERIES_REPORT_NUMBER_ARC);

        save.writeBoolean(mPaediatricAssessmentIncluded, SERIES_PREFERENCES_PAM_ARC);
        save.writeBoolean(mLimbDeformityIncluded, SERIES_PREFERENCES_LIMB_DEFORMITY_ARC);
        save.writeBoolean(mPostOpEnabled, SERIES_PREFERENCES_POSTOP_ARC);
        save.writeBoolean(mTraumaIncluded, SERIES_PREFERENCES_TRAUMA_ARC);
        save.writeBoolean(mSpinalIncluded, SERIES_PREFERENCES_SPINAL_ARC);
        save.writeBoolean(mFuturesEnabled, SERIES_PREFERENCES_FUTURES_ARC);
        save.writeBoolean(mTLAEnabled, SERIES_PREFERENCES_TLA_ARC);
        

        save.writeSimpleObject(mCommittingUser, SERIES_COM_USER_ARC);
        save.writeSimpleObject(mCommittingInstitution, SERIES_COM_INST_ARC);
        save.writeSimpleObject(mCommittingDate, SERIES_COM_DATE_ARC);
        save.writeSimpleObject(mSavingUser, SERIES_SAVE_USER_ARC);
        save.writeSimpleObject(mSavingInstitution, SERIES_SAVE_INST_ARC);
        save.writeSimpleObject(mSavingDate, SERIES_SAVE_DATE_ARC);

        save.writeSimpleObject(mExamName, SERIES_EXAM_NAME_ARC);

        // A null species writes no tag, so a restore keeps the default HUMAN.
        if (mSpeciesType != null) {
            save.writeSimpleObject(mSpeciesType.getArchiveString(), -200190);
        }

        if (mPatient != null) {
            mPatient.saveObjectArchive(save);
        }

        CustomFields notes = getNoteFields();
        if (notes != null) {
            notes.saveObjectArchive(save);
        }

        // This call allows us to create the prosthesis counts needed to save the prosthesis list in the following statement
        Prosthesis.createProsthesisCounts(mProcedureList); //for every procedure created
        
        if (mProcedureList != null) {
            mProcedureList.saveObjectArchive(save);
        }

        if (mBodyModels != null) {
            Iterator<BodyModel> i = mBodyModels.iterator();
            while (i.hasNext()) {
                final BodyModel bodyModel = i.next();
                save.writeComplexObject(bodyModel, BODY_MODEL_ARC);
            }
        }
        // The first pass records image data for every view before any view is written. Views are
        // restored in the order they are written here.
        if (mViews != null) {
            for (int i = 0; i < mViews.size(); ++i) {
                final TemplatingView view = mViews.get(i);
                if (view.hasVisibleXrayDataToSave()) {
                    ExaminationStorage storage = getStorage();
                    storage.setSavedImageDataFromUsedImage(view);
                }
            }
            for (int i = 0; i < mViews.size(); ++i) {
                final TemplatingView view = mViews.get(i);
                view.saveObjectArchive(save);
            }
        }

        if (mMeasurements != null) {
            mMeasurements.saveArchiveItems(save);
        }
    }
    
    public boolean isRestoringInProgress() {
        return tRestoringInProgress;
    }
    
    
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException,
                                                                             ClassNotFoundException,
                                                                             IOException {
        // One call handles one tagged item. Unknown tags skip their object, and tag 3000 is
        // skipped as a known object.
        switch (restore.getClassID()) {
        case SERIES_CLASSES_ARC: restore.readClasses(); break;
        case SERIES_READ_ONLY_ARC: mReadOnly = restore.readBoolean(); break;

        case SERIES_COM_USER_ARC: mCommittingUser = restore.readString();
            break;
        case SERIES_COM_INST_ARC: mCommittingInstitution = restore.readString();
            break;
        case SERIES_COM_DATE_ARC: mCommittingDate = (Date) restore.readSimpleObject();
            break;
        case SERIES_SAVE_USER_ARC: mSavingUser = restore.readString();
            break;
        case SERIES_SAVE_INST_ARC: mSavingInstitution = restore.readString();
            break;
        case SERIES_SAVE_DATE_ARC: mSavingDate = (Date) restore.readSimpleObject();
            break;

        case SERIES_EXAM_NAME_ARC: mExamName = restore.readString();
        break;
        
        case SERIES_IMAGE_NUMBER_ARC: mImageSeriesNumber = restore.readInt();
            break;
        case SERIES_REPORT_NUMBER_ARC: mReportSeriesNumber = restore.readInt();
            break;

        // Reading any one feature flag marks the preferences as set, so edit() keeps the archive
        // values for all flags. A flag missing from the archive stays at its field default of
        // false rather than taking the preference value.
        case SERIES_PREFERENCES_PAM_ARC:
            mPaediatricAssessmentIncluded = restore.readBoolean();
            mPreferenceSetup = true;
            break;

        case SERIES_PREFERENCES_LIMB_DEFORMITY_ARC:
            mLimbDeformityIncluded = restore.readBoolean();
            mPreferenceSetup = true;
            break;

        case SERIES_PREFERENCES_POSTOP_ARC:
            mPostOpEnabled = restore.readBoolean();
            mPreferenceSetup = true;
            break;
        case SERIES_PREFERENCES_TRAUMA_ARC:
            mTraumaIncluded = restore.readBoolean();
            mPreferenceSetup = true;
            break;
            
        case SERIES_PREFERENCES_SPINAL_ARC:
            mSpinalIncluded = restore.readBoolean();
            mPreferenceSetup = true;
            break;

        case SERIES_PREFERENCES_FUTURES_ARC:
            mFuturesEnabled = restore.readBoolean();
            mPreferenceSetup = true;
            break;

        case SERIES_PREFERENCES_TLA_ARC:
            mTLAEnabled = restore.readBoolean();
            mPreferenceSetup = true;
            break;

        case -200190:
            // An unrecognised species string gives NOT_SET, and the current species is kept.
            final Species restoredSpecies = Species.getSpecies(restore.readString());
            // This ignores any type not recognised by this DranoRa.
            if (restoredSpecies != Species.NOT_SET) {
                mSpeciesType = restoredSpecies;
            }
            break;
        case -300000: 
            mRestoreCustomFields = restore.restoreObjectReference(new CustomFields(false));
            break;       
            
        case PATIENT_DETAILS_ARC: 
            mPatient = restore.restoreObjectReference(PatientDetails.restorePatientDetails());
            break;
        case PROCEDURE_LIST_ARC:  
            mProcedureList = restore.restoreObjectReference(new ProcedureList());
            break;
        case TEMPLATE_VIEW_ARC: 
            // Views are appended, so they keep archive order after any views already present.
            final TemplatingView view = restore.restoreObjectReference(TemplatingView.restoreTemplatingView(this));
            mViews.add(view);
            break;
        case MEASUREMENT_ARC_ITEM_ARC: 
            final Measurements.MeasurementItemArchive archive = restore.restoreObjectReference(new Measurements.MeasurementItemArchive());
            // This set exists only on a series created by restoreSeries.
            mRestoredMeasurementItems.add(archive);
            break;
        case BODY_MODEL_ARC:
            final BodyModel bodyModel = restore.restoreObjectReference(new BasicBodyModel());
            mBodyModels.add(bodyModel);
            break;
        case MEASUREMENTS_ARC: 
            restore.skipKnownObject();
            break;
        default: 
            restore.skipObject();
            break;
        }
    }
    
    
    public void restoreToAction(final Object o) {
        if (mStorage == null || mPatient == null) {
            throw new IllegalStateException(
                    "Series & Patient must both be intialised " +
                    "before calling restore()");
        }

        // Don't allow dangerous operations if already closed.
        mReadOnly = mReadOnly || (!mReadOnly && !mStorage.isEditable());

        // Listeners and the examination editor from before the restore are dropped; the editors
        // are rebuilt below.
        mCurrViewChangeListeners.clear();
        mExaminationEditor = null;

        if (!mStorage.getPatientOverride()) {
            mPatient.restoreToAction(o);
        }
        mCurrentView = null;
        
        // The procedure list is given the views before the views themselves are restored.
        mProcedureList.restoreToAction(mViews);

        // A read-only storage drops its X-rays, and the loop below adds back each restored view's
        // X-ray.
        if (mReadOnly) {
            getStorage().removeXRays();
        }
        
        if (mBodyModels != null) {
            Iterator<BodyModel> i = mBodyModels.iterator();
            while (i.hasNext()) {
                final BodyModel bodyModel = i.next();
                bodyModel.restoreToAction(this);
            }
        }
        
        if (mViews != null && mViews.size() > 0) {
            // Each view is made current in turn without notifying listeners, so the last view ends
            // up current.
            for (int i = 0; i < mViews.size(); ++i) {
                final TemplatingView view = mViews.get(i);
                mCurrentView = view;
                view.restoreToAction(o);
                getStorage().addXRay(view.getXRay());
            }
            
            // It is simpler to delay updating measurement results until after
            // all templated items have been restored, as this is the only way to
            // catch all direct posterior calculations.

            for (int i = 0; i < mViews.size(); ++i) {
                final TemplatingView view = mViews.get(i);

                view.updateMeasurements();
            }

            // The lock and the new editors are set only when at least one view was restored.
            setOperationLock(true);
            
            DisposeUtils.dispose(new MTLDisposable[] {
                mExaminationEditor,
                mFinishEditor });

            mExaminationEditor = new ExaminationEditor();
            mFinishEditor = new FinishEditor();
        }

        DisposeUtils.dispose(new MTLDisposable[] { mNotepadEditor });
        mNotepadEditor = new NotepadEditor();

        // Without restored notes, a read-only examination shows the patient's
        // notes, or tells the user that none were taken.
        if (mRestoreCustomFields == null) {
            if (mReadOnly) {
                String notes = mPatient.getClearNotes();
                if (notes == null || notes.length() == 0) {
                    mRestoreCustomFields
                            = new CustomFields(
                                mResBundle.getString("No_Notes_Taken"));
                } else {
                    mRestoreCustomFields
                            = new CustomFields(mResBundle.getString(
                                "Restored_Notes_Title"), notes);
                }
            }
        } else {
            mRestoreCustomFields.restoreToAction(o);
        }
        if (mRestoreCustomFields != null) {
            mNotepadEditor.setCustomFields(mRestoreCustomFields, mReadOnly);
        }

        // Measurement items are restored last, after views and notes exist.
        mMeasurements.restoreArchiveItems(this, mRestoredMeasurementItems);

        // A finished restore leaves the series clean and no longer restoring.
        mDirty = false;
        tRestoringInProgress = false;
    }

    /**
     * Returns a map containing all plugin classes
     * used in this series, for restoring them into the
     * ClassLoader when re-loading examinations.
     * The classes are stored in a TreeMap, which ensures
     * the order of the classes is predictable.
     */
    private Map<String, byte[]> getPluginClassesMap() {
        Map<String, byte[]> filteredClasses = new TreeMap<String, byte[]>();

        Iterator<ProcedureData> setItt = getProcedureList().iterator();
        while (setItt.hasNext()) {
            ProcedureData ps = setItt.next();
            Iterator<Prosthesis> prosthesisItt = ps.getProsthesisList().iterator();
            while (prosthesisItt.hasNext()) {
                Prosthesis prosthesis = prosthesisItt.next();
                // Universal products add no classes. A class name seen again overwrites the
                // earlier bytes.
                if (!prosthesis.getProduct().isUniversal()) {
                    TemplateDB db = prosthesis.getProduct().getTemplateDB();
                    Map<String, byte[]> classMap = db.getPluginClasses();
                    filteredClasses.putAll(classMap);
                }
            }
        }

        return filteredClasses;
    }

    
    /**
     * Removes the local XRay files used by this series.
     */
    public void removeXRayFiles() {
        if (mViews != null && mViews.size() > 0) {
            for (int i = 0; i < mViews.size(); ++i) {
                final TemplatingView view = mViews.get(i);
                view.removeXRayFiles();
            }
        }
    }

    public void setEditingIdle(boolean idle) {
        mEditingIdle = idle;
    }

    public boolean getEditingIdle() {
        return mEditingIdle;
    }

    public boolean isOperationLocked() {
        // Read-only always counts as locked.
        return mOperationLocked || getReadOnly();
    }
    
    private SaveType getReportSaveType() {
        return mTransfer.getReportSaveType(getSeriesPath());
    }

    
    public SaveType getImageSaveType() {
        return mTransfer.getImageSaveType(getSeriesPath());
    }
    
    
    /**
     * Sets the current copy item available.
     * Use null to set no copy item available.
     */
    public void setCopyItem(Displayable copyItem) {
        mCopyItem = copyItem;
    }

    /**
     * Gets the item currently available for copying.
     */
    public Displayable getCopyItem() {
        return mCopyItem;
    }

    /**
     * Sets the current copy scale of the current copy item.
     * Use null to set no copy scale available.
     */
    public void setCopyScale(Scaling copyScale) {
        mCopyScale = copyScale;
    }

    /**
     * Gets the scale currently available for copying with the current copy item.
     */
    public Scaling getCopyScale() {
        return mCopyScale;
    }

    /**
     * Notifies components watching for changes to the current view
     * as loss/gaining of currency in the GUI variety.
     */
    private boolean notifyCurrViewChange(int changeType) {
        boolean changeView = false;

        // Every listener is called and none can stop the loop early. The result is the answer of
        // the last listener only. With no listeners it is false, so setCurrentView refuses any
        // change. Example: answers true then false give false; false then true give true.
        Iterator<CurrViewChangeListener> i = mCurrViewChangeListeners.iterator();
        while (i.hasNext()) {
            switch (changeType) {
            case LOSING_CURRENCY:
                changeView = i.next().losingCurrency();
                break;
            case GAINED_CURRENCY:
                i.next().gainedCurrency();
                break;
            default:
                throw new IllegalArgumentException(
                    "Series.notifyCurrViewChange("
                    + changeType + "): Unknown change type.");
            }
        }

        return changeView;
    }

    /**
     * This creates a new ProcedureData and adds it at the end of the sequence
     * of procedures this examination covers. Returns the newly created ProcedureData.
     * @param userExamSelection This is the user selection otherwise stored in the ProcedureData.
     */
    public ProcedureData initialiseNewProcedureData(UserSelection userExamSelection) {
        final ProcedureData ps = new ProcedureData(userExamSelection);
        mProcedureList.addProcedureData(ps);
        return ps;        
    }

    public boolean setCurrentProcedureData(ProcedureData procedureData) {
        return getProcedureList().setCurrentProcedureData(procedureData);
    }

    public ProcedureData getCurrentProcedureData() {
        return getProcedureList().getCurrentProcedureData();
    }

    public ProcedureList getProcedureList() {
        return mProcedureList;
    }

    
    /**
     * Indicates whether this series holds any data.
     * @return true if there is no data associated with the examination.
     */
    private boolean isEmpty() {
        // A missing patient makes the series empty even when views exist.
        return ((mProcedureList.isEmpty() && mViews.size() == 0) || mPatient == null);
    }
    
    
    /**
     * Clears all data belonging to this session.
     */
    private void clearSeries(boolean ready) {
        try {        
            // unlock reads mStorage, so it must run before mStorage is cleared.
            unlock(ready); // These must be called before reset to ensure unlock works
            mExamName = null;
            mPatient = null;
            mStorage = null;
            mViews.clear();
            mProcedureList.clear();
            mMeasurements.clear();
            mReadOnly = false;
            mTempXRays = false;
    
            mCommittingUser = "";
            mCommittingInstitution = null;
            mCommittingDate = null;
            mSavingUser = "";
            mSavingInstitution = null;
            mSavingDate = null;

            DisposeUtils.dispose(new MTLDisposable[] {
                mExaminationEditor,
                mCurrentView});
            
            mExaminationEditor = null;
            mCurrentView = null;
            // Body models are disposed before the set is emptied.
            DisposeUtils.disposeCollection(mBodyModels);
            DisposeUtils.clearCollection(mBodyModels);
            DisposeUtils.dispose(new MTLDisposable[] {
                mNotepadEditor,
                mFinishEditor });

            mNotepadEditor = null;
            mFinishEditor = null;

            DisposeUtils.clearCollection(mCurrViewChangeListeners);
            
            mDirty = false;

            mImageSeriesNumber = -1;
            mReportSeriesNumber = -1;
            mMarkUnsaved = false;
            mImageSeriesUID = null;
            mOperationLocked = false;
            mTransfer = SeriesTransfer.NO_TRANSFER;
            
            setEditingIdle(true);
            if (ItemPropertiesDialog.isInitialised()) {
                ItemPropertiesDialog ipd = ItemPropertiesDialog.getDialog();
                ipd.clearProperties();
                ipd.setVisible(false);
            }
        } catch (Throwable ex) {
            // On any failure, fields are reset without disposing, and fresh lists replace the old
            // ones.
            Log.reportException("Exception generated during Series close down.", ex);
            forceClearSeries();
        }        
    }

    
    private void forceClearSeries() {
        mExamName = null;
        mPatient = null;
        mStorage = null;
        mReadOnly = false;
        mTempXRays = false;

        mCommittingUser = "";
        mCommittingInstitution = null;
        mCommittingDate = null;
        mSavingUser = "";
        mSavingInstitution = null;
        mSavingDate = null;

        mExaminationEditor = null;
        mCurrentView = null;
        mNotepadEditor = null;
        mFinishEditor = null;

        mDirty = false;

        mImageSeriesNumber = -1;
        mReportSeriesNumber = -1;
        mMarkUnsaved = false;
        mImageSeriesUID = null;
        mOperationLocked = false;
        mTransfer = SeriesTransfer.NO_TRANSFER;

        mEditingIdle = true;
        mCurrViewChangeListeners.clear();
        mBodyModels.clear();

        // This creates new procedure, view and measurement objects rather than clearing the old
        // ones.
        initialise();
    }

    
    public void unlock(boolean ready) {

        RemoteResource resource = null;

        if (mStorage != null) {
            resource = mStorage.getSeriesPath();
            if (resource != null) {

                // With an output folder, the series folder is released without the ready and
                // unsaved flags; only the exam output resource receives them.
                if (OVFeatureManager.useOutputFolder()) {
                    resource.stopUsing(false, false);

                    RemoteResource examOut = RemoteServices.getExamOutput(resource);

                    examOut.stopUsing(ready, mMarkUnsaved);
                } else {
                    resource.stopUsing(ready, mMarkUnsaved);
                }
            }
        }
    }

    /**
     * Is any procedure item available at this stage?
     * @param stage - e.g. WorkflowStage.TEMPLATING.
     */
    public boolean isStageAppropriate(WorkflowStage stage) {
        // Every procedure is checked; an empty list gives false.
        boolean isTemplatingAppropriate = false;

        Iterator<ProcedureData> procedureDataIterator = getProcedureList().iterator();
        while (procedureDataIterator.hasNext()) {
            ProcedureData procedureData = procedureDataIterator.next();
            Procedure procedure = procedureData.getUserSelection().getProcedure();

            if (procedure.isPanelAppropriate(stage)) {
                isTemplatingAppropriate = true;
            }
        }

        return isTemplatingAppropriate;
    }

    
    /**
     * Tells the user that DranoRa is being shut down
     * from outside and signals for quitting.
     */
    public void checkForcedStop(boolean allowSave, boolean patientChange) {
        boolean save = false;
        Environment.getAPI().showWindow();

        Series current = getCurrentSeries();
        // The save prompt is offered only for a scaled, non-archived current series; otherwise the
        // user is only informed.
        if (allowSave && current != null && current.hasScaled() && !current.isArchive()) {
            if (patientChange) {
                save = OVDialogFactory.showConfirmationYesNo(mResBundle.getString("forced_patient_change_with_save", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getHostName())}), mResBundle.getString("forced_quit_title"), OVDialogType.QUESTION);
            } else {
                save = OVDialogFactory.showConfirmationYesNo(mResBundle.getString("forced_quit_check_for_save", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getHostName())}), mResBundle.getString("forced_quit_title"), OVDialogType.QUESTION);
            }
        } else {
            OVDialogFactory.showMessage(mResBundle.getString("forced_quit", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getHostName())}), mResBundle.getString("forced_quit_title"), OVDialogType.INFORMATION);
        }

        boolean wasSaved = false;
        if (save) {
            wasSaved = Environment.getActions().getSaveAction().perform();
        }

        // Quitting happens unless the save action succeeded.
        if (!wasSaved) {
            Environment.quit(false, true);
        }
    }

    
    //------------------------------------------------------------------
    //
    //     P R I V A T E   H E L P E R   C L A S S E S
    //
    //------------------------------------------------------------------

    private static class DisposalController implements MessageDialogController {
        private Series mSeries;
        private int mDisposalMethod;
        private MessageDialogManager mDialog;
        
        public DisposalController(Series series, int disposalMethod) {
            mSeries = series;
            mDisposalMethod = disposalMethod;
            // This placeholder manager is used until setDialog supplies a real one.
            mDialog = MessageDialogManager.EMPTY_MANAGER;
        }

        public String getStartMessage() {
            String message = "";
            switch (mDisposalMethod) {
            case COMMIT:
                message = mResBundle.getString("Committing_Archive");
                break;
            case SAVE: 
                message = mResBundle.getString("Saving_Archive");
                break;
            case DELETE:
                message = mResBundle.getString("Deleting_Archive");
                break;
            default: 
                message = mResBundle.getString("Please_Wait");
                break;
            }
            return message + "\n\n";
        }
        
        public void run() {
            try {
                switch (mDisposalMethod) {
                case KILL:
                    break;
                case COMMIT:
                    // A commit marks the series read-only before saving, so the archive stores
                    // read-only as true. SAVE clears it.
                    mSeries.mReadOnly = true;
                    mSeries.setCommittingUser(Environment.getAPI().getFullUserName());
                    // When commit is inhibited, no save happens, but disposal continues and the
                    // series is still cleared.
                    if (OVPreferences.getInhibitCommit()) {
                        final String message = mResBundle.getString("Im_sorry_this_the");
                        OVDialogFactory.showMessage(message, OVDialogType.ERROR);
                        break;
                    }
                    mSeries.save(mDialog);
                    break;
                case SAVE: 
                    mSeries.mReadOnly = false;
                    mSeries.setSavingUser(Environment.getAPI().getFullUserName());
                    mSeries.save(mDialog);
                    break;
                case DELETE:
                    if (mSeries.mStorage != null) {
                        mSeries.mStorage.deleteSeries();
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Series.endSeries() " +
                            "received an unknown disposal code (" 
                            + mDisposalMethod + ")");
                }
                
                mSeries.mPreferenceSetup = false;

                MainFrame.getFrame().closeAllDataPanels();
                MainFrame.getFrame().clearWindowsMenu();
                
                // Only SAVE and COMMIT release the lock as ready.
                boolean ready = (mDisposalMethod == SAVE || mDisposalMethod == COMMIT);
                mSeries.unlock(ready);
                
                JPanel curtainPanel = MainFrame.getFrame().currentCurtainPanel();
                // With the in-basket in use and the series not marked unsaved, panels are popped
                // down to the in-basket editor; otherwise all panels are popped.
                if (InBasketEditor.useInBasket() && !mSeries.mMarkUnsaved) {
                    while ((curtainPanel != null) && !(curtainPanel instanceof InBasketEditor)) {
                        MainFrame.getFrame().popCurtainPanel();
                        curtainPanel = MainFrame.getFrame().currentCurtainPanel();
                    }
                } else {
                    while (curtainPanel != null) {
                        MainFrame.getFrame().popCurtainPanel();
                        curtainPanel = MainFrame.getFrame().currentCurtainPanel();
                    }
                }

                // The series is cleared only after its panels are closed and the lock is released.
                mSeries.clearSeries(ready);
                if (Environment.isQuitOnTerminateSet()) {
                    Environment.quit();
                }

                if (InBasketEditor.useInBasket()) {
                    MainFrame.getFrame().showEditorPanel();
                    MainFrame.getFrame().refreshMainMenu();
                    MainFrame.getFrame().refreshExamMenu();
                }
            } finally {
                // The dialog is hidden even when disposal throws.
                mDialog.setVisible(false);
            }
        }
        
        public void setDialog(MessageDialogManager dialog) {
            mDialog = dialog;
        }
        
        @SuppressWarnings("unused")
        public void dialogClosing() {
            //nothing to do here
        }
            
    }
}
