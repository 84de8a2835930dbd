/*
 * Lets the user calibrate the image scale by double-clicking a measurement line, circle, auto
 * marker or meter display and giving its real size in millimetres. Both entry points,
 * doubleClickedItem and ScalingActionListener, pass the measured length in user units to
 * doRescaleDialog. That method shows a modal dialog again and again until a rescale is applied,
 * the user cancels or the error branch ends it. The dialog collects the size, whether the object
 * is a marker or a ruler, and the X-ray projection and laterality; the radio-button listeners
 * write the projection and laterality straight into the TemplatingView. A marker stores the
 * physical measurement directly, while a ruler also derives the resolution and image size in mm
 * and then applies an oversize percentage. Afterwards the registered RescaleListeners get the
 * oversize ratio and all measurements are refreshed, while a view observer keeps the projection
 * selector in step with the view.
 */
package com.dranora.display;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.panel.grid.MTLGridLayoutMode;
import com.pellarix.swing.panel.grid.MTLRadioButtonGroupListener;
import com.pellarix.swing.panel.grid.MTLRadioButtonPanel;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.RescaleListener;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.ImageLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.fields.keycheck.DoubleFieldAdapter;
import com.dranora.ortho.env.Monitors;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.geometry.MDimension;
import com.dranora.ortho.gui.ProjectionSelector;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.AutoMarkerMeasure;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.MeasurementCircle;
import com.dranora.ortho.overlay.MeasurementLine;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;
import com.dranora.util.DebugUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Panel which acts on events to re-scale the image. Either using a
 * line, and asking user to indicate marker size, or rulers which exist
 * on the image and for which user is to give the size (in mm).
 */
public class ScalePanel extends VectorPanel {

    /**
     * Localised texts for every label, tooltip, dialog title and error message used below.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.display.ResBundle");
    /**
     * Supplies the resource paths of the dialog icons loaded lazily in showScaleDialog.
     */
    private static final OVResourceBundle mResImages = OVResourceBundle.getBundle("com.dranora.display.ResImages");
    /**
     Marker positioning dialog scale has a minimum of 10mm
     */
    private static final int SMALLEST_SCALE_VALUE = 10;
    /**
     Marker positioning dialog scale has a max of 1000mm
     */
    private static final int LARGEST_SCALE_VALUE = 1000;
    /**
     * Codes stored in mScaleType by the Marker and Ruler buttons; any other value, such as the
     * field's initial 0, sends doRescaleDialog to its error branch.
     */
    private static final int MARKER_VALUE = 1;
    private static final int RULER_VALUE = 2;
    /**
    Minimum measured length, in user units, accepted for calibration.
      */
    private static final double MINIMUM_MARKER_SIZE_U = 0.005;
    /**
     * These icons are static, so they are loaded the first time any panel builds a dialog and then
     * shared by every ScalePanel.
     */
    private static ImageIcon MARKER_ICON = null;
    private static ImageIcon SPACER_ICON = null;
    private static ImageIcon RULER_ICON = null;
    private static final String SCALING_TIP = mResBundle.getString("tooltip_scale_this");
    private static final DrawingLayerID LAYER_ID = DrawingLayerID.SCALING_ID;
    private static final HelpContext HELP_ID =
		Help.getContextInstance(
			  HelpContextCategoryID.SCALING
		  	, HelpContextSectionID.XRAY_TYPE
        );
    /**
     * A listener added twice sits in the list twice and is called twice per rescale, and remove
     * takes out only one entry.
     */
    protected List<RescaleListener> mRescaleListenerList = new ArrayList<RescaleListener>();
    /**
     * Holds the text of the size field, copied when Marker or Ruler is pressed and set to null on
     * Cancel; doRescaleDialog reads it after each dialog closes.
     */
    private String mScaleValue = null;
    private int mScaleType;
    /**
     * Current modal scale dialog; the button actions dispose it, which ends setVisible and returns
     * control to showScaleDialog.
     */
    private JDialog mDlg;
    /**
     * Reused for every dialog, so it keeps the last text unless showScaleDialog overwrites it; its
     * key listeners are replaced on each build.
     */
    private JTextField mScaleMeterField = new JTextField(20);
    /**
     * Created by showConfirmOversizeDialog and read back by the ruler branch after that dialog
     * returns.
     */
    private JTextField mOversizeField;
    /**
     * Rebuilt for every scale dialog; until the first one is built it is null, and the view
     * observer then skips it.
     */
    private ProjectionSelector mProjectionSelector;
    private MTLRadioButtonPanel mSideSelector;
    /**
     * Preset to true before the dialog opens, so closing the window without pressing a button
     * counts as a cancel.
     */
    private transient boolean mCancelled;
    private JButton mMarkerBtn;
    private JButton mCancelBtn;
    private ViewChangeObserver mViewChangeObserver;
    private TemplatingView mView;

