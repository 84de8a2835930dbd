package com.dranora.util.dicomchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeFactory;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.FileMetaInformation;
import com.pixelmed.dicom.OtherWordAttribute;
import com.pixelmed.dicom.SOPClass;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.dicom.TransferSyntax;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DicomChecker's main shows the original and the received file side by side, one table
 * row per tag, read by the ncase reader (16-bit OW pixel data) and then by PixelMed, chosen in the
 * file selectors, with the tags' names. Runs in its own JVM and needs a display (xvfb-run).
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
		assertTrue(output, output.matches("(?s).*PIXELMED entries=[1-9][0-9]+ .*PatientName.*"));
	}

	@Test
	public void tagInOneFileOnlyComparesAsDifferent() {
		assertEquals(Boolean.FALSE, new DicomCheckerTagTable.StringCheckerEntry("Patient ID", "[0x0010][0x0020]", "PID1", null).getValueAtColumn(0));
	}

	@Test
	public void tagInOneFileOnlyIsReportedMissingFromTheOther() throws Exception {
		DicomCheckerFile original = new DicomCheckerFilePixelMed(writeDicom("original.dcm", "PID1"));
		DicomCheckerFile received = new DicomCheckerFilePixelMed(writeDicom("received.dcm", "PID1"));
		original.addTag(new DicomCheckerFile.Tag("Extra", "0x7777", "0x0001"), "x");
		String differences = original.compareTags(received).toString();
		assertTrue(differences, differences.contains("does not exisit in received.dcm"));
		assertFalse(differences, differences.contains("original.dcm"));
	}

	/** Runs DicomChecker.main, prints the tag table's entry count and closes. */
	public static void main(String[] args) throws Exception {
		DicomChecker.main(args);
		DicomCheckerFrame frame = DicomCheckerFrame.getSingletonFrame();
		System.out.println("visible=" + frame.isVisible() + " entries=" + find(frame, DicomCheckerTagTable.class).getEntryCount());
		// both files read again by PixelMed, as choosing it in each file selector does
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : all(frame, JComboBox.class)) {
				((JComboBox<?>) c).setSelectedItem(DicomCheckerLibraryType.PIXELMED);
			}
		});
		TableModel rows = find(frame, JTable.class).getModel();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < rows.getRowCount(); i++) {
			for (int j = 0; j < rows.getColumnCount(); j++) {
				names.append(rows.getValueAt(i, j)).append(' ');
			}
		}
		System.out.println("PIXELMED entries=" + find(frame, DicomCheckerTagTable.class).getEntryCount() + " " + names);
		System.exit(0);
	}

	private static <T> T find(Container parent, Class<T> type) {
		return type.cast(all(parent, type).get(0));
	}

	private static List<Component> all(Container parent, Class<?> type) {
		List<Component> found = new ArrayList<Component>();
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c)) {
				found.add(c);
			} else if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	/** An 8 x 8 secondary-capture image of the patient, 12 bits in words (OW). */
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
		put(list, TagFromName.BitsAllocated, "16");
		put(list, TagFromName.BitsStored, "12");
		put(list, TagFromName.HighBit, "11");
		put(list, TagFromName.PixelRepresentation, "0");
		OtherWordAttribute pixels = new OtherWordAttribute(TagFromName.PixelData);
		pixels.setValues(new short[64]);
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
