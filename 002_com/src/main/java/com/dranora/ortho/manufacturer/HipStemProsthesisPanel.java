/*
 * Swing panel that shows the selectable fields of a hip stem template (stem, sleeve, shaft and
 * head values) and links them to measurements taken on the image. makeDisplay builds one JList per
 * field, keeps only fields with options, and stacks them in rows inside mListCarrier.
 * updateFromMeasurements turns canal, length, offset and plug measurements into recommended
 * entries. For the canal diameter, it first replaces the diameter list's values with each stem's
 * diameter recalculated at the measured depth. updateFromProsthesisSpec sets a spec's codes as the
 * selections in the same lists. The list fields stay null until makeDisplay runs, and only the
 * four-argument constructor calls it.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.templatedb.MeasurementItem;
import com.dranora.templatedb.TemplateConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;

public class HipStemProsthesisPanel extends ProsthesisPanel {

    /**
     * Subtracted from the measured canal diameter when the template's fixing method is cemented,
     * before the value is scaled by ten, so it is in the units of the canal measurement.
     */
    public static final double MIN_CEMENT_MANTLE = 4.0;
    /**
     * Loaded once for the class and used only by getFieldTitle to give SHELL_SOCKET_ID its own
     * title.
     */
    private static final OVResourceBundle mTemplateConstantsBundle =
            OVResourceBundle.getTemplateConstantsBundle("com.dranora.templatedb.TemplateConstantsBundle");

    /**
     * One list per template field, each assigned in makeDisplay. A list with no options is still
     * created, but its panel is left out of the layout.
     */
    protected JList mStemDiamList;
    protected JList mStemLengthList;
    protected JList mStemOffsetList;
    protected JList mStemTypeList;
    protected JList mStemStyleList;
    protected JList mStemSurfaceList;
    protected JList mPlugDiameterList;
    protected JList mSleeveTaperList;
    protected JList mSleeveTypeList;
    protected JList mHeadDiameterList;
    protected JList mHeadLengthList;
    protected JList mShaftDiamList;
    protected JList mShaftLengthList;
    protected JList mShaftTypeList;
    protected JList mShaftStyleList;
    protected JList mShaftSurfaceList;
    /**
     * Set at the end of makeDisplay so that a second call adds nothing more to mListCarrier.
     */
    private boolean mDisplayCreated;

    /**
     * Passes a null border title and, unlike the other constructor, does not call makeDisplay
     * here.
     */
    public HipStemProsthesisPanel(Prosthesis prosthesis, TemplatingView templateGridPane, boolean isStudyPanel) {
        super(prosthesis, templateGridPane, isStudyPanel, null);
    }

    public HipStemProsthesisPanel(Prosthesis prosthesis, TemplatingView templateGridPane, boolean isStudyPanel,
                                  String borderTitle) {
        super(prosthesis, templateGridPane, isStudyPanel, borderTitle);
        // makeDisplay adds its rows to the inherited mListCarrier, so it runs only after the base
        // constructor has finished.
        makeDisplay(isStudyPanel);
    }

    /**
     * Clears all sixteen field lists, hidden ones included, through the inherited per-list helper.
     */
    public void clearSelection() {
        clearSelection(mStemDiamList);
        clearSelection(mStemLengthList);
        clearSelection(mStemOffsetList);
        clearSelection(mStemTypeList);
        clearSelection(mStemStyleList);
        clearSelection(mStemSurfaceList);
        clearSelection(mPlugDiameterList);
        clearSelection(mSleeveTaperList);
        clearSelection(mSleeveTypeList);
        clearSelection(mHeadDiameterList);
        clearSelection(mHeadLengthList);
        clearSelection(mShaftDiamList);
        clearSelection(mShaftLengthList);
        clearSelection(mShaftTypeList);
        clearSelection(mShaftStyleList);
        clearSelection(mShaftSurfaceList);
    }

    protected void updateFromMeasurements(Measurements measurements) {
        // NONE is kept when the prosthesis has no procedure data. Otherwise the filter combines
        // procedure and body laterality, and every isMeasured and getMeasurement call below uses
        // it.
        MeasurementLaterality filter = MeasurementLaterality.NONE;

        ProcedureData ps = getProsthesis().getProcedureData();
        if (ps != null) {
            filter = MeasurementLaterality.getMeasurementLaterality(ps.getProcedureLaterality(), ps
                    .getBodyLaterality());
        }

        // Both the canal diameter and the depth it was taken at are needed. If only one is
        // present, the diameter list is left unchanged.
        if (measurements.isMeasured(StaticMeasurementKey.FEMORAL_CANAL_DIAMETER_MKEY,
                filter) && measurements.isMeasured(StaticMeasurementKey
                .FEMORAL_CANAL_DIAM_DEPTH_MKEY, filter)) {
            double shaftDiam = measurements.getMeasurement(StaticMeasurementKey
                            .FEMORAL_CANAL_DIAMETER_MKEY,
                    filter);
            double measuredDepth = measurements.getMeasurement(StaticMeasurementKey
                            .FEMORAL_CANAL_DIAM_DEPTH_MKEY,
                    filter);
            // The diameter list is refilled with depth-adjusted diameters before
            // setRecommendedItem runs on the same list below, so the recommendation is made
            // against those values.
            ListState state = getListState(mStemDiamList);
            if (state != null) {
                state.setMeasuresList(getStemDiametersAtDepth(measuredDepth, state));
            }

            // For templates whose fixing method is CEMENTED, the minimum cement mantle is subtracted
            // from the measured canal diameter before the recommendation is made. For example, a
            // 14.0 canal becomes 10.0 and is then scaled to 100.
            if (getProsthesis().getProduct().getTemplateDB().getFixingMethod() == TemplateConstants.CEMENTED) {
                shaftDiam =
                        shaftDiam - MIN_CEMENT_MANTLE;
            }

            // Stem diameter values are in tenths, as in recalculateDiameters, hence the factor of
            // ten. The three recommendations below pass their measurements unscaled.
            setRecommendedItem(mStemDiamList, shaftDiam * 10.0);
        }

        // Stem length, offset and plug diameter are checked separately, so a missing measurement
        // skips only its own list.
        if (measurements.isMeasured(StaticMeasurementKey.FEMORAL_STEM_LENGTH_MKEY,
                filter)) {
            double shaftLength = measurements.getMeasurement(StaticMeasurementKey
                            .FEMORAL_STEM_LENGTH_MKEY,
                    filter);
            setRecommendedItem(mStemLengthList, shaftLength);
        }

        if (measurements.isMeasured(StaticMeasurementKey.FEMORAL_HEAD_OFFSET_MKEY,
                filter)) {
            double offset = measurements.getMeasurement(StaticMeasurementKey
                            .FEMORAL_HEAD_OFFSET_MKEY,
                    filter);
            setRecommendedItem(mStemOffsetList, offset);
        }

        if (measurements.isMeasured(StaticMeasurementKey.FEMORAL_PLUG_DIAM_MKEY, filter)) {
            double diam = measurements.getMeasurement(StaticMeasurementKey.FEMORAL_PLUG_DIAM_MKEY,
                    filter);
            setRecommendedItem(mPlugDiameterList, diam);
        }

        // Repaints once after all four checks, even when nothing was measured.
        repaint();
    }

    protected void updateFromProsthesisSpec(ProsthesisSpec prosthesisSpec) {
        // The cast throws ClassCastException for any spec that is not a HipProsthesisSpec.
        HipProsthesisSpec spec = (HipProsthesisSpec) prosthesisSpec;
        // Each list is given the code for its own field from the spec, and the spec is passed
        // along with it.
        setSelection(mStemDiamList, spec, spec.getStemDiamCode());
        setSelection(mStemLengthList, spec, spec.getStemLengthCode());
        setSelection(mStemOffsetList, spec, spec.getOffsetCode());
        setSelection(mStemTypeList, spec, spec.getStemTypeCode());
        setSelection(mStemStyleList, spec, spec.getStemStyleCode());
        setSelection(mStemSurfaceList, spec, spec.getStemSurfaceCode());
        setSelection(mPlugDiameterList, spec, spec.getPlugDiameterCode());

        setSelection(mHeadDiameterList, spec, spec.getHeadDiameterCode());
        setSelection(mHeadLengthList, spec, spec.getHeadLengthCode());
        setSelection(mSleeveTaperList, spec, spec.getSleeveTaperCode());
        setSelection(mSleeveTypeList, spec, spec.getSleeveTypeCode());

        setSelection(mShaftDiamList, spec, spec.getShaftDiamCode());
        setSelection(mShaftLengthList, spec, spec.getShaftLengthCode());
        setSelection(mShaftTypeList, spec, spec.getShaftTypeCode());
        setSelection(mShaftStyleList, spec, spec.getShaftStyleCode());
        setSelection(mShaftSurfaceList, spec, spec.getShaftSurfaceCode());

        repaint();
    }

    @Override
    public BodyAxis getMeasureProjection(int fieldID) {
        return BodyAxis.SAGITTAL;
    }

    /**
     * Each field gets its own vertical panel. A field with several options joins the first row
     * (stem fields) or the second row (sleeve and shaft fields), a field with one option is held
     * back, and a field with none is never shown. Example: five diameters and one length show only
     * the diameter column. One diameter and one length with all else empty show both.
     */
    protected void makeDisplay(boolean isStudyPanel) {
        if (!mDisplayCreated) {
            // Several-option stem fields, several-option sleeve and shaft fields, and
            // single-option fields of either group, in build order.
            List<JPanel> choicesWithStemOptions = new ArrayList<JPanel>();
            List<JPanel> choicesWithSpecialOptions = new ArrayList<JPanel>();
            List<JPanel> choicesWithASingleOption = new ArrayList<JPanel>();

            int optionCount;
            // Keep track of 1st-row items with multiple options
            JPanel diam = new JPanel();
            diam.setLayout(new BoxLayout(diam, BoxLayout.Y_AXIS));
            // The size of the list's model decides which row, if any, this panel joins.
            mStemDiamList = buildList(diam, TemplateConstants.STEM_DIAM_ID, isStudyPanel);
            optionCount = mStemDiamList.getModel().getSize();
            if (optionCount > 1) {
                choicesWithStemOptions.add(diam);
            } else if (optionCount == 1) {
                choicesWithASingleOption.add(diam);
            }

            JPanel len = new JPanel();
            len.setLayout(new BoxLayout(len, BoxLayout.Y_AXIS));
            mStemLengthList = buildList(len, TemplateConstants.HIP_STEM_LENGTH_ID, isStudyPanel);
            optionCount = mStemLengthList.getModel().getSize();
            if (optionCount > 1) {
                choicesWithStemOptions.add(len);
            } else if (optionCount == 1) {
                choicesWithASingleOption.add(len);
            }

            JPanel offset = new JPanel();
            offset.setLayout(new BoxLayout(offset, BoxLayout.Y_AXIS));
            mStemOffsetList = buildList(offset, TemplateConstants.STEM_OFFS_ID, isStudyPanel);
            optionCount = mStemOffsetList.getModel().getSize();
            if (optionCount > 1) {
                choicesWithStemOptions.add(offset);
            } else if (optionCount == 1) {
                choicesWithASingleOption.add(offset);
            }

            JPanel stemType = new JPanel();
            stemType.setLayout(new BoxLayout(stemType, BoxLayout.Y_AXIS));
            mStemTypeList = buildList(stemType, TemplateConstants.STEM_TYPE_ID, isStudyPanel);
            optionCount = mStemTypeList.getModel().getSize();
            if (optionCount > 1) {
                choicesWithStemOptions.add(stemType);
            } else if (optionCount == 1) {
                choicesWithASingleOption.add(stemType);
            }

            JPanel stemStyle = new JPanel();
            stemStyle.setLayout(new BoxLayout(stemStyle, BoxLayout.Y_AXIS));
            mStemStyleList = buildList(stemStyle, TemplateConstants.STEM_STYLE_ID, isStudyPanel);
            optionCount = mStemStyleList.getModel().getSize();
            if (optionCount > 1) {
                choicesWithStemOptions.add(stemStyle);
            } else if (optionCount == 1) {
                choicesWithASingleOption.add(stemStyle);
            }

            JPanel stemSurface = new JPanel();
            stemSurface.setLayout(new BoxLayout(stemSurface, BoxLayout.Y_AXIS));
            mStemSurfaceList = buildList(stemSurface, TemplateConstants.STEM_SURFACE_ID,
                    isStudyPanel);
            optionCount = mStemSurfaceList.getModel().getSize();
            if (optionCount > 1) {
                choicesWithStemOptions.add(stemSurface);
            } else if (optionCount == 1) {
                choicesWithASingleOption.add(stemSurface);
            }

            JPanel plugDiam = new JPanel();
            plugDiam.setLayout(new BoxLayout(plugDiam, BoxLayout.Y_AXIS));
            mPlugDiameterList = buildList(plugDiam, TemplateConstants.PLUG_DIAM_ID, isStudyPanel);
            optionCount = mPlugDiameterList.getModel().getSize();
            if (optionCount > 1) {
                choicesWithStemOptions.add(plugDiam);
            } else if (optionCount == 1) {
                choicesWithASingleOption.add(plugDiam);
            }

            // Keep track of 2nd-row items
            JPanel sleeveTaper = new JPanel();
            sleeveTaper.setLayout(new BoxLayout(sleeveTaper, BoxLayout.Y_AXIS));
            mSleeveTaperList = buildList(sleeveTaper, TemplateConstants.SLEEVE_DIAM_ID, isStudyPanel);
            optionCount = mSleeveTaperList.getModel().getSize();
            if (optionCount > 1) {
                choicesWithSpecialOptions.add(sleeveTaper);
            } else if (optionCount == 1) {
                choicesWithASingleOption.add(sleeveTaper);
            }

            JPanel sleeveType = new JPanel();
            sleeveType.setLayout(new BoxLayout(sleeveType, BoxLayout.Y_AXIS));
            mSleeveTypeList = buildList(sleeveType, TemplateConstants.SLEEVE_TYPE_ID, isStudyPanel);
            optionCount = mSleeveTypeList.getModel().getSize();
            if (optionCount > 1) {
                choicesWithSpecialOptions.add(sleeveType);
            } else if (optionCount == 1) {
                choicesWithASingleOption.add(sleeveType);
            }

            JPanel shaftSize = new JPanel();
            shaftSize.setLayout(new BoxLayout(shaftSize, BoxLayout.Y_AXIS));
            mShaftDiamList = buildList(shaftSize, TemplateConstants.SHAFT_DIAM_ID, isStudyPanel);
            optionCount = mShaftDiamList.getModel().getSize();
            if (optionCount > 1) {
                choicesWithSpecialOptions.add(shaftSize);
            } else if (optionCount == 1) {
                choicesWithASingleOption.add(shaftSize);
            }

            JPanel shaftLength = new JPanel();
            shaftLength.setLayout(new BoxLayout(shaftLength, BoxLayout.Y_AXIS));
            mShaftLengthList = buildList(shaftLength, TemplateConstants.SHAFT_LENGTH_ID,
                    isStudyPanel);
            optionCount = mShaftLengthList.getModel().getSize();
            if (optionCount > 1) {
                choicesWithSpecialOptions.add(shaftLength);
            } else if (optionCount == 1) {
                choicesWithASingleOption.add(shaftLength);
            }

            JPanel shaftType = new JPanel();
            shaftType.setLayout(new BoxLayout(shaftType, BoxLayout.Y_AXIS));
            mShaftTypeList = buildList(shaftType, TemplateConstants.SHAFT_TYPE_ID, isStudyPanel);
            optionCount = mShaftTypeList.getModel().getSize();
            if (optionCount > 1) {
                choicesWithSpecialOptions.add(shaftType);
            } else if (optionCount == 1) {
                choicesWithASingleOption.add(shaftType);
            }

            JPanel shaftStyle = new JPanel();
            shaftStyle.setLayout(new BoxLayout(shaftStyle, BoxLayout.Y_AXIS));
            mShaftStyleList = buildList(shaftStyle, TemplateConstants.SHAFT_STYLE_ID, isStudyPanel);
            optionCount = mShaftStyleList.getModel().getSize();
            if (optionCount > 1) {
                choicesWithSpecialOptions.add(shaftStyle);
            } else if (optionCount == 1) {
                choicesWithASingleOption.add(shaftStyle);
            }

            JPanel shaftSurface = new JPanel();
            shaftSurface.setLayout(new BoxLayout(shaftSurface, BoxLayout.Y_AXIS));
            mShaftSurfaceList = buildList(shaftSurface, TemplateConstants.SHAFT_SURFACE_ID,
                    isStudyPanel);
            optionCount = mShaftSurfaceList.getModel().getSize();
            if (optionCount > 1) {
                choicesWithSpecialOptions.add(shaftSurface);
            } else if (optionCount == 1) {
                choicesWithASingleOption.add(shaftSurface);
            }

            // Keep track of extras:
            JPanel extra = new JPanel();
            extra.setLayout(new BoxLayout(extra, BoxLayout.Y_AXIS));
            // makeDisplay calls this hook with component ID 1. Here it adds nothing, yet the extra
            // panel is still placed in the first row.
            buildExtraLists(1, extra, isStudyPanel);

            // Keep track of 3rd-row head items
            JPanel headPanes = new JPanel();
            // Both head lists share one horizontal panel and are not sorted by option count. The
            // pair is shown only when either list has more than one option.
            headPanes.setLayout(new BoxLayout(headPanes, BoxLayout.X_AXIS));
            // The head diameter list is built on SHELL_SOCKET_ID, which getFieldTitle maps to the
            // head diameter title.
            mHeadDiameterList = buildList(headPanes, TemplateConstants.SHELL_SOCKET_ID, isStudyPanel);
            mHeadLengthList = buildList(headPanes, TemplateConstants.HEAD_LENGTH_ID, isStudyPanel);

            boolean addedSome = false;
            // Now that that's all collected, arrange the headers & options into rows:
            JPanel stemPanes = new JPanel();
            stemPanes.setLayout(new BoxLayout(stemPanes, BoxLayout.X_AXIS));
            JPanel specialPanes = new JPanel();
            specialPanes.setLayout(new BoxLayout(specialPanes, BoxLayout.X_AXIS));

            // Several-option stem panels go first, in build order: diameter, length, offset, type,
            // style, surface, plug.
            if (!choicesWithStemOptions.isEmpty()) {
                for (JPanel panel : choicesWithStemOptions) {
                    stemPanes.add(panel);
                }
                addedSome = true;
            }
            stemPanes.add(extra);

            if (!choicesWithSpecialOptions.isEmpty()) {
                for (JPanel panel : choicesWithSpecialOptions) {
                    specialPanes.add(panel);
                }
                addedSome = true;
            }
            // addedSome is false only when no field in either row had several options. Only in
            // that case are single-option panels shown, after the extra panel in the first row.
            if (!addedSome) {
                for (JPanel panel : choicesWithASingleOption) {
                    stemPanes.add(panel);
                    addedSome = true;
                }
            }

            JPanel stemAll = new JPanel();
            stemAll.setLayout(new BoxLayout(stemAll, BoxLayout.Y_AXIS));

            stemAll.add(stemPanes);
            // The second row is added only when it has content. The first row is always added,
            // even if it holds just the extra panel.
            if (!choicesWithSpecialOptions.isEmpty()) {
                stemAll.add(specialPanes);
            }

            if (mHeadDiameterList.getModel().getSize() > 1 ||
                    mHeadLengthList.getModel().getSize() > 1) {
                stemAll.add(headPanes);
            }

            // The whole arrangement enters the inherited carrier as one vertically stacked
            // component.
            mListCarrier.add(stemAll);
        } // !mDisplayCreated
        // Set outside the guard, so the flag is true after any call.
        mDisplayCreated = true;
    }

    /**
     * A subclass can override this to add its own lists to masterPanel. This version adds nothing.
     */
    protected void buildExtraLists(int componentID, JPanel masterPanel, boolean isStudyPanel) {
    }

    /**
     * Integer-axis form. An axis code that BodyAxis rejects is logged and yields an empty Vector
     * instead of an exception.
     */
    public Vector getStemDiametersAtDepth(double depth, int template_axis) {
        try {
            return getStemDiametersAtDepth(depth, BodyAxis.getBodyAxis(template_axis));
        } catch (BodyAxis.UnknownBodyAxis ex) {
            Log.reportException(ex);
            return new Vector();
        }
    }

    /**
     * The axis is not used. The result is a new Vector of the stem diameter list's recalculated
     * diameters, empty when that list has no state.
     */
    public Vector<MeasurementItem> getStemDiametersAtDepth(double depth, BodyAxis axis) {
        Vector<MeasurementItem> diams = new Vector<>();

        ListState state = getListState(mStemDiamList);
        if (state != null) {
            diams.addAll(getStemDiametersAtDepth(depth, state));
        }
        return diams;
    }

    /**
     * Both public overloads and updateFromMeasurements reach recalculateDiameters through this
     * method.
     */
    protected Vector<MeasurementItem> getStemDiametersAtDepth(double depth, ListState state) {
        return recalculateDiameters(depth, state);
    }

    /**
     * Rebuilds each stem's diameter at the given depth from its tip diameter, length and taper.
     * Entries whose extra is not a HipProsthesisSpec, or that lack the tip or length field
     * (DONT_CARE), are dropped, so the result can be shorter than the input.
     */
    protected Vector<MeasurementItem> recalculateDiameters(double depth, ListState state) {
        Vector<MeasurementItem> calculatedMeasures = new Vector<>();

        List<MeasurementItem> measures = state.getMeasures();
        for (MeasurementItem curr : measures) {
            if (curr.getExtra() instanceof HipProsthesisSpec) {
                HipProsthesisSpec spec = (HipProsthesisSpec) curr.getExtra();
                // A missing taper angle is treated as zero, which gives the tip diameter at every
                // depth.
                int taperAngle = spec.getFieldMeasure(TemplateConstants.STEM_TAPER_ANGLE_ID);
                if (taperAngle == TemplateConstants.DONT_CARE) {
                    taperAngle = 0;
                }
                int tipDiam = spec.getFieldMeasure(TemplateConstants.STEM_DIAM_ID);
                int stemLen = spec.getFieldMeasure(TemplateConstants.HIP_STEM_LENGTH_ID);

                if ((taperAngle != TemplateConstants.DONT_CARE) &&
                        (tipDiam != TemplateConstants.DONT_CARE) &&
                        (stemLen != TemplateConstants.DONT_CARE)) {

                    // Widen the tip diameter along the taper up to the given depth
                    double taperLen = stemLen / 10.0 - depth;
                    // Stored values are divided by ten here. Example: tip 120, length 1500 and
                    // taper 60 at depth 50 give taperLen 100 and an angle of 3 degrees, so diam =
                    // 12.0 + 2 × 100 × sin 3° ≈ 22.47. A depth beyond the stem length makes
                    // taperLen negative and the result narrower than the tip.
                    double diam =
                            tipDiam / 10.0 + (2.0 * taperLen * Math.sin(Math.toRadians(taperAngle / 20.0)));

                    // Converts back to tenths, rounding half up for positive values: 22.47 becomes
                    // 224.7 + 0.5, truncated to 225.
                    int diamAtDepthmm10 = (int) (0.5 + diam * 10.0);
                    // A null result, from a spec lacking a stem diameter code or measure, leaves
                    // this stem out.
                    MeasurementItem meas = makeCalculatedMeasurement(spec, diamAtDepthmm10);
                    if (meas != null) {
                        calculatedMeasures.add(meas);
                    }
                }
            }
        }
        // Order follows state.getMeasures(), minus any dropped entries.
        return calculatedMeasures;
    }

    /**
     * Pairs the computed value with the spec's original stem diameter code and display text, so
     * the entry still names the catalog size while holding the depth-adjusted number. Returns null
     * when either the diameter measure or code is DONT_CARE.
     */
    private MeasurementItem makeCalculatedMeasurement(HipProsthesisSpec spec, int measure) {
        MeasurementItem meas = null;

        int content = spec.getFieldMeasure(TemplateConstants.STEM_DIAM_ID);
        int code = spec.getField(TemplateConstants.STEM_DIAM_ID);
        String display = spec.getFieldDisplay(TemplateConstants.STEM_DIAM_ID);
        if ((content != TemplateConstants.DONT_CARE) &&
                (code != TemplateConstants.DONT_CARE)) {
            meas = new MeasurementItem(measure, code, display, spec);
        }
        return meas;
    }

    /**
     * Delegates matching to the oversize rule in ProsthesisRecommendationUtils. probe is checked
     * against val, with prev and nextVal as its neighbouring values.
     */
    protected boolean measurementMatches(double probe, double prev,
                                         double val,
                                         double nextVal) {
        return ProsthesisRecommendationUtils.measurementMatchesOversize(probe, prev, val, nextVal);
    }

    @Override
    protected String getFieldTitle(int fieldID) {
        // The head diameter list is built on SHELL_SOCKET_ID, so that field takes the
        // HEAD_DIAM_TITLE string. Every other field keeps the inherited title.
        switch (fieldID) {
            case TemplateConstants.SHELL_SOCKET_ID:
                return mTemplateConstantsBundle.getString("HEAD_DIAM_TITLE");
            default:
                return super.getFieldTitle(fieldID);
        }
    }
}
