package com.dranora.ortho.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranora.env.typelists.ProcedureType;
import com.dranora.gui.customfields.CustomFields;
import com.dranora.gui.customfields.data.CustomFieldEntry;
import com.dranora.gui.customfields.data.CustomFieldSection;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.gui.editors.notepad.NotepadEditor;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An examination opened from the in-basket: its notepad form, extra images, and saving and restoring
 * it from its archive. The exam is opened as NewSeriesAction does after the lease
 * check; the notepad editor is made as Series.edit makes it (the examination editor it also makes
 * waits for the product database, which waits for a licence).
 */
public class ExaminationArchiveTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private File mExam;
	private ExaminationStorage mStorage;
	private Series mSeries;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		TestProgram.startMainFrame();
	}

	@Before
	public void openExam() throws Exception
	{
		File forms = new File(RemoteServices.getNotesFormsFolder().getFile());
		forms.mkdirs();
		FileWriter xml = new FileWriter(new File(forms, ProcedureType.ELECTIVE.getKey() + ".xml"));
		xml.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE notes SYSTEM \"" + CustomFields.getDTDFilename()
				+ "\">\n<notes version=\"1.0\"><title>Hip clinic</title><section><name>Pain</name>"
				+ "<text><label>Site</label></text></section></notes>\n");
		xml.close();
		mExam = new File(RemoteServices.getInBasket().getFile(), "exam");
		InBasketTest.Images.writeImage(mExam, "hip.jpg", "jpg");
		mStorage = new ExaminationStorage(new RemoteResourceFile(mExam));
		assertTrue(RemoteServices.startUsingExam(mStorage.getSeriesPath()));
		mSeries = Series.getCurrentSeries();
		mSeries.setStorage(mStorage);
		NotepadEditor notepad = new NotepadEditor();
		Field editor = Series.class.getDeclaredField("mNotepadEditor");
		editor.setAccessible(true);
		editor.set(mSeries, notepad);
		notepad.becomingVisible();
	}

	@After
	public void closeExam() throws Exception
	{
		Environment.getActions().getCancelSeriesAction().close(false);
		new RemoteResourceFile(mExam).delete(true);
	}

	/** The notepad shows the form defined in the forms folder for the procedure type. */
	@Test
	public void notepadFormIsBuiltFromItsXml()
	{
		CustomFields fields = mSeries.getNoteFields();
		assertEquals("Hip clinic", fields.getTitle());
		CustomFieldSection section = (CustomFieldSection) fields.getIterator().next();
		assertEquals("Pain", section.getLabel());
		assertEquals("Site", ((CustomFieldEntry) section.getEntriesIterator().next()).getLabel());
	}

	/** An image added by File > Add Image joins the open examination's X-rays and its folder. */
	@Test
	public void addedImageJoinsTheExam() throws Exception
	{
		File knee = InBasketTest.Images.writeImage(mTemp.getRoot(), "knee.bmp", "bmp");
		Environment.getActions().getAddImagesAction().setFiles(Collections.singletonList(knee));
		assertTrue(Environment.getActions().getAddImagesAction().perform());
		assertEquals(2, mStorage.getImageCount());
		assertTrue(new File(mExam, "knee.bmp").isFile());
		assertEquals(2, new ExaminationStorage(new RemoteResourceFile(mExam)).getImageCount());
	}

	/**
	 * The archive restore rule: a saved examination is found as a save in the in-basket and
	 * restored from its archive with its notes; a folder without an archive can't be restored.
	 */
	@Test
	public void savedExamIsRestoredFromItsArchive() throws Exception
	{
		CustomFieldSection section = (CustomFieldSection) mSeries.getNoteFields().getIterator().next();
		((CustomFieldEntry) section.getEntriesIterator().next()).setValue("left groin");
		mStorage.saveArchive(mSeries);
		Environment.getActions().getCancelSeriesAction().close(false);

		ExaminationStorage saved = new ExaminationStorage(new RemoteResourceFile(mExam));
		assertTrue(saved.isSave());
		assertFalse(saved.isArchive());
		assertNull(saved.getExamination());
		saved.restoreArchive();
		Series restored = saved.getExamination();
		assertNotNull(restored);
		section = (CustomFieldSection) restored.getNoteFields().getIterator().next();
		assertEquals("left groin", ((CustomFieldEntry) section.getEntriesIterator().next()).getValue());
	}

	/** Deleting the saved output of an in-basket entry leaves the plain exam with its images. */
	@Test
	public void deletedArchiveLeavesThePlainExam() throws Exception
	{
		mStorage.saveArchive(mSeries);
		Environment.getActions().getCancelSeriesAction().close(false);
		ExaminationStorage saved = new ExaminationStorage(new RemoteResourceFile(mExam));
		assertTrue(saved.isSave());
		saved.deleteAllOutputFiles();
		ExaminationStorage plain = new ExaminationStorage(new RemoteResourceFile(mExam));
		assertFalse(plain.isSave());
		assertTrue(plain.isValid());
		assertEquals(1, plain.getImageCount());
	}
}
