/*
 * Provides an AP knee planning wizard where the user places a femoral shaft quadrilateral, a
 * femoral head circle and a bearing centre handle. From these it derives the shaft centreline, a
 * load axis, a bearing bar, an offset cut bar and a valgus angle. buildWidgets creates the two
 * widgets, and buildHandlesList creates the eleven fixed handles and binds each widget handle to a
 * side-specific key point. setDerived recomputes the hidden handles each time updateBounds runs,
 * and mMeasuringLeft must be set before any lookup, because it picks key point names, medial or
 * lateral shaft corners and the sign of the valgus and cut angles. updateWizardMeasurements
 * publishes the valgus, femoral shaft and, when a tibial shaft angle exists, pre-operative valgus
 * or varus measurements; besides the superclass data only the side flag is archived.
 */
package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ParallelLinesException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.HandleIndexGroup;
import com.dranora.ortho.overlay.HandleIndexGroupFactory;
import com.dranora.ortho.overlay.widget.BasicCircleWidget;
import com.dranora.ortho.overlay.widget.BasicQuadrilateralWidget;
import com.dranora.ortho.overlay.widget.CircleWidget;
import com.dranora.ortho.overlay.widget.QuadrilateralWidget;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.overlay.widget.WidgetProperties;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wizard for the leg alignment function of the AP knee image.
 *
 */
public class KneeLegAlignmentAPWizard extends ProsthesisWizard
{

// Private static fields

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle ("com.dranora.ortho.wizard.ResBundle");

    // The programmatic name of this wizard
    private static final String WIZARD_NAME = "Femoral_AP_Wizard_(Leg_Alignment)";

    // The internationalised name of this wizard
    private static final String WIZARD_I18N_NAME = mResBundle.getString ("Femoral_AP_Wizard_(Leg_Alignment)");


    // Handle indices for this wizard.  (Note that there are additional handle indices for
    // widgets -- see ProsthesisWizard for details.)
    private static final int BEARING_CTR = 0, SHAFT_HI_CTR = 1, SHAFT_LO_CTR = 2,
                SHAFT_BEARING_INTERCEPT = 3,
                LOAD_AXIS_1 = 4, LOAD_AXIS_2 = 5,
                ANG_ROOT = 6,
                BEARING_MED = 7, BEARING_LAT = 8,
                CUT_MED = 9, CUT_LAT = 10;
    /**
     * Passed to the superclass constructor and returned by getNonWidgetHandleCount; it must stay
     * one more than the highest constant above, CUT_LAT = 10.
     */
    private static final int NON_WIDGET_HANDLE_COUNT = 11;

    /**
     * Names widget handles by anatomy rather than by corner number; getWidgetIndex maps the shaft
     * names to corner indices and getWidgetKeyPoint maps every name to a side-specific key point.
     */
    enum WidgetHandleIdentifier
    {
        /**
         * The three head entries stand for the circle widget's handles 0, 1 and 2; its handle 3 is
         * treated as the head centre by setDerived, calcNetBounds and addFigures.
         */
        HEAD_A, HEAD_B, HEAD_C,
        SHAFT_HI_MED, SHAFT_HI_LAT, SHAFT_LO_LAT, SHAFT_LO_MED
    }

    // Constants
    private static final Double DEFAULT_VALGUS_ANGLE = new Double (5.0);
    /**
     * Half-length of the bearing and cut bars in user units: each bar runs this far either side of
     * its centre point, so each is 0.6 long in all.
     */
    private static final double BAR_LENGTH = 0.3;



// Private instance fields
    private boolean     mMeasuringLeft;
    /**
     * Valgus angle in degrees; seeded from a stored measurement or the 5 degree default, then
     * overwritten by setDerived from the handle geometry.
     */
    private Double      mValgusAngle;

    /**
     * Union of widget outlines and stroked guide lines, rebuilt by calcNetBounds; transient, so
     * Java serialization skips it along with the widget fields below.
     */
    private transient Boundary  mNetBounds;

    /**
     * Created by buildWidgets; buildHandlesList, setDerived, updateFigureFlip and calcNetBounds
     * dereference them, so they must exist before those run, and only dispose clears them.
     */
    private transient QuadrilateralWidget   mFemoralShaftWidget;
    private transient CircleWidget  mFemoralHeadWidget;

// Constructors
    public KneeLegAlignmentAPWizard (TemplatingView view,
                                        int draggableGroupIndex, MeasurementLaterality l)
    {
        super (WIZARD_I18N_NAME, view, NON_WIDGET_HANDLE_COUNT,
                  draggableGroupIndex, l);
    }

    /**
     * Create a KneeLegAlignmentAPWizard, in preparation for restore
     */
    public KneeLegAlignmentAPWizard()
    {
        // Only the display name is set here; the side flag comes later from
        // restoreObjectArchiveData, and the valgus angle and figures from restoreToAction.
        super (WIZARD_I18N_NAME);
    }


