package com.dranora.ortho.spine.wizard;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.VertebraID;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeasurementPopulatedMeter;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.RebuildWidgetsRequest;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.SpineMeasurement;
import com.dranora.ortho.spine.SpineModel;
import com.dranora.ortho.spine.SpineUtils;

import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * This is the common code for the vertebra Cobb angle Wizards. It builds the lines 
 * representing the limits of the portion of the Cobb angle to compute. This is done from lines  
 * through the left and right corners of the superior and inferior vertebrae widgets. If 
 * these lines are parallel, the function must still be able to determine where to 
 * place intercepting lines.
 * 
 * Once geometry is done for the Cobb angle portion, that defines the position of the label marking the angle.
 */
abstract class VertebraCobbWizard extends AbstractSpineWizard
{
   /**
    * Slots for the handles this wizard computes itself, as indexes into mHandles. They must stay
    * distinct and below NON_WIDGET_HANDLE_COUNT, which the constructor passes to the superclass.
    */
   private static int SURERIOR_EXTENSION_LIMIT = 0;
   private static int INFERIOR_EXTENSION_LIMIT = 1;
   private static int SUPERIOR_CROSSOVER_END = 2;
   private static int INFERIOR_CROSSOVER_END = 3;
   private static int SUPERIOR_CROSSOVER_ARC_START = 4;
   private static int SUPERIOR_CROSSOVER_ARC_END = 5;
   private static int INFERIOR_CROSSOVER_ARC_START = 6;
   private static int INFERIOR_CROSSOVER_ARC_END = 7;
   private static int CROSSINGPOINT_HANDLE = 8;
   /**
    * One past the highest slot. A new slot above CROSSINGPOINT_HANDLE needs this count raised too.
    */
   private static int NON_WIDGET_HANDLE_COUNT = CROSSINGPOINT_HANDLE + 1;
   /**
    * Used when no Cobb measurement is requested. Both IDs are NOT_SET, so neither widget's
    * vertebra ID gets locked.
    */
   private static VertebraID DEFAULT_VERTEBRA_IDS [] = {VertebraID.NOT_SET, VertebraID.NOT_SET};

   protected transient VertebraWidget mSuperiorVertebraWidget;
   protected transient VertebraWidget mInferiorVertebraWidget;
   private transient LabelFigure mAngleLabel;
   private transient SpineMeasurement mRequestedCobbMeasurement;
   /**
    * Set in buildWidgets and read by buildNonWidgetFigures, updateBounds and setDerived. All three
    * must choose the same inferior corner handles from it.
    */
   private transient boolean mInferiorIsSacralOne; // Flag for minor difference in shape when S1 is inferior
   
   /** New wizard; add to page. */
   protected VertebraCobbWizard(String i18NName, TemplatingView view, int id)
   {
      super(i18NName, view, NON_WIDGET_HANDLE_COUNT, id);
   }

