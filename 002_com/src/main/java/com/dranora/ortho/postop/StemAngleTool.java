/*
 * A post-operative tool for measuring the angle between a femoral stem and the femoral shaft. The
 * user positions two four-cornered boxes, one for the stem and one for the shaft, and each box is
 * defined by eight corner handles. setDerived draws an axis through the midpoints of each box's
 * proximal and distal ends, places the hidden axis and label handles, and stores the signed angle
 * between the two axes. updateBounds first calls setDerived and then records each box outline,
 * which startBodyDrag uses to decide whether a drag moves the stem box or the shaft box.
 * updateWizardMeasurements reports the angle in degrees as varus or valgus, and only the angle and
 * the side flag are archived.
 */
package com.dranora.ortho.postop;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ParallelLinesException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/*==============================================================================
 == StemAngleTool
 ==============================================================================
*/
public class StemAngleTool extends PostOpWizard
{
   /*======== STATIC VARIABLES ==========*/
   private static final OVResourceBundle mResBundle =
    OVResourceBundle.getBundle("com.dranora.ortho.postop.ResBundle");
   /**
    * This key is used both to look up the localized tool name and as the toString result.
    */
   private static final String TOOL_NAME = "Stem_Angle_Tool";
   private static final String TOOL_I18N_NAME = mResBundle.getString(TOOL_NAME);

   /*======== PUBLIC CONSTANTS ==========*/
   public static final int STEM_TOP_A = 0;
   public static final int STEM_TOP_B = 1;
   public static final int STEM_BOT_A = 2;
   public static final int STEM_BOT_B = 3;
   /**
    * Handles 0 to 7 are the user-placed corners, with the stem box in 0 to 3 and the shaft box in
    * 4 to 7. The loops in this class depend on these being contiguous ranges and on SHAFT_BOT_B
    * being the last corner.
    */
   public static final int SHAFT_TOP_A = 4;
   public static final int SHAFT_TOP_B = 5;
   public static final int SHAFT_BOT_A = 6;
   public static final int SHAFT_BOT_B = 7;
   /**
    * Handles 8 to 11 are axis endpoints that setDerived repositions from the corners; the user
    * never places them directly.
    */
   public static final int STEM_AXIS_TOP = 8;
   public static final int STEM_AXIS_BOT = 9;
   public static final int SHAFT_AXIS_TOP = 10;
   public static final int SHAFT_AXIS_BOT = 11;
   public static final int ANGLE_LABEL = 12;
   /**
    * HANDLE_COUNT is one more than the highest index, ANGLE_LABEL, because every constant above is
    * used to index mHandles.
    */
   public static final int HANDLE_COUNT = 13;

   /*======== PRIVATE CONSTANTS ==========*/
   private static final int NO_DRAG = 0;
   /**
    * These values are stored in mDraggingComponent. With NO_DRAG, continueBodyDrag matches no case
    * and moves nothing.
    */
   private static final int STEM_DRAG = 1;
   private static final int SHAFT_DRAG = 2;

   /*======== INSTANCE VARIABLES ==========*/
   private double mAngle;            // Radians, angle between sticks
   /**
    * This is true when the corners have been mirrored across the flip axis. setDerived then
    * negates the angle so that the varus and valgus sense is the same on both sides.
    */
   private boolean mMeasuringLeft;

   /*======== TRANSIENT INSTANCE VARS ==========*/
   protected transient LabelFigure mAngleLabel;
   /**
    * Holds the display-space offset from the grabbed box's TOP_A corner to the initial hit point,
    * so the box keeps its position relative to the pointer instead of jumping.
    */
   private transient DPoint mRefVect;
   /**
    * These outlines are written by updateBounds and read by startBodyDrag. They stay null until
    * updateBounds has run.
    */
   private transient Shape mStemBounds;
   private transient Shape mShaftBounds;
   /**
    * None of the transient fields are archived, so restoreToAction rebuilds them.
    */
   private transient int mDraggingComponent;


