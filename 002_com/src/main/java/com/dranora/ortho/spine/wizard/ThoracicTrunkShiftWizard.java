package com.dranora.ortho.spine.wizard;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.UnsupportedSpeciesException;
import com.dranora.env.typelists.VertebraID;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeasurementPopulatedMeter;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.RebuildWidgetsRequest;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.SpineUtils;
import com.dranora.util.DebugUtils;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.SortedSet;
import java.util.TreeSet;

/**
   <p>Defines and operates a wizard used to automatically place a measurement
   describing the horizontal distance between a vertical line dropped from a
   horizontal reference line through the apical vertebra and a vertical line
   raised from the centroid of S1.</p>
   <p>A <tt>ThoracicTrunkShiftWizard</tt> object consists of the apical vertebra
   widget, which starts as <tt>VertebraID.NOT_SET</tt>, and the S1 vertebra widget.
   The horizontal reference line follows the centroid of the apical vertebra.</p>
**/
public class ThoracicTrunkShiftWizard extends AbstractSpineWizard {

   /**
    *  Returns the appropriate body axis on which placement of this wizard is allowed.
    *  @return The array of appropriate body axis.
    **/
   public BodyAxis[] getAppropriateAxis () {return BodyAxis.SAGITTAL.getSingletonArray();}

   /** Constructs a <tt>ThoracicTrunkShiftWizard</tt> object for the specified view.
       @param view    the wizard's parent <tt>TemplatingView</tt>
       @param order   the order of creation of this <tt>Overlay</tt>
   **/
   public ThoracicTrunkShiftWizard (final TemplatingView view, final int order) {
      // The handle count reserves mHandles slots 0 to 8 for this wizard's own handles, as named by
      // the constants below. Vertebra widget handles are reached only through getHandleIndex.
      super (WIZARD_I18N_NAME, view, NON_WIDGET_HANDLE_COUNT, order);
   }


   /** Construct a <tt>ThoracicTrunkShiftWizard</tt> object to provided
    *  as an empty dummy object for the sake of <tt>Archivable</tt> requirements.
   **/
   public ThoracicTrunkShiftWizard () {
      super (WIZARD_I18N_NAME);
      // A restored wizard keeps its archived reference line. With this flag false, setDerived
      // never reruns initPlacementOfReferenceLine over the restored points.
      mApplyInitialPlacement = false;
      // Passed to the apical widget in buildWidgets so it is built in restore mode.
      mIsRestore = true;
   }


   @Override
   public final HelpContext getHelpContext () {
      return Help.getContextInstance (
         HelpContextCategoryID.SPINE_WIZARDS,
         HelpContextSectionID.THORACIC_TRUNK_SHIFT);
   }


   /** A derived name for this wizard.
    *  @return the name of this wizard
   **/
   public String toString () {return ("ThoracicTrunkShift_Wizard");}


   /**
      Disposes of child widgets and all sub-components of this wizard.
   **/
   public void dispose () {
      // The fields are nulled after disposal, so nothing may call setDerived or updateBounds on
      // this wizard afterwards.
      DisposeUtils.dispose (new MTLDisposable[] {mApicalVertebraWidget, mStaticVertebraWidget, mDistanceLabel});
      mApicalVertebraWidget = null;
      mStaticVertebraWidget = null;
      mDistanceLabel = null;
   }


   /** <p>Responds to user intervention in the <tt>ModelLayer</tt> of this widget.
    *  Changes in the user entry issued for vertebra IDs, results in a change in
    *  vertebra which may get displayed within the dialog. The wizard updates the
    *  list of allowed dynamic vertebra IDs by removing the one already used by
    *  the dynamic vertebra user entry.</p>
    *
    *  @param o the observed object
    *  @param object an Object identifying what has changed
   **/
   public void update(Observable o, Object object) {
      // Only a change to the apical widget refreshes its selectable list and renews it. The
      // superclass is notified in every case.
      if (object == mApicalVertebraWidget) {
         updateDynamicVertebraSelection();
         renewWidget(mApicalVertebraWidget);
      }
      super.update(o, object);
   }

   /**
    *  Get id number assigned to this type of <tt>Overlay</tt> for archiving.
    *  @return the id associated with this class type
    */
   protected int getArchiveKey () {return WIZ_SPINE_THORASIC_TRUNK_SHIFT_ARC;}


