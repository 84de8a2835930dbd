package com.dranora.ortho.gui.editors.basicview.postop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.postop.PostOpPlanningProcedure;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.postop.BeamCenter;
import com.dranora.ortho.postop.CupAngleTool;
import com.dranora.ortho.postop.CupPositionWizard;
import com.dranora.ortho.postop.PelvicOrientationTool;
import com.dranora.ortho.postop.PostOpTools;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.PlanningBench;
import com.dranora.ortho.wizard.Wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The post-op stage, with post-op permitted (the feature a licence sets): a
 * post-op procedure on an AP X-ray of 1000 x 1000 px at 10 px per mm (PlanningBench), an export
 * scenario in the data export folder; the stage's tools are ticked through the stage's tool
 * selection listener, and their points dragged with the mouse. Points are image pixels, y
 * downwards.
 */
public class PostOpStageTest
{
	private static PlanningBench mBench;
	private static PostOpPanel mPanel;

	@BeforeClass
	public static void openPostOpStage() throws Exception
	{
		TestProgram.startMainFrame();
		TestProgram.startBehindLicence();
		OVFeatureManager.setFeatures("permit_post_op_enum=Include", "LICENSE");
		File scenarios = new File(RemoteServices.getDataExportFolder().getFile());
		scenarios.mkdirs();
		Files.write(new File(scenarios, "cups.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
				+ "<!DOCTYPE dataexport SYSTEM \"dataexport.dtd\">\n"
				+ "<dataexport version=\"2.0\" silent_save=\"true\">\n"
				+ " <title>Cups</title>\n"
				+ " <table>\n"
				+ "  <path folder=\"" + scenarios.getPath() + "\"/>\n"
				+ "  <name filename=\"cups.csv\"/>\n"
				+ "  <measurement_keys><measurement key=\"POST_CupAngle\"/></measurement_keys>\n"
				+ " </table>\n"
				+ "</dataexport>\n").getBytes("ISO-8859-1"));
		mBench = new PlanningBench(XrayView.AP);
		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				TemplatingView view = mBench.getView();
				Series series = view.getSeries();
				UserSelection postOp = new UserSelection(Species.HUMAN, PostOpPlanningProcedure.getInstance(),
						ProcedureType.ELECTIVE, ProcedureLaterality.RIGHT, LifeStage.ADULT, BodyArea.HIP);
				ProcedureData procedure = series.initialiseNewProcedureData(postOp);
				series.setCurrentProcedureData(procedure);
				view.getEditor().setCurrentProcedureData(procedure, true);
				series.rebuildEditors();
				assertTrue(Environment.getActions().getToPostOpAction().perform());
				mPanel = (PostOpPanel)view.getEditor().getCurrentProcedurePanelList().getProcedurePanel(PostOpPanel.LAYER_ID);
			}
		});
	}

	/** Ticks the tool's box as the post-op tool list does; returns the tool the view then shows. */
	private static Wizard tick(final int toolID) throws Exception
	{
		final Wizard[] tool = new Wizard[1];
		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				JCheckBox box = new JCheckBox("tool", true);
				new PostOpPanel.ToolSelectionListener(PostOpPlanningProcedure.getInstance(), toolID, mPanel)
						.actionPerformed(new ActionEvent(box, ActionEvent.ACTION_PERFORMED, ""));
				Iterator<Wizard> i = mBench.getView().getWizardIterator();
				while (i.hasNext())
				{
					Wizard wizard = i.next();
					if (wizard.getID() == toolID)
					{
						tool[0] = wizard;
					}
				}
				mBench.getView().getImageDrawPad().zoomContents(100, false);
			}
		});
		assertTrue(tool[0].isVisible());
		return tool[0];
	}

	/**
	 * Cup position: the ischial line runs level through (300,800) and (700,800); the cup mouth from
	 * (200,400) to (280,460) rises 60 px over 80 px, so the cup lies atan(60/80) = 36.87 degrees to
	 * the ischial line; the pelvic marker (240,630) lies 200 px = 20 mm below the mouth's centre.
	 */
	@Test
	public void cupInclinationToTheIschialLine() throws Exception
	{
		Wizard cup = tick(1010);
		mBench.drag(cup, CupPositionWizard.LINE_A, 300, 800);
		mBench.drag(cup, CupPositionWizard.LINE_B, 700, 800);
		mBench.drag(cup, CupPositionWizard.CUP_A, 200, 400);
		mBench.drag(cup, CupPositionWizard.CUP_B, 280, 460);
		mBench.drag(cup, CupPositionWizard.PELVIC, 240, 630);
		MeasurementLaterality side = cup.getLaterality();
		assertEquals(36.87, mBench.measurement(StaticMeasurementKey.POST_CUP_ANGLE_MKEY, side), 0.01);
		assertEquals(20.0, mBench.measurement(StaticMeasurementKey.POST_CUP_POSITION_MKEY, side), 1e-6);
	}

	/**
	 * Cup angle tool, on the points of the cup position test: the angle shown between the cup and
	 * the ischial line, 36.87 degrees, is the one recorded, and the pelvic marker lies 20 mm from
	 * the mouth's centre.
	 */
	@Test
	public void cupAngleToolRecordsTheAngleShown() throws Exception
	{
		Wizard cup = tick(1000);
		mBench.drag(cup, CupAngleTool.LINE_A, 300, 800);
		mBench.drag(cup, CupAngleTool.LINE_B, 700, 800);
		mBench.drag(cup, CupAngleTool.CUP_A, 200, 400);
		mBench.drag(cup, CupAngleTool.CUP_B, 280, 460);
		mBench.drag(cup, CupAngleTool.PELVIC, 240, 630);
		final MeasurementLaterality side = cup.getLaterality();
		assertEquals(36.87, mBench.measurement(StaticMeasurementKey.POST_CUP_ANGLE_MKEY, side), 0.01);
		assertEquals(20.0, mBench.measurement(StaticMeasurementKey.POST_CUP_POSITION_MKEY, side), 1e-6);
		// Unticked and its values taken off again, as the other tests here read the same keys.
		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				new PostOpPanel.ToolSelectionListener(PostOpPlanningProcedure.getInstance(), 1000, mPanel)
						.actionPerformed(new ActionEvent(new JCheckBox("tool", false), ActionEvent.ACTION_PERFORMED, ""));
				mBench.getView().getMeasurements().removeMeasurement(StaticMeasurementKey.POST_CUP_ANGLE_MKEY, side, mBench.getView());
				mBench.getView().getMeasurements().removeMeasurement(StaticMeasurementKey.POST_CUP_POSITION_MKEY, side, mBench.getView());
			}
		});
	}

	/**
	 * Wear of an Exeter cup: the head's outline through (380,520), (520,380) and (660,520) is a
	 * circle of radius 140 px round (520,520), a 28 mm head. The cup's wire, seen as an ellipse of
	 * major axis (300,500)-(700,500) and minor radius 40 px, opens asin(40/200) = 11.54 degrees;
	 * the head reaches 14 - 2 = 12 mm past the wire's line, less the 14 (1 - cos a) mm the tilt
	 * alone gives, over cos a: 11.96 mm along the cup's axis. Ticked with no side fixed the tool
	 * lies as on the picture's left, where a head 2 mm right of the wire's centre is -2 mm of
	 * transverse wear.
	 */
	@Test
	public void headPenetrationAndWearOfAnExeterCup() throws Exception
	{
		Wizard wear = tick(1001);
		int[][] points = {{380, 520}, {520, 380}, {660, 520}, {300, 500}, {700, 500}, {500, 540}};
		for (int i = 0; i < points.length; i++)
		{
			mBench.drag(wear, i, points[i][0], points[i][1]);
		}
		MeasurementLaterality side = wear.getLaterality();
		double opening = Math.asin(0.2);
		assertEquals(28.0, mBench.measurement(StaticMeasurementKey.POST_HEAD_DIAMETER_MKEY, side), 1e-6);
		assertEquals(Math.toDegrees(opening), mBench.measurement(StaticMeasurementKey.POST_CUP_POSN_OPENNESS_ANGLE_MKEY, side), 1e-6);
		assertEquals((12.0 - 14.0 * (1 - Math.cos(opening))) / Math.cos(opening),
				mBench.measurement(StaticMeasurementKey.POST_HEAD_PENETRATION_AP_MKEY, side), 1e-6);
		assertEquals(-2.0, mBench.measurement(StaticMeasurementKey.POST_CUP_TRANSVERSE_WEAR_MKEY, side), 1e-6);
	}

	/**
	 * Pelvic orientation: teardrops level at (300,800) and (700,800), the sacrum's canal line from
	 * (400,300) to (600,300): a canal 200 px = 20 mm wide.
	 */
	@Test
	public void pelvicCanalWidthFromTheSacrumLine() throws Exception
	{
		Wizard pelvis = tick(1012);
		mBench.drag(pelvis, PelvicOrientationTool.TEARDROP_LEFT, 300, 800);
		mBench.drag(pelvis, PelvicOrientationTool.TEARDROP_RIGHT, 700, 800);
		mBench.drag(pelvis, PelvicOrientationTool.SACRUM_LEFT, 400, 300);
		mBench.drag(pelvis, PelvicOrientationTool.SACRUM_RIGHT, 600, 300);
		assertEquals(20.0, mBench.measurement(StaticMeasurementKey.PELVIC_CANAL_WIDTH_MKEY, pelvis.getLaterality()), 1e-6);
	}

	/**
	 * Beam centre: with the beam centre estimated at (250,650), as the pelvic orientation tool
	 * leaves it, the beam marker starts on the estimate.
	 */
	@Test
	public void beamMarkerStartsOnTheEstimate() throws Exception
	{
		final UPoint estimate = new UPoint(250, 650);
		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				mBench.getView().getDrawingModel().getKeyLocation("BeamCenterEstimate").setPosition(estimate);
			}
		});
		Wizard beam = tick(1005);
		assertEquals(0.0, beam.getHandles()[BeamCenter.BEAM_MARKER].getUserPoint().distance(estimate), 1e-6);
	}

	/**
	 * The scenario picked in the post-op stage's scenario panel (a table scenario of the
	 * data export folder, the cup angle its one measurement key) lists each of its measurements
	 * with the value measured on each side: cup angles of 42 degrees left and 38 right.
	 */
	@Test
	public void pickedScenarioListsTheValuesPerSide() throws Exception
	{
		final List<String> rows = new ArrayList<String>();
		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				TemplatingView view = mBench.getView();
				view.getMeasurements().addMeasurement(StaticMeasurementKey.POST_CUP_ANGLE_MKEY, MeasurementLaterality.LEFT, view, null, 42.0, false, Measurements.DEGREES);
				view.getMeasurements().addMeasurement(StaticMeasurementKey.POST_CUP_ANGLE_MKEY, MeasurementLaterality.RIGHT, view, null, 38.0, false, Measurements.DEGREES);
				JComboBox selector = find(mPanel, JComboBox.class);
				for (int i = 0; i < selector.getItemCount(); i++)
				{
					if (selector.getItemAt(i).toString().equals("Cups"))
					{
						selector.setSelectedIndex(i);
					}
				}
				ListModel shown = find(mPanel, JList.class).getModel();
				for (int i = 0; i < shown.getSize(); i++)
				{
					rows.add(shown.getElementAt(i).toString());
				}
			}
		});
		assertEquals(1, rows.size());
		// label, then side and value with the degree sign of the language bundle
		assertTrue(rows.get(0), rows.get(0).matches("POST cup angle, L: 42\\D*, R: 38\\D*"));
	}

	/**
	 * The stage's tool list shows a box for each post-op tool suited to the exam's procedure and
	 * the AP view; ticking the box of a tool not yet on the view puts that tool on the view, shown.
	 */
	@Test
	public void tickingAToolInTheListAddsItToTheView() throws Exception
	{
		final List<String> suited = new ArrayList<String>();
		final List<String> listed = new ArrayList<String>();
		final List<String> shown = new ArrayList<String>();
		final String[] ticked = new String[1];
		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				Procedure procedure = Series.getCurrentSeries().getProcedureList().iterator().next().getUserSelection().getProcedure();
				PostOpTools tools = PostOpTools.getPostOpTools();
				for (int id : tools.getToolIDs(procedure, XrayView.AP))
				{
					suited.add(tools.getDisplayString(id));
				}
				List<String> onView = new ArrayList<String>();
				Iterator<Wizard> i = mBench.getView().getWizardIterator();
				while (i.hasNext())
				{
					onView.add(i.next().getDisplayName());
				}
				List<JCheckBox> boxes = new ArrayList<JCheckBox>();
				boxes(mPanel, boxes);
				for (JCheckBox box : boxes)
				{
					listed.add(box.getText());
					if (ticked[0] == null && suited.contains(box.getText()) && !onView.contains(box.getText()))
					{
						box.doClick();
						ticked[0] = box.getText();
					}
				}
				i = mBench.getView().getWizardIterator();
				while (i.hasNext())
				{
					Wizard wizard = i.next();
					if (wizard.isVisible())
					{
						shown.add(wizard.getDisplayName());
					}
				}
			}
		});
		assertTrue(suited.size() > 2);
		assertTrue(listed.toString(), listed.containsAll(suited));
		assertTrue(shown.toString(), shown.contains(ticked[0]));
	}

	/** The check boxes inside the container, depth first. */
	private static void boxes(Container container, List<JCheckBox> boxes)
	{
		for (Component component : container.getComponents())
		{
			if (component instanceof JCheckBox)
			{
				boxes.add((JCheckBox)component);
			}
			else if (component instanceof Container)
			{
				boxes((Container)component, boxes);
			}
		}
	}

	/** The first component of the type inside the container, depth first. */
	private static <T> T find(Container container, Class<T> type)
	{
		for (Component component : container.getComponents())
		{
			if (type.isInstance(component))
			{
				return type.cast(component);
			}
			if (component instanceof Container)
			{
				T found = find((Container)component, type);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