   /*====================================== PUBLIC METHODS ============================================*/


   /*-- STEM ANGLE TOOL CONSTRUCTOR ------------------------------------------
    */
   /**
    * Constructs a StemAngleTool displayer.
    *
    * <br>Params:<br><ul>
    * <li><code>view</code> - The view
    * <li><code>id</code> - The tool id
    * <li><code>laterality</code> - The requested laterality
    */
   public StemAngleTool(TemplatingView view,
			int id,
			MeasurementLaterality laterality)
   {
      super(TOOL_I18N_NAME, view, HANDLE_COUNT, id, laterality);

      // Dragging starts out idle. mRefVect is reused and mutated on every drag start.
      mDraggingComponent = NO_DRAG;
      mRefVect = new DPoint();
      mAngle = 0;
   }


   /*-------- 0-ARG CONSTRUCTOR for Restore -----------
    */
   public StemAngleTool()
   {
      // This constructor leaves mRefVect null and creates no figures, so restoreToAction must run
      // before any drag.
      super(TOOL_I18N_NAME);
   }


   /*-------- TO STRING -----------
    */
   public String toString()
   {
      return TOOL_NAME;
   }


   /*-------- ADD OBJECT ARCHIVE DATA -----------
    */
   public void saveObjectArchiveData(ObjectArchiveStream save)
    throws IOException, ClassNotFoundException
   {
   	// The two extra fields are written after the base data, each under its own key, and
   	// restoreObjectArchiveData matches on those same keys.
   	super.saveObjectArchiveData(save);
      save.writeDouble(mAngle, STEM_ANGLE_TOOL_ANGLE_ARC);
      save.writeBoolean(mMeasuringLeft, STEM_ANGLE_TOOL_FLIPPED_ARC);
   }


   /**
    * Returns the class ID for this class.
    */
   protected int getArchiveKey()
   {
      return POSTOP_STEM_ANGLE_ARC;
   }


   /*-------- RESTORE OBJECT ARCHIVE DATA -----------
    */
   public void restoreObjectArchiveData(ObjectRestoreStream restore) 
    throws OptionalDataException, ClassNotFoundException, IOException
   {
      // Each call handles one record, chosen by its key. Keys this class does not own are passed
      // to the base class.
      switch (restore.getClassID())
         {
         case STEM_ANGLE_TOOL_ANGLE_ARC:
            mAngle = restore.readDouble();
            break;
         case STEM_ANGLE_TOOL_FLIPPED_ARC:
            mMeasuringLeft = restore.readBoolean();
            break;
         default:
            super.restoreObjectArchiveData(restore);
         }
   }


   /*-------- RESTORE -----------
    */
   public void restoreToAction(Object view)
   {
      // The transient drag state is reset here, and makeLabels recreates the figures. mAngleLabel
      // in particular is not archived, and setDerived skips the label text while it is null.
      mDraggingComponent = NO_DRAG;
      mRefVect = new DPoint();

      makeLabels();
      super.restoreToAction(view);
   }


   /*-------- GET APPROPRIATE LATERALITY -----------
    */
   public MeasurementLaterality [] getAppropriateLaterality()
   {
      return MeasurementLaterality.LEFT_AND_RIGHT; 
   }


   /*-------- GET HELP CONTEXT -----------
    */
   public HelpContext getHelpContext()
   {
      return(Help.getContextInstance(HelpContextCategoryID.POSTOP, HelpContextSectionID.STEM_ANGLE));
   }



   /*====================================== PROTECTED METHODS ============================================*/


