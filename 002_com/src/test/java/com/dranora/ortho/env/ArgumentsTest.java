/*
 * Checks that Arguments.checkArgs turns start flags into a mode constant and records the install
 * folder, user name and image files they carry; each parse begins with Arguments.reinitialise.
 */
package com.dranora.ortho.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

/**
 * The start arguments pick the application type (the mode) that DranoRa.main runs.
 */
public class ArgumentsTest {

	/**
	 * Returns only the mode; the files the arguments name go into a list that is then dropped.
	 */
	private static int mode(String... args) {
		Arguments.reinitialise();
		return Arguments.checkArgs(args, new ArrayList<File>());
	}

	@Test
	public void flagsPickTheMode() {
		// With no arguments at all the plain program mode is expected.
		assertEquals(Arguments.DRANORA_SYSTEM, mode());
		assertEquals(Arguments.HELP_SYSTEM, mode("-HELP"));
		// Flags match whatever their case: "-install" counts the same as "-INSTALL".
		assertEquals(Arguments.TEMPLATE_INSTALL_SYSTEM, mode("-install", "in"));
		assertEquals(Arguments.LANGUAGE_INSTALL_SYSTEM, mode("-INSTALLLANG", "in"));
		assertEquals(Arguments.CHECKER_SYSTEM, mode("-CHECKER", "in"));
		assertEquals(Arguments.DICOM_SENDER, mode("-DICOMSENDER"));
		assertEquals(Arguments.CONFIG_CREATOR, mode("-CONFIGCREATE"));
		// the last mode flag wins
		assertEquals(Arguments.DICOM_SENDER, mode("-HELP", "-DICOMSENDER"));
	}

	@Test
	public void installFolderMayBeAnAbsolutePath() {
		// An absolute path, so the whole folder path, root included, must come back unchanged from
		// getInstallFolder.
		File folder = new File(System.getProperty("java.io.tmpdir"), "templates").getAbsoluteFile();
		assertEquals(Arguments.TEMPLATE_INSTALL_SYSTEM, mode("-INSTALL", folder.getPath(), "-USERNAME", "fred"));
		assertEquals(folder.getPath(), Arguments.getInstallFolder());
		assertEquals("fred", Arguments.getUserName());
	}

	@Test
	public void imagePathKeepsItsColon() throws Exception {
		// like a Windows drive path: -IMAGEC:\x.jpg
		File image = File.createTempFile("drive:", ".jpg");
		image.deleteOnExit();
		ArrayList<File> files = new ArrayList<File>();
		Arguments.reinitialise();
		// The path follows the flag with no space, and the temp file's name carries a colon, so
		// the parse must not split the argument at that colon.
		Arguments.checkArgs(new String[] { "-IMAGE" + image.getPath() }, files);
		assertTrue(files.contains(image));
	}
}