   /**
    *  Write the data constituting this <tt>Overlay</tt> to the archive stream.
    *
    *  @param save  contains the tagged object output stream
    *  @exception   ClassNotFoundException -- should not be generated here
    *  @exception   IOException -- to be thrown back to the archiver
    */
   public void saveObjectArchiveData (final ObjectArchiveStream save)
   throws IOException, ClassNotFoundException {
      super.saveObjectArchiveData (save);
      // Only the apical ID is archived, since S1 is fixed. The tag -200189 must match the case
      // label in restoreObjectArchiveData.
      save.writeSimpleObject (
         mApicalVertebraWidget.getVertebraID().getArchiveString(), -200189);
   }


   /**
    *  Get the field values persisted in the stream passed to this method.
    *  The tag id for each field is used as a case label here; unknown tags
    *  are passed on to the superclass.
    *
    *  @param restore  contains the tagged object input stream
    *  @exception  IOException -- to be thrown back to the archiver
    *  @exception  ClassNotFoundException -- to be thrown back to the archiver
    *  @exception  OptionalDataException -- should not be generated here
    */
   public void restoreObjectArchiveData (final ObjectRestoreStream restore)
   throws OptionalDataException, ClassNotFoundException, IOException {
      switch (restore.getClassID()) {
         case -200189: {
            // This is held until buildWidgets, which uses it in place of
            // INITIAL_APICAL_VERTEBRA_ID.
            mRestoreDynamicVertebraID = VertebraID.getVertebraID (restore.readString());
            break;
         }
         default:
            super.restoreObjectArchiveData (restore);
      }
   }

   public void restoreToAction (final Object view) {
      // This captures the restored reference line before the superclass runs. setDerived reads
      // mHRLpointA and mHRLpointB whenever the apical widget is locked.
      storeHRLPoints ();
      super.restoreToAction (view);
      // Both widgets are given the wizard's current rebuild request once the restore is done.
      RebuildWidgetsRequest rwr = getRebuildWidgetsRequest ();
      mApicalVertebraWidget.setRebuildWidgetsRequest (rwr);
      mStaticVertebraWidget.setRebuildWidgetsRequest (rwr);
   }


   /** Update the measurement stored in the owning <tt>TemplatingView</tt>.
    *  As the method says, measurements are updated based on the contents of
    *  the wizard's handles and its current interpretations.
    *  @see com.dranora.ortho.series.Measurements#addMeasurement
   **/
   protected void updateWizardMeasurements () {
      final TemplatingView view = getView ();
      final Scaling sm = view.getScaling ();
      int orientation = SpineUtils.convertOrientation (view.getCurrentXrayView());
      UPoint superior = mHandles[SUPERIOR_LINE_CROSSOVER_POINT].getUserPoint();
      UPoint inferior = mHandles[INFERIOR_LINE_CROSSOVER_POINT].getUserPoint();
      // Both crossover points share one Y, so this is the signed horizontal shift. For example,
      // superior x 120 and inferior x 100 give 20 user units.
      double distance = superior.getX() - inferior.getX();
      // For orientation code 100 the sign is flipped, so the example above gives -20.
      if (orientation == 100) distance = -distance;
      // The value is converted to millimetres only after the sign is settled.
      distance = sm.usrToMm(distance);
      if (view != null) {
         boolean uncalibratedSpace = uncalSpace();
         Measurements m = view.getMeasurements();
         // This uses the same key the MeasurementPopulatedMeter reads, so the distance label shows
         // this value.
         m.addMeasurement(
            StaticMeasurementKey.THORACIC_SHIFT_SPINE_MKEY,
            getLaterality(),
            view,
            MEASUREMENT_I18N_NAME,
            distance,
            uncalibratedSpace,
            1);
      }
   }


