/*
 * Places the same proximal 4 cm rectangle as the AP variant and registers a lateral key location
 * chosen by display side. It also carries one optional point, mTouchedProximal, through the
 * archive streams. On save, the parent's data is written first and then the point under its own
 * class ID, but only when it is set. On restore, records with that ID fill the field and all other
 * records go to the parent. Its addFigures draws only the box and its edges, with the proximal
 * edge solid.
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

public class GenProxDiaphysisMLAxis
        extends DiaphysisAxisDefiner {
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

    private static final String WIZARD_NAME = "gen_prox_diaphysis_ml_axis";

    private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));


    /**
     * No other code in this class assigns this field; it is set only from an archive record, so it
     * stays null unless a saved record supplied it.
     */
    private UPoint mTouchedProximal;

    public GenProxDiaphysisMLAxis(AbstractDeformityPlanner planner,
                                  TemplatingView view,
                                  Integer interventionID,
                                  MeasurementLaterality laterality) {
        // Nine slots match handle indices 0 to 8 used in initialiseHandles.
        super(planner,
                WIZARD_I18N_NAME,
                view,
                9,
                interventionID,
                laterality);
    }


    public GenProxDiaphysisMLAxis() {
        super(WIZARD_I18N_NAME);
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
        return HelpContextElementID.PLANNING_WIZARDS_GEN_PROX_DIA_AXIS;
    }


    @Override
    public void saveObjectArchiveData(final ObjectArchiveStream save)
            throws ClassNotFoundException, IOException {
        // The parent's data is written first, and the optional point is appended after it.
        super.saveObjectArchiveData(save);

        if (mTouchedProximal != null) {
            // When the field is null nothing is written, so a restored object keeps a null field,
            // because no record with this ID arrives.
            save.writeUPoint(mTouchedProximal, OSTEOTOMY_GPDML_AXIS_TOUCH_ARC);
        }
    }


    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws ClassNotFoundException, IOException, OptionalDataException {
        // The switch is on the class ID of the current record. Only this class's tag is handled
        // here, and any other ID, including the parent's own, falls through to super so the
        // inherited state still restores.
        switch (restore.getClassID()) {

            case OSTEOTOMY_GPDML_AXIS_TOUCH_ARC:
                mTouchedProximal = restore.readUPoint();
                break;

            default:
                super.restoreObjectArchiveData(restore);
                break;
        }
    }


    @Override
    protected int getPositionOnBone() {
        return 10;
    }


    @Override
    public BodyArea getAppropriateBone() {
        return BodyArea.ALL_BONES;
    }


    @Override
    protected void initialiseHandles() {
        boolean beLeftSide;

        // define whether we are on the left
        beLeftSide = getDisplaySide() == Side.LEFT;

        // set positions of the handles (left/right) and update the figure
        double cm = getView().getScaling().mmToUsr(10.0d);

        // Find the shaft point as seen on plane
        final ULine axis = getShaftLine(getAppropriateBone());
        final UPoint prox = axis.getStartPoint();

        final double distAng = axis.getAngle();
        final double latAng = beLeftSide
                ? distAng + Math.PI / 2.0d
                : distAng - Math.PI / 2.0d;

        // prox and distal rect widths are 2cm wide
        // and we need the shaft point
        final UPoint mid = Geometry.getPolarPoint(prox, distAng, 3.0d * cm);

        // distCtr and proxCtr sit 5 cm and 1 cm from the shaft start. With cm = 10 that is 50 and
        // 10 user units along distAng.
        final UPoint distCtr = Geometry.getPolarPoint(mid, distAng, 2.0d * cm);
        final UPoint proxCtr = Geometry.getPolarPoint(mid, distAng, -2.0d * cm);

        if (beLeftSide) {
            mHandles[7] = new Handle(getDrawingModel(),
                    axis.reflect(prox));
        } else {
            mHandles[7] = new Handle(getDrawingModel(), prox);
        }


        // Corners are 2 cm on either side of each centre, across the shaft, and latAng flips with
        // side, so the left and right layouts mirror each other.
        mHandles[0] = new Handle(getDrawingModel(),
                Geometry.getPolarPoint(proxCtr,
                        latAng,
                        -2.0d * cm));
        mHandles[1] = new Handle(getDrawingModel(),
                Geometry.getPolarPoint(proxCtr,
                        latAng,
                        2.0d * cm));
        mHandles[2] = new Handle(getDrawingModel(),
                Geometry.getPolarPoint(distCtr,
                        latAng,
                        -2.0d * cm));
        mHandles[3] = new Handle(getDrawingModel(),
                Geometry.getPolarPoint(distCtr,
                        latAng,
                        2.0d * cm));

        // Handles 4, 5, 7 and 8 are hidden below, and 6 is a fixed bullseye.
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

        // The figures are built after all handle slots are filled, because they refer to handles
        // by index.
        addFigures();

        enforceInitialVisibility(0,
                3);

        // Lateral-view key names, with separate names for the left and right display sides.
        final String ostKey = beLeftSide
                ? "GenOstProxLatLeft"
                : "GenOstProxLatRight";

        // As in the AP variant, the point is 2 cm proximal of proxCtr, which is 1 cm before the
        // shaft start.
        final KeyLocations.Location ostProxLatKL =
                getDrawingModel().getKeyLocation(ostKey,
                        Geometry.getPolarPoint(proxCtr,
                                distAng,
                                -cm * 2.0d));

        update(null, ostProxLatKL);
    }


    @Override
    public void addFigures() {
        // handles must display width of box
        final PolygonFigure box = new PolygonFigure(new int[]{0, 2, 3, 1});
        box.setTransparency(0.1f, 0.0f);

        mFigureList.addFigure(box);

        addArrowFig(2, 0, Figure.DASHED_STYLE, null, 1.0f);
        addLineFig(2, 3, Figure.DASHED_STYLE, null, 1.0f);
        addArrowFig(3, 1, Figure.DASHED_STYLE, null, 1.0f);
        // The solid edge links the two proximal corners, and the other edges are dashed.
        addLineFig(1, 0, Figure.STANDARD_STYLE, null, 1.0f);
    }
}