   /*-------- BUILD HANDLES LIST -----------
    */
   protected void buildHandlesList(boolean measuringLeft)
   {
      // The flag is stored first so the next setDerived negates the angle for the correct side.
      mMeasuringLeft = measuringLeft;

      // These are default corner positions in user coordinates. The stem box spans x 0.10 to 0.15
      // and y 0.05 to 0.30. The shaft box is wider, with a top width of 0.06 against the stem's
      // 0.02, and spans y 0.01 to 0.35.
      mHandles[STEM_TOP_A] = new Handle(getDrawingModel(),
			    0.1, 0.3);
      mHandles[STEM_TOP_B] = new Handle(getDrawingModel(),
			    0.12, 0.3);
      mHandles[STEM_BOT_A] = new Handle(getDrawingModel(),
			    0.13, 0.05);
      mHandles[STEM_BOT_B] = new Handle(getDrawingModel(),
			    0.15, 0.05);

      mHandles[SHAFT_TOP_A] = new Handle(getDrawingModel(),
			    0.08, 0.35);
      mHandles[SHAFT_TOP_B] = new Handle(getDrawingModel(),
			    0.14, 0.35);
      mHandles[SHAFT_BOT_A] = new Handle(getDrawingModel(),
			    0.1, 0.01);
      mHandles[SHAFT_BOT_B] = new Handle(getDrawingModel(),
			    0.16, 0.01);

      // Only the eight corners are mirrored. The derived handles are created afterwards and get
      // their positions from setDerived.
      if (measuringLeft) {
	 ULine centerScreen = getDrawingModel().getFlipAxis();
	 for (int hNum=0; hNum<=SHAFT_BOT_B; ++hNum) {
	    UPoint reflected = centerScreen.reflect(mHandles[hNum].getUserPoint());
	    mHandles[hNum].setUserPoint(reflected);
	 }
      } 

      // These handles are created without coordinates and are positioned later by setDerived.
      mHandles[STEM_AXIS_TOP] = new Handle(getDrawingModel());
      mHandles[STEM_AXIS_BOT] = new Handle(getDrawingModel());
      mHandles[SHAFT_AXIS_TOP] = new Handle(getDrawingModel());
      mHandles[SHAFT_AXIS_BOT] = new Handle(getDrawingModel());

      mHandles[ANGLE_LABEL] = new Handle(getDrawingModel());

      mHandles[STEM_TOP_A].setLabel("StemBoxProximalA");
      mHandles[STEM_TOP_B].setLabel("StemBoxProximalB");
      mHandles[STEM_BOT_A].setLabel("StemBoxDistalA");
      mHandles[STEM_BOT_B].setLabel("StemBoxDistalB");
      mHandles[SHAFT_TOP_A].setLabel("ShaftBoxProximalA");
      mHandles[SHAFT_TOP_B].setLabel("ShaftBoxProximalB");
      mHandles[SHAFT_BOT_A].setLabel("ShaftBoxDistalA");
      mHandles[SHAFT_BOT_B].setLabel("ShaftBoxDistalB");
      mHandles[STEM_AXIS_TOP].setLabel("StemAxisProximal");
      mHandles[STEM_AXIS_BOT].setLabel("StemAxisDistal");
      mHandles[SHAFT_AXIS_TOP].setLabel("FemoralShaftAxisProximal");
      mHandles[SHAFT_AXIS_BOT].setLabel("FemoralShaftAxisDistal");

      // The derived handles are hidden so they cannot be grabbed; they follow the corners.
      mHandles[STEM_AXIS_TOP].setVisible(false);
      mHandles[STEM_AXIS_BOT].setVisible(false);
      mHandles[SHAFT_AXIS_TOP].setVisible(false);
      mHandles[SHAFT_AXIS_BOT].setVisible(false);
      mHandles[ANGLE_LABEL].setVisible(false);

      makeLabels();

      // Only the corner handle range is passed here.
      enforceInitialVisibility(STEM_TOP_A, SHAFT_BOT_B);
   }


