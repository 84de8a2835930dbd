package com.dranora.ortho.postop;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OptionalDataException;
import java.text.ParseException;

/**
 * The tool used to provide centering information for the beam,
 * and estimates of the location of the X-Ray source
 * during imaging.
 */

public class BeamCenter extends PostOpWizard {

    /** The static resource bundle used in this class */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle( "com.dranora.ortho.postop.ResBundle");

    /** The names for this component when used as a tool */
    private static final String TOOL_NAME = "Beam_Marker_Tool";
    /**
     * The localized name is looked up once, when the class loads, and is shared by both
     * constructors.
     */
    private static final String TOOL_I18N_NAME = mResBundle.getString(TOOL_NAME);

    /** The indexes of the beam marker handles - only one is visible for this component */
    public static final int BEAM_MARKER = 0;
    public static final int HEIGHT_LABEL = 1;
    public static final int HANDLE_COUNT = 2;

    /** The offset for the height label */
    private static final int LABEL_OFFSET = 20;

    /** The source height, in cm - the initial value is set in the main constructor */
    private double mSourceHeightCm;

    /** The label used to display the source height */
    protected transient LabelFigure mSourceHeightLabel;

    /**
     * Constructor - does most of the work!
     * @param view The view in which the tool will be instantiated
     * @param id The identifier passed on to the wizard
     */
    public BeamCenter(TemplatingView view, int id) {
        // HANDLE_COUNT sizes the handle array, so it must stay one more than the highest index,
        // HEIGHT_LABEL.
        super(TOOL_I18N_NAME, view, HANDLE_COUNT, id,
              MeasurementLaterality.BILATERAL);

        // Get the default source height for future display
        mSourceHeightCm = OVPreferences.getXraySourceHeightCM();
    }

    /** Constructor used for blank instantiations */
    public BeamCenter() {
        // The height stays 0 until a 9042 entry is restored. Nothing reads preferences on this
        // path.
        super(TOOL_I18N_NAME);
    }

    /** @return - the tool name */
    public String toString() { return TOOL_NAME; }

    /**
     * Provides the data archive for this component.
     * @param save The save mechanism
     * @exception IOException IOException should something not go 'according to plan'...
     * @exception ClassNotFoundException Not likely to happen
     */
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException,
                                                          ClassNotFoundException {
        // Save base class data
        super.saveObjectArchiveData(save);

        // Save distance data
        save.writeDouble( mSourceHeightCm, BEAM_CENTER_TOOL_XRAYHEIGHT_ARC);
    }

    /** @return - the key to improve archive efficiency */
    protected int getArchiveKey() { return POSTOP_BEAM_CENTER_ARC; }

    /**
     * Continues building the object from an archive.
     * @param restore The restore mechanism
     * @exception OptionalDataException Data other than an object was read.
     * @exception IOException IOException should something not go 'according to plan'...
     * @exception ClassNotFoundException Not likely to happen
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws
                                                                   OptionalDataException,
                                                                   ClassNotFoundException,
                                                                   IOException {
        // The class ID picks the field. 9042 must stay equal to the tag written in
        // saveObjectArchiveData, or a saved height is passed to the base class instead of
        // restored. 9041 entries are read past and discarded.
        switch( restore.getClassID()) {
            // Skip this entry
            case( 9041):
                restore.skipKnownObject();
                break;

            case( 9042):
                mSourceHeightCm = restore.readDouble();
                break;

            default:
                // Possibly a basic data class
                super.restoreObjectArchiveData( restore);
                // Any other ID belongs to the base class data, so unknown tags are never lost
                // here.
                break;
        }
    }//restoreObjectArchiveData

    /**
     * Does an action, proceeded by setting up appropriate labels
     * @param view Indicates the action view - a TemplatingView
     */
    public void restoreToAction( Object view) {
        // Make sure labels are made
        makeLabels();
        // The label is transient, so it is not in the archive. It has to be rebuilt before the
        // base class acts on the restored figures.
        super.restoreToAction( view);
    }//restoreToAction

