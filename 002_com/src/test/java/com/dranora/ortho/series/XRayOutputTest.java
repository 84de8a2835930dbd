package com.dranora.ortho.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.ProgramProcess;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.overlay.MeasurementLine;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.transfer.DataTransfer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.print.StreamPrintServiceFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The templated X-ray of an exam opened behind the licence: printed at scale, saved as a
 * JPEG, and a plan saved with its view and a measurement restored. The
 * main frame is shown, as for the user; the user closes the program's messages.
 */
public class XRayOutputTest
{
	private static final int WIDTH = 1000, HEIGHT = 2000;

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Rule
	public Timeout mTimeout = Timeout.seconds(90);

	private static Timer sUser;

	@BeforeClass
	public static void showProgram() throws Exception
	{
		final MainFrame frame = TestProgram.startMainFrame();
		sUser = ProgramProcess.userClosesDialogs();
		SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
	}

	@AfterClass
	public static void hideProgram() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> MainFrame.getFrame().setVisible(false));
		sUser.stop();
	}

	/** An exam folder of one X-ray, WIDTH x HEIGHT, opened in a templating view. */
	private TemplatingView templatedXRay() throws Exception
	{
		File exam = mTemp.newFolder("exam");
		BufferedImage xray = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = xray.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(WIDTH / 4, HEIGHT / 4, WIDTH / 2, HEIGHT / 2);
		g.dispose();
		ImageIO.write(xray, "jpg", new File(exam, "hip.jpg"));
		TemplatingView view = PlannedExam.view(exam);
		SwingUtilities.invokeAndWait(() -> { });
		return view;
	}

	/**
	 * One page, headed with the X-ray's reference; an X-ray taller than the page is shrunk by the
	 * height left under the header (1 pixel = 1 point otherwise).
	 */
	@Test
	public void xrayPrintsOnOnePageScaledToFit() throws Exception
	{
		TemplatingView view = templatedXRay();
		File printed = new File(mTemp.getRoot(), "xray.ps");
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(null,
				"application/postscript");
		OutputStream out = new FileOutputStream(printed);
		PrinterJob job = PrinterJob.getPrinterJob();
		try {
			job.setPrintService(factories[0].getPrintService(out));
			job.setPrintable(view.getXrayPrintable());
			job.print();
		} finally {
			out.close();
		}
		String ps = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(ps.contains("%%Page: 1 1"));
		assertFalse(ps.contains("%%Page: 2"));
		// the header: "hip" as PostScript hex text
		assertTrue(ps.contains("<686970>"));

		double imageableHeight = job.defaultPage().getImageableHeight();
		double scale = (imageableHeight - 20 - 20 - 4 - 1) / HEIGHT;
		// the image goes on the page as [width 0 0 height x y] in device units of 300 dpi
		Matcher m = Pattern.compile("\\[([0-9.]+) 0 0 ([0-9.]+) [0-9.]+ [0-9.]+\\]concat\\s+" + WIDTH + " " + HEIGHT + " 8")
				.matcher(ps);
		assertTrue(m.find());
		double width = Double.parseDouble(m.group(1)), height = Double.parseDouble(m.group(2));
		double device = 300.0 / 72;
		assertEquals(WIDTH * scale * device, width, 2);
		assertEquals(HEIGHT * scale * device, height, 2);
	}

	/**
	 * File ▸ Save X-ray, behind its lease check: the user keeps the name offered in the chooser; a
	 * JPEG of the X-ray at its own size is written.
	 */
	@Test
	public void xraySavesAsJpeg() throws Exception
	{
		final TemplatingView view = templatedXRay();
		final File jpeg = new File(mTemp.getRoot(), "hip_OV.jpg");
		Timer user = new Timer(200, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
					JFileChooser chooser = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
					chooser.setSelectedFile(jpeg);
					chooser.approveSelection();
				}
			}
		});
		sUser.stop();
		user.start();
		try {
			SwingUtilities.invokeAndWait(() -> view.saveXray(false, DataTransfer.SAVE_JPG));
		} finally {
			user.stop();
			sUser.start();
		}
		BufferedImage saved = ImageIO.read(jpeg);
		assertNotNull(saved);
		assertEquals(WIDTH, saved.getWidth());
		assertEquals(HEIGHT, saved.getHeight());
	}

	/** A measurement on the X-ray is in the saved plan and back in its view when the exam is opened again. */
	@Test
	public void savedPlanRestoresTheViewAndItsMeasurement() throws Exception
	{
		TemplatingView view = templatedXRay();
		final DrawingModel model = view.getDrawingModel();
		final MeasurementLine line = new MeasurementLine(model, new UPoint(10, 10), new UPoint(10, 60));
		SwingUtilities.invokeAndWait(() -> model.addOverlay(DrawingLayerID.MEASURING_ID, line));
		double length = line.getMeasure();
		assertTrue(length > 0);
		File exam = new File(Series.getCurrentSeries().getSeriesPath().getFile());
		// the user waits while the plan is saved
		sUser.stop();
		try {
			SwingUtilities.invokeAndWait(() -> Series.getCurrentSeries().endSeries(Series.SAVE));
		} finally {
			sUser.start();
		}
		assertTrue(new ExaminationStorage(new RemoteResourceFile(exam)).isSave());

		// the in-basket's Open restores the plan on the event thread
		Series[] opened = new Series[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				opened[0] = PlannedExam.open(exam);
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
		Series restored = opened[0];
		assertEquals(1, restored.getViewList().size());
		MeasurementLine back = null;
		for (Object item : restored.getViewList().get(0).getDrawingModel().collectAllDisplayListItems()) {
			if (item instanceof MeasurementLine) {
				back = (MeasurementLine) item;
			}
		}
		assertNotNull(back);
		assertEquals(length, back.getMeasure(), 1e-6);
	}
}
