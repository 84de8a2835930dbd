package com.dranora.ortho.postop;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * The pelvic orientation wizard. A user uses it to pinpoint landmark features seen in an x-ray image
 * of the pelvis.
 */
public class PelvicOrientationTool extends PostOpWizard {

    /**
     * Shared by all instances; TOOL_I18N_NAME is looked up from it once, when the class loads.
     */
    private static final OVResourceBundle mResBundle
            = OVResourceBundle.getBundle("com.dranora.ortho.postop.ResBundle");

    /**
     * Serves both as the resource key for the display name and as the value returned by
     * toString().
     */
    private static final String TOOL_NAME = "Pelvic_Orientation_Wizard";
    private static final String TOOL_I18N_NAME = mResBundle.getString(
            TOOL_NAME);
    
    /**
     * Handles 0 to 4 are placed by the user. Handles 5 to 12 are computed in setDerived and start
     * hidden. HANDLE_COUNT is the array size and must stay one past the last index.
     */
    public static final int TEARDROP_LEFT = 0;
    public static final int TEARDROP_RIGHT = 1;
    public static final int PUBIS = 2;
    public static final int SACRUM_LEFT = 3;
    public static final int SACRUM_RIGHT = 4;

    public static final int TTL_BOUNDARY_LEFT = 5;
    public static final int TTL_BOUNDARY_RIGHT = 6;
    public static final int PUBIC_AXIS_LO = 7;
    public static final int PUBIC_AXIS_HI = 8;
    public static final int SACRAL_AXIS_HI = 9;
    public static final int SACRAL_AXIS_LO = 10;
    public static final int PUBIC_TRANS_LEFT = 11;
    public static final int PUBIC_TRANS_RIGHT = 12;
    public static final int HANDLE_COUNT = 13;

    /**
     * Records which net a body drag is moving. It is NO_DRAG until a click lands on one of the
     * three nets.
     */
    private static final int NO_DRAG = 0;
    private static final int SACRUM_DRAG = 1;
    private static final int PUBIS_DRAG = 2;
    private static final int TT_DRAG = 3;

    /**
     * The only field this class writes to the archive. Every transient field is rebuilt in
     * restoreToAction or recomputed in setDerived.
     */
    private double mSourceHeightCm;

    private transient DPoint mRefVect;
    private transient Shape mTransTeardropNetBounds;
    private transient Shape mSacrumNetBounds;
    private transient Shape mPubicNetBounds;
    private transient int mDraggingComponent;
    private transient double mPelvicTwistMM;
    private transient double mFlexionMM;
    private transient double mTiltAngle;
    private transient double mPelvicCanalWidthMM;

    /**
     * Constructor.
     *
     * @param view the view displaying the tool
     * @param id the id of the tool
     */
    public PelvicOrientationTool(TemplatingView view, int id) {
        super(TOOL_I18N_NAME, view, HANDLE_COUNT, id, MeasurementLaterality.BILATERAL);

        // Taken from preferences once and then archived, so a saved tool keeps its own source
        // height if the preference changes later.
        mSourceHeightCm = OVPreferences.getXraySourceHeightCM();
        mDraggingComponent = PelvicOrientationTool.NO_DRAG;
        this.mRefVect = new DPoint();
    }

    /**
     * Constructor. Only used by Archiving subsystem. Do not use.
     */
    public PelvicOrientationTool() {
        // Leaves mRefVect and the figures unset; restoreToAction creates them after the archive
        // data has been read. mSourceHeightCm stays 0.0 unless a 9073 record is restored.
        super(TOOL_I18N_NAME);
    }

    /**
     * Get the English name of the static measure.
     *
     * @return the English name of the static measure.
     */
    @Override
    public String toString() {
        return TOOL_NAME;
    }

