/*
 * Provides the shared base for deformity planners on a templating view. Each planner keeps a list
 * of correctable bones, and each bone holds interactive axes whose type the user picks through
 * command arguments. A command runs through executeCommand, which hands it to the bone list and
 * then rebuilds measurements. setDerived turns the crossings of each bone's active axes into cora
 * points, cuts and pivot handle positions, and the measurement updates and outline builders read
 * those positions back. Restoring runs in a fixed order: restoreObjectArchiveData builds the bone
 * list, restoreToAction re-adds figures and syncs the command display values, and postRestore1
 * relinks the axis definers. The handle array starts with six planner handles and grows by six for
 * each manual cut.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.ortho.figure.Figure;
import com.pellarix.archive.ArchivableMetaData;
import com.pellarix.archive.ArchivableType;
import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.env.commands.OVArgument;
import com.dranora.env.commands.OVArgumentAction;
import com.dranora.env.commands.OVArgumentException;
import com.dranora.env.commands.OVArgumentList;
import com.dranora.env.commands.OVArgumentValue;
import com.dranora.env.commands.OVArgumentValueKey;
import com.dranora.env.commands.OVCommand;
import com.dranora.env.commands.OVCommandExecutor;
import com.dranora.env.commands.OVCommandKey;
import com.dranora.env.typelists.AxisDefinerType;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.OsteotomyCutType;
import com.dranora.env.typelists.Side;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.types.OsteotomyCutTypeActionPropertyType;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.ortho.figure.PolylineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ParallelLinesException;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.WizardIDs;
import com.dranora.ortho.wizard.WizardProperties;
import com.dranora.ortho.wizard.osteotomy.axes.AxisDefiner;
import com.dranora.orthovet.wizard.osteotomy.TploDeformityPlannerVET;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import javax.swing.JComponent;

/**
 * Subclasses supply the bones (buildBones, setAxisDefiners), the cora cut factory, the animator,
 * the planner-level measurements, the default shaft and mechanical lines, and the archive key.
 * This class wires those into command handling, derived geometry, outlines and archiving.
 */