    @Override
    public void dispose()
    {
        // The superclass is disposed first; afterwards each widget is disposed and its field
        // cleared, so a second dispose call skips them.
        super.dispose();

        if (mFemoralShaftWidget != null)
        {
            mFemoralShaftWidget.dispose();
            mFemoralShaftWidget = null;
        }
        
        if (mFemoralHeadWidget != null)
        {
            mFemoralHeadWidget.dispose();
            mFemoralHeadWidget = null;
        }
        
        // The valgus angle and bounds are cleared as well; restoreToAction or buildHandlesList set
        // the angle again.
        mValgusAngle = null;
        mNetBounds = null;
    }

// implements Object
    @Override
    public String toString()
    {
        return WIZARD_NAME;
    }


// implements ArchiveObject
    @Override
    public void saveObjectArchiveData (ObjectArchiveStream save)
        throws IOException, ClassNotFoundException
  {
    super.saveObjectArchiveData (save);
    // Written after the superclass data under its own key, which restoreObjectArchiveData matches
    // to read the flag back.
    save.writeBoolean (mMeasuringLeft, KNEE_FEMAPALIGN_WIZ_FLIPPED_ARC);
  } // end saveObjectArchiveData (ObjectArchiveStream save)



// implements ArchiveObject
    protected int getArchiveKey ()
    {
        return WIZARD_KNEE_LEG_ALIGNMENT_ARC;
    }

// implements ArchiveObject
    @Override
    public void restoreObjectArchiveData (ObjectRestoreStream restore)
        throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Called once per archived entry; only the side flag is handled here, and every other
        // class ID goes to the superclass.
        switch (restore.getClassID())
        {
            case KNEE_FEMAPALIGN_WIZ_FLIPPED_ARC:
                mMeasuringLeft = restore.readBoolean ();
                break;

            default:
                super.restoreObjectArchiveData (restore);
                break;
        } // end switch
    } // end restoreObjectArchiveData (ObjectRestoreStream restore)


// implements ArchiveObject
    @Override
    public void restoreToAction (Object actionContext)
    {
        TemplatingView view = (TemplatingView) actionContext;
        Measurements m = view.getMeasurements ();

        // A stored valgus angle wins; otherwise the 5 degree default is used, so mValgusAngle is
        // set before the superclass restore runs.
        if (m.isMeasured (StaticMeasurementKey.VALGUS_ANGLE_MKEY, getLaterality (), view))
        {
            mValgusAngle = new Double (m.getMeasurement (StaticMeasurementKey.VALGUS_ANGLE_MKEY, getLaterality (), view));
        }
        else
        {
            mValgusAngle = DEFAULT_VALGUS_ANGLE;
        }    
        // The figures are added only after the superclass restore returns, since they refer to
        // handle indices and the head widget.
        super.restoreToAction (view);

        addFigures ();
    }


// overrides Wizard
    protected WorkflowStage[] getAppropriateWorkflowStages()
    {
        return new WorkflowStage []
        {
            WorkflowStage.PLANNING, WorkflowStage.TEMPLATING
        };
    }


// overrides Wizard
    @Override
    protected LifeStage[] getAppropriateLifeStages()
    {
        return LifeStage.ADULT.getSingletonArray();
    }


// overrides Wizard
    @Override
    protected BodyArea[] getAppropriateBodyArea()
    {
        return new BodyArea [] { BodyArea.KNEE, BodyArea.THIGH };
    }


// overrides Wizard
    @Override
    public Procedure[] getAppropriateProcedures()
    {
        return new Procedure []
        {
            PlanningActivity.PLANNING,
            TemplatingActivity.TOTAL_KNEE_REPLACEMENT
         };
    }

// overrides Wizard
    @Override
    public BodyAxis[] getAppropriateAxis()
    {
        return BodyAxis.SAGITTAL.getSingletonArray();
    }

// overrides Wizard
    @Override
    public MeasurementLaterality[] getAppropriateLaterality()
    {
        return MeasurementLaterality.LEFT_AND_RIGHT;
    }


// overrides Wizard
    /**
    * Get the help context associated with this wizard as a whole.
    * Note that if any tool from this wizard is active, individual
    * tools from the wizard may select a more specific help context
    * within this section and category.
    *
    * @return the HelpContext for help on this wizard's topics.
    */
    @Override
    public HelpContext getHelpContext()
    {
        // The whole wizard shares this category and section; buildWidgets reuses both with element
        // IDs for the shaft and head widgets.
        return Help.getContextInstance (HelpContextCategoryID.PLANNING_WIZARDS,
                                HelpContextSectionID.KNEE_LEG_ALIGNMENT_AP);
    }



