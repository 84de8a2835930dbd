package com.dranora.ortho.manufacturer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranora.display.api.VectorPad;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.series.Measurements;
import com.dranora.templatedb.MeasurementItem;
import com.dranora.templatedb.TemplateConstants;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The size list of a planning panel: the recommendation a measurement gives, and the selection
 * the panel shows and clears.
 */
public class ProsthesisPanelTest
{
	private static final int SIZE_FIELD = 2303;

	private TestPanel mPanel;
	private JList mSizes;

	@BeforeClass
	public static void setUpFeatures()
	{
		// As the stand-alone tools do: a feature manager for the build, unless one is running.
		try
		{
			OVFeatureManager.getFeatureManager();
		}
		catch (Exception ex)
		{
			new OVFeatureManager(false);
		}
	}

	@Before
	public void setUp()
	{
		// Sizes 10, 13 and 16 mm (codes 1, 2, 3; records hold tenths), listed out of order.
		final Vector<TemplateDBRecord> records = new Vector<TemplateDBRecord>();
		records.add(new SizeRecord(3, 160));
		records.add(new SizeRecord(1, 100));
		records.add(new SizeRecord(2, 130));

		final Product product = product(SIZE_FIELD, 3, records);
		Prosthesis prosthesis = new KneeProsthesis()
		{
			{ mProduct = product; }
			public ProsthesisSpec makeProsthesisSpec() { return null; }
			public String getReportTitle() { return "Knee"; }
		};

		mPanel = new TestPanel(prosthesis);
		mSizes = mPanel.buildList(new JPanel(), SIZE_FIELD, true);
	}

	@Test
	public void recommendsTheSizeTheMeasurementFallsUnder()
	{
		assertEquals(3, mSizes.getModel().getSize());

		MeasurementItem recommended = mPanel.setRecommendedItem(mSizes, 12.0);
		assertEquals(2, recommended.getCode());
		assertEquals(recommended, mPanel.getListState(mSizes).getRecommended());

		// Above the largest size nothing is recommended.
		assertNull(mPanel.setRecommendedItem(mSizes, 20.0));
	}

	@Test
	public void selectionIsShownUntilCleared()
	{
		mPanel.setSelection(mSizes, null, 3);
		assertEquals(3, ((MeasurementItem)mSizes.getSelectedValue()).getCode());

		mPanel.clearSelection();
		assertTrue(mSizes.isSelectionEmpty());

		// A value the list does not hold (no value) leaves nothing selected.
		mPanel.setSelection(mSizes, null, 1);
		mPanel.setSelection(mSizes, null, -32159);
		assertTrue(mSizes.isSelectionEmpty());
	}

	/** A femoral neck panel synced to a spec shows the spec's stem offset, not the one it showed before. */
	@Test
	public void neckPanelShowsTheSpecsStemOffset()
	{
		final Vector<TemplateDBRecord> records = new Vector<TemplateDBRecord>();
		records.add(new SizeRecord(1, 30));
		records.add(new SizeRecord(2, 40));
		final Product product = product(TemplateConstants.STEM_OFFS_ID, 1, records);
		FemoralNeckProsthesis prosthesis = new FemoralNeckProsthesis()
		{
			{ mProduct = product; }
			public ProsthesisSpec makeProsthesisSpec() { return null; }
			public String getReportTitle() { return "Neck"; }
		};
		FemoralNeckProsthesisPanel panel = new FemoralNeckProsthesisPanel(prosthesis, null, false, null);
		panel.setSelection(panel.mStemOffsetList, null, 1);
		HipProsthesisSpec spec = new HipProsthesisSpec() { };
		spec.mOffsetCode = 2;

		panel.updateFromProsthesisSpec(spec);
		assertEquals(2, ((MeasurementItem)panel.mStemOffsetList.getSelectedValue()).getCode());
	}

	/** A product whose template database lists the records as the parts of the field's component type. */
	private static Product product(final int field, final int componentType, final Vector<TemplateDBRecord> records)
	{
		final TemplateDB db = new TemplateDB()
		{
			public int getComponentType(int fieldID) { return fieldID == field ? componentType : -1; }
			public String getComponentName(int partID) { return "Femoral"; }
			@Override
			public Vector getPartList(int compID) { return records; }
		};
		return new Product()
		{
			{ mTemplateDB = db; }
		};
	}

	private class TestPanel extends ProsthesisPanel
	{
		TestPanel(Prosthesis prosthesis)
		{
			super(prosthesis, null, false);
		}

		public void clearSelection() { clearSelection(mSizes); }
		public BodyAxis getMeasureProjection(int fieldID) { return BodyAxis.TRANSVERSE; }
		protected void updateFromMeasurements(Measurements measurements) { }
		protected void updateFromProsthesisSpec(ProsthesisSpec spec) { }
		protected void makeDisplay(boolean allowEdits) { }
	}

	private static class SizeRecord extends TemplateDBRecord
	{
		private final int mCode;
		private final int mSize;

		SizeRecord(int code, int size)
		{
			mCode = code;
			mSize = size;
		}

		@Override
		public int getField(int valueID) { return mCode; }
		@Override
		public int getFieldMeasure(int valueID) { return mSize; }
		@Override
		public String getFieldDisplay(int valueID) { return Integer.toString(mSize / 10); }
		public Figure makeFigure(VectorPad vectorPad, ProsthesisTemplate template, Prosthesis prosthesis) { return null; }
		public Vector getReport() { return new Vector(); }
		public boolean matches(ProsthesisSpec spec) { return true; }
		public ProsthesisSpec getProsthesisSpec() { return null; }
	}
}