   /** Builds the non-widget handles comprising this wizard:
    *  <ul>
    *     <li>Endpoints and start points of the superior and inferior lines</li>
    *     <li>Crossover points of the superior and inferior lines</li>
    *     <li>The two points of the horizontal reference line</li>
    *     <li>The meter handle</li>
    *  </ul>
    *  @param isFlipped not used by this wizard
   **/
   protected final void buildHandlesList (final boolean isFlipped) {
      mHandles[SUPERIOR_LINE_ENDPOINT] = new Handle (getDrawingModel());
      mHandles[SUPERIOR_LINE_CROSSOVER_POINT] = new Handle (getDrawingModel());
      mHandles[SUPERIOR_LINE_STARTPOINT] = new Handle (getDrawingModel());
      mHandles[INFERIOR_LINE_STARTPOINT] = new Handle (getDrawingModel());
      mHandles[INFERIOR_LINE_CROSSOVER_POINT] = new Handle (getDrawingModel());
      mHandles[INFERIOR_LINE_ENDPOINT] = new Handle (getDrawingModel());
      mHandles[HORIZONTAL_LINE_POINT_A] = new Handle (getDrawingModel());
      mHandles[HORIZONTAL_LINE_POINT_B] = new Handle (getDrawingModel());
      mHandles[METER_HANDLE] = new Handle (getDrawingModel());
      // Start, crossover and meter handles are hidden because setDerived recomputes them on every
      // pass.
      mHandles[INFERIOR_LINE_STARTPOINT].setVisible(false);
      mHandles[SUPERIOR_LINE_STARTPOINT].setVisible(false);
      mHandles[INFERIOR_LINE_CROSSOVER_POINT].setVisible(false);
      mHandles[SUPERIOR_LINE_CROSSOVER_POINT].setVisible(false);
      mHandles[METER_HANDLE].setVisible(false);
      // The line endpoints are drawn but cannot be dragged; crossPointDisplay places them.
      mHandles[SUPERIOR_LINE_ENDPOINT].setInteractive(false);
      mHandles[INFERIOR_LINE_ENDPOINT].setInteractive(false);
      mHandles[SUPERIOR_LINE_ENDPOINT].setDisplayStyle(Handle.ARROW_HEAD_STYLE);
      mHandles[INFERIOR_LINE_ENDPOINT].setDisplayStyle(Handle.ARROW_HEAD_STYLE);
      // Reference line points A and B stay visible and interactive. They are the only non-widget
      // handles the user moves.
      mHandles[HORIZONTAL_LINE_POINT_A].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
      mHandles[HORIZONTAL_LINE_POINT_B].setDisplayStyle(Handle.CROSS_HAIR_STYLE);
   }


   /** Builds non-widget <tt>Figure</tt> objects for this <tt>Overlay</tt>.
    *  The various non-widget <tt>Figures</tt> are added to this wizard's
    *  <tt>FigureList</tt> in a specific order:
    *  <ul>
    *     <li>Superior line</li>
    *     <li>Inferior line</li>
    *     <li>Reference line</li>
    *     <li>Meter line</li>
    *     <li>Distance label</li>
    *  </ul>
   **/
   protected void buildNonWidgetFigures () {
      LineFigure superiorLineDown = new LineFigure(
         SUPERIOR_LINE_STARTPOINT,
         SUPERIOR_LINE_ENDPOINT,
         Figure.DASHED_STYLE);
      LineFigure inferiorLineUp = new LineFigure(
         INFERIOR_LINE_STARTPOINT,
         INFERIOR_LINE_ENDPOINT,
         Figure.DASHED_STYLE);
      LineFigure horizontalReferenceLine = new LineFigure(
         HORIZONTAL_LINE_POINT_A,
         HORIZONTAL_LINE_POINT_B,
         Figure.DASHED_STYLE);
      // The meter line joins the two crossover points, which are level, so its length equals the
      // measured shift.
      LineFigure meterLine = new LineFigure(
         SUPERIOR_LINE_CROSSOVER_POINT,
         INFERIOR_LINE_CROSSOVER_POINT,
         Figure.STANDARD_STYLE);
      mFigureList.addFigure(superiorLineDown);
      mFigureList.addFigure(inferiorLineUp);
      mFigureList.addFigure(horizontalReferenceLine);
      mFigureList.addFigure(meterLine);
      MeasurementPopulatedMeter mpm = new MeasurementPopulatedMeter (
         StaticMeasurementKey.THORACIC_SHIFT_SPINE_MKEY,
         getLaterality(),
         getView());
      mDistanceLabel = new LabelFigure (METER_HANDLE, mpm);
      mFigureList.addFigure(mDistanceLabel);
      // Adding the measurement now means the label's meter has a value when the figures first
      // show.
      updateWizardMeasurements();
   }