// implements Wizard
  /**
   * Update any measurements made by this Wizard.
   * This method is called after completion of a user interaction and
   * after any operations with side effects such as on restore are complete.
   * It gives a chance to the Wizard to update registered measurements
   * appropriately.  This method should do nothing if this Wizard is not
   * visible.
   */
    @Override
    public void updateWizardMeasurements ()
    {
        TemplatingView view = getView();
        if ((view != null) && (isVisible ()))
        {
            Measurements m = view.getMeasurements ();
            // Both measurements carry the result of uncalSpace, read once for this update.
            boolean uncalIn = uncalSpace ();
            m.addMeasurement (StaticMeasurementKey.VALGUS_ANGLE_MKEY, getLaterality (), view,
                               mResBundle.getString ("Measured_Valgus_Angle"),
                                mValgusAngle.doubleValue (), uncalIn, 3);

            // Radian angle from the lower to the upper shaft centre, the same value setDerived
            // calls shaftAng; it is stored without a label and later compared with the tibial
            // shaft angle.
            double shaftAngle = Geometry.angle (mHandles [SHAFT_LO_CTR].getUserPoint(),
                                                mHandles [SHAFT_HI_CTR].getUserPoint());
            m.addMeasurement (StaticMeasurementKey.FEMORAL_SHAFT_ANG_AP_MKEY, getLaterality (), view,
                               null, shaftAngle, uncalIn);
            // Runs after the femoral shaft angle has been stored, so the pre-operative figure uses
            // this update's value.
            updatePreopValgusMeasurements (m, getLaterality());
        }
    }


    /**
     * Writes a pre-operative valgus or varus angle only when both the femoral and tibial AP shaft
     * angles exist for the side; otherwise nothing is written. The value is the absolute
     * difference of the two radian angles, converted to degrees, and the sign only chooses the
     * label.
     */
    private void updatePreopValgusMeasurements (Measurements m, MeasurementLaterality l)
    {
        TemplatingView view = getView();
        if  ((m.isMeasured (StaticMeasurementKey.TIBIAL_SHAFT_ANG_AP_MKEY, l, view)) &&
                (m.isMeasured (StaticMeasurementKey.FEMORAL_SHAFT_ANG_AP_MKEY, l, view)))
        {
            double femAngle = m.getMeasurement (StaticMeasurementKey.FEMORAL_SHAFT_ANG_AP_MKEY,
                                                l, view);
            double tibAngle = m.getMeasurement (StaticMeasurementKey.TIBIAL_SHAFT_ANG_AP_MKEY,
                                                l, view);
            // Example: femoral 1.65 and tibial 1.57 radians give 0.08, which is positive, so a
            // right side reads valgus 4.58 degrees and a left side varus 4.58 degrees.
            double angleDif = femAngle - tibAngle;
            boolean valgus = (angleDif > 0);
            // On the left side a positive difference means varus, so the flag is inverted.
            if (l == MeasurementLaterality.LEFT)
            {
                valgus = !valgus;
            }

            boolean uncalIn = uncalSpace ();
            if (valgus)
            {
                // Both branches store under the same key with the same magnitude; only the label
                // text differs.
                m.addMeasurement (StaticMeasurementKey.PREOP_VALGUS_ANGLE_MKEY, l, view,
                                   mResBundle.getString ("Pre_operative_Valgus"),
                                    Math.toDegrees (Math.abs (angleDif)), uncalIn, 3);
            }
            else
            {
                m.addMeasurement (StaticMeasurementKey.PREOP_VALGUS_ANGLE_MKEY, l, view,
                        mResBundle.getString ("Pre_operative_Varus"),
                         Math.toDegrees (Math.abs (angleDif)), uncalIn, 3);
            }
        }
    }
 

    @Override
    protected void updateFigureFlip (boolean beLeftSide)
    {
        // Must be set first: getWidgetIndex, getWidgetKeyPoint and getKeyPoint all read it, so the
        // medial and lateral corners swap and each handle gets the other side's key point name.
        mMeasuringLeft= beLeftSide;

        // Each shaft corner handle is rebound to the key point for its side; on the left side
        // SHAFT_HI_MED is corner 1 rather than corner 0.
        mHandles [mFemoralShaftWidget.getHandleIndex (getWidgetIndex
                    (WidgetHandleIdentifier.SHAFT_HI_MED))].changeKeyPoint
                                            (getWidgetKeyPoint(WidgetHandleIdentifier.SHAFT_HI_MED));
        mHandles [mFemoralShaftWidget.getHandleIndex (getWidgetIndex
                    (WidgetHandleIdentifier.SHAFT_HI_LAT))].changeKeyPoint
                                            (getWidgetKeyPoint(WidgetHandleIdentifier.SHAFT_HI_LAT));
        mHandles [mFemoralShaftWidget.getHandleIndex (getWidgetIndex
                    (WidgetHandleIdentifier.SHAFT_LO_MED))].changeKeyPoint
                                            (getWidgetKeyPoint (WidgetHandleIdentifier.SHAFT_LO_MED));
        mHandles [mFemoralShaftWidget.getHandleIndex (getWidgetIndex
                    (WidgetHandleIdentifier.SHAFT_LO_LAT))].changeKeyPoint
                                            (getWidgetKeyPoint (WidgetHandleIdentifier.SHAFT_LO_LAT));
        // Head handles 0 to 2 are rebound by fixed index, since their order does not depend on the
        // side; handle 3, the centre, is never given a key point.
        mHandles [mFemoralHeadWidget.getHandleIndex (0)].changeKeyPoint
                                            (getWidgetKeyPoint (WidgetHandleIdentifier.HEAD_A));
        mHandles [mFemoralHeadWidget.getHandleIndex (1)].changeKeyPoint
                                            (getWidgetKeyPoint (WidgetHandleIdentifier.HEAD_B));
        mHandles [mFemoralHeadWidget.getHandleIndex (2)].changeKeyPoint
                                            (getWidgetKeyPoint (WidgetHandleIdentifier.HEAD_C));
        // BEARING_CTR is the only fixed handle tied to a key point, so it is the only one rebound
        // here.
        mHandles [BEARING_CTR].changeKeyPoint (getKeyPoint(BEARING_CTR));
        
        // The valgus measurement remains an absolute value, but may need to flip from
        // prenominate to equivalent postnominate expression.
        updatePreopValgusMeasurements (getView().getMeasurements (), getLaterality());
    }


    /**
     * @return the angle of the femoral cut performed in this planning session
     */
    public double getFemoralCutAngle ()
    {
        // Negates the cut bar's angle; the left side measures it from CUT_MED to CUT_LAT, the
        // right side from CUT_LAT to CUT_MED with pi added, since reversing a line's endpoints
        // turns its angle by pi.
        double cutAngle;
        
        if (mMeasuringLeft)
        {
            cutAngle = -Geometry.angle (mHandles [CUT_MED].getUserPoint (), mHandles [CUT_LAT].getUserPoint());
        }
        else
        {
            cutAngle = -Geometry.angle (mHandles [CUT_LAT].getUserPoint (), mHandles [CUT_MED].getUserPoint()) + Math.PI;
         }
        
        return cutAngle;
    }

    
    /**
     * @param procedure
     * @return a reference point for this wizard, in user coordinates.  The procedure
     * is supplied as a parameter, as different procedures will lead to this wizard
     * offering different reference points
     */
    public UPoint getFemoralRefPoint (Procedure procedure)
    {
        UPoint ref;
        // For a partial knee the bearing centre itself is the reference; every other procedure
        // uses the point where the bearing bar line meets the shaft centreline, the same point
        // setDerived stores in ANG_ROOT.
        if (procedure.equals (TemplatingActivity.PARTIAL_KNEE_REPLACEMENT))
        {
            ref = mHandles [BEARING_CTR].getUserPoint ();
        }
        else
        {
            ULine bearingLine = new ULine (mHandles [BEARING_MED].getUserPoint(),
                                            mHandles [BEARING_LAT].getUserPoint());
            ULine shaftLine = new ULine (mHandles [SHAFT_LO_CTR].getUserPoint(),
                                            mHandles [SHAFT_HI_CTR].getUserPoint());
            // Unlike setDerived, no ParallelLinesException is caught here, so parallel lines let
            // the exception reach the caller.
            ref = Geometry.crossingPoint (bearingLine, shaftLine);
        }
        
        return ref;
    }