   /**
    * UPDATE WIZARD MEASUREMENTS.
    */
   public void updateWizardMeasurements()
   {
      TemplatingView view = getView();
      if (view != null)
      {
         Measurements m = view.getMeasurements();
	 // Zero takes the varus branch. A negative angle is flipped to a positive value with the
	 // valgus caption, so -0.05 rad is reported as about 2.86 degrees valgus.
	 if (mAngle >= 0) {
	    m.addMeasurement(StaticMeasurementKey.POST_STEM_ANGLE_AP_ANGLE_MKEY,
			     getLaterality(),
			     view,
			     mResBundle.getString("Femoral_Stem_varus"),
			     Math.toDegrees(mAngle),
			     uncalSpace(),
			     8);
	 } else {
	    m.addMeasurement(StaticMeasurementKey.POST_STEM_ANGLE_AP_ANGLE_MKEY,
			     getLaterality(),
			     view,
			     mResBundle.getString("Femoral_Stem_valgus"),
			     Math.toDegrees(-mAngle),
			     uncalSpace(),
			     8);
	 }
      }
   }


   /*-------- MAKE LABELS -----------
    */
   private void makeLabels()
   {
      // The vertex order TOP_A, TOP_B, BOT_B, BOT_A walks around the box rather than across it,
      // and updateBounds uses the same order.
      int [] handles = new int [] { STEM_TOP_A,
                                    STEM_TOP_B,
                                    STEM_BOT_B,
                                    STEM_BOT_A };
      PolygonFigure poly = new PolygonFigure(handles);
      poly.setColor(Color.BLUE);
      poly.setTransparency(0.1f, 1.0f);
      mFigureList.addFigure(poly);

      handles = new int [] { SHAFT_TOP_A,
                             SHAFT_TOP_B,
                             SHAFT_BOT_B,
                             SHAFT_BOT_A };
      poly = new PolygonFigure(handles);
      poly.setColor(VIOLET_COLOR);
      poly.setTransparency(0.1f, 1.0f);
      mFigureList.addFigure(poly);

      // These are dashed axis lines drawn between the hidden handles that setDerived positions.
      mFigureList.addFigure(new LineFigure(STEM_AXIS_TOP, STEM_AXIS_BOT, Figure.DASHED_STYLE));
      mFigureList.addFigure(new LineFigure(SHAFT_AXIS_TOP, SHAFT_AXIS_BOT, Figure.DASHED_STYLE));

                           // Need an icon, or different label
      mAngleLabel = new LabelFigure(ANGLE_LABEL, new MeterDisplay("???"));
      // setDerived replaces this tooltip with the varus or valgus text once an angle is computed.
      mAngleLabel.setToolTipText(mResBundle.getString("The_angle_between_the1"));
      mFigureList.addFigure(mAngleLabel);
   }


   /**
    * Adjusts the width to be sure the handles are all
    * inside the bounds.
    *
    * <br>Params:<br><ul>
    * <li><code>userBounds</code> - the bounds to draw inside
    */
   protected double adjustWidth(URectangle userBounds, 
				double minX, double maxX)
   {
      // Each corner's x is clamped into the range from 0.01 to width minus 0.02, and y is left
      // unchanged. For example, a width of 1.0 moves x = 0.995 to 0.98. Derived handles are not
      // touched.
      double clipLo = 0.01;
      double clipHi = userBounds.getWidth() - 0.02;

      double newMin = maxX;
      double newMax = minX;
      for (int i=0; i<=SHAFT_BOT_B; ++i)
         {
         UPoint curr = mHandles[i].getUserPoint();
         if (curr.x <= clipLo) {
            mHandles[i].setUserPoint(clipLo, curr.y);
            newMin = clipLo;
         } else {
            if (curr.x < newMin) 
               newMin =  curr.x;
         }
         if (curr.x >= clipHi) {
            mHandles[i].setUserPoint(clipHi, curr.y);
            newMax = clipHi;
         } else {
            if (curr.x > newMax)
               newMax = curr.x;
         }
      }
      return 0;
   }


