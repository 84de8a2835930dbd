package com.dranora.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.model.BasicDisplayCallbackHandler;
import com.dranora.display.model.WorkspaceModel;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.gui.zoom.ZoomItem;
import com.dranora.ortho.overlay.MeasurementVertLine;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.MedicalImage;
import com.dranora.ortho.series.XRay;
import com.dranora.ortho.toolbar.buttons.displaylistitem.VertLineMeterSettings;
import com.dranora.region.version1.EditableImageRegion;
import com.dranora.region.version1.ImageRegion;
import com.dranora.region.version1.PastedEditableImageRegion;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Zoom, nudge and region paste on an 800 x 600 px X-ray opened in a draw pad as the program's previews open one
 * (X-ray, workspace model, pad), scaled so that its 800 px side is 200 mm (0.25 mm per image pixel).
 */
public class DrawPadTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private JFrame mFrame;
    private DrawPad mPad;
    private DrawingModel mModel;

    @Before
    public void openXRay() throws Exception {
        TestProgram.startMainFrame();
        BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(60, 60, 60));
        g.fillRect(0, 0, 800, 600);
        g.dispose();
        File file = mFolder.newFile("xray.bmp");
        ImageIO.write(img, "bmp", file);
        MedicalImage image = new MedicalImage();
        image.setSource(new RemoteResourceFile(file));
        XRay xray = new XRay(image);
        mPad = new DrawPad();
        mModel = new WorkspaceModel(new BasicDisplayCallbackHandler(mPad), false);
        mModel.loadImage(xray);
        mModel.associatePad(mPad);
        mModel.loadImage(xray);
        mFrame = new JFrame();
        mFrame.add(mPad);
        mFrame.setSize(1000, 800);
        mFrame.setVisible(true);
        SwingUtilities.invokeAndWait(() -> { });
        mModel.getScaling().setPhysicalMeasurement(1.0, 200.0);
    }

    /**
     * A region copied from a view at oversize ratio 1.15 and pasted where the ratio is 1.10 is
     * pasted at 1.15 / 1.10 of its size, about its top-left corner: a 0.3 x 0.2 unit region at (0.2, 0.1)
     * becomes 0.3136 x 0.2091 at the same corner.
     */
    @Test
    public void regionPastedRescaledByMagnification() {
        EditableImageRegion region = new EditableImageRegion(mModel, new UPoint[] { new UPoint(0.2, 0.1),
                new UPoint(0.5, 0.1), new UPoint(0.5, 0.3), new UPoint(0.2, 0.3) });
        mModel.pasteItem(region, 1.15 / 1.10);

        ImageRegion pasted = (ImageRegion) mModel.getRegions().get(mModel.getRegions().size() - 1);
        assertTrue(pasted instanceof PastedEditableImageRegion);
        Rectangle2D bounds = pasted.getOutline().getBounds2D();
        assertEquals(0.2, bounds.getX(), 1e-6);
        assertEquals(0.1, bounds.getY(), 1e-6);
        assertEquals(0.3 * 1.15 / 1.10, bounds.getWidth(), 1e-6);
        assertEquals(0.2 * 1.15 / 1.10, bounds.getHeight(), 1e-6);
    }

    /** A region of the new image display copied into the model brings its own region along. */
    @Test
    public void copiedControllerRegionHasItsRegion() {
        com.dranora.region.controller.EditableImageRegion region = new com.dranora.region.controller.EditableImageRegion(
                mModel, new DPoint(100, 100), new DPoint(300, 200), "");
        new com.dranora.region.controller.PastedEditableImageRegion(mModel, region, 1.0);
        assertTrue(mModel.getRegions().get(mModel.getRegions().size() - 1) != null);
    }

    /**
     * Keys on the view's planning layer nudge the selected item, here a vertical-line meter made by its
     * tool (Shift-Right: 10 px right, Up: 1 px up, each handled once) without changing its 200 px = 50 mm
     * measure, and Delete removes it.
     */
    @Test
    public void keysNudgeAndDeleteSelectedItem() {
        mPad.zoomContents(ZoomItem.ZOOM_100, false);
        MeasurementVertLine line = (MeasurementVertLine) new VertLineMeterSettings().createDisplayableItem(mModel,
                new DPoint(200, 200), new DPoint(400, 300), "");
        mModel.addItem(line);
        line.setSelection(true);
        double length = mModel.getScaling().usrToMm(line.getMeasure());
        DPoint start = line.getHandles()[MeasurementVertLine.USER_1].getDisplayPoint();

        press(InputEvent.SHIFT_MASK, KeyEvent.VK_RIGHT);
        press(0, KeyEvent.VK_UP);

        DPoint moved = line.getHandles()[MeasurementVertLine.USER_1].getDisplayPoint();
        assertEquals(start.x + 10, moved.x, 1e-6);
        assertEquals(start.y - 1, moved.y, 1e-6);
        assertEquals(length, mModel.getScaling().usrToMm(line.getMeasure()), 1e-9);
        assertEquals(50.0, length, 1e-9);

        press(0, KeyEvent.VK_DELETE);
        assertFalse(mModel.collectAllDisplayListItems().contains(line));
    }

    /** The flip axis of a portrait X-ray (600 x 800 px) is the vertical mid-line of its userspace. */
    @Test
    public void portraitFlipAxisIsMidLine() throws Exception {
        File file = mFolder.newFile("portrait.bmp");
        ImageIO.write(new BufferedImage(600, 800, BufferedImage.TYPE_BYTE_GRAY), "bmp", file);
        MedicalImage image = new MedicalImage();
        image.setSource(new RemoteResourceFile(file));
        XRay xray = new XRay(image);
        DrawPad pad = new DrawPad();
        DrawingModel model = new WorkspaceModel(new BasicDisplayCallbackHandler(pad), false);
        model.loadImage(xray);
        model.associatePad(pad);
        model.loadImage(xray);
        mFrame.remove(mPad);
        mFrame.add(pad);
        mFrame.validate();
        SwingUtilities.invokeAndWait(() -> { });

        URectangle limits = model.getScaling().getUserspaceLimits();
        ULine axis = model.getFlipAxis();
        assertTrue(limits.getX() > 0);
        assertEquals(limits.getX() + limits.getWidth() / 2, axis.getStartPoint().x, 1e-9);
        assertEquals(limits.getX() + limits.getWidth() / 2, axis.getEndPoint().x, 1e-9);
    }

    /** Dispose removes the key listener that setting the model added; setting a model again adds one. */
    @Test
    public void disposeRemovesModelKeyListener() {
        MessagesPanel panel = new MessagesPanel();
        panel.setDrawingModel(mModel, mPad);
        panel.dispose();
        assertEquals(0, Arrays.stream(panel.getKeyListeners()).filter(l -> l instanceof OVKeyStrokeListener).count());
        panel.setDrawingModel(mModel, mPad);
        assertEquals(1, Arrays.stream(panel.getKeyListeners()).filter(l -> l instanceof OVKeyStrokeListener).count());
    }

    /** Presses the key on the planning layer of the view, as the keyboard focus there does. */
    private void press(int modifiers, int key) {
        VectorPanel layer = mPad.getLayerPanel(DrawingLayerID.MEASURING_ID);
        for (KeyListener listener : layer.getKeyListeners()) {
            listener.keyPressed(new KeyEvent(layer, KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED));
        }
    }

    @After
    public void close() {
        mFrame.dispose();
    }

    /**
     * Actual size shows one screen pixel per image pixel; zooming in enlarges the image by the zoom
     * reported; fit makes it fill the pad's width or height. The calibration follows: a screen pixel is
     * 0.25 mm at 100 % and 0.25 / zoom at other zooms.
     */
    @Test
    public void zoomChangesViewOnly() {
        assertEquals(100.0, mPad.zoomContents(ZoomItem.ZOOM_100, false), 1e-9);
        DRectangle area = mPad.getDisplayImageAreaD();
        assertEquals(800.0, area.getWidth(), 1e-6);
        assertEquals(600.0, area.getHeight(), 1e-6);
        assertEquals(0.25, mModel.getScaling().pixToMm(1), 1e-9);

        double zoom = mPad.zoomContents(ZoomItem.ZOOM_IN, false);
        assertTrue(zoom > 100);
        assertEquals(8 * zoom, mPad.getDisplayImageAreaD().getWidth(), 1e-6);
        assertEquals(25 / zoom, mModel.getScaling().pixToMm(1), 1e-9);

        zoom = mPad.zoomContents(ZoomItem.ZOOM_FIT, false);
        area = mPad.getDisplayImageAreaD();
        assertEquals(8 * zoom, area.getWidth(), 1e-6);
        assertTrue(area.getMaxX() <= mPad.getWidth() && area.getMaxY() <= mPad.getHeight());
        assertTrue(area.getWidth() > 0.99 * mPad.getWidth() || area.getHeight() > 0.99 * mPad.getHeight());
        assertEquals(200.0, mModel.getScaling().usrToMm(1.0), 1e-9);
    }
}
