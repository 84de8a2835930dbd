package com.dranora.ortho.preferences;

import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.examstorage.dicom.DicomElementTag;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.preferences.user.Scenario;

import java.awt.Color;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Controller for editing preferences.
 */
public class EditPrefsControl extends EditAdminPrefsControl {

	/**
	 * Field for showing patient details; one of
	 * OVPreferences.SHOW/HIDE/DEFAULT_PATIENT_DETAILS.
	 */
	private int mPatientDetails;

	/** User prefers to see the DicomPatientName as note title. */
	private boolean mUseDicomLabel;

	/** Label for national ID number field, e.g. 'NHS No'. */
	private String mNationalIDLabel;
    /**
     * Default image resolution in millimetre/pixel.
     */
    private double mDefaultImageResMM;

    private double mXraySourceHeightCM;

    /**
     * Preferred precision for measurements (decimal places to show).
     */
    private int mMeasuresPrecision;

    /**
     * Whether resolution should be initialised from high-precision DPI
     * (rather
     * than the default 1/100mm).
     */
    private boolean mResDPI;

    /**
     * Controls whether small anatomical landmarks are shown at pointer when
     * starting a template.
     */
    private boolean mAnatomicalMarkersShown;

    /**
     * Should automatic imports from Dicom hot folder be active?
     */
    private boolean mDicomAutoImport;

    private boolean mDicomDeleteAfterImport;

    private DicomElementTag mDicomNationalIDField;

    /**
     * As used on main screen.
     */
    private boolean mStartSizeToFit;

    /**
     * Whether colour display required.
     */
    private boolean mColorDisplay;

    /**
     * Whether drawings should be exported in colour (if colour display is
     * available).
     */
    private boolean mColorExport;

    /**
     * Whether anti-aliasing is requested.
     */
    private boolean mAntiAlias;

    /**
     * Unlayered drawing colour.
     */
    private Color mNoLayerColor;

    /**
     * Scale layer colour.
     */
    private Color mScaleColor;

    /**
     * Measuring layer colour.
     */
    private Color mMeasureColor;

    /**
     * Reduction layer colour.
     */
    private Color mReductionColor;

    /**
     * Templating layer colour.
     */
    private Color mTemplateColor;

    /**
     * Post-op and infant features layer colour.
     */
    private Color mPostOpColor;

    /**
     * Directory where the X-ray files are kept.
     */
    private URL mXraysURL;

    /**
     * Directory where to find DICOM media.
     */
    private URL mDicomURL;

    /**
     * Directory where completed exams are saved.
     */
    private URL mOutputURL;

    /**
     * Output directory for external exports of HTML or text reports.
     */
    private URL mExportURL;

    /**
     * Use the Follow Me mode where reports can be edited remotely.
     */
    private boolean mUseFollowMeMode;

    /**
     * Paediatrics feature enabled?
     */
    private boolean mPaediatricsEnabled;

    /**
     * Limb Deformity enabled?
     */
    private boolean mLimbDeformityEnabled;

    /**
     * Spinal feature enabled?
     */
    private boolean mSpinalEnabled;

    /**
     * Trauma feature enabled?
     */
    private boolean mTraumaEnabled;

    /**
     * Transfer feature enabled?
     */
    private boolean mTransfersEnabled;

    /**
     * ImageStitch feature enabled?
     */
    private boolean mImageStitchEnabled;

    /**
     * Zimmer transfer feature enabled?
     */
    private boolean mZimmerTransfersEnabled;

    /**
     * PostOp feature enabled?
     */
    private boolean mPostOpEnabled;

    /**
     * TLA feature enabled?
     */
    private boolean mTLAEnabled;

    /**
     * Futures feature enabled?
     */
    private boolean mFuturesEnabled;

    /**
     * Workflow option - one of the constants in OVPreferences.
     */
    private int mWorkflowMode;

    /**
     * Whether to show rulers.
     */
    private boolean mShowRulers;

    /**
     * Automatic recommendations enabled?
     */
    private boolean mAutoRecommendEnabled;

    private boolean mCupCorrectsLegLength;

    /**
     * Enable/disable automatic animation in hip templateing
     */
    private boolean mAutoHipAnimation;

    private boolean mAnteriorReferencing;

    private double mDefaultValgusAngle;

    private double mDefaultKneePosteriorSlope;


    /**
     * Preferred Tibial AP Report Wizard amongst several possibilities
     */
    private int mPreferredTibAPWizard;

    /**
     * Preferred dump to XML style.
     */
    private int mDataDumpStyle;

    /**
     * Preferred TPLO target VET
     */
    private double mTploTargetVET;

    /**
     * Modified Norberg angle for VET?
     */
    private boolean mModifiedNorbergAngleVET;


    /**
     * Current user scenario.
     */
    private Scenario mCurrentScenario;

    /**
     * Not kept by Java serialization; getCurrentScenario resolves the current scenario from this
     * name when the object field is null.
     */
    private transient String mCurrentScenarioName;

    /**
     * Ordered collection of user scenarios.
     */
    private List<Scenario> mScenarios;

    /**
     * Default DICOM drive.
     */
    private String mDicomDrive;

    /**
     * Accept DICOM incoming RQS.
     */
    private boolean mDicomIncomingAccept;

    private String mDicomQueryFilterType;

    private Set<DicomElementTag> mDicomQueryCustomFilter;

    private int mDicomQueryModel;

    private int mDicomQueryNameWildcarding;

    private boolean mDicomQueryUseCMove;

    private int mDicomQueryTimeout;

    private OVDicomConnection mDicomQueryConnection;

    private boolean mDicomOutgoingSaveLocal;

    private boolean mDicomOutgoingCommitLocal;

    private boolean mDicomOutgoingCompress;

    private OVDicomConnection mDicomOutgoingConnection;

    /**
     * Loaded by getPreferences; the local-connection getters and setters use it and fail if it is
     * still null.
     */
    private OVDicomConnectionList mDicomConnections;

    /** Have connections changed? */
    private boolean mConnectionsChanged;

    /**
     * Returns currently chosen patient details field, one of
     * OVPreferences.SHOW/HIDE/DEFAULT_PATIENT_DETAILS.
     */
    public final int getPatientDetails() {
        return mPatientDetails;
    }

