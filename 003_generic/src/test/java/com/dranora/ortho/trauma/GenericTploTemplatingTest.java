package com.dranora.ortho.trauma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.ScrewType;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.feature.ConfigReader_Plain;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.registries.DeformityPlannerRegistry;
import com.dranora.ortho.env.registries.WizardDescriptor;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.editors.examination.ExaminationEditor;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.generic.GenericManufacturer;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.report.ReportItem;
import com.dranora.ortho.series.PlannedExam;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.Wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TPLO planning and templating in the vet edition (started from its configuration folder, 002_com/VET) with the
 * shipped generic TPLO plate (002_com/Templates): the user opens a medio-lateral X-ray of a dog's
 * stifle (1000 x 1000 px), points at the blue (elective) dog's right knee, presses the "Elective
 * TPLO" procedure that folds out there and plans it; the X-ray is calibrated at 10 px per mm.
 */
public class GenericTploTemplatingTest
{
	private static Series sSeries;
	private static TemplatingView sView;
	private static ProcedureData sProcedure;

	@BeforeClass
	public static void chooseTploOnTheDogsKnee() throws Exception
	{
		TestProgram.startSiteFeatures(new ConfigReader_Plain(new RemoteResourceFile(new File("../002_com/VET/Config/DranoRaVET.OVF")))
				.getConfigParams());
		File templates = new File(RemoteServices.getTemplatesFolder().getFile());
		templates.mkdirs();
		for (File ovt : new File("../002_com/Templates").listFiles())
		{
			Files.copy(ovt.toPath(), new File(templates, ovt.getName()).toPath());
		}
		TestProgram.startMainFrame();
		TestProgram.startBehindLicence();
		// TPLO is a limb deformity procedure: the licence includes the module (the feature string it sets)
		OVFeatureManager.setFeatures("permit_limb_deformity_enum=Include", "LICENSE");
		PlannedExam.logOn();
		OVPreferences.setShowDialogVisible(100, "Examination", false);
		File exam = Files.createTempDirectory("exam").toFile();
		ImageIO.write(new BufferedImage(1000, 1000, BufferedImage.TYPE_BYTE_GRAY), "bmp", new File(exam, "stifle.bmp"));
		sSeries = PlannedExam.open(exam);
		SwingUtilities.invokeAndWait(() -> {
			MainFrame.getFrame().setSize(1280, 1000);
			MainFrame.getFrame().setVisible(true);
			sSeries.edit();
			MainFrame.getFrame().validate();
		});
		SwingUtilities.invokeAndWait(() -> {
			ExaminationEditor editor = (ExaminationEditor)sSeries.getEditor(Series.EXAMINATION);
			Component knee = find(editor, "RightKneeButton");
			for (MouseListener listener : knee.getMouseListeners())
			{
				listener.mouseEntered(new MouseEvent(knee, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 2, 2, 0, false));
			}
			press(find(editor, TemplatingActivity.TPLO_ELECTIVE_VET.getKey()));
			editor.continuePlanning();
		});
		sView = sSeries.getCurrentView();
		sProcedure = sSeries.getCurrentProcedureData();
		SwingUtilities.invokeAndWait(() -> {
			sView.getImageDrawPad().zoomContents(100, false);
			Scaling scaling = sView.getDrawingModel().getScaling();
			scaling.setPhysicalMeasurement(scaling.pixToUsr(100), 10);
			sView.setScaledState();
			sView.setXrayView(XrayView.ML);
		});
	}