   /** Builds the <tt>Widgets</tt> used by this wizard.
    *  The <tt>Widget</tt>s used by this wizard include:
    *  <ul>
    *     <li>Apical vertebra</li>
    *     <li>S-1</li>
    *  </ul>
    *
    *  @return the list of widgets of this wizard
   **/
   protected final List<Widget> buildWidgets () {
      final List<Widget> widgets = new ArrayList<Widget> ();
      // STATIC_VERTEBRA_ID is always SACRAL_ONE, so vertebraStyle is always 2 here.
      final int vertebraStyle = STATIC_VERTEBRA_ID == VertebraID.SACRAL_ONE ?
         2 :
         0;
      // A restored apical ID takes precedence; a new wizard starts as NOT_SET.
      VertebraID dynamicVertebraID = mRestoreDynamicVertebraID == null ?
         INITIAL_APICAL_VERTEBRA_ID :
         mRestoreDynamicVertebraID;
      TemplatingView view = getView();
      mApicalVertebraWidget = new BasicVertebraWidget (dynamicVertebraID, view,
         mIsRestore);
      mStaticVertebraWidget = new BasicVertebraWidget (STATIC_VERTEBRA_ID, view, vertebraStyle);
      final RebuildWidgetsRequest rwr = getRebuildWidgetsRequest ();
      mApicalVertebraWidget.setRebuildWidgetsRequest (rwr);
      mStaticVertebraWidget.setRebuildWidgetsRequest (rwr);
      // Only the apical vertebra ID can be edited; S1 stays fixed.
      setNotSetProperties (mApicalVertebraWidget, true);
      setNotSetProperties(mStaticVertebraWidget, false);
      HelpContext wizardHelpContext = getHelpContext ();
      mApicalVertebraWidget.setHelpContext (
         Help.getContextInstance (
            wizardHelpContext.getCategoryID (),
            wizardHelpContext.getSectionID (),
            HelpContextElementID.VERTEBRA_APICAL));
      mStaticVertebraWidget.setHelpContext (
         Help.getContextInstance (
            wizardHelpContext.getCategoryID (),
            wizardHelpContext.getSectionID (),
            HelpContextElementID.VERTEBRA_S1));
      widgets.add(mApicalVertebraWidget);
      widgets.add(mStaticVertebraWidget);
      // Registering the observer routes apical ID changes to update().
      mApicalVertebraWidget.addObserver (this);
      // Seeds the apical selection list so it excludes the starting ID.
      updateDynamicVertebraSelection ();
      return widgets;
   }


   /**  Computes the display <tt>Boundary</tt> for this wizard.
    *  <p>The displayed parts include the superior and inferior lines, the
    *  meter line, the reference line, the apical vertebra and S1.  The
    *  <tt>Boundary</tt> of this <tt>Overlay</tt> is formed by summing the
    *  <tt>Boundary</tt> of the drawn lines and the <tt>Boundaries</tt> of this
    *  <tt>Overlay</tt>'s component <tt>VertebraWidgets</tt>.
    *  </p>
    *
    *  @return the <tt>Boundary</tt> of this wizard
   **/
   protected Boundary updateBounds () {
      // The display points must be recomputed before they are read into the path below.
      setDerived();
      DPoint superiorEndpoint = mHandles[SUPERIOR_LINE_ENDPOINT].getDisplayPoint();
      DPoint inferiorEndpoint = mHandles[INFERIOR_LINE_ENDPOINT].getDisplayPoint();
      DPoint superiorStartPoint = mHandles[SUPERIOR_LINE_STARTPOINT].getDisplayPoint();
      DPoint inferiorStartPoint = mHandles[INFERIOR_LINE_STARTPOINT].getDisplayPoint();
      DPoint superiorXpoint = mHandles[SUPERIOR_LINE_CROSSOVER_POINT].getDisplayPoint();
      DPoint inferiorXpoint = mHandles[INFERIOR_LINE_CROSSOVER_POINT].getDisplayPoint();
      DPoint referenceLinePointA = mHandles[HORIZONTAL_LINE_POINT_A].getDisplayPoint();
      DPoint referenceLinePointB = mHandles[HORIZONTAL_LINE_POINT_B].getDisplayPoint();
      // Each moveTo starts a separate subpath, so the four segments are not joined to each other.
      GeneralPath gp = new GeneralPath();
      gp.moveTo ((float)inferiorEndpoint.getX(), (float)inferiorEndpoint.getY());
      gp.lineTo ((float)inferiorStartPoint.getX(), (float)inferiorStartPoint.getY());
      gp.moveTo ((float)superiorEndpoint.getX(), (float)superiorEndpoint.getY());
      gp.lineTo ((float)superiorStartPoint.getX(), (float)superiorStartPoint.getY());
      gp.moveTo ((float)inferiorXpoint.getX(), (float)inferiorXpoint.getY());
      gp.lineTo ((float)superiorXpoint.getX(), (float)superiorXpoint.getY());
      gp.moveTo ((float)referenceLinePointA.getX(), (float)referenceLinePointA.getY());
      gp.lineTo ((float)referenceLinePointB.getX(), (float)referenceLinePointB.getY());
      // The path is stroked so the boundary covers the drawn line width, not just the zero-width
      // segments.
      Boundary boundary = new Boundary (STROKE_FACTORY.createStrokedShape (gp));
      boundary.addBoundary (mApicalVertebraWidget.getBoundary());
      boundary.addBoundary (mStaticVertebraWidget.getBoundary());
      return boundary;
   }