    /** Get whether to use DicomPatientName field as note label. */
    public final boolean useDicomAsLabel() {
        return mUseDicomLabel;
    }

    /** Get the National ID label, e.g. 'NHS No'. */
    public final String getNationalIDLabel() {
        return mNationalIDLabel;
    }

    /**
     * Returns currently stored default image resolution in millimetres per
     * pixel value.
     */
    public final double getDefaultImageResMM() {
        return mDefaultImageResMM;
    }

    /** Get xray source height in cm. */
    public final double getXraySourceHeightCM() {
        return mXraySourceHeightCM;
    }

    /**
     * Returns currently stored measures precision.
     */
    public final int getMeasuresPrecision() {
        return mMeasuresPrecision;
    }

    /**
     * Returns currently stored resolution from DPI setting.
     */
    public final boolean getResDPI() {
        return mResDPI;
    }

    /**
     * Returns currently stored anatomical markers setting.
     */
    public final boolean showAnatomicalMarkers() {
        return mAnatomicalMarkersShown;
    }

    /**
     * To retrieve if DICOM files should be importer automatically on startup.
     */
    public final boolean getDicomAutoImport() {
        return mDicomAutoImport;
    }

    /**
     * Should DICOM files be deleted after importing?
     */
    public final boolean getDicomDeleteAfterImport() {
        return mDicomDeleteAfterImport;
    }

    public final DicomElementTag getDicomNationalIDField() {
        return mDicomNationalIDField;
    }

    /**
     * Get whether upright images should be initially displayed as whole
     * page.
     */
    public final boolean getStartSizeToFit() {
        return mStartSizeToFit;
    }

    /**
     * Get whether colour is displayed.
     */
    public final boolean getColorDisplay() {
        return mColorDisplay;
    }

    /**
     * Get whether vector drawings are to be exported in colour (if colour
     * display is available).
     */
    public final boolean isExportDrawingInColor() {
        return mColorExport;
    }

    /**
     * Get whether anti-aliasing is requested.
     */
    public final boolean getAntiAlias() {
        return mAntiAlias;
    }

    public final Color getNoLayerColor() {
        return mNoLayerColor;
    }

    /**
     * Layers are compared by identity; a null or unlisted layer falls back to the no-layer colour.
     */
    public final Color getLayerColor(final DrawingLayerID layer) {
        Color color = getNoLayerColor();

        if (layer == DrawingLayerID.SCALING_ID) {
            color = getScaleColor();
        } else if (layer == DrawingLayerID.MEASURING_ID) {
            color = getMeasureColor();
        } else if (layer == DrawingLayerID.REDUCTION_ID) {
            color = getReductionColor();
        } else if (layer == DrawingLayerID.TEMPLATING_ID) {
            color = getTemplateColor();
        } else if (layer == DrawingLayerID.POST_OP_ID) {
            color = getPostOpColor();
        }

        return color;
    }

    public final Color getScaleColor() {
        return mScaleColor;
    }

    public final Color getMeasureColor() {
        return mMeasureColor;
    }

    public final Color getReductionColor() {
        return mReductionColor;
    }

    public final Color getTemplateColor() {
        return mTemplateColor;
    }

    public final Color getPostOpColor() {
        return mPostOpColor;
    }

    /**
     * Returns directory where new rad images are to be stored.
     */
    public final URL getXraysURL() {
        return mXraysURL;
    }

    /**
     * Returns directory where the new DICOM files are to be stored.
     */
    public final URL getDicomURL() {
        return mDicomURL;
    }

    /**
     * Returns directory where the completed patient report exams are to be
     * stored.
     */
    public final URL getOutputURL() {
        return mOutputURL;
    }

    /**
     * Returns directory where the external exports of HTML or text reports
     * are
     * to be stored.
     */
    public final URL getExportURL() {
        return mExportURL;
    }

    /**
     * Returns if the program should use the 'follow me' mode.
     */
    public final boolean useFollowMeMode() {
        return mUseFollowMeMode;
    }

    /**
     * Get whether post op feature enabled.
     */
    public final boolean isPostOpEnabled() {
        return mPostOpEnabled;
    }

    /**
     * Get whether trauma feature enabled.
     */
    public final boolean isTraumaEnabled() {
        return mTraumaEnabled;
    }

    /**
     * Get whether paediatric assessment feature enabled.
     */
    public final boolean isPaediatricAssessmentEnabled() {
        return mPaediatricsEnabled;
    }

    /**
     * Get whether limb deformity assessment feature enabled.
     */
    public final boolean isLimbDeformityEnabled() {
        return mLimbDeformityEnabled;
    }

    /**
     * Get whether spinal feature enabled.
     */
    public final boolean isSpinalEnabled() {
        return mSpinalEnabled;
    }

    /**
     * Get whether transfer feature enabled.
     */
    public final boolean isTransferEnabled() {
        return mTransfersEnabled;
    }

    /**
     * Get whether ImageStitch feature enabled.
     */
    public final boolean isImageStitchEnabled() {
        return mImageStitchEnabled;
    }

    /**
     * Get whether Zimmer transfer feature enabled.
     */
    public final boolean isZimmerTransferEnabled() {
        return mZimmerTransfersEnabled;
    }

    /**
     * Get whether TLA feature enabled.
     */
    public final boolean isTLAEnabled() {
        return mTLAEnabled;
    }

    /**
     * Get whether futures calculators feature enabled.
     */
    public final boolean isFuturesEnabled() {
        return mFuturesEnabled;
    }

    /**
     * Get the workflow mode option - one of the constants in OVPreferences
     */
    public final int getWorkflowMode() {
        return mWorkflowMode;
    }

    /**
     * Get whether show rulers feature enabled.
     */
    public final boolean isShowRulersEnabled() {
        return mShowRulers;
    }

    /**
     * Get whether cup corrects leg length feature enabled
     */
    public final boolean getCupCorrectsLegLength() {
        return mCupCorrectsLegLength;
    }

    /**
     * Get whether auto hip animation feature enabled
     */
    public final boolean isAutoHipAnimationEnabled() {
        return mAutoHipAnimation;
    }

