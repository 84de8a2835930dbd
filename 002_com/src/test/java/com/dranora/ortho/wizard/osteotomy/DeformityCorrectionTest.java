package com.dranora.ortho.wizard.osteotomy;

import static org.junit.Assert.assertEquals;

import com.dranora.display.api.Displayable;
import com.dranora.env.commands.OVArgument;
import com.dranora.env.commands.OVArgumentValue;
import com.dranora.env.commands.OVArgumentValueKey;
import com.dranora.env.commands.OVCommand;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.OsteotomyCutType;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.env.registries.DeformityPlannerRegistry;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.series.DynamicMeasurementKey;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.PlanningBench;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.osteotomy.axes.GenDistDiaphysisAPAxis;
import com.dranora.ortho.wizard.osteotomy.axes.GenProxDiaphysisAPAxis;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 51 to 54 on an AP full-leg X-ray of 1000 x 1000 px at 10 px per mm (PlanningBench); the right
 * leg lies on the left of the picture. Points are image pixels, y downwards.
 */
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class DeformityCorrectionTest
{
	private static PlanningBench sBench;

	@BeforeClass
	public static void openLeg() throws Exception
	{
		sBench = new PlanningBench(XrayView.AP);
	}

	/**
	 * Job 51, Blount's disease on the right leg: femoral shaft from (150,100) to the knee at (150,500),
	 * tibial shaft on to (200,900), so the tibiofemoral angle is atan(50/400) = 7.13 degrees. The
	 * metaphyseal beaks (100,560) and (250,530) make a line 11.31 degrees (atan(30/150)) off the
	 * horizontal, and the tibial perpendicular is 7.13 degrees off it: metaphyseal-diaphyseal angle
	 * 4.19 degrees.
	 */
	@Test
	public void blountsAngles() throws Exception
	{
		Wizard wizard = sBench.create(WizardRegistry.getDescriptor(6090), MeasurementLaterality.RIGHT,
				WorkflowStage.PLANNING);
		int[][] points = { { 150, 100 }, { 150, 500 }, { 200, 900 }, { 100, 560 }, { 250, 530 } };
		for (int i = 0; i < points.length; i++)
		{
			sBench.drag(wizard, i, points[i][0], points[i][1]);
		}
		MeasurementLaterality right = MeasurementLaterality.RIGHT;
		assertEquals(7.125, sBench.measurement(StaticMeasurementKey.TIBIOFEMORAL_ANGLE, right), 0.01);
		assertEquals(4.185, sBench.measurement(StaticMeasurementKey.METAPHYSEAL_DIAPHYSEAL_ANGLE, right), 0.01);
	}

	/**
	 * Job 54, Taylor Spatial Frame (tab) on the right tibia: ring from (300,200) to (700,200), tab
	 * point (560,220) and osteotomy origin (500,600). The tab's foot on the ring axis is (560,200)
	 * and the origin's foot on the perpendicular through the tab (560,600): longitudinal 400 px =
	 * 40 mm, transverse 60 px = 6 mm.
	 */
	@Test
	public void taylorSpatialFrame() throws Exception
	{
		Wizard wizard = sBench.create(WizardRegistry.getDescriptor(150), MeasurementLaterality.RIGHT,
				WorkflowStage.PLANNING);
		sBench.drag(wizard, 0, 300, 200);
		sBench.drag(wizard, 1, 700, 200);
		sBench.drag(wizard, 2, 560, 220);
		sBench.drag(wizard, 3, 500, 600);
		MeasurementLaterality right = MeasurementLaterality.RIGHT;
		assertEquals(40.0, sBench.measurement(StaticMeasurementKey.TSF_LONGITUDINAL_TAB_MKEY, right), 1e-6);
		assertEquals(6.0, sBench.measurement(StaticMeasurementKey.TSF_TRANSVERSE_TAB_MKEY, right), 1e-6);
	}

	/**
	 * Job 52, general AP deformity planner on the right forearm bone: proximal diaphyseal axis from
	 * cortex pairs (250|350,100) and (250|350,400), i.e. x = 300; distal diaphyseal axis from
	 * (275|375,600) and (350|450,900), i.e. through (325,600) and (400,900). The axes cross at the
	 * CORA (300,500) at atan(100/400) = 14.04 degrees. Bone ends (pivots) (300,50) and (420,980), on
	 * the axes: length sqrt(120^2 + 930^2) = 937.7 px = 93.77 mm. An open wedge added at the CORA
	 * corrects the 14.04 degrees.
	 */
	@Test
	public void osteotomyAtCora() throws Exception
	{
		AbstractDeformityPlanner planner = planCut(MeasurementLaterality.RIGHT, false);
		MeasurementLaterality right = MeasurementLaterality.RIGHT;
		DPoint cora = planner.getHandles()[9].getDisplayPoint();
		assertEquals(300.0, cora.x, 1e-6);
		assertEquals(500.0, cora.y, 1e-6);
		assertEquals(93.77, sBench.measurement(StaticMeasurementKey.GENERAL_OST_LENGTH_MKEY, right), 0.01);
		assertEquals(14.04, sBench.measurement(
				DynamicMeasurementKey.getSubKey(StaticMeasurementKey.OSTEOTOMY_ANGLE_MKEY, "gen_prox"), right), 0.01);
	}

	/**
	 * Job 53, the same plan mirrored on the left bone (x to 1000 - x), reduced: the distal fragment's
	 * end, dragged from (580,980) towards (700,990), turns about the CORA (700,500) until it lies
	 * straight below it, by the 14.04 degrees of the wedge. The end, sqrt(120^2 + 480^2) = 494.8 px
	 * from the CORA, lands at (700, 994.8), so the corrected bone is 450 + 494.8 = 944.8 px =
	 * 94.48 mm long.
	 */
	@Test
	public void reductionTurnsFragmentAboutCora() throws Exception
	{
		final AbstractDeformityPlanner planner = planCut(MeasurementLaterality.LEFT, true);
		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				execute(planner, "reduce_arg", null);
			}
		});
		String animator = null;
		for (Displayable item : sBench.getView().getDrawingModel().collectAllDisplayListItems())
		{
			if (item instanceof AbstractDeformityAnimator)
			{
				animator = ((AbstractDeformityAnimator) item).getDisplayName();
			}
		}
		sBench.drag(580, 980, 700, 990);
		MeasurementLaterality left = MeasurementLaterality.LEFT;
		assertEquals(94.48, sBench.measurement(StaticMeasurementKey.GENERAL_ANIM_LENGTH_MKEY, left), 0.01);
		assertEquals(14.04, sBench.measurement(DynamicMeasurementKey.getSubKey(
				StaticMeasurementKey.CUT_ANIM_ANGULATION_MKEY, animator + 0), left), 0.01);
	}

	/**
	 * The plan of osteotomyAtCora, on the given side, mirrored left to right when asked: diaphyseal
	 * axes chosen in the planner's panel, their cortex handles and the bone ends placed, then a
	 * click on the CORA and "Add cut ▸ Open wedge" from its menu.
	 */
	private static AbstractDeformityPlanner planCut(MeasurementLaterality side, boolean mirror) throws Exception
	{
		final List<Displayable> before = sBench.getView().getDrawingModel().collectAllDisplayListItems();
		final AbstractDeformityPlanner planner = (AbstractDeformityPlanner) sBench.create(
				DeformityPlannerRegistry.getDescriptor(6070), side, WorkflowStage.PLANNING);
		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				execute(planner, "proximal_arg", AbstractDeformityPlanner.DIAPHYSEAL_KEY);
				execute(planner, "distal_arg", AbstractDeformityPlanner.DIAPHYSEAL_KEY);
			}
		});
		Wizard proximal = null, distal = null;
		for (Displayable item : sBench.getView().getDrawingModel().collectAllDisplayListItems())
		{
			if (!before.contains(item) && item instanceof GenProxDiaphysisAPAxis)
			{
				proximal = (Wizard) item;
			}
			else if (!before.contains(item) && item instanceof GenDistDiaphysisAPAxis)
			{
				distal = (Wizard) item;
			}
		}
		int[][] proximalCortices = { { 350, 100 }, { 250, 100 }, { 350, 400 }, { 250, 400 } };
		int[][] distalCortices = { { 375, 600 }, { 275, 600 }, { 450, 900 }, { 350, 900 } };
		for (int i = 0; i < 4; i++)
		{
			sBench.drag(proximal, i, x(proximalCortices[i][0], mirror), proximalCortices[i][1]);
			sBench.drag(distal, i, x(distalCortices[i][0], mirror), distalCortices[i][1]);
		}
		sBench.drag(planner, 1, x(300, mirror), 50);
		sBench.drag(planner, 4, x(420, mirror), 980);
		System.out.println("DBG sel before " + sBench.getView().getDrawingModel().getSelectedItem());
		sBench.click(x(300, mirror), 500);
		System.out.println("DBG sel after " + sBench.getView().getDrawingModel().getSelectedItem() + " hitHandle " + planner.hitHandle(x(300, mirror), 500) + " hitMe " + planner.hitMe(x(300, mirror), 500));
		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				planner.getProperties().setEntry(DeformityPlannerProperties.ENTRY_KEY_ADD_CUT, OsteotomyCutType.OPEN);
			}
		});
		return planner;
	}

	private static int x(int x, boolean mirror)
	{
		return mirror ? 1000 - x : x;
	}

	/** Picks the value of the planner's command whose argument is argKey, as its panel does. */
	private static void execute(AbstractDeformityPlanner planner, String argKey, OVArgumentValueKey valueKey)
	{
		for (OVCommand command : planner.getCommands())
		{
			OVArgument argument = command.getArguments()[0];
			if (argument.getKey().equals(argKey))
			{
				OVArgumentValue chosen = null;
				for (OVArgumentValue value : argument.getLegalValues())
				{
					if (value.getKey() == valueKey)
					{
						chosen = value;
					}
				}
				command.executeCommand(null, argument, chosen);
			}
		}
	}
}
