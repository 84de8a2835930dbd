/*
 * Builds the report for an examination opened for planning and checks each output: the on-screen
 * summary text, a PostScript print, JPEG and DICOM saves, and reopening a reported folder by its
 * SOP instance UID through the -DICOMSELECTION argument. The main frame is started once for the
 * class. Each test gets a fresh exam holding one DICOM image with patient ID PID16, which is why
 * the checks look for that ID. The 60-second timeout ends any test that blocks.
 */
package com.dranora.ortho.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.Arguments;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.InBasketTest;
import com.dranora.ortho.series.PlannedExam;
import com.dranora.ortho.series.transfer.DataTransfer;
import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.TagFromName;

import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.print.StreamPrintServiceFactory;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The report of the current examination: its summary, printed, saved as JPEG
 * and as a DICOM report, on an exam opened for planning.
 */
public class ReportOutputTest
{
	/**
	 * Holds the exam folder and every output file; all of it is removed after each test.
	 */
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Rule
	public Timeout mTimeout = Timeout.seconds(60);

	@BeforeClass
	public static void startProgram() throws Exception
	{
		TestProgram.startMainFrame();
	}

	@Before
	public void openExam() throws Exception
	{
		File exam = mTemp.newFolder("exam");
		// One 8 x 8 DICOM image with patient ID PID16, accession ACC16 and a new study UID.
		InBasketTest.Images.writeDicom(exam, "PID16", InBasketTest.Images.newUID(), "ACC16");
		PlannedExam.open(exam);
	}

	@Test
	public void summaryShowsThePatient() throws Exception
	{
		ReportContentPane summary = new ReportContentPane();
		// buildReport fills the pane and returns true on success; the text is then read back from
		// the pane's document.
		assertTrue(ReportDetails.buildReport(summary, false, false));
		String text = summary.getDocument().getText(0, summary.getDocument().getLength());
		// The report text is the failure message, so a failing run shows what the summary held.
		assertTrue(text, text.contains("PID16"));
	}

	@Test
	public void printedReportReachesThePrinter() throws Exception
	{
		ReportContentPane content = new ReportContentPane();
		assertTrue(ReportDetails.buildReport(content, true, false));
		File printed = new File(mTemp.getRoot(), "report.ps");
		// A stream print service writes PostScript to the file instead of a printer, so no printer
		// is needed; factories[0] requires the runtime to offer at least one such factory.
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(null,
				"application/postscript");
		OutputStream out = new FileOutputStream(printed);
		try {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(factories[0].getPrintService(out));
			// ReportPrinter pages the content built above under the report header.
			job.setPageable(new ReportPrinter(content, ReportDetails.getReportHeader(), false));
			job.print();
		} finally {
			out.close();
		}
		// Only a non-empty file is required; the PostScript itself is not checked.
		assertTrue(printed.length() > 0);
	}

	@Test
	public void reportSavesAsJpeg() throws Exception
	{
		File jpeg = new File(mTemp.getRoot(), "Report.jpg");
		assertTrue(new ReportPanel().saveReport(new RemoteResourceFile(jpeg), false, false, DataTransfer.SAVE_JPG));
		BufferedImage image = ImageIO.read(jpeg);
		assertNotNull(image);
		// Requires a decoded image of some size, not just any readable JPEG.
		assertTrue(image.getHeight() > 100);
	}

	@Test
	public void reportSavesAsDicom() throws Exception
	{
		File dicom = new File(mTemp.getRoot(), "Report.dcm");
		assertTrue(new ReportPanel().saveReport(new RemoteResourceFile(dicom), false, false, DataTransfer.SAVE_DICOM));
		AttributeList list = new AttributeList();
		list.read(dicom.getPath());
		// Reads the saved file with PixelMed and checks that the patient ID of the opened exam was
		// carried into it.
		assertEquals("PID16", Attribute.getSingleStringValueOrNull(list, TagFromName.PatientID));
	}

	@Test
	public void dicomSelectionByInstanceUIDExtractsThatReportsArchive() throws Exception
	{
		// A folder of its own means the ExaminationStorage made below sees only this report.
		File dicom = new File(mTemp.newFolder("reported"), "Report.OVAR");
		assertTrue(new ReportPanel().saveReport(new RemoteResourceFile(dicom), true, false, DataTransfer.SAVE_DICOM));
		AttributeList list = new AttributeList();
		list.read(dicom.getPath());
		// The saved report's instance UID becomes the selection value.
		String uid = Attribute.getSingleStringValueOrNull(list, TagFromName.SOPInstanceUID);
		// Clears arguments left by earlier tests before checkArgs; the finally block clears them
		// again so the selection can't reach later tests.
		Arguments.reinitialise();
		// The selection has the form "[group][element]:value"; (0008,0018) is the DICOM SOP
		// Instance UID tag, so it selects the report just saved.
		Arguments.checkArgs(new String[] { "-DICOMSELECTION", "[0x0008][0x0018]:" + uid }, new ArrayList<File>());
		try {
			// With that selection set, the reported folder must be recognised as a save.
			assertTrue(new ExaminationStorage(new RemoteResourceFile(dicom.getParentFile()), true).isSave());
		} finally {
			Arguments.reinitialise();
		}
	}
}
