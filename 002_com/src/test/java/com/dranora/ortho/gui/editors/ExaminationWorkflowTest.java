package com.dranora.ortho.gui.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranora.display.api.DrawingLayerID;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.editors.basicview.BasicViewEditor;
import com.dranora.ortho.gui.editors.basicview.NewProcedureDataPanel;
import com.dranora.ortho.gui.editors.basicview.ProcedurePanelList;
import com.dranora.ortho.gui.editors.basicview.planning.PlanningPanel;
import com.dranora.ortho.gui.editors.examination.ExaminationEditor;
import com.dranora.ortho.series.InBasketTest;
import com.dranora.ortho.series.PlannedExam;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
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
 * window: the procedure chosen on the body figure (job 27), the X-ray list and its popup (job 26),
 * the stage menu before and after scaling (job 29) and a second procedure added in the view
 * (job 28).
 */
public class ExaminationWorkflowTest
{
	private static final OVResourceBundle EXAM_TEXTS =
		OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.examination.ResBundle");
	private static final OVResourceBundle MENU_TEXTS = OVResourceBundle.getBundle("com.dranora.ortho.gui.ResBundle");
	private static final OVResourceBundle SCALING_TEXTS =
		OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.scaling.ResBundle");

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Rule
	public Timeout mTimeout = Timeout.seconds(120);