   /**
    * Adjusts the height to be sure the handles are all
    * inside the bounds.
    *
    * <br>Params:<br><ul>
    * <li><code>userBounds</code> - the bounds to draw inside
    */
   protected double adjustHeight(URectangle userBounds, 
				double minY, double maxY)
   {
      // This is the vertical counterpart of adjustWidth: each corner's y is clamped into the range
      // from 0.01 to height minus 0.02.
      double clipLo = 0.01;
      double clipHi = userBounds.getHeight() - 0.02;

      double newMin = maxY;
      double newMax = minY;
      for (int i=0; i<=SHAFT_BOT_B; ++i)
         {
         UPoint curr = mHandles[i].getUserPoint();
         if (curr.y <= clipLo) {
            mHandles[i].setUserPoint(curr.x, clipLo);
            newMin = clipLo;
         } else {
            if (curr.y < newMin) {
               newMin =  curr.y;
            }
         }
         if (curr.y >= clipHi) {
            mHandles[i].setUserPoint(curr.x, clipHi);
            newMax = clipHi;
         } else {
            if (curr.y > newMax) {
               newMax = curr.y;
            }
         }
      }
      return 0;
   }

   /**
    * Sets the position of various helper handles.
    */
   protected void setDerived()
   {
      UPoint stemTopA = mHandles[STEM_TOP_A].getUserPoint();
      UPoint stemTopB = mHandles[STEM_TOP_B].getUserPoint();
      UPoint stemBottomA = mHandles[STEM_BOT_A].getUserPoint();
      UPoint stemBottomB = mHandles[STEM_BOT_B].getUserPoint();
      // Each axis endpoint is the midpoint of one box end. For example, stem top corners at (0.10,
      // 0.30) and (0.12, 0.30) give (0.11, 0.30).
      UPoint stemAxisTop = Geometry.midPoint(stemTopA, stemTopB);
      UPoint stemAxisBot = Geometry.midPoint(stemBottomA, stemBottomB);

      UPoint shaftTopA = mHandles[SHAFT_TOP_A].getUserPoint();
      UPoint shaftTopB = mHandles[SHAFT_TOP_B].getUserPoint();
      UPoint shaftAxisTop = Geometry.midPoint(shaftTopA, shaftTopB);

      UPoint shaftBottomA = mHandles[SHAFT_BOT_A].getUserPoint();
      UPoint shaftBottomB = mHandles[SHAFT_BOT_B].getUserPoint();
      UPoint shaftAxisBot = Geometry.midPoint(shaftBottomA, shaftBottomB);

      ULine stemAxis = new ULine(stemAxisBot, stemAxisTop);
      ULine shaftAxis = new ULine(shaftAxisBot, shaftAxisTop);

      // Each axis line is drawn past its box ends, by 0.05 at both stem ends and by 0.50
      // proximally and 0.1 distally on the shaft. The reversed ULine is built so the extension
      // runs past the distal end.
      mHandles[STEM_AXIS_TOP].setUserPoint(stemAxis.extend(stemAxisTop, 0.05));
      mHandles[STEM_AXIS_BOT].setUserPoint((new ULine(stemAxisTop, stemAxisBot)).extend(stemAxisBot, 0.05));

      mHandles[SHAFT_AXIS_TOP].setUserPoint(shaftAxis.extend(shaftAxisTop, 0.50));
      mHandles[SHAFT_AXIS_BOT].setUserPoint((new ULine(shaftAxisTop, shaftAxisBot)).extend(shaftAxisBot, 0.1));

      // Both angles are measured from the distal to the proximal midpoint, so their difference is
      // the tilt of the stem relative to the shaft. For example, 1.60 minus 1.57 rad gives 0.03
      // rad, about 1.72 degrees.
      double stemAngle = Geometry.angle(stemAxisBot, stemAxisTop);
      double shaftAngle = Geometry.angle(shaftAxisBot, shaftAxisTop);

      try
         {
         // The label is anchored where the stem box's diagonals cross. If they are parallel, the
         // exception skips the angle update as well, leaving the previous mAngle and label text in
         // place.
         mHandles[ANGLE_LABEL].setUserPoint(Geometry.crossingPoint(new ULine(stemTopA, stemBottomB),
								   new ULine(stemTopB, stemBottomA)));

         mAngle = stemAngle - shaftAngle;

         // The angle is negated on the mirrored side so that the same anatomical tilt gives the
         // same sign.
         if (mMeasuringLeft) mAngle = -mAngle;

         // This guard covers any call made before makeLabels has created the label.
         if (mAngleLabel != null) {
            // Zero falls to the valgus branch here, while updateWizardMeasurements reports zero as
            // varus.
            if (mAngle > 0) {
               mAngleLabel.setForcedText(Measurements.formatValue(Math.toDegrees(mAngle), 8, true));
               mAngleLabel.setToolTipText(mResBundle.getString("Varus_Angle"));
            } else {
               mAngleLabel.setForcedText(Measurements.formatValue(Math.toDegrees(-mAngle),
								  8,
								  true));
	       mAngleLabel.setToolTipText(mResBundle.getString("Valgus_Angle"));
            } 
         }
         }
      catch (ParallelLinesException ex)
         {
         }
   }


