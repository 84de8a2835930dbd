/*
 * Builds the 2D outline of an intramedullary nail template from its IMNailDBRecord measurements.
 * setOutlineParams stores the record and runs makeDrawing, which adds head and shaft lines, then
 * either a bent tail shaped by a Bezier spline or a tapered straight tip, then the active holes of
 * the owning TraumaTemplate. getGuideShape builds its guide path once and caches it.
 */
package com.dranora.ortho.trauma.nails;

import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.ScrewType;
import com.dranora.ortho.geometry.BezierSpline;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.trauma.AbstractTemplateOutline;
import com.dranora.ortho.trauma.TraumaTemplate;
import com.dranora.ortho.trauma.holes.ProsthesisHole;
import com.dranora.ortho.trauma.holes.TemplateHole;
import com.dranora.ortho.trauma.screws.ScrewSpec;
import com.dranora.templatedb.TemplateConstants;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.Iterator;

/**
 * Template outline for IM Nails.
 *
 */
public class IMNailOutline extends AbstractTemplateOutline {
  
  /**
   * makeDrawing reads every measurement from this record, so it must be set before any drawing
   * runs.
   */
  private IMNailDBRecord mDBRecord;
  
  
  /**
   * Creates an outline for an IM nail.
   * 
   * @param template  Owning template.
   */
  public IMNailOutline(TraumaTemplate template) {
    super(template);
  }

  
  
  /**
   * Any record that is not an IMNailDBRecord, null included since instanceof is false for null, is
   * rejected before anything is stored.
   */
  public void setOutlineParams(TemplateDBRecord rec) {
    if(!(rec instanceof IMNailDBRecord))
      throw new IllegalArgumentException("TemplateDBRecord must be an IMNailDBRecord but is: " + rec);
    
    mDBRecord = (IMNailDBRecord)rec;
    
    makeDrawing((TraumaTemplate)getTemplate());
  }
  
  
  