    /**
     * Should Anterior edges be used for AP neck shaft angle?
     */
    public final boolean getAnteriorReferencing() {
        return mAnteriorReferencing;
    }

    /**
     * Get default valgus Angle
     */
    public final double getDefaultValgusAngle() {
        return mDefaultValgusAngle;
    }

    /**
     * Get default posterior sloping angle for knees
     */
    public final double getDefaultKneePosteriorSlope() {
        return mDefaultKneePosteriorSlope;
    }

    /**
     * Get preferred AP report wizard
     */
    public final int getPreferredTibAPWizard() {
        return mPreferredTibAPWizard;
    }

    /**
     * Get the target VET for TPLO.
     */
    public final double getTploTargetVET() {
        return mTploTargetVET;
    }

    public final boolean isModifiedNorbergAngleVET() {
        return mModifiedNorbergAngleVET;
    }

    /**
     * Get the data dump style controlled by OVPreferences.XML_STYLE_SINGLE|
     * PIECE/HYPER_LINKED.
     */
    public final int getDataDumpStyle() {
        return mDataDumpStyle;
    }

    /**
     * Get the name of the current scenario.
     * <p>
     * The editor screen must make sure that any modifications to scenarios
     * are made through explicit calls to this controller's methods.
     *
     * @return String
     */
    public final String getCurrentScenarioName() {
        return mCurrentScenarioName;
    }

    /**
     * Get whether auto recommendations enabled.
     */
    public final boolean isAutoRecommendEnabled() {
        return mAutoRecommendEnabled;
    }

    // DICOM getters

    /**
     * Get the default DICOM drive.
     */
    public final String getDicomDefaultDrive() {
        return mDicomDrive;
    }

    /**
     * Get whether incoming DICOM requests should be accepted.
     */
    public final boolean getDicomIncomingAccept() {
        return mDicomIncomingAccept;
    }

    public final OVDicomConnection getDicomIncomingLocalConnection() {
        // Looks up the incoming local connection under a fixed name; fails if the connection list
        // has not been loaded yet.
        return mDicomConnections.getConnection("OVIncoming_Local");
    }

    /**
     * Get the DICOM query filter fields type.
     */
    public final String getDicomQueryFilterType() {
        return mDicomQueryFilterType;
    }

    /**
     * Get collection of the DICOM data elements custom filtered.
     */
    public final Set<DicomElementTag> getDicomQueryCustomFilter() {
        return mDicomQueryCustomFilter;
    }

    /**
     * Get whether patient root or study root model should be used for
     * outgoing
     * queries.
     */
    public final int getDicomQueryModel() {
        return mDicomQueryModel;
    }

    /**
     * Get whether to use wildcards with query of DICOM names.
     */
    public final int getDicomQueryNameWildcarding() {
        return mDicomQueryNameWildcarding;
    }

    public final OVDicomConnection getDicomQueryLocalConnection() {
        // Looks up the query local connection under a fixed name in the current connection list.
        return mDicomConnections.getConnection("OVQuery_Local");
    }

    /**
     * Get whether to use CMove or CGet for DICOM retrieve requests.
     */
    public final boolean getDicomQueryUseCMove() {
        return mDicomQueryUseCMove;
    }

    /**
     * Get time-out in seconds for waiting for query results.
     */
    public final int getDicomQueryTimeout() {
        return mDicomQueryTimeout;
    }

    /**
     * Get the selected DICOM query connection.
     */
    public final OVDicomConnection getDicomQueryConnection() {
        return mDicomQueryConnection;
    }

    /**
     * Should outgoing CStore requests save files locally?
     */
    public final boolean getDicomOutgoingSaveLocal() {
        return mDicomOutgoingSaveLocal;
    }

    /**
     * Should files saved locally for CStore commitment be included?
     */
    public final boolean getDicomOutgoingCommitLocal() {
        return mDicomOutgoingCommitLocal;
    }

    /**
     * Request outgoing DICOM to compress image files?
     */
    public final boolean getDicomOutgoingCompress() {
        return mDicomOutgoingCompress;
    }

    public final OVDicomConnection getDicomOutgoingLocalConnection() {
        // Looks up the outgoing local connection under a fixed name; outgoingDicomPrefsChanged
        // compares this result with the stored one.
        return mDicomConnections.getConnection("OVOutgoing_Local");
    }

    /**
     * Get the selected DICOM outgoing connection.
     */
    public final OVDicomConnection getDicomOutgoingConnection() {
        return mDicomOutgoingConnection;
    }

    /**
     * Get the registered (not necessarily active) DICOM connection objects.
     *
     * @return OVDicomConnectionList
     */
    public final OVDicomConnectionList getDicomConnections() {
        return mDicomConnections;
    }

    // Setters

    /**
     * Set the current preference for disclosure of patient details, one of
     * the
     * constants in OVPreferences:
     * SHOW/HIDE/DEFAULT_PATIENT_DETAILS.
     */
    public final void setPatientDetails(final int details) {
        mPatientDetails = details;
    }

    /**
     * Set whether user prefers to see the DicomPatientName as note title.
     */
    public final void setDicomAsLabel(final boolean use) {
        mUseDicomLabel = use;
    }

    /**
     * Set the National ID label, e.g. 'NHS No'.
     */
    public final void setNationalIDLabel(final String label) {
        mNationalIDLabel = label;
    }

    /**
     * Set the default image resolution in millimeters per pixel i.e. as
     * mm/pixel.
     */
    public final void setDefaultImageResMM(final double mm) {
        mDefaultImageResMM = mm;
    }

    /**
     * Set the xray source height (in cm).
     */
    public final void setXraySourceHeightCM(final double height) {
        mXraySourceHeightCM = height;
    }

    /**
     * Set the precision of measures (decimal places).
     */
    public final void setMeasuresPrecision(final int prec) {
        mMeasuresPrecision = prec;
    }

    /**
     * Set if resolution should be initialised from high-precision DPI (vs
     * the default 1/100mm).
     */
    public final void setResDPI(final boolean dpi) {
        mResDPI = dpi;
    }