   /**
    * Sets the bounds of the object.
    */
   protected Boundary updateBounds() 
   {
      // setDerived runs first so the axis handles are current before their display points are
      // read.
      setDerived();

   	Boundary boundary = new Boundary();
   	GeneralPath path = new GeneralPath();
   	DPoint p = mHandles[STEM_TOP_A].getDisplayPoint();
   	path.moveTo((float)p.x, (float)p.y);
   	p = mHandles[STEM_TOP_B].getDisplayPoint();
   	path.lineTo((float)p.x, (float)p.y);
   	p = mHandles[STEM_BOT_B].getDisplayPoint();
   	path.lineTo((float)p.x, (float)p.y);
   	p = mHandles[STEM_BOT_A].getDisplayPoint();
   	path.lineTo((float)p.x, (float)p.y);
   	path.closePath();
      // The box outlines are kept as closed areas for hit-testing. The axis paths have no area, so
      // they are added as stroked outlines instead.
      mStemBounds = path;
   	boundary.addShape(path);

   	path = new GeneralPath();
   	p = mHandles[STEM_AXIS_TOP].getDisplayPoint();
   	path.moveTo((float)p.x, (float)p.y);
   	p = mHandles[STEM_AXIS_BOT].getDisplayPoint();
   	path.lineTo((float)p.x, (float)p.y);
   	boundary.addShape(STROKE_FACTORY.createStrokedShape(path));

   	path = new GeneralPath();
   	p = mHandles[SHAFT_TOP_A].getDisplayPoint();
   	path.moveTo((float)p.x, (float)p.y);
   	p = mHandles[SHAFT_TOP_B].getDisplayPoint();
   	path.lineTo((float)p.x, (float)p.y);
   	p = mHandles[SHAFT_BOT_B].getDisplayPoint();
   	path.lineTo((float)p.x, (float)p.y);
   	p = mHandles[SHAFT_BOT_A].getDisplayPoint();
   	path.lineTo((float)p.x, (float)p.y);
   	path.closePath();
      mShaftBounds = path;
   	boundary.addShape(path);

   	path = new GeneralPath();
      p = mHandles[SHAFT_AXIS_TOP].getDisplayPoint();
   	path.moveTo((float)p.x, (float)p.y);
   	p = mHandles[SHAFT_AXIS_BOT].getDisplayPoint();
   	path.lineTo((float)p.x, (float)p.y);
   	boundary.addShape(STROKE_FACTORY.createStrokedShape(path));

      return boundary;
   }


