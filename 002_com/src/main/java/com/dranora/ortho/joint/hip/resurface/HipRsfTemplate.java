/*
 * Places a hip resurfacing template on the view using a wizard on the same display side.
 * positionFigureFromWizard scans the view's wizards and keeps the first matching AP and lateral
 * wizards, preferring the AP wizard's centre of rotation. With only a lateral wizard, it shifts
 * that wizard's reference point along the neck axis by a head radius in user units. Both paths
 * pass a point and the negated neck axis angle to positionFigure.
 */
package com.dranora.ortho.joint.hip.resurface;

import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.manufacturer.JointTemplate;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.HipResurfacingAPWizard;
import com.dranora.ortho.wizard.HipResurfacingLatWizard;
import com.dranora.ortho.wizard.Wizard;

import java.util.Iterator;

/**
 * Superclass for hip resurfacing templates
 */
public abstract class HipRsfTemplate extends JointTemplate {

    public HipRsfTemplate(TemplatingView view, String assembly, Prosthesis prosthesis) {
        super(view, assembly, prosthesis);
        buildHandlesList();
    }

    /**
     * This no-argument form does not call buildHandlesList.
     */
    public HipRsfTemplate() {
    }

    /**
     * Uses the center of rotation from the AP wizard on the same side if there is one. Otherwise the figure is placed
     * at the lateral wizard's reference point, moved along the neck axis by the head radius, which is taken from the
     * current head record or, failing that, is half the measured acetabular shell diameter.
     */
    @Override
    public void positionFigureFromWizard() {
        HipResurfacingAPWizard hipAPWiz = null;
        HipResurfacingLatWizard hipLatWiz = null;

        Iterator<Wizard> i = getView().getWizardIterator();
        while (i.hasNext()) {
            Wizard wiz = i.next();
            if (wiz instanceof HipResurfacingAPWizard) {
                // The null check keeps the first matching wizard when several exist on the same
                // side.
                if ((getDisplaySide() == wiz.getDisplaySide()) && (hipAPWiz == null))
                    hipAPWiz = (HipResurfacingAPWizard) wiz;
            } else if (wiz instanceof HipResurfacingLatWizard) {
                if ((getDisplaySide() == wiz.getDisplaySide()) && (hipLatWiz == null))
                    hipLatWiz = (HipResurfacingLatWizard) wiz;
            }
        }

        // The AP wizard wins when both kinds are present, and with neither kind the figure is not
        // moved.
        if (hipAPWiz != null)
            positionFigure(hipAPWiz.getCenterOfRotation(), -hipAPWiz.getNeckAxisAngle());
        else if (hipLatWiz != null) {
            UPoint originPoint = hipLatWiz.getRef();
            double neckAxisAngle = hipLatWiz.getNeckAxisAngle();
            TemplatingView view = getView();
            double headRadiusU = 0.0;
            TemplateDBRecord headRec = getCurrentRecord(104);
            if (headRec != null && headRec instanceof HipRsfDBRecord) {
                HipRsfDBRecord hipHeadRecord = (HipRsfDBRecord) headRec;
                double headRadiusForCurrentTemplateM = hipHeadRecord.getFieldMeasure(
                        2501);
                // A record value of -32159.0 or zero leaves headRadiusU at zero, and the shell
                // measurement is not tried then, because that fallback runs only when no
                // HipRsfDBRecord is current. The value is divided by ten before the
                // millimetre-to-user conversion, so 254 becomes 25.4 mm.
                if (headRadiusForCurrentTemplateM != -32159.0 && headRadiusForCurrentTemplateM != 0)
                    headRadiusU = mHandles[0].getScaling().mmToUsr(headRadiusForCurrentTemplateM / 10.0);
            } else {
                Measurements meas = view.getMeasurements();
                if (meas.isMeasured(StaticMeasurementKey.ACETABULAR_SHELL_DIAMETER_MKEY,
                        hipLatWiz.getLaterality())) {
                    // The shell diameter is halved to a radius, so a 50 mm diameter gives 25 mm
                    // before conversion.
                    double headMeaasurement = meas.getMeasurement(
                            StaticMeasurementKey.ACETABULAR_SHELL_DIAMETER_MKEY,
                            hipLatWiz.getLaterality()) / 2.0;
                    headRadiusU = mHandles[0].getScaling().mmToUsr(headMeaasurement);
                }
            }
            // The point moves along the neck angle in radians. With angle 0 and a radius of 30
            // user units, a reference at (100, 200) moves to (130, 200). A zero radius leaves the
            // reference point as it is.
            if (headRadiusU != 0) {
                double offsetX = originPoint.getX() + Math.cos(neckAxisAngle) * headRadiusU;
                double offsetY = originPoint.getY() + Math.sin(neckAxisAngle) * headRadiusU;
                originPoint = new UPoint(offsetX, offsetY);
            }
            positionFigure(originPoint, -neckAxisAngle);
        }
    }
}