    /**
     * Does the view want anatomical help markers?
     */
    public final void setAnatomicalMarkersShown(final boolean show) {
        mAnatomicalMarkersShown = show;
    }

    /**
     * The user should set the autoImport variable to true if files in the
     * DICOM hot folder should be automatically imported on startup.
     */
    public final void setDicomAutoImport(final boolean auto) {
        mDicomAutoImport = auto;
    }

    /**
     * Should DICOM file be deleted after importing?
     *
     * @param delete boolean
     */
    public final void setDicomDeleteAfterImport(final boolean delete) {
        mDicomDeleteAfterImport = delete;
    }

    public final void setDicomNationalIDField(final DicomElementTag field) {
        mDicomNationalIDField = field;
    }

    /**
     * Set whether upright images should initially be displayed as whole
     * page.
     */
    public final void setStartSizeToFit(final boolean stf) {
        mStartSizeToFit = stf;
    }

    /**
     * Set whether colour is displayed.
     */
    public final void setColorDisplay(final boolean color) {
        mColorDisplay = color;
    }

    /**
     * Set whether drawings should be exported in colour (if colour display
     * is available).
     */
    public final void setExportDrawingInColor(final boolean color) {
        mColorExport = color;
    }

    /**
     * Set whether anti-aliasing is requested.
     */
    public final void setAntiAlias(final boolean anti) {
        mAntiAlias = anti;
    }

    public final void setNoLayerColor(final Color color) {
        mNoLayerColor = color;
    }

    public final void setScaleColor(final Color color) {
        mScaleColor = color;
    }

    public final void setMeasureColor(final Color color) {
        mMeasureColor = color;
    }

    public final void setReductionColor(final Color color) {
        mReductionColor = color;
    }

    public final void setTemplateColor(Color color) {
        mTemplateColor = color;
    }

    public final void setPostOpColor(Color color) {
        mPostOpColor = color;
    }

    /**
     * Set the directory where the new XRAY files (SCAN_DAT) are to be
     * stored.
     */
    public final void setXraysURL(final URL url) {
        mXraysURL = url;
    }

    /**
     * Set the directory where the new DICOM files are to be stored.
     */
    public final void setDicomURL(final URL url) {
        mDicomURL = url;
    }

    /**
     * Set the directory where the new ortho-tracer exam reports are to be
     * stored.
     */
    public final void setOutputURL(final URL url) {
        mOutputURL = url;
    }

    /**
     * Set the directory where the new HTML or text exports of reports are
     * to be
     * stored.
     */
    public final void setExportURL(final URL url) {
        mExportURL = url;
    }

    /**
     * The user should set the mgr followme flag to true if he wants to be
     * able
     * to receive remote edits.
     */
    public final void setUsesFollowMe(final boolean flag) {
        mUseFollowMeMode = flag;
    }

    /**
     * Set flag for enabling post op feature.
     */
    public final void setPostOpEnabled(final boolean enabled) {
        mPostOpEnabled = enabled;
    }

    /**
     * Set flag for enabling trauma feature.
     */
    public final void setTraumaEnabled(final boolean enabled) {
        mTraumaEnabled = enabled;
    }

    /**
     * Set flag for enabling paediatric feature.
     */
    public final void setPaediatricAssessmentEnabled(final boolean enabled) {
        mPaediatricsEnabled = enabled;
    }

    /**
     * Set flag for enabling limb deformity feature.
     */
    public final void setLimbDeformityEnabled(final boolean enabled) {
        mLimbDeformityEnabled = enabled;
    }

    /**
     * Set flag for enabling spinal feature.
     */
    public final void setSpinalEnabled(final boolean enabled) {
        mSpinalEnabled = enabled;
    }

    /**
     * Set flag for enabling transfer feature.
     */
    public final void setTransfersEnabled(final boolean enabled) {
        mTransfersEnabled = enabled;
    }

    /**
     * Set flag for enabling ImageStitch feature.
     */
    public final void setImageStitchEnabled(final boolean enabled) {
        mImageStitchEnabled = enabled;
    }

    /**
     * Set flag for enabling Zimmer transfer feature.
     */
    public final void setZimmerTransfersEnabled(final boolean enabled) {
        mZimmerTransfersEnabled = enabled;
    }

    /**
     * Set flag for enabling TLA feature.
     */
    public final void setTLAEnabled(final boolean enabled) {
        mTLAEnabled = enabled;
    }

    /**
     * Set the target VET for TPLO
     */
    public final void setTploTargetVET(final double target) {
        mTploTargetVET = target;
    }

    public final void setModifiedNorbergAngleVET(boolean modifiedAngle) {
        mModifiedNorbergAngleVET = modifiedAngle;
    }

    /**
     * Set flag for enabling futures calculators feature.
     */
    public final void setFuturesEnabled(final boolean enabled) {
        mFuturesEnabled = enabled;
    }

    /**
     * Set Auto-recommendations preference in a session.
     */
    public final void setAutoRecommendEnabled(final boolean enabled) {
        mAutoRecommendEnabled = enabled;
    }

    /**
     * Select workflow mode from constants in OVPreferences.
     */
    public final void setWorkflowMode(final int setting) {
        mWorkflowMode = setting;
    }

    /**
     * Set whether rulers should be shown.
     */
    public final void setShowRulersEnabled(final boolean enabled) {
        mShowRulers = enabled;
    }

    /**
     * Set whether cup corrects leg length feature enabled
     */
    public final void setCupCorrectsLegLength(final boolean corrects) {
        mCupCorrectsLegLength = corrects;
    }

    public final void setAutoHipAnimationEnabled(final boolean enabled) {
        mAutoHipAnimation = enabled;
    }

    public final void setAnteriorReferencing(final boolean ref) {
        mAnteriorReferencing = ref;
    }

    /**
     * Set default valgus angle
     */
    public final void setDefaultValgusAngle(final double angle) {
        mDefaultValgusAngle = angle;
    }

    /**
     * Set default posterior sloping angle for knees
     */
    public final void setDefaultKneePosteriorSlope(final double angle) {
        mDefaultKneePosteriorSlope = angle;
    }

    /**
     * Set preferred AP report wizard
     */
    public final void setPreferredTibAPWizard(final int wiz) {
        mPreferredTibAPWizard = wiz;
    }

