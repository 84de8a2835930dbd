/*
 * Template that draws one screw on a templating view, built on TraumaTemplate. The main
 * constructor builds the handle list and then places the figure at the centre of the display image
 * area with no rotation, so placement runs only once the handles exist. Properties come from
 * ScrewProperties with the insertion and option entries removed. fillMeasurementsOfInterest
 * measures the length between two handles and copies the diameter and type from the DB record into
 * a spec.
 */
package com.dranora.ortho.trauma.screws;

import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templating.screws.AbstractScrewProperties;
import com.dranora.ortho.trauma.TraumaDBRecord;
import com.dranora.ortho.trauma.TraumaTemplate;

public class ScrewTemplate extends TraumaTemplate {

  public ScrewTemplate(TemplatingView theDrawingPad,
                                String theAssemblyName,
                                Prosthesis theProsthesis) {

    super(theDrawingPad, theAssemblyName, theProsthesis);
    buildHandlesList();

    URectangle aPadArea = getDrawingModel().getDisplayImageArea();

    // The x centre is shifted by 0.05 in the image area's own units, while y is the exact centre.
    positionFigure(
      new UPoint(
        aPadArea.getX() + aPadArea.getWidth()  / 2.0 - 0.05,
        aPadArea.getY() + aPadArea.getHeight() / 2.0        ),
      Math.toRadians(0.0)                                   );
  }

  public ScrewTemplate() {
    super();
  }


  protected void setupProperties() {
    setProperties(new ScrewProperties(this));
  }

  protected void initialiseProperties() {
    // The entries are removed only when properties exist; the base initialisation runs either way.
    if (getProperties() != null) {

      getProperties().removeEntry(AbstractScrewProperties.ENTRY_KEY_INSERTION);
      getProperties().removeEntry(AbstractScrewProperties.ENTRY_KEY_OPTION);
    }

    super.initialiseProperties();
  }

  public int getFieldOfInterest() {
    // screw length
    return 10302;
  }

  /**
   * Length is the mm distance between MOVEMENT_POINT_HANDLE and PROSTHESIS_END_HANDLE (index 4), so
   * at least five handles are needed.
   * Diameter and type come from the DB record. Nothing is set when there is no record.
   */
  public void fillMeasurementsOfInterest(ProsthesisSpec theSpec) {
    TraumaDBRecord aDBRecord = getDBRecord();

    if (aDBRecord != null) {

      MPoint aHead   = mHandles[MOVEMENT_POINT_HANDLE].getMmPoint();
      MPoint aTail   = mHandles[PROSTHESIS_END_HANDLE].getMmPoint();
      // Straight-line distance between the two handles, e.g. head at (0, 0) and tail at (3, 4)
      // gives 5.
      float  aLength = (float)
                         Geometry.distance(aHead, aTail);

      // 10302: length, 10301: diameter, 10300: screw type
      theSpec.setFieldMeasure(aLength, SCREW_LENGTH_ID);

      float aDiam = aDBRecord.getFieldMeasureAsFloat(
                              10301);
      theSpec.setFieldMeasure(aDiam,
                              10301);
      // The type is copied as a field code from the record, not derived from the handles.
      theSpec.setField(aDBRecord.getField(SCREW_TYPE_ID), 10300);
    }
  }

  protected void setHeadHandleProperties(Handle theHandle) {

    // The head handle can be dragged by the user and is shown in bullseye style.
    theHandle.setInteractive(true);
    theHandle.setDisplayStyle(Handle.BULLSEYE_STYLE);
  }

}
