/*
 * Sets up a draggable rectangle of four handles centred on the midpoint of the bone's shaft line,
 * offered for all bones and every body axis. The full constructor passes 9 to the parent, which
 * matches the handle indices 0 to 8 that initialiseHandles fills. initialiseHandles takes the
 * shaft line and the view's millimetre scaling and places handles 0 to 3 as the rectangle's
 * corners. It then hides or freezes the other five handles, builds the box figures, and finally
 * adds the parent's figures through addFigures.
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
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

public class GenMidDiaphysisAxis
        extends MidDiaphysisAxis {
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

    private static final String WIZARD_NAME = "gen_mid_diaphysis_axis";

    private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));


    public GenMidDiaphysisAxis(AbstractDeformityPlanner planner,
                               TemplatingView view,
                               Integer interventionID,
                               MeasurementLaterality laterality) {
        // The 9 covers every slot that initialiseHandles writes (indices 0 through 8), so this
        // value cannot drop below nine while those writes remain.
        super(planner,
                WIZARD_I18N_NAME,
                view,
                9,
                interventionID,
                laterality);
    }

    public GenMidDiaphysisAxis() {
        super(WIZARD_I18N_NAME);
    }


    @Override
    public BodyArea getAppropriateBone() {
        return BodyArea.ALL_BONES;
    }

    @Override
    public String toString() {
        return WIZARD_NAME;
    }

    @Override
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.ALL.getSingletonArray();
    }

    @Override
    public final HelpContextElementID getHelpContextElementID() {
        return HelpContextElementID.PLANNING_WIZARDS_GEN_MID_DIA_AXIS;
    }


    @Override
    protected void initialiseHandles() {
        // define whether we are on the left
        final boolean beLeftSide = getDisplaySide() == Side.LEFT;

        // set positions of the handles (left/right) and update the figure
        final double cm = getView().getScaling().mmToUsr(10.0d);

        // The handle layout depends on this line's two end points and its angle, so the box
        // follows the shaft's direction and midpoint.
        final ULine axis = getShaftLine(getAppropriateBone());
        final UPoint proxAx = axis.getStartPoint();
        final UPoint distAx = axis.getEndPoint();
        final double distAng = axis.getAngle();

        // latAng is perpendicular to the shaft: 90° counter-clockwise from distAng on the left
        // display side and clockwise on the right. This mirrors which corner gets the negative
        // offset.
        final double latAng = beLeftSide
                ? distAng + Math.PI / 2.0d
                : distAng - Math.PI / 2.0d;

        // prox and dist lie 2 cm on either side of the shaft midpoint, so the box is 4 cm long.
        // For example, with cm = 10 user units they sit 20 units before and after mid along
        // distAng.
        final UPoint mid = Geometry.midPoint(proxAx, distAx);
        final UPoint dist = Geometry.getPolarPoint(mid, distAng, 2.0d * cm);
        final UPoint prox = Geometry.getPolarPoint(mid, distAng, -2.0d * cm);

        // Handles 0 and 1 lie 2 cm on either side of prox across the shaft, and handles 2 and 3 do
        // the same around dist. This gives a 4 cm by 4 cm box centred on the shaft midpoint.
        mHandles[0] = new Handle(getDrawingModel(),
                Geometry.getPolarPoint(prox,
                        latAng,
                        -2.0d * cm));
        mHandles[1] = new Handle(getDrawingModel(),
                Geometry.getPolarPoint(prox,
                        latAng,
                        2.0d * cm));
        mHandles[2] = new Handle(getDrawingModel(),
                Geometry.getPolarPoint(dist,
                        latAng,
                        -2.0d * cm));
        mHandles[3] = new Handle(getDrawingModel(),
                Geometry.getPolarPoint(dist,
                        latAng,
                        2.0d * cm));
        // Handles 4 to 8 are created without a position; 4, 5, 7 and 8 are hidden and 6 is drawn
        // as a non-interactive bullseye.
        mHandles[4] = new Handle(getDrawingModel());
        mHandles[5] = new Handle(getDrawingModel());
        mHandles[6] = new Handle(getDrawingModel());
        mHandles[7] = new Handle(getDrawingModel());
        mHandles[8] = new Handle(getDrawingModel());
        mHandles[7].setVisible(false);
        mHandles[8].setVisible(false);

        mHandles[4].setVisible(false);
        mHandles[5].setVisible(false);

        mHandles[6].setInteractive(false);
        mHandles[6].setDisplayStyle(Handle.BULLSEYE_STYLE);

        // The figures refer to handles by index, so they are built only after every slot has been
        // filled.
        addFigures();

        enforceInitialVisibility(0,
                3);
    }


    @Override
    protected void addFigures() {
        // handles must display width of box
        final PolygonFigure box = new PolygonFigure(new int[]{0, 2, 3, 1});
        // The corner order 0, 2, 3, 1 walks the box's edge, going proximal, distal, distal
        // opposite side, proximal opposite side. This keeps the polygon from crossing itself.
        box.setTransparency(0.1f, 0.0f);

        mFigureList.addFigure(box);

        // The two long sides, from distal to proximal corners, are dashed arrows, and the two
        // short sides are dashed lines.
        addArrowFig(2, 0, Figure.DASHED_STYLE, null, 1.0f);
        addLineFig(2, 3, Figure.DASHED_STYLE, null, 1.0f);
        addArrowFig(3, 1, Figure.DASHED_STYLE, null, 1.0f);
        addLineFig(1, 0, Figure.DASHED_STYLE, null, 1.0f);

        // The parent's figures are appended after the box and its four edges.
        super.addFigures();
    }
}
