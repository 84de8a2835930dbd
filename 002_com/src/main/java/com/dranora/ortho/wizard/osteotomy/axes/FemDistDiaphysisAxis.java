/*
 * Sets up the distal-femur diaphysis axis tool: it places four corner handles in a 40 mm square
 * around a point set back from the end of the thigh shaft line, and adds five derived handles that
 * the parent class fills in. It also draws the shaded box and its edges. The DISTAL position and
 * THIGH bone it reports choose how the parent returns shaft points and sizes outline lines.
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

public class FemDistDiaphysisAxis extends DiaphysisAxisDefiner
{
    private final static OVResourceBundle mResBundle = 
         OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");


    private final static String WIZARD_NAME = "fem_dist_diaphysis_axis";
    /**
     * Resolved once at class load from the resource bundle; toString returns the raw key instead.
     */
    private final static I18NString WIZARD_I18N_NAME =
        I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));

    public FemDistDiaphysisAxis(AbstractDeformityPlanner planner, TemplatingView view,
                              Integer layer, MeasurementLaterality laterality)
    {
        // HANDLE_COUNT is 9, so every slot from PROX_MED to DIST_END is filled in
        // initialiseHandles.
        super(planner, WIZARD_I18N_NAME, view, DiaphysisAxisDefiner.HANDLE_COUNT, layer, laterality);
    }

    // Stub constructor.
    public FemDistDiaphysisAxis() { super(WIZARD_I18N_NAME); }

    /**
     * DISTAL makes the parent return null for the proximal shaft points and use DIST_CTR and
     * PROX_END for the distal ones.
     */
    @Override
    protected int getPositionOnBone() { return (DiaphysisAxisDefiner.DISTAL); }
    
    /**
     * THIGH with DISTAL gives outline modifiers of 0.3 proximally and 0.9 distally, with no 0.5
     * extension added.
     */
    @Override
    public BodyArea getAppropriateBone() { return(BodyArea.THIGH); }
    
    @Override
    public String toString() { return (WIZARD_NAME); }

    @Override
    public BodyAxis[] getAppropriateAxis()
    {
        return(BodyAxis.ALL.getSingletonArray());
    }
    
    @Override
    public final HelpContextElementID getHelpContextElementID()
    { return HelpContextElementID.PLANNING_WIZARDS_FEM_DIST_DIA_AXIS; }

    @Override
    protected void initialiseHandles()
    {
        boolean isLeft = (getDisplaySide() == Side.LEFT);

        // Ten millimetres in user units; every offset below is a multiple of it.
        double shaftWidth = getView().getScaling().mmToUsr(10.0);

        ULine shaftLine = getShaftLine(this.getAppropriateBone());
        UPoint shaftEnd = shaftLine.getEndPoint();
        // Tilts the shaft by 0.01π (1.8°), toward one side or the other depending on the display
        // side.
        double shaftAngle = shaftLine.getAngle() +
            (isLeft ? -0.01D * Math.PI: 0.01D * Math.PI);
        // Perpendicular to the tilted shaft, pointing to opposite sides for left and right.
        double shaftWidthAngle = 
            isLeft ? shaftAngle + Math.PI / 2 : shaftAngle - Math.PI / 2;

        // A negative distance moves the point back from the shaft end by 50 mm.
        UPoint distalShaftMidpoint = Geometry.getPolarPoint(shaftEnd, shaftAngle, -5*shaftWidth);

        // The two edge centres sit 20 mm either way along the shaft, so the box is 40 mm long.
        UPoint distalProximalPoint = Geometry.getPolarPoint(distalShaftMidpoint, shaftAngle, shaftWidth * 2.0);
        UPoint proximalProximalPoint = Geometry.getPolarPoint(distalShaftMidpoint, shaftAngle, -shaftWidth * 2.0);
        
        // Handles 0 and 1 lie 20 mm either side of one edge centre, and handles 2 and 3 of the
        // other, giving a 40 mm width.
        mHandles[0] = new Handle(getDrawingModel(),
                                 Geometry.getPolarPoint(proximalProximalPoint,
                                                        shaftWidthAngle,
                                                        -shaftWidth * 2.0));
        mHandles[1] = new Handle(getDrawingModel(),
                                 Geometry.getPolarPoint(proximalProximalPoint,
                                                        shaftWidthAngle,
                                                        shaftWidth * 2.0));
        mHandles[2] = new Handle(getDrawingModel(),
                                 Geometry.getPolarPoint(distalProximalPoint,
                                                        shaftWidthAngle,
                                                        -shaftWidth * 2.0));
        mHandles[3] = new Handle(getDrawingModel(),
                                 Geometry.getPolarPoint(distalProximalPoint,
                                                        shaftWidthAngle,
                                                        shaftWidth * 2.0));
        
        // Centre handles of the proximal and distal edges.
        mHandles[PROX_CTR] = new Handle(getDrawingModel());
        mHandles[DIST_CTR] = new Handle(getDrawingModel());
        // Rotation centre; not interactive.
        mHandles[ROT] = new Handle(getDrawingModel());
        // Axis end points at the panel edge.
        mHandles[PROX_END] = new Handle(getDrawingModel());
        mHandles[DIST_END] = new Handle(getDrawingModel());
        // These handles have no position yet; setDerived places them from the corners once a
        // drawing model exists.
        mHandles[PROX_END].setVisible(false);
        mHandles[DIST_END].setVisible(false);
        mHandles[PROX_CTR].setVisible(false);
        mHandles[DIST_CTR].setVisible(false);
        // The rotation centre is shown but cannot be dragged; box rotation turns around it.
        mHandles[ROT].setInteractive(false);
        mHandles[ROT].setDisplayStyle(Handle.BULLSEYE_STYLE);

        addFigures();

        enforceInitialVisibility(0, 3);
    }

    @Override
    protected void addFigures()
    {
        // Corner order matches the path built in updateBounds, so the shaded area matches the
        // region that picks up box drags.
        PolygonFigure polyFig =
            new PolygonFigure(new int[] {PROX_MED, DIST_MED,
                                         DIST_LAT, PROX_LAT});
        polyFig.setTransparency(0.1f, 0);
        mFigureList.addFigure(polyFig);
        // Medial edge arrow.
        addArrowFig(DIST_MED, PROX_MED, Figure.DASHED_STYLE, null, 1.0f);
        // Distal line.
        addLineFig(DIST_MED, DIST_LAT, Figure.STANDARD_STYLE, null, 1.0f);
        // Lateral edge arrow.
        addArrowFig(DIST_LAT, PROX_LAT, Figure.DASHED_STYLE, null, 1.0f);
        // Proximal line.
        addLineFig(PROX_LAT, PROX_MED, Figure.DASHED_STYLE, null, 1.0f);
    }
}