   /**
    * Create ScalePanel and initialize parameters
    * @param view
    */
    public ScalePanel(TemplatingView view, boolean viewOnly) {
        // With a null view no observer is registered and mView stays null; the rescale dialog
        // reads mView, so rescaling needs a panel built with a view.
        super(mResBundle.getString("Position_this_meter"), viewOnly, LAYER_ID);
        if (view != null) {
            mView = view;
            mViewChangeObserver = new ViewChangeObserver(this);
            view.addObserver(mViewChangeObserver);
        }
    }

    /**
     * Sets the Action Listener on the drawing model
     */
    @Override
    public void setDefaultActionListener(DrawingModel model) {
        // Routes linear measurements on the scaling layer to this panel's listener, which is the
        // ScalingActionListener made by createActionListener.
        model.setDefaultActionListener(getActionListener(), LAYER_ID, Displayable.MeasureType.LINEAR_MEASURE_TYPE);
    }

    /**
     * Shows the scaling hint only while the drawing model is uncalibrated and removes it once
     * calibrated; with no view or no model the tooltip is left unchanged.
     */
    public void updateTooltip() {
        if (mView != null) {
            DrawingModel drawingModel = mView.getDrawingModel();
            if (drawingModel != null) {
                if (drawingModel.isCalibrated()) {
                    setToolTipText(null);
                } else {
                    setToolTipText(SCALING_TIP);
                }
            }
        }
    }

    /**
    * This panel handles only the DisplayListItems which are Measurements.
    * The re-scaling of the image applies to all other measures.
    */
    public boolean doubleClickedItem(DisplayListItem item, int hitX, int hitY) {
        // Offer re-scaling only if MeasurementLine, or MeasurementCircle or AutoMarkerMeasure
        // Do not bother to re-scale image if this is an archive
        if ((item instanceof MeasurementLine || item instanceof MeasurementCircle
                || item instanceof AutoMarkerMeasure) && !(Series.getCurrentSeries().isArchive())) {

            // text stays null unless the calibrated status equals 3, in which case the current
            // length converted to mm and formatted by Measurements.formatValue is prefilled in the
            // field. The result of doRescaleDialog is passed on, so false here means the user
            // cancelled.
            String text = null;
            double uMeas = item.getMeasure();
            Scaling sm = getDrawingModel().getScaling();
            if (sm.getCalibratedStatus() == 3) {
                double measMM = sm.usrToMm(uMeas);
                text = Measurements.formatValue(measMM, 1, true);
            }

            // this will trigger measurement re-scaling also
            return doRescaleDialog(uMeas, text, hitX, hitY);
        }
        // Any other item type, and any item in an archive series, gets no dialog and returns true.
        return true;
    }

    @Override
    protected VectorPanel.DisposableActionListener createActionListener() {
        return new ScalingActionListener(this);
    }

    /**
     Add someone to hear when the oversize is changed.
      */
    public void addRescaleListener(RescaleListener listener) {
        mRescaleListenerList.add(listener);
    }

    /**
     Remove someone from hearing when the oversize is changed.
      */
    public void removeRescaleListener(RescaleListener listener) {
        mRescaleListenerList.remove(listener);
    }

    private ProjectionSelector getProjectionSelector() {
        return mProjectionSelector;
    }

    /**
     Fires a "reScaleTo" event to everyone currently registered as a listener.
      */
    private void fireRescaleEvent(double oversizeRatio) {
       // Listeners are called in registration order on the calling thread; one that throws stops
       // the remaining ones from hearing the event.
       Iterator<RescaleListener>i = mRescaleListenerList.iterator();
       while (i.hasNext()) {
          RescaleListener l = i.next();
          l.reScaleTo(oversizeRatio);
       }
    }

