package com.dranora.ortho.wizard.osteotomy;

import static org.junit.Assert.assertEquals;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.PlanningBench;
import com.dranora.ortho.wizard.Wizard;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The deformity correction wizards on an AP X-ray of 1000 x 1000 px at 10 px per mm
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
	 * Blount's disease on the right leg: femoral shaft from (150,100) to the knee at (150,500),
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
	 * Full-leg MAD wizard on the right leg, its landmarks placed right of the other
	 * wizards: femoral head circle through (750,100), (800,50) and (850,100), centre (800,100);
	 * greater trochanter (700,90); femoral condyles medial (850,505) and lateral (750,495), centre
	 * (800,500); tibial plateau medial (840,525) and lateral (740,525), centre (790,525); talus
	 * lateral (780,899) and medial (820,901), ankle centre (800,900). The mechanical axis is x =
	 * 800, so MAD = 10 px = 1 mm. mLPFA = 90 + atan(10/100) = 95.71, mLDFA = 90 - atan(5/50) =
	 * 84.29, JLCA = atan(10/100) = 5.71 degrees varus (the joint lines open laterally), MPTA =
	 * 90 - atan(10/375) = 88.47 and LDTA = 90 - atan(10/375) - atan(1/20) = 85.61 degrees.
	 */
	@Test
	public void fullLegAlignment() throws Exception
	{
		Wizard wizard = sBench.create(WizardRegistry.getDescriptor(103), MeasurementLaterality.RIGHT,
				WorkflowStage.PLANNING);
		int[][] points = { { 750, 100 }, { 800, 50 }, { 850, 100 }, { 700, 90 }, { 850, 505 }, { 750, 495 },
				{ 840, 525 }, { 740, 525 }, { 780, 899 }, { 820, 901 } };
		for (int i = 0; i < points.length; i++)
		{
			sBench.drag(wizard, i, points[i][0], points[i][1]);
		}
		MeasurementLaterality right = MeasurementLaterality.RIGHT;
		assertEquals(95.71, sBench.measurement(StaticMeasurementKey.FULL_LEG_OST_M_LPFA_MKEY, right), 0.01);
		assertEquals(84.29, sBench.measurement(StaticMeasurementKey.FULL_LEG_OST_M_LDFA_MKEY, right), 0.01);
		assertEquals(5.71, sBench.measurement(StaticMeasurementKey.FULL_LEG_OST_JLCA_VARUS_MKEY, right), 0.01);
		assertEquals(1.0, sBench.measurement(StaticMeasurementKey.FULL_LEG_OST_MAD_MKEY, right), 1e-6);
		assertEquals(88.47, sBench.measurement(StaticMeasurementKey.FULL_LEG_OST_MPTA_MAD_MKEY, right), 0.01);
		assertEquals(85.61, sBench.measurement(StaticMeasurementKey.FULL_LEG_OST_LDTA_MAD_MKEY, right), 0.01);
	}

	/**
	 * Full-leg MAD wizard on the right leg: like the tibial plateau guides, the ankle guides run 2 cm
	 * (200 px) from the talus points up the tibial shaft, towards the knee (up the picture).
	 */
	@Test
	public void fullLegAnkleGuidesRunUpTheTibia() throws Exception
	{
		Handle[] handles = sBench.create(WizardRegistry.getDescriptor(103), MeasurementLaterality.RIGHT,
				WorkflowStage.PLANNING).getHandles();
		assertEquals(handles[9].getDisplayPoint().y - 200, handles[22].getDisplayPoint().y, 1.0);
		assertEquals(handles[8].getDisplayPoint().y - 200, handles[23].getDisplayPoint().y, 1.0);
	}

	/**
	 * Taylor Spatial Frame (tab) on the right tibia: ring from (300,200) to (700,200), tab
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
