package com.dranora.ortho.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.GlobalCreationManagment;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.CompassDirection;
import com.dranora.env.typelists.ImageLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.gui.propertiesdialog.ItemPropertiesPopUpDialog;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.IntegerPropertyType;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.toolbar.ToolBarSystem;
import com.dranora.ortho.toolbar.buttons.displaylistitem.DiscRotationSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;
import com.dranora.ortho.wizard.PlanningBench;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The measuring stage of an X-ray opened as the program opens one
 * (PlanningBench: 1000 x 1000 px at 100 % zoom, 10 px per mm): each tool is picked on the toolbar
 * and its item drawn with the mouse; the values are those its meter shows. Points are image
 * pixels, y downwards.
 */
public class MeasurementToolsTest {
    private static PlanningBench mBench;
    private static TemplatingView mView;
    private static Scaling mScaling;

    @BeforeClass
    public static void openMeasuringStage() throws Exception {
        mBench = new PlanningBench(XrayView.AP);
        mView = mBench.getView();
        mScaling = mView.getDrawingModel().getScaling();
        PlanningBench.edt(() -> mView.toMeasuring());
    }

    /** A length meter dragged between points 300 px and 400 px apart on the axes is 500 px = 50 mm. */
    @Test
    public void lengthMeterGivesMillimetres() throws Exception {
        MeasurementLine line = (MeasurementLine) draw("tool_line_meter", MeasurementLine.class, 100, 500, 400, 100);
        assertEquals(50.0, mScaling.usrToMm(line.getMeasure()), 1e-6);
    }

    /** The vertical-line meter measures only the horizontal gap: 240 px = 24 mm. */
    @Test
    public void verticalLineMeterGivesHorizontalGap() throws Exception {
        MeasurementVertLine meter = (MeasurementVertLine) draw("tool_vertline_meter", MeasurementVertLine.class, 100, 500, 340, 100);
        assertEquals(24.0, mScaling.usrToMm(meter.getMeasure()), 1e-6);
    }

    /**
     * The bisector along a 200 px base line stands on the base's midpoint, square to it and
     * half the base long: from (100, 300) to (300, 300) its end is at (200, 200). No toolbar tool
     * makes one (it comes back from saved plans), so it is put on the view and its creation
     * gesture played as the view's input state machine plays it.
     */
    @Test
    public void bisectorStandsSquareOnMidpoint() throws Exception {
        final Bisector bisector = new Bisector(mView.getDrawingModel(), new DPoint(100, 300), new DPoint(300, 300));
        PlanningBench.edt(() -> {
            mView.getDrawingModel().addItem(bisector);
            bisector.startCreate(false, 300, 300);
            bisector.continueCreate(false, 300, 300);
            bisector.endCreate(false, 300, 300);
        });
        DPoint end = bisector.mHandles[Bisector.BISECTOR_HANDLE].getDisplayPoint();
        assertEquals(200.0, end.x, 1e-6);
        assertEquals(200.0, end.y, 1e-6);
    }

    /**
     * Orientation labels the view shows at its sides: on an AP view of the right side the
     * patient's left is on the right of the picture; on a lateral view medio-lateral shows
     * posterior to the right, latero-medial anterior; with no side set there is no label.
     */
    @Test
    public void orientationLabelsFollowView() throws Exception {
        assertEquals("L", label(ImageLaterality.RIGHT, XrayView.AP, CompassDirection.EAST));
        assertEquals("R", label(ImageLaterality.RIGHT, XrayView.AP, CompassDirection.WEST));
        assertEquals("P", label(ImageLaterality.RIGHT, XrayView.ML, CompassDirection.EAST));
        assertEquals("A", label(ImageLaterality.RIGHT, XrayView.LM, CompassDirection.EAST));
        assertEquals("", label(ImageLaterality.NOT_SET, XrayView.ML, CompassDirection.EAST));
        PlanningBench.edt(() -> mView.setXrayView(XrayView.AP));
    }

    /** An orientation label whose text is not set yet is hit on the area around its handle. */
    @Test
    public void orientationLabelWithoutTextHitAtHandle() throws Exception {
        final Object[] hit = new Object[2];
        PlanningBench.edt(() -> {
            AnatomicMarker marker = new AnatomicMarker(mView.getDrawingModel(), CompassDirection.WEST);
            DPoint p = marker.mHandles[0].getDisplayPoint();
            hit[0] = marker.mFigure;
            hit[1] = marker.findFigureAtPosition((int) p.x, (int) p.y);
        });
        assertSame(hit[0], hit[1]);
    }

    /**
     * A measuring circle dragged out from (240, 300) to (560, 300) runs through both points and
     * a third square to their midpoint: a 160 px radius, 320 px = 32 mm diameter.
     */
    @Test
    public void circleMeterGivesDiameter() throws Exception {
        MeasurementCircle circle = (MeasurementCircle) draw("tool_circle_meter", MeasurementCircle.class, 240, 300, 560, 300);
        assertEquals(32.0, mScaling.usrToMm(circle.getMeasure()), 1e-6);
    }

    /**
     * Disc rotation. A 200 px diameter dragged out, its ellipse point then dragged to 50 px
     * above the centre, half the circle's height of 100 px there, gives acos(50 / 100) = 60 degrees.
     * The tool sits on the spine toolbar, which this stage does not show: it is made ready as picking
     * its button does.
     */
    @Test
    public void discRotationFromEllipseHeight() throws Exception {
        PlanningBench.edt(() -> GlobalCreationManagment.setExpectingCreator(new DiscRotationSettings()));
        mBench.drag(300, 300, 100, 300);
        CircleRotationMeasure disc = (CircleRotationMeasure) newest(CircleRotationMeasure.class);
        DPoint ellipse = disc.mHandles[CircleRotationMeasure.ELLIPSE].getDisplayPoint();
        mBench.drag((int) Math.round(ellipse.x), (int) Math.round(ellipse.y), 200, 250);
        assertEquals(200.0, disc.mHandles[CircleRotationMeasure.ELLIPSE].getDisplayPoint().x, 1e-6);
        assertEquals(60.0, disc.getMeasure(), 1e-6);
    }

