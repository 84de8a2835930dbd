/*
 * Builds the Swing selection panel for a resurfacing hip prosthesis, with one list per cup field
 * and per head field, grouped under titled cup and head boxes. updateFromProsthesisSpec selects
 * each list's entry from a given spec. updateFromMeasurements recommends a head size from a
 * measured shell diameter, and clearSelection empties every list. The lists exist only after
 * makeDisplay, which the constructor calls only when the superclass has provided mListCarrier;
 * until then every list field is null.
 */
package com.dranora.ortho.joint.hip.resurface;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.gui.OVBorderFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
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

public class HipRsfProsthesisPanel extends ProsthesisPanel {

    /**
     * Supplies the cup and head box titles through its FemRsfCup and FemRsfHead keys.
     */
    private static final OVResourceBundle mTemplateConstantsBundle =
            OVResourceBundle.getTemplateConstantsBundle("com.dranora.templatedb.TemplateConstantsBundle");


    /**
     * Each list is built by buildList from one template field ID. It stays assigned even when its
     * column is hidden because another list in the same box has more options.
     */
    protected JList mCupSizeList;
    protected JList mCupStyleList;
    protected JList mCupSurfaceList;
    protected JList mCupTypeList;
    protected JList mCupLengthList;
    protected JList mHeadSizeList;
    protected JList mHeadStyleList;
    protected JList mHeadSurfaceList;
    protected JList mHeadTypeList;
    protected JList mHeadLengthList;
    /**
     * Guards makeDisplay so that a second call does not add another set of columns to
     * mListCarrier.
     */
    private boolean mDisplayCreated;

    /**
     * When the superclass leaves mListCarrier null, makeDisplay is skipped and all ten list fields
     * stay null.
     */
    public HipRsfProsthesisPanel(Prosthesis aProsthesis, TemplatingView aView, boolean aEnableLists) {
        super(aProsthesis, aView, aEnableLists);
        if (mListCarrier != null) {
            makeDisplay(aEnableLists);
        }
    }

    /**
     * Clears all ten lists, cups first and then heads, including lists whose columns are not
     * shown.
     */
    @Override
    public void clearSelection() {
        clearSelection(mCupSizeList);
        clearSelection(mCupStyleList);
        clearSelection(mCupSurfaceList);
        clearSelection(mCupTypeList);
        clearSelection(mCupLengthList);
        clearSelection(mHeadSizeList);
        clearSelection(mHeadStyleList);
        clearSelection(mHeadSurfaceList);
        clearSelection(mHeadTypeList);
        clearSelection(mHeadLengthList);
    }