public abstract class AbstractDeformityPlanner extends AbstractOsteotomyWizard
		implements OVCommandExecutor {
	/**
	 * Text bundle used at class load to build every key, tooltip and label below, and for the
	 * animation label removed when a cut is added.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
			"com.dranora.ortho.wizard.osteotomy.ResBundle"); //$NON-NLS-1$
	/**
	 * Image bundle that supplies the icon for each value key; the open and closed keys pass null
	 * instead.
	 */
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getResourceBundle(
			"com.dranora.ortho.wizard.osteotomy.ResImages"); //$NON-NLS-1$
	/**
	 * Cora positions passed to CorrectableBone.setCora in setDerived. They have the same values as
	 * the first three handle indices, so buildHandlesList uses BONE_POSITION_PROX to build the
	 * handle at index 0, the same slot as PROXIMAL_SHAFT_AXIS.
	 */
	public static final int BONE_POSITION_PROX = 0;
	public static final int BONE_POSITION_MID = 1;
	public static final int BONE_POSITION_DIST = 2;
	/**
	 * Indices into mHandles for the planner's own six handles. The pivots and their shaft points
	 * are positioned by setDerived, and the dashed figures from addFigures join them.
	 */
	public static final int PROXIMAL_SHAFT_AXIS = 0;
	public static final int PROXIMAL_PIVOT = 1;
	public static final int PROXIMAL_SHAFT_2_PIVOT = 2;
	public static final int DISTAL_SHAFT_AXIS = 3;
	public static final int DISTAL_PIVOT = 4;
	public static final int DISTAL_SHAFT_2_PIVOT = 5;
	/**
	 * Number of planner-owned handles; cut handles are appended from this index on, which is why
	 * hitHandle treats any ID of at least 6 as a cut handle.
	 */
	protected static final int HANDLES = 6;
	public static final OVArgumentValueKey NONE_KEY = OVArgumentValueKey.NONE;
	/**
	 * Each value key pairs a localised label with an image name. The same key object can be shared
	 * by several argument values that differ only in tooltip.
	 */
	public static final OVArgumentValueKey METAPHYSEAL_HIP_KEY = new OVArgumentValueKey(
			mResBundle.getString("metaphyseal_hip"), mImgBundle.getString("metaphyseal_hip")); //$NON-NLS-1$
	public static final OVArgumentValueKey MECH_FROMSHAFT_HIP_KEY = new OVArgumentValueKey(
			mResBundle.getString("metaphyseal_mechshaft_hip"), //$NON-NLS-1$
			mImgBundle.getString("metaphyseal_mechshaft_hip")); //$NON-NLS-1$
	public static final OVArgumentValueKey MECH_FROMJOINT_HIP_KEY = new OVArgumentValueKey(
			mResBundle.getString("metaphyseal_mechjoint_hip"), //$NON-NLS-1$
			mImgBundle.getString("metaphyseal_mechjoint_hip")); //$NON-NLS-1$
	public static final OVArgumentValueKey METAPHYSEAL_TOP_KEY = new OVArgumentValueKey(
			mResBundle.getString("metaphyseal_top"), mImgBundle.getString("metaphyseal_top")); //$NON-NLS-1$
	public static final OVArgumentValueKey METAPHYSEAL_BOTTOM_KEY = new OVArgumentValueKey(
			mResBundle.getString("metaphyseal_bottom"), //$NON-NLS-1$
			mImgBundle.getString("metaphyseal_bottom")); //$NON-NLS-1$
	public static final OVArgumentValueKey MECHANICAL_BOTTOM_KEY = new OVArgumentValueKey(
			mResBundle.getString("mechanical_bottom"), mImgBundle.getString("mechanical_bottom")); //$NON-NLS-1$
	public static final OVArgumentValueKey DIAPHYSEAL_KEY = new OVArgumentValueKey(
			mResBundle.getString("diaphyseal"), mImgBundle.getString("diaphyseal")); //$NON-NLS-1$
	public static final OVArgumentValueKey CLOSED_KEY = new OVArgumentValueKey(mResBundle
			.getString("closed"), null); //$NON-NLS-1$
	public static final OVArgumentValueKey OPEN_KEY = new OVArgumentValueKey(mResBundle.getString(
			"open"), null); //$NON-NLS-1$
	/**
	 * Argument names for the reduce button and for the three axis lists of a bone; setDisplayValue
	 * and getArgument look arguments up by these strings.
	 */
	public static final String REDUCE_ARG = "reduce_arg"; //$NON-NLS-1$
	public static final String PROXIMAL_ARG = "proximal_arg"; //$NON-NLS-1$
	public static final String MIDDLE_ARG = "middle_arg"; //$NON-NLS-1$
	public static final String DISTAL_ARG = "distal_arg"; //$NON-NLS-1$
	/**
	 * Stored as the value string of each argument value. The distal metaphyseal variants share
	 * METAPHYSEAL_BOTTOM_ARG, so they differ only in their tooltip and key usage.
	 */
	public static final String NONE_ARG = "none"; //$NON-NLS-1$
	public static final String DIAPHYSEAL_ARG = "diaphyseal"; //$NON-NLS-1$
	public static final String METAPHYSEAL_TOP_ARG = "metaphyseal_top"; //$NON-NLS-1$
	public static final String METAPHYSEAL_HIP_ARG = "metaphyseal_hip"; //$NON-NLS-1$
	public static final String MECH_FROMSHAFT_HIP_ARG = "mechanical_fromshaft_hip"; //$NON-NLS-1$
	public static final String MECH_FROMJOINT_HIP_ARG = "mechanical_fromjoint_hip"; //$NON-NLS-1$
	public static final String METAPHYSEAL_BOTTOM_ARG = "metaphyseal_bottom"; //$NON-NLS-1$
	public static final String MECHANICAL_BOTTOM_ARG = "mechanical_bottom"; //$NON-NLS-1$
	/**
	 * Label and tooltip of the reduce button. refreshCommands switches to the replace variants
	 * whenever an animator exists, and clear switches back.
	 */
	public static final I18NString REDUCE_TIP = I18NString
			.getI18NString(mResBundle.getString("reduce_tip")); //$NON-NLS-1$
	public static final I18NString REDUCE_TEXT = I18NString
			.getI18NString(mResBundle.getString("reduce_text")); //$NON-NLS-1$
	public static final I18NString REDUCE_REPLACE_TIP = I18NString.getI18NString(mResBundle
			.getString("reduce_replace_tip")); //$NON-NLS-1$
	public static final I18NString REDUCE_REPLACE_TEXT = I18NString.getI18NString(mResBundle
			.getString("reduce_replace_text")); //$NON-NLS-1$
	/**
	 * Command keys are compared by identity in syncCommandAxesValues and getInteractiveAxis. The
	 * SAG and LAT keys are built from the same strings but are separate objects, so they stay
	 * distinguishable.
	 */
	protected static final OVCommandKey FEMORAL_SAG_PROXIMAL = new OVCommandKey(
			I18NString.getI18NString(mResBundle.getString("fem_prox")), //$NON-NLS-1$
			I18NString.getI18NString(mResBundle.getString("fem_prox_tip"))); //$NON-NLS-1$
	protected static final OVCommandKey FEMORAL_SAG_MIDDLE = new OVCommandKey(
			I18NString.getI18NString(mResBundle.getString("fem_mid")), //$NON-NLS-1$
			I18NString.getI18NString(mResBundle.getString("fem_mid_tip"))); //$NON-NLS-1$
	protected static final OVCommandKey FEMORAL_SAG_DISTAL = new OVCommandKey(
			I18NString.getI18NString(mResBundle.getString("fem_dist")), //$NON-NLS-1$
			I18NString.getI18NString(mResBundle.getString("fem_dist_tip"))); //$NON-NLS-1$
	protected static final OVCommandKey TIBIAL_SAG_PROXIMAL = new OVCommandKey(
			I18NString.getI18NString(mResBundle.getString("tib_prox")), //$NON-NLS-1$
			I18NString.getI18NString(mResBundle.getString("tib_prox_tip"))); //$NON-NLS-1$
	protected static final OVCommandKey TIBIAL_SAG_MIDDLE = new OVCommandKey(
			I18NString.getI18NString(mResBundle.getString("tib_mid")), //$NON-NLS-1$
			I18NString.getI18NString(mResBundle.getString("tib_mid_tip"))); //$NON-NLS-1$
	protected static final OVCommandKey TIBIAL_SAG_DISTAL = new OVCommandKey(
			I18NString.getI18NString(mResBundle.getString("tib_dist")), //$NON-NLS-1$
			I18NString.getI18NString(mResBundle.getString("tib_dist_tip"))); //$NON-NLS-1$
	protected static final OVCommandKey FEMORAL_LAT_PROXIMAL = new OVCommandKey(
			I18NString.getI18NString(mResBundle.getString("fem_prox")), //$NON-NLS-1$
			I18NString.getI18NString(mResBundle.getString("fem_prox_tip"))); //$NON-NLS-1$
	protected static final OVCommandKey FEMORAL_LAT_MIDDLE = new OVCommandKey(
			I18NString.getI18NString(mResBundle.getString("fem_mid")), //$NON-NLS-1$
			I18NString.getI18NString(mResBundle.getString("fem_mid_tip"))); //$NON-NLS-1$
	protected static final OVCommandKey FEMORAL_LAT_DISTAL = new OVCommandKey(
			I18NString.getI18NString(mResBundle.getString("fem_dist")), //$NON-NLS-1$
			I18NString.getI18NString(mResBundle.getString("fem_dist_tip"))); //$NON-NLS-1$
	protected static final OVCommandKey TIBIAL_LAT_PROXIMAL = new OVCommandKey(
			I18NString.getI18NString(mResBundle.getString("tib_prox")), //$NON-NLS-1$
			I18NString.getI18NString(mResBundle.getString("tib_prox_tip"))); //$NON-NLS-1$
	protected static final OVCommandKey TIBIAL_LAT_MIDDLE = new OVCommandKey(
			I18NString.getI18NString(mResBundle.getString("tib_mid")), //$NON-NLS-1$
			I18NString.getI18NString(mResBundle.getString("tib_mid_tip"))); //$NON-NLS-1$
	protected static final OVCommandKey TIBIAL_LAT_DISTAL = new OVCommandKey(
			I18NString.getI18NString(mResBundle.getString("tib_dist")), //$NON-NLS-1$
			I18NString.getI18NString(mResBundle.getString("tib_dist_tip"))); //$NON-NLS-1$
	protected static final OVCommandKey GENERAL_PROXIMAL = new OVCommandKey(
			I18NString.getI18NString(mResBundle.getString("gen_prox")), //$NON-NLS-1$
			I18NString.getI18NString(mResBundle.getString("gen_prox_tip"))); //$NON-NLS-1$
	protected static final OVCommandKey GENERAL_MIDDLE = new OVCommandKey(
			I18NString.getI18NString(mResBundle.getString("gen_mid")), //$NON-NLS-1$
			I18NString.getI18NString(mResBundle.getString("gen_mid_tip"))); //$NON-NLS-1$
	protected static final OVCommandKey GENERAL_DISTAL = new OVCommandKey(
			I18NString.getI18NString(mResBundle.getString("gen_dist")), //$NON-NLS-1$
			I18NString.getI18NString(mResBundle.getString("gen_dist_tip"))); //$NON-NLS-1$
	/**
	 * Key of the reduce button command; executeCommand, clear and refreshCommands find the button
	 * by comparing against this instance.
	 */
	protected static final OVCommandKey REDUCE = new OVCommandKey();
	/**
	 * Argument values offered in the axis lists. Choosing one tells a bone which definer type its
	 * axis uses, and syncCommandAxesValues maps the stored axis flags back to these same
	 * instances.
	 */
	protected static final OVArgumentValue NONE = new OVArgumentValue(NONE_KEY, I18NString
			.getI18NString(mResBundle.getString("none_tip")), NONE_ARG); //$NON-NLS-1$
	protected static final OVArgumentValue METAPHYSEAL_HIP = new OVArgumentValue(
			METAPHYSEAL_HIP_KEY, I18NString.getI18NString(mResBundle.getString("hip_meta_tip")), //$NON-NLS-1$
			METAPHYSEAL_HIP_ARG);
	protected static final OVArgumentValue MECH_FROMSHAFT_HIP = new OVArgumentValue(
			MECH_FROMSHAFT_HIP_KEY,
			I18NString.getI18NString(mResBundle.getString("hip_mech_fromshaft_tip")), //$NON-NLS-1$
			MECH_FROMSHAFT_HIP_ARG);
	protected static final OVArgumentValue MECH_FROMJOINT_HIP = new OVArgumentValue(
			MECH_FROMJOINT_HIP_KEY,
			I18NString.getI18NString(mResBundle.getString("hip_mech_fromjoint_tip")), //$NON-NLS-1$
			MECH_FROMJOINT_HIP_ARG);
	protected static final OVArgumentValue METAPHYSEAL_PROX = new OVArgumentValue(
			METAPHYSEAL_TOP_KEY, I18NString.getI18NString(mResBundle.getString("prox_meta_tip")), //$NON-NLS-1$
			METAPHYSEAL_TOP_ARG);
	protected static final OVArgumentValue METAPHYSEAL_DIST = new OVArgumentValue(
			METAPHYSEAL_BOTTOM_KEY,
			I18NString.getI18NString(mResBundle.getString("dist_meta_tip")), //$NON-NLS-1$
			METAPHYSEAL_BOTTOM_ARG);
	/**
	 * Shares key and value string with METAPHYSEAL_DIST but has its own tooltip; the femoral lists
	 * use this one, the tibial and general lists the other.
	 */
	protected static final OVArgumentValue METAPHYSEAL_A_DIST = new OVArgumentValue(
			METAPHYSEAL_BOTTOM_KEY,
			I18NString.getI18NString(mResBundle.getString("dist_meta_a_tip")), //$NON-NLS-1$
			METAPHYSEAL_BOTTOM_ARG);
	protected static final OVArgumentValue METAPHYSEAL_A_PROX = new OVArgumentValue(
			METAPHYSEAL_TOP_KEY,
			I18NString.getI18NString(mResBundle.getString("prox_meta_a_tip")), //$NON-NLS-1$
			METAPHYSEAL_TOP_ARG);
	protected static final OVArgumentValue MECHANICAL_DIST = new OVArgumentValue(
			MECHANICAL_BOTTOM_KEY,
			I18NString.getI18NString(mResBundle.getString("dist_mech_tip")), //$NON-NLS-1$
			MECHANICAL_BOTTOM_ARG);
	protected static final OVArgumentValue DIAPHYSEAL_PROX = new OVArgumentValue(DIAPHYSEAL_KEY,
			I18NString.getI18NString(mResBundle.getString("prox_dia_tip")), DIAPHYSEAL_ARG); //$NON-NLS-1$
	protected static final OVArgumentValue DIAPHYSEAL_MID = new OVArgumentValue(DIAPHYSEAL_KEY,
			I18NString.getI18NString(mResBundle.getString("mid_dia_tip")), DIAPHYSEAL_ARG); //$NON-NLS-1$
	protected static final OVArgumentValue DIAPHYSEAL_DIST = new OVArgumentValue(DIAPHYSEAL_KEY,
			I18NString.getI18NString(mResBundle.getString("dist_dia_tip")), DIAPHYSEAL_ARG); //$NON-NLS-1$
	/**
	 * Nominal shaft diameter in millimetres. setDerived halves it with integer division, 25 / 2 =
	 * 12, so cuts use a 12 mm radius converted to user units.
	 */
	private static final int NOMINAL_SHAFT_DIAM_MM = 25;
	/**
	 * Millimetre half-widths for the fallback end outlines: 50 for the distal box, 30 for the
	 * proximal head and tibial plateau line.
	 */
	protected static final int BOUNDARY_EXTEND_FROM_POINT = 50;
	protected static final int BOUNDARY_EXTEND_FEMORAL_HEAD = 30;
	/**
	 * Axis set codes accepted by makeAxes; any other code yields EMPTY_AXES.
	 */
	public static final int AXES_FEM_AP = 1;
	public static final int AXES_FEM_ML = 2;
	public static final int AXES_TIB_AP = 3;
	public static final int AXES_TIB_ML = 4;
	public static final int AXES_GENERAL = 5;
	/**
	 * Shared empty result returned when an axis set can't be built or its code is unknown.
	 */
	protected static final InteractiveAxis[] EMPTY_AXES = {};
	/**
	 * Registry of every concrete planner class and its wizard ID, filled once by the static block
	 * and exposed through getPlannerList.
	 */
	private static WizardRegistry.WizardClassList mDeformityPlannerList = WizardRegistry
			.newWizardClassList();
	static {
		// Registers nine planner classes: AP and ML variants for full leg, femur, tibia and
		// general bones, plus the TPLO planner.
		mDeformityPlannerList.add(FullLegAPDeformityPlanner.class, WizardIDs.FULL_LEG_AP_DEFORMITY_PLANNER);
		mDeformityPlannerList.add(FullLegMLDeformityPlanner.class, WizardIDs.FULL_LEG_ML_DEFORMITY_PLANNER);
		mDeformityPlannerList.add(FemurAPDeformityPlanner.class, WizardIDs.FEMUR_AP_DEFORMITY_PLANNER);
		mDeformityPlannerList.add(FemurMLDeformityPlanner.class, WizardIDs.FEMUR_ML_DEFORMITY_PLANNER);
		mDeformityPlannerList.add(TibiaAPDeformityPlanner.class, WizardIDs.TIBIA_AP_DEFORMITY_PLANNER);
		mDeformityPlannerList.add(TibiaMLDeformityPlanner.class, WizardIDs.TIBIA_ML_DEFORMITY_PLANNER);
		mDeformityPlannerList.add(GeneralAPDeformityPlanner.class, WizardIDs.GENERAL_AP_DEFORMITY_PLANNER);
		mDeformityPlannerList.add(GeneralMLDeformityPlanner.class, WizardIDs.GENERAL_ML_DEFORMITY_PLANNER);
		mDeformityPlannerList.add(TploDeformityPlannerVET.class, WizardIDs.TPLO_DEFORMITY_PLANNER_VET);
	}

	/**
	 * One user-selectable axis of a bone. It holds its command and up to four axis definers
	 * (diaphyseal, metaphyseal, mechanical from shaft, mechanical from joint). The three type
	 * flags pick which definer is current, and the active and visible flags control display.
	 */
	public static class InteractiveAxis implements DranoRaArchivable, MTLDisposable {
		/**
		 * Sentinel with a null command and no definers. The bone list returns it when there is no
		 * proximal or distal axis, and callers compare against it by identity.
		 */
		public static InteractiveAxis AXIS_NONE = new InteractiveAxis((OVCommand) null);
		private OVCommand mCommand;
		private AxisDefiner mDiaWiz;
		private AxisDefiner mMetaWiz;
		private AxisDefiner mMechShaftWiz;
		private AxisDefiner mMechJointWiz;
		private boolean mVisible;
		private boolean mActive;
		private boolean mIsMetaphyseal;
		private boolean mIsMechanical;
		private boolean mIsFromJoint;

		/**
		 * A null command leaves every flag false, which matches the field defaults; a non-null
		 * command sets nothing here, so flags stay false until setAxisDefinerType or a restore
		 * sets them.
		 */
		public InteractiveAxis(OVCommand command) {
			mCommand = command;
			if (mCommand == null) {
				mVisible = false;
				mActive = false;
				mIsMetaphyseal = false;
				mIsMechanical = false;
				mIsFromJoint = false;
			}
		}

		@Override
		public void dispose() {
			if (mDiaWiz != null) {
				TemplatingView view = mDiaWiz.getView();
				if (view != null) {
					DrawingModel model = view.getDrawingModel();
					if (model != null) {
						model.removeOverlay(DrawingLayerID.MEASURING_ID, mDiaWiz);
					}
				}
				mDiaWiz.dispose();
				mDiaWiz = null;
			}
			if (mMetaWiz != null) {
				TemplatingView view = mMetaWiz.getView();
				if (view != null) {
					DrawingModel model = view.getDrawingModel();
					if (model != null) {
						model.removeOverlay(DrawingLayerID.MEASURING_ID, mMetaWiz);
					}
				}
				mMetaWiz.dispose();
				mMetaWiz = null;
			}
			if (mMechShaftWiz != null) {
				TemplatingView view = mMechShaftWiz.getView();
				if (view != null) {
					DrawingModel model = view.getDrawingModel();
					if (model != null) {
						model.removeOverlay(DrawingLayerID.MEASURING_ID, mMechShaftWiz);
					}
				}
				mMechShaftWiz.dispose();
				mMechShaftWiz = null;
			}
			if (mMechJointWiz != null) {
				TemplatingView view = mMechJointWiz.getView();
				if (view != null) {
					DrawingModel model = view.getDrawingModel();
					if (model != null) {
						model.removeOverlay(DrawingLayerID.MEASURING_ID, mMechJointWiz);
					}
				}
				mMechJointWiz.dispose();
				mMechJointWiz = null;
			}
			mCommand = null;
		}

		/**
		 * Stores the four definers and attaches each non-null one to the measuring layer of model,
		 * so model must be non-null whenever any definer is. The axis then ends inactive and all
		 * definers hidden through setActive(false).
		 */
		public void setAxisDefiners(DrawingModel model, AxisDefiner diaphyseal,
				AxisDefiner metaphyseal, AxisDefiner mechShaft, AxisDefiner mechJoint) {
			mDiaWiz = diaphyseal;
			mMetaWiz = metaphyseal;
			mMechShaftWiz = mechShaft;
			mMechJointWiz = mechJoint;
			if (mDiaWiz != null) {
				model.addOverlay(DrawingLayerID.MEASURING_ID, mDiaWiz);
			}
			if (mMetaWiz != null) {
				model.addOverlay(DrawingLayerID.MEASURING_ID, mMetaWiz);
			}
			if (mMechShaftWiz != null) {
				model.addOverlay(DrawingLayerID.MEASURING_ID, mMechShaftWiz);
			}
			if (mMechJointWiz != null) {
				model.addOverlay(DrawingLayerID.MEASURING_ID, mMechJointWiz);
			}
			setActive(false);
		}

		public final OVCommand getCmd() {
			return mCommand;
		}

		/**
		 * Maps the flags to a definer: metaphyseal, mechanical and from joint picks the joint
		 * definer; metaphyseal and mechanical alone picks the shaft definer; metaphyseal alone
		 * picks the metaphyseal definer; anything else picks the diaphyseal one. A missing chosen
		 * definer falls back to the diaphyseal one, so the result is null only when that is null
		 * too. Callers passing false check for null, as the loops in this file do.
		 */
		private final AxisDefiner getAxisDefiner(boolean updateHandles) {
			AxisDefiner definer;
			if (isMetaphyseal()) {
				if (isMechanical()) {
					if (isFromJoint()) {
						definer = mMechJointWiz;
					} else {
						definer = mMechShaftWiz;
					}
				} else {
					definer = mMetaWiz;
				}
			} else {
				definer = mDiaWiz;
			}
			if (definer == null) {
				definer = mDiaWiz;
			}
			// Refreshing handles lets the definer recompute its points before the public getters
			// below read them.
			if (updateHandles) {
				definer.updateHandles();
			}
			return definer;
		}

		/**
		 * These getters always refresh the chosen definer's handles first, so each call reflects
		 * the definer's current handle positions.
		 */
		public final ULine getAxisLine() {
			return getAxisDefiner(true).getAxisLine();
		}

		public final UPoint getProximalShaftAxisPoint() {
			return getAxisDefiner(true).getProximalShaftAxisPoint();
		}

		public final UPoint getProximalPivotPoint() {
			return getAxisDefiner(true).getProximalPivotPoint();
		}

		public final UPoint getDistalShaftAxisPoint() {
			return getAxisDefiner(true).getDistalShaftAxisPoint();
		}

		public final UPoint getDistalPivotPoint() {
			return getAxisDefiner(true).getDistalPivotPoint();
		}

		public final boolean isActive() {
			return mActive;
		}

		/**
		 * Activation and visibility move together: activating shows the current definer and
		 * deactivating hides all four.
		 */
		public final void setActive(boolean active) {
			mActive = active;
			setVisible(active);
		}

		public final boolean isVisible() {
			return mVisible;
		}

		/**
		 * When shown, only the definer picked by the type flags is made visible and the other
		 * three are hidden. Unlike getAxisDefiner, there is no diaphyseal fallback here, so if the
		 * picked definer is null none is shown. Hiding hides every non-null definer.
		 */
		public final void setVisible(boolean vis) {
			mVisible = vis;
			if (vis) {
				if (isMetaphyseal()) {
					if (isMechanical()) {
						if (isFromJoint()) {
							if (mMetaWiz != null) {
								mMetaWiz.setVisible(false);
							}
							if (mDiaWiz != null) {
								mDiaWiz.setVisible(false);
							}
							if (mMechShaftWiz != null) {
								mMechShaftWiz.setVisible(false);
							}
							if (mMechJointWiz != null) {
								mMechJointWiz.setVisible(true);
							}
						} else {
							if (mMetaWiz != null) {
								mMetaWiz.setVisible(false);
							}
							if (mDiaWiz != null) {
								mDiaWiz.setVisible(false);
							}
							if (mMechShaftWiz != null) {
								mMechShaftWiz.setVisible(true);
							}
							if (mMechJointWiz != null) {
								mMechJointWiz.setVisible(false);
							}
						}
					} else {
						if (mMetaWiz != null) {
							mMetaWiz.setVisible(true);
						}
						if (mDiaWiz != null) {
							mDiaWiz.setVisible(false);
						}
						if (mMechShaftWiz != null) {
							mMechShaftWiz.setVisible(false);
						}
						if (mMechJointWiz != null) {
							mMechJointWiz.setVisible(false);
						}
					}
				} else {
					if (mMetaWiz != null) {
						mMetaWiz.setVisible(false);
					}
					if (mDiaWiz != null) {
						mDiaWiz.setVisible(true);
					}
					if (mMechShaftWiz != null) {
						mMechShaftWiz.setVisible(false);
					}
					if (mMechJointWiz != null) {
						mMechJointWiz.setVisible(false);
					}
				}
			} else {
				if (mMetaWiz != null) {
					mMetaWiz.setVisible(false);
				}
				if (mDiaWiz != null) {
					mDiaWiz.setVisible(false);
				}
				if (mMechShaftWiz != null) {
					mMechShaftWiz.setVisible(false);
				}
				if (mMechJointWiz != null) {
					mMechJointWiz.setVisible(false);
				}
			}
		}

		/**
		 * Copies the three flags from the chosen type and activates the axis, which immediately
		 * shows the matching definer through setVisible.
		 */
		public final void setAxisDefinerType(AxisDefinerType type) {
			mIsMetaphyseal = type.isMetaphyseal();
			mIsMechanical = type.isMechanical();
			mIsFromJoint = type.isFromJoint();
			setActive(true);
		}

		public final boolean isMetaphyseal() {
			return mIsMetaphyseal;
		}

		public final boolean isMechanical() {
			return mIsMechanical;
		}

		public final boolean isFromJoint() {
			return mIsFromJoint;
		}

		/**
		 * Tags written with each saved field and matched in restoreObjectArchiveData; archives
		 * already written carry these numbers, so they must stay stable.
		 */
		private static final int sMEASUREMENT_IS_VISIBLE_KEY_ARCH_ID = 8251;
		private static final int sWIZARD_IS_ACTIVE_KEY_ARCH_ID = 8252;
		private static final int sIS_METAPHYSEAL_KEY_ARCH_ID = 8253;
		private static final int sDIAPHYSEAL_WIZARD_KEY_ARCH_ID = 8254;
		private static final int sMETAPHYSEAL_WIZARD_KEY_ARCH_ID = 8255;
		private static final int sIS_MECHANICAL_KEY_ARCH_ID = 8256;
		private static final int sMECHANICAL_WIZARD_SHAFT_KEY_ARCH_ID = 8257;
		private static final int sIS_FROM_JOINT_KEY_ARCH_ID = 8258;
		private static final int sMECHANICAL_WIZARD_JOINT_KEY_ARCH_ID = 8259;

		@Override
		public void saveObjectArchive(ObjectArchiveStream save)
				throws IOException, ClassNotFoundException {
			// Writes this axis as one complex object under the interactive-axis archive ID; the
			// per-field data comes from saveObjectArchiveData below.
			save.writeComplexObject(this, OSTEOTOMY_INT_AXIS_ARC);
		}

		@Override
		public void saveObjectArchiveData(ObjectArchiveStream save)
				throws IOException, ClassNotFoundException {
			// The five flags are always written. Definers are written only when non-null, so a
			// restored axis keeps null for any definer that was absent.
			save.writeBoolean(mVisible, sMEASUREMENT_IS_VISIBLE_KEY_ARCH_ID);
			save.writeBoolean(mActive, sWIZARD_IS_ACTIVE_KEY_ARCH_ID);
			save.writeBoolean(mIsMetaphyseal, sIS_METAPHYSEAL_KEY_ARCH_ID);
			save.writeBoolean(mIsMechanical, sIS_MECHANICAL_KEY_ARCH_ID);
			save.writeBoolean(mIsFromJoint, sIS_FROM_JOINT_KEY_ARCH_ID);

			if (mDiaWiz != null) {
				save.writePluginClassObject(mDiaWiz, sDIAPHYSEAL_WIZARD_KEY_ARCH_ID);
			}
			if (mMetaWiz != null) {
				save.writePluginClassObject(mMetaWiz, sMETAPHYSEAL_WIZARD_KEY_ARCH_ID);
			}
			if (mMechShaftWiz != null) {
				save.writePluginClassObject(mMechShaftWiz,
						sMECHANICAL_WIZARD_SHAFT_KEY_ARCH_ID);
			}
			if (mMechJointWiz != null) {
				save.writePluginClassObject(mMechJointWiz,
						sMECHANICAL_WIZARD_JOINT_KEY_ARCH_ID);
			}
		}

		@Override
		public void restoreObjectArchiveData(ObjectRestoreStream restore)
				throws OptionalDataException, ClassNotFoundException,
				IOException {
			// Restore runs once per tagged item and assigns the matching field; unknown tags are
			// skipped. The command isn't part of the archive, so it keeps whatever the
			// constructing code set.
			switch (restore.getClassID()) {
			case sMEASUREMENT_IS_VISIBLE_KEY_ARCH_ID:
				mVisible = restore.readBoolean();
				break;
			case sWIZARD_IS_ACTIVE_KEY_ARCH_ID:
				mActive = restore.readBoolean();
				break;
			case sIS_METAPHYSEAL_KEY_ARCH_ID:
				mIsMetaphyseal = restore.readBoolean();
				break;
			case sDIAPHYSEAL_WIZARD_KEY_ARCH_ID:
				mDiaWiz = (AxisDefiner) restore.makeRestoreObject();
				break;
			case sMETAPHYSEAL_WIZARD_KEY_ARCH_ID:
				mMetaWiz = (AxisDefiner) restore.makeRestoreObject();
				break;
			case sIS_MECHANICAL_KEY_ARCH_ID:
				mIsMechanical = restore.readBoolean();
				break;
			case sMECHANICAL_WIZARD_SHAFT_KEY_ARCH_ID:
				mMechShaftWiz = (AxisDefiner) restore.makeRestoreObject();
				break;
			case sIS_FROM_JOINT_KEY_ARCH_ID:
				mIsFromJoint = restore.readBoolean();
				break;
			case sMECHANICAL_WIZARD_JOINT_KEY_ARCH_ID:
				mMechJointWiz = (AxisDefiner) restore.makeRestoreObject();
				break;
			default:
				restore.skipObject();
				break;
			}
		}

		/**
		 * Accepts either a DrawingModel or a TemplatingView; for any other object nothing happens.
		 * Restored definers are not yet in any drawing model, so each non-null one is attached to
		 * the measuring layer before its own restoreToAction runs.
		 */
		public void restoreToAction(Object o) {
			DrawingModel model = null;
			if (o instanceof DrawingModel) {
				model = (DrawingModel) o;
			} else if (o instanceof TemplatingView) {
				model = ((TemplatingView) o).getDrawingModel();
			}
			if (model != null) {
				if (mDiaWiz != null) {
					model.addOverlay(DrawingLayerID.MEASURING_ID, mDiaWiz);
					mDiaWiz.restoreToAction(o);
				}
				if (mMetaWiz != null) {
					model.addOverlay(DrawingLayerID.MEASURING_ID, mMetaWiz);
					mMetaWiz.restoreToAction(o);
				}
				if (mMechShaftWiz != null) {
					model.addOverlay(DrawingLayerID.MEASURING_ID, mMechShaftWiz);
					mMechShaftWiz.restoreToAction(o);
				}
				if (mMechJointWiz != null) {
					model.addOverlay(DrawingLayerID.MEASURING_ID, mMechJointWiz);
					mMechJointWiz.restoreToAction(o);
				}
			}
		}

		/**
		 * Passes the pre-restore request on to each axis definer.
		 * 
		 * @param o
		 *            Element responsible for the request.
		 */
		public void preRestoreToAction(Object o) {
			// Each non-null definer receives the request in the same fixed order as the other
			// loops here; a null definer is skipped.
			if (mDiaWiz != null) {
				mDiaWiz.preRestoreToAction(o);
			}
			if (mMetaWiz != null) {
				mMetaWiz.preRestoreToAction(o);
			}
			if (mMechShaftWiz != null) {
				mMechShaftWiz.preRestoreToAction(o);
			}
			if (mMechJointWiz != null) {
				mMechJointWiz.preRestoreToAction(o);
			}
		}

		/**
		 * Re-links each axis definer to the given planner after restoring.
		 */
		public void reconnectToPlanner(AbstractDeformityPlanner planner) {
			// Definers that weren't archived stay null and are skipped.
			if (mDiaWiz != null) {
				mDiaWiz.reconnectToPlanner(planner);
			}
			if (mMetaWiz != null) {
				mMetaWiz.reconnectToPlanner(planner);
			}
			if (mMechShaftWiz != null) {
				mMechShaftWiz.reconnectToPlanner(planner);
			}
			if (mMechJointWiz != null) {
				mMechJointWiz.reconnectToPlanner(planner);
			}
		}
	}

	/**
	 * Returns the single shared registry instance filled by the static block, not a copy.
	 */
	public static WizardRegistry.WizardClassList getPlannerList() {
		return mDeformityPlannerList;
	}
	/**
	 * Reduce button control
	 */
	private transient OVCommand[] mButtonCommands;
	/**
	 * Owns all bones, axes and cut views. It is created by addCorrectableDeformity or on restore,
	 * written by saveObjectArchiveData, and set to null by dispose.
	 */
	private CorrectableBoneList mCorrectableBones;
	/**
	 * Dashed orange guide lines through the proximal and distal pivot handles; transient, so
	 * restoreToAction rebuilds them through addFigures.
	 */
	private transient PolylineFigure mProximalLine;
	private transient PolylineFigure mDistalLine;
	/**
	 * One-shot flag: the first refreshCommands call while the planner is visible replays every
	 * non-action argument's display value through executeCommand, then clears the flag.
	 */
	private boolean tSyncCommands = true;
	/**
	 * Lazily built by getArchivableMetaData and kept for later calls.
	 */
	private transient ArchivableMetaData mArchivableMetaData;

	/**
	 * After super returns, initialiseKeyPoints reads mCorrectableBones and mHandles, so both must
	 * already exist by then. Field initialisers (tSyncCommands, mManualCutCounter) run only after
	 * super returns, so they overwrite anything set during the super call. mCorrectableBones has
	 * no initialiser and keeps its value. The planner then registers itself with the view so
	 * getDeformityPlanner can find it.
	 */
	public AbstractDeformityPlanner(I18NString name, TemplatingView view, int handleCount,
			Integer id, WorkflowStage workflowStage, MeasurementLaterality laterality) {
		super(name.toString(), view, handleCount, id.intValue(), workflowStage, laterality);
		initialiseKeyPoints();
		mRefVect = new DPoint();
		mManualCutCounter = 0;
		view.addDeformityPlanner(this);
	}

	/**
	 * Name-only path: no view registration, no key points, no handles. mCorrectableBones stays
	 * null until restoreObjectArchiveData or addCorrectableDeformity sets it.
	 */
	public AbstractDeformityPlanner(I18NString name) {
		super(name.toString());
		mManualCutCounter = 0;
	}

	@Override
	protected void setupProperties() {
		setProperties(new DeformityPlannerProperties(this));
	}

	/**
	 * Shows the "add cut" entry only when no handle, or a handle beyond the planner's own
	 * handles, is hit.
	 */
	@Override
	public int hitHandle(int x, int y) {
		// For example, a hit on DISTAL_PIVOT (4) hides the add-cut entry, while a hit on index 8,
		// one of the handles of the first manual cut, shows it just as a miss (-1) does.
		int handleID = super.hitHandle(x, y);
		// -1 means no handle was hit
		boolean showAddCut = (handleID == -1 || handleID >= HANDLES);
		getProperties().setVisible(
				DeformityPlannerProperties.ENTRY_KEY_ADD_CUT, showAddCut);
		return handleID;
	}

	@Override
	protected void initialiseProperties() {
		// Resets the add-cut entry to "false" and hides the lock entry before super initialises
		// the rest, so a fresh planner offers no pending cut.
		ItemProperties props = getProperties();
		if (props != null) {
			props.setEntry(DeformityPlannerProperties.ENTRY_KEY_ADD_CUT, String
					.valueOf(false), false);
			props
					.setVisible(DeformityPlannerProperties.ENTRY_KEY_LOCK,
							false);
		}
		super.initialiseProperties();
	}

	@Override
	public void updateFromProperties(Observable o, Object arg) {
		// A non-NOT_SET add-cut choice first removes the reduction animation, so the cut is placed
		// on the unreduced bone. The cut is added only if no animator remains, at the point stored
		// by handleAdhocClick. updateBounds then reruns setDerived so the new cut gets its
		// geometry.
		super.updateFromProperties(o, arg);
		DeformityPlannerProperties properties = (DeformityPlannerProperties) getProperties();
		if (properties.isValueSet(DeformityPlannerProperties.ENTRY_KEY_ADD_CUT)) {
			OsteotomyCutType cutType2Add = OsteotomyCutTypeActionPropertyType.getValue(
					properties, DeformityPlannerProperties.ENTRY_KEY_ADD_CUT);
			if (cutType2Add != OsteotomyCutType.NOT_SET) {
				removeAnimation(mResBundle.getString("unreduce_add_cut")); //$NON-NLS-1$
				if (!hasAnimator()) {
					addCut(cutType2Add, mFirstHitX, mFirstHitY);
					updateBounds();
				}
			}
		}
	}

	/**
	 * Works only on the bone that getSingleDeformity returns. An existing single cut has its
	 * handles moved to the new blade points and its measurements refreshed; otherwise a hidden
	 * manual levelling cut is created. Returns null when there is no such bone, or when creation
	 * is refused because a manual cut was already made.
	 */
	public OsteotomyCutView createLevellingOsteotomy(UPoint control, UPoint end, UPoint center,
			boolean bladeClockwise) {
		OsteotomyCutView found = null;
		CorrectableBone deformity = getBoneToLevel();
		if (deformity != null) {
			found = deformity.getSingleCutView();
			if (found == null) {
				found = createLevellingCutViewManual(deformity, control, end, center);
			} else {
				CutHandleIDs handleIDs = found.getHandleIDs();
				setLevellingCutPoints(handleIDs, control, end, center);
				updateWizardMeasurements();
			}
			if (found != null) {
				found.setClockwise(bladeClockwise);
			}
			setDerived();
		}
		return found;
	}

	/**
	 * Delegates to the bone list and gives null when it reports no single deformity, which
	 * createLevellingOsteotomy treats as nothing to level.
	 */
	public CorrectableBone getBoneToLevel() {
		return mCorrectableBones.getSingleDeformity();
	}

	/**
	 * Locates the bone under the hit point and prefers an existing cut there. Failing that it
	 * tries a cut on a cora under the point, and then a manual cut centred on the point;
	 * setDerived follows each creation. saveUpdatedBounds runs even when no bone was hit.
	 */
	private OsteotomyCutView addCut(OsteotomyCutType cutType2Add, int posX, int posY) {
		OsteotomyCutView found = null;
		CorrectableBone deformity = mCorrectableBones
				.getCorrectableDeformity(mHandles, posX, posY);
		if (deformity != null) {
			found = deformity.getCutView(mHandles, posX, posY);
			if (found == null) {
				found = createOsteotomyCutViewCora(cutType2Add, deformity, posX, posY);
				setDerived();
			}
			if (found == null) {
				found = createOsteotomyCutViewManual(cutType2Add, deformity, null, null, posX,
						posY);
				setDerived();
			}
		}
		saveUpdatedBounds();
		return found;
	}

	@Override
	protected final void buildHandlesList(boolean beLeft) {
		// Builds the six planner handles, all hidden. Only the two pivots are interactive, with a
		// bullseye style and tooltips. The figures are added before buildBones so the figure list
		// already holds the guide lines when the subclass adds its bones.
		mHandles[BONE_POSITION_PROX] = new Handle(getDrawingModel());
		mHandles[BONE_POSITION_PROX].setInteractive(false);
		mHandles[BONE_POSITION_PROX].setVisible(false);

		mHandles[PROXIMAL_PIVOT] = new Handle(getDrawingModel());
		mHandles[PROXIMAL_PIVOT].setInteractive(true);
		mHandles[PROXIMAL_PIVOT].setVisible(false);
		mHandles[PROXIMAL_PIVOT].setDisplayStyle(Handle.BULLSEYE_STYLE);
		mHandles[PROXIMAL_PIVOT].setTooltip(I18NString.getI18NString(mResBundle
				.getString("handle_proximal_pivot"))); //$NON-NLS-1$

		mHandles[PROXIMAL_SHAFT_2_PIVOT] = new Handle(getDrawingModel());
		mHandles[PROXIMAL_SHAFT_2_PIVOT].setInteractive(false);
		mHandles[PROXIMAL_SHAFT_2_PIVOT].setVisible(false);

		mHandles[DISTAL_SHAFT_AXIS] = new Handle(getDrawingModel());
		mHandles[DISTAL_SHAFT_AXIS].setInteractive(false);
		mHandles[DISTAL_SHAFT_AXIS].setVisible(false);

		mHandles[DISTAL_PIVOT] = new Handle(getDrawingModel());
		mHandles[DISTAL_PIVOT].setInteractive(true);
		mHandles[DISTAL_PIVOT].setVisible(false);
		mHandles[DISTAL_PIVOT].setDisplayStyle(Handle.BULLSEYE_STYLE);
		mHandles[DISTAL_PIVOT].setTooltip(I18NString.getI18NString(mResBundle
				.getString("handle_distal_pivot"))); //$NON-NLS-1$

		mHandles[DISTAL_SHAFT_2_PIVOT] = new Handle(getDrawingModel());
		mHandles[DISTAL_SHAFT_2_PIVOT].setInteractive(false);
		mHandles[DISTAL_SHAFT_2_PIVOT].setVisible(false);

		addFigures();
		buildBones(mHandles, beLeft);
	}

	protected abstract void buildBones(Handle[] handles, boolean beLeft);

	protected abstract OsteotomyCutViewCora createOsteotomyCutViewCora(CoraView coraView);

	/**
	 * Each polyline is defined by handle indices, so it follows the handles as setDerived moves
	 * them. The proximal line runs pivot, shaft-to-pivot point, shaft point; the distal line runs
	 * the other way round.
	 */
	protected void addFigures() {
		mProximalLine = new PolylineFigure(new int[] { PROXIMAL_PIVOT,
				PROXIMAL_SHAFT_2_PIVOT, PROXIMAL_SHAFT_AXIS }, Figure.DASHED_STYLE);
		mProximalLine.setColor(Color.ORANGE);
		mFigureList.addFigure(mProximalLine);
		mDistalLine = new PolylineFigure(new int[] { DISTAL_SHAFT_AXIS, DISTAL_SHAFT_2_PIVOT,
				DISTAL_PIVOT }, Figure.DASHED_STYLE);
		mDistalLine.setColor(Color.ORANGE);
		mFigureList.addFigure(mDistalLine);
	}

	@Override
	public Boundary getActiveDisplayBounds() {
		// Only want the wizard bound if the measurement is visible.
		Boundary boundary = new Boundary();
		CorrectableBone[] boneList = mCorrectableBones.getCorrectableBones();
		for (int cb = 0; cb < boneList.length; cb++) {
			InteractiveAxis[] axes = boneList[cb].getAxes();
			for (int a = 0; a < axes.length; a++) {
				AxisDefiner definer = axes[a].getAxisDefiner(false);
				if (definer != null && definer.isVisible()) {
					Boundary boneBoundary = mCorrectableBones.getBounds(mHandles);
					boundary.addBoundary(boneBoundary);
				}
			}
		}
		return boundary;
	}

	@Override
	public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException,
			ClassNotFoundException {
		// Super data comes first, then the whole bone list as one archived object, which
		// restoreObjectArchiveData recognises by its class ID.
		super.saveObjectArchiveData(save);
		mCorrectableBones.saveObjectArchive(save);
	}

	@Override
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
			throws OptionalDataException, ClassNotFoundException,
			IOException {
		// A fresh list gets this planner as parent before restoreObjectReference fills it. The
		// returned reference is kept because it may be a different, already restored instance. All
		// other IDs belong to the super class.
		switch (restore.getClassID()) {
		case OSTEOTOMY_CORRECTABLE_BONE_LIST_ARC:
			mCorrectableBones = new CorrectableBoneList();
			mCorrectableBones.setParent(this);
			mCorrectableBones = restore.restoreObjectReference(mCorrectableBones);
			break;
		default:
			super.restoreObjectArchiveData(restore);
			break;
		}
	}

	@Override
	public void restoreToAction(Object view) {
		// Order matters: the guide figures must exist before the bone list receives the figure
		// list, and the bone list is restored before super. Command display values are synced from
		// the restored axis flags. Marking the planner initialised stops initialiseKeyPoints and
		// executeCommand from reassigning axis definers over the restored ones.
		addFigures();
		mCorrectableBones.setFigureList(mFigureList);
		mCorrectableBones.restoreToAction(view);
		mRefVect = new DPoint();
		super.restoreToAction(view);
		syncCommandAxesValues();
		mIsInitialised = true;
	}

	@Override
	public void postRestore1(DrawingModel model) {
		// Runs after restore so each restored axis definer is linked back to this planner.
		mCorrectableBones.reconnectToPlanner(this);
	}

	/**
	 * Built once and cached: bone commands first, then the single reduce button. If the reduce
	 * argument can't be built, the set holds only bone commands. Every call still runs
	 * refreshCommands, so button labels track the animator state.
	 */
	public OVCommand[] getCommands() {
		if (mCommandSet == null) {
			try {
				OVArgument reduceArg = new OVArgumentAction(REDUCE_ARG, REDUCE_TEXT,
						REDUCE_TIP, REDUCE_TEXT);
				mButtonCommands = new OVCommand[] { new OVCommand(this, REDUCE, reduceArg,
						false) };
			} catch (OVArgumentException ex) {
				mButtonCommands = new OVCommand[] {};
			}
			OVCommand[] boneCommands = getBoneCommands();
			mCommandSet = new OVCommand[mButtonCommands.length + boneCommands.length];
			int out = 0;
			for (int i = 0; i < boneCommands.length; i++) {
				mCommandSet[out++] = boneCommands[i];
			}
			for (int i = 0; i < mButtonCommands.length; i++) {
				mCommandSet[out++] = mButtonCommands[i];
			}
		}
		refreshCommands();
		return mCommandSet;
	}

	public abstract AbstractDeformityAnimator makeAnimator();

	@Override
	public void resetAnimator(AbstractDeformityAnimator animator) {
		try {
			boolean isLeft = (getDisplaySide() == Side.LEFT);
			UPoint proximalPivot = mHandles[PROXIMAL_PIVOT].getUserPoint();
			UPoint distalPivot = mHandles[DISTAL_PIVOT].getUserPoint();
			animator.reset(mCorrectableBones, this, proximalPivot, distalPivot, isLeft);
		}catch(Exception ex) {
			Log.reportException(ex);
		}
	}

	@Override
	public void setAxisDefinersVisible(boolean vis) {
		mCorrectableBones.setAxisDefinersVisible(vis);
	}

	/**
	 * True when any axis's current definer, visible or not and active or not, reports the given
	 * bone area. The break leaves only the inner loop, but later bones can't reset found.
	 */
	public boolean usesCorrectableBone(BodyArea bodyArea) {
		boolean found = false;
		CorrectableBone[] boneList = mCorrectableBones.getCorrectableBones();
		for (int cb = 0; cb < boneList.length; cb++) {
			InteractiveAxis[] axes = boneList[cb].getAxes();
			for (int a = 0; a < axes.length; a++) {
				AxisDefiner definer = axes[a].getAxisDefiner(false);
				if (definer != null) {
					BodyArea appropriateBone = definer.getAppropriateBone();
					if (appropriateBone == bodyArea) {
						found = true;
						break;
					}
				}
			}
		}
		return found;
	}

	/**
	 * Runs once: assigns axis definers to the bones and, where a subclass names key locations for
	 * the side, ties each pivot handle to that location. Both hooks return null by default, which
	 * leaves the pivots untied.
	 */
	protected void initialiseKeyPoints() {
		if (!mIsInitialised) {
			setAxisDefiners(mCorrectableBones.getCorrectableBones());
			boolean beLeftSide = (getDisplaySide() == Side.LEFT);
			String key = getProximalPivotKeyLocation(beLeftSide);
			if (key != null) {
				mHandles[PROXIMAL_PIVOT].setKeyLocation(key, null);
			}
			key = getDistalPivotKeyLocation(beLeftSide);
			if (key != null) {
				mHandles[DISTAL_PIVOT].setKeyLocation(key, null);
			}
			mIsInitialised = true;
		}
	}

	/**
	 * Hooks for subclasses; a non-null result is used as the key location of the proximal or
	 * distal pivot handle.
	 */
	protected String getProximalPivotKeyLocation(boolean beLeftSide) {
		return null;
	}

	protected String getDistalPivotKeyLocation(boolean beLeftSide) {
		return null;
	}

	/**
	 * Definers are assigned lazily if the constructor didn't do it. The bone list gets the first
	 * chance to handle the command. If it declines, the presence of a reduce button alone triggers
	 * reduceMe, whatever command was passed, and with no button the command is rejected. A handled
	 * command marks the planner manipulated, rebuilds all measurements and repaints.
	 */
	public void executeCommand(JComponent executedComponent, OVCommand command,
			OVArgument argument, OVArgumentValue result) {
		if (!mIsInitialised) {
			setAxisDefiners(mCorrectableBones.getCorrectableBones());
			mIsInitialised = true;
		}
		boolean executed = mCorrectableBones.executeCommand(command, argument, result);
		if (!executed) {
			for (int b = 0; b < mButtonCommands.length; b++) {
				if (mButtonCommands[b].getKey() == REDUCE) {
					reduceMe();
					executed = true;
					break;
				}
			}
		}
		if (!executed) {
			throw new IllegalArgumentException("unrecognised command " + command); //$NON-NLS-1$
		}
		setHasBeenManipulated(true);
		rebuildMeasurements();
		repaint();
	}

	/**
	 * Reduces the planner and refreshes the command buttons.
	 */
	@Override
	public boolean reduceMe() {
		boolean reduce = super.reduceMe();
		// Refreshing after the reduction switches the button between its reduce and replace labels
		// according to whether an animator now exists.
		refreshCommands();
		return reduce;
	}

	public void showExecutor() {
		// Shows help and then sets the show entry, which opens the planner's properties.
		notifyHelp();
		getProperties().setEntry(WizardProperties.ENTRY_KEY_SHOW, "true"); //$NON-NLS-1$
	}

	protected void disposeMeasurements() {
		// Removes the full-leg length measurement for this laterality and every cut view's
		// measurements; without a view nothing is removed.
		TemplatingView view = getView();
		if (view != null) {
			Measurements m = view.getMeasurements();
			MeasurementLaterality lat = getLaterality();
			m.removeMeasurement(StaticMeasurementKey.FULL_LEG_OST_LEG_LENGTH_MKEY, lat, view);
			for (Iterator i = mCorrectableBones.getCutViews().iterator(); i.hasNext();) {
				((OsteotomyCutView) i.next()).disposeMeasurements(lat);
			}
		}
	}

	/**
	 * Old measurements are removed before geometry is recomputed, so measurements that no longer
	 * apply don't linger.
	 */
	void rebuildMeasurements() {
		disposeMeasurements();
		setDerived();
		updateWizardMeasurements();
	}

	@Override
	public void updateWizardMeasurements() {
		TemplatingView view = getView();
		if (view != null) {
			Measurements m = view.getMeasurements();
			MeasurementLaterality lat = getLaterality();
			Scaling scaling = view.getScaling();
			CorrectableBone[] bones = mCorrectableBones.getCorrectableBones();
			for (int i = 0; i < bones.length; i++) {
				InteractiveAxis[] axes = bones[i].getActiveAxes();
				for (int j = 0; j < axes.length; j++) {
					axes[j].getAxisDefiner(false).updateWizardMeasurements();
				}
			}
			updatePlannerMeasurements(m, lat, scaling);
			updateCutMeasurements();
		}
	}

	/**
	 * Only visible cuts are refreshed. Each one is measured against the bone that owns it and
	 * against the current handles, in uncalibrated space.
	 */
	public final void updateCutMeasurements() {
		MeasurementLaterality lat = getLaterality();
		for (Iterator i = mCorrectableBones.getCutViews().iterator(); i.hasNext();) {
			OsteotomyCutView cutView = (OsteotomyCutView) i.next();
			if (cutView.isVisible()) {
				CorrectableBone bone = mCorrectableBones.getCorrectableDeformity(cutView);
				cutView.refreshToolTipText(mHandles);
				cutView.updateAngulationMeasurement(lat, bone, uncalSpace());
				cutView.updateTranslationMeasurement(lat, bone, uncalSpace());
				cutView.updateWedgeThicknessMeasurement(lat, bone, mHandles, uncalSpace());
				cutView.updateDomeRadiusMeasurement(lat, bone, mHandles, uncalSpace());
				cutView.refresh();
			}
		}
	}

	protected abstract void updatePlannerMeasurements(Measurements measurements,
			MeasurementLaterality laterality, Scaling scaling);

	@Override
	public void dispose() {
		TemplatingView view = getView();
		if (view != null) {
			view.removeDeformityPlanner(this);
		}
		super.dispose();
		mCommandSet = new OVCommand[] {};
		mButtonCommands = new OVCommand[] {};
		DisposeUtils.dispose(mCorrectableBones);
		mCorrectableBones = null;
		mProximalLine = null;
		mDistalLine = null;
	}

	/**
	 * Disposes measurements and resets the title of the reduce button, then calls the
	 * parent method.
	 */
	@Override
	public void clear() {
		disposeMeasurements();
		// The null check covers a planner already disposed. The reduce button is reset to its
		// plain label and tip because clearing the cuts leaves no reduction to replace.
		if (mCorrectableBones != null) {
			mCorrectableBones.clearCorrectableDeformities(mHandles, mFigureList);
			for (int b = 0; b < mButtonCommands.length; b++) {
				if (mButtonCommands[b].getKey() == REDUCE) {
					OVArgument arg = mButtonCommands[b].getArgument(REDUCE_ARG);
					OVArgumentValue value = arg.getDisplayValue();
					value.setValue(REDUCE_TEXT);
					value.setToolTip(REDUCE_TIP);
				}
			}
		}
		super.clear();
	}

	/**
	 * Ignores cut views that don't belong to any bone of this planner. The cut's handles stay in
	 * mHandles, so later cuts keep getting higher indices.
	 */
	public void deleteCutView(OsteotomyCutView osteotomyCutView) {
		CorrectableBone deformity = mCorrectableBones.getCorrectableDeformity(osteotomyCutView);
		if (deformity != null) {
			osteotomyCutView.disposeMeasurements(getLaterality());
			deformity.removeOsteotomyCutView(osteotomyCutView, mHandles, mFigureList);
			updateWizardMeasurements();
		}
	}

	public UPoint getProximalPivotPoint() {
		return mHandles[PROXIMAL_PIVOT].getUserPoint();
	}

	protected UPoint getCoraUPoint(int handleID) {
		return mHandles[handleID].getUserPoint();
	}

	/**
	 * Scans the planners registered on the view and returns the first one that owns the cut view,
	 * or null.
	 */
	public static AbstractDeformityPlanner getDeformityPlanner(TemplatingView view,
			OsteotomyCutView cutView) {
		AbstractDeformityPlanner found = null;
		for (Iterator ittr = view.getDeformityPlannerIterator(); ittr.hasNext();) {
			AbstractDeformityPlanner planner = (AbstractDeformityPlanner) ittr.next();
			if (planner.containsCutView(cutView)) {
				found = planner;
				break;
			}
		}
		return found;
	}

	@Override
	protected boolean isNudgable() {
		// Planner handles aren't moved by nudging.
		return false;
	}

	/**
	 * Makes the "add cut" entry editable only if the hit cora has no cut yet.
	 */
	@Override
	protected void handleClick(boolean shiftDown, boolean rightButton, int hitX, int hitY) {
		CoraView coraView = mCorrectableBones.getCoraView(mHandles, hitX, hitY);
		// A hit on a cora that already carries a cut makes the add-cut entry read-only; a miss or
		// a cut-free cora keeps it editable.
		boolean hasCutViewOnCora = (coraView != null && coraView.getOsteotomyCutView() != null);
		getProperties()
				.setEditable(DeformityPlannerProperties.ENTRY_KEY_ADD_CUT, !hasCutViewOnCora);
		super.handleClick(shiftDown, rightButton, hitX, hitY);
	}

	/**
	 * Tests if the specified point is within my hit indicator. If it is, the hit point is
	 * remembered and the click is handled.
	 * 
	 * @param shiftDown
	 *            whether shift is held
	 * @param rightButton
	 *            whether the right button was used
	 * @param hitX
	 *            x of point to be checked
	 * @param hitY
	 *            y of point to be checked
	 * @return true if hit, otherwise false.
	 */
	public boolean handleAdhocClick(boolean shiftDown, boolean rightButton, int hitX, int hitY) {
		if (hitMe(hitX, hitY)) {
			// The stored first-hit point is where updateFromProperties later places a cut chosen
			// from the add-cut entry.
			mFirstHitX = hitX;
			mFirstHitY = hitY;
			handleClick(shiftDown, rightButton, hitX, hitY);
			return true;
		}
		return false;
	}

	@Override
	protected OsteotomyCutView getCutView(int handleID) {
		return mCorrectableBones.getCutView(handleID);
	}

	@Override
	protected OsteotomyCutView getCutView(int hitX, int hitY) {
		return mCorrectableBones.getCutView(mHandles, hitX, hitY);
	}

	@Override
	public final int getActiveCutCount() {
		// Counts the cuts the bone list reports as active for the current display side, building
		// the full array each time.
		return getActiveCuts().length;
	}

	public AbstractDeformityAnimator.Cut[] getActiveCuts() {
		boolean isLeft = (getDisplaySide() == Side.LEFT);
		return mCorrectableBones.getActiveCuts(this, isLeft);
	}

	/**
	 * Builds a closed outline by walking down the bones (proximal cap, each visible definer's down
	 * outline in order, distal cap) and then back up, bones and axes in reverse, using each
	 * definer's up outline. Within one bone, when a new definer starts, the first point is joined
	 * to the previous definer's last point through the crossing of their axis directions, when it
	 * lies inside both lines' bounds.
	 */
	protected UPoint[] calculateBoneOutline(boolean isLeft) {
		List<UPoint> list = new ArrayList<UPoint>();
		// crawl along the axes, adding points on each bone and assume that all no-matched are in the correct place
		InteractiveAxis lastAxis = null;
		UPoint lastPoint = null;
		InteractiveAxis proxAxis = mCorrectableBones.getProximalAxis();
		if (proxAxis != InteractiveAxis.AXIS_NONE) {
			UPoint[] proximalPoints = calculateProximalEndOutline(proxAxis, isLeft);
			for (int i = 0; i < proximalPoints.length; i++) {
				list.add(proximalPoints[i]);
			}
		}
		// work down
		CorrectableBone[] boneList = mCorrectableBones.getCorrectableBones();
		for (int cb = 0; cb < boneList.length; cb++) {
			// get all the axis-wizards in this bone in descending order
			InteractiveAxis[] axes = boneList[cb].getAxes();
			for (int a = 0; a < axes.length; a++) {
				AxisDefiner definer = axes[a].getAxisDefiner(false);
				if (definer != null && definer.isVisible()) {
					UPoint[] points = definer.calculateBoneDownOutline(isLeft);
					for (int p = 0; p < points.length; p++) {
						// if not the first (in the case of a planner already reduced back to its proximal axis, the
						// first point
						// was added as a proximal joint), check it is a match, if not, calculate interception
						if (lastAxis != null && lastPoint != null) {
							try {
								ULine downwardAxisLine = new ULine(lastPoint,
										lastAxis.getAxisLine().getAngle());
								ULine upwardAxisLine = new ULine(points[p],
										axes[a].getAxisLine().getAngle() + Math.PI);
								UPoint crossingPoint = Geometry.crossingPoint(upwardAxisLine,
										downwardAxisLine);
								if (upwardAxisLine.isInsideBounds(crossingPoint)
										&& downwardAxisLine.isInsideBounds(crossingPoint)) {
									list.add(crossingPoint);
								}
							} catch (ParallelLinesException ple) {
							}
							lastPoint = null;
						}
						list.add(points[p]);
					}
					lastAxis = axes[a];
					// Remembers the axis and its last outline point so the next definer in the
					// same bone can be joined to it.
					lastPoint = list.get(list.size() - 1);
				}
			}
			// different bones are not connected, and we don't want to interrogate crosspoints between them
			lastAxis = null;
		}
		// add last point
		InteractiveAxis distAxis = mCorrectableBones.getDistalAxis();
		if (distAxis != InteractiveAxis.AXIS_NONE) {
			UPoint[] distalPoints = calculateDistalEndOutline(distAxis, isLeft);
			for (int i = 0; i < distalPoints.length; i++) {
				UPoint curr = distalPoints[i];
				list.add(curr);
			}
		}
		// work up
		for (int cb = boneList.length - 1; cb >= 0; cb--) {
			// get all the axis-wizards in this bone in ascending order
			InteractiveAxis[] axes = boneList[cb].getAxes();
			// The upward pass mirrors the downward one: the new point's line follows its own axis
			// and the previous point's line points back up. The distal cap's points don't count as
			// a previous point because lastAxis is null after each bone.
			for (int a = axes.length - 1; a >= 0; a--) {
				AxisDefiner definer = axes[a].getAxisDefiner(false);
				if (definer != null && definer.isVisible()) {
					UPoint[] points = definer.calculateBoneUpOutline(isLeft);
					for (int p = 0; p < points.length; p++) {
						// if not the first, check it is a match, if not, calculate interception
						if (lastAxis != null && lastPoint != null) {
							try {
								ULine downwardAxisLine = new ULine(points[p],
										axes[a].getAxisLine().getAngle());
								ULine upwardAxisLine = new ULine(lastPoint,
										lastAxis.getAxisLine().getAngle() + Math.PI);
								UPoint crossingPoint = Geometry.crossingPoint(upwardAxisLine,
										downwardAxisLine);
								if (upwardAxisLine.isInsideBounds(crossingPoint)
										&& downwardAxisLine.isInsideBounds(crossingPoint)) {
									list.add(crossingPoint);
								}
							} catch (ParallelLinesException ple) {
							}
							lastPoint = null;
						}
						list.add(points[p]);
					}
					lastAxis = axes[a];
					lastPoint = list.get(list.size() - 1);
				}
			}
			// different bones are not connected, and we don't want to interrogate crosspoints between them
			lastAxis = null;
		}
		final UPoint[] pp = new UPoint[list.size()];
		list.toArray(pp);
		return pp;
	}

	/**
	 * Uses the definer's own proximal outline when the axis has a proximal pivot. Otherwise it
	 * builds a fallback around the planner's pivot handle, perpendicular to the shaft-to-pivot
	 * direction, turned a quarter turn one way or the other by side, with a 30 mm half-width in
	 * user units.
	 */
	protected UPoint[] calculateProximalEndOutline(InteractiveAxis proximalAxis, boolean isLeft) {
		UPoint[] proximalPoints = new UPoint[0];
		if (proximalAxis != InteractiveAxis.AXIS_NONE) {
			AxisDefiner axis = proximalAxis.getAxisDefiner(false);
			if (proximalAxis.getProximalPivotPoint() != null) {
				proximalPoints = axis.calculateProximalOutline(isLeft);
			}
		}
		if (proximalPoints.length == 0) {
			// add perpendicular crossing across the proximal pivot of the nearest axis and an arc
			// around the pivot line
			UPoint pivotPoint = mHandles[PROXIMAL_PIVOT].getUserPoint();
			UPoint shaft2PivotPoint = mHandles[PROXIMAL_SHAFT_2_PIVOT].getUserPoint();
			UPoint shaftPoint = mHandles[BONE_POSITION_PROX].getUserPoint();
			double angle = shaftPoint.angle(pivotPoint)
					+ (isLeft ? Math.PI * 0.5 : -Math.PI * 0.5);
			TemplatingView view = getView();
			double distance = view.getScaling().mmToUsr(BOUNDARY_EXTEND_FEMORAL_HEAD);
			BodyArea bone = proximalAxis.getAxisDefiner(false).getAppropriateBone();
			// On a transverse view of the lower leg the cap is just two points 30 mm each side of
			// the pivot; any other case builds a rounded head.
			if (view.getCurrentXrayBodyAxis() == BodyAxis.TRANSVERSE && bone == BodyArea.LOWER_LEG) {
				// no need to cut off the outside as this is just the tibia
				UPoint crossPoint1 = pivotPoint.polarPoint(angle, -distance);
				UPoint crossPoint2 = pivotPoint.polarPoint(angle, distance);
				proximalPoints = new UPoint[] { crossPoint1, crossPoint2 };
			} else {
				UPoint crossPoint1 = shaft2PivotPoint.polarPoint(angle, -distance / 2);
				UPoint crossPoint2 = shaft2PivotPoint.polarPoint(angle, distance / 2);
				UPoint axis1 = pivotPoint.polarPoint(angle, -distance);
				UPoint axis2 = pivotPoint.polarPoint(angle, distance);
				// The circle is centred on the midpoint of the two axis points, which is the pivot
				// itself, with radius equal to the half-width. Its arc fills slots 2 onward. With
				// an arc of k points the array holds 4 + k: start, axis1, arc, axis2, end.
				UCircle head = new UCircle(distance, axis1.midPoint(axis2));
				UPoint[] arc = head.getArc(angle + Math.PI, angle, !isLeft);
				proximalPoints = new UPoint[4 + arc.length];
				// for left, this line must be left to right
				proximalPoints[1] = axis1;
				// for left, this line must be right to left
				proximalPoints[proximalPoints.length - 2] = axis2;
				for (int i = 0; i < arc.length; i++) {
					proximalPoints[i + 2] = arc[i];
				}
				ULine shaftLine = new ULine(shaftPoint, proximalAxis.getAxisLine().getAngle()
						+ Math.PI * 0.5);
				// The cross point nearer the line through the shaft point, square to the axis, is
				// dropped by repeating the adjacent axis point. The farther side keeps a cross
				// point at half the width beside the shaft-to-pivot point, so only one side of the
				// shaft is cut in.
				if (shaftLine.distance(crossPoint1) < shaftLine.distance(crossPoint2)) {
					proximalPoints[0] = proximalPoints[1];
					proximalPoints[proximalPoints.length - 1] = crossPoint2;
				} else {
					proximalPoints[0] = crossPoint1;
					proximalPoints[proximalPoints.length - 1] = proximalPoints[proximalPoints.length - 2];
				}
			}
		}
		return proximalPoints;
	}

	/**
	 * Uses the definer's own distal outline when the axis has a distal pivot. Otherwise it builds
	 * a six-point box: slots 1 and 4 sit 50 mm either side of the pivot, and slots 2 and 3 extend
	 * them 80 mm further in the shaft-to-pivot direction, since the two quarter turns cancel.
	 */
	protected UPoint[] calculateDistalEndOutline(InteractiveAxis distalAxis, boolean isLeft) {
		UPoint[] distalPoints = new UPoint[0];
		if (distalAxis != InteractiveAxis.AXIS_NONE) {
			AxisDefiner axis = distalAxis.getAxisDefiner(false);
			if (distalAxis.getDistalPivotPoint() != null) {
				distalPoints = axis.calculateDistalOutline(isLeft);
			}
		}
		if (distalPoints.length == 0) {
			TemplatingView view = getView();
			UPoint pivotPoint = mHandles[DISTAL_PIVOT].getUserPoint();
			UPoint shaft2PivotPoint = mHandles[DISTAL_SHAFT_2_PIVOT].getUserPoint();
			UPoint shaftPoint = mHandles[DISTAL_SHAFT_AXIS].getUserPoint();
			double angle = shaftPoint.angle(pivotPoint)
					+ (isLeft ? Math.PI * 0.5 : -Math.PI * 0.5);
			double crossDistance = view.getScaling().mmToUsr(BOUNDARY_EXTEND_FROM_POINT);
			double lengthDistance = view.getScaling().mmToUsr(80.0);
			distalPoints = new UPoint[6];
			distalPoints[1] = pivotPoint.polarPoint(angle, -crossDistance);
			distalPoints[4] = pivotPoint.polarPoint(angle, crossDistance);
			distalPoints[2] = distalPoints[1].polarPoint(angle
					+ (isLeft ? -Math.PI * 0.5 : Math.PI * 0.5), lengthDistance);
			distalPoints[3] = distalPoints[4].polarPoint(angle
					+ (isLeft ? -Math.PI * 0.5 : Math.PI * 0.5), lengthDistance);
			UPoint crossPoint1 = shaft2PivotPoint.polarPoint(angle, -crossDistance);
			UPoint crossPoint2 = shaft2PivotPoint.polarPoint(angle, crossDistance);
			ULine shaftLine = new ULine(shaftPoint, distalAxis.getAxisLine().getAngle()
					+ Math.PI * 0.5);
			// Same side choice as the proximal cap: the near side collapses onto slot 1 or 4, and
			// the far side ends at a cross point 50 mm beside the shaft-to-pivot handle.
			if (shaftLine.distance(crossPoint1) < shaftLine.distance(crossPoint2)) {
				distalPoints[0] = distalPoints[1];
				distalPoints[5] = crossPoint2;
			} else {
				distalPoints[0] = crossPoint1;
				distalPoints[5] = distalPoints[4];
			}
		}
		return distalPoints;
	}

	public abstract ULine getShaftLine(BodyArea bone);

	public abstract ULine getMechanicalAxis(BodyArea bone);

	/**
	 * Builds a default shaft line within the display image area, using the key locations of
	 * the model where they are set.
	 * 
	 * @return a shaft line
	 */
	protected ULine getShaftLine(DrawingModel model, BodyArea bone, boolean beLeftSide,
			double jointDistality) {
		double cm = model.getScaling().mmToUsr(10.0);
		URectangle imgRect = model.getDisplayImageArea();
		ULine flipAxis = model.getFlipAxis();
		double midX = imgRect.getX() + (imgRect.getWidth() * 0.3);
		double proxY = imgRect.getY() + (imgRect.getHeight() * 0.9);
		double distY = imgRect.getY() + (imgRect.getHeight() * 0.1);
		double midJointY = proxY - ((proxY - distY) * jointDistality);
		UPoint floatingEnd = new UPoint(midX, midJointY);
		// Thigh: the line runs from a trochanter point 10 mm times two left of midX, or its
		// mirror, to the condyle point. A key location that is set but returns no position leaves
		// the default in place.
		if (bone == BodyArea.THIGH) {
			UPoint troch = new UPoint(midX - (2 * cm), proxY);
			if (beLeftSide) {
				troch = flipAxis.reflect(troch);
				if (model.isKeyLocationSet("LegOstTrochSagLeft")) { //$NON-NLS-1$
					UPoint loc = model.getKeyLocation("LegOstTrochSagLeft") //$NON-NLS-1$
							.getPosition();
					if (loc != null) {
						troch.setLocation(loc);
					}
				}
				floatingEnd = flipAxis.reflect(floatingEnd);
				if (model.isKeyLocationSet("LegOstFemCondSagMidLeft")) { //$NON-NLS-1$
					UPoint mid = model.getKeyLocation("LegOstFemCondSagMidLeft") //$NON-NLS-1$
							.getPosition();
					if (mid != null) {
						floatingEnd.setLocation(mid);
					}
				}
			} else {
				if (model.isKeyLocationSet("LegOstTrochSagRight")) { //$NON-NLS-1$
					UPoint loc = model.getKeyLocation("LegOstTrochSagRight") //$NON-NLS-1$
							.getPosition();
					if (loc != null) {
						troch.setLocation(loc);
					}
				}
				if (model.isKeyLocationSet("LegOstFemCondSagMidRight")) { //$NON-NLS-1$
					UPoint mid = model.getKeyLocation(
							"LegOstFemCondSagMidRight").getPosition(); //$NON-NLS-1$
					if (mid != null) {
						floatingEnd.setLocation(mid);
					} else {
						DebugUtils
								.println("AxisDefiner.getShaftLine() KeyLocations.LEGOST_FEM_COND_MED_RIGHT or LEGOST_FEM_COND_LAT_RIGHT is set but null");
					}
				}
			}
			ULine line = new ULine(troch, floatingEnd);
			return line;
		} else if (bone == BodyArea.LOWER_LEG) {
			UPoint ankle = new UPoint(midX, distY);
			if (beLeftSide) {
				ankle = flipAxis.reflect(ankle);
				if (model.isKeyLocationSet("LegOstTalusSagMidLeft")) { //$NON-NLS-1$
					UPoint mid = model.getKeyLocation("LegOstTalusSagMidLeft") //$NON-NLS-1$
							.getPosition();
					if (mid != null) {
						ankle.setLocation(mid);
					}
				}
				floatingEnd = flipAxis.reflect(floatingEnd);
				if (model.isKeyLocationSet("LegOstTibCondSagMidLeft")) { //$NON-NLS-1$
					UPoint mid = model.getKeyLocation("LegOstTibCondSagMidLeft") //$NON-NLS-1$
							.getPosition();
					if (mid != null) {
						floatingEnd.setLocation(mid);
					}
				}
			} else {
				if (model.isKeyLocationSet("LegOstTalusSagMidRight")) { //$NON-NLS-1$
					UPoint mid = model.getKeyLocation("LegOstTalusSagMidRight") //$NON-NLS-1$
							.getPosition();
					if (mid != null) {
						ankle.setLocation(mid);
					}
				}
				if (model.isKeyLocationSet("LegOstTibCondSagMidRight")) { //$NON-NLS-1$
					UPoint mid = model.getKeyLocation("LegOstTibCondSagMidRight") //$NON-NLS-1$
							.getPosition();
					if (mid != null) {
						floatingEnd.setLocation(mid);
					}
				}
			}
			return new ULine(floatingEnd, ankle);
		} else if (bone.isBone()) {
			UPoint distal = new UPoint(midX, distY);
			if (beLeftSide) {
				distal = flipAxis.reflect(distal);
				if (model.isKeyLocationSet("GenOstDistLatLeft")) { //$NON-NLS-1$
					distal.setLocation(model.getKeyLocation("GenOstDistLatLeft") //$NON-NLS-1$
							.getPosition());
				}
				floatingEnd = flipAxis.reflect(floatingEnd);
				if (model.isKeyLocationSet("GenOstProxLatLeft")) { //$NON-NLS-1$
					floatingEnd.setLocation(model
							.getKeyLocation("GenOstProxLatLeft").getPosition()); //$NON-NLS-1$
				}
			} else {
				if (model.isKeyLocationSet("GenOstDistLatRight")) { //$NON-NLS-1$
					distal.setLocation(model.getKeyLocation("GenOstDistLatRight") //$NON-NLS-1$
							.getPosition());
				}
				if (model.isKeyLocationSet("GenOstProxLatRight")) { //$NON-NLS-1$
					floatingEnd.setLocation(model.getKeyLocation("GenOstProxLatRight") //$NON-NLS-1$
							.getPosition());
				}
			}
			return new ULine(floatingEnd, distal);
		} else {
			throw new IllegalArgumentException("Illegal Bone Identifier: " + bone); //$NON-NLS-1$
		}
	}

	/**
	 * Gets the mechanical axis derived from the shaft line; for the thigh it starts level with
	 * the proximal end, straight above the distal end.
	 * 
	 * @return a mechanical axis
	 */
	protected ULine getMechanicalAxis(DrawingModel model, BodyArea bone, boolean beLeftSide,
			double jointDistality) {
		ULine line = getShaftLine(model, bone, beLeftSide, jointDistality);
		if (bone == BodyArea.THIGH) {
			// Keeps the shaft line's end and moves the start level with it in x. For example,
			// start (100, 900) and end (300, 500) give start (300, 900), so the axis is vertical.
			UPoint start = new UPoint(line.getEndPoint().x, line.getStartPoint().y);
			line = new ULine(start, line.getEndPoint());
		}
		return line;
	}

	protected abstract void setAxisDefiners(CorrectableBone[] bones);

	@Override
	protected WorkflowStage[] getAppropriateWorkflowStages() {
		// Planners take part in both planning and reduction stages.
		return new WorkflowStage[] { WorkflowStage.PLANNING, WorkflowStage.REDUCTION };
	}

	/**
	 * Creates the list lazily on the first bone. Unlike the restore path, no parent is set here.
	 */
	protected void addCorrectableDeformity(CorrectableBone deformity) {
		if (mCorrectableBones == null) {
			mCorrectableBones = new CorrectableBoneList();
		}
		mCorrectableBones.addCorrectableDeformity(deformity);
	}

	protected OVCommand[] getBoneCommands() {
		return mCorrectableBones.getCommands();
	}

	@Override
	protected void setDerived() {
		if (getDrawingModel() != null) {
			UPoint proximalPivot = mHandles[PROXIMAL_PIVOT].getUserPoint();
			CorrectableBone[] bones = mCorrectableBones.getCorrectableBones();
			for (int i = 0; i < bones.length; i++) {
				CorrectableBone bone = bones[i];
				// 25 / 2 is integer division, so the radius is 12 mm in user units, recomputed for
				// each bone.
				double shaftRadius = getView().getScaling().mmToUsr(NOMINAL_SHAFT_DIAM_MM / 2);
				bone.clearActiveNodes(mHandles);
				UPoint proxCora = null;
				ULine proxLine = null;
				UPoint midCora = null;
				ULine midLine = null;
				UPoint distCora = null;
				ULine distLine = null;
				InteractiveAxis[] activeAxes = bone.getActiveAxes();
				if (activeAxes.length == 1) {
					InteractiveAxis axis = activeAxes[0];
					ULine line = axis.getAxisLine();
					bone.setSingle(mHandles, line.getStartPoint(), line.getEndPoint(),
							axis.isMechanical());
				} else if (activeAxes.length > 1) {
					InteractiveAxis proxAxis = activeAxes[0];
					proxLine = proxAxis.getAxisLine();
					UPoint start = proxLine.getStartPoint();
					bone.setProximal(mHandles, start);
					InteractiveAxis distAxis = activeAxes[activeAxes.length - 1];
					distLine = distAxis.getAxisLine();
					UPoint end = distLine.getEndPoint();
					bone.setDistal(mHandles, end);
					// With two axes the same crossing object fills both the proximal and distal
					// cora and the mid cora stays null; parallel or identical lines leave both
					// null.
					if (activeAxes.length == 2) {
						try {
							proxCora = proxLine.crossing(distLine);
							// with two axes the single crossing serves as both proximal and distal cora
							distCora = proxCora;
						} catch (ParallelLinesException ex) {
						} catch (IdenticalPointsException ex) {
						}
					} else if (activeAxes.length == 3) {
						// With three axes the proximal cora is the first and middle crossing, and
						// the distal cora the middle and last crossing; each may fail alone. More
						// than three active axes is rejected.
						midLine = activeAxes[1].getAxisLine();
						try {
							proxCora = proxLine.crossing(midLine);
						} catch (ParallelLinesException ex) {
						} catch (IdenticalPointsException ex) {
						}
						try {
							distCora = midLine.crossing(distLine);
						} catch (ParallelLinesException ex) {
						} catch (IdenticalPointsException ex) {
						}
					} else {
						throw new IllegalStateException(
								"No more than three axes (and hence 2 coras) supported per bone"); //$NON-NLS-1$
					}
				}
				// The last setCuts argument is true when both coras are the same object: the
				// two-axis case, or both null, for example with zero or one active axis or failed
				// crossings.
				bone.setCora(mHandles, BONE_POSITION_PROX, proxCora, isVisible());
				bone.setCora(mHandles, BONE_POSITION_MID, midCora, isVisible());
				bone.setCora(mHandles, BONE_POSITION_DIST, distCora, isVisible());
				bone.setCuts(mHandles, shaftRadius, proximalPivot, proxLine, midLine, distLine,
						proxCora == distCora);
			}
			// The pivot is hidden first. A pivot point from the axis moves the handle and leaves
			// it hidden; with only a shaft point, the handle keeps its position and shows when the
			// axis is visible. The shaft-to-pivot handle is the pivot projected onto the axis
			// line.
			mHandles[PROXIMAL_PIVOT].setVisible(false);
			InteractiveAxis proximalAxis = mCorrectableBones.getProximalAxis();
			if (proximalAxis != InteractiveAxis.AXIS_NONE) {
				UPoint proximalPoint = proximalAxis.getProximalShaftAxisPoint();
				UPoint proximalRotation = proximalAxis.getProximalPivotPoint();
				mHandles[PROXIMAL_SHAFT_AXIS].setUserPoint(proximalPoint);
				if (proximalRotation != null) {
					mHandles[PROXIMAL_PIVOT].setUserPoint(proximalRotation);
				} else if (proximalPoint != null) {
					mHandles[PROXIMAL_PIVOT].setVisible(proximalAxis.isVisible());
				}
				mHandles[PROXIMAL_SHAFT_2_PIVOT].setUserPoint(proximalAxis.getAxisLine()
						.closestPoint(mHandles[PROXIMAL_PIVOT].getUserPoint()));
			}
			mHandles[DISTAL_PIVOT].setVisible(false);
			InteractiveAxis distalAxis = mCorrectableBones.getDistalAxis();
			if (distalAxis != InteractiveAxis.AXIS_NONE) {
				UPoint distalPoint = distalAxis.getDistalShaftAxisPoint();
				UPoint distalRotation = distalAxis.getDistalPivotPoint();
				mHandles[DISTAL_SHAFT_AXIS].setUserPoint(distalPoint);
				if (distalRotation != null) {
					mHandles[DISTAL_PIVOT].setUserPoint(distalRotation);
				} else if (distalPoint != null) {
					mHandles[DISTAL_PIVOT].setVisible(distalAxis.isVisible());
				}
				mHandles[DISTAL_SHAFT_2_PIVOT].setUserPoint(distalAxis.getAxisLine().closestPoint(
						mHandles[DISTAL_PIVOT].getUserPoint()));
			}
			resetFigures();
		}
	}

	@Override
	protected Boundary updateBounds() {
		// setDerived runs first so the cut bounds reflect the current axes.
		Boundary bounds = new Boundary();
		setDerived();
		bounds.addBoundary(mCorrectableBones.getActiveCutBounds(mHandles, STROKE_FACTORY));
		return bounds;
	}

	protected void resetFigures() {
		// After the bones reset their figures, each guide line's transparency is set by whether
		// its pivot handle is visible: (0, 1) when visible, (0, 0) when hidden.
		mCorrectableBones.resetFigures(mHandles, mFigureList);
		if (mHandles[PROXIMAL_PIVOT].getVisible()) {
			mProximalLine.setTransparency(0f, 1f);
		} else {
			mProximalLine.setTransparency(0f, 0f);
		}
		if (mHandles[DISTAL_PIVOT].getVisible()) {
			mDistalLine.setTransparency(0f, 1f);
		} else {
			mDistalLine.setTransparency(0f, 0f);
		}
	}

	protected void hideAll() {// hide all bones
		mCorrectableBones.setVisible(mHandles, false);
	}

	/**
	 * This ensures that all the commands are in-sync with the handles.
	 */
	private void refreshCommands() {
		// The replay runs while the flag is set and the planner is visible. Each non-action
		// argument is executed with its current display value through executeCommand, so bone axes
		// match what the command UI shows. Action arguments such as the reduce button are skipped.
		if (tSyncCommands && isVisible()) {
			for (int c = 0; c < mCommandSet.length; c++) {
				OVArgument[] arguments = mCommandSet[c].getArguments();
				for (int i = 0; i < arguments.length; i++) {
					if (!(arguments[i] instanceof OVArgumentAction)) {
						executeCommand(null, mCommandSet[c], arguments[i],
								arguments[i].getDisplayValue());
					}
				}
			}
			tSyncCommands = false;
		}
		// The reduce button label is recomputed on every call: the replace text while an animator
		// exists, the plain text otherwise.
		for (int b = 0; b < mButtonCommands.length; b++) {
			if (mButtonCommands[b].getKey() == REDUCE) {
				OVArgument arg = mButtonCommands[b].getArgument(REDUCE_ARG);
				OVArgumentValue value = arg.getDisplayValue();
				if (hasAnimator()) {
					value.setValue(REDUCE_REPLACE_TEXT);
					value.setToolTip(REDUCE_REPLACE_TIP);
				} else {
					value.setValue(REDUCE_TEXT);
					value.setToolTip(REDUCE_TIP);
				}
			}
		}
	}

	/**
	 * Number of manual cuts made so far, given to each new cut as its number. A hidden levelling
	 * cut is created only while this is 0.
	 */
	private int mManualCutCounter = 0;

	/**
	 * Guards the one-time definer assignment in initialiseKeyPoints and executeCommand;
	 * restoreToAction sets it directly.
	 */
	private transient boolean mIsInitialised;

	/**
	 * Cached result of getCommands, with bone commands first and then the button commands.
	 */
	private transient OVCommand[] mCommandSet;

	private boolean containsCutView(OsteotomyCutView findCutView) {
		return mCorrectableBones.containsCutView(findCutView);
	}

	/**
	 * Returns the cut already on the cora under the hit point, unchanged, or creates one there
	 * with the given type. Returns null when no cora is hit.
	 */
	private OsteotomyCutView createOsteotomyCutViewCora(OsteotomyCutType cutType, CorrectableBone deformity,
			int hitX, int hitY) {
		OsteotomyCutViewCora madeCut = null;
		if (deformity != null) {
			CoraView coraView = deformity.getCoraView(mHandles, hitX, hitY);
			if (coraView != null) {
				OsteotomyCutViewCora cutView = coraView.getOsteotomyCutView();
				if (cutView == null) {
					cutView = createOsteotomyCutViewCora(coraView);
					cutView.setType(cutType);
				}
				madeCut = cutView;
			}
		}
		return madeCut;
	}

	private OsteotomyCutView createOsteotomyCutViewManual(OsteotomyCutType cutType, CorrectableBone deformity,
			UPoint tip, UPoint base, int hitX, int hitY) {
		OsteotomyCutViewManual madeCut = null;
		if (deformity != null) {
			TemplatingView view = getView();
			Scaling scaling = view.getScaling();
			// The hit is converted to user space. The cut is laid square to the nearest active
			// axis; if no axis is nearer than 10000 user units, the angle stays 0.
			UPoint hit = scaling.iTransform(hitX, hitY);
			double angle = 0;
			double closest = 10000;
			InteractiveAxis[] axes = deformity.getActiveAxes();
			for (int i = 0; i < axes.length; i++) {
				ULine axisLine = axes[i].getAxisLine();
				double distance = axisLine != null ? axisLine.distance(hit) : -1;
				if (distance > -1 && distance < closest) {
					closest = distance;
					angle = axisLine.getAngle() + Math.PI * 0.5;
				}
			}
			// The handle array grows by six; for example, with 6 handles the cut gets IDs 6 to 11
			// and the new array holds 12. Existing handles keep their indices and objects.
			int nHandles = mHandles.length;
			CutHandleIDs handleIDs = new CutHandleIDs(nHandles, nHandles + 1, nHandles + 2,
					nHandles + 3, nHandles + 4, nHandles + 5);
			Handle[] newHandles = new Handle[nHandles + 6]; // room for the cut's handles
			System.arraycopy(mHandles, 0, newHandles, 0, nHandles);
			handleIDs.initialiseHandles(newHandles, getDrawingModel());
			mHandles = newHandles;
			// Tip and base sit 15 mm either side of the hit along the cut direction unless given.
			// The centre is their midpoint, and the proximal and distal handles start at the base.
			double len = view.getScaling().mmToUsr(15);
			if (base == null) {
				base = hit.polarPoint(angle, len);
			}
			if (tip == null) {
				tip = hit.polarPoint(angle + Math.PI, len);
			}
			mHandles[handleIDs.getTipID()].setUserPoint(tip);
			mHandles[handleIDs.getBaseID()].setUserPoint(base);
			mHandles[handleIDs.getCenterID()].setUserPoint(tip.midPoint(base));
			mHandles[handleIDs.getProxID()].setUserPoint(base);
			mHandles[handleIDs.getDistID()].setUserPoint(base);
			madeCut = new OsteotomyCutViewManual(mManualCutCounter, view, handleIDs, mFigureList, view.getCurrentXrayView());
			madeCut.setConstraint(new ULine(tip, base));
			madeCut.setVisible(mHandles, true);
			madeCut.setType(cutType);
			mManualCutCounter++;
			deformity.addOsteotomyCutView(madeCut);
			updateWizardMeasurements();
		}
		return madeCut;
	}

	/**
	 * Create a manual levelling cut. The cut is hidden from the user, it is only intended to show part of the shape of the
	 * manually modified bone.
	 * 
	 * @param deformity
	 * @param bladeCtrl
	 * @param bladeEnd
	 * @param bladeCtr
	 * @return the cut, or null if this was unsuccessful
	 */
	private OsteotomyCutView createLevellingCutViewManual(CorrectableBone deformity,
			UPoint bladeCtrl, UPoint bladeEnd, UPoint bladeCtr) {
		// All three blade points are required even when no cut will be made.
		if (bladeCtrl == null) {
			throw new IllegalArgumentException("Blade Control must not be null"); //$NON-NLS-1$
		}
		if (bladeEnd == null) {
			throw new IllegalArgumentException("Blade End must not be null"); //$NON-NLS-1$
		}
		if (bladeCtr == null) {
			throw new IllegalArgumentException("Blade Center must not be null"); //$NON-NLS-1$
		}
		OsteotomyCutViewManualHidden madeCut = null;
		// Only the first manual cut of a planner can be a levelling cut; once any manual cut
		// exists this returns null. It uses the same six-handle growth as manual cuts.
		if (deformity != null && mManualCutCounter == 0) {
			int nHandles = mHandles.length;
			CutHandleIDs handleIDs = new CutHandleIDs(nHandles, nHandles + 1, nHandles + 2,
					nHandles + 3, nHandles + 4, nHandles + 5);
			Handle[] newHandles = new Handle[nHandles + 6]; // room for the cut's handles
			System.arraycopy(mHandles, 0, newHandles, 0, nHandles);
			handleIDs.initialiseHandles(newHandles, getDrawingModel());
			mHandles = newHandles;
			setLevellingCutPoints(handleIDs, bladeCtrl, bladeEnd, bladeCtr);
			TemplatingView view = getView();
			madeCut = new OsteotomyCutViewManualHidden(mManualCutCounter, view, handleIDs, mHandles,
					mFigureList, view.getCurrentXrayView());
			madeCut.setType(OsteotomyCutType.LEVELING);
			mManualCutCounter++;
			deformity.addOsteotomyCutView(madeCut);
			updateWizardMeasurements();
		}
		return madeCut;
	}

	/**
	 * Maps blade points to cut handles: tip takes the end, base the control point, centre the
	 * centre, proximal handle the centre, distal handle the control point.
	 */
	private void setLevellingCutPoints(CutHandleIDs handleIDs, UPoint bladeCtrl, UPoint bladeEnd,
			UPoint bladeCtr) {
		if (handleIDs == null) {
			throw new IllegalArgumentException("handleIDs must not be null"); //$NON-NLS-1$
		}
		if (bladeCtrl == null) {
			throw new IllegalArgumentException("Blade Control must not be null"); //$NON-NLS-1$
		}
		if (bladeEnd == null) {
			throw new IllegalArgumentException("Blade End must not be null"); //$NON-NLS-1$
		}
		if (bladeCtr == null) {
			throw new IllegalArgumentException("Blade Center must not be null"); //$NON-NLS-1$
		}
		mHandles[handleIDs.getTipID()].setUserPoint(bladeEnd);
		mHandles[handleIDs.getBaseID()].setUserPoint(bladeCtrl);
		mHandles[handleIDs.getCenterID()].setUserPoint(bladeCtr);
		mHandles[handleIDs.getProxID()].setUserPoint(bladeCtr);
		mHandles[handleIDs.getDistID()].setUserPoint(bladeCtrl);
	}

	@SuppressWarnings("unused")
	private final String dumpHandles(Handle[] handles) {
		StringBuilder buff = new StringBuilder();
		for (int i = 0; i < handles.length; i++) {
			buff.append(" H["); //$NON-NLS-1$
			buff.append(i);
			buff.append("]="); //$NON-NLS-1$
			buff.append(handles[i].getUserPoint().toString());
		}
		return buff.toString();
	}

	/**
	 * Femoral AP set of three axes (proximal, middle, distal), each defaulting to NONE. The
	 * proximal list offers the hip metaphyseal and both hip mechanical choices, and the distal
	 * list adds the mechanical choice. Any failure is logged and gives EMPTY_AXES.
	 */
	protected InteractiveAxis[] makeFemAPAxes() {
		InteractiveAxis[] axes = EMPTY_AXES;
		try {
			OVArgument topHipJointArg = new OVArgumentList(PROXIMAL_ARG, new OVArgumentValue[] {
					METAPHYSEAL_HIP, MECH_FROMSHAFT_HIP, MECH_FROMJOINT_HIP, DIAPHYSEAL_PROX,
					NONE }, NONE);
			OVArgument shaftArg = new OVArgumentList(MIDDLE_ARG, new OVArgumentValue[] {
					DIAPHYSEAL_MID, NONE }, NONE);
			OVArgument botJointArg = new OVArgumentList(DISTAL_ARG, new OVArgumentValue[] { NONE,
					DIAPHYSEAL_DIST, METAPHYSEAL_A_DIST, MECHANICAL_DIST }, NONE);
			OVCommand femProxCmd = new OVCommand(this, FEMORAL_SAG_PROXIMAL, topHipJointArg);
			OVCommand femMidCmd = new OVCommand(this, FEMORAL_SAG_MIDDLE, shaftArg);
			OVCommand femDistCmd = new OVCommand(this, FEMORAL_SAG_DISTAL, botJointArg);
			axes = new InteractiveAxis[] { new InteractiveAxis(femProxCmd),
					new InteractiveAxis(femMidCmd), new InteractiveAxis(femDistCmd) };
		} catch (Exception ex) {
			Log.reportException(ex);
		}
		return axes;
	}

	/**
	 * Femoral ML set: the proximal list is diaphyseal or none, and the distal list drops the
	 * mechanical choice.
	 */
	protected InteractiveAxis[] makeFemMLAxes() {
		InteractiveAxis[] axes = EMPTY_AXES;
		try {
			OVArgument topHipJointArg = new OVArgumentList(PROXIMAL_ARG, new OVArgumentValue[] {
					DIAPHYSEAL_PROX, NONE }, NONE);
			OVArgument shaftArg = new OVArgumentList(MIDDLE_ARG, new OVArgumentValue[] {
					DIAPHYSEAL_MID, NONE }, NONE);
			OVArgument botJointArg = new OVArgumentList(DISTAL_ARG, new OVArgumentValue[] { NONE,
					DIAPHYSEAL_DIST, METAPHYSEAL_A_DIST }, NONE);
			OVCommand femProxCmd = new OVCommand(this, FEMORAL_LAT_PROXIMAL, topHipJointArg);
			OVCommand femMidCmd = new OVCommand(this, FEMORAL_LAT_MIDDLE, shaftArg);
			OVCommand femDistCmd = new OVCommand(this, FEMORAL_LAT_DISTAL, botJointArg);
			axes = new InteractiveAxis[] { new InteractiveAxis(femProxCmd),
					new InteractiveAxis(femMidCmd), new InteractiveAxis(femDistCmd) };
		} catch (Exception ex) {
			Log.reportException(ex);
		}
		return axes;
	}

	/**
	 * Tibial AP set using the sagittal tibial keys; its option lists match the ML set, and only
	 * the command keys differ.
	 */
	public InteractiveAxis[] makeTibAPAxes() {
		InteractiveAxis[] axes = EMPTY_AXES;
		try {
			OVArgument topJointArg = new OVArgumentList(PROXIMAL_ARG, new OVArgumentValue[] {
					METAPHYSEAL_PROX, DIAPHYSEAL_PROX, NONE }, NONE);
			OVArgument shaftArg = new OVArgumentList(MIDDLE_ARG, new OVArgumentValue[] {
					DIAPHYSEAL_MID, NONE }, NONE);
			OVArgument botJointArg = new OVArgumentList(DISTAL_ARG, new OVArgumentValue[] { NONE,
					DIAPHYSEAL_DIST, METAPHYSEAL_DIST }, NONE);
			OVCommand tibProxCmd = new OVCommand(this, TIBIAL_SAG_PROXIMAL, topJointArg);
			OVCommand tibMidCmd = new OVCommand(this, TIBIAL_SAG_MIDDLE, shaftArg);
			OVCommand tibDistCmd = new OVCommand(this, TIBIAL_SAG_DISTAL, botJointArg);
			axes = new InteractiveAxis[] { new InteractiveAxis(tibProxCmd),
					new InteractiveAxis(tibMidCmd), new InteractiveAxis(tibDistCmd) };
		} catch (Exception ex) {
			Log.reportException(ex);
		}
		return axes;
	}

	public InteractiveAxis[] makeTibMLAxes() {
		InteractiveAxis[] axes = EMPTY_AXES;
		try {
			OVArgument topJointArg = new OVArgumentList(PROXIMAL_ARG, new OVArgumentValue[] {
					METAPHYSEAL_PROX, DIAPHYSEAL_PROX, NONE }, NONE);
			OVArgument shaftArg = new OVArgumentList(MIDDLE_ARG, new OVArgumentValue[] {
					DIAPHYSEAL_MID, NONE }, NONE);
			OVArgument botJointArg = new OVArgumentList(DISTAL_ARG, new OVArgumentValue[] { NONE,
					DIAPHYSEAL_DIST, METAPHYSEAL_DIST }, NONE);
			OVCommand tibProxCmd = new OVCommand(this, TIBIAL_LAT_PROXIMAL, topJointArg);
			OVCommand tibMidCmd = new OVCommand(this, TIBIAL_LAT_MIDDLE, shaftArg);
			OVCommand tibDistCmd = new OVCommand(this, TIBIAL_LAT_DISTAL, botJointArg);
			axes = new InteractiveAxis[] { new InteractiveAxis(tibProxCmd),
					new InteractiveAxis(tibMidCmd), new InteractiveAxis(tibDistCmd) };
		} catch (Exception ex) {
			Log.reportException(ex);
		}
		return axes;
	}

	/**
	 * General bone set with the same option lists as the tibial sets but the general keys.
	 */
	public InteractiveAxis[] makeGeneralAxes() {
		InteractiveAxis[] axes = EMPTY_AXES;
		try {
			OVArgument topShaftArg = new OVArgumentList(PROXIMAL_ARG, new OVArgumentValue[] {
					METAPHYSEAL_PROX, DIAPHYSEAL_PROX, NONE }, NONE);
			OVArgument midShaftArg = new OVArgumentList(MIDDLE_ARG, new OVArgumentValue[] {
					DIAPHYSEAL_MID, NONE }, NONE);
			OVArgument botShaftArg = new OVArgumentList(DISTAL_ARG, new OVArgumentValue[] { NONE,
					DIAPHYSEAL_DIST, METAPHYSEAL_DIST }, NONE);
			OVCommand proxCmd = new OVCommand(this, GENERAL_PROXIMAL, topShaftArg);
			OVCommand midCmd = new OVCommand(this, GENERAL_MIDDLE, midShaftArg);
			OVCommand distCmd = new OVCommand(this, GENERAL_DISTAL, botShaftArg);
			axes = new InteractiveAxis[] { new InteractiveAxis(proxCmd),
					new InteractiveAxis(midCmd), new InteractiveAxis(distCmd) };
		} catch (Exception ex) {
			Log.reportException(ex);
		}
		return axes;
	}

	/**
	 * Dispatches on the axis set code; an unknown code returns the shared EMPTY_AXES.
	 */
	public InteractiveAxis[] makeAxes(int mAxesType) {
		InteractiveAxis[] axes = EMPTY_AXES;
		switch (mAxesType) {
		case AXES_FEM_AP:
			axes = makeFemAPAxes();
			break;
		case AXES_FEM_ML:
			axes = makeFemMLAxes();
			break;
		case AXES_TIB_AP:
			axes = makeTibAPAxes();
			break;
		case AXES_TIB_ML:
			axes = makeTibMLAxes();
			break;
		case AXES_GENERAL:
			axes = makeGeneralAxes();
			break;
		}
		return axes;
	}

	/**
	 * Searches every axis of every bone for an identical command key; if several match, the last
	 * one wins. Returns null when none matches. An axis without a command throws inside the try
	 * and is only logged.
	 */
	protected InteractiveAxis getInteractiveAxis(OVCommandKey key) {
		InteractiveAxis axis = null;
		CorrectableBone[] bones = mCorrectableBones.getCorrectableBones();
		for (int b = 0; b < bones.length; b++) {
			InteractiveAxis[] axes = bones[b].getAxes();
			for (int a = 0; a < axes.length; a++) {
				try {
					OVCommand command = axes[a].getCmd();
					OVCommandKey currentKey = command.getKey();
					if (key == currentKey) {
						axis = axes[a];
					}
				} catch (Exception ex) {
					Log.reportException(ex);
				}
			}
		}
		return axis;
	}

	/**
	 * Reverse of the selection: for each active axis the display value of its command is set from
	 * its type flags, so the UI shows what was restored. Inactive axes keep their current display
	 * value.
	 */
	private void syncCommandAxesValues() {
		CorrectableBone[] bones = mCorrectableBones.getCorrectableBones();
		for (int b = 0; b < bones.length; b++) {
			InteractiveAxis[] axes = bones[b].getAxes();
			for (int a = 0; a < axes.length; a++) {
				try {
					OVCommand command = axes[a].getCmd();
					OVCommandKey key = command.getKey();
					if (key == FEMORAL_LAT_PROXIMAL || key == FEMORAL_SAG_PROXIMAL) {
						if (axes[a].isActive()) {
							OVArgumentValue value = DIAPHYSEAL_PROX;
							if (axes[a].isMetaphyseal()) {
								if (axes[a].isMechanical()) {
									if (axes[a].isFromJoint()) {
										value = MECH_FROMJOINT_HIP;
									} else {
										value = MECH_FROMSHAFT_HIP;
									}
								} else {
									value = METAPHYSEAL_HIP;
								}
							}
							command.setDisplayValue(PROXIMAL_ARG, value);
						}
					} else if (key == TIBIAL_LAT_PROXIMAL || key == TIBIAL_SAG_PROXIMAL
							|| key == GENERAL_PROXIMAL) {
						if (axes[a].isActive()) {
							command.setDisplayValue(PROXIMAL_ARG, axes[a].isMetaphyseal() ? METAPHYSEAL_PROX
									: DIAPHYSEAL_PROX);
						}
					} else if (key == FEMORAL_LAT_MIDDLE || key == FEMORAL_SAG_MIDDLE
							|| key == TIBIAL_LAT_MIDDLE || key == TIBIAL_SAG_MIDDLE
							|| key == GENERAL_MIDDLE) {
						if (axes[a].isActive()) {
							command.setDisplayValue(MIDDLE_ARG, DIAPHYSEAL_MID);
						}
					} else if (key == FEMORAL_LAT_DISTAL || key == FEMORAL_SAG_DISTAL) {
						if (axes[a].isActive()) {
							// Femoral distal mapping: metaphyseal and mechanical gives
							// MECHANICAL_DIST, metaphyseal alone METAPHYSEAL_A_DIST, otherwise
							// DIAPHYSEAL_DIST.
							command.setDisplayValue(DISTAL_ARG,
									axes[a].isMetaphyseal() ? axes[a].isMechanical() ? MECHANICAL_DIST
											: METAPHYSEAL_A_DIST
											: DIAPHYSEAL_DIST);
						}
					} else if (key == TIBIAL_LAT_DISTAL || key == TIBIAL_SAG_DISTAL
							|| key == GENERAL_DISTAL) {
						if (axes[a].isActive()) {
							command.setDisplayValue(DISTAL_ARG,
									axes[a].isMetaphyseal() ? METAPHYSEAL_DIST : DIAPHYSEAL_DIST);
						}
					}
				} catch (Exception ex) {
					Log.reportException(ex);
				}
			}
		}
	}

	@Override
	public final ArchivableMetaData getArchivableMetaData() {
		// Built once from the subclass archive key and cached in a transient field.
		if (mArchivableMetaData == null) {
			mArchivableMetaData = new DeformityPlannerArchivableMetaData(getArchiveKey());
		}
		return mArchivableMetaData;
	}

	protected abstract int getArchiveKey();

	/**
	 * The meta-data archivable class for a deformity planner.
	 */
	private static class DeformityPlannerArchivableMetaData implements ArchivableMetaData {
		/**
		 * Holds the archive key given by the planner subclass.
		 */
		private final int mDeformityAnimatorArchiveKey;

		/**
		 * Construct a new instance.
		 */
		private DeformityPlannerArchivableMetaData(int archiveKey) {
			mDeformityAnimatorArchiveKey = archiveKey;
		}

		@Override
		public int getArchiveKey() {
			return mDeformityAnimatorArchiveKey;
		}

		@Override
		public int getFactoryType() {
			return DEFORMITY_PLAN_RESTORER_KEY_ARC;
		}

		@Override
		public ArchivableType getArchivableType() {
			return ArchivableType.REFERENCE;
		}
	}
}
