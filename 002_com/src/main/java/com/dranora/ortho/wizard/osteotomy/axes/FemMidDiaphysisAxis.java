/*
 * Defines a femoral mid-diaphysis axis that applies to all body axes, using nine handles.
 * initialiseHandles places the four visible handles 0 to 3 as a square straddling the middle of
 * the thigh shaft line. Handles 4 to 8 are created without positions; only 6 is shown, as a
 * bullseye that cannot be dragged. addFigures draws the square and its dashed edges, then appends
 * the superclass figures.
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

public class FemMidDiaphysisAxis extends MidDiaphysisAxis
{
    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

    private static final String WIZARD_NAME = "fem_mid_diaphysis_axis";

    private static final I18NString WIZARD_I18N_NAME =
        I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));


    ////////////////////////////

    public FemMidDiaphysisAxis(AbstractDeformityPlanner planner,
                               TemplatingView view,
                               Integer drawOrder,
                               MeasurementLaterality laterality)
    {
        // The handle count of 9 matches indices 0 to 8, which initialiseHandles fills.
        super(planner,
              WIZARD_I18N_NAME,
              view,
              9,
              drawOrder,
              laterality);
    }

    ////////////////////////////

    @SuppressWarnings("unused")
    public FemMidDiaphysisAxis()
    {
        super(WIZARD_I18N_NAME);
    }

    ////////////////////////////

    public BodyArea getAppropriateBone()
    {
        return(BodyArea.THIGH);
    }

    public String toString()
    {
        return(WIZARD_NAME);
    }

    public BodyAxis[] getAppropriateAxis()
    {
        return(BodyAxis.ALL.getSingletonArray());
    }

    public final HelpContextElementID getHelpContextElementID()
    {
        return(HelpContextElementID.PLANNING_WIZARDS_FEM_MID_DIA_AXIS);
    }

    ///////////////////

    protected void initialiseHandles()
    {
        boolean beLeftSide = getDisplaySide() == Side.LEFT;

        // With a 10 mm spacing, len is 20 mm. The proximal and distal centres sit 20 mm either way
        // along the shaft from its midpoint, and each handle sits 20 mm to either side of its
        // centre, giving a 40 by 40 mm square. The lateral direction flips with the display side.
        double      handleSpacing = getView().getScaling().mmToUsr(10);
        ULine               axis = getShaftLine(getAppropriateBone());
        UPoint            troch = axis.getStartPoint();
        UPoint              knee = axis.getEndPoint();
        double            distAng = axis.getAngle ();
        double             latAng = beLeftSide ? (distAng + (Math.PI / 2)) :
                                        (distAng - (Math.PI / 2));
        double                len = handleSpacing * 2;
        UPoint              midM = Geometry.midPoint(troch, knee);
        UPoint             distM = Geometry.getPolarPoint(midM, distAng, len);
        UPoint             proxM = Geometry.getPolarPoint(midM, distAng, -len);

        // Create our basic handles: proximal pair (0, 1) and distal pair (2, 3)...
        mHandles[0] =
                        new Handle(getDrawingModel(),
                                   Geometry.getPolarPoint(proxM, latAng, -len));

        mHandles[1] =
                        new Handle(getDrawingModel(),
                                   Geometry.getPolarPoint(proxM, latAng, len));


        mHandles[2] =
                        new Handle(getDrawingModel(),
                                   Geometry.getPolarPoint(distM, latAng, -len));

        mHandles[3] =
                        new Handle(getDrawingModel(),
                                   Geometry.getPolarPoint(distM, latAng, len));


        // The axis defining handles
        mHandles[4] = new Handle(getDrawingModel());
        mHandles[5] = new Handle(getDrawingModel());
        mHandles[6] = new Handle(getDrawingModel());
        mHandles[7] = new Handle(getDrawingModel());
        mHandles[8] = new Handle(getDrawingModel());

        // Handles 4, 5, 7 and 8 are hidden. Handle 6 stays visible but cannot be dragged, so it is
        // positioned only by code.
        mHandles[7].setVisible(false);
        mHandles[8].setVisible(false);
        mHandles[4].setVisible(false);
        mHandles[5].setVisible(false);
        mHandles[6].setInteractive(false);
        mHandles[6].setDisplayStyle(Handle.BULLSEYE_STYLE);

        addFigures();
        enforceInitialVisibility(0, 3);
    }

    ////////////////////////////

    protected void addFigures()
    {
        // The order 0, 2, 3, 1 walks the perimeter: one side from proximal to distal, across, then
        // back up the other side. This keeps the translucent fill from folding across a diagonal.
        PolygonFigure pf = new PolygonFigure(new int[]{0, 2, 3, 1});
        pf.setTransparency(0.1f, 0.0f);
        mFigureList.addFigure(pf);

        // Arrows run from each distal handle to the proximal handle on the same side, and plain
        // dashed lines join each pair across the shaft.
        addArrowFig(2, 0, Figure.DASHED_STYLE, null, 1.0f);
        addLineFig(2, 3, Figure.DASHED_STYLE, null, 1.0f);

        addArrowFig(3, 1, Figure.DASHED_STYLE, null, 1.0f);
        addLineFig(1, 0, Figure.DASHED_STYLE, null, 1.0f);


        super.addFigures();
    }
}
