/*
 * Builds the 2D outline of a plate template from a plate or bent-template record. It draws end
 * lines at both ends of the plate, cross lines for sideways slots, and hole shapes for active
 * holes that carry no screw. makeDrawing reads the record that setOutlineParams stores just before
 * calling it.
 */
package com.dranora.ortho.trauma.plates;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.ScrewType;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.trauma.AbstractTemplateOutline;
import com.dranora.ortho.trauma.TraumaDBRecord;
import com.dranora.ortho.trauma.TraumaTemplate;
import com.dranora.ortho.trauma.bending.BentTemplateDBRecord;
import com.dranora.ortho.trauma.holes.ProsthesisHole;
import com.dranora.ortho.trauma.holes.TemplateHole;
import com.dranora.ortho.trauma.screws.ScrewSpec;
import com.dranora.templatedb.TemplateConstants;

import java.awt.Shape;
import java.util.Iterator;

public class PlateOutline extends AbstractTemplateOutline {
    /**
     * Record whose width and length measures size the drawing; set only by setOutlineParams.
     */
    private TraumaDBRecord mDBRecord;

    public PlateOutline(TraumaTemplate template) {
        super(template);
    }

    public void setOutlineParams(TemplateDBRecord rec) {
        if (!(rec instanceof PlateDBRecord) && !(rec instanceof BentTemplateDBRecord))
            throw new IllegalArgumentException("TemplateDBRecord must be an PlateDBRecord but is: " + rec);

        mDBRecord = (TraumaDBRecord) rec;
        makeDrawing((TraumaTemplate) getTemplate());
    }

    protected void makeDrawing(TraumaTemplate template) {
        float w, h;

        // Half the width, so the sagittal lines run symmetric about x = 0; h is the full length,
        // which places the distal line at y = h.
        w = mDBRecord.getFieldMeasureAsFloat(TemplateConstants.PLATE_WIDTH_ID) / 2;
        h = mDBRecord.getFieldMeasureAsFloat(TemplateConstants.PLATE_LENGTH_ID);
        float proxUpX, proxUpY, proxDnX, proxDnY, distUpX, distDnX;
        BodyAxis axis = template.getBodyAxis();
        // Example: width 12 gives w = 6; the sagittal view draws both end lines from x = -6 to 6,
        // and any other axis draws them from -6 to 0.
        if (axis == BodyAxis.SAGITTAL) {
            proxUpX = w;
            proxUpY = 0;
            proxDnX = -w;
            proxDnY = 0;
            distUpX = w;
            distDnX = -w;
        } else {
            proxUpX = 0;
            proxUpY = 0;
            proxDnX = -w;
            proxDnY = 0;
            distUpX = 0;
            distDnX = -w;
        }

        addLine(proxDnX, proxDnY, proxUpX, proxUpY);
        addLine(distDnX, h, distUpX, h);

        TraumaTemplate.HoleBundle hf;
        TemplateHole tHole;
        ProsthesisHole pHole;
        ScrewSpec screw;
        MPoint loc;
        Shape outline = getOutlineShape();
        Orientation orientation2Xray = template.getOrientationToXRay();

        float xPos, yPos, diam, slotLen;

        Iterator it = template.getHoles().iterator();
        while (it.hasNext()) {
            hf = (TraumaTemplate.HoleBundle) it.next();
            // Holes outside the template, or inactive ones, are skipped entirely.
            if (hf.isContainedInTemplate()) {
                tHole = hf.getTemplateHole();
                pHole = hf.getProsthesisHole();

                if (pHole.getActive()) {
                    screw = template.getScrew(pHole);

                    // The hole position depends on both the view orientation and the screw in the
                    // hole.
                    loc = tHole.getLocation(orientation2Xray, screw);
                    // Hole type 3 is a slot; seen sideways it is drawn as two cross lines.
                    if (pHole.getType() == 3) {
                        if (tHole.isHoleSideways(orientation2Xray)) {
                            yPos = (float) loc.getY();
                            // Example: slot length 4 and diameter 5 at y = 20 give lines at y =
                            // 15.5 and 24.5, each across the full width.
                            slotLen = (pHole.getSlotLen() / 2);
                            diam = tHole.getDiameter() / 2;
                            addDecorationLine(-w, yPos - slotLen - diam, w, yPos - slotLen - diam);
                            addDecorationLine(-w, yPos + slotLen + diam, w, yPos + slotLen + diam);
                        }
                    }

                    // A hole is drawn only when no screw fills it, or when its screw has type
                    // NONE.
                    if ((screw == null) || (screw.getType() == ScrewType.NONE)) {
                        yPos = (float) loc.getY();
                        xPos = (float) loc.getX();
                        addHole(outline, xPos, yPos, tHole, orientation2Xray);
                    }
                }
            }
        }
    }

    /**
     * Plates have no guide shape.
     */
    @Override
    protected Shape getGuideShape() {
        return null;
    }
}
