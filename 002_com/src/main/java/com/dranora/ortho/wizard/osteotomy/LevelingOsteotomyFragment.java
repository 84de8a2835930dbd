package com.dranora.ortho.wizard.osteotomy;

import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.Handle;
import com.dranora.region.controller.ImageRegionController;

import java.awt.Color;
import java.util.Iterator;

/**
 * An osteotomy fragment whose region gets a thin black border once its
 * outline is set, and whose rotation handle is kept perpendicular to the
 * arm from the translation origin.
 */
public class LevelingOsteotomyFragment extends OsteotomyFragment
{
  /**
   * Creates a fragment between the given proximal and distal cut views.
   */
  public LevelingOsteotomyFragment(OsteotomyCutView propCut, OsteotomyCutView distCut) {
    super(propCut, distCut);
  }
  
  /**
   * Initializes all data, sets outline, creates figures, region, et al.
   * After this call the objects is ready to use.
   *@param outline the outline of the object, this must have a closed path
   *@throws OsteotomyException if the target contour is invalid
   */
  public  void setOutline(DrawingModel drawingModel, Iterator<DrawingLayerID> drawingLayers,  UPoint [] outline) throws OsteotomyException {
    // The superclass builds the region from the outline, so the border can only be applied after
    // this call.
    super.setOutline(drawingModel, drawingLayers, outline);
    initRegion( getRegion() );
  }
  
  /**
   * Turns the rotation handle perpendicular to the line from the
   * translation origin handle to the rotation handle.
   *
   *@param mostRecentHandle the last handle moved
   *@param handles handle array for full fragments.
   */
  public  void setDerived( int mostRecentHandle, Handle [] handles) {
    int pivot = getTranslationOriginHandleId();
    int rot = getRotHandleId();
    // Does nothing until both the translation origin and the rotation handle ids are assigned.
    if (pivot == OsteotomyAnimator.NO_HANDLE || rot == OsteotomyAnimator.NO_HANDLE) return;
    DPoint pivotLoc = handles[pivot].getDisplayPoint();
    try {
      Handle rotator = handles[rot];
      // Adds a quarter turn to the pivot-to-rotator direction, so an angle of 0 becomes π/2 and
      // the handle stays perpendicular to the arm.
      double curAngle = Geometry.angle(pivotLoc, rotator.getDisplayPoint());
      double newAngle = curAngle + Math.PI/2;
      rotator.setDisplayAngle(newAngle);
    }
    catch(IdenticalPointsException err) {  return; }
    return;
  }
  
  /**
   * Sets a thin black border on the region, if there is one.
   *@param region the region to initialize
   */
  protected void initRegion(ImageRegionController region) {
    // Without a region nothing is drawn, so no border is set.
    if (region != null) {
      region.setBorder( Color.BLACK, 0.5f );
		}
  }

}
