package com.dranora.ortho.wizard.osteotomy;

import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Color;

/**
 * Animates bone fragments
 * of a tibia AP bone (drawn in the sagittal xray series)
 * sent to it from a DeformityPlanner.
 */
public class TibiaAPDeformityAnimator extends AbstractDeformityAnimator
{
   /**
    * Every string used by this animator is looked up in this one bundle.
    */
   private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");
   private static final String WIZARD_NAME = "Tibia_Deformity_Animator";
   private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

   private static final int LENGTH_LABEL = 0;
   private static final int MID_PLATEAU = 1;
   /**
    * Handles per bone segment; the constructor multiplies it by the segment count.
    */
   private static final int HANDLE_COUNT = 8;

   /**
    * Index of the ankle handle, set only through setDistalRotatorID. It is transient, so it is not
    * serialized and reads 0 until set.
    */
   private transient int mAnkleHandleH;

   /**
    * constructor called by planner's makeAnimator()
    */
   public TibiaAPDeformityAnimator( TemplatingView view,
                                    int id,
                                    MeasurementLaterality laterality,
                                    AbstractDeformityPlanner partner,
                                    boolean isLeft )
   {
      // n active cuts split the bone into n + 1 segments, each with its own block of 8 handles: 2
      // cuts give 8 * 3 = 24 handles.
      super( WIZARD_I18N_NAME,
             view,
             id,
             HANDLE_COUNT * ( partner.getActiveCutCount() + 1 ),
             laterality,
             partner );
   }

   /**
    *  constructor called from archive
    */
   public TibiaAPDeformityAnimator()
   {
      super( WIZARD_I18N_NAME );
   }

   /**
    * sets distal rotator id to id of the ankle handle in Animator
    */
   protected void setDistalRotatorID( int id )
   {
      mAnkleHandleH = id;
   }

   /*
   * rebuilds the fragments and display from the planner's active cuts
   */
   public void reset( CorrectableBoneList deformityList,
		      AbstractDeformityPlanner partner,
		      UPoint kneeRotationPoint,
		      UPoint ankleEndPoint,
		      boolean isLeft )
   throws OsteotomyException
   {
	   // Only the planner's active cuts for this side are used; the handle array was sized from
	   // the same active cut count.
	   AbstractDeformityAnimator.Cut[] cuts = deformityList.getActiveCuts( partner,
									       isLeft );

	   buildFragments( MID_PLATEAU, 
			   cuts, 
			   kneeRotationPoint, 
			   ankleEndPoint,
			   isLeft );
	   
	   // Runs after the fragments are rebuilt, so the display is made from the current handles.
	   buildDisplay();
   }

   public String toString()
   {
      return WIZARD_NAME;
   }

   //  for undo/redo
   public void restoreToAction( Object view )
   {
      super.restoreToAction( view );
   }

   protected void buildDisplay()
   {
      super.buildDisplay();

      //  no dragging
      mHandles[ 1 ].setVisible( true );
      // The knee handle is shown but cannot be dragged.
      mHandles[ 1 ].setInteractive( false );
      mHandles[ 1 ].setDisplayStyle( Handle.BULLSEYE_STYLE );

      // add the measuring tape and text
      LineMeterFigure meterFig =
         new LineMeterFigure( 1,
                              mAnkleHandleH,
                              00,
                              mResBundle.getString( "Tibia_Length_Tooltip" ) );

      // The tape and the yellow line both run from the knee handle to the ankle handle, so they
      // follow it.
      mFigureList.addFigure( meterFig );
      addLineFig( 1, mAnkleHandleH, Figure.STANDARD_STYLE, Color.yellow, (float) 0.7 );
   }

   protected void updateAnimatorMeasurements( Measurements m,
                                              MeasurementLaterality lat,
                                              Scaling scaling )
   {
      String distanceString = mResBundle.getString( "Animator_Tibia_Length" );

      // Straight knee-to-ankle distance in user units, converted to millimetres below; the ML
      // animator records under the same key.
      double distance = mHandles[ MID_PLATEAU ].getUserPoint().distance( mHandles[ mAnkleHandleH ].getUserPoint() );

      m.addMeasurement( StaticMeasurementKey.TIBIA_BONE_ANIM_LENGTH_MKEY,
                          lat,
                          getView(),
                          distanceString,
                          scaling.usrToMm( distance ),
                          uncalSpace(),
						  MID_PLATEAU );
   }

   //
   // calculates bone outline for cut/fusion display
   // (pixel space)
   //

