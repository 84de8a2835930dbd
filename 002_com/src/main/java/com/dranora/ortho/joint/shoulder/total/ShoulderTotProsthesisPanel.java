/*
 * Swing panel of selection lists, one list for each stem field and each head field of a
 * total-shoulder prosthesis. The constructor builds the display once, and only when the inherited
 * list carrier exists. Fields with several options are grouped under a stem border and a head
 * border, and the head group is shown only when it offers a real choice. Measurements mark
 * recommended items, a spec sets the selections, and measurementMatches applies the undersize rule
 * to stem fields and the oversize rule to all others.
 */
package com.dranora.ortho.joint.shoulder.total;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.gui.OVBorderFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisRecommendationUtils;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.templatedb.TemplateConstants;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;

public class ShoulderTotProsthesisPanel extends ProsthesisPanel
{
    public ShoulderTotProsthesisPanel (Prosthesis prosthesis, TemplatingView view, boolean enableLists)
    {
        super (prosthesis, view, enableLists);
        // When there is no carrier, no lists are built and all list fields stay null.
        if (mListCarrier != null) {
            makeDisplay (enableLists);
        }
    }
    
    protected boolean measurementMatches (int fieldID, double probe,
                                          double prev, double val, double nextVal)
    {
        // The template database maps the field to its component. Stem (203) fields use the
        // undersize rule, and every other component uses oversize.
        int componentID = getProsthesis().getTemplateDB().getComponentType (fieldID);
        boolean matches;
        switch (componentID) {
        case 203:
            matches = ProsthesisRecommendationUtils.measurementMatchesUndersize (probe, prev, val, nextVal);
            break;
        default:
            matches = ProsthesisRecommendationUtils.measurementMatchesOversize (probe, prev, val, nextVal);
            break;
        }
        
        return (matches);
    }
    
    //
    // Field layout and building methods
    //
    
