package com.dranora.ortho.manufacturer;

import static org.junit.Assert.assertEquals;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.manufacturer.generic.GenericTemplatesTest;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.templatedb.MeasurementItem;

import java.util.TreeMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The size recommended from a measurement, on the generic stem of the shipped library
 * (stems of 9 to 13 mm, cemented).
 */
public class TemplateSizingTest {

	@BeforeClass
	public static void setUpProgram() throws Exception {
		GenericTemplatesTest.setUpProgram();
	}

	/** Measurements taken on the X-ray, as the panel reads them. */
	private static Measurements measured(final Map<MeasurementKey, Double> values) {
		return new Measurements() {
			public boolean isMeasured(MeasurementKey key, MeasurementLaterality laterality) {
				return values.containsKey(key);
			}

			public double getMeasurement(MeasurementKey key, MeasurementLaterality laterality) {
				return values.get(key);
			}
		};
	}

	@Test
	public void stemSizeIsRecommendedFromCanalDiameterLessCementMantle() throws Exception {
		Prosthesis stem = GenericTemplatesTest.load("Generic Stem.OVT").getProsthesisList().iterator().next();
		HipStemProsthesisPanel panel = (HipStemProsthesisPanel) stem.makeProsthesisPanel(null, true);
		Map<MeasurementKey, Double> values = new TreeMap<MeasurementKey, Double>();
		values.put(StaticMeasurementKey.FEMORAL_CANAL_DIAMETER_MKEY, 14.0);
		values.put(StaticMeasurementKey.FEMORAL_CANAL_DIAM_DEPTH_MKEY, 50.0);
		panel.updateFromMeasurements(measured(values));
		// a 14 mm canal less the cement mantle fits the 10 mm stem (tenths of a millimetre), size 2
		MeasurementItem recommended = panel.getListState(panel.mStemDiamList).getRecommended();
		assertEquals(100.0, recommended.getMeasurement(), 0.0);
		assertEquals("2", recommended.getDisplay());
	}
}