    /**
     * Save private data into the archive.
     *
     * @param save where to save it.
     * @throws IOException actually thrown by the archiving subsystem
     * @throws ClassNotFoundException actually thrown by the archiving subsystem
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException {
        super.saveObjectArchiveData(save);
        // Record key 9073 must match the case in restoreObjectArchiveData.
        save.writeDouble(mSourceHeightCm, PELVIC_ORIENTATION_TOOL_XRAYHEIGHT_ARC);
    }

    /**
     * Get the archive save key for this tool.
     *
     * @return the archive save key for this tool.
     */
    @Override
    protected int getArchiveKey() {
        // Must match the 22010 case in PostOpRestorer, which builds the blank instance on reload.
        return POSTOP_PELVIC_ORIENTATION_ARC;
    }

    /**
     * Reload private data from the archive.
     *
     * @param restore where we are reloading it from.
     * @throws OptionalDataException actually thrown by the archiving subsystem
     * @throws ClassNotFoundException actually thrown by the archiving subsystem
     * @throws IOException actually thrown by the archiving subsystem
     */
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {
        switch (restore.getClassID()) {
            // Records with this ID are read past and discarded; nothing is taken from them.
            case PELVIC_ORIENTATION_TOOL_FMT_ARC:
                restore.skipKnownObject();
                break;
            case PELVIC_ORIENTATION_TOOL_XRAYHEIGHT_ARC:
                mSourceHeightCm = restore.readDouble();
                break;
            default:
                // Any other ID belongs to a superclass record.
                super.restoreObjectArchiveData(restore);
                break;
        }
    }

    /**
     * Restore all the 'non-Archived' (a.k.a. transient) data. Do all the setup
     * that can't get otherwise archived.
     *
     * @param restoredInto what we restored into.
     */
    @Override
    public void restoreToAction(Object restoredInto) {

        // None of this state is in the archive. makeFigures rebuilds the figure list here, as
        // buildHandlesList does for a new tool.
        mDraggingComponent = PelvicOrientationTool.NO_DRAG;
        mRefVect = new DPoint();
        makeFigures();

        super.restoreToAction(restoredInto);
    }

    /**
     * Returns the body area we use for the static measure.
     *
     * @return The body area we use for the static measure.
     */
    @Override
    protected BodyArea[] getAppropriateBodyArea() {
        return new BodyArea[]{BodyArea.HIP, BodyArea.PELVIS};
    }