    /**
     * Builds the cup and head lists; lists with several options are shown in
     * preference to those with a single option.
     */
    protected void makeDisplay(boolean aEnableLists) {

        // Each field gets its own vertical column. A column with more than one option joins the
        // with-options group, one with exactly one option joins the single-option group, and one
        // with no options is never shown. Single-option columns are used only when no column in
        // the same box has several options. For example, cup size with 5 options, style with 1 and
        // surface with 0 shows only the size column.
        if (!mDisplayCreated) {

            boolean cupPresent = false;
            List<JPanel> cupsWithOptions = new ArrayList<JPanel>();
            List<JPanel> cupsWithASingleOption = new ArrayList<JPanel>();
            JPanel cupSize = new JPanel();
            cupSize.setLayout(new BoxLayout(cupSize, BoxLayout.Y_AXIS));
            mCupSizeList = buildList(cupSize, TemplateConstants.FEMRSFCUP_SIZE_ID, aEnableLists);
            int optionCount = mCupSizeList.getModel().getSize();
            if (optionCount > 1) {
                cupsWithOptions.add(cupSize);
            } else if (optionCount == 1) {
                cupsWithASingleOption.add(cupSize);
            }

            JPanel cupStyle = new JPanel();
            cupStyle.setLayout(new BoxLayout(cupStyle, BoxLayout.Y_AXIS));
            mCupStyleList = buildList(cupStyle, TemplateConstants.FEMRSFCUP_STYLE_ID, aEnableLists);
            optionCount = mCupStyleList.getModel().getSize();
            if (optionCount > 1) {
                cupsWithOptions.add(cupStyle);
            } else if (optionCount == 1) {
                cupsWithASingleOption.add(cupStyle);
            }

            JPanel cupSurface = new JPanel();
            cupSurface.setLayout(new BoxLayout(cupSurface, BoxLayout.Y_AXIS));
            mCupSurfaceList = buildList(cupSurface, TemplateConstants.FEMRSFCUP_SURFACE_ID, aEnableLists);
            optionCount = mCupSurfaceList.getModel().getSize();
            if (optionCount > 1) {
                cupsWithOptions.add(cupSurface);
            } else if (optionCount == 1) {
                cupsWithASingleOption.add(cupSurface);
            }

            JPanel cupType = new JPanel();
            cupType.setLayout(new BoxLayout(cupType, BoxLayout.Y_AXIS));
            mCupTypeList = buildList(cupType, TemplateConstants.FEMRSFCUP_TYPE_ID, aEnableLists);
            optionCount = mCupTypeList.getModel().getSize();
            if (optionCount > 1) {
                cupsWithOptions.add(cupType);
            } else if (optionCount == 1) {
                cupsWithASingleOption.add(cupType);
            }

            JPanel cupLength = new JPanel();
            cupLength.setLayout(new BoxLayout(cupLength, BoxLayout.Y_AXIS));
            mCupLengthList = buildList(cupLength, TemplateConstants.FEMRSFCUP_LENGTH_ID, aEnableLists);
            optionCount = mCupLengthList.getModel().getSize();
            if (optionCount > 1) {
                cupsWithOptions.add(cupLength);
            } else if (optionCount == 1) {
                cupsWithASingleOption.add(cupLength);
            }

            // cupPresent becomes true only when at least one column is actually added, so an empty
            // cup box is left out.
            JPanel cupPanes = new JPanel();
            cupPanes.setBorder(OVBorderFactory.createTitledBorder(mTemplateConstantsBundle.getString("FemRsfCup")));
            cupPanes.setLayout(new BoxLayout(cupPanes,BoxLayout.X_AXIS));
            if (!cupsWithOptions.isEmpty()) {
                for (JPanel it : cupsWithOptions) {
                    cupPanes.add(it);
                }
                cupPresent = true;
            } else {
                for (JPanel it : cupsWithASingleOption) {
                    cupPanes.add(it);
                    cupPresent = true;
                }
            }


            // The head box follows the same rules as the cup box but is judged on its own, so
            // hiding cup columns has no effect on which head columns appear.
            boolean headPresent = false;
            List<JPanel> headsWithOptions = new ArrayList<JPanel>();
            List<JPanel> headsWithASingleOption = new ArrayList<JPanel>();
            JPanel headSize = new JPanel();
            headSize.setLayout(new BoxLayout(headSize, BoxLayout.Y_AXIS));
            mHeadSizeList = buildList(headSize, TemplateConstants.FEMRSFHEAD_SIZE_ID, aEnableLists);
            optionCount = mHeadSizeList.getModel().getSize();
            if (optionCount > 1) {
                headsWithOptions.add(headSize);
            } else if (optionCount == 1) {
                headsWithASingleOption.add(headSize);
            }

            JPanel headStyle = new JPanel();
            headStyle.setLayout(new BoxLayout(headStyle, BoxLayout.Y_AXIS));
            mHeadStyleList = buildList(headStyle, TemplateConstants.FEMRSFHEAD_STYLE_ID, aEnableLists);
            optionCount = mHeadStyleList.getModel().getSize();
            if (optionCount > 1) {
                headsWithOptions.add(headStyle);
            } else if (optionCount == 1) {
                headsWithASingleOption.add(headStyle);
            }

            JPanel headSurface = new JPanel();
            headSurface.setLayout(new BoxLayout(headSurface, BoxLayout.Y_AXIS));
            mHeadSurfaceList = buildList(headSurface, TemplateConstants.FEMRSFHEAD_SURFACE_ID, aEnableLists);
            optionCount = mHeadSurfaceList.getModel().getSize();
            if (optionCount > 1) {
                headsWithOptions.add(headSurface);
            } else if (optionCount == 1) {
                headsWithASingleOption.add(headSurface);
            }

            JPanel headType = new JPanel();
            headType.setLayout(new BoxLayout(headType, BoxLayout.Y_AXIS));
            mHeadTypeList = buildList(headType, TemplateConstants.FEMRSFHEAD_TYPE_ID, aEnableLists);
            optionCount = mHeadTypeList.getModel().getSize();
            if (optionCount > 1) {
                headsWithOptions.add(headType);
            } else if (optionCount == 1) {
                headsWithASingleOption.add(headType);
            }

            JPanel headLength = new JPanel();
            headLength.setLayout(new BoxLayout(headLength, BoxLayout.Y_AXIS));
            mHeadLengthList = buildList(headLength, TemplateConstants.FEMRSFHEAD_LENGTH_ID, aEnableLists);
            optionCount = mHeadLengthList.getModel().getSize();
            if (optionCount > 1) {
                headsWithOptions.add(headLength);
            } else if (optionCount == 1) {
                headsWithASingleOption.add(headLength);
            }

            JPanel headPanes = new JPanel();
            headPanes.setBorder(OVBorderFactory.createTitledBorder(mTemplateConstantsBundle.getString("FemRsfHead")));
            headPanes.setLayout(new BoxLayout(headPanes,BoxLayout.X_AXIS));
            if (!headsWithOptions.isEmpty()) {
                for (JPanel it : headsWithOptions) {
                    headPanes.add(it);
                }
                headPresent = true;
            } else {
                for (JPanel it : headsWithASingleOption) {
                    headPanes.add(it);
                    headPresent = true;
                }
            }


            // The cup box is stacked above the head box. When neither box has a column, an empty
            // panel is still added to mListCarrier.
            JPanel all = new JPanel();
            all.setLayout(new BoxLayout(all, BoxLayout.Y_AXIS));
            if (cupPresent) {
                all.add(cupPanes);
            }
            if (headPresent) {
                all.add(headPanes);
            }
            mListCarrier.add(all);
        }
        // Set outside the build branch, so any later call does nothing.
        mDisplayCreated = true;
    }