    /**
     * Set the preferred data dump style controlled by OVPreferences.
     * XML_STYLE_SINGLE/PIECE/HYPER_LINKED.
     */
    public final void setDataDumpStyle(final int style) {
        mDataDumpStyle = style;
    }

    /**
     * Set the current scenario by name.
     * <p>
     * The name must exist in the scenarios list.
     *
     * @param scenarioName Scenario
     */
    public final void setCurrentScenarioName(final String scenarioName) {
        final Scenario scenario = getScenario(scenarioName);

        // An unknown or null name is ignored silently, leaving the current scenario as it was.
        if (scenario != null) {
            setCurrentScenario(scenario);
        }
    }

    // DICOM setters

    /**
     * Set the default DICOM drive.
     */
    public final void setDicomDefaultDrive(final String drive) {
        mDicomDrive = drive;
    }

    /**
     * Set whether incoming DICOM requests should be accepted.
     */
    public final void setDicomIncomingAccept(final boolean accept) {
        mDicomIncomingAccept = accept;
    }

    /**
     * Adds to the connection list instead of a field; getDicomIncomingLocalConnection finds it
     * again under the name "OVIncoming_Local". Unlike setDicomConnections this does not set
     * mConnectionsChanged, so putPreferences rebuilds incoming networking only if
     * incomingDicomPrefsChanged sees a difference.
     */
    public final void setDicomIncomingLocalConnection(final OVDicomConnection connect) {
        mDicomConnections.addConnection(connect);
    }

    /**
     * Set the DICOM filter fields type.
     */
    public final void setDicomQueryFilterType(final String type) {
        mDicomQueryFilterType = type;
    }

    /**
     * Set the DICOM filter fields considered.
     */
    public final void setDicomQueryCustomFilter(final Set<DicomElementTag> filter) {
        mDicomQueryCustomFilter = filter;
    }

    /**
     * Set whether patient root or study root model should be used for
     * outgoing
     * queries.
     */
    public final void setDicomQueryModel(final int model) {
        mDicomQueryModel = model;
    }

    /**
     * Set whether to use wildcards with query of DICOM names.
     */
    public final void setDicomQueryNameWildcarding(final int wildcarding) {
        mDicomQueryNameWildcarding = wildcarding;
    }

    /**
     * Set whether to use CMove or CGet for DICOM retrieve requests.
     */
    public final void setDicomQueryUseCMove(final boolean useCMove) {
        mDicomQueryUseCMove = useCMove;
    }

    public final void setDicomQueryTimeout(final int seconds) {
        mDicomQueryTimeout = seconds;
    }

    /**
     * Adds to the connection list; getDicomQueryLocalConnection finds it again under the name
     * "OVQuery_Local". mConnectionsChanged is left as it is.
     */
    public final void setDicomQueryLocalConnection(final OVDicomConnection connect) {
        mDicomConnections.addConnection(connect);
    }

    /**
     * Select the query connection by name.
     */
    public final void setDicomQueryConnection(final String connectName) {
        // Resolved against the connections held at the time of the call. An unknown name selects
        // NO_CONNECTION.
        mDicomQueryConnection = getNamedDicomConnection(connectName);
    }

    /**
     * Should outgoing CStore requests save files locally?
     */
    public final void setDicomOutgoingSaveLocal(final boolean local) {
        mDicomOutgoingSaveLocal = local;
    }

    /**
     * Should files saved locally for CStore commitment be included?
     */
    public final void setDicomOutgoingCommitLocal(final boolean local) {
        mDicomOutgoingCommitLocal = local;
    }

    /**
     * Request outgoing DICOM to compress image files?
     */
    public final void setDicomOutgoingCompress(final boolean compress) {
        mDicomOutgoingCompress = compress;
    }

    /**
     * Adds to the connection list; getDicomOutgoingLocalConnection finds it again under the name
     * "OVOutgoing_Local". Any rebuild of outgoing networking depends on outgoingDicomPrefsChanged.
     */
    public final void setDicomOutgoingLocalConnection(final OVDicomConnection connect) {
        mDicomConnections.addConnection(connect);
    }

    /**
     * Select the outgoing connection by name.
     */
    public final void setDicomOutgoingConnection(final String connectName) {
        mDicomOutgoingConnection = getNamedDicomConnection(connectName);
    }

    /**
     * Set the collection of DICOM connections and mark them as changed.
     *
     * @param connections OVDicomConnectionList
     */
    public final void setDicomConnections(final OVDicomConnectionList connections) {
        mDicomConnections = connections;
        // Setting this flag makes putPreferences rebuild both incoming and outgoing DICOM
        // networking.
        mConnectionsChanged = true;
    }

    /**
     * Cancel any modifications; the cancel is cascaded to the parent
     * controller.
     */
    @Override
    public final boolean cancel() {
        boolean cancelOK = false;

        if (super.cancel()) {
            cancelOK = true;
        }

        return cancelOK;
    }