   /** Updates the locations and other aspects of the <tt>Handle</tt>s involved
    *  in the proper display of this wizard. This method represents
    *  the primary method for controlling inter-handle presentation and interaction
    *  with this object.
   **/
   protected void setDerived () {
      // This runs the one-time initial placement before the centroid-based layout below.
      setDerviedInitActivities ();
      // handle id 4 of a vertebra widget is its centroid
      UPoint dynamicVertebraCentroid = mHandles[mApicalVertebraWidget.getHandleIndex(4)].getUserPoint();
      // While the apical widget is locked, the stored reference points are used instead of the
      // current handle positions.
      UPoint referenceLinePointA  = mApicalVertebraWidget.isLocked () ? mHRLpointA : mHandles[HORIZONTAL_LINE_POINT_A].getUserPoint();
      UPoint referenceLinePointB  = mApicalVertebraWidget.isLocked () ? mHRLpointB : mHandles[HORIZONTAL_LINE_POINT_B].getUserPoint();
      // Both reference points are snapped to the apical centroid's Y, so the line stays
      // horizontal. Only their X values keep the user's placement.
      referenceLinePointA.setLocation (referenceLinePointA.getX(), dynamicVertebraCentroid.getY());
      referenceLinePointB.setLocation (referenceLinePointB.getX(), dynamicVertebraCentroid.getY());
      // The superior line drops from the midpoint of the reference line, not from the apical
      // centroid itself.
      UPoint superiorUserPointStart = referenceLinePointA.midPoint (referenceLinePointB);
      UPoint inferiorUserPointStart = mHandles[mStaticVertebraWidget.getHandleIndex(4)].getUserPoint();
      UPoint verticalMiddle = superiorUserPointStart.midPoint (inferiorUserPointStart);
      // Each line is vertical. The superior line runs down to S1's height, and the inferior line
      // runs up to the reference line's height.
      UPoint superiorTheoreticalEndpoint = new UPoint (superiorUserPointStart.getX(), inferiorUserPointStart.getY());
      UPoint inferiorTheoreticalEndpoint = new UPoint (inferiorUserPointStart.getX(), superiorUserPointStart.getY());
      UPoint superiorDrawTo = superiorUserPointStart.extend (superiorTheoreticalEndpoint, 1.3*0.5);
      UPoint inferiorDrawTo = inferiorUserPointStart.extend (inferiorTheoreticalEndpoint, 1.3*0.5);
      // Both crossover points land at the mean of the two start Ys. For example, starts (120, 40)
      // and (100, 200) give crossovers (120, 120) and (100, 120), with the meter at (110, 120).
      UPoint superiorCrossPoint = superiorUserPointStart.midPoint (superiorTheoreticalEndpoint);
      UPoint inferiorCrossPoint = inferiorUserPointStart.midPoint (inferiorTheoreticalEndpoint);
      mHandles[HORIZONTAL_LINE_POINT_A].setUserPoint (referenceLinePointA);
      mHandles[HORIZONTAL_LINE_POINT_B].setUserPoint (referenceLinePointB);
      mHandles[SUPERIOR_LINE_STARTPOINT].setUserPoint (superiorUserPointStart);
      mHandles[SUPERIOR_LINE_CROSSOVER_POINT].setUserPoint (superiorCrossPoint);
      mHandles[INFERIOR_LINE_STARTPOINT].setUserPoint (inferiorUserPointStart);
      mHandles[INFERIOR_LINE_CROSSOVER_POINT].setUserPoint (inferiorCrossPoint);
      mHandles[METER_HANDLE].setUserPoint (verticalMiddle);
      // When the crossovers lie within 0.001 user units, the lines coincide. The endpoints are
      // then parked on the crossovers and hidden.
      if (superiorCrossPoint.distance (inferiorCrossPoint) < 0.001) {
         crossPointDisplay (superiorCrossPoint, inferiorCrossPoint, false);
      } else {
         crossPointDisplay (superiorDrawTo, inferiorDrawTo, true);
      }
      // The endpoints face opposite ways, matching the downward superior line and the upward
      // inferior line.
      mHandles[INFERIOR_LINE_ENDPOINT].setDisplayAngle (Figure.RIGHT_ANGLE);
      mHandles[SUPERIOR_LINE_ENDPOINT].setDisplayAngle (-Figure.RIGHT_ANGLE);
      // Stores this pass's reference line so that a later locked pass reuses it.
      storeHRLPoints();
   }