    /**
     * Disc rotation on a slanted diameter, from (300, 300) to (100, 100), its ellipse point
     * dragged 50 px off the centre (200, 200) square to it: the ellipse's minor axis stands square
     * to the diameter.
     */
    @Test
    public void discRotationMinorAxisSquareToSlantedDiameter() throws Exception {
        PlanningBench.edt(() -> GlobalCreationManagment.setExpectingCreator(new DiscRotationSettings()));
        mBench.drag(300, 300, 100, 100);
        CircleRotationMeasure disc = (CircleRotationMeasure) newest(CircleRotationMeasure.class);
        DPoint ellipse = disc.mHandles[CircleRotationMeasure.ELLIPSE].getDisplayPoint();
        mBench.drag((int) Math.round(ellipse.x), (int) Math.round(ellipse.y), 235, 165);
        DPoint a = disc.mHandles[CircleRotationMeasure.DIAM_A].getDisplayPoint();
        DPoint b = disc.mHandles[CircleRotationMeasure.DIAM_B].getDisplayPoint();
        DPoint minor = disc.mHandles[CircleRotationMeasure.ELLIPSE_MINOR].getDisplayPoint();
        double dx = minor.x - (a.x + b.x) / 2.0;
        double dy = minor.y - (a.y + b.y) / 2.0;
        assertTrue(Math.hypot(dx, dy) > 1.0);
        assertEquals(0.0, (dx * (b.x - a.x) + dy * (b.y - a.y)) / (Math.hypot(dx, dy) * a.distance(b)), 1e-6);
    }

    /** A tool's properties popup, once shown, is hidden again when it is closed. */
    @Test
    public void propertiesPopupHidesOnClose() throws Exception {
        PlanningBench.edt(() -> {
            ItemPropertiesPopUpDialog popup = new ItemPropertiesPopUpDialog();
            popup.setVisible(true);
            popup.close();
            assertFalse(popup.isVisible());
        });
    }

    /** A tool's segment count given an empty list of choices still gets its field and menu entry. */
    @Test
    public void segmentsWithEmptyChoiceListStillEditable() throws Exception {
        PlanningBench.edt(() -> {
            ToolProperties properties = new ToolProperties();
            properties.setEntry(ToolProperties.NO_SEGMENTS, new Integer[0]);
            assertNotNull(ItemPropertyType.INT.getPanelComponent(properties, ToolProperties.NO_SEGMENTS));
            assertNotNull(ItemPropertyType.INT.getMenuComponent(properties, ToolProperties.NO_SEGMENTS));
        });
    }

    /**
     * A 10 to 50 field takes 15, and a -50 to -10 field takes -20, typed key by key, though the
     * first key alone is out of range.
     */
    @Test
    public void rangedFieldTakesNumberTypedDigitByDigit() throws Exception {
        PlanningBench.edt(() -> {
            for (int[] range : new int[][] { { 10, 50, 15 }, { -50, -10, -20 } }) {
                PropertyKey key = new PropertyKey("typed_key", "Typed", new IntegerPropertyType(range[0], range[1]), 1);
                ToolProperties properties = new ToolProperties();
                properties.addEntry(key, true);
                properties.setEntry(key, "" + (range[0] + range[1]) / 2);
                Container row = (Container) key.getType().getPanelComponent(properties, key).getComponent(1);
                JTextField field = (JTextField) row.getComponent(0);
                field.setText("");
                for (char typed : ("" + range[2]).toCharArray()) {
                    field.setText(field.getText() + typed);
                    for (KeyListener listener : field.getKeyListeners()) {
                        listener.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, typed, typed));
                    }
                }
                assertEquals(range[2], IntegerPropertyType.getValue(properties, key));
            }
        });
    }

    /** Picks the tool on its toolbar and drags its new item out with the mouse from (x1, y1) to (x2, y2). */
    private static Displayable draw(String tool, Class<?> type, int x1, int y1, int x2, int y2) throws Exception {
        PlanningBench.edt(() -> assertTrue(tool, ToolBarSystem.setSelectedComponent(null, tool)));
        mBench.drag(x1, y1, x2, y2);
        return newest(type);
    }

    /** @return the item of that type on the view (each test draws its own kind) */
    private static Displayable newest(Class<?> type) {
        Displayable found = null;
        for (Iterator<Displayable> i = mView.getDrawingModel().getDisplayblesIterator(mView.getLayerID()); i.hasNext();) {
            Displayable item = i.next();
            found = type.isInstance(item) ? item : found;
        }
        return found;
    }

    /** Sets the X-ray's side and projection as the scaling panel's selectors do; returns the label shown at edge. */
    private static String label(ImageLaterality side, XrayView projection, CompassDirection edge) throws Exception {
        final String[] text = new String[1];
        PlanningBench.edt(() -> {
            mView.setXrayLaterality(side);
            mView.setXrayView(projection);
            for (Iterator<Displayable> i = mView.getDrawingModel().getDisplayblesIterator(DrawingLayerID.MESSAGING_ID); i.hasNext();) {
                Displayable item = i.next();
                if (item instanceof AnatomicMarker && ((AnatomicMarker) item).mDisplayEdge == edge) {
                    String shown = ((AnatomicMarker) item).mFigure.toString();
                    text[0] = shown.substring(shown.indexOf("content=") + 8, shown.length() - 1);
                }
            }
        });
        return text[0];
    }
}