    @Override
    protected void getPreferences() {
        // The parent loads its own preferences first; this class then overwrites only its own
        // fields.
        super.getPreferences();
        mPatientDetails = OVPreferences.getPatientDetails();
        mUseDicomLabel = OVPreferences.useDicomAsLabel();

        mNationalIDLabel = OVPreferences.getNationalIDLabel();
        mDefaultImageResMM = OVPreferences.getDefaultImageResMM();
        mXraySourceHeightCM = OVPreferences.getXraySourceHeightCM();
        mMeasuresPrecision = OVPreferences.getMeasuresPrecision();
        mResDPI = OVPreferences.getResDPI();

        mAnatomicalMarkersShown = OVPreferences.showAnatomicalMarkers();
        mDicomAutoImport = OVPreferences.getDicomAutoImport();
        mDicomDeleteAfterImport = OVPreferences.getDicomDeleteAfterImport();
        mDicomNationalIDField = OVPreferences.getDicomNationalIDField();
        mStartSizeToFit = OVPreferences.getStartSizeToFit();
        mColorDisplay = OVPreferences.getColorDisplay();
        mColorExport = OVPreferences.isExportDrawingInColor();
        mAntiAlias = OVPreferences.getAntiAlias();
        mNoLayerColor = OVPreferences.getNoLayerColor();
        mScaleColor = OVPreferences.getScaleColor();
        mMeasureColor = OVPreferences.getMeasureColor();
        mReductionColor = OVPreferences.getReductionColor();
        mTemplateColor = OVPreferences.getTemplateColor();
        mPostOpColor = OVPreferences.getPostOpColor();
        mXraysURL = OVPreferences.getXraysURL();
        mDicomURL = OVPreferences.getDicomURL();
        mOutputURL = OVPreferences.getOutputURL();
        mExportURL = OVPreferences.getExportURL();
        mUseFollowMeMode = OVPreferences.getUsesFollowMe();
        mPaediatricsEnabled = OVPreferences.isPaediatricAssessmentEnabled();
        mLimbDeformityEnabled = OVPreferences.isLimbDeformityEnabled();
        mTraumaEnabled = OVPreferences.isTraumaEnabled();
        mSpinalEnabled = OVPreferences.isSpinalEnabled();
        mTransfersEnabled = OVPreferences.isTransferEnabled();
        mImageStitchEnabled = OVPreferences.isImageStitchEnabled();
        mZimmerTransfersEnabled = OVPreferences.isZimmerTransferEnabled();
        mPostOpEnabled = OVPreferences.isPostOpEnabled();
        mTLAEnabled = OVPreferences.isTLAEnabled();
        mTploTargetVET = OVPreferences.getTploTargetVET();
        mModifiedNorbergAngleVET = OVPreferences.isModifiedNorbergAngleVET();
        mFuturesEnabled = OVPreferences.isFuturesEnabled();
        mWorkflowMode = OVPreferences.getWorkflowMode();
        mShowRulers = OVPreferences.isShowRulersEnabled();

        mAnteriorReferencing = OVPreferences.getAnteriorReferencing();
        mDefaultValgusAngle = OVPreferences.getDefaultValgusAngle();
        mDefaultKneePosteriorSlope = OVPreferences.getDefaultKneePosteriorSlope();
        mCupCorrectsLegLength = OVPreferences.getCupCorrectsLegLength();
        mAutoHipAnimation = OVPreferences.isAutoHipAnimationEnabled();

        mPreferredTibAPWizard = OVPreferences.getPreferredTibAPWizard();
        mDataDumpStyle = OVPreferences.getDataDumpStyle();
        mAutoRecommendEnabled = OVPreferences.isAutoRecommendEnabled();

        // A fresh list, so adding, removing or deleting scenarios here leaves the stored list
        // alone until putPreferences calls updateScenarios. The Scenario objects are the same
        // instances returned by OVPreferences.getScenarios(). Null entries are dropped, which lets
        // getScenario call getScenarioName() on every entry.
        mScenarios = new ArrayList<>();
        for (Scenario scenario : OVPreferences.getScenarios()) {
            if (scenario != null) {
                mScenarios.add(scenario);
            }
        }
        mCurrentScenario = OVPreferences.getCurrentScenario();
        // With no stored current scenario, mCurrentScenarioName keeps whatever value it already
        // had.
        if (mCurrentScenario != null) {
            mCurrentScenarioName = mCurrentScenario.getScenarioName();
        }

        mDicomDrive = OVPreferences.getDicomDefaultDrive();
        mDicomIncomingAccept = OVPreferences.getDicomIncomingAccept();
        mDicomQueryFilterType = OVPreferences.getDicomQueryFilterType();
        mDicomQueryCustomFilter = OVPreferences.getDicomQueryCustomFilter();
        mDicomQueryModel = OVPreferences.getDicomQueryModel();
        mDicomQueryNameWildcarding = OVPreferences.getDicomQueryNameWildcarding();
        mDicomQueryUseCMove = OVPreferences.getDicomQueryUseCMove();
        mDicomQueryTimeout = OVPreferences.getDicomQueryTimeout();
        mDicomQueryConnection = OVPreferences.getDicomQueryConnection();
        mDicomOutgoingSaveLocal = OVPreferences.getDicomOutgoingSaveLocal();
        mDicomOutgoingCommitLocal = OVPreferences.getDicomOutgoingCommitLocal();
        mDicomOutgoingCompress = OVPreferences.getDicomOutgoingCompress();
        mDicomOutgoingConnection = OVPreferences.getDefaultDicomOutgoingConnection();
        // The stored list itself is kept, not a copy; the local-connection setters add to this
        // object.
        mDicomConnections = OVPreferences.getDicomConnections();

    }

    // ************************** DICOM

    private OVDicomConnection getNamedDicomConnection(final String name) {
        // If no name matches, the result is NO_CONNECTION, never null.
        OVDicomConnection connect = OVDicomConnection.NO_CONNECTION;

        // Names are matched ignoring case, and the loop does not stop early, so with several
        // matches the last one in the list wins.
        for (final OVDicomConnection testConnect : mDicomConnections.getConnections()) {
            if (testConnect.getName().equalsIgnoreCase(name)) {
                connect = testConnect;
            }
        }

        return connect;
    }

    /**
     * @return true if any of the outgoing Dicom prefs changed
     */
    private boolean outgoingDicomPrefsChanged() {
        // True when compression differs or the named outgoing local connection differs from the
        // stored one.
        return OVPreferences.getDicomOutgoingCompress() != mDicomOutgoingCompress
                || !getDicomOutgoingLocalConnection().equals(OVPreferences.getDicomOutgoingLocalConnection());
    }

    /**
     * @return true if any of the incoming Dicom prefs changed
     */
    private boolean incomingDicomPrefsChanged() {
        // True when the accept flag differs or the named incoming local connection differs from
        // the stored one.
        return OVPreferences.getDicomIncomingAccept() != mDicomIncomingAccept
                || !getDicomIncomingLocalConnection().equals(OVPreferences.getDicomIncomingLocalConnection());
    }

