/*
 * Holds the planning controls of one prosthesis and keeps them in step with the procedure's
 * template selections. Each list or radio set a subclass builds is paired with a ListState in
 * mListStates or mRadioStates. A user pick goes through ListListener or RadioListener to
 * userSelected, which records a MANUAL selection. setRecommendedItem and selectAllRecommendations
 * turn measurements into RECOMENDATION selections. Every recorded change passes through
 * selectionsChanged, which either has the manager refresh or re-reads the selections into this
 * panel's lists, then redraws the series' views. The shared mUpdating flag stops the listeners
 * from recording the selections the panel sets itself.
 */
package com.dranora.ortho.manufacturer;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.FlexibilityState;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.i18n.OVI18NButton;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.activity.SimpleProsthesisOption;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.RadioSelector;
import com.dranora.ortho.gui.editors.basicview.templating.ProsthesisSelectorManager;
import com.dranora.ortho.gui.templatemanagement.selector.ProsthesisSelector;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templateselections.SelectorType;
import com.dranora.ortho.templateselections.TemplateSelections;
import com.dranora.templatedb.MeasurementItem;
import com.dranora.templatedb.TemplateConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The planning panel of one prosthesis: a list or radio set of the template DB's values for each
 * field the subclass shows. A value the user picks becomes a MANUAL template selection; a
 * measurement gives a recommended value, which selectAllRecommendations turns into a
 * RECOMENDATION selection. Subclasses build their lists with buildList/buildRadioSet into
 * mListCarrier and map measurements and specs onto them. When edits are allowed the panel also
 * has the product selector of the prosthesis' slot and, for a bendable prosthesis, the menu
 * button of its flexibility state.
 */
public abstract class ProsthesisPanel extends JPanel implements MTLDisposable
{

	/** Field value meaning "no value". */
	private static final int NO_VALUE = TemplateConstants.DONT_CARE;

	/**
	 * Base names of the resource bundles that hold the field titles. Joint fields use the
	 * manufacturer bundle, and nail, plate and screw fields use their own bundles.
	 */
	private static final String MANUFACTURER_BUNDLE = "com.dranora.ortho.manufacturer.ResBundle";
	private static final String NAILS_BUNDLE = "com.dranora.ortho.trauma.nails.ResBundle";
	private static final String PLATES_BUNDLE = "com.dranora.ortho.trauma.plates.ResBundle";
	private static final String SCREWS_BUNDLE = "com.dranora.ortho.trauma.screws.ResBundle";

	/**
	 * Loaded once for the class; getTitle reads the generic "option" title from it when a field
	 * has no entry in FIELD_TITLE_KEYS.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(MANUFACTURER_BUNDLE);

	/**
	 * Field ID to the bundle and key of its title: the names the template records use for the
	 * same fields in their reports.
	 */
	private static final Map<Integer, String[]> FIELD_TITLE_KEYS = new HashMap<Integer, String[]>();

