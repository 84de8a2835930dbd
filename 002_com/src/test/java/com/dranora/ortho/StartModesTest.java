/*
 * Runs DranoRa.main in its install, language-install, checker and help modes on input the helpers
 * build, then checks what each mode leaves on disk or on screen. A separate test checks that the
 * development build counts as expired for the viewer. Every test first calls
 * TestProgram.startFeatures, which fixes the temporary user folder that all paths here resolve
 * against; the checker test also needs startBehindLicence. Work that may finish after main returns
 * is awaited by polling: waitFor for files, and dialogShowing, button and folders for the
 * checker's Swing windows, each with a timeout so that a stuck mode ends in a failed assertion,
 * not a hang.
 */
package com.dranora.ortho;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranora.ortho.env.BuildIdentification;
import com.dranora.ortho.env.Version;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.splash.OVSplashFrame;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteServiceUtilFile;
import com.dranora.ortho.templating.universal.libcontent.UniversalLibContent;
import com.dranora.templatedb.MfrTemplateLib;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeMap;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The stand-alone modes, each started through DranoRa.main with its own arguments on input made for
 * it (the program runs in the temporary user folder of TestProgram).
 */
public class StartModesTest {

	@Test
	public void theViewerOfTheDevelopmentBuildHasExpired() throws Exception {
		// DranoRa.main refuses the viewer (type 1) with the software-expired message when this fails
		TestProgram.startFeatures();
		assertFalse(Version.checkSoftware());
	}

	@Test
	public void installCopiesTemplatesOfTheProgramsSpecies() throws Exception {
		File in = folder("install");
		// These two templates differ only in the Species header field, which is absent in the
		// first and "animal" in the second; only the first is expected in the templates folder.
		template(in, "Test Stem", null, 1);
		template(in, "Test Dog Stem", "animal", 1);

		// -INSTALL takes the input folder; the check below waits up to 30 s for the copy instead
		// of expecting it at once.
		DranoRa.main(new String[] {"-INSTALL", in.getPath()});

		File templates = new File(RemoteServices.getTemplatesFolder().getFile());
		assertTrue(waitFor(new File(templates, "Test Stem.OVT")));
		// This file is checked once, right after the other copy appeared, with no wait of its own.
		assertFalse(new File(templates, "Test Dog Stem.OVT").exists());
	}