// overrides ProsthesisWizard
    @Override
    protected int getNonWidgetHandleCount()
    {
        return NON_WIDGET_HANDLE_COUNT;
    }


// overrides ProsthesisWizard
    @Override
    protected List<Widget> buildWidgets()
    {
        HelpContext wizardHelpContext = getHelpContext ();
        // A four-corner outline whose corners getWidgetIndex maps to upper or lower and medial or
        // lateral for each side.
        mFemoralShaftWidget = new BasicQuadrilateralWidget ("Femoral_Shaft_AP_Knee",
                                                        mResBundle.getString ("Femoral_Shaft_AP_Knee"));
        mFemoralShaftWidget.setTransparency (0.1f, 1.0f);
        mFemoralShaftWidget.getProperties().setVisible (WidgetProperties.ENTRY_KEY_LOCK, false);        
        mFemoralShaftWidget.setHelpContext (Help.getContextInstance (wizardHelpContext.getCategoryID(),
                            wizardHelpContext.getSectionID(), HelpContextElementID.FEMORAL_CANAL));
        // Corners 3 and 2 are the two lower corners on both sides, per getWidgetIndex.
        mFemoralShaftWidget.setRotationPointCenter (3, 2);
        mFemoralShaftWidget.setDraggableComponents (QuadrilateralWidget.DraggableComponent.BODY,
                                                    QuadrilateralWidget.DraggableComponent.NORTH,
                                                    QuadrilateralWidget.DraggableComponent.SOUTH);

        mFemoralHeadWidget = new BasicCircleWidget ("FemoralHead", mResBundle.getString ("Femoral_head"));
        mFemoralHeadWidget.setTransparency (0.05f, 1.0f);
        mFemoralHeadWidget.setHelpContext (Help.getContextInstance (wizardHelpContext.getCategoryID(),
                            wizardHelpContext.getSectionID(), HelpContextElementID.FEMORAL_HEAD));

        List<Widget> widgets = new ArrayList<Widget> ();        
        widgets.add (mFemoralShaftWidget);
        widgets.add (mFemoralHeadWidget);

        // Shaft first, then head; the caller receives a list it cannot modify.
        return Collections.unmodifiableList (widgets);
    }

