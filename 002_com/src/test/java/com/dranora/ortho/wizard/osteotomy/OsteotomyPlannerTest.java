package com.dranora.ortho.wizard.osteotomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Displayable;
import com.dranora.env.commands.OVArgument;
import com.dranora.env.commands.OVArgumentValue;
import com.dranora.env.commands.OVArgumentValueKey;
import com.dranora.env.commands.OVCommand;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.OsteotomyCutType;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.env.registries.DeformityPlannerRegistry;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.series.DynamicMeasurementKey;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.PlanningBench;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.osteotomy.axes.GenDistDiaphysisAPAxis;
import com.dranora.ortho.wizard.osteotomy.axes.GenProxDiaphysisAPAxis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The general AP deformity planner on an AP X-ray of 1000 x 1000 px at 10 px per mm
 * (PlanningBench); the right bone lies on the left of the picture. Points are image pixels, y
 * downwards. The plan: proximal diaphyseal axis from cortex pairs (250|350,100) and (250|350,400),
 * i.e. x = 300; distal diaphyseal axis from (275|375,600) and (350|450,900), i.e. through (325,600)
 * and (400,900). The axes cross at the CORA (300,500) at atan(100/400) = 14.04 degrees. Bone ends
 * (pivots) (300,50) and (420,980), on the axes. An open wedge is added at the CORA.
 */
public class OsteotomyPlannerTest
{
	private static PlanningBench sBench;
	private static AbstractDeformityPlanner sPlanner;

	@BeforeClass
	public static void planOsteotomy() throws Exception
	{
		sBench = new PlanningBench(XrayView.AP);
		sPlanner = planCut();
	}

	/**
	 * The CORA lies where the axes cross; the bone is sqrt(120^2 + 930^2) = 937.7 px =
	 * 93.77 mm long; the open wedge corrects the 14.04 degrees.
	 */
	@Test
	public void osteotomyAtCora() throws Exception
	{
		MeasurementLaterality right = MeasurementLaterality.RIGHT;
		DPoint cora = sPlanner.getHandles()[9].getDisplayPoint();
		assertEquals(300.0, cora.x, 1e-6);
		assertEquals(500.0, cora.y, 1e-6);
		assertEquals(93.77, sBench.measurement(StaticMeasurementKey.GENERAL_OST_LENGTH_MKEY, right), 0.01);
		assertEquals(14.04, sBench.measurement(
				DynamicMeasurementKey.getSubKey(StaticMeasurementKey.OSTEOTOMY_ANGLE_MKEY, "gen_prox"), right), 0.01);
	}

	/**
	 * The plan reduced: the distal fragment's end, dragged from (420,980) towards (300,990),
	 * turns about the CORA until it lies straight below it, by the 14.04 degrees of the wedge. The
	 * end, sqrt(120^2 + 480^2) = 494.8 px from the CORA, lands at (300, 994.8), so the corrected bone
	 * is 450 + 494.8 = 944.8 px = 94.48 mm long.
	 */
	@Test
	public void reductionTurnsFragmentAboutCora() throws Exception
	{
		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				execute(sPlanner, "reduce_arg", null);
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
		sBench.drag(420, 980, 300, 990);
		MeasurementLaterality right = MeasurementLaterality.RIGHT;
		assertEquals(94.48, sBench.measurement(StaticMeasurementKey.GENERAL_ANIM_LENGTH_MKEY, right), 0.01);
		assertEquals(14.04, sBench.measurement(DynamicMeasurementKey.getSubKey(
				StaticMeasurementKey.CUT_ANIM_ANGULATION_MKEY, animator + 0), right), 0.01);
	}

	/**
	 * The reduction's status, saved in a plan (its descriptor as the animator's ID) and restored,
	 * finds the reduction's animator among the view's animators (where a restored view collects
	 * it) and answers for it.
	 */
	@Test
	public void restoredAnimatorStatusNamesItsAnimator() throws Exception
	{
		if (!sPlanner.hasAnimator())
		{
			PlanningBench.edt(new Runnable()
			{
				public void run()
				{
					execute(sPlanner, "reduce_arg", null);
				}
			});
		}
		DeformityAnimatorStatus saved = sPlanner.getAnimatorStatus();
		AbstractDeformityAnimator animator = (AbstractDeformityAnimator) saved.getWizard(MeasurementLaterality.RIGHT);
		sBench.getView().removeDeformityAnimator(animator);
		sBench.getView().addDeformityAnimator(animator);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectArchiveStream save = new ObjectArchiveStream(bytes);
		save.writeComplexObject(saved, saved.getArchiveKey());
		save.close();
		ObjectRestoreStream restore = new ObjectRestoreStream(new ByteArrayInputStream(bytes.toByteArray()));
		restore.readDescriptor();
		DeformityAnimatorStatus restored = restore.restoreObjectReference(new DeformityAnimatorStatus());
		assertEquals(saved.getID(), restored.getID());
		assertEquals(saved.getName(), restored.getName());
	}

	/** An animator's properties are a kind of their own, not matched as the planner's. */
	@Test
	public void animatorPropertiesDoNotMatchPlannerProperties() throws Exception
	{
		assertFalse(new DeformityAnimatorProperties(new GeneralAPDeformityAnimator()).matchesID(sPlanner.getProperties()));
	}

	/**
	 * The plan on the right bone: diaphyseal axes chosen in the planner's panel, their cortex handles
	 * and the bone ends placed, then a click on the CORA and "Add cut ▸ Open wedge" from its menu.
	 */
	private static AbstractDeformityPlanner planCut() throws Exception
	{
		final List<Displayable> before = sBench.getView().getDrawingModel().collectAllDisplayListItems();
		final AbstractDeformityPlanner planner = (AbstractDeformityPlanner) sBench.create(
				DeformityPlannerRegistry.getDescriptor(6070), MeasurementLaterality.RIGHT, WorkflowStage.PLANNING);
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
			sBench.drag(proximal, i, proximalCortices[i][0], proximalCortices[i][1]);
			sBench.drag(distal, i, distalCortices[i][0], distalCortices[i][1]);
		}
		sBench.drag(planner, 1, 300, 50);
		sBench.drag(planner, 4, 420, 980);
		sBench.click(300, 500);
		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				planner.getProperties().setEntry(DeformityPlannerProperties.ENTRY_KEY_ADD_CUT, OsteotomyCutType.OPEN);
			}
		});
		return planner;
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