    /** @return - the applicable axes for this tool */
    public BodyAxis[] getAppropriateAxis() {
        return BodyAxis.ALL.getSingletonArray();
    }

    /** @return - what laterality this tool pertains to */
    public MeasurementLaterality[] getAppropriateLaterality() {
        return MeasurementLaterality.BILATERAL.getSingletonArray();
    }

    /** @return - the help context associated with this tool */
    public HelpContext getHelpContext() {
        return Help.getContextInstance( HelpContextCategoryID.POSTOP,
                                        HelpContextSectionID.BEAM_CENTER);
    }

    /**
     * Creates the handles list.
     * This tool uses a single visible handle.
     * A label is formed which indicates the source height.
     * @param left Indicates whether building the left wizard
     */
    protected void buildHandlesList( boolean /* ignored */ left) {
        DrawingModel model = getDrawingModel();

        if( model.isKeyLocationSet( "BeamCenterEstimate")) {
            // Pick up the beam center estimate
            UPoint pubis = model.getKeyLocation( "BeamCenterEstimate").getPosition();
            // Make the single center handle at the same position as the estimate marker
            mHandles[ BEAM_MARKER] = new Handle( getDrawingModel(), "BeamCenter", pubis);

        } else {
            mHandles[ BEAM_MARKER] = new Handle( getDrawingModel(), "BeamCenter");

            // Center in both axes on the flip axis
            ULine centerScreen = getDrawingModel().getFlipAxis();
            // Without an estimate, the marker is set to the midpoint of the flip axis, which
            // centers it on the screen in both axes.
            UPoint mid = centerScreen.midPoint();
            mHandles[ BEAM_MARKER].setUserPoint( mid);
        }

        // Create a dummy height label handle
        mHandles[ HEIGHT_LABEL] = new Handle( getDrawingModel());
        // This handle never shows. It only anchors the height label and the line, and setDerived
        // computes its position from the marker.
        mHandles[ HEIGHT_LABEL].setVisible( false);

        // Create label
        makeLabels();

        // This must follow the handle set-up above, since setDerived reads the marker's display
        // point and moves the label handle.
        setDerived();
    }//buildHandlesList

    /**
     * Adds a beam measurement.
     */
    public void updateWizardMeasurements() {
        TemplatingView view = getView();
        // The current height is recorded as the source distance measurement, under this tool's
        // laterality.
        view.getMeasurements().addMeasurement( StaticMeasurementKey.XRAY_SOURCE_DISTANCE_MKEY,
                                               getLaterality(),
                                               view,
                                               mResBundle.getString( "xray_source_height"),
                                               mSourceHeightCm,
                                               uncalSpace(),
                                               14);
    }//updateWizardMeasurements


