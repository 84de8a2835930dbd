/*
 * Static helpers that drive the shown main window as a user would, for the editor tests to call.
 * Work on Swing components runs on the event thread through edt, which returns the step's result
 * and rethrows what it threw. The finders all start from all, a depth-first walk of a container's
 * descendants. startShown comes first, then openExam in each test and closeExam after it; steps
 * that raise a modal confirmation start answerDialogs before the click and stop it afterwards.
 */
package com.dranora.ortho.gui.editors;

import static org.junit.Assert.assertNotNull;

import com.dranora.env.typelists.ImageLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.editors.basicview.BasicViewEditor;
import com.dranora.ortho.gui.editors.examination.ExaminationEditor;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.InBasketTest;
import com.dranora.ortho.series.PlannedExam;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Component;
import java.awt.Container;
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
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Ignore;

/**
 * Test fixture, not a test: the steps a user takes in the examination editor and the view's
 * panels on the shown main window (behind the licence), and the search for the components they
 * act on.
 */
@Ignore("test fixture")
public final class ExamUser
{
	/**
	 * Texts of the scaling stage, used only to find the oversize confirmation button by its label.
	 */
	private static final OVResourceBundle SCALING_TEXTS =
		OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.scaling.ResBundle");

	private ExamUser()
	{
	}

	/** Main frame shown, behind the licence, planner logged on, no getting-started message. */
	static void startShown() throws Exception
	{
		TestProgram.startMainFrame();
		TestProgram.startBehindLicence();
		PlannedExam.logOn();
		OVPreferences.setShowDialogVisible(100, "Examination", false);
		// The frame is sized and made visible on the event thread; popupItem and answerDialogs
		// look only at components that are showing.
		edt(() -> {
			MainFrame.getFrame().setSize(1280, 1000);
			MainFrame.getFrame().setVisible(true);
			return null;
		});
	}

	/** Ends the current exam without saving. */
	static void closeExam() throws Exception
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

	/** Writes the images, opens the exam folder and brings its examination editor up (Series.edit). */
	static Series openExam(File exam, int images) throws Exception
	{
		// Files are named hip0.bmp, hip1.bmp and so on, which is what imageCount counts.
		for (int i = 0; i < images; i++)
		{
			InBasketTest.Images.writeImage(exam, "hip" + i + ".bmp", "bmp");
		}
		final Series series = PlannedExam.open(exam);
		// The edit and the editor's becomingVisible call run on the event thread, and validate
		// lays the new editor out before any component is searched.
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
			// The enter event goes straight to each of the hotspot's listeners at (2, 2), as a
			// hover would; the procedure is looked up only after this.
			listener.mouseEntered(new MouseEvent(spot, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 2, 2, 0, false));
		}
		Component button = named(panel, procedure);
		assertNotNull(procedure, button);
		// A left-button release at (3, 3) with a click count of 1 is dispatched, so the component
		// handles it through its own event processing.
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
		radio(editor, XrayView.AP.getI18NString()).doClick();
		radio(editor, ImageLaterality.RIGHT.getI18NString()).doClick();
		// The timer must start before the click: the confirmation is modal, so doClick does not
		// return until the dialog is answered, and the timer answers it from within the dialog's
		// event loop. The finally stops the timer even when the button is not found.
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

	/** Right-clicks a row of the list and returns the item of the popup menu with the text given. */
	static JMenuItem popupItem(JList list, int row, String text)
	{
		// row must be a valid index, since getCellBounds returns null for one out of range; the
		// press is a right-button popup trigger 2 pixels inside the cell.
		Rectangle cell = list.getCellBounds(row, row);
		list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
			MouseEvent.BUTTON3_DOWN_MASK, cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
		// Every window is searched, and the first showing popup with an item of exactly that text
		// wins.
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
	static JMenuItem stageItem(Class<?> action)
	{
		JMenuItem item = stageItem(MainFrame.getFrame().getJMenuBar().getSubElements(), action);
		if (item == null)
		{
			throw new AssertionError("no menu item for " + action);
		}
		return item;
	}

	/**
	 * Depth-first over the menu tree, so the first item in menu order whose action is an instance
	 * of the class is returned; null when none matches.
	 */
	private static JMenuItem stageItem(MenuElement[] elements, Class<?> action)
	{
		for (MenuElement element : elements)
		{
			if (element instanceof JMenuItem && action.isInstance(((JMenuItem) element).getAction()))
			{
				return (JMenuItem) element;
			}
			JMenuItem found = stageItem(element.getSubElements(), action);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** Answers the next confirmation dialogs with their first button (Yes) while the EDT waits in them. */
	static Timer answerDialogs()
	{
		// Repeats every 200 ms on the event thread until stopped; each tick clicks the first
		// JButton, in component order, of the first showing dialog, so a chain of dialogs is
		// answered one per tick.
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

	static int imageCount(File folder)
	{
		int count = 0;
		// Only .bmp files directly in the folder count; the folder must exist, since listFiles
		// gives null otherwise.
		for (File f : folder.listFiles())
		{
			if (f.getName().endsWith(".bmp"))
			{
				count++;
			}
		}
		return count;
	}

	// ------------------------------------------------------------------ component search

	static <T> T edt(final Callable<T> step) throws Exception
	{
		// The step runs inside invokeAndWait, so edt must not be called from the event thread
		// itself.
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
		// Exceptions and Errors, assertion failures among them, are rethrown unwrapped, so JUnit
		// reports the step's own failure.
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

	public static List<Component> all(Container c, List<Component> out)
	{
		// Pre-order: each child is added before its descendants, and out is filled in place and
		// returned.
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
		// The first match in pre-order wins; name must not be null.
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
			// Only JButtons with exactly this text match; unlike named and find, this throws when
			// nothing matches.
			if (k instanceof JButton && text.equals(((JButton) k).getText()))
			{
				return (JButton) k;
			}
		}
		throw new AssertionError("no button " + text);
	}

	static JRadioButton radio(Container c, String text)
	{
		// The radio's text is matched through a JLabel placed inside it, not through the button's
		// own text.
		for (Component k : all(c, new ArrayList<Component>()))
		{
			if (k instanceof JRadioButton)
			{
				for (Component label : ((JRadioButton) k).getComponents())
				{
					if (label instanceof JLabel && text.equals(((JLabel) label).getText()))
					{
						return (JRadioButton) k;
					}
				}
			}
		}
		throw new AssertionError("no radio button " + text);
	}
}
