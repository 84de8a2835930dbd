/*
 * Animates the tibia fragments produced by a deformity planner's active cuts. reset collects the
 * cuts, builds the fragments around the mid-plateau handle, and rebuilds the display with a fixed
 * bullseye at the plateau and a yellow measuring line to the ankle. setDistalRotatorID supplies
 * the ankle handle index, which is read by the display, the length measurement and label placement
 * alike, so it has to be set before they run. setDerived keeps the length label offset beside the
 * knee-to-ankle line and then updates the boundary.
 */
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

public class TibiaMLDeformityAnimator extends AbstractDeformityAnimator
{
   private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");
   private static final String WIZARD_NAME = "Tibia_Deformity_Animator";
   private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);

   /**
    * Handle 0 holds the length label and handle 1 the knee pivot; the ankle index arrives
    * separately through setDistalRotatorID.
    */
   private static final int LENGTH_LABEL = 0;
   private static final int MID_PLATEAU = 1;
   /**
    * Handles per group; the constructor multiplies this count by the number of active cuts plus
    * one.
    */
   private static final int HANDLE_COUNT = 8;

   /**
    * Transient, so it is not serialized and reads 0 after restoring from archive until
    * setDistalRotatorID runs again.
    */
   private transient int mAnkleHandleH;

   /**
    * constructor called by planner's makeAnimator()
    */
   public TibiaMLDeformityAnimator( TemplatingView view,
                                    int id,
                                    MeasurementLaterality laterality,
                                    AbstractDeformityPlanner partner,
                                    boolean isLeft )
   {
      // Reserves eight handles per group, with n active cuts giving n + 1 groups. For example, two
      // cuts allocate 8 * 3 = 24 handles.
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
   public TibiaMLDeformityAnimator()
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
	   // Fragments are rebuilt from the cuts active for this side now, pivoting at MID_PLATEAU.
	   AbstractDeformityAnimator.Cut[] cuts = deformityList.getActiveCuts( partner,
									       isLeft );

	   buildFragments( MID_PLATEAU, 
			   cuts, 
			   kneeRotationPoint, 
			   ankleEndPoint,
			   isLeft );
	   
	   // The display is rebuilt after the fragments, because its figures read handles that the
	   // fragments have just placed.
	   buildDisplay();
   }

   public String toString()
   {
      return WIZARD_NAME;
   }

   protected int getArchiveKey()
   {
      return DEFORMITY_ANM_TIBIA_ML_ARC;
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
      // Handle 1 is the MID_PLATEAU pivot; it is shown as a bullseye but cannot be dragged.
      mHandles[ 1 ].setInteractive( false );
      mHandles[ 1 ].setDisplayStyle( Handle.BULLSEYE_STYLE );

      // add the measuring tape and text
      LineMeterFigure meterFig =
         new LineMeterFigure( 1,
                              mAnkleHandleH,
                              00,
                              mResBundle.getString( "Tibia_Length_Tooltip" ) );

      // The meter and the yellow line both span handle 1 to the ankle handle, the same span that
      // updateAnimatorMeasurements measures.
      mFigureList.addFigure( meterFig );
      addLineFig( 1, mAnkleHandleH, Figure.STANDARD_STYLE, Color.yellow, (float) 0.7 );
   }

   protected void updateAnimatorMeasurements( Measurements m,
                                              MeasurementLaterality lat,
                                              Scaling scaling )
   {
      String distanceString = mResBundle.getString( "Animator_Tibia_Length" );

      // Distance in user units from the plateau to the ankle, converted to millimetres and
      // reported under the animator length key, with MID_PLATEAU as the last argument.
      double distance = mHandles[ MID_PLATEAU ].getUserPoint().distance( mHandles[ mAnkleHandleH ].getUserPoint() );

      m.addMeasurement( StaticMeasurementKey.TIBIA_BONE_ANIM_LENGTH_MKEY,
                          lat,
                          getView(),
                          distanceString,
                          scaling.usrToMm( distance ),
                          uncalSpace(),
						  MID_PLATEAU );
   }

   /**
    * set derived fields
    */
   protected void setDerived()
   {
      // Without a drawing model there is no scaling to convert the label offset, so nothing is
      // derived.
      if ( getDrawingModel() != null )
      {
         UPoint knee = mHandles[ MID_PLATEAU ].getUserPoint();
         UPoint ankle = mHandles[ mAnkleHandleH ].getUserPoint();
         UPoint mid = knee.midPoint( ankle );
         double transverseAngle;

         // find angle of polar coords for length label
         try
         {
            // Projects the knee-ankle midpoint onto the line from the knee to handle 5. The angle
            // from that foot point back to mid points the label away from the line.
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
               // Perpendicular to the knee-ankle line; for example, a vertical bone gets a
               // horizontal label offset.
               transverseAngle = knee.angle( ankle ) + ( Math.PI / 2.0 );
            }
         }

         Scaling scale = getDrawingModel().getScaling();

         // place label from middle @ a 25 pixel distance
         double labelOffset = scale.pixToUsr( 25.0 );

         // Converting 25 pixels to user units keeps the label at the same on-screen distance at
         // any zoom. If one pixel maps to 0.5 user units, the label sits 12.5 units from mid.
         mHandles[ LENGTH_LABEL ].setUserPoint( Geometry.getPolarPoint( mid, transverseAngle, labelOffset ) );

         super.setDerived();

         // Bounds are recomputed last, so they include the moved label and the positions updated
         // by super.setDerived.
         setBoundary( calcBounds() );
      }
   }

}