  /**
   * Make a drawing for the given template.
   * 
   * @param drawTemplate  Template whose outline is drawn.
   */
  protected void makeDrawing(
                             TraumaTemplate drawTemplate) 
  {
    // Halving gives a half-width because the outline is symmetric about x = 0; a 10 mm AP diameter
    // gives lines from -5 to 5.
    float halfDiam = mDBRecord.getFieldMeasureAsFloat(TemplateConstants.NAIL_DIAM_AP_ID) / 2.0f;
    float barLen = mDBRecord.getFieldMeasureAsFloat(TemplateConstants.NAIL_LENGTH_ID);
    
    float bendOffsetX = mDBRecord.getFieldMeasureAsFloat(TemplateConstants.BEND_OFFS_ID);
    float bendAngle = mDBRecord.getFieldMeasureAsFloat(TemplateConstants.BEND_ANG_ID);
    float bendRadius = mDBRecord.getFieldMeasureAsFloat(TemplateConstants.BEND_RAD_ID);
    float bendStart = mDBRecord.getFieldMeasureAsFloat(TemplateConstants.BEND_TOP_ID);
    float bendEnd   = mDBRecord.getFieldMeasureAsFloat(TemplateConstants.BEND_BOT_ID);
    
    // Default for wide-end is the end diameter
    float proximalDiameter = mDBRecord.getFieldMeasureAsFloat(TemplateConstants.NAIL_HEAD_DIAM_ID) / 2.0f;
    float proximalOffset = mDBRecord.getFieldMeasureAsFloat(TemplateConstants.NAIL_HEAD_LENGTH_ID);
    
    // A non-positive head diameter falls back to the shaft half-width, and a non-positive head
    // length falls back to the full nail length.
    if(proximalDiameter <= 0)
      proximalDiameter = halfDiam;
    if(proximalOffset <= 0)
      proximalOffset = barLen;
    
    // Proximal part of shaft
    float px1 = -proximalDiameter;
    float py1 = 0;
    float px2 = proximalDiameter;
    float py2 = 0;
    addLine(px1, py1, px2, py2);

    // End of wide end
    if(proximalOffset > 0) {
      addLine(-proximalDiameter, proximalOffset, proximalDiameter, proximalOffset);

      // Shaft below
      px1 = -halfDiam;
      // The shaft line sits 20 units below the head end, e.g. at 80 for a head length of 60.
      py1 = proximalOffset + 20.0f;
      px2 = halfDiam;
      py2 = proximalOffset + 20.0f;
      addLine(px1, py1, px2, py2);
      
      // The bend may not start inside the head or its 20-unit transition; with head length 60 a
      // stored bend start of 50 becomes 80, which also moves the hole shift below.
      if(bendStart < proximalOffset + 20.0f)
        bendStart = proximalOffset + 20.0f;
    }

    if(bendRadius != 0 || bendOffsetX != 0) { // Bent nail
      // A zero bend end means the bend runs to the tip.
      if(bendEnd == 0)
        bendEnd = barLen;
      
      // opp is the axial length of the bent part, e.g. 300 - 100 = 200 for a bend from 100 to the
      // tip of a 300 nail.
      double opp = bendEnd - bendStart;
      float endCircleRadius = 5.0f;
      float startCircleRadius = halfDiam;
      
      if(bendRadius == 0) { // Derive the angle from the bending offset
        // Offset 10 over a bent length of 200 gives 2 * atan(0.05), about 0.0999 rad.
        bendAngle = (float)(2 * Math.atan2(bendOffsetX, opp));  //  atan2() is y, x parameters
      } else {  // Derive angle and offset from the radius
        // asin needs opp no larger than the radius, else it yields NaN; opp 200 with radius 1000
        // gives about 0.2014 rad and an offset of 200 * tan(0.2014), about 40.8.
        bendAngle = (float)Math.asin(opp / bendRadius);
        bendOffsetX = (float)(opp * Math.tan(bendAngle));
      }
      py2 = proximalOffset + 20.0f;
      // This temporary spline runs from (0, py1) to (-bendOffsetX, barLen - 5) and supplies the
      // tip point and tangent for the two arcs.
      BezierSpline bsTemp = new BezierSpline(0, py1, -bendOffsetX, barLen - endCircleRadius, 0, Math.PI / 2);
      // Compute the end circle
      double endAngle = bsTemp.getTangent(2);
      // The end point lies 5 units from the spline end along the tangent; the two side points lie
      // a half-diameter away at plus and minus PI/2 from it.
      UPoint endCirc = Geometry.getPolarPoint(bsTemp.x3(), bsTemp.y3(), endAngle, endCircleRadius);
      UPoint startCircDown = Geometry.getPolarPoint(bsTemp.x3(), bsTemp.y3(), endAngle + Math.PI / 2, startCircleRadius);
      UPoint startCircUp = Geometry.getPolarPoint(bsTemp.x3(), bsTemp.y3(), endAngle - Math.PI / 2, startCircleRadius);
      
      addArc(
          (float)startCircDown.x, 
          (float)startCircDown.y, 
          0,
          Math.PI / 2,
          (float)startCircUp.x, 
          (float)startCircUp.y, 
          3, 
          -Math.PI / 2);
      addArc(
          (float)endCirc.x, 
          (float)endCirc.y, 
          0, 
          endAngle, 
          (float)endCirc.x, 
          (float)endCirc.y, 
          3, 
          endAngle);
    } else { // straight nail
      // The straight tip tapers: half-width 5 gives a line from -5 to 5 at barLen - 5, then about
      // -1.67 to 1.67 at barLen.
      float py = barLen - 5;
      addLine(-halfDiam, py, halfDiam, py);
      addLine(-halfDiam/3, barLen, halfDiam/3, barLen);
    }
    
    Shape outline = getOutlineShape();
    Orientation orientation = drawTemplate.getOrientationToXRay();

    // Draw the holes. 
    Iterator<?> holeIter = drawTemplate.getHoles().iterator();
    while(holeIter.hasNext()) {
      // Each element is cast to HoleBundle, so any other element type throws ClassCastException.
      TraumaTemplate.HoleBundle plist = (TraumaTemplate.HoleBundle)holeIter.next();
      TemplateHole tHole = plist.getTemplateHole();
      ProsthesisHole pHole = tHole.getProsthesisHole();
      
      // Inactive holes get neither slot marks nor a hole.
      if(pHole.getActive()) {
        ScrewSpec screw = drawTemplate.getScrew(pHole);
        MPoint pLoc = tHole.getLocation(orientation, screw);

        float cy = (float)pLoc.getY();
        float cx = (float)pLoc.getX();
        
        // Holes below the bend start are shifted sideways
        if(cy > bendStart) {
          // Below the bend start, x moves left by the distance past it times sin(bendAngle); 100
          // past the bend at 0.1 rad shifts about 9.98.
          cx = cx - (float)((cy - bendStart) * Math.sin(bendAngle));
        }
        
        // Mark the slot ends
        if(pHole.getType() == 3 && tHole.isHoleSideways(orientation)) {
          py1 = cy;
          // A 10-long slot centred at y 200 gets marks at 195 and 205.
          float offset = pHole.getSlotLen() /2.0f;
          
          addDecorationLine(-halfDiam, py1 - offset, halfDiam, py1 - offset);
          addDecorationLine(-halfDiam, py1 + offset, halfDiam, py1 + offset);
        }

        // Holes carrying a screw of any type other than NONE are not cut into the outline.
        if(screw == null || screw.getType() == ScrewType.NONE) {
          addHole(outline, cx, cy, tHole, orientation);
        }
      }
    }
  }

  
  /**
   * Returns the Shape for the IM Nail's guides.
   * 
   * @return  The template's guide shape.
   */
  protected Shape getGuideShape() {
    // Later calls reuse the cached path.
    if(mGuideShape == null) {
      GeneralPath gp = new GeneralPath();
      DPoint dp = new DPoint();
      // Vertical
      DPoint before = Geometry.getPolarPoint(dp, Math.PI / 2, -20);
      DPoint after = Geometry.getPolarPoint(dp, Math.PI / 2, 20);
      gp.moveTo((float)before.x, (float)before.y);
      gp.lineTo((float)after.x, (float)after.y);
      
      // Horizontal
      before = Geometry.getPolarPoint(dp, 0, -20);
      // The horizontal stroke starts at dp itself and reaches only the point at distance -20 along
      // angle 0, so it extends to one side.
      gp.moveTo((float)dp.x, (float)dp.y);
      gp.lineTo((float)before.x, (float)before.y);
      
      mGuideShape = gp;
    }
    return mGuideShape;
  }
  
}