   protected UPoint[] calculateBoneOutline( boolean isLeft)
   {
	   String plateauMedKey = isLeft ? "LegOstTibCondSagMedLeft":"LegOstTibCondSagMedRight";
	   String plateauLatKey = isLeft ? "LegOstTibCondSagLatLeft":"LegOstTibCondSagLatRight";
	   String ankleMedKey = isLeft ? "LegOstTalusSagMedLeft":"LegOstTalusSagMedRight";
	   String ankleLatKey = isLeft ? "LegOstTalusSagLatLeft":"LegOstTalusSagLatRight";

		 UPoint plateMed = getKeyPoint(plateauMedKey);
		 UPoint plateLat = getKeyPoint(plateauLatKey);
		 UPoint ankleMed = getKeyPoint(ankleMedKey);
		 UPoint ankleLat = getKeyPoint(ankleLatKey);
	   
		 // Six points in drawing order: medial plateau, medial ankle base, medial foot, lateral
		 // foot, lateral ankle base, lateral plateau.
		 UPoint[] outline = new UPoint[6];
		 
		 // draw foot box around ankle points
		 // where depth of the box is the expected foot depth
		 // & is at distal end of TIB/FIB mechanical axis lengthened by foot width
		 UPoint footProximal = ankleMed.midPoint(ankleLat);
		 UPoint footDistal = plateMed.midPoint(plateLat);

		 ULine footAxis = new ULine(ankleMed,ankleLat);

		 // tibAxis runs from the plateau midpoint to the ankle midpoint.
		 ULine tibAxis = new ULine(footDistal,footProximal);

		 // Each base point sits one ankle width beyond its ankle point along the ankle line, on
		 // the outer side.
		 UPoint medBasePt = Geometry.getPolarPoint(ankleMed, 
							 footAxis.getAngle(), 
							 -footAxis.getLength());

		 UPoint latBasePt = Geometry.getPolarPoint(ankleLat, 
							 footAxis.getAngle(), 
							 footAxis.getLength());
		

		 // The four points are collinear, so this is three ankle widths: ankle points 20 apart put
		 // the bases 60 apart.
		 double footWidth = Geometry.distance(medBasePt, latBasePt);

		// Foot origin lies footWidth along the tibial line from the ankle midpoint. The foot
		// corners sit 0.8 * footWidth either side of it along the ankle line, so a width of 60
		// puts them 96 apart.
		UPoint footOrigin = tibAxis.extend(footProximal, footWidth);

		ULine tibCondSagAxis = new ULine(plateMed,plateLat);
		
		// plateau med
		int i =0 ;
		// Plateau points lie 40% of the plateau width out past each condyle: a 50-wide plateau
		// gives 20 on each side.
		outline[i++] = Geometry.getPolarPoint(plateMed, 
									  tibCondSagAxis.getAngle(), 
									  -tibCondSagAxis.getLength() * 0.4); 
		// ankle med base pt at 1:1
		outline[i++] = medBasePt; 

		// foot depth at 4:5 ratio - med
		outline[i++] = Geometry.getPolarPoint(footOrigin, 
										footAxis.getAngle(),
										-footWidth * 0.8); 
		// foot depth at 4:5 ratio - lat
		outline[i++] = Geometry.getPolarPoint(footOrigin, 
										footAxis.getAngle(),
										footWidth * 0.8); 

		// ankle lat base point at 1:1
		outline[i++] = latBasePt; 

		// plateau lat
		outline[i++] = Geometry.getPolarPoint(plateLat, 
									  tibCondSagAxis.getAngle(), 
									  tibCondSagAxis.getLength() * 0.4); 		

		return outline;
   }

   protected int getArchiveKey()
   {
      // Archive key for this class; the ML animator uses 24508 and the planner 24007.
      return DEFORMITY_ANM_TIBIA_AP_ARC;
   }

   /**
    * set derived fields
    */
   protected void setDerived()
   {
      // Without a drawing model there is no scaling, so nothing derived is updated.
      if ( getDrawingModel() != null )
      {
         UPoint knee = mHandles[ MID_PLATEAU ].getUserPoint();
         UPoint ankle = mHandles[ mAnkleHandleH ].getUserPoint();
         UPoint mid = knee.midPoint( ankle );
         double transverseAngle;

         // find angle of polar coords for length label
         try
         {
            // Projecting the bone midpoint onto the line from the knee to handle 5 gives a point
            // whose direction to mid is perpendicular to that line.
            UPoint onBone = new ULine( knee, mHandles[ 5 ].getUserPoint() ).closestPoint(mid);

            transverseAngle = onBone.angle( mid );
         }
         catch ( IdenticalPointsException ex )
         {
            // no usable reference line; fall back to the perpendicular of the bone line
            if ( knee.isCloseTo( ankle ) )
            {
               // The bone has zero size. Place the label anywhere.
               transverseAngle = 0.0;

            }
            else
            {
               transverseAngle = knee.angle( ankle ) + ( Math.PI / 2.0 );
            }
         }

         Scaling scale = getDrawingModel().getScaling();

         // place label from middle @ a 25 pixel distance
         double labelOffset = scale.pixToUsr( 25.0 );

         // The 25 pixels are converted to user units, so the label keeps the same screen gap at
         // any zoom.
         mHandles[ LENGTH_LABEL ].setUserPoint( Geometry.getPolarPoint( mid, transverseAngle, labelOffset ) );

         super.setDerived();

         // Bounds are computed last, so they take in the label just moved and the base class's
         // derived fields.
         setBoundary( calcBounds() );
      }
   }

}