// overrides ProsthesisWizard
    @Override
    protected void buildHandlesList (boolean measuringLeft)
    {
        mMeasuringLeft = measuringLeft;
        // Checked before any handle is created: if the bearing key location is already set, the
        // figure was placed before and the initial visibility step at the end is skipped.
        boolean hasInitialised = getDrawingModel().isKeyLocationSet (getKeyPoint (BEARING_CTR)); 
        
        // The default covers a fresh wizard; a stored valgus measurement, if any, then replaces
        // it.
        if (mValgusAngle == null)
        {
            mValgusAngle = DEFAULT_VALGUS_ANGLE;
        }
        TemplatingView view = getView();
        if (view != null)
        {
            Measurements m = view.getMeasurements ();

            if (m.isMeasured (StaticMeasurementKey.VALGUS_ANGLE_MKEY, getLaterality (), view))
            {
                mValgusAngle = new Double (m.getMeasurement (StaticMeasurementKey.VALGUS_ANGLE_MKEY,
                                                        getLaterality (), view));

            }
        } // end if view not null
        
        mMeasuringLeft = measuringLeft;
        // Only the bearing centre handle is tied to a key point; the other ten are computed by
        // setDerived and hidden below.
        mHandles [BEARING_CTR] = new Handle (getDrawingModel(), getKeyPoint (BEARING_CTR));
        mHandles [SHAFT_HI_CTR] = new Handle (getDrawingModel());
        mHandles [SHAFT_LO_CTR] = new Handle (getDrawingModel());
        mHandles [SHAFT_BEARING_INTERCEPT] = new Handle (getDrawingModel());
        mHandles [LOAD_AXIS_1] = new Handle (getDrawingModel());
        mHandles [LOAD_AXIS_2] = new Handle (getDrawingModel());
        mHandles [ANG_ROOT] = new Handle (getDrawingModel());
        mHandles [BEARING_MED] = new Handle (getDrawingModel());
        mHandles [BEARING_LAT] = new Handle (getDrawingModel());
        mHandles [CUT_MED] = new Handle (getDrawingModel());
        mHandles [CUT_LAT] = new Handle (getDrawingModel());

        mHandles [BEARING_CTR].setDisplayStyle (5);
        mHandles [SHAFT_HI_CTR].setVisible (false);
        mHandles [SHAFT_LO_CTR].setVisible (false);
        mHandles [SHAFT_BEARING_INTERCEPT].setVisible (false);
        mHandles [LOAD_AXIS_1].setVisible (false);
        mHandles [LOAD_AXIS_2].setVisible (false);
        mHandles [ANG_ROOT].setVisible (false);
        mHandles [BEARING_MED].setVisible (false);
        mHandles [BEARING_LAT].setVisible (false);
        mHandles [CUT_MED].setVisible (false);
        mHandles [CUT_LAT].setVisible (false);
    
        // Head handle 3 is the centre read by setDerived and the figures; it is shown in style 1
        // but made non-interactive.
        mHandles [mFemoralHeadWidget.getHandleIndex (3)].setDisplayStyle (1);
        mHandles [mFemoralHeadWidget.getHandleIndex (3)].setInteractive (false);

        // Each shaft corner handle is found through the side-dependent corner index and given the
        // key point name for the same side, so the two agree as long as mMeasuringLeft does not
        // change between them.
        int hiMedIndex = mFemoralShaftWidget.getHandleIndex (getWidgetIndex (WidgetHandleIdentifier.SHAFT_HI_MED)); 
        mHandles [hiMedIndex].setKeyLocation (getWidgetKeyPoint (WidgetHandleIdentifier.SHAFT_HI_MED), null);

        int hiLatIndex = mFemoralShaftWidget.getHandleIndex (getWidgetIndex (WidgetHandleIdentifier.SHAFT_HI_LAT));
        mHandles [hiLatIndex].setKeyLocation (getWidgetKeyPoint (WidgetHandleIdentifier.SHAFT_HI_LAT), null);

        int loMedIndex = mFemoralShaftWidget.getHandleIndex (getWidgetIndex (WidgetHandleIdentifier.SHAFT_LO_MED));
        mHandles [loMedIndex].setKeyLocation (getWidgetKeyPoint (WidgetHandleIdentifier.SHAFT_LO_MED), null);

        int loLatIndex = mFemoralShaftWidget.getHandleIndex (getWidgetIndex (WidgetHandleIdentifier.SHAFT_LO_LAT));
        mHandles [loLatIndex].setKeyLocation (getWidgetKeyPoint (WidgetHandleIdentifier.SHAFT_LO_LAT), null);

        int headAIndex = mFemoralHeadWidget.getHandleIndex (0);
        mHandles [headAIndex].setKeyLocation (getWidgetKeyPoint (WidgetHandleIdentifier.HEAD_A), null);

        int headBIndex = mFemoralHeadWidget.getHandleIndex (1);
        mHandles [headBIndex].setKeyLocation (getWidgetKeyPoint (WidgetHandleIdentifier.HEAD_B), null);

        int headCIndex = mFemoralHeadWidget.getHandleIndex (2);
        mHandles [headCIndex].setKeyLocation (getWidgetKeyPoint (WidgetHandleIdentifier.HEAD_C), null);

        // Figures are added only after every handle exists, since they refer to handle indices.
        addFigures ();
        
        if (!hasInitialised)
        {
            // This is an untemplated figure being instantiated -- set initial handle visibility.
            // No need to update visibility for empty wizards being restored...
            HandleIndexGroup hig = HandleIndexGroupFactory.createHandleIndexGroup (0, headAIndex, headBIndex, headCIndex,
                                                                                    hiLatIndex, loMedIndex, loLatIndex, hiMedIndex);
            // The group holds BEARING_CTR (index 0), the three head handles and the four shaft
            // corners, which are all the handles this wizard binds to key points.
            enforceVisibility (hig);
        }        
    } // end buildHandlesList


