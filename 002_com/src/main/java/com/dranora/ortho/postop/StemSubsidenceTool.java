package com.dranora.ortho.postop;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.MeasurementVernierFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

/*==============================================================================
 == StemSubsidenceTool
 ==============================================================================
*/
public class StemSubsidenceTool extends PostOpWizard
{
   /*======== STATIC VARIABLES ==========*/
   private static final OVResourceBundle mResBundle =
    OVResourceBundle.getBundle("com.dranora.ortho.postop.ResBundle");
   /**
    * Stable key returned by toString; only TOOL_I18N_NAME is translated for display.
    */
   private static final String TOOL_NAME = "Stem_Subsidence_Tool";
   private static final String TOOL_I18N_NAME = mResBundle.getString(TOOL_NAME);

   /*======== PUBLIC CONSTANTS ==========*/
   public static final int WEDGE_ADJUST = 0;
   /**
    * The cursor handle moves on its own in a cursor drag. Both handles define the vernier figure.
    */
   public static final int CURSOR_REF = 1;
   /**
    * Must be one more than the highest index, because it sizes mHandles.
    */
   public static final int HANDLE_COUNT = 2;

   /*======== PRIVATE CONSTANTS ==========*/
   private static final int NO_DRAG = 0;
   private static final int CURSOR_DRAG = 1;
   private static final int WEDGE_DRAG = 2;

   /*======== TRANSIENT INSTANCE VARS ==========*/
   private transient DPoint mRefVect;
   private transient int mDraggingComponent;
   private transient MeasurementVernierFigure mVernier;


   /*====================================== PUBLIC METHODS ============================================*/


   /*-- STEM SUBSIDENCE VECTOR CONSTRUCTOR ------------------------------------------
    */
   /**
    * Constructs a StemSubsidenceTool displayer.
    *
    * <br>Params:<br><ul>
    * <li><code>view</code> - The view
    * <li><code>id</code> - The tool id
    * <li><code>laterality</code> - The requested laterality
    */
   public StemSubsidenceTool(TemplatingView view,
			       int id,
			       MeasurementLaterality laterality)
   {
      super(TOOL_I18N_NAME, view, HANDLE_COUNT, id, laterality);

      mDraggingComponent = NO_DRAG;
      mRefVect = new DPoint();
   }


   /*-------- 0-ARG CONSTRUCTOR for Restore -----------
    */
   public StemSubsidenceTool()
   {
      super(TOOL_I18N_NAME);
   }


   /*-------- TO STRING -----------
    */
   public String toString()
   {
      return TOOL_NAME;
   }


   /**
    * Returns the class ID for this class.
    */
   protected int getArchiveKey()
   {
      // Identifies this class in archives, so it must not change or clash with another tool's key.
      // This tool archives no fields of its own.
      return POSTOP_STEM_SUBSUDENCE_ARC;
   }


   /*-------- RESTORE -----------
    */
   public void restoreToAction(Object view)
   {
      // Transient state and the vernier are not archived, so they are rebuilt before the
      // superclass restores the view.
      mDraggingComponent = NO_DRAG;
      mRefVect = new DPoint();

      addFigures();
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
      return(Help.getContextInstance(HelpContextCategoryID.POSTOP, HelpContextSectionID.STEM_SUBSIDENCE));
   }






   /*====================================== PROTECTED METHODS ============================================*/