    @Override
    protected boolean putPreferences(final boolean export) {
        // Passes false so the parent never exports; the single export happens below, once this
        // class has written its own values too. The restart flag returned here comes only from the
        // parent.
        final boolean restartNeeded = super.putPreferences(false);

        // Both change checks compare the stored preferences with this controller's fields, so they
        // must run before any setter below writes those fields back; afterwards the two sides
        // would already match.
        final boolean incomingPrefsChanged = incomingDicomPrefsChanged();
        final boolean outgoingPrefsChanged = outgoingDicomPrefsChanged();

        OVPreferences.setPatientDetails(mPatientDetails);
        OVPreferences.setDicomAsLabel(mUseDicomLabel);

        OVPreferences.setNationalIDLabel(mNationalIDLabel);
        OVPreferences.setDefaultImageResMM(mDefaultImageResMM);
        OVPreferences.setXraySourceHeightCM(mXraySourceHeightCM);
        OVPreferences.setMeasuresPrecision(mMeasuresPrecision);
        OVPreferences.setResDPI(mResDPI);

        OVPreferences.setAnatomicalMarkersShown(mAnatomicalMarkersShown);

        OVPreferences.setDicomAutoImport(mDicomAutoImport);
        OVPreferences.setDicomDeleteAfterImport(mDicomDeleteAfterImport);
        OVPreferences.setDicomNationalIDField(mDicomNationalIDField);
        OVPreferences.setStartSizeToFit(mStartSizeToFit);
        OVPreferences.setColorDisplay(mColorDisplay);
        OVPreferences.setExportDrawingInColor(mColorExport);
        OVPreferences.setAntiAlias(mAntiAlias);
        OVPreferences.setNoLayerColor(mNoLayerColor);
        OVPreferences.setScaleColor(mScaleColor);
        OVPreferences.setMeasureColor(mMeasureColor);
        OVPreferences.setReductionColor(mReductionColor);
        OVPreferences.setTemplateColor(mTemplateColor);
        OVPreferences.setPostOpColor(mPostOpColor);

        OVPreferences.setXraysURL(mXraysURL);
        OVPreferences.setDicomURL(mDicomURL);
        OVPreferences.setOutputURL(mOutputURL);
        OVPreferences.setExportURL(mExportURL);

        OVPreferences.setUsesFollowMe(mUseFollowMeMode);

        OVPreferences.setPaediatricAssessmentEnabled(mPaediatricsEnabled);
        OVPreferences.setLimbDeformityEnabled(mLimbDeformityEnabled);
        OVPreferences.setTraumaEnabled(mTraumaEnabled);
        OVPreferences.setSpinalEnabled(mSpinalEnabled);
        OVPreferences.setTransfersEnabled(mTransfersEnabled);
        OVPreferences.setImageStitchEnabled(mImageStitchEnabled);
        OVPreferences.setZimmerTransfersEnabled(mZimmerTransfersEnabled);
        OVPreferences.setPostOpEnabled(mPostOpEnabled);
        OVPreferences.setTLAEnabled(mTLAEnabled);
        OVPreferences.setTploTargetVET(mTploTargetVET);
        OVPreferences.setModifiedNorbergAngleVET(mModifiedNorbergAngleVET);
        OVPreferences.setFuturesEnabled(mFuturesEnabled);
        OVPreferences.setWorkflowMode(mWorkflowMode);
        OVPreferences.setShowRulersEnabled(mShowRulers);
        OVPreferences.setCupCorrectsLegLength(mCupCorrectsLegLength);
        OVPreferences.setAutoHipAnimationEnabled(mAutoHipAnimation);
        OVPreferences.setAnteriorReferencing(mAnteriorReferencing);
        OVPreferences.setDefaultValgusAngle(mDefaultValgusAngle);
        OVPreferences.setDefaultKneePosteriorSlope(mDefaultKneePosteriorSlope);

        OVPreferences.setPreferredTibAPWizard(mPreferredTibAPWizard);
        OVPreferences.setDataDumpStyle(mDataDumpStyle);

        OVPreferences.updateScenarios(mScenarios);
        OVPreferences.setCurrentScenario(getCurrentScenario());
        OVPreferences.setAutoRecommendEnabled(mAutoRecommendEnabled);

        OVPreferences.setDicomDefaultDrive(mDicomDrive);
        OVPreferences.setDicomIncomingAccept(mDicomIncomingAccept);
        OVPreferences.setDicomQueryFilterType(mDicomQueryFilterType);
        OVPreferences.setDicomQueryCustomFilter(mDicomQueryCustomFilter);
        OVPreferences.setDicomQueryModel(mDicomQueryModel);
        OVPreferences.setDicomQueryNameWildcarding(mDicomQueryNameWildcarding);
        OVPreferences.setDicomQueryUseCMove(mDicomQueryUseCMove);
        OVPreferences.setDicomQueryTimeout(mDicomQueryTimeout);

        // Remember the last query connection if it changed
        final String oldName = OVPreferences.getDicomQueryConnection().getName();
        // Compare the names before overwriting the stored query connection on the next line, or
        // the old name would no longer be readable and the last-used connection would never be
        // recorded.
        if (!oldName.equals(mDicomQueryConnection.getName())) {
            OVPreferences.setLastQueryConnection(mDicomQueryConnection.getName());
        }

        // getName() is called on both connections here, so they must be non-null;
        // getNamedDicomConnection returns NO_CONNECTION rather than null when a name is unknown.
        OVPreferences.setDicomQueryConnection(mDicomQueryConnection.getName());
        OVPreferences.setDicomOutgoingSaveLocal(mDicomOutgoingSaveLocal);
        OVPreferences.setDicomOutgoingCommitLocal(mDicomOutgoingCommitLocal);
        OVPreferences.setDicomOutgoingCompress(mDicomOutgoingCompress);

        OVPreferences.setDefaultDicomOutgoingConnection(mDicomOutgoingConnection.getName());

        OVPreferences.setDicomConnections(mDicomConnections);

        // Exported last so the export holds every value written above, including the DICOM
        // connections.
        if (export) {
            OVPreferences.exportPrefs();
        }

        // Get settings changes to take effect with no restart
        if (incomingPrefsChanged || mConnectionsChanged) {
            Environment.setupDicomNetworkIncoming();
        }

        if (outgoingPrefsChanged || mConnectionsChanged) {
            Environment.setupDicomNetworkOutgoing();
        }

        return restartNeeded;
    }

