/*
 * Builds a diaphysis axis definer for any bone from nine handles. Four visible anchor handles form
 * a 4 × 4 cm box across the shaft just above its distal end, and five more handles are created
 * without a position. initialiseHandles places the anchors, sets each handle's visibility and
 * style, draws the box figures, then feeds a side-specific sagittal key location into update. The
 * key name is the main thing that sets it apart from the ML variant.
 */
package com.dranora.ortho.wizard.osteotomy.axes;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.KeyLocations;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

public class GenDistDiaphysisAPAxis extends DiaphysisAxisDefiner {
    private final static OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

    private static final String WIZARD_NAME = "gen_dist_diaphysis_ap_axis";
    private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString(mResBundle.getString("gen_dist_diaphysis_ap_axis"));

    public GenDistDiaphysisAPAxis(AbstractDeformityPlanner planner, TemplatingView view, Integer id, MeasurementLaterality laterality) {
        // Nine handle slots are allocated; initialiseHandles fills indices 0–8.
        super(planner, WIZARD_I18N_NAME, view, 9, id, laterality);
    }

    public GenDistDiaphysisAPAxis() {
        super(WIZARD_I18N_NAME);
    }

    public String toString() {
        return WIZARD_NAME;
    }

    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.ALL.getSingletonArray();
    }

    public final HelpContextElementID getHelpContextElementID() {
        return (HelpContextElementID.PLANNING_WIZARDS_GEN_DIST_DIA_AXIS);
    }

    protected int getPositionOnBone() {
        return 12;
    }

    public BodyArea getAppropriateBone() {
        return BodyArea.ALL_BONES;
    }

    protected void initialiseHandles() {
        boolean beLeftSide = getDisplaySide() == Side.LEFT;

        // cm is the number of user units per 10 mm, so every offset below is in calibrated
        // centimetres.
        double cm = getView().getScaling().mmToUsr(10.0);

        ULine axis = getShaftLine(getAppropriateBone());

        UPoint dist = axis.getEndPoint();

        double distAng = axis.getAngle();
        // latAng runs across the shaft, with its sign flipped between sides so that positive
        // offsets point to the same anatomical side on both.
        double latAng = beLeftSide ? distAng + Math.PI / 2 : distAng - Math.PI / 2;

        // With the distal end at 0 along the shaft, mid is at −3 cm, distCtr at −1 cm and proxCtr
        // at −5 cm, so the box spans 4 cm along the shaft.
        UPoint mid = Geometry.getPolarPoint(dist, distAng, -3*cm);

        UPoint distCtr = Geometry.getPolarPoint(mid, distAng, 2*cm);
        UPoint proxCtr = Geometry.getPolarPoint(mid, distAng, -2*cm);

        double halfShaft = 2*cm;

        // Handles 0 and 1 sit 2 cm either side of proxCtr and handles 2 and 3 sit 2 cm either side
        // of distCtr, which makes a box 4 cm wide.
        mHandles[0] = new Handle(getDrawingModel(), Geometry.getPolarPoint(proxCtr, latAng, -halfShaft));
        mHandles[1] = new Handle(getDrawingModel(), Geometry.getPolarPoint(proxCtr, latAng, halfShaft));

        mHandles[2] = new Handle(getDrawingModel(), Geometry.getPolarPoint(distCtr, latAng, -halfShaft));
        mHandles[3] = new Handle(getDrawingModel(), Geometry.getPolarPoint(distCtr, latAng, halfShaft));

        // Handles 4–8 get no position here. Handles 4, 5, 7 and 8 are hidden, and handle 6 is
        // shown as a non-interactive bullseye.
        mHandles[4] = new Handle(getDrawingModel());
        mHandles[5] = new Handle(getDrawingModel());
        mHandles[6] = new Handle(getDrawingModel());
        mHandles[8] = new Handle(getDrawingModel());
        mHandles[7] = new Handle(getDrawingModel());

        mHandles[8].setVisible(false);
        mHandles[7].setVisible(false);
        mHandles[4].setVisible(false);
        mHandles[5].setVisible(false);
        mHandles[6].setInteractive(false);
        mHandles[6].setDisplayStyle(Handle.BULLSEYE_STYLE);


        addFigures();

        // Anchor points 0-3
        enforceInitialVisibility(0, 3);

        String key = beLeftSide ? "GenOstDistSagLeft" : "GenOstDistSagRight";
        // The fallback point is 2 cm beyond distCtr, which is 1 cm past the shaft's distal end;
        // the resulting location is passed to update with a null first argument.
        KeyLocations.Location loc = getDrawingModel().getKeyLocation(key, Geometry.getPolarPoint(distCtr, distAng, 2*cm) );
        update(null, loc);
    }

    public void addFigures() {
        // The vertex order 0, 2, 3, 1 walks around the box's edge. Taking handles in index order
        // 0, 1, 2, 3 would join opposite corners and give a crossed polygon.
        PolygonFigure box = new PolygonFigure(new int[]{0, 2, 3, 1});
        box.setTransparency(0.1F, 0.0F);

        mFigureList.addFigure(box);

        // The long sides 2→0 and 3→1 are dashed arrows pointing from the distal to the proximal
        // edge. The distal edge 2–3 is solid and the proximal edge 1–0 is dashed.
        addArrowFig(2, 0, Figure.DASHED_STYLE, null, 1.0f);
        addLineFig(2, 3, Figure.STANDARD_STYLE, null, 1.0f);
        addArrowFig(3, 1, Figure.DASHED_STYLE, null, 1.0f);
        addLineFig(1, 0, Figure.DASHED_STYLE, null, 1.0f);
    }
}