      /** Restore wizard; add to page. */
   protected VertebraCobbWizard(String i18NName)
   {
      super(i18NName);
   }

   
   @Override
   protected final void buildHandlesList(boolean shiftAfterExtensions)
   {
      // All derived handles are hidden. Their positions come only from setDerived, never from
      // dragging.
      mHandles[SURERIOR_EXTENSION_LIMIT] = new Handle(getDrawingModel());
      mHandles[SURERIOR_EXTENSION_LIMIT].setVisible(false);

      mHandles[SUPERIOR_CROSSOVER_ARC_START] = new Handle(getDrawingModel());
      mHandles[SUPERIOR_CROSSOVER_ARC_START].setVisible(false);
      mHandles[SUPERIOR_CROSSOVER_ARC_END] = new Handle(getDrawingModel());
      mHandles[SUPERIOR_CROSSOVER_ARC_END].setVisible(false);
      mHandles[SUPERIOR_CROSSOVER_END] = new Handle(getDrawingModel());
      mHandles[SUPERIOR_CROSSOVER_END].setVisible(false);
      
      mHandles[INFERIOR_EXTENSION_LIMIT] = new Handle(getDrawingModel());
      mHandles[INFERIOR_EXTENSION_LIMIT].setVisible(false);

      mHandles[INFERIOR_CROSSOVER_ARC_START] = new Handle(getDrawingModel());
      mHandles[INFERIOR_CROSSOVER_ARC_START].setVisible(false);
      mHandles[INFERIOR_CROSSOVER_ARC_END] = new Handle(getDrawingModel());
      mHandles[INFERIOR_CROSSOVER_ARC_END].setVisible(false);
      mHandles[INFERIOR_CROSSOVER_END] = new Handle(getDrawingModel());
      mHandles[INFERIOR_CROSSOVER_END].setVisible(false);
      
      mHandles[CROSSINGPOINT_HANDLE] = new Handle(getDrawingModel());
      mHandles[CROSSINGPOINT_HANDLE].setVisible(false);
   }

   
   /**
    * Build figures NOT tied to the Widgets.
    */
   @Override
   protected void buildNonWidgetFigures()
   {
      
      // The superior extension runs from widget corner 0 to the derived extension limit. It
      // matches the first segment traced in updateBounds.
      LineFigure superiorExtension = new LineFigure(
         mSuperiorVertebraWidget.getHandleIndex(0),
         SURERIOR_EXTENSION_LIMIT, Figure.DASHED_STYLE);
      mFigureList.addFigure(superiorExtension);
      
      LineFigure superiorCrossover = new LineFigure(SURERIOR_EXTENSION_LIMIT, SUPERIOR_CROSSOVER_END, Figure.DASHED_STYLE);
      mFigureList.addFigure(superiorCrossover);
     
      CircleFigure superiorCobbAngle = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, CROSSINGPOINT_HANDLE, SUPERIOR_CROSSOVER_ARC_START, true);
      superiorCobbAngle.setArcHandles(SUPERIOR_CROSSOVER_ARC_START, SUPERIOR_CROSSOVER_ARC_END);
      mFigureList.addFigure(superiorCobbAngle);
      
