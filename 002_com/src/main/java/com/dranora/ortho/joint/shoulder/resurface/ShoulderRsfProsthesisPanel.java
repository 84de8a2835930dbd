/*
 * Swing panel where the surgeon picks a humeral head size for a resurfacing prosthesis.
 * makeDisplay builds the list once, and two methods keep it in step afterwards:
 * updateFromMeasurements recommends a size from the measured head radius and coverage, and
 * updateFromProsthesisSpec selects the size code held in a spec.
 */
package com.dranora.ortho.joint.shoulder.resurface;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.ShoulderProsthesisSpec;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.templatedb.TemplateConstants;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;

public class ShoulderRsfProsthesisPanel extends ProsthesisPanel
{
    protected   JList    mHeadSizeList;

    public ShoulderRsfProsthesisPanel( Prosthesis prosthesis, TemplatingView owner, boolean usePhysicalSlots)
    {
        super( prosthesis, owner, usePhysicalSlots);

        // The display is built only when the superclass has supplied a list carrier to hold it.
        if ( mListCarrier != null )
            makeDisplay( usePhysicalSlots );
    }

    protected void makeDisplay( boolean usePhysicalSlots)
    {
        // mDisplayCreated stops a second call from adding a second copy of the panel to
        // mListCarrier.
        if ( ! mDisplayCreated )
        {
            JPanel bodyPanel = new JPanel();
            bodyPanel.setLayout( new BoxLayout( bodyPanel, BoxLayout.Y_AXIS ) );

            JPanel line = new JPanel();
            line.setLayout( new BoxLayout( line, BoxLayout.X_AXIS  ) );
            mHeadSizeList = buildList( line, TemplateConstants.HUMHEAD_SIZE_ID, usePhysicalSlots);
            // The size line is added only when buildList filled the list with at least one entry,
            // so an empty list shows nothing.
            if (     mHeadSizeList.getModel().getSize() >= 1 )
                bodyPanel.add( line );

            JPanel bothPanels = new JPanel();
            bothPanels.setLayout( new BoxLayout( bothPanels, BoxLayout.Y_AXIS  ) );
            bothPanels.add( bodyPanel );

            mListCarrier.add( bothPanels );
        }

        mDisplayCreated = true;
    }

    private boolean  mDisplayCreated;

    /**
     * @see com.dranora.ortho.manufacturer.ProsthesisPanel#clearSelection
     */
    public void clearSelection()
    {
        clearSelection( mHeadSizeList );
    }

    /**
     * @see com.dranora.ortho.manufacturer.ProsthesisPanel#updateFromMeasurements
     */
    protected void updateFromMeasurements( Measurements measurements )
    {
        // Without procedure data, the measurements are looked up with laterality NONE.
        MeasurementLaterality measLaterality     = MeasurementLaterality.NONE;

        ProcedureData procedureData = getProsthesis().getProcedureData();
        if ( procedureData != null )
            measLaterality =  MeasurementLaterality.getMeasurementLaterality( procedureData.getProcedureLaterality(),
                                                                              procedureData.getBodyLaterality() );

       // Pick a head size:

       if ( measurements.isMeasured(    StaticMeasurementKey.HUMERAL_HEAD_RADIUS_MKEY, measLaterality ) )
         if ( measurements.isMeasured(    StaticMeasurementKey.HUMERAL_HEAD_COVERAGE_MKEY, measLaterality ) )
        {
            double headRadiusMM = measurements.getMeasurement( StaticMeasurementKey.HUMERAL_HEAD_RADIUS_MKEY, measLaterality );
            double angle        = measurements.getMeasurement( StaticMeasurementKey.HUMERAL_HEAD_COVERAGE_MKEY , measLaterality );

            // Both the radius and the coverage must be measured for that laterality, or no size is
            // recommended. The arc length is coverage times radius, so a 20 mm radius with a
            // coverage of 1.5 gives 30, which setRecommendedItem uses as the measure for picking a
            // list item.
            double headCircumferenceMM= ShoulderRsfProsthesisSpec.calcHumeralHeadCircumference( angle, headRadiusMM );
            setRecommendedItem( mHeadSizeList, headCircumferenceMM );
        }

        repaint();
    }

   /**
     * @see com.dranora.ortho.manufacturer.ProsthesisPanel#updateFromProsthesisSpec
     */
    protected void updateFromProsthesisSpec( ProsthesisSpec prosthesisSpec )
    {
        // The cast throws ClassCastException unless the spec is a ShoulderProsthesisSpec.
        ShoulderProsthesisSpec shoulderSpec = (ShoulderProsthesisSpec ) prosthesisSpec;

        // Set the head size selection:

        setSelection( mHeadSizeList, shoulderSpec, shoulderSpec.getHeadSizeCode() );

        repaint();
    }

    /**
     * See the superclass method description.
     */
     public BodyAxis getMeasureProjection( int listSlotID )
    { return BodyAxis.SAGITTAL;
    }
}