	private File mExam;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		TestProgram.startMainFrame();
		TestProgram.startBehindLicence();
		PlannedExam.logOn();
		OVPreferences.setShowDialogVisible(100, "Examination", false);
		edt(() -> {
			MainFrame.getFrame().setSize(1280, 1000);
			MainFrame.getFrame().setVisible(true);
			return null;
		});
	}

	@After
	public void closeExam() throws Exception
	{
		edt(() -> {
			Series series = Series.getCurrentSeries();
			if (series != null && series.getStorage() != null)
			{
				series.endSeries(Series.KILL);
			}
			return null;
		});
	}

	/** Job 27: right hip, "Planning" on the adult figure, then planning: the view has that procedure's stages. */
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
	 * Job 26: "Duplicate" in the X-ray list's popup adds a copy below the original; opening both
	 * selected X-rays gives a second view on the copy.
	 */
	@Test
	public void duplicatedXRayOpensInSecondView() throws Exception
	{
		final Series series = openExam(1);
		edt(() -> {
			ExaminationEditor editor = chooseProcedure(series, "RightHipButton", "Planning");
			JList list = (JList) named(editor, "XRayListSelector");
			popupItem(list, 0, EXAM_TEXTS.getString("duplicate_xray")).doClick();
			assertEquals(2, list.getModel().getSize());
			list.setSelectionInterval(0, 1);
			button(editor, EXAM_TEXTS.getString("Open_Selected_XRays")).doClick();
			return null;
		});
		assertEquals(2, series.getViewList().size());
		assertNotSame(series.getViewList().get(0).getXRay().getUniqueIdentifier(),
			series.getViewList().get(1).getXRay().getUniqueIdentifier());
		assertFalse(series.getViewList().get(0).getXRay().getUniqueIdentifier()
			.equals(series.getViewList().get(1).getXRay().getUniqueIdentifier()));
	}

	/** Job 26: "Delete" in the popup, confirmed, takes an X-ray not in use off the list and out of the exam folder. */
	@Test
	public void deletedXRayLeavesListAndFolder() throws Exception
	{
		final Series series = openExam(2);
		int before = dicomCount(mExam);
		edt(() -> {
			ExaminationEditor editor = (ExaminationEditor) series.getEditor(Series.EXAMINATION);
			JList list = (JList) named(editor, "XRayListSelector");
			JMenuItem delete = popupItem(list, 1, EXAM_TEXTS.getString("delete_xray"));
			answerDialogs();
			delete.doClick();
			assertEquals(1, list.getModel().getSize());
			return null;
		});
		assertEquals(before - 1, dicomCount(mExam));
	}

	/**
	 * Job 29: planning and reduction stay shut in the Panels menu until the view is scaled; once the
	 * oversize is confirmed the view goes to planning, and the stage actions move it between stages.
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
			JMenuItem planning = stageItem(Environment.getActions().getToMeasuringAction());
			JMenuItem reduction = stageItem(Environment.getActions().getToReductionAction());
			assertFalse(view.isScaled());
			assertFalse(planning.isEnabled());
			assertFalse(reduction.isEnabled());
			assertEquals(MENU_TEXTS.getString("Scaling_image_before"), planning.getToolTipText());
			assertTrue(stageItem(Environment.getActions().getToScalingAction()).isEnabled());

			scale(view);
			assertTrue(view.isScaled());
			assertEquals(DrawingLayerID.MEASURING_ID, view.getLayerID());
			assertTrue(planning.isEnabled());
			assertTrue(reduction.isEnabled());

			Environment.getActions().getToReductionAction().perform();
			assertEquals(DrawingLayerID.REDUCTION_ID, view.getLayerID());
			Environment.getActions().getToScalingAction().perform();
			assertEquals(DrawingLayerID.SCALING_ID, view.getLayerID());
			return null;
		});
	}

	/**
	 * Job 28: on the planning stage the "Add procedure" tab takes a second procedure (left hip) for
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
			addTab.becomingVisible();
			layOut(addTab, 400, 900);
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

	// ------------------------------------------------------------------ user steps

	/** Writes the images, opens the exam folder and brings its examination editor up (Series.edit). */
	private Series openExam(int images) throws Exception
	{
		mExam = mTemp.newFolder("exam");
		File exam = mExam;
		String study = InBasketTest.Images.newUID();
		for (int i = 0; i < images; i++)
		{
			InBasketTest.Images.writeDicom(exam, "PID27", study, "ACC27");
		}
		final Series series = PlannedExam.open(exam);
		edt(() -> {
			series.edit();
			series.getEditor(Series.EXAMINATION).becomingVisible();
			MainFrame.getFrame().validate();
			return null;
		});
		return series;
	}

	/** In the examination editor, points at a hotspot of the body figure and clicks a procedure of its foldout. */
	static ExaminationEditor chooseProcedure(Series series, String hotspot, String procedure)
	{
		ExaminationEditor editor = (ExaminationEditor) series.getEditor(Series.EXAMINATION);
		pickOnFigure(editor, hotspot, procedure);
		return editor;
	}

	static void pickOnFigure(Container panel, String hotspot, String procedure)
	{
		Component spot = named(panel, hotspot);
		assertNotNull(hotspot, spot);
		for (MouseListener listener : spot.getMouseListeners())
		{
			listener.mouseEntered(new MouseEvent(spot, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 2, 2, 0, false));
		}
		Component button = named(panel, procedure);
		assertNotNull(procedure, button);
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 3, 3, 1, false,
			MouseEvent.BUTTON1));
	}

	/**
	 * On the scaling stage: AP view of the right side, then "Confirm oversize"; the warning that the
	 * image carries no trusted resolution is answered Yes.
	 */
	static void scale(TemplatingView view)
	{
		BasicViewEditor editor = view.getEditor();
		radio(editor, com.dranora.env.typelists.XrayView.AP.getI18NString()).doClick();
		radio(editor, com.dranora.env.typelists.ImageLaterality.RIGHT.getI18NString()).doClick();
		Timer answer = answerDialogs();
		try
		{
			button(editor, SCALING_TEXTS.getString("confirm_oversize")).doClick();
		}
		finally
		{
			answer.stop();
		}
	}

	/** Shows the list's popup menu over a row and returns its item with the text given. */
	static JMenuItem popupItem(JList list, int row, String text)
	{
		Rectangle cell = list.getCellBounds(row, row);
		MouseEvent trigger = new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
			MouseEvent.BUTTON3_DOWN_MASK, cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3);
		list.dispatchEvent(trigger);
		for (Window window : Window.getWindows())
		{
			for (Component c : all(window, new ArrayList<Component>()))
			{
				if (c instanceof JPopupMenu && c.isShowing())
				{
					JPopupMenu popup = (JPopupMenu) c;
					for (Component item : popup.getComponents())
					{
						if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText()))
						{
							popup.setVisible(false);
							return (JMenuItem) item;
						}
					}
				}
			}
		}
		throw new AssertionError("no popup item " + text);
	}

	/** The Panels menu item bound to the action. */
	static JMenuItem stageItem(Object action)
	{
		javax.swing.JMenuBar bar = MainFrame.getFrame().getJMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++)
		{
			JMenu menu = bar.getMenu(m);
			for (int i = 0; menu != null && i < menu.getItemCount(); i++)
			{
				JMenuItem item = menu.getItem(i);
				if (item != null && item.getAction() == action)
				{
					return item;
				}
			}
		}
		throw new AssertionError("no menu item for " + action);
	}

	/** Answers the next confirmation dialogs with their first button (Yes) while the EDT waits in them. */
	static Timer answerDialogs()
	{
		Timer timer = new Timer(200, e -> {
			for (Window window : Window.getWindows())
			{
				if (window instanceof JDialog && window.isShowing())
				{
					List<Component> parts = all((JDialog) window, new ArrayList<Component>());
					for (Component c : parts)
					{
						if (c instanceof JButton)
						{
							((JButton) c).doClick();
							return;
						}
					}
				}
			}
		});
		timer.start();
		return timer;
	}

	static int dicomCount(File folder)
	{
		int count = 0;
		for (File f : folder.listFiles())
		{
			if (f.getName().endsWith(".dcm"))
			{
				count++;
			}
		}
		return count;
	}

	// ------------------------------------------------------------------ component search

	static <T> T edt(final Callable<T> step) throws Exception
	{
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.set(step.call());
			}
			catch (Throwable t)
			{
				failure.set(t);
			}
		});
		if (failure.get() instanceof Exception)
		{
			throw (Exception) failure.get();
		}
		if (failure.get() instanceof Error)
		{
			throw (Error) failure.get();
		}
		return result.get();
	}

	static List<Component> all(Container c, List<Component> out)
	{
		for (Component k : c.getComponents())
		{
			out.add(k);
			if (k instanceof Container)
			{
				all((Container) k, out);
			}
		}
		return out;
	}

	static Component named(Container c, String name)
	{
		for (Component k : all(c, new ArrayList<Component>()))
		{
			if (name.equals(k.getName()))
			{
				return k;
			}
		}
		return null;
	}

	static <T> T find(Container c, Class<T> type)
	{
		for (Component k : all(c, new ArrayList<Component>()))
		{
			if (type.isInstance(k))
			{
				return type.cast(k);
			}
		}
		return null;
	}

	static AbstractButton button(Container c, String text)
	{
		for (Component k : all(c, new ArrayList<Component>()))
		{
			if (k instanceof JButton && text.equals(((JButton) k).getText()))
			{
				return (JButton) k;
			}
		}
		throw new AssertionError("no button " + text);
	}

	static JRadioButton radio(Container c, String text)
	{
		for (Component k : all(c, new ArrayList<Component>()))
		{
			if (k instanceof JRadioButton)
			{
				for (Component label : ((JRadioButton) k).getComponents())
				{
					if (label instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel) label).getText()))
					{
						return (JRadioButton) k;
					}
				}
			}
		}
		throw new AssertionError("no radio button " + text);
	}

	static void layOut(Container c, int width, int height)
	{
		c.setSize(width, height);
		layOut(c);
	}

	private static void layOut(Container c)
	{
		c.doLayout();
		for (Component k : c.getComponents())
		{
			if (k instanceof Container)
			{
				layOut((Container) k);
			}
		}
	}
}