    /**
     * Returns the laterality the static measure handles.
     *
     * @return The laterality the static measure handles.
     */
    @Override
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.BILATERAL.getSingletonArray();
    }

    /**
     * Handles the help system
     *
     * @return the help system
     */
    @Override
    public HelpContext getHelpContext() {
        return Help.getContextInstance(HelpContextCategoryID.POSTOP,
                HelpContextSectionID.PELVIC_ORIENTATION);
    }

    /**
     * Sets up handles, and initializes them.
     *
     * @param buildFromLeft whether the handles are built from the left; not used here.
     */
    @Override
    protected void buildHandlesList(boolean buildFromLeft) {
        // These two names are the key locations that updateDivergenceMeasurements reads back from
        // the drawing model.
        this.mHandles[TEARDROP_LEFT] = new Handle(this.getDrawingModel(), "HipTransverseLineA");
        this.mHandles[TEARDROP_RIGHT] = new Handle(this.getDrawingModel(), "HipTransverseLineB");
        UPoint tlLeft = this.mHandles[TEARDROP_LEFT].getUserPoint();
        UPoint tlRight = this.mHandles[TEARDROP_RIGHT].getUserPoint();
        // Initial layout in user units. The pubis goes 0.1 from the teardrop midpoint,
        // perpendicular to the teardrop line (angle minus 90 degrees). The sacrum handles sit 0.2
        // either side of a point 0.2 along that perpendicular, parallel to the teardrop line.
        UPoint midTL = Geometry.midPoint(tlLeft, tlRight);
        double tlAng = Geometry.angle(tlLeft, tlRight);
        double pubAng = tlAng - Math.PI / 2;
        this.mHandles[PUBIS] = new Handle(this.getDrawingModel(), "SuperiorPubicSymphysis",
                Geometry.getPolarPoint(midTL, pubAng, 0.1));
        UPoint sacrumCtr = Geometry.getPolarPoint(midTL, pubAng, 0.2);
        this.mHandles[SACRUM_LEFT] = new Handle(this.getDrawingModel(), 
                Geometry.getPolarPoint(sacrumCtr, tlAng, -0.2));
        this.mHandles[SACRUM_RIGHT] = new Handle(this.getDrawingModel(), 
                Geometry.getPolarPoint(sacrumCtr, tlAng, 0.2));
        // Derived handles get no position here; setDerived places them.
        this.mHandles[TTL_BOUNDARY_LEFT] = new Handle(this.getDrawingModel());
        this.mHandles[TTL_BOUNDARY_RIGHT] = new Handle(this.getDrawingModel());
        this.mHandles[PUBIC_AXIS_LO] = new Handle(this.getDrawingModel());
        this.mHandles[PUBIC_AXIS_HI] = new Handle(this.getDrawingModel());
        this.mHandles[SACRAL_AXIS_HI] = new Handle(this.getDrawingModel());
        this.mHandles[SACRAL_AXIS_LO] = new Handle(this.getDrawingModel());
        this.mHandles[PUBIC_TRANS_LEFT] = new Handle(this.getDrawingModel());
        this.mHandles[PUBIC_TRANS_RIGHT] = new Handle(this.getDrawingModel());

        this.mHandles[TEARDROP_LEFT].setColor(Color.GREEN);
        this.mHandles[TEARDROP_RIGHT].setColor(Color.GREEN);
        this.mHandles[PUBIS].setColor(Color.RED);
        this.mHandles[PUBIC_TRANS_LEFT].setColor(Color.RED);
        this.mHandles[PUBIC_TRANS_RIGHT].setColor(Color.RED);
        this.mHandles[SACRUM_LEFT].setColor(VIOLET_COLOR);
        this.mHandles[SACRUM_RIGHT].setColor(VIOLET_COLOR);
        this.mHandles[SACRUM_LEFT].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        this.mHandles[SACRUM_RIGHT].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
        this.mHandles[TTL_BOUNDARY_LEFT].setVisible(false);
        this.mHandles[TTL_BOUNDARY_RIGHT].setVisible(false);
        this.mHandles[PUBIC_AXIS_LO].setVisible(false);
        this.mHandles[PUBIC_AXIS_HI].setVisible(false);
        this.mHandles[SACRAL_AXIS_LO].setVisible(false);
        this.mHandles[SACRAL_AXIS_HI].setVisible(false);
        this.mHandles[PUBIC_TRANS_LEFT].setVisible(false);
        this.mHandles[PUBIC_TRANS_RIGHT].setVisible(false);

        // Must run after every handle exists, because each figure refers to handles by index.
        this.makeFigures();

        // The range TEARDROP_LEFT..SACRUM_RIGHT covers exactly the five user-placed handles.
        this.enforceInitialVisibility(TEARDROP_LEFT, SACRUM_RIGHT);
    }

    /**
     * Updates measures related to that wizard in the view's main measurement table.
     */
    @Override
    public void updateWizardMeasurements() {
        TemplatingView view = this.getView();

        // Without a view nothing is recorded.
        if (view != null) {
            Measurements m = view.getMeasurements();

            boolean uncal = uncalSpace();

            m.addMeasurement(StaticMeasurementKey.PELVIS_TWIST_DISTANCE_MKEY,
                    this.getLaterality(), view,
                    StaticMeasurementKey.PELVIS_TWIST_DISTANCE_MKEY.getI18NString(),
                    this.mPelvicTwistMM, uncal, 5);

            m.addMeasurement(StaticMeasurementKey.PELVIS_FLEXION_DISTANCE_MKEY,
                    this.getLaterality(), view,
                    StaticMeasurementKey.PELVIS_FLEXION_DISTANCE_MKEY.getI18NString(),
                    this.mFlexionMM, uncal, 5);

            // mTiltAngle is held in radians; only this entry is converted to degrees.
            m.addMeasurement(StaticMeasurementKey.PELVIS_TILT_ANGLE_MKEY, this.getLaterality(),
                    view, StaticMeasurementKey.PELVIS_TILT_ANGLE_MKEY.getI18NString(),
                    Math.toDegrees(this.mTiltAngle), uncal, 3);

            m.addMeasurement(StaticMeasurementKey.PELVIC_CANAL_WIDTH_MKEY,
                    this.getLaterality(), view, StaticMeasurementKey.PELVIC_CANAL_WIDTH_MKEY.getI18NString(),
                    this.mPelvicCanalWidthMM, uncal, 1);

            // Must be recorded before updateDivergenceMeasurements, which reads this entry back in
            // cm for the same laterality to get the source height.
            m.addMeasurement(StaticMeasurementKey.XRAY_SOURCE_DISTANCE_MKEY, this.getLaterality(),
                    view, StaticMeasurementKey.XRAY_SOURCE_DISTANCE_MKEY.getI18NString(),
                    this.mSourceHeightCm, this.uncalSpace(), 14);
            
            // This call may also write the BeamCenterEstimate key location.
            UPoint beam = this.calculateBeamCenter();
            
            updateDivergenceMeasurements(view, beam, uncal, getLaterality());
        }
    }
    
        /**
         * Records the beam-center offsets and divergence angles of the hip center. Nothing is
         * recorded unless both teardrop key positions, a hip center and the measurement table
         * exist. RIGHT laterality reads the right-side keys; every other laterality, BILATERAL
         * included, reads the left-side ones.
         */
        public static void updateDivergenceMeasurements(TemplatingView view, 
                UPoint beamCenter, boolean uncal, MeasurementLaterality laterality) {
            // undefined name for reference point ... so we check a few.
            DrawingModel model = view.getDrawingModel();
            UPoint transLeft = model.getKeyLocation("HipTransverseLineA").getPosition();
            UPoint transRight = model.getKeyLocation("HipTransverseLineB").getPosition();

            if (transLeft != null && transRight != null) {
                UPoint head = null;

                double ttlrAngle = Geometry.angle(transLeft, transRight);
                
                if (laterality == MeasurementLaterality.RIGHT)
                {
                    head = model.getKeyLocation("AcetabularCupProsthesisCenterRight").getPosition();
                    if (head == null) {
                        head = model.getKeyLocation("FemoralHeadProsthesisCenterRight").getPosition();
                    }
                }
                else
                {
                    // prefer the cup center, fall back to the femoral head
                    head = model.getKeyLocation("AcetabularCupProsthesisCenterLeft").getPosition();
                    if (head == null) {
                        head = model.getKeyLocation("FemoralHeadProsthesisCenterLeft").getPosition();
                    }
                }

                Measurements meas = view.getMeasurements();

                if (head != null && meas != null) {
                    // Builds a line through the beam center parallel to the teardrop line. The
                    // foot of the perpendicular from the head splits the offset into a distance
                    // along that line and a distance across it.
                    ULine beamTrans = new ULine(beamCenter, ttlrAngle);
                    UPoint beamLat = beamTrans.closestPoint(head);
                    
                    double beamLatDist = Geometry.distance(beamLat, beamCenter);
                    double beamUpDist = Geometry.distance(beamLat, head);
                    
                    Scaling scale = view.getScaling();
                    
                    double beamLatDistMM = scale.usrToMm(beamLatDist);
                    double beamUpDistMM = scale.usrToMm(beamUpDist);
                    
                    meas.addMeasurement(StaticMeasurementKey.HIP_BEAMCENTER_LAT_MKEY,
                            laterality, view, 
                            StaticMeasurementKey.HIP_BEAMCENTER_LAT_MKEY.getI18NString(),
                            beamLatDistMM, 
                            uncal);

                    meas.addMeasurement(StaticMeasurementKey.HIP_BEAMCENTER_UP_MKEY,
                            laterality, view, 
                            StaticMeasurementKey.HIP_BEAMCENTER_UP_MKEY.getI18NString(),
                            beamUpDistMM, 
                            uncal);
                    
                    // The stored value is in cm, so multiplying by 10 gives mm: 100 cm becomes
                    // 1000 mm. If the lookup throws IllegalStateException, the preference value is
                    // used instead.
                    double sourceHeightMM = 0;
                   
                    try {
                        sourceHeightMM = view.getMeasurements().getMeasurement(
                                StaticMeasurementKey.XRAY_SOURCE_DISTANCE_MKEY,
                                    laterality,
                                    view) * 10;
                    }catch(IllegalStateException ex) {
                        sourceHeightMM = OVPreferences.getXraySourceHeightCM() * 10;
                    }
                    
                    // Gives the angle of the ray from a source at sourceHeightMM above the beam
                    // center. For a 50 mm offset, atan2(50, 1000) is about 0.050 rad (2.9
                    // degrees). The result is recorded in radians. With a zero height, atan2 gives
                    // pi/2 for any positive offset and 0 for a zero offset.
                    double divergenceAngleAroundY = Math.atan2(beamLatDistMM, sourceHeightMM);
                    double divergenceAngleAroundX = Math.atan2(beamUpDistMM, sourceHeightMM);

                    meas.addMeasurement(StaticMeasurementKey.HIP_BEAMROT_Y_MKEY,
                            laterality, view, 
                            StaticMeasurementKey.HIP_BEAMROT_Y_MKEY.getI18NString(),
                            divergenceAngleAroundY, 
                            uncal, 4);

                    meas.addMeasurement(StaticMeasurementKey.HIP_BEAMROT_X_MKEY,
                            laterality, view, 
                            StaticMeasurementKey.HIP_BEAMROT_X_MKEY.getI18NString(),
                            divergenceAngleAroundX, 
                            uncal, 4);
                }
            }
        }
    
    /*
     * Sets up the display figures.
     */
    private void makeFigures() {
        // The teardrop line is drawn as three green segments: panel edge to left teardrop,
        // teardrop to teardrop, and right teardrop to panel edge. Figure colours match the handles
        // they join: green teardrops, red pubis, violet sacrum.
        LineFigure tlGuideLFig = new LineFigure(TTL_BOUNDARY_LEFT, TEARDROP_LEFT, true);
        tlGuideLFig.setColor(Color.GREEN);
        mFigureList.addFigure(tlGuideLFig);
        LineFigure tlLineFig = new LineFigure(TEARDROP_LEFT, TEARDROP_RIGHT);
        tlLineFig.setColor(Color.GREEN);
        mFigureList.addFigure(tlLineFig);
        LineFigure tlGuideRFig = new LineFigure(TEARDROP_RIGHT, TTL_BOUNDARY_RIGHT, true);
        tlGuideRFig.setColor(Color.GREEN);
        mFigureList.addFigure(tlGuideRFig);
        LineFigure pubicAxis = new LineFigure(PUBIC_AXIS_LO, PUBIC_AXIS_HI, Figure.DASHED_STYLE);
        pubicAxis.setColor(Color.RED);
        mFigureList.addFigure(pubicAxis);
        LineFigure pubicTranverse = new LineFigure(PUBIC_TRANS_LEFT, PUBIC_TRANS_RIGHT);
        pubicTranverse.setColor(Color.RED);
        mFigureList.addFigure(pubicTranverse);
        LineFigure canalTranverse = new LineFigure(SACRUM_LEFT, SACRUM_RIGHT);
        canalTranverse.setColor(VIOLET_COLOR);
        mFigureList.addFigure(canalTranverse);
        LineFigure sacralAxis = new LineFigure(SACRAL_AXIS_HI, SACRAL_AXIS_LO, Figure.DASHED_STYLE);
        sacralAxis.setColor(VIOLET_COLOR);
        mFigureList.addFigure(sacralAxis);
    }

    /**
     * Recalculates the derived handles and the measurements from the placed handles.
     */
    @Override
    protected void setDerived() {
        // Reads the five user-placed handles, repositions the eight derived ones, then refreshes
        // the transient measurements.
        UPoint ttlLeft = this.mHandles[TEARDROP_LEFT].getUserPoint();
        UPoint ttlRight = this.mHandles[TEARDROP_RIGHT].getUserPoint();
        UPoint pubis = this.mHandles[PUBIS].getUserPoint();
        UPoint sacrumLeft = this.mHandles[SACRUM_LEFT].getUserPoint();
        UPoint sacrumRight = this.mHandles[SACRUM_RIGHT].getUserPoint();
        
        ULine ttl = new ULine(ttlLeft, ttlRight);
        // Takes the foot of the perpendicular from the pubis onto the teardrop line, so the pubic
        // axis starts on that line.
        this.mHandles[PUBIC_AXIS_LO].setUserPoint(ttl.closestPoint(pubis));

        double ttlrAngle = Geometry.angle(ttlLeft, ttlRight);
        double pubAngle = ttlrAngle + Math.PI / 2;
        Scaling scale = this.mHandles[PUBIC_TRANS_LEFT].getScaling();
        // 10 mm is converted to user units, so the axis end sits a fixed physical distance from
        // the pubis at any image scale.
        this.mHandles[PUBIC_AXIS_HI].setUserPoint(Geometry.getPolarPoint(pubis,
                pubAngle, scale.mmToUsr(10)));

        // Places a 0.4 user-unit segment centred on the pubis and parallel to the teardrop line.
        // LEFT lies at +0.2 and RIGHT at -0.2 along ttlrAngle.
        UPoint pubisLeft = Geometry.getPolarPoint(pubis, ttlrAngle, 0.2);
        UPoint pubisRight = Geometry.getPolarPoint(pubis, ttlrAngle, -0.2);

        this.mHandles[PUBIC_TRANS_LEFT].setUserPoint(pubisLeft);
        this.mHandles[PUBIC_TRANS_RIGHT].setUserPoint(pubisRight);

        ULine transverseLine = new ULine(ttlLeft, ttlRight);
        // Extends the teardrop line to the panel boundary. Its ends drive the two outer guide
        // figures and the teardrop hit area in updateBounds.
        ULine fullWidthLine = transverseLine.clippedLine(this.getDrawingModel().getDrawingPanelUBoundary());
        this.mHandles[TTL_BOUNDARY_LEFT].setUserPoint(fullWidthLine.getStartPoint());
        this.mHandles[TTL_BOUNDARY_RIGHT].setUserPoint(fullWidthLine.getEndPoint());

        // The sacral axis runs through the sacrum midpoint perpendicular to the teardrop line, not
        // to the sacrum line. It is 0.2 user units long.
        UPoint midSacrum = Geometry.midPoint(sacrumLeft, sacrumRight);
        UPoint sacralHi = Geometry.getPolarPoint(midSacrum, pubAngle, 0.1);
        UPoint sacralLo = Geometry.getPolarPoint(midSacrum, pubAngle, -0.1);
        this.mHandles[SACRAL_AXIS_HI].setUserPoint(sacralHi);
        this.mHandles[SACRAL_AXIS_LO].setUserPoint(sacralLo);

        ULine sacralAxis = new ULine(sacralHi, sacralLo);

        // Takes the perpendicular offset of the pubis from the sacral axis, made negative when the
        // pubis lies at smaller x than its foot on the axis. With the axis at x = 100 and the
        // pubis at x = 95, 5 becomes -5 before conversion to mm.
        double transverseTwist = sacralAxis.distance(pubis);
        
        if(pubis.x < sacralAxis.closestPoint(pubis).x)
        {
            transverseTwist = -transverseTwist;
        }
        
        this.mPelvicTwistMM = scale.usrToMm(transverseTwist);

        ULine pubisTransverse = new ULine(pubisLeft, pubisRight);
        // Measures from the sacrum midpoint to the line through the pubis parallel to the teardrop
        // line. Unlike the twist, no sign is applied.
        double flexionDistance = pubisTransverse.distance(Geometry.midPoint(sacrumLeft, sacrumRight));
        this.mFlexionMM = scale.usrToMm(flexionDistance);

        // Measured between the two sacrum handles that form the canal line.
        double canalWidth = Geometry.distance(sacrumLeft, sacrumRight);
        this.mPelvicCanalWidthMM = scale.usrToMm(canalWidth);

        // Same value as ttlrAngle, in radians.
        this.mTiltAngle = Geometry.angle(ttlLeft, ttlRight);
    }

    /**
     * Updates all bounds. For most items bounds are done by default with the figure objects, but sometimes you
     * need special ones.
     *
     * @return the new bounds.
     */
    @Override
    protected Boundary updateBounds() {
        // Runs first so the derived handles are in place before their display points are read.
        this.setDerived();
        Boundary boundary = new Boundary();
        // Builds three separate hit shapes, one per draggable net. A fresh path is started for
        // each so no shape picks up another's segments. In the pubic and sacral paths, the second
        // moveTo leaves the two segments unjoined.
        GeneralPath path = new GeneralPath();
        DPoint p1 = this.mHandles[TTL_BOUNDARY_LEFT].getDisplayPoint();
        DPoint p2 = this.mHandles[TTL_BOUNDARY_RIGHT].getDisplayPoint();

        path.moveTo((float) p1.x, (float) p1.y);
        path.lineTo((float) p2.x, (float) p2.y);
        this.mTransTeardropNetBounds = STROKE_FACTORY.createStrokedShape(path);
        boundary.addShape(this.mTransTeardropNetBounds);
        path = new GeneralPath();

        p1 = this.mHandles[PUBIC_AXIS_LO].getDisplayPoint();
        p2 = this.mHandles[PUBIC_AXIS_HI].getDisplayPoint();
        path.moveTo((float) p1.x, (float) p1.y);
        path.lineTo((float) p2.x, (float) p2.y);

        p1 = this.mHandles[PUBIC_TRANS_LEFT].getDisplayPoint();
        p2 = this.mHandles[PUBIC_TRANS_RIGHT].getDisplayPoint();
        path.moveTo((float) p1.x, (float) p1.y);
        path.lineTo((float) p2.x, (float) p2.y);
        this.mPubicNetBounds = STROKE_FACTORY.createStrokedShape(path);
        boundary.addShape(this.mPubicNetBounds);
        path = new GeneralPath();

        p1 = this.mHandles[SACRUM_LEFT].getDisplayPoint();
        p2 = this.mHandles[SACRUM_RIGHT].getDisplayPoint();
        path.moveTo((float) p1.x, (float) p1.y);
        path.lineTo((float) p2.x, (float) p2.y);

        p1 = this.mHandles[SACRAL_AXIS_HI].getDisplayPoint();
        p2 = this.mHandles[SACRAL_AXIS_LO].getDisplayPoint();
        path.moveTo((float) p1.x, (float) p1.y);
        path.lineTo((float) p2.x, (float) p2.y);
        this.mSacrumNetBounds = STROKE_FACTORY.createStrokedShape(path);
        boundary.addShape(this.mSacrumNetBounds);

        return boundary;
    }

    /**
     * Tools that are laterality sensitive can have their figures flip based
     * on the laterality (view). We don't worry about this here, but it has to
     * be overridden to do something.
     *
     * @param buildFromLeft important on some tools
     */
    @Override
    protected void updateFigureFlip(boolean buildFromLeft) {
    }

    /**
     * Something happened where the user actually clicked (start dragging
     * a figure) on the wizard. Figure out which sub-part was clicked.
     *
     * @param shiftKeyDown the shift key is down
     * @param slowResponse special drag flag
     * @param hitx x location where we are dragging in ImageView terms.
     * @param hity y location where we are dragging in ImageView terms.
     */
    @Override
    protected void startBodyDrag(boolean shiftKeyDown, boolean slowResponse, int hitx, int hity) {
        // Needs updateBounds to have run first, or the net shapes are null. Nets are tested pubic,
        // then sacral, then teardrop, so where they overlap the earlier one wins. mRefVect keeps
        // the click's offset from the net's anchor handle.
        if (this.mPubicNetBounds.contains(hitx, hity)) {
            this.mDraggingComponent = PUBIS_DRAG;
            DPoint pointA = this.mHandles[PUBIS].getDisplayPoint();
            this.mRefVect.x = hitx - pointA.x;
            this.mRefVect.y = hity - pointA.y;
        } else if (this.mSacrumNetBounds.contains(hitx, hity)) {
            this.mDraggingComponent = SACRUM_DRAG;
            DPoint pointA = this.mHandles[SACRUM_LEFT].getDisplayPoint();
            this.mRefVect.x = hitx - pointA.x;
            this.mRefVect.y = hity - pointA.y;
        } else if (this.mTransTeardropNetBounds.contains(hitx, hity)) {
            this.mDraggingComponent = TT_DRAG;
            DPoint pointA = this.mHandles[TEARDROP_LEFT].getDisplayPoint();
            this.mRefVect.x = hitx - pointA.x;
            this.mRefVect.y = hity - pointA.y;
        } else {
            this.mDragState = 1;
        }
    }

    /**
     * Something further happened on the wizard after we started dragging.
     * Figure out which sub-part was just moved and do the appropriate action.
     *
     * @param slowResponse the shift key is down
     * @param hitx x location where we are dragging in ImageView terms.
     * @param hity y location where we are dragging in ImageView terms.
     */
    @Override
    protected void continueBodyDrag(boolean slowResponse, int hitx, int hity) {
        // a move of any type means change of state.
        this.setHasBeenManipulated(true);

        // Each step moves the net by the pointer's offset from the anchor minus the offset at grab
        // time, so the grab point stays under the pointer. Grabbed 5 px right of the pubis with
        // the pointer now 20 px right of it, the net moves 15 px.
        DPoint p;
        double relX;
        double relY;

        switch (this.mDraggingComponent) {
            case SACRUM_DRAG:
                p = this.mHandles[SACRUM_LEFT].getDisplayPoint();
                relX = hitx - p.x;
                relY = hity - p.y;

                this.moveSacrumNet(relX - this.mRefVect.x, relY - this.mRefVect.y);
                break;
            case PUBIS_DRAG:
                p = this.mHandles[PUBIS].getDisplayPoint();
                relX = hitx - p.x;
                relY = hity - p.y;

                this.movePubicNet(relX - this.mRefVect.x, relY - this.mRefVect.y);
                break;
            case TT_DRAG:
                p = this.mHandles[TEARDROP_LEFT].getDisplayPoint();
                relX = hitx - p.x;
                relY = hity - p.y;

                this.moveTeardropNet(relX - this.mRefVect.x, relY - this.mRefVect.y);
                break;
            default:
                break;
        }
    }

    /**
     * Only the pubis handle moves; the pubic axis and transverse handles follow on the next
     * setDerived.
     */
    private void movePubicNet(double dX, double dY) {
        for (int i = PUBIS; i <= PUBIS; i++) {
            DPoint p = this.mHandles[i].getDisplayPoint();
            this.mHandles[i].setDisplayPoint(p.x + dX, p.y + dY);
        }
    }

    private void moveSacrumNet(double dX, double dY) {
        // Relies on SACRUM_LEFT and SACRUM_RIGHT being adjacent indexes. Both move together, so
        // the sacrum line keeps its length and angle.
        for (int i = SACRUM_LEFT; i <= SACRUM_RIGHT; i++) {
            DPoint p = this.mHandles[i].getDisplayPoint();
            this.mHandles[i].setDisplayPoint(p.x + dX, p.y + dY);
        }
    }

    private void moveTeardropNet(double dX, double dY) {
        // Same for the two teardrop handles, indexes 0 and 1.
        for (int i = TEARDROP_LEFT; i <= TEARDROP_RIGHT; i++) {
            DPoint p = this.mHandles[i].getDisplayPoint();
            this.mHandles[i].setDisplayPoint(p.x + dX, p.y + dY);
        }
    }
    
       /*
     * Calculate beam center of x-ray by model key location if available. 
     *   Otherwise the pubis handle is used as the estimate and stored 
     * as the estimated beam center. 
     */
    private UPoint calculateBeamCenter() {
        // Only called with a non-null view. Falls back to the pubis handle when BeamCenter is
        // unset or has no position, and writes it to BeamCenterEstimate on every such call.
        TemplatingView view = this.getView();
        DrawingModel model = view.getDrawingModel();
        UPoint ctr = null;

        if (model.isKeyLocationSet("BeamCenter")) {
            ctr = model.getKeyLocation("BeamCenter").getPosition();
        }

        if (ctr == null) {
            ctr = this.mHandles[PUBIS].getUserPoint();
            model.getKeyLocation("BeamCenterEstimate").setPosition(ctr);
        }

        return ctr;
    }
}