	/**
	 * Runs once when the class loads. Each value is a two-element array, bundle base name first
	 * and key second, as getFieldTitle reads it. If two constants had the same int value, the
	 * later put would replace the earlier one. Some fields share a key on purpose: HEAD_LENGTH_ID
	 * and FEMRSFHEAD_LENGTH_ID both show "Head_Length".
	 */
	static
	{
		FIELD_TITLE_KEYS.put(TemplateConstants.SHELL_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Shell_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.SHELL_SOCKET_ID, new String[] {MANUFACTURER_BUNDLE, "Head_Diameter"});
		FIELD_TITLE_KEYS.put(TemplateConstants.STEM_DIAM_ID, new String[] {MANUFACTURER_BUNDLE, "Stem_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.STEM_OFFS_ID, new String[] {MANUFACTURER_BUNDLE, "Offset"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEM_STEM_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Femoral_stem_length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TIB_STEM_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Tibial_stem_length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.HIP_STEM_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Stem_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.STEM_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Stem_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.SHELL_PROFILE_ID, new String[] {MANUFACTURER_BUNDLE, "Shell_Profile"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEM_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Femoral_stem_surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEM_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Femoral_stem_style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEM_BEARING_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Femoral_bearing_style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.SHELL_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Shell_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.SHELL_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Shell_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.STEM_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Stem_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.STEM_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Stem_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEM_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Femoral_stem_type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TIB_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Tibial_stem_type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEM_BEARING_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Femoral_bearing_type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TIB_INSERT_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Tibial_insert_type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.SHAFT_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Shaft_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.SHAFT_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Shaft_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.SHAFT_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Shaft_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.SHAFT_DIAM_ID, new String[] {MANUFACTURER_BUNDLE, "Shaft_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.SHAFT_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Shaft_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.SLEEVE_DIAM_ID, new String[] {MANUFACTURER_BUNDLE, "Sleeve_Taper"});
		FIELD_TITLE_KEYS.put(TemplateConstants.SLEEVE_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Sleeve_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.HEAD_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Head_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.PLUG_DIAM_ID, new String[] {MANUFACTURER_BUNDLE, "Plug_Diameter"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TIB_INSRT_THICKNESS_ID, new String[] {MANUFACTURER_BUNDLE, "Tibial_insert_thick"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEM_THICKNESS_ID, new String[] {MANUFACTURER_BUNDLE, "Femoral_bearing_thick"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEM_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Femoral_stem_size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TIB_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Tibial_stem_size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TIB_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Tibial_stem_surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TIB_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Tibial_stem_style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TIB_INSERT_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Tibial_insert_style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TIB_COMP_THICKNESS_ID, new String[] {MANUFACTURER_BUNDLE, "Tibial_bearing_thick"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEMRSFHEAD_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Head_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEMRSFHEAD_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Head_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEMRSFHEAD_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Head_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEMRSFHEAD_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Head_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEMRSFHEAD_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Head_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEMRSFCUP_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Cup_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEMRSFCUP_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Cup_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEMRSFCUP_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Cup_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEMRSFCUP_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Cup_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FEMRSFCUP_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Cup_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_HUMERAL_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Humeral_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_HUMERAL_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Humeral_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_HUMERAL_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Humeral_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_HUMERAL_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Humeral_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_HUMERAL_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Humeral_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_ULNAR_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Ulnar_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_ULNAR_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Ulnar_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_ULNAR_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Ulnar_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_ULNAR_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Ulnar_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_ULNAR_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Ulnar_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_RADIALBODY_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_RadialBody_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_RADIALBODY_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_RadialBody_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_RADIALBODY_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_RadialBody_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_RADIALBODY_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_RadialBody_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_RADIALBODY_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_RadialBody_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_RADIALHEAD_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_RadialHead_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_RADIALHEAD_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_RadialHead_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_RADIALHEAD_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_RadialHead_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_RADIALHEAD_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_RadialHead_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_TOT_RADIALHEAD_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_RadialHead_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_PROX_HEAD_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Proximal_Head_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_PROX_HEAD_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Proximal_Head_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_PROX_HEAD_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Proximal_Head_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_PROX_HEAD_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Proximal_Head_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_PROX_HEAD_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Proximal_Head_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_PROX_BODY_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Proximal_Body_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_PROX_BODY_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Proximal_Body_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_PROX_BODY_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Proximal_Body_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_PROX_BODY_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Proximal_Body_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_PROX_BODY_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Proximal_Body_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_DIST_HEAD_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Distal_Head_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_DIST_HEAD_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Distal_Head_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_DIST_HEAD_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Distal_Head_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_DIST_HEAD_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Distal_Head_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_DIST_HEAD_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Distal_Head_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_DIST_BODY_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Distal_Body_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_DIST_BODY_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Distal_Body_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_DIST_BODY_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Distal_Body_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_DIST_BODY_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Distal_Body_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ELBOW_RSF_DIST_BODY_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Elbow_Distal_Body_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ANKLE_TIBIAL_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Ankle_Tibial_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ANKLE_TIBIAL_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Ankle_Tibial_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ANKLE_TIBIAL_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Ankle_Tibial_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ANKLE_TIBIAL_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Ankle_Tibial_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ANKLE_TIBIAL_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Ankle_Tibial_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ANKLE_TALAR_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Ankle_Talar_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ANKLE_TALAR_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Ankle_Talar_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ANKLE_TALAR_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Ankle_Talar_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ANKLE_TALAR_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Ankle_Talar_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ANKLE_TALAR_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Ankle_Talar_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ANKLE_FIBULA_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Ankle_Fibula_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ANKLE_FIBULA_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Ankle_Fibula_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ANKLE_FIBULA_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Ankle_Fibula_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ANKLE_FIBULA_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Ankle_Fibula_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.ANKLE_FIBULA_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Ankle_Fibula_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_RADIAL_STEM_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Radial_Stem_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_RADIAL_STEM_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Radial_Stem_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_RADIAL_STEM_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Radial_Stem_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_RADIAL_STEM_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Radial_Stem_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_RADIAL_STEM_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Radial_Stem_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_RADIAL_BODY_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Radial_Body_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_RADIAL_BODY_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Radial_Body_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_RADIAL_BODY_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Radial_Body_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_RADIAL_BODY_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Radial_Body_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_RADIAL_BODY_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Radial_Body_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_CARPAL_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Carpal_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_CARPAL_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Carpal_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_CARPAL_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Carpal_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_CARPAL_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Carpal_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_CARPAL_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Carpal_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_ULNAR_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Ulnar_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_ULNAR_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Ulnar_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_ULNAR_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Ulnar_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_ULNAR_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Ulnar_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.WRIST_ULNAR_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Wrist_Ulnar_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TOE_PROXIMAL_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Toe_Proximal_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TOE_PROXIMAL_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Toe_Proximal_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TOE_PROXIMAL_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Toe_Proximal_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TOE_PROXIMAL_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Toe_Proximal_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TOE_PROXIMAL_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Toe_Proximal_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TOE_JOINT_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Toe_Joint_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TOE_JOINT_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Toe_Joint_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TOE_JOINT_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Toe_Joint_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TOE_JOINT_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Toe_Joint_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TOE_JOINT_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Toe_Joint_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TOE_DISTAL_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Toe_Distal_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TOE_DISTAL_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Toe_Distal_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TOE_DISTAL_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Toe_Distal_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TOE_DISTAL_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Toe_Distal_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.TOE_DISTAL_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Toe_Distal_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FINGER_PROXIMAL_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Finger_Proximal_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FINGER_PROXIMAL_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Finger_Proximal_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FINGER_PROXIMAL_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Finger_Proximal_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FINGER_PROXIMAL_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Finger_Proximal_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FINGER_PROXIMAL_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Finger_Proximal_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FINGER_JOINT_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Finger_Joint_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FINGER_JOINT_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Finger_Joint_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FINGER_JOINT_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Finger_Joint_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FINGER_JOINT_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Finger_Joint_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FINGER_JOINT_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Finger_Joint_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FINGER_DISTAL_SIZE_ID, new String[] {MANUFACTURER_BUNDLE, "Finger_Distal_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FINGER_DISTAL_LENGTH_ID, new String[] {MANUFACTURER_BUNDLE, "Finger_Distal_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FINGER_DISTAL_TYPE_ID, new String[] {MANUFACTURER_BUNDLE, "Finger_Distal_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FINGER_DISTAL_STYLE_ID, new String[] {MANUFACTURER_BUNDLE, "Finger_Distal_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.FINGER_DISTAL_SURFACE_ID, new String[] {MANUFACTURER_BUNDLE, "Finger_Distal_Surface"});
		// From here on the titles come from the trauma bundles, so getFieldTitle loads a different
		// bundle for nail, plate and screw fields than for joint fields.
		FIELD_TITLE_KEYS.put(TemplateConstants.NAIL_TYPE_ID, new String[] {NAILS_BUNDLE, "Nail_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.NAIL_STYLE_ID, new String[] {NAILS_BUNDLE, "Nail_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.NAIL_SURFACE_ID, new String[] {NAILS_BUNDLE, "Nail_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.NAIL_DIAM_AP_ID, new String[] {NAILS_BUNDLE, "Nail_Diam_AP"});
		FIELD_TITLE_KEYS.put(TemplateConstants.NAIL_DIAM_ML_ID, new String[] {NAILS_BUNDLE, "Nail_Diam_ML"});
		FIELD_TITLE_KEYS.put(TemplateConstants.NAIL_LENGTH_ID, new String[] {NAILS_BUNDLE, "Nail_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.PLATE_TYPE_ID, new String[] {PLATES_BUNDLE, "Plate_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.PLATE_STYLE_ID, new String[] {PLATES_BUNDLE, "Plate_Style"});
		FIELD_TITLE_KEYS.put(TemplateConstants.PLATE_SURFACE_ID, new String[] {PLATES_BUNDLE, "Plate_Surface"});
		FIELD_TITLE_KEYS.put(TemplateConstants.PLATE_WIDTH_ID, new String[] {PLATES_BUNDLE, "Plate_Width"});
		FIELD_TITLE_KEYS.put(TemplateConstants.PLATE_LENGTH_ID, new String[] {PLATES_BUNDLE, "Plate_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.SCREW_TYPE_ID, new String[] {SCREWS_BUNDLE, "Screw_Type"});
		FIELD_TITLE_KEYS.put(TemplateConstants.SCREW_DIAM_ID, new String[] {SCREWS_BUNDLE, "Screw_Size"});
		FIELD_TITLE_KEYS.put(TemplateConstants.SCREW_LENGTH_ID, new String[] {SCREWS_BUNDLE, "Screw_Length"});
		FIELD_TITLE_KEYS.put(TemplateConstants.SCREW_STYLE_ID, new String[] {SCREWS_BUNDLE, "Screw_Style"});
	}

	/** The subclasses add their lists and radio sets here. */
	protected JPanel mListCarrier;

	/**
	 * Set by the constructor and nulled by dispose; most methods use it without a null check, so
	 * they must not run after dispose.
	 */
	private Prosthesis mProsthesis;
	private TemplatingView mView;
	/**
	 * Final, so setEnabled can never enable the lists of a panel built read-only.
	 */
	private final boolean mAllowEdits;
	/**
	 * When set, selectionsChanged hands the refresh to the manager instead of refreshing only this
	 * panel.
	 */
	private ProsthesisSelectorManager mListener;
	/** The product selector and its model, when edits are allowed. */
	private ProsthesisSelector mSelector;
	/**
	 * Null on a read-only panel; setListener and dispose check for that.
	 */
	private ProsthesisPanelSelectorModel mSelectorModel;
	/** The flexibility state menu of a bendable prosthesis, when edits are allowed. */
	private MenuButton mFlexibilityButton;

	/**
	 * Empty and hidden until updateWarningMessage finds a warning for the current selections.
	 */
	private final JLabel mWarningLabel = new JLabel();
	/**
	 * Keys are the components returned by buildList and buildRadioSet. Only the list states are
	 * searched by getListState and scanned by selectAllRecommendations; setEnabled and dispose
	 * walk both maps.
	 */
	private final Map<JList, ListState> mListStates = new HashMap<JList, ListState>();
	private final Map<RadioSelector, ListState> mRadioStates = new HashMap<RadioSelector, ListState>();

	/** Set while the panel itself changes a selection, so no template selection is recorded. */
	private boolean mUpdating;
	/** Set while the manager changes several panels at once; the views are updated afterwards. */
	private boolean mGuiUpdatesInhibited;

	/**
	 * Builds the panel with no border title.
	 */
	public ProsthesisPanel(Prosthesis prosthesis, TemplatingView view, boolean allowEdits)
	{
		this(prosthesis, view, allowEdits, null);
	}

	/**
	 * @param topLabel title of the panel border, or null for none.
	 */
	public ProsthesisPanel(Prosthesis prosthesis, TemplatingView view, boolean allowEdits, String topLabel)
	{
		mProsthesis = prosthesis;
		mView = view;
		mAllowEdits = allowEdits;

		// BorderLayout: the selector row goes at the north and the list carrier in the centre.
		setLayout(new BorderLayout());
		if (topLabel != null)
			setBorder(OVBorderFactory.createTitledBorder(topLabel));

		// Red so it stands out; it stays hidden until there is a warning to show.
		mWarningLabel.setForeground(Color.RED);
		mWarningLabel.setVisible(false);
		JPanel top = new JPanel(new BorderLayout());
		// A read-only panel gets neither a product selector nor a flexibility button, so
		// mSelector, mSelectorModel and mFlexibilityButton stay null.
		if (allowEdits)
		{
			// A prosthesis not chosen for a slot of the procedure (restored, or added directly)
			// stands for a slot of its own type, as the model's option does.
			ProsthesisOption.Entry entry = prosthesis.getProsthesisOptionEntry();
			if (entry == null)
				entry = new SimpleProsthesisOption(prosthesis.getProsthesisType()).getEntrys()[0];
			// The model gets the prosthesis and its slot entry now; setListener passes it the
			// manager later.
			mSelectorModel = new ProsthesisPanelSelectorModel(prosthesis, entry);
			mSelector = new ProsthesisSelector(mSelectorModel, MainFrame.getFrame());
			top.add(mSelector, BorderLayout.CENTER);
			// showFlexibilityState writes to mFlexibilityButton, so the button is assigned before
			// the first call.
			if (prosthesis.isFlexible())
			{
				mFlexibilityButton = makeFlexibilityButton();
				showFlexibilityState();
				top.add(mFlexibilityButton, BorderLayout.EAST);
			}
		}
		// The warning label sits under the selector row and is added on read-only panels too, so
		// warnings show either way.
		top.add(mWarningLabel, BorderLayout.SOUTH);
		add(top, BorderLayout.NORTH);

		// Starts as a vertical box; a subclass can switch it to side-by-side columns with
		// layoutColumns.
		mListCarrier = new JPanel();
		mListCarrier.setLayout(new BoxLayout(mListCarrier, BoxLayout.Y_AXIS));
		add(mListCarrier, BorderLayout.CENTER);
	}

	/*
	 * What each subclass supplies
	 */

	/**
	 * Clears every list and radio set of the panel, through clearSelection(JList/RadioSelector).
	 */
	public abstract void clearSelection();

	/**
	 * The body axis in which the measurement for the field is taken.
	 */
	public abstract BodyAxis getMeasureProjection(int fieldID);

	/**
	 * Sets the recommended items from the measurements, through setRecommendedItem.
	 */
	protected abstract void updateFromMeasurements(Measurements measurements);

	/**
	 * Selects in each list the value the spec holds, through setSelection.
	 */
	protected abstract void updateFromProsthesisSpec(ProsthesisSpec spec);

	/**
	 * Builds the lists once.
	 */
	protected abstract void makeDisplay(boolean allowEdits);

	/**
	 * True if a device of size deviceSize, between its smaller and bigger neighbours, is the one
	 * to recommend for the measured size. The default is ProsthesisRecommendationUtils' default
	 * rule.
	 */
	protected boolean measurementMatches(double measurement, double sizeOfSmaller, double sizeOfThis, double sizeOfBigger)
	{
		// Called from setRecommendedItem, where an item at either end of the list gets
		// -Double.MAX_VALUE or Double.MAX_VALUE as its missing neighbour.
		return ProsthesisRecommendationUtils.measurementMatchesDefault(measurement, sizeOfSmaller, sizeOfThis, sizeOfBigger);
	}

	/**
	 * The rule for one field; by default the same for every field.
	 */
	protected boolean measurementMatches(int fieldID, double measurement, double sizeOfSmaller, double sizeOfThis, double sizeOfBigger)
	{
		// setRecommendedItem calls this overload. A subclass can override it to use another rule
		// for chosen fields and defer to the default for the rest.
		return measurementMatches(measurement, sizeOfSmaller, sizeOfThis, sizeOfBigger);
	}

	/**
	 * The title of a field's list.
	 *
	 * @throws IllegalArgumentException if the panel knows no title for the field.
	 */
	protected String getFieldTitle(int fieldID)
	{
		// An ID with no entry gives null here.
		String[] bundleAndKey = FIELD_TITLE_KEYS.get(Integer.valueOf(fieldID));
		if (bundleAndKey == null)
			throw new IllegalArgumentException("No title for field " + fieldID);

		// Loads the named bundle on each call and reads the title key from it.
		return OVResourceBundle.getBundle(bundleAndKey[0]).getString(bundleAndKey[1]);
	}

	/**
	 * Public access to the protected lookup; it throws the same exception for unknown fields.
	 */
	public String getFieldTitlePublic(int fieldID)
	{
		return getFieldTitle(fieldID);
	}

	/*
	 * Access
	 */

	public Prosthesis getProsthesis()
	{
		return mProsthesis;
	}

	public TemplatingView getView()
	{
		return mView;
	}

	public void setListener(ProsthesisSelectorManager listener)
	{
		// Stored for selectionsChanged, which hands refreshes to the manager once it is set.
		mListener = listener;
		// the manager swaps the prosthesis the selector's model loads
		if (mSelectorModel != null)
			mSelectorModel.setSelectorPanel(listener);
	}

	/**
	 * The state of a list built by buildList, or null.
	 */
	protected ListState getListState(JList list)
	{
		// Only lists are kept in this map; a radio set's state lives in mRadioStates and is not
		// found here.
		return mListStates.get(list);
	}

	/*
	 * Building
	 */

	/**
	 * Builds a titled list of the template DB's values of the field, smallest first, and adds it
	 * to the panel. The list is always returned (possibly empty), so subclasses can count its
	 * options and decide whether to show it.
	 */
	protected JList buildList(JPanel panel, int fieldID, boolean allowEdits)
	{
		// collectItems returns the values in template DB order. ListState copies and sorts them,
		// so the model below is filled from the sorted copy, smallest measurement first.
		List<MeasurementItem> items = collectItems(fieldID);
		ListState state = new ListState(fieldID, items);

		DefaultListModel model = new DefaultListModel();
		for (MeasurementItem item : state.getMeasures())
			model.addElement(item);

		JList list = new JList(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Shows between 1 and 8 rows: an empty list still gets one row, 3 items show 3 rows, and
		// 20 items show 8 rows with a scroll.
		list.setVisibleRowCount(Math.min(Math.max(model.getSize(), 1), 8));
		// The renderer shares this state, so a later setRecommended changes the bold item at the
		// next repaint.
		list.setCellRenderer(new ItemRenderer(state));
		// A disabled list still shows the selections set through setSelection, so a read-only
		// panel displays the current values.
		list.setEnabled(allowEdits);
		// Registered before the listener is attached, so setEnabled, dispose and getListState find
		// the list as soon as it exists.
		mListStates.put(list, state);

		list.addListSelectionListener(new ListListener(list, state));

		// getTitle falls back to a generic title, so a field missing from FIELD_TITLE_KEYS does
		// not stop the build.
		JLabel title = new JLabel(getTitle(fieldID));
		// Both are left-aligned so the title and the list line up in the carrier's vertical box.
		title.setAlignmentX(Component.LEFT_ALIGNMENT);
		list.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(title);
		panel.add(list);

		return list;
	}

	/**
	 * Builds a titled set of radio buttons, one per template DB value of the field, and adds it to
	 * the panel.
	 *
	 * @param horizontal true to lay the buttons out in a row, false in a column.
	 */
	protected RadioSelector buildRadioSet(JPanel panel, int fieldID, boolean allowEdits, boolean horizontal)
	{
		// Collects and sorts the values the same way buildList does, so the buttons follow the
		// smallest-first order.
		ListState state = new ListState(fieldID, collectItems(fieldID));

		// The radio set works with display strings only. RadioListener and setSelection map
		// between strings and items, and if two items had the same display, the first one in
		// sorted order would win.
		Vector<String> displays = new Vector<String>();
		for (MeasurementItem item : state.getMeasures())
			displays.add(item.getDisplay());

		RadioSelector selector = new RadioSelector(getTitle(fieldID), displays, horizontal ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS, null);
		selector.setEnabled(allowEdits);
		mRadioStates.put(selector, state);

		// The listener closes over the state, so a pick maps to this field's ID and items.
		selector.setActionListener(new RadioListener(selector, state));

		// The BorderLayout.CENTER constraint only matters if the target panel uses a BorderLayout;
		// a BoxLayout panel ignores it.
		panel.add(selector, BorderLayout.CENTER);
		return selector;
	}

	/**
	 * Gives the columns of the carrier a line border of the given width and an empty margin, and
	 * lays them out side by side.
	 */
	protected void layoutColumns(JPanel carrier, int borderWidth, int marginWidth)
	{
		// Replaces the carrier's layout with a horizontal box. Only JPanel children are decorated;
		// other components keep their look.
		carrier.setLayout(new BoxLayout(carrier, BoxLayout.X_AXIS));
		for (Component column : carrier.getComponents())
		{
			if (column instanceof JPanel)
			{
				JPanel col = (JPanel)column;
				// The empty margin goes on the outside. A column's existing border is kept inside
				// the margin, and only a column without a border gets the grey line. For example,
				// borderWidth 1 and marginWidth 4 give a 4-pixel gap around a 1-pixel grey line.
				col.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(marginWidth, marginWidth, marginWidth, marginWidth),
						col.getBorder() != null ? col.getBorder() : BorderFactory.createLineBorder(Color.GRAY, borderWidth)));
				// Top alignment lines up columns of different heights along their top edge in the
				// horizontal box.
				col.setAlignmentY(Component.TOP_ALIGNMENT);
			}
		}
	}

	/*
	 * Selections
	 */

	protected void clearSelection(JList list)
	{
		// Null is accepted, so subclasses can pass lists they chose not to build.
		if (list == null)
			return;

		// Saves and restores the flag rather than setting it to false afterwards. A call nested
		// inside updateFromTemplateSelections therefore leaves the outer update still marked.
		boolean wasUpdating = mUpdating;
		mUpdating = true;
		try
		{
			// Clearing fires a selection event; with mUpdating set, ListListener ignores it.
			list.clearSelection();
		}
		finally
		{
			// Restored in finally, so an exception from Swing cannot leave the listeners silenced
			// for good.
			mUpdating = wasUpdating;
		}
	}

	protected void clearSelection(RadioSelector selector)
	{
		if (selector == null)
			return;

		boolean wasUpdating = mUpdating;
		mUpdating = true;
		try
		{
			// RadioListener checks mUpdating, so clearing the buttons here records no template
			// selection.
			selector.clearSelection();
		}
		finally
		{
			mUpdating = wasUpdating;
		}
	}

	/**
	 * Selects the item with the given code; a code the list does not hold (such as "no value")
	 * clears the selection.
	 */
	protected void setSelection(JList list, ProsthesisSpec spec, int code)
	{
		if (list == null)
			return;

		// Same save-and-restore of the flag as in clearSelection, so nested calls keep the outer
		// state.
		boolean wasUpdating = mUpdating;
		mUpdating = true;
		try
		{
			// indexOfCode returns -1 for any code the model lacks, NO_VALUE included, and that
			// case takes the clearing branch.
			int index = indexOfCode(list, code);
			if (index < 0)
				list.clearSelection();
			else
			{
				// This fires valueChanged; the flag keeps ListListener from turning a restored
				// value into a MANUAL selection.
				list.setSelectedIndex(index);
				// Scrolls the list so a value restored from the spec can be seen even when it lies
				// below the visible rows.
				list.ensureIndexIsVisible(index);
			}
		}
		finally
		{
			mUpdating = wasUpdating;
		}
	}

	/**
	 * Selects the button of the item with the given code; other codes clear the set.
	 */
	protected void setSelection(RadioSelector selector, int fieldID, ProsthesisSpec spec, int code)
	{
		if (selector == null)
			return;

		boolean wasUpdating = mUpdating;
		mUpdating = true;
		try
		{
			// The selector must come from buildRadioSet, or the lookup finds no state.
			// getItemForCode returns the first sorted item with the code.
			MeasurementItem item = mRadioStates.get(selector).getItemForCode(code);
			if (item == null)
				selector.clearSelection();
			else
				selector.setSelectedItem(item.getDisplay());
		}
		finally
		{
			mUpdating = wasUpdating;
		}
	}

	/**
	 * Finds the item the measurement calls for among the list state's items (sorted by size, with
	 * no neighbour beyond the ends) and remembers it as the list's recommendation; null if none
	 * matches.
	 */
	protected MeasurementItem setRecommendedItem(JList list, double measurement)
	{
		// Only lists built by buildList have a state; any other list returns null and records
		// nothing.
		ListState state = getListState(list);
		if (state == null)
			return null;

		MeasurementItem recommended = null;
		List<MeasurementItem> measures = state.getMeasures();
		// The loop condition also tests recommended, so the first matching item ends the search
		// and later items are not tried.
		for (int i = 0; i < measures.size() && recommended == null; i++)
		{
			// Worked example: with sizes 10, 12 and 14, item 10 is tested with neighbours -MAX and
			// 12, item 12 with 10 and 14, and item 14 with 12 and +MAX. Which item a measurement
			// such as 11.5 picks is up to measurementMatches.
			double smaller = (i > 0) ? measures.get(i - 1).getMeasurement() : -Double.MAX_VALUE;
			double bigger = (i < measures.size() - 1) ? measures.get(i + 1).getMeasurement() : Double.MAX_VALUE;
			if (measurementMatches(state.getFieldID(), measurement, smaller, measures.get(i).getMeasurement(), bigger))
				recommended = measures.get(i);
		}

		// Null is stored as well, so a measurement that fits no size clears an earlier
		// recommendation.
		state.setRecommended(recommended);
		// Repaints so ItemRenderer redraws the bold item; the list's selection is not touched.
		list.repaint();
		return recommended;
	}

	/**
	 * Makes every recommended item a RECOMENDATION template selection. Without override a field
	 * the user picked by hand keeps its value.
	 */
	public void selectAllRecommendations(boolean override)
	{
		// A prosthesis outside a procedure has no template selections to write to, so nothing
		// happens.
		ProcedureData pd = mProsthesis.getProcedureData();
		if (pd == null)
			return;

		TemplateSelections ts = pd.getTemplateSelections();
		boolean changed = false;
		// Only list states are scanned. Radio sets never hold a recommendation, because
		// setRecommendedItem takes a JList.
		for (ListState state : mListStates.values())
		{
			MeasurementItem recommended = state.getRecommended();
			// Without override, a field whose current selector is MANUAL is skipped; a field with
			// any other selector type is replaced by its recommendation.
			if (recommended != null &&
				(override || ts.getSelectorType(state.getFieldID()) != SelectorType.MANUAL))
			{
				// The |= keeps changed true once any addSelection returns true, so one refresh
				// covers all fields.
				changed |= ts.addSelection(mProsthesis, state.getFieldID(), recommended.getCode(), SelectorType.RECOMENDATION);
			}
		}

		// No refresh at all when no selection changed.
		if (changed)
			selectionsChanged();
	}

	/*
	 * Updates from outside
	 */

	public void updateFromMeasurements()
	{
		// Reads the measurements of the view's series on every call, so it always works from the
		// current values.
		updateFromMeasurements(mView.getSeries().getMeasurements());
	}

	/**
	 * Shows in the lists the values the procedure's template selections hold for this prosthesis.
	 */
	public void updateFromTemplateSelections()
	{
		if (mProsthesis.getProcedureData() == null)
			return;

		// makeUserSelectionSpec builds the spec for this view from the current selections; the
		// subclass then maps its fields onto the lists.
		ProsthesisSpec spec = mProsthesis.makeUserSelectionSpec(mView);
		// The flag stays set for the whole update, so the list changes a subclass makes in
		// updateFromProsthesisSpec record nothing, even those made without setSelection.
		boolean wasUpdating = mUpdating;
		mUpdating = true;
		try
		{
			updateFromProsthesisSpec(spec);
		}
		finally
		{
			mUpdating = wasUpdating;
		}
	}

	/**
	 * Shows the prosthesis' warning for the current selections, or hides the warning.
	 */
	public void updateWarningMessage()
	{
		// Stays null without procedure data, which hides the label below.
		String warning = null;
		if (mProsthesis.getProcedureData() != null)
			warning = mProsthesis.getWarningMessage(mProsthesis.makeUserSelectionSpec(mView));

		// Setting a null text and hiding the label means no empty line remains in the top area.
		mWarningLabel.setText(warning);
		mWarningLabel.setVisible(warning != null);
	}

	public void inhibitGuiUpdates(boolean inhibit)
	{
		// While true, selectionsChanged returns at once and no pending change is kept, so the
		// caller must refresh the panels after clearing the flag.
		mGuiUpdatesInhibited = inhibit;
	}

	public void becomingVisible()
	{
		setVisible(true);
	}

	public void becomingInvisible()
	{
	}

	/**
	 * Lets the panel take the height its lists need.
	 */
	public void recalculateSize()
	{
		// Caps the height at the preferred height and leaves the width unbounded, so an enclosing
		// box layout stretches the panel sideways only.
		setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, getPreferredSize().height));
		revalidate();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Each list and radio set follows the panel only when edits are allowed; with mAllowEdits
		// false they stay disabled even on an enabled panel.
		super.setEnabled(enabled);
		for (JList list : mListStates.keySet())
			list.setEnabled(enabled && mAllowEdits);
		for (RadioSelector selector : mRadioStates.keySet())
			selector.setEnabled(enabled && mAllowEdits);
	}

	public void dispose()
	{
		// Only the radio selectors and the product selector get dispose calls before the maps are
		// cleared.
		for (RadioSelector selector : mRadioStates.keySet())
			selector.dispose();
		if (mSelector != null)
			mSelector.dispose(true);
		mSelector = null;
		mSelectorModel = null;
		mListStates.clear();
		mRadioStates.clear();
		// Removes all child components, the carrier and the top row included.
		removeAll();
		mListener = null;
		// With mProsthesis null, ItemRenderer skips the selector-type colouring on any late
		// repaint.
		mProsthesis = null;
		mView = null;
	}

	/*
	 * Helpers
	 */

	/**
	 * The menu button of a bendable prosthesis: it shows the prosthesis' flexibility state (R, F or
	 * B) and offers the three states, rigid disabled (Prosthesis.setFlexibilityState refuses to
	 * make a flexible prosthesis rigid). Bent starts the plate's bending wizard.
	 */
	private MenuButton makeFlexibilityButton()
	{
		MenuButton button = new MenuButton();
		// One menu action is made for each valid state, in the order getAllValid returns them.
		for (Object each : FlexibilityState.getAllValid())
		{
			// Final so the anonymous action can capture the state it applies.
			final FlexibilityState state = (FlexibilityState)each;
			MenuButton.MenuAction action = new MenuButton.MenuAction(state.toAbbreviationString())
			{
				public void actionPerformed(ActionEvent e)
				{
					// The prosthesis decides which state it ends up in, so the button is refreshed
					// from it afterwards instead of showing the chosen entry.
					mProsthesis.setFlexibilityState(state);
					showFlexibilityState();
				}
			};
			// The menu entry shows the abbreviation, and its tooltip gives the long form.
			action.putValue(Action.SHORT_DESCRIPTION, state.toTooltipString());
			action.setEnabled(state.isFlexible());
			button.addMenuAction(action);
		}
		return button;
	}

	/**
	 * Shows the prosthesis' flexibility state on its menu button (the plate falls back to flexible
	 * when it cannot be bent).
	 */
	private void showFlexibilityState()
	{
		// Reads the state back from the prosthesis. It is only called when mFlexibilityButton
		// exists, that is, on an editable panel of a flexible prosthesis.
		mFlexibilityButton.setText(mProsthesis.getFlexibilityState().toAbbreviationString());
		mFlexibilityButton.setToolTipText(mProsthesis.getFlexibilityState().toTooltipString());
	}

	/**
	 * One item per distinct value of the field among the template DB's records of the field's
	 * component, each carrying the record's spec. Records hold measures in tenths of a millimetre
	 * (ProsthesisSpec.parseMeasure); the items hold millimetres, as the panels' measurements do.
	 */
	private List<MeasurementItem> collectItems(int fieldID)
	{
		List<MeasurementItem> items = new ArrayList<MeasurementItem>();
		TemplateDB templateDB = mProsthesis.getTemplateDB();

		int componentID;
		// The DB throws IllegalArgumentException for a field it does not know. Both that case and
		// a componentID of -1 give an empty item list, and so an empty list or radio set.
		try
		{
			componentID = templateDB.getComponentType(fieldID);
		}
		catch (IllegalArgumentException ex)
		{
			return items;
		}
		if (componentID == -1)
			return items;

		// Tracks the codes already added, so each code appears once. The first record with a code
		// supplies its measure, display text and spec.
		Set<Integer> codes = new HashSet<Integer>();
		for (Object o : templateDB.getPartList(componentID))
		{
			TemplateDBRecord record = (TemplateDBRecord)o;
			try
			{
				int code = record.getField(fieldID);
				// Codes equal to NO_VALUE are skipped. Set.add returns false for a repeated code,
				// so the item is built only the first time. The measure is divided by 10.0, so a
				// stored 285 becomes 28.5.
				if (code != NO_VALUE && codes.add(Integer.valueOf(code)))
					items.add(new MeasurementItem(record.getFieldMeasure(fieldID) / 10.0, code, record.getFieldDisplay(fieldID), record.getProsthesisSpec()));
			}
			catch (IllegalArgumentException ex)
			{
				// the record's spec has no such field
			}
		}
		return items;
	}

	private String getTitle(int fieldID)
	{
		try
		{
			// An unknown field falls back to the bundle's generic "option" title instead of
			// throwing.
			return getFieldTitle(fieldID);
		}
		catch (IllegalArgumentException ex)
		{
			return mResBundle.getString("option");
		}
	}

	private static int indexOfCode(JList list, int code)
	{
		// Compares codes, not identities, and returns the first match.
		for (int i = 0; i < list.getModel().getSize(); i++)
		{
			Object o = list.getModel().getElementAt(i);
			// Elements that are not MeasurementItems are skipped, so such a list can never match a
			// code.
			if (o instanceof MeasurementItem && ((MeasurementItem)o).getCode() == code)
				return i;
		}
		return -1;
	}

	/**
	 * A value the user picked becomes the field's MANUAL selection.
	 */
	private void userSelected(int fieldID, int code)
	{
		// Without procedure data the pick is shown in the list but recorded nowhere.
		ProcedureData pd = mProsthesis.getProcedureData();
		// The refresh runs only when addSelection returns true, so picking the value already held
		// does nothing more.
		if (pd != null && pd.getTemplateSelections().addSelection(mProsthesis, fieldID, code, SelectorType.MANUAL))
			selectionsChanged();
	}

	private void selectionsChanged()
	{
		// While inhibited, the change is kept in the template selections, but the lists, warning
		// and views are not updated.
		if (mGuiUpdatesInhibited)
			return;

		// The manager refreshes every panel it handles. A panel without a manager refreshes its
		// own lists and warning.
		if (mListener != null)
			mListener.updateSelections();
		else
		{
			updateFromTemplateSelections();
			updateWarningMessage();
		}
		// The series' view displays are redrawn in both cases, which needs mView to still be set.
		mView.getSeries().updateViewDisplays();
	}

	/**
	 * Records the user's pick in a list.
	 */
	private class ListListener implements ListSelectionListener
	{
		private final JList mList;
		private final ListState mState;

		ListListener(JList list, ListState state)
		{
			mList = list;
			mState = state;
		}

		public void valueChanged(ListSelectionEvent e)
		{
			// Ignores the in-between events of a drag and any change the panel makes itself.
			if (!e.getValueIsAdjusting() && !mUpdating)
			{
				// An empty selection gives null and is not recorded, so clearing a list never
				// clears a template selection.
				Object selected = mList.getSelectedValue();
				if (selected instanceof MeasurementItem)
					userSelected(mState.getFieldID(), ((MeasurementItem)selected).getCode());
			}
		}
	}

	/**
	 * Records the user's pick in a radio set.
	 */
	private class RadioListener implements ActionListener
	{
		private final RadioSelector mSelector;
		private final ListState mState;

		RadioListener(RadioSelector selector, ListState state)
		{
			mSelector = selector;
			mState = state;
		}

		public void actionPerformed(ActionEvent e)
		{
			// Same guard as ListListener: selections the panel sets through setSelection or
			// clearSelection are not recorded.
			if (!mUpdating)
			{
				// Maps the chosen button back to an item by its display text; the first item with
				// that text decides the code.
				String display = mSelector.getSelectedActionCommand();
				for (MeasurementItem item : mState.getMeasures())
				{
					if (item.getDisplay().equals(display))
					{
						userSelected(mState.getFieldID(), item.getCode());
						break;
					}
				}
			}
		}
	}

	/**
	 * Shows an item's display text, the recommended one in bold, and colours the selected item by
	 * how its value was chosen.
	 */
	private class ItemRenderer extends DefaultListCellRenderer
	{
		private final ListState mState;

		ItemRenderer(ListState state)
		{
			mState = state;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// The cast requires the model to hold only MeasurementItems, which buildList ensures.
			MeasurementItem item = (MeasurementItem)value;
			// Passes the display text so the default renderer shows it instead of the item's
			// toString().
			super.getListCellRendererComponent(list, item.getDisplay(), index, isSelected, cellHasFocus);

			MeasurementItem recommended = mState.getRecommended();
			// Compared by code rather than identity, so an item equal in code to the
			// recommendation is still shown bold.
			if (recommended != null && recommended.getCode() == item.getCode())
				setFont(getFont().deriveFont(Font.BOLD));

			// Colouring applies only to the selected row and only while the prosthesis is in a
			// procedure. The selector type belongs to the field, not to the item.
			if (isSelected && mProsthesis != null && mProsthesis.getProcedureData() != null)
			{
				SelectorType type = mProsthesis.getProcedureData().getTemplateSelections().getSelectorType(mState.getFieldID());
				switch (type)
				{
					// DEFAULT selections are grey and RECOMENDATION ones light green; MANUAL and
					// any other type keep the normal selection colour.
					case DEFAULT:
						setBackground(Color.LIGHT_GRAY);
						break;
					case RECOMENDATION:
						setBackground(new Color(180, 220, 180));
						break;
					case MANUAL:
					default:
				}
			}
			return this;
		}
	}

	/**
	 * A button offering actions of the panel: pressed, it shows a menu of one button per action.
	 */
	public static class MenuButton extends JButton
	{
		/**
		 * The same menu serves as the button's right-click popup and as the menu shown on a press.
		 */
		private final JPopupMenu mMenu = new JPopupMenu();

		public MenuButton()
		{
			setComponentPopupMenu(mMenu);
			addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Shows the menu just below the button: x is 0 and y is the button's height.
					mMenu.show(MenuButton.this, 0, getHeight());
				}
			});
		}

		/**
		 * Offers the action in the menu; choosing it closes the menu.
		 */
		public void addMenuAction(MenuAction action)
		{
			OVI18NButton item = new OVI18NButton((Icon)null, null, null, null, action);
			// Hides the popup after a click, because a plain button inside a JPopupMenu does not
			// close it the way a menu item would.
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					mMenu.setVisible(false);
				}
			});
			mMenu.add(item);
		}

		/**
		 * An action a MenuButton offers.
		 */
		public abstract static class MenuAction extends AbstractAction
		{
			public MenuAction(String name)
			{
				// The name becomes the text of the action's menu entry.
				super(name);
			}
		}
	}
}