	/**
	 * The elective TPLO is chosen and its planning stage offers the TPLO wizard (10100) and
	 * the TPLO planner (10101). The talus circle through (460,900), (500,860) and (540,900), centre
	 * (500,900), and the plateau from (440,275) to (560,325), its middle straight above the centre:
	 * the tibial plateau angle is atan(50/120) = 22.62 degrees.
	 */
	@Test
	public void tploWizardMeasuresThePlateauAngle() throws Exception
	{
		assertEquals(TemplatingActivity.TPLO_ELECTIVE_VET, sProcedure.getUserSelection().getProcedure());
		assertNotNull(DeformityPlannerRegistry.getDescriptor(10101));
		assertTrue(DeformityPlannerRegistry.hasDeformityPlanner(Species.ANIMAL, TemplatingActivity.TPLO_ELECTIVE_VET, XrayView.ML,
				sProcedure.getUserSelection().getBodyArea(), sProcedure.getUserSelection().getLifeStage()));
		WizardDescriptor tpa = null;
		for (WizardDescriptor descriptor : WizardRegistry.getAppropriateDescriptors(Species.ANIMAL,
				TemplatingActivity.TPLO_ELECTIVE_VET, XrayView.ML, WorkflowStage.PLANNING,
				sProcedure.getUserSelection().getBodyArea(), sProcedure.getUserSelection().getLifeStage()))
		{
			if (descriptor.getID() == 10100)
			{
				tpa = descriptor;
			}
		}
		assertNotNull(tpa);
		final WizardDescriptor descriptor = tpa;
		final Wizard[] wizard = new Wizard[1];
		SwingUtilities.invokeAndWait(() -> {
			sView.toMeasuring();
			wizard[0] = descriptor.createWizardStatus(sView, WorkflowStage.PLANNING).createWizard(MeasurementLaterality.RIGHT, false);
			sView.getImageDrawPad().zoomContents(100, false);
		});
		int[][] points = {{460, 900}, {500, 860}, {540, 900}, {440, 275}, {560, 325}};
		for (int i = 0; i < points.length; i++)
		{
			drag(wizard[0].getHandles()[i].getHotRegion().getBounds(), points[i][0], points[i][1]);
		}
		assertEquals(22.62, sView.getMeasurements().getMeasurement(StaticMeasurementKey.TIBIAL_PLATEAU_ANGLE_MKEY_VET,
				MeasurementLaterality.RIGHT, sView), 0.01);
	}

	/**
	 * Choosing the procedure put the generic TPLO plate (the only one) in it; at the
	 * templating stage it is drawn from its 2.7 mm record, its report headed by the generic
	 * disclaimer, a 2.7 mm cortical screw in each of its six holes.
	 */
	@Test
	public void tploPlateIsTemplated() throws Exception
	{
		final Prosthesis plate = sProcedure.getProsthesisList().iterator().next();
		assertEquals("Generic TPLO Plate", plate.getProduct().getNameI18N());
		SwingUtilities.invokeAndWait(() -> assertTrue(Environment.getActions().getToTemplatingAction().perform(true)));
		TraumaTemplate template = (TraumaTemplate)sView.getTemplatesForProsthesis(plate)[0];
		assertEquals("2.7 mm", template.getDBRecord().getFieldDisplay(10020));
		assertEquals(GenericManufacturer.getReportDisclaimerBold(), ((ReportItem)template.getDBRecord().getReport().get(0)).getLabel());
		assertEquals(6, template.getHoles().size());
		for (Object each : template.getHoles())
		{
			TraumaTemplate.HoleBundle hole = (TraumaTemplate.HoleBundle)each;
			assertEquals(2.7, hole.getRecord().getFieldMeasureAsFloat(10301), 1e-6);
			assertEquals(ScrewType.CORTICAL, hole.getScrewFigure().getType());
		}
	}

	/** Presses the left mouse button in the middle of the marker and drags it to the image point (x, y). */
	private static void drag(final java.awt.Rectangle marker, final int x, final int y) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			DrawingModel model = sView.getDrawingModel();
			Component pad = sView.getImageDrawPad();
			int fromX = (int)marker.getCenterX(), fromY = (int)marker.getCenterY();
			long when = System.currentTimeMillis();
			int down = InputEvent.BUTTON1_DOWN_MASK;
			model.userInput(6, new MouseEvent(pad, MouseEvent.MOUSE_ENTERED, when, 0, fromX, fromY, 0, false), false);
			model.userInput(2, new MouseEvent(pad, MouseEvent.MOUSE_PRESSED, when, down, fromX, fromY, 1, false), false);
			model.userInput(4, new MouseEvent(pad, MouseEvent.MOUSE_DRAGGED, when + 400, down, (fromX + x) / 2, (fromY + y) / 2, 0, false), false);
			model.userInput(4, new MouseEvent(pad, MouseEvent.MOUSE_DRAGGED, when + 500, down, x, y, 0, false), false);
			model.userInput(3, new MouseEvent(pad, MouseEvent.MOUSE_RELEASED, when + 600, 0, x, y, 1, false), false);
		});
	}

	/** Presses and releases the left mouse button on the component. */
	private static void press(Component button)
	{
		assertNotNull(button);
		long when = System.currentTimeMillis();
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, 3, 3, 1, false));
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, when + 100, 0, 3, 3, 1, false, MouseEvent.BUTTON1));
	}

	/** The first component in the tree with the name given. */
	private static Component find(Component c, String name)
	{
		if (name.equals(c.getName()))
		{
			return c;
		}
		if (c instanceof Container)
		{
			for (Component child : ((Container)c).getComponents())
			{
				Component found = find(child, name);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
