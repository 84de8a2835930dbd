package com.dranora.ortho.trauma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranora.display.api.DrawingLayerID;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.activity.fracture.plate.PlateSmallProcedure;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.ProductDatabase;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.gui.editors.basicview.templating.TemplatingPanel;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisProperties;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.report.ReportItem;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templateselections.SelectorType;
import com.dranora.ortho.trauma.bending.PlateBendingWizard;
import com.dranora.ortho.wizard.PlanningBench;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Templating with the shipped generic small DCP plate (002_com/Templates): a 4-hole plate
 * (holes every 16 mm, 3.5 mm cortical screws of 20, 30 and 40 mm) templated seen from the side on
 * a right lower leg X-ray calibrated at 10 px per mm (PlanningBench). The plate runs down from
 * (500, 50) and its holes are at 8, 24, 40 and 56 mm, each with a 30 mm screw (the median length)
 * running across from its head at x 650 to its tip at x 350.
 */
public class GenericPlateTemplatingTest
{
	private static PlanningBench sBench;
	private static TraumaProsthesis sPlate;
	private static TraumaTemplate sTemplate;

	@BeforeClass
	public static void placePlate() throws Exception
	{
		TestProgram.startFeatures();
		File templates = new File(RemoteServices.getTemplatesFolder().getFile());
		templates.mkdirs();
		for (File ovt : new File("../002_com/Templates").listFiles())
		{
			Files.copy(ovt.toPath(), new File(templates, ovt.getName()).toPath());
		}
		sBench = new PlanningBench(XrayView.AP);
		final TemplatingView view = sBench.getView();
		sPlate = (TraumaProsthesis)ProductDatabase.getProductDB().getProsthesisFromProduct("Generic Small DCP Plate")
				.loadProsthesis();
		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				Series series = view.getSeries();
				ProcedureData procedure = series.initialiseNewProcedureData(new UserSelection(Species.HUMAN,
						PlateSmallProcedure.getInstance(), ProcedureType.TRAUMA, ProcedureLaterality.RIGHT, LifeStage.ADULT,
						BodyArea.LOWER_LEG));
				series.setCurrentProcedureData(procedure);
				view.getEditor().setCurrentProcedureData(procedure, true);
				series.rebuildEditors();
				assertTrue(Environment.getActions().getToTemplatingAction().perform(true));
				procedure.addProsthesis(sPlate);
				// seen from the side (the orientation picked in the properties), the screws lie in the picture
				sPlate.getProperties().setEntry(ProsthesisProperties.ENTRY_KEY_ORIENTATION, Orientation.LEFT, true);
				// the 4 hole plate picked in the plate length list
				for (Object each : sPlate.getProduct().getTemplateDB().getPartList(1002))
				{
					TemplateDBRecord record = (TemplateDBRecord)each;
					if (record.getFieldDisplay(10024).equals("4 Hole"))
					{
						procedure.getTemplateSelections().addSelection(sPlate, 10024, record.getField(10024), SelectorType.MANUAL);
					}
				}
				series.getViewList().updateProsthesisTemplates(sPlate);
			}
		});
		sTemplate = (TraumaTemplate)view.getTemplatesForProsthesis(sPlate)[0];
	}

	/**
	 * Dragging the tip of the first hole's screw (grabbed just past its point) from x 350 to
	 * x 240 makes it 41 mm long (head at x 650, 410 px at 10 px per mm); the screw snaps to the 40 mm
	 * screw, the longest one not over the dragged length, and its meter shows 40 mm.
	 */
	@Test
	public void screwMeterShowsTheLengthOfTheDraggedScrew() throws Exception
	{
		TraumaTemplate.HoleBundle first = null;
		for (Object each : sTemplate.getHoles())
		{
			TraumaTemplate.HoleBundle hole = (TraumaTemplate.HoleBundle)each;
			if (hole.getProsthesisHole().getHoleID().equals("H1"))
			{
				first = hole;
			}
		}
		assertEquals(4, sTemplate.getHoles().size());
		assertEquals(" 30mm ", first.getScrewLabelFigure().getText());
		sBench.drag(345, 130, 235, 130);
		assertEquals(40.0, sTemplate.getScrew(first.getProsthesisHole()).getLength(), 1e-6);
		assertEquals(40.0, first.getRecord().getFieldMeasureAsFloat(10302), 1e-6);
		assertEquals(" 40mm ", first.getScrewLabelFigure().getText());
	}

	/**
	 * The plate's panel in the templating stage has the flexibility menu button, showing F
	 * (the library says the plate is bendable), its R disabled; Bent chosen in its menu brings up
	 * the bending wizard, whose levers lie on the plate (bend points at
	 * y 50, 90, 210, 370, 530, 660 and 710: the ends and half way between holes). Dragging the
	 * lever end at (500, 370) to (596, 338) turns the lever about (500, 210) by atan(96 / 128) =
	 * 36.87 degrees from the one before it: that is the second bend, reported as 36.9 degrees. The
	 * plate is drawn bent by it: its corner at (550, 690) turns about (500, 210) to x 500 + 50 * 0.8 +
	 * 480 * 0.6 = 828. Dragged back, the plate is drawn straight again.
	 */
	@Test
	public void leverDragGivesTheBendAngle() throws Exception
	{
		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				// the stage shown again lists the plate's panel
				TemplatingPanel stage = (TemplatingPanel)sBench.getView().getCurrentEditor().getCurrentProcedurePanelList()
						.getProcedurePanel(TemplatingPanel.LAYER_ID);
				stage.becomingVisible();
				JButton flexibility = null;
				for (Component each : stage.getComponents())
				{
					if (each instanceof ProsthesisPanel && ((ProsthesisPanel)each).getProsthesis() == sPlate)
					{
						flexibility = find((Container)each, ProsthesisPanel.MenuButton.class);
					}
				}
				assertEquals("F", flexibility.getText());
				JPopupMenu menu = flexibility.getComponentPopupMenu();
				assertEquals("R", ((JButton)menu.getComponent(0)).getText());
				assertFalse(menu.getComponent(0).isEnabled());
				((JButton)menu.getComponent(2)).doClick();
				assertEquals("B", flexibility.getText());
			}
		});
		PlateBendingWizard wizard = null;
		for (Iterator i = sBench.getView().getDrawingModel().getLayerList(DrawingLayerID.TEMPLATING_ID).iterator(); i.hasNext();)
		{
			Object each = i.next();
			if (each instanceof PlateBendingWizard)
			{
				wizard = (PlateBendingWizard)each;
			}
		}
		assertNotNull(wizard);
		assertEquals(7, wizard.getHandles().length);
		assertEquals(370.0, wizard.getHandles()[3].getDisplayPoint().y, 1e-6);
		Rectangle straight = outline();
		sBench.drag(500, 370, 596, 338);
		assertEquals(828.0, outline().getMaxX(), 1.0);
		assertEquals(596.0, wizard.getHandles()[3].getDisplayPoint().x, 1e-6);
		assertEquals(36.87, Math.toDegrees(sPlate.getRecordBender().getBendAngles().get(1)), 0.01);
		assertEquals(0.0, Math.toDegrees(sPlate.getRecordBender().getBendAngles().get(0)), 1e-6);
		String report = "";
		for (Object each : sPlate.getExtraReportItems())
		{
			report += ((ReportItem)each).getLabel() + " " + ((ReportItem)each).getValue() + "\n";
		}
		assertTrue(report, report.contains("Bend 2 36.9\u00b0 away from the bone"));
		sBench.drag(596, 338, 500, 370);
		assertEquals(straight, outline());
	}

	/** The plate's outline as drawn on the view. */
	private static Rectangle outline()
	{
		return sTemplate.getTemplateToDisplayTransform().createTransformedShape(sTemplate.getDBRecord().getDrawing()
				.getOutlinePath()).getBounds();
	}

	private static JButton find(Container container, Class<?> type)
	{
		for (Component each : container.getComponents())
		{
			JButton found = type.isInstance(each) ? (JButton)each : each instanceof Container ? find((Container)each, type) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}
}