    /**
     Tells all the measurements that things have changed, and the panel
       needs to redraw itself.
    */
    private void triggerRescale() {
        // Listeners receive the new oversize ratio first, and only then does the model recompute
        // every measurement.
        DrawingModel model = getDrawingModel();
        fireRescaleEvent(model.getScaling().getOversizeRatio());
        model.updateAllMeasurements(null);
    }

    /**
    * Change the scale of the image.
    * 1/ Query user which item is used for scaling and validate input.
    * 2/ Query user for the size/No. X-Ray view and laterality of the measure item
    * 3/ Use size and X-Ray info to compute the mm/pixel (resolution)
    *
    * @param measuredVal the measured length in user units.
    * @param displayedLength the length value, formatted in the screen display
    */
    private boolean doRescaleDialog(double measuredVal, String displayedLength, int hitX, int hitY) {
        // Returns false only when the scale dialog is cancelled; every other exit, including the
        // too-small error and the error branch, returns true.
        boolean performedRescale = false;

        // Lengths under 0.005 user units are refused before any dialog: 0.004 shows
        // Measure_Too_Small and returns true.
        if (measuredVal < MINIMUM_MARKER_SIZE_U) {
            String message = mResBundle.getString("Measure_Too_Small");
            OVDialogFactory.showMessage(message, OVDialogType.ERROR);
            return true;
        }
        String scaleDialogString = mResBundle.getString("Please_enter_the_size");
        // Step 1/
        while(!performedRescale) {
            // Each pass rebuilds and shows the modal dialog; every validation failure below uses
            // continue to come back here.
            if (showScaleDialog(scaleDialogString, displayedLength, hitX, hitY)) {
                return false;
            }

            // Keeping the typed text means a rejected value reappears in the field on the next
            // pass instead of the default size.
            displayedLength = mScaleValue;
            if (mScaleValue == null) {
                break;
            }

            // A projection must be set both in the view and in the selector; otherwise the else
            // branch shows Please_indicate_view and the loop asks again.
            if (mView.getCurrentXrayView() != XrayView.NOT_SET && mProjectionSelector.hasSelectedXrayView()) {
                if (mView.getXrayLaterality() == ImageLaterality.NOT_SET) {
                    String msg = mResBundle.getString("select_xray_laterality");
                    OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
                    continue;
                } else if (!validateChoosenLaterality()) {
                    continue;
                }

                DrawingModel model = getDrawingModel();
                // Passes the model's own-resolution flag to the scaling before either branch
                // stores a new measurement.
                model.getScaling().setImageResolution(model.hasOwnResolution());
                //  Step 2/ parse and validate the size of the measure item
                double sizeInMM;
                try {
                    // A parse failure shows no_number_entered for empty text or not_a_number
                    // otherwise, and the loop opens the dialog again.
                    sizeInMM = NumberParser.parseDouble(mScaleValue);
                } catch (ParseException e) {
                    showIncorrectValueDialog(mScaleValue);
                    continue;
                }
                // A number outside 10 to 1000 mm is reported by validateScaleValue and also sends
                // the loop round again.
                if (!validateScaleValue(sizeInMM)) {
                    continue;
                }

                switch (mScaleType) {
                    case MARKER_VALUE:
                        // Marker: the measured user length is paired directly with the typed size
                        // in mm and the scaling is flagged as set by marker.
                        model.getScaling().setPhysicalMeasurement(measuredVal, sizeInMM);
                        model.getScaling().setScaledByMarker(true);
                        triggerRescale();
                        performedRescale = true;
                        break;
                    case RULER_VALUE:
                        // If the oversize dialog is cancelled the switch ends with
                        // performedRescale still false, so the scale dialog opens again.
                        if (showConfirmOversizeDialog(mResBundle.getString("Please_enter_the"))) { // Confirm the oversize
                            String textValue = mOversizeField.getText();
                            // Internal rescaling recalculates the scaling values in the model
                            // First computation: the real physical measure of the rulers distances
                            Dimension dim = model.getImageSizeInPixels();
                            int imgWidthPix = dim.width;
                            int imgHeightPix = dim.height;
                            // The longer image side turns user units into image pixels. Example: a
                            // 2000 x 1500 image, 0.05 units and 50 mm give 100 px, res 2 px per mm
                            // and an image size of 1000 x 750 mm.
                            int dominant = imgWidthPix > imgHeightPix ? imgWidthPix : imgHeightPix;
                            double measuredValPix = dominant * measuredVal; // pixels as in image file
                            double res = measuredValPix / sizeInMM;
                            Double resolution = new Double(res);
                            MDimension imageSizeMM = new MDimension(imgWidthPix / res, imgHeightPix / res); // mm
                            model.getScaling().setImageSizeMM(imageSizeMM);
                            // Image size and resolution are stored before the oversize text is
                            // parsed, so they stay set even if that parse fails and the dialog
                            // repeats.
                            model.setResolution(resolution);
                          // Step 3/ Second computation: correct the measure for the oversize
                          // Save new values to model for result
                            try {
                                double val = NumberParser.parseDouble(textValue);
                                // Scales the length by val percent: with val 110 the 0.05 units
                                // above become 0.05 / (100 / 110) = 0.055 before being paired with
                                // the typed size.
                                measuredVal = measuredVal / (100 / val);
                                model.getScaling().setPhysicalMeasurement(measuredVal, sizeInMM);
                                model.getScaling().setScaledByMarker(false);
                                triggerRescale();
                                performedRescale = true;

                            } catch (ParseException e) {
                                // A bad oversize text leaves performedRescale false, so after the
                                // message the loop shows the scale dialog again.
                                showIncorrectValueDialog(textValue);
                            }
                        }
                        break;
                    default:
                        // neither the Ruler nor Marker button has been selected. This is an error. Tell
                        // the user and stop
                        String message = mResBundle.getString("Im_sorry_you_must");
                        OVDialogFactory.showMessage(message, OVDialogType.ERROR);
                        performedRescale = true;
                        break;
                }
            } else {
                String msg = mResBundle.getString("Please_indicate_view");
                OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
            }
        }

        return true;
    }


