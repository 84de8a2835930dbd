package com.dranora.ortho.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.WorkflowStage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The planning wizards on an AP X-ray of 1000 x 1000 px at 10 px per mm
 * (PlanningBench): the patient's right lies on the left of the picture. Points are image pixels,
 * y downwards.
 */
public class PlanningWizardsTest
{
	private static PlanningBench sBench;

	@BeforeClass
	public static void openXRay() throws Exception
	{
		sBench = new PlanningBench(XrayView.AP);
	}

	/**
	 * Neck angle of the right hip: femoral canal edges medial (375,800)-(375,500) and lateral
	 * (225,800)-(225,500), so the canal axis is x = 300 and the canal 150 px = 15 mm wide; head circle
	 * through (600,300), (500,200) and (400,300), centre (500,300), 200 px = 20 mm across and
	 * 200 px = 20 mm from the axis (offset). With the neck root on the axis at (300,450) the neck runs
	 * atan(150/200) = 36.87 degrees off the horizontal: neck-shaft angle 90 + 36.87 = 126.87 degrees.
	 */
	@Test
	public void hipNeckAngleAndOffset() throws Exception
	{
		Wizard wizard = sBench.create(WizardRegistry.getDescriptor(26), MeasurementLaterality.RIGHT,
				WorkflowStage.PLANNING);
		int[][] points = { { 375, 800 }, { 225, 800 }, { 375, 500 }, { 225, 500 } };
		for (int i = 0; i < points.length; i++)
		{
			sBench.drag(wizard, i, points[i][0], points[i][1]);
		}
		sBench.drag(wizard, 6, 600, 300);
		sBench.drag(wizard, 7, 500, 200);
		sBench.drag(wizard, 8, 400, 300);
		sBench.drag(wizard, 4, 300, 450);
		MeasurementLaterality right = MeasurementLaterality.RIGHT;
		assertEquals(15.0, sBench.measurement(StaticMeasurementKey.FEMORAL_CANAL_DIAMETER_MKEY, right), 1e-6);
		assertEquals(20.0, sBench.measurement(StaticMeasurementKey.ACETABULAR_SHELL_DIAMETER_MKEY, right), 1e-6);
		assertEquals(20.0, sBench.measurement(StaticMeasurementKey.FEMORAL_HEAD_OFFSET_MKEY, right), 1e-6);
		assertEquals(Math.toRadians(126.87), sBench.measurement(StaticMeasurementKey.FEMORAL_NECK_ANGLE_MKEY, right), 1e-4);
	}

