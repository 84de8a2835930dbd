package com.dranora.ortho.gui.editors;

import static com.dranora.ortho.gui.editors.ExamUser.button;
import static com.dranora.ortho.gui.editors.ExamUser.chooseProcedure;
import static com.dranora.ortho.gui.editors.ExamUser.imageCount;
import static com.dranora.ortho.gui.editors.ExamUser.edt;
import static com.dranora.ortho.gui.editors.ExamUser.find;
import static com.dranora.ortho.gui.editors.ExamUser.named;
import static com.dranora.ortho.gui.editors.ExamUser.answerDialogs;
import static com.dranora.ortho.gui.editors.ExamUser.pickOnFigure;
import static com.dranora.ortho.gui.editors.ExamUser.popupItem;
import static com.dranora.ortho.gui.editors.ExamUser.scale;
import static com.dranora.ortho.gui.editors.ExamUser.stageItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranora.display.VectorPanel;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.feature.OVFeatureSet;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.editors.basicview.BasicViewEditor;
import com.dranora.ortho.gui.editors.basicview.NewProcedureDataPanel;
import com.dranora.ortho.gui.editors.basicview.ProcedurePanelList;
import com.dranora.ortho.gui.editors.basicview.planning.PlanningPanel;
import com.dranora.ortho.gui.editors.examination.ExaminationEditor;
import com.dranora.ortho.gui.editors.finish.XRayStatus;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.region.version1.EditableImageRegion;
import com.dranora.region.version1.ImageRegion;
import com.dranora.region.version1.PastedEditableImageRegion;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The examination editor and the view's stage panels, driven as a user does on the shown main
 * window: the procedure chosen on the body figure, the X-ray list and its popup,
 * the stage menu before and after scaling and a second procedure added in the view.
 */
public class ExaminationWorkflowTest
{
	private static final OVResourceBundle EXAM_TEXTS =
		OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.examination.ResBundle");
	private static final OVResourceBundle MENU_TEXTS = OVResourceBundle.getBundle("com.dranora.ortho.gui.ResBundle");

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Rule
	public Timeout mTimeout = Timeout.seconds(120);

