package com.dranora.orthovet.wizard.osteotomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dranora.display.api.Displayable;
import com.dranora.env.commands.OVArgument;
import com.dranora.env.commands.OVCommand;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.registries.DeformityPlannerRegistry;
import com.dranora.ortho.env.registries.WizardDescriptor;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.PlanningBench;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;
import com.dranora.orthovet.wizard.osteotomy.axes.TibPlateauAxisLatVET;


import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Planning a TPLO in the vet edition (started with the vet configuration folder), on a
 * medio-lateral X-ray of the stifle of 1000 x 1000 px at 10 px per mm (PlanningBench): on the right
 * limb the cranial side lies on the left of the picture. Points are image pixels, y downwards.
 * The talus circle runs through (460,900), (500,860) and (540,900), centre (500,900); the plateau
 * from cranial (440,275) to caudal (560,325) has its middle (500,300) straight above it, so the
 * tibial plateau angle is atan(50/120) = 22.62 degrees.
 */
public class TploPlanningTest
{
	private static final double TPA = 22.62;

	@BeforeClass
	public static void startVet() throws Exception
	{
		TestProgram.startVetFeatures();
	}

	/** The TPA wizard the planning stage offers for an elective TPLO of a dog. */
	private static Wizard plateauAngle(PlanningBench bench, MeasurementLaterality side) throws Exception
	{
		WizardDescriptor tpa = null;
		for (WizardDescriptor descriptor : WizardRegistry.getAppropriateDescriptors(Species.ANIMAL,
				TemplatingActivity.TPLO_ELECTIVE_VET, XrayView.ML, WorkflowStage.PLANNING, BodyArea.KNEE, LifeStage.ALL))
		{
			if (descriptor.getID() == 10100)
			{
				tpa = descriptor;
			}
		}
		assertNotNull(tpa);
		return bench.create(tpa, side, WorkflowStage.PLANNING);
	}

	/** Places the talus and plateau landmarks, mirrored when asked. */
	private static void place(PlanningBench bench, Wizard wizard, boolean mirror) throws Exception
	{
		int[][] points = {{460, 900}, {500, 860}, {540, 900}, {440, 275}, {560, 325}};
		for (int i = 0; i < points.length; i++)
		{
			bench.drag(wizard, i, mirror ? 1000 - points[i][0] : points[i][0], points[i][1]);
		}
	}

	/** Picks the first value of the planner's command whose argument is argKey, as its panel does. */
	private static void execute(AbstractDeformityPlanner planner, String argKey)
	{
		for (OVCommand command : planner.getCommands())
		{
			OVArgument argument = command.getArguments()[0];
			if (argument.getKey().equals(argKey))
			{
				command.executeCommand(null, argument, argument.getLegalValues()[0]);
			}
		}
	}

	/** The left limb, seen from the same side, is the right one mirrored (x to 1000 - x). */
	@Test
	public void plateauAngleOfEitherLimb() throws Exception
	{
		PlanningBench right = new PlanningBench(XrayView.ML);
		place(right, plateauAngle(right, MeasurementLaterality.RIGHT), false);
		assertEquals(TPA, right.measurement(StaticMeasurementKey.TIBIAL_PLATEAU_ANGLE_MKEY_VET, MeasurementLaterality.RIGHT), 0.01);

		PlanningBench left = new PlanningBench(XrayView.ML);
		place(left, plateauAngle(left, MeasurementLaterality.LEFT), true);
		assertEquals(TPA, left.measurement(StaticMeasurementKey.TIBIAL_PLATEAU_ANGLE_MKEY_VET, MeasurementLaterality.LEFT), 0.01);
	}

	/**
	 * The TPA wizard and the TPLO planner opened, the saw blade shown, the landmarks placed (mirrored
	 * when asked) and the blade's size handle dragged to 240 px = 24 mm straight cranially of the
	 * blade's centre (500,200), where the blade is first put (automatic positioning is off until
	 * ticked): the 24 mm blade of the generic set.
	 */
	private static AbstractDeformityPlanner plan(PlanningBench bench, MeasurementLaterality side, boolean mirror)
			throws Exception
	{
		Wizard tpa = plateauAngle(bench, side);
		final AbstractDeformityPlanner planner = (AbstractDeformityPlanner) bench.create(
				DeformityPlannerRegistry.getDescriptor(10101), side, WorkflowStage.PLANNING);
		PlanningBench.edt(() -> execute(planner, "sawblade_arg"));
		place(bench, tpa, mirror);
		for (Displayable item : bench.getView().getDrawingModel().collectAllDisplayListItems())
		{
			if (item instanceof TibPlateauAxisLatVET)
			{
				bench.drag((Wizard) item, TibPlateauAxisLatVET.SAW_BLADE_DRAGGER, mirror ? 740 : 260, 200);
			}
		}
		return planner;
	}

