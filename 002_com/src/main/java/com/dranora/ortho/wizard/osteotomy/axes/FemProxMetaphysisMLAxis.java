/*
 * Models the femoral head as a circle through three rim handles (A, B, C) plus a hidden centre
 * handle, and supplies that circle's centre as the proximal pivot. The two bone outlines are the
 * arcs between A and B, and the shaft and distal getters return null. initialiseHandles must run
 * initialiseKeyPoints before it binds each Handle to a named key location, so the names already
 * hold default points. setDerived keeps the centre handle and the rim handles consistent: it
 * compares them with the last known points in the transient fields, then either moves the rim with
 * the centre or recomputes the centre from the rim.
 */
package com.dranora.ortho.wizard.osteotomy.axes;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

import java.io.IOException;
import java.io.OptionalDataException;

public class FemProxMetaphysisMLAxis extends MetaphysisAxisDefiner {
    private final static OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

    private static final String WIZARD_NAME = "fem_prox_metaphysis_ml_axis";
    private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString(mResBundle.getString("fem_prox_metaphysis_ml_axis"));

    // Femoral Head Handle Indices
    public static final int FEM_HEAD_A = 0;
    public static final int FEM_HEAD_B = 1;
    public static final int FEM_HEAD_C = 2;
    public static final int CENTER_HEAD = 3;
    /**
     * HANDLE_COUNT goes to the superclass constructor as the number of handle slots, so each index
     * above must stay below it.
     */
    public static final int HANDLE_COUNT = 4;

    // Custom Body Drag Indices
    public static final int HEAD_DRAG = 2;
    public static final int JOINT_DRAG = 3;

    // Last known head points, used to detect a drag of the centre handle
    private transient UPoint tHead = null;
    /**
     * Being transient, these are not archived; they start null and are refilled at the end of each
     * setDerived pass that does not throw.
     */
    private transient UPoint tHeadA = null;
    private transient UPoint tHeadB = null;
    private transient UPoint tHeadC = null;

    public FemProxMetaphysisMLAxis(AbstractDeformityPlanner planner, TemplatingView view, Integer id, MeasurementLaterality laterality) {
        // Only the four head handles are allocated; the handles themselves are created later in
        // initialiseHandles.
        super(planner, WIZARD_I18N_NAME, view, HANDLE_COUNT, id, laterality);
    }

    public FemProxMetaphysisMLAxis() {
        super(WIZARD_I18N_NAME);
    }

    /**
     * This definer has no shaft line and no distal pivot, so the shaft and distal getters return
     * null and callers must handle null.
     */
    @Override
    public final UPoint getProximalShaftAxisPoint() {
        return null;
    }

    @Override
    public final UPoint getProximalShaftScreenPoint() {
        return null;
    }

    @Override
    public final UPoint getProximalPivotPoint() {
        // The pivot is rebuilt from the three rim handles on every call rather than read from
        // CENTER_HEAD, so it follows the rim even before setDerived has synced the centre.
        UPoint headA = mHandles[FEM_HEAD_A].getUserPoint();
        UPoint headB = mHandles[FEM_HEAD_B].getUserPoint();
        UPoint headC = mHandles[FEM_HEAD_C].getUserPoint();

        UCircle head = new UCircle(headA, headB, headC);
        return head.getCenter();
    }


    @Override
    public final UPoint getDistalShaftAxisPoint() {
        return null;
    }

    @Override
    public final UPoint getDistalShaftScreenPoint() {
        return null;
    }

    @Override
    public final UPoint getDistalPivotPoint() {
        return null;
    }

    public String toString() {
        return WIZARD_NAME;
    }

    public void saveObjectArchiveData(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
        super.saveObjectArchiveData(save);
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws ClassNotFoundException, IOException, OptionalDataException {
        // The class adds no archived fields, so every class ID is passed on to the superclass
        // reader.
        switch (restore.getClassID()) {
            default:
                super.restoreObjectArchiveData(restore);
                return ;
        }
    }

    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.TRANSVERSE.getSingletonArray();
    }

    public final HelpContextElementID getHelpContextElementID() {
        return (HelpContextElementID.PLANNING_WIZARDS_FEM_PROX_META_ML_AXIS);
    }

    public void updateWizardMeasurements() {
        // setDerived reads and moves handles, so it runs only once a view is attached; the
        // superclass update runs either way.
        if (getView() != null)
            setDerived();

        super.updateWizardMeasurements();
    }

