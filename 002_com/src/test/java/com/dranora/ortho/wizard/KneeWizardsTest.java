package com.dranora.ortho.wizard;

import static org.junit.Assert.assertEquals;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tibial wizards of both knees on one wide X-ray of 1000 x 300 px (PlanningBench), too low
 * for the wizards' default places: each side's wizard is moved onto the picture when it is first
 * made. The left knee's wizard, made after the right one, is moved as the right one was, so it
 * lies at the same height. Points are image pixels, y downwards.
 */
public class KneeWizardsTest
{
	private static PlanningBench sBench;

	@BeforeClass
	public static void openXRay() throws Exception
	{
		sBench = new PlanningBench(XrayView.AP, new BufferedImage(1000, 300, BufferedImage.TYPE_BYTE_GRAY));
	}

	/** Internal tibial AP wizard (chosen in the knee preferences): the upper shaft handles. */
	@Test
	public void leftTibialAPWizardIsMovedOntoThePictureAfterTheRight() throws Exception
	{
		OVPreferences.setPreferredTibAPWizard(1);
		Wizard right = sBench.create(WizardRegistry.getDescriptor(5), MeasurementLaterality.RIGHT,
				WorkflowStage.PLANNING);
		Wizard left = sBench.create(WizardRegistry.getDescriptor(5), MeasurementLaterality.LEFT,
				WorkflowStage.PLANNING);
		assertEquals(right.getHandles()[2].getDisplayPoint().y, left.getHandles()[2].getDisplayPoint().y, 1e-6);
	}

	/** Tibial lateral wizard: the proximal shaft handles. */
	@Test
	public void leftTibialLatWizardIsMovedOntoThePictureAfterTheRight() throws Exception
	{
		Wizard right = sBench.create(WizardRegistry.getDescriptor(7), MeasurementLaterality.RIGHT,
				WorkflowStage.PLANNING);
		Wizard left = sBench.create(WizardRegistry.getDescriptor(7), MeasurementLaterality.LEFT,
				WorkflowStage.PLANNING);
		assertEquals(right.getHandles()[3].getDisplayPoint().y, left.getHandles()[3].getDisplayPoint().y, 1e-6);
	}
}