    @Override
    protected void updateFromMeasurements(Measurements aMeasurements) {
        // Laterality falls back to NONE when the prosthesis has no procedure data. Otherwise it is
        // derived from the procedure and body laterality, and the measurement is looked up for
        // that laterality.
        MeasurementLaterality measurementLaterality = MeasurementLaterality.NONE;
        ProcedureData procedureData = getProsthesis().getProcedureData();
        if (procedureData != null) {
            measurementLaterality =
            MeasurementLaterality.getMeasurementLaterality(procedureData.getProcedureLaterality(),
                                                           procedureData.getBodyLaterality());
        }
        // Only a measured acetabular shell diameter has an effect: half of it is recommended as
        // the head size, so a diameter of 50 recommends 25. Without that measurement no
        // recommendation is set, but the panel is still repainted.
        if (aMeasurements.isMeasured(StaticMeasurementKey.ACETABULAR_SHELL_DIAMETER_MKEY,
                                   measurementLaterality))
        {
            double shellDiam = aMeasurements.getMeasurement(StaticMeasurementKey.ACETABULAR_SHELL_DIAMETER_MKEY,
                                                           measurementLaterality);
            setRecommendedItem(mHeadSizeList, shellDiam/2);
        }
        repaint();
    }

    @Override
    protected void updateFromProsthesisSpec(ProsthesisSpec aProsthesisSpec) {
        // The cast throws ClassCastException for any spec that is not a HipRsfProsthesisSpec. Each
        // list is then set from the spec's value for its own field.
        HipRsfProsthesisSpec sp = (HipRsfProsthesisSpec)aProsthesisSpec;
        setSelection(mCupSizeList, sp, sp.getField(TemplateConstants.FEMRSFCUP_SIZE_ID));
        setSelection(mCupStyleList, sp, sp.getField(TemplateConstants.FEMRSFCUP_STYLE_ID));
        setSelection(mCupSurfaceList, sp, sp.getField(TemplateConstants.FEMRSFCUP_SURFACE_ID));
        setSelection(mCupTypeList, sp, sp.getField(TemplateConstants.FEMRSFCUP_TYPE_ID));
        setSelection(mCupLengthList, sp, sp.getField(TemplateConstants.FEMRSFCUP_LENGTH_ID));
        setSelection(mHeadSizeList, sp, sp.getField(TemplateConstants.FEMRSFHEAD_SIZE_ID));
        setSelection(mHeadStyleList, sp, sp.getField(TemplateConstants.FEMRSFHEAD_STYLE_ID));
        setSelection(mHeadSurfaceList, sp, sp.getField(TemplateConstants.FEMRSFHEAD_SURFACE_ID));
        setSelection(mHeadTypeList, sp, sp.getField(TemplateConstants.FEMRSFHEAD_TYPE_ID));
        setSelection(mHeadLengthList, sp, sp.getField(TemplateConstants.FEMRSFHEAD_LENGTH_ID));
        repaint();
    }

    /**
     * measureId is ignored; every measurement projects onto the sagittal axis.
     */
    @Override
    public BodyAxis getMeasureProjection(int measureId) {
        return BodyAxis.SAGITTAL;
    }

}
