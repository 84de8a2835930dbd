package com.dranora.ortho.trauma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.ScrewType;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.activity.fracture.nail.NailFemoralProcedure;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.blueman.BluemanControlPanel;
import com.dranora.ortho.gui.editors.examination.ExaminationEditor;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.manufacturer.generic.GenericManufacturer;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.report.ReportItem;
import com.dranora.ortho.series.PlannedExam;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templateselections.SelectorType;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Templating with the shipped generic femoral nail (002_com/Templates): a user with trauma switched on
 * opens an X-ray, picks the red (trauma) adult's right femur and its "Femoral Nail" procedure in the
 * examination editor, plans it and goes to templating on the X-ray calibrated at 10 px per mm.
 */
public class GenericNailTemplatingTest
{
	/**
	 * The procedure is offered because the library holds a femoral nail; choosing it puts the
	 * generic nail in the procedure (the first of its kind), and templating draws it with its
	 * record's size and a locking screw in each of its four holes.
	 */
	@Test
	public void femoralNailProcedureTemplatesTheGenericNail() throws Exception
	{
		TestProgram.startFeatures();
		File templates = new File(RemoteServices.getTemplatesFolder().getFile());
		templates.mkdirs();
		for (File ovt : new File("../002_com/Templates").listFiles())
		{
			Files.copy(ovt.toPath(), new File(templates, ovt.getName()).toPath());
		}
		TestProgram.startMainFrame();
		TestProgram.startBehindLicence();
		PlannedExam.logOn();
		OVPreferences.setShowDialogVisible(100, "Examination", false);
		OVPreferences.setTraumaEnabled(true);
		File exam = Files.createTempDirectory("exam").toFile();
		ImageIO.write(new BufferedImage(1000, 1000, BufferedImage.TYPE_BYTE_GRAY), "bmp", new File(exam, "femur.bmp"));
		final Series series = PlannedExam.open(exam);
		SwingUtilities.invokeAndWait(() -> {
			MainFrame.getFrame().setSize(1280, 1000);
			MainFrame.getFrame().setVisible(true);
			series.edit();
			MainFrame.getFrame().validate();
		});
		SwingUtilities.invokeAndWait(() -> {
			ExaminationEditor editor = (ExaminationEditor)series.getEditor(Series.EXAMINATION);
			press(find(find(editor, BluemanControlPanel.class, null), JToggleButton.class, "Red adult"));
			Component femur = find(editor, Component.class, "RightFemurButton");
			for (MouseListener listener : femur.getMouseListeners())
			{
				listener.mouseEntered(new MouseEvent(femur, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 2, 2, 0, false));
			}
			press(find(editor, Component.class, NailFemoralProcedure.getInstance().getKey()));
			editor.continuePlanning();
		});
		final TemplatingView view = series.getCurrentView();
		final ProcedureData procedure = series.getCurrentProcedureData();
		assertEquals(NailFemoralProcedure.getInstance(), procedure.getUserSelection().getProcedure());
		final Prosthesis nail = procedure.getProsthesisList().iterator().next();
		assertEquals("Generic Femoral Nail", nail.getProduct().getNameI18N());
		SwingUtilities.invokeAndWait(() -> {
			view.getImageDrawPad().zoomContents(100, false);
			Scaling scaling = view.getDrawingModel().getScaling();
			scaling.setPhysicalMeasurement(scaling.pixToUsr(100), 10);
			view.setScaledState();
			view.setXrayView(XrayView.AP);
			assertTrue(Environment.getActions().getToTemplatingAction().perform(true));
		});
		// the 10 mm, 380 mm nail picked in the size lists
		SwingUtilities.invokeAndWait(() -> {
			for (Object each : nail.getProduct().getTemplateDB().getPartList(1000))
			{
				TemplateDBRecord record = (TemplateDBRecord)each;
				if (record.getFieldDisplay(10003).equals("10") && record.getFieldDisplay(10005).equals("380"))
				{
					procedure.getTemplateSelections().addSelection(nail, 10003, record.getField(10003), SelectorType.MANUAL);
					procedure.getTemplateSelections().addSelection(nail, 10005, record.getField(10005), SelectorType.MANUAL);
				}
			}
			series.getViewList().updateProsthesisTemplates(nail);
		});
		TraumaTemplate template = (TraumaTemplate)view.getTemplatesForProsthesis(nail)[0];
		assertEquals(10.0, template.getDBRecord().getFieldMeasureAsFloat(10003), 1e-6);
		assertEquals(380.0, template.getDBRecord().getFieldMeasureAsFloat(10005), 1e-6);
		assertEquals(GenericManufacturer.getReportDisclaimerBold(), ((ReportItem)template.getDBRecord().getReport().get(0)).getLabel());
		// four locking holes, each holding a 5 mm locking screw of the library (the 50 mm one), across the nail
		assertEquals(4, template.getHoles().size());
		for (Object each : template.getHoles())
		{
			TraumaTemplate.HoleBundle hole = (TraumaTemplate.HoleBundle)each;
			assertEquals(5.0, hole.getRecord().getFieldMeasureAsFloat(10301), 1e-6);
			assertEquals(ScrewType.NAIL_LOCKING_SCREW, hole.getScrewFigure().getType());
			assertEquals(" 50mm ", hole.getScrewLabelFigure().getText());
		}
	}

	/** Presses and releases the left mouse button on the component. */
	private static void press(Component button)
	{
		assertNotNull(button);
		long when = System.currentTimeMillis();
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, when, MouseEvent.BUTTON1_DOWN_MASK, 3, 3, 1, false));
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, when + 100, 0, 3, 3, 1, false, MouseEvent.BUTTON1));
	}

	/** The first component of the type in the tree with the name, or with the tooltip text, given. */
	private static <T extends Component> T find(Component c, Class<T> type, String name)
	{
		if (type.isInstance(c) && (name == null || name.equals(c.getName())
				|| c instanceof JToggleButton && String.valueOf(((JToggleButton)c).getToolTipText()).contains(name)))
		{
			return type.cast(c);
		}
		if (c instanceof Container)
		{
			for (Component child : ((Container)c).getComponents())
			{
				T found = find(child, type, name);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
