package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.HipJointMLWizard;
import com.dranora.ortho.wizard.Wizard;

import java.util.Iterator;

/**
 * Template for a hip joint acetabular shell/cup.
 */

public class HipShellTemplate extends HipJointTemplate {

    /**
     * Handles are built before a default position is set. The initial default is "Acetabular".
     * Drags are unconstrained.
     */
    public HipShellTemplate(TemplatingView view, Prosthesis prosthesis) {
        super(view, "Acetabular", prosthesis);
        buildHandlesList();
        setDefaultPosition("Acetabular");
        setUsesConstrainedDrag(false);
    }

    public HipShellTemplate() {
        setUsesConstrainedDrag(false);
    }

    /**
     * Sets the position of the template's figure to the appropriate place for
     * the current imaging plane.
     */
    public void positionFigureFromWizard() {
        // A sagittal view uses the AP placement and a transverse view the ML placement. Any other
        // axis leaves the figure where it is.
        BodyAxis bodyAxis = BodyAxis.getBodyAxis(getView().getCurrentXrayView());
        if (bodyAxis == BodyAxis.SAGITTAL) {
            positionAPFigureFromWizard();
        }
        else if (bodyAxis == BodyAxis.TRANSVERSE) {
            positionMLFigureFromWizard();
        }
    }

    /**
     * Updates the leg-length measurements that may be recorded when the figure
     * moves.
     */
    protected void updateTemplatedLegLengthMeasurements() {
        BodyAxis bodyAxis = BodyAxis.getBodyAxis(getView().getCurrentXrayView());
        if (bodyAxis == BodyAxis.SAGITTAL) {
            // Handle 0 gives the shell reference. Its point is stored as the cup location before
            // the leg length correction is recomputed.
            UPoint shellRef = mHandles[0].getUserPoint();
            HipJointProsthesisData cupLocData =
                new HipJointProsthesisData(HipJointProsthesisData.CUP_TEMPLATE_LOC);
            cupLocData.setUPoint(shellRef);
            getProsthesis().getProcedureData().addProsthesisData(cupLocData);

            // Update the AP-view leg length discrepancy.
            updateLegLengthCorrection();
        }
    }

    /**
     * Updates the asymmetrical-offset measurements that may be recorded when
     * the figure moves.
     */
    protected void updateTemplatedOffsetMeasurements() {
        BodyAxis bodyAxis = BodyAxis.getBodyAxis(getView().getCurrentXrayView());
        if (bodyAxis == BodyAxis.SAGITTAL) {
            // Same cup-location update as in the leg-length method, here followed by the offset
            // correction.
            UPoint shellRef = mHandles[0].getUserPoint();
            HipJointProsthesisData cupLocData =
                new HipJointProsthesisData(HipJointProsthesisData.CUP_TEMPLATE_LOC);
            cupLocData.setUPoint(shellRef);
            getProsthesis().getProcedureData().addProsthesisData(cupLocData);

            // Update the AP-view offset correction.
            updateOffsetCorrection();

        }
    }

    /**
     * Positions the figure from the ML wizard on the same display side, or at
     * the default position if there is none.
     */
    private void positionMLFigureFromWizard() {
        // The first HipJointMLWizard on the same display side is used; any later ones are ignored.
        HipJointMLWizard hipWiz = null;
        Iterator<Wizard> i = getView().getWizardIterator();
        while (i.hasNext() && hipWiz == null) {
            Wizard wiz = i.next();
            if (wiz instanceof HipJointMLWizard) {
                if (getDisplaySide() == wiz.getDisplaySide()) {
                    hipWiz = (HipJointMLWizard) wiz;
                }
            }
        }

        if (hipWiz == null) {
            setDefaultPosition("Acetabular");
        }
        else {
            UPoint ref = hipWiz.getShellRefPoint();
            // Adding PI turns the canal axis angle half a turn.
            double refAng = Math.PI + hipWiz.getCanalAxisLineAngle();
            positionFigure(ref, refAng);
        }
    }

    /**
     * Positions the template's figure for the "AP" plane.
     */
    private void positionAPFigureFromWizard() {
        TemplatingView view = getView();
        Measurements m = view.getMeasurements();

        boolean headIsMeasured = m.isMeasured(StaticMeasurementKey.ACETABULAR_SHELL_DIAMETER_MKEY,
                                              getMeasurementLaterality());
        UPoint rot = getPlannedSocketCenterOfRotation();
        // The figure stays where it is unless the shell diameter is measured and a planned socket
        // centre exists.
        if (headIsMeasured && rot != null) {

            boolean cupCorrectsLeg = m.isMeasured(StaticMeasurementKey.RIGHT_LEG_EXCESS_LENGTH_MKEY,
                                                  MeasurementLaterality.RIGHT);

            // The shift needs both the right-leg excess measurement and the user preference.
            cupCorrectsLeg &= OVPreferences.getCupCorrectsLegLength();

            UPoint cupCtr;

            if (cupCorrectsLeg) {
                // Shift the cup centre along the sagittal axis by the leg length discrepancy.
                double rightDiscrepancyMm = m.getMeasurement(StaticMeasurementKey.RIGHT_LEG_EXCESS_LENGTH_MKEY,
                                                    MeasurementLaterality.RIGHT);
                // The excess is recorded for the right leg, so its sign is flipped when the
                // display side is not right. For example, 5 mm gives +5 mm on the right and -5 mm
                // otherwise, converted to user units.
                double discrepancyMm = getDisplaySide() == Side.RIGHT ? rightDiscrepancyMm :
                                                                           -rightDiscrepancyMm;
                double discrepancyU = view.getScaling().mmToUsr(discrepancyMm);
                double sagitalAngle = m.getMeasurement(StaticMeasurementKey.SAGITAL_AXIS_ANGLE_MKEY,
                                                       MeasurementLaterality.BILATERAL);

                cupCtr = rot.polarPoint(Math.toRadians(sagitalAngle), discrepancyU);
            }
            else {
                cupCtr = rot;
            }

            // Adding PI turns the neck line angle half a turn.
            double neckAng = Math.PI + getNeckLineAngle(getProsthesis().getProcedureData());

            positionFigure(cupCtr, neckAng);
        }
    }
}