   /*-------- BUILD HANDLES LIST -----------
    */
   protected void buildHandlesList(boolean measuringLeft)
   {
      mHandles[WEDGE_ADJUST] = new Handle(getDrawingModel(),
			    0.1, 0.4);
      mHandles[CURSOR_REF] = new Handle(getDrawingModel(),
			    0.05, 0.4);

      if (measuringLeft) {
	 ULine centerScreen = getDrawingModel().getFlipAxis();
	 // Both handles are reflected for the left side so the vernier is mirrored as a whole.
	 for (int hNum=0; hNum<=CURSOR_REF; ++hNum) {
	    UPoint reflected = centerScreen.reflect(mHandles[hNum].getUserPoint());
	    mHandles[hNum].setUserPoint(reflected);
	 }
      } 

      mHandles[WEDGE_ADJUST].setLabel("SubsidenceWedgeAdjuster");
      mHandles[CURSOR_REF].setLabel("SubsidenceWedgeCursor");

      mHandles[WEDGE_ADJUST].setDisplayStyle(Handle.DRAG_HANDLE_STYLE);
      // The cursor handle is hidden and is moved by dragging the vernier's cursor area instead.
      mHandles[CURSOR_REF].setVisible(false);

      addFigures();

      enforceInitialVisibility(WEDGE_ADJUST, CURSOR_REF);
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
         // Relies on mVernier, which exists only after buildHandlesList or restoreToAction.
         double measMM = mVernier.getMeasure();
         m.addMeasurement(StaticMeasurementKey.POST_STEM_SUBSIDENCE_AP_MKEY,
	                  getLaterality(),
			  view,
			  mResBundle.getString("Femoral_Stem_subsidence"),
			  measMM,
			  uncalSpace(),
			  5);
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
      // A hit on the cursor moves only CURSOR_REF. Any other hit goes to the superclass body drag.
      if (mVernier.getCursorBounds().contains(hitX, hitY)) {
         mDraggingComponent = CURSOR_DRAG;
         // Stores the offset from the grab point to the cursor handle, so the cursor keeps that
         // offset while dragging.
         mRefVect.x = hitX - mHandles[CURSOR_REF].getDisplayPoint().x;
         mRefVect.y = hitY - mHandles[CURSOR_REF].getDisplayPoint().y;
         mDragState = 2;
      } else {
         mDraggingComponent = WEDGE_DRAG;
         super.startBodyDrag(shiftDown, specialDrag, hitX, hitY);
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
      setHasBeenManipulated(true);
      switch(mDraggingComponent) {
      case CURSOR_DRAG:
         {
            // The delta is the change in the offset since the grab. WEDGE_ADJUST stays put, so the
            // vernier reading changes.
            double relX = hitX - mHandles[CURSOR_REF].getDisplayPoint().x;
            double relY = hitY - mHandles[CURSOR_REF].getDisplayPoint().y;
            moveCursorNet(relX - mRefVect.x,
		    		  relY - mRefVect.y);
         }
         break;
      default:
         super.continueBodyDrag(shiftDown, hitX, hitY);
      }
   }


   /*-------- MOVE CURSOR NET -----------
    */
   private void moveCursorNet(double dX, double dY)
   {
      double newX = mHandles[CURSOR_REF].getDisplayPoint().x + dX;
      double newY = mHandles[CURSOR_REF].getDisplayPoint().y + dY;
      mHandles[CURSOR_REF].setDisplayPoint(newX,  newY);
   }


   /*-------- ADD FIGURES -----------
    */
   private void addFigures()
   {
      // A new figure is added on every call, so this runs once per build or restore.
      mVernier = new MeasurementVernierFigure(WEDGE_ADJUST,
		     CURSOR_REF, mResBundle.getString("Stem_Subsidence"));
      mFigureList.addFigure(mVernier);
   }




   /**
    * Sets the position of various helpers.
    */
   protected void setDerived()
   {
   }


   /**
    * Sets the bounds of the object.
    */
   protected Boundary updateBounds() 
   {
      Boundary bounds;

      // Before the figures exist, the tool has an empty boundary.
      if (mVernier == null) {
         bounds = new Boundary();
      } else {
         bounds = mVernier.getBounds(mHandles);
      }
      return bounds;
   }


   /*-------- UPDATE FIGURE FROM -----------
    * When moving from right-side to left-side in a combintion
    * object, get flip around local axis
    */
   protected void updateFigureFlip(boolean measuringLeft)
   {
   }


}