    protected void makeDisplay (boolean enableLists)
    {
        // This guard stops a repeat call from adding a second set of panes to the carrier.
        if (mDisplayCreated != true) {
            // Lists of two or more options go in the first list and single-option lists in the
            // second; a list with zero options goes in neither and is never shown.
            List<JPanel> choicesWithOptions = new ArrayList<JPanel> ();
            List<JPanel> choicesWithASingleOption = new ArrayList<JPanel> ();            
            int optionCount;

            JPanel diam = new JPanel();
            diam.setLayout (new BoxLayout(diam, BoxLayout.Y_AXIS));
            // buildList adds its list to the given panel and returns it; the option count then
            // decides which group the panel joins.
            mDiamList = buildList (diam, TemplateConstants.HUMSTEM_DIAM_ID, enableLists);
            optionCount = mDiamList.getModel().getSize();
            if (optionCount > 1) choicesWithOptions.add(diam);
            else if (optionCount == 1) choicesWithASingleOption.add(diam);
            
            JPanel length = new JPanel();
            length.setLayout (new BoxLayout(length, BoxLayout.Y_AXIS));
            mLengthList = buildList (length, TemplateConstants.HUMSTEM_LENGTH_ID, enableLists);
            optionCount = mLengthList.getModel().getSize();
            if (optionCount > 1) choicesWithOptions.add(length);
            else if (optionCount == 1) choicesWithASingleOption.add(length);
            
            JPanel stemType = new JPanel();
            stemType.setLayout (new BoxLayout(stemType, BoxLayout.Y_AXIS));
            mStemTypeList = buildList (stemType, TemplateConstants.HUMSTEM_TYPE_ID, enableLists);
            optionCount = mStemTypeList.getModel().getSize();
            if (optionCount > 1) choicesWithOptions.add(stemType);
            else if (optionCount == 1) choicesWithASingleOption.add(stemType);

            JPanel stemStyle = new JPanel();
            stemStyle.setLayout (new BoxLayout(stemStyle, BoxLayout.Y_AXIS));
            mStemStyleList = buildList (stemStyle, TemplateConstants.HUMSTEM_STYLE_ID, enableLists);
            optionCount = mStemStyleList.getModel().getSize();
            if (optionCount > 1) choicesWithOptions.add(stemStyle);
            else if (optionCount == 1) choicesWithASingleOption.add(stemStyle);
            
            JPanel stemSurface = new JPanel();
            stemSurface.setLayout (new BoxLayout(stemSurface, BoxLayout.Y_AXIS));
            mStemSurfaceList = buildList (stemSurface, TemplateConstants.HUMSTEM_SURFACE_ID, enableLists);
            optionCount = mStemSurfaceList.getModel().getSize();
            if (optionCount > 1) choicesWithOptions.add(stemSurface);
            else if (optionCount == 1) choicesWithASingleOption.add(stemSurface);
                        
            JPanel stemPanes = new JPanel ();
            stemPanes.setBorder (OVBorderFactory.createTitledBorder (mTemplateConstantsBundle.getString ("HumeralStem")));
            stemPanes.setLayout (new BoxLayout(stemPanes, BoxLayout.X_AXIS));
            // If any stem field offers a choice, only those fields are shown. For example, 5
            // diameters and 1 length shows just diameter, while 1 of each shows both.
            if (choicesWithOptions.isEmpty() != true) {
                for (JPanel panel : choicesWithOptions) stemPanes.add(panel);
            } else {
                for (JPanel panel : choicesWithASingleOption) stemPanes.add(panel);
            }
            
            // Fresh lists for the head group keep the stem panels from being added again.
            choicesWithOptions = new ArrayList<JPanel> ();
            choicesWithASingleOption = new ArrayList<JPanel> ();            
            
            JPanel size = new JPanel();
            size.setLayout (new BoxLayout(size, BoxLayout.Y_AXIS));
            mHeadSizeList = buildList (size, TemplateConstants.SHOULDERHEAD_SIZE_ID, enableLists);
            optionCount = mHeadSizeList.getModel().getSize();
            if (optionCount > 1) choicesWithOptions.add(size);
            else if (optionCount == 1) choicesWithASingleOption.add(size);
            
            JPanel headType = new JPanel();
            headType.setLayout (new BoxLayout(headType, BoxLayout.Y_AXIS));
            mHeadTypeList = buildList (headType, TemplateConstants.SHOULDERHEAD_TYPE_ID, enableLists);
            optionCount = mHeadTypeList.getModel().getSize();
            if (optionCount > 1) choicesWithOptions.add(headType);
            else if (optionCount == 1) choicesWithASingleOption.add(headType);
            
            JPanel headStyle = new JPanel();
            headStyle.setLayout (new BoxLayout(headStyle, BoxLayout.Y_AXIS));
            mHeadStyleList = buildList (headStyle, TemplateConstants.SHOULDERHEAD_STYLE_ID, enableLists);
            optionCount = mHeadStyleList.getModel().getSize();
            if (optionCount > 1) choicesWithOptions.add(headStyle);
            else if (optionCount == 1) choicesWithASingleOption.add(headStyle);
            
            JPanel headLength = new JPanel();
            headLength.setLayout (new BoxLayout(headLength, BoxLayout.Y_AXIS));
            mHeadLengthList = buildList (headLength, TemplateConstants.SHOULDERHEAD_LENGTH_ID, enableLists);
            optionCount = mHeadLengthList.getModel().getSize();
            if (optionCount > 1) choicesWithOptions.add(headLength);
            else if (optionCount == 1) choicesWithASingleOption.add(headLength);

            JPanel headPanes = new JPanel ();
            headPanes.setBorder (OVBorderFactory.createTitledBorder (mTemplateConstantsBundle.getString ("HumeralHead")));
            headPanes.setLayout (new BoxLayout(headPanes, BoxLayout.X_AXIS));
            if (choicesWithOptions.isEmpty() != true) {
                for (JPanel panel : choicesWithOptions) headPanes.add(panel);
            } else {
                for (JPanel panel : choicesWithASingleOption) headPanes.add(panel);
            }

            JPanel stemAll = new JPanel ();
            stemAll.setLayout (new BoxLayout(stemAll, BoxLayout.Y_AXIS));
            
            // Only the size and type counts decide this, not style or length; for example, 1 size,
            // 1 type and 3 styles hides the head group. When shown, the head group sits above the
            // stem group.
            if ((mHeadSizeList.getModel().getSize() > 1) || (mHeadTypeList.getModel().getSize() > 1)) {
                stemAll.add(headPanes);
            }
            stemAll.add(stemPanes);
            mListCarrier.add(stemAll);
        }
        // This is set even when the guard skipped the build, which leaves it true.
        mDisplayCreated = true;
    }
    
    //
    // Implementation of ProsthesisPane abstract methods
    //
    
    public void clearSelection ()
    {
        // Clears all nine lists, stem and head alike.
        clearSelection (mDiamList);
        clearSelection (mLengthList);
        clearSelection (mStemTypeList);
        clearSelection (mStemStyleList);
        clearSelection (mStemSurfaceList);
        clearSelection (mHeadSizeList);
        clearSelection (mHeadTypeList);
        clearSelection (mHeadStyleList);
        clearSelection (mHeadLengthList);
    }
    
    protected void updateFromMeasurements (Measurements m)
    {
        // Laterality stays NONE when there is no procedure data; otherwise it comes from the
        // procedure and body laterality and selects which side's measurements are read.
        MeasurementLaterality measurementLaterality = MeasurementLaterality.NONE;
        ProcedureData ps = getProsthesis().getProcedureData();
        if (ps != null) measurementLaterality = MeasurementLaterality.getMeasurementLaterality (ps.getProcedureLaterality(),
                                                                                               ps.getBodyLaterality());    
        // Resection diameter recommends a head size and canal diameter recommends a stem diameter;
        // each is used only if it has been measured.
        if (m.isMeasured (StaticMeasurementKey.HUMERAL_RESECTION_DIAMETER_MKEY, measurementLaterality) == true) {
            double diam = m.getMeasurement (StaticMeasurementKey.HUMERAL_RESECTION_DIAMETER_MKEY, measurementLaterality);
            setRecommendedItem (mHeadSizeList, diam);
        }    
        
        if (m.isMeasured (StaticMeasurementKey.HUMERAL_DIST_CANAL_DIAMETER_MKEY, measurementLaterality) == true) {
            double canalDiameter = m.getMeasurement (StaticMeasurementKey.HUMERAL_DIST_CANAL_DIAMETER_MKEY, measurementLaterality);
            setRecommendedItem (mDiamList, canalDiameter);
        }
        // Repaint so the recommended items show.
        repaint();
    }
    