	/**
	 * Acetabular angles. Nothing is measured until a landmark is moved. Hilgenreiner's line
	 * runs through the triradiate cartilages at (650,500) (left hip) and (350,500) (right hip); the
	 * left roof edge at (800,420) makes atan(80/150) = 28.07 degrees with it, the right one at
	 * (200,450) atan(50/150) = 18.43 degrees. Seen from behind (PA) the picture's sides swap: the
	 * left roof moved to (800,400), atan(100/150) = 33.69 degrees, is the patient's right hip.
	 */
	@Test
	public void acetabularAnglesOnApAndPa() throws Exception
	{
		Wizard wizard = sBench.create(WizardRegistry.getDescriptor(19), MeasurementLaterality.BILATERAL,
				WorkflowStage.PLANNING);
		MeasurementLaterality left = MeasurementLaterality.LEFT, right = MeasurementLaterality.RIGHT;
		assertTrue(Double.isNaN(sBench.measurement(StaticMeasurementKey.ACETABULAR_ANGLE_LEFT_MKEY, left)));

		sBench.drag(wizard, 0, 650, 500);
		sBench.drag(wizard, 1, 350, 500);
		sBench.drag(wizard, 2, 800, 420);
		sBench.drag(wizard, 3, 200, 450);
		assertEquals(28.07, sBench.measurement(StaticMeasurementKey.ACETABULAR_ANGLE_LEFT_MKEY, left), 0.01);
		assertEquals(18.43, sBench.measurement(StaticMeasurementKey.ACETABULAR_ANGLE_RIGHT_MKEY, right), 0.01);

		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				sBench.getView().setXrayView(XrayView.PA);
			}
		});
		sBench.drag(wizard, 2, 800, 400);
		assertEquals(18.43, sBench.measurement(StaticMeasurementKey.ACETABULAR_ANGLE_LEFT_MKEY, left), 0.01);
		assertEquals(33.69, sBench.measurement(StaticMeasurementKey.ACETABULAR_ANGLE_RIGHT_MKEY, right), 0.01);
		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				sBench.getView().setXrayView(XrayView.AP);
			}
		});
	}

	/**
	 * Tibial AP axis and cut on the right knee, with the internal tibial AP wizard chosen in
	 * the knee preferences (the lower-leg wizard is the default): shaft centres (700,650) and (700,900), so the
	 * axis is vertical (90 degrees); the tibial cut from medial (770,600) to lateral (650,600) is
	 * 120 px = 12 mm wide and its middle (710,600) lies 10 px = 1 mm off the axis.
	 */
	@Test
	public void tibialAxisAndCut() throws Exception
	{
		OVPreferences.setPreferredTibAPWizard(1);
		Wizard wizard = sBench.create(WizardRegistry.getDescriptor(5), MeasurementLaterality.RIGHT,
				WorkflowStage.PLANNING);
		sBench.drag(wizard, 2, 730, 650);
		sBench.drag(wizard, 3, 670, 650);
		sBench.drag(wizard, 4, 730, 900);
		sBench.drag(wizard, 5, 670, 900);
		sBench.drag(wizard, 0, 770, 600);
		sBench.drag(wizard, 1, 650, 600);
		MeasurementLaterality right = MeasurementLaterality.RIGHT;
		assertEquals(12.0, sBench.measurement(StaticMeasurementKey.TIBIAL_WIDTH_AP_MKEY, right), 1e-6);
		assertEquals(1.0, sBench.measurement(StaticMeasurementKey.TIBIAL_AXIS_OFFSET_AP_MKEY, right), 1e-6);
		assertEquals(Math.PI / 2, sBench.measurement(StaticMeasurementKey.TIBIAL_SHAFT_ANG_AP_MKEY, right), 1e-6);
	}

	/**
	 * Leg alignment on the right femur: shaft edges medial (370,300)-(370,600) and lateral
	 * (430,300)-(430,600), axis x = 400; femoral head through (450,100), (500,50) and (550,100),
	 * centre (500,100); knee centre (400,900) on the shaft axis. The mechanical axis from the knee to
	 * the head leans atan(100/800) = 7.13 degrees off the shaft axis: the valgus angle.
	 */
	@Test
	public void femoralValgusAngle() throws Exception
	{
		Wizard wizard = sBench.create(WizardRegistry.getDescriptor(12), MeasurementLaterality.RIGHT,
				WorkflowStage.PLANNING);
		sBench.drag(wizard, 16, 450, 100);
		sBench.drag(wizard, 17, 500, 50);
		sBench.drag(wizard, 18, 550, 100);
		sBench.drag(wizard, 0, 400, 900);
		sBench.drag(wizard, 13, 430, 600);
		sBench.drag(wizard, 14, 370, 600);
		sBench.drag(wizard, 11, 370, 300);
		sBench.drag(wizard, 12, 430, 300);
		assertEquals(7.125, sBench.measurement(StaticMeasurementKey.VALGUS_ANGLE_MKEY, MeasurementLaterality.RIGHT), 0.01);
	}

	/**
	 * Humeral head of the right shoulder: inferior (500,700), superior (700,500) and a third
	 * rim point (300,500) put the head centre at (500,500), radius 200 px = 20 mm; the articular
	 * surface from inferior to superior covers 90 degrees of it.
	 */
	@Test
	public void humeralHeadRadiusAndCoverage() throws Exception
	{
		Wizard wizard = sBench.create(WizardRegistry.getDescriptor(15), MeasurementLaterality.RIGHT,
				WorkflowStage.PLANNING);
		sBench.drag(wizard, 0, 500, 700);
		sBench.drag(wizard, 1, 700, 500);
		sBench.drag(wizard, 2, 300, 500);
		MeasurementLaterality right = MeasurementLaterality.RIGHT;
		assertEquals(20.0, sBench.measurement(StaticMeasurementKey.HUMERAL_HEAD_RADIUS_MKEY, right), 1e-6);
		assertEquals(Math.PI / 2, sBench.measurement(StaticMeasurementKey.HUMERAL_HEAD_COVERAGE_MKEY, right), 1e-6);
	}

	/**
	 * Ulna canal of the right elbow, with the futures module included (the elbow wizard's
	 * condition) and taken up by the exam as its editor does: proximal edges (870,600) and
	 * (750,600), 120 px = 12 mm apart; distal edges (750,850) and (670,850), 80 px = 8 mm apart.
	 */
	@Test
	public void elbowUlnaCanalDiameters() throws Exception
	{
		OVFeatureManager.setFeature("permit_futures_enum", "Include", "elbow test");
		try
		{
			PlanningBench.edt(new Runnable()
			{
				public void run()
				{
					Series.getCurrentSeries().edit();
				}
			});
			Wizard wizard = sBench.create(WizardRegistry.getDescriptor(11), MeasurementLaterality.RIGHT,
					WorkflowStage.PLANNING);
			sBench.drag(wizard, 4, 870, 600);
			sBench.drag(wizard, 5, 750, 600);
			sBench.drag(wizard, 6, 750, 850);
			sBench.drag(wizard, 7, 670, 850);
			MeasurementLaterality right = MeasurementLaterality.RIGHT;
			assertEquals(12.0, sBench.measurement(StaticMeasurementKey.ULNA_PROX_CANAL_DIAMETER_MKEY, right), 1e-6);
			assertEquals(8.0, sBench.measurement(StaticMeasurementKey.ULNA_DIST_CANAL_DIAMETER_MKEY, right), 1e-6);
		}
		finally
		{
			OVFeatureManager.revertFeatures("elbow test");
		}
	}

	/**
	 * Bone angle and offset: shaft from (200,150) over the bend at (260,550) to (200,950). The
	 * bend lies 60 px = 6 mm off the straight line; the two segments meet at 2 atan(60/400) = 17.06
	 * degrees.
	 */
	@Test
	public void boneAngleAndOffset() throws Exception
	{
		Wizard wizard = sBench.create(WizardRegistry.getDescriptor(14), MeasurementLaterality.BILATERAL,
				WorkflowStage.PLANNING);
		sBench.drag(wizard, 0, 200, 150);
		sBench.drag(wizard, 1, 260, 550);
		sBench.drag(wizard, 2, 200, 950);
		MeasurementLaterality both = MeasurementLaterality.BILATERAL;
		assertEquals(6.0, sBench.measurement(StaticMeasurementKey.DEFORMITY_OFFSET_MKEY, both), 1e-6);
		assertEquals(17.06, sBench.measurement(StaticMeasurementKey.DEFORMITY_ANGLE_MKEY, both), 0.01);
	}
}
