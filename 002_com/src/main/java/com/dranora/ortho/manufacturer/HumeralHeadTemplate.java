/*
 * The humeral head shoulder template, built as the "Humeral" assembly. A new template starts at
 * 50% of the display image width and 60% of its height, rotated by pi. positionFigureFromWizard
 * can later move it onto the first HumeralHeadWizard on the same display side. When the assembly
 * is "Humeral" and scaling is calibrated, the rotation point is shifted from the reference point
 * by the selected head's radius.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.display.api.Scaling;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templateselections.SelectionResultType;
import com.dranora.ortho.templateselections.TemplateSelection;
import com.dranora.ortho.wizard.HumeralHeadWizard;
import com.dranora.ortho.wizard.Wizard;

import java.util.Iterator;

public class HumeralHeadTemplate extends ShoulderTemplate {

    public HumeralHeadTemplate() {
    }

    public HumeralHeadTemplate(TemplatingView view, Prosthesis prosthesis) {
        super(view, "Humeral", prosthesis);

        buildHandlesList();
        URectangle pad = getDrawingModel().getDisplayImageArea();
        // The ratio point (0.5, 0.6) is the horizontal middle of the image area, 60% of the way
        // along its height.
        positionFigure(pad.getPointFromRatio(0.5, 0.6), Math.PI);
    }//end ctor

    public void positionFigureFromWizard() {
        HumeralHeadWizard humeralWiz = null;
        Iterator<Wizard> wizardIterator = getView().getWizardIterator();

        // The loop ends at the first HumeralHeadWizard whose display side matches this template's
        // side.
        for (; wizardIterator.hasNext() && humeralWiz == null; ) {
            Wizard wiz = wizardIterator.next();
            if (wiz instanceof HumeralHeadWizard){
                if (getDisplaySide() == wiz.getDisplaySide()) {
                    humeralWiz = (HumeralHeadWizard) wiz;
                }
            }
        }
        // If no wizard matches, the figure keeps its current position.
        if (humeralWiz != null){
            // The joint axis angle is negated before it is used as the figure rotation.
            positionFigure(humeralWiz.getHeadRefPoint(), -humeralWiz.getJointAxisLineAngle());
        }
    }//end positionFigureFromWizard

    /**
     * Returns an offset vector from the current figure reference point to the rotation point.
     */
    protected UDimension getRotationPointVector() {
        UDimension vec = new UDimension();

        // Any other assembly name returns the zero vector.
        if (getAssemblyName().equals("Humeral")) {
          double sphereRadius = 0.0;
          ProcedureData procedureData = getProsthesis().getProcedureData();
          TemplateSelection selection = procedureData.getTemplateSelections().getRecordSelector().selectRecord(getProsthesis(), 200);

          // If the selection is not VALID or the record is null, sphereRadius stays 0.0, so the
          // offset is zero.
          if (selection.getResultType() == SelectionResultType.VALID) {
            // Get templateRecord for spatial relationships(JointType)
            final TemplateDBRecord headRec = selection.getSelectedRecord(getView().getCurrentXrayBodyAxis());
            if (headRec != null) {
              ShoulderProsthesisSpec spec = (ShoulderProsthesisSpec) headRec.getProsthesisSpec();
              // The stored radius measure is divided by 10 to give millimetres, e.g. 225 becomes
              // 22.5 mm.
              sphereRadius = spec.getHeadRadiusMeasure()/10.0;
            }
          }

          Scaling scalingModel = getDrawingModel().getScaling();

          // The offset is applied only when the calibrated status is 3; otherwise the vector stays
          // zero.
          if (scalingModel.getCalibratedStatus() == 3) {
              // The height is reduced by the radius in user units, e.g. a 22.5 mm radius moves the
              // rotation point by mmToUsr(-22.5) along height.
              vec.height += scalingModel.mmToUsr(-sphereRadius);
          }
        }

        return vec;
    }

}
