package com.dranora.ortho.gui.editors;

import static com.dranora.ortho.gui.editors.ExamUser.all;
import static com.dranora.ortho.gui.editors.ExamUser.chooseProcedure;
import static com.dranora.ortho.gui.editors.ExamUser.edt;
import static com.dranora.ortho.gui.editors.ExamUser.find;
import static com.dranora.ortho.gui.editors.ExamUser.named;
import static com.dranora.ortho.gui.editors.ExamUser.radio;
import static com.dranora.ortho.gui.editors.ExamUser.scale;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranora.env.typelists.ImageLaterality;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.editors.basicview.planning.MeasurementsResultsTable;
import com.dranora.ortho.gui.editors.basicview.planning.PlanningPanel;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.MedicalImage;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The view's information and what is shown on it, on the shown main window: the X-ray type set on
 * the scaling stage, the Image menu's meters switch and the planning stage's
 * measurement results.
 */
public class ViewInformationTest
{
	private static final OVResourceBundle MENU_TEXTS = OVResourceBundle.getBundle("com.dranora.ortho.gui.ResBundle");

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Rule
	public Timeout mTimeout = Timeout.seconds(120);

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

	/** A right hip "Planning" procedure on one X-ray, its view open on the scaling stage. */
	private TemplatingView openView() throws Exception
	{
		final Series series = ExamUser.openExam(mTemp.newFolder("exam"), 1);
		edt(() -> {
			chooseProcedure(series, "RightHipButton", "Planning").continuePlanning();
			return null;
		});
		return series.getCurrentView();
	}

	/**
	 * Left side and medio-lateral projection picked on the scaling stage are stored on the
	 * X-ray and the view; once the view is scaled the X-ray type is locked. (The pre/post-op phase
	 * row is offered only where the post-op stage is permitted: PermittedFeaturesTest.)
	 */
	@Test
	public void xrayTypeIsStoredOnXRayAndLockedAfterScaling() throws Exception
	{
		final TemplatingView view = openView();
		edt(() -> {
			Container editor = view.getEditor();
			radio(editor, ImageLaterality.LEFT.getI18NString()).doClick();
			radio(editor, XrayView.ML.getI18NString()).doClick();
			return null;
		});
		MedicalImage image = view.getXRay().getImageDetails();
		assertEquals(3, image.getSide());
		assertEquals(XrayView.ML, image.getXrayView());
		assertEquals(ImageLaterality.LEFT, view.getXrayLaterality());

		edt(() -> {
			scale(view);
			view.toScaling();
			assertTrue(view.isScaled());
			assertFalse(radio(view.getEditor(), ImageLaterality.LEFT.getI18NString()).isEnabled());
			assertFalse(radio(view.getEditor(), XrayView.AP.getI18NString()).isEnabled());
			return null;
		});
	}

	/** Image > Hide meters switches the view's meters off, Show meters on again. */
	@Test
	public void metersItemTogglesMeasuresOnView() throws Exception
	{
		final TemplatingView view = openView();
		edt(() -> {
			JMenuItem item = metersItem();
			assertEquals(MENU_TEXTS.getString("Hide_Meters"), item.getText());
			assertTrue(view.getDrawingModel().getView().getMeasuresVisible());
			item.doClick();
			assertFalse(view.getDrawingModel().getView().getMeasuresVisible());
			assertEquals(MENU_TEXTS.getString("Show_Meters"), item.getText());
			item.doClick();
			assertTrue(view.getDrawingModel().getView().getMeasuresVisible());
			assertEquals(MENU_TEXTS.getString("Hide_Meters"), item.getText());
			return null;
		});
	}

	/**
	 * A measurement made on the view shows in the planning stage's results, in the panel of
	 * that view, one row per side; a hidden one leaves the table until "show hidden" is pressed.
	 */
	@Test
	public void measurementsShowByViewAndSide() throws Exception
	{
		final TemplatingView view = openView();
		edt(() -> {
			scale(view);
			Measurements measurements = view.getSeries().getMeasurements();
			measurements.addMeasurement(StaticMeasurementKey.COBB_ANGLE_MKEY, MeasurementLaterality.RIGHT, view,
				"Cobb angle", 12.5, false);
			measurements.addMeasurement(StaticMeasurementKey.COBB_ANGLE_MKEY, MeasurementLaterality.LEFT, view,
				"Cobb angle", 20.0, false);

			PlanningPanel planning = find(view.getEditor(), PlanningPanel.class);
			Container perView = (Container) named(planning, "MeasurementsResultsPanel." + view.getXRayDisplayName());
			assertNotNull(perView);
			MeasurementsResultsTable table = find(perView, MeasurementsResultsTable.class);
			assertEquals(2, table.getEntryCount());
			ArrayList<Object> sides = new ArrayList<Object>();
			for (int row = 0; row < 2; row++)
			{
				table.setSelectedRow(row);
				MeasurementsResultsTable.MeasurementsResultsTableEntry entry = table.getSelectedMeasurement();
				assertEquals("Cobb angle", entry.getValueAtColumn(1));
				sides.add(((MeasurementsResultsTable.MeasurementsResultsTableEntry.LateralityColumn) entry
					.getValueAtColumn(0)).getDisplayObject());
			}
			assertTrue(sides.contains(MeasurementLaterality.RIGHT.toAbbreviationString()));
			assertTrue(sides.contains(MeasurementLaterality.LEFT.toAbbreviationString()));

			measurements.hideMeasurement(StaticMeasurementKey.COBB_ANGLE_MKEY, MeasurementLaterality.LEFT, view);
			table = find(perView, MeasurementsResultsTable.class);
			assertEquals(1, table.getEntryCount());
			release(showHiddenButton(perView));
			table = find(perView, MeasurementsResultsTable.class);
			assertEquals(2, table.getEntryCount());
			return null;
		});
	}

	private static JMenuItem metersItem()
	{
		for (MenuElement menu : MainFrame.getFrame().getJMenuBar().getSubElements())
		{
			for (MenuElement popup : menu.getSubElements())
			{
				for (MenuElement item : popup.getSubElements())
				{
					if (item instanceof JMenuItem && MENU_TEXTS.getString("Hide_Meters").equals(((JMenuItem) item).getText()))
					{
						return (JMenuItem) item;
					}
				}
			}
		}
		throw new AssertionError("no meters item");
	}

	private static Component showHiddenButton(Container perView)
	{
		for (Component c : all(perView, new ArrayList<Component>()))
		{
			if (c instanceof com.pellarix.swing.button.MTLIconButton)
			{
				return c;
			}
		}
		throw new AssertionError("no show hidden button");
	}

	private static void release(Component button)
	{
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 3, 3, 1,
			false, MouseEvent.BUTTON1));
	}
}