    /**
     * Makes a value label which displays the source height, in cm.
     * It can be clicked on for changing the source height.
     */
    private void makeLabels() {
        // Make a line
        mFigureList.addFigure( new LineFigure( BEAM_MARKER, HEIGHT_LABEL));

        // Make a label
        mSourceHeightLabel = new LabelFigure( HEIGHT_LABEL,
                                              new MeterDisplay( "???"));
        mSourceHeightLabel.setToolTipText( mResBundle.getString( "The_distance_in_cm"));

        // Allow to be clicked on to change value
        mSourceHeightLabel.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt) {
                // We'll use this to ask for a user value
                // We'll loop here until we have a user value, which can be parsed
                // and which falls between reasonable limits
                // Distance is 20 to 300 cm
                int heightCm = (int) mSourceHeightCm;
                String message = mResBundle.getString( "Please_enter_the");
                String text = NumberParser.asString( heightCm);
                String reply = OVDialogFactory.showInputTextOKCancel( MainFrame.getCurrentDataPanel(),
                                                                      message,
                                                                      text);
                // A null reply means Cancel. The loop then ends and the stored height is left
                // unchanged.
                while( reply != null) {
                    // Try to parse the number
                    boolean inputOK = false;
                    int dist = 0;
                    try {
                        dist = NumberParser.parseInteger( reply);
                        inputOK = true;
                    } catch( ParseException ex) {
                        // Inform that the number was invalid
                        String msg = mResBundle.getString( "You_must_enter_a");
                        OVDialogFactory.showMessage( MainFrame.getCurrentDataPanel(),
                                                     msg,
                                                     OVDialogType.ERROR);
                    }

                    // If we have a valid input, check range
                    if( inputOK) {
                        // The limits are inclusive: 20 and 300 are accepted, 19 and 301 are
                        // rejected. A rejected value comes back as the prefilled text of the next
                        // prompt.
                        if( dist < 20 || dist > 300) {
                            // Inform that the number was not in range
                            String msg = mResBundle.getString( "You_must_enter_a1");
                            OVDialogFactory.showMessage( MainFrame.getCurrentDataPanel(),
                                                         msg,
                                                         OVDialogType.ERROR);

                       } else {
                            // We have a good distance - save it, update the measurement
                            // and update the display
                            mSourceHeightCm = dist;
                            // The height is stored before this call so the new measurement and
                            // label text use it.
                            updateMeasurements();

                            // Leaving here is the only way a value is accepted; every other path
                            // asks again or ends on Cancel.
                            return;
                        }
                    }

                    // Ask for it again
                    reply = OVDialogFactory.showInputTextOKCancel( MainFrame.getCurrentDataPanel(),
                                                                   message,
                                                                   reply);
                }//while( reply != null)
            }//actionPerformed
        });
        mFigureList.addFigure( mSourceHeightLabel);
    }//makeLabels

    /**
     * Positions the height label handle and updates the
     * height label text (in cm).
     * No call is made to super:setDerived().
     */
    protected void setDerived() {
        // Need to know device panel size
        DDimension screenSize = getDrawingModel().getDrawingPanelSize();

        // Get the center handle point as primary reference
        DPoint ref = mHandles[ BEAM_MARKER].getDisplayPoint();

        // Place the "height" handle at offsets from the beam center handle
        if( ref.y + LABEL_OFFSET > screenSize.height - LABEL_OFFSET) {
            // The label flips above the marker when placing it below would come within
            // LABEL_OFFSET of the bottom edge. With a panel height of 600: ref.y 570 gives 590 >
            // 580, so the label goes at 550; ref.y 500 gives 520 <= 580, so it goes at 520.
            mHandles[ HEIGHT_LABEL].setDisplayPoint( ref.x, ref.y - LABEL_OFFSET);
        } else {
            mHandles[ HEIGHT_LABEL].setDisplayPoint( ref.x, ref.y + LABEL_OFFSET);
        }

        // Advise the height cm text
        if( mSourceHeightLabel != null) {
            // The label only exists once makeLabels has run, so this can be reached while it is
            // still null.
            mSourceHeightLabel.setForcedText( NumberParser.asString0( mSourceHeightCm));
            mSourceHeightLabel.setToolTipText( mResBundle.getString( "The_distance_in_cm"));
        }
    }//setDerived

    /**
     * Works out the current boundaries of this wizard.
     * Simply return a boundary around the handles.
     * @return The boundary surrounding this wizard.
     */
    protected Boundary updateBounds() {
        // The label handle's position comes from the marker. It is refreshed first so its hot
        // region below matches the marker's current place.
        setDerived();

        // Rectangle covering the handles
        Boundary boundary = new Boundary();
        boundary.addShape( mHandles[ BEAM_MARKER].getHotRegion());

        // Also add the height handle
        boundary.addShape( mHandles[ HEIGHT_LABEL].getHotRegion());
        return( boundary);
    }//updateBounds

    /**
     * Updates the figure flip, as required.
     * Flipping this tool ignored.
     * @param left Indicates whether on the back left
     */
    protected void updateFigureFlip( boolean left) {
    }//updateFigureFlip

}//BeamCenter
