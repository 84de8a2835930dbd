/*
 * Builds the mediolateral counterpart of the generic distal diaphysis definer. It sets up nine
 * handles, of which four anchors form a 4 × 4 cm box across the shaft just above its distal end,
 * draws that box, and then feeds a side-specific lateral key location into update. It also
 * archives an optional touched distal point under its own class ID.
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

import java.io.IOException;
import java.io.OptionalDataException;

public class GenDistDiaphysisMLAxis extends DiaphysisAxisDefiner {
    private final static OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

    private static final String WIZARD_NAME = "gen_dist_diaphysis_ml_axis";
    private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString(mResBundle.getString("gen_dist_diaphysis_ml_axis"));
    
    public GenDistDiaphysisMLAxis(AbstractDeformityPlanner planner, TemplatingView view, Integer id, MeasurementLaterality laterality) {
        // Nine handle slots are allocated; initialiseHandles fills indices 0–8.
        super(planner, WIZARD_I18N_NAME, view, 9, id, laterality);
    }

    public GenDistDiaphysisMLAxis() {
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

    /**
     * Optional point that round-trips through the archive; it stays null until restored or
     * assigned elsewhere.
     */
    private UPoint mTouchedDistal;

    public void saveObjectArchiveData(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
        super.saveObjectArchiveData(save);

        // The point is written only when it is set, so a restore that never meets this class ID
        // leaves the field null.
        if (mTouchedDistal != null)
            save.writeUPoint(mTouchedDistal, OSTEOTOMY_GDDML_AXIS_TOUCH_ARC);
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws ClassNotFoundException, IOException, OptionalDataException {
        switch (restore.getClassID()) {
            // This class ID is handled here and not passed on. Every other ID goes to the
            // superclass reader.
            case OSTEOTOMY_GDDML_AXIS_TOUCH_ARC :
                mTouchedDistal = restore.readUPoint();
                break ;

            default:
                super.restoreObjectArchiveData(restore);
                return ;
        }
    }

    protected int getPositionOnBone() {
        return 12;
    }

    public BodyArea getAppropriateBone() {
        return BodyArea.ALL_BONES;
    }

    protected void initialiseHandles() {
        boolean beLeftSide = getDisplaySide() == Side.LEFT;

        // cm is the number of user units per 10 mm, so the layout below scales with calibration.
        double cm = getView().getScaling().mmToUsr(10.0);

        ULine axis = getShaftLine(getAppropriateBone());

        UPoint dist = axis.getEndPoint();

        double distAng = axis.getAngle();
        // latAng is perpendicular to the shaft, with its sign flipped between left and right
        // display sides.
        double latAng = beLeftSide ? distAng + Math.PI / 2 : distAng - Math.PI / 2;

        // With the distal end at 0 along the shaft, mid lies at −3 cm, distCtr at −1 cm and
        // proxCtr at −5 cm, giving a box 4 cm long.
        UPoint mid = Geometry.getPolarPoint(dist, distAng, -3*cm);

        UPoint distCtr = Geometry.getPolarPoint(mid, distAng, 2*cm);
        UPoint proxCtr = Geometry.getPolarPoint(mid, distAng, -2*cm);

        double halfShaft = 2*cm;

        // Handles 0/1 straddle proxCtr and handles 2/3 straddle distCtr, each 2 cm from the centre
        // line, so the box is 4 cm wide.
        mHandles[0] = new Handle(getDrawingModel(), Geometry.getPolarPoint(proxCtr, latAng, -halfShaft));
        mHandles[1] = new Handle(getDrawingModel(), Geometry.getPolarPoint(proxCtr, latAng, halfShaft));

        mHandles[2] = new Handle(getDrawingModel(), Geometry.getPolarPoint(distCtr, latAng, -halfShaft));
        mHandles[3] = new Handle(getDrawingModel(), Geometry.getPolarPoint(distCtr, latAng, halfShaft));

        // Handles 4–8 start without a position. Handles 4, 5, 7 and 8 are hidden, and handle 6 is
        // a non-interactive bullseye.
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

        String key = beLeftSide ? "GenOstDistLatLeft" : "GenOstDistLatRight";
        // This uses the lateral key names, where the AP variant uses sagittal ones. The fallback
        // point is 1 cm past the distal end, and the location is pushed into update with a null
        // first argument.
        KeyLocations.Location loc = getDrawingModel().getKeyLocation(key, Geometry.getPolarPoint(distCtr, distAng, 2*cm) );
        update(null, loc);
    }

    public void addFigures() {
        // The vertex order 0, 2, 3, 1 follows the box's edge rather than crossing it.
        PolygonFigure box = new PolygonFigure(new int[]{0, 2, 3, 1});
        box.setTransparency(0.1F, 0.0F);

        mFigureList.addFigure(box);

        // The long sides are dashed arrows from the distal to the proximal corners, the distal
        // edge 2–3 is solid, and the proximal edge is dashed.
        addArrowFig(2, 0, Figure.DASHED_STYLE, null, 1.0f);
        addLineFig(2, 3, Figure.STANDARD_STYLE, null, 1.0f);
        addArrowFig(3, 1, Figure.DASHED_STYLE, null, 1.0f);
        addLineFig(1, 0, Figure.DASHED_STYLE, null, 1.0f);
    }
}
