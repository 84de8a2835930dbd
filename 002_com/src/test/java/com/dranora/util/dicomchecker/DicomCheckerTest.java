package com.dranora.util.dicomchecker;

import static org.junit.Assert.assertTrue;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeFactory;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.FileMetaInformation;
import com.pixelmed.dicom.OtherByteAttribute;
import com.pixelmed.dicom.SOPClass;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.dicom.TransferSyntax;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 98: DicomChecker's main shows the original and the received file side by side, one table
 * row per tag. Runs in its own JVM and needs a display (xvfb-run).
 */
public class DicomCheckerTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Test
	public void mainShowsTagTableOfBothFiles() throws Exception {
		File original = writeDicom("original.dcm", "PID1");
		File received = writeDicom("received.dcm", "PID2");
		// Own JVM: SwingX's JXTable (under the tag table) reflects into javax.swing, which must be opened
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-opens", "java.desktop/javax.swing=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
				DicomCheckerTest.class.getName(), original.getPath(), received.getPath()).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue("timed out", p.waitFor(60, TimeUnit.SECONDS));
		// file name, library and image rows, plus one row per tag
		assertTrue(output, output.matches("(?s).*entries=[1-9][0-9]+.*"));
	}

	/** Runs DicomChecker.main, prints the tag table's entry count and closes. */
	public static void main(String[] args) throws Exception {
		DicomChecker.main(args);
		DicomCheckerFrame frame = DicomCheckerFrame.getSingletonFrame();
		System.out.println("visible=" + frame.isVisible() + " entries=" + find(frame).getEntryCount());
		System.exit(0);
	}

	private static DicomCheckerTagTable find(Container parent) {
		for (Component c : parent.getComponents()) {
			if (c instanceof DicomCheckerTagTable) {
				return (DicomCheckerTagTable) c;
			}
			if (c instanceof Container) {
				DicomCheckerTagTable t = find((Container) c);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** An 8 x 8 secondary-capture image of the patient. */
	private File writeDicom(String name, String patientID) throws Exception {
		AttributeList list = new AttributeList();
		put(list, TagFromName.SOPClassUID, SOPClass.SecondaryCaptureImageStorage);
		put(list, TagFromName.SOPInstanceUID, "1.2.826.0.1.3680043.2.1125.98." + patientID.length() + name.length());
		put(list, TagFromName.PatientID, patientID);
		put(list, TagFromName.PatientName, "Test^" + patientID);
		put(list, TagFromName.Modality, "CR");
		put(list, TagFromName.Rows, "8");
		put(list, TagFromName.Columns, "8");
		put(list, TagFromName.SamplesPerPixel, "1");
		put(list, TagFromName.PhotometricInterpretation, "MONOCHROME2");
		put(list, TagFromName.BitsAllocated, "8");
		put(list, TagFromName.BitsStored, "8");
		put(list, TagFromName.HighBit, "7");
		put(list, TagFromName.PixelRepresentation, "0");
		OtherByteAttribute pixels = new OtherByteAttribute(TagFromName.PixelData);
		pixels.setValues(new byte[64]);
		list.put(pixels);
		FileMetaInformation.addFileMetaInformation(list, TransferSyntax.ExplicitVRLittleEndian, "TEST");
		File file = new File(mTemp.getRoot(), name);
		list.write(file, TransferSyntax.ExplicitVRLittleEndian, true, true);
		return file;
	}

	private static void put(AttributeList list, AttributeTag tag, String value) throws Exception {
		Attribute a = AttributeFactory.newAttribute(tag, AttributeList.getDictionary().getValueRepresentationFromTag(tag));
		a.addValue(value);
		list.put(a);
	}
}