// overrides ProsthesisWizard
    @Override
    protected void setDerived()
    {
        Handle hiMed = mHandles [mFemoralShaftWidget.getHandleIndex
                                                (getWidgetIndex(WidgetHandleIdentifier.SHAFT_HI_MED))];
        Handle hiLat = mHandles [mFemoralShaftWidget.getHandleIndex
                                                (getWidgetIndex(WidgetHandleIdentifier.SHAFT_HI_LAT))];
        Handle loMed = mHandles [mFemoralShaftWidget.getHandleIndex
                                                (getWidgetIndex(WidgetHandleIdentifier.SHAFT_LO_MED))];
        Handle loLat = mHandles [mFemoralShaftWidget.getHandleIndex
                                                (getWidgetIndex(WidgetHandleIdentifier.SHAFT_LO_LAT))];
        // The shaft centreline runs through the midpoints of the upper and lower corner pairs.
        mHandles [SHAFT_HI_CTR].setUserPoint (Geometry.midPoint (hiMed.getUserPoint(),
                                                                 hiLat.getUserPoint()));
        mHandles [SHAFT_LO_CTR].setUserPoint (Geometry.midPoint (loMed.getUserPoint(),
                                                                 loLat.getUserPoint()));

        UPoint hiCtr = mHandles [SHAFT_HI_CTR].getUserPoint();
        ULine shaftLine = new ULine (mHandles [SHAFT_LO_CTR].getUserPoint(), hiCtr);

        // Radian angle of the lower-to-upper direction; it steers the intercept step below and the
        // valgus sign.
        double shaftAng = Geometry.angle (mHandles [SHAFT_LO_CTR].getUserPoint (), hiCtr);

        UPoint bearing = mHandles [BEARING_CTR].getUserPoint();
        UPoint headCenter = mHandles [mFemoralHeadWidget.getHandleIndex (3)].getUserPoint ();

        // A circle with the bearing-to-head-centre segment as its diameter; by Thales' theorem,
        // any point on it sees the bearing and the head centre at a right angle.
        double exscribeCircRad = Geometry.distance (bearing, headCenter) / 2.0;
        UPoint exscribedCircCtr = Geometry.midPoint (bearing, headCenter);
        UPoint closest = shaftLine.closestPoint (exscribedCircCtr);
        double distToShaft = shaftLine.distance (exscribedCircCtr);
        // Half the chord the shaft line cuts from that circle, by Pythagoras. Example: radius 5
        // with its centre 3 from the line gives 4. Math.abs keeps the square root real when the
        // line passes outside the circle, and then the point found is not on the circle.
        double distAlongShaft = Math.sqrt (Math.abs (exscribeCircRad * exscribeCircRad -
                                                    distToShaft * distToShaft));
        
        // Steps from the foot of the perpendicular by the negated half-chord along the shaft
        // angle, taking one of the two chord ends as the shaft-bearing intercept.
        UPoint shaftBearingX = Geometry.getPolarPoint (closest, shaftAng, -distAlongShaft);
        mHandles [SHAFT_BEARING_INTERCEPT].setUserPoint (shaftBearingX);

        // Direction from the intercept to the head centre; the valgus angle is its difference from
        // the shaft direction.
        double headAng = Geometry.angle (shaftBearingX, headCenter);

        // The subtraction order flips with the side. Example: shaft 1.60 and head 1.50 radians
        // give 5.73 degrees on the right and -5.73 on the left.
        if (mMeasuringLeft)
        {
            mValgusAngle = new Double (Math.toDegrees (headAng - shaftAng));
        }
        else
        {
            mValgusAngle = new Double (Math.toDegrees (shaftAng - headAng));
        }

        // Perpendicular to the intercept-to-head line; the bearing and cut bars are both drawn
        // along this angle.
        double cutLineAngle = headAng + (Math.PI / 2.0);

        // One end lies BAR_LENGTH along the bar angle and the other the same distance the opposite
        // way, so the bearing centre is the bar's midpoint.
        mHandles [BEARING_MED].setUserPoint (Geometry.getPolarPoint (bearing, cutLineAngle, BAR_LENGTH));
        mHandles [BEARING_LAT].setUserPoint (Geometry.getPolarPoint (bearing, cutLineAngle + Math.PI, BAR_LENGTH));

        ULine bearingLine = new ULine (mHandles [BEARING_MED].getUserPoint(),
                                            mHandles [BEARING_LAT].getUserPoint());
        try
        {
            // The load axis below is built from ANG_ROOT, so when the lines are parallel it uses
            // whatever point that handle already holds.
            mHandles [ANG_ROOT].setUserPoint (Geometry.crossingPoint (bearingLine, shaftLine));
        }
        catch (ParallelLinesException ex)
        {
            // Parallel lines: the angle root keeps its previous position.
        } // end try block
        
        // The load line runs from the head centre through ANG_ROOT and is clipped to the view's
        // user-space rectangle; its two crossing points become the load axis ends.
        URectangle limits = getView().getScaling().getUserspaceLimits ();
        ULine loadLine = new ULine (headCenter, mHandles [ANG_ROOT].getUserPoint());
        UPoint [] loadAxisEnds = limits.crossingPoints (loadLine);
        mHandles [LOAD_AXIS_1].setUserPoint (loadAxisEnds [0]);
        mHandles [LOAD_AXIS_2].setUserPoint (loadAxisEnds [1]);

        // The cut bar is offset from the bearing by the nominal thickness for index 3, measured
        // along the perpendicular to the bearing bar.
        double thickness = getNominalThickness (3);
        ULine perp = bearingLine.perpendicularThroughPoint (bearing);
        UPoint cutAxisJoin1 = perp.extend (bearing, thickness);
        UPoint cutAxisJoin2 = perp.extend (bearing, -thickness);
        ULine cut;
        // Of the two offset points, the one nearer the upper shaft centre is kept. A thickness of
        // 0 makes both points equal, so the cut lies on the bearing bar and addFigures leaves its
        // line out.
        if (Geometry.distance (hiCtr, cutAxisJoin1) > Geometry.distance (hiCtr, cutAxisJoin2))
        {
            cut = bearingLine.parallelThroughPoint (cutAxisJoin2);
        }
        else
        {
            cut = bearingLine.parallelThroughPoint (cutAxisJoin1);
        }

        // Centring the cut bar at the foot of the perpendicular from the bearing keeps it directly
        // opposite the bearing bar's midpoint.
        UPoint cutRef = cut.closestPoint (bearing);

        mHandles [CUT_MED].setUserPoint (Geometry.getPolarPoint(cutRef, cutLineAngle, BAR_LENGTH));
        mHandles [CUT_LAT].setUserPoint (Geometry.getPolarPoint(cutRef, cutLineAngle + Math.PI, BAR_LENGTH));
      
        // Bounds are computed last because they read the display points of the handles set above.
        calcNetBounds ();
    }


