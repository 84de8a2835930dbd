/*
 * Builds the x-ray preferences panel and keeps its controls in step with the values held by
 * mEditPrefsControl. initComponents reads each stored value into a text field or radio group and
 * attaches listeners that write edits back. All typed fields share one PrefUpdater, and the field
 * adapters pass it an id constant that picks the setter. The radio listeners change the resolution
 * units and the display precision directly. Resolution is stored as a single value and shown
 * scaled per inch or per centimetre, so a change of units only refreshes the text.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.env.typelists.Species;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.fields.keycheck.DoubleFieldAdapter;
import com.dranora.gui.fields.keycheck.FieldUpdater;
import com.dranora.gui.fields.keycheck.IntFieldAdapter;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class XraySettingsPanel extends InternalPrefsPanel{
    /**
     * Declared before the static strings below because static fields initialise in textual order,
     * and DPC_STRING and the others read from this bundle.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.panels.ResBundle");;

	/**
	 * Ids handed to the key adapters and matched in PrefUpdater.updateField's switch, so each must
	 * stay distinct.
	 */
	private static final int HIP_AP_IMAGE_OVERSIZE_FIELD     = 1;
	private static final int HIP_ML_IMAGE_OVERSIZE_FIELD     = 2;
	private static final int KNEE_IMAGE_OVERSIZE_FIELD       = 3;
	private static final int SHOULDER_IMAGE_OVERSIZE_FIELD   = 4;
	private static final int OTHER_IMAGE_OVERSIZE_FIELD      = 5;
	private static final int IMAGE_RESOLUTION_FIELD          = 6;
	private static final int SHOW_RULERS_YES_RADIO           = 7;
	private static final int SHOW_RULERS_NO_RADIO            = 8;
	private static final int XRAY_SOURCE_HEIGHT_FIELD        = 9;
	private static final int MARKER_SIZE_FIELD               =10;
	/**
	 * Public labels for the unit buttons; ResUnitsSelectionListener compares the clicked button's
	 * action command against these.
	 */
	public static final String DPC_STRING                    = mResBundle.getString("dots_cm");
	public static final String DPI_STRING                    = mResBundle.getString("dots_inch");
	private static final String DEFAULT_DP_STRING             = mResBundle.getString("default_precision");
	/**
	 * Zero formatted at one, two and three decimals; these strings are the button labels and the
	 * keys that isButtonSelected and MeasuresPrecisionSelectionListener match against, so they
	 * must differ from each other and from DEFAULT_DP_STRING.
	 */
	private static final String ONE_DP_STRING                 = NumberParser.asString1(0.0);
	private static final String TWO_DP_STRING                 = NumberParser.asString2(0.0);
	private static final String THREE_DP_STRING               = NumberParser.asString3(0.0);
    /**
     * Placeholders only; initComponents replaces all four precision buttons with labelled ones.
     */
    private PreferenceRadioButton mMeasuresPrecisionDefault = new PreferenceRadioButton();
    private PreferenceRadioButton mMeasuresPrecisionOne     = new PreferenceRadioButton();
    private PreferenceRadioButton mMeasuresPrecisionTwo     = new PreferenceRadioButton();
    private PreferenceRadioButton mMeasuresPrecisionThree   = new PreferenceRadioButton();

	private JTextField mDefaultResolution = new JTextField();                // image resolution text field
	/**
	 * Also replaced in initComponents; until then updateResolutionField acts on these placeholder
	 * instances.
	 */
	private PreferenceRadioButton mUnitsDPI = new PreferenceRadioButton();
	private PreferenceRadioButton mUnitsDPC = new PreferenceRadioButton();

	private JTextField mMarkerSize = new JTextField();           // marker size text field
	private JTextField mHipAPOversizePercent = new JTextField(); // default hip oversizing (AP) text field
	private JTextField mHipMLOversizePercent = new JTextField(); // default hip oversizing (ML) text field
	private JTextField mKneeOversizePercent = new JTextField();  // default knee oversizing text field
	private JTextField mShoulderOversizePercent = new JTextField(); // default shoulder oversizing text field
	private JTextField mOtherOversizePercent = new JTextField(); // default unspecified oversizing text field
	private JTextField mXraySourceHeight = new JTextField(); // xray source height in cm text field
	/**
	 * Creates a new panel, including components.
	 */
	public XraySettingsPanel(PreferencesTab parent, EditPrefsControl editPrefsControl) {
		super(parent, mResBundle.getString("Settings_Xray"), mResBundle.getString("Settings_Xray_Tooltip"), editPrefsControl);
		// Reads current values from mEditPrefsControl to fill the fields and decide which rows
		// appear.
		initComponents();
	}

	//	Enable/disable components of panel to match system use status
	public void setEnabled(boolean enabled) {
		// Instance field initialisers run only after the superclass constructor returns, so a call
		// made before then would find these fields null; the checks skip them in that case.
		if (mMarkerSize != null) {
			mMarkerSize.setEnabled(enabled);
		}
		if (mHipAPOversizePercent != null) {
			mHipAPOversizePercent.setEnabled(enabled);
		}
		if (mHipMLOversizePercent != null) {
			mHipMLOversizePercent.setEnabled(enabled);
		}
		if (mKneeOversizePercent != null) {
			mKneeOversizePercent.setEnabled(enabled);
		}
		if (mShoulderOversizePercent != null) {
			mShoulderOversizePercent.setEnabled(enabled);
		}
		if (mOtherOversizePercent != null) {
			mOtherOversizePercent.setEnabled(enabled);
		}
		if (mXraySourceHeight != null) {
			mXraySourceHeight.setEnabled(enabled);
		}
		if (mUnitsDPI != null) {
			mUnitsDPI.setEnabled(enabled);
		}
		if (mUnitsDPC != null) {
			mUnitsDPC.setEnabled(enabled);
		}

		// Fields that initComponents never adds to the panel, such as the species-only rows, are
		// still enabled or disabled here.
		if (mMeasuresPrecisionDefault!=null) {
			mMeasuresPrecisionDefault.setEnabled(enabled);
    	}
    	if (mMeasuresPrecisionOne!=null) {
    		mMeasuresPrecisionOne.setEnabled(enabled);
	
	    }
	    if (mMeasuresPrecisionTwo!=null) {
	    	mMeasuresPrecisionTwo.setEnabled(enabled);
		}
		if (mMeasuresPrecisionThree!=null) {
			mMeasuresPrecisionThree.setEnabled(enabled);
		}
		
		if (mDefaultResolution!=null) {
			mDefaultResolution.setEnabled(enabled);
		}
	}

	/**
	 * Nothing to refresh on show, since values are read once when the panel is built.
	 */
	public void becomingVisible() {
		// nothing to do
	}
	/**
	 * When becoming invisible, nothing to do.
	 */
	public void becomingInvisible() {
	}

	/**
	 * 
	 * Defines the panel layout.
	 */
	private void initComponents() {
		mEnablePanel = true;
		// One updater serves every typed field; the id given to each adapter chooses which
		// preference it writes.
		PrefUpdater updater = new PrefUpdater(this);
		// "Marker Size"
		mMarkerSize.setText(NumberParser.asString0_4(mEditPrefsControl.getDefaultMarkerSize()));
	    mMarkerSize.setToolTipText(mResBundle.getString("Enter_the_marker_size"));
	    mMarkerSize.setCursor(new Cursor(Cursor.TEXT_CURSOR));
	    // MARKER_SIZE_FIELD routes edits to setDefaultMarkerSize, and the adapter is given the
	    // bounds 0.0 and 999.0.
	    mMarkerSize.addKeyListener(new DoubleFieldAdapter(MARKER_SIZE_FIELD,updater,this,0.0,999.0));
	    addItem(mResBundle.getString("Marker_Size"), mMarkerSize, true);

	    // "Default Resolution"
	    mDefaultResolution.setToolTipText(mResBundle.getString("Enter_the_image"));
	    mDefaultResolution.setCursor(new Cursor(Cursor.TEXT_CURSOR));
	    mDefaultResolution.addKeyListener(new DoubleFieldAdapter(IMAGE_RESOLUTION_FIELD,updater,this,1.0,999.0));
	    // Fills the text before the unit buttons are replaced below, so its setSelected calls
	    // reach the placeholder buttons; the new buttons take their state at the next setSelected
	    // calls.
	    updateResolutionField();

	    // Resolution units selection radio buttons
	    PreferencePanel unitsButtons = new PreferencePanel();
	    unitsButtons.setToolTipText(mResBundle.getString("Select_the_resolution"));
	    mUnitsDPI = new PreferenceRadioButton(DPI_STRING, mResBundle.getString("dots_inch_tooltip"));
	    mUnitsDPI.setSelected(mEditPrefsControl.getResDPI());
	    mUnitsDPI.addActionListener(new XraySettingsPanel.ResUnitsSelectionListener(this));
	    mUnitsDPC = new PreferenceRadioButton(DPC_STRING, mResBundle.getString("dots_cm_tooltip"));
	    mUnitsDPC.setSelected(!mEditPrefsControl.getResDPI());
	    mUnitsDPC.addActionListener(new XraySettingsPanel.ResUnitsSelectionListener(this));
		// Makes DPI and DPC mutually exclusive, which together with the setSelected calls leaves
		// exactly one selected.
		ButtonGroup unitsGroup = new ButtonGroup();
		unitsGroup.add(mUnitsDPI);
		unitsGroup.add(mUnitsDPC);

		// The resolution field and its unit buttons share one labelled row.
		unitsButtons.add(mDefaultResolution);
		unitsButtons.add(Box.createHorizontalStrut(5));
	    unitsButtons.add(mUnitsDPI);
	    unitsButtons.add(mUnitsDPC);

	    addItem(mResBundle.getString("Default_Resolution_"), unitsButtons, false );

	    JPanel precisionButtons = new JPanel ();
	    precisionButtons.setLayout(new javax.swing.BoxLayout(precisionButtons, BoxLayout.X_AXIS));
	    precisionButtons.setToolTipText(mResBundle.getString("Select_the_number_of"));
	    
	    // default precision radio button and listener
	    mMeasuresPrecisionDefault = new PreferenceRadioButton(DEFAULT_DP_STRING,mResBundle.getString("default_precision_tooltip"));
		// Only this button sets an explicit command; MeasuresPrecisionSelectionListener has no
		// branch for it, so clicking it stores precision code 0.
		mMeasuresPrecisionDefault.setActionCommand(DEFAULT_DP_STRING);
		mMeasuresPrecisionDefault.addActionListener(new XraySettingsPanel.MeasuresPrecisionSelectionListener(this));
		// Despite its name this returns nothing: it selects the button when the stored precision
		// code is the one that button stands for.
		isButtonSelected(mMeasuresPrecisionDefault); // set selected if stored value matches
		
		// 1 decimal place precision radio button and listener
	    mMeasuresPrecisionOne = new PreferenceRadioButton(ONE_DP_STRING,mResBundle.getString("1decimal_place_tooltip"));
		mMeasuresPrecisionOne.addActionListener(new XraySettingsPanel.MeasuresPrecisionSelectionListener(this));
		isButtonSelected(mMeasuresPrecisionOne); // set selected if stored value matches

		// 2 decimal place precision radio button and listener
	    mMeasuresPrecisionTwo = new PreferenceRadioButton(TWO_DP_STRING,mResBundle.getString("2decimal_places_tooltip"));
	    mMeasuresPrecisionTwo.addActionListener(new XraySettingsPanel.MeasuresPrecisionSelectionListener(this));
		isButtonSelected(mMeasuresPrecisionTwo); // set selected if stored value matches
		
		// 3 decimal place precision radio button and listener
		mMeasuresPrecisionThree = new PreferenceRadioButton(THREE_DP_STRING,mResBundle.getString("3decimal_places_tooltip"));
	    mMeasuresPrecisionThree.addActionListener(new XraySettingsPanel.MeasuresPrecisionSelectionListener(this));
	    isButtonSelected(mMeasuresPrecisionThree); // set selected if stored value matches
		
		// Grouped before the visibility check, so the two and three place buttons stay in the
		// group even when they are not shown.
		ButtonGroup precisionGroup = new ButtonGroup();
		precisionGroup.add(mMeasuresPrecisionDefault);
		precisionGroup.add(mMeasuresPrecisionOne);
		precisionGroup.add(mMeasuresPrecisionTwo);
		precisionGroup.add(mMeasuresPrecisionThree);		

	    precisionButtons.add(mMeasuresPrecisionDefault);
	    precisionButtons.add(mMeasuresPrecisionOne);

	    // Only show the 2 and 3 decimal place options if post-op is user controlled or one of them is already selected
	    if (OVFeatureManager.featureUserControlled(OVFeatureManager.permitPostOp()) ||
	    		mMeasuresPrecisionTwo.isSelected() ||
	    		mMeasuresPrecisionThree.isSelected()) {
	    	precisionButtons.add(mMeasuresPrecisionTwo);
	    	precisionButtons.add(mMeasuresPrecisionThree);
	    }
	    
	    addItem(mResBundle.getString("Precision_to_display"),precisionButtons,false);

	    
	    // "Hip Joint Oversize"
	    if (OVFeatureManager.getProductSpecies() == Species.HUMAN) {

		    mHipAPOversizePercent.setText(NumberParser.asString0_4(mEditPrefsControl.getDefaultHipAPOversize()));
		    mHipAPOversizePercent.setToolTipText(mResBundle.getString("Enter_the_percentage"));
		    mHipAPOversizePercent.setCursor(new Cursor(Cursor.TEXT_CURSOR));
		    // Oversize percentages are bounded 1.0 to 200.0 by the adapter, the same range used
		    // for every joint.
		    mHipAPOversizePercent.addKeyListener(new DoubleFieldAdapter(HIP_AP_IMAGE_OVERSIZE_FIELD,updater,this,1.0,200.0));
		    addItem(mResBundle.getString("Hip_Joint_Oversize"), mHipAPOversizePercent, true);
	
		    mHipMLOversizePercent.setText(NumberParser.asString0_4(mEditPrefsControl.getDefaultHipMLOversize()));
		    mHipMLOversizePercent.setToolTipText(mResBundle.getString("Enter_the_percentage0"));
		    mHipMLOversizePercent.setCursor(new Cursor(Cursor.TEXT_CURSOR));
		    mHipMLOversizePercent.addKeyListener(new DoubleFieldAdapter(HIP_ML_IMAGE_OVERSIZE_FIELD,updater,this,1.0,200.0));
		    addItem(mResBundle.getString("Hip_Joint_Oversize1"), mHipMLOversizePercent, true);
	
		    // "Knee Joint Oversize"
		    mKneeOversizePercent.setText(NumberParser.asString0_4(mEditPrefsControl.getDefaultKneeOversize()));
		    mKneeOversizePercent.setToolTipText(mResBundle.getString("Enter_the_percentage1"));
		    mKneeOversizePercent.setCursor(new Cursor(Cursor.TEXT_CURSOR));
		    mKneeOversizePercent.addKeyListener(new DoubleFieldAdapter(KNEE_IMAGE_OVERSIZE_FIELD,updater,this,1.0,200.0));
		    addItem(mResBundle.getString("Knee_Joint_Oversize"), mKneeOversizePercent, true);

		    // "Shoulder Joint Oversize"
		    mShoulderOversizePercent.setText(NumberParser.asString0_4(mEditPrefsControl.getDefaultShoulderOversize()));
		    mShoulderOversizePercent.setToolTipText(mResBundle.getString("Enter_the_percentage2"));
		    mShoulderOversizePercent.setCursor(new Cursor(Cursor.TEXT_CURSOR));
		    mShoulderOversizePercent.addKeyListener(new DoubleFieldAdapter(SHOULDER_IMAGE_OVERSIZE_FIELD,updater,this,1.0,200.0));
		    addItem(mResBundle.getString("Shoulder_Joint"), mShoulderOversizePercent, true);
	    }

	    // "Other Bone Oversize"
	    mOtherOversizePercent.setText(NumberParser.asString0_4(mEditPrefsControl.getDefaultUnspecifiedOversize()));
	    mOtherOversizePercent.setToolTipText(mResBundle.getString("Enter_the_percentage3"));
	    mOtherOversizePercent.setCursor(new Cursor(Cursor.TEXT_CURSOR));
	    mOtherOversizePercent.addKeyListener(new DoubleFieldAdapter(OTHER_IMAGE_OVERSIZE_FIELD,updater,this,1.0,200.0));
	    addItem(mResBundle.getString("Other_Bone_Oversize"), mOtherOversizePercent, true);

	    // "Xray Source Height"
	    if (OVFeatureManager.permitPostOp() != 2) {
		    mXraySourceHeight.setText(NumberParser.asString0_4(mEditPrefsControl.getXraySourceHeightCM()));
		    mXraySourceHeight.setToolTipText(mResBundle.getString("Enter_xray_source_Height"));
		    mXraySourceHeight.setCursor(new Cursor(Cursor.TEXT_CURSOR));
		    // Uses an integer adapter without bounds, though PrefUpdater parses the text as a
		    // double.
		    mXraySourceHeight.addKeyListener(new IntFieldAdapter(XRAY_SOURCE_HEIGHT_FIELD,updater,this));				
		    addItem(mResBundle.getString("Xray_Source_Height"), mXraySourceHeight, true);
	    }
	}

	/**
	 * Maps the stored precision code 0 to 3 onto the button with the matching command; any other
	 * code leaves the button untouched, so none may end up selected.
	 */
	private void isButtonSelected(JRadioButton button) {
		int item = mEditPrefsControl.getMeasuresPrecision();
		
		if ((button.getActionCommand().equals(DEFAULT_DP_STRING)) && (item==0)) {
			button.setSelected(true);
		} else if ((button.getActionCommand().equals(ONE_DP_STRING)) && (item==1)) {
			button.setSelected(true);
		} else if ((button.getActionCommand().equals(TWO_DP_STRING)) && (item==2)) {
			button.setSelected(true);
		} else if ((button.getActionCommand().equals(THREE_DP_STRING)) && (item==3)) {
			button.setSelected(true);
		}
		
	}

    /**
     *  Helper routine to update Image Resolution to show new units
     */
	private void updateResolutionField() {
		// The stored value is scaled by 25.4 for per-inch display and by 10 for per-centimetre,
		// consistent with a per-millimetre value: 4.0 shows as 101.6 in DPI and 40 in DPC.
		double resMM = mEditPrefsControl.getDefaultImageResMM();
	    if (mEditPrefsControl.getResDPI()) {
		    mDefaultResolution.setText(NumberParser.asString0_4(resMM*25.4));
	    } else {
		    mDefaultResolution.setText(NumberParser.asString0_4(resMM*10));
	    }
		// Resyncs the unit buttons with the stored flag in case the text and the selection got out
		// of step.
		mUnitsDPI.setSelected(mEditPrefsControl.getResDPI());
	    mUnitsDPC.setSelected(!mEditPrefsControl.getResDPI());
	}
	
