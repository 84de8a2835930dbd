package com.dranora.ortho.wizard;

import static org.junit.Assert.assertEquals;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.WorkflowStage;

import org.junit.Test;

/**
 * The iliac angle wizard on its own AP X-ray (PlanningBench): the wizards of PlanningWizardsTest
 * share its pelvic key points, and a press there may take hold of their handles instead.
 */
public class IliacAngleWizardTest
{
	/**
	 * Turning the pelvic line by dragging its right end about its left one turns the iliac wing
	 * and body points with it, each keeping its distance and angle to the line.
	 */
	@Test
	public void iliacPointsTurnWithThePelvicLine() throws Exception
	{
		PlanningBench bench = new PlanningBench(XrayView.AP);
		Wizard wizard = bench.create(WizardRegistry.getDescriptor(21), MeasurementLaterality.BILATERAL,
				WorkflowStage.PLANNING);
		Handle[] handles = wizard.getHandles();
		double[] before = new double[6];
		for (int i = 2; i < 6; i++)
			before[i] = Geometry.angle(handles[0].getUserPoint(), handles[i].getUserPoint())
					- Geometry.angle(handles[0].getUserPoint(), handles[1].getUserPoint());
		bench.drag(wizard, 1, 350, 300);
		for (int i = 2; i < 6; i++)
			assertEquals(0.0, Math.IEEEremainder(before[i] - (Geometry.angle(handles[0].getUserPoint(),
					handles[i].getUserPoint()) - Geometry.angle(handles[0].getUserPoint(), handles[1].getUserPoint())),
					2 * Math.PI), 1e-6);
	}
}