    /**
     * Only a bilateral image seen in the ML or LM projection needs confirmation; answering no
     * returns false and doRescaleDialog shows its dialog again.
     */
    private boolean validateChoosenLaterality() {
        boolean valid;
        if ((mView.getXrayLaterality() == ImageLaterality.BILATERAL)
                && (mView.getCurrentXrayViewProjection() == XrayView.ML
                || mView.getCurrentXrayViewProjection() == XrayView.LM)) {
            valid = OVDialogFactory.showConfirmationYesNo(this,
                    mResBundle.getString("central_bilateral_warning"),
                    mResBundle.getString("Scaling_warning"), OVDialogType.WARNING);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * User provided size has to be between 10 and 1000mm
     *
     * @param sizeInMM size value in mm. must be positive
     *
     */
    private boolean validateScaleValue(double sizeInMM) {
        // Both bounds are inclusive: 10 and 1000 pass, 9.9 gives size_toosmall and 1000.1 gives
        // size_toobig; either message receives both bounds as arguments.
        String messageI18NCode = null;
        if (sizeInMM < SMALLEST_SCALE_VALUE) {
            messageI18NCode = "size_toosmall";
        } else if (sizeInMM > LARGEST_SCALE_VALUE) {
            messageI18NCode = "size_toobig";
        }

        if (messageI18NCode != null) {
            I18NString[] messsageArgs = new I18NString[]{
                I18NString.getI18NString(SMALLEST_SCALE_VALUE),
                I18NString.getI18NString(LARGEST_SCALE_VALUE)
            };
            String msg = mResBundle.getString(messageI18NCode, messsageArgs);
            OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
            return false;
        }
        return true;
    }

    /**
     * An empty text gets its own message; any other text is quoted back inside not_a_number.
     */
    private static void showIncorrectValueDialog(String textValue) {
        String message;
        if (textValue.length() == 0) {
            message = mResBundle.getString("no_number_entered");
        } else {
            message = mResBundle.getString("not_a_number", I18NString.getI18NString(textValue));
        }
        OVDialogFactory.showMessage(message, OVDialogType.ERROR);
    }

    /**
     * Retrieve input from user on the nature and value of the measure item (ruler/marker
     * and value) and X-Ray view and laterality.
     * Description of components used:
     * 1. mProjectionSelector: for the view
     * 2. mSideSelector: for the laterality
     * 3. mScaleMeterField: for the size entered by user
     */
    private boolean showScaleDialog(String message, String scaleValue, int hitX, int hitY) {
        // Built without buttons because they do not exist yet; its fields are filled further down,
        // and keyPressed needs them set before a key reaches the selectors.
        DialogKeyAdapter keyListener = new DialogKeyAdapter(null, null);
        // Prefill order for the size field: the text passed in, else the preferred default marker
        // size if positive, else empty.
        double size = OVPreferences.getDefaultMarkerSize();

        mCancelled = true;
        if (scaleValue != null) {
            mScaleMeterField.setText(scaleValue);
        } else if (size > 0) {
            mScaleMeterField.setText(NumberParser.asString(size));
        } else {
            mScaleMeterField.setText("");
        }
        // view is the current series' view and drives the enabled state and the laterality
        // listener, while the projection selector and the laterality choices use mView.
        TemplatingView view = Series.getCurrentSeries().getCurrentView();
        mProjectionSelector = new ProjectionSelector(
                mView
                , new ProjectionActionListener(mView)
                , HELP_ID
            );

        mProjectionSelector.addKeyListener(keyListener);

        // if it IS scaled disable, otherwise enable.
        mProjectionSelector.setEnabled(!view.isScaled());

        // create the laterality selector
        mSideSelector = new MTLRadioButtonPanel();
        mSideSelector.addKeyListener(keyListener);
        // Laterality choices come from ImageLaterality; a central-only view is forced to BILATERAL
        // and its selector disabled, as is the selector of any view already scaled.
        mSideSelector.setMode(1, MTLGridLayoutMode.ROW);
        mSideSelector.setOptions(ImageLaterality.getIterator());
        if (mView.isCentralOnly()) {
            mSideSelector.setSelectedItem(ImageLaterality.BILATERAL);
        } else {
            mSideSelector.setSelectedItem(mView.getXrayLaterality());
        }
        // Selecting a laterality writes it into the view at once, before the dialog is confirmed.
        mSideSelector.setListener(new LateralityActionListener(view));
        mSideSelector.setEnabled(!view.isScaled() && !mView.isCentralOnly());

        // Add to JOptionPane as an object of type Component. View and laterality are provided by the user
        JPanel viewPanel = new JPanel();
        viewPanel.setLayout(new BoxLayout(viewPanel, BoxLayout.X_AXIS));
        JLabel tvLabel = new JLabel(mResBundle.getString("Xray_direction"));
        tvLabel.setFont(OVFontFactory.STANDARD_FONT.getFont());
        viewPanel.add(tvLabel);
        viewPanel.add(Box.createHorizontalStrut(3));
        viewPanel.add(mProjectionSelector);

        JPanel lateralityPanel = new JPanel();
        lateralityPanel.setLayout(new BoxLayout(lateralityPanel, BoxLayout.X_AXIS));
        JLabel lateralityLabel = new JLabel(mResBundle.getString("Xray_laterality"));
        lateralityLabel.setFont(OVFontFactory.STANDARD_FONT.getFont());
        lateralityPanel.add(lateralityLabel);
        lateralityPanel.add(Box.createHorizontalStrut(3));
        lateralityPanel.add(mSideSelector);

        // Each icon is loaded only once, the first time it is still null.
        if (MARKER_ICON == null) {
            String iconPath = mResImages.getString("icons_dialogs_Marker");
            OVIconHolder resourceHolder = ResourceLoaderJAR.getResourceAsIconHolder(iconPath, OVHolderLoaderType.NOW);
            MARKER_ICON = resourceHolder.getIcon();
        }
        if (SPACER_ICON == null) {
            String iconPath = mResImages.getString("icons_dialogs_spacer");
            OVIconHolder resourceHolder = ResourceLoaderJAR.getResourceAsIconHolder(iconPath, OVHolderLoaderType.NOW);
            SPACER_ICON = resourceHolder.getIcon();
        }
        if (RULER_ICON == null) {
            String iconPath = mResImages.getString("icons_dialogs_Ruler");
            OVIconHolder resourceHolder = ResourceLoaderJAR.getResourceAsIconHolder(iconPath, OVHolderLoaderType.NOW);
            RULER_ICON = resourceHolder.getIcon();
        }

        JLabel messageLabel = new JLabel(message);
        messageLabel.setFont(OVFontFactory.STANDARD_FONT.getFont());
        mMarkerBtn = new JButton(" " + mResBundle.getString("Marker"), MARKER_ICON);
        mMarkerBtn.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
        mCancelBtn = new JButton(mResBundle.getString("Cancel"), SPACER_ICON);
        // Wires the real buttons into the adapter made above, so Enter and Escape in the selectors
        // act as Marker and Cancel.
        keyListener.mInnerMarkerBtn = mMarkerBtn;
        keyListener.mInnerCancelBtn = mCancelBtn;
        // Dropping every key listener first stops listeners from piling up on the reused field
        // across repeated dialogs.
        KeyListener[] kl = mScaleMeterField.getKeyListeners();
        for (int i = 0; i < kl.length; i++) {
            mScaleMeterField.removeKeyListener(kl[i]);
        }
        mScaleMeterField.addKeyListener(new MeterContentFieldListener(mMarkerBtn, mCancelBtn, mDlg));

        Object[] dialogComponents = new Object[] {messageLabel, mScaleMeterField, viewPanel, lateralityPanel};
        mMarkerBtn.setToolTipText(mResBundle.getString("Click_this_button_if"));
        // Marker and Ruler differ only in the scale type they record; both clear mCancelled, copy
        // the field text and dispose the dialog so setVisible returns.
        mMarkerBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                mCancelled = false;
                mScaleType = MARKER_VALUE;
                mScaleValue = mScaleMeterField.getText();
                mDlg.dispose();
            }
        });