    /**
     * Check whether any changed preference requires the app to restart.
     * @return boolean
     */
    @Override
    public boolean checkRestart() {
        // Compares the edited fields with the stored preferences, so it only reports real changes
        // while it runs before putPreferences writes them. The parent's checkRestart is not
        // consulted.
        boolean restartNeeded = false;

        restartNeeded = restartNeeded || OVPreferences.isPaediatricAssessmentEnabled() != mPaediatricsEnabled;
        restartNeeded = restartNeeded || OVPreferences.isLimbDeformityEnabled() != mLimbDeformityEnabled;
        restartNeeded = restartNeeded || OVPreferences.isTraumaEnabled() != mTraumaEnabled;
        restartNeeded = restartNeeded || OVPreferences.isSpinalEnabled() != mSpinalEnabled;
        restartNeeded = restartNeeded || OVPreferences.isImageStitchEnabled() != mImageStitchEnabled;
        restartNeeded = restartNeeded || OVPreferences.isPostOpEnabled() != mPostOpEnabled;
        restartNeeded = restartNeeded || OVPreferences.isTLAEnabled() != mTLAEnabled;
        restartNeeded = restartNeeded || OVPreferences.isFuturesEnabled() != mFuturesEnabled;
        restartNeeded = restartNeeded || OVPreferences.isShowRulersEnabled() != mShowRulers;
        // Exact double comparison: any change to the default resolution, however small, asks for a
        // restart.
        restartNeeded = restartNeeded || OVPreferences.getDefaultImageResMM() != mDefaultImageResMM;
        restartNeeded = restartNeeded || OVPreferences.isModifiedNorbergAngleVET() != mModifiedNorbergAngleVET;

        // Only incoming DICOM changes count towards a restart; outgoing changes are applied live
        // by putPreferences.
        restartNeeded = restartNeeded || incomingDicomPrefsChanged();

        return restartNeeded;
    }

    /**
     * Get the current scenario, looking it up by name if not yet set.
     *
     * @return Scenario
     */
    public Scenario getCurrentScenario() {
        // Lazily resolves the current scenario from its name. The result stays null when the name
        // is null or matches no scenario in the list.
        if (mCurrentScenario == null) {
            mCurrentScenario = getScenario(getCurrentScenarioName());
        }

        return mCurrentScenario;
    }

    public Scenario getScenario(final String scenarioName) {
        Scenario found = null;

        // A null name finds nothing. Matching is exact and case-sensitive, unlike the
        // case-insensitive DICOM connection lookup; the first match wins.
        if (scenarioName != null) {
            for (int i = 0; i < mScenarios.size(); i++) {
                final Scenario scenario = mScenarios.get(i);

                if (scenario.getScenarioName().equals(scenarioName)) {
                    found = scenario;

                    break;
                }
            }
        }

        return found;
    }

    public Iterator getScenarios() {
        // Iterates this controller's own list, not the stored one.
        return mScenarios.iterator();
    }

    public void setCurrentScenario(final Scenario scenario) {
        mCurrentScenario = scenario;
        // The scenario must not be null; its name is read straight away.
        mCurrentScenarioName = mCurrentScenario.getScenarioName();

        // Makes sure the current scenario is also in the list, so later lookups by name can find
        // it.
        addScenario(mCurrentScenario);
    }

    public void addScenario(Scenario scenario) {
        boolean found = false;

        // A null scenario is ignored, and one that equals an existing entry is not added again, so
        // the list holds no duplicates by equals.
        if (scenario != null) {

            // Loop through the existing scenarios to look for a duplicate
            // ...if we find one, scenario will end up as the earlier object
            // which is already added
            for (int i = 0; i < mScenarios.size(); i++) {
                final Scenario entry = mScenarios.get(i);

                if (scenario.equals(entry)) {
                    scenario = entry;
                    found = true;

                    break;
                }
            }

            // No duplicate in list, so add
            if (!found) {
                mScenarios.add(scenario);
            }
        }
    }

    public boolean copyScenario(final String scenarioName, final String newScenarioName) {
        final Scenario fromScenario = getScenario(scenarioName);
        Scenario toScenario = getScenario(newScenarioName);

        // From scenario exists and isn't dup of existing name
        if (fromScenario != null && toScenario == null) {

            // Copy constructor
            toScenario = fromScenario.createCopy(newScenarioName);
            addScenario(toScenario);

            // Switch out if it was the current one
            if (scenarioName.equals(getCurrentScenarioName())) {
                setCurrentScenarioName(newScenarioName);
            }

            return true;
        }

        return false;
    }

    public boolean renameScenario(final String scenarioName, final String newScenarioName) {
        boolean renamed = false;

        // Both names must be given, the old one must exist and the new one must not be in use.
        // Otherwise nothing changes and false is returned.
        if (scenarioName != null && newScenarioName != null) {
            final Scenario fromScenario = getScenario(scenarioName);
            final Scenario toScenario = getScenario(newScenarioName);

            // From scenario exists and isn't dup of existing name
            if (fromScenario != null && toScenario == null) {
                // Renames the scenario object in place, so it keeps its position in the list.
                fromScenario.rename(newScenarioName);
                if (scenarioName.equals(mCurrentScenarioName)) {
                    mCurrentScenarioName = newScenarioName;
                }
                renamed = true;
            }
        }

        return renamed;
    }

    public boolean deleteScenario(final String scenarioName) {
        boolean deleted = false;
        final Scenario delScenario = getScenario(scenarioName);

        if (delScenario != null) {

            // Loop through the existing scenarios to find the one to delete
            for (int i = 0; i < mScenarios.size(); i++) {
                final Scenario entry = mScenarios.get(i);

                if (delScenario.equals(entry)) {
                    // Only the first equal entry is removed; the break just below stops the index
                    // loop right after the removal shifts the later elements.
                    mScenarios.remove(i);

                    // Set current scenario to null if we deleted it
                    if (delScenario.equals(mCurrentScenario)) {
                        mCurrentScenario = null;
                        mCurrentScenarioName = null;
                    }

                    deleted = true;

                    break;
                }
            }
        }

        return deleted;
    }

}