/***
 * Listeners
 ***/
	
    private static class ResUnitsSelectionListener implements ActionListener {

    	/**
    	 * Back-reference used to reach the panel's preference control and refresh method.
    	 */
    	private XraySettingsPanel mParentXraySettingsPanel;

    	private ResUnitsSelectionListener(XraySettingsPanel parentXraySettingsPanel) {
    		mParentXraySettingsPanel = parentXraySettingsPanel;
    	}

    	/**
    	 * Only the units flag changes, not the stored resolution, so the refresh just converts the
    	 * display: a value of 4.0 shown as 40 in DPC becomes 101.6 after choosing DPI.
    	 */
    	public void actionPerformed(ActionEvent e) {
    		JRadioButton src = (JRadioButton) e.getSource();
    		int item = 0;
    		if (src.getActionCommand().equals(DPI_STRING)) {
    			mParentXraySettingsPanel.mEditPrefsControl.setResDPI(true);
    		} else if (src.getActionCommand().equals(DPC_STRING)) {
    			mParentXraySettingsPanel.mEditPrefsControl.setResDPI(false);
    		}
    		mParentXraySettingsPanel.updateResolutionField();
    	}
    }
    
    /**
     * Turns a precision button click into the stored code 0 to 3.
     */
    private static class MeasuresPrecisionSelectionListener implements ActionListener {

    	private XraySettingsPanel mParentXraySettingsPanel;
    	
		private MeasuresPrecisionSelectionListener(
				XraySettingsPanel parentXraySettingsPanel) {
			mParentXraySettingsPanel = parentXraySettingsPanel;
		}

		/**
		 * Any command not matching a decimal-place string, including the default button's, falls
		 * through to code 0.
		 */
		public void actionPerformed(ActionEvent e) {
			JRadioButton src = (JRadioButton) e.getSource();
			int item = 0;
			if (src.getActionCommand().equals(ONE_DP_STRING)) {
				item = 1;
			} else if (src.getActionCommand().equals(TWO_DP_STRING)) {
				item = 2;
			} else if (src.getActionCommand().equals(THREE_DP_STRING)) {
				item = 3;
			}
			mParentXraySettingsPanel.mEditPrefsControl.setMeasuresPrecision(item);
		}
    }
    
    /**
     * Receives committed text from the key adapters and writes the parsed number to the matching
     * preference.
     */
    private static class PrefUpdater implements FieldUpdater {
    	private XraySettingsPanel mParentXraySettingsPanel;

    	private PrefUpdater(XraySettingsPanel parentXraySettingsPanel) {
    		mParentXraySettingsPanel = parentXraySettingsPanel;
    	}

    	/**
    	 * Parsing or dispatch failures are caught and logged rather than thrown, so on bad input
    	 * the preference keeps its previous value.
    	 */
    	public void updateField(int id, String newVal) {
    		try {
    			switch (id) {
    			case HIP_AP_IMAGE_OVERSIZE_FIELD: {
    				mParentXraySettingsPanel.mEditPrefsControl.setDefaultHipAPOversize(NumberParser.parseDouble(newVal));
    				break;
    			}
    			case HIP_ML_IMAGE_OVERSIZE_FIELD: {
    				mParentXraySettingsPanel.mEditPrefsControl.setDefaultHipMLOversize(NumberParser.parseDouble(newVal));
    				break;
    			}
    			case KNEE_IMAGE_OVERSIZE_FIELD: {
    				mParentXraySettingsPanel.mEditPrefsControl.setDefaultKneeOversize(NumberParser.parseDouble(newVal));
    				break;
    			}
    			case SHOULDER_IMAGE_OVERSIZE_FIELD: {
    				mParentXraySettingsPanel.mEditPrefsControl.setDefaultShoulderOversize(NumberParser.parseDouble(newVal));
    				break;
    			}
    			case OTHER_IMAGE_OVERSIZE_FIELD: {
    				mParentXraySettingsPanel.mEditPrefsControl.setDefaultUnspecifiedOversize(NumberParser.parseDouble(newVal));
    				break;
    			}
    			case IMAGE_RESOLUTION_FIELD: {
    				// Inverts the display conversion before storing, so typing 101.6 in DPI stores
    				// 101.6/25.4 = 4.0, and typing 40 in DPC stores 4.0 as well.
    				double d = NumberParser.parseDouble(newVal);
    				if (mParentXraySettingsPanel.mEditPrefsControl.getResDPI()) {
    					mParentXraySettingsPanel.mEditPrefsControl.setDefaultImageResMM(d/25.4);
    				} else {
    					mParentXraySettingsPanel.mEditPrefsControl.setDefaultImageResMM(d/10.0);
    				}
    				break;
    			}
    			case XRAY_SOURCE_HEIGHT_FIELD: {
    				// Parsed as a double even though the field uses an integer adapter.
    				mParentXraySettingsPanel.mEditPrefsControl.setXraySourceHeightCM(NumberParser.parseDouble(newVal));
    				break;
    			}
    			case MARKER_SIZE_FIELD: {
    				mParentXraySettingsPanel.mEditPrefsControl.setDefaultMarkerSize(NumberParser.parseDouble(newVal));
    				break;
    			}
    			default: 
    				// Reached for ids not handled above, such as the radio ids, and then logged by
    				// the catch below.
    				throw new IllegalArgumentException ("Unexpected field id: "+id+" with value: "+newVal);
    			}
    		} catch (Exception ex) {
    			// Logging here keeps a bad keystroke from stopping event handling for the panel.
    			Log.reportException(ex);
    		}
    	}

    }
    
}
