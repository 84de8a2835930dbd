package com.dranora.orthovet.wizard;

import static org.junit.Assert.assertEquals;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.env.registries.WizardDescriptor;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.PlanningBench;
import com.dranora.ortho.wizard.Wizard;


import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The veterinary measurements, in the vet edition: the program runs with the vet start's
 * configuration folder (product_species_enum=animal). Each test plans a new exam with a
 * ventro-dorsal (AP) X-ray of 1000 x 1000 px at 10 px per mm (PlanningBench), where the dog's left
 * lies on the right of the picture; the wizards are those the planning stage offers for a dog.
 * Points are image pixels, y downwards.
 */
public class VetMeasurementWizardsTest
{
	private static final MeasurementLaterality LEFT = MeasurementLaterality.LEFT;
	private static final MeasurementLaterality RIGHT = MeasurementLaterality.RIGHT;

	@BeforeClass
	public static void startVet() throws Exception
	{
		TestProgram.startVetFeatures();
		assertEquals(Species.ANIMAL, OVFeatureManager.getProductSpecies());
	}

	/** The planning wizard of the given id, as the planning stage offers it for a dog's VD view. */
	private static WizardDescriptor offered(int id)
	{
		for (WizardDescriptor descriptor : WizardRegistry.getAppropriateDescriptors(Species.ANIMAL,
				PlanningActivity.PLANNING, XrayView.AP, WorkflowStage.PLANNING, BodyArea.ALL, LifeStage.ALL))
		{
			if (descriptor.getID() == id)
			{
				return descriptor;
			}
		}
		throw new AssertionError("wizard " + id + " not offered");
	}

	/**
	 * Acetabular rims of radius 50 px around (650,500) (left hip) and (350,500) (right hip). The
	 * left roof edge at (680,460) lies 30 px lateral and 40 px cranial of its centre, so it makes
	 * 90 + atan(30/40) = 126.87 degrees with the line to the other centre; the right one at
	 * (340,460), 10 px lateral, 90 + atan(10/40) = 104.04 degrees. Seen dorso-ventrally (PA) the
	 * picture's sides swap.
	 */
	private static Wizard norberg(PlanningBench bench) throws Exception
	{
		Wizard wizard = bench.create(offered(10000), MeasurementLaterality.BILATERAL, WorkflowStage.PLANNING);
		int[][] points = {{700, 500}, {650, 450}, {600, 500}, {680, 460}, {400, 500}, {350, 450}, {300, 500}, {340, 460}};
		for (int i = 0; i < points.length; i++)
		{
			bench.drag(wizard, i, points[i][0], points[i][1]);
		}
		return wizard;
	}

	@Test
	public void norbergAngleOfEachHip() throws Exception
	{
		OVPreferences.setModifiedNorbergAngleVET(false);
		PlanningBench bench = new PlanningBench(XrayView.AP);
		Wizard wizard = norberg(bench);
		assertEquals(126.87, bench.measurement(StaticMeasurementKey.NORBERG_ANGLE_MKEY_VET, LEFT), 0.01);
		assertEquals(104.04, bench.measurement(StaticMeasurementKey.NORBERG_ANGLE_MKEY_VET, RIGHT), 0.01);

		PlanningBench.edt(() -> bench.getView().setXrayView(XrayView.PA));
		bench.drag(wizard, 3, 680, 460);
		assertEquals(104.04, bench.measurement(StaticMeasurementKey.NORBERG_ANGLE_MKEY_VET, LEFT), 0.01);
		assertEquals(126.87, bench.measurement(StaticMeasurementKey.NORBERG_ANGLE_MKEY_VET, RIGHT), 0.01);
	}

	/**
	 * The modified Norberg angle (vet preference) is taken from the perpendicular to the line of the
	 * centres instead: atan(30/40) = 36.87 degrees on the left hip, atan(10/40) = 14.04 on the right.
	 */
	@Test
	public void modifiedNorbergAngleFromThePerpendicular() throws Exception
	{
		OVPreferences.setModifiedNorbergAngleVET(true);
		PlanningBench bench = new PlanningBench(XrayView.AP);
		norberg(bench);
		OVPreferences.setModifiedNorbergAngleVET(false);
		assertEquals(36.87, bench.measurement(StaticMeasurementKey.NORBERG_ANGLE_MKEY_VET, LEFT), 0.01);
		assertEquals(14.04, bench.measurement(StaticMeasurementKey.NORBERG_ANGLE_MKEY_VET, RIGHT), 0.01);
	}

	/**
	 * Shaft angle on the right limb: the distal part's centre line runs from (500,900) straight up to
	 * (500,600), the proximal part's from (500,560) to (650,360), atan(150/200) = 36.87 degrees
	 * off it.
	 */
	@Test
	public void shaftAngleBetweenTheTwoParts() throws Exception
	{
		PlanningBench bench = new PlanningBench(XrayView.AP);
		Wizard wizard = bench.create(offered(10203), RIGHT, WorkflowStage.PLANNING);
		int[][] points = {{480, 900}, {520, 900}, {480, 600}, {520, 600}, {480, 560}, {520, 560}, {630, 360}, {670, 360}};
		for (int i = 0; i < points.length; i++)
		{
			bench.drag(wizard, i, points[i][0], points[i][1]);
		}
		assertEquals(36.87, bench.measurement(StaticMeasurementKey.SHAFT_BREAK_ANGLE_MKEY, RIGHT), 0.01);
	}

	/**
	 * Limb-length difference from the line across the pelvic brims at y = 300: the right limb's
	 * point (350,850) lies 50 px = 5 mm further from it than the left one's (650,800), so the right
	 * limb is 5 mm longer.
	 */
	@Test
	public void limbLengthDifferenceFromThePelvicLine() throws Exception
	{
		PlanningBench bench = new PlanningBench(XrayView.AP);
		Wizard wizard = bench.create(offered(10204), MeasurementLaterality.BILATERAL, WorkflowStage.PLANNING);
		bench.drag(wizard, LimbLengthDiffWizardVET.LINE_LEFT, 700, 300);
		bench.drag(wizard, LimbLengthDiffWizardVET.LINE_RIGHT, 300, 300);
		bench.drag(wizard, LimbLengthDiffWizardVET.MEASURE_LEFT, 650, 800);
		bench.drag(wizard, LimbLengthDiffWizardVET.MEASURE_RIGHT, 350, 850);
		assertEquals(5.0, bench.measurement(StaticMeasurementKey.RIGHT_LIMB_EXCESS_LENGTH_MKEY_VET, RIGHT), 1e-6);
		assertEquals(5.0, bench.measurement(StaticMeasurementKey.LIMB_LENGTH_DISCREPANCY_MKEY_VET,
				MeasurementLaterality.BILATERAL), 1e-6);
	}
}
