/*
 * The femoral component template for knee templating. In a sagittal view it is placed from a
 * KneeFemoralAPWizard, or failing that a KneeLegAlignmentAPWizard, on the same display side. In
 * any other axis it is placed from the femoral condyle and shaft key locations. The anterior
 * referencing flag and the anterior offset in mm are archived. When referencing is on in a
 * transverse total knee view, they shift the drag point by the selected record's anterior distance
 * minus the stored offset. setDerived pushes a matching x-axis offset onto the component 3 figure.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.KeyLocations;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.KneeFemoralAPWizard;
import com.dranora.ortho.wizard.KneeLegAlignmentAPWizard;
import com.dranora.ortho.wizard.Wizard;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;

public class KneeFemoralTemplate extends KneeJointTemplate
{
  /**
   * The offset is measured or chosen during non-sagittal placement and is used by
   * getDragPointVector.
   */
  private double mAnteriorOffsetMM;
  /**
   * The flag is taken from preferences at non-sagittal placement, or restored from the archive.
   */
  private boolean mUseAnteriorReferencing = false;

  public KneeFemoralTemplate()
  {
    mAnteriorOffsetMM = 0;
  }

  public KneeFemoralTemplate(TemplatingView view, Prosthesis prosthesis)
  {
    super(view, "Femoral", prosthesis);
    mAnteriorOffsetMM = 0;
    buildHandlesList();
    URectangle boundary = getDrawingModel().getDisplayImageArea();
    // The figure starts horizontally centred and 55% down the image area, rotated 90 degrees.
    positionFigure(new UPoint(boundary.getWidth() / 2, boundary.getHeight() * .55),
                   Math.toRadians(90));
  }

  public void saveObjectArchiveData (ObjectArchiveStream save)
    throws IOException, ClassNotFoundException {
    super.saveObjectArchiveData(save);

    // Each value is written under its own archive ID, and restoreObjectArchiveData dispatches on
    // that ID.
    save.writeBoolean(mUseAnteriorReferencing, KNEE_FEM_TEMPLATE_REF_TYPE_ARC);
    save.writeDouble(mAnteriorOffsetMM, KNEE_FEM_TEMPLATE_ANT_OFFSET_ARC);
  }//end saveObjectArchiveData


  /**
   * Restores data from the store that is specific to this object.
   *
   * @param restore the stream the data is restored from
   */
  public void restoreObjectArchiveData (ObjectRestoreStream restore)
    throws OptionalDataException, ClassNotFoundException, IOException {
    // IDs this class does not handle go to the superclass, so base template data is still
    // restored.
    switch (restore.getClassID()) {
      case KNEE_FEM_TEMPLATE_ANT_OFFSET_ARC:
        mAnteriorOffsetMM = restore.readDouble();
        break;
      case KNEE_FEM_TEMPLATE_REF_TYPE_ARC:
        mUseAnteriorReferencing = restore.readBoolean();
        break;
      default:
        super.restoreObjectArchiveData(restore);
        break;
    }
  }//end restoreObjectArchiveData


  /**
   * Returns an offset vector from the current figure reference point to the drag point.
   */
  protected UDimension getDragPointVector()
  {
    // The anterior shift applies only with the stored referencing flag, a transverse view and a
    // TOTAL_KNEE prosthesis; every other case uses the superclass vector.
    if (mUseAnteriorReferencing)
    {
      TemplatingView view = getView();
      BodyAxis bodyAxis = view.getCurrentXrayBodyAxis();

      if ((bodyAxis == BodyAxis.TRANSVERSE) && (getProsthesis().getProsthesisType() == ProsthesisType.TOTAL_KNEE))
      {
        double anteriorOffsetU = 0;

        //Get selected TemplateRecord that backs this figure
        TemplateDBRecord selectedRecord = getCurrentRecord(3);
        if (selectedRecord != null)
        {
          KneeProsthesisSpec spec = (KneeProsthesisSpec) selectedRecord.getProsthesisSpec();
          double selectedOffest = spec.getAnteriorDistanceMeasure() / 10.0;  // in mm

          // The shift is the record's distance minus the stored offset, e.g. a measure of 620
          // gives 62.0 mm; with a stored 60 mm, mmToUsr(2.0) is applied.
          anteriorOffsetU =  mHandles[0].getScaling().mmToUsr(selectedOffest - mAnteriorOffsetMM);

          // Records drawn for the right side use the opposite x direction.
          if (selectedRecord.getDrawnSide()== Side.RIGHT){
            anteriorOffsetU = -anteriorOffsetU;
          }
        }

        // With no selected record, this returns a zero vector rather than falling back to the
        // superclass.
        return new UDimension(anteriorOffsetU, 0);
      }
    }

    return super.getDragPointVector();
  }

  public void positionFigureFromWizard()
  {
    TemplatingView view = getView();
    Prosthesis prosthesis = getProsthesis();
    Procedure procedure = Procedure.NOT_SET;
    ProcedureLaterality procedureLaterality = ProcedureLaterality.NOT_SET;
    ProcedureData procedureData = prosthesis.getProcedureData();

    // Without procedure data, procedure and laterality stay NOT_SET.
    if (procedureData != null){
      procedure = procedureData.getUserSelection().getProcedure();
      procedureLaterality = procedureData.getProcedureLaterality();
    }

    if (view.getCurrentXrayBodyAxis() == BodyAxis.SAGITTAL)
    {
      //Look for a KneeFemoralAPWizard
      KneeFemoralAPWizard foundFemAPKneeWiz = null;
      Iterator<Wizard> femoralAPIterator = view.getWizardIterator();

      // The search stops at the first AP wizard on the same display side.
      while (femoralAPIterator.hasNext() && foundFemAPKneeWiz == null)
      {
        Wizard wiz = femoralAPIterator.next();
        if (wiz instanceof KneeFemoralAPWizard)
        {
          if (getDisplaySide() == ((KneeFemoralAPWizard) wiz).getDisplaySide())
          {
            foundFemAPKneeWiz = (KneeFemoralAPWizard) wiz;
          }
        }
      }

      if (foundFemAPKneeWiz != null)
      {
        UPoint ref = foundFemAPKneeWiz.getFemoralRefPoint(procedure);
        double cutAngle = foundFemAPKneeWiz.getFemoralCutAngle();
        // For a partial knee replacement, the reference point is first moved by the cartilage
        // thickness along cutAngle minus pi/2. Both branches then rotate the figure to cutAngle
        // plus pi/2.
        if (procedure.equals(TemplatingActivity.PARTIAL_KNEE_REPLACEMENT))
        {
          double cartilageOffset = getDrawingModel().getScaling().mmToUsr(prosthesis.getCartilageThickness());

          ref = Geometry.getPolarPoint(ref, cutAngle - (Math.PI / 2), cartilageOffset);
          positionFigure(ref, cutAngle + (Math.PI / 2));
        }
        else
        {
          positionFigure(ref, cutAngle + (Math.PI / 2));
        }
      }
      else
      {
        //Now look for a KneeLegAlignmentAPWizard
        KneeLegAlignmentAPWizard foundLegAlnWiz = null;
        // The leg alignment wizard is searched only when no femoral AP wizard matched; if neither
        // matches, the figure is not moved.
        Iterator<Wizard> legAlignmentIterator = view.getWizardIterator();
        while (legAlignmentIterator.hasNext() && foundLegAlnWiz == null)
        {
          Wizard wiz = legAlignmentIterator.next();
          if (wiz instanceof KneeLegAlignmentAPWizard)
          {
            if (getDisplaySide() == ((KneeLegAlignmentAPWizard) wiz).getDisplaySide())
            {
              foundLegAlnWiz = (KneeLegAlignmentAPWizard) wiz;
            }
          }
        }

        if (foundLegAlnWiz != null)
        {
          UPoint ref = foundLegAlnWiz.getFemoralRefPoint(procedure);
          positionFigure(ref, foundLegAlnWiz.getFemoralCutAngle() + (Math.PI / 2));
        }
      }// end else should be KneeLegAlignmentAPWizard
    }
    else  //Transverse Bodyaxis
    {
      // The preference is sampled here, so getDragPointVector follows its value at the last
      // non-sagittal placement.
      mUseAnteriorReferencing = OVPreferences.getAnteriorReferencing();

      //Look for a FemoralCondyle left or right marker position.
      UPoint distalPosteriorCondylePoint = getLatPosteriorCondyleUPoint();

      // The angle is NaN when either shaft marker is missing, and placement is then skipped.
      double axisAngle = getLatPosteriorCondyleAngle();

      //Retrieve position from KeyLocations, if not available just do nothing for the initial placement.
      if (distalPosteriorCondylePoint != null && !Double.isNaN(axisAngle))
      {

        UPoint referencePoint;

        // For a partial knee, the point moves by the cartilage offset along the axis, then by the
        // same distance perpendicular to it. The perpendicular is +pi/2, or -pi/2 for LEFT
        // laterality.
        if(getProsthesis().getProsthesisType() == ProsthesisType.PARTIAL_KNEE)
        {
            double cartilageOffset =  getDrawingModel().getScaling().mmToUsr(prosthesis.getCartilageThickness());
            UPoint distRef = Geometry.getPolarPoint(distalPosteriorCondylePoint, axisAngle, cartilageOffset);
            double postAng =  Math.PI / 2;
            if (ProcedureLaterality.LEFT == procedureLaterality){
                postAng = -(Math.PI / 2);
            }
            referencePoint = Geometry.getPolarPoint(distRef, axisAngle + postAng, cartilageOffset);
        }
        else {
          double anteriorOffsetMM;

          //Anterior offset from the anterior condyle marker, else from the selected record, else a default.
              UPoint anteriorPointFromWizard = getLatAnteriorCondyleUPoint();
              // The anterior offset is taken from the anterior marker distance first, then from
              // the selected record's measure divided by 10, and otherwise 60.0 mm.
              if (anteriorPointFromWizard == null){
                TemplateDBRecord selectedRecord = getCurrentRecord(3);
                if (selectedRecord != null)
                {
                  KneeProsthesisSpec spec = (KneeProsthesisSpec) selectedRecord.getProsthesisSpec();
                  anteriorOffsetMM = spec.getAnteriorDistanceMeasure() / 10.0;
                } else {
                  anteriorOffsetMM = 60.0;
                }
              } else {
                double anteriorOffsetU = anteriorPointFromWizard.distance(distalPosteriorCondylePoint);
                // The marker distance is in user units and is converted to mm with the view's
                // scaling.
                anteriorOffsetMM = getView().getScaling().usrToMm(anteriorOffsetU);
              }

          // This stored value is what getDragPointVector subtracts from the record's anterior
          // distance.
          mAnteriorOffsetMM = anteriorOffsetMM;
          referencePoint = distalPosteriorCondylePoint;
        }

        // The figure is rotated by the negated shaft angle.
        positionFigure(referencePoint, -axisAngle);
      }
    }
  }//end positionFigureFromWizard

  protected void setDerived()
  {
    MfrTemplateFigure fig = getFemoralFigure();
    if (fig != null)
    {
      double  mmAxisOffset = 0.0;
      // This reads the preference directly rather than mUseAnteriorReferencing, so it can differ
      // from the drag point behaviour.
      if (OVPreferences.getAnteriorReferencing() &&
              getProsthesis().getProsthesisType() == ProsthesisType.TOTAL_KNEE) {

        TemplateDBRecord selectedRecord = getCurrentRecord(3);
        if (selectedRecord != null) {
          KneeProsthesisSpec spec = (KneeProsthesisSpec) selectedRecord.getProsthesisSpec();
          mmAxisOffset = spec.getAnteriorDistanceMeasure() / 10.0;
          // Right-drawn records get a negated offset, matching the sign used in
          // getDragPointVector.
          if (selectedRecord.getDrawnSide() == Side.RIGHT) {
            mmAxisOffset = -mmAxisOffset;
          }
        }
      }
      // When the conditions fail, the offset is set to 0.0, clearing any earlier value.
      fig.setAxisXOffsetMM(mmAxisOffset);
    }

    super.setDerived();
  }//end setDerived

  protected UPoint getLatPosteriorCondyleUPoint() {
  //Look for a FemoralCondyle left or right marker position.
    boolean isLeft = getDisplaySide() == Side.LEFT;
    // The marker key is chosen by display side; a missing key location yields null.
    String klKey = isLeft ? "FemoralCondyleLeft" : "FemoralCondyleRight";
    KeyLocations.Location loc = getView().getDrawingModel().getKeyLocation(klKey);
    return (loc == null) ? null : loc.getPosition();
  }



  protected UPoint getLatAnteriorCondyleUPoint() {
    //Look for an anterior FemoralCondyle left or right marker position.
    boolean isLeft = getDisplaySide() == Side.LEFT;
    String klKey = isLeft ? "FemoralCondyleAntLeft" : "FemoralCondyleAntRight";
    KeyLocations.Location loc = getView().getDrawingModel().getKeyLocation(klKey);
    return (loc == null) ? null : loc.getPosition();
  }



  /**
   * Angle from the proximal to the distal anterior shaft marker on the display side. Returns NaN
   * when either marker is absent.
   */
  protected double getLatPosteriorCondyleAngle() {
    boolean isLeft = getDisplaySide() == Side.LEFT;
    String distShaftKey = isLeft ? "FemoralShaftAntDistLeft" : "FemoralShaftAntDistRight";
    String proxShaftKey = isLeft ? "FemoralShaftAntProxLeft" : "FemoralShaftAntProxRight";

    KeyLocations.Location distLoc = getView().getDrawingModel().getKeyLocation(distShaftKey);
    KeyLocations.Location proxLoc = getView().getDrawingModel().getKeyLocation(proxShaftKey);

    if (distLoc == null || proxLoc == null) {
      return Double.NaN;
    }
    // The angle is measured from the proximal marker to the distal marker.
    return  Geometry.angle(proxLoc.getPosition(), distLoc.getPosition());
  }

  private MfrTemplateFigure getFemoralFigure() {

    MfrTemplateFigure femoralFigure = null;
    Iterator<Figure> i = mFigureList.iterator();

    while (i.hasNext()) {
      Figure curr = i.next();

      if ((curr instanceof MfrTemplateFigure)) {
        MfrTemplateFigure subFig = (MfrTemplateFigure)curr;

        // The first MfrTemplateFigure with component ID 3 is returned; null means setDerived skips
        // the offset.
        if (subFig.getComponentID() == 3){
          femoralFigure = subFig;
          break;
        }
      }
    }//end while
    return femoralFigure;
  }//end getFemoralFigure
}