// overrides ProsthesisWizard
    @Override
    protected Boundary updateBounds ()
    {
        // Every bounds update recomputes all derived handles and the valgus angle first.
        setDerived ();

        // A new Boundary is built from mNetBounds rather than handing out the field itself.
        return new Boundary (mNetBounds);
    }


    /**
     * Returns the drawing-model key name for a widget handle on the current side; each identifier
     * has a Left and a Right form.
     */
    private String getWidgetKeyPoint (WidgetHandleIdentifier whi)
    {
        String key = null;

        switch (whi)
        {
            case SHAFT_HI_MED:
                key = (mMeasuringLeft) ? "KneeAPFemShaftHiMedLeft" :
                                            "KneeAPFemShaftHiMedRight";
                break;
            
            case SHAFT_HI_LAT:
                key = (mMeasuringLeft) ? "KneeAPFemShaftHiLatLeft" :
                                            "KneeAPFemShaftHiLatRight";
                break;

            case SHAFT_LO_MED:
                key = (mMeasuringLeft) ? "KneeAPFemShaftLoMedLeft" :
                                            "KneeAPFemShaftLoMedRight";
                break;
            
            case SHAFT_LO_LAT:
                key = (mMeasuringLeft) ? "KneeAPFemShaftLoLatLeft" :
                                            "KneeAPFemShaftLoLatRight";
                break;

            case HEAD_A:
                key = (mMeasuringLeft) ? "LegAlignmentHeadALeft" :
                                            "LegAlignmentHeadARight";
                break;
            
            case HEAD_B:
                key = (mMeasuringLeft) ? "LegAlignmentHeadBLeft" :
                                            "LegAlignmentHeadBRight";
                break;

            case HEAD_C:
                key = (mMeasuringLeft) ? "LegAlignmentHeadCLeft" :
                                            "LegAlignmentHeadCRight";
                break;

            // Every current identifier has a case, so this fires only for an enum constant added
            // without a matching case here.
            default:
                throw new IllegalArgumentException ("Unsupported WidgetHandleIdentifier:" + whi);
        } // end switch (whi)

        return key;
    }


  /**
   * Get the shaft widget's corner index for the specified handle position,
   * taking the measured side into account.
   */
    protected int getWidgetIndex (WidgetHandleIdentifier whi)
    {
        int index;
        
        switch (whi)
        {
            // Right side: upper medial 0, upper lateral 1, lower lateral 2, lower medial 3; the
            // left side swaps medial and lateral in each pair. Head identifiers are rejected.
            case SHAFT_HI_MED:
                index = (mMeasuringLeft) ? 1 : 0;
                break;

            case SHAFT_HI_LAT:
                index = (mMeasuringLeft) ? 0 : 1;
                break;

            case SHAFT_LO_MED:
                index = (mMeasuringLeft) ? 2 : 3;
                break;

            case SHAFT_LO_LAT:
                index = (mMeasuringLeft) ? 3 : 2;
                break;

            default:
                throw new IllegalArgumentException ("Unsupported WidgetHandleIdentifier:" + whi);
        } // end switch (whi)

        return index;
    }
    
    
    /**
     * Only BEARING_CTR has a key point; any other handle index throws IllegalArgumentException.
     */
    private String getKeyPoint (int handle)
    {
        String key;

        switch (handle)
        {
            case BEARING_CTR:
                key = ((mMeasuringLeft) ? "KneeAPFemBearingCtrLeft" :
                                            "KneeAPFemBearingCtrRight");
                break;


            default:
                throw new IllegalArgumentException ("Unsupported handle number:" + handle);
        } // end switch

        return key;
    }


    private void calcNetBounds()
    {
        // A fresh Boundary on each call, so bounds from earlier positions are dropped.
        mNetBounds = new Boundary();
        mNetBounds.addBoundary (mFemoralShaftWidget.getBoundary ());
        mNetBounds.addBoundary (mFemoralHeadWidget.getBoundary ());
        
        GeneralPath cut = new GeneralPath();

        // Guide lines are gathered into one path in display coordinates: the shaft centreline from
        // the lower centre to the intercept, the bearing bar, the cut bar and the
        // head-centre-to-bearing line, each begun with moveTo so they stay separate segments.
        DPoint p = mHandles [KneeLegAlignmentAPWizard.SHAFT_LO_CTR].getDisplayPoint ();
        cut.moveTo ((float) p.x, (float) p.y);
        p = mHandles [KneeLegAlignmentAPWizard.SHAFT_BEARING_INTERCEPT].getDisplayPoint ();
        cut.lineTo ((float) p.x, (float) p.y);
        p = mHandles [KneeLegAlignmentAPWizard.BEARING_MED].getDisplayPoint ();
        cut.moveTo ((float) p.x, (float) p.y);
        p = mHandles [KneeLegAlignmentAPWizard.BEARING_LAT].getDisplayPoint ();
        cut.lineTo ((float) p.x, (float) p.y);
        p = mHandles [CUT_MED].getDisplayPoint ();
        cut.moveTo ((float) p.x, (float) p.y);
        p = mHandles [CUT_LAT].getDisplayPoint ();
        cut.lineTo ((float) p.x, (float) p.y);
        
        p = mHandles [mFemoralHeadWidget.getHandleIndex (3)].getDisplayPoint ();
        cut.moveTo ((float) p.x, (float) p.y);
        p = mHandles [KneeLegAlignmentAPWizard.BEARING_CTR].getDisplayPoint ();
        cut.lineTo ((float) p.x, (float) p.y);

        // Stroking turns the zero-width lines into areas, so they count toward the bounds.
        mNetBounds.addShape (STROKE_FACTORY.createStrokedShape (cut));

        // The load axis is stroked as its own path between the two points where it was clipped to
        // the user-space limits.
        GeneralPath loadAxis = new GeneralPath ();
        p = mHandles [KneeLegAlignmentAPWizard.LOAD_AXIS_1].getDisplayPoint ();
        loadAxis.moveTo ((float) p.x, (float) p.y);
        p = mHandles [KneeLegAlignmentAPWizard.LOAD_AXIS_2].getDisplayPoint ();
        loadAxis.lineTo ((float) p.x, (float) p.y);
        mNetBounds.addShape (STROKE_FACTORY.createStrokedShape (loadAxis));
    } // end calcNetBounds


    private void addFigures ()
    {
        // Figures refer to handles by index, so they follow the handles as setDerived moves them;
        // the drawn shaft centreline starts at the upper centre rather than the lower one.
        mFigureList.addFigure(new LineFigure (SHAFT_HI_CTR,
                                                SHAFT_BEARING_INTERCEPT, true));
        mFigureList.addFigure (new LineFigure (LOAD_AXIS_1,
                                                LOAD_AXIS_2, true));

        int headCenterHandleIndex = mFemoralHeadWidget.getHandleIndex (3);
                                              
        mFigureList.addFigure (new LineFigure (SHAFT_BEARING_INTERCEPT,
                                                headCenterHandleIndex, true));
        // The valgus angle meter sits at the intercept, between the upper shaft centre and the
        // head centre, matching the directions setDerived uses for mValgusAngle.
        mFigureList.addFigure (new AngleMeterFigure (SHAFT_HI_CTR,
                                                        SHAFT_BEARING_INTERCEPT,
                                                        headCenterHandleIndex,
                                                        mResBundle.getString ("Measured_Valgus_Angle")));
        mFigureList.addFigure (new LineFigure (BEARING_MED,
                                                    BEARING_LAT));
        // With a nominal thickness of 0 the cut bar would coincide with the bearing bar, so its
        // line is left out.
        if (getNominalThickness (3) != 0.0)
        {
            mFigureList.addFigure (new LineFigure (CUT_MED,
                                                    CUT_LAT, true));
        }
    } // end addFigures

} // end class KneeLegAlignmentAPWizard