	@Test
	public void installLangPutsThePacksJarIntoLib() throws Exception {
		File in = folder("lang");
		String build = BuildIdentification.getBuildNumber();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(in, "German.OVLP")));
		zip.putNextEntry(new ZipEntry("LanguagePack"));
		// Both the pack version and the DranoRa version are set to the running build number, so
		// the pack is made for exactly this build.
		zip.write(("Language=de\nVersion=" + build + "\nDranoRa=" + build + "\n").getBytes(StandardCharsets.ISO_8859_1));
		zip.putNextEntry(new ZipEntry("OVLanguages_de.jar"));
		// The jar is written straight into the open zip entry; finish() ends the jar data without
		// closing the stream under it, so zip.close() can still close the entry and write the zip
		// directory.
		JarOutputStream jar = new JarOutputStream(zip);
		jar.putNextEntry(new JarEntry("com/dranora/ortho/ResBundle_de.properties"));
		jar.write("Complete=Fertig\n".getBytes(StandardCharsets.ISO_8859_1));
		jar.finish();
		zip.close();

		DranoRa.main(new String[] {"-INSTALLLANG", in.getPath()});

		File lib = new File(TestProgram.startFeatures(), "Lib");
		// The installed jar gets the build number appended; with build 1234 it is expected as
		// Lib/OVLanguages_de_1234.jar.
		assertTrue(waitFor(new File(lib, "OVLanguages_de_" + build + ".jar")));
	}

	@Test
	public void checkerRemovesTheOlderCopyOfATemplateInEachFolderAndLogsIt() throws Exception {
		File program = TestProgram.startFeatures();
		// the product database, which the checker reads, loads behind the licence
		TestProgram.startBehindLicence();
		File templates = new File(RemoteServices.getTemplatesFolder().getFile());
		// the program's folder and a second one, analysed first, each with a duplicate of its own
		File[] folders = {templates, new File(program, "Old_templates")};
		String[] products = {"Test Cup", "Test Stem"};
		File[] older = new File[2];
		// Each folder gets version 1, which is renamed to "<product> old.OVT", then version 2
		// under the usual name. Without the rename, the second write would replace the first,
		// because template always writes the same file name.
		for (int i = 0; i < 2; i++) {
			folders[i].mkdirs();
			template(folders[i], products[i], null, 1);
			older[i] = new File(folders[i], products[i] + " old.OVT");
			assertTrue(new File(folders[i], products[i] + ".OVT").renameTo(older[i]));
			template(folders[i], products[i], null, 2);
		}

		// The checker's window is then reached through OVSplashFrame.getFrame() and driven from
		// this thread.
		DranoRa.main(new String[] {"-CHECKER", program.getPath()});

		try {
			// the template libraries found are offered for analysis
			String analyse = OVResourceBundle.getBundle("com.dranora.ortho.apps.ResBundle").getString("AnalyseButton");
			long end = System.currentTimeMillis() + 30000;
			// The frame is scanned again every 200 ms for up to 30 s. folders() joins all combo
			// box items into one string, so contains() matches the path anywhere in it.
			while (!(folders(OVSplashFrame.getFrame()).contains(folders[1].getPath()) && button(OVSplashFrame.getFrame(), analyse).isEnabled())
					&& System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			// The second folder was already part of the wait condition; here only the program's
			// own templates folder is asserted.
			assertTrue(folders(OVSplashFrame.getFrame()).contains(templates.getPath()));
			// The click runs on the event dispatch thread, where Swing components belong; the test
			// thread does not wait for it and polls for the dialog instead.
			SwingUtilities.invokeLater(() -> button(OVSplashFrame.getFrame(), analyse).doClick());

			// the summary message ends the analysis
			end = System.currentTimeMillis() + 60000;
			// Any showing Dialog is taken as the summary message; the wait lasts up to 60 s.
			while (!dialogShowing() && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			File log = new File(RemoteServiceUtilFile.getLocalStore(null, "Logs", true), "checker.log");
			// Decoding as ISO-8859-1 maps every byte to one char, so reading the log cannot fail
			// on its encoding.
			String logged = new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1);
			for (int i = 0; i < 2; i++) {
				assertFalse(older[i].exists());
				assertTrue(new File(folders[i], products[i] + ".OVT").exists());
				// The whole log text is the assertion message, so a failure shows what the checker
				// wrote.
				assertTrue(logged, logged.contains("Duplicate Template removed: " + older[i].getPath()));
			}
			assertFalse(logged, logged.contains("NOT removed"));
		} finally {
			// Every dialog still showing is disposed on the event thread, and this thread waits
			// for that, so no window is left open for later tests in this JVM.
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows()) {
					if (window instanceof Dialog && window.isShowing()) {
						window.dispose();
					}
				}
			});
		}
	}

	@Test
	public void helpOpensOnTheStartPage() throws Exception {
		TestProgram.startFeatures();

		// The help pages come from the working directory's Help folder, which TestProgram wrote
		// into HelpPath.TXT. The assertions run as soon as main returns, without polling.
		DranoRa.main(new String[] {"-HELP"});

		assertTrue(Help.getHelpPagesFrame().isShowing());
		assertTrue(text(Help.getHelpPagesFrame()).contains("Start page"));
		Help.getHelpPagesFrame().dispose();
	}

	private static File folder(String name) throws Exception {
		// An existing folder of this name is reused as it is.
		File folder = new File(TestProgram.startFeatures(), "input-" + name);
		folder.mkdirs();
		return folder;
	}

	/** A template product file (OVT): a jar holding the written template library (DB) of a universal template. */
	private static void template(File folder, String product, String species, int version) throws IOException {
		MfrTemplateLib lib = new MfrTemplateLib();
		lib.setMfrName("Generic");
		lib.setProduct(product);
		lib.setProductClassName("stem.GenericStemProduct");
		// Keys are header field names and the values are the header values; the Species key is
		// left out entirely when species is null.
		TreeMap extra = new TreeMap();
		// a universal template: its product class (UniversalProduct) is in this module, the generic ones are not
		extra.put("uses_universal_classes", "true");
		extra.put("UniversalTemplateLibContent", UniversalLibContent.makeSerializable(new UniversalLibContent()));
		if (species != null) {
			extra.put("Species", species);
		}
		lib.setExtraHeaderFields(extra);
		Vector prostheses = new Vector();
		prostheses.add("Femoral stem");
		lib.setProstheses(prostheses);
		lib.setProcedure("Hip");
		lib.setFixingMethod("Cemented");
		lib.setRecords(new Vector());
		lib.setCompatibilityVersion(2);
		// In the checker test this is the only value that differs between the two copies of a
		// product: 1 for the renamed copy, 2 for the other.
		lib.setDataVersion(version);
		lib.setBuildVersion("1");
		lib.write(folder, folder, null);
		File db = new File(folder, lib.getFileName());
		// For product "Test Stem" the tests expect the root "Test Stem", which gives Test Stem.OVT
		// holding the entry Test Stem.DB.
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(folder, lib.getFileNameRoot() + ".OVT")));
		jar.putNextEntry(new JarEntry(lib.getFileNameRoot() + ".DB"));
		FileInputStream dbIn = new FileInputStream(db);
		dbIn.transferTo(jar);
		dbIn.close();
		jar.close();
		// Only the .OVT is left in the folder, so the modes under test see the packed template
		// alone.
		db.delete();
	}

	/**
	 * Returns whether the file exists at the end, so the caller's assertTrue fails instead of
	 * hanging when the mode never writes it.
	 */
	private static boolean waitFor(File file) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!file.exists() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		return file.exists();
	}

	/**
	 * JDialog counts too, being a Dialog subclass; any showing dialog makes this true.
	 */
	private static boolean dialogShowing() {
		for (Window window : Window.getWindows()) {
			if (window instanceof Dialog && window.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches the tree depth-first and returns the first JButton whose text equals text exactly,
	 * or null when none does.
	 */
	private static JButton button(Component component, String text) {
		if (component instanceof JButton && text.equals(((JButton) component).getText())) {
			return (JButton) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				JButton button = button(child, text);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	/**
	 * Items of every JComboBox in the tree are joined in depth-first order with no separator. A
	 * combo box is also a Container, so its own children are walked as well.
	 */
	private static String folders(Component component) {
		String text = "";
		if (component instanceof JComboBox) {
			for (int i = 0; i < ((JComboBox) component).getItemCount(); i++) {
				text += ((JComboBox) component).getItemAt(i);
			}
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				text += folders(child);
			}
		}
		return text;
	}

	private static String text(Component component) {
		// For an HTML pane, getText returns the markup, so callers' contains checks also match
		// text inside tags.
		String text = component instanceof JEditorPane ? ((JEditorPane) component).getText() : "";
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				text += text(child);
			}
		}
		return text;
	}
}