    public void setAngle(double angInRadians) {
        updateWizardMeasurements();
    }

    public double getAngle() {
        return 0;
    }

    @Override
    public UPoint[] calculateProximalOutline(boolean isLeft) {
        return new UPoint[] {};
    }

    @Override
    public UPoint[] calculateBoneDownOutline(boolean isLeft) {
        // Both outlines use the same circle and the same two endpoints and differ only in the
        // boolean given to getArc, so together they split the circle at A and B.
        UPoint headA = mHandles[FEM_HEAD_A].getUserPoint();
        UPoint headB = mHandles[FEM_HEAD_B].getUserPoint();
        UPoint headC = mHandles[FEM_HEAD_C].getUserPoint();

        UCircle circle = new UCircle(headA, headB, headC);

        return circle.getArc(headA, headB, true);
    }

    @Override
    public UPoint[] calculateBoneUpOutline(boolean isLeft) {
        UPoint headA = mHandles[FEM_HEAD_A].getUserPoint();
        UPoint headB = mHandles[FEM_HEAD_B].getUserPoint();
        UPoint headC = mHandles[FEM_HEAD_C].getUserPoint();

        UCircle circle = new UCircle(headA, headB, headC);

        return circle.getArc(headA, headB, false);
    }

    public void initialiseKeyPoints(boolean beLeft) {
        // cm is the number of user units in 10 mm, so every offset below scales with the image
        // calibration.
        double cm = getView().getScaling().mmToUsr(10.0);

        ULine shaftLine = getShaftLine(BodyArea.THIGH);
        double distAng = shaftLine.getAngle();
        UPoint prox = shaftLine.getStartPoint();

        // medAng points at right angles to the thigh shaft line, to the opposite side for left and
        // right, so the default head sits off to one side of the shaft's start point.
        double medAng = beLeft ? distAng - Math.PI/2 : distAng + Math.PI/2;

        // Dividing by 1.414 makes the chord between two rim points 90 degrees apart come out at
        // 2.2 cm: radius 2.2/1.414 ≈ 1.556 cm, and 1.556 × 1.414 ≈ 2.2 cm.
        double hdRad = (cm*2.2)/1.414;
        // The default head centre is 3 cm from the shaft's start point along medAng.
        UPoint hdCtr = prox.polarPoint(medAng, cm*3);

        UPoint hdA;
        UPoint hdB;
        UPoint hdC;
        UPoint hd;

        if (beLeft) {
            // Defaults are written only when the A key location is not yet set, so points the user
            // has already placed are kept; the other three keys are assumed to be set together
            // with A.
            if (!getDrawingModel().isKeyLocationSet("LegOstHeadLatALeft")) {
                // A sits at +45°, C at −45° and B at −135° from medAng, so B lies opposite A and
                // each A–B arc starts as a half circle.
                hdA = hdCtr.polarPoint(medAng + Math.PI / 4, hdRad);
                hdB = hdCtr.polarPoint(medAng - 3*Math.PI / 4, hdRad);
                hdC = hdCtr.polarPoint(medAng - Math.PI / 4, hdRad);
                // The stored centre comes from the circle through the three new points, which
                // should match hdCtr up to rounding, so CENTER_HEAD agrees with what setDerived
                // would compute.
                hd = new UCircle(hdA, hdB, hdC).getCenter();

                addKeyLocation("LegOstHeadLatALeft", hdA);
                addKeyLocation("LegOstHeadLatBLeft", hdB);
                addKeyLocation("LegOstHeadLatCLeft", hdC);
                addKeyLocation("LegOstHeadLatCtrLeft", hd);
            }
        }else {
            // Right Side.
            if (!getDrawingModel().isKeyLocationSet("LegOstHeadLatARight")) {
                // The right side uses the same layout with the angle signs swapped, mirroring the
                // left-side defaults.
                hdA = hdCtr.polarPoint(medAng - Math.PI / 4, hdRad);
                hdB = hdCtr.polarPoint(medAng + 3*Math.PI / 4, hdRad);
                hdC = hdCtr.polarPoint(medAng + Math.PI / 4, hdRad);
                hd = new UCircle(hdA, hdB, hdC).getCenter();

                addKeyLocation("LegOstHeadLatARight", hdA);
                addKeyLocation("LegOstHeadLatBRight", hdB);
                addKeyLocation("LegOstHeadLatCRight", hdC);
                addKeyLocation("LegOstHeadLatCtrRight", hd);
            }
        }
    }

