package com.dranora.ortho.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.ImageLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.editors.basicview.scaling.ScalingPanel;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.PlannedExam;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.toolbar.ToolBarSystem;
import com.dranora.ortho.wizard.PlanningBench;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Calibration on an unscaled AP X-ray of the right side, 800 x 600 px, opened as the program
 * opens one and shown at 100 % zoom (one screen pixel per image pixel), with a bright 25 mm ball
 * marker of 100 px diameter centred at (350, 250). The scaling stage's tools are picked on the
 * toolbar, used with the mouse, and the dialogs they raise answered as a user does.
 */
public class CalibrationTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private TemplatingView mView;
    private Scaling mScaling;
    private Timer mAnswers;
    /** How many dialogs were answered. */
    private int mAnswered;

    @Before
    public void openXRay() throws Exception {
        final MainFrame frame = TestProgram.startMainFrame();
        BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(60, 60, 60));
        g.fillRect(0, 0, 800, 600);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(230, 230, 230));
        g.fillOval(300, 200, 100, 100);
        g.dispose();
        File folder = mFolder.newFolder("exam");
        ImageIO.write(img, "bmp", new File(folder, "ball.bmp"));
        answer(null, "OK");
        mView = PlannedExam.view(folder);
        PlanningBench.edt(() -> frame.setVisible(true));
        PlanningBench.edt(() -> {
            frame.validate();
            mView.getImageDrawPad().zoomContents(100, false);
            mView.setXrayView(XrayView.AP);
            mView.setXrayLaterality(ImageLaterality.RIGHT);
        });
        mScaling = mView.getDrawingModel().getScaling();
        assertEquals(DrawingLayerID.SCALING_ID, mView.getDrawingModel().getTopLayer());
        assertFalse(mView.isScaled());
    }

    @After
    public void stopAnswering() {
        if (mAnswers != null) {
            mAnswers.stop();
        }
    }

    /**
     * Quick scale, the tool the scaling stage of an unscaled view picks: a click inside the
     * ball finds its edge, and its widest span (100 px) given as the marker's 25 mm in the scaling
     * dialog gives 0.25 mm per pixel. With the tool picked again, a click on the plain background
     * finds no marker: a warning, nothing made.
     */
    @Test
    public void quickScaleFindsBallMarker() throws Exception {
        assertEquals("tool_quickScale", ToolBarSystem.getSelectedComponentID());
        answer("25", "Marker");
        click(350, 250);
        assertEquals(1, items(AutoMarkerMeasure.class).size());
        assertEquals(0.25, mScaling.pixToMm(1), 0.005);
        assertTrue(mView.getDrawingModel().isCalibrated());

        select("tool_quickScale");
        int answered = mAnswered;
        click(650, 450);
        assertEquals(answered + 1, mAnswered);
        assertEquals(1, items(AutoMarkerMeasure.class).size());
    }

    /**
     * Ruler: a line meter dragged over 320 px, its meter clicked and 40 mm given as the
     * marker's size, gives 0.125 mm per pixel.
     */
    @Test
    public void knownLengthScalesView() throws Exception {
        select("tool_line_meter");
        drag(100, 500, 420, 500);
        MeasurementLine ruler = (MeasurementLine) items(MeasurementLine.class).get(0);
        final Point meter = new Point();
        PlanningBench.edt(() -> {
            mView.getImageDrawPad().paintImmediately(mView.getImageDrawPad().getBounds());
            Rectangle label = ruler.mLabel.getLabelBounds().getBounds();
            meter.setLocation(label.getCenterX() - left(), label.getCenterY() - top());
        });
        answer("40", "Marker");
        click(meter.x, meter.y);
        assertEquals(0.125, mScaling.pixToMm(1), 1e-9);
        assertEquals(3, mScaling.getCalibratedStatus());
    }

    /**
     * A magnification of 125 % typed into the scaling panel and confirmed (the BMP's default
     * resolution accepted) sets the oversize ratio 100 / 125: each pixel is 0.8 of its default size.
     */
    @Test
    public void magnificationFactorScalesView() throws Exception {
        answer(null, "Yes");
        PlanningBench.edt(() -> {
            ScalingPanel panel = (ScalingPanel) mView.getEditor().getCurrentProcedurePanelList()
                    .getProcedurePanel(ScalingPanel.LAYER_ID);
            panel.setOversizeField("125");
            button(panel, "ManualScaleAction").doClick();
        });
        assertEquals(0.8, mScaling.getOversizeRatio(), 1e-9);
        assertEquals(0.8 / OVPreferences.getDefaultImageResMM(), mScaling.pixToMm(1), 1e-9);
        assertTrue(mView.isScaled());
    }

    /**
     * Once the ball has scaled the X-ray, no toolbar can flip or rotate it: the planning toolbar
     * carries no such tools and those of the scaling stage are off.
     */
    @Test
    public void flipAndRotateToolsOffOnceScaled() throws Exception {
        answer("25", "Marker");
        click(350, 250);
        assertTrue(mView.isScaled());
        // Back on the scaling stage, as the Panels menu takes the user there.
        PlanningBench.edt(() -> mView.toScaling());
        for (String tool : new String[] { "tool_flip_horizontal", "tool_flip_vertical", "tool_clockwise_90",
                "tool_anticlockwise_90" }) {
            assertNull(tool, ToolBarSystem.getToolBar("mainToolbar").getComponent(tool));
            assertFalse(tool, ((Component) ToolBarSystem.getToolBar("scalingTools_ball.bmp").getComponent(tool)).isEnabled());
        }
    }

    /** Picks the tool on its toolbar, as a click on its button does. */
    private static void select(String tool) throws Exception {
        PlanningBench.edt(() -> assertTrue(tool, ToolBarSystem.setSelectedComponent(null, tool)));
    }

    /** Clicks the left mouse button over the image point (imageX, imageY). */
    private void click(int imageX, int imageY) throws Exception {
        PlanningBench.edt(() -> {
            int x = left() + imageX, y = top() + imageY;
            DrawingModel model = mView.getDrawingModel();
            Component pad = mView.getImageDrawPad();
            long when = System.currentTimeMillis();
            model.userInput(8, new MouseEvent(pad, MouseEvent.MOUSE_MOVED, when, 0, x, y, 0, false), false);
            model.userInput(2, new MouseEvent(pad, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false), false);
            model.userInput(3, new MouseEvent(pad, MouseEvent.MOUSE_RELEASED, when + 100, 0, x, y, 1, false), false);
        });
    }

    /** Drags with the left mouse button from one image point to another. */
    private void drag(int imageX1, int imageY1, int imageX2, int imageY2) throws Exception {
        PlanningBench.edt(() -> {
            int fromX = left() + imageX1, fromY = top() + imageY1, x = left() + imageX2, y = top() + imageY2;
            DrawingModel model = mView.getDrawingModel();
            Component pad = mView.getImageDrawPad();
            long when = System.currentTimeMillis();
            int down = InputEvent.BUTTON1_DOWN_MASK;
            model.userInput(2, new MouseEvent(pad, MouseEvent.MOUSE_PRESSED, when, down, fromX, fromY, 1, false), false);
            model.userInput(4, new MouseEvent(pad, MouseEvent.MOUSE_DRAGGED, when + 400, down, x, y, 0, false), false);
            model.userInput(3, new MouseEvent(pad, MouseEvent.MOUSE_RELEASED, when + 500, 0, x, y, 1, false), false);
        });
    }

    /** @return where the image's left edge is shown on the view, which centres the image */
    private int left() {
        return (int) Math.round(mView.getDrawingModel().getDisplayImageAreaD().getX());
    }

    private int top() {
        return (int) Math.round(mView.getDrawingModel().getDisplayImageAreaD().getY());
    }

    /** @return the items of that type on the view's scaling layer */
    private List<Displayable> items(Class<?> type) {
        List<Displayable> found = new ArrayList<Displayable>();
        for (Iterator<Displayable> i = mView.getDrawingModel().getDisplayblesIterator(DrawingLayerID.SCALING_ID); i.hasNext();) {
            Displayable item = i.next();
            if (type.isInstance(item)) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * Answers each dialog the event thread waits in: types the value into its text field, if any,
     * and presses the named button, else its first one.
     */
    private void answer(String value, String buttonText) {
        stopAnswering();
        mAnswers = new Timer(200, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    JButton first = button((Container) window, null);
                    JButton named = button((Container) window, buttonText);
                    JTextField field = field((Container) window);
                    if (field != null && value != null) {
                        field.setText(value);
                    }
                    mAnswered++;
                    (named != null ? named : first).doClick();
                    return;
                }
            }
        });
        mAnswers.start();
    }

    /** @return the button whose text (trimmed) or action class name is text, or the first button when text is null */
    private static JButton button(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JButton) {
                JButton b = (JButton) c;
                if (text == null || text.equals(b.getText() == null ? null : b.getText().trim())
                        || (b.getAction() != null && b.getAction().getClass().getSimpleName().equals(text))) {
                    return b;
                }
            }
            if (c instanceof Container) {
                JButton found = button((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JTextField field(Container parent) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JTextField && c.isShowing()) {
                return (JTextField) c;
            }
            if (c instanceof Container) {
                JTextField found = field((Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}




