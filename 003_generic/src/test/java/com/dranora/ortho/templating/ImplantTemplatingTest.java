package com.dranora.ortho.templating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranora.display.model.BasicScalingModel;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.activity.SimpleProsthesisOption;
import com.dranora.ortho.activity.elective.joint.TotalHipJointReplacementProcedure;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.ProductDatabase;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.gui.templatemanagement.manager.ProsthesisManagerDownloadTable;
import com.dranora.ortho.gui.templatemanagement.manager.ProsthesisManagerDownloadTableEntry;
import com.dranora.ortho.gui.templatemanagement.selector.ProsthesisSelectorTable;
import com.dranora.ortho.manufacturer.HipProsthesisSpec;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisItem;
import com.dranora.ortho.manufacturer.ProsthesisPanelSelectorModel;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.series.PlannedExam;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Implant templating with the shipped generic library (002_com/Templates, installed in the
 * program's template folder): products chosen and kept as favourites, then sized and placed on a
 * right total hip planned on a scaled AP X-ray (800 x 600 px, 0.25 mm per pixel); the Download tab
 * compared with the installed versions.
 */
public class ImplantTemplatingTest
{
	private static final int SHELL_SIZE = 2000;
	private static final int STEM_DIAMETER = 2002;
	private static final int COLUMN_REMOTE_VERSION = 4;
	private static final int COLUMN_LOCAL_VERSION = 5;

	private static TemplatingView mView;
	private static ProcedureData mProcedure;

	@BeforeClass
	public static void openScaledHip() throws Exception
	{
		TestProgram.startFeatures();
		File templates = new File(RemoteServices.getTemplatesFolder().getFile());
		templates.mkdirs();
		File shipped = new File("../002_com/Templates");
		for (File ovt : shipped.listFiles())
		{
			Files.copy(ovt.toPath(), new File(templates, ovt.getName()).toPath());
		}
		TestProgram.startMainFrame();
		File exam = Files.createTempDirectory("hip").toFile();
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_BYTE_GRAY), "bmp", new File(exam, "hip.bmp"));
		mView = PlannedExam.view(exam);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Series series = mView.getSeries();
				UserSelection hip = new UserSelection(Species.HUMAN, TotalHipJointReplacementProcedure.getInstance(),
						ProcedureType.ELECTIVE, ProcedureLaterality.RIGHT, LifeStage.ADULT, BodyArea.HIP);
				mProcedure = series.initialiseNewProcedureData(hip);
				series.setCurrentProcedureData(mProcedure);
				mView.getEditor().setCurrentProcedureData(mProcedure, true);
				series.rebuildEditors();
				mView.setXrayView(XrayView.AP);
				// 800 px across is one user unit: 200 mm, 0.25 mm per pixel
				((BasicScalingModel)mView.getScaling()).setPhysicalMeasurement(1.0, 200.0);
				mView.setScaledState();
			}
		});
	}

	/** Loads the product's prosthesis into the hip procedure, as the procedure picker does. */
	private static Prosthesis load(String product) throws Exception
	{
		final Prosthesis prosthesis = ProductDatabase.getProductDB().getProsthesisFromProduct(product).loadProsthesis();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				mProcedure.addProsthesis(prosthesis);
			}
		});
		return prosthesis;
	}

	/**
	 * With the acetabulum measured 50 mm across and three rim points of the socket marked,
	 * going to the templating stage centres the cup on the planned socket (the circle through the
	 * rim points), and the Recommendations button picks the cup that takes the measurement plus
	 * the 3 mm joint gap (53 mm: the 54 mm cup of 46 to 58 mm).
	 */
	@Test
	public void cupIsSizedFromTheAcetabulumAndCentredOnTheSocket() throws Exception
	{
		final Prosthesis cup = load("Generic Cup");
		final ProsthesisTemplate template = mView.getTemplatesForProsthesis(cup)[0];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				mView.getMeasurements().addMeasurement(StaticMeasurementKey.ACETABULAR_SHELL_DIAMETER_MKEY,
						MeasurementLaterality.RIGHT, mView, 50.0, false);
				mView.getDrawingModel().getKeyLocation("AcetabularCupRefARight", new UPoint(0.37, 0.3));
				mView.getDrawingModel().getKeyLocation("AcetabularCupRefBRight", new UPoint(0.4, 0.27));
				mView.getDrawingModel().getKeyLocation("AcetabularCupRefCRight", new UPoint(0.43, 0.3));
				assertTrue(Environment.getActions().getToTemplatingAction().perform(true));
				// the Recommendations button of the templating stage
				mView.selectAllRecommendations(true);
			}
		});
		HipProsthesisSpec spec = (HipProsthesisSpec)mProcedure.getTemplateSelections().getFilledProsthesisSpec(cup, BodyAxis.SAGITTAL);
		assertEquals("54", spec.getFieldDisplay(SHELL_SIZE));
		UPoint centre = template.getMovementHandle().getUserPoint();
		assertEquals(0.4, centre.x, 1e-6);
		assertEquals(0.3, centre.y, 1e-6);
	}

	/**
	 * A cemented stem, with the canal measured 14 mm across at 50 mm depth and the
	 * femur's offset point and shaft axis marked: the Recommendations button picks the 10 mm stem
	 * (size 2, the canal less the cement mantle) and going to templating puts the stem's head
	 * reference on the offset point.
	 */
	@Test
	public void stemIsSizedFromTheCanalAndPlacedOnTheOffsetPoint() throws Exception
	{
		final Prosthesis stem = load("Generic Stem");
		final ProsthesisTemplate template = mView.getTemplatesForProsthesis(stem)[0];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				mView.getMeasurements().addMeasurement(StaticMeasurementKey.FEMORAL_CANAL_DIAMETER_MKEY,
						MeasurementLaterality.RIGHT, mView, 14.0, false);
				mView.getMeasurements().addMeasurement(StaticMeasurementKey.FEMORAL_CANAL_DIAM_DEPTH_MKEY,
						MeasurementLaterality.RIGHT, mView, 50.0, false);
				mView.getDrawingModel().getKeyLocation("HipOffsetPointRight", new UPoint(0.45, 0.35));
				mView.getDrawingModel().getKeyLocation("FemShaftProxRight", new UPoint(0.5, 0.4));
				mView.getDrawingModel().getKeyLocation("FemShaftDistalRight", new UPoint(0.5, 0.7));
				assertTrue(Environment.getActions().getToTemplatingAction().perform(true));
				mView.selectAllRecommendations(true);
			}
		});
		HipProsthesisSpec spec = (HipProsthesisSpec)mProcedure.getTemplateSelections().getFilledProsthesisSpec(stem, BodyAxis.SAGITTAL);
		assertEquals("2", spec.getFieldDisplay(STEM_DIAMETER));
		UPoint head = template.getInvariantHandle().getUserPoint();
		assertEquals(0.45, head.x, 1e-6);
		assertEquals(0.35, head.y, 1e-6);
	}

	/**
	 * The selector of the hip's cup slot offers the cups of the library (the generic cup
	 * only); marking it a favourite in the selector table stores it in the user's preferences, and
	 * the next selector opens on the Favourite filter listing it alone.
	 */
	@Test
	public void favouriteProductIsStoredAndFiltersTheSelector() throws Exception
	{
		final List<ProsthesisItem> all = ProductDatabase.getProductDB().getProsthesisList();
		final ProsthesisItem cup = ProductDatabase.getProductDB().getProsthesisFromProduct("Generic Cup");
		ProsthesisOption.Entry cupSlot = ((SimpleProsthesisOption)TotalHipJointReplacementProcedure.getInstance()
				.getProsthesisOption()).getEntrys()[0];
		assertEquals(Collections.singletonList(cup), new ProsthesisPanelSelectorModel(cup.loadProsthesis(), cupSlot)
				.getProsthesisItemList());
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				ProsthesisSelectorTable table = new ProsthesisSelectorTable(false);
				table.addEntries(all);
				assertEquals(7, table.getEntryCount());
				table.setSelectedEntry(cup);
				assertTrue(table.setSelectedEntryFavorite(true));
				assertTrue(OVPreferences.getFavoriteProsthesisList().contains(cup));

				ProsthesisSelectorTable next = new ProsthesisSelectorTable(false);
				next.addEntries(all);
				assertTrue(next.isFavoriteFilter());
				assertEquals(1, next.getEntryCount());
			}
		});
	}

	/**
	 * Download tab: each line of download.csv is compared with the version of the
	 * installed library of the same product class. The cup at its installed version is up to
	 * date; a newer stem and a product not installed are marked for download, and the tab then
	 * lists only those two.
	 */
	@Test
	public void downloadListMarksWhatDiffersFromTheInstalledVersions() throws Exception
	{
		final List<ProsthesisItem> all = ProductDatabase.getProductDB().getProsthesisList();
		// the generic libraries are at version 1.0 (product classes matched by the end of their path)
		final File csv = new File(Files.createTempDirectory("site").toFile(), "download.csv");
		Files.write(csv.toPath(), ("Generic Cup.OVT,generic.shell.GenericShellProduct,Generic,Generic Cup,1,0,0,AcetabularCup,01/01/2020,01/01/2099\n"
				+ "Generic Stem.OVT,generic.stem.GenericStemProduct,Generic,Generic Stem,1,1,0,FemoralStem,01/01/2020,01/01/2099\n"
				+ "Knee X.OVT,com.example.KneeXProduct,Example,Knee X,2,0,0,TotalKnee,01/01/2020,01/01/2099\n").getBytes("US-ASCII"));
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				DownloadTab tab = new DownloadTab();
				tab.addEntries(all, csv);
				List<String> shown = new ArrayList<String>();
				for (ProsthesisManagerDownloadTableEntry entry : tab.shown())
				{
					assertTrue(entry.requiresDownload());
					shown.add(entry.getValueAtColumn(COLUMN_REMOTE_VERSION) + "/" + entry.getValueAtColumn(COLUMN_LOCAL_VERSION));
				}
				Collections.sort(shown);
				assertEquals(Arrays.asList("1.1/1.0", "2.0/-"), shown);
			}
		});
	}

	/** The Download tab's table, read row by row as the tab shows it. */
	private static class DownloadTab extends ProsthesisManagerDownloadTable
	{
		List<ProsthesisManagerDownloadTableEntry> shown()
		{
			List<ProsthesisManagerDownloadTableEntry> rows = new ArrayList<ProsthesisManagerDownloadTableEntry>();
			for (int row = 0; row < getEntryCount(); row++)
			{
				rows.add((ProsthesisManagerDownloadTableEntry)getFilteredTableEntryAtRow(row));
			}
			return rows;
		}
	}
}