   /** Returns the number of handles of this wizard that do not belong to
    *  a vertebra widget.
    *
    *  @return the count of non-widget handles used by this wizard
   **/
   protected final int getNonWidgetHandleCount () {return NON_WIDGET_HANDLE_COUNT;}


   /** Sets up activities specific to the initial presentation of the component
       <tt>VertebraWidget</tt> objects of this wizard. These necessary activities
       presently consist of initial placement of the horizontal reference line
       through the apical vertebra.
   **/
   private void setDerviedInitActivities () {
      if (mApplyInitialPlacement) {
         initPlacementOfReferenceLine(mApicalVertebraWidget);
         mApplyInitialPlacement = false;
      }
   }


   /**  Establishes the initial placement of the horizontal reference line
    *   through the apical vertebra.
    *
    *   @param vertebraWidget The apical vertebra widget object on which the
    *   initial placement of the reference line is to be indicated.
   **/
   private void initPlacementOfReferenceLine (final VertebraWidget vertebraWidget) {
      int leftIndex, rightIndex;
      // vertebra handle ids 0/1 and 2/3 are the superior and inferior side pairs
      if (vertebraWidget.containsHandleID(0)) {
         leftIndex = 0;
         rightIndex = 1;
      } else {
         leftIndex = 2;
         rightIndex = 3;
      }
      UPoint leftHandle = mHandles[vertebraWidget.getHandleIndex(leftIndex)].getUserPoint();
      UPoint rightHandle = mHandles[vertebraWidget.getHandleIndex(rightIndex)].getUserPoint();
      // The half-length is three vertebra widths. Handles 20 apart put A and B 60 either side of
      // the centroid, so the midpoint starts on the centroid's X.
      double distanceApart = 3 * leftHandle.distance (rightHandle);
      UPoint centroidPoint = mHandles[vertebraWidget.getHandleIndex(4)].getUserPoint();
      mHandles[HORIZONTAL_LINE_POINT_A].setUserPoint (
         centroidPoint.getX() + distanceApart,
         centroidPoint.getY());
      mHandles[HORIZONTAL_LINE_POINT_B].setUserPoint (
         centroidPoint.getX() - distanceApart,
         centroidPoint.getY());
      storeHRLPoints();
   }


   private void storeHRLPoints () {
      mHRLpointA = mHandles[HORIZONTAL_LINE_POINT_A].getUserPoint();
      mHRLpointB = mHandles[HORIZONTAL_LINE_POINT_B].getUserPoint();
   }


   /** Sets whether the vertebra ID entry of the given <tt>VertebraWidget</tt>
       may be changed by the user.
       @param vertebra the vertebra whose properties are to be set
       @param changeable changeable sets and unsets the options
   **/
   private void setNotSetProperties (final VertebraWidget vertebra, final boolean changeable) {
      ItemProperties props = vertebra.getProperties ();
      props.setEditable (
         VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID,
         changeable,
         changeable);
   }

   private void crossPointDisplay (final UPoint superior, final UPoint inferior, final boolean visible) {
      mHandles[SUPERIOR_LINE_ENDPOINT].setVisible(visible);
      mHandles[INFERIOR_LINE_ENDPOINT].setVisible(visible);
      mHandles[SUPERIOR_LINE_ENDPOINT].setUserPoint (superior);
      mHandles[INFERIOR_LINE_ENDPOINT].setUserPoint (inferior);
   }