	/**
	 * Saw blade and levelling rotation towards a target plateau angle of 5 degrees (vet preference)
	 * on the right limb. Levelling to the target asks 24 sin(22.62 - 5) = 7.27 mm at the blade's
	 * edge. Measurement A runs from the tibial tuberosity at (420,440) to the cranial cut, dropped
	 * at (500,470) and carried onto the blade's circle at (500,440): 80 px = 8 mm. Reduced, the
	 * rotator on the blade's edge at (260,200) is turned towards (185,300), atan(100/315) = 17.61
	 * degrees round the blade's centre, which leaves 22.62 - 17.61 = 5.01 degrees after the
	 * operation, 0.01 off the target, and moves the edge by 24 sin(17.61) = 7.26 mm.
	 */
	@Test
	public void sawBladeAndRotationTowardsTheTarget() throws Exception
	{
		MeasurementLaterality right = MeasurementLaterality.RIGHT;
		final PlanningBench bench = new PlanningBench(XrayView.ML);
		OVPreferences.setTploTargetVET(5.0);
		final AbstractDeformityPlanner planner = plan(bench, right, false);
		assertEquals(24.0, bench.measurement(StaticMeasurementKey.SAW_BLADE_RADIUS_MKEY_VET, right), 1e-6);
		assertEquals(5.0, bench.measurement(StaticMeasurementKey.TPLO_TARGET_TPA_MKEY_VET, right), 1e-6);
		assertEquals(7.27, bench.measurement(StaticMeasurementKey.TPLO_TPA_IDEAL_DEV_MKEY_VET, right), 0.01);

		Wizard measureA = bench.create(WizardRegistry.getDescriptor(10200), right, WorkflowStage.PLANNING);
		bench.drag(measureA, 0, 420, 440);
		DPoint cut = measureA.getHandles()[1].getDisplayPoint();
		bench.drag((int) Math.round(cut.x), (int) Math.round(cut.y), 500, 470);
		assertEquals(8.0, bench.measurement(StaticMeasurementKey.TPLO_MEASUREMENT_A_MKEY_VET, right), 1e-6);

		PlanningBench.edt(() -> execute(planner, "reduce_arg"));
		bench.drag(260, 200, 185, 300);
		assertEquals(17.61, bench.measurement(StaticMeasurementKey.TPLO_CORRECTED_ANG_MKEY_VET, right), 0.01);
		assertEquals(5.01, bench.measurement(StaticMeasurementKey.TPLO_POSTOP_TPA_MKEY_VET, right), 0.01);
		assertEquals(0.01, bench.measurement(StaticMeasurementKey.TPLO_TPA_DEVIATION_MKEY_VET, right), 0.01);
		assertEquals(7.26, bench.measurement(StaticMeasurementKey.TPLO_CORRECTION_DIST_MKEY_VET, right), 0.01);
	}

	/** The left limb, mirrored: the same levelling rotation, turned the other way round. */
	@Test
	public void levellingRotationOnTheLeftLimb() throws Exception
	{
		MeasurementLaterality left = MeasurementLaterality.LEFT;
		final PlanningBench bench = new PlanningBench(XrayView.ML);
		OVPreferences.setTploTargetVET(5.0);
		final AbstractDeformityPlanner planner = plan(bench, left, true);
		PlanningBench.edt(() -> execute(planner, "reduce_arg"));
		bench.drag(740, 200, 815, 300);
		assertEquals(17.61, bench.measurement(StaticMeasurementKey.TPLO_CORRECTED_ANG_MKEY_VET, left), 0.01);
		assertEquals(5.01, bench.measurement(StaticMeasurementKey.TPLO_POSTOP_TPA_MKEY_VET, left), 0.01);
	}
}