	private File mExam;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		ExamUser.startShown();
	}

	@After
	public void closeExam() throws Exception
	{
		ExamUser.closeExam();
	}

	private Series openExam(int images) throws Exception
	{
		mExam = mTemp.newFolder("exam");
		return ExamUser.openExam(mExam, images);
	}

	/** Right hip, "Planning" on the adult figure, then planning: the view has that procedure's stages. */
	@Test
	public void bodyFigureChoiceBuildsStagePanelsForProcedureAndSide() throws Exception
	{
		final Series series = openExam(1);
		edt(() -> {
			ExaminationEditor editor = chooseProcedure(series, "RightHipButton", "Planning");
			editor.continuePlanning();
			return null;
		});
		TemplatingView view = series.getCurrentView();
		assertNotNull(view);
		ProcedureData procedure = series.getCurrentProcedureData();
		assertEquals("Planning", procedure.getUserSelection().getProcedure().getKey());
		assertEquals(ProcedureLaterality.RIGHT, procedure.getProcedureLaterality());
		assertEquals(BodyArea.HIP, procedure.getUserSelection().getBodyArea());
		ProcedurePanelList panels = view.getEditor().getCurrentProcedurePanelList();
		assertTrue(panels.getProcedurePanel(DrawingLayerID.MEASURING_ID) instanceof PlanningPanel);
		assertNotNull(panels.getProcedurePanel(DrawingLayerID.REDUCTION_ID));
		assertNull(panels.getProcedurePanel(DrawingLayerID.TEMPLATING_ID));
		assertEquals(DrawingLayerID.SCALING_ID, view.getLayerID());
	}

	/**
	 * Both X-rays selected in the list and opened: each gets a view of its own. (Duplicating
	 * from the popup is off in the dev build; PermittedFeaturesTest switches it on.)
	 */
	@Test
	public void secondSelectedXRayOpensInSecondView() throws Exception
	{
		final Series series = openExam(2);
		edt(() -> {
			ExaminationEditor editor = chooseProcedure(series, "RightHipButton", "Planning");
			JList list = (JList) named(editor, "XRayListSelector");
			list.setSelectionInterval(0, 1);
			button(editor, EXAM_TEXTS.getString("Open_Selected_XRays")).doClick();
			return null;
		});
		assertEquals(2, series.getViewList().size());
		assertFalse(series.getViewList().get(0).getXRay().getUniqueIdentifier()
			.equals(series.getViewList().get(1).getXRay().getUniqueIdentifier()));
		assertTrue(MainFrame.getFrame().hasOpenView(series.getViewList().get(1)));
	}

	/**
	 * A region copied with Ctrl-C on the planning layer of one view and pasted with Ctrl-V on
	 * that of the other, the X-rays scaled by markers at 0.25 and 0.5 mm per pixel, is pasted once,
	 * at half its size on the image: the same size in mm.
	 */
	@Test
	public void regionPastedOnceBetweenMarkerScaledViews() throws Exception
	{
		OVFeatureManager.setFeature("permit_futures_enum", OVFeatureSet.ENUM_INCLUDE, "paste test");
		try
		{
			final Series series = openExam(2);
			edt(() -> {
				ExaminationEditor editor = chooseProcedure(series, "RightHipButton", "Planning");
				((JList) named(editor, "XRayListSelector")).setSelectionInterval(0, 1);
				button(editor, EXAM_TEXTS.getString("Open_Selected_XRays")).doClick();
				return null;
			});
			final TemplatingView first = series.getViewList().get(0), second = series.getViewList().get(1);
			final EditableImageRegion region = edt(() -> {
				scaleByMarker(first, 0.25);
				scaleByMarker(second, 0.5);
				series.setCurrentView(first);
				first.toMeasuring();
				EditableImageRegion copied = new EditableImageRegion(first.getDrawingModel(), new UPoint[] {
					new UPoint(0.2, 0.1), new UPoint(0.6, 0.1), new UPoint(0.6, 0.3), new UPoint(0.2, 0.3) });
				first.getDrawingModel().addItem(copied);
				copied.setSelection(true);
				press(first, KeyEvent.VK_C);
				series.setCurrentView(second);
				second.toMeasuring();
				press(second, KeyEvent.VK_V);
				return copied;
			});
			assertTrue(Double.isNaN(second.getScaling().getOversizeRatio()));
			List<ImageRegion> pasted = new ArrayList<ImageRegion>();
			for (Object item : second.getDrawingModel().getRegions())
			{
				if (item instanceof PastedEditableImageRegion)
				{
					pasted.add((ImageRegion) item);
				}
			}
			assertEquals(1, pasted.size());
			assertEquals(first.getScaling().usrToMm(region.getOutline().getBounds2D().getWidth()),
				second.getScaling().usrToMm(pasted.get(0).getOutline().getBounds2D().getWidth()), 1e-4);
		}
		finally
		{
			OVFeatureManager.revertFeatures("paste test");
		}
	}

	/** Scales the view as a ball marker does: 10 of its image pixels given as a marker of 10 x mmPerPixel. */
	private static void scaleByMarker(TemplatingView view, double mmPerPixel)
	{
		Scaling scaling = view.getDrawingModel().getScaling();
		scaling.setPhysicalMeasurement(10.0 / view.getDrawingModel().getImageSizeInPixels().width, 10 * mmPerPixel);
		scaling.setScaledByMarker(true);
		view.setScaledState();
	}

	/** Ctrl and the key on the view's planning layer, as the keyboard focus there does. */
	private static void press(TemplatingView view, int key)
	{
		VectorPanel layer = view.getImageDrawPad().getLayerPanel(DrawingLayerID.MEASURING_ID);
		for (KeyListener listener : layer.getKeyListeners())
		{
			listener.keyPressed(new KeyEvent(layer, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_MASK, key, KeyEvent.CHAR_UNDEFINED));
		}
	}

	/**
	 * "Delete" in the popup, confirmed, takes an X-ray not in use off the list and out of the
	 * exam folder; the X-ray open in a view is kept.
	 */
	@Test
	public void deleteKeepsXRayInUseAndRemovesOther() throws Exception
	{
		final Series series = openExam(2);
		edt(() -> {
			ExaminationEditor editor = chooseProcedure(series, "RightHipButton", "Planning");
			JList list = (JList) named(editor, "XRayListSelector");
			list.setSelectedIndex(0);
			editor.continuePlanning();
			stageItem(ActionSet.ShowExamPanelAction.class).doClick();
			MainFrame.getFrame().validate();

			deleteRow(list, 0);
			assertEquals(2, list.getModel().getSize());
			deleteRow(list, 1);
			assertEquals(1, list.getModel().getSize());
			return null;
		});
		assertEquals(1, imageCount(mExam));
		assertEquals(1, series.getViewList().size());
	}

	/** Right-click on the row, "Delete", and Yes / OK to the dialogs that follow. */
	private static void deleteRow(JList list, int row)
	{
		JMenuItem delete = popupItem(list, row, EXAM_TEXTS.getString("delete_xray"));
		Timer answer = answerDialogs();
		try
		{
			delete.doClick();
		}
		finally
		{
			answer.stop();
		}
	}

	/**
	 * Planning and reduction stay shut in the Panels menu until the view is scaled; once the
	 * oversize is confirmed the view goes to planning, and the Panels menu moves it between stages
	 * and back to the examination panel.
	 */
	@Test
	public void stagesOpenOnlyAfterScaling() throws Exception
	{
		final Series series = openExam(1);
		edt(() -> {
			chooseProcedure(series, "RightHipButton", "Planning").continuePlanning();
			return null;
		});
		final TemplatingView view = series.getCurrentView();
		edt(() -> {
			MainFrame.getFrame().refreshMainMenu();
			JMenuItem planning = stageItem(ActionSet.ToMeasuringAction.class);
			JMenuItem reduction = stageItem(ActionSet.ToReductionAction.class);
			JMenuItem scaling = stageItem(ActionSet.ToScalingAction.class);
			assertFalse(view.isScaled());
			assertFalse(planning.isEnabled());
			assertFalse(reduction.isEnabled());
			assertEquals(MENU_TEXTS.getString("Scaling_image_before"), planning.getToolTipText());
			planning.doClick();
			assertEquals(DrawingLayerID.SCALING_ID, view.getLayerID());

			scale(view);
			assertTrue(view.isScaled());
			assertEquals(DrawingLayerID.MEASURING_ID, view.getLayerID());
			assertTrue(planning.isEnabled());
			assertTrue(reduction.isEnabled());

			reduction.doClick();
			assertEquals(DrawingLayerID.REDUCTION_ID, view.getLayerID());
			scaling.doClick();
			assertEquals(DrawingLayerID.SCALING_ID, view.getLayerID());
			planning.doClick();
			assertEquals(DrawingLayerID.MEASURING_ID, view.getLayerID());

			stageItem(ActionSet.ShowExamPanelAction.class).doClick();
			assertEquals(Series.EXAMINATION, series.getCurrentEditor().getWorkflowStage());
			return null;
		});
	}

	/**
	 * On the planning stage the "Add procedure" tab takes a second procedure (left hip) for
	 * the same X-ray; it becomes current with its own stage panels.
	 */
	@Test
	public void addProcedureTabAddsSecondProcedure() throws Exception
	{
		final Series series = openExam(1);
		edt(() -> {
			chooseProcedure(series, "RightHipButton", "Planning").continuePlanning();
			scale(series.getCurrentView());
			return null;
		});
		final TemplatingView view = series.getCurrentView();
		edt(() -> {
			BasicViewEditor editor = view.getEditor();
			NewProcedureDataPanel addTab = find(editor, NewProcedureDataPanel.class);
			assertNotNull(addTab);
			((JTabbedPane) addTab.getParent()).setSelectedComponent(addTab);
			MainFrame.getFrame().validate();
			pickOnFigure(addTab, "LeftHipButton", "Planning");
			button(addTab, OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.ResBundle")
				.getString("Add_Procedure")).doClick();
			return null;
		});
		assertEquals(2, series.getProcedureList().size());
		ProcedureData added = series.getCurrentProcedureData();
		assertEquals(ProcedureLaterality.LEFT, added.getProcedureLaterality());
		ProcedurePanelList panels = view.getEditor().getCurrentProcedurePanelList();
		assertTrue(panels.getProcedureData() == added);
		assertTrue(panels.getProcedurePanel(DrawingLayerID.MEASURING_ID) instanceof PlanningPanel);
	}

	/**
	 * With two X-rays open, Panels ▸ Report shows a status row for each; a double-click on
	 * the first X-ray's row brings its view back.
	 */
	@Test
	public void reportPanelSwitchesXRays() throws Exception
	{
		final Series series = openExam(2);
		edt(() -> {
			ExaminationEditor editor = chooseProcedure(series, "RightHipButton", "Planning");
			((JList) named(editor, "XRayListSelector")).setSelectionInterval(0, 1);
			button(editor, EXAM_TEXTS.getString("Open_Selected_XRays")).doClick();
			stageItem(ActionSet.ShowReportPanelAction.class).doClick();
			MainFrame.getFrame().validate();
			return null;
		});
		final TemplatingView first = series.getViewList().get(0);
		edt(() -> {
			assertTrue(series.getCurrentView() != first);
			XRayStatus status = find(series.getEditor(Series.FINISH), XRayStatus.class);
			assertNotNull(status);
			Component row = status.getComponent(0);
			assertEquals(first.getXRay().getImageDetails().getDisplay(), ((JLabel) row).getText());
			MainFrame frame = MainFrame.getFrame();
			Point at = SwingUtilities.convertPoint(row, 2, 2, frame);
			frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, at.x, at.y, 2, false, MouseEvent.BUTTON1));
			return null;
		});
		assertTrue(series.getCurrentView() == first);
	}
}