   /*-------- UPDATE FIGURE FROM -----------
    * When moving from right-side to left-side in a combintion
    * object, get flip around local axis
    */
   protected void updateFigureFlip(boolean measuringLeft)
   {
      // Each call reflects the eight corners across the flip axis, so two calls restore the
      // original positions. The angle sign follows on the next setDerived.
      mMeasuringLeft = measuringLeft;

      ULine centerScreen = getDrawingModel().getFlipAxis();
      for (int hNum=0; hNum<=SHAFT_BOT_B; ++hNum) {
	 UPoint reflected = centerScreen.reflect(mHandles[hNum].getUserPoint());
	 mHandles[hNum].setUserPoint(reflected);
      }
   }


   /*-------- START BODY DRAG -----------
    * Called when a dragging operation begins on the object body
    *
    * Params:
    * @param shiftDown - Whether shift key was down on mouse event
    * @param specialDrag - Special drag property reported by the object
    * @param hitX, hitY - Coordinates of the drag action
    */
   protected void startBodyDrag(boolean shiftDown, boolean specialDrag,
			  int hitX, int hitY)
   {
      // The stem is tested first, so where the boxes overlap (the default stem box lies inside the
      // shaft box) the stem wins. This requires updateBounds to have set both outlines.
      if (mStemBounds.contains(hitX, hitY)) {
         mDraggingComponent = STEM_DRAG;
         DPoint pointA = mHandles[STEM_TOP_A].getDisplayPoint();
         // For example, a hit at (105, 60) with the corner at (100, 50) stores an offset of (5,
         // 10).
         mRefVect.x = hitX - pointA.x;
         mRefVect.y = hitY - pointA.y;
      } else if (mShaftBounds.contains(hitX, hitY)) {
         mDraggingComponent = SHAFT_DRAG;
         DPoint pointA = mHandles[SHAFT_TOP_A].getDisplayPoint();
         mRefVect.x = hitX - pointA.x;
         mRefVect.y = hitY - pointA.y;
      } else {
         mDragState = 1;
      }
   }


   /*-------- CONTINUE BODY DRAG -----------
    * Called while the object is being dragged
    *
    * Params:
    * @param shiftDown - Whether shift key was down on mouse event
    * @param hitX, hitY - Coordinates of the drag action
    */
   protected void continueBodyDrag(boolean shiftDown, int hitX, int hitY) 
   {
      // This flag is set on every call, even when no box is being moved.
      setHasBeenManipulated(true);
      switch(mDraggingComponent) {
      case STEM_DRAG:
         {
            DPoint p1 = mHandles[STEM_TOP_A].getDisplayPoint();
            // The move equals the pointer's offset from the corner minus the stored offset. With
            // the pointer at (112, 63) and the corner at (100, 50), that is (12, 13) minus (5,
            // 10), or (7, 3), which restores the offset without accumulating drift.
            double relX1 = hitX - p1.x;
            double relY1 = hitY - p1.y;
            moveStem(relX1 - mRefVect.x,
		     relY1 - mRefVect.y);
         }
         break;
      case SHAFT_DRAG:
         {
            DPoint p2 = mHandles[SHAFT_TOP_A].getDisplayPoint();
            double relX2 = hitX - p2.x;
            double relY2 = hitY - p2.y;
            moveShaft(relX2 - mRefVect.x,
		      relY2 - mRefVect.y);
         }
         break;
      }
   }


   /*-------- MOVE SHAFT -----------
    */
   private void moveShaft(double dX, double dY)
   {
      // All four shaft corners move by the same display delta, so the box shape is preserved.
      for (int i=SHAFT_TOP_A; i<=SHAFT_BOT_B; ++i) {
	 DPoint p = mHandles[i].getDisplayPoint();
	 mHandles[i].setDisplayPoint(p.x + dX,  p.y + dY);
      }
   }


   /*-------- MOVE STEM -----------
    */
   private void moveStem(double dX, double dY)
   {
      // The stem box moves the same way, by translating corners 0 to 3 together.
      for (int i=STEM_TOP_A; i<=STEM_BOT_B; ++i) {
	 DPoint p = mHandles[i].getDisplayPoint();
	 mHandles[i].setDisplayPoint(p.x + dX,  p.y + dY);
      }
   }

}
