package com.dranora.ortho.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.gui.editors.ExamUser;
import com.dranora.ortho.gui.editors.basket.InBasketSeriesListPanel;
import com.dranora.ortho.gui.editors.basket.OutBasketSeriesListPanel;
import com.dranora.ortho.remoteservices.RemoteActionMonitor;
import com.dranora.ortho.remoteservices.RemoteAction;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeFactory;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.FileMetaInformation;
import com.pixelmed.dicom.OtherByteAttribute;
import com.pixelmed.dicom.SOPClass;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.dicom.TransferSyntax;
import com.pixelmed.dicom.UIDGenerator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Images into the in-basket and the in-basket entries: exam folders of DICOM, JPEG and BMP images,
 * DICOM import grouped by study, exam locking and the entry maintenance.
 */
public class InBasketTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@BeforeClass
	public static void startProgram() throws Exception
	{
		// A site that marks exams left with unsaved work, so that the start checks them.
		Properties site = new Properties();
		site.setProperty("mark_exam_unsaved_yn", "y");
		TestProgram.startSiteFeatures(site);
		TestProgram.startMainFrame();
	}

	@After
	public void emptyInBasket() throws Exception
	{
		File basket = new File(RemoteServices.getInBasket().getFile());
		for (File exam : basket.listFiles())
		{
			new RemoteResourceFile(exam).delete(true);
		}
	}

	/** One folder holding a DICOM, a JPEG and a BMP image opens as one examination of three X-rays. */
	@Test
	public void examFolderOfDicomJpegAndBmpImages() throws Exception
	{
		File exam = mTemp.newFolder("exam");
		Images.writeDicom(exam, "PID1", Images.newUID(), "ACC1");
		Images.writeImage(exam, "hip.jpg", "jpg");
		Images.writeImage(exam, "knee.bmp", "bmp");
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(exam));
		assertTrue(storage.isValid());
		assertEquals(3, storage.getImageCount());
		assertEquals("PID1", storage.getID());
	}

	/**
	 * Rule: imported DICOM files are grouped into one in-basket exam per study (its
	 * accession number), wherever they lie below the imported folder.
	 */
	@Test
	public void importGroupsFilesByStudy() throws Exception
	{
		File in = mTemp.newFolder("in");
		String study = Images.newUID();
		Images.writeDicom(new File(in, "sub"), "PID1", study, "ACC1");
		Images.writeDicom(in, "PID1", study, "ACC1");
		Images.writeDicom(in, "PID2", Images.newUID(), "ACC2");
		DicomImport dicomImport = new DicomImport();
		dicomImport.importDicomFromFolder(false, new RemoteResourceFile(in), false);
		assertTrue(dicomImport.wasSomethingImported());
		File basket = new File(RemoteServices.getInBasket().getFile());
		String[] exams = basket.list();
		Arrays.sort(exams);
		assertEquals(Arrays.asList("ACC1", "ACC2"), Arrays.asList(exams));
		assertEquals(2, new ExaminationStorage(new RemoteResourceFile(new File(basket, "ACC1"))).getImageCount());
		assertEquals(1, new ExaminationStorage(new RemoteResourceFile(new File(basket, "ACC2"))).getImageCount());
	}

	/**
	 * Rule: an exam opened from a shared X-ray folder is locked; a second user can't take it until it
	 * is unlocked (in-basket "Unlock").
	 */
	@Test
	public void openExamIsLockedUntilUnlocked() throws Exception
	{
		File exam = mTemp.newFolder("exam");
		Images.writeImage(exam, "hip.jpg", "jpg");
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(exam));
		RemoteResource path = storage.getSeriesPath();
		assertTrue(path.startUsing(false));
		storage.reAnalyse();
		assertTrue(storage.isLocked());
		assertFalse(path.startUsing(false));
		storage.unlockArchive();
		assertFalse(storage.isLocked());
		assertTrue(path.startUsing(false));
	}

	/** An in-basket entry is duplicated into a new exam folder and deleted with its folder. */
	@Test
	public void duplicateAndDeleteEntries() throws Exception
	{
		File exam = new File(RemoteServices.getInBasket().getFile(), "exam");
		Images.writeImage(exam, "hip.jpg", "jpg");
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(exam));
		storage.duplicateSeries();
		File basket = exam.getParentFile();
		assertEquals(2, basket.list().length);
		for (File copy : basket.listFiles())
		{
			assertEquals(Arrays.asList("hip.jpg"), Arrays.asList(copy.list()));
		}
		assertTrue(storage.deleteSeries());
		assertFalse(exam.exists());
		assertEquals(1, basket.list().length);
	}

	/**
	 * At start: an in-basket exam left with a save and the unsaved marker is asked about at
	 * once (the marker is no lock to wait for), and No removes the exam with its folder.
	 */
	@Test
	public void unsavedExamAnsweredNoIsRemoved() throws Exception
	{
		File exam = new File(RemoteServices.getInBasket().getFile(), "exam");
		Images.writeImage(exam, "hip.jpg", "jpg");
		new File(exam, "exam.OVS").createNewFile();
		assertTrue(new RemoteResourceFile(exam).markUnsaved());
		Timer no = new Timer(200, e -> {
			for (Window window : Window.getWindows())
			{
				if (window instanceof JDialog && window.isShowing())
				{
					List<Component> buttons = new ArrayList<Component>();
					for (Component c : ExamUser.all((Container) window, new ArrayList<Component>()))
					{
						if (c instanceof JButton)
						{
							buttons.add(c);
						}
					}
					((JButton) buttons.get(1)).doClick();
				}
			}
		});
		no.start();
		long start = System.currentTimeMillis();
		try
		{
			assertTrue(Environment.getActions().getCheckUnsavedAction().perform());
		}
		finally
		{
			no.stop();
		}
		assertTrue(System.currentTimeMillis() - start < 5000);
		assertFalse(exam.exists());
	}

	/** A right-click (the popup trigger comes on press here) on an in-basket row opens its menu. */
	@Test
	public void rightClickOnRowOpensItsMenu() throws Exception
	{
		Images.writeImage(new File(RemoteServices.getInBasket().getFile(), "exam"), "hip.jpg", "jpg");
		// The in-basket's list of exams, as the start makes it after the log-on.
		Method seriesList = Environment.class.getDeclaredMethod("initialiseSeriesList");
		seriesList.setAccessible(true);
		seriesList.invoke(null);
		final InBasketSeriesListPanel panel = new InBasketSeriesListPanel();
		final JFrame frame = new JFrame();
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				panel.refresh(false);
				frame.add(panel);
				frame.setSize(600, 400);
				frame.setVisible(true);
				for (Component c : ExamUser.all(panel, new ArrayList<Component>()))
				{
					if (c instanceof JTable)
					{
						c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
							MouseEvent.BUTTON3_DOWN_MASK, 5, ((JTable) c).getRowHeight() / 2, 1, true, MouseEvent.BUTTON3));
					}
				}
			});
			List<String> items = new ArrayList<String>();
			for (Window window : Window.getWindows())
			{
				for (Component c : ExamUser.all(window, new ArrayList<Component>()))
				{
					if (c instanceof JMenuItem && c.getParent() instanceof JPopupMenu && c.isShowing())
					{
						items.add(((JMenuItem) c).getText());
					}
				}
			}
			assertTrue(items.toString(), items.contains("Delete exam"));
		}
		finally
		{
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/**
	 * Leaving the out-basket with "yes" deletes the saves and archives it lists; a plain in-basket
	 * exam, which it doesn't list, keeps its images.
	 */
	@Test
	public void outBasketDeleteAllKeepsPlainExams() throws Exception
	{
		File exam = new File(RemoteServices.getInBasket().getFile(), "exam");
		Images.writeImage(exam, "hip.jpg", "jpg");
		Method seriesList = Environment.class.getDeclaredMethod("initialiseSeriesList");
		seriesList.setAccessible(true);
		seriesList.invoke(null);
		final OutBasketSeriesListPanel panel = new OutBasketSeriesListPanel();
		SwingUtilities.invokeAndWait(() -> {
			panel.refresh(false);
			panel.deleteAllInList();
		});
		assertTrue(new File(exam, "hip.jpg").isFile());
	}

	/** Patient details edited for an in-basket exam are written to it and read back. */
	@Test
	public void patientDetailsAreWrittenToTheExam() throws Exception
	{
		File exam = mTemp.newFolder("exam");
		Images.writeImage(exam, "hip.jpg", "jpg");
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(exam));
		PatientDetails details = PatientDetails.newPatientDetails();
		details.setID("P77");
		details.setClearName("Doe^Jane");
		details.setClearNationalID("N-1");
		details.setClearGender("F");
		details.setClearNotes("left hip pain");
		storage.savePatientDetails(details);
		ExaminationStorage again = new ExaminationStorage(new RemoteResourceFile(exam));
		assertEquals("Doe^Jane", again.getName());
		assertEquals("F", again.getGender());
		assertEquals("left hip pain", again.getNotes());
	}

	/** Patient details edited again after a first save are written on the second save. */
	@Test
	public void patientDetailsEditedAfterASaveAreWrittenAgain() throws Exception
	{
		File exam = mTemp.newFolder("exam");
		Images.writeImage(exam, "hip.jpg", "jpg");
		ExaminationStorage storage = new ExaminationStorage(new RemoteResourceFile(exam));
		PatientDetails details = PatientDetails.newPatientDetails();
		details.setID("P78");
		details.setClearName("Doe^Jane");
		storage.savePatientDetails(details);
		details.setClearName("Roe^Ann");
		storage.savePatientDetails(details);
		assertEquals("Roe^Ann", new ExaminationStorage(new RemoteResourceFile(exam)).getName());
	}

	/**
	 * DICOM files another program drops with a NEWEXAM marker into the import folder become an
	 * in-basket exam when the monitor reports the marker.
	 */
	@Test
	public void newExamMarkerImportsTheDroppedFiles() throws Exception
	{
		RemoteResource dicomFolder = RemoteServices.getDicomFolder();
		File drop = new File(dicomFolder.getFile(), "drop");
		Images.writeDicom(drop, "PID3", Images.newUID(), "ACC3");
		RemoteResource marker = RemoteAction.ACTION_FILE_NEW_EXAM.getResource(new RemoteResourceFile(drop), false);
		marker.getOutputStream().close();
		InBasketSeriesListPanel panel = new InBasketSeriesListPanel();
		RemoteActionMonitor monitor = new RemoteActionMonitor(panel, dicomFolder, 50);
		File exam = new File(RemoteServices.getInBasket().getFile(), "ACC3");
		monitor.start();
		try
		{
			// The marker is taken away once the folder is imported.
			for (int i = 0; i < 100 && marker.exists(); i++)
			{
				Thread.sleep(100);
			}
		}
		finally
		{
			monitor.stop();
		}
		assertFalse(marker.exists());
		assertTrue(exam.isDirectory());
		SeriesList list = new SeriesList();
		list.scan(RemoteServices.getInBasketList(), true, false);
		boolean listed = false;
		for (Object item : list.getContents())
		{
			listed |= item instanceof ExaminationStorage && "PID3".equals(((ExaminationStorage) item).getID());
		}
		assertTrue(listed);
	}

	/** Test input images: DICOM written with PixelMed, JPEG and BMP with ImageIO. */
	public static class Images
	{
		private static final UIDGenerator UIDS = new UIDGenerator();

		/** A new UID for a study or series. */
		public static String newUID() throws Exception
		{
			return UIDS.getAnotherNewUID();
		}

		/** Writes one 8 x 8 secondary-capture image of the patient and study into the folder. */
		public static File writeDicom(File folder, String patientID, String studyUID, String accession) throws Exception
		{
			AttributeList list = new AttributeList();
			String instance = newUID();
			put(list, TagFromName.SOPClassUID, SOPClass.SecondaryCaptureImageStorage);
			put(list, TagFromName.SOPInstanceUID, instance);
			put(list, TagFromName.StudyInstanceUID, studyUID);
			put(list, TagFromName.SeriesInstanceUID, newUID());
			put(list, TagFromName.AccessionNumber, accession);
			put(list, TagFromName.PatientID, patientID);
			put(list, TagFromName.PatientName, "Test^" + patientID);
			put(list, TagFromName.StudyDate, "20240102");
			put(list, TagFromName.StudyDescription, "Hip AP");
			put(list, TagFromName.Modality, "CR");
			put(list, TagFromName.SeriesNumber, "1");
			put(list, TagFromName.InstanceNumber, "1");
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
			folder.mkdirs();
			File file = new File(folder, instance + ".dcm");
			list.write(file, TransferSyntax.ExplicitVRLittleEndian, true, true);
			return file;
		}

		/** Writes a 16 x 16 image in the ImageIO format given ("jpg" or "bmp"). */
		public static File writeImage(File folder, String name, String format) throws Exception
		{
			BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_3BYTE_BGR);
			image.getGraphics().fillRect(4, 4, 8, 8);
			folder.mkdirs();
			File file = new File(folder, name);
			ImageIO.write(image, format, file);
			return file;
		}

		private static void put(AttributeList list, AttributeTag tag, String value) throws Exception
		{
			Attribute a = AttributeFactory.newAttribute(tag, AttributeList.getDictionary().getValueRepresentationFromTag(tag));
			a.addValue(value);
			list.put(a);
		}
	}
}
