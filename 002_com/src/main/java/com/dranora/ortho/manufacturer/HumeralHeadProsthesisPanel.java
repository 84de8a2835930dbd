/*
 * A Swing panel that offers one list of humeral head sizes for a prosthesis and builds it once
 * inside the inherited list carrier. When head radius and coverage angle are both measured for the
 * procedure's laterality, they are turned into a circumference that sets the list's recommended
 * item. A prosthesis spec instead sets the selected item from its head size code. Both update
 * paths repaint the panel when they finish.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.templatedb.TemplateConstants;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;

public class HumeralHeadProsthesisPanel extends ProsthesisPanel {
    protected JList mHeadSizeList;

    private boolean mDisplayCreated;

    public HumeralHeadProsthesisPanel(final Prosthesis prosthesis, TemplatingView view, boolean enableLists) {
        super(prosthesis, view, enableLists);

        // The display is built here only when the superclass has already created mListCarrier;
        // otherwise mHeadSizeList is not built by this constructor.
        if (mListCarrier != null)
            makeDisplay(enableLists);
    }

    protected void makeDisplay(boolean enableLists) {
        // The guard keeps later calls from adding a second copy of the panes into mListCarrier.
        if (!mDisplayCreated) {
            JPanel panes = new JPanel();
            panes.setLayout(new BoxLayout(panes, BoxLayout.Y_AXIS));
            JPanel circumference = new JPanel();
            circumference.setLayout(new BoxLayout(circumference, BoxLayout.X_AXIS));

            mHeadSizeList = buildList(circumference, TemplateConstants.HUMHEAD_SIZE_ID, enableLists);

            // The size row is shown only when the list has at least one entry, but an empty list
            // is still kept in mHeadSizeList.
            if (mHeadSizeList.getModel().getSize() >= 1) {
                panes.add(circumference);
            }

            JPanel all = new JPanel();
            all.setLayout(new BoxLayout(all, BoxLayout.Y_AXIS));

            all.add(panes);
            mListCarrier.add(all);
        }

        mDisplayCreated = true;
    }//end makeDisplay

    public void clearSelection() {
        clearSelection(mHeadSizeList);
    }

    protected void updateFromMeasurements(Measurements measurements) {
        // NONE is used when the prosthesis has no procedure data.
        MeasurementLaterality measurementLaterality = MeasurementLaterality.NONE;
        ProcedureData ps = getProsthesis().getProcedureData();

        if (ps != null) {
            measurementLaterality = MeasurementLaterality.getMeasurementLaterality(ps.getProcedureLaterality(), ps.getBodyLaterality());
        }

        // Both measurements must exist; if either is missing, the recommended item is left
        // unchanged, but the panel still repaints.
        if (measurements.isMeasured(StaticMeasurementKey.HUMERAL_HEAD_RADIUS_MKEY, measurementLaterality)
                && measurements.isMeasured(StaticMeasurementKey.HUMERAL_HEAD_COVERAGE_MKEY, measurementLaterality)) {
            double radius = measurements.getMeasurement(StaticMeasurementKey.HUMERAL_HEAD_RADIUS_MKEY, measurementLaterality);
            double coverageAngle = measurements.getMeasurement(StaticMeasurementKey.HUMERAL_HEAD_COVERAGE_MKEY, measurementLaterality);
            double circumference = ShoulderProsthesisSpec.calcHumeralHeadCircumference(coverageAngle, radius);
            setRecommendedItem(mHeadSizeList, circumference);
        }

        repaint();
    }//end updateFromMeasurements

    protected void updateFromProsthesisSpec(ProsthesisSpec prosthesisSpec) {
        // The cast assumes a shoulder spec; any other ProsthesisSpec type throws
        // ClassCastException.
        ShoulderProsthesisSpec spec = (ShoulderProsthesisSpec) prosthesisSpec;

        setSelection(mHeadSizeList, spec, spec.getHeadSizeCode());

        repaint();
    }//end updateFromProsthesisSpec

    public BodyAxis getMeasureProjection(int fieldID) {
        // Sagittal is returned for every fieldID.
        return BodyAxis.SAGITTAL;
    }
}//end class HumeralHeadProsthesisPanel
