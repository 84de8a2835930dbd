package com.dranora.ortho.wizard.osteotomy;

import static org.junit.Assert.assertEquals;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.PlanningBench;
import com.dranora.ortho.wizard.Wizard;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 51 and 54 on an AP X-ray of 1000 x 1000 px at 10 px per mm
 * (PlanningBench); the right leg lies on the left of the picture. Points are image pixels, y
 * downwards.
 */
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
}