      CircleFigure inferiorCobbAngle = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, CROSSINGPOINT_HANDLE, INFERIOR_CROSSOVER_ARC_START, true);
      inferiorCobbAngle.setArcHandles(INFERIOR_CROSSOVER_ARC_START, INFERIOR_CROSSOVER_ARC_END);
      mFigureList.addFigure(inferiorCobbAngle);
      
      // S1 uses a different corner handle
      int inferiorLeftHandleIndex = mInferiorVertebraWidget.getHandleIndex(2);
      // With S1 inferior, corner 0 is used instead of 2. This must match setDerived and
      // updateBounds.
      if(mInferiorIsSacralOne)
      {
         inferiorLeftHandleIndex = mInferiorVertebraWidget.getHandleIndex(0);
      }
      LineFigure inferiorExtension = new LineFigure(inferiorLeftHandleIndex, INFERIOR_EXTENSION_LIMIT, Figure.DASHED_STYLE);
      mFigureList.addFigure(inferiorExtension);
      
      LineFigure inferiorCrossover = new LineFigure(INFERIOR_EXTENSION_LIMIT, INFERIOR_CROSSOVER_END, Figure.DASHED_STYLE);
      mFigureList.addFigure(inferiorCrossover);
      
      // Cobb angle label
      SpineMeasurement spineMeasurement = getCobbMeasurement();
      // A label appears only when a subclass requests a measurement. The request is kept in
      // mRequestedCobbMeasurement so dispose can remove it from the spine model.
      if(spineMeasurement != null)
      {
         TemplatingView view = getView();
         SpineModel sm = SpineUtils.getSpineModel(view);
         mRequestedCobbMeasurement = spineMeasurement;
         sm.addMeasurementRequest(mRequestedCobbMeasurement, view); 
         // The label is anchored at the crossing point handle.
         mAngleLabel = new LabelFigure(CROSSINGPOINT_HANDLE, new MeasurementPopulatedMeter(
            spineMeasurement.getMeasurementKey(), MeasurementLaterality.BILATERAL, view));
         mFigureList.addFigure(mAngleLabel);
      }
   }

   
   /**
    * If this set of wizards computes a Cobb angle, override this method to request one.
    * @return default returns null.
    */
   protected SpineMeasurement getCobbMeasurement()
   {
      return null;
   }


   /** Builds the array of Widgets for the wizard. */
   @Override
   protected List<Widget> buildWidgets()
   {
      HelpContext wizardHelpContext = getHelpContext();
      VertebraID vIDs [] = DEFAULT_VERTEBRA_IDS;
      SpineMeasurement spineMeasurement = getCobbMeasurement();
      if(spineMeasurement != null)
         vIDs = spineMeasurement.getVertebraIDs();

      // make sure vertebra ID's are sorted, superior first
      if (vIDs[0].compareBodyHeightTo(vIDs[1]) < 0)
      {
         VertebraID tmp = vIDs[0];
         vIDs[0] = vIDs[1];
         vIDs[1] = tmp;
      }
      RebuildWidgetsRequest rwr = getRebuildWidgetsRequest();

      TemplatingView view = getView();
      List<Widget> widgets = new ArrayList<Widget>();
      
      // Superior
      mSuperiorVertebraWidget = new BasicVertebraWidget(vIDs[0], view, 2);
      mSuperiorVertebraWidget.setRebuildWidgetsRequest(rwr);
      // A vertebra fixed by the measurement cannot be changed by the user. A NOT_SET ID stays
      // editable.
      if (vIDs[0] != VertebraID.NOT_SET)
      {
         ItemProperties props = mSuperiorVertebraWidget.getProperties();
         props.setEditable(VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID, false, false);
      }
      mSuperiorVertebraWidget.setHelpContext(Help.getContextInstance(wizardHelpContext.getCategoryID(), 
         wizardHelpContext.getSectionID(), HelpContextElementID.VERTEBRA_SUPERIOR));
      widgets.add(mSuperiorVertebraWidget);
      
      // Inferior - get style based on ID
      int inferiorWidgetStyle = 1;
      // Reset on every rebuild so an earlier S1 choice does not carry over.
      mInferiorIsSacralOne = false;
      // An S1 inferior gets widget style 2 and is measured from corners 0 and 1 rather than 2 and
      // 3.
      if(vIDs[1] == VertebraID.SACRAL_ONE)
      {
         inferiorWidgetStyle = 2;
         mInferiorIsSacralOne = true;
      }
      mInferiorVertebraWidget = new BasicVertebraWidget(vIDs[1], view, inferiorWidgetStyle);
      mInferiorVertebraWidget.setRebuildWidgetsRequest(rwr);
      if (vIDs[1] != VertebraID.NOT_SET)
      {
         ItemProperties props = mInferiorVertebraWidget.getProperties();
         props.setEditable(VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID, false, false);
      }
      mInferiorVertebraWidget.setHelpContext(Help.getContextInstance(wizardHelpContext.getCategoryID(), 
         wizardHelpContext.getSectionID(), HelpContextElementID.VERTEBRA_INFERIOR));
      widgets.add(mInferiorVertebraWidget);

      return widgets;
   }
   

   /**
    * Overrides updateBounds to include the figures comprising the Cobb Angle.
    */
   @Override
   protected final Boundary updateBounds()
   {
      // The derived handles are recomputed first, so the display points read below are current.
      setDerived();
      GeneralPath path = new GeneralPath();
      
      // Superior side, from left corner end of superior vertebral feature lines to crossing point (apex of angle)
      int superiorLeftHandleIndex = mSuperiorVertebraWidget.getHandleIndex(0);
      DPoint superiorLeftHandleDPoint = mHandles[superiorLeftHandleIndex].getDisplayPoint();
      path.moveTo((float)superiorLeftHandleDPoint.x, (float)superiorLeftHandleDPoint.y);
      DPoint superiorVertebraStart = mHandles[SURERIOR_EXTENSION_LIMIT].getDisplayPoint();
      path.lineTo((float)superiorVertebraStart.x, (float)superiorVertebraStart.y);
      DPoint superiorVertebraEnd = mHandles[SUPERIOR_CROSSOVER_END].getDisplayPoint();
      path.lineTo((float)superiorVertebraEnd.x, (float)superiorVertebraEnd.y);

      // Similar, for inferior vertebral feature lines
      // NOTE -- required to use different corner handle if S1 is the inferior vertebra
      int inferiorLeftHandleIndex = mInferiorVertebraWidget.getHandleIndex(2);
      if(mInferiorIsSacralOne)
         inferiorLeftHandleIndex = mInferiorVertebraWidget.getHandleIndex(0);
      DPoint inferiorLeftHandleDPoint = mHandles[inferiorLeftHandleIndex].getDisplayPoint();
      // moveTo starts a separate subpath, so the superior and inferior polylines are not joined in
      // the bounds.
      path.moveTo((float)inferiorLeftHandleDPoint.x, (float)inferiorLeftHandleDPoint.y);
      DPoint infriorVertebraStart = mHandles[INFERIOR_EXTENSION_LIMIT].getDisplayPoint();
      path.lineTo((float)infriorVertebraStart.x, (float)infriorVertebraStart.y);
      DPoint inferiorVertebraEnd = mHandles[INFERIOR_CROSSOVER_END].getDisplayPoint();
      path.lineTo((float)inferiorVertebraEnd.x, (float)inferiorVertebraEnd.y);
      
      // Use union of handle points forming the figures, and boundaries of the widgets
      Boundary bounds = new Boundary(STROKE_FACTORY.createStrokedShape(path));
      bounds.addBoundary(mSuperiorVertebraWidget.getBoundary());
      bounds.addBoundary(mInferiorVertebraWidget.getBoundary());
      
		return bounds;
   }
   
   
   @Override
   protected final void setDerived()
   {

      // The superior line always runs through corners 0 and 1.
      UPoint superiorLeft = mHandles[mSuperiorVertebraWidget.getHandleIndex(0)].getUserPoint();
      UPoint superiorRight = mHandles[mSuperiorVertebraWidget.getHandleIndex(1)].getUserPoint();
 
      // S1 affects shape - when it is inferior, different corner handles are used
      int inferiorLeftHandleIndex = 0;
      int inferiorRightHandleIndex = 0;
      if(mInferiorIsSacralOne)
      {
         inferiorLeftHandleIndex = mInferiorVertebraWidget.getHandleIndex(0);
         inferiorRightHandleIndex = mInferiorVertebraWidget.getHandleIndex(1);
      }
      else 
      {
         inferiorLeftHandleIndex = mInferiorVertebraWidget.getHandleIndex(2);
         inferiorRightHandleIndex = mInferiorVertebraWidget.getHandleIndex(3);
      }
      UPoint inferiorLeft = mHandles[inferiorLeftHandleIndex].getUserPoint();
      UPoint inferiorRight = mHandles[inferiorRightHandleIndex].getUserPoint();
      
      // The two lines through the corner of each vertebra widget
      ULine superiorExtension = new ULine(superiorLeft, superiorRight);
      ULine inferiorExtension = new ULine(inferiorLeft, inferiorRight);
      
      // Offsets in user units. The crossing point is pushed 0.2 along the bisector, and each
      // crossover line ends 0.05 past the crossing.
      double extensiondist = 0.1;
      UPoint crossover;
      // Parallel lines have no crossing. The closeTo checks below separate zero-length lines,
      // whose direction is undefined, from proper ones.
      if(superiorExtension.isParallelTo(inferiorExtension))
      {
        if (!Geometry.closeTo(superiorLeft, superiorRight))
        {
          if (!Geometry.closeTo(inferiorLeft, inferiorRight))
          { 

             // vertebrae are parallel; generate two lines through superior point,
             // one like extensions and another to define crossover line any parallel lines
             ULine crossoverLine = superiorExtension.perpendicularThroughPoint(superiorLeft);
             UPoint crossoverEnd = crossoverLine.crossing(inferiorExtension);
             crossoverLine = new ULine(superiorLeft, crossoverEnd);
             
             if (!Geometry.closeTo(superiorLeft, crossoverEnd))
             { 
               // special case to make bisector midpoint between superior and inferior
               // if superior and inferior end points are distinct
               UPoint startMidpoint = crossoverLine.midPoint();
               ULine bisectorLine = crossoverLine.perpendicularThroughPoint(startMidpoint);

               crossover = bisectorLine.extend(startMidpoint, (2.0 * extensiondist));
             }
             else
               crossover = superiorLeft;                   
          }
          else
          { 
             // bottom lines have same end point
             if(superiorExtension.distance(inferiorLeft) > 0.0)
             {
                // superior and bottom extensions intercept if lengthened, find intercept
                UPoint superiorConnection = superiorExtension.closestPoint(inferiorLeft);
                crossover = superiorConnection.midPoint(inferiorLeft);
             }
             else
             {
                // bottom extension on intercept point location, so use bottom point as intercept
                crossover = superiorLeft.midPoint(inferiorLeft);
             }
          }
        }
        else
        { 
        	 // top lines have same end point
        	 if (!Geometry.closeTo(inferiorLeft, inferiorRight))
             {
        		 // only need estimate where intercept is located
             if(inferiorExtension.distance(superiorLeft) > 0.0)
             {
               // Bottom and top extensions interceprt if lengthened, find intercept
                UPoint inferiorConnection = inferiorExtension.closestPoint(superiorLeft);
                crossover = inferiorConnection.midPoint(superiorLeft);
             }
             else
             {
                // top extension on intercept point location, so use top point as intercept
                crossover = inferiorLeft.midPoint(superiorLeft);
             }
          }
          else
          { 
              // top and bottom line same as top-lines. no intercept
              crossover = superiorRight.midPoint(superiorLeft);
          }
        } 
      }
      else
      {
        // The angle stays 0 when the reference corners coincide with the crossing or with each
        // other. That leaves angleToLeft false.
        double angle = 0.0;
          
        // non-parallel lines, find crossing point
        UPoint extensionCrossing = superiorExtension.crossing(inferiorExtension);
         
        // find angle going clockwise from superior line
        if (!Geometry.closeTo(inferiorLeft, extensionCrossing))
        {  //bottom crosses at its "front" end
           if (!Geometry.closeTo(superiorLeft, inferiorLeft))
           {   
              angle = Geometry.clockwiseAngle(superiorLeft, inferiorLeft, extensionCrossing);
           }
        }
        else if (!Geometry.closeTo(inferiorRight, extensionCrossing) && !Geometry.closeTo(superiorRight, inferiorLeft))    
        { //bottom crosses at is "back" end
           angle = Geometry.clockwiseAngle(superiorRight, inferiorRight, extensionCrossing);
        }
        
        // Now, find the "large" angle.  If larger than 180, compute large angle 
        // geometry; otherwise the "standard" geometry is good
        boolean angleToLeft = ((angle > Math.PI) || (angle < 0.0));
        
        // distance from cross point of superior vertebra extension, positive going down 
        double extensionDist = extensionCrossing.distance(superiorLeft);
        double inferiorExtensionDist = extensionCrossing.distance(inferiorLeft);
        
        // The larger of the two distances is used, so both comparable points reach at least as far
        // as the farther vertebra.
        if(inferiorExtensionDist > extensionDist)
           extensionDist = inferiorExtensionDist;
        if (angleToLeft)
        {
           // reverse distances and find larger
           extensionDist = -extensionCrossing.distance(superiorRight);
           inferiorExtensionDist = -extensionCrossing.distance(inferiorRight);
           if (inferiorExtensionDist < extensionDist)
            extensionDist = inferiorExtensionDist;
        }

        // get bisection line endpoints 
        UPoint superiorExtensionSuperiorComparable = superiorExtension.extend(extensionCrossing, extensionDist);
        UPoint inferiorExtensionSuperiorComparable = inferiorExtension.extend(extensionCrossing, extensionDist);
        UPoint middle = inferiorExtensionSuperiorComparable.midPoint(superiorExtensionSuperiorComparable);
        ULine bisectorLine = new ULine(middle, extensionCrossing);
        // The crossing point is placed 0.2 (2 * extensiondist) from the bisector midpoint, along
        // the bisector.
        crossover = bisectorLine.extend(middle, (2.0 * extensiondist));
      }  
      
      // The feet of the perpendiculars from the crossing point become the extension limits, so
      // each extension line ends exactly where its crossover line starts.
      UPoint superiorExtensionPoint = superiorExtension.closestPoint(crossover);
      UPoint inferiorExtensionPoint = inferiorExtension.closestPoint(crossover);
      
      // Collect crossing points for both intercept lines
      mHandles[SURERIOR_EXTENSION_LIMIT].setUserPoint(superiorExtensionPoint);
      mHandles[INFERIOR_EXTENSION_LIMIT].setUserPoint(inferiorExtensionPoint);

      ULine superiorCrossover = new ULine(superiorExtensionPoint, crossover);
      // Each crossover line is extended 0.05 past the crossing point.
      UPoint superiorCrossoverEnd = superiorCrossover.extend(crossover, (extensiondist / 2.0));
      ULine inferiorCrossover = new ULine(inferiorExtensionPoint, crossover);
      UPoint inferiorCrossoverEnd = inferiorCrossover.extend(crossover, (extensiondist / 2.0));
      mHandles[SUPERIOR_CROSSOVER_END].setUserPoint(superiorCrossoverEnd);
      mHandles[INFERIOR_CROSSOVER_END].setUserPoint(inferiorCrossoverEnd);
      
      // arc handles go in the direction of an arc drawn from handle at start edge to handle on end edge
      mHandles[SUPERIOR_CROSSOVER_ARC_START].setUserPoint(superiorCrossoverEnd.midPoint(crossover)); 
      mHandles[SUPERIOR_CROSSOVER_ARC_END].setUserPoint(inferiorExtensionPoint.midPoint(crossover));
      mHandles[INFERIOR_CROSSOVER_ARC_START].setUserPoint(inferiorCrossoverEnd.midPoint(crossover));
      mHandles[INFERIOR_CROSSOVER_ARC_END].setUserPoint(superiorExtensionPoint.midPoint(crossover));
      mHandles[CROSSINGPOINT_HANDLE].setUserPoint(crossover);
   }
   
   
   @Override
   public void dispose()
   {
      // release measurement
      TemplatingView view = getView();
      // The request is removed only when one was made and a view exists. The reference is cleared
      // only after removal succeeds, so it is kept when no spine model is found.
      if((mRequestedCobbMeasurement != null) && (view != null))
      {
         SpineModel sm = SpineUtils.getSpineModel(view);
         if(sm != null)
         {
            sm.removeMeasurementRequest(mRequestedCobbMeasurement, view); 
            mRequestedCobbMeasurement = null;
         }
      }
      
      super.dispose();
      // The widgets and label are disposed after the superclass, then the fields are nulled.
      DisposeUtils.dispose(new MTLDisposable[]{mSuperiorVertebraWidget, mInferiorVertebraWidget, mAngleLabel});
      mSuperiorVertebraWidget = null;
      mInferiorVertebraWidget = null;
      mAngleLabel = null;
   }

   
   /** Indicates the number of non-widget Handles required by the wizard. */
   @Override
   protected final int getNonWidgetHandleCount() 
   {
      return NON_WIDGET_HANDLE_COUNT;
   }


   /**
    * Restores the Wizard to a previous state.
    * @param viewOfState The view containing the element whose state is being restored
    */   
   @Override
   public void restoreToAction(Object viewOfState) 
   {
      super.restoreToAction(viewOfState);
      // This runs after super.restoreToAction, so the widgets receive the rebuild request present
      // in the restored state.
      RebuildWidgetsRequest rwr = getRebuildWidgetsRequest();
      mSuperiorVertebraWidget.setRebuildWidgetsRequest(rwr);
      mInferiorVertebraWidget.setRebuildWidgetsRequest(rwr);
   }
}
