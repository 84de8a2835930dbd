package com.dranora.ortho.gui.editors;

import static com.dranora.ortho.gui.editors.ExamUser.chooseProcedure;
import static com.dranora.ortho.gui.editors.ExamUser.edt;
import static com.dranora.ortho.gui.editors.ExamUser.imageCount;
import static com.dranora.ortho.gui.editors.ExamUser.named;
import static com.dranora.ortho.gui.editors.ExamUser.popupItem;
import static com.dranora.ortho.gui.editors.ExamUser.radio;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.examination.ExaminationEditor;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Parts of the X-ray list and the scaling stage that the dev build switches off, with the features a site switches on in
 * its config (-CONFIGFOLDER): duplicating X-rays (allow_duplication_enum=Images) and the post-op
 * stage (permit_post_op_enum=Include), which brings the pre/post-op phase row to the scaling stage.
 */
public class PermittedFeaturesTest
{
	private static final OVResourceBundle EXAM_TEXTS =
		OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.examination.ResBundle");
	private static final OVResourceBundle PHASE_TEXTS =
		OVResourceBundle.getTemplateConstantsBundle("com.dranora.templatedb.TemplateConstantsBundle");

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Rule
	public Timeout mTimeout = Timeout.seconds(120);

	@BeforeClass
	public static void startProgram() throws Exception
	{
		Properties site = new Properties();
		site.setProperty("allow_duplication_enum", "Images");
		site.setProperty("permit_post_op_enum", "Include");
		TestProgram.startSiteFeatures(site);
		ExamUser.startShown();
	}

	@After
	public void closeExam() throws Exception
	{
		ExamUser.closeExam();
	}

	/**
	 * "Duplicate" in the X-ray list's popup puts a copy of the X-ray, a file of its own in
	 * the exam folder, in the row after it.
	 */
	@Test
	public void duplicateAddsCopyAfterXRay() throws Exception
	{
		File exam = mTemp.newFolder("exam");
		final Series series = ExamUser.openExam(exam, 1);
		final JList list = edt(() -> {
			ExaminationEditor editor = chooseProcedure(series, "RightHipButton", "Planning");
			JList xrays = (JList) named(editor, "XRayListSelector");
			popupItem(xrays, 0, EXAM_TEXTS.getString("duplicate_xray")).doClick();
			return xrays;
		});
		assertEquals(2, list.getModel().getSize());
		assertEquals(2, imageCount(exam));
		File original = new File(exam, "hip0.bmp");
		for (File image : exam.listFiles())
		{
			if (image.getName().endsWith(".bmp"))
			{
				assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(image.toPath()));
			}
		}
	}

	/**
	 * With post-op permitted the scaling stage offers the X-ray's phase; pre-op at first,
	 * post-op once picked.
	 */
	@Test
	public void phasePickedOnScalingStageIsSetOnView() throws Exception
	{
		final Series series = ExamUser.openExam(mTemp.newFolder("exam"), 1);
		edt(() -> {
			chooseProcedure(series, "RightHipButton", "Planning").continuePlanning();
			return null;
		});
		final TemplatingView view = series.getCurrentView();
		assertEquals(10, view.getCurrentXrayPhase());
		edt(() -> {
			radio(view.getEditor(), PHASE_TEXTS.getString("xrayphase_post_txt")).doClick();
			return null;
		});
		assertEquals(11, view.getCurrentXrayPhase());
	}
}
