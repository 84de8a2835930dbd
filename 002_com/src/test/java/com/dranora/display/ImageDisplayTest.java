package com.dranora.display;

import static org.junit.Assert.assertEquals;

import com.dranora.image.ImageProcessor;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.MedicalImage;

import com.dranora.util.dicomchecker.DicomCheckerFile;
import com.dranora.util.dicomchecker.DicomCheckerFilePukkaj;
import com.dranora.util.gui.ImageDisplay;
import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeFactory;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.FileMetaInformation;
import com.pixelmed.dicom.OtherByteAttribute;
import com.pixelmed.dicom.SOPClass;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.dicom.TransferSyntax;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Window/level, invert and flip on a 400 x 300 grey X-ray whose left half is 100 and right half 200 (of 255).
 * The displayed image is 16 bit; the linear monitor curve keeps values below 7/8 of the range and tops out at
 * 255 << 8.
 */
public class ImageDisplayTest {
    private static final double GREY = 100 / 255.0;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private MedicalImage mImage;

    @BeforeClass
    public static void setUpFeatures() {
        try {
            OVFeatureManager.getFeatureManager();
        } catch (Exception ex) {
            new OVFeatureManager(false);
        }
    }

    @Before
    public void openXRay() throws Exception {
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(100, 100, 100));
        g.fillRect(0, 0, 200, 300);
        g.setColor(new Color(200, 200, 200));
        g.fillRect(200, 0, 200, 300);
        g.dispose();
        File file = mFolder.newFile("xray.bmp");
        ImageIO.write(img, "bmp", file);
        mImage = new MedicalImage();
        mImage.setSource(new RemoteResourceFile(file));
        mImage.getDisplayableImage();
    }

    private Raster shown() {
        return mImage.getDisplayableImage().getRenderedImage().getData();
    }

    /**
     * With the default directions (drag down = darker level, drag right = wider window) a drag of
     * 100 px right and 100 px down in a 400 px view moves the level by 100/400 * 2 and the window by the same:
     * from width 1, centre 0.5 to width 1.5, centre 0. Grey 100 then shows at (100/255 + 0.75) / 1.5 of full
     * scale and grey 200 lies above the window (white). Inverting turns them round.
     */
    @Test
    public void dragSetsWindowAndLevelAndInvertTurnsThemRound() {
        assertEquals(1.0, mImage.getWindowWidth(), 1e-9);
        assertEquals(0.5, mImage.getWindowCenter(), 1e-9);
        WindowLevelingController controller = new WindowLevelingController(mImage);
        DRectangle view = new DRectangle(0, 0, 400, 400);
        controller.update(view, new Point(100, 100));
        controller.update(view, new Point(200, 200));

        assertEquals(1.5, mImage.getWindowWidth(), 1e-9);
        assertEquals(0.0, mImage.getWindowCenter(), 1e-9);
        assertEquals(382, controller.getWindowDisplayValue()); // 1.5 * 255
        int grey = (int) ((GREY + 0.75) / 1.5 * 65535);
        assertEquals(grey, shown().getSample(10, 10, 0), 2);
        assertEquals(255 << 8, shown().getSample(300, 10, 0));

        mImage.invertImage();
        assertEquals(65535 - grey, shown().getSample(10, 10, 0), 2);
        assertEquals(1, shown().getSample(300, 10, 0));
    }

    /**
     * The tags window lists the tags of the X-ray's DICOM file by group and element and shows its
     * image 800 px wide (a 40 x 30 image gives 800 x 600).
     */
    @Test
    public void dicomTagsWindowReadsFile() throws Exception {
        AttributeList list = new AttributeList();
        put(list, TagFromName.SOPClassUID, SOPClass.SecondaryCaptureImageStorage);
        put(list, TagFromName.SOPInstanceUID, "1.2.3.4.5");
        put(list, TagFromName.StudyInstanceUID, "1.2.3.4");
        put(list, TagFromName.SeriesInstanceUID, "1.2.3.4.6");
        put(list, TagFromName.PatientID, "PID1");
        put(list, TagFromName.PatientName, "Smith^John");
        put(list, TagFromName.Modality, "OT");
        put(list, TagFromName.Rows, "30");
        put(list, TagFromName.Columns, "40");
        put(list, TagFromName.SamplesPerPixel, "1");
        put(list, TagFromName.PhotometricInterpretation, "MONOCHROME2");
        put(list, TagFromName.BitsAllocated, "8");
        put(list, TagFromName.BitsStored, "8");
        put(list, TagFromName.HighBit, "7");
        put(list, TagFromName.PixelRepresentation, "0");
        OtherByteAttribute pixels = new OtherByteAttribute(TagFromName.PixelData);
        byte[] data = new byte[30 * 40];
        Arrays.fill(data, (byte) 100);
        pixels.setValues(data);
        list.put(pixels);
        FileMetaInformation.addFileMetaInformation(list, TransferSyntax.ExplicitVRLittleEndian, "TEST");
        File file = mFolder.newFile("xray.dcm");
        list.write(file, TransferSyntax.ExplicitVRLittleEndian, true, true);
        DicomCheckerFilePukkaj tags = new DicomCheckerFilePukkaj(file);
        assertEquals("Smith^John", tags.getValue(new DicomCheckerFile.Tag("Patient's Name", "0x0010", "0x0010")));
        assertEquals("40", tags.getValue(new DicomCheckerFile.Tag("Columns", "0x0028", "0x0011")));
        Image image = tags.getImage();
        assertEquals(800, image.getWidth(null));
        assertEquals(600, image.getHeight(null));
    }

    private static void put(AttributeList list, AttributeTag tag, String value) throws Exception {
        Attribute a = AttributeFactory.newAttribute(tag, AttributeList.getDictionary().getValueRepresentationFromTag(tag));
        a.addValue(value);
        list.put(a);
    }

    /** A horizontal flip swaps the halves; a quarter turn swaps width and height. */
    @Test
    public void flipAndRotate() {
        int dark = shown().getSample(10, 10, 0);
        int bright = shown().getSample(390, 10, 0);
        mImage.flipImage(true, false, false);
        assertEquals(bright, shown().getSample(10, 10, 0));
        assertEquals(dark, shown().getSample(390, 10, 0));

        mImage.flipImage(false, false, true);
        Raster turned = shown();
        assertEquals(300, turned.getWidth());
        assertEquals(400, turned.getHeight());
    }

    /** The pipeline window, shown and laid out before its 400 x 300 image comes, scrolls over the image's full height. */
    @Test
    public void pipelineWindowScrollsOverTheWholeImage() throws Exception {
        ImageProcessor processor = mImage.getDisplayableImage();
        new ImageDisplay("Pipeline", null, processor, ImageProcessor.FINAL_IMAGE, null);
        SwingUtilities.invokeAndWait(() -> { });
        processor.rebuildPipeline();
        final int[] height = new int[1];
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && "Pipeline".equals(((JDialog) w).getTitle()) && w.isShowing()) {
                    JScrollPane pane = (JScrollPane) ((JDialog) w).getContentPane().getComponent(0);
                    height[0] = pane.getViewport().getViewSize().height;
                    w.dispose();
                }
            }
        });
        assertEquals(300, height[0]);
    }
}
