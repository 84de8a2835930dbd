/*
 * Opens a planned exam from a generated DICOM file, writes a one-record export scenario as XML and
 * checks that exporting the series puts the patient's ID into the CSV file the scenario names.
 */
package com.dranora.ortho.env.dataexport;

import static org.junit.Assert.assertTrue;

import com.dranora.ortho.TestProgram;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.InBasketTest;
import com.dranora.ortho.series.PlannedExam;
import com.dranora.ortho.series.Series;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The measurement data of the planned exam exported through an export scenario.
 */
public class DataExportScenarioTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Each test fails after 60 seconds rather than hanging on a blocked export.
	 */
	@Rule
	public Timeout mTimeout = Timeout.seconds(60);

	@BeforeClass
	public static void startProgram() throws Exception
	{
		TestProgram.startMainFrame();
	}

	@Test
	public void silentRecordExportWritesThePatient() throws Exception
	{
		File exam = mTemp.newFolder("exam");
		// Patient ID PID16 is what the exported file is searched for at the end.
		InBasketTest.Images.writeDicom(exam, "PID16", InBasketTest.Images.newUID(), "ACC16");
		Series series = PlannedExam.open(exam);
		File out = mTemp.newFolder("out");
		File xml = new File(mTemp.getRoot(), "record.xml");
		FileWriter writer = new FileWriter(xml);
		// The record writes to out/hips.csv with a single patient column, the ID, labelled
		// Patient.
		writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
				+ "<!DOCTYPE dataexport SYSTEM \"dataexport.dtd\">\n"
				+ "<dataexport version=\"2\" silent_save=\"true\">\n"
				+ " <title>Hip record</title>\n"
				+ " <record>\n"
				+ "  <path folder=\"" + out.getPath() + "\"/>\n"
				+ "  <name filename=\"hips.csv\"/>\n"
				+ "  <patient><id label=\"Patient\"/></patient>\n"
				+ " </record>\n"
				+ "</dataexport>\n");
		writer.close();

		DataExportScenario scenario = new DataExportScenario(new RemoteResourceFile(xml));
		assertTrue(scenario.exportData(series));
		// Read as UTF-8 although the scenario is declared ISO-8859-1; the ID is plain ASCII, so
		// either decoding finds it.
		String exported = new String(Files.readAllBytes(new File(out, "hips.csv").toPath()), StandardCharsets.UTF_8);
		assertTrue(exported, exported.contains("PID16"));
	}
}