    public BodyArea getAppropriateBone() {
        return BodyArea.THIGH;
    }

    @Override
    protected void setDerived() {
        if (getDrawingModel() != null) {
            try {
                UPoint headA = mHandles[FEM_HEAD_A].getUserPoint();
                UPoint headB = mHandles[FEM_HEAD_B].getUserPoint();
                UPoint headC = mHandles[FEM_HEAD_C].getUserPoint();

                // The centre key location is synced before it is read, so a drag of the centre
                // handle is seen here.
                mHandles[CENTER_HEAD].syncKeyLocation();
                UPoint head = mHandles[CENTER_HEAD].getUserPoint();

                // Only the centre moved: carry the rim points along with it
                if (headA.equals(tHeadA) && headB.equals(tHeadB) && headC.equals(tHeadC) && !head.equals(tHead)) {
                    // Each rim point goes through move(tHead, head) so the rim follows the
                    // centre's step from its last known spot, and the handles are then set to the
                    // moved points.
                    headA = tHeadA.move(tHead, head);
                    headB = tHeadB.move(tHead, head);
                    headC = tHeadC.move(tHead, head);

                    mHandles[FEM_HEAD_A].setUserPoint(headA);
                    mHandles[FEM_HEAD_B].setUserPoint(headB);
                    mHandles[FEM_HEAD_C].setUserPoint(headC);
                    tHead = head;
                }else {
                    // When a rim point changed, or on a first pass with nothing stored yet, the
                    // centre is recomputed from the rim circle, overriding any centre position.
                    UCircle headCirc = new UCircle(headA, headB, headC);
                    tHead = headCirc.getCenter();
                }

                // The centre handle is always written back, so after either branch it matches
                // tHead.
                mHandles[CENTER_HEAD].setUserPoint(tHead);

                // Storing the resulting points here makes the next pass compare against this state
                // rather than against the state before the drag.
                tHeadA = headA;
                tHeadB = headB;
                tHeadC = headC;
            } catch (IdenticalPointsException ex) {
                // No circle through coincident points; leave the handles as they are.
            }
        }
    }

    @Override
    protected void addFigures() {

    }

    @Override
    protected Boundary updateBounds() {
        // No figures are added, so this returns an empty Boundary.
        return new Boundary();
    }

    @Override
    protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int hitX, int hitY) {
        super.startBodyDrag(shiftDown, specialDrag, hitX, hitY);
    }

    @Override
    protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) {
        super.continueBodyDrag(shiftDown, hitX, hitY);
    }

    protected void initialiseHandles() {
        boolean beLeftSide = getDisplaySide() == Side.LEFT;
        // The key points must exist before the Handles below are bound to those key names.
        initialiseKeyPoints(beLeftSide);

        if (beLeftSide) {
            mHandles[FEM_HEAD_A] = new Handle(getDrawingModel(), "LegOstHeadLatALeft");
            mHandles[FEM_HEAD_B] = new Handle(getDrawingModel(), "LegOstHeadLatBLeft");
            mHandles[FEM_HEAD_C] = new Handle(getDrawingModel(), "LegOstHeadLatCLeft");


            mHandles[CENTER_HEAD] = new Handle(getDrawingModel(), "LegOstHeadLatCtrLeft");
        } else {
            mHandles[FEM_HEAD_A] = new Handle(getDrawingModel(), "LegOstHeadLatARight");
            mHandles[FEM_HEAD_B] = new Handle(getDrawingModel(), "LegOstHeadLatBRight");
            mHandles[FEM_HEAD_C] = new Handle(getDrawingModel(), "LegOstHeadLatCRight");

            mHandles[CENTER_HEAD] = new Handle(getDrawingModel(), "LegOstHeadLatCtrRight");
        }

        // All four handles start hidden, so this definer shows no grips of its own.
        mHandles[FEM_HEAD_A].setVisible(false);
        mHandles[FEM_HEAD_B].setVisible(false);
        mHandles[FEM_HEAD_C].setVisible(false);
        mHandles[CENTER_HEAD].setVisible(false);

        addFigures();
    }
}