   private void updateDynamicVertebraSelection () {
      VertebraID currentlySelected = mApicalVertebraWidget.getVertebraID();
      // The array is one shorter than the set, so the current ID must be a member of
      // SELECTABLE_VERTEBRA_IDs. NOT_SET is added to the set for the initial state.
      VertebraID[] availableVIDs = new VertebraID[SELECTABLE_VERTEBRA_IDs.size() - 1];
      int i=0;
      for (VertebraID currentID : SELECTABLE_VERTEBRA_IDs) {
         if (!currentID.equals (currentlySelected)) availableVIDs[i++] = currentID;
      }
      mApicalVertebraWidget.getProperties().setEntry (
         VertebraWidgetProperties.ENTRY_KEY_VERTEBRA_ID, 
         availableVIDs, 
         true);
   }


   private static SortedSet<VertebraID> initVertebraIDSelection () {
      Species species = Species.HUMAN;
      SortedSet<VertebraID> selectableVertebraIDs = new TreeSet<VertebraID>();
      try {
         // The range is given upper bound first: CERVICAL_ONE, then LUMBAR_SIX.
         SortedSet<VertebraID> availableVertebraIDs = SpineUtils.getVertebraIDSelection (
            species, MAX_SELECTABLE_VERTEBRA, MIN_SELECTABLE_VERTEBRA);
         selectableVertebraIDs.addAll (availableVertebraIDs);
         // NOT_SET is included so the apical widget's starting ID is a member of the set.
         selectableVertebraIDs.add(VertebraID.NOT_SET);
      } catch (UnsupportedSpeciesException ex) {
         // If the species is unsupported, only a debug line is printed and the set is returned
         // empty.
         DebugUtils.println("ThoracicTrunkShiftWizard update(); Species '" + species + "' Not Supported.", true);
      }
      return selectableVertebraIDs;
   }


   private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle 
      ("com.dranora.ortho.spine.wizard.ResBundle");
   private static final String WIZARD_NAME = "ThoracicTrunkShift_Wizard";
   /**
    * Static fields initialize in textual order, so these lookups must stay below mResBundle.
    */
   private static final String WIZARD_I18N_NAME = mResBundle.getString (WIZARD_NAME);
   private static final String MEASUREMENT_I18N_NAME = mResBundle.getString ("thoracic_trunk_shift_mmt");

   private static final int SUPERIOR_LINE_ENDPOINT = 0;
   private static final int SUPERIOR_LINE_STARTPOINT = 1;
   private static final int INFERIOR_LINE_STARTPOINT = 2;
   private static final int INFERIOR_LINE_ENDPOINT = 3;
   private static final int SUPERIOR_LINE_CROSSOVER_POINT = 4;
   private static final int INFERIOR_LINE_CROSSOVER_POINT = 5;
   private static final int HORIZONTAL_LINE_POINT_A = 6;
   private static final int HORIZONTAL_LINE_POINT_B = 7;
   private static final int METER_HANDLE = 8;
   /**
    * This must stay one more than the highest handle index above.
    */
   private static final int NON_WIDGET_HANDLE_COUNT = 9;

   private static final VertebraID STATIC_VERTEBRA_ID = VertebraID.SACRAL_ONE;
   private static final VertebraID INITIAL_APICAL_VERTEBRA_ID = VertebraID.NOT_SET;
   private static final VertebraID MAX_SELECTABLE_VERTEBRA = VertebraID.CERVICAL_ONE;
   private static final VertebraID MIN_SELECTABLE_VERTEBRA = VertebraID.LUMBAR_SIX;
   /**
    * This must stay below MAX_SELECTABLE_VERTEBRA and MIN_SELECTABLE_VERTEBRA, because static
    * fields initialize in textual order.
    */
   private static final SortedSet<VertebraID> SELECTABLE_VERTEBRA_IDs = initVertebraIDSelection ();


   /**
    * These fields are transient. Only the apical ID is carried by the archive stream, via
    * saveObjectArchiveData.
    */
   private transient boolean mApplyInitialPlacement = true;
   private transient boolean mIsRestore = false;
   private transient UPoint mHRLpointA;
   private transient UPoint mHRLpointB;
   private transient VertebraWidget mApicalVertebraWidget;
   private transient VertebraWidget mStaticVertebraWidget;
   private transient LabelFigure mDistanceLabel;
   private transient VertebraID mRestoreDynamicVertebraID;


}