    protected void updateFromProsthesisSpec (ProsthesisSpec s)
    {
        // A spec of any other class throws ClassCastException here.
        ShoulderTotProsthesisSpec spec = (ShoulderTotProsthesisSpec)s;
        // Each list is set from the spec's value for its own field, stem fields first and then
        // head fields.
        setSelection (mDiamList, spec, spec.getField (TemplateConstants.HUMSTEM_DIAM_ID));
        setSelection (mLengthList, spec, spec.getField (TemplateConstants.HUMSTEM_LENGTH_ID));
        setSelection (mStemTypeList, spec, spec.getField (TemplateConstants.HUMSTEM_TYPE_ID));
        setSelection (mStemStyleList, spec, spec.getField (TemplateConstants.HUMSTEM_STYLE_ID));
        setSelection (mStemSurfaceList, spec, spec.getField (TemplateConstants.HUMSTEM_SURFACE_ID));
        setSelection (mHeadSizeList, spec, spec.getField (TemplateConstants.SHOULDERHEAD_SIZE_ID));
        setSelection (mHeadTypeList, spec, spec.getField (TemplateConstants.SHOULDERHEAD_TYPE_ID));
        setSelection (mHeadStyleList, spec, spec.getField (TemplateConstants.SHOULDERHEAD_STYLE_ID));
        setSelection (mHeadLengthList, spec, spec.getField (TemplateConstants.SHOULDERHEAD_LENGTH_ID));
        repaint();
    }
    
    public BodyAxis getMeasureProjection (int fieldID)
    {
        // Every field is measured in the sagittal projection, whatever fieldID is.
        return (BodyAxis.SAGITTAL);
    }
    
    protected String getFieldTitle (int fieldID)
    {
        // Maps field IDs to localized titles; head length uses the short title key, and unknown
        // IDs fall back to the superclass.
        switch (fieldID) {
        case TemplateConstants.HUMHEAD_SIZE_ID:
            return (mTemplateConstantsBundle.getString ("HUMHEAD_SIZE_TITLE"));
        case TemplateConstants.HUMHEAD_RADIUS_ID:
            return (mTemplateConstantsBundle.getString ("HUMHEAD_RADIUS_TITLE"));
        case TemplateConstants.HUMHEAD_COVERAGE_ID:
            return (mTemplateConstantsBundle.getString ("HUMHEAD_COVERAGE_TITLE"));
        case TemplateConstants.HUMSTEM_DIAM_ID:
            return (mTemplateConstantsBundle.getString ("STEM_DIAM_TITLE"));
        case TemplateConstants.HUMSTEM_LENGTH_ID:
            return (mTemplateConstantsBundle.getString ("STEM_LENGTH_TITLE"));
        case TemplateConstants.HUMSTEM_TYPE_ID:
            return (mTemplateConstantsBundle.getString ("STEM_TYPE_TITLE"));
        case TemplateConstants.HUMSTEM_STYLE_ID:
            return (mTemplateConstantsBundle.getString ("STEM_STYLE_TITLE"));
        case TemplateConstants.HUMSTEM_SURFACE_ID:
            return (mTemplateConstantsBundle.getString ("STEM_SURFACE_TITLE"));
        case TemplateConstants.SHOULDERHEAD_SIZE_ID:
            return (mTemplateConstantsBundle.getString ("HEAD_SIZE_TITLE"));
        case TemplateConstants.SHOULDERHEAD_TYPE_ID:
            return (mTemplateConstantsBundle.getString ("HEAD_TYPE_TITLE"));
        case TemplateConstants.SHOULDERHEAD_STYLE_ID:
            return (mTemplateConstantsBundle.getString ("HEAD_STYLE_TITLE"));
        case TemplateConstants.SHOULDERHEAD_LENGTH_ID:
            return (mTemplateConstantsBundle.getString ("HEAD_LENGTH_TITLE_SHORT"));
        default:
            return (super.getFieldTitle (fieldID));
        }
    }
    
    //
    // Instance data
    //
    
    protected JList mDiamList;
    /**
     * One list per field, assigned in makeDisplay and null until then.
     */
    protected JList mLengthList;
    protected JList mStemTypeList;
    protected JList mStemStyleList;
    protected JList mStemSurfaceList;
    protected JList mHeadSizeList;
    protected JList mHeadTypeList;
    protected JList mHeadStyleList;
    protected JList mHeadLengthList;
    
    /**
     * False until makeDisplay runs, which sets it to true.
     */
    private boolean mDisplayCreated;
    
    //
    // Class data
    //
    
    private static final OVResourceBundle mTemplateConstantsBundle = OVResourceBundle.getTemplateConstantsBundle ("com.dranora.templatedb.TemplateConstantsBundle");
    
}