        JButton rulerBtn = new JButton(" " + mResBundle.getString("Ruler"), RULER_ICON);
        rulerBtn.setToolTipText(mResBundle.getString("Click_this_button_if1"));
        rulerBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mCancelled = false;
                mScaleType = RULER_VALUE;
                mScaleValue = mScaleMeterField.getText();
                mDlg.dispose();
            }
        });

        JButton helpBtn = new JButton(mResBundle.getString("Help"), SPACER_ICON);
        helpBtn.setToolTipText(mResBundle.getString("Click_this_button_if3"));

        // Captured so the anonymous help listener can use this panel as the parent of its message.
        final Component parent = this;
        helpBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                OVDialogFactory.showMessage(parent, mResBundle.getString("Scale_dailog_help"), mResBundle.getString("Help"), OVDialogType.INFORMATION);
            }
        });

        mCancelBtn.setToolTipText(mResBundle.getString("Click_this_button_if2"));
        // Cancel also nulls mScaleValue, so doRescaleDialog sees the cancel both from the return
        // value and from the value field.
        mCancelBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                mCancelled = true;
                mScaleValue = null;
                mDlg.dispose();
            }
        });

        // Passing the buttons as options replaces JOptionPane's own buttons; the pane's selected
        // value is never read, because the button actions record the choice.
        JButton[] buttons = new JButton[] {mMarkerBtn, rulerBtn, helpBtn, mCancelBtn};
        JOptionPane pane = new JOptionPane(
                dialogComponents
                , JOptionPane.QUESTION_MESSAGE
                , JOptionPane.YES_NO_OPTION
                , null
                , buttons, null);
        pane.addKeyListener(new DialogKeyAdapter(mMarkerBtn, mCancelBtn));
        pane.setBackground(OVColorFactory.getBackgroundColor());
        pane.updateUI();
        // createDialog gives a modal dialog owned by this panel, so setVisible below blocks until
        // a button disposes it or the window is closed.
        mDlg = pane.createDialog(this, mResBundle.getString("Scale_Image"));

        mDlg.setFont(OVFontFactory.STANDARD_FONT.getFont());
        mDlg.pack();
        // Places the dialog 30 px right of the hit point with its bottom at the hit point's
        // height, in screen coordinates. Example: panel at 100,200, hit at 50,80 and dialog height
        // 150 give 180,130 before Monitors.validateBounds supplies the final position.
        int x = getLocationOnScreen().x + hitX + 30;
        int y = getLocationOnScreen().y + hitY - mDlg.getHeight();
        Rectangle before = new Rectangle(x, y, mDlg.getWidth(), mDlg.getHeight());

        Rectangle after = Monitors.validateBounds(before, mDlg.getWidth(), mDlg.getHeight());
        mDlg.setLocation(after.x, after.y);
        // Selecting the whole prefilled text lets typing replace it directly.
        mScaleMeterField.requestFocus();
        mScaleMeterField.setSelectionStart(0);
        mScaleMeterField.setSelectionEnd(mScaleMeterField.getText().length());
        mDlg.setVisible(true);
        // Read after the modal dialog closes: true unless Marker or Ruler was pressed.
        return mCancelled;
    }

   /**
    Shows a dialog asking the user the new oversize they want set
    as their TemplatingView's value.
     @param message The message shown to the user.
     @return <STRONG>TRUE</STRONG> if the new oversize was set;
      <STRONG>FALSE</STRONG> otherwise.
    */
    private boolean showConfirmOversizeDialog(String message) {
        // The field is recreated on each call, starting from the view's current oversize text.
        boolean retval = false;
                        
        mOversizeField = new JTextField(mView.getOversizeTextField(), 20);

        // Ask again until a valid oversize is entered or the user cancels.
        boolean optionButton;
        optionButton = confirmOversizeDialog(message);
        // Loops while the user presses OK: text that does not parse, or that setOversizeTextField
        // rejects, reopens the input with the text kept. Cancel makes optionButton false and ends
        // the loop, so the method returns true only for an accepted value.
        while (optionButton) { // Confirm the oversize
            try {
                double value = NumberParser.parseDouble(mOversizeField.getText());
                boolean checkOversize = mView.setOversizeTextField(value);
                if (checkOversize) {
                    retval = true; // value accepted, leave the loop
                    break;
                }
            } catch (ParseException ex) {
                // not a number: ask again

            }
            optionButton = confirmOversizeDialog(message);
        }

        // retval, if set true, has precedence over optionButton, which may be false
        // when the user cancelled
        return retval ? retval : optionButton;
    }

    /**
     * A null result from the input dialog counts as Cancel and leaves the field unchanged; any
     * other text, even an empty one, is stored and reported as OK.
     */
    private boolean confirmOversizeDialog(String message) {

        String oversizeValue = OVDialogFactory.showInputTextOKCancel(
                this
                , mResBundle.getString("Confirm_Oversize")
                , message
                , mOversizeField.getText()
                );
        if (oversizeValue != null) {
            mOversizeField.setText(oversizeValue);
            return true;
        }
        return false;
    }

    /**
    * This panel draws its display list.
    */
    @Override
    public boolean drawingDisplayList() {
        return true;
    }

    @Override
    public void dispose() {
        // Detaches the observer from the view before mView is nulled, then releases listeners and
        // components; the listener list is nulled, so the panel must not be used after this.
        super.dispose();
        mDlg = null;
        mOversizeField = null;
        if (mViewChangeObserver != null) {
            if (mView != null) {
                mView.deleteObserver(mViewChangeObserver);
            }
            mViewChangeObserver.dispose();
            mViewChangeObserver = null;
        }
        DisposeUtils.clearCollection(mRescaleListenerList);
        mRescaleListenerList = null;
        if (mScaleMeterField != null) {
            // Removes the field's key listeners, which hold the dialog buttons.
            KeyListener[] kl = mScaleMeterField.getKeyListeners();
            for (int i = 0; i < kl.length; i++) {
                mScaleMeterField.removeKeyListener(kl[i]);
            }
            mScaleMeterField = null;
        }
        DisposeUtils.dispose(new MTLDisposable[]{mProjectionSelector, mSideSelector});
        mProjectionSelector = null;
        mSideSelector = null;
        // Removing the anonymous action listeners drops their references to this panel.
        if (mCancelBtn != null) {
            ActionListener[] listners = mCancelBtn.getActionListeners();
            for (int i = 0; i < listners.length; i++) {
                mCancelBtn.removeActionListener(listners[i]);
            }
            mCancelBtn = null;
        }
        if (mMarkerBtn != null) {
            ActionListener[] listners = mMarkerBtn.getActionListeners();
            for (int i = 0; i < listners.length; i++) {
                mMarkerBtn.removeActionListener(listners[i]);
            }
            mMarkerBtn = null;
        }
        mView = null;
    }
    
    /**
     * Maps Enter to Marker and Escape to Cancel for the dialog pane and the selectors; the event
     * is not consumed, so other listeners still see it.
     */
    private static class DialogKeyAdapter extends KeyAdapter {

        protected JButton mInnerMarkerBtn;
        protected JButton mInnerCancelBtn;

        public DialogKeyAdapter(JButton markerBtn, JButton cancelBtn) {
            mInnerMarkerBtn = markerBtn;
            mInnerCancelBtn = cancelBtn;
        }

        @Override
        public void keyPressed(KeyEvent e) {
            // we want the key updated, so do NOT consume the event
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                mInnerMarkerBtn.doClick();
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                mInnerCancelBtn.doClick();
            }
        // for all other key events, do nothing, other components
        // will see it
        }

    }
        /**
        Validate the input to be a number: nothing else.
          */
    private static class MeterContentFieldListener extends DoubleFieldAdapter {

        protected JButton mInnerMarkerBtn;
        protected JButton mInnerCancelBtn;

        public MeterContentFieldListener(JButton markerBtn, JButton cancelBtn, java.awt.Component component) {
            super(component);
            mInnerMarkerBtn = markerBtn;
            mInnerCancelBtn = cancelBtn;
        }

        @Override
        public void keyPressed(KeyEvent e) {
            // Enter and Escape press the buttons and skip the superclass, so they never reach the
            // number check.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                mInnerMarkerBtn.doClick();
                return; // stop here - do not apply any more
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                mInnerCancelBtn.doClick();
                return; // stop here - do not apply any more
            }
            super.keyPressed(e); // applies validation
        }
    }

    /**
     * Attached to the view in the constructor; when the view notifies with a TemplatingView
     * argument, its projection is copied into the latest dialog's selector, if one exists. Other
     * arguments are ignored.
     */
    private static class ViewChangeObserver implements Observer {

        private ScalePanel mParentScalePanel;

        public ViewChangeObserver(ScalePanel scalePanel) {
            mParentScalePanel = scalePanel;
        }

        public void update(Observable o, Object arg) {
            if (arg instanceof TemplatingView) {
                TemplatingView view = (TemplatingView) arg;
                ProjectionSelector projectionSelector = mParentScalePanel.getProjectionSelector();
                if (projectionSelector != null) {
                    projectionSelector.setSelectedXrayView(view.getCurrentXrayViewProjection());
                }
            }
        }

        /**
         * Called by ScalePanel.dispose after the observer is removed from the view.
         */
        private void dispose() {
            mParentScalePanel = null;
        }

    }

    /**
     * Handles actions from a MeterDisplay the same way doubleClickedItem handles measurement
     * items, but uses the unscaled length and the meter's own position for the dialog. Other
     * sources are ignored, and the dialog result is discarded.
     */
    private static class ScalingActionListener implements DisposableActionListener {

        // Double-click on a MeterDisplay item: re-scaling
        private ScalePanel mParent;

        private ScalingActionListener(ScalePanel parent) {
            mParent = parent;

        }

        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            if (src instanceof MeterDisplay) {
                MeterDisplay meter = (MeterDisplay) src;
                String text = null;
                double uMeas = meter.getUnscaledLength();
                Scaling sm = mParent.getDrawingModel().getScaling();
                if (sm.getCalibratedStatus() == 3) {
                    double measMM = sm.usrToMm(uMeas);
                    text = Measurements.formatValue(measMM, 1, true);
                }
                mParent.doRescaleDialog(
                        ((MeterDisplay) src).getUnscaledLength(),
                        text,
                        meter.getX(),
                        meter.getY()
                 );
            }
        }

        /**
         * Drops the panel reference.
         */
        public void dispose() {
            mParent = null;
        }

    }

    /**
     * Writes the chosen projection into the view at once and resets the help context; the redraw
     * is queued with invokeLater so it runs after the current event is handled.
     */
    private static class ProjectionActionListener implements MTLRadioButtonGroupListener {

        private TemplatingView mInnerView;

        public ProjectionActionListener(TemplatingView view) {
            mInnerView = view;
        }

        public void radioButtonChanged(Object selectedObject) {
            XrayView xrayView = (XrayView) selectedObject;
            mInnerView.setXrayView(xrayView);
            Help.setHelpContext(HELP_ID);
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    mInnerView.updateDisplay(false);
                }
            });
            DebugUtils.println("XRayViewSelector.ProjectionPanel.actionPerformed() set to " + xrayView);
        }

    }

    /**
     * Same pattern for laterality: the view is updated at once, the help context is reset and the
     * redraw is queued for later on the event thread.
     */
    private static class LateralityActionListener implements MTLRadioButtonGroupListener {

        private TemplatingView mInnerView;

        public LateralityActionListener(TemplatingView view) {
            mInnerView = view;
        }

        public void radioButtonChanged(Object selectedObject) {
            ImageLaterality laterality = (ImageLaterality) selectedObject;
            mInnerView.setXrayLaterality(laterality);
            Help.setHelpContext(HELP_ID);
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    mInnerView.updateDisplay(false);
                }
            });
			DebugUtils.println("XRayViewSelector.LateralityPanel.actionPerformed() set to " + laterality);
        }

    }

}
